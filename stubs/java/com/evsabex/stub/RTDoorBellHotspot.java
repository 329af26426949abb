// Stand-in for an RT door bell's own Wi-Fi hotspot in setup mode (a device, not rebuilt): the TCP service at the hotspot's gateway address that takes the home network's name and password.
package com.evsabex.stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The setup service of a door bell in hotspot mode, on loopback. The phone sends one command
 * packet (head 0xA55A, code 301, little-endian length, then {"ssid":..,"pwd":..}); the bell keeps
 * the network it is to join and answers a packet of the same code, {"result":"ok","uid":"<DID>"},
 * or {"result":"fail"} when the name or password is empty. Which bell is in setup mode is set with
 * {@link #offer}.
 */
public class RTDoorBellHotspot implements Runnable {
    private final ServerSocket server;
    private volatile RTDoorBellStandIn bell;
    /** The network the bell in setup mode was given. */
    public volatile String ssid, pwd;

    public RTDoorBellHotspot(int port) throws IOException {
        server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this, "RTDoorBellHotspot");
        t.setDaemon(true);
        t.start();
    }

    /** Puts this bell in setup mode (its hotspot is the one the phone joins). */
    public void offer(RTDoorBellStandIn bell) {
        this.bell = bell;
        ssid = pwd = null;
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] head = new byte[8];
                in.readFully(head);
                int code = (short) ((head[2] & 0xFF) | (head[3] & 0xFF) << 8);
                int len = (head[4] & 0xFF) | (head[5] & 0xFF) << 8 | (head[6] & 0xFF) << 16 | (head[7] & 0xFF) << 24;
                if ((head[0] & 0xFF) != 0x5A || (head[1] & 0xFF) != 0xA5 || len < 0 || len > 4096) {
                    continue;
                }
                byte[] body = new byte[len];
                in.readFully(body);
                String json = new String(body, StandardCharsets.UTF_8);
                String name = field(json, "ssid"), password = field(json, "pwd");
                RTDoorBellStandIn b = bell;
                String answer;
                if (code != 301 || b == null || name.isEmpty() || password.isEmpty()) {
                    answer = "{\"result\":\"fail\"}";
                } else {
                    ssid = name;
                    pwd = password;
                    answer = "{\"result\":\"ok\",\"uid\":\"" + b.did + "\"}";
                }
                OutputStream out = s.getOutputStream();
                out.write(RTDoorBellStandIn.packet(code, answer));
                out.flush();
            } catch (IOException e) {
                // a broken connection: wait for the next one
            }
        }
    }

    private static String field(String json, String key) {
        int i = json.indexOf("\"" + key + "\"");
        if (i < 0) {
            return "";
        }
        int j = json.indexOf('"', json.indexOf(':', i) + 1);
        int k = json.indexOf('"', j + 1);
        return j < 0 || k < 0 ? "" : json.substring(j + 1, k);
    }
}
