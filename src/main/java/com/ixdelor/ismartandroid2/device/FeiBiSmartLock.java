/*
 * Builds framed lock commands and sends each through sendCMD with command 0xA7 and the remote
 * route bytes. The commands set a temporary password, delete one, or clear an alarm. Every frame
 * starts with 0xAA, a length byte and a function code, then carries five fixed bytes and a
 * payload, and ends with an XOR checksum and 0x55. Each command reserves its own high sequence
 * byte on first use and returns it, and setCMD compares the high byte of a reply's sequence with
 * these to stamp a function code on the status. SendEable is set by every send and cleared by the
 * next setCMD, and the callbacks store responses and notify the listener.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.FeiBiSmartLockResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FeiBiSmartLock extends SmartDevice<FeiBiSmartLockResponse> {
	/**
	 * High sequence byte reserved for this command on its first send; 0 means not yet reserved,
	 * and setCMD matches reply tags against it.
	 */
	public int SetTempPwdSeqH; //设置临时密码
	public int DelTempPwdSeqH; //删除临时密码
	public int ReAlarmSeqH; //解除警报
	/**
	 * Route bytes passed with every command this class sends.
	 */
	private byte[] remote = { 0x03, 0x01 };
	
	/**
	 * True from any send until the next setCMD call, which clears it on every path.
	 */
	private boolean SendEable;
	private long SendSetPwdTime;
	private long SendDelTime;
	private long SendAlarmTime;
	public static byte Back = (byte)0x99;
	
	public FeiBiSmartLock(String deviceMac, String gatewayMac) {
		super(113, 0, deviceMac, ConvertUtils.macFillZero(gatewayMac));
		setRemoteMode(true);
	}
	
	
	/**
	 * Seq becomes the slot byte at index 8, startTime and endTime are epoch seconds, and limit is
	 * cast to one byte. Password bytes are copied from index 22, so six fit before the checksum at
	 * index 28.
	 */
	public int SetTempPwd(int Seq, long startTime,long endTime,int limit,String pwd){
		if (SetTempPwdSeqH == 0) {
			SetTempPwdSeqH = netService.getSeqH();
		}
		int seq = netService.getSeq(SetTempPwdSeqH);
		byte[] cmdData = new byte[30];
		cmdData[0] = (byte)0xAA;
		cmdData[1] = (byte)0x14;
		cmdData[2] = (byte)0xA0; //Func
		cmdData[3] = 0;
		cmdData[4] = 0;
		cmdData[5] = 0;
		cmdData[6] = 1;
		cmdData[7] = 0;
		cmdData[8] = (byte)Seq;
		
		// Each time becomes six bytes in Asia/Shanghai local time, with the year as its last two
		// digits.
		cmdData[9] = paserTimeToBeijing(startTime,"yyyy");
		cmdData[10]= paserTimeToBeijing(startTime,"MM");
		cmdData[11]= paserTimeToBeijing(startTime,"dd");
		cmdData[12]= paserTimeToBeijing(startTime,"HH");
		cmdData[13]= paserTimeToBeijing(startTime,"mm");
		cmdData[14]= paserTimeToBeijing(startTime,"ss");
		
		cmdData[15]= paserTimeToBeijing(endTime,"yyyy");
		cmdData[16]= paserTimeToBeijing(endTime,"MM");
		cmdData[17]= paserTimeToBeijing(endTime,"dd");
		cmdData[18]= paserTimeToBeijing(endTime,"HH");
		cmdData[19]= paserTimeToBeijing(endTime,"mm");
		cmdData[20]= paserTimeToBeijing(endTime,"ss");
		cmdData[21]= (byte)limit;
		byte[] apwd = pwd.getBytes();
		System.arraycopy(apwd, 0, cmdData, 20+2, apwd.length);
		// Indices 28 and 29 are still zero here, so they leave the XOR unchanged; writing 0x55
		// first would alter the checksum.
		cmdData[28] = getXor(cmdData);
		cmdData[29] = 0x55;
		sendCMD(false, (byte)0xA7, seq, cmdData, remote);
		SendSetPwdTime = System.currentTimeMillis();
		SendEable = true;
		GLog.d("FeiBiSmartLock","设置临时密码");
		// Returns the reserved high byte, not the per-call sequence, so the caller can match it to
		// the tag setCMD extracts.
		return SetTempPwdSeqH;
	}
	
	public int DeleteTempPwd(int Seq){  //删除临时密码
		
		if (DelTempPwdSeqH == 0) {
			DelTempPwdSeqH = netService.getSeqH();
		}
		int seq = netService.getSeq(DelTempPwdSeqH);
		// Eleven bytes: header, five fixed bytes, one data byte holding the slot, checksum and end
		// byte.
		byte[] cmdData = new byte[11];
		cmdData[0] = (byte)0xAA;
		cmdData[1] = (byte)0x01; //Data Len
		cmdData[2] = (byte)0xA1; //Func

		cmdData[3] = 0;
		cmdData[4] = 0;
		cmdData[5] = 0;
		cmdData[6] = 1;
		cmdData[7] = 0;
		
		cmdData[8] = (byte)Seq;
		
		cmdData[9] = getXor(cmdData);
		cmdData[10] = 0x55;
		
		sendCMD(false, (byte)0xA7, seq, cmdData, remote);
		SendDelTime = System.currentTimeMillis();
		SendEable = true;
		GLog.d("FeiBiSmartLock","删除临时密码");
		return DelTempPwdSeqH;		
	}
	
	
	public int ReleaseTheAlarm(byte AlarmType){  //解除警报
		if (ReAlarmSeqH == 0) {
			ReAlarmSeqH = netService.getSeqH();
		}
		int seq = netService.getSeq(ReAlarmSeqH);
		byte[] cmdData = new byte[11];
		cmdData[0] = (byte)0xAA;
		cmdData[1] = (byte)0x01; //Data Len
		cmdData[2] = (byte)0x29; //Func

		cmdData[3] = 0;
		cmdData[4] = 0;
		cmdData[5] = 0;
		cmdData[6] = 1;
		cmdData[7] = 0;
		// The alarm type is the single data byte.
		cmdData[8] = AlarmType;
		cmdData[9] = getXor(cmdData);
		cmdData[10] = 0x55;
		sendCMD(false, (byte)0xA7, seq, cmdData, remote);
		SendAlarmTime = System.currentTimeMillis();
		SendEable = true;
		GLog.d("FeiBiSmartLock","解除警报");
		return ReAlarmSeqH;		
	}
	/**
	 * XORs every byte into the first, e.g. {0xAA, 0x01} gives 0xAB; an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static byte getXor(byte[] datas) {
		byte temp = datas[0];
		for (int i = 1; i < datas.length; i++) {
			temp = (byte) (datas[i] ^ temp);
		}
		return temp;
	}
	
	/**
	 * Converts epoch seconds to milliseconds, formats one field in Asia/Shanghai time and parses
	 * it as an integer, so "09" gives 9. A four-digit year keeps only characters 2 and 3, which
	 * keeps the value within a byte.
	 */
	public byte paserTimeToBeijing(long time,String timeType) {
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(time * 1000);
		
		final SimpleDateFormat format2 = new SimpleDateFormat(timeType);
		format2.setTimeZone(tz);
		String currTime = format2.format(date);
		if (timeType.equalsIgnoreCase("yyyy")) {
			currTime = currTime.substring(2,4);
		}
		return (byte)Integer.valueOf(currTime).intValue();
	}

	
	@Override
	public void callbackSuccess(FeiBiSmartLockResponse obj) {
		super.callbackSuccess(obj);
		
		if (obj != null) {
			addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
		}
		
		if (callbackInterface != null) {
			callbackInterface.onSuccess(obj);
		}
	}

	@Override
	public void callbackFail(FeiBiSmartLockResponse obj) {
		// Unlike callbackSuccess, the listener is told before the response is stored.
		super.callbackFail(obj);
		if (obj != null) {
			// Logs only the high sequence byte.
			GLog.i("FeiBiSmartLock", "obj.getSeq()："+(obj.getSeq() >> 8 & 0xff)
					+"-----Func:"+ obj.getFunc());
		}
		if (callbackInterface != null) {
			callbackInterface.onFail(obj);
		}
		if (obj != null) {
			addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
		}
	}

	@Override
	protected void setCMD(Status status) {
		super.setCMD(status);
		int tag = status.getSeq() >> 8 & 0xff;
		int resCmd = ((FeiBiSmartLockResponse) status).getCmdSeq();
		if(resCmd == 1){
			// A handle not yet reserved is 0, so a reply with tag 0 matches the first such field.
			if(tag == SetTempPwdSeqH){
				status.setFunc((byte)0xA0);
			}else if(tag == DelTempPwdSeqH){
				status.setFunc((byte)0xA1);
			}else if(tag == ReAlarmSeqH){
				status.setFunc((byte)0x29);
			}
		}else if(resCmd == 0){
			GLog.i("", "---setCMDsetCMDsetCMD");
			if(tag == SetTempPwdSeqH){
				status.setFunc((byte)0xF0);
			}else if(tag == DelTempPwdSeqH){
				status.setFunc((byte)0xF1);
			}else if(tag == ReAlarmSeqH){
				status.setFunc((byte)0xF2);
			}
		}
		// A reply with status 0 while a send is pending restores the request code, replacing any
		// code set above for cmdSeq 0.
		if(SendEable && status.getStatus()==0){
			
			if(tag == SetTempPwdSeqH){
			status.setFunc((byte)0xA0);
			}else if(tag == DelTempPwdSeqH){
			status.setFunc((byte)0xA1);
			}else if(tag == ReAlarmSeqH){
			status.setFunc((byte)0x29);
			}
			SendEable = false;
		}else{
			if(tag == SetTempPwdSeqH){
				if(resCmd != 1){
					System.currentTimeMillis();
				}
			}else if(tag == DelTempPwdSeqH){
				if(resCmd != 1){
					System.currentTimeMillis();
				}
			}else if(tag == ReAlarmSeqH){
				if(resCmd != 1){
					System.currentTimeMillis();
				}
			}
			
			// Cleared on both paths, so only the first reply after a send can take the branch
			// above.
			SendEable = false;
		}
	}

}
