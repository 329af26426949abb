package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Same as the Chinese switch list minus the plain WallSwitch "s" variants, so an English command
 * never yields those types.
 */
class DeviceTypeSetting$2$8 extends ArrayList<String> {

	DeviceTypeSetting$2$8(DeviceTypeSetting$2 owner) {
		add("WallSwitch4");
		add("WallSwitch1");
		add("WallSwitch3");
		add("WallSwitch2");
		add("SmartWallSwitch4");
		add("SmartWallSwitch1");
		add("SmartWallSwitch3");
		add("SmartWallSwitch2");
		add("SmartWallSwitch4s");
		add("SmartWallSwitch1s");
		add("SmartWallSwitch3s");
		add("SmartWallSwitch2s");
		add("POWERCONTROL1");
		add("POWERCONTROL_V2");
		add("IRMOTE_PLUG");
	}
}
