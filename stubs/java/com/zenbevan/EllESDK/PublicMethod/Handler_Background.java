// Stand-in for the ZenbeVan EllE door-bell SDK (a device SDK, not rebuilt): runs tasks on a background thread.
package com.zenbevan.EllESDK.PublicMethod;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Background execution on a small pool of daemon worker threads.
 */
public class Handler_Background {
	private static final ScheduledExecutorService POOL = Executors.newScheduledThreadPool(2,
			new ThreadFactory() {
				private int n;

				@Override
				public synchronized Thread newThread(Runnable r) {
					Thread t = new Thread(r, "Handler_Background-" + (++n));
					t.setDaemon(true);
					return t;
				}
			});

	public static void execute(Runnable r) {
		POOL.execute(r);
	}

	/** Runs {@code r} on a worker thread after {@code delayMs} milliseconds. */
	public static void execute(Runnable r, int delayMs) {
		POOL.schedule(r, Math.max(0, delayMs), TimeUnit.MILLISECONDS);
	}
}
