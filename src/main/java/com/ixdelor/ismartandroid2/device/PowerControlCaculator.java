/*
 * Power-metering outlet: commands go out through sendPowerContrlCMD under the base sequence group,
 * except time sync, which uses its own group allocated in the constructor. callbackSuccess drops
 * replies from that group, so a time sync never reaches super or the listener. startQuery
 * schedules a daemon poll sending 0x4 or 0x6, skipped when a send was recorded in the last 5 s,
 * and stopQuery cancels it. setTimer and the threshold setters fill fixed slots of zeroed
 * payloads, with values written big-endian by longToByteArr.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorAlertTime;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorGroupStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Timer;
import java.util.TimerTask;

public class PowerControlCaculator extends SmartDevice<PowerControlCaculatorGroupStatus> {

	private Timer timer;
	private TimerTask task = null;
	public static final int QUERY_TIMMING = 1;
	public static final int QUERY_OVERLOAD = 2;
	private int synTimeSeqH;
	public static final int TIME_VALD_ALAWAYS = 0xFF;
	public static final int TIME_VALID = 0x01;
	public static final int TIME_INVALD = 0x00;
	public static final int ALERT_VALID = 0x01;
	public static final int ALERT_INVALID = 0x00;
	public static final int ON = 0x01;
	public static final int OFF = 0x02;

	public PowerControlCaculator(String gatewayMac, String deviceMac) {
		super(64, 16, gatewayMac, deviceMac);
		// Runs once here so callbackSuccess can match sync replies by high byte.
		synTimeSeqH = netService.getSeqH();
	}

	public void synTime() {
		long curtime = System.currentTimeMillis() / 1000;
		int seq = netService.getSeq(synTimeSeqH);
		sendCMD(false, (byte) 0xFB, seq, ConvertUtils.UTCTimeToByteArr(curtime),
				null);
	}

	private void sendPowerContrlCMD(byte func, byte[] data) {
		int seq = netService.getSeq(seqH);
		sendCMD(false, func, seq, data, null);
	}

	public void clearPowerHasUsed() {
		sendPowerContrlCMD((byte) 0x07, null);
	}

	public void turnON(boolean on) {
		sendPowerContrlCMD(on ? (byte) 0x01 : (byte) 0x02, null);
	}

	public void startQuery(int queryType) {
		GLog.v("PowerControlCaculator", "startStatus:" + getDeviceVersion());
		if (timer == null) {
			timer = new Timer(true);
		}
		// A task that is already scheduled is kept, so a second call with a different queryType
		// leaves the first type polling.
		if (timer != null && task == null) {
			task = createQueryTimmingTask(queryType);
			timer.schedule(task, 100, 8300);
		}
	}

	public void stopQuery() {
		if (null != task) {
			task.cancel();
			task = null;
		}
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		netService.clearSameTypePacket(seqH);
	}

	/**
	 * 5秒前状态查询，如果5秒内有其它的send，则这次不执行
	 */
	private TimerTask createQueryTimmingTask(final int type) {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (getDeviceMac() != null
						&& (prePacketSendedSeconds == 0 || (System
								.currentTimeMillis() - prePacketSendedSeconds) > 5000)) {
					prePacketSendedSeconds = System.currentTimeMillis();
					// Any type other than QUERY_OVERLOAD polls 0x4.
					switch (type) {
						case QUERY_TIMMING:
							sendPowerContrlCMD((byte) 0x4, null);
							break;
						case QUERY_OVERLOAD:
							sendPowerContrlCMD((byte) 0x6, null);
							break;
						default:
							sendPowerContrlCMD((byte) 0x4, null);
							break;
					}
				}
			}
		};
		return task;
	}

	/**
	 * 设置定时器, 只用设置一个定时器
	 * num == 0 is invalid
	 * 
	 * @param alertTime
	 */
	public void setTimer(PowerControlCaculatorAlertTime alertTime) {
		if (null != alertTime && alertTime.getNumber() != 0) {
			byte[] data = new byte[44];
			// Timer number n owns bytes (n - 1) * 8 + 4 through (n - 1) * 8 + 11: number, status,
			// repeat flag, week, then the 4-byte time. Numbers 1 to 5 fit, and 6 would write past
			// byte 43.
			data[(alertTime.getNumber() - 1) * 8 + 4] = alertTime.getNumber();
			data[(alertTime.getNumber() - 1) * 8 + 1 + 4] = alertTime
					.getSetStatus();
			data[(alertTime.getNumber() - 1) * 8 + 2 + 4] = alertTime
					.getRepeatFlag();
			data[(alertTime.getNumber() - 1) * 8 + 3 + 4] = alertTime.getWeek();
			byte[] timeArr = longToByteArr(alertTime.getUTCSec());
			System.arraycopy(timeArr, 0, data, (alertTime.getNumber() - 1) * 8
					+ 8, timeArr.length);
			sendPowerContrlCMD((byte) 0x03, data);
		} else {
			GLog.v("PowerControlCaculator", "定时器位置为0,无效");
		}
	}

	public boolean setOverVol(byte isSet, long volvalue) {
		boolean isSucess = false;
		byte[] data = new byte[29];
		// Flag and value positions per setter: over-voltage 4 and 5, under-voltage 9 and 10,
		// over-load 14 and 15, under-load 19 and 20, load loss 24 and 25. All other bytes are sent
		// as zero.
		if (isSet != 0)
			data[4] = isSet;
		byte[] timeArr = longToByteArr(volvalue);
		System.arraycopy(timeArr, 0, data, 5, timeArr.length);
		sendPowerContrlCMD((byte) 0x05, data);
		// True only means the packet was passed to sendCMD; no reply is awaited.
		isSucess = true;
		return isSucess;
	}

	public boolean setUnderVol(byte isSet, long volvalue) {
		boolean isSucess = false;
		byte[] data = new byte[29];
		if (isSet != 0)
			data[9] = isSet;
		byte[] timeArr = longToByteArr(volvalue);
		System.arraycopy(timeArr, 0, data, 10, timeArr.length);
		sendPowerContrlCMD((byte) 0x05, data);
		isSucess = true;
		return isSucess;

	}

	public boolean setOverLoad(byte isSet, long loadvalue) {
		boolean isSucess = false;
		byte[] data = new byte[29];
		if (isSet != 0)
			data[14] = isSet;
		byte[] timeArr = longToByteArr(loadvalue);
		System.arraycopy(timeArr, 0, data, 15, timeArr.length);
		sendPowerContrlCMD((byte) 0x05, data);
		isSucess = true;
		return isSucess;
	}

	public boolean setUnderLoad(byte isSet, long loadvalue) {
		boolean isSucess = false;
		byte[] data = new byte[29];
		if (isSet != 0)
			data[19] = isSet;
		byte[] timeArr = longToByteArr(loadvalue);
		System.arraycopy(timeArr, 0, data, 20, timeArr.length);
		sendPowerContrlCMD((byte) 0x05, data);
		isSucess = true;
		return isSucess;
	}

	public boolean setLoadLose(byte isSet, long loadvalue) {
		boolean isSucess = false;
		byte[] data = new byte[29];
		if (isSet != 0)
			data[24] = isSet;
		byte[] timeArr = longToByteArr(loadvalue);
		System.arraycopy(timeArr, 0, data, 25, timeArr.length);
		sendPowerContrlCMD((byte) 0x05, data);
		isSucess = true;
		return isSucess;
	}

	private static byte[] longToByteArr(long time) {
		byte[] timeArrTemp = new byte[4];
		int location = 0;
		GLog.v("PowerControlCaculator", " time:" + time);
		// Writes base-256 digits least significant first, then reverses them: 300 gives temp [44,
		// 1, 0, 0] and result [0, 0, 1, 44]. Values from 0 to 2^32 - 1 fit; a larger one needs a
		// fifth digit and runs past the array.
		while (time / 256 > 0) {
			timeArrTemp[location++] = (byte) (time % 256);
			time = time / 256;
		}
		timeArrTemp[location++] = (byte) (time % 256);
		GLog.v("PowerControlCaculator", " " + timeArrTemp[location - 1]);
		byte[] timeArr = new byte[4];
		for (int i = 0; i < 4; i++) {
			timeArr[i] = timeArrTemp[4 - i - 1];
		}
		return timeArr;
	}

	@Override
	public void callbackSuccess(PowerControlCaculatorGroupStatus obj) {
		// Sequence 0x0305 gives high byte 3; a match with synTimeSeqH marks a time-sync reply,
		// which is dropped.
		int seqH = obj.getSeq() >> 8;
		if (seqH != synTimeSeqH) {// 不是作为同步时间的广播
			super.callbackSuccess(obj);
			if (null != callbackInterface) {
				callbackInterface.onSuccess(obj);
			}
		}
	}

	@Override
	public void callbackFail(PowerControlCaculatorGroupStatus obj) {
		super.callbackFail(obj);
		if (null != callbackInterface) {
			callbackInterface.onFail(obj);
		}
		// The failure record carries only the device MAC, keyed by the reply's sequence.
		JSONObject object = new JSONObject();
		try {
			object.put("deviceMac", obj.getMac());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addResponse(obj.getSeq(), object, false);
	}
}
