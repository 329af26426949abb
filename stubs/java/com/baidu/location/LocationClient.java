// Stand-in for the Baidu location SDK (an outside location service, not rebuilt): reports Android's last known fix.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Location client. {@link #start()} delivers one result to the registered listeners on the main
 * thread: the newest last-known fix from Android's LocationManager (GPS when the option allows it,
 * then network/passive), or, without any fix or permission, a {@link BDLocation} of type
 * {@link BDLocation#TypeCriteriaException}. With a scan span of 1000 ms or more, further results
 * follow at that interval until {@link #stop()}. No address lookup is done (getAddrStr() is null).
 * The System property {@code ismart.location} ("latitude,longitude[,radius in m]", radius 10 by
 * default), when set, is the phone's position instead, so a run can place it near or far from home.
 */
public class LocationClient {
	private static final String TAG = "LocationClient";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLastKnown();
			List<BDLocationListener> copy;
			synchronized (listeners) {
				copy = new ArrayList<BDLocationListener>(listeners);
			}
			for (BDLocationListener l : copy) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		started = true;
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private BDLocation readLastKnown() {
		BDLocation result = new BDLocation();
		String set = System.getProperty("ismart.location", "").trim();
		if (!set.isEmpty()) {
			String[] v = set.split(",");
			result.setLocType(BDLocation.TypeNetWorkLocation);
			result.setLatitude(Double.parseDouble(v[0].trim()));
			result.setLongitude(Double.parseDouble(v[1].trim()));
			result.setRadius(v.length > 2 ? Float.parseFloat(v[2].trim()) : 10f);
			return result;
		}
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				List<String> providers = new ArrayList<String>();
				if (option.openGps) {
					providers.add(LocationManager.GPS_PROVIDER);
				}
				providers.add(LocationManager.NETWORK_PROVIDER);
				providers.add(LocationManager.PASSIVE_PROVIDER);
				for (String p : providers) {
					Location l;
					try {
						l = lm.getLastKnownLocation(p);
					} catch (IllegalArgumentException e) {
						l = null;
					}
					if (l != null && (best == null || l.getTime() > best.getTime())) {
						best = l;
					}
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission: " + e.getMessage());
		}
		if (best == null) {
			result.setLocType(BDLocation.TypeCriteriaException);
			return result;
		}
		result.setLocType(LocationManager.GPS_PROVIDER.equals(best.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
		result.setLatitude(best.getLatitude());
		result.setLongitude(best.getLongitude());
		result.setAltitude(best.getAltitude());
		result.setRadius(best.hasAccuracy() ? best.getAccuracy() : 0f);
		return result;
	}
}
