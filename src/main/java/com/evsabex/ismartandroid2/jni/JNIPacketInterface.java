/*
 * Declares the JNI entry points for a packet object kept in native memory and identified by a long
 * handle from newPacket. Apart from newPacket and getLearnIRData, every method takes that handle
 * and gets or sets one packet field or flag, or changes the resend counter. A handle must come
 * from newPacket and must not be used after deletePacket, because nothing on the Java side tracks
 * it. The native library has to be loaded before the first call, or the JVM throws
 * UnsatisfiedLinkError.
 */
package com.evsabex.ismartandroid2.jni;

public class JNIPacketInterface {
	
	/**
	 * Returns a new handle. Each one should be passed to deletePacket exactly once when it is no
	 * longer needed.
	 */
	public static final native long newPacket();
	
	/**
	 * After this call the handle is invalid for every other method.
	 */
	public static final native void deletePacket(long packet);
	
	//sequenceId
	public static final native void setSeq(long packet, int seq);
	
	public static final native int getSeq(long packet);
	
	//signal
	public static final native void setSignal(long packet, int signal);
	
	/**
	 * The getter returns a byte, although setSignal accepts an int.
	 */
	public static final native byte getSignal(long packet);
	
	//deviceType
	public static final native void setDeviceType(long packet, byte deviceType);
	
	public static final native byte getDeviceType(long packet);
	
	//deviceVersion
	public static final native void setDeviceVersion(long packet, byte version);
	
	public static final native byte getDeviceVersion(long packet);
	
	//encryflag
	public static final native void setEncryptionflag(long packet, byte flag);
	
	public static final native byte getEncryptionflag(long packet);
	
	//srcmac
	public static final native void setSrcMac(long packet, byte[] mac, int len);
	
	/**
	 * The source MAC setter takes an explicit length, while setDstMac takes only the array.
	 */
	public static final native byte[] getSrcMac(long packet);
	
	//dstmac
	public static final native void setDstMac(long packet, byte[] mac);
	
	public static final native byte[] getDstMac(long packet);
	
	//frameCnt
	public static final native void setFrameCnt(long packet, int frameCnt);
	
	public static final native int getFrameCnt(long packet);
	
	//frameNo
	public static final native void setFrameNo(long packet, int frameNo);
	
	public static final native int getFrameNo(long packet);
	
	//controlFunc
	public static final native void setControlFunc(long packet, byte[] controlFunc, int len);
	
	/**
	 * The control function is a byte array with an explicit length, unlike the single-byte func
	 * field below.
	 */
	public static final native byte[] getControlFunc(long packet);
	
	//func
	public static final native void setFunc(long packet, byte func);
	
	public static final native byte getFunc(long packet);
	
	//data
	public static final native void setData(long packet, byte[] data, int dataLen);
	
	/**
	 * setData copies dataLen bytes as the payload; this returns the payload as a Java byte array.
	 */
	public static final native byte[] getData(long packet);
	
	//learn IR data
	public static final native byte[] getLearnIRData(byte[] data, int dataLen);

	//dest ip
	public static final native String getDestIp(long packet);
	
	/**
	 * The destination IP is passed as a String, while the source IP is passed as a byte array with
	 * a length.
	 */
	public static final native void setDestIp(long packet, String ip);
	
	//src ip
	public static final native byte[] getSrcIp(long packet);
	
	public static final native void setSrcIp(long packet, byte[] ipbytes, int len);
	
	//dest port
	public static final native int getDestPort(long packet);
	
	public static final native void setDestPort(long packet, int port);
	
	//src port
	public static final native int getSport(long packet);
	
	/**
	 * getSport and setSport are the source-port pair.
	 */
	public static final native void setSport(long packet, int port);
	
	//remote
	public static final native boolean isRemote(long packet);
	
	public static final native void setRemote(long packet, boolean isRemote);
	
	//resend
	public static final native boolean isResend(long packet);
	
	public static final native void setIsResend(long packet, boolean isResend);
	
	public static final native int getDelay(long packet);
	
	public static final native void setDelay(long packet, int delay);
	
	/**
	 * The resend count is changed only natively, through increaseResendTime and resetResendTime;
	 * Java can only read it.
	 */
	public static final native int getResendTime(long packet);
	
	public static final native void increaseResendTime(long packet);
	
	public static final native void resetResendTime(long packet);
	
	public static final native void setLastSendTime(long packet, long time);
	
	/**
	 * The last send time is stored as a long alongside the resend fields.
	 */
	public static final native long getLastSendTime(long packet);
	
	//irlearn
	public static final native void setIsLearningState(long packet, boolean isLearningState);
	
	/**
	 * getLearnIRData works directly on a raw byte array rather than a packet handle.
	 */
	public static final native boolean isLearningState(long packet);
	
	public static final native void setIsClearSameTypePacket(long packet, boolean isClearSameTypePacket);
	
	/**
	 * Like the other flags, this is kept per packet and set through its paired setter.
	 */
	public static final native boolean isClearSameTypePacket(long packet);
}
