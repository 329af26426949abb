package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Light type names for the English "light" pattern: RGB and yellow-white lights, the 2.4G dimmers,
 * the lampholder and the ceiling lamps.
 */
class DeviceTypeSetting$2$1 extends ArrayList<String> {

	DeviceTypeSetting$2$1(DeviceTypeSetting$2 owner) {
		add("RGBLIGHT");
		add("YWLIGHT");
		add("YWLIGHTCONTROL");
		add("2.4GDimmer1");
		add("2.4GDimmer2");
		add("2.4GDimmer3");
		add("2.4GDimmer4");
		add("2.4GDimmer5");
		add("LAMPHOLDER");
		add("CELLING_LAMP");
		add("SINGLE_CELLING_LAMP");
	}
}
