/*
 * Owns the single TCP channel to the push server and frames each package as a 4-byte length, one
 * version byte, one command byte, a 4-byte request id and the data bytes. connect and send both
 * run as tasks on one single-thread executor, so they run in the order they were queued. connect
 * blocks until the socket is up, calls the NetworkDataHandler, makes the channel non-blocking and
 * starts a ReceiveThread. That thread selects for reads, parses each frame into a Package and
 * hands it to the handler. The handler must be set before the first connect task runs, because
 * both paths call it without a null check.
 */
package com.ixdelor.pushclient.network;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.pushclient.GlobalVar;
import com.ixdelor.pushclient.Log;
import com.ixdelor.pushclient.SDKUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TCPManager {

    private static TCPManager mInstance;
    private static final String TAG = "TCPManager";

    /**
     * Package-private so the inner ReceiveThread and SendWorker share it; connect replaces it when
     * it is null or closed.
     */
    SocketChannel mChannel = null;
    /**
     * Rebuilt on each successful connect, with the previous selector closed first.
     */
    Selector mSelector;
    Thread mReceiveThread;
    /**
     * One worker thread runs connect and SendWorker tasks one at a time in queue order, so a send
     * queued after a connect sees the channel that connect left.
     */
    private ExecutorService mSendPool = Executors.newSingleThreadExecutor();
    private NetworkDataHandler mDataHandler;

    /**
     * Building the instance queues a connect at once, so the first getInstance starts the
     * connection.
     */
    private TCPManager() {
        connect();
    }

    public static TCPManager getInstance() {
        // Same double-checked pattern as GPushManager.init.
        if (mInstance == null) {
            synchronized (TCPManager.class) {
                if (mInstance == null)
                    mInstance = new TCPManager();
            }
        }
        return mInstance;
    }

    public void setDataHandler(NetworkDataHandler handler) {
        mDataHandler = handler;
    }

    public void connect() {
        GLog.i(TAG, "----connect------");
        mSendPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GLog.i(TAG, "mChannel:" + mChannel);
                    if (mChannel != null) {
                        GLog.i(TAG, "isOpen():" + mChannel.isOpen());
                    }
                    // A channel is reopened only when it was never created or has been closed, by
                    // close or after a failed send.
                    if (mChannel == null || !mChannel.isOpen()) {
                        mChannel = SocketChannel.open();
                    }
                    // Skipping a pending or established connection means repeated connect calls
                    // from heartbeats only make sure the receive thread is running.
                    if (!mChannel.isConnectionPending() && !mChannel.isConnected()) {
                        String url = GlobalVar.SERVER_URL;
                        if (Log.isDebug()) {
                            url = GlobalVar.SERVER_URL_TEST;
                        }
                        GLog.i(TAG, "----url:" + url);
                        // The host is chosen on every connect, so a change made through setDebug
                        // applies at the next reconnect.
                        SocketAddress target = new InetSocketAddress(url, 7777);
                        // The connect blocks this executor thread until the socket is up or fails;
                        // UnresolvedAddressException covers a host name that can't be resolved.
                        mChannel.configureBlocking(true);
                        mChannel.connect(target);
                        if (mSelector != null)
                            mSelector.close();
                        mSelector = Selector.open();
                        // onConnected queues register on this same executor, so that package is
                        // written only after this task finishes registering the channel for reads.
                        mDataHandler.onConnected();
                        // A channel must be non-blocking before it can be registered with a
                        // selector; otherwise register throws IllegalBlockingModeException.
                        mChannel.configureBlocking(false);
                        mChannel.register(mSelector, SelectionKey.OP_READ);
                    }
                    // A receive thread is started only when none is alive; an old one exits once
                    // the channel is no longer connected.
                    if (mReceiveThread == null || !mReceiveThread.isAlive()) {
                        mReceiveThread = new ReceiveThread();
                        mReceiveThread.start();

                    }


                } catch (IOException e) {
                    e.printStackTrace();
                } catch (UnresolvedAddressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True for a pending or established connection, and false before the first channel exists.
     */
    public boolean isConnected() {
        if (mChannel != null) {
            //收到关闭请求,无法判断tcp口是否可用
            GLog.i(TAG, " isConnectionPending:" + mChannel.isConnectionPending() + "   isConnected:" + mChannel.isConnected() + "  isClosed:" + mChannel.socket().isClosed());
            return mChannel.isConnectionPending() || mChannel.isConnected();
        }
        return false;
    }

/**
 * Reads frames while the channel stays connected. One MAX = 1500 byte buffer is reused for frames
 * that fit, and a larger frame gets a buffer of its exact length. Exceptions are printed and the
 * loop keeps going.
 */
class ReceiveThread extends Thread {
    final int MAX = 1500;
    int offset = 0;
    final ByteBuffer mBuffer = ByteBuffer.allocate(MAX);

    public void run() {
        GLog.i(TAG, "push receiver start.   isConnected:" + mChannel.isConnected());
        while (mChannel.isConnected()) {
            try {
                // The 2000 ms timeout lets the loop recheck isConnected about every two seconds,
                // even with no traffic.
                int nKeys = mSelector.select(2000);
                if (nKeys > 0) {
                    for (SelectionKey key : mSelector.selectedKeys()) {
                        if (key.isConnectable()) {
                            GLog.d(TAG, " 长连接  ");
                            mChannel.register(mSelector, SelectionKey.OP_READ);
                            mChannel.finishConnect();
                            mDataHandler.onConnected();
                        } else if (key.isReadable()) {
                            GLog.d(TAG, " 推送  ");
                            SocketChannel sc = (SocketChannel) key.channel();
                            offset = 0;
                            mBuffer.clear();
                            // Limit 4 makes the first reads fill only the length field. The loop
                            // repeats because a non-blocking read can return fewer bytes, or zero.
                            mBuffer.limit(4);
                            int r = -1;
                            while (!sc.socket().isClosed() && offset < 4 && (r = sc.read(mBuffer)) >= 0) {
                                offset += r;
                            }
                            // A read result of -1 means end of stream: the peer closed, so the
                            // channel is closed and the key skipped.
                            if (r == -1) {
                                sc.close();
                                continue;
                            }
                            // len is the whole frame size, including the 4 length bytes, so a
                            // frame with 20 data bytes has len 30 (4 + 1 + 1 + 4 + 20).
                            int len = mBuffer.getInt(0);
                            // For len above 1500 a new buffer is made and the length is written
                            // into it, so header offsets match in both cases and offset can stay
                            // at 4.
                            ByteBuffer buf = len > MAX ? ByteBuffer.allocate(len) : mBuffer;
                            if (buf != mBuffer) {
                                buf.putInt(len);
                            }
                            buf.limit(len);
                            r = -1;
                            // Reading stops when offset reaches len, so the next frame's bytes
                            // stay in the socket for the next select.
                            while (!sc.socket().isClosed() && offset < len && (r = sc.read(buf)) >= 0) {
                                offset += r;
                            }
                            if (r == -1) {
                                sc.close();
                                continue;
                            }
                            // Version and command are single bytes at offsets 4 and 5, and the
                            // request id is an int at 6, matching what SendWorker writes.
                            int ver = (int) buf.get(4);
                            int cmd = (int) buf.get(5);

                            int rid = buf.getInt(6);

                            buf.clear();
                            // header: length(4) + ver(1) + cmd(1) + rid(4)
                            buf.position(4 + 1 + 1 + 4);
                            buf.limit(len);
                            // The slice covers bytes 10 up to len, the data part; for len 30 that
                            // is 20 bytes.
                            ByteBuffer slice = buf.slice();
                            String data = Charset.forName("UTF-8").decode(slice).toString();
                            Log.d(TAG, "push receiver,收到数据:" + data);

                            Package pkg = new Package();
                            pkg.setCmd(cmd);
                            pkg.setVer(ver);
                            pkg.setRid(rid);
                            pkg.setData(data);

                            mDataHandler.handleData(pkg);
                        } else {
                            GLog.d(TAG, " 其他  ");
                        }
                    }
                    // Selected keys must be cleared by hand, or the same key would be reported
                    // again by the next select.
                    mSelector.selectedKeys().clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

    /**
     * Returns at once; the frame is built and written on the executor thread after any earlier
     * queued connect or send.
     */
    public void sendPackage(Package pkt) {
        mSendPool.execute(new SendWorker(pkt));

    }

    class SendWorker implements Runnable {
        Package mPkt;

        public SendWorker(Package pkt) {
            mPkt = pkt;
        }

        @Override
        public void run() {
            // The ping decides only for a connection that is down: a network that blocks ping
            // can still reach the push server.
            if (!isConnected() && !SDKUtils.pingSync()) {
                // The package itself is not sent on this path; only a reconnect is tried, and
                // register runs again once it connects.
                close();
                connect();
            } else {
                byte[] bdata = mPkt.getData().getBytes();
                // The header is 4 length + 1 version + 1 command + 4 request id = 10 bytes, so 20
                // data bytes give a 30-byte frame.
                int len = bdata.length + 4 + 2 + 4;
                ByteBuffer data = ByteBuffer.allocate(len);
                data.putInt(len);
                data.put((byte) mPkt.getVer());
                data.put((byte) mPkt.getCmd());
                data.putInt(mPkt.getRid());
                data.put(bdata);
                try {
                    // flip sets the limit to the bytes just put and the position to 0, so write
                    // starts at the length field. finishConnect returns at once on a channel that
                    // is already connected.
                    data.flip();
                    mChannel.finishConnect();
                    int write = mChannel.write(data);
                    GLog.i(TAG, "发送数据：" + mPkt.getCmd() + " " + mPkt.getData() + " 长度：" + write + "  mPkt:ip" + mPkt.getIp());
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // Closing the channel after a failed write makes the next connect see
                        // !isOpen and open a new one.
                        mChannel.close();
                        GLog.i(TAG, "发送数据异常");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Leaves the fields in place; a later connect sees the closed channel through isOpen, opens a
     * new one and replaces the closed selector.
     */
    public void close() {
        try {
            if (mChannel != null)
                mChannel.close();
            if (mSelector != null)
                mSelector.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
