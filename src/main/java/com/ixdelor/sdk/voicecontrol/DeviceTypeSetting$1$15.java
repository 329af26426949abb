package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Door type name for the Chinese 门 pattern: the electric door opener. Locks are reached through
 * the lock pattern.
 */
class DeviceTypeSetting$1$15 extends ArrayList<String> {

	DeviceTypeSetting$1$15(DeviceTypeSetting$1 owner) {
		add("OpenDoorMachine");
	}
}
