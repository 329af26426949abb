// Stand-in for a mini (EllE) door bell on the phone's LAN (a device, not rebuilt): answers the EllE SDK stand-in's search while in setup mode and keeps the Wi-Fi it is given.
package com.evsabex.stub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One mini door bell, reached by the EllE SDK stand-in (com.zenbevan.EllESDK.EllESDK) through the
 * in-process list {@link #onLan()}. In setup mode (its own "EllE." hotspot) it answers a search
 * with its MAC, type and version; given a Wi-Fi name and password it keeps them and leaves setup
 * mode; asked for its Wi-Fi it reports the kept one.
 */
public class MiniDoorBellStandIn {
    private static final List<MiniDoorBellStandIn> LAN = new CopyOnWriteArrayList<>();

    public final long mac;
    public final byte type, ver;
    public volatile boolean setupMode = true;
    public volatile String ssid, password;

    public MiniDoorBellStandIn(long mac, int type, int ver) {
        this.mac = mac;
        this.type = (byte) type;
        this.ver = (byte) ver;
        LAN.add(this);
    }

    /** The bells the phone can reach. */
    public static List<MiniDoorBellStandIn> onLan() {
        return LAN;
    }

    public static MiniDoorBellStandIn find(long mac) {
        for (MiniDoorBellStandIn b : LAN) {
            if (b.mac == mac) {
                return b;
            }
        }
        return null;
    }

    /** Takes the home network; false (nothing kept) for an empty name. */
    public synchronized boolean setWifi(String name, String pwd) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        ssid = name;
        password = pwd == null ? "" : pwd;
        setupMode = false;
        return true;
    }
}
