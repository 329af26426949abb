/*
 * Handles status replies for an environment device: each reply is passed to the callback listener
 * and stored by sequence with its success flag.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.EnvironmentStatus;

public class Environment extends SmartDevice<EnvironmentStatus> {

    private static final String TAG = "Environment";

    public Environment(String mac, String gwMAC) {
        super(48, 0, mac, gwMAC);
    }

    @Override
    public void callbackSuccess(EnvironmentStatus obj) {
        // A null success is turned into a failure, which notifies the listener but stores nothing.
        if (obj == null)
            callbackFail(obj);
        else {
            if (callbackInterface != null)
                callbackInterface.onSuccess(obj);
            if (obj != null)
                addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
        }
    }

    @Override
    public void callbackFail(EnvironmentStatus obj) {

        if (callbackInterface != null)
            callbackInterface.onFail(obj);

        if (obj != null) {
            addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
        }
    }

}
