package com.ixdelor.ismartandroid2.remoteControlService.ifttt;

import com.ixdelor.ismartandroid2.utils.PublishHelper;

/**
 * Automations kept in the cloud: the requests go to the cloud's data server.
 */
public class CloundServer extends BaseServer {

    @Override
    public String serverUrl(String server) {
        return PublishHelper.getDataServerUrl();
    }
}
