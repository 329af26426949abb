// Stand-in for the ZenbeVan EllE door-bell SDK (a device SDK, not rebuilt): Wi-Fi configuration result callback.
package com.zenbevan.Callback;

import com.zenbevan.EllESDK.Protocol.BasicPacket;

public interface WifiMsgListener {
	/**
	 * A Wi-Fi configuration result: 2 = the device's Wi-Fi data (in packet.xdata), 4 = the new
	 * Wi-Fi data was accepted, {@link com.zenbevan.EllESDK.EllESDK#WIFI_RESULT_FAIL} = no answer.
	 */
	void wifiMsgResult(int resultState, BasicPacket packet);
}
