/*
 * Controls a lamp holder, device type 0x41 with version 0x10, by sending function codes with
 * sequence numbers from netService. Function 0x10 toggles, 0x01 and 0x02 switch on and off, and
 * 0x03 carries a timer payload from ConvertUtils.calOutLetTime. The Syn methods block: each
 * registers a latch for its sequence, sends, waits, and returns the reply stored for that sequence
 * as a JSON string, or {"result":false} when no latch could be registered. Replies reach the
 * callback methods, which notify the listener and store the JSON that the waiting calls read.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.LampHolderStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class LampHolder extends SmartDevice<LampHolderStatus> {

	public LampHolder(String mac, String gw) {
		super(0x41, 0x10, mac, gw);
	}

	/**
	 * Reports off until a status has been received.
	 */
	public boolean isON() {
		return status == null ? false : status.isOn();
	}

	public void toggle() {
		int seq = netService.getSeq(seqH);
		sendCMD(false, (byte) 0x10, seq, null, null);
	}

	/**
	 * The latch for seq is added before the command goes out and deleted only after the stored
	 * response is read, so the reply to that sequence has a latch waiting for it; without a latch
	 * nothing is sent.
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
		// Draws from offSeqH instead of seqH, so off requests get their sequence numbers from a
		// separate head.
		int seq = netService.getSeq(offSeqH);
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

	private void setTimePacket(int seq, int opentimeInterval,
			int closetimeInterval, boolean isOpenTime, boolean isCloseTime) {

		sendCMD(false, (byte) 0x03, seq,
				ConvertUtils.calOutLetTime(opentimeInterval, closetimeInterval,
						isOpenTime, isCloseTime), null);
	}

	/**
	 * Follows the same register, send, wait and read order as turnOnSyn, with the timer packet as
	 * the command.
	 */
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

	/**
	 * Runs the superclass handling first, then notifies the listener and stores the response here
	 * as well.
	 */
	public void callbackSuccess(LampHolderStatus obj) {
		super.callbackSuccess(obj);
		if (callbackInterface != null) {
			callbackInterface.onSuccess(obj);
		}
		if (obj != null) {
			addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
		}
	}


	@Override
	public void callbackFail(LampHolderStatus obj) {
		super.callbackFail(obj);
		GLog.v("LampHolder", "callbackFail");
		if (callbackInterface != null) {
			callbackInterface.onFail(obj);
		}
		if (obj != null) {
			addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
		}
	}
}
