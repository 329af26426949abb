/*
 * Controls an outlet, device type 0x41 with version 0x00, using the same packets as the lamp
 * holder. Functions 0x01 and 0x02 switch on and off, and 0x03 carries a timer built by
 * ConvertUtils.calOutLetTime from two second intervals and two enable flags. sendCMDTime turns
 * clock times into seconds until their next occurrence and passes them to setTime. Each reply goes
 * through setCMD and becomes the cached status read by isON. It is then counted, forwarded to the
 * listener and stored by sequence for the blocking Syn methods.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.OutletStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Calendar;

public class Outlet extends SmartDevice<OutletStatus> {
	/**
	 * Seconds in a day, added when a clock time has already passed today so that it points to the
	 * same time tomorrow.
	 */
	private static final int DAYOOFSECOND = 86400;

	public Outlet(String mac, String gw) {
		super(0x41, 0x00, mac, gw);
	}

	public boolean isON() {
		return status == null ? false : status.isOn();
	}

	/**
	 * Registers a latch for seq before sending and removes it after reading the stored reply; if
	 * no latch is obtained it returns {"result":false} without sending anything.
	 */
	public String turnOnSyn() {
		String returnString = null;
		int seq = netService.getSeq(seqH);
		LatchSeqUion latchUion = addLatchSeqUion(seq);
		if (latchUion != null) {
			setON(true, seq);
			requireWait(latchUion);
			JSONObject backjson = getResponse(seq);
			deleteLatchSeqUion(latchUion);
			returnString = backjson.toString();
		} else {
			JSONObject jsonError = new JSONObject();
			try {
				jsonError.put("result", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			returnString = jsonError.toString();
		}
		return returnString;
	}

	public String turnOffSyn() {
		String returnString = null;
		int seq = netService.getSeq(seqH);
		LatchSeqUion latchUion = addLatchSeqUion(seq);
		if (latchUion != null) {
			setON(false, seq);
			requireWait(latchUion);
			JSONObject backjson = getResponse(seq);
			deleteLatchSeqUion(latchUion);
			returnString = backjson.toString();
		} else {
			JSONObject jsonError = new JSONObject();
			try {
				jsonError.put("result", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			returnString = jsonError.toString();
		}
		return returnString;

	}


	private void setON(boolean isON, int seq) {
		sendCMD(false, isON ? (byte) 0x01 : (byte) 0x02, seq, null, null);
	}

	public void setTime(int opentimeInterval, int closetimeInterval,
			boolean isOpenTime, boolean isCloseTime) {
		int seq = netService.getSeq(seqH);
		setTimePacket(seq, opentimeInterval, closetimeInterval, isOpenTime,
				isCloseTime);
	}

	public String setTimeSyn(int opentimeInterval, int closetimeInterval,
			boolean isOpenTime, boolean isCloseTime) {
		String returnString = null;
		int seq = netService.getSeq(seqH);
		LatchSeqUion latchUion = addLatchSeqUion(seq);
		if (latchUion != null) {
			setTimePacket(seq, opentimeInterval, closetimeInterval, isOpenTime,
					isCloseTime);
			requireWait(latchUion);
			JSONObject backjson = getResponse(seq);
			deleteLatchSeqUion(latchUion);
			returnString = backjson.toString();
		} else {
			JSONObject jsonError = new JSONObject();
			try {
				jsonError.put("result", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			returnString = jsonError.toString();
		}

		return returnString;
	}

	private void setTimePacket(int seq, int opentimeInterval,
			int closetimeInterval, boolean isOpenTime, boolean isCloseTime) {
		byte[] outTime = ConvertUtils.calOutLetTime(opentimeInterval,
				closetimeInterval, isOpenTime, isCloseTime);
		sendCMD(false, (byte) 0x03, seq, outTime, null);
	}

	/**
	 * Times are read as a two-digit hour at positions 0-1 and minutes at 3-4, so "07:30" gives
	 * hour 7 and minute 30; a null openTime or one shorter than five characters throws.
	 */
	public void sendCMDTime(boolean isPowerOnOpen, String openTime,
			boolean isPowerOffOpen, String offTime) {
		int openTimeInterval = 0;
		int closeTimeInterval = 0;

		Calendar cOpen = Calendar.getInstance();
		long timeOpenCurent = cOpen.getTimeInMillis();
		// Only the date, hour and minute are set, so seconds and milliseconds stay those of now
		// and the difference is a whole number of minutes.
		cOpen.set(cOpen.get(Calendar.YEAR), cOpen.get(Calendar.MONTH),
				cOpen.get(Calendar.DAY_OF_MONTH),
				Integer.parseInt(openTime.substring(0, 2)),
				Integer.parseInt(openTime.substring(3, 5)));
		long timeOpenPointed = cOpen.getTimeInMillis();

		// Example: at 08:00 with openTime "07:30" the difference is -1,800,000 ms, so the interval
		// becomes 86400 - 1800 = 84600 s; at 08:00 with "09:15" it is 4500 s.
		if (timeOpenPointed - timeOpenCurent > 0) {
			openTimeInterval = (int) (timeOpenPointed - timeOpenCurent) / 1000;
		} else {
			openTimeInterval = (int) (DAYOOFSECOND + (timeOpenPointed - timeOpenCurent) / 1000);
		}
		// fall back to the open time when no usable close time is given
		String closeTime = offTime != null && offTime.length() >= 5 ? offTime : openTime;
		Calendar cClose = Calendar.getInstance();
		long timeCloseCurent = cClose.getTimeInMillis();
		cClose.set(cClose.get(Calendar.YEAR), cClose.get(Calendar.MONTH),
				cClose.get(Calendar.DAY_OF_MONTH),
				Integer.parseInt(closeTime.substring(0, 2)),
				Integer.parseInt(closeTime.substring(3, 5)));
		long timeClosePointed = cClose.getTimeInMillis();
		if (timeClosePointed - timeCloseCurent > 0) {
			closeTimeInterval = (int) (timeClosePointed - timeCloseCurent) / 1000;
		} else {
			closeTimeInterval = (int) (DAYOOFSECOND + (timeClosePointed - timeCloseCurent) / 1000);
		}

		setTime(openTimeInterval, closeTimeInterval, isPowerOnOpen,
				isPowerOffOpen);
	}


	/**
	 * Running totals of success and failure callbacks, logged after each one.
	 */
	public long count = 0 ,count2=0;

	/**
	 * setCMD runs on the reply before it replaces the cached status, so isON reflects the most
	 * recent reply, whether it succeeded or failed.
	 */
	@Override
	public void callbackSuccess(OutletStatus obj) {
		setCMD(obj);
		status = obj;
		count++;
		if (callbackInterface != null) {
			callbackInterface.onSuccess(obj);
		}
		if (obj != null) {
			addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
		}

		GLog.v("Outlet", " callbackSuccess count:" + count);
	}

	@Override
	public void callbackFail(OutletStatus obj) {
		setCMD(obj);
		status = obj;

		GLog.v("LZP", "callbackFail");
		count2++;
		if (callbackInterface != null) {
			callbackInterface.onFail(obj);
		}
		if (obj != null) {
			addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
		}

		GLog.v("Outlet", " callbackFail count:" + count2);
	}
}
