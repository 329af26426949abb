package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Fan type name for the Chinese 风扇 pattern (an IR remote device).
 */
class DeviceTypeSetting$1$5 extends ArrayList<String> {

	DeviceTypeSetting$1$5(DeviceTypeSetting$1 owner) {
		add("FAN");
	}
}
