package com.ixdelor.ismartandroid2.aidl;

import com.evsabex.ismartandroid2.jni.JNIPacketInterface;

/**
 * Java side of one native packet of the 'network' library. The packet lives in native memory
 * behind the handle cPtr; every accessor goes through JNIPacketInterface. A packet that owns its
 * handle (cMemOwn) frees it in delete() or when it is collected.
 */
public class Packet {

	private long cPtr;
	protected boolean cMemOwn;

	/**
	 * A new, empty native packet.
	 */
	public Packet(boolean cMemoryOwn) {
		this(JNIPacketInterface.newPacket(), cMemoryOwn);
	}

	/**
	 * Wraps an existing handle, e.g. one the receive thread allocated.
	 */
	public Packet(long cPtr, boolean cMemoryOwn) {
		this.cPtr = cPtr;
		this.cMemOwn = cMemoryOwn;
	}

	/**
	 * A new owned packet with the header fields set. data and controlFunc may be null.
	 */
	public Packet(byte deviceType, byte deviceVersion, byte func, int seq, byte[] dstMac, byte[] data, byte[] controlFunc) {
		this(true);
		setDeviceType(deviceType);
		setDeviceVersion(deviceVersion);
		setFunc(func);
		setSeq(seq);
		if (dstMac != null)
			setDstMac(dstMac);
		if (data != null)
			setData(data);
		if (controlFunc != null)
			setControlFunc(controlFunc);
	}

	public long getcPtr() {
		return cPtr;
	}

	public synchronized void delete() {
		if (cPtr != 0) {
			if (cMemOwn) {
				cMemOwn = false;
				JNIPacketInterface.deletePacket(cPtr);
			}
			cPtr = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		delete();
		super.finalize();
	}

	public int getSeq() {
		return JNIPacketInterface.getSeq(cPtr);
	}

	public void setSeq(int seq) {
		JNIPacketInterface.setSeq(cPtr, seq);
	}

	public byte getSignal() {
		return JNIPacketInterface.getSignal(cPtr);
	}

	public byte getDeviceType() {
		return JNIPacketInterface.getDeviceType(cPtr);
	}

	private void setDeviceType(byte deviceType) {
		JNIPacketInterface.setDeviceType(cPtr, deviceType);
	}

	public byte getDeviceVersion() {
		return JNIPacketInterface.getDeviceVersion(cPtr);
	}

	private void setDeviceVersion(byte version) {
		JNIPacketInterface.setDeviceVersion(cPtr, version);
	}

	public byte[] getSrcMac() {
		return JNIPacketInterface.getSrcMac(cPtr);
	}

	public void setSrcMac(byte[] mac) {
		JNIPacketInterface.setSrcMac(cPtr, mac, mac == null ? 0 : mac.length);
	}

	public byte[] getDstMac() {
		return JNIPacketInterface.getDstMac(cPtr);
	}

	private void setDstMac(byte[] mac) {
		JNIPacketInterface.setDstMac(cPtr, mac);
	}

	private void setControlFunc(byte[] controlFunc) {
		JNIPacketInterface.setControlFunc(cPtr, controlFunc, controlFunc == null ? 0 : controlFunc.length);
	}

	public byte getFunc() {
		return JNIPacketInterface.getFunc(cPtr);
	}

	public void setFunc(byte func) {
		JNIPacketInterface.setFunc(cPtr, func);
	}

	public byte[] getData() {
		return JNIPacketInterface.getData(cPtr);
	}

	private void setData(byte[] data) {
		JNIPacketInterface.setData(cPtr, data, data == null ? 0 : data.length);
	}

	public String getDestIp() {
		return JNIPacketInterface.getDestIp(cPtr);
	}

	public void setDestIp(String ip) {
		JNIPacketInterface.setDestIp(cPtr, ip);
	}

	private byte[] getSrcIp() {
		return JNIPacketInterface.getSrcIp(cPtr);
	}

	/**
	 * The source address as dotted text, e.g. "192.168.1.20"; null when the packet has none.
	 */
	public String getSrcIPString() {
		byte[] ip = getSrcIp();
		if (ip == null || ip.length == 0)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ip.length; i++) {
			if (i > 0)
				sb.append('.');
			sb.append(ip[i] & 0xFF);
		}
		return sb.toString();
	}

	public int getDestPort() {
		return JNIPacketInterface.getDestPort(cPtr);
	}

	public void setDestPort(int port) {
		JNIPacketInterface.setDestPort(cPtr, port);
	}

	public int getSport() {
		return JNIPacketInterface.getSport(cPtr);
	}

	/**
	 * Spelled as the callers spell it.
	 */
	public boolean isRomete() {
		return JNIPacketInterface.isRemote(cPtr);
	}

	public void setRemote(boolean isRemote) {
		JNIPacketInterface.setRemote(cPtr, isRemote);
	}

	public boolean getIsResend() {
		return JNIPacketInterface.isResend(cPtr);
	}

	public int getDelay() {
		return JNIPacketInterface.getDelay(cPtr);
	}

	public int getResendTimes() {
		return JNIPacketInterface.getResendTime(cPtr);
	}

	public void increaseResendTimes() {
		JNIPacketInterface.increaseResendTime(cPtr);
	}

	public void resetResendTimes() {
		JNIPacketInterface.resetResendTime(cPtr);
	}

	public long getLastSendTime() {
		return JNIPacketInterface.getLastSendTime(cPtr);
	}

	public void setLastSendTime(long time) {
		JNIPacketInterface.setLastSendTime(cPtr, time);
	}

	public boolean getIsLearningState() {
		return JNIPacketInterface.isLearningState(cPtr);
	}

	public void setIsLearningState(boolean isLearningState) {
		JNIPacketInterface.setIsLearningState(cPtr, isLearningState);
	}

	public boolean getIsClearSameTypePacket() {
		return JNIPacketInterface.isClearSameTypePacket(cPtr);
	}

}
