/*
 * Holds the command codes for the infrared and 315M/433M remote transmitter;
 * DeviceCMD.getDeviceCMD returns this class when a type code's low byte is 0x20, except 0xF220.
 * getCMDName labels a small set of appliance codes (99, 100, 101 and 301) and passes the rest to
 * DeviceCMD.getCMDName.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class IRMoteCMD extends DeviceCMD {

	// 命令或命令集,17(0x0011)V2版本进入学习模式
	public static final byte IRLEARNING_MODE_V2 = 0x11;

	// 命令或命令集,19(0x0013)V2版本红外转发器退出学习模式命令
	public static final byte IRLEARNING_MODE_EXIT_V2 = 0x13;

	// 命令或命令集,20(0x0014)V2版本发送红外数据
	public static final byte SEND_IR_DATA_V2 = 0x14;

	// 命令或命令集,18(0x0012)V2红外转发器返回学习编码命令
	public static final byte IRLEARNED_DATA_BACK_V2 = 0x12;

	// 命令或命令集,1(0x0001)红外转发器进入学习模式
	public static final byte IRLEARNING_MODE = 0x01;

	// 命令或命令集,3(0x0003)红外转发器退出学习模式命令
	public static final byte IRLEARNING_MODE_EXIT = 0x03;

	// 命令或命令集,4(0x0004)发送红外数据
	public static final byte SEND_IR_DATA = 0x04;

	// 命令或命令集,2(0x0002)红外转发器返回学习编码命令
	public static final byte IRLEARNED_DATA_BACK = 0x02;

	// 命令或命令集,66(0x0042)红外插座V2版本红外数据返回命令
	public static final byte IRREMOTE_PLUG_DATA_BACK = 0x42;

	// 命令或命令集,68(0x0044)红外插座V2版本红外发射数据命令
	public static final byte IRREMOTE_PLUG_SEND_V2 = 0x44;

	// 命令或命令集,34(0x0022)433M学习数据返回命令
	public static final byte M433LEARNED_DATA_BACK = 0x22;

	// 命令或命令集,18(0x0012)315M学习数据返回命令
	public static final byte M315LEARNED_DATA_BACK = 0x12;

	// 命令或命令集,20(0x0014)发送315M数据命令
	public static final byte SEND_M315_DATA = 0x14;

	// 命令或命令集,36(0x0024)发送433M数据命令
	public static final byte SEND_M433_DATA = 0x24;

	/**
	 * Several codes above share a value, such as 0x12 for IRLEARNED_DATA_BACK_V2 and
	 * M315LEARNED_DATA_BACK, and 0x14 for SEND_IR_DATA_V2 and SEND_M315_DATA, so the value alone
	 * cannot tell them apart.
	 */
	public static final byte[] _IRREMOTE_V2_LEARNING_DATA_METHOD_ONE = { 0x03,
			0x30, 0x10, 0x40, 0x03, 0x30, 0x52, 0x31 };
	public static final byte[] _IRREMOTE_V2_LEARNING_DATA_METHOD_TWO = { 0x03,
			0x30, 0x20, 0x50, 0x03, 0x30, 0x62, 0x31 };

	/**
	 * Code 301 lies outside the byte range, so only an int caller can reach it; IRLEARNING_MODE is
	 * 1 and falls to the base, which labels it as on.
	 */
	@Override
	public String getCMDName(int language, int CMD) {
		String CMDName;
		if (language == 0) {
			switch (CMD) {
			case 99:
				CMDName = "打开";
				break;
			case 100:
				CMDName = "关闭";
				break;
			case 301:
				CMDName = "设置摇头";
				break;
			case 101:
				CMDName = "静音";
				break;
			default:
				CMDName = super.getCMDName(language, CMD);
				break;
			}
		} else {
			switch (CMD) {
			case 99:
				CMDName = " turn on ";
				break;
			case 100:
				CMDName = " turn off ";
				break;
			case 301:
				CMDName = "shake";
				break;
			case 101:
				CMDName = "mute";
				break;
			default:
				CMDName = super.getCMDName(language, CMD);
				break;
			}
		}
		return CMDName;
	}

}
