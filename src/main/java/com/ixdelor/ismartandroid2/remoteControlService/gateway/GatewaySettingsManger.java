/*
 * Sends settings and maintenance commands to a smart-home gateway's local HTTP server as POST
 * requests through HttpManager, and results come back asynchronously on the caller's
 * AsyncHttpResponseHandler. login must run first. It looks up the gateway's local IP from
 * GatewayManager and stores a base URL in gwUrl, which the other gateway calls prefix to their own
 * paths. checkUpdate is the exception: it goes to the data server from PublishHelper instead. A
 * single shared instance is created lazily, so gwUrl is also shared by every caller.
 */
package com.ixdelor.ismartandroid2.remoteControlService.gateway;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.HttpManager;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.evsabex.ismartandroid2.controlService.GatewayManager;

import java.util.HashMap;
import java.util.Map;

public class GatewaySettingsManger {

	private final static String TAG = GatewaySettingsManger.class.getSimpleName();

	/**
	 * Read once at class load from a JVM system property; 81 is used when the property is absent
	 * or not a valid integer.
	 */
	private final static int localServerPort = Integer.getInteger("ismart.gateway.http.port", 81);
	/**
	 * volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile GatewaySettingsManger mInstance;
	private HttpManager mHttpManager;

	private String gwUrl;

	private GatewaySettingsManger() {
		this.mHttpManager = HttpManager.getInstance();
	}

	/**
	 * The first check skips locking once the instance exists; the second, inside the lock, stops
	 * two threads that both saw null from each creating one.
	 */
	public static GatewaySettingsManger getInstance() {
		if (mInstance == null) {
			synchronized (GatewaySettingsManger.class) {
				if (mInstance == null) {
					mInstance = new GatewaySettingsManger();
				}
			}
		}
		return mInstance;
	}

	public void login(String gwMac, String password, String clientId,
			AsyncHttpResponseHandler handler) {
		// Overwrites the shared base URL on every call, so a login for another MAC redirects all
		// later requests to that gateway.
		gwUrl = localGatewayUrl(gwMac);

		if (gwUrl != null) {
			String url = (new StringBuilder(String.valueOf(gwUrl)))
					.append("user/login").toString();
			Map<String, String> params = new HashMap<String, String>();
			params.put("password", password);
			params.put("clientId", clientId);
			mHttpManager.SendPostRequest(url, params, handler);
		} else {
			// No request is sent here: the handler is told at once, with null as its first
			// argument, and the base URL is cleared.
			gwUrl = "";
			handler.onFailure(null, "gateway not local");
		}

	}

	/**
	 * Goes to whichever gateway the most recent successful login resolved.
	 */
	public void setLoginPassword(String oldPwd, String newPwd,
			AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("user/passwd").toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("oldPwd", oldPwd);
		params.put("newPwd", newPwd);
		mHttpManager.SendPostRequest(url, params, handler);
	}

	public void logout(AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("user/logout").toString();
		mHttpManager.SendPostRequest(url, null, handler);
	}

	public void getWifiStatus(AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("wifi/status").toString();
		mHttpManager.SendPostRequest(url, null, handler);
	}

	/**
	 * Both states use one method: true posts to wifi/enable and false to wifi/disable, neither
	 * with parameters.
	 */
	public void enableWifi(boolean isEnable, AsyncHttpResponseHandler handler) {
		String url;
		if (isEnable) {
			url = (new StringBuilder(String.valueOf(gwUrl)))
					.append("wifi/enable").toString();
		} else {
			url = (new StringBuilder(String.valueOf(gwUrl)))
					.append("wifi/disable").toString();
		}
		mHttpManager.SendPostRequest(url, null, handler);
	}

	public void scanWifi(AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("wifi/scan").toString();
		mHttpManager.SendPostRequest(url, null, handler);
	}

	public void getWifiList(AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("wifi/wifilist").toString();
		mHttpManager.SendPostRequest(url, null, handler);
	}

	public void connectWifi(String ssid, String ssidvalue, String pwd,
			AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("wifi/connect").toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ssid", ssid);
		params.put("ssidValue", ssidvalue);
		params.put("pwd", pwd);
		mHttpManager.SendPostRequest(url, params, handler);
	}

