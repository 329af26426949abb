package com.ixdelor.ismartandroid2.utils;

import java.util.Date;

/**
 * Second name of {@link TimeUtil}, kept for its callers: everything is inherited, getTime is
 * TimeUtil.formatDate.
 */
public class TimeUtils extends TimeUtil {

	public static String getTime(Date date, String format) {
		return formatDate(date, format);
	}
}
