// Stand-in for the DPS door-bell push SDK (a device push SDK, not rebuilt): initialises and hands out this phone's push token; no pushes are delivered.
package com.dps.ppcs_api;

import android.util.Log;

import java.security.SecureRandom;

/**
 * Push-token API of the door-bell push service. Initialising returns 0 the first time and
 * {@link #DPS_ERROR_AlreadyInitialized} after that; the token is this phone's: 32 hex characters,
 * the same for every request until DeInitialize, written to the start of the caller's buffer.
 */
public class DPS_API {
	private static final String TAG = "DPS_API";

	public static final int DPS_ERROR_NoError = 0;
	/** Not initialised, or a buffer too small for the token. */
	public static final int DPS_ERROR_NotAvailable = -1;
	public static final int DPS_ERROR_AlreadyInitialized = -2;

	private static boolean initialized;
	private static String token;

	public static synchronized int DPS_Initialize(String server, int port, String key, int flags) {
		Log.i(TAG, "DPS_Initialize(" + server + ":" + port + ")");
		if (initialized) {
			return DPS_ERROR_AlreadyInitialized;
		}
		initialized = true;
		return DPS_ERROR_NoError;
	}

	public static synchronized int DPS_DeInitialize() {
		if (!initialized) {
			return DPS_ERROR_NotAvailable;
		}
		initialized = false;
		token = null;
		return DPS_ERROR_NoError;
	}

	public static synchronized int DPS_TokenAcquire(byte[] buffer, int size) {
		if (!initialized || buffer == null || Math.min(size, buffer.length) < 32) {
			return DPS_ERROR_NotAvailable;
		}
		if (token == null) {
			byte[] b = new byte[16];
			new SecureRandom().nextBytes(b);
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				sb.append(String.format("%02x", x & 0xFF));
			}
			token = sb.toString();
		}
		System.arraycopy(token.getBytes(), 0, buffer, 0, 32);
		return DPS_ERROR_NoError;
	}
}
