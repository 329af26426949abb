// Stand-in for the intel-box gateway's own automation (IFTTT) HTTP API on :86, not rebuilt: api/ifttt/custom/... on loopback.
package com.evsabex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * The gateway keeps its own automations, with the same calls and rules as the cloud's store
 * ({@link CloudIfttt}) but no sign-in: the app reaches it on the LAN at the gateway's IP.
 */
public class IftttGatewayStandIn implements HttpHandler {
    public final CloudIfttt rules = new CloudIfttt(false, new CloudSceneTimers());
    private final HttpServer server;

    public IftttGatewayStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.createContext("/", this);
        server.start();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = CloudStandIn.parse(ex.getRequestURI().getRawQuery());
        p.putAll(CloudStandIn.parse(CloudStandIn.readBody(ex.getRequestBody())));
        CloudStandIn.reply(ex, rules.answer(ex.getRequestURI().getPath().substring(1), p, null));
    }
}
