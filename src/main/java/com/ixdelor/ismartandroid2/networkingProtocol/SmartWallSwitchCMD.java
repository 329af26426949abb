package com.ixdelor.ismartandroid2.networkingProtocol;

/**
 * Smart wall switch (wall-switch types with version 16): the road codes of WallSwitchCMD plus the
 * mode/switch configuration codes SmartWallSwitch sends and SmartWallSwitchStatus parses.
 */
public class SmartWallSwitchCMD extends WallSwitchCMD {

	//设置模式情景配置
	public static final byte SET_MODE_CONFIG = 0x31;
	//返回模式情景配置
	public static final byte MODE_CONFIG_BACK = 0x32;
	//查询模式情景配置
	public static final byte QUERY_MODE_CONFIG = 0x33;
	//设置开关配置
	public static final byte SET_SWITCH_CONFIG = 0x34;
	//返回开关配置
	public static final byte SWITCH_CONFIG_BACK = 0x35;
	//查询开关配置
	public static final byte QUERY_SWITCH_CONFIG = 0x36;

	/**
	 * The road codes are named as in WallSwitchCMD; all-on and all-off are named too.
	 */
	@Override
	public String getCMDName(int language, int CMD) {
		switch (CMD) {
		case TURN_ON_ALL:
			return language == 0 ? "全开" : " turn on all ";
		case TURN_OFF_ALL:
			return language == 0 ? "全关" : " turn off all ";
		default:
			return super.getCMDName(language, CMD);
		}
	}
}
