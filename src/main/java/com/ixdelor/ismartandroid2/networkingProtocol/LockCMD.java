/*
 * Lock command codes, with a getCMDName that reuses the base on/off labels.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class LockCMD extends DeviceCMD {

    /**
     * These hide DeviceCMD.TURN_ON and TURN_OFF inside this class, which is why the override names
     * DeviceCMD.TURN_ON explicitly; 0x48 and 0x49 themselves get an empty label from the base.
     */
    public static final byte TURN_ON = 0x48;

    public static final byte TURN_OFF = 0x49;

    public static final int SMART_LOCK_OPEN_LIMIT = 3;

    public static final int PERMISSION_ONCE = 4;
    public static final int PERMISSION_PERMANENCE = 5;
    public static final int PERMISSION_LIMIT = 6;

    public static final int READ_STATUS = 8;
    public static final int READ_OPEN_RECORD = 9;

    public static final int FORTIFICATION = 12;

    @Override
    public String getCMDName(int language, int CMD) {
        if (CMD == SMART_LOCK_OPEN_LIMIT) {
            CMD = DeviceCMD.TURN_ON;
        }
        return super.getCMDName(language, CMD);
    }
}
