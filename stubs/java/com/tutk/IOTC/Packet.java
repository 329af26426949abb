// Stand-in for the TUTK IOTC camera SDK (a device SDK, not rebuilt): the byte helper the project calls.
package com.tutk.IOTC;

/**
 * Byte-order helpers for IOCtrl payloads. The camera writes its numbers little-endian.
 */
public class Packet {

	/** Reads 4 bytes at {@code from} as a little-endian int. */
	public static int byteArrayToInt_Little(byte[] data, int from) {
		return (data[from] & 0xFF)
				| ((data[from + 1] & 0xFF) << 8)
				| ((data[from + 2] & 0xFF) << 16)
				| ((data[from + 3] & 0xFF) << 24);
	}
}
