// Stand-in for the DPS door-bell push SDK (a device push SDK, not rebuilt): no push stack, every call fails.
package com.dps.ppcs_api;

import android.util.Log;

/**
 * Push-token API of the door-bell push service. The native push stack is not part of this build,
 * so initialisation and token requests return {@link #DPS_ERROR_NotAvailable} and the token buffer
 * is left untouched.
 */
public class DPS_API {
	private static final String TAG = "DPS_API";

	/** Returned by every call: the push stack is not available. */
	public static final int DPS_ERROR_NotAvailable = -1;

	public static int DPS_Initialize(String server, int port, String key, int flags) {
		Log.w(TAG, "DPS_Initialize(" + server + ":" + port + "): push stack not available");
		return DPS_ERROR_NotAvailable;
	}

	public static int DPS_DeInitialize() {
		return DPS_ERROR_NotAvailable;
	}

	public static int DPS_TokenAcquire(byte[] buffer, int size) {
		return DPS_ERROR_NotAvailable;
	}
}
