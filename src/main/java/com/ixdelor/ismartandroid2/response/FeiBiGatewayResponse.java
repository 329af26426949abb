/*
 * Decodes a gateway reply packet into a result status, a command byte, a reply code, an 8-byte
 * device MAC as hex text and a device status. The constructor treats func 0 as failure with status
 * 0. Otherwise it keeps the raw payload and lets explainData branch on the func code, and cmdSeq
 * records which branch ran.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class FeiBiGatewayResponse extends Status {
    private static final long serialVersionUID = 1750160747276759879L;
    private byte cmd;
    private int replay;
    private String longMac = "";
    private int cmdSeq;

    public int getCmdSeq() {
        return cmdSeq;
    }

    public int getReplay() {
        return replay;
    }

    public void setReplay(int replay) {
        this.replay = replay;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    private int deviceStatus;

    public FeiBiGatewayResponse(Packet pk) {
        super(pk);
        try {
            // 判断Func为0时，使用回调失败函数，否则使用回调成功函数
            if (pk.getFunc() == 0x00) {
                GLog.d("CallbackManager", "FeiBiGatewayResponse 回调失败函数 seq:"+ seq);
                this.status = 0;
            } else {
                // No status is set on this path; explainData sets 1 or 2, and a func or first byte
                // it does not handle leaves status as the superclass constructor set it.
                GLog.d("CallbackManager", "FeiBiGatewayResponse 回调成功函数 seq:"+ seq);
                data = pk.getData();
                explainData(pk);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 打印解析数据异常的函数
            GLog.d("CallbackManager", "FeiBiGatewayResponse 解析数据出错 seq:"+ seq);
        }
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public String getLongMac() {
        return longMac;
    }

    public void setLongMac(String longMac) {
        this.longMac = longMac;
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }
    private static final  String TAG="FeiBiGatewayResponse";
    private void explainData(Packet pkt) {
        byte[] arr = pkt.getData();
        // arr[0] is read before branching, so an empty payload throws here and the constructor
        // catches it.
        GLog.i(TAG, "func:"+pkt.getFunc()+"------arr[0]:" + arr[0]);
        switch (pkt.getFunc()) {
            // func -2 is a short acknowledgement: byte 0 is the result (0 gives status 2, 1 gives
            // status 1), byte 1 the command, and byte 2 the reply, read as unsigned.
            case -2:
                switch (arr[0]) {
                    case 0x00:
                        this.status = 2;
                        break;
                    case 0x01:
                        this.status = 1;
                        break;
                }
                cmd = arr[1];
                replay = arr[2] & 0x000000ff;
                cmdSeq = 0;
                break;
            // func 1 adds bytes 3 to 10 as the MAC and byte 11 as the device state, so it needs 12
            // bytes.
            case 1:
                switch (arr[0]) {
                    case 0x00:
                        this.status = 2;
                        break;
                    case 0x01:
                        this.status = 1;
                        break;
                }
                cmd = arr[1];
                replay = arr[2] & 0x000000ff;
                byte[] lockmac = new byte[8];
                System.arraycopy(arr, 3, lockmac, 0, lockmac.length);
                longMac = byteArrayToHexString2(lockmac);

                // arr[11] is signed, so 0x01 to 0x7F give deviceStatus 1, while 0 and 0x80 to 0xFF
                // give 2.
                if (arr[11] > 0) {
                    deviceStatus = 1;
                } else {
                    deviceStatus = 2;
                }
                cmdSeq = 1;
                break;
        }
    }

    /**
     * Formats each byte as two lowercase hex digits joined by dashes, e.g. {0x0A, 0xFF} gives
     * "0a-ff"; null input returns null and an empty array returns an empty string.
     */
    public static String byteArrayToHexString2(byte[] addr) {
        String end = null;
        if (addr != null) {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < addr.length; i++) {
                int v = addr[i] & 0xff;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    sb.append(0);
                }
                sb.append(hv);
                if (i < addr.length - 1) {
                    sb.append("-");
                }
            }
            end = sb.toString();
        }
        return end;
    }
}
