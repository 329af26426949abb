// Stand-in for the TUTK IOTC camera SDK (a device SDK, not rebuilt): the IOCtrl payload structs the project uses.
package com.tutk.IOTC;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * IOCtrl payload layouts, all little-endian, as the project reads and writes them.
 */
public class AVIOCTRLDEFs {

	/**
	 * A camera date-time, 8 bytes: year (2 bytes), month (1-12), day, week day, hour, minute,
	 * second. The camera keeps it in UTC.
	 */
	public static class STimeDay {
		private final byte[] mBuf = new byte[8];
		public short year;
		public byte month;
		public byte day;
		public byte wday;
		public byte hour;
		public byte minute;
		public byte second;

		public STimeDay(byte[] data) {
			if (data != null) {
				System.arraycopy(data, 0, mBuf, 0, Math.min(8, data.length));
			}
			year = (short) ((mBuf[0] & 0xFF) | ((mBuf[1] & 0xFF) << 8));
			month = mBuf[2];
			day = mBuf[3];
			wday = mBuf[4];
			hour = mBuf[5];
			minute = mBuf[6];
			second = mBuf[7];
		}

		/** Builds the 8-byte form of a date-time. */
		public static byte[] parseContent(int year, int month, int day, int wday, int hour,
				int minute, int second) {
			byte[] b = new byte[8];
			b[0] = (byte) year;
			b[1] = (byte) (year >> 8);
			b[2] = (byte) month;
			b[3] = (byte) day;
			b[4] = (byte) wday;
			b[5] = (byte) hour;
			b[6] = (byte) minute;
			b[7] = (byte) second;
			return b;
		}

		public long getTimeInMillis() {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.clear();
			c.set(year, month - 1, day, hour, minute, second);
			return c.getTimeInMillis();
		}

		/** The time in the phone's time zone, "yyyy/MM/dd HH:mm:ss". */
		public String getLocalTime() {
			SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
			f.setTimeZone(TimeZone.getDefault());
			return f.format(getTimeInMillis());
		}

		public byte[] toByteArray() {
			return mBuf.clone();
		}
	}

	/**
	 * Playback control request: channel (4), command (4), param (4), event time (8), reserved (4).
	 */
	public static class SMsgAVIoctrlPlayRecord {
		public static byte[] parseContent(int channel, int command, int param, byte[] time) {
			byte[] b = new byte[24];
			putInt(b, 0, channel);
			putInt(b, 4, command);
			putInt(b, 8, param);
			if (time != null) {
				System.arraycopy(time, 0, b, 12, Math.min(8, time.length));
			}
			return b;
		}
	}

	/** One access point in a Wi-Fi list reply: SSID (32), mode, enc type, signal, status. */
	public static class SWifiAp {
		public static int getTotalSize() {
			return 36;
		}
	}

	/** One event in an event list reply: time (8), event type, status, reserved (2). */
	public static class SAvEvent {
		public static int getTotalSize() {
			return 12;
		}
	}

	static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}
}
