/*
 * Holds shared constants: broadcast actions, navigation directions, server error codes, and camera
 * event and password-reset results. It also validates user input. checkDeviceName picks a name
 * rule from the locale's country, shows a Toast for each failed check and returns whether the name
 * passed. isMobileNO checks an 11-digit number against a fixed set of prefixes.
 */
package com.ixdelor.ismartandroid2.utils;

import android.content.Context;
import android.widget.Toast;

import com.evsabex.ismartandroid2.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constant {

	/******************************** 系统广播Action字段 ********************************/
	public static final String ACTION_KEEP_ALIVE = "com.ixdelor.keepalive";
	public static final String ACTION_PASSWORD_CHANGE = "com.ixdelor.user.passwordchange";
	public static final String GATEWAY_FOUND_ACTION = "com.ixdelor.gateway.found";
	public static final String GATEWAY_STATUS_CHANGE_ACTION = "com.ixdelor.gateway.statuschange";
	public static final String UI_SCENE_CHANGE_ACTION = "com.ixdelor.ui.scenechange";

	public static final int BORADCAST_VOICE_BOX_PORT = 3300;

	/******************************** 跳转方向 ********************************/
	public static final int UP = 0;
	public static final int DOWN = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	public static final String[] airTagStr = { "18", "20", "22", "100" };
	public static final String[] tvTagStr = { "100", "100", "101" };
	public static final String[] tvBoxTagStr = { "100", "100", "101" };
	public static final String[] dvdTagStr = { "100", "100", "101" };
	public static final String[] fanTagStr = { "100", "100" };

	/******************************** 返回值错误码 ********************************/
	public static final int USER_EXIST = 100001;// 用户名已被占用
	public static final int EMAIL_EXIST = 100002;// 邮箱已被注册
	public static final int NOT_LOGIN = 100004;// 请先登录
	public static final int MOBILE_EXIST = 100005;// 手机已被注册
	public static final int PASSWORD_USERNAME_WRONG = 100006;// 用户名或密码错误
	public static final int VERIFICATION_CODE_OVERTIME = 100007;// 验证码无效或已过期
	public static final int VERIFICATION_ERROR = 100009;// 验证码错误
	public static final int JAVA_ERROR = 100010;// Java内部错误
	public static final int EMAIL_NOT_EXIST = 100013;// 邮箱未被注册
	public static final int CELLPHONE_NOT_EXIST = 100014;// 手机号码未被注册
	public static final int PACKAGE_NOT_EXIST = 100001;// 套餐不存在;
	public static final int PACKAGE_PWD_WRONG = 100002;// 套餐密码错误;
	public static final int PACKAGE_SET_REALITION_FAILED = 100003;// 套餐关联失败;
	public static final int USER_NOT_EXIST = 100012;// 用户不存在
	public static final int SEND_VERIFICATION_CODE_FAILED = 100011;// 发送验证码失败

	/******************************** 摄像头事件定义 ********************************/
	public static final int CAMERA_CONNECTING = 1;// Camera正在连接设备
	public static final int CAMERA_CONNECTED_FAILED = 2;// Camera连接设备失败
	public static final int CAMERA_CONNECTED = 3;// Camera已经连接
	public static final int CAMERA_INITIALING = 4;// 客户端正在登录到摄像设备
	public static final int CAMERA_INVALID_ID = 5;// 无效的客户端ID
	public static final int CAMERA_ON_LINE = 6; //摄像头已上线
	public static final int CAMERA_NOT_ON_LINE = 7;//摄像头不在线
	public static final int CAMERA_CONNECT_TIMEOUT = 8;// Camera连接超时
	public static final int CAMERA_WRONG_PASSWORD = 9;// Camera连接密码错误
	public static final int CAMERA_UNKNOW = 10;// 未知错误
	public static final int CAMERA_DISCONNECTED = 11;// Camera断开
	public static final int CAMERA_UNSUPPORT = 12;// Camera不支持当前操作
	
	/*********************************重置摄像头密码结果********************************/
	public static final int RESET_CAMERA_PASSWORD_SUCCESS = 1;
	public static final int RESET_CAMERA_PASSWORD_FEILED = 2;
	public static final int RESET_CAMERA_PASSWORD_SUCCESS_WITHOUT_REBOOT = 3;

	/******************************** 判断输入设备名称 ********************************/
	//判断中文
	public static boolean isChineseDeviceName(String str) {
		boolean result = false;
		// Lower-cased first, so DVD or VCD in any case matches.
		str=str.toLowerCase();
		// The whole name must be exactly dvd or vcd, or only CJK ideographs and digits. A mixed
		// name such as 客厅dvd fails, and because of the * an empty string passes.
		Pattern pattern = Pattern.compile("(dvd|vcd|[\u4e00-\u9fa50-9]*)");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			result = true;
		}
		return result;
	}
	//判断英文
	public static boolean isEnglishDeviceName(String str) {
		boolean result = false;
		// Letters and spaces first, then digits only at the end: "Room 2" passes, while "2 Room"
		// and "Room-2" fail. An empty string also passes.
		Pattern pattern = Pattern.compile("[A-Za-z ]*[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			result = true;
		}
		return result;
	}

	/****
	 * 设备名称规则检查
	 * 
	 * @return 正确 true;错误 false
	 */
	public static boolean checkDeviceName(Context context, String str) {
		boolean result = false;
		// Only country code CN chooses the Chinese rule. Any other locale, including Chinese with
		// another country, uses the English rule.
		if (context.getResources().getConfiguration().locale.getCountry()
				.equals("CN")) {
			result = isChineseDeviceName(str);
			if (!result) {
				Toast.makeText(context, R.string.device_name_rule_cn,
						Toast.LENGTH_LONG).show();
			}
		} else {
			result = isEnglishDeviceName(str);
			if (!result) {
				Toast.makeText(context, R.string.device_name_rule_en,
						Toast.LENGTH_LONG).show();
			}
		}
		// Runs whatever the rule above decided, so one name can show two toasts. A name that
		// NumberUtil.isNumber accepts is rejected even when the rule passed.
		if (NumberUtil.isNumber(str)) {
			Toast.makeText(context, R.string.no_number, Toast.LENGTH_LONG)
					.show();
			result = false;
		}
		return result;
	}

	/**
	 * 判断是否为手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		boolean flag = false;
		try {
			// Eleven digits in all: 13, 15 or 18, any digit, then 8 more. A number starting 170,
			// or one with 12 digits, fails.
			Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
			Matcher m = p.matcher(mobiles);
			flag = m.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
}
