/*
 * Decodes a power control socket reply into an on/off flag, open and close strategies, and start
 * and end times. The constructor parses the packet once. setOn keeps the inherited status in step
 * with the switch: 1 for on and 2 for off. A failed reply sets the status to 0 instead.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class PowerControlStatus extends Status {
	private boolean on;  //开关
	private byte openstate; //开策略
	private byte closestate;   // 关策略
	private int startTime;   //开启时间
	private int endTime;   //关闭时间

	public PowerControlStatus(Packet pkt) {
		super(pkt);
		try {
			// func 0 marks a failed reply, and nothing else is decoded.
			if (pkt.getFunc() == 0) {
				GLog.d("CallbackManager", "powerControlCallBack回调失败函数 seq:" + seq);
				status = 0;
			} else {
				GLog.d("CallbackManager", "powerControlCallBack回调成功函数 seq:" + seq);
				byte[] extdata = pkt.getData();
				// A non-empty payload is read up to byte 10, so one shorter than 11 bytes throws
				// and is caught below. Only the fields set before the throw keep their values.
				if (extdata!=null&&extdata.length>0) {
					// Only a first byte of exactly 1 counts as on; every other value means off.
					setOn(extdata[0]==1);
					setOpenstate(extdata[5]);
					setClosestate(extdata[10]);
					// Payload layout: byte 0 is the switch, bytes 1 to 4 the start time, byte 5
					// the open strategy, bytes 6 to 9 the end time and byte 10 the close strategy.
					byte[] opendata=new byte[4];
					System.arraycopy(extdata, 1, opendata, 0, 4);
					byte[] closedata=new byte[4];
					System.arraycopy(extdata, 6, closedata, 0, 4);
					int startTime= ConvertUtils.byteToInt2(opendata);
					setStartTime(startTime);
					int endTime= ConvertUtils.byteToInt2(closedata);
					setEndTime(endTime);
					GLog.d("CallbackManager", "PowerControl startTime========"+startTime+"   endTime =========== "+endTime);
				}
			}
	} catch (Exception e) {
		e.printStackTrace();
		GLog.d("CallbackManager", "PowerControl 数据解析错误....回调失败函数 seq:" + seq);
	}
}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
		if (on) {
			status = 1;
		} else {
			status = 2;
		}
	}

	public byte getOpenstate() {
		return openstate;
	}

	public void setOpenstate(byte openstate) {
		this.openstate = openstate;
	}

	public byte getClosestate() {
		return closestate;
	}

	public void setClosestate(byte closestate) {
		this.closestate = closestate;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}

}
