package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Fan type name for the English "fan" pattern (an IR remote device).
 */
class DeviceTypeSetting$2$5 extends ArrayList<String> {

	DeviceTypeSetting$2$5(DeviceTypeSetting$2 owner) {
		add("FAN");
	}
}
