/*
 * Turns an air-conditioner command code into a display label, overriding DeviceCMD.getCMDName for
 * the objects DeviceCMD.getDeviceCMD builds for type 0xF220. Codes 16 to 30 become a Celsius
 * temperature, and 99 and 100 become on and off. Every other code, TURN_ON included, goes to the
 * base class.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class AirConCMD extends DeviceCMD {

	/**
	 * Language 0 picks the Chinese labels and any other value picks the English ones; the
	 * temperature strings are the same in both branches, so only the on/off words change.
	 */
	@Override
	public String getCMDName(int language,int CMD) {
		String CMDName;
		if(language==0){
			switch (CMD) {
			// TURN_OFF is 2, and code 100 also yields the off label, so the two codes print alike;
			// 15 or 31 match no case and come back from the base class as an empty string.
			case TURN_OFF:
				CMDName = "关闭";
				break;
			case 16:
				CMDName = "16℃";
				break;
			case 17:
				CMDName = "17℃";
				break;
			case 18:
				CMDName = "18℃";
				break;
			case 19:
				CMDName = "19℃";
				break;
			case 20:
				CMDName = "20℃";
				break;
			case 21:
				CMDName = "21℃";
				break;
			case 22:
				CMDName = "22℃";
				break;
			case 23:
				CMDName = "23℃";
				break;
			case 24:
				CMDName = "24℃";
				break;
			case 25:
				CMDName = "25℃";
				break;
			case 26:
				CMDName = "26℃";
				break;
			case 27:
				CMDName = "27℃";
				break;
			case 28:
				CMDName = "28℃";
				break;
			case 29:
				CMDName = "29℃";
				break;
			case 30:
				CMDName = "30℃";
				break;
			case 99:
				CMDName = "打开";
				break;
			case 100:
				CMDName = "关闭";
				break;
			default:
				CMDName = super.getCMDName(language,CMD);
				break;
			}
		}else{
			switch (CMD) {
			case TURN_OFF:
				CMDName = " turn off ";
				break;
			case 16:
				CMDName = "16℃";
				break;
			case 17:
				CMDName = "17℃";
				break;
			case 18:
				CMDName = "18℃";
				break;
			case 19:
				CMDName = "19℃";
				break;
			case 20:
				CMDName = "20℃";
				break;
			case 21:
				CMDName = "21℃";
				break;
			case 22:
				CMDName = "22℃";
				break;
			case 23:
				CMDName = "23℃";
				break;
			case 24:
				CMDName = "24℃";
				break;
			case 25:
				CMDName = "25℃";
				break;
			case 26:
				CMDName = "26℃";
				break;
			case 27:
				CMDName = "27℃";
				break;
			case 28:
				CMDName = "28℃";
				break;
			case 29:
				CMDName = "29℃";
				break;
			case 30:
				CMDName = "30℃";
				break;
			case 99:
				CMDName = " turn on ";
				break;
			case 100:
				CMDName = " turn off ";
				break;
			default:
				CMDName = super.getCMDName(language,CMD);
				break;
			}
		}
		return CMDName;
	}
}
