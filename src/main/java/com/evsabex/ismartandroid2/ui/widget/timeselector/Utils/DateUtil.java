package com.evsabex.ismartandroid2.ui.widget.timeselector.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers for the time selector.
 */
public class DateUtil {

	/**
	 * Reads text in the given pattern (e.g. "yyyy/MM/dd") as a local date; null when the text
	 * does not match the pattern.
	 */
	public static Date parse(String text, String pattern) {
		if (text == null || pattern == null) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
			format.setLenient(false);
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Writes date in the given pattern.
	 */
	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
