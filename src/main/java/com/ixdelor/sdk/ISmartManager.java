package com.ixdelor.sdk;

import android.content.Context;

import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.android.network.NetworkManager;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Entry points of the gateway SDK the app calls at start and after a data sync.
 */
public class ISmartManager {
	private static final String TAG = "ISmartManager";

	private static NetworkManager.NetworkListener sNetworkListener;

	/**
	 * Starts watching the network and keeps GatewayManager's network type current, so gateway
	 * polling takes the LAN path on Wi-Fi and the control-server path otherwise. On a change every
	 * gateway's status turns unknown (-1) first, so the next answers set local or remote afresh.
	 */
	public static synchronized void init(Context context) {
		NetworkManager networkManager = NetworkManager.getInstance(context);
		GatewayManager.getInstance().setNetworkType(networkManager.getNetworkType());
		if (sNetworkListener == null) {
			sNetworkListener = new NetworkManager.NetworkListener() {
				@Override
				public void onNetworkStateChange(GConstant.NetworkType state) {
					GatewayManager.getInstance().setAllGatewayStatus(-1);
					GatewayManager.getInstance().setNetworkType(state);
				}
			};
			networkManager.addListener(sNetworkListener);
		}
	}

	/**
	 * Makes the gateway list of NetworkServiceConnector match the gateways stored in the DB:
	 * gateways no longer stored are dropped, new ones are added with status unknown (-1) and
	 * queried at once; known ones keep their status.
	 */
	public static synchronized void loadGateway(Context context) {
		NetworkServiceConnector connector = NetworkServiceConnector.getInstance();
		List<GatewayInfo> gateways = RoomManager.getInstance(context).getGateways();
		Set<String> macs = new HashSet<String>();
		for (GatewayInfo gateway : gateways) {
			Device device = gateway.getDeviceInfo();
			if (device != null && device.getAddr() != null && !device.getAddr().equals("")) {
				macs.add(device.getAddr().toUpperCase(Locale.CHINA));
			}
		}
		for (GatewayStatus gs : connector.getGatewayList()) {
			if (!macs.contains(gs.getMac().toUpperCase(Locale.CHINA))) {
				connector.deleteGateway(gs.getMac());
			}
		}
		for (String mac : macs) {
			if (connector.getGatewayStatus(mac) == null) {
				GLog.d(TAG, "loadGateway: " + mac);
				connector.addGateway(mac);
			}
		}
	}
}
