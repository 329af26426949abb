/*
 * Builds the local-network base URL for a gateway, which it looks up by its MAC through
 * GatewayManager.
 */
package com.ixdelor.ismartandroid2.remoteControlService.ifttt;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.controlService.GatewayManager;

public class IntelGatewayServer extends BaseServer{

    @Override
    public String serverUrl(String server) {
        // 获取本地URL
        return localGatewayUrl(server);
    }

    private String localGatewayUrl(String mac) {
        String ip = "127.0.0.1";
        // 获取网关状态，在线时使用其本地IP
        GatewayStatus gatewayStatus = GatewayManager.getInstance().getGatewayStatus(mac);
        if (gatewayStatus != null) {
            // Only online status 1 uses the gateway's local IP; a null status or any other value
            // keeps 127.0.0.1.
            if (gatewayStatus.getOnlineStatus() == 1) {
                ip = gatewayStatus.getLocalIP();
            }
        }
        GLog.i("IntelGatewayServer", "ip:" + ip);
        return ipToUrl(ip, Integer.getInteger("ismart.ifttt.port", 86));
    }

    private String ipToUrl(String ip, int port) {
        // 基于本地ip和端口生成请求URL
        return "http://" + ip + ":" + port + "/";
    }
}
