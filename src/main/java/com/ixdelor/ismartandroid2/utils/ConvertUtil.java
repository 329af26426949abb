package com.ixdelor.ismartandroid2.utils;

import android.content.Context;

/**
 * Older name of the conversion helpers. It is {@link ConvertUtils} plus the two helpers its
 * callers use, which delegate to {@link NumberUtil} and {@link SystemUtil}.
 */
public class ConvertUtil extends ConvertUtils {

	public static boolean isNumber(String str) {
		return NumberUtil.isNumber(str);
	}

	public static int dip2px(Context context, float dpValue) {
		return SystemUtil.dip2px(context, dpValue);
	}
}
