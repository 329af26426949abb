/*
 * Supplies default on, off and query dispatch for devices, plus the bookkeeping done on each
 * response. turnOn and turnOff send over netService with sequence numbers drawn from seqH or
 * offSeqH. setCMD later compares the upper bits of a response's seq with those two values to tell
 * which command it answers, updates the gateway's device list and sets func.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

import java.util.Map;

public abstract class SmartDevice<T extends Status> extends AbstarctDevice<T> {
    /**
     * A second sequence group, so setCMD can tell off replies apart from on replies.
     */
    protected int offSeqH = netService.getSeqH();

    public SmartDevice(int deviceType, int deviceVersion, String deviceMac, String gatewayMac) {
        super(deviceType, deviceVersion, deviceMac, gatewayMac);
    }

    public int turnOn(int index) {
        int seq = netService.getSeq(seqH);
        sendCMD(false, (byte) 0x01, seq, data, null);
        return seq;
    }

    public int turnOff(int index) {
        int seq = netService.getSeq(offSeqH);
        sendCMD(false, (byte) 0x02, seq, data, null);
        return seq;
    }

    /**
     * para is an optional decimal index: null or empty means 0, and non-numeric text throws
     * NumberFormatException. Any func other than 1, 2 or -1 returns 0 without sending.
     */
    public int executeCMD(int func, String para) {
        int index = 0;
        switch (func) {
            case 1:
                if (para != null && !para.equals(""))
                    index = Integer.parseInt(para);
                return turnOn(index);
            case 2:
                if (para != null && !para.equals(""))
                    index = Integer.parseInt(para);
                return turnOff(index);
            case -1:
                return queryStatus();
            default:
                break;
        }
        return 0;
    }

    protected void setCMD(Status status) {
        // The tag is seq shifted right by 8. For example, seq 0x0305 gives tag 3, which counts as
        // an on reply only if seqH is 3.
        int curDeviceTag = status.getSeq() >> 8;
        GatewayStatus gatewayStatus = netService.getGatewayStatus(gw);
        if (gatewayStatus != null) {
            Map<String, GatewayResponse.DeviceIndexStatus> devicesStatus = gatewayStatus.getDeviceList();
            // func 0 removes this device's entry, keyed by its lowercased short MAC. Otherwise the
            // entry is replaced using the reply's status byte. The map is left alone when gw has
            // no GatewayStatus.
            if (status.getFunc() == 0) {
                devicesStatus.remove(ConvertUtils.getShortMac(deviceMac).toLowerCase());
            }
            else if (curDeviceTag == seqH) {
                GatewayResponse.DeviceIndexStatus indexStatus = new GatewayResponse.DeviceIndexStatus(deviceMac, (byte) deviceType, (byte) status.getStatus(), (byte) 1);
                String shortMac = ConvertUtils.getShortMac(deviceMac).toLowerCase();
                devicesStatus.put(shortMac, indexStatus);
            }
            else if (curDeviceTag == offSeqH) {
                String shortMac = ConvertUtils.getShortMac(deviceMac).toLowerCase();
                GatewayResponse.DeviceIndexStatus indexStatus = new GatewayResponse.DeviceIndexStatus(deviceMac, (byte) deviceType, (byte) status.getStatus(), (byte) 1);
                devicesStatus.put(shortMac, indexStatus);
            }
        }
        // func is rewritten even when the gateway lookup returned null.
        if (curDeviceTag == seqH)
            status.setFunc(1);
        else if (curDeviceTag == offSeqH)
            status.setFunc(2);
    }

    @Override
    public void callbackSuccess(T obj) {
        // setCMD runs first, so the stored status already has its func corrected.
        setCMD(obj);
        status = obj;
    }

    @Override
    public void callbackFail(T obj) {
        setCMD(obj);
    }

}
