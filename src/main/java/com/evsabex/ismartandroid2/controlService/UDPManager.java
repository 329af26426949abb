/*
 * Sends and receives gateway packets over a UDP socket implemented in the native network library,
 * resending each one until it gets a reply or reaches a limit. sendPacket queues a packet by seq
 * in mPacketQueue. A daemon Timer runs SendTask every 150 ms; each run picks at most one due
 * packet and hands it to PktSender on a thread pool, which waits out the packet's delay and calls
 * the native send. onReceiveData matches replies by seq and passes them to the listener through
 * ReceiveFilter, and timeouts reach the same listener as packets with func set to 0.
 */
package com.evsabex.ismartandroid2.controlService;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UDPManager {
    private final String TAG = "UDPManager";
    /**
     * 数据包重发时间
     */
    private final int SendPktInterval = 150;
    /**
     * 本地数据包尝试发送的次数
     */
    private final int mLocalSendPktTimes = 5;
    /**
     * 远程数据包尝试发送次数
     */
    private final int mRemoteSendPktTimes = 10;

    /**
     * 本地IP
     */
    private String mLocalIP;
    /**
     * 线程池，用于发包
     */
    private ExecutorService mSendService;
    /**
     * 定时器
     */
    private Timer mSendTimer;

    static {
        // Runs once when the class is first initialized, before any native method here can be
        // called.
        System.loadLibrary("network");
    }

    public void setListener(CallBackPacket callBackPacket) {
        mCallBackPacket = callBackPacket;
    }

    /**
     * Read on pool and timer threads at call time, so a listener set or cleared later affects
     * packets not yet delivered.
     */
    public CallBackPacket mCallBackPacket;
    private ExecutorService mRecvFilterService = Executors.newCachedThreadPool();

    public interface CallBackPacket {
        void callBack(Packet packet);
    }

    /**
     * 包发送队列
     */
    private volatile Map<Integer, Packet> mPacketQueue;
    private static volatile UDPManager mInstance;


    private UDPManager() {

        initUDPSocket(0);
        mLocalIP = getLocalSocketIP();
        setDebug(true);
        // Packets go out through the queue: SendTask sends, resends and times them out.
        mPacketQueue = new ConcurrentHashMap<Integer, Packet>();
        mSendService = Executors.newCachedThreadPool();
        mSendTimer = new Timer(true);
        // The first run comes after 150 ms and then every 150 ms; as a daemon timer it does not
        // keep the JVM alive.
        mSendTimer.schedule(new SendTask(), SendPktInterval, SendPktInterval);
    }


    public static UDPManager getInstance() {
        if (mInstance == null) {
            synchronized (UDPManager.class) {
                if (mInstance == null) {
                    mInstance = new UDPManager();
                }
            }
        }
        return mInstance;
    }

    public void sendPacket(Packet packet) {
        addPacket(packet);
    }


    /**
     * 本地UDP发送
     */
    private native void sendData(long ptr);


    private void addPacket(Packet packet) {
        int seq = packet.getSeq();
        // The high byte of seq marks the packet type; for seq 0x0503 it is 0x05.
        int seqh = packet.getSeq() >> 8;


        Iterator<Map.Entry<Integer, Packet>> it = mPacketQueue.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Integer, Packet> entry = it.next();
            Packet tempPacket = entry.getValue();
            if (tempPacket.getSeq() >> 8 == seqh) {
                // With the clear flag set, a queued packet of the same type to the same
                // destination MAC is dropped if it has the same func or is itself in the learning
                // state, so only the newest command keeps being resent.
                if (packet.getIsClearSameTypePacket() == true) {
                    //如果已经在列表中 则替换之前的包，重新以最新的状态发送
                    if (ConvertUtils.boxAddrByteArrayToString(tempPacket.getDstMac()).
                            equals(ConvertUtils.boxAddrByteArrayToString(packet.getDstMac()))
                            && (tempPacket.getFunc() == packet.getFunc() || tempPacket.getIsLearningState())) {
                        GLog.d("", "删除旧数据包，seq：" + tempPacket.getSeq());
                        it.remove();
                        continue;
                    }
                }


            }
            // A queued packet with the same seq is removed whether or not the clear flag is set.
            if (tempPacket.getSeq() == seq) {
                it.remove();
            }

        }
        GLog.d("", "数据包入列，seq：" + packet.getSeq());
        mPacketQueue.put(packet.getSeq(), packet);
    }

    /**
     * 删除seq头相同的包
     */
    public void clearSameTypePacket(int seq) {
        // The head is taken from the low byte of the argument and compared with bits 8 to 15 of
        // each queued seq, so clearSameTypePacket(0x05) removes seqs 0x0500 to 0x05FF.
        int seqh = seq & 0xff;
        for (Iterator<Packet> it = mPacketQueue.values().iterator(); it.hasNext(); ) {
            if (((it.next().getSeq() >> 8) & 0xff) == seqh)
                it.remove();
        }
        deletePacketBySeqH(seqh);
    }

    private native void deletePacketBySeqH(int seqh);

    /**
     * 包的过滤
     */
    class ReceiveFilter implements Runnable {

        private Packet mPkt;

        ReceiveFilter(Packet pkt) {
            this.mPkt = pkt;
        }

        @Override
        public void run() {
            if (mCallBackPacket != null) {
                mCallBackPacket.callBack(mPkt);
            }

        }

    }


    /**
     * 包发送任务，多线程
     */
    class PktSender implements Runnable {

        private Packet mPkt;
        private int mSeq;

        PktSender(int seq) {
            mSeq = seq;
        }

        @Override
        public void run() {
            // The packet is looked up again when the task runs, so one removed in the meantime by
            // a reply or by addPacket is not sent.
            mPkt = mPacketQueue.get(mSeq);
            if (mPkt == null) {
                GLog.d("", "数据包已经被删除 ---> seq:" + mSeq);
                return;
            }
            try {
                // Thread.sleep takes milliseconds; an interrupt only cuts the wait short, and the
                // send still happens.
                Thread.sleep(mPkt.getDelay());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            GLog.d("", "发送数据包：" + mPkt.getSeq() + "目标ip:" + mPkt.getDestIp() + ",端口:" + mPkt.getDestPort());
            // Stamping the time here replaces the future stamp SendTask set, so the resend
            // interval restarts from the actual send.
            mPkt.setLastSendTime(System.currentTimeMillis());
            mPkt.increaseResendTimes();
            try {
                sendData(mPkt.getcPtr());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 定时检查发送队列，重发或超时处理数据包
     */
    class SendTask extends TimerTask {

        @Override
        public void run() {

            Iterator<Map.Entry<Integer, Packet>> it = mPacketQueue.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<Integer, Packet> entry = it.next();
                Packet packet = entry.getValue();
                long mCurrentTime = System.currentTimeMillis();

                // The wait before the next send grows with attempts and is capped at 900 ms: a new
                // packet with 0 sends is due at once, after 2 sends it waits 600 ms, and after 5
                // it waits 900 ms.
                int ResendSeed = packet.getResendTimes() > 3 ? 3 : packet.getResendTimes();
                if (mCurrentTime - packet.getLastSendTime() < ResendSeed * 300) {
                    continue;
                }
                //packet.getResendTimes() >= 1 第二次发时才进入

                //发送2次 返回超时
                if (packet.getResendTimes() >= 1 && packet.getIsResend() == false) {
                    // A packet not marked for resending gets one send; when it falls due again it
                    // is removed and reported with func 0. This check runs before the learning
                    // checks, so it applies to learning packets too.
                    it.remove();
                    packet.setFunc((byte) 0x00);
                    GLog.d("la", "不需重发的数据包，第二次丢弃：" + packet.getSeq());
                    if (mCallBackPacket != null) {
                        mCallBackPacket.callBack(packet);
                    }
                    continue;
                }

                int SendPktTimes = packet.isRomete() ? mRemoteSendPktTimes : mLocalSendPktTimes;

                //发送5次 返回超时 在兼容远程执行的添加情况下，这里的包需要发10次
                if (packet.getResendTimes() >= SendPktTimes && packet.getIsLearningState() == false) {
                    it.remove();
                    packet.setFunc((byte) 0x00);
                    GLog.d("xgw", "重发次数达到最大值：" + packet.getSeq());
                    if (mCallBackPacket != null) {
                        mCallBackPacket.callBack(packet);
                    }
                    continue;
                }
                //红外学习不超时
                if (packet.getResendTimes() >= SendPktTimes && packet.getIsLearningState() == true) {
                    // A learning packet never times out: at the limit the listener gets a fresh
                    // func-0 packet with the same seq, while the original stays queued with its
                    // count reset to 0.
                    Packet packet1 = new Packet(true);
                    packet1.setSeq(packet.getSeq());
                    packet1.setFunc((byte) 0x00);
                    if (mCallBackPacket != null) {
                        mCallBackPacket.callBack(packet1);
                    }
                    GLog.d("xgw", "红外学习不超时：" + packet.getSeq());
                    packet.resetResendTimes();
                }
                //红外学习中的包每5秒才重发一次
                if (packet.getIsLearningState() == false || mCurrentTime - packet.getLastSendTime() >= 5000) {
                    GLog.d("la", "数据包：" + packet.getSeq() + "第" + packet.getResendTimes() + "次重发");
                    // Setting the time 30 s ahead keeps the packet from being picked again on
                    // later ticks while PktSender waits out its delay; PktSender then overwrites
                    // it with the real send time.
                    packet.setLastSendTime(System.currentTimeMillis() + 30000);
                    mSendService.execute(new PktSender(packet.getSeq()));


                    //每次只发送找到的第一个需要发送的包
                    break;
                }
            }

        }
    }


    @Override
    protected void finalize() throws Throwable {
        GLog.i(TAG, "freeSocket.");
        freeSocket();
    }

    private native void freeSocket();

    private native void initUDPSocket(int port);

    private native String getLocalSocketIP();

    public native void setDebug(boolean b);

    public void onReceiveData(long ptr) {
        GLog.i(TAG, "onReceiveData");

        Packet packet = new Packet(ptr, true);
        // A reply ends the resending of its packet (a learning packet only on a final func) and
        // carries over the remote and learning flags the wire does not hold.
        Packet sent = mPacketQueue.get(packet.getSeq());
        // A reply with no queued packet still reaches the listener, keeping the default remote and
        // learning flags.
        if (sent != null) {
            packet.setRemote(sent.isRomete());
            packet.setIsLearningState(sent.getIsLearningState());
            byte func = packet.getFunc();
            if (!sent.getIsLearningState() || func == 0x02 || func == 0x12 || func == 0x42 || func == (byte) 0xA6)
                mPacketQueue.remove(packet.getSeq());
        }
        // The listener runs on a pooled thread, so onReceiveData returns without waiting for it.
        mRecvFilterService.execute(new ReceiveFilter(packet));

    }
}
