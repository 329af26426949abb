/*
 * Manages push-notification subscriptions for doorbell devices through a P2P library (NDT_API) and
 * a DPS push service (DPS_API). The public subscribe, unsubscribe and check methods only validate
 * the device ID and queue a task on one single-thread executor, so tasks run one at a time in the
 * order they were queued. A check task runs a fixed chain: start P2P, start DPS, get a token
 * (cached in SharedPreferences), ask a query server for the subscribe-server list and server time,
 * then ask a subscribe server whether the device is listed. The PushVo built by that chain is kept
 * in a map by device ID, and later subscribe and unsubscribe tasks reuse it. Each step's outcome
 * is reported to an optional listener.
 */
package com.p2p.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.dps.ppcs_api.DPS_API;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.jaldario.ppcs_api.NDT_API;
import com.jaldario.ppcs_api.st_NDT_NetInfo;
import com.p2p.rtdoobell.BaseRunnable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RTPushDoorBellManager {

    private static volatile RTPushDoorBellManager mInstance;
    private Context context;
    private RTServerParams rtServerParams;//p2p服务参数
    private WiPN_StringEncDec iPNStringEncDec;
    /**
     * With a single worker thread, a subscribe queued after a check always sees the map entry that
     * check stored, and no two network exchanges overlap.
     */
    private ExecutorService mSendCmdService;
    /**
     * Event channel sent as CH= in the check command and compared with the channel numbers in the
     * server's List; nothing in this class assigns it, so it stays 0.
     */
    private long gEventCH = 0L;
    /**
     * Keyed by device ID. CheckSubscribe adds an entry once it reaches its last step, and
     * UnSubscribeThread removes it. A present entry lets SubscribeThread skip the whole check
     * chain.
     */
    private Map<String, PushVo> map = null;//维护旧的订阅过的设备信息

    private RTPushDoorBellManager(Context context) {
        this.context = context;
        rtServerParams = new RTServerParams();
        iPNStringEncDec = new WiPN_StringEncDec();
        mSendCmdService = Executors.newSingleThreadExecutor();
        map = new HashMap<>();
        GLog.i("  pkName:" + rtServerParams.pkName);
    }

    public static RTPushDoorBellManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RTPushDoorBellManager.class) {
                // The application context is stored, so the singleton holds no reference to the
                // caller's own component context.
                mInstance = new RTPushDoorBellManager(context.getApplicationContext());
            }
        }
        return mInstance;
    }

    /**
     * 获取动态库版本号
     */
    public String getAPIVersion(){
        int[] Version = new int[1];
        // The one-element array is an out parameter for the native call; only the string it
        // returns is passed on.
        return NDT_API.NDT_PPCS_GetAPIVersion(Version);
    }

    /**
     * 初始化p2p服务
     */
    public int NDT_PPCS_Initialize(){
        // CheckSubscribe treats both 0 and -1 from this call as success.
        return NDT_API.NDT_PPCS_Initialize(rtServerParams.initString, 0, null , rtServerParams.aes128key);
    }

    public int DPS_Initialize(){
        // CheckSubscribe treats both 0 and -2 from this call as success.
        return DPS_API.DPS_Initialize(rtServerParams.dps_server, rtServerParams.dps_port, rtServerParams.dps_key, 0);
    }
    /**
     * 释放p2p服务
     */
    public int NDT_PPCS_DeInitialize(){
        return NDT_API.NDT_PPCS_DeInitialize();
    }

    public int DPS_DeInitialize(){
        return DPS_API.DPS_DeInitialize();
    }

    /**
     * 订阅所有的门铃设备
     */
    public void subscribeAll() {
        //获取所有的门铃设备
        List<Device> devices = RoomManager.getInstance(context).getDeviceByType("DOORBELL");
        // Queues one subscribe task per doorbell; a null or empty device list queues nothing. The
        // tasks then run one after another on the executor.
        if (devices != null && devices.size() > 0) {
            for (Device device : devices) {
                GLog.i("  subscribe device Addr():" + device.getAddr());
                subscribe(device.getAddr());
            }
        }
    }
    /**
     * 取消订阅所有的门铃设备
     */
    public void unSubscribeAll() {
        //获取所有的门铃设备
        List<Device> devices = RoomManager.getInstance(context).getDeviceByType("DOORBELL");
        if (devices != null && devices.size() > 0) {
            for (Device device : devices) {
                unSubscribe(device.getAddr());
            }
        }
    }

    /**
     * 当前设备 是否订阅
     */
    public int ckeckSubscribe(String DID) {
        // -1 means the ID was rejected and nothing was queued. 0 only means the task was queued;
        // the real outcome reaches the listener later, from the executor thread.
        if (DID == null || DID.length() == 0) {
            return -1;
        } else {
            mSendCmdService.execute(new CheckSubscribeThread(DID));
        }
        return 0;
    }

    /**
     * 订阅当前设备
     */
    public int subscribe(String DID) {
        if (DID == null || DID.length() == 0) {
            return -1;
        } else {
            mSendCmdService.execute(new SubscribeThread(DID));
        }
        return 0;
    }

    /**
     * 取消订阅当前设备
     */
    public int unSubscribe(String DID) {
        if (DID == null || DID.length() == 0) {
            return -1;
        } else {
            mSendCmdService.execute(new UnSubscribeThread(DID));
        }
        return 0;
    }

    /**
     * 网络检测
     */
    public void NetworkDetect() {
        GLog.i("NDT_NetInfo:");
        st_NDT_NetInfo NetInfo = new st_NDT_NetInfo();
        // Runs on the calling thread rather than the executor, so the caller waits until the
        // native detect call returns.
        NDT_API.NDT_PPCS_NetworkDetect(NetInfo, 3000);
        GLog.i("My Lan IP:" + NetInfo.getLanIP() + " Port=" + NetInfo.getLanPort());
        GLog.i("My Wan IP:" + NetInfo.getWanIP() + " Port=" + NetInfo.getWanPort());
        GLog.i("Server Hello Ack: " + ((1 == NetInfo.bServerHelloAck) ? "Yes" : "No"));
        if (NetInfo.bServerHelloAck == 0) {
            GLog.i("*** Warning!! CS didn't response!!");
        }
    }

    /**
     * 检测当前设备的订阅消息
     */
    private boolean CheckSubscribe(PushVo pushVo, String did) {
        // A null PushVo is replaced by a fresh one, so the map entry stored at the end is always a
        // new object for this DID.
        if (pushVo == null) {
            pushVo = new PushVo();
            pushVo.gDID = did;
        }

        // Stays false on every early return. The chain stops at the first failed step, and each
        // reached step reports exactly one result to the listener.
        boolean status = false;
        int ret = 0;
        //1)初始化p2p服务
        ret = NDT_PPCS_Initialize();
        if (ret == 0 || ret == -1) {
            if (listener != null) {
                listener.rtPushSubscribeResult(SubscribleStep.NDT_PPCS_Initialize, true, ret);
            }
        } else {
            if (listener != null) {
                listener.rtPushSubscribeResult(SubscribleStep.NDT_PPCS_Initialize, false, ret);
            }
            return status;
        }
        //2)初始化dps服务
        ret = DPS_Initialize();
        if (ret == 0 || ret == -2) {
            if (listener != null) {
                listener.rtPushSubscribeResult(SubscribleStep.DPS_Initialize, true, ret);
            }
        } else {
            if (listener != null) {
                listener.rtPushSubscribeResult(SubscribleStep.DPS_Initialize, false, ret);
            }
            return status;
        }
        //3)获取token
        ret = DPS_TokenAcquire(pushVo);
        if (ret < 0) {
            if (listener != null) {
                listener.rtPushSubscribeResult(SubscribleStep.DPS_TokenAcquire, false, ret);
            }
            return status;
        } else {
            if (listener != null) {
                listener.rtPushSubscribeResult(SubscribleStep.DPS_TokenAcquire, true, ret);
            }
        }
        //4)向查询服务器查询订阅服务器
        ret = WiPN_Query(pushVo, rtServerParams.QueryDID);

        GLog.i("  ret:" + ret + "  time:" + pushVo.UTCTServerTime);
        // A query can return 0 and still give no server time. For example, if the reply has no
        // "Subs=" part, Split_String changes nothing, UTCTServerTime stays 0, and the step fails
        // here.
        if (ret < 0 || pushVo.UTCTServerTime <= 0) {
            if (listener != null) {
                listener.rtPushSubscribeResult(SubscribleStep.WiPN_Query, false, ret);
            }
            return status;
        } else {
            if (listener != null) {
                listener.rtPushSubscribeResult(SubscribleStep.WiPN_Query, true, ret);
            }
        }
        //5）检测订阅消息服务器
        ret = WiPN_ChkSubscribe(pushVo);
        GLog.i("  ret:" + ret);
        // WiPN_ChkSubscribe returns 1000 only when the List holds this DID with the current
        // channel. 1001 means it was not found, and negative values are transport errors.
        if (ret == 1000) { //已经订阅过
            status = true;
            if (listener != null) {
                listener.rtPushSubscribeResult(SubscribleStep.WiPN_ChkSubscribe, true, ret);
            }
        } else {
            status = false;
            if (listener != null) {
                listener.rtPushSubscribeResult(SubscribleStep.WiPN_ChkSubscribe, false, ret);
            }
        }
        // Reached only after step 5, whatever its result. Any earlier failure leaves the map
        // unchanged, so a following SubscribeThread finds no entry and sends nothing.
        map.put(pushVo.gDID, pushVo);
        return status;
    }


    public enum SubscribleStep {
        NDT_PPCS_Initialize,//初始化p2p服务
        DPS_Initialize,//初始化dps服务器
        DPS_TokenAcquire,//获取token
        WiPN_Query,//向查询服务器查询订阅服务器
        WiPN_ChkSubscribe,//向订阅消息服务器检测订阅状态
        WiPN_Subscribe,//向订阅服务器订阅消息
        WiPN_UnSubscribe,//取消订阅消息
    }

    private class CheckSubscribeThread extends BaseRunnable {
        /**
         * The boolean result of CheckSubscribe is dropped; callers learn the status only through
         * the listener's WiPN_ChkSubscribe callback.
         */
        private PushVo pushVo = new PushVo();

        public CheckSubscribeThread(String did) {
            pushVo.gDID = did;
        }

        @Override
        public void run() {
            GLog.i("   ---CheckSubscribeThread---  ");

            CheckSubscribe(pushVo, pushVo.gDID);

        }
    }

    public class SubscribeThread extends BaseRunnable {

        private PushVo pushVo;
        private String did;

        public SubscribeThread(String did) {
            this.did = did;
        }

        @Override
        public void run() {
            // An existing entry skips the check and goes straight to subscribing, reusing its
            // stored token, server list and server time.
            pushVo = map.get(did);
            GLog.i("   ---SubscribeThread---  pushVo:" + pushVo);
            boolean isSubsrible = false;
            // Runs the full check only when no entry exists. A true result means the device is
            // already listed, and no Subscribe is sent.
            if (pushVo == null) {//检测是否订阅过消息 以及从对应的服务参数
                isSubsrible = CheckSubscribe(pushVo, did);
            }

            // Read again because CheckSubscribe stores a new PushVo, not the local one. This stays
            // null if the check stopped before step 5.
            pushVo = map.get(did);

            GLog.i("   ---SubscribeThread---  pushVo:" + pushVo + "  isSubsrible:" + isSubsrible);
            // When an entry already existed, isSubsrible is still false here, so a Subscribe is
            // always sent for it.
            if (pushVo != null && !isSubsrible) {
                int ret = WiPN_Subscribe(pushVo);
                boolean status = true;

                // Only negative results count as failure. The raw ret, 1000 for an accepted reply
                // or 1001 for a rejected one, goes to the listener so it can tell them apart.
                if (ret < 0) {
                    status = false;
                }
                if (listener != null) {
                    listener.rtPushSubscribeResult(SubscribleStep.WiPN_Subscribe, status, ret);
                }
            }
        }
    }

    public class UnSubscribeThread extends BaseRunnable {

        private PushVo pushVo;
        private String did;

        public UnSubscribeThread(String did) {
            // The entry is looked up when the task runs, not when it is created. If no PushVo
            // exists for the DID at that point, the task does nothing.
            this.did = did;
        }

        @Override
        public void run() {
            pushVo = map.get(did);

            GLog.i("   ---UnSubscribeThread---  pushVo:" + pushVo);
            if (pushVo != null) {
                int ret = WiPN_UnSubscribe(pushVo);
                boolean status = true;


                if (ret < 0) {
                    status = false;
                }

                // Removed whatever the server answered, so the next subscribe for this DID runs
                // the whole check chain again.
                map.remove(pushVo.gDID);
                if (listener != null) {
                    listener.rtPushSubscribeResult(SubscribleStep.WiPN_UnSubscribe, status, ret);
                }
            }
        }
    }

    /**
     * Carries one device's session state between the steps. SubNum must not exceed the length of
     * SubDID, because the send loops index SubDID with values below SubNum.
     */
    public class PushVo {
        public  String gDID;  // 设备ID
        public  String DPS_token;
        public  int SubNum;    // 订阅服务器数量
        public  String[] SubDID;  //订阅服务器信息
        /**
         * Local clock in milliseconds when UTCTServerTime was last refreshed. Together with
         * UTCTServerTime, it is used to estimate the current server time.
         */
        public  long gRecvTime;   // 收到订阅服务器的时间
        /**
         * Server time in seconds, parsed from hex. Commands send it plus the seconds elapsed since
         * gRecvTime. For example, time 1000 received 4500 ms earlier gives 1000 + 4500/1000 =
         * 1004, sent as "UTCT=0x3ec".
         */
        public  long UTCTServerTime; //当前订阅服务器的时间
    }

    /**
     * May be null; every callback site checks for that. Callbacks arrive on the executor thread.
     */
    private RTPushSubscribeListener listener;

    public void setRTPushSubscribeListener(RTPushSubscribeListener listener) {
        this.listener = listener;
    }

    /**
     * 获取dps token信息
     */
    private int DPS_TokenAcquire(PushVo pushVo) {
        int ret = 0;
        // A cached token avoids the native call. The empty-string default from getTokenByLocal
        // counts as no token, and ret stays 0 in that case.
        pushVo.DPS_token = getTokenByLocal();
        GLog.i("  pushVo.DPS_token:" + pushVo.DPS_token);
        if (pushVo.DPS_token == null || pushVo.DPS_token.isEmpty()) {
            // The native call fills a 48-byte buffer, but only its first 32 bytes become the
            // token, decoded with the platform default charset.
            byte[] RecvBuf = new byte[48];
            Arrays.fill(RecvBuf, (byte) 0);

            ret = DPS_API.DPS_TokenAcquire(RecvBuf, RecvBuf.length);

            if (ret >= 0) {
                pushVo.DPS_token = new String(Arrays.copyOf(RecvBuf, 32));
                // Cached so later runs skip the DPS token request.
                saveTokenToLocal(pushVo.DPS_token);
                GLog.i(" pushVo.DPS_token :" + pushVo.DPS_token);
            } else {
                GLog.i(" pushVo.DPS_token  fail ");
            }
        }

        return ret;
    }

    /**
     * 查询订阅服务器
     *
     * @param _QS_DID 查询服务器地址
     */
    private int WiPN_Query(PushVo pushVo, String[] _QS_DID) {
        int ret = 0;
        long time = 0;
        int count = 0;
        int QueryHandle = -1;
        byte[] Enc = new byte[256];
        Arrays.fill(Enc, (byte) 0);

        //构造查询命令
        String QueryCommand = "DID=" + pushVo.gDID + "&";

        // Only the bytes for the DID command are encrypted into the 256-byte buffer, and the whole
        // buffer, padding included, is sent.
        iPNStringEncDec.iPN_StringEnc(rtServerParams.gEncDecKey.getBytes(), QueryCommand.getBytes(), Enc, Enc.length);
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        // Masking the sign bit keeps the value non-negative before the modulo. The loop increments
        // the index before each send, so with 3 servers and a random value of 7, index starts at 1
        // and the order tried is 2, 0, 1.
        int index = (random.nextInt() & 0x7fffffff) % _QS_DID.length;

        time = System.currentTimeMillis();
        //循环向查询服务器查询订阅服务器
        long queryTime = 20000;//设置查询超时20秒
        // While no handle exists, full sweeps over all query servers repeat until one send
        // succeeds or 20 s pass. After a timeout, ret is the last negative handle. Once a handle
        // exists, later passes only receive.
        while (true) {
            if (QueryHandle < 0) {
                if ((System.currentTimeMillis() - time) <= queryTime) {
                    int i;
                    for (i = 0; i < _QS_DID.length; i++) {
                        index = (index + 1) % _QS_DID.length;
                        GLog.i("index:" + index);
                        QueryHandle = NDT_API.NDT_PPCS_SendTo(_QS_DID[index], Enc, Enc.length, 1);
                        GLog.i("QueryHandle:" + QueryHandle);
                        if (QueryHandle >= 0)
                            break;
                    }
                } else {
                    ret = QueryHandle;
                    break;
                }
            } else {
                GLog.i("查询中...");
                GLog.i("NDT_PPCS_SendTo() ret = " + QueryHandle);
                byte[] RecvBuf = new byte[1280];
                byte[] dest = new byte[1280];
                int[] Size1 = new int[1];
                Arrays.fill(RecvBuf, (byte) 0);
                Size1[0] = RecvBuf.length;

                // Codes -27, -29 and -3 are retried until the third one, and ret then keeps that
                // code. Any other non-zero code ends the query at once.
                ret = NDT_API.NDT_PPCS_RecvFrom(QueryHandle, RecvBuf, Size1, 10000);
                if (ret == 0) {
                    iPNStringEncDec.iPN_StringDnc(rtServerParams.gEncDecKey.getBytes(), RecvBuf, dest, dest.length);
                    String QSResponse = new String(dest);
                    // The decrypted buffer is NUL-padded to 1280 bytes, and those NULs would
                    // otherwise end up inside the parsed fields.
                    QSResponse = QSResponse.replace("\0", "");//去掉空字符
                    Split_String(pushVo, QSResponse);
                    break;
                } else if (ret == -27 || ret == -29 || ret == -3) {
                    count++;
                    if (count == 3) {
                        GLog.i("Query Fail! ret = " + ret);
                        break;
                    }
                } else if (-36 == ret) {
                    GLog.i("Query Fail! ret = " + ret);
                    break;
                } else {
                    GLog.i("Query Fail! ret = " + ret);
                    break;
                }
            }
        }

        // Reached on every exit from the loop, so the handle is closed whether the query succeeded
        // or failed.
        NDT_API.NDT_PPCS_CloseHandle(QueryHandle);
        return ret;
    }

    /**
     * 检测订阅状态
     */
    private int WiPN_ChkSubscribe(PushVo pushVo) {
        int ret = -1;
        int SubHandle = -1;
        byte[] Enc = new byte[1280];
        byte[] RecvBuf = new byte[1280];
        byte[] dest = new byte[1280];
        Arrays.fill(Enc, (byte) 0);
        Arrays.fill(RecvBuf, (byte) 0);
        Arrays.fill(dest, (byte) 0);
        int[] size = new int[1];
        int[] size1 = new int[1];
        size[0] = Enc.length;
        size1[0] = RecvBuf.length;
        // The fixed part of the request; UTCT is added inside the loop because it must reflect the
        // time of each send.
        String Command = "DID=" + pushVo.gDID + "&CH=" + gEventCH + "&AG=DPS&APP=" + rtServerParams.pkName + "&INFO=" + pushVo.DPS_token + "&ACT=ChkSubscribe&";
        GLog.i(Command);

        int count = 0;
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        // SubNum must be positive, since a zero here throws ArithmeticException. The server order
        // is picked the same way as in WiPN_Query.
        int index = (random.nextInt() & 0x7fffffff) % pushVo.SubNum;
        for (int i = 0; i < pushVo.SubNum; i++) {
            long curTime = System.currentTimeMillis();
            String SubCommand = Command + "UTCT=0x" + Long.toHexString(pushVo.UTCTServerTime + (curTime - pushVo.gRecvTime) / 1000) + "&";
            GLog.i(SubCommand);
            iPNStringEncDec.iPN_StringEnc(rtServerParams.gEncDecKey.getBytes(), SubCommand.getBytes(), Enc, size[0]);

            index = (index + 1) % pushVo.SubNum;
            GLog.i("SubDID:" + pushVo.SubDID[index]);
            SubHandle = NDT_API.NDT_PPCS_SendTo(pushVo.SubDID[index], Enc, Enc.length, 1);

            // A failed send moves on to the next server, with ret holding the send error. If every
            // send fails, that last error is returned.
            if (SubHandle < 0) {
                GLog.i("ChkSubscribe SendTo Fail,DID=" + pushVo.SubDID[index] + "SubHandle = " + SubHandle);
                ret = SubHandle;
                continue;
            }

            while (true) {
                // The size array is set to 1280 once, before the loop, and is reused for every
                // receive.
                ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, RecvBuf, size1, 5000);
                int Lastindex = 0;
                if (ret == 0) {
                    pushVo.gRecvTime = System.currentTimeMillis();

                    iPNStringEncDec.iPN_StringDnc(rtServerParams.gEncDecKey.getBytes(), RecvBuf, dest, dest.length);
                    String SubServerResponse = new String(dest);
                    GLog.i("resp:" + SubServerResponse);
                    // UTCT is read from after "UTCT=" up to the last "&", and its "0x" prefix is
                    // dropped before hex parsing. For example, "…&UTCT=0x3ec&" gives 1004.
                    int indexUTCT = SubServerResponse.indexOf("UTCT=");
                    Lastindex = SubServerResponse.lastIndexOf("&");
                    String UTCT = SubServerResponse.substring(indexUTCT + 5, Lastindex);

                    pushVo.UTCTServerTime = Long.parseLong(UTCT.substring(2), 16);

                    //解析 List
                    int start = SubServerResponse.indexOf("List=");
                    // The List value ends at the first "&" in the whole reply, so this assumes
                    // List is the first field. "List=D1:0,D2:1&UTCT=…" gives "D1:0,D2:1".
                    int end = SubServerResponse.indexOf("&");
                    String str = SubServerResponse.substring(start + 5, end);
                    GLog.i("str = " + str);
                    String[] DID_CHs = str.split(",");
                    ret = 1001; //默认没有订阅
                    // Each item is DID:channel, and items without a colon are skipped. The result
                    // is 1000 if any item matches both this DID and gEventCH.
                    for (String did_ch : DID_CHs) {
                        String[] v = did_ch.split(":");
                        if (v.length > 1) {
                            System.out.println(v[0] + ":" + v[1]);
                            if (v[0].equals(pushVo.gDID) && (Integer.parseInt(v[1]) == gEventCH)) {
                                ret = 1000;
                            }
                        }
                    }
                    break;
                } else if (ret == -27 || ret == -29 || ret == -3) {
                    count++;
                    if (count == 3) {
                        break;
                    } else {
                        continue;
                    }
                } else {
                    break;
                }
            }

            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
            // Returns after the first server whose send succeeded, whatever it answered. Later
            // servers are only tried when sends fail.
            return ret;
        }

        return ret;
    }

    private int WiPN_Subscribe(PushVo pushVo) {
        int ret = -1;
        int SubHandle = -1;
        byte[] Enc = new byte[1280];
        byte[] RecvBuf = new byte[1280];
        byte[] dest = new byte[1280];
        Arrays.fill(Enc, (byte) 0);
        Arrays.fill(RecvBuf, (byte) 0);
        Arrays.fill(dest, (byte) 0);
        int[] size = new int[1];
        int[] size1 = new int[1];
        size[0] = Enc.length;
        size1[0] = RecvBuf.length;
        // This local channel of 0 shadows the field and is what goes into the command and the log
        // lines.
        int gEventCH = 0;
        String Command = "DID=" + pushVo.gDID + "&CH=" + gEventCH + "&AG=DPS&APP=" + rtServerParams.pkName + "&INFO=" + pushVo.DPS_token + "&ACT=Subscribe&";

        GLog.i(Command);
        int count = 0;
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        int index = (random.nextInt() & 0x7fffffff) % pushVo.SubNum;
        int i = 0;
        // Unlike the check, this loop tries servers in turn until one replies RET=OK. A non-OK
        // reply sets 1001 and moves on to the next server.
        for (; i < pushVo.SubNum; i++) {
            long curTime = System.currentTimeMillis();
            GLog.i(pushVo.UTCTServerTime + "   " + pushVo.gRecvTime);
            String SubCommand = Command + "UTCT=0x" + Long.toHexString(pushVo.UTCTServerTime + (curTime - pushVo.gRecvTime) / 1000) + "&";
            GLog.i(SubCommand);
            iPNStringEncDec.iPN_StringEnc(rtServerParams.gEncDecKey.getBytes(), SubCommand.getBytes(), Enc, size[0]);

            index = (index + 1) % pushVo.SubNum;
            GLog.i("SubDID:" + pushVo.SubDID[index]);
            SubHandle = NDT_API.NDT_PPCS_SendTo(pushVo.SubDID[index], Enc, Enc.length, 1);
            int Lastindex = 0;
            if (SubHandle >= 0) {

                // The retry counter restarts for each server, giving every server up to three
                // timeouts.
                count = 0;
                while (true) {
                    ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, RecvBuf, size1, 5000);

                    if (ret == 0) {

                        pushVo.gRecvTime = System.currentTimeMillis();

                        iPNStringEncDec.iPN_StringDnc(rtServerParams.gEncDecKey.getBytes(), RecvBuf, dest, dest.length);
                        String SubServerResponse = new String(dest);
                        System.out.println(SubServerResponse);
                        int indexUTCT = SubServerResponse.indexOf("UTCT=");
                        Lastindex = SubServerResponse.lastIndexOf("&");
                        String UTCT = SubServerResponse.substring(indexUTCT + 5, Lastindex);
                        System.out.println(UTCT);
                        pushVo.UTCTServerTime = Long.parseLong(UTCT.substring(2), 16);

                        // RET runs from after "RET=" to the first "&" of the reply, which assumes
                        // RET is the first field. For example, "RET=OK&UTCT=0x3ec&" gives "OK".
                        int start = SubServerResponse.indexOf("RET=");
                        int end = SubServerResponse.indexOf("&");
                        String str = SubServerResponse.substring(start + 4, end);
                        GLog.i("str = " + str);
                        if (str.equals("OK")) {
                            GLog.i("DID:" + pushVo.gDID + ", EventCH:" + gEventCH + " 订阅成功.");
                            ret = 1000;
                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            return ret;
                        } else {
                            GLog.i("DID:" + pushVo.gDID + ", EventCH:" + gEventCH + " 订阅失败！请看下面错误原因.");
                            GLog.i(SubServerResponse);
                            ret = 1001;
                            count = 0;
                        }
                        break;
                    } else if (ret == -27 || ret == -29 || ret == -3) {
                        count++;
                        if (count == 3) {
                            break;
                        } else {
                            continue;
                        }

                    } else {
                        count = 0;
                        break;
                    }
                }
                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
            } else {
                GLog.i("Subscribe SendTo Fail,SubHandle = " + SubHandle);
                ret = SubHandle;
            }
        }

        // i reaches SubNum only when no server returned OK. ret then holds the last server's
        // outcome: 1001, a receive code, or a send error.
        if (i == pushVo.SubNum) {
            GLog.i(pushVo.gDID + "订阅失败！");
        }
        return ret;
    }

    private int WiPN_UnSubscribe(PushVo pushVo) {
        int ret = -1;
        int SubHandle = -1;
        byte[] Enc = new byte[1280];
        byte[] RecvBuf = new byte[1280];
        byte[] dest = new byte[1280];
        Arrays.fill(Enc, (byte) 0);
        Arrays.fill(RecvBuf, (byte) 0);
        Arrays.fill(dest, (byte) 0);
        int[] size = new int[1];
        int[] size1 = new int[1];
        size[0] = Enc.length;
        size1[0] = RecvBuf.length;
        int gEventCH = 0;
        // ACT is left out here and added after UTCT below, so the field order differs from check
        // and subscribe.
        String Command = "DID=" + pushVo.gDID + "&CH=" + gEventCH + "&AG=DPS&APP=" + rtServerParams.pkName + "&INFO=" + pushVo.DPS_token + "&";

        GLog.i("WiPN_UnSubscribe, Cmd:" + Command);

        int count = 0;
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        // SubNum must be positive here as well, since a zero would throw ArithmeticException from
        // the modulo.
        int index = (random.nextInt() & 0x7fffffff) % pushVo.SubNum;
        int i = 0;
        for (; i < pushVo.SubNum; i++) {
            long curTime = System.currentTimeMillis();
            String UnSubCommand = Command + "UTCT=0x" + Long.toHexString(pushVo.UTCTServerTime + (curTime - pushVo.gRecvTime) / 1000) + "&ACT=UnSubscribe&";
            iPNStringEncDec.iPN_StringEnc(rtServerParams.gEncDecKey.getBytes(), UnSubCommand.getBytes(), Enc, size[0]);

            index = (index + 1) % pushVo.SubNum;
            SubHandle = NDT_API.NDT_PPCS_SendTo(pushVo.SubDID[index], Enc, Enc.length, 1);

            int Lastindex = 0;

            if (SubHandle >= 0) {

                count = 0;
                while (true) {

                    ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, RecvBuf, size1, 5000);
                    if (ret == 0) {
                        pushVo.gRecvTime = System.currentTimeMillis();

                        iPNStringEncDec.iPN_StringDnc(rtServerParams.gEncDecKey.getBytes(), RecvBuf, dest, dest.length);
                        String SubServerResponse = new String(dest);
                        System.out.println(SubServerResponse);
                        int indexUTCT = SubServerResponse.indexOf("UTCT=");
                        Lastindex = SubServerResponse.lastIndexOf("&");
                        String UTCT = SubServerResponse.substring(indexUTCT + 5, Lastindex);
                        System.out.println(UTCT);
                        pushVo.UTCTServerTime = Long.parseLong(UTCT.substring(2), 16);

                        int start = SubServerResponse.indexOf("RET=");
                        int end = SubServerResponse.indexOf("&");
                        System.out.println(start);
                        System.out.println(end);
                        String str = SubServerResponse.substring(start + 4, end);
                        GLog.i("str = " + str);
                        if (str.equals("OK")) {
                            GLog.i("DID:" + pushVo.gDID + ", EventCH:" + gEventCH + " 取消订阅成功.");
                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            // Result codes are reversed compared with subscribe: 1001 means the
                            // unsubscribe was accepted, and 1000 means the server rejected it.
                            return 1001;
                        } else {
                            GLog.i("DID:" + pushVo.gDID + ", EventCH:" + gEventCH + " 取消订阅失败.");
                            GLog.i(SubServerResponse);
                            ret = 1000;
                            count = 0;
                        }
                        break;
                    } else if (ret == -27 || ret == -29 || ret == -3) {
                        count++;
                        if (count == 3) {
                            break;
                        } else {
                            continue;
                        }

                    } else {
                        count = 0;
                        break;
                    }
                }
                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
            }else {
                GLog.i("UnSubscribe SendTo Fail,UnSubHandle = " + SubHandle);
                ret = SubHandle;
            }
        }

        // i reaches SubNum whenever no server accepted, and ret holds the last attempt's outcome.
        if (i == pushVo.SubNum) {
            GLog.i("取消订阅失败！");
        }
        return ret;
    }

    private void Split_String(PushVo pushVo,String _QSResponse) {
        GLog.i("Split_String:" + _QSResponse);
        int SubNum = 0;
        // Expects text such as "Subs=2,S1,S2&UTCT=0x3ec&". That gives SubNum 2, SubDID [S1, S2]
        // and server time 1004. If "Subs=" is missing, pushVo is left unchanged.
        int index = _QSResponse.indexOf("Subs=");
        if (index != -1) {

            //Get Subscribe Server ID
            String SubscribeServerString = _QSResponse.substring(index);
            GLog.i("SubscribeServerString = " + SubscribeServerString);
            int startNum = SubscribeServerString.indexOf("=");
            int endNum = SubscribeServerString.indexOf(",");
            // The count is parsed on its own, separately from the ID list, and the send loops rely
            // on it matching the number of IDs.
            SubNum = Integer.valueOf(SubscribeServerString.substring(startNum + 1, endNum));
            pushVo.SubNum = SubNum;
            GLog.i("SubNum = " + SubNum);

            int indexUTCT = SubscribeServerString.indexOf("UTCT=");
            // Stops one character before "UTCT=", which drops the separator in front of it, so the
            // split below yields only server IDs.
            String subDidString = SubscribeServerString.substring(endNum + 1, indexUTCT - 1);
            GLog.i("subDidString = " + subDidString);

            pushVo.SubDID = subDidString.split(",");
            GLog.i("subDidString = " + subDidString);

            int Lastindex = SubscribeServerString.lastIndexOf("&");
            String UTCT = SubscribeServerString.substring(indexUTCT + 5, Lastindex);
            GLog.i("UTCT:" + UTCT);
            pushVo.UTCTServerTime = Long.parseLong(UTCT.substring(2), 16);
            GLog.i("UTCTServerTime = " + pushVo.UTCTServerTime);
            // Stamped now so later commands can add the time elapsed since this reply to
            // UTCTServerTime.
            pushVo.gRecvTime = System.currentTimeMillis();
            GLog.i("gRecvTime = " + pushVo.gRecvTime);
        }
    }

    //保存token到本地
    public void saveTokenToLocal(String token){
        // Preferences file named after pkName, holding the key DPS_TOKEN. commit writes
        // synchronously on the calling thread, which here is normally the executor.
        SharedPreferences settings = context.getSharedPreferences(rtServerParams.pkName, Context.MODE_PRIVATE);

        SharedPreferences.Editor PE = settings.edit();

        PE.putString("DPS_TOKEN", token);

        PE.commit();
    }
    //获取本地保存token
    public String getTokenByLocal(){
        SharedPreferences settings = context.getSharedPreferences(rtServerParams.pkName, Context.MODE_PRIVATE);
        // The empty default is what DPS_TokenAcquire treats as no cached token.
        return settings.getString("DPS_TOKEN", "");
    }
}
