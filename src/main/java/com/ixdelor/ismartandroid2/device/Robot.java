/*
 * Represents a robot device that keeps no command logic of its own: its timer task sends a
 * find-device request with the device MAC under the base sequence handle, and replies only replace
 * the cached status and reach the registered listener. It stores an IP string but uses it nowhere.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.RobotStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.TimerTask;

public class Robot extends AbstarctDevice<RobotStatus> {

	private String ip;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Robot(String deviceMac, String boxMac) {
		super(80, 0, deviceMac, boxMac);
	}

	/**
	 * Sends a find-device request with command byte -1 and the device MAC as the payload, under a
	 * new sequence from the given handle.
	 */
	public void sentAckToBox(final int mSeqH) {
		int msgSeq = netService.getSeq(mSeqH);
		GLog.d("LZP", "发送查找语音盒子请求" + ",seq:" + msgSeq);
		sendFindDeviceCMD((byte) deviceType, (byte) ver, (byte) -1, msgSeq,
				ConvertUtils.boxAddrStringToByteArray(deviceMac));
	}

	@Override
	protected TimerTask createTimeTask() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The request is skipped while no MAC is set.
				if (getDeviceMac() != null) {
					GLog.v("LZP", "RobotDevice" + " " + "createTimeTask");
					sentAckToBox(seqH);
				}
			}
		};
		return task;
	}

	@Override
	public void callbackSuccess(RobotStatus obj) {
		this.status = obj;
		if (callbackInterface != null) {
			callbackInterface.onSuccess(obj);
		}

	}

	@Override
	public void callbackFail(RobotStatus obj) {
		this.status = obj;
		if (callbackInterface != null) {
			callbackInterface.onFail(obj);
		}
	}

}
