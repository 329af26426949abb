/*
 * Maps a server type code to a BaseServer: 1 gives an IntelGatewayServer for the gateway's local
 * address, and any other value gives a CloundServer.
 */
package com.ixdelor.ismartandroid2.remoteControlService.ifttt;

/**
 * Server创建工厂
 */
public class IFTTTServerFactory {
    private static final int CLOUND_SERVER=0; // 云端Server
    private static final int INTEL_GATEYAY_SERVER=1; // 本地网关Server

    public static BaseServer createServer(int serverType) {
        BaseServer server;
        switch (serverType) {
            case INTEL_GATEYAY_SERVER:
                //本地网关，使用本地URL
                 server= new IntelGatewayServer();
                break;
            case CLOUND_SERVER:
            // Unknown codes fall through to here, so callers never get null.
            default:
                //默认使用远程url
                server= new CloundServer();
                break;
        }
        return server;
    }
}
