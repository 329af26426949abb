/*
 * Keeps one process-wide push client that talks to the server through TCPManager and tells the app
 * about results with broadcasts that carry action ACTION_IXDELOR_PUSH and are limited to the app's
 * own package. Building the manager makes it TCPManager's data handler and starts a repeating
 * alarm aimed at GPushReceiver, which calls heartbeat(). heartbeat either sends a heartbeat
 * package or asks TCPManager to connect. Once the socket is up, onConnected runs register(), which
 * sends the device CID and broadcasts it with CMD_REGISTER. Incoming packages reach handleData,
 * which turns only CMD_PUSH_TO_CLIENT into a payload broadcast.
 */
package com.ixdelor.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.pushclient.network.NetworkDataHandler;
import com.ixdelor.pushclient.network.Package;
import com.ixdelor.pushclient.network.TCPManager;

import java.util.Calendar;

public class GPushManager implements NetworkDataHandler {
    /**
     * Written as a single byte into each package header by TCPManager's SendWorker.
     */
    public static final int PROTOCOL_VERSION = 1;

    public static final String ACTION_IXDELOR_PUSH = "com.ixdelor.ACTION_IXDELOR_PUSH";
    public static final String BROADCAST_CLIENT_ID = "cid";

    public static final int CMD_REGISTER = 0; // 注册长连接
    public static final int CMD_PUSH_REQUEST = 1; // app如果想要传送消息，通过它
    public static final int CMD_PUSH_TO_CLIENT = 2; // 推送消息给客户端
    public static final int CMD_RESPONSE_CLIENT = 3; //客户端回复推送服务返回结果
    public static final int CMD_RESPONSE_SERVER = 4; //push services 传给app 消息结果
    public static final int CMD_HEARTBEAT = 6; // 心跳
    private static final String TAG = "TCPManager";

    /**
     * BROADCAST_CMD的值有：
     * CMD_REGISTER
     * CMD_PUSH_TO_CLIENT;
     */
    public static final String BROADCAST_CMD = "cmd";
    /**
     * Extra key under which handlePushData stores the pushed data string; receivers must use this
     * exact spelling.
     */
    public static final String BROADCAST_PLAYLOAD = "payload";
    /**
     * Singleton instance, set by init and cleared by close.
     */
    private static GPushManager mInstance;
    private Context mContext;
    private TCPManager mTcpManager;

    /**
     * Private, so instances come only from init. Building one also reaches TCPManager.getInstance,
     * whose constructor queues a connect on first use, and schedules the heartbeat alarm.
     */
    private GPushManager(Context context) {
        mContext = context;
        mTcpManager = TCPManager.getInstance();
        mTcpManager.setDataHandler(this);
        initHeartAlarm();
    }

