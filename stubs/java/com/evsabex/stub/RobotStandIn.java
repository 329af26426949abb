// Stand-in for the robot speaker on the LAN (UDP find and TCP account sync on port 3333, RobotUDPClientServer / RobotTCPClientServer); not rebuilt.
package com.evsabex.stub;

import java.io.ByteArrayOutputStream;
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
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * One robot speaker on loopback. It answers a find frame (local frame head AA 55, type 0x50,
 * func 0xF6) with a frame carrying "vendor,sn,device id", each DES-encrypted with the key the app
 * and the robot share; and it takes the account the app syncs over TCP (total length(4),
 * command(4), data length(4), JSON with the DES-encrypted "user_name" and "password"), keeps it
 * and answers in the same layout.
 */
public class RobotStandIn {
    private static final Pattern FIELD = Pattern.compile("\"(user_name|password)\"\\s*:\\s*\"([^\"]*)\"");

    private final String key;
    private final String vendorId, sn, deviceId;
    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private final List<String> finds = new CopyOnWriteArrayList<>();
    private volatile String user, password;

    /** @param key the DES key the robot shares with the app */
    public RobotStandIn(int port, String key, String vendorId, String sn, String deviceId) throws IOException {
        this.key = key;
        this.vendorId = vendorId;
        this.sn = sn;
        this.deviceId = deviceId;
        InetAddress lo = InetAddress.getLoopbackAddress();
        udp = new DatagramSocket(port, lo);
        tcp = new ServerSocket(port, 4, lo);
        daemon(new Runnable() {
            public void run() {
                answerFinds();
            }
        }, "robot-udp");
        daemon(new Runnable() {
            public void run() {
                acceptSyncs();
            }
        }, "robot-tcp");
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /** The addresses that sent a find frame. */
    public List<String> finds() {
        return finds;
    }

    /** The account last synced: {user, password}, or null. */
    public String[] account() {
        return user == null ? null : new String[] {user, password};
    }

    private void answerFinds() {
        byte[] buf = new byte[1500];
        while (!udp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                byte[] f = in.getData();
                if (in.getLength() < 46 || (f[0] & 0xff) != 0xAA || (f[1] & 0xff) != 0x55
                        || f[39] != 0x50 || (f[41] & 0xff) != 0xF6) {
                    continue;
                }
                finds.add(in.getAddress().getHostAddress());
                byte[] data = (des(vendorId, true) + "," + des(sn, true) + "," + des(deviceId, true))
                        .getBytes(StandardCharsets.UTF_8);
                byte[] out = frame(f, data);
                udp.send(new DatagramPacket(out, out.length, in.getAddress(), in.getPort()));
            } catch (Exception e) {
                if (udp.isClosed()) {
                    return;
                }
            }
        }
    }

    /** The answer to a find: the local layout (46-byte head), the request's seq, type and func. */
    private static byte[] frame(byte[] req, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(46 + data.length);
        b.put((byte) 0xAA).put((byte) 0x55).putShort((short) (46 + data.length));
        b.put(new byte[] {0, 0x12, 0x4B, 0, 0, 0, 0x33, 0x33}); // own mac
        b.put(req, 4, 8); // the app's mac
        b.put(new byte[] {127, 0, 0, 1}).putShort((short) 3333).put(new byte[6]);
        b.put(req, 32, 2); // seq
        b.put((byte) 0).put((byte) 1).put((byte) 1).put((byte) 0).put((byte) 0); // one frame
        b.put(req[39]).put(req[40]).put(req[41]).putShort((short) data.length).putShort((short) 0);
        b.put(data);
        return b.array();
    }

    private void acceptSyncs() {
        while (!tcp.isClosed()) {
            try (Socket s = tcp.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                int total = in.readInt();
                byte[] rest = new byte[total - 4];
                in.readFully(rest);
                String json = new String(rest, 8, rest.length - 8, StandardCharsets.UTF_8);
                String u = null, p = null;
                Matcher m = FIELD.matcher(json.replace("\\n", "").replace("\\/", "/"));
                while (m.find()) {
                    if (m.group(1).equals("user_name")) {
                        u = des(m.group(2), false);
                    } else {
                        p = des(m.group(2), false);
                    }
                }
                boolean ok = u != null && p != null && !u.isEmpty() && !p.isEmpty();
                if (ok) {
                    user = u;
                    password = p;
                }
                byte[] body = ("{\"result\":" + ok + "}").getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                reply.write(ByteBuffer.allocate(12).putInt(body.length + 12).put(new byte[] {1, 1, 1, 1})
                        .putInt(body.length).array());
                reply.write(body);
                OutputStream out = s.getOutputStream();
                out.write(reply.toByteArray());
                out.flush();
            } catch (Exception e) {
                if (tcp.isClosed()) {
                    return;
                }
            }
        }
    }

    private String des(String text, boolean encrypt) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)), new IvParameterSpec(k));
        if (encrypt) {
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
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
