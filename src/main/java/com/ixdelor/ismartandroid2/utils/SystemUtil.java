package com.ixdelor.ismartandroid2.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers around the Android system: toasts, notifications, resources looked up by name, screen
 * units, WiFi, process and package facts.
 */
public class SystemUtil {

	private static final String TAG = "SystemUtil";

	/** Prefix of names stored in the database that stand for a string resource. */
	public static final String RESOURCE_NAME_PREFIX = "ixdelor_";

	/** Notification channel of notifications with the default sound; a custom sound gets a channel of its own. */
	public static final String NOTIFICATION_CHANNEL = "ismart_notice";

	/** Ids of notifications posted without an explicit id start here and count up. */
	private static final AtomicInteger sNotifyId = new AtomicInteger(1000);

	/* ---------------------------------- toasts ---------------------------------- */

	public static void toast(Context context, int resId, int duration) {
		if (context == null) {
			return;
		}
		toast(context, context.getResources().getText(resId), duration);
	}

	/** Shows the text; safe to call from any thread (it is posted to the main thread). */
	public static void toast(final Context context, final CharSequence text, final int duration) {
		if (context == null) {
			return;
		}
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG
						: Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	/**
	 * Tells the user why the cloud refused a request: the reply's "errno" mapped by
	 * NetworkUtils.getMessageByErrCode, or the reply's "err" text when there is no errno.
	 */
	public static void errorReminder(Context context, JSONObject reply) {
		if (reply != null && reply.containsKey("errno")) {
			toast(context, NetworkUtils.getMessageByErrCode(reply.getIntValue("errno")), Toast.LENGTH_SHORT);
		} else if (reply != null && reply.getString("err") != null) {
			toast(context, reply.getString("err"), Toast.LENGTH_SHORT);
		} else {
			toast(context, R.string.request_failed, Toast.LENGTH_SHORT);
		}
	}

	/* ------------------------------- resources ------------------------------- */

	/**
	 * The text of a string resource named like the stored value. Names stored as
	 * "ixdelor_living_room" are looked up as is and then without the prefix ("living_room"); a
	 * name with no such resource comes back unchanged.
	 */
	public static String getStringByName(Context context, String name) {
		if (context == null || name == null) {
			return name;
		}
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		if (id == 0 && name.startsWith(RESOURCE_NAME_PREFIX)) {
			id = context.getResources().getIdentifier(name.substring(RESOURCE_NAME_PREFIX.length()),
					"string", context.getPackageName());
		}
		if (id == 0) {
			return name;
		}
		return context.getResources().getString(id);
	}

	/** The R.drawable id with that name, 0 when there is none (or name is null/empty). */
	public static int getDrawableId(String name) {
		if (name == null || name.length() == 0) {
			return 0;
		}
		try {
			Field f = R.drawable.class.getField(name);
			return f.getInt(null);
		} catch (NoSuchFieldException e) {
			return 0;
		} catch (IllegalAccessException e) {
			return 0;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (dpValue * dm.density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (pxValue / dm.density + 0.5f);
	}

	public static boolean isChineseLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale != null && "zh".equalsIgnoreCase(locale.getLanguage());
	}

	/* ------------------------------ notifications ------------------------------ */

	public static void sendNotification(Context context, PendingIntent intent, String title,
			String text) {
		sendNotification(context, intent, sNotifyId.incrementAndGet(), title, text, 0);
	}

	public static void sendNotification(Context context, PendingIntent intent, String title,
			String text, int soundRawId) {
		sendNotification(context, intent, sNotifyId.incrementAndGet(), title, text, soundRawId);
	}

	/**
	 * Posts (or replaces) notification id: title and text, opening intent when tapped and
	 * cancelled then, with the raw sound resource soundRawId (0: default sound).
	 */
	public static void sendNotification(Context context, PendingIntent intent, int id,
			String title, String text, int soundRawId) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			String channelId = soundRawId != 0 ? NOTIFICATION_CHANNEL + "_" + soundRawId
					: NOTIFICATION_CHANNEL;
			if (nm.getNotificationChannel(channelId) == null) {
				NotificationChannel channel = new NotificationChannel(channelId,
						context.getString(R.string.zq_notice), NotificationManager.IMPORTANCE_HIGH);
				if (soundRawId != 0) {
					channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/"
							+ soundRawId), Notification.AUDIO_ATTRIBUTES_DEFAULT);
				}
				nm.createNotificationChannel(channel);
			}
			b = new Notification.Builder(context, channelId);
		} else {
			b = new Notification.Builder(context);
		}
		int icon = context.getApplicationInfo().icon;
		b.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(title)
				.setStyle(new Notification.BigTextStyle().bigText(text))
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(intent);
		if (soundRawId != 0) {
			b.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundRawId));
		} else {
			b.setDefaults(Notification.DEFAULT_SOUND);
		}
		nm.notify(id, b.build());
		GLog.d(TAG, "notify " + id + ": " + title);
	}

	public static void cancleNotify(Context context, int id) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(id);
		}
	}

	/* ------------------------------- system state ------------------------------- */

	/** True while one of the app's screens is in the foreground. */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list == null) {
			return false;
		}
		String pkg = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.processName != null && info.processName.equals(pkg)) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * Name of the process with that pid (e.g. "com.evsabex.ismartandroid2:remote"); the
	 * application's package name when the system does not list it.
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			if (list != null) {
				for (ActivityManager.RunningAppProcessInfo info : list) {
					if (info.pid == pid && info.processName != null) {
						return info.processName;
					}
				}
			}
		}
		if (Build.VERSION.SDK_INT >= 28 && pid == android.os.Process.myPid()) {
			String name = Application.getProcessName();
			if (name != null) {
				return name;
			}
		}
		return context.getPackageName();
	}

	/** SSID of the WiFi the phone is on, without quotes; "" when not on WiFi. */
	public static String getWifiSSID(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			return "";
		}
		WifiInfo info = wm.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return "";
		}
		String ssid = info.getSSID();
		if ("<unknown ssid>".equals(ssid)) {
			return "";
		}
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** Opens the location settings so the user can switch GPS on. */
	public static void turnOnGPS(Context context) {
		Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(it);
		} catch (Exception e) {
			GLog.e(TAG, "no location settings: " + e);
		}
	}

	@SuppressWarnings("deprecation")
	public static void turnOnWIFI(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wm != null && !wm.isWifiEnabled()) {
			wm.setWifiEnabled(true);
		}
	}

	/** The telephony service; its device id identifies the phone to the cloud. */
	public static TelephonyManager getCid(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The logged-in user's name, else the saved login name, else "". */
	public static String getUserName(Context context) {
		iSmartApplication app = iSmartApplication.getApp();
		if (app != null && app.getIsmartuser() != null && app.getIsmartuser().getUserName() != null) {
			return app.getIsmartuser().getUserName();
		}
		SharedPreferences spf = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		return spf.getString("login_name", "");
	}

	public static String getAppVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getAppVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean isDebugable(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** Hands a downloaded APK to the system installer. */
	public static void installApp(Context context, String path) {
		File apk = new File(path);
		if (!apk.exists()) {
			GLog.e(TAG, "no apk at " + path);
			return;
		}
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(it);
		} catch (Exception e) {
			GLog.e(TAG, "cannot start installer: " + e);
		}
	}
}
