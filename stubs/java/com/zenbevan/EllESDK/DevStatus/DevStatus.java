// Stand-in for the ZenbeVan EllE door-bell SDK (a device SDK, not rebuilt): the table of devices the app knows.
package com.zenbevan.EllESDK.DevStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices bound to the account; {@link #devs} is the process-wide table.
 */
public class DevStatus {
	public static DevStatus devs = new DevStatus();

	private final List<OneDev> list = new ArrayList<OneDev>();

	/** Adds the device, or updates its type and version when the MAC is already known. */
	public synchronized void addDevWithMac(long mac, byte type, byte ver) {
		for (OneDev d : list) {
			if (d.mac == mac) {
				d.type = type;
				d.ver = ver;
				return;
			}
		}
		list.add(new OneDev(mac, type, ver));
	}

	public synchronized List<OneDev> getDevs() {
		return new ArrayList<OneDev>(list);
	}
}
