package com.ixdelor.ismartandroid2.utils;

/**
 * Shared constants.
 */
public class GConstant {

	/** How the phone reaches the gateway: on the LAN over WiFi, over mobile data, or not at all. */
	public enum NetworkType {
		NoNetwork, WifiConnected, MobileConnected
	}
}
