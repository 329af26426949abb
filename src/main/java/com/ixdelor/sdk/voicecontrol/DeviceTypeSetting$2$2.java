package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

/**
 * Outlet type names for the English "socket" pattern, including the gateway outlet and the IR
 * outlet.
 */
class DeviceTypeSetting$2$2 extends ArrayList<String> {

	DeviceTypeSetting$2$2(DeviceTypeSetting$2 owner) {
		add("OUTLET");
		add("OUTLET_V2");
		add("POWERCONTROL1");
		add("POWERCONTROL_V2");
		add("GATEWAY_PLUG");
		add("IRMOTE_PLUG");
	}
}
