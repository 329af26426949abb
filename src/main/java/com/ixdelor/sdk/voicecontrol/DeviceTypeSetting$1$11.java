package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Projector type name (PJT) for the Chinese 投影仪 pattern (an IR remote device).
 */
class DeviceTypeSetting$1$11 extends ArrayList<String> {

	DeviceTypeSetting$1$11(DeviceTypeSetting$1 owner) {
		add("PJT");
	}
}
