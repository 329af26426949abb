package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Set-top box type names for the Chinese 机顶盒 pattern: the TV box and the network TV box.
 */
class DeviceTypeSetting$1$4 extends ArrayList<String> {

	DeviceTypeSetting$1$4(DeviceTypeSetting$1 owner) {
		add("TVBOX");
		add("IPTV");
	}
}
