/*
 * Wraps each cloud endpoint as one method that builds a parameter map with params and hands it to
 * get or post, which prefix PublishHelper.getDataServerUrl() and pass the request to the shared
 * HttpManager. The class holds no state beyond its single instance, so its calls need no order;
 * the logged-in user name is read fresh through userName() wherever a method adds it, while a few
 * methods take the user name from the caller instead.
 */
package com.ixdelor.ismartandroid2.remoteControlService;

import android.text.TextUtils;

import com.ixdelor.ismartandroid2.manager.HttpManager;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.iSmartApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud's device services: gateway presence, the IR code library, automations kept in the
 * cloud, lock user names, the mini door bell's records and faces, third-party account links and the
 * voice-box music. Each call is one request to the data server (PublishHelper.getDataServerUrl());
 * the answer goes to the handler as it comes (JSON with "result" and "value").
 */
public class RemoteDeviceControlService {
	/**
	 * Created on first use by getinstance and never reset.
	 */
	private static RemoteDeviceControlService mInstance;

	/**
	 * Synchronized so that two threads calling it first at the same time still share one instance.
	 */
	public static synchronized RemoteDeviceControlService getinstance() {
		if (mInstance == null) {
			mInstance = new RemoteDeviceControlService();
		}
		return mInstance;
	}

