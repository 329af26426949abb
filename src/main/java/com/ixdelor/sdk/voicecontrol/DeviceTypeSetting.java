package com.ixdelor.sdk.voicecontrol;

import java.util.List;
import java.util.Map;

public class DeviceTypeSetting {

	static Map<String, List<String>> DEVICE_TYPE_CN = new DeviceTypeSetting$1();
	static Map<String, List<String>> DEVICE_TYPE_EN = new DeviceTypeSetting$2();

	/**
	 * Any code other than LAN_CN or LAN_EN gets the English table; the shared static map itself is
	 * returned.
	 */
	public static Map<String, List<String>> getDeviceTypes(int lan) {
		Map<String, List<String>> map = DEVICE_TYPE_EN;
		switch (lan) {
		case VoiceControl.LAN_CN:
			map = DEVICE_TYPE_CN;
			break;
		case VoiceControl.LAN_EN:
			map = DEVICE_TYPE_EN;
			break;
		}
		return map;
	}
}
