/*
 * Base class for devices that talk through the shared NetworkServiceConnector and register
 * themselves as the reply callback for each sequence number they send. Sequence numbers come from
 * three high parts obtained from the connector: seqH, fixed at construction, for commands and
 * synchronous status reads; querySeqH, allocated on first use, for polling; and update, allocated
 * on first use, for update packets. startStatus runs a daemon Timer that calls queryStatus unless
 * a packet went out in the last 5 seconds. getStatusSyn blocks on a latch keyed by sequence
 * number, and addResponse fills and releases that latch.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.ICallback;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class AbstarctDevice<T extends Status> implements ICallback<T>, IDevice<T> {

    protected static final int CALLBACK_MSG_CONTROL_SUCCESS = 1;
    protected static final int CALLBACK_MSG_CONTROL_FAIL = 2;

    /**
     * Pending synchronous waits, one per sequence number. The copy-on-write list lets addResponse
     * iterate while another thread adds or removes entries.
     */
    protected volatile List<LatchSeqUion> latchList;
    /**
     * Replies stored by addResponse until getResponse takes them out.
     */
    protected volatile List<Response> responseList;

    /**
     * Cast to a byte in sendCMD, so only its low 8 bits go into the packet.
     */
    protected int deviceType;// bytes1
    /**
     * High part for sendData-style commands and getStatusSyn. It is also the value cleared in
     * stopStatus and unregistered in cancleTimer and onDestroy.
     */
    protected int seqH;
    protected int ver;// bytes1
    protected String deviceMac;

    /**
     * Zero means not allocated yet. queryStatus allocates it on first call, and clearQuery does
     * nothing while it is zero.
     */
    protected int querySeqH;
    protected byte[] data;// bytes n
    /**
     * When true, sendCMD first drops queued packets of the same type, so repeated commands do not
     * pile up.
     */
    protected boolean clearBeforeCMD = true;
    protected boolean isRemoteMode = false;
    protected String name;

    protected DeviceListener<T> callbackInterface;

    protected String gw;
    protected NetworkServiceConnector netService;

    T status;

    private Timer timer;
    private int update;
    private TimerTask task = null;
    /**
     * Despite the name, this holds milliseconds from currentTimeMillis. Zero means nothing has
     * been sent yet; the timer task compares against it to skip polling.
     */
    protected long prePacketSendedSeconds = 0;

    public AbstarctDevice(int devType, int devVer, String mac, String gw) {
        deviceType = devType;
        ver = devVer;
        deviceMac = mac;
        latchList = new CopyOnWriteArrayList<LatchSeqUion>();
        responseList = new CopyOnWriteArrayList<AbstarctDevice<T>.Response>();

        this.gw = gw;
        netService = NetworkServiceConnector.getInstance();
        // Obtained once per device, so every later getSeq(seqH) call shares this high part.
        seqH = netService.getSeqH();
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Sends a status request with fun -1 and no payload. Nothing is sent when the MAC is null, yet
     * queryStatus still returns a seq and getStatusSyn then waits its full 10 seconds.
     */
    protected void getStatusMethod(int seq) {
        if (getDeviceMac() != null)
            sendCMD(false, (byte) -1, seq, null, null);
    }

    @Override
    public void setListener(DeviceListener<T> callbackInterface) {
        this.callbackInterface = callbackInterface;
    }

    /**
     * 设备发送
     */
    protected void sendCMD(boolean isLearningState, byte fun, int seq, byte[] data, byte[] control_func) {
        // Every command refreshes the timestamp, which holds off the next timer poll for 5
        // seconds.
        prePacketSendedSeconds = System.currentTimeMillis();

        if (clearBeforeCMD)
            netService.clearSameTypePacket(seq >> 8 & 0xFF); // 这里除以256 的目的就是为了去除掉cmd 让packetlist去重；
        // The callback is registered before the packet leaves, so a reply arriving at once already
        // has a handler.
        netService.registerCallback(seq, this);
        // The target address comes from getTargetMac, which subclasses may override to address the
        // gateway instead of the device.
        netService.sendPacket(isLearningState, isRemoteMode, (byte) deviceType, (byte) getDeviceVersion(), fun, seq, ConvertUtils.boxAddrStringToByteArray(getTargetMac()), data,
                control_func, gw);
    }

    /**
     * Unlike sendCMD, this neither clears queued packets nor updates prePacketSendedSeconds.
     */
    protected void sendFindDeviceCMD(byte deviceType, byte deviceVersion, byte fun, int seq, byte[] deviceMac) {
        netService.registerCallback(seq, this);
        netService.sendPktFindDevice(deviceType, deviceVersion, fun, seq, deviceMac);
    }

    @Override
    public int queryStatus() {
        if (querySeqH == 0)
            querySeqH = netService.getSeqH();
        // The returned seq lets the caller match the later callback to this query.
        int seq = netService.getSeq(querySeqH);
        getStatusMethod(seq);
        return seq;
    }

    public String getStatusSyn() {
        String retVal = null;
        int seq = netService.getSeq(seqH);
        // The latch is added before sending. A reply that arrives before the wait starts still
        // counts down the latch, and await then returns at once.
        LatchSeqUion latchUion = addLatchSeqUion(seq);
        if (latchUion != null) {
            getStatusMethod(seq);
            requireWait(latchUion);
            // On timeout no reply was stored, so getResponse yields an object with result false.
            JSONObject obj = getResponse(seq);
            // Removing the latch afterwards makes addResponse ignore later replies with this seq.
            deleteLatchSeqUion(latchUion);
            retVal = obj.toString();
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            retVal = obj.toString();
        }
        return retVal;
    }

    public void updateErasePage(int value) {
        // The update commands below differ only in code (1 to 10) and in which fields of the frame
        // they fill.
        sendDeviceUpdateCMD(0x01, 0, 0, value, 0, null);
    }

    public void updateSendPage(int value, int offset, String msg) {
        if (msg != null)
            sendDeviceUpdateCMD(0x02, 0, 0, value, offset * 256, ConvertUtils.stringToBytes(msg));
    }

    public void updateCheckPage(int value) {
        sendDeviceUpdateCMD(0x03, 0, 0, value, 0, null);
    }

    public void updateReadyPage(int value) {
        sendDeviceUpdateCMD(0x04, 0, 0, value, 0, null);
    }

    public void updateReadPage(int value) {
        sendDeviceUpdateCMD(0x05, 0, 0, value, 0, null);
    }

    public void updateFlagPage() {
        sendDeviceUpdateCMD(0x06, 0, 0, 0, 0, null);
    }

    public void updateReadDeviceVersion() {
        sendDeviceUpdateCMD(0x07, 0, 0, 0, 0, null);
    }

    public void updateStartUpgrade(int uboot_addr) {
        sendDeviceUpdateCMD(0x08, 0, uboot_addr, 0, 0, null);
    }

    public void updateLockUpgrade(String magic_key) {
        // getBytes uses the platform default charset, and a null key throws a NullPointerException
        // here.
        sendDeviceUpdateCMD(0x09, 0, 0, 0, 0, magic_key.getBytes());
    }

    public void updateunlockUpgrade(String magic_key) {
        sendDeviceUpdateCMD(0x0A, 0, 0, 0, 0, magic_key.getBytes());
    }

    private void sendDeviceUpdateCMD(int rutCode, int rutStatus, int bootAddr, int pageAddr, int pageOffset, byte[] hexData) {
        // The frame is 267 bytes: code, status, 2-byte boot address, 1-byte page address, 2-byte
        // page offset, 2-byte data length, a 256-byte data area at index 9, and a 2-byte checksum
        // at index 265.
        int size = 1 + 1 + 2 + 1 + 2 + 2 + 256 + 2;
        byte[] packetByte = new byte[size];
        packetByte[0] = (byte) rutCode;
        packetByte[1] = (byte) rutStatus;
        System.arraycopy(ConvertUtils.intToBytes2(bootAddr), 2, packetByte, 2, 2);
        // Only the low 8 bits of pageAddr fit in this field.
        packetByte[4] = (byte) pageAddr;
        System.arraycopy(ConvertUtils.intToBytes2(pageOffset), 2, packetByte, 5, 2);
        int count = 0;
        if (hexData != null && hexData.length > 0)
            count = hexData.length;
        System.arraycopy(ConvertUtils.intToBytes2(count), 2, packetByte, 7, 2);
        if (hexData != null && hexData.length > 0) {
            // hexData must fit in 256 bytes. A longer array either reaches into the checksum
            // bytes, which are overwritten below, or throws.
            System.arraycopy(hexData, 0, packetByte, 9, hexData.length);
        }
        // The CRC covers the first 265 bytes, including the zero-padded unused part of the data
        // area.
        int check = ConvertUtils.crcCalculate(packetByte, packetByte.length - 2);
        System.arraycopy(ConvertUtils.intToBytes2(check), 2, packetByte, packetByte.length - 2, 2);
        // A separate high part keeps update packets apart from command and query sequences.
        if (update == 0)
            update = netService.getSeqH();
        int seq = netService.getSeq(update);

        sendCMD(false, (byte) -7, seq, packetByte, null);
    }

    protected TimerTask createTimeTask() {
        // The task runs on the timer thread. Example: a command sent at t=7000 ms and a tick at
        // t=8400 ms give a gap of 1400 ms, which is under 5000, so no poll; the next tick, at
        // 16700 ms, polls.
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                if (getDeviceMac() != null)
                    if (prePacketSendedSeconds == 0 || System.currentTimeMillis() - prePacketSendedSeconds > 5000) {
                        prePacketSendedSeconds = System.currentTimeMillis();
                        queryStatus();
                    }
            }
        };
        return task;
    }

    @Override
    public void stopStatus() {
        // Both timer and task are nulled so that a later startStatus builds fresh ones; a
        // cancelled Timer cannot schedule again.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        netService.clearSameTypePacket(seqH);
    }

    @Override
    public void startStatus() {
        GLog.v("LZP", "startStatus:" + this.getDeviceVersion());
        if (timer == null)
            timer = new Timer(true);
        if (timer != null && task == null) {
            task = createTimeTask();
            timer.schedule(task, 100, 8300);
        }
    }

    /**
     * Same shutdown as stopStatus, but it unregisters the seqH callback instead of clearing queued
     * packets.
     */
    public void cancleTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        netService.unregisterCallback(seqH);
    }

	public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int type) {
        deviceType = type;
    }

    public int getSeqH() {
        return seqH;
    }

    public void setSeqH(byte opSeqH) {
        seqH = opSeqH;
    }

    public int getDeviceVersion() {
        return ver;
    }

    public void setDeviceVersion(int deviceVersion) {
        ver = deviceVersion;
    }

	/**
	 * The address sendCMD sends to. It defaults to the device MAC.
	 */
	public String getTargetMac() {
        return deviceMac;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    protected void onDestroy() {
        netService.unregisterCallback(seqH);
    }

    /**
     * Returns null if the entry cannot be added. The latch has a count of one, so a single
     * matching addResponse releases the waiter.
     */
    protected LatchSeqUion addLatchSeqUion(int seq) {
        LatchSeqUion latchuion = null;
        try {
            latchuion = new LatchSeqUion();
            latchuion.latch = new CountDownLatch(1);
            latchuion.seq = seq;

            if (!latchList.add(latchuion))
                latchuion = null;
        } catch (Exception e) {
            e.printStackTrace();
            latchuion = null;
        }
        return latchuion;
    }

    /**
     * Returns true when released, and false on the 10-second timeout or on an interrupt, which is
     * only logged.
     */
    protected boolean requireWait(LatchSeqUion latchUion) {
        boolean retVal = false;
        try {
            retVal = latchUion.latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();

        }
        return retVal;
    }

    /**
     * @param latchUion 要删除的等待项
     * @return 最终删除的结果
     */
    protected boolean deleteLatchSeqUion(LatchSeqUion latchUion) {
        return latchList.remove(latchUion);
    }

    /**
     * A matching reply is removed, so it is handed out once. With none stored, a new object with
     * result false is returned.
     */
    protected JSONObject getResponse(int seq) {
        Response obj = null;
        for (int i = 0; i < responseList.size(); i++) {
            if (responseList.get(i).seq == seq) {
                obj = responseList.remove(i);
            }
        }
        JSONObject retObj = null;
        if (obj == null) {
            retObj = new JSONObject();
            try {
                retObj.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            retObj = obj.obj;
        return retObj;
    }

    /**
     * Replies are kept only when a latch with the same seq is waiting, so replies no one waits for
     * are dropped. The result flag is written into the passed object itself.
     */
    protected void addResponse(int seq, JSONObject retObj, boolean result) {
        for (LatchSeqUion uion : latchList) {
            if (uion.seq == seq) {
                Response obj = new Response();
                obj.seq = seq;
                try {
                    retObj.put("result", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                obj.obj = retObj;
                responseList.add(obj);
                uion.latch.countDown();
            }
        }
    }

    public boolean isClearBeforeCMD() {
        return clearBeforeCMD;
    }

    public void setClearBeforeCMD(boolean clearBeforeCMD) {
        this.clearBeforeCMD = clearBeforeCMD;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public T getStatus() {
        return status;
    }

    public boolean isRemoteMode() {
        return isRemoteMode;
    }

    public void setRemoteMode(boolean isRemoteMode) {
        this.isRemoteMode = isRemoteMode;
    }

    protected DeviceInfo info;

    @Override
    public DeviceInfo getInfo() {
        return info;
    }

    @Override
    public void setInfo(DeviceInfo info) {
        this.info = info;
    }

    public String getGw() {
        return gw;
    }

    public void setGw(String gw) {
        this.gw = gw;
    }

    /**
     * Does nothing until queryStatus has allocated querySeqH.
     */
    public void clearQuery() {
        if (querySeqH != 0)
            netService.clearSameTypePacket(querySeqH);
    }

    /**
     * Pairs a sequence number with the one-count latch that getStatusSyn waits on.
     */
    protected class LatchSeqUion {
        public int seq;
        public CountDownLatch latch;
    }

    /**
     * A reply held for the waiter with the matching sequence number.
     */
    protected class Response {
        public int seq;
        public JSONObject obj;
    }
}
