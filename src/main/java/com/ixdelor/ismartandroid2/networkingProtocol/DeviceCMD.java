/*
 * Base for the per-device command classes: it holds command codes common to all devices and a
 * getCMDName that labels only on and off. getDeviceCMD picks a subclass from a numeric device type
 * and, for wall switches, a version. Each subclass overrides getCMDName and falls back to this one
 * for codes it does not name. Many constants reuse the same small values, so a code only means
 * something together with the device it belongs to.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class DeviceCMD {

	//命令或命令集,0(0x0000)表示查询状态失败
	public static final byte GET_STATUS_FAIL = 0;
	//命令或命令集,1(0x0001)打开,2(0x0002)关闭
	public static final byte TURN_ON = 0x01;
	/**
	 * MATCH_DEVICE and POWER_CONTROL_ON/OFF reuse the values 1 and 2, so getCMDName gives them the
	 * same on and off labels as TURN_ON and TURN_OFF.
	 */
	public static final byte TURN_OFF = 0x02;

	//命令或命令集,1(0x0001)设备配对
	public static final byte MATCH_DEVICE = 0x01;

	//命令或命令集,16(0x0010)发送翻转命令
	public static final byte TOGGLE = 0x10;

	//命令或命令集,-1(0xFF)查询开关状态
	public static final byte GET_STATUS = (byte) 0xFF;

	//命令或命令集,-2(0xFE)开关设备返回开关状态
	public static final byte GET_STATUS_BACK = -2;

	//命令或命令集,8(0x0008)查询第几路打开或关闭命令
	public static final byte GET_INDEX_STATUS = 0x08;

	//命令或命令集,9(0x0009)返回第几路打开或关闭命令
	public static final byte GET_INDEX_STATUS_BACK = 0x09;

	// 在线升级
	public static final byte UPDATE_CMD = -7;
	public static final byte UPDATE_CMD_BACK = -8;

	/**
	 * These update steps run from 1 to 10 and overlap top-level codes such as TURN_ON and
	 * GET_INDEX_STATUS, so the value alone does not say which is meant.
	 */
	public static final byte UPDATE_ERASE_PAGE = 0x01;
	public static final byte UPDATE_SEND_PAGE = 0x02;
	public static final byte UPDATE_CHECK_PAGE = 0x03;
	public static final byte UPDATE_PAGE_READY = 0x04;
	public static final byte UPDATE_PAGE_READ = 0x05;
	public static final byte UPDATE_PAGE_FLAG = 0x06;
	public static final byte UPDATE_GET_DEVICE_VERSION = 0x07;
	public static final byte UPDATE_START = 0x08;
	public static final byte UPDATE_LOCK = 0x09;
	public static final byte UPDATE_UNLOCK = 0x0A;

	public static final byte UPDATE_CMD_FAIL_BACK = 0x0C;
	public static final byte UPDATE_CMD_CRC_ERROR_BACK = 0x0D;
	public static final byte UPDATE_CMD_PARAMETER_ERROR_BACK = 0x0E;
	public static final byte UPDATE_CMD_SUCCESS_BACK = 0x0F;

	// 电量监控
	public static final byte POWER_CONTROL_ON = 1;
	public static final byte POWER_CONTROL_OFF = 2;
	public static final byte POWER_CONTROL_TIMMING = 3;
	public static final byte POWER_CONTROL_QUERY_TIMMING = 4;
	public static final byte POWER_CONTROL_SET_SUPERVISE = 5;
	public static final byte POWER_CONTROL_QUERY_SUPERVISE = 6;
	public static final byte POWER_CONTROL_CLEARN = 7;
	public static final byte POWER_CONTROL_TAKE_BACK = 16;

	// 系统时间
	public static final byte SYS_TIME = (byte) 0xFB;

	// 机器人移动下查询状态
	public static final byte GET_TRANSMIT_STATUS = (byte) 0xFD;
	public static final byte ROBOT_STATUS = (byte) 0xF6;
	public static final byte ROBOT_STATUS_BACK = (byte) 0xF7;



	/**
	 * Any code other than 1 and 2, including every negative byte code above, returns an empty
	 * string rather than null.
	 */
	public String getCMDName(int language,int CMD) {
		String CMDName;
		if(language==0){
			switch (CMD) {
			case TURN_ON:
				CMDName = "打开";
				break;
			case TURN_OFF:
				CMDName = "关闭";
				break;
			default:
				CMDName = "";
				break;
			}
		}else{
			switch (CMD) {
			case TURN_ON:
				CMDName = " turn on ";
				break;
			case TURN_OFF:
				CMDName = " turn off ";
				break;
			default:
				CMDName = "";
				break;
			}
		}
		return CMDName;
	}

	/**
	 * Tests run top to bottom and the first match wins, so order matters. 0xF220 is checked before
	 * the low-byte test for 0x20, so it gives AirConCMD, while 0x1220 has low byte 0x20 and gets
	 * IRMoteCMD. Masked tests look only at the low byte, so 0x142 yields CurtainCMD. Exact tests
	 * do not mask, so 0x110 is not an LED and falls through to a plain DeviceCMD. Every branch
	 * assigns an object, so the result is never null.
	 */
	public static DeviceCMD getDeviceCMD(int deviceType, int deviceVersion) {
		DeviceCMD deviceCMD = null;
		if (deviceType == 16) {
			// LED
			deviceCMD = new RGBLightCMD();
		} else if ((deviceType & 0xff) == 0x42) {
			// 窗帘马达
			deviceCMD = new CurtainCMD();
		} else if ((deviceType & 0xff) == 0x43) {
			// 推窗器
			deviceCMD = new WindowSlidingCMD();
		} else if (deviceType == 0xF220) { // 红外空调
			deviceCMD = new AirConCMD();
		} else if ((deviceType & 0xff) == 0x20) {
			deviceCMD = new IRMoteCMD();
		} else if (deviceType == 62001 || deviceType == 62257 || deviceType == 0x33 || deviceType == 0xF372) {
			deviceCMD = new SecurityCMD();
		} else if (deviceType == 0x1C
				|| deviceType == 0x1D
				|| deviceType == 0x1F
				|| deviceType == 0x1E
				|| deviceType == 0x1B
				|| deviceType == 0x18
				|| deviceType == 0x1A
				|| deviceType == 0x19) {
			// 墙壁开关
			if (deviceVersion == 16) {
				// Only version 16 gets the smart variant; any other version, including 0, gets
				// WallSwitchCMD.
				deviceCMD = new SmartWallSwitchCMD();
			} else {
				deviceCMD = new WallSwitchCMD();
			}
		} else if (deviceType == 0x0) {
			// 网关插座
			deviceCMD = new GatewayOutletCMD();
		} else if (deviceType == 0x70) {
			// 电子锁
			deviceCMD = new LockCMD();
		} else if (deviceType == 67) {
			// 推窗器
			deviceCMD = new WindowSlidingCMD();
		} else if (deviceType == 70) {
			// 开门机
			deviceCMD = new OpenDoorMachineCMD();
		} else if (deviceType == 0xF880) { // 音乐
			deviceCMD = new MusicCMD();
		} else {
			deviceCMD = new DeviceCMD();
		}
		return deviceCMD;
	}

}
