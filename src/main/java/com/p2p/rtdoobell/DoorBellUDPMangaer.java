/*
 * Discovers doorbells on the local network over UDP port 5001. sendPacket starts a timer that
 * every 3000 ms hands an 8-byte broadcast to a single-thread send executor. A receiver thread
 * blocks on the same socket and passes each datagram to a second single-thread executor. There the
 * packet is parsed with AnalysisDevSearchPacket and any result goes to the registered listener.
 */
package com.p2p.rtdoobell;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.p2p.util.DoorBellUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DoorBellUDPMangaer{
    private final static String TAG = DoorBellUDPMangaer.class.getSimpleName();

    private volatile static DoorBellUDPMangaer mInstance;
    /**
     * If binding the port fails, the error is only printed, and neither the receive executor nor
     * the receiver thread is created.
     */
    private DoorBellUDPMangaer(){
        GLog.i(TAG,"create RobotUDPManager");
        try {
            mSendService =  Executors.newSingleThreadExecutor();
            mSocket = new DatagramSocket(LOCAL_PORT);
            mRecvFilterService = Executors.newSingleThreadExecutor();
            mRecvThread = new ReceiverThread();
            mRecvThread.start();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking on the volatile field creates only one instance even with concurrent
     * first calls.
     */
    public static DoorBellUDPMangaer getInstance() {
        if(mInstance == null){
            synchronized (DoorBellUDPMangaer.class) {
                if (mInstance == null) {
                    mInstance = new DoorBellUDPMangaer();
                }
            }
        }

        return mInstance;
    }

    private static final int LOCAL_PORT = 5001;
    private ReceiverThread mRecvThread;
    private ExecutorService mRecvFilterService;
    private final int SendPktInterval = 3000;
    private final int SendPktTimes = 5;
    private Timer mSendTimer;
    private ExecutorService mSendService;
    private DatagramSocket mSocket;

    private class ReceiverThread extends Thread {
        @Override
        public void run() {
            byte[] buf = new byte[1024];
            DatagramPacket recvpkt;

            // The loop has no exit; receive errors are printed and it keeps going.
            while (true) {
                // A fresh buffer per packet is needed because each packet is handled on another
                // thread; reusing it would overwrite data still being parsed.
                buf = new byte[1024];
                recvpkt = new DatagramPacket(buf,buf.length);
                try {
                    mSocket.receive(recvpkt);
                    mRecvFilterService.execute(new ReceiveFilter(recvpkt));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class ReceiveFilter implements Runnable{
        private DatagramPacket mPkt;

        ReceiveFilter(DatagramPacket pkt){
            mPkt = pkt;
        }
        @Override
        public void run() {
            String srcIP = mPkt.getAddress().getHostAddress();
            String localIP = mSocket.getLocalAddress().getHostAddress();
            int srcPort = mPkt.getPort();
            // ignore packets sent by this device itself
            if(srcIP.equals(localIP) == false) {
                // getData returns the whole 1024-byte buffer, not just the received length.
                byte[] data = mPkt.getData();
                AVIODevSearchPacket avioDevSearchPacket = AnalysisDevSearchPacket.assemblePacket(data);
                if(avioDevSearchPacket != null && listener != null){
                    listener.doorbellSearchResult(avioDevSearchPacket);
                }
            }
        }
    }

    private class SendTask extends TimerTask{

        @Override
        public void run() {
            // The send runs on the executor so the timer thread is not held up by network I/O.
            mSendService.execute(new PktSender());
        }
    }

    private class PktSender implements Runnable{

        @Override
        public void run() {
            try {
                if(mSocket != null) {
                    // Bytes 0 to 3 hold the converted constant, bytes 4 and 5 stay zero, and bytes
                    // 6 and 7 hold the equipment type.
                    byte[] data = new byte[8];
                    System.arraycopy(DoorBellUtil.int2byte(1437226410), 0, data, 0, 4);
                    byte[] equip_type = {0x2D, 0x5A};
                    System.arraycopy(equip_type, 0, data, 6, 2);

                    // Broadcast to this same port, so the device also receives its own packet; the
                    // address check in ReceiveFilter drops it.
                    InetAddress IP = InetAddress.getByName("255.255.255.255");
                    DatagramPacket pkt = new DatagramPacket(data, data.length, IP, LOCAL_PORT);
                    mSocket.send(pkt);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendPacket(){
        // Only the first call schedules the timer; later calls are ignored until stopSendPacket.
        if(mSendTimer == null) {
            mSendTimer = new Timer();
            mSendTimer.schedule(new SendTask(), 0, SendPktInterval);
        }
    }

    public void stopSendPacket(){
        if(mSendTimer != null) {
            // A cancelled Timer cannot be reused, so the field is nulled to let sendPacket make a
            // new one.
            mSendTimer.cancel();
            mSendTimer = null;
        }
    }

    /**
     * With no listener set, parsed results are dropped.
     */
    private DoorbellSearchListener listener;
    public void setDoorbellSearchListener(DoorbellSearchListener listener){
        this.listener = listener;
    }

    public interface DoorbellSearchListener{
        public void  doorbellSearchResult(AVIODevSearchPacket avioDevSearchPacket);
    }
}
