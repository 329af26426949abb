// Stand-in for the ZenbeVan EllE door-bell SDK (a device SDK, not rebuilt): no LAN protocol, so no device is found and Wi-Fi requests fail.
package com.zenbevan.EllESDK;

import android.content.Context;
import android.util.Log;

import com.zenbevan.Callback.WifiMsgListener;
import com.zenbevan.EllESDK.DevStatus.OneDev;
import com.zenbevan.EllESDK.DevStatus.WIFIData;
import com.zenbevan.EllESDK.Protocol.BasicPacket;
import com.zenbevan.EllESDK.PublicMethod.Handler_Background;
import com.zenbevan.EllESDK.PublicMethod.PublicMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * LAN side of the mini door bell: device search and Wi-Fi configuration. The device protocol is
 * not part of this build, so a search finds nothing, and each Wi-Fi get/set request is answered
 * on a background thread with {@link #WIFI_RESULT_FAIL} ("no answer from the device").
 */
public class EllESDK {
	private static final String TAG = "EllESDK";

	/** Wi-Fi result state reported when the device did not answer. */
	public static final int WIFI_RESULT_FAIL = 0;

	private static final EllESDK INSTANCE = new EllESDK();

	private final List<OneDev> newDevs = new ArrayList<OneDev>();
	private EllE_Listener listener;
	private WifiMsgListener wifiMsgListener;
	private volatile boolean searching;

	public static EllESDK getInstance() {
		return INSTANCE;
	}

	public void InitEllESDK(Context context, EllE_Listener listener) {
		PublicMethod.setContext(context);
		this.listener = listener;
	}

	public void setWifiMsgListener(WifiMsgListener listener) {
		this.wifiMsgListener = listener;
	}

	/** Starts the LAN search; without the device protocol no device answers. */
	public void startSearchDevs() {
		searching = true;
		Log.i(TAG, "startSearchDevs: LAN protocol not available, no device will be found");
	}

	public void stopSearchDevs() {
		searching = false;
	}

	/** Ends searching and querying. */
	public void closeQurey() {
		searching = false;
	}

	/** Devices found by the current search that are not bound yet; never null. */
	public List<OneDev> getNewDevs() {
		synchronized (newDevs) {
			return new ArrayList<OneDev>(newDevs);
		}
	}

	public void getDevWiFiConfigWithMac(long mac, byte type, byte ver) {
		reportNoAnswer(mac, type, ver);
	}

	public void setDevWiFiConfigWithMac(long mac, byte type, byte ver, WIFIData wifiData) {
		reportNoAnswer(mac, type, ver);
	}

	private void reportNoAnswer(final long mac, final byte type, final byte ver) {
		final WifiMsgListener l = wifiMsgListener;
		if (l == null) {
			return;
		}
		Handler_Background.execute(new Runnable() {
			@Override
			public void run() {
				l.wifiMsgResult(WIFI_RESULT_FAIL, new BasicPacket(mac, type, ver, null));
			}
		});
	}
}
