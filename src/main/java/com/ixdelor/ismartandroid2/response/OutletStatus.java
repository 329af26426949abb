package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * 智能转接头回调数据
 */
public class OutletStatus extends Status {

	private boolean on;

	/**
	 * There is no -1 default here, so both times stay 0 when the payload is missing or stops
	 * early.
	 */
	private int startTime;
	private int endTime;
	private byte openstate;
	private byte closestate;

	/**
	 * The payload has the same layout as LampHolderStatus: byte 0 on flag, bytes 1-4 open time,
	 * byte 5 open state, bytes 6-9 close time, byte 10 close state. A payload of 1 to 10 bytes
	 * sets on and status, then ends in the catch block, which clears the open state.
	 */
	public OutletStatus(Packet pkt) {
		super(pkt);
		try {
			if (pkt.getFunc() == 0) {
				// mac here is whatever the Status constructor assigned.
				GLog.d("CallbackManager", "ontletCallBack回调失败函数 seq:" + seq + " mac:" + mac);
				status = 0;
			} else {
				GLog.d("CallbackManager", "ontletCallBack回调成功函数 seq:" + seq + " mac:" + mac);
				byte[] extdata = pkt.getData();
				if (null == extdata || extdata.length < 1) {
					return;
				}
				setOn(extdata[0] == 1);
				openstate = extdata[5];
				closestate = extdata[10];

				byte[] opendata = new byte[4];
				System.arraycopy(extdata, 1, opendata, 0, 4);
				byte[] closedata = new byte[4];
				System.arraycopy(extdata, 6, closedata, 0, 4);

				int startTime = ConvertUtils.byteToInt2(opendata);
				this.setOpenTime(startTime);
				int endTime = ConvertUtils.byteToInt2(closedata);
				this.setCloseTime(endTime);

				GLog.d("CallbackManager", "ontletCallBack startTime========" + startTime + "   endTime =========== " + endTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GLog.d("CallbackManager", "ontletCallBack 数据解析错误....回调失败函数 seq:" + seq);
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

	public boolean getOpenstate() {
		return openstate == 1;
	}

	/**
	 * The close state counts as set only for byte 2, while the open state uses 1.
	 */
	public boolean getClosestate() {
		return closestate == 2;
	}

	public int getOpenTime() {
		return startTime;
	}

	public void setOpenTime(int startTime) {
		this.startTime = startTime;
	}

	public int getCloseTime() {
		return endTime;
	}

	public void setCloseTime(int endTime) {
		this.endTime = endTime;
	}

	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}

}
