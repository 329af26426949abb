/*
 * Drives an infrared remote box by turning IR codes into byte payloads and sending them through
 * sendCMD, with a sequence number from netService, then relays replies to the listener. sendIRKey
 * and sendIRCmd(int,String,int) choose the encoding from the code type. Type 2 goes through
 * explainHxwData, which builds a fixed 10-byte frame for one button. Every other type sends the
 * code's bytes as converted by ConvertUtils. The learning commands carry no payload, and
 * subclasses can override getKeyPosition to choose which two bytes of a code each button sends.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class IRemoteBase extends AbstarctDevice<Status> {
    private static final String TAG = "IRemoteBase";

    public IRemoteBase(int deviceType, int ver, String mac, String gw) {
        super(deviceType, ver, mac, gw);
        this.deviceType = deviceType;
        this.deviceMac = mac;
        this.ver = ver;
        this.deviceMac = mac;
    }

    /**
     * Sends function 1 with no payload and returns true whatever the outcome, so the result says
     * nothing about delivery; exitLearningCMD sends function 3 the same way.
     */
    public boolean sendLearningCMD() {
        byte fun = 1;
        GLog.d(TAG, "DEVICEVERSION " + getDeviceVersion());
        int seq = netService.getSeq(seqH);
        sendCMD(true, fun, seq, null, null);
        return true;
    }

    public void exitLearningCMD() {
        byte fun = 3;
        // Any exception from sending is printed and swallowed, so callers get no failure signal.
        try {
            GLog.d("coco", "DEVICEVERSION " + getDeviceVersion());
            int seq = netService.getSeq(seqH);
            sendCMD(false, fun, seq, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int sendIRKey(IRKey key) {
        return sendIRCmd(key.getName(), key.getCode(), key.getCodeType());
    }

    /**
     * Code type 2 uses the per-button frame from explainHxwData with function 20. Every other type
     * sends the raw code bytes: type 3 with function 20, and types 0, 1 or any unknown type with
     * function 4.
     */
    public int sendIRCmd(int key, String irdata, int type) {
        switch (type) {
            case 2:
                return sendIRCmd(key, irdata);
            default:
                return sendIRCmd(irdata, type);
        }
    }

    protected int sendIRCmd(int btnTag, String irdata) {
        GLog.v(TAG, "irdata:" + irdata);
        byte func = 20;

        return sendCMD(explainHxwData(btnTag, irdata), func);
    }

    protected int sendIRCmd(String ircode, int type) {
        byte func;
        switch (type) {
            case 0:
            case 1:
                func = 4;
                break;
            case 3:
                func = 20;
                break;
            default:
                func = 4;
                break;
        }
        // A null code returns 0 without sending, the same value sendCMD gives for an empty
        // payload.
        if (ircode == null)
            return 0;
        byte[] byteCmd = ConvertUtils.boxAddrStringToByteArray(ircode);
        return sendCMD(byteCmd, func);
    }

    /**
     * Returns the sequence number used, or 0 when the payload is null or empty and nothing is
     * sent, so callers can treat 0 as not sent.
     */
    protected int sendCMD(byte[] byteCmd, byte func) {
        if (byteCmd == null || byteCmd.length == 0)
            return 0;
        GLog.v(TAG, "byteCmd:" + byteCmd.length);
        String str = "";
        for (int i = 0; i < byteCmd.length; i++) {
            str += byteCmd[i] + " ";
        }
        GLog.v(TAG, "Send:" + str);
        GLog.d(TAG, "func " + func);
        GLog.d(TAG, "seqH " + seqH);
        int seq = netService.getSeq(seqH);
        GLog.d(TAG, "seq " + seq);
        sendCMD(false, func, seq, byteCmd, null);
        return seq;
    }

    /**
     * Builds a 10-byte frame. Byte 0 is 0x30 and byte 1 is 0. Byte 2 is the code's first byte.
     * Bytes 3-4 are the two code bytes starting at index keyPosition*2+1. Bytes 5-8 are the code's
     * last four bytes. Byte 9 is the low 8 bits of the sum of bytes 0-8. Returns null if the code
     * has fewer than 4 bytes or the key's two bytes lie past its end.
     */
    protected byte[] explainHxwData(int btnTag, String irdata) {
        byte[] arr = new byte[10];
        arr[0] = (byte) 0x30;
        arr[1] = (byte) 0x00;

        byte[] data = ConvertUtils.boxAddrStringToByteArray(irdata);
        if (data == null || data.length < 4)
            return null;
        arr[2] = data[0];
        int keyPostion = getKeyPosition(btnTag);
        // Example: with keyPosition 0 and a 4-byte code, 0*2+3 = 3 <= 4, so data[1..2] go to bytes
        // 3-4 and data[0..3] to bytes 5-8; keyPosition 1 needs at least 5 bytes.
        if (keyPostion * 2 + 3 <= data.length) {
            System.arraycopy(data, keyPostion * 2 + 1, arr, 3, 2);
            System.arraycopy(data, data.length - 4, arr, 5, 4);
            int selfCheck = 0;
            // Bytes are summed as signed values, but truncating to a byte keeps the same low 8
            // bits an unsigned sum would give.
            for (int i = 0; i < arr.length - 1; i++) {
                selfCheck += arr[i];
            }
            arr[9] = (byte) selfCheck;
            return arr;
        } else
            return null;
    }

    /**
     * Maps every button to position 0 by default; an override picks another two-byte slot in the
     * code.
     */
    protected int getKeyPosition(int btnTag) {
        return 0;
    }

    public void setTemprature(int tag) {

    }

    /**
     * Notifies the listener first, then stores the reply's JSON under its sequence number with a
     * success flag; a null reply still reaches the listener but stores nothing.
     */
    public void callbackSuccess(Status obj) {
        if (callbackInterface != null) {
            callbackInterface.onSuccess(obj);
        }
        if (obj != null) {
            addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
        }
    }

    /**
     * Same as callbackSuccess, but the reply is recorded with a false flag.
     */
    public void callbackFail(Status obj) {
        if (callbackInterface != null) {
            callbackInterface.onFail(obj);
        }
        if (obj != null) {
            addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
        }
    }

    /**
     * Points this remote at another box by taking that box's address and version; the device type
     * stays unchanged.
     */
    public void setIRBox(DeviceInfo box) {
        deviceMac = box.getAddr();
        ver = box.getVer();
    }
}