	public void checkCablePluggedIn(AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("network/checkCablePluggedIn").toString();
		mHttpManager.SendPostRequest(url, null, handler);
	}

	public void getNetworkStatus(int type, String ssidValue,
			AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("network/status").toString();
		Map<String, String> params = new HashMap<String, String>();
		// The int is sent as decimal text, e.g. 2 becomes "2".
		params.put("type", new StringBuilder(String.valueOf(type)).toString());
		params.put("ssidValue", ssidValue);
		mHttpManager.SendPostRequest(url, params, handler);
	}

	public void setNetworkIP(int type, String ssidValue, boolean useDHCP,
			String staticIP, String netmask, String gateway, String primaryDNS,
			String secondaryDNS, AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("network/ipset").toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", new StringBuilder(String.valueOf(type)).toString());
		params.put("ssidValue", ssidValue);
		// Booleans travel as "1" or "0". All eight fields are put into the map even when useDHCP
		// is true and the static values may not apply.
		params.put("useDHCP", useDHCP ? "1" : "0");
		params.put("staticIP", staticIP);
		params.put("netmask", netmask);
		params.put("gateway", gateway);
		params.put("primaryDNS", primaryDNS);
		params.put("secondaryDNS", secondaryDNS);
		mHttpManager.SendPostRequest(url, params, handler);
	}

	public void getFirmwareStatus(AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("ota/status").toString();
		mHttpManager.SendPostRequest(url, null, handler);
	}

	public void checkUpdate(String deviceType, int deviceVer,
			AsyncHttpResponseHandler handler) {
		// Built from the data server URL rather than gwUrl, so this call does not depend on a
		// prior login.
		String url = (new StringBuilder(
				String.valueOf(PublishHelper.getDataServerUrl())))
				.append("api/ota/checkupdate").toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceType", deviceType);
		params.put("deviceVer", new StringBuilder(String.valueOf(deviceVer))
				.toString());
		mHttpManager.SendPostRequest(url, params, handler);
	}

	public void gatewayUpdate(String upgradeURL, String newVersion, int build,
			AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("ota/update").toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("upgradeURL", upgradeURL);
		params.put("newVersion", newVersion);
		// build is sent as decimal text, like the other int parameters.
		params.put("build", new StringBuilder(String.valueOf(build)).toString());
		mHttpManager.SendPostRequest(url, params, handler);
	}

	public void autoGatewayUpdate(boolean isAuto,
			AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("ota/autoUpdate").toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("isAuto", isAuto ? "1" : "0");
		mHttpManager.SendPostRequest(url, params, handler);
	}

	public void setDateTime(int auto, String timeZone, String time,
			AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("globe/settings/setDateTime").toString();
		Map<String, String> params = new HashMap<String, String>();
		// auto is passed through as its decimal text with no range check here.
		params.put("auto", new StringBuilder(String.valueOf(auto)).toString());
		params.put("timeZone", timeZone);
		params.put("time", time);
		mHttpManager.SendPostRequest(url, params, handler);
	}

	public void getDateTime(AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("globe/settings/getDateTime").toString();
		mHttpManager.SendPostRequest(url, null, handler);
	}

	/**
	 * Sends no parameters; the command reaches the gateway chosen by the last login.
	 */
	public void restoreToFactory(AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("globe/sys/restoreToFactory").toString();
		mHttpManager.SendPostRequest(url, null, handler);
	}

	public void reboot(AsyncHttpResponseHandler handler) {
		String url = (new StringBuilder(String.valueOf(gwUrl)))
				.append("globe/sys/reboot").toString();
		mHttpManager.SendPostRequest(url, null, handler);
	}

	// 生成网关的localurl
	private String localGatewayUrl(String gwMac) {
		String url = null;
		GatewayStatus gatewayStatus = GatewayManager.getInstance()
				.getGatewayStatus(gwMac);
		if (gatewayStatus != null
				&& gatewayStatus.getOnlineStatus() == 1) {
			String ip = gatewayStatus.getLocalIP();
			url = ipToUrl(ip, localServerPort);
		}
		// Logs the resolved URL, including null when the gateway is not local.
		GLog.i("LocalParams", "url:" + url);
		return url;
	}

	private String ipToUrl(String ip, int port) {
		// The trailing slash lets callers append paths such as user/login directly.
		return "http://" + ip + ":" + port + "/";
	}
}
