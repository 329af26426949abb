package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * DVD type name for the Chinese DVD pattern (an IR remote device).
 */
class DeviceTypeSetting$1$6 extends ArrayList<String> {

	DeviceTypeSetting$1$6(DeviceTypeSetting$1 owner) {
		add("DVD");
	}
}
