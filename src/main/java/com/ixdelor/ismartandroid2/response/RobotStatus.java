/*
 * Captures a robot packet's source IP string and its source MAC, converted to text, in the
 * constructor; nothing else is decoded.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

public class RobotStatus extends Status {

    private String ip;

    public RobotStatus(Packet p) {
        super(p);
        ip = p.getSrcIPString();
        mac = ConvertUtils.boxAddrByteArrayToString(p.getSrcMac());
    }

    public String getIp() {
        return ip;
    }
}
