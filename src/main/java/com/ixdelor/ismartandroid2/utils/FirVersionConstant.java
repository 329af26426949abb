package com.ixdelor.ismartandroid2.utils;

import android.content.Context;

/**
 * The app's id on the fir.im distribution service, used to ask for the latest published version.
 * Each branded build has its own id; the System property "ismart.fir.appid" overrides it.
 */
public class FirVersionConstant {

	/** fir.im id of the standard build (package com.evsabex.ismartandroid2). */
	public static final String APP_ID_DEFAULT = "5a1e3c7b959d6947d4000012";

	public static String getAppID(Context context) {
		return System.getProperty("ismart.fir.appid", APP_ID_DEFAULT);
	}
}
