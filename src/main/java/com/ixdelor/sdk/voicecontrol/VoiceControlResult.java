/*
 * Holds the outcome of one voice command for VoiceControlListener.onCommandFinish: a result code
 * from the constants below, the command code, and the MAC, type and version of the device. For
 * NO_ACTION, cmd carries the scene id and the MAC is empty.
 */
package com.ixdelor.sdk.voicecontrol;

public class VoiceControlResult {

	public static final int CONTROL_SUCCESS = 0;
	public static final int CONTROL_FAIL = 1;
	public static final int NO_IRKEY = 2;
	public static final int NO_SCENE_ACTION = 3;
	public static final int NO_DEVICE = 4;
	public static final int NO_ACTION = 5;
	public static final int NO_IRBOX = 6;
	public static final int PASSWORD_WRONG = 7;//密码错误
	public static final int TURN_ON_MAIN_FIRST = 8;//请先打开总开关或者相反

	/**
	 * One of the constants above, for example CONTROL_FAIL when an action reports send state 3.
	 */
	private int result;
	private int cmd = -1;
	private String devMac;
	private int devType;
	private int devVer;

	public VoiceControlResult(int result, int cmd, String mac, int type, int ver) {
		super();
		this.result = result;
		this.cmd = cmd;
		this.devMac = mac;
		this.devType = type;
		this.devVer = ver;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public String getDeviceMac() {
		return devMac;
	}

	public int getDeviceType() {
		return devType;
	}
	
	public int getDeviceVer(){
		return devVer;
	}

}
