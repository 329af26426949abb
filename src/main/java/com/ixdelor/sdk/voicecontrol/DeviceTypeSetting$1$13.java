package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Lock type names for the Chinese 锁 pattern; same entries as the English lock list.
 */
class DeviceTypeSetting$1$13 extends ArrayList<String> {

	DeviceTypeSetting$1$13(DeviceTypeSetting$1 owner) {
		add("GATEWAY_LOCK");
		add("SMART_LOCK");
	}
}
