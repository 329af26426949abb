/*
 * Door-opener command codes for device type 70, with a getCMDName that adds a stop label and
 * defers the rest to DeviceCMD.getCMDName.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class OpenDoorMachineCMD extends DeviceCMD {
    public static final byte CMD_RETURN = 0x05;

    /**
     * OPEN and CLOSE equal TURN_ON and TURN_OFF, so the base labels them; OPEN_AUTO (3) and
     * CMD_RETURN (5) get an empty string.
     */
    public static final byte OPEN = 0x01;
    public static final byte CLOSE = 0x02;

    public static final byte OPEN_AUTO = 0x03;
    public static final byte STOP = 0x04;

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