    /**
     * 同时会去connect
     *
     * @param context
     * @return
     */
    public static GPushManager init(Context context) {
        // Double-checked locking: the outer check skips the lock once an instance exists, and the
        // inner one stops two threads that both saw null from each building a manager. Only the
        // first caller's context is kept.
        if (mInstance == null) {
            synchronized (GPushManager.class) {
                if (mInstance == null) {
                    mInstance = new GPushManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * @return GPushManager
     */
    public static GPushManager getInstance(Context context) {
        // Same as init, so callers don't need to know whether the manager already exists.
        return init(context);
    }

    /**
     * TCPManager 内 连接成功之后，自动调用
     */
    public void register() {

        // The data is a JSON object holding the CID; TCPManager later frames it behind a binary
        // header.
        Package pkg = new Package();
        pkg.setCmd(CMD_REGISTER);
        pkg.setVer(PROTOCOL_VERSION);
        JSONObject jo = new JSONObject();
        // The CID is the device id, or a serial/MAC fallback, followed by the hash of the package
        // name; see SDKUtils.getCID.
        String cid = SDKUtils.getCID(mContext);
        try {
            jo.put("cid", cid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pkg.setData(jo.toString());
        // This only queues the send on TCPManager's single send thread, so the broadcast below
        // goes out whether or not the write later succeeds.
        mTcpManager.sendPackage(pkg);
        //连接其实是一种状态，是需要发送一个数据包给服务器告知当前的CID的。
        Intent it = new Intent();
        it.putExtra(BROADCAST_CMD, CMD_REGISTER);
        it.putExtra(BROADCAST_CLIENT_ID, cid);
        it.setAction(ACTION_IXDELOR_PUSH);
        // Limiting delivery to this app's own package keeps the CID from reaching other apps'
        // receivers.
        it.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(it);
        GLog.i(TAG, "register   注册推送");
    }

    /**
     * 发一个心跳，连接没建立，会去建立连接，并且自带注册过程。
     */
    public void heartbeat() {
        GLog.i(TAG,"--heartbeat--isConnected()="+mTcpManager.isConnected());
        // isConnected also counts a pending connection, so a heartbeat can be queued while the
        // connect is still in progress.
        if (mTcpManager.isConnected()) {
            Package pkg = new Package();
            pkg.setCmd(CMD_HEARTBEAT);
            pkg.setVer(PROTOCOL_VERSION);
            JSONObject jo = new JSONObject();
            String cid = SDKUtils.getCID(mContext);
            try {
                jo.put("cid", cid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pkg.setData(jo.toString());
            mTcpManager.sendPackage(pkg);
        } else {
            // No heartbeat is sent on this path; a successful connect leads to onConnected and
            // then register, which takes its place.
            mTcpManager.connect();
        }
    }

    /**
     * 此APP不再调用推送功能时可以关闭连接
     */
    public void close() {
        // TCPManager keeps its own singleton, so the next GPushManager gets the same TCPManager
        // and reconnects it through heartbeat.
        mTcpManager.close();
        mTcpManager = null;
        // Clearing the singleton lets the next init build a new manager, which also schedules the
        // alarm again.
        mInstance = null;
        cancleHeartAlarm();
    }

    /**
     * 推送回调
     *
     * @param pkg
     */
    @Override
    public void handleData(Package pkg) {
        // Runs on TCPManager's receive thread. Only CMD_PUSH_TO_CLIENT is acted on; any other
        // command is ignored.
        int cmd = pkg.getCmd();
        switch (cmd) {
            case CMD_PUSH_TO_CLIENT:
                this.handlePushData(pkg);
                break;
            default:

                break;
        }
    }

    /**
     * The data string is passed on undecoded as the payload extra, next to cmd CMD_PUSH_TO_CLIENT.
     */
    private void handlePushData(Package pkg) {
        String data = pkg.getData();
        Intent it = new Intent();
        it.putExtra(BROADCAST_CMD, CMD_PUSH_TO_CLIENT);
        it.putExtra(BROADCAST_PLAYLOAD, data);
        it.setAction(ACTION_IXDELOR_PUSH);
        it.setPackage(mContext.getPackageName());
        GLog.i(TAG, "收到推送");
        mContext.sendBroadcast(it);
    }

    @Override
    public void onConnectionClose(String ip) {

    }

    @Override
    public void onSendFail(Package pkg) {

    }

    /**
     * 连接成功后，马注册长连接
     */
    @Override
    public void onConnected() {
        // TCPManager calls this on its send thread right after the blocking connect succeeds,
        // before the channel becomes non-blocking.
        GLog.i(TAG, "onConnected=" + mTcpManager.isConnected());
        register();
    }

    /**
     * 初始化闹钟。
     */
    private void initAlarm() {
        // 创建一个PendingIntent对象，在定时启动发生时候，发送广播。
        Intent intent = new Intent(mContext, GPushReceiver.class);
        // Request code 7777 differs from the heartbeat alarm's 777, so this PendingIntent stays
        // separate even though both target GPushReceiver.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 7777, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The first fire is five minutes from now in wall-clock time (RTC_WAKEUP), and then every
        // 5 * 60 * 1000 = 300000 ms.
        calendar.add(Calendar.MINUTE, 5);
        // 开始时间

        // 进行闹铃注册。
        AlarmManager alarm = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                5 * 60 * 1000L, sender);

        // alarmIntent Pendingintent. 如果存在就会覆盖。
    }

    /**
     * 初始化心跳闹钟。
     */
    private void initHeartAlarm() {
        AlarmManager alarm = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);

        Intent intentHeart = new Intent(mContext, GPushReceiver.class);
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for request code 777, and
        // setRepeating with an equal PendingIntent replaces the earlier alarm, so re-creating the
        // manager does not stack alarms.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 777, intentHeart, PendingIntent.FLAG_UPDATE_CURRENT);
        // Time since boot is not affected by wall-clock changes. The first heartbeat comes after
        // 5000 ms, then one every 120000 ms (2 minutes), waking the device.
        long triggerAtTime = SystemClock.elapsedRealtime() + 5 * 1000;  //闹钟在5秒后启动
        int interval = 2*60 * 1000;
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, interval, pi);

    }


    private void cancleHeartAlarm() {
        AlarmManager alarm = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);

        Intent intentHeart = new Intent(mContext, GPushReceiver.class);
        // cancel only matches if the PendingIntent is built exactly as in initHeartAlarm: same
        // component and request code 777.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 777, intentHeart, PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.cancel(pi);
    }


    /**
     * 设置是否调试模式
     *
     * @param isdebug
     */
    public void setDebug(boolean isdebug){
        // TCPManager reads Log.isDebug on each connect to choose the test server, so this takes
        // effect at the next connect.
        Log.setDebug(isdebug);
    }



}
