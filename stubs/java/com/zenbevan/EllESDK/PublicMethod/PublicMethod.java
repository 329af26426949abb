// Stand-in for the ZenbeVan EllE door-bell SDK (a device SDK, not rebuilt): network state helper.
package com.zenbevan.EllESDK.PublicMethod;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helpers; the context comes from {@code EllESDK.InitEllESDK}.
 */
public class PublicMethod {
	private static Context appContext;

	public static void setContext(Context context) {
		appContext = context == null ? null
				: (context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	/** True when the phone has a connected network; false before the SDK was initialised. */
	public static boolean isNetworkOnline() {
		Context c = appContext;
		if (c == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (SecurityException e) {
			return false;
		}
	}
}
