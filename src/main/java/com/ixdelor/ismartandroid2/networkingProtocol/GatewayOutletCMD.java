/*
 * Labels commands for the gateway outlet, which DeviceCMD.getDeviceCMD returns for device type 0,
 * and defines its switch, timer and device-find codes. Only the two secondary-switch codes get
 * labels of their own; the rest go to DeviceCMD.getCMDName.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class GatewayOutletCMD extends DeviceCMD {

    /**
     * Main-switch codes 0x21 and 0x22 are not in the label switch, and the base only knows 1 and
     * 2, so they come back as an empty string.
     */
    public static final byte GATEWAY_OUTLET_TURN_ON_MAIN_SWITCH = 0x21;
    public static final byte GATEWAY_OUTLET_TURN_OFF_MAIN_SWITCH = 0x22;
    public static final byte GATEWAY_OUTLET_TURN_ON_SECONDARY_SWITCH = 0x23;
    public static final byte GATEWAY_OUTLET_TURN_OFF_SECONDARY_SWITCH = 0x24;

    public static final byte GATEWAY_OUTLET_TAKE_BACK_MAIN_SWITCH = 0x31;
    public static final byte GATEWAY_OUTLET_TAKE_BACK_SECONDARY_SWITCH = 0x32;

    /**
     * These timer codes and the device-find codes below are not labelled either; each yields an
     * empty string from getCMDName.
     */
    public static final byte GATEWAT_OUTLET_QUERY_TIMER = 0x42;
    public static final byte GATEWAT_OUTLET_SET_TIMER = 0x43;
    public static final byte GATEWAT_OUTLET_TIMER_BACK = 0x54;

    public static final byte GATEWAT_OUTLET_OPEN_DEVICE_FIND = 0x44;
    public static final byte GATEWAT_OUTLET_CLOSE_DEVICE_FIND = 0x45;
    public static final byte GATEWAT_OUTLET_DEVICE_ALREAD_FOUND_BACK = 0x46;
    public static final byte GATEWAT_OUTLET_QUERY_DEVICE_ALREAD_FOUND = 0x47;

    @Override
    public String getCMDName(int language, int CMD) {
        String CMDName;
        if (language == 0) {
            switch (CMD) {
                case GATEWAY_OUTLET_TURN_ON_SECONDARY_SWITCH:
                    CMDName = "打开分开关";
                    break;
                case GATEWAY_OUTLET_TURN_OFF_SECONDARY_SWITCH:
                    CMDName = "关闭分开关";
                    break;
                default:
                    CMDName = super.getCMDName(language, CMD);
                    break;
            }
        } else {
            switch (CMD) {
                // The English branch mirrors the Chinese one case for case and also defers unnamed
                // codes to the base.
                case GATEWAY_OUTLET_TURN_ON_SECONDARY_SWITCH:
                    CMDName = "turn on branch";
                    break;
                case GATEWAY_OUTLET_TURN_OFF_SECONDARY_SWITCH:
                    CMDName = "turn off branch";
                    break;
                default:
                    CMDName = super.getCMDName(language, CMD);
                    break;
            }
        }
        return CMDName;
    }
}
