package com.ixdelor.ismartandroid2.device;

/**
 * Desc 投影仪: IR remote of type 0xF920 (the IR box sends its learned or library codes).
 */
public class Projector extends IRemoteBase {
    public Projector(String mac, String gw) {
        super(0xF920, 0, mac, gw);
    }
}
