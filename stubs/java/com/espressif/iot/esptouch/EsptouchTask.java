// Stand-in for the Espressif EspTouch Wi-Fi provisioning SDK (an outside SDK, not rebuilt): no provisioning transport, so no device is ever found.
package com.espressif.iot.esptouch;

import android.content.Context;
import android.util.Log;

/**
 * Wi-Fi provisioning of an ESP device. The SDK's broadcast/multicast encoder is not part of this
 * build, so a run sends nothing and reports "no device found" (not successful), or "cancelled"
 * when {@link #interrupt()} came first.
 */
public class EsptouchTask implements IEsptouchTask {
	private static final String TAG = "EsptouchTask";

	private final String apSsid;
	private volatile boolean interrupted;

	public EsptouchTask(String apSsid, String apPassword, Context context) {
		this.apSsid = apSsid;
	}

	@Override
	public IEsptouchResult executeForResult() {
		Log.w(TAG, "EspTouch provisioning for \"" + apSsid + "\": not available, no device found");
		return new Result(false, interrupted);
	}

	@Override
	public void interrupt() {
		interrupted = true;
	}

	private static class Result implements IEsptouchResult {
		private final boolean suc;
		private final boolean cancelled;

		Result(boolean suc, boolean cancelled) {
			this.suc = suc;
			this.cancelled = cancelled;
		}

		@Override
		public boolean isSuc() {
			return suc;
		}

		@Override
		public boolean isCancelled() {
			return cancelled;
		}
	}
}
