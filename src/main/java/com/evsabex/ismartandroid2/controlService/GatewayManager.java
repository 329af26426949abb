/*
 * Tracks the online state of known gateways and keeps it refreshed on a background timer. Every 10
 * seconds, while auto refresh is on, it queries the gateways. Over WiFi it sends a local
 * device-list request to each one; otherwise it asks each gateway's control server, first fetching
 * unknown control-server addresses over HTTP in one batch. Replies arrive through onSuccess and
 * onFail, which set status 1 for a local reply, 2 for a remote reply and 0 on failure, and a
 * failed local query falls back to a remote one. UpdateBoxBinddingStatus decides whether a change
 * is real, and only then are registered listeners told the old status.
 */
package com.evsabex.ismartandroid2.controlService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.Gateway;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class GatewayManager implements DeviceListener<GatewayResponse> {
    private static final String TAG = GatewayManager.class.getSimpleName();

    /**
     * Receives the updated gateway and its status before the change. onSuccess and onFail call it
     * only when UpdateBoxBinddingStatus returns true, while setAllGatewayStatus calls it every
     * time.
     */
    public interface GatewayStatusChangedListener {
        void onGatewayStatusChanged(GatewayStatus gw, int oldStatus);
    }

    private static volatile GatewayManager instance;

    /**
     * When false, the timer skips refreshing, and getGatewayStatus returns a new remote-status
     * object instead of a stored one.
     */
    private boolean mAutoRefresh = true;
    /**
     * A copy-on-write list, so the timer thread and reply callbacks can iterate while other
     * threads add or remove entries; its iterators see a snapshot and do not support remove.
     */
    private List<GatewayStatus> BoxesOnlineStatus = new CopyOnWriteArrayList<GatewayStatus>();
    /**
     * Stays null until setNetworkType is called. Null is neither NoNetwork nor WifiConnected, so
     * until then refreshes take the remote path.
     */
    private GConstant.NetworkType netType;
    private String sIp;
    byte mSeqH;
    byte mRemoteSeqH;

    TimerTask qureyGWTask = new TimerTask() {
        @Override
        public void run() {
            if (mAutoRefresh)
                RefreshGatewayStatus(null);
        }
    };

    private AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(Throwable error, String content) {
            GLog.e(TAG, "GetRemoteBoxOnlineStatus failed............. ");
        }

        @Override
        public void onSuccess(int status, String content) {
            try {
                if (content != null) {
                    // Expects a JSON object with a boolean result and, when that is true, an array
                    // "value" of entries carrying mac and controlServerIP. For each entry the port
                    // is fixed at 4002, the address is stored and a remote query follows. A parse
                    // error is only printed.
                    JSONObject resp = JSONObject.parseObject(content);
                    boolean resultflag = resp.getBoolean("result");
                    GLog.e(TAG, "http receive :" + content);
                    if (!resultflag) {
                        GLog.d(TAG, "onSuccess. resultflag = false");
                    } else {
                        JSONArray jsonArr = resp.getJSONArray("value");
                        for (int i = 0; i < jsonArr.size(); i++) {
                            JSONObject returnval = jsonArr.getJSONObject(i);
                            boolean online = returnval.getBoolean("online");
                            String lastOnlineIP = returnval.getString("lastOnlineIP");
                            GLog.d(TAG, "lastOnlineIP = " + lastOnlineIP);
                            String ControlServerIP = returnval.getString("controlServerIP");
                            int ControlServerPort = 4002;
                            String gateaddr = returnval.getString("mac");

                            // save data to data container
                            updateControlServerIP(gateaddr, ControlServerIP, ControlServerPort);
                            getGatewayRemoteStatus(gateaddr, ControlServerIP, ControlServerPort);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };
    private List<GatewayStatusChangedListener> listenerList = new ArrayList<GatewayStatusChangedListener>();

    private Timer mGwTimer = new Timer(true);

    private GatewayManager() {
        // Runs on a daemon timer: the first run is immediate, then one every 10000 ms, and the
        // timer does not keep the process alive.
        mGwTimer.schedule(qureyGWTask, 0, 10000);
    }

    public void registerGateStatusChangedListner(GatewayStatusChangedListener listener) {
        this.listenerList.add(listener);
    }

    public void unregisterGateStatusChangedListner(GatewayStatusChangedListener listener) {
        this.listenerList.remove(listener);
    }

    public static GatewayManager getInstance() {
        if (instance == null) {
            synchronized (GatewayManager.class) {
                if (instance == null) {
                    instance = new GatewayManager();
                }
            }
        }
        return instance;
    }

    public GatewayStatus getGatewayStatus(String mac) {
        // With auto refresh off, the stored list is bypassed: a new status object with status 2
        // and the published control server address is returned, so the result is never null in
        // that mode.
        if (mAutoRefresh == false) {
            GatewayStatus gatewayStatus = new GatewayStatus(mac, 2);
            gatewayStatus.setControlSrvIpaddr(PublishHelper.getControlServerIP());
            gatewayStatus.setControlSrvPort(PublishHelper.getControlServerPort());
            return gatewayStatus;
        }

        // Matches the MAC without regard to case; returns null when no stored gateway matches.
        for (GatewayStatus gatewayStatus : BoxesOnlineStatus) {
            if (gatewayStatus.getMac().equalsIgnoreCase(mac)) {
                return gatewayStatus;
            }
        }
        return null;
    }

    public GatewayStatus getLocalGateway() {
        GatewayStatus gatewayStatus = null;
        for (Iterator<GatewayStatus> iterator = BoxesOnlineStatus.iterator(); iterator.hasNext(); ) {
            gatewayStatus = iterator.next();
            // Returns the first gateway whose status is 1, the value set after a local reply.
            if (gatewayStatus.getOnlineStatus() == 1)
                return gatewayStatus;
        }
        return null;
    }

    public boolean deleteGateway(String mac) {
        boolean isDelete = false;
        for (Iterator<GatewayStatus> it = this.BoxesOnlineStatus.iterator(); it.hasNext(); ) {
            GatewayStatus gs = it.next();
            if (gs.getMac().equalsIgnoreCase(mac)) {
                // Removes through the list rather than the iterator, since copy-on-write iterators
                // reject remove; only the first match is deleted.
                this.BoxesOnlineStatus.remove(gs);
                isDelete = true;
                break;
            }
        }
        return isDelete;
    }

    /**
     * 设置是否自动刷新网关 已经网关对象状态
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.mAutoRefresh = autoRefresh;
    }

    public boolean RefreshGatewayStatus(String mac) {
        // Returns false only for NoNetwork; true means a query was sent, not that a gateway
        // answered.
        if (netType == GConstant.NetworkType.NoNetwork) {
            return false;
        } else {
            sentAckToBox(mac);
            return true;
        }
    }

    private void sentAckToBox(String mac) {
        if (netType == GConstant.NetworkType.WifiConnected) {
            for (GatewayStatus gs : BoxesOnlineStatus) {
                // A null mac selects every stored gateway. Each query builds a new local-mode
                // Gateway with this manager as its listener, so the answer arrives in onSuccess or
                // onFail.
                if (mac == null || mac.equals(gs.getMac())) {
                    Gateway gw = (Gateway) DeviceFactory.buildDevice(0, 0, gs.getMac(), null);
                    gw.setRemoteMode(false);
                    gw.setListener(this);
                    gw.getDeviceList();
                }
            }

        } else {
            GLog.d("NetworkManager", "非WIFI连接，查询远程");
            // This match is exact and case-sensitive, unlike the lookups elsewhere; an unmatched
            // mac gives an empty list, so no query is sent.
            if (mac != null) {
                List<GatewayStatus> list = new ArrayList<GatewayStatus>();
                for (GatewayStatus gs : BoxesOnlineStatus) {
                    if (gs.getMac().equals(mac)) {
                        list.add(gs);
                        break;
                    }
                }
                GetRemoteBoxOnlineStatus(list);
            } else {
                GetRemoteBoxOnlineStatus(BoxesOnlineStatus);
            }
        }
    }

    private void GetRemoteBoxOnlineStatus(List<GatewayStatus> queryGatewayStatus) {
        if (netType != GConstant.NetworkType.NoNetwork) {

            GLog.d(TAG, "GetRemoteBoxOnlineStatus");
            mRemoteSeqH = -1;
            List<String> queryGateway = new ArrayList<String>();

            for (GatewayStatus gs : queryGatewayStatus) {

                String ip = gs.getControlSrvIpaddr();
                int port = gs.getControlSrvPort();
                // Gateways without a control server address are collected for a single HTTP
                // lookup; httpHandler stores each address and then queries that gateway remotely.
                if (ip == null || "".equals(ip)) {
                    // 控制服务器地址未知时，通过HTTP查询
                    queryGateway.add(gs.getMac());
                } else {
                    getGatewayRemoteStatus(gs.getMac(), ip, port);
                }
            }

            if (queryGateway.size() > 0) {
                RemoteDeviceControlService.getinstance().GetBoxOnlineStatus(queryGateway, httpHandler);
            }
        }
    }

    private void getGatewayRemoteStatus(String gwMac, String ip, int port) {
        // Queries only gateways that getGatewayStatus returns, which in auto-refresh mode means
        // gateways already in the list.
        GatewayStatus gatewayStatus = getGatewayStatus(gwMac);
        if (gatewayStatus != null) {
            Gateway gw = (Gateway) DeviceFactory.buildDevice(0, 0, gwMac, null);
            gw.setRemoteMode(true);
            gw.setListener(this);
            gw.getDeviceList();
        }
    }

    public boolean UpdateBoxBinddingStatus(GatewayStatus bs, int onlineStatus, GatewayResponse response) {
        boolean ret = true;
        String ip = response.getIp();
        int port = response.getPort();

        // Returns false when the status is unchanged, or when a remote status 2 arrives for a
        // gateway already at 1; in that second case nothing is written, so a remote reply does not
        // downgrade a local online state. Example: stored 0 with new 1 updates and returns true;
        // stored 1 with new 1 updates the device list and address but returns false.
        if (onlineStatus == bs.getOnlineStatus()) {
            ret = false;
        }
        if (bs.getOnlineStatus() == 1 && onlineStatus == 2) {
            ret = false;
        } else {
            bs.setDeviceList(response.getDeviceList());
            bs.setOnlineStatus(onlineStatus);
            // 地址无效时改用广播地址
            if (!response.getMac().equalsIgnoreCase(bs.getMac()) || ip == null || ip.equals("0.0.0.0") || ip.equals(sIp)) {
                ip = NetworkServiceConnector.getBroadcastIp();
                port = NetworkServiceConnector.getBroadcastPort();
                GLog.d(TAG, "设置 本地 网关 的 ip " + ip);
            }

            // A remote status 2 leaves the stored local address as it is.
            if (onlineStatus != 2) {
                GLog.d(TAG, "设置 本地 网关 的 ip " + ip);
                bs.setLocalIP(ip);
                bs.setLocalPort(port);
            }
        }
        return ret;
    }

    private void updateControlServerIP(String gateaddr, String ip, int port) {
        for (GatewayStatus bs : BoxesOnlineStatus) {
            if (bs.getMac().equalsIgnoreCase(gateaddr)) {
                bs.setControlSrvIpaddr(ip);
                bs.setControlSrvPort(port);
                return;
            }
        }
    }

    public GatewayStatus findGatewary(String mac) {
        GatewayStatus gw = null;
        if (mac != null && !mac.equals("")) {
            for (Iterator<GatewayStatus> iterator = BoxesOnlineStatus.iterator(); iterator.hasNext(); ) {
                gw = iterator.next();
                if (gw.getMac().equalsIgnoreCase(mac)) {
                    return gw;
                }
            }
        }
        return null;
    }

    /**
     * Notifies listeners for every gateway, even when the status did not change.
     */
    public void setAllGatewayStatus(int status) {
        for (GatewayStatus gs : BoxesOnlineStatus) {
            int oldStauts = gs.getOnlineStatus();
            gs.setOnlineStatus(status);

            for (GatewayStatusChangedListener listener : listenerList) {
                listener.onGatewayStatusChanged(gs, oldStauts);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect this manager.
     */
    public List<GatewayStatus> getBoxesOnlineStatus() {
        return BoxesOnlineStatus;
    }

    public void setNetworkType(GConstant.NetworkType type) {
        netType = type;
    }


    @Override
    public void onSuccess(GatewayResponse sr) {
        // sr.isRemote() decides whether a reply is local or remote. A local reply marks status 1
        // and a remote one 2, both through UpdateBoxBinddingStatus, so listeners hear only real
        // changes.
        String gatewayMac = sr.getMac();
        GatewayStatus gw = findGatewary(gatewayMac);
        int oldStauts;
        if (sr.isRemote() == false) {
            String gatewayIp = sr.getIp();
            int gateport = sr.getPort();
            String destMac = sr.getdestMac();
            if (!destMac.equalsIgnoreCase(gatewayMac)) {
                onFail(sr);
            }
            GLog.d(TAG, "收到网关数据包 包内源地址 :" + gatewayIp + "端口" + gateport);
            if (null == gw) {
                GLog.d(TAG, "网关不存在!!");
            } else {
                // The device list is written here as well as inside UpdateBoxBinddingStatus, so it
                // is refreshed even when that call returns false.
                gw.setDeviceList(sr.getDeviceList());
                oldStauts = gw.getOnlineStatus();
                if (UpdateBoxBinddingStatus(gw, 1, sr) == true) {
                    for (GatewayStatusChangedListener listener : listenerList) {
                        listener.onGatewayStatusChanged(gw, oldStauts);
                    }
                }
            }
        } else {
            if (null == gw) {
                GLog.d(TAG, "网关不存在!!");
            } else {
                gw.setDeviceList(sr.getDeviceList());
                oldStauts = gw.getOnlineStatus();
                if (UpdateBoxBinddingStatus(gw, 2, sr) == true) {
                    for (GatewayStatusChangedListener listener : listenerList) {
                        listener.onGatewayStatusChanged(gw, oldStauts);
                    }
                }
                GLog.d(TAG, gatewayMac + " 远程在线。");
            }
        }
    }

    @Override
    public void onFail(GatewayResponse sr) {
        int oldStauts;
        GLog.d(TAG, "查询盒子失败:" + sr.getdestMac());
        String mac = sr.getdestMac();
        GatewayStatus gw = findGatewary(mac);
        if (null == gw) {
            GLog.e(TAG, "网关不存在");
        } else {
            oldStauts = gw.getOnlineStatus();
            if (sr.isRemote() == false) {
                // A local failure does not mark a gateway offline while it is at remote status 2.
                // Either way, a remote query for this gateway follows.
                if (gw != null && gw.getOnlineStatus() != 2) {
                    if (UpdateBoxBinddingStatus(gw, 0, sr) == true) {
                        GLog.d(TAG, "网关状态变为离线。" + sr.getSeq());
                        for (GatewayStatusChangedListener listener : listenerList) {
                            listener.onGatewayStatusChanged(gw, oldStauts);
                        }
                    }
                }
                GLog.d(TAG, "查询本地盒子失败开始查询远程");
                List<GatewayStatus> list = new ArrayList<GatewayStatus>();
                list.add(gw);
                GetRemoteBoxOnlineStatus(list);
            } else { //Gateway remote query failed, set gateway offline
                GLog.d(TAG, "查询远程失败");
                // A remote failure marks a gateway offline only when it is at 2 or -1; a gateway
                // at 1, reached locally, keeps its status.
                if (gw != null && (gw.getOnlineStatus() == 2 ||
                        gw.getOnlineStatus() == -1)) {
                    if (UpdateBoxBinddingStatus(gw, 0, sr) == true) {
                        for (GatewayStatusChangedListener listener : listenerList) {
                            listener.onGatewayStatusChanged(gw, oldStauts);
                        }
                    }
                }

            }
        }
    }
}
