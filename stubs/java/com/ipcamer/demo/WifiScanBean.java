// Stand-in for the IP-camera demo SDK (a camera SDK, not rebuilt): one access point from a camera Wi-Fi scan.
package com.ipcamer.demo;

public class WifiScanBean {
	private String did;
	private String ssid;
	private byte[] ssidByte;
	private String mac;
	private int security;
	private int dbm0;
	private int dbm1;
	private int mode;
	private int channel;

	public WifiScanBean() {
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public byte[] getSsidByte() {
		return ssidByte;
	}

	public void setSsidByte(byte[] ssidByte) {
		this.ssidByte = ssidByte;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getSecurity() {
		return security;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	public int getDbm0() {
		return dbm0;
	}

	public void setDbm0(int dbm0) {
		this.dbm0 = dbm0;
	}

	public void setDbm1(int dbm1) {
		this.dbm1 = dbm1;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
}
