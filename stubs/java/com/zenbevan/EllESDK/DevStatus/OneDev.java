// Stand-in for the ZenbeVan EllE door-bell SDK (a device SDK, not rebuilt): one known device.
package com.zenbevan.EllESDK.DevStatus;

public class OneDev {
	public long mac;
	public byte type;
	public byte ver;

	public OneDev(long mac, byte type, byte ver) {
		this.mac = mac;
		this.type = type;
		this.ver = ver;
	}
}
