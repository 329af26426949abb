// Stand-in for the intel-box gateway's TCP configuration sync (<gateway LAN IP>:6004, not rebuilt): takes the pushed configuration and acknowledges it.
package com.evsabex.stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One frame each way: 4 bytes total length (big-endian), version, command, return code, request
 * id, 4 bytes body length, the UTF-8 JSON body, zero padding up to the total length. A sync frame
 * (command 3) is kept and answered with the same command, return code 0 and {"result":true}; any
 * other command gets return code 1.
 */
public class GatewaySyncStandIn {
    public static final int CMD_SYNC = 0x03;

    private final ServerSocket server;
    private final List<String> received = new CopyOnWriteArrayList<>();
    /** While set, a frame is read and kept but never answered (a gateway that hangs). */
    public volatile boolean silent;

    public GatewaySyncStandIn(int port) throws IOException {
        server = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "gateway-sync-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** The JSON bodies of the sync frames received, in order. */
    public List<String> getReceived() {
        return received;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                int len = in.readInt();
                byte[] frame = new byte[len - 4];
                in.readFully(frame);
                int cmd = frame[1] & 0xFF, req = frame[3] & 0xFF;
                int bodyLen = ((frame[4] & 0xFF) << 24) | ((frame[5] & 0xFF) << 16) | ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF);
                boolean ok = cmd == CMD_SYNC && bodyLen >= 0 && bodyLen <= frame.length - 8;
                if (ok) {
                    received.add(new String(frame, 8, bodyLen, StandardCharsets.UTF_8));
                }
                while (silent && in.read() != -1) {
                    // held until the phone gives up and closes
                }
                OutputStream out = s.getOutputStream();
                out.write(frame(cmd, ok ? 0 : 1, req, "{\"result\":" + ok + "}"));
                out.flush();
            } catch (IOException e) {
                if (server.isClosed()) {
                    return;
                }
            }
        }
    }

    private static byte[] frame(int cmd, int ret, int req, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        int len = body.length + 12;
        byte[] f = new byte[len];
        put(f, 0, len);
        f[4] = 0x01;
        f[5] = (byte) cmd;
        f[6] = (byte) ret;
        f[7] = (byte) req;
        put(f, 8, body.length);
        System.arraycopy(body, 0, f, 12, body.length);
        return f;
    }

    private static void put(byte[] f, int at, int v) {
        for (int i = 0; i < 4; i++) {
            f[at + i] = (byte) (v >>> (24 - 8 * i));
        }
    }
}
