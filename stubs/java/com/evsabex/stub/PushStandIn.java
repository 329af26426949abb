// Stand-in for the vendor push server (com.ixdelor.pushclient talks to it over TCP :7777); not rebuilt.
package com.evsabex.stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain push server on loopback. It reads the client's packages (length(4) ver(1) cmd(1) rid(4)
 * data, the length counting the whole package), keeps which client id registered on which
 * connection, counts heartbeats, and pushes a message to a registered client on request.
 */
public class PushStandIn implements Runnable {
    public static final int CMD_REGISTER = 0;
    public static final int CMD_PUSH_TO_CLIENT = 2;
    public static final int CMD_HEARTBEAT = 6;
    private static final Pattern CID = Pattern.compile("\"cid\"\\s*:\\s*\"([^\"]*)\"");

    private final ServerSocket server;
    private final Map<String, Socket> clients = new ConcurrentHashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private int nextRid = 1;

    public PushStandIn(int port) throws IOException {
        server = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this, "push-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The client ids that registered, by connection. */
    public synchronized java.util.Set<String> registered() {
        return clients.keySet();
    }

    /** Every package received, as "cmd:data". */
    public List<String> received() {
        return received;
    }

    /** Sends a push to a registered client; false when that client is not connected. */
    public synchronized boolean push(String cid, String data) {
        Socket s = clients.get(cid);
        if (s == null || s.isClosed()) {
            return false;
        }
        try {
            byte[] body = data.getBytes(StandardCharsets.UTF_8);
            // one write per package: the client reads a package from what one read brings
            java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(frame);
            out.writeInt(body.length + 10);
            out.writeByte(1);
            out.writeByte(CMD_PUSH_TO_CLIENT);
            out.writeInt(nextRid++);
            out.write(body);
            s.getOutputStream().write(frame.toByteArray());
            s.getOutputStream().flush();
            return true;
        } catch (IOException e) {
            clients.remove(cid);
            return false;
        }
    }

    /** Cuts a registered client's connection, as a server restart or a lost link would; false when it is not connected. */
    public synchronized boolean drop(String cid) {
        Socket s = clients.remove(cid);
        if (s == null) {
            return false;
        }
        try {
            s.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "push-stand-in-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int len = in.readInt();
                in.readUnsignedByte();
                int cmd = in.readUnsignedByte();
                in.readInt();
                byte[] body = new byte[len - 10];
                in.readFully(body);
                String data = new String(body, StandardCharsets.UTF_8);
                received.add(cmd + ":" + data);
                Matcher m = CID.matcher(data);
                if ((cmd == CMD_REGISTER || cmd == CMD_HEARTBEAT) && m.find()) {
                    synchronized (this) {
                        clients.put(m.group(1), s);
                    }
                }
            }
        } catch (IOException e) {
            clients.values().remove(s);
        }
    }

    public void close() throws IOException {
        server.close();
    }
}
