// Stand-in for the ZenbeVan EllE door-bell SDK (a device SDK, not rebuilt): LAN packet and search callbacks.
package com.zenbevan.EllESDK;

import com.zenbevan.EllESDK.Protocol.BasicPacket;

public interface EllE_Listener {
	void onRecvEllEPacket(BasicPacket packet);

	/** A device answered the LAN search. */
	void searchDevCBS(long mac, byte type, byte ver);
}
