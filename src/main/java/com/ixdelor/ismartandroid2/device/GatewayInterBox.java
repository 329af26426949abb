/*
 * Controls a gateway whose MAC serves as both device and gateway address. It is built with the
 * values 0 and 48 and uses 0x30 as the second byte of its find frame. Requests go out without
 * waiting, except searchGatewayInLanSyn, which waits on a latch for its sequence and reads the
 * response the callbacks stored. startQueryDevice sends 0x44 and polls with 0x47 from a daemon
 * timer, and stopQueryDevice sends 0x45, cancels the timer and clears queued packets.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Timer;
import java.util.TimerTask;

public class GatewayInterBox extends AbstarctDevice<GatewayResponse> {
	/**
	 * Logs share the tag "Gateway".
	 */
	private final static String TAG = "Gateway";

	private Timer timer;
	private TimerTask task = null;
	private int mFunSeqH;
	private int mFoundDeviceSeqH;
	
	public GatewayInterBox(String deviceMac) {
		super(0, 48, deviceMac, deviceMac);
		// Fixed here and used to number the 0x44 and 0x45 requests.
		mFunSeqH = netService.getSeqH();
	}

	@Override
	protected void getStatusMethod(int seq) {
		if (getDeviceMac() != null) {
			sendCMD(false, (byte) 0x08, seq, null, null);
		}
	}

	public void searchGatewayInLan() {
		int seq = netService.getSeq(seqH);
		searchGateway(seq);
	}

	private void searchGateway(int seq) {
		GLog.d(TAG, "发送查找网关请求,seq:" + seq);
		sendFindDeviceCMD((byte) 0x00, (byte) 0x30, (byte) 0xFF, seq, new byte[8]);
	}

	public void getDeviceList() {
		int seq = netService.getSeq(seqH);
		sendCMD(false, (byte) 0x08, seq, null, null);
	}

	/**
	 * Blocks the caller until the latch is released; without a latch it returns {"result":false}
	 * and sends nothing.
	 */
	public String searchGatewayInLanSyn() {
		String s;
		int seq = netService.getSeq(seqH);
		LatchSeqUion latchUion = addLatchSeqUion(seq);
		if (latchUion != null) {
			searchGateway(seq);
			requireWait(latchUion);
			JSONObject json = getResponse(seq);
			deleteLatchSeqUion(latchUion);
			s = json.toString();
		} else {
			JSONObject jsonError = new JSONObject();
			jsonError.put("result", false);
			s = jsonError.toString();
		}
		return s;
	}

	
	
	
	/**
	 * Only the first call creates the polling task; later calls just resend 0x44.
	 */
	public void startQueryDevice() {
		byte fun = (byte) 0x44;
		int seq = netService.getSeq(mFunSeqH);
		sendCMD(false, fun, seq, null, null);
		GLog.v(TAG, "startStatus:" + this.getDeviceVersion());
		if (timer == null) {
			timer = new Timer(true);
		}
		if (timer != null && task == null) {
			task = createQueryDeviceHasFoundTask();
			timer.schedule(task, 500, 8300);
		}
	}
	
	/**
	 * clearSameTypePacket is given seqH, not mFunSeqH, and the timer is discarded because a
	 * cancelled Timer accepts no new tasks.
	 */
	public void stopQueryDevice() {
		byte fun = (byte) 0x45;
		int seq = netService.getSeq(mFunSeqH);
		sendCMD(false, fun, seq, null, null);
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		netService.clearSameTypePacket(seqH);
	}
	
	private TimerTask createQueryDeviceHasFoundTask() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (getDeviceMac() != null) {
					GLog.i(TAG, "get new device........");
					// The first tick reserves the high byte used by every later 0x47 request.
					if (mFoundDeviceSeqH == 0) {
						mFoundDeviceSeqH = netService.getSeqH();
					}
					int seq = netService.getSeq(mFoundDeviceSeqH);
					sendCMD(false, (byte) 0x47, seq, null, null);
				}
			}
		};
		return task;
	}
	
	@Override
	public void callbackSuccess(GatewayResponse result) {
		GLog.d(TAG, "查到网关");
		// status is replaced before the listener runs, and the response is stored only afterwards.
		status = result;
		if (callbackInterface != null) {
			callbackInterface.onSuccess(result);
		}
		addResponse(result.getSeq(), result.getModelJSONObj(), true);
	}

	@Override
	public void callbackFail(GatewayResponse result) {
		status = result;
		GLog.d(TAG, "查询失败");
		if (callbackInterface != null) {
			callbackInterface.onFail(result);
		}

		addResponse(result.getSeq(), result.getModelJSONObj(), false);
	}
}
