// Stand-in for the Espressif EspTouch Wi-Fi provisioning SDK (an outside SDK, not rebuilt): one provisioning run.
package com.espressif.iot.esptouch;

public interface IEsptouchTask {
	/** Runs provisioning and blocks until it ends; never returns null. */
	IEsptouchResult executeForResult();

	/** Stops a running {@link #executeForResult()}; its result is then cancelled. */
	void interrupt();
}
