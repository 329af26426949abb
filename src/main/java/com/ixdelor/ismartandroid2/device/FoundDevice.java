/*
 * Holds a found device's type, version and MAC, given directly or read from one record of a packed
 * byte array.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.utils.ConvertUtils;

public class FoundDevice {
	
	public int deviceType;
	public int deviceVersion;
	public String deviceMac;
	
	public FoundDevice(String mac, int type, int version) {
		this.deviceMac = mac;
		this.deviceType = type;
		this.deviceVersion = version;
	}
	
	/**
	 * Record index starts at byte index*10 and holds type, version and eight MAC bytes, so index 2
	 * reads bytes 20 to 29.
	 */
	public FoundDevice(byte[] data, int index) {
		this.deviceType = data[index * 10 + 0];
		this.deviceVersion = data[index * 10 + 1];
		byte[] macBitArray = new byte[8];
		System.arraycopy(data, index * 10 + 2, macBitArray, 0, 8);
		this.deviceMac = ConvertUtils.boxAddrByteArrayToString(macBitArray);
	}
}
