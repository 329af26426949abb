/*
 * Controls a gateway-type lock addressed by its own MAC. turnOn sends 0x48 and turnOff sends 0x49,
 * each with the inherited data payload and a new sequence. It can also start and stop device
 * search like the gateway classes, with a daemon timer sending 0x47 every 8300 ms. Callbacks defer
 * to SmartDevice and then notify the listener.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Timer;
import java.util.TimerTask;

public class GatewayLock  extends SmartDevice<Status> {
	private static final String TAG = "GatewayLock";
	
	private Timer timer;
	private TimerTask task = null;
	private int mFunSeqH;
	private int mFoundDeviceSeqH;

	public GatewayLock(String deviceMac, String gatewayDeviceMac) {
		
		// deviceMac fills both the device and the gateway address.
		super(0, 32, deviceMac, deviceMac);
	}

	/**
	 * The seq argument is ignored; a fresh sequence from seqH is sent and returned so the caller
	 * can match the reply.
	 */
	@Override
	public int turnOn(int seq) {
		int currSeq = netService.getSeq(seqH);
		sendCMD(false, (byte) 0x48, currSeq, data, null);
		return currSeq;
	}

	@Override
	public int turnOff(int seq) {
		int currSeq = netService.getSeq(offSeqH);
		sendCMD(false, (byte) 0x49, currSeq, data, null);
		return currSeq;
	}
	
	public void startQueryDevice() {
		byte fun = (byte) 0x44;
		int seq = netService.getSeq(mFunSeqH);
		sendCMD(false, fun, seq, null, null);
		GLog.v(TAG, "startStatus:" + this.getDeviceVersion());
		if (timer == null) {
			timer = new Timer(true);
		}
		// task stays non-null while polling, which prevents a second schedule.
		if (timer != null && task == null) {
			task = createQueryDeviceHasFoundTask();
			timer.schedule(task, 500, 8300);
		}
	}
	
	public void stopQueryDevice() {
		byte fun = (byte) 0x45;
		int seq = netService.getSeq(mFunSeqH);
		sendCMD(false, fun, seq, null, null);
		if (task != null) {
			task.cancel();
			task = null;
		}
		// The timer is discarded because a cancelled Timer accepts no new tasks.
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
	public void callbackSuccess(Status obj) {
		super.callbackSuccess(obj);
		if (callbackInterface != null) {
			callbackInterface.onSuccess(obj);
		}
	}

	@Override
	public void callbackFail(Status obj) {
		super.callbackFail(obj);
		if (callbackInterface != null) {
			callbackInterface.onFail(obj);
		}
	}

}
