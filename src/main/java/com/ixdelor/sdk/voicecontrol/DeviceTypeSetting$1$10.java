package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Security type name for the Chinese 防 pattern; open arms and close disarms the room's security.
 */
class DeviceTypeSetting$1$10 extends ArrayList<String> {

	DeviceTypeSetting$1$10(DeviceTypeSetting$1 owner) {
		add("SECURITY");
	}
}
