package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Air-conditioner type name (KT) for the English "air" pattern (an IR remote device).
 */
class DeviceTypeSetting$2$7 extends ArrayList<String> {

	DeviceTypeSetting$2$7(DeviceTypeSetting$2 owner) {
		add("KT");
	}
}
