package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Set-top box type names for the English "box" pattern: the TV box and the network TV box.
 */
class DeviceTypeSetting$2$4 extends ArrayList<String> {

	DeviceTypeSetting$2$4(DeviceTypeSetting$2 owner) {
		add("TVBOX");
		add("IPTV");
	}
}
