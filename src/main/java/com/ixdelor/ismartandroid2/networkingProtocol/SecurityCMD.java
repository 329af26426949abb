/*
 * Labels arm and disarm for security devices, which DeviceCMD.getDeviceCMD selects for types
 * 62001, 62257, 0x33 and 0xF372.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class SecurityCMD extends DeviceCMD {
	// 命令或命令集,119(0x0077),设防
	public static final byte SECURITY_SET = (byte) 0x77;
	public static final byte REMOTE_DEVICES_UPLOAD = (byte) 0xFC;
	/**
	 * Does not call the base: only the inherited TURN_ON and TURN_OFF codes get labels, and
	 * SECURITY_SET (0x77) or REMOTE_DEVICES_UPLOAD give an empty string.
	 */
	@Override
	public String getCMDName(int language, int CMD) {
		String CMDName;
		if (language == 0) {
			switch (CMD) {
				case SecurityCMD.TURN_ON:// 设防
					CMDName = "设防";
					break;
				case SecurityCMD.TURN_OFF:// 撤防
					CMDName = "撤防";
					break;
				default:
					CMDName = "";
					break;
			}
		} else {
			switch (CMD) {
				case SecurityCMD.TURN_ON:// 设防
					CMDName = " set up defences ";
					break;
				case SecurityCMD.TURN_OFF:// 撤防
					CMDName = " withdrawing defense  ";
					break;
				default:
					CMDName = "";
					break;
			}
		}
		return CMDName;
	}
}
