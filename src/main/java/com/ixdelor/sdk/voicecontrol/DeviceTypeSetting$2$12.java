package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Power strip type names for the English "Smart power strip" pattern: the multi-outlet power
 * controls.
 */
class DeviceTypeSetting$2$12 extends ArrayList<String> {

	DeviceTypeSetting$2$12(DeviceTypeSetting$2 owner) {
		add("POWERCONTROL1");
		add("POWERCONTROL_V2");
	}
}
