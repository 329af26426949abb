package com.p2p.util;

/**
 * Byte helpers for the RT door bell's packets. Numbers on the door bell's wire are little-endian
 * (lowest byte first); int2byte/byte2int and short2byte/byte2Short are exact inverses.
 */
public class DoorBellUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** 4 bytes, lowest byte first. */
	public static byte[] int2byte(int value) {
		byte[] b = new byte[4];
		b[0] = (byte) value;
		b[1] = (byte) (value >> 8);
		b[2] = (byte) (value >> 16);
		b[3] = (byte) (value >> 24);
		return b;
	}

	/** Reads the first 4 bytes, lowest byte first. */
	public static int byte2int(byte[] b) {
		return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8) | ((b[2] & 0xFF) << 16) | ((b[3] & 0xFF) << 24);
	}

	/** 2 bytes, lowest byte first. */
	public static byte[] short2byte(short value) {
		byte[] b = new byte[2];
		b[0] = (byte) value;
		b[1] = (byte) (value >> 8);
		return b;
	}

	/** Reads the first 2 bytes, lowest byte first. */
	public static short byte2Short(byte[] b) {
		return (short) ((b[0] & 0xFF) | ((b[1] & 0xFF) << 8));
	}

	/**
	 * Upper-case hex of every byte, two digits each, no separator: {0x0A, (byte) 0xFF} gives
	 * "0AFF". Null gives "".
	 */
	public static String byteArrayToHexString2(byte[] data) {
		if (data == null) {
			return "";
		}
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[2 * i] = HEX[(data[i] >> 4) & 0x0F];
			out[2 * i + 1] = HEX[data[i] & 0x0F];
		}
		return new String(out);
	}
}
