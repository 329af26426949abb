/*
 * Turns a music push reply into a status: function code 0 sets status 0 and records the upper-case
 * source address, and any other code copies the signal and sets status 3.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Locale;

public class MusicResponse extends Status {
	/**
	 * Not set by the constructor; it changes only through setPushSuccess.
	 */
	private boolean pushSuccess;

	public MusicResponse(Packet pkt) {
		super(pkt);
		try {
			if (null != pkt) {
				if (pkt.getFunc() == 0) {
					GLog.d("CallbackManager", "safetyCallback回调失败函数 seq:" + seq);
					mac = ConvertUtils.boxAddrByteArrayToString(pkt.getSrcMac()).toUpperCase(Locale.CHINA);
					status = 0;
				} else {
					GLog.d("CallbackManager", "safetyCallback回调成功函数 seq:" + seq);
					this.setSignal(pkt.getSignal());
					status = 3;
				}
			}
		} catch (Exception e) {
			// Errors are printed and logged, leaving the fields that were set before the failure.
			e.printStackTrace();
			GLog.d("CallbackManager", "safetyCallback解析数据出错 seq:" + seq);
		}

	}

	public boolean isPushSuccess() {
		return pushSuccess;
	}

	public void setPushSuccess(boolean pushSuccess) {
		this.pushSuccess = pushSuccess;
	}

	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}

}
