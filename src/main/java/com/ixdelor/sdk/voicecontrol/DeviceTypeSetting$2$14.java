package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Window opener type names for the English "window" pattern.
 */
class DeviceTypeSetting$2$14 extends ArrayList<String> {

	DeviceTypeSetting$2$14(DeviceTypeSetting$2 owner) {
		add("TransWindowSlidingDev_v1");
		add("ChainWindowSlidingDev_v1");
	}
}
