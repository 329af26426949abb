package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.PIREnvironmentStatus;

/**
 * Motion-and-environment sensor (type 48, version 16): its status replies carry temperature,
 * humidity, illumination and the motion flag (see PIREnvironmentStatus).
 */
public class PIREnvironment extends SmartDevice<PIREnvironmentStatus> {

    public PIREnvironment(String mac, String gwMAC) {
        super(48, 16, mac, gwMAC);
    }

    /**
     * A null status goes to callbackFail, like Environment.
     */
    @Override
    public void callbackSuccess(PIREnvironmentStatus obj) {
        if (obj == null) {
            callbackFail(obj);
            return;
        }
        status = obj;
        if (callbackInterface != null)
            callbackInterface.onSuccess(obj);
        addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
    }

    @Override
    public void callbackFail(PIREnvironmentStatus obj) {
        if (callbackInterface != null)
            callbackInterface.onFail(obj);
        if (obj != null)
            addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
    }
}
