// Stand-in for the TUTK camera SDK's log helper (com.tutk.Logger.Glog, vendor code, not rebuilt): forwards to android.util.Log.
package com.tutk.Logger;

import android.util.Log;

public class Glog {

	public static void I(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void V(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
