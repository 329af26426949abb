package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Type names for the Chinese switch pattern. Unlike the English list, it includes the WallSwitch
 * "s" variants.
 */
class DeviceTypeSetting$1$8 extends ArrayList<String> {

	DeviceTypeSetting$1$8(DeviceTypeSetting$1 owner) {
		add("WallSwitch4");
		add("WallSwitch1");
		add("WallSwitch3");
		add("WallSwitch2");
		add("WallSwitch4s");
		add("WallSwitch1s");
		add("WallSwitch3s");
		add("WallSwitch2s");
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
