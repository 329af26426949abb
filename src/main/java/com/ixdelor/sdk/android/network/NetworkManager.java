package com.ixdelor.sdk.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the phone's connectivity (CONNECTIVITY_ACTION) and tells its listeners when the kind of
 * network changes: Wi-Fi (or Ethernet, both reach the gateway's LAN), mobile, or none.
 */
public class NetworkManager {
	private static final String TAG = "NetworkManager";

	public interface NetworkListener {
		void onNetworkStateChange(GConstant.NetworkType state);
	}

	private static volatile NetworkManager instance;

	private Context mContext;
	private volatile GConstant.NetworkType mNetworkType;
	private final List<NetworkListener> mListeners = new CopyOnWriteArrayList<NetworkListener>();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			GConstant.NetworkType type = readNetworkType();
			if (type == mNetworkType) {
				return;
			}
			GLog.d(TAG, "network changed: " + mNetworkType + " -> " + type);
			mNetworkType = type;
			for (NetworkListener listener : mListeners) {
				listener.onNetworkStateChange(type);
			}
		}
	};

	private NetworkManager(Context context) {
		attach(context);
		mNetworkType = readNetworkType();
	}

	/**
	 * Listens through the given context's Application. A process has one, but a test runner
	 * builds a new Application in the same process for each test, and the receiver registered
	 * through an earlier one hears no more broadcasts: it is registered again through the new one.
	 */
	private synchronized void attach(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (app == mContext) {
			return;
		}
		mContext = app;
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// From Android 13 on a receiver must say whether other apps may reach it; the system
		// broadcast reaches a not-exported one.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	public static NetworkManager getInstance(Context context) {
		if (instance == null) {
			synchronized (NetworkManager.class) {
				if (instance == null) {
					instance = new NetworkManager(context);
				}
			}
		}
		instance.attach(context);
		return instance;
	}

	public GConstant.NetworkType getNetworkType() {
		return mNetworkType;
	}

	public void addListener(NetworkListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(NetworkListener listener) {
		mListeners.remove(listener);
	}

	private GConstant.NetworkType readNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return GConstant.NetworkType.NoNetwork;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
			return GConstant.NetworkType.WifiConnected;
		}
		return GConstant.NetworkType.MobileConnected;
	}
}
