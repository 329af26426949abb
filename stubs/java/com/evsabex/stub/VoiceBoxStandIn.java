// Stand-in for the voice box / robot on the LAN that takes the home configuration (UDP find and TCP sync on port 3300, Robot device and VoiceBoxSysActivity); not rebuilt.
package com.evsabex.stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One voice box on loopback. It answers a find (gateway wire format, device type 0x50) from its
 * own MAC with the request's seq and func, so the app learns its address from the datagram's
 * sender; and it takes the home configuration over TCP (total length(4), 1 2 1 1, JSON length(4),
 * the SysData JSON), keeps the last one and answers with a result reply (total length(4),
 * 1 2 1 1, status 0 = stored, 2 = not a JSON object).
 */
public class VoiceBoxStandIn {
    private final byte[] mac;
    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private final List<GatewayStandIn.Frame> finds = new CopyOnWriteArrayList<>();
    private volatile String configuration;

    public VoiceBoxStandIn(int port, String mac) throws IOException {
        this.mac = GatewayStandIn.parseMac(mac);
        InetAddress lo = InetAddress.getLoopbackAddress();
        udp = new DatagramSocket(port, lo);
        tcp = new ServerSocket(port, 4, lo);
        daemon(this::answerFinds, "voicebox-udp");
        daemon(this::takeConfigurations, "voicebox-tcp");
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /** The find frames received. */
    public List<GatewayStandIn.Frame> finds() {
        return finds;
    }

    /** The home configuration last stored (JSON text), or null. */
    public String configuration() {
        return configuration;
    }

    private void answerFinds() {
        byte[] buf = new byte[1500];
        while (!udp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                GatewayStandIn.Frame f = GatewayStandIn.decode(Arrays.copyOf(in.getData(), in.getLength()));
                if (f == null || f.deviceType != 0x50) {
                    continue;
                }
                finds.add(f);
                byte[] out = GatewayStandIn.encode(f.seq, 100, f.deviceType, f.deviceVersion, (byte) f.func, mac, mac,
                        new byte[0]);
                udp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException e) {
                if (udp.isClosed()) {
                    return;
                }
            }
        }
    }

    private void takeConfigurations() {
        while (!tcp.isClosed()) {
            try (Socket s = tcp.accept()) {
                s.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] head = new byte[12];
                in.readFully(head);
                int jsonLength = ByteBuffer.wrap(head, 8, 4).getInt();
                byte[] json = new byte[jsonLength];
                in.readFully(json);
                String text = new String(json, StandardCharsets.UTF_8).trim();
                boolean ok = text.startsWith("{") && text.endsWith("}");
                if (ok) {
                    configuration = text;
                }
                OutputStream out = s.getOutputStream();
                out.write(ByteBuffer.allocate(9).putInt(9).put(new byte[] {1, 2, 1, 1}).put((byte) (ok ? 0 : 2)).array());
                out.flush();
                s.getInputStream().read(); // until the app hangs up
            } catch (IOException e) {
                if (tcp.isClosed()) {
                    return;
                }
            }
        }
    }

    public void close() {
        udp.close();
        try {
            tcp.close();
        } catch (IOException e) {
            // closing
        }
    }
}
