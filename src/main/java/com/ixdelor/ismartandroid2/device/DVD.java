package com.ixdelor.ismartandroid2.device;

/**
 * Desc DVD机: IR remote of type 0xF320 (the IR box sends its learned or library codes).
 */
public class DVD extends IRemoteBase {
    public DVD(String mac, String gw) {
        super(0xF320, 0, mac, gw);
    }
}
