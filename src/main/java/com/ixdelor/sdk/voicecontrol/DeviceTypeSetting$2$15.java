package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Door type name for the English "door" pattern: the electric door opener. Locks are reached
 * through the lock pattern.
 */
class DeviceTypeSetting$2$15 extends ArrayList<String> {

	DeviceTypeSetting$2$15(DeviceTypeSetting$2 owner) {
		add("OpenDoorMachine");
	}
}
