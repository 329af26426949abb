// Stand-in for the DPS door-bell push SDK (a device push SDK, not rebuilt): the push service MainActivity starts; it has no push stack and stops itself.
package com.dps.ppcs_api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The door-bell push receiver service. Without the push stack there is nothing to listen to, so a
 * start request logs that and stops the service again.
 */
public class DPS_Service extends Service {
	private static final String TAG = "DPS_Service";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "door-bell push service: push stack not available, stopping");
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
