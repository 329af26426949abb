/*
 * Controls a gateway in remote mode with four requests, each sent with the remote bytes and a
 * sequence from its own high-order group, allocated on first use. setCMD reads a reply's group as
 * (seq >> 8) & 0xff and sets its function to the matching request's command byte read as a signed
 * byte. Any other reply, such as a gateway report, gets -2. Replies to the wait-device request may
 * be answered at once with the Back command. Both callbacks call the superclass first, then also
 * store the reply by sequence and notify the listener.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.FeiBiGatewayResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class FeiBiGateway extends SmartDevice<FeiBiGatewayResponse> {
    private static final String TAG = "FeiBiGateway";
    private byte[] remote = { 0x03, 0x01 };
    public static byte Back = (byte) 0x99;
    /**
     * Static, so it is shared by every instance: it holds the full sequence of the last
     * wait-device reply answered with Back.
     */
    private static int callBackSeH;
    /**
     * Set on each getWaitDeviceResult call; setCMD measures the two-minute answer window from it.
     */
    private long SendTime;// 报文发送时间

    private int onlineDeviceSeH;
    private int gwResetSeH;
    private int waitDeviceSeH;
    private int toNetSeqH;

    public static int getCallBackSeH() {
        return callBackSeH;
    }

    public FeiBiGateway(String mac) {
        // The zero-filled MAC serves as both the device address and the gateway address.
        super(1, 0, ConvertUtils.macFillZero(mac), ConvertUtils.macFillZero(mac));
        setRemoteMode(true);

    }

    @Override
    protected void getStatusMethod(int seq) { // 获取网关状态
        // No status query is sent while the device MAC is null.
        if (getDeviceMac() == null || getDeviceMac() == null) {
            return;
        }
        sendCMD(false, (byte) 0xff, seq, null, remote);
        GLog.d("FeiBiGatewayResponse", "发送查询飞比网关");
    }

    /**
     * 0x9f 设置网关入网
     */
    public int requestGateToNetWork() {
        if (toNetSeqH == 0) {
            toNetSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(toNetSeqH);
        sendCMD(false, (byte) 0x9f, seq, null, remote);
        GLog.d("FeiBiGatewayResponse", "允许网关入网");
        return seq;
    }

    /**
     * 0x9e下发获取等待设备入网的结果
     */
    public int getWaitDeviceResult() {
        if (waitDeviceSeH == 0) {
            waitDeviceSeH = netService.getSeqH();
        }
        int seq = netService.getSeq(waitDeviceSeH);
        sendCMD(false, (byte) 0x9e, seq, null, remote);
        SendTime = System.currentTimeMillis();
        GLog.d("FeiBiGatewayResponse", "等待入网设备结果返回");
        return seq;
    }

    /**
     * 0x81请求网关下的在线设备
     */
    public int getOnlineDevice() {
        if (onlineDeviceSeH == 0) {
            onlineDeviceSeH = netService.getSeqH();
        }
        int seq = netService.getSeq(onlineDeviceSeH);
        sendCMD(false, (byte) 0x81, seq, null, remote);
        GLog.d("FeiBiGatewayResponse", "获取在线设备");
        return seq;
    }

    /**
     * 0xa1 复位网关，恢复出厂设置
     */
    public int GwReset() {
        if (gwResetSeH == 0) {
            gwResetSeH = netService.getSeqH();
        }
        int seq = netService.getSeq(gwResetSeH);
        byte[] cmdData = new byte[] { 0x55, (byte) 0xaa, 0x50 };
        sendCMD(false, (byte) 0xa1, seq, cmdData, remote);
        GLog.d("FeiBiGatewayResponse", "复位网关");
        return seq;
    }

    @Override
    public void callbackSuccess(FeiBiGatewayResponse obj) {
        super.callbackSuccess(obj);
        GLog.d("FeiBiGatewayResponse", "查到网关");
        if (obj != null) {
            addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
        }
        if (callbackInterface != null) {
            callbackInterface.onSuccess(obj);
        }

    }

    @Override
    public void callbackFail(FeiBiGatewayResponse obj) {
        super.callbackFail(obj);
        GLog.d("FeiBiGatewayResponse", "查询失败");
        if (callbackInterface != null)
            callbackInterface.onFail(obj);
        if (obj != null) {
            addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
        }

    }

    @Override
    protected void setCMD(Status ret) {
        super.setCMD(ret);

        int seqh = (ret.getSeq() >> 8) & 0xff;
        int ResCmd = ((FeiBiGatewayResponse) ret).getCmdSeq();
        if (seqh == toNetSeqH) {// 允许网关入网
            // Each function code is the request's command byte read as a signed byte: 0x9f is 159,
            // and 159 - 256 = -97.
            ret.setFunc(-97);
        } else if (seqh == waitDeviceSeH) {// 等待input入网结果
            ret.setFunc(-98);
        } else if (seqh == onlineDeviceSeH) {// 获取在线设备
            ret.setFunc(-127);
        } else if (seqh == gwResetSeH) {// 恢复出厂
            ret.setFunc(-95);
        } else {// 网关上报
            ret.setFunc(-2);
        }

        // 等待配对超时2分钟,并返回device信息给网关 ,自动回复
        if (seqh == waitDeviceSeH) {
            GLog.i("", "time;;;;;;SendTime:" + SendTime + "currentTimeMillis:" + System.currentTimeMillis() + ( System.currentTimeMillis()-SendTime<2*60*1000));
            // The reply is answered only when its getCmdSeq value is not 1 and it arrives less
            // than 120000 ms after the last wait-device send. For example, a reply arriving after
            // 90 s with value 0 is answered.
            boolean isTimesUp = ResCmd != 0x01 && ((System.currentTimeMillis() - SendTime) < 2 * 60 * 1000);
            if (isTimesUp) {
                callBackSeH = ret.getSeq();
                // Back (0x99) is sent with the reply's own sequence and without the remote bytes.
                sendCMD(false, FeiBiGateway.Back, ret.getSeq(), null, null);
            }
        }
    }

}