	/**
	 * Reads kv as alternating key, value pairs and turns each into text with String.valueOf, so
	 * ints and longs go out as decimals. A pair whose value is null is left out, a trailing key
	 * without a value is ignored, and a repeated key keeps its last value. Example: params("mac",
	 * null, "page", 2, "x") gives {page=2}.
	 */
	private static Map<String, String> params(Object... kv) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				map.put(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
			}
		}
		return map;
	}

	/**
	 * Paths carry no leading slash and are appended to the base URL as they stand; the method
	 * returns nothing, so the outcome reaches the caller only through handler.
	 */
	private static void get(String path, Map<String, String> params, AsyncHttpResponseHandler handler) {
		HttpManager.getInstance().SendGetRequest(PublishHelper.getDataServerUrl() + path, params, handler);
	}

	/**
	 * Same as get but sent as a POST; the calls that change data on the server go through it.
	 */
	private static void post(String path, Map<String, String> params, AsyncHttpResponseHandler handler) {
		HttpManager.getInstance().SendPostRequest(PublishHelper.getDataServerUrl() + path, params, handler);
	}

	/**
	 * Read on every call rather than cached, so requests follow whichever account is logged in at
	 * that moment.
	 */
	private static String userName() {
		return SystemUtil.getUserName(iSmartApplication.getApp());
	}

	/** Online state, last address and control server of each gateway (comma-separated macs). */
	public void GetBoxOnlineStatus(List<String> macs, AsyncHttpResponseHandler handler) {
		get("api/box/GetBoxOnlineStatus", params("macs", TextUtils.join(",", macs)), handler);
	}

	/** A device package by its typed code. */
	public void queryCodes(String code, AsyncHttpResponseHandler handler) {
		get("api/device/QueryCodes", params("code", code), handler);
	}

	// ---- IR code library ----

	public void loadBrandNameData(String irType, AsyncHttpResponseHandler handler) {
		get("api/ir/GetBrands", params("type", irType), handler);
	}

	/**
	 * The hxw variants use the api/ir/hxw paths and add local; a null local drops that parameter.
	 */
	public void loadHxwBrandNameData(String irType, String local, AsyncHttpResponseHandler handler) {
		get("api/ir/hxw/GetBrands", params("type", irType, "local", local), handler);
	}

	/** The models of one brand; the handler carries the brand name back (AsyncHttpResponseHandlerDiff). */
	public void loadBrandModelNameData(String brandName, String irType, AsyncHttpResponseHandler handler) {
		get("api/ir/GetModels", params("brand", brandName, "type", irType), handler);
	}

	public void loadHxwBrandModelNameData(String brandName, String irType, String local,
			AsyncHttpResponseHandler handler) {
		get("api/ir/hxw/GetModels", params("brand", brandName, "type", irType, "local", local), handler);
	}

	/**
	 * The hxw variant of this call also needs the brand id.
	 */
	public void loadModelFullData(String modelId, String irType, AsyncHttpResponseHandler handler) {
		get("api/ir/GetModelCodes", params("modelId", modelId, "type", irType), handler);
	}

	public void loadHxwModelFullData(String modelId, String irType, String brandId, AsyncHttpResponseHandler handler) {
		get("api/ir/hxw/GetModelCodes", params("modelId", modelId, "type", irType, "brandId", brandId), handler);
	}

	/**
	 * devicesType is sent under the key type, as in the other IR calls.
	 */
	public void checkNeedUpdate(String devicesType, AsyncHttpResponseHandler handler) {
		get("api/ir/CheckNeedUpdate", params("type", devicesType), handler);
	}

	/** The library models whose codes match a learned code. */
	public void matchIRCodes(String irCode, String irType, AsyncHttpResponseHandler handler) {
		post("api/ir/MatchCodes", params("code", irCode, "type", irType), handler);
	}

	// ---- automations kept in the cloud ----

	public void queryMagicList(String[] macs, int type, AsyncHttpResponseHandler handler) {
		get("api/ifttt/QueryMagicList", params("userName", userName(), "macs", TextUtils.join(",", macs), "type", type),
				handler);
	}

	/**
	 * value is passed through unchanged, with the current user name added beside it.
	 */
	public void addOrUpdateMagic(String value, int type, AsyncHttpResponseHandler handler) {
		post("api/ifttt/AddOrUpdateMagic", params("userName", userName(), "value", value, "type", type), handler);
	}

	public void deleteSceneTimer(int id, AsyncHttpResponseHandler handler) {
		post("api/ifttt/DeleteSceneTimer", params("userName", userName(), "id", id), handler);
	}

	public void deleteSceneTimeBySceneId(int sceneId, AsyncHttpResponseHandler handler) {
		post("api/ifttt/DeleteSceneTimerBySceneId", params("userName", userName(), "sceneId", sceneId), handler);
	}

	/**
	 * Each int argument, all included, is sent as its decimal text.
	 */
	public void deleteCustomMagic(String mac, int type, int configId, int all, AsyncHttpResponseHandler handler) {
		post("api/ifttt/DeleteCustomMagic",
				params("userName", userName(), "mac", mac, "type", type, "configId", configId, "all", all), handler);
	}

	// ---- smart lock users ----

	public void getSmartLockUserId(String lockMac, AsyncHttpResponseHandler handler) {
		get("api/lock/GetUserId", params("userName", userName(), "mac", lockMac), handler);
	}

	/**
	 * Unlike getSmartLockUserId, sends only the lock MAC and no user name.
	 */
	public void queryLockIdConfigForLock(String lockMac, AsyncHttpResponseHandler handler) {
		get("api/lock/QueryUserNames", params("mac", lockMac), handler);
	}

	/**
	 * A null name leaves that key out of the request rather than sending the text null.
	 */
	public void saveUserNameForLockId(String lockMac, String lockUserId, String name, AsyncHttpResponseHandler handler) {
		post("api/lock/SaveUserName", params("mac", lockMac, "lockUserId", lockUserId, "name", name), handler);
	}

	// ---- the mini door bell ----

	public void queryDoorbell(String mac, int page, int pageCount, long lastDate, String timeZone,
			AsyncHttpResponseHandler handler) {
		get("api/doorbell/Query", params("mac", mac, "page", page, "pageCount", pageCount, "lastDate", lastDate,
				"timeZone", timeZone), handler);
	}

	/**
	 * startTime and endTime go out as the decimal text of the longs given.
	 */
	public void queryDoorbellByTime(String mac, long startTime, long endTime, String timeZone,
			AsyncHttpResponseHandler handler) {
		get("api/doorbell/QueryByTime", params("mac", mac, "startTime", startTime, "endTime", endTime,
				"timeZone", timeZone), handler);
	}

	/**
	 * Takes userName from the caller instead of userName(), so the request names whatever account
	 * is passed in.
	 */
	public void getZenbeVanUnreadRecordByParameters(String userName, String cid, String mac,
			AsyncHttpResponseHandler handler) {
		get("api/doorbell/UnreadRecord", params("userName", userName, "cid", cid, "mac", mac), handler);
	}

	public void uploadDoorbellUnreadRecordByParameters(String userName, String cid, String serverId, String mac,
			AsyncHttpResponseHandler handler) {
		// serverId is sent under the key id.
		post("api/doorbell/ReadRecord", params("userName", userName, "cid", cid, "id", serverId, "mac", mac), handler);
	}

	public void deleteDoorDevInfo(String mac, String id, AsyncHttpResponseHandler handler) {
		post("api/doorbell/DeleteRecord", params("mac", mac, "id", id), handler);
	}

	public void getGroupUsers(String mac, AsyncHttpResponseHandler handler) {
		get("api/doorbell/GetUsers", params("mac", mac), handler);
	}

	public void addUser(String mac, String userInfo, String imagePath, AsyncHttpResponseHandler handler) {
		// imagePath is sent as text under the key image; only the string goes into the map, not
		// the file it names.
		post("api/doorbell/AddUser", params("mac", mac, "userInfo", userInfo, "image", imagePath), handler);
	}

	public void updateUser(String mac, String uid, String userInfo, AsyncHttpResponseHandler handler) {
		post("api/doorbell/UpdateUser", params("mac", mac, "uid", uid, "userInfo", userInfo), handler);
	}

	public void deleteUser(String mac, String uid, AsyncHttpResponseHandler handler) {
		post("api/doorbell/DeleteUser", params("mac", mac, "uid", uid), handler);
	}

	// ---- third-party (voice assistant) account links ----

	public void associatedUser(String thirdTag, String thirdAccount, AsyncHttpResponseHandler handler) {
		post("api/third/Associate", params("userName", userName(), "thirdTag", thirdTag, "thirdAccount", thirdAccount),
				handler);
	}

	/**
	 * Looks the link up from the third-party side, so no local user name is sent; the next method
	 * looks it up by the local account.
	 */
	public void queryThirdPartyInfoByAccount(String thirdTag, String thirdAccount, AsyncHttpResponseHandler handler) {
		get("api/third/QueryByAccount", params("thirdTag", thirdTag, "thirdAccount", thirdAccount), handler);
	}

	public void queryThirdPartyInfoByUserName(AsyncHttpResponseHandler handler) {
		get("api/third/QueryByUserName", params("userName", userName()), handler);
	}

	// ---- voice-box music ----

	public void musicTextControl(String userName, String text, AsyncHttpResponseHandler handler) {
		// Uses the passed userName, not userName().
		post("api/music/TextControl", params("userName", userName, "text", text), handler);
	}

	public void musicSpecPlay(String mac, String name, int type, AsyncHttpResponseHandler handler) {
		// type goes out as decimal text beside the current user name and the mac.
		post("api/music/Play", params("userName", userName(), "mac", mac, "name", name, "type", type), handler);
	}

	public void musicPause(String mac, AsyncHttpResponseHandler handler) {
		post("api/music/Pause", params("userName", userName(), "mac", mac), handler);
	}
}
