// Stand-in for the Espressif EspTouch Wi-Fi provisioning SDK (an outside SDK, not rebuilt): hands the SSID and password to the devices waiting in smart-config mode.
package com.espressif.iot.esptouch;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wi-Fi provisioning of an ESP device. The SDK's broadcast/multicast encoding is not part of this
 * build: a run hands the SSID and password straight to every device {@link #listen listening} in
 * smart-config mode (a host stand-in) and succeeds when one of them joined; with none it reports
 * "no device found", or "cancelled" when {@link #interrupt()} came first.
 */
public class EsptouchTask implements IEsptouchTask {
	private static final String TAG = "EsptouchTask";

	/** A device in smart-config mode, as a stand-in of the host being provisioned. */
	public interface Device {
		/** @return true when the device joined the network with these credentials */
		boolean provision(String apSsid, String apPassword);
	}

	private static final List<Device> LISTENING = new CopyOnWriteArrayList<Device>();

	private final String apSsid;
	private final String apPassword;
	private volatile boolean interrupted;

	/** Puts a device in smart-config mode: later runs hand it their credentials. */
	public static void listen(Device device) {
		if (!LISTENING.contains(device)) {
			LISTENING.add(device);
		}
	}

	public EsptouchTask(String apSsid, String apPassword, Context context) {
		this.apSsid = apSsid;
		this.apPassword = apPassword;
	}

	@Override
	public IEsptouchResult executeForResult() {
		boolean suc = false;
		for (Device device : LISTENING) {
			if (interrupted) {
				break;
			}
			suc |= device.provision(apSsid, apPassword);
		}
		if (!suc) {
			Log.w(TAG, "EspTouch provisioning for \"" + apSsid + "\": no device found");
		}
		return new Result(suc && !interrupted, interrupted);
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
