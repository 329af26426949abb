/*
 * Drives doorbell setup: logging in to the message service, loading the account's device list into
 * DevStatus.devs, starting and stopping the SDK device search, and reading or writing a device's
 * WiFi credentials. MAC addresses are longs inside the SDK and strings toward callers, converted
 * by longToStringMac and stringToLongMac. Credentials stored by setDevWiFiConfig are pushed on a
 * background thread, either when searchDevCBS reports a device or when setDevWiFiConfigWithMac is
 * called directly. SDK results reach the registered ZenbeVanListener through onRecvEllEPacket and
 * wifiMsgResult, and nothing is forwarded while no listener is set.
 */
package com.evsabex.ismartandroid2.interaction;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.zenbevan.Callback.OnMsgBlock;
import com.zenbevan.Callback.WifiMsgListener;
import com.zenbevan.ELLEWebSDK.MsgSDK;
import com.zenbevan.EllESDK.DevStatus.DevStatus;
import com.zenbevan.EllESDK.DevStatus.OneDev;
import com.zenbevan.EllESDK.DevStatus.WIFIData;
import com.zenbevan.EllESDK.EllESDK;
import com.zenbevan.EllESDK.EllE_Listener;
import com.zenbevan.EllESDK.Protocol.BasicPacket;
import com.zenbevan.EllESDK.PublicMethod.DataExchange;
import com.zenbevan.EllESDK.PublicMethod.Handler_Background;
import com.zenbevan.EllESDK.PublicMethod.PublicMethod;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes the doorbell SDK's search and WiFi callbacks to a ZenbeVanListener, and keeps the
 * message-service token in the static MsgSDK.UserToken.
 */
public class ZenbeVanControl implements EllE_Listener, WifiMsgListener {

	private static final String TAG = ZenbeVanControl.class.getSimpleName();

	/**
	 * Null until setZenbeVanListener is called; both forwarding callbacks check it first.
	 */
	private ZenbeVanListener listener;
	private EllESDK ellESDK;
	private MsgSDK sdk;
	private GoogleApiClient client;

	/**
	 * Empty by default, which keeps setDevWiFiConfigWithMac from sending anything until
	 * setDevWiFiConfig stores a non-empty name.
	 */
	private String wifiName = "";
	private String wifiPassword = "";

	/**
	 * Registers this object with the SDK as both packet listener and WiFi message listener, so the
	 * SDK callbacks below arrive here.
	 */
	public ZenbeVanControl(Context context) {
		client = new GoogleApiClient.Builder(context).addApi(AppIndex.API)
				.build();
		ellESDK = EllESDK.getInstance();
		ellESDK.InitEllESDK(context, this);
		ellESDK.setWifiMsgListener(this);
		sdk = new MsgSDK();
	}

