package com.ixdelor.ismartandroid2.utils;

import android.util.Log;

/**
 * The app's log front end: every call goes to android.util.Log with the given tag. Calls without a
 * tag use {@link #DEFAULT_TAG}. A null message is logged as "null" rather than throwing.
 */
public class GLog {

	public static final String DEFAULT_TAG = "iSmart";

	public static void v(String tag, String msg) {
		Log.v(tagOf(tag), String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tagOf(tag), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tagOf(tag), String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(DEFAULT_TAG, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tagOf(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tagOf(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tagOf(tag), String.valueOf(msg), tr);
	}

	private static String tagOf(String tag) {
		return (tag == null || tag.length() == 0) ? DEFAULT_TAG : tag;
	}
}
