// Stand-in for the ZenbeVan EllE door-bell SDK (a device SDK, not rebuilt): posts tasks to the main thread.
package com.zenbevan.EllESDK.PublicMethod;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Main-thread execution. The tag is the post's token, so tasks can be told apart in the queue.
 */
public class Handler_UiThread {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	public static void runTask(String tag, Runnable r, int delayMs) {
		HANDLER.postAtTime(r, tag, SystemClock.uptimeMillis() + Math.max(0, delayMs));
	}
}
