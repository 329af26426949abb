package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Curtain type names for the English "curtain" pattern: the curtain motor and the four curtain
 * kinds.
 */
class DeviceTypeSetting$2$9 extends ArrayList<String> {

	DeviceTypeSetting$2$9(DeviceTypeSetting$2 owner) {
		add("CURTAIN_ELEC");
		add("CURTAIN_OPENCLOSE_DOUBLE");
		add("CURTAIN_OPENCLOSE_SINGLE");
		add("CURTAIN_ROLL_DOUBLE");
		add("CURTAIN_ROLL_SINGLE");
	}
}
