package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Lock type names for the English "lock" pattern.
 */
class DeviceTypeSetting$2$13 extends ArrayList<String> {

	DeviceTypeSetting$2$13(DeviceTypeSetting$2 owner) {
		add("GATEWAY_LOCK");
		add("SMART_LOCK");
	}
}
