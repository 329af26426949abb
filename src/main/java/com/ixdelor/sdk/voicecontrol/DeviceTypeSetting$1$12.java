package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Power strip type names for the Chinese 排插 pattern: the multi-outlet power controls.
 */
class DeviceTypeSetting$1$12 extends ArrayList<String> {

	DeviceTypeSetting$1$12(DeviceTypeSetting$1 owner) {
		add("POWERCONTROL1");
		add("POWERCONTROL_V2");
	}
}
