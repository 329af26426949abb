package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.Device;

/**
 * One tile of the add-device grid: the device (deviceMap), which of its keys the tile stands for
 * (switchNum), and the key's own name, or null to show the device's name.
 */
public class DeviceStatus {

    public int switchNum;
    public Device deviceMap;
    public String name;

    public DeviceStatus(int switchNum, Device deviceMap, String name) {
        this.switchNum = switchNum;
        this.deviceMap = deviceMap;
        this.name = name;
    }
}
