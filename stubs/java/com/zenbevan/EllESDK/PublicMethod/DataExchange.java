// Stand-in for the ZenbeVan EllE door-bell SDK (a device SDK, not rebuilt): MAC <-> 8-byte conversion.
package com.zenbevan.EllESDK.PublicMethod;

/**
 * A device MAC is a long; its 8-byte form is big-endian (byte 0 is the most significant).
 */
public class DataExchange {

	public static byte[] longToEightByte(long value) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (value >>> (56 - 8 * i));
		}
		return b;
	}

	public static long eightByteToLong(byte b0, byte b1, byte b2, byte b3, byte b4, byte b5,
			byte b6, byte b7) {
		return ((long) (b0 & 0xFF) << 56) | ((long) (b1 & 0xFF) << 48)
				| ((long) (b2 & 0xFF) << 40) | ((long) (b3 & 0xFF) << 32)
				| ((long) (b4 & 0xFF) << 24) | ((long) (b5 & 0xFF) << 16)
				| ((long) (b6 & 0xFF) << 8) | (long) (b7 & 0xFF);
	}
}
