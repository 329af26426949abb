package com.ixdelor.ismartandroid2.utils;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;

import com.evsabex.ismartandroid2.iSmartApplication;

/**
 * Touch feedback and tap throttling.
 */
public class InteractionUtils {

	/** Length of the key-press vibration. */
	public static final long VIBRATE_MS = 50;
	/** Two fires closer than this count as one. */
	public static final long FAST_FIRE_MS = 500;

	private static long lastFireTime;

	/** A short vibration, unless the user turned vibration off in the settings. */
	public static void vibrator(Context context) {
		iSmartApplication app = iSmartApplication.getApp();
		if (app != null && !app.enableVibrator) {
			return;
		}
		if (context == null) {
			return;
		}
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null) {
			v.vibrate(VIBRATE_MS);
		}
	}

	/**
	 * True when the previous fire was less than FAST_FIRE_MS ago; the time of this call is kept
	 * either way.
	 */
	public static synchronized boolean isFastDoubleFired() {
		long now = SystemClock.elapsedRealtime();
		boolean fast = lastFireTime != 0 && now - lastFireTime < FAST_FIRE_MS;
		lastFireTime = now;
		return fast;
	}
}
