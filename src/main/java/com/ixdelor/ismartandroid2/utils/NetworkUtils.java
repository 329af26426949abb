package com.ixdelor.ismartandroid2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evsabex.ismartandroid2.R;

/**
 * Network state and cloud error codes.
 */
public class NetworkUtils {

	/** checkNetType results. */
	public static final int NET_NONE = 0;
	public static final int NET_WIFI = 1;
	public static final int NET_2G = 2;
	public static final int NET_3G = 3;
	public static final int NET_4G = 4;

	/** Cloud errno values the app tells apart. */
	public static final int ERR_NOT_LOGIN = 100004;
	public static final int ERR_ITEM_DELETED = 100022;

	/** True when an active network is connected (or connecting). */
	public static boolean checkNetWorkEnable(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * NET_WIFI for WiFi or ethernet, NET_2G / NET_3G / NET_4G for mobile data by its network
	 * class (unknown mobile classes count as 4G), NET_NONE without a connection.
	 */
	public static int checkNetType(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null || !info.isConnectedOrConnecting()) {
			return NET_NONE;
		}
		int type = info.getType();
		if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
			return NET_WIFI;
		}
		if (type == ConnectivityManager.TYPE_MOBILE) {
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NET_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return NET_3G;
			default:
				return NET_4G;
			}
		}
		return NET_4G;
	}

	/**
	 * String resource for a cloud "errno" (replies like {"errno":-5,"result":false}).
	 */
	public static int getMessageByErrCode(int errno) {
		switch (errno) {
		case -5:
			return R.string.account_no_exist;
		case ERR_NOT_LOGIN:
			return R.string.relogin;
		case ERR_ITEM_DELETED:
			return R.string.item_deleted;
		case 100001:
			return R.string.package_not_exist;
		case 100002:
			return R.string.package_pwd_wrong;
		case 100003:
			return R.string.package_set_failed;
		default:
			return R.string.request_failed;
		}
	}

	private static NetworkInfo activeInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
