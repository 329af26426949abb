/*
 * Keeps a table from packet sequence numbers to callbacks, hands out sequence numbers that are not
 * in use, and sends each incoming packet to the callback registered under its seq. A caller takes
 * a number from getSeq, which can be built from getSeqHead. getSeq reserves the slot with a no-op
 * placeholder, and registerCallback then replaces it. callback() later calls success or failure,
 * then uses the packet's learning state, device type and function code to decide whether the entry
 * is removed or kept for further replies. One shared instance is created lazily by getInstance.
 */
package com.evsabex.ismartandroid2.controlService;

import com.ixdelor.ismartandroid2.aidl.ICallback;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.device.FeiBiGateway;
import com.ixdelor.ismartandroid2.response.ResponseFactory;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallbackManager<T> {

    /**
     * A concurrent map, because registration, lookup and removal can come from different threads;
     * deleteCallbackBySeqH removes entries through its key-set iterator, which this map supports.
     */
    private Map<Integer, ICallback<T>> mCallback = new ConcurrentHashMap<Integer, ICallback<T>>();
    private static volatile CallbackManager<?> mInstance;

    /**
     * A no-op placeholder that getSeq stores so a newly issued seq counts as taken until
     * registerCallback replaces it.
     */
    private ICallback<T> callback = new ICallback<T>() {
        @Override
        public void callbackSuccess(T s) {
        }

        @Override
        public void callbackFail(T s) {
        }
    };

    private SeqRandomGeneration seqRandomGeneration = new SeqRandomGeneration();

    private CallbackManager() {
    }

    /**
     * 获取seq头
     */
    public synchronized byte getSeqHead() {
        return seqRandomGeneration.getSeqH();
    }

    /**
     * 获取seq
     *
     * @param head 头部
     */
    public synchronized int getSeq(byte head) {
        int seq = 0;
        // Draws numbers until one is not in the table. The check and the put run under this
        // method's lock, so two getSeq calls cannot hand out the same value.
        while (true) {
            seq = seqRandomGeneration.getSeq(head);
            if (mCallback.get(seq) != null) {
                continue;
            }
            mCallback.put(seq, callback);
            break;
        }
        return seq;
    }

    /**
     * 获取单例
     */
    public static CallbackManager<?> getInstance() {
        // Double-checked locking; the volatile field lets threads that skip the synchronized block
        // see the fully built instance.
        if (mInstance == null) {
            synchronized (CallbackManager.class) {
                if (mInstance == null) {
                    mInstance = new CallbackManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * 注册回调方法
     *
     * @param seq 序列号
     * @param cb  回调
     */
    @SuppressWarnings("unchecked")
    public void registerCallback(int seq, @SuppressWarnings("rawtypes") ICallback cb) {
        mCallback.put(seq, (ICallback<T>) cb);
        GLog.d("CallbackManager", "添加回调函数" + seq);
    }

    /**
     * 解除注册
     *
     * @param seq 序列号
     */
    public void unregisterCallback(int seq) {
        mCallback.remove(seq);
        GLog.d("CallbackManager", "删除回调函数：" + (seq & 0xFF));
    }

    /**
     * 根据seqH 删除callback函数
     */
    public void deleteCallbackBySeqH(int seq) {
        // Compares the low byte of the argument with bits 8 to 15 of each key. For argument 0x05,
        // key 0x0537 gives (0x0537 >> 8) & 0xff = 0x05, so that key is removed.
        int seqH = seq & 0xff;
        for (Iterator<Integer> it = mCallback.keySet().iterator(); it.hasNext(); ) {
            int msgSeqH = (it.next() >> 8) & 0xff;
            if (seqH == msgSeqH) {
                it.remove();
            }
        }
    }

    /**
     * 回调方法
     *
     * @param pkt 报文
     */
    public void callback(Packet pkt) {
        int seq = pkt.getSeq();
        ICallback<T> cb = mCallback.get(seq);
        if (cb == null) {
            GLog.d("", "没找到回调函数！！seq:" + seq);
            return;
        }
        // Function code 0x00 selects the failure path; there the source MAC is overwritten with
        // the destination MAC before the response object is built.
        if (pkt.getFunc() == (byte) 0x00) {
            GLog.d("", "回调失败函数 seq:" + seq + " DeviceType:" + (int) pkt.getDeviceType() + " Version:"
                    + (int) pkt.getDeviceVersion());
            pkt.setSrcMac(pkt.getDstMac());
            cb.callbackFail(ResponseFactory.getResponse(pkt));
        } else {
            GLog.d("", "回调成功函数 seq:" + seq + " DeviceType:" + (int) pkt.getDeviceType() + " Version:"
                    + (int) pkt.getDeviceVersion() + " signal:" + (int) pkt.getSignal());
            cb.callbackSuccess(ResponseFactory.getResponse(pkt));
        }

        //学习状态下仅在特定功能码时移除
        if (pkt.getIsLearningState()) {
            if (pkt.getFunc() == (byte) 0x02 ||
                    pkt.getFunc() == (byte) 0x12 ||
                    pkt.getFunc() == (byte) 0x42 ||
                    pkt.getFunc() == (byte) 0xA6) {
                mCallback.remove(seq);
            }
        } else {
            // Outside learning state, device type 0x71 keeps its entry until a 0xA6 packet
            // arrives. Type 0x01 keeps it only while the seq matches FeiBiGateway.getCallBackSeH()
            // and the function code is not 0x01. Every other packet removes its entry after one
            // delivery.
            if (pkt.getDeviceType() == (byte) 0x71) {
                if (pkt.getFunc() == (byte) 0xA6) {
                    mCallback.remove(seq);
                    GLog.i("", "移除seq-2-mtmt--getIsLearningState:" + pkt.getIsLearningState());
                }
            } else if (pkt.getDeviceType() == (byte) 0x01) {
                GLog.i("", "等待入网 seq:--FeiBiGateway.getCallBackSeH():"
                        + FeiBiGateway.getCallBackSeH() + "--pkt.getSeq():" + pkt.getSeq());
                if (pkt.getSeq() == FeiBiGateway.getCallBackSeH()) {
                    if (pkt.getFunc() == (byte) 0x01) {
                        mCallback.remove(seq);
                        GLog.i("", "移除seq-RECEIVED_INFO_ON_NETWORK_WQUIP-mtmt--getIsLearningState:" + pkt.getIsLearningState());
                    }
                } else {
                    mCallback.remove(seq);
                    GLog.i("", "else;;--getIsLearningState:" + pkt.getIsLearningState());
                }

            } else {
                mCallback.remove(seq);
                GLog.i("", "else;--getIsLearningState:" + pkt.getIsLearningState());
            }
        }
    }
}
