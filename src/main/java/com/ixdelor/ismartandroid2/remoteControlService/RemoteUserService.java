/*
 * Builds the URL and parameter map for each call to a remote user server and hands both, with the
 * caller's handler, to the shared HttpManager instance. The calls cover login, registration,
 * configuration upload and sharing, verification codes, password reset, security device status,
 * client ID registration and hardware upgrades. Every method is static and returns void, and the
 * class keeps no state, so any result has to come back through the handler. Most URLs are
 * PublishHelper's data server URL plus a path, but reverse geocoding and the third-party version
 * check use other hosts. Only UploadUserConfiguration goes through SendPostRequest; every other
 * call uses SendGetRequest.
 */
package com.ixdelor.ismartandroid2.remoteControlService;

import com.ixdelor.ismartandroid2.manager.HttpManager;
import com.ixdelor.ismartandroid2.utils.PublishHelper;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class RemoteUserService {

	/**
	 * Overload that passes userType 0, so the userType parameter is left out of the login request.
	 */
	public static void CheckLogin(String UserName, String UserPwd, String cid,
			AsyncHttpResponseHandler handler) {
		CheckLogin(UserName, UserPwd, cid, 0, handler);
	}

	/**
	 * Overload that passes userType 0, so the registration request carries no userType parameter.
	 */
	public static void RegisterUser(String phoneNumber, String UserEmail,
			String UserName, String UserPwd, AsyncHttpResponseHandler handler) {
		RegisterUser(phoneNumber, UserEmail, UserName, UserPwd, 0, handler);
	}

	public static void CheckLogin(String UserName, String UserPwd, String cid,
			int userType, AsyncHttpResponseHandler handler) {
		// The path is appended with no separator added, so the data server URL has to end with
		// one; a base ending in / gives base followed by api/user/CheckLogin.
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/user/CheckLogin";
		// The keys are the server's parameter names, so they differ from the Java argument names
		// and must keep their exact spelling and case.
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserName", UserName);
		params.put("UserPwd", UserPwd);
		params.put("cid", cid);
		// A userType of zero or less leaves the parameter out rather than sending 0; userType 2
		// adds userType=2.
		if (userType > 0) {
			params.put("userType", String.valueOf(userType));
		}
		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	public static void RegisterUser(String phoneNumber, String UserEmail,
			String UserName, String UserPwd, int userType,
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/user/AddUser";
		// The email is sent under Email and the phone number under MobileNo, while the name and
		// password use the same keys as CheckLogin.
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserName", UserName);
		params.put("Email", UserEmail);
		params.put("UserPwd", UserPwd);
		params.put("MobileNo", phoneNumber);
		if (userType > 0) {
			params.put("userType", String.valueOf(userType));
		}
		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/**
	 * 上传当前用户的配置情况到服务器.
	 * @param configuration
	 *            用户配置.
	 * @param handler
	 *            回调.
	 */
	public static void UploadUserConfiguration(String configuration,
			String clientVersion, AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/user/UploadUserConfiguration";
		Map<String, String> params = new HashMap<String, String>();
		params.put("configuration", configuration);
		params.put("clientVersion", clientVersion);
		// This is the only call here sent through SendPostRequest; the configuration string and
		// clientVersion are its two parameters.
		HttpManager.getInstance().SendPostRequest(requestUrl, params, handler);
	}

	/**
	 * 下载用户的配置情况到本机.
	 * @param handler
	 *            回调函数.
	 */
	public static void DownloadUserConfiguration(
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/user/DownloadUserConfiguration";
		// A null map is passed because no parameters are sent; no user is named, so which
		// configuration comes back depends on state outside this method.
		HttpManager.getInstance().SendGetRequest(requestUrl, null, handler);

	}

	/**
	 * 分享用户配置给某个用户.
	 * @param sharedUserName
	 *            目标用户.
	 * @param handler
	 *            回调.
	 */
	public static void AddUserShared(String sharedUserName,
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/user/AddUserShared";
		Map<String, String> params = new HashMap<String, String>();
		// DeleteUserShared and DownloadSharedUserConfiguration use the same sharedUserName key,
		// but DeleteUserSharedToMe uses sharedToMeUserName.
		params.put("sharedUserName", sharedUserName);
		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/**
	 * 查询当前用户分享给了哪些用户.
	 * @param handler
	 *            回调函数
	 */
	public static void GetSharedUsers(AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/user/GetSharedUsers";
		HttpManager.getInstance().SendGetRequest(requestUrl, null, handler);
	}

	/**
	 * 取消对某个用户的分享.
	 * @param sharedUserName
	 *            共享用户.
	 * @param handler
	 *            回调函数
	 */
	public static void DeleteUserShared(String sharedUserName,
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/user/DeleteUserShared";
		Map<String, String> params = new HashMap<String, String>();
		params.put("sharedUserName", sharedUserName);

		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/**
	 * 获取哪些用户分享了配置给了我.
	 * @param handler
	 *            回调函数
	 */
	public static void GetUsersWhoSharedToMe(AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/user/GetUsersWhoSharedToMe";
		HttpManager.getInstance().SendGetRequest(requestUrl, null, handler);
	}

	/**
	 * 删除某个共享用户分享给自己的内容.
	 * @param sharedToMeUserName
	 *            分享给我的人的用户名.
	 * @param handler
	 *            回调.
	 */
	public static void DeleteUserSharedToMe(String sharedToMeUserName,
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/user/DeleteUserSharedToMe";
		Map<String, String> params = new HashMap<String, String>();
		params.put("sharedToMeUserName", sharedToMeUserName);

		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/**
	 * 下载某个用户分享给我的配置.
	 * @param sharedUserName
	 *            共享用户名.
	 * @param handler
	 *            回调.
	 */
	public static void DownloadSharedUserConfiguration(String sharedUserName,
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/user/DownloadSharedUserConfiguration";
		Map<String, String> params = new HashMap<String, String>();
		params.put("sharedUserName", sharedUserName);

		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/**
	 * 获取更新.
	 * @param appName
	 *            应用名称.
	 * @param handler
	 *            回调.
	 */
	public static void CheckVersion(String appName,
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/update/CheckAndroidUpdate";
		Map<String, String> params = new HashMap<String, String>();
		// The client is fixed to android, so only appName varies between calls.
		params.put("client", "android");
		params.put("appName", appName);

		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/**
	 * 获取fir更新.
	 * @param appID
	 *            第三方更新appID.
	 * @param api_token
	 *            第三方更新token.
	 * @param handler
	 *            回调.
	 */
	public static void CheckFirVersion(String appID, String api_token,
			AsyncHttpResponseHandler handler) {
		// The base URL comes from the system property ismart.fir.url when it is set, and from the
		// built-in default otherwise. appID is appended directly, so a base ending in / with appID
		// abc gives the base followed by abc.
		String requestUrl = System.getProperty("ismart.fir.url", "http://api.fir.im/apps/latest/") + appID;
		Map<String, String> params = new HashMap<String, String>();
		// The token is the only parameter and is sent under the key api_token.
		params.put("api_token", api_token);

		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/**
	 * 向指定邮件发送验证码.
	 * @param userEmail
	 *            发送邮箱.
	 * @param actionKind
	 *            验证码操作类型.
	 * @param appId
	 *            手机应用id.
	 * @param lan
	 *            语言.
	 * @param userType
	 *            用户类型.
	 * @param handler
	 *            回调.
	 */
	public static void SendVerifyCode(String userEmail, String actionKind,
			String appId, String lan, int userType,
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/user/SendCode";
		Map<String, String> params = new HashMap<String, String>();
		// The email address goes under the key params rather than under an email key.
		params.put("params", userEmail);
		params.put("actionKind", actionKind);
		params.put("appId", appId);
		params.put("lan", lan);
		if (userType > 0) {
			params.put("userType", String.valueOf(userType));
		}

		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/**
	 * 重置密码.
	 * @param UserEmail
	 *            用户邮箱.
	 * @param password
	 *            给用户密码.
	 * @param newPwd
	 *            新密码.
	 * @param VerifyCode
	 *            验证码.
	 * @param userType
	 *            用户类型.
	 * @param handler
	 *            回调.
	 */
	public static void ResetPassword(String UserEmail, String password,
			String newPwd, String VerifyCode, int userType,
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/user/ResetUserPassword";
		Map<String, String> params = new HashMap<String, String>();
		// The email argument is sent as UserName and the current password as UserPwd, the same
		// keys CheckLogin uses, next to NewPassword and VerificationCode.
		params.put("UserName", UserEmail);
		params.put("UserPwd", password);
		params.put("NewPassword", newPwd);
		params.put("VerificationCode", VerifyCode);
		if (userType > 0) {
			params.put("userType", String.valueOf(userType));
		}

		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/**
	 * @description 用户注销.
	 * @param handler 回调.
	 */
	public static void LogOut(AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/user/LogOut";
		HttpManager.getInstance().SendGetRequest(requestUrl, null, handler);
	}

	/**
	 * @description 校验验证码.
	 * @param verifyCode 验证码.
	 * @param handler 回调.
	 */
	public static void matchVerifyCode(String verifyCode,
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/user/matchVerificationCode";
		Map<String, String> params = new HashMap<String, String>();
		// VerificationCode is the same key ResetPassword uses for the code.
		params.put("VerificationCode", verifyCode);
		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/**
	 * @description 获取指定gateway或扩展包信息.
	 * @param pkgID 记录在指定gateway或扩展包上的序列号.
	 * @param pkgPWD 密码.
	 * @param username 用户名.
	 * @param handler 回调.
	 */
	public static void requestPackageInfo(String pkgID, String pkgPWD,
			String username, AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/user/downloadPackageDevices";
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkgID", pkgID);
		// 是否属于隐私
		params.put("pkgPWD", pkgPWD);
		params.put("username", username);
		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/**
	 * @description Google设置请求地址经纬度.
	 * @param longitude 经度.
	 * @param latitude 纬度.
	 * @param language 语言.
	 * @param handler 回调.
	 */
	public static void requestLocationFromGoogle(String longitude,
			String latitude, String language, AsyncHttpResponseHandler handler) {
		// This fixed Google geocoding endpoint does not go through PublishHelper, so it ignores
		// the data server setting.
		String requestUrl = "http://maps.google.cn/maps/api/geocode/json";
		Map<String, String> params = new HashMap<String, String>();
		// Latitude comes first, the reverse of the argument order: longitude 116.4 and latitude
		// 39.9 give latlng 39.9,116.4.
		params.put("latlng", latitude + "," + longitude);
		params.put("sensor", "true");
		params.put("language", language);
		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/**
	 * @description 获取安防设备的告警历史.
	 * @param handler 回调.
	 */
	public static void requestSecurityDeviceAlertHistory(
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/security/getAlarmHistory";

		HttpManager.getInstance().SendGetRequest(requestUrl, null, handler);
	}

	/**
	 * @description 设置安访设备的开启与关闭.
	 * @param gMac 网关MAC.
	 * @param enable 开启或关闭.
	 * @param handler 回调.
	 */
	public static void setSecurityDeviceStatus(String gMac, boolean enable,
			String seq, AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/security/switchSecurityStatus";
		Map<String, String> params = new HashMap<String, String>();
		// The MAC argument is sent under the key gwMac.
		params.put("gwMac", gMac);
		// The boolean becomes a digit, so true sends enable=1 and false sends enable=0.
		int enableNum = enable ? 1 : 0;
		params.put("enable", enableNum + "");
		params.put("seq", seq + "");
		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/**
	 * @description 获取数字密码模块和门磁模块当前设置的开关状态.
	 * @param macList 网关MAC列表(单个时为长度1的数组).
	 * @param handler 回调.
	 */
	public static void getSecurityStatus(String[] macList,
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/security/getSecurityStatus";
		// IdentityHashMap compares keys by reference rather than equals, so repeated gwMac keys
		// stay separate entries. A HashMap would keep only the last MAC, while here macList {A, B}
		// yields two entries both keyed gwMac. An empty array yields an empty map.
		IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
		for (int i = 0; i < macList.length; i++) {
			// A fresh String object is needed on each pass because the literal is interned;
			// reusing it would collapse every MAC into one entry.
			params.put(new String("gwMac"), macList[i]);
		}
		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	public static void uploadClientId(String imei, String pid,
			String deviceType, int ver, AsyncHttpResponseHandler handler) {
		// Defaults lan to an empty string and userType to 0, which means lan is not sent at all.
		uploadClientId(imei, pid, deviceType, "", ver, 0, handler);
	}

	public static void uploadClientId(String imei, String pid,
			String deviceType, String lan, int ver, int userType,
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl() + "api/user/savePid";
		Map<String, String> params = new HashMap<String, String>();
		// The value passed as imei is sent under cid, the same key CheckLogin uses.
		params.put("cid", imei);
		params.put("pid", pid);
		// 客户端类型
		params.put("clientType", deviceType);
		// Here a positive userType only adds lan; unlike the other methods, userType itself is
		// never sent.
		if (userType > 0) {
			params.put("lan", lan);
		}
		// 客户端版本
		params.put("clientVersion", ver + "");
		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	public static void getSecurityBindRealtion(String[] mac,
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/security/getDeviceGatewayRL";
		// This uses the same identity-keyed map as getSecurityStatus, so every MAC is sent under
		// its own separate mac entry.
		IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
		for (int i = 0; i < mac.length; i++) {
			// A new String key per element keeps the entries distinct, and an empty array sends no
			// mac parameter.
			params.put(new String("mac"), mac[i]);
		}
		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/***
	 * @description 查询机器人服务权限.
	 * @param vendorId 厂商Id.
	 * @param sn 设备唯一编码.
	 * @param deviceId 设备类型.
	 * @param handler 回调.
	 */
	public static void serviceAuthority(String vendorId, String sn,
			String deviceId, AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/sn/robot/auth";
		Map<String, String> params = new HashMap<String, String>();
		params.put("vendorId", vendorId);
		// The device code goes under the upper-case key SN, while the other keys are camel case.
		params.put("SN", sn);
		params.put("deviceId", deviceId);
		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/***
	 * @description 查询硬件平台是否需要升级.
	 * @param hardwareVersion 硬件型号.
	 * @param handler 回调.
	 */
	public static void getUpgradeInfo(String hardwareVersion,
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/upgrade/getUpgradeInfo";
		Map<String, String> params = new HashMap<String, String>();
		// getUpgradeInfo and downloadUpgradeData send the same single hardwareVersion parameter
		// and differ only in the path.
		params.put("hardwareVersion", hardwareVersion);
		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

	/***
	 * @description 请求下载硬件版本升级包.
	 * @param hardwareVersion 硬件型号.
	 * @param handler 回调.
	 */
	public static void downloadUpgradeData(String hardwareVersion,
			AsyncHttpResponseHandler handler) {
		String requestUrl = PublishHelper.getDataServerUrl()
				+ "api/upgrade/downloadUpgradeData";
		Map<String, String> params = new HashMap<String, String>();
		// The parameter is identical to getUpgradeInfo's, so the same hardware model string is
		// expected for both calls.
		params.put("hardwareVersion", hardwareVersion);
		HttpManager.getInstance().SendGetRequest(requestUrl, params, handler);
	}

}
