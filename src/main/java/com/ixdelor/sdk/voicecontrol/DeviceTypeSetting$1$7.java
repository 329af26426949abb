package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Air-conditioner type name (KT) for the Chinese 空调 pattern (an IR remote device).
 */
class DeviceTypeSetting$1$7 extends ArrayList<String> {

	DeviceTypeSetting$1$7(DeviceTypeSetting$1 owner) {
		add("KT");
	}
}
