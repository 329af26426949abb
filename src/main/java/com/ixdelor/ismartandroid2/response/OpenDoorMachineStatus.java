/*
 * Decodes a door opener reply: code -2 stores the opening angle and code 5 the door state, each
 * from payload byte 0 read as 0 to 255. Function code 0 sets status 0, and a decoded reply sets
 * status 3.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class OpenDoorMachineStatus extends Status {

	private static final long serialVersionUID = 1L;
	private static final String TAG = OpenDoorMachineStatus.class.getSimpleName();
	private int doorStatus = 0;
	private int doorAngle = 0;

	public OpenDoorMachineStatus(Packet pkt) {
		super(pkt);
		try {
			if (pkt.getFunc() == 0) {
				GLog.d("CallbackManager", "OpenDoorMachineStatus 回调失败函数 seq:" + seq);
				status = 0;
			} else {
				GLog.d("CallbackManager", "OpenDoorMachineStatus 回调成功函数 seq:" + seq);
				data = pkt.getData();
				explainData(pkt);
				// Set after decoding, so an empty or null payload, which throws at arr[0], leaves
				// status unset here.
				status = 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
			GLog.d("CallbackManager", "OpenDoorMachineStatus 解析数据出错 seq:" + seq);
		}
	}

	/**
	 * 获取门的状态值
	 */
	public int getDoorStatus() {
		return doorStatus;
	}

	/**
	 * 获取门的打开角度
	 */
	public int getDoorAngle() {
		return doorAngle;
	}

	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}

	@Override
	public boolean isOn(int index) {
		if (this.doorAngle > 0) {
			return true;
		} else {
			return false;
		}
	}

	private void explainData(Packet pkt) {
		byte[] arr = pkt.getData();
		GLog.i(TAG, "func:" + pkt.getFunc() + "------arr[0]:" + arr[0]);
		switch (pkt.getFunc()) {
		case -2:
			this.doorAngle = 0xff & arr[0];
			break;
		case 5:
			this.doorStatus = 0xff & arr[0];
			break;
		}
	}
}
