package com.evsabex.ismartandroid2.controlService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.android.network.NetworkManager;

/**
 * Keeps the gateway link up while a user is logged in (MainActivity starts it, logout stops it):
 * it brings up the UDP stack and the gateway polling of NetworkServiceConnector, and re-queries
 * every gateway when started and whenever the phone's network changes, so a gateway moves between
 * the LAN path and the control-server (public network) path without waiting for the next poll.
 */
public class PublicNetworkService extends Service implements NetworkManager.NetworkListener {
	private static final String TAG = "PublicNetworkService";

	private NetworkServiceConnector mConnector;

	@Override
	public void onCreate() {
		super.onCreate();
		GLog.d(TAG, "onCreate");
		mConnector = NetworkServiceConnector.getInstance();
		NetworkManager.getInstance(this).addListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mConnector.refreshGatewayStatus();
		return START_STICKY;
	}

	@Override
	public void onNetworkStateChange(GConstant.NetworkType state) {
		GLog.d(TAG, "network state: " + state);
		if (state != GConstant.NetworkType.NoNetwork) {
			mConnector.refreshGatewayStatus();
		}
	}

	@Override
	public void onDestroy() {
		GLog.d(TAG, "onDestroy");
		NetworkManager.getInstance(this).removeListener(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
