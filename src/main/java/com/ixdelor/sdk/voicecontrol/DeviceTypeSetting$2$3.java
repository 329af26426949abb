package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * TV type name for the English "tv" pattern (an IR remote device).
 */
class DeviceTypeSetting$2$3 extends ArrayList<String> {

	DeviceTypeSetting$2$3(DeviceTypeSetting$2 owner) {
		add("TV");
	}
}
