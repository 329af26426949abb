/*
 * Names curtain-motor commands for display; DeviceCMD.getDeviceCMD returns this class when a type
 * code's low byte is 0x42. The four open/close codes and STOP get their own labels, and everything
 * else goes to DeviceCMD.getCMDName, so TURN_ON and TURN_OFF still read as on and off.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class CurtainCMD extends DeviceCMD {
    public static final byte STOP = 3;

    /**
     * In hex these are 0x11, 0x12, 0x21 and 0x22: the high digit is 1 for both open codes and 2
     * for both close codes.
     */
    public static final byte CURTAIN_OPEN_BU = 17;
    public static final byte CURTAIN_OPEN_SA = 18;
    public static final byte CURTAIN_CLOSE_BU = 33;
    public static final byte CURTAIN_CLOSE_SA = 34;

    /**
     * SET_LOCATION shares the value 2 with TURN_OFF, so getCMDName labels it as off, while
     * SET_TIMER (4) reaches the base switch unmatched and gets an empty string.
     */
    public static final byte SET_LOCATION = 2;
    public static final byte SET_TIMER = 4;

    @Override
    public String getCMDName(int language, int CMD) {
        String CMDName;
        if (language == 0) {
            switch (CMD) {
                case CURTAIN_OPEN_BU:
                    CMDName = " 打开布帘 ";
                    break;
                case CURTAIN_OPEN_SA:
                    CMDName = " 打开纱帘 ";
                    break;
                case CURTAIN_CLOSE_BU:
                    CMDName = " 关闭布帘 ";
                    break;
                case CURTAIN_CLOSE_SA:
                    CMDName = " 关闭纱帘 ";
                    break;
                case STOP:
                    CMDName = "停止";
                    break;
                default:
                    CMDName = super.getCMDName(language, CMD);
                    break;
            }
        } else {
            switch (CMD) {
                case CURTAIN_OPEN_BU:
                    CMDName = " open布帘 ";
                    break;
                case CURTAIN_OPEN_SA:
                    CMDName = " open纱帘 ";
                    break;
                case CURTAIN_CLOSE_BU:
                    CMDName = " close布帘 ";
                    break;
                case CURTAIN_CLOSE_SA:
                    CMDName = " close纱帘 ";
                    break;
                case STOP:
                    CMDName = " stop ";
                    break;
                default:
                    CMDName = super.getCMDName(language, CMD);
                    break;
            }
        }
        return CMDName;
    }
}
