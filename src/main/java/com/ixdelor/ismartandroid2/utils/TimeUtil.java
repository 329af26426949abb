package com.ixdelor.ismartandroid2.utils;

import android.content.Context;

import com.evsabex.ismartandroid2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers for timers, the gateway clock and record lists. Time zones are written the
 * way the app's time-zone list (R.array.time_zone_id) writes them, "GMT+08:00". Device times are
 * epoch seconds, sent as 4 big-endian bytes. {@link TimeUtils} is the same helper under its other
 * name.
 */
public class TimeUtil {

	private static final String TAG = "TimeUtil";

	/** hour and minute as "HH:mm": (7, 5) gives "07:05". */
	public static String timeConversion(int hour, int minute) {
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}

	/** The date in the default time zone with a SimpleDateFormat pattern. */
	public static String formatDate(Date date, String format) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(format, Locale.US).format(date);
	}

	public static String dataToStringByFormat(Date date, String format) {
		return formatDate(date, format);
	}

	/** The same instant shown as wall-clock time in the zone given as "GMT+08:00". */
	public static String parseTimeByTimeZone(Date date, String timeZone, String format) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
		f.setTimeZone(toTimeZone(timeZone));
		return f.format(date);
	}

	/**
	 * Reads a gateway date-time text in the default zone: "yyyy-MM-dd HH:mm:ss",
	 * "yyyy-MM-dd HH:mm" or "yyyy/MM/dd HH:mm:ss". Text that does not parse gives the current time.
	 */
	public static Date parseTime(String text) {
		if (text != null) {
			String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss",
					"yyyy/MM/dd HH:mm" };
			for (String p : patterns) {
				try {
					SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
					f.setLenient(false);
					return f.parse(text.trim());
				} catch (ParseException e) {
					// try the next pattern
				}
			}
			GLog.w(TAG, "unparsable time: " + text);
		}
		return new Date();
	}

	/**
	 * Fills times with year, month (1-12), day, hour and minute of the date in the default zone.
	 */
	public static void dataToIntArryTime(Date date, int[] times) {
		Calendar c = Calendar.getInstance();
		c.setTime(date == null ? new Date() : date);
		times[0] = c.get(Calendar.YEAR);
		times[1] = c.get(Calendar.MONTH) + 1;
		times[2] = c.get(Calendar.DAY_OF_MONTH);
		times[3] = c.get(Calendar.HOUR_OF_DAY);
		times[4] = c.get(Calendar.MINUTE);
	}

	/**
	 * The inverse of dataToIntArryTime, reading the fields as wall-clock time in the zone given as
	 * "GMT+08:00" (null or empty: the default zone).
	 */
	public static Date intArryToDate(int[] times, String timeZone) {
		Calendar c = Calendar.getInstance(toTimeZone(timeZone));
		c.clear();
		c.set(times[0], times[1] - 1, times[2], times[3], times[4], 0);
		return c.getTime();
	}

	/** The default zone's current offset as "GMT+08:00" / "GMT-05:30". */
	public static String getCurTimeZone() {
		int offsetMin = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		char sign = offsetMin < 0 ? '-' : '+';
		offsetMin = Math.abs(offsetMin);
		return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMin / 60, offsetMin % 60);
	}

	/**
	 * Epoch seconds of the next hour:minute in the default zone: today when it is still ahead,
	 * otherwise tomorrow.
	 */
	public static long getZeroZoneTime(int hour, int minute) {
		long now = System.currentTimeMillis();
		GregorianCalendar cl = new GregorianCalendar();
		cl.setTimeInMillis(now);
		GregorianCalendar target = new GregorianCalendar(cl.get(Calendar.YEAR),
				cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
		long t = target.getTimeInMillis();
		if (t < now) {
			target.add(Calendar.DAY_OF_MONTH, 1);
			t = target.getTimeInMillis();
		}
		return t / 1000;
	}

	/**
	 * Readable repeat days of a timer. repeat 1 is a one-time timer. weekly is a bit mask with
	 * bit 0 Sunday .. bit 6 Saturday: all seven days give "every day", Monday to Friday "working
	 * days", otherwise the day names separated by spaces; 0 gives "".
	 */
	public static String getWeeklyInfo(Context context, byte repeat, byte weekly) {
		if (repeat == 1) {
			return context.getResources().getString(R.string.once_timming);
		}
		int days = weekly & 0x7f;
		if (days == 0) {
			return "";
		}
		if (days == 0x7f) {
			return context.getResources().getString(R.string.everyday);
		}
		if (days == 0x3e) {
			return context.getResources().getString(R.string.working_day);
		}
		int[] names = { R.string.sunday_temp, R.string.monday_temp, R.string.tuesday_temp,
				R.string.wednesday_temp, R.string.thursday_temp, R.string.friday_temp,
				R.string.saturday_temp };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if (((days >> i) & 1) != 0) {
				sb.append(context.getResources().getString(names[i])).append(' ');
			}
		}
		return sb.toString();
	}

	/** Epoch seconds to the 4-byte device form. */
	public static byte[] UTCTimeToByteArr(long utcSeconds) {
		return ConvertUtils.UTCTimeToByteArr(utcSeconds);
	}

	/** The 4-byte device form back to epoch seconds. */
	public static long byteToTimeUTC(byte[] b) {
		return ConvertUtils.byteToTimeUTC(b);
	}

	static TimeZone toTimeZone(String timeZone) {
		if (timeZone == null || timeZone.trim().length() == 0) {
			return TimeZone.getDefault();
		}
		return TimeZone.getTimeZone(timeZone.trim());
	}
}
