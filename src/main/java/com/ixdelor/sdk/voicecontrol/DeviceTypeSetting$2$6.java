package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * DVD type name for the English "dvd" pattern (an IR remote device).
 */
class DeviceTypeSetting$2$6 extends ArrayList<String> {

	DeviceTypeSetting$2$6(DeviceTypeSetting$2 owner) {
		add("DVD");
	}
}
