package com.ixdelor.ismartandroid2.utils;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * Byte, address and time conversions shared by the device, packet and response classes.
 * <ul>
 * <li>Box (device) addresses are hex bytes joined by '-', upper case: {0x0A, 0xF3} is "0A-F3".
 * Packets carry 8-byte box addresses; a "short mac" is the last two bytes.</li>
 * <li>Multi-byte integers on the wire are big-endian (network order).</li>
 * </ul>
 */
public class ConvertUtils {

	private static final String TAG = "ConvertUtils";

	/** Length of a box address in a packet. */
	public static final int BOX_ADDR_LENGTH = 8;

	/**
	 * "0A-F3" (or "0a f3", "0A:F3", "0AF3") to {0x0A, (byte) 0xF3}. Null gives null, "" the
	 * all-zero box address (8 bytes, as a broadcast frame carries). A group that is not hex
	 * becomes 0 and is logged.
	 */
	public static byte[] boxAddrStringToByteArray(String addr) {
		if (addr == null) {
			return null;
		}
		String s = addr.trim();
		if (s.length() == 0) {
			return new byte[BOX_ADDR_LENGTH];
		}
		String[] parts;
		if (s.indexOf('-') >= 0 || s.indexOf(':') >= 0 || s.indexOf(' ') >= 0) {
			parts = s.split("[-: ]+");
		} else {
			int n = (s.length() + 1) / 2;
			parts = new String[n];
			for (int i = 0; i < n; i++) {
				parts[i] = s.substring(i * 2, Math.min(s.length(), i * 2 + 2));
			}
		}
		byte[] result = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				result[i] = (byte) Integer.parseInt(parts[i], 16);
			} catch (NumberFormatException e) {
				GLog.e(TAG, "not a hex byte: \"" + parts[i] + "\" in " + addr);
				result[i] = 0;
			}
		}
		return result;
	}

	/**
	 * {0x0A, (byte) 0xF3} to "0A-F3". Null gives null, an empty array "".
	 */
	public static String boxAddrByteArrayToString(byte[] addr) {
		if (addr == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(addr.length * 3);
		for (int i = 0; i < addr.length; i++) {
			if (i > 0) {
				sb.append('-');
			}
			sb.append(String.format(Locale.US, "%02X", addr[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * The last two bytes of a box address, in the same text form: "00-12-4B-00-01-02-A1-B2"
	 * gives "A1-B2". Addresses of two bytes or fewer come back normalised but otherwise whole.
	 */
	public static String getShortMac(String mac) {
		byte[] b = boxAddrStringToByteArray(mac);
		if (b == null) {
			return "";
		}
		if (b.length <= 2) {
			return boxAddrByteArrayToString(b);
		}
		byte[] s = new byte[] { b[b.length - 2], b[b.length - 1] };
		return boxAddrByteArrayToString(s);
	}

	/**
	 * Pads a shorter address with zero bytes at the end up to the 8-byte box address length:
	 * "AA-BB-CC-DD-EE-FF" gives "AA-BB-CC-DD-EE-FF-00-00". Longer ones are kept as they are.
	 */
	public static String macFillZero(String mac) {
		byte[] b = boxAddrStringToByteArray(mac);
		if (b == null) {
			return null;
		}
		if (b.length >= BOX_ADDR_LENGTH) {
			return boxAddrByteArrayToString(b);
		}
		byte[] filled = new byte[BOX_ADDR_LENGTH];
		System.arraycopy(b, 0, filled, 0, b.length);
		return boxAddrByteArrayToString(filled);
	}

	/** int to 4 bytes, big-endian: 0x01020304 gives {1, 2, 3, 4}. */
	public static byte[] intToBytes2(int value) {
		byte[] b = new byte[4];
		b[0] = (byte) ((value >> 24) & 0xff);
		b[1] = (byte) ((value >> 16) & 0xff);
		b[2] = (byte) ((value >> 8) & 0xff);
		b[3] = (byte) (value & 0xff);
		return b;
	}

	/**
	 * The first four bytes, big-endian, as an int (the inverse of intToBytes2). Shorter arrays are
	 * read as if zero-padded on the left: {1, 2} gives 0x0102.
	 */
	public static int byteToInt2(byte[] b) {
		if (b == null) {
			return 0;
		}
		int n = Math.min(4, b.length);
		int value = 0;
		for (int i = 0; i < n; i++) {
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}

	/**
	 * Reads the 4-byte big-endian length prefix at the start of a received frame.
	 */
	public static int byteToInt(byte[] b) {
		return byteToInt2(b);
	}

	/** Two bytes, high first, as an unsigned 16-bit value: (0x12, 0x34) gives 0x1234. */
	public static int byteToShort2(byte high, byte low) {
		return ((high & 0xff) << 8) | (low & 0xff);
	}

	/**
	 * Epoch seconds to the 4 bytes devices use for times (big-endian, low 32 bits).
	 */
	public static byte[] UTCTimeToByteArr(long utcSeconds) {
		return intToBytes2((int) utcSeconds);
	}

	/**
	 * The 4-byte device time back to epoch seconds (unsigned 32 bits).
	 */
	public static long byteToTimeUTC(byte[] b) {
		return byteToInt2(b) & 0xffffffffL;
	}

	/**
	 * Hex text to bytes, two digits per byte; spaces, '-' and ':' are ignored. "AB CD" and "ABCD"
	 * both give {0xAB, 0xCD}. Null gives an empty array.
	 */
	public static byte[] stringToBytes(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		String s = hex.replace(" ", "").replace("-", "").replace(":", "");
		return boxAddrStringToByteArray(s);
	}

	/**
	 * IR library code to the form the box sends. The library lists a code as 16-bit pulse
	 * durations (microseconds, mark/space alternating), high byte first; the box takes the same
	 * durations low byte first, the form IRCodeService.IRRecv_UNKNOW builds for learned codes.
	 * So each byte pair is swapped: {0x02, 0x30} (560 us) gives {0x30, 0x02}. An odd last byte is
	 * kept as it is; null gives an empty array.
	 */
	public static byte[] encoderIrData(byte[] data) {
		if (data == null) {
			return new byte[0];
		}
		byte[] out = new byte[data.length];
		int i = 0;
		for (; i + 1 < data.length; i += 2) {
			out[i] = data[i + 1];
			out[i + 1] = data[i];
		}
		if (i < data.length) {
			out[i] = data[i];
		}
		return out;
	}

	/**
	 * CRC-16/MODBUS (reflected polynomial 0xA001, initial value 0xFFFF) over the first len
	 * bytes. The result is in the low 16 bits.
	 */
	public static int crcCalculate(byte[] data, int len) {
		int crc = 0xFFFF;
		int n = Math.min(len, data.length);
		for (int i = 0; i < n; i++) {
			crc ^= (data[i] & 0xff);
			for (int j = 0; j < 8; j++) {
				if ((crc & 1) != 0) {
					crc = (crc >>> 1) ^ 0xA001;
				} else {
					crc >>>= 1;
				}
			}
		}
		return crc & 0xFFFF;
	}

	/**
	 * Timer payload for outlets, lamp holders and power controls (function 0x03), the same layout
	 * their status replies use without the leading on flag: bytes 0-3 open interval, byte 4 open
	 * enabled (1/0), bytes 5-8 close interval, byte 9 close enabled (1/0). Intervals are
	 * big-endian.
	 */
	public static byte[] calOutLetTime(int openTimeInterval, int closeTimeInterval,
			boolean isOpenTime, boolean isCloseTime) {
		byte[] data = new byte[10];
		System.arraycopy(intToBytes2(openTimeInterval), 0, data, 0, 4);
		data[4] = (byte) (isOpenTime ? 1 : 0);
		System.arraycopy(intToBytes2(closeTimeInterval), 0, data, 5, 4);
		data[9] = (byte) (isCloseTime ? 1 : 0);
		return data;
	}

	/**
	 * Sorts rows low..high (inclusive) of {id, order} pairs by order ascending, ties by id.
	 * high below low (an empty table passes -1) does nothing.
	 */
	public static void quickSortAesc(int[][] arr, int low, int high) {
		if (arr == null || low >= high || low < 0 || high >= arr.length) {
			return;
		}
		int i = low;
		int j = high;
		int[] pivot = arr[(low + high) >>> 1];
		while (i <= j) {
			while (compareRows(arr[i], pivot) < 0) {
				i++;
			}
			while (compareRows(arr[j], pivot) > 0) {
				j--;
			}
			if (i <= j) {
				int[] tmp = arr[i];
				arr[i] = arr[j];
				arr[j] = tmp;
				i++;
				j--;
			}
		}
		if (low < j) {
			quickSortAesc(arr, low, j);
		}
		if (i < high) {
			quickSortAesc(arr, i, high);
		}
	}

	private static int compareRows(int[] a, int[] b) {
		int ka = a.length > 1 ? a[1] : a[0];
		int kb = b.length > 1 ? b[1] : b[0];
		if (ka != kb) {
			return ka < kb ? -1 : 1;
		}
		return a[0] < b[0] ? -1 : (a[0] == b[0] ? 0 : 1);
	}

	/**
	 * The object's instance fields (its class and superclasses, any visibility) as a JSON object
	 * keyed by field name, the form response objects hand to waiting callers.
	 */
	public static JSONObject getValueJSONObj(Object obj) {
		JSONObject json = new JSONObject();
		if (obj == null) {
			return json;
		}
		Class<?> c = obj.getClass();
		while (c != null && c != Object.class) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || f.isSynthetic() || json.containsKey(f.getName())) {
					continue;
				}
				try {
					f.setAccessible(true);
					json.put(f.getName(), f.get(obj));
				} catch (Exception e) {
					GLog.d(TAG, "skip field " + f.getName() + ": " + e);
				}
			}
			c = c.getSuperclass();
		}
		return json;
	}

	/**
	 * Encrypts a password for the cloud (package password): DES as {@link Encoder#encryptDES},
	 * on one line.
	 */
	public static String enCrypt(String text) throws Exception {
		return Encoder.encryptDES(text).replace("\n", "");
	}
}
