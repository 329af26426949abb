package com.ixdelor.ismartandroid2.device;

/**
 * Told of each parsed reply of a device: onSuccess for a reply, onFail for a timeout or failure
 * (func 0x00).
 */
public interface DeviceListener<T> {

	void onSuccess(T status);

	void onFail(T status);
}
