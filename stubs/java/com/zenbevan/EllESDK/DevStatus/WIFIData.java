// Stand-in for the ZenbeVan EllE door-bell SDK (a device SDK, not rebuilt): a Wi-Fi name and password.
package com.zenbevan.EllESDK.DevStatus;

public class WIFIData {
	public String ssid;
	public String password;

	public WIFIData(String ssid, String password) {
		this.ssid = ssid;
		this.password = password;
	}
}
