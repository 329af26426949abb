package com.ixdelor.ismartandroid2.device;

/**
 * Desc 电视盒子: IR remote of type 0xF420 (the IR box sends its learned or library codes).
 */
public class TVBOX extends IRemoteBase {
    public TVBOX(String mac, String gw) {
        super(0xF420, 0, mac, gw);
    }
}
