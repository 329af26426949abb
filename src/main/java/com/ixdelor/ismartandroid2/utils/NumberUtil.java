package com.ixdelor.ismartandroid2.utils;

/**
 * Small checks on number-like strings.
 */
public class NumberUtil {

	/**
	 * True only for a non-empty string of ASCII digits, e.g. "007" but not "", "-1" or "1.5",
	 * so callers can pass the value to Integer.valueOf / Long.valueOf.
	 */
	public static boolean isNumber(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops the scheme and host part of an URL, keeping the path the server knows the file by:
	 * "http://203.0.113.5:8080/face/a.jpg" gives "/face/a.jpg". A value without "://" is returned
	 * unchanged; null gives null.
	 */
	public static String removeIpAdd(String url) {
		if (url == null) {
			return null;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int slash = url.indexOf('/', scheme + 3);
		if (slash < 0) {
			return "/";
		}
		return url.substring(slash);
	}
}
