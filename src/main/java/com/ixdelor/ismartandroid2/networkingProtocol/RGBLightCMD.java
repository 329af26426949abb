/*
 * Command codes for the RGB light, which DeviceCMD.getDeviceCMD returns for device type 16, plus
 * their display labels. Byte-sized codes cover modes and colour setting, and int-sized codes cover
 * the night-light colour and brightness presets. getCMDName names a subset and hands the rest to
 * DeviceCMD.getCMDName.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class RGBLightCMD extends DeviceCMD {

	//命令或命令集,3(0x0003)设置颜色
	public static final byte SETCOLOR = 0x03;

	//命令或命令集,4(0x0004)自由模式RGB改色
	public static final byte FREEDOM_MODE = 0x04;

	//命令或命令集,5(0x0005)夜灯模式
	public static final byte NIGHT_LIGHT_MODE = 0x05;

	//命令或命令集,7(0x0007)设置时间
	public static final byte SET_TIME = 0x07;

	//命令或命令集,0x0040(64)RGB灯闪烁命令
	public static final byte BLINK = (byte) 0x40;

	//命令或命令集,64259(0xfb03)RGB夜光灯变色
	public static final int COLOR_CHANGE = 0xfb03;

	//命令或命令集,65027(0xfe03)RGB夜光灯暗
	public static final int BRIGHTNESS_LEAST = 0xfe03;

	//命令或命令集,65283(0xff03)RGB夜光灯亮
	public static final int BRIGHTNESS_MOST = 0xff03;

	//命令或命令集,64003(0xfa03)RGB夜光灯粉红色
	public static final int COLOR_PINK = 0xfa03;

	//命令或命令集,50435(0xc503)RGB夜光灯自然色
	public static final int COLOR_NATURAL = 0xc503;

	//命令或命令集,61443(0xf003)RGB夜光灯紫色
	public static final int COLOR_PURPLE = 0xf003;

	//命令或命令集,50179(0xc403)RGB夜光灯红色
	public static final int COLOR_RED = 0xc403;

	//命令或命令集,49923(0xc303)RGB夜光灯绿色
	public static final int COLOR_GREEN = 0xc303;

	//命令或命令集,49667(0xc203)RGB夜光灯蓝色
	public static final int COLOR_BLUE = 0xc203;

	//命令或命令集,49411(0xc103)RGB夜光灯白光
	public static final int COLOR_WHITE = 0xc103;

	//命令或命令集,49155(0xc003)RGB夜光灯黄色
	public static final int COLOR_YELLOW = 0xc003;

	//命令或命令集,64515(0xfc03)RGB夜光灯调暗
	public static final int BRIGHTNESS_LESS = 0xfc03;

	//命令或命令集,64771(0xfd03)RGB夜光灯调亮
	public static final int BRIGHTNESS_MORE = 0xfd03;

	/**
	 * The int presets all end in the byte 0x03, the value of SETCOLOR, and exceed the byte range,
	 * so they only match when the caller passes the full int; a plain 0x03 gives the set-colour
	 * label.
	 */
	@Override
	public String getCMDName(int language, int CMD) {
		String CMDName;
		if(language==0){
			switch (CMD) {
			case SETCOLOR:
				CMDName="设置颜色";
				break;
			case FREEDOM_MODE:
				CMDName="自由";
				break;
			// Only the natural colour among the presets is named. COLOR_RED (0xc403), COLOR_WHITE
			// and the other colours, along with NIGHT_LIGHT_MODE, SET_TIME and BLINK, reach the
			// base and get an empty string.
			case COLOR_NATURAL:// RGB夜光灯
				CMDName="自然色";
				break;
			case BRIGHTNESS_LEAST:
				CMDName="设为最暗";
				break;
			case BRIGHTNESS_MOST:
				CMDName="设到最亮";
				break;
			case BRIGHTNESS_MORE:
				CMDName="调亮";
				break;
			case BRIGHTNESS_LESS:
				CMDName="调暗";
				break;
			default:
				CMDName=super.getCMDName(language, CMD);
				break;
			}
		}else{
			switch (CMD) {
			case SETCOLOR:
				CMDName="set color";
				break;
			case FREEDOM_MODE:
				CMDName="free";
				break;
			case COLOR_NATURAL:// RGB夜光灯
				CMDName="natural color";
				break;
			case BRIGHTNESS_LEAST:
				CMDName="set to darkest";
				break;
			case BRIGHTNESS_MOST:
				CMDName="set to brightest";
				break;
			case BRIGHTNESS_MORE:
				CMDName="brighten";
				break;
			case BRIGHTNESS_LESS:
				CMDName="dim";
				break;
			default:
				CMDName=super.getCMDName(language, CMD);
				break;
			}
		}
		return CMDName;
	}
}
