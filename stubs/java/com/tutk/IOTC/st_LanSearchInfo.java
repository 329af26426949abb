// Stand-in for the TUTK IOTC camera SDK (a device SDK, not rebuilt): one LAN search answer.
package com.tutk.IOTC;

/**
 * One camera found by {@link Camera#SearchLAN()}: its UID as NUL-padded ASCII bytes.
 */
public class st_LanSearchInfo {
	public byte[] UID;
}
