/*
 * Decodes a lamp holder reply into its on state and its open and close schedule. Function code 0
 * sets status 0; otherwise an 11-byte payload gives the on flag, two 4-byte times and their two
 * state bytes, and setOn maps the flag to status 1 or 2.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * 智能灯座回调数据
 */
public class LampHolderStatus extends Status {
	private boolean on;

	/**
	 * -1 marks a time that was not decoded, which holds on failure, on an empty payload or on one
	 * too short to reach byte 10.
	 */
	private int startTime = -1;
	private int endTime = -1;
	private byte openstate;
	private byte closestate;

	public LampHolderStatus(Packet pkt) {
		super(pkt);
		try {
			if (pkt.getFunc() == 0) {
				GLog.d("CallbackManager", "lampHolderCallBack回调失败函数 seq:" + seq);
				status = 0;
			} else {
				GLog.d("CallbackManager", "lampHolderCallBack回调成功函数 seq:" + seq);
				byte[] extdata = pkt.getData();
				if (null == extdata || extdata.length < 1) {
					return;
				}
				// A payload of 1 to 10 bytes sets on and status here, then throws at index 5 or 10
				// into the catch.
				setOn(extdata[0] == 1);
				openstate = extdata[5];
				closestate = extdata[10];

				byte[] opendata = new byte[4];
				System.arraycopy(extdata, 1, opendata, 0, 4);
				byte[] closedata = new byte[4];
				System.arraycopy(extdata, 6, closedata, 0, 4);

				startTime = ConvertUtils.byteToInt2(opendata);
				endTime = ConvertUtils.byteToInt2(closedata);

				GLog.d("CallbackManager", "lampHolderCallBack startTime========" + startTime + "   endTime =========== " + endTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GLog.d("CallbackManager", "lampHolderCallBack解析数据错误...回调失败函数 seq:" + seq);
			openstate = 0;
		}

	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
		if (on) {
			this.status = 1;
		} else {
			this.status = 2;
		}
	}

	/**
	 * True only for a byte of 1, while getClosestate is true only for 2.
	 */
	public boolean getOpenstate() {
		return openstate == 1;
	}

	public boolean getClosestate() {
		return closestate == 2;
	}

	public int getOpenTime() {
		return startTime;
	}

	public int getCloseTime() {
		return endTime;
	}

	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}
}
