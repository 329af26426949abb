/*
 * Window-pusher command codes, chosen by DeviceCMD.getDeviceCMD for types whose low byte is 0x43;
 * getCMDName adds only a stop label.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class WindowSlidingCMD extends DeviceCMD {
    public static final byte STOP = 3;

    public static final byte CURTAIN_OPEN_BU = 17;
    public static final byte CURTAIN_OPEN_SA = 18;

    public static final byte CURTAIN_CLOSE_BU = 33;
    public static final byte CURTAIN_CLOSE_SA = 34;

    /**
     * SET_LOCATION (2) gets the base off label, while SET_TIMER, SET_GRADE and the curtain
     * open/close codes get an empty string. SYNC_TIME has the same value as DeviceCMD.SYS_TIME.
     */
    public static final byte SET_LOCATION = 2;
    public static final byte SET_TIMER = 4;
    public static final byte SET_GRADE = 7;
    public static final byte SYNC_TIME = (byte) 0xFB;

    @Override
    public String getCMDName(int language, int CMD) {
        String CMDName;
        if (language == 0) {
            switch (CMD) {
                case STOP:
                    CMDName = "停止";
                    break;
                default:
                    CMDName = super.getCMDName(language, CMD);
                    break;
            }
        } else {
            switch (CMD) {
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
