/*
 * Drives a two-relay gateway outlet through netService: each command picks a function byte, takes
 * a sequence number from a high-byte group and calls sendCMD. The secondary relay's on and off
 * groups are allocated lazily, with 0 meaning not yet allocated, so setCMD can map a reply's high
 * byte back to 0x23 or 0x24. A daemon Timer polls either status (0x42) or found devices (0x47),
 * and both polls share one timer and task. Turning on the secondary relay with no cached status
 * sends 0xff first, and callbackSuccess repeats turnOn(1) when that reply arrives.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class OutletGateway extends SmartDevice<GatewayResponse> {

	private static final String TAG = "OutletGateway";
	/**
	 * Shared by the status poll and the found-device poll; while task is non-null, starting the
	 * other poll schedules nothing until a stop method clears it.
	 */
	private Timer timer;
	private TimerTask task = null;
	private int mTimerSeqH;
	private int mFoundDeviceSeqH;
	private int mSecondOnseq;
	private int mSecondOffSeqH;
	private int mSecondOffseq;
	private int mSetTimerSeqH;
	private int mSecondOnSeqH;
	private int mFunSeqH;
	public static final int TIME_INVALD = 0x00;

	public OutletGateway(String gatewayMac, String deviceMac) {
		super(0, 16, gatewayMac, deviceMac);
		// Allocated up front because startQueryDevice and stopQueryDevice use it without a zero
		// check.
		mFunSeqH = netService.getSeqH();
	}

	/**
	 * index如果是1, 表示是副开关;
	 * 
	 * @param index 1 代表第二路继电器
	 * @return 副开关返回mSecondOnseq, 否则返回本次发送的seq
	 */
	@Override
	public int turnOn(int index) {
		byte fun;
		int seq;
		if (index == 1) {
			fun = 0x23;
			if (mSecondOnSeqH == 0) {
				mSecondOnSeqH = netService.getSeqH();
			}
			// With no cached status the main relay's state is unknown, so 0xff is sent under a
			// fresh mSecondOnseq; callbackSuccess spots that sequence and calls turnOn(1) again
			// with status filled in.
			if (status == null) {
				mSecondOnseq = netService.getSeq(mSecondOnSeqH);
				seq = mSecondOnseq;
				sendCMD(false, (byte) 0xff, seq, data, null);
			} else {
				if (!status.isMainOn()) {// 如果主开关是关闭的，不允许操作副开关
					GLog.i(TAG, "gateway outlet main off");
					status.setSeq(mSecondOnseq);// 为了把seq传递出去
					status.setFunc(0x23);
					// No packet is sent in this case; the listener gets onFail with function 0x23.
					callbackFail(status);
				} else {
					seq = netService.getSeq(mSecondOnSeqH);
					sendCMD(false, fun, seq, data, null);
				}
			}
			// Every secondary path returns mSecondOnseq, which only the null-status branch renews.
			seq = mSecondOnseq;
		} else {
			fun = 0x21;
			seq = netService.getSeq(seqH);
			sendCMD(false, fun, seq, data, null);
		}
		return seq;
	}

	@Override
	public int turnOff(int index) {
		byte fun;
		int seq;
		if (index == 1) {
			fun = 0x24;
			if (mSecondOffSeqH == 0) {
				mSecondOffSeqH = netService.getSeqH();
			}
			seq = netService.getSeq(mSecondOffSeqH);
		} else {
			fun = 0x22;
			seq = netService.getSeq(offSeqH);
		}
		sendCMD(false, fun, seq, data, null);
		return seq;
	}

	@Override
	public int executeCMD(int func, String CMDStr) {
		int seq;
		if (func == 0x23) {
			seq = turnOn(1);
		} else if (func == 0x24) {
			seq = turnOff(1);
		} else {
			seq = super.executeCMD(func, CMDStr);
		}
		return seq;
	}

	@Override
	public void setCMD(Status status) {
		// The shift binds tighter than the mask, so sequence 0x1A05 gives high byte 0x1A, which is
		// compared with the secondary relay's groups.
		int seqH = status.getSeq() >> 8 & 0x00FF;
		if (seqH == mSecondOffSeqH) {
			status.setFunc(0x24);
		} else if (seqH == mSecondOnSeqH) {
			status.setFunc(0x23);
			// Puts back the probe sequence so a later callbackSuccess with this status matches
			// mSecondOnseq.
			status.setSeq(mSecondOnseq);
		} else {
			super.setCMD(status);
		}
	}

	/**
	 * 开关主继电器开
	 */
	public void toggleMainSwitch() {
		int seq = netService.getSeq(seqH);
		sendCMD(false, (byte) 0x31, seq, null, null);
	}

	/**
	 * 开关副继电器开
	 * 
	 */
	public void toggleSecondarySwitch() {
		int seq = netService.getSeq(seqH);
		sendCMD(false, (byte) 0x32, seq, null, null);
	}
	public void startQueryTimer() {
		GLog.v(TAG, "startStatus:" + getDeviceVersion());
		if (timer == null) {
			timer = new Timer(true);
		}
		if (timer != null && task == null) {
			task = createQueryTimmingTask();
			// First run after 100 ms, then every 8300 ms; the task's own 5 s check may skip a run.
			timer.schedule(task, 100, 8300);
		}
	}

	public void stopQueryTimer() {
		if (null != task) {
			task.cancel();
			task = null;
		}
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		netService.clearSameTypePacket(seqH);
	}
	/**
	 * 5秒前状态查询，如果5秒内有其它的send，则这次不执行
	 */
	private TimerTask createQueryTimmingTask() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (getDeviceMac() != null
						&& (prePacketSendedSeconds == 0 || (System
								.currentTimeMillis() - prePacketSendedSeconds) > 5000)) {
					prePacketSendedSeconds = System.currentTimeMillis();
					if (mTimerSeqH == 0) {
						mTimerSeqH = netService.getSeqH();
					}
					int seq = netService.getSeq(mTimerSeqH);
					sendCMD(false, (byte) 0x42, seq, null, null);
				}
			}
		};
		return task;
	}

	/**
	 * 设置副开关定时器
	 * num == 0 is invalid
	 * 
	 * @param alertTime
	 */
	public void setSecondarySwitchTimer(GatewayResponse.AlertTime alertTime) {
		if (null != alertTime && alertTime.getNumber() != 0) {
			byte[] data = new byte[44];
			// Timer number n owns an 8-byte slot from offset (n - 1) * 8 + 4: number, set status,
			// repeat flag and week, then the time copied from (n - 1) * 8 + 8; number 2 fills
			// bytes 12 to 15 and the time starts at 16. The other slots stay zero.
			data[(alertTime.getNumber() - 1) * 8 + 4] = alertTime.getNumber();
			data[(alertTime.getNumber() - 1) * 8 + 1 + 4] = alertTime
					.getSetStatus();
			data[(alertTime.getNumber() - 1) * 8 + 2 + 4] = alertTime
					.getRepeatFlag();
			data[(alertTime.getNumber() - 1) * 8 + 3 + 4] = alertTime.getWeek();
			byte[] timeArr = TimeUtils.UTCTimeToByteArr(alertTime.getUTCSec());
			System.arraycopy(timeArr, 0, data, (alertTime.getNumber() - 1) * 8
					+ 8, timeArr.length);
			if (mSetTimerSeqH == 0) {
				mSetTimerSeqH = netService.getSeqH();
			}
			int seq = netService.getSeq(mSetTimerSeqH);
			sendCMD(false, (byte) 0x43, seq, data, null);
		} else {
			GLog.v(TAG, "定时器位置为0,无效");
		}
	}

	public void syncTime() {
		long curTime = System.currentTimeMillis() / 1000;
		byte[] data = ConvertUtils.UTCTimeToByteArr(curTime);
		int seq = netService.getSeq(seqH);
		sendCMD(false, (byte) 0xfb, seq, data, null);
	}

	public void startQueryDevice() {
		byte fun = 0x44;
		// 0x44 is sent at once; the poll then sends 0x47 after 500 ms and every 8300 ms, with no 5
		// s throttle.
		int seq = netService.getSeq(mFunSeqH);
		sendCMD(false, fun, seq, null, null);
		GLog.v(TAG, "startStatus:" + getDeviceVersion());
		if (timer == null) {
			timer = new Timer(true);
		}
		if (timer != null && task == null) {
			task = createQueryDeviceHasFoundTask();
			timer.schedule(task, 500, 8300);
		}
	}

	public void stopQueryDevice() {
		byte fun = 0x45;
		int seq = netService.getSeq(mFunSeqH);
		// Sends 0x45 before cancelling the shared timer, which also stops a running status poll.
		sendCMD(false, fun, seq, null, null);
		if (null != task) {
			task.cancel();
			task = null;
		}
		if (null != timer) {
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
					GLog.i(TAG,"get new device........");
					if(mFoundDeviceSeqH==0){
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
	public void callbackSuccess(GatewayResponse obj) {
		// The reply is cached first, so the repeated turnOn(1) takes the main-relay check from it.
		status = obj;
		int seq = obj.getSeq();
		if (seq == mSecondOnseq) {// 如果是副开关操作，并且是成功的，重发一次
			turnOn(1);
		} else {
			super.callbackSuccess(obj);
			if (null != callbackInterface) {
				callbackInterface.onSuccess(obj);
			}
		}
	}

	@Override
	public void callbackFail(GatewayResponse obj) {
		super.callbackFail(obj);
		obj.getSeq();
		if (null != callbackInterface) {
			callbackInterface.onFail(obj);
		}
	}
}
