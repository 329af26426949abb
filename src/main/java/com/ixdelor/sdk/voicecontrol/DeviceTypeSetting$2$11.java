package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Projector type name (PJT) for the English "projector" pattern (an IR remote device).
 */
class DeviceTypeSetting$2$11 extends ArrayList<String> {

	DeviceTypeSetting$2$11(DeviceTypeSetting$2 owner) {
		add("PJT");
	}
}
