package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Security type name for the English "defense" pattern; open arms and close disarms the room's
 * security.
 */
class DeviceTypeSetting$2$10 extends ArrayList<String> {

	DeviceTypeSetting$2$10(DeviceTypeSetting$2 owner) {
		add("SECURITY");
	}
}
