// Stand-in for the Espressif EspTouch Wi-Fi provisioning SDK (an outside SDK, not rebuilt): the result of one provisioning run.
package com.espressif.iot.esptouch;

public interface IEsptouchResult {
	/** True when a device confirmed it joined the network. */
	boolean isSuc();

	/** True when the run was interrupted before it finished. */
	boolean isCancelled();
}
