/*
 * Runs a scene's actions one after another, starting each only after the previous one reports
 * back. execute begins from index -1, and run advances mCurrent, builds a device from
 * DeviceFactory for the current ActionData and sends its command with this object as listener.
 * onSuccess and onFail record the result and call run again to move on. mCurrent is -1 exactly
 * when no scene is in progress, and the adapter must be set before execute.
 */
package com.ixdelor.sdk.scene;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.IRemoteBase;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.device.SmartLock;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;

public class SceneRunner implements DeviceListener<Status> {

	private static final String TAG = "SceneRunner";

	private int mCurrent = -1;
	private SceneAdapter mAdapter;
	private ActionListener mListener;
	private boolean mRemoteMode;
	private volatile boolean stop = false;

	/**
	 * A call made while a scene is running (mCurrent not -1) is ignored, so remote mode cannot
	 * change mid-scene.
	 */
	public synchronized void execute(boolean isRemote) {
		if (mCurrent == -1) {
			mRemoteMode = isRemote;
			run();
		}
	}

	private void run() {

		mCurrent += 1;

		// Past the last action, the index is reset to -1 so that isRunning reports false and
		// execute can start again. An adapter with zero actions ends at once.
		if (mCurrent >= mAdapter.getActionCount()) {
			GLog.i(TAG, "场景执行完成");
			mCurrent = -1;
		} else {
			ActionData data = mAdapter.getActionData(mCurrent);

			// Once stop() has been called, each remaining action is marked STOP and routed through
			// onFail(null). That call keeps the STOP state and advances, so the rest of the list
			// drains without sending.
			if (stop) {
				data.setSendState(ActionData.STATUS_STOP);
				onFail(null);
			} else {
				String gatewayMac = data.getGatewayMac();
				String data2 = data.getData();
				String deviceMac = data.getDeviceMac();
				int deviceVer = data.getDeviceVer();
				int deviceType = data.getDeviceType();
				int func = data.getFunc();
				String password = data.getPwd();
				int userId = data.getUserId();
				data.setSendState(ActionData.STATUS_SENDING);
				if (mListener != null) {
					mListener.onActionStateChange(data);
				}
				if ((deviceType & 0xff) == 66
						|| (deviceType & 0xff) == 67) {
					SmartDevice<Status> device = (SmartDevice<Status>) DeviceFactory
							.buildDevice(deviceType, deviceVer, deviceMac,
									gatewayMac);
					device.setRemoteMode(mRemoteMode);
					device.setListener(this);
					device.executeCMD(func, data2);

				} else if ((deviceType & 0xff) == 32) {
					// infrared remote: the key is sent through the IR box
					IRemoteBase device = (IRemoteBase) DeviceFactory
							.buildDevice(deviceType, deviceVer,
									data.getIrboxMac(), gatewayMac);
					device.setRemoteMode(mRemoteMode);
					device.setListener(this);

					// A missing key or IR box fails the step at once with its own state.
					// onFail(null) leaves that state in place rather than overwriting it with
					// FAILED.
					if (data.getIrKey() == null) {
						data.setSendState(ActionData.STATUS_NO_KEY);
						onFail(null);
					} else if (data.getIrboxMac() == null
							|| data.getIrboxMac().equals("")) {
						data.setSendState(ActionData.STATUS_NO_IRBOX);
						onFail(null);
					} else {
						device.sendIRKey(data.getIrKey());
					}

				} else if (deviceType == 112) {
					SmartLock device = (SmartLock) DeviceFactory.buildDevice(
							deviceType, deviceVer, deviceMac, gatewayMac);
                    device.setPassword(password);
                    device.setUserId(userId);
                    device.setRemoteMode(mRemoteMode);
					device.setListener((DeviceListener) this);
					device.executeCMD(func, data2);
				} else {
					SmartDevice<Status> device = (SmartDevice<Status>) DeviceFactory
							.buildDevice(deviceType, deviceVer, deviceMac,
									gatewayMac);
					device.setRemoteMode(mRemoteMode);
					device.setListener(this);
					device.executeCMD(func, data2);
				}
			}
		}
	}

	public void stop() {
		stop = true;
	}

	@Override
	public void onSuccess(Status t) {
		// The finished action must be fetched before run(), because run() increments mCurrent. The
		// next action is dispatched before the listener hears about this one.
		ActionData data = mAdapter.getActionData(mCurrent);
		data.setSendState(ActionData.STATUS_SUCCESS);
		run();
		try {
			// The listener gets a copy, so replacing func with the status's func for device types
			// 24 to 31 never changes the action stored in the adapter.
			ActionData dataTmp = (ActionData) data.clone();
			//差异化处理
			if (t.getDeviceType() == 29
					|| t.getDeviceType() == 30
					|| t.getDeviceType() == 31
					|| t.getDeviceType() == 28
					|| t.getDeviceType() == 24
					|| t.getDeviceType() == 25
					|| t.getDeviceType() == 26
					|| t.getDeviceType() == 27) {
				dataTmp.setFunc(t.getFunc());
			}
			if (mListener != null) {
				mListener.onActionStateChange(dataTmp);
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.onActionStateChange(data);
			}
		}
	}

	@Override
	public void onFail(Status t) {
		ActionData data = mAdapter.getActionData(mCurrent);
		if (t != null) {
			data.setSendState(ActionData.STATUS_FAILED);
		}
		run();
		if (mListener != null) {
			mListener.onActionStateChange(data);
		}
	}

	public void setAdapter(SceneAdapter adapter) {
		mAdapter = adapter;
	}

	public void setListener(ActionListener listener) {
		this.mListener = listener;
	}

	public boolean isRunning() {
		return mCurrent != -1;
	}
}
