package com.ixdelor.ismartandroid2.device;

/**
 * Desc 风扇: IR remote of type 0xF520 (the IR box sends its learned or library codes).
 */
public class Fan extends IRemoteBase {
    public Fan(String mac, String gw) {
        super(0xF520, 0, mac, gw);
    }
}
