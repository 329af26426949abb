/*
 * Command codes and labels for the plain wall switch, which DeviceCMD.getDeviceCMD picks for types
 * 0x18 to 0x1F when the version is not 16. getCMDName reduces every per-road code to on or off
 * without saying which road.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class WallSwitchCMD extends DeviceCMD {

	/**
	 * Road n is switched on by 2n-1 and off by 2n, so road three uses 5 and 6.
	 */
	public static final byte TURN_ON_ROAD_ONE = 0x01;
	public static final byte TURN_OFF_ROAD_ONE = 0x02;

	public static final byte TURN_ON_ROAD_TWO = 0x03;
	public static final byte TURN_OFF_ROAD_TWO = 0x04;

	public static final byte TURN_ON_ROAD_THREE = 0x05;
	public static final byte TURN_OFF_ROAD_THREE = 0x06;

	public static final byte TURN_ON_ROAD_FOUR = 0x07;
	public static final byte TURN_OFF_ROAD_FOUR = 0x08;

	//命令或命令集,9(0x0009)墙壁开关打开所有路命令
	public static final byte TURN_ON_ALL = 0x09;
	//命令或命令集,10(0x000A)墙壁开关关闭所有路命令
	public static final byte TURN_OFF_ALL = 0x0A;

	//命令或命令集,17(0x0011)托墙壁开关一路命令
	public static final byte TAKE_BACK_ROAD_ONE = 0x11;

	//命令或命令集,18(0x0012)托墙壁开关二路开关命令
	public static final byte TAKE_BACK_ROAD_TWO = 0x12;

	//命令或命令集,19(0x0013)托墙壁开关三路命令
	public static final byte TAKE_BACK_ROAD_THREE = 0x13;

	//命令或命令集,20(0x0014)托墙壁开关四路开关命令
	public static final byte TAKE_BACK_ROAD_FOUR = 0x14;

	/**
	 * No base call: TURN_ON_ALL, TURN_OFF_ALL and the take-back codes fall to default and get an
	 * empty string.
	 */
	@Override
	public String getCMDName(int language, int CMD) {
		String CMDName;
		if(language==0){
			switch (CMD) {
			case TURN_ON_ROAD_ONE:
			case TURN_ON_ROAD_TWO:
			case TURN_ON_ROAD_THREE:
			case TURN_ON_ROAD_FOUR:
				CMDName = "打开";
				break;
			case TURN_OFF_ROAD_ONE:
			case TURN_OFF_ROAD_TWO:
			case TURN_OFF_ROAD_THREE:
			case TURN_OFF_ROAD_FOUR:
				CMDName = "关闭";
				break;
			default:
				CMDName = "";
				break;
			}
		}else{
			switch (CMD) {
			case TURN_ON_ROAD_ONE:
			case TURN_ON_ROAD_TWO:
			case TURN_ON_ROAD_THREE:
			case TURN_ON_ROAD_FOUR:
				CMDName = " turn on ";
				break;
			case TURN_OFF_ROAD_ONE:
			case TURN_OFF_ROAD_TWO:
			case TURN_OFF_ROAD_THREE:
			case TURN_OFF_ROAD_FOUR:
				CMDName = " turn off ";
				break;
			default:
				CMDName = "";
				break;
			}	
		}
		return CMDName;
	}
}
