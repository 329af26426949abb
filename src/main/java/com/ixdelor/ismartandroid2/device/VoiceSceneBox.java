package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.VoiceSceneBoxResponse;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;

/**
 * Voice scene box (type 99). Set-up runs in three steps, each answered with its own func (see
 * VoiceSceneBoxResponse): the status query answers -2 with the number of orders, 0x30 answers the
 * comma-separated order list, 0x31 sets the configured user and answers it back.
 */
public class VoiceSceneBox extends SmartDevice<VoiceSceneBoxResponse> {
    private static final String TAG = "VoiceSceneBox";

    public VoiceSceneBox(String mac, String gwMAC) {
        super(99, 0, mac, gwMAC);
    }

    /**
     * 查询支持的语音命令数量 (status query, answered with func -2)
     */
    public int queryOrdersNumber() {
        int seq = netService.getSeq(seqH);
        sendCMD(false, (byte) 0xFF, seq, null, null);
        return seq;
    }

    /**
     * 查询支持的语音命令列表 (answered with func 0x30)
     */
    public int querySupportOrders() {
        int seq = netService.getSeq(seqH);
        sendCMD(false, (byte) 0x30, seq, null, null);
        return seq;
    }

    /**
     * 配置用户: UTF-8 text followed by its 8-bit byte sum, like the box's own replies.
     */
    public int setConfigUser(String user) {
        byte[] name;
        try {
            name = (user == null ? "" : user).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            name = new byte[0];
        }
        byte[] sendData = new byte[name.length + 1];
        System.arraycopy(name, 0, sendData, 0, name.length);
        for (int i = 0; i < name.length; i++) {
            sendData[name.length] += name[i];
        }
        GLog.d(TAG, "setConfigUser:" + user);
        int seq = netService.getSeq(seqH);
        sendCMD(false, (byte) 0x31, seq, sendData, null);
        return seq;
    }

    @Override
    public void callbackSuccess(VoiceSceneBoxResponse obj) {
        if (obj == null || obj.getStatus() == 0) {
            callbackFail(obj);
            return;
        }
        status = obj;
        if (callbackInterface != null)
            callbackInterface.onSuccess(obj);
        addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
    }

    @Override
    public void callbackFail(VoiceSceneBoxResponse obj) {
        if (callbackInterface != null)
            callbackInterface.onFail(obj);
        if (obj != null)
            addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
    }
}
