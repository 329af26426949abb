// Stand-in for the ZenbeVan EllE door-bell SDK (a device SDK, not rebuilt): one LAN packet from a device.
package com.zenbevan.EllESDK.Protocol;

public class BasicPacket {
	public long mac;
	public byte type;
	public byte ver;
	public byte[] xdata;

	public BasicPacket(long mac, byte type, byte ver, byte[] xdata) {
		this.mac = mac;
		this.type = type;
		this.ver = ver;
		this.xdata = xdata;
	}
}
