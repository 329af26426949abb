/*
 * Smart outlet that sends open and close intervals as function 0x3 and passes each reply to the
 * listener and to addResponse, counting successes and failures.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.PowerControlStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * 智能插座
 */
public class PowerControl extends SmartDevice<PowerControlStatus> {

	/**
	 * Incremented once per success and once per failure reply, and logged after each.
	 */
	public long count = 0;
	public long count2 = 0;

	public PowerControl(String gatewayMac, String deviceMac) {
		super(65, 32, gatewayMac, deviceMac);
	}

	public void setTime(int opentimeInterval, int closetimeInterval,
			boolean isOpenTime, boolean isCloseTime) {
		int seq = netService.getSeq(seqH);
		setTimePacket(seq, opentimeInterval, closetimeInterval, isOpenTime,
				isCloseTime);
	}

	private void setTimePacket(int seq, int opentimeInterval,
			int closetimeInterval, boolean isOpenTime, boolean isCloseTime) {
		byte fun = 0x3;
		// The payload layout comes from ConvertUtils.calOutLetTime; each call takes a fresh
		// sequence from the base group.
		byte[] data = ConvertUtils.calOutLetTime(opentimeInterval,
				closetimeInterval, isOpenTime, isCloseTime);
		sendCMD(false, fun, seq, data, null);
	}

	@Override
	public void callbackSuccess(PowerControlStatus obj) {
		super.callbackSuccess(obj);
		GLog.d("PowerControl",   "startTime========" + obj.getStartTime()
				+ "   endTime =========== " + obj.getEndTime());
		count++;
		if (null != callbackInterface) {
			callbackInterface.onSuccess(obj);
		}
		if (obj != null) {
			// Records the reply's JSON model under its sequence, with true here and false in
			// callbackFail.
			addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
		}
		GLog.v("PowerControl", "callbackSuccess" + "count:" + count);
	}

	@Override
	public void callbackFail(PowerControlStatus obj) {
		super.callbackFail(obj);
		GLog.v("PowerControl", "callbackFail");
		count2++;

		if (null != callbackInterface) {
			callbackInterface.onFail(obj);
		}
		if (obj != null) {
			addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
		}
		GLog.v("PowerControl", "callbackFail" + "count:" + count2);
	}
}
