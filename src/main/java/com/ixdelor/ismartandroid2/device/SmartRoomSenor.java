/*
 * Sends numbered query and configuration commands to a room sensor through sendCMD, each with a
 * fresh sequence from seqH and an optional payload. Replies come back through callbackSuccess,
 * which treats a null response or status 0 as a failure. Successes and failures are forwarded to
 * callbackInterface and, when not null, recorded with addResponse.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.SmartRoomSenorResponse;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SmartRoomSenor extends SmartDevice<SmartRoomSenorResponse> {

    public SmartRoomSenor(String deviceMac, String gatewayMac) {
        super(0x64, 0x00, deviceMac, gatewayMac);
    }

    /*
     * 获取用户信息
     */
    public void getUserInfo() {
        int seq = netService.getSeq(seqH);
        sendCmd(seq, (byte) 0x21, null);
    }

    /*
     * 配置user信息
     */
    public void configUserInfo(byte[] config) {
        int seq = netService.getSeq(seqH);
        sendCmd(seq, (byte) 0x22, config);
    }

    /*
     * 获取场景名
     */
    public void getSceneNames() {
        int seq = netService.getSeq(seqH);
        sendCmd(seq, (byte) 0x31, null);
    }

    /*
     * 获取场景配置信息
     */
    public void getSceneConfigs() {
        int seq = netService.getSeq(seqH);
        sendCmd(seq, (byte) 0x24, null);
    }

    /*
     * 配置场景信息
     */
    public void configScenes(List<String> list) {
        // The sequence is drawn even when list is null, in which case nothing is sent.
        int seq = netService.getSeq(seqH);
        String temp;
        byte[] sendData;
        if (list != null) {
            temp = "";
            for (int i = 0; i < list.size(); i++) {
                String tmp = list.get(i);
                // An entry that is a single space is sent as a NUL character instead.
                if (tmp.length() == 1 && tmp.equals(" ")) {
                    tmp = "\0";
                }
                // Every entry is followed by a comma, the last one included: entries a and a
                // single space become the bytes 61 2C 00 2C.
                temp += tmp;
                temp += ",";
            }
            try {
                byte[] userNameutf8 = temp.getBytes("UTF-8");
                sendData = new byte[userNameutf8.length + 1];
                System.arraycopy(userNameutf8, 0, sendData, 0, userNameutf8.length);
                // last byte holds the byte sum of the payload
                for (int i = 0; i < userNameutf8.length; i++) {
                    // For the bytes 61 2C 00 2C, the sum is 0xB9, wrapped to a byte. An empty list
                    // sends the single byte 0.
                    sendData[userNameutf8.length] += userNameutf8[i];
                }
                GLog.i("olife", "-----sum=" + sendData[userNameutf8.length]);
                sendCmd(seq, (byte) 0x25, sendData);
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 获取识别信息
     */
    public void getVoiceOrders() {
        int seq = netService.getSeq(seqH);
        sendCmd(seq, (byte) 0x51, null);
    }

    /*
     * 获取单个识别信息
     */
    public void getVoiceOrders(int line) {
        int seq = netService.getSeq(seqH);
        sendCmd(seq, (byte) (0x40 + (byte) line), null);
    }

    @Override
    public void callbackSuccess(SmartRoomSenorResponse obj) {
        // A null obj goes to callbackFail, which passes null to onFail and skips addResponse.
        if (obj == null || obj.getStatus() == 0) {
            callbackFail(obj);
            return;
        }
        if (callbackInterface != null)
            callbackInterface.onSuccess(obj);
        if (obj != null) {
            addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
        }
    }

    @Override
    public void callbackFail(SmartRoomSenorResponse obj) {
        if (callbackInterface != null)
            callbackInterface.onFail(obj);
        if (obj != null) {
            addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
        }
    }

    /**
     * Thin wrapper that fixes the first sendCMD argument to false and the last to null.
     */
    private void sendCmd(int seq, byte cmd, byte[] data) {
        sendCMD(false, cmd, seq, data, null);
    }

}