	/**
	 * Stores the returned content as the shared token only when code is 200; other codes keep the
	 * previous token, and malformed JSON is only printed.
	 */
	public void login() {
		sdk.userLogin("doorbell_user", "PASSWORD_PLACEHOLDER", new OnMsgBlock() {

			@Override
			public void result(String json) {
				try {
					JSONObject map = new JSONObject(json);
					int code = map.getInt("code");
					if (code == 200)
						MsgSDK.UserToken = map.getString("content");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Requests the device list only after the token is stored, so addDevList runs with the new
	 * token.
	 */
	public void login(final String mac) {
		sdk.userLogin("doorbell_user", "PASSWORD_PLACEHOLDER", new OnMsgBlock() {

			@Override
			public void result(String json) {
				try {
					JSONObject map = new JSONObject(json);
					int code = map.getInt("code");
					if (code == 200) {
						MsgSDK.UserToken = map.getString("content");
						addDevList(mac);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Uses whatever token is in MsgSDK.UserToken at call time, so a successful login must come
	 * first; each cell's numeric mac is added to DevStatus.devs with the same fixed type and
	 * version bytes.
	 */
	public void getdevList() {
		sdk.getDevList(MsgSDK.UserToken, new OnMsgBlock() {
			@Override
			public void result(String json) {
				GLog.i(TAG, json);
				try {
					JSONObject map = new JSONObject(json);
					int code = map.getInt("code");
					if (code == 200) {
						JSONArray cells = map.getJSONArray("cells");
						for (int i = 0; i < cells.length(); i++) {
							JSONObject obj = cells.getJSONObject(i);
							DevStatus.devs.addDevWithMac(obj.getLong("mac"),
									(byte) 0x2f, (byte) 1);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same request as getdevList, but adds only cells whose mac, converted with longToStringMac,
	 * equals devMac ignoring case.
	 */
	public void addDevList(final String devMac) {
		sdk.getDevList(MsgSDK.UserToken, new OnMsgBlock() {
			@Override
			public void result(String json) {
				GLog.i(TAG, json);
				try {
					JSONObject map = new JSONObject(json);
					int code = map.getInt("code");
					if (code == 200) {
						JSONArray cells = map.getJSONArray("cells");
						for (int i = 0; i < cells.length(); i++) {
							JSONObject obj = cells.getJSONObject(i);
							long mac = obj.getLong("mac");
							if (longToStringMac(mac)
									.equalsIgnoreCase(devMac)) {
								DevStatus.devs.addDevWithMac(mac, (byte) 0x2f,
										(byte) 1);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The index action is started after connect here and ended before disconnect in the paired
	 * method.
	 */
	public void connectGoogleApiClient() {
		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	public void disconnectGoogleApiClient() {
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}

	public void startSearchDevices() {
		ellESDK.startSearchDevs();
	}

	public void stopSearchDevs() {
		ellESDK.stopSearchDevs();
	}

	public void close() {
		ellESDK.closeQurey();
	}

	public List<OneDev> getNewDevs() {
		return ellESDK.getNewDevs();
	}

	/**
	 * Fetches the device list and converts mac again on each pass, comparing it with each device's
	 * long mac; an empty list gives false.
	 */
	public boolean isExistDev(String mac) {

		for (int i = 0; i < ellESDK.getNewDevs().size(); i++) {
			OneDev xdev = ellESDK.getNewDevs().get(i);
			if (xdev.mac == stringToLongMac(mac)) {
				return true;
			}
		}
		return false;
	}

	public void setDevWiFiConfig(String wifiName, String wifiPassword) {
		this.wifiName = wifiName;
		this.wifiPassword = wifiPassword;
	}

	/**
	 * The stored name and password are read inside the task when it runs, not when it is queued;
	 * type and ver are narrowed to bytes.
	 */
	public void setDevWiFiConfigWithMac(final String mac, final int type,
			final int ver) {

		Handler_Background.execute(new Runnable() {

			@Override
			public void run() {
				if (wifiName.length() > 0 && wifiName.length() > 0) {
					WIFIData wifiData = new WIFIData(wifiName, wifiPassword);
					ellESDK.setDevWiFiConfigWithMac(stringToLongMac(mac),
							(byte) type, (byte) ver, wifiData);
				}

			}
		});

	}

	/**
	 * Runs the query on the background executor; type and ver are narrowed to bytes, so values
	 * above 127 wrap to negative.
	 */
	public void getDevWiFiConfig(final String mac, final int type,
			final int ver) {

		Handler_Background.execute(new Runnable() {

			@Override
			public void run() {
				ellESDK.getDevWiFiConfigWithMac(stringToLongMac(mac),
						(byte) type, (byte) ver);

			}
		});

	}

	public interface ZenbeVanListener {
		void findDeviceResult(final String mac, int type, int ver);

		void wifiMsgResult(int resultState, final String mac, final int type,
				int ver, WIFIData wifiData);
	}

	@Override
	public void onRecvEllEPacket(BasicPacket packet) {
		if (listener != null) {
			listener.findDeviceResult(longToStringMac(packet.mac), packet.type,
					packet.ver);
		}
	}

	/**
	 * Called by the SDK for each found device; the binding task waits for the network before
	 * calling updateToken, while the WiFi push below is queued straight away and does not wait for
	 * it.
	 */
	@Override
	public void searchDevCBS(final long mac, final byte type, final byte ver) {
		GLog.i(TAG, "mac:" + mac + "type:" + type + "ver:" + ver);

		Handler_Background.execute(new Runnable() {

			@Override
			public void run() {
				// Polls every 3 seconds with no limit; an interrupt is printed and the loop goes
				// on.
				while (!PublicMethod.isNetworkOnline()) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				updateToken(longToStringMac(mac));

			}
		}, 2000);

		setDevWiFiConfigWithMac(longToStringMac(mac), type, ver);
	}

	@Override
	public void wifiMsgResult(int resultState, BasicPacket packet) {
		// Any WiFi result ends the device search before it is handled.
		stopSearchDevs();
		WIFIData wifiData = null;
		switch (resultState) {
		case 2: { // 获取wifi数据回调

			// Byte 1 is the SSID length, the SSID starts at byte 2, the byte after it holds the
			// password length, and the password follows; for example {0,2,'a','b',1,'p'} gives
			// SSID "ab" and password "p".
			byte[] xdata = packet.xdata;
			if (xdata == null || xdata.length < 3) {
				GLog.i(TAG, "wifi失败");
				break;
			}
			int xssidLen = xdata[1];
			// Bytes are signed, so lengths above 127 read as negative and are rejected; this bound
			// keeps index xssidLen + 2 inside the array.
			if (xssidLen < 0 || xssidLen > xdata.length - 3) {
				GLog.i(TAG, "wifi失败");
				break;
			}
			int xpwdLen = xdata[xssidLen + 2];
			// Ensures 3 + xssidLen + xpwdLen does not pass the array end; in the example, 1 <= 6 -
			// 3 - 2.
			if (xpwdLen < 0 || xpwdLen > xdata.length - 3 - xssidLen) {
				GLog.i(TAG, "wifi失败");
				break;
			}
			byte byteSSID[] = new byte[xssidLen];
			System.arraycopy(packet.xdata, 2, byteSSID, 0, xssidLen);
			// Decodes with the platform default charset.
			String ssid = new String(byteSSID);
			byte bytePWD[] = new byte[xpwdLen];
			System.arraycopy(packet.xdata, 3 + xssidLen, bytePWD, 0, xpwdLen);
			String pwd = new String(bytePWD);

			GLog.i(TAG, "获取设备wifi信息成功");
			GLog.i(TAG, "收到设备:%lld 的WiFi配置信息:%@  %@ " + packet.mac + ":" + ssid);

			wifiData = new WIFIData(ssid, pwd);

		}
			break;
		case 4: {// 设置wifi stat
			GLog.i(TAG, "设备" + packet.mac + "WiFi配置成功");
		}
			break;
		default:
			GLog.i(TAG, "wifi失败");
			break;
		}
		// The listener hears every state; wifiData is non-null only for state 2 with a valid
		// payload.
		if (listener != null) {
			listener.wifiMsgResult(resultState, longToStringMac(packet.mac),
					packet.type, packet.ver, wifiData);
		}
	}

	public void setZenbeVanListener(ZenbeVanListener listener) {
		this.listener = listener;
	}

	private String longToStringMac(long mac) {
		byte[] bytes = DataExchange.longToEightByte(mac);
		return ConvertUtils.boxAddrByteArrayToString(bytes);
	}

	/**
	 * The converted string must yield at least eight bytes, otherwise the indexing below throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private long stringToLongMac(String mac) {
		byte[] bytes = ConvertUtils.boxAddrStringToByteArray(mac);
		return DataExchange.eightByteToLong(bytes[0], bytes[1], bytes[2],
				bytes[3], bytes[4], bytes[5], bytes[6], bytes[7]);
	}

	/**
	 * Binds the device to the token stored at call time, so a prior successful login supplies it.
	 */
	public void updateToken(final String macstr) {
		sdk.bindingWithMac(stringToLongMac(macstr), MsgSDK.UserToken);
	}

	/**
	 * Builds a new view action on each call, used by both the start and the end calls.
	 */
	private Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("FindDev Page")
				// TODO: Define a title for the content shown.
				// TODO: Make sure this auto-generated URL is correct.
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
		return new Action.Builder(Action.TYPE_VIEW).setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}

}
