// Stand-in for the ZenbeVan EllE door-bell SDK (a device SDK, not rebuilt): search and Wi-Fi set/get reach the mini bells of the in-process LAN (com.evsabex.stub.MiniDoorBellStandIn).
package com.zenbevan.EllESDK;

import android.content.Context;

import com.evsabex.stub.MiniDoorBellStandIn;
import com.zenbevan.Callback.WifiMsgListener;
import com.zenbevan.EllESDK.DevStatus.OneDev;
import com.zenbevan.EllESDK.DevStatus.WIFIData;
import com.zenbevan.EllESDK.Protocol.BasicPacket;
import com.zenbevan.EllESDK.PublicMethod.Handler_Background;
import com.zenbevan.EllESDK.PublicMethod.PublicMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * LAN side of the mini door bell: device search and Wi-Fi configuration, against the bells of
 * {@link MiniDoorBellStandIn#onLan()}. A search reports (on a background thread) each bell in
 * setup mode through searchDevCBS and keeps it in the new devices; a Wi-Fi set is answered with
 * {@link #WIFI_RESULT_SET} when the bell took it, a get with {@link #WIFI_RESULT_GET} and the
 * bell's Wi-Fi (xdata: 0, name length, name, password length, password); a bell that does not
 * answer or refuses gives {@link #WIFI_RESULT_FAIL}.
 */
public class EllESDK {
	/** Wi-Fi result state reported when the device did not answer. */
	public static final int WIFI_RESULT_FAIL = 0;
	public static final int WIFI_RESULT_GET = 2;
	public static final int WIFI_RESULT_SET = 4;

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

	/** Starts the LAN search; each bell in setup mode answers once. */
	public void startSearchDevs() {
		searching = true;
		Handler_Background.execute(new Runnable() {
			@Override
			public void run() {
				for (MiniDoorBellStandIn bell : MiniDoorBellStandIn.onLan()) {
					if (!searching || !bell.setupMode) {
						continue;
					}
					synchronized (newDevs) {
						newDevs.add(new OneDev(bell.mac, bell.type, bell.ver));
					}
					EllE_Listener l = listener;
					if (l != null) {
						l.searchDevCBS(bell.mac, bell.type, bell.ver);
					}
				}
			}
		});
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
		MiniDoorBellStandIn bell = MiniDoorBellStandIn.find(mac);
		if (bell == null || bell.ssid == null) {
			report(WIFI_RESULT_FAIL, mac, type, ver, null);
			return;
		}
		byte[] name = bell.ssid.getBytes(), pwd = bell.password.getBytes();
		byte[] xdata = new byte[3 + name.length + pwd.length];
		xdata[1] = (byte) name.length;
		System.arraycopy(name, 0, xdata, 2, name.length);
		xdata[2 + name.length] = (byte) pwd.length;
		System.arraycopy(pwd, 0, xdata, 3 + name.length, pwd.length);
		report(WIFI_RESULT_GET, mac, type, ver, xdata);
	}

	public void setDevWiFiConfigWithMac(long mac, byte type, byte ver, WIFIData wifiData) {
		MiniDoorBellStandIn bell = MiniDoorBellStandIn.find(mac);
		boolean taken = bell != null && wifiData != null && bell.setWifi(wifiData.ssid, wifiData.password);
		report(taken ? WIFI_RESULT_SET : WIFI_RESULT_FAIL, mac, type, ver, null);
	}

	private void report(final int state, final long mac, final byte type, final byte ver, final byte[] xdata) {
		final WifiMsgListener l = wifiMsgListener;
		if (l == null) {
			return;
		}
		Handler_Background.execute(new Runnable() {
			@Override
			public void run() {
				l.wifiMsgResult(state, new BasicPacket(mac, type, ver, xdata));
			}
		});
	}
}
