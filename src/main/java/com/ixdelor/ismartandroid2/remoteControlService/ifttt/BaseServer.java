package com.ixdelor.ismartandroid2.remoteControlService.ifttt;

import java.util.HashMap;
import java.util.Map;

/**
 * Where an automation (IFTTT) request goes: the cloud, or the intel-box gateway's own API. The
 * request fields are set once and sent as they stand.
 */
public abstract class BaseServer {
    private Map<String, String> mParams = new HashMap<String, String>();

    /** The base URL, ending in "/", for the given server (a gateway mac for the gateway). */
    public abstract String serverUrl(String server);

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    public Map<String, String> getParams() {
        return mParams;
    }
}
