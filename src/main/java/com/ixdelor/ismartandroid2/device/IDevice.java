package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.model.DeviceInfo;

/**
 * What the screens use of any device built by DeviceFactory: the reply listener, status polling
 * and the device record.
 */
public interface IDevice<T> {

	void setListener(DeviceListener<T> listener);

	int queryStatus();

	void startStatus();

	void stopStatus();

	DeviceInfo getInfo();

	void setInfo(DeviceInfo info);
}
