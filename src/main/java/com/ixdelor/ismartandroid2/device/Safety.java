/*
 * Drives a security device two ways. A periodic timer task sends a fixed 31-byte frame over
 * netService, while queryStatus, turnOn and turnOff go through RemoteUserService HTTP calls and
 * report back through callbackInterface as SafetyMatchResponse objects. HTTP failures and
 * unparsable replies are turned into responses rather than thrown. turnOn and turnOff store the
 * command in lastCmd before the request, and the shared httpHandler reads it when the reply
 * arrives to fill in func.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.response.SafetyMatchResponse;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.TimerTask;

public class Safety extends SmartDevice<SafetyMatchResponse> {

    /**
     * Bytes parsed from the gatewayMac constructor argument. When that argument is null this stays
     * null, and the timer frame leaves bytes 3 onward at zero.
     */
    private byte[] bindDeviceMac;
    /**
     * Set to 1 by turnOn and 2 by turnOff, and 0 before either runs. httpHandler reads it when a
     * reply arrives, so every reply reports the command issued most recently.
     */
    private int lastCmd;

    public Safety(int deviceType, int deviceVersion, String deviceMac, String gatewayMac) {
        super(deviceType, deviceVersion, deviceMac, gatewayMac);
        if (gatewayMac != null)
            bindDeviceMac = ConvertUtils.boxAddrStringToByteArray(gatewayMac);
    }

    @Override
    protected TimerTask createTimeTask() {
        // Rebuilds the shared data frame each time a task is created. bindDeviceMac is copied from
        // byte 3, so it must fit in the 28 remaining bytes or arraycopy throws.
        data = new byte[31];
        data[0] = (byte) deviceType;
        data[1] = (byte) getDeviceVersion();
        data[2] = -4;
        if (bindDeviceMac != null)
            System.arraycopy(bindDeviceMac, 0, data, 3, bindDeviceMac.length);
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                // Skips the send while no device MAC is known; each run draws a fresh sequence
                // number from seqH.
                if (Safety.this.getDeviceMac() != null)
                    sendCMD(false, (byte) 0x01, netService.getSeq(seqH), data, null);
            }
        };
        return timerTask;
    }

    @Override
    public int queryStatus() {
        String[] gatewayInfors = new String[] {
            gw
        };
        RemoteUserService.getSecurityStatus(gatewayInfors, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int errCode, String date) {
                try {
                    JSONObject resJson = JSONObject.parseObject(date);
                    boolean result;
                    SafetyMatchResponse status = new SafetyMatchResponse(null);
                    status.setMac(deviceMac);
                    boolean realLock = false;
                    // The status ends up 1 when the entry matching gw has enable 1, and 2 for any
                    // other enable value or when no entry matches. It is 0 when result is false.
                    if ((result = resJson.getBoolean("result"))) {
                        JSONArray gatewayStatusList = resJson.getJSONArray("value");
                        for (int j = 0; j < gatewayStatusList.size(); j++) {
                            JSONObject gatewayMap = gatewayStatusList.getJSONObject(j);
                            String eachGatewayMac = gatewayMap.getString("gatewayMac");
                            // If several entries match gw, the last one decides realLock.
                            if (eachGatewayMac.equalsIgnoreCase(gw)) {
                                int lockStatus = gatewayMap.getInteger("enable");
                                if (lockStatus == 1)
                                    realLock = true;
                                else
                                    realLock = false;
                            }
                        }
                        if (callbackInterface != null) {
                            status.setStatus(realLock ? 1 : 2);
                            callbackInterface.onSuccess(status);
                        }
                        // Returning here means the status-0 path below runs only when result is
                        // false.
                        return;
                    }
                    if (callbackInterface != null) {
                        status.setStatus(0);
                        callbackInterface.onSuccess(status);
                    }
                }
                catch (JSONException e) {
                    // A reply that is not valid JSON is reported through onSuccess with status 0,
                    // the same as a false result.
                    e.printStackTrace();
                    if (callbackInterface != null) {
                        SafetyMatchResponse status = new SafetyMatchResponse(null);
                        status.setMac(deviceMac);
                        status.setStatus(0);
                        callbackInterface.onSuccess(status);
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0, String response) {
                // Transport failures also go to onSuccess, not onFail, with status 0.
                if (callbackInterface != null) {
                    SafetyMatchResponse status = new SafetyMatchResponse(null);
                    status.setMac(deviceMac);
                    status.setStatus(0);
                    callbackInterface.onSuccess(status);
                }
            }
        });
        // Returns before the HTTP reply; the real result arrives later through callbackInterface.
        return 0;
    }

    public void startMatch() {
        startStatus();
    }

    public void stopMatch() {
        stopStatus();
    }

    @Override
    public void callbackSuccess(SafetyMatchResponse obj) {
        // Overrides SmartDevice.callbackSuccess without calling setCMD, so the gateway device list
        // and the stored status are left untouched. The response is still recorded as a success
        // with addResponse.
        GLog.v("Safety", "callbackSuccess");
        if (callbackInterface != null)
            callbackInterface.onSuccess(obj);
        addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
    }

    @Override
    public void callbackFail(SafetyMatchResponse obj) {
        // Forwards to onFail, then records the response with addResponse flagged false.
        if (callbackInterface != null)
            callbackInterface.onFail(obj);
        addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
    }

    @Override
    public int turnOn(int index) {
        lastCmd = 1;
        // turnOn draws its sequence from seqH and turnOff from offSeqH. The number is sent as a
        // string and also returned, so callers can match it against the seq in the reply.
        final int seq = netService.getSeq(seqH);
        RemoteUserService.setSecurityDeviceStatus(gw, true, String.valueOf(seq), httpHandler);
        return seq;
    }

    @Override
    public int turnOff(int index) {
        lastCmd = 2;
        final int seq = netService.getSeq(offSeqH);
        RemoteUserService.setSecurityDeviceStatus(gw, false, String.valueOf(seq), httpHandler);
        return seq;
    }

    /**
     * Shared by turnOn and turnOff. A true result calls onSuccess with the seq echoed in the
     * reply, or 0 if the field is absent. A false result, bad JSON or a transport failure calls
     * onFail. Every response carries deviceMac, with lastCmd as its func.
     */
    private AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int errCode, String response) {
            try {
                JSONObject resJson = JSONObject.parseObject(response);
                SafetyMatchResponse status = new SafetyMatchResponse(null);
                status.setMac(deviceMac);
                status.setFunc(lastCmd);
                boolean result;
                if ((result = resJson.getBoolean("result"))) {
                    int mySeq = resJson.getIntValue("seq");
                    status.setSeq(mySeq);
                    if (callbackInterface != null)
                        callbackInterface.onSuccess(status);
                }
                else {
                    if (callbackInterface != null)
                        callbackInterface.onFail(status);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                SafetyMatchResponse status = new SafetyMatchResponse(null);
                status.setFunc(lastCmd);
                status.setMac(deviceMac);
                if (callbackInterface != null)
                    callbackInterface.onFail(status);
            }
        }

        @Override
        public void onFailure(Throwable arg0, String response) {
            SafetyMatchResponse status = new SafetyMatchResponse(null);
            status.setFunc(lastCmd);
            status.setMac(deviceMac);
            if (callbackInterface != null)
                callbackInterface.onFail(status);
        }
    };
}
