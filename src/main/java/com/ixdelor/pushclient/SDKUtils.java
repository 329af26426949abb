/*
 * Static helpers for the push client: building the client id from device identifiers, checking
 * connectivity, reading system properties by reflection and a blocking ping probe.
 */
package com.ixdelor.pushclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.lang.reflect.Method;

public class SDKUtils {

	/**
	 * Uses TelephonyManager's device id and falls back to getSN. The package-name hash is appended
	 * as decimal text, so two apps on one device get different ids: id "abc" and hash -42 give
	 * "abc-42". If every source is empty, the id is only the hash.
	 */
	public static String getCID(Context context)
	{
		TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = phoneMgr.getDeviceId();

		if(imei == null) {
			imei = SDKUtils.getSN(context);
		}

		return imei + context.getPackageName().hashCode();
	}

	public static boolean isNetworkConnected(Context context){
		// A null context or no active network gives false; otherwise the result is isAvailable of
		// the active network, not whether the server can be reached.
		if(context != null){
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if(mNetworkInfo != null){
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Tries the two serial-number properties in order and returns the first non-empty one, then
	 * the Wi-Fi MAC address, and finally an empty string, so the result is never null.
	 */
	public static String getSN(Context context) {
		String[] propertys=new String[2];
		propertys[0]="ro.boot.serialno";
		propertys[1]="ro.serialno";

		for (String property: propertys) {
			String snStr = getAndroidOsSystemProperties(property);
			if (snStr != null && !snStr.isEmpty()) {
				return snStr;
			}
		}

		//尝试获取WiFi的地址
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String snStr = info.getMacAddress();
		if (snStr == null || snStr.isEmpty()) {
			snStr = "";
		}

		return snStr;
	}

	public static String getAndroidOsSystemProperties(String key) {
		String ret;
		try {
			// android.os.SystemProperties is a hidden platform class, so it is reached by
			// reflection. Any reflection failure returns null, while a null result becomes an
			// empty string.
			Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
			Method systemProperties_get = SystemProperties.getMethod("get", String.class);
			ret=(String)systemProperties_get.invoke(null, key);
			if(ret == null) {
				ret = "";
			}
		} catch (Exception e) {
			ret=null;
			e.printStackTrace();
		}
		return ret;
	}


	/**
	 * Blocks until the ping process exits: three echo requests within at most 30 seconds, sent to
	 * the host in system property ismart.ping.host or a default host. It returns true only for
	 * exit status 0; IO or interrupt failures end in false.
	 */
	public static final boolean pingSync() {
		String result = null;
		byte[] lock = new byte[1];
		synchronized(lock) {
			Process p = null;
			try {
				String ip = System.getProperty("ismart.ping.host", "www.baidu.com");
				p = Runtime.getRuntime().exec("ping -c 3 -w 30 " + ip);
				int status = p.waitFor();
				System.out.println("status = " + status);
				if (status==0) result = "success";
				else result = "failed";
				return (status==0);
			}
			catch(IOException e) {
				result = "IOException";
			}
			catch (InterruptedException e) {
				result = "InterruptedException";
			} finally {
				// Runs even on the early return, so the streams are closed and the ping process is
				// destroyed in every case.
				if (p != null) {
					try {
						p.getInputStream().close();
						p.getErrorStream().close();
						p.getOutputStream().close();
					} catch (IOException e) {
					}
					p.destroy();
				}
				System.out.println("result = " + result);
			}
		}
		return false;
	}
}
