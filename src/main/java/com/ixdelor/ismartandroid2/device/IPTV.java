package com.ixdelor.ismartandroid2.device;

/**
 * Desc IPTV: IR remote of type 0xFA20 (the IR box sends its learned or library codes).
 */
public class IPTV extends IRemoteBase {
    public IPTV(String mac, String gw) {
        super(0xFA20, 0, mac, gw);
    }
}
