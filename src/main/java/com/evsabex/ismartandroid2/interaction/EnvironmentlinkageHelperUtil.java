/*
 * Maps environment-linkage scheme codes and comparison keywords to list positions and to localized
 * labels. The order of schemeList and logicList matches the indices read from the
 * environment_schemm and environment_logic string arrays. So a position returned by
 * getSchemePosition or getLogicPosition picks the same entry that getSchemeStr or getLogicStr
 * returns for that value.
 */
package com.evsabex.ismartandroid2.interaction;

import android.content.Context;

import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentlinkageHelperUtil {

	public static final int SCHEME_TEMPERATURE = 1;
	public static final int SCHEME_HUMIDITY = 2;
	public static final int SCHEME_LUX = 3;
	public static final List<Integer> schemeList;

	public static final String isGt = "isGt";
	public static final String isGtEq = "isGtEq";
	public static final String isLt = "isLt";
	public static final String isLtEq = "isLtEq";
	public static final String between = "between";
	public static final String isEq = "isEq";
	public static final String isUnEq = "isUnEq";
	public static final List<String> logicList;

	static {
		schemeList = new ArrayList<Integer>() {
			{
				add(SCHEME_TEMPERATURE);
				add(SCHEME_HUMIDITY);
				add(SCHEME_LUX);
			}
		};
		logicList = new ArrayList<String>() {
			{
				add(isGt);
				add(isGtEq);
				add(isLt);
				add(isLtEq);
				add(between);
				add(isEq);
			}
		};
	}

	/**
	 * Linear search by value; for example SCHEME_LUX (3) gives position 2, and any code not in the
	 * list gives -1.
	 */
	public static int getSchemePosition(int val) {
		for (int i = 0; i < schemeList.size(); i++) {
			if (val == schemeList.get(i)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Compares with equals on the list entries, so a null argument returns -1, as does isUnEq.
	 */
	public static int getLogicPosition(String logic) {
		for (int i = 0; i < logicList.size(); i++) {
			if (logicList.get(i).equals(logic)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Unknown codes return the empty string; the resource array needs at least three entries for
	 * the known codes.
	 */
	public static String getSchemeStr(int scheme, Context mContext) {
		String str = "";
		String[] schemm = mContext.getResources().getStringArray(
				R.array.environment_schemm);
		switch (scheme) {
		case SCHEME_TEMPERATURE:
			str = schemm[0];
			break;
		case SCHEME_HUMIDITY:
			str = schemm[1];
			break;
		case SCHEME_LUX:
			str = schemm[2];
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * Switching on a null logic string throws NullPointerException; unknown keywords, including
	 * isUnEq, give the empty string.
	 */
	public static String getLogicStr(String logic, Context mContext) {
		String str = "";
		String[] magic = mContext.getResources().getStringArray(
				R.array.environment_logic);
		switch (logic) {
		case isGt:
			str = magic[0];
			break;
		case isGtEq:
			str = magic[1];
			break;
		case isLt:
			str = magic[2];
			break;
		case isLtEq:
			str = magic[3];
			break;
		case between:
			str = magic[4];
			break;
		case isEq:
			str = magic[5];
			break;
		default:
			break;
		}
		return str;
	}

}
