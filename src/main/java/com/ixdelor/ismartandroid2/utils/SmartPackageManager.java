package com.ixdelor.ismartandroid2.utils;

import android.content.Context;

/**
 * Which branded build of the app this is. The brands differ by application package, e.g.
 * "com.RLNet.ismartandroid2", so that is what identifies the application.
 */
public class SmartPackageManager {

	public static String getApplicationName(Context context) {
		if (context == null) {
			return "";
		}
		return context.getApplicationContext() != null ? context.getApplicationContext()
				.getPackageName() : context.getPackageName();
	}
}
