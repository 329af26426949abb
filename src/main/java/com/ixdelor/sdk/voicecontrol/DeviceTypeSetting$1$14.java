package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Window opener type names for the Chinese 窗 pattern.
 */
class DeviceTypeSetting$1$14 extends ArrayList<String> {

	DeviceTypeSetting$1$14(DeviceTypeSetting$1 owner) {
		add("TransWindowSlidingDev_v1");
		add("ChainWindowSlidingDev_v1");
	}
}
