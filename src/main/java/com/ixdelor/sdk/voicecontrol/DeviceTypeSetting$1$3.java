package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * TV type name for the Chinese 电视 pattern (an IR remote device).
 */
class DeviceTypeSetting$1$3 extends ArrayList<String> {

	DeviceTypeSetting$1$3(DeviceTypeSetting$1 owner) {
		add("TV");
	}
}
