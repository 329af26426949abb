/*
 * Runs a device firmware upgrade: the server is asked whether a newer package exists and for its
 * pages, which are then written to the device page by page. The device is reached through an
 * AbstarctDevice built for it, with this object as its listener. Each reply with func -8 is split
 * into command and status bytes, and the success handler sends the next command, so the upgrade
 * advances one reply at a time. updatePageIndex, onePageIndex, pageData and resetSend carry
 * progress between replies. startUpdate needs the data from downloadUpgradeData, and
 * setUpdateCmdListener must be called before replies arrive for progress and errors to be seen.
 */
package com.evsabex.ismartandroid2.interaction;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.device.AbstarctDevice;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DeviceUpdateControl implements DeviceListener<Status> {

    /**
     * NETWORK_ERROR covers failed requests, responses that do not parse as a JSON object and, in
     * downloadUpgradeData, a false result. UPGRADE_NOT_EXIST is only sent by getUpgradeInfo, for a
     * false result.
     */
    public static final int NETWORK_ERROR = 100000;
    public static final int UPGRADE_NOT_EXIST = 100025;
    private static final String TAG = DeviceUpdateControl.class.getSimpleName();
    private Context context;
    private Device deviceModel;
    private AbstarctDevice iDevice;
    private DeviceUpdateCmdListener listener;
    /**
     * Index into upgradeData.dataList of the page being written. Each 0x04 reply advances it, and
     * a 0x06 reply repositions it.
     */
    private int updatePageIndex = 0;
    /**
     * Index of the chunk last sent within pageData.valuePageList. It is set back to 0 before every
     * page erase.
     */
    private int onePageIndex = 0;
    /**
     * Assigned only while handling 0x04 and 0x06 replies. Replies that read it (0x01, 0x02, 0x03
     * and the 0x03/0x04 retries) therefore depend on one of those having come first.
     */
    private DeviceUpgradePageData pageData;
    private DeviceUpgradeData upgradeData;
    /**
     * Retry counter shared by all steps. Only a CRC match, a 0x04 reply or a 0x08 reply reset it
     * to 0, so a retry spent on one step also counts against the next until one of these arrives.
     */
    private int resetSend = 0;

    /**
     * A gateway is addressed by its own addr. Any other device goes through the gateway
     * RoomManager finds for its id, or gets a null address when none is found.
     */
    public DeviceUpdateControl(Context context, Device deviceModel) {
        this.context = context;
        this.deviceModel = deviceModel;
        if (deviceModel.getRctype().equalsIgnoreCase("GATEWAY")) {
            iDevice = (AbstarctDevice) DeviceFactory.buildDevice(deviceModel, deviceModel.getAddr());

        } else {
            Device gw = RoomManager.getInstance(context).searchGatewayByDeviceId(deviceModel.getId());
            String gws = null;
            if (gw != null) {
                gws = gw.getAddr();
            }
            iDevice = (AbstarctDevice) DeviceFactory.buildDevice(deviceModel, gws);
        }
        iDevice.setListener(this);
    }

    /**
     * Reports softwareVersion and versionTips from the response's value object, or a code with a
     * localized message. With a null listener the result is dropped.
     */
    public void getUpgradeInfo(String hardwareVersion, final DeviceUpgradeInfoListener listener) {
        RemoteUserService.getUpgradeInfo(hardwareVersion, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int responseCode, String response) {
                JSONObject jsonObject = JSONObject.parseObject(response);
                if (jsonObject != null) {
                    boolean result = jsonObject.getBoolean("result");
                    if (result) {//有最新包
                        JSONObject jsonValue = jsonObject.getJSONObject("value");
                        if (listener != null) {
                            listener.getDeviceUpgradeInfoSuccess(jsonValue.getString
                                            ("softwareVersion"),
                                    jsonValue.getString("versionTips"));
                        }
                    } else {//没有最新包
                        if (listener != null) {
                            listener.getDeviceUpgradeInfoFail(UPGRADE_NOT_EXIST, context
                                    .getString(R.string.device_update_tip_1));
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.getDeviceUpgradeInfoFail(NETWORK_ERROR, context.getString(R
                                .string.network_error));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                if (listener != null) {
                    listener.getDeviceUpgradeInfoFail(NETWORK_ERROR, context.getString(R.string
                            .network_error));
                }
            }
        });
    }

    /**
     * The built DeviceUpgradeData goes only to the listener and is not kept here, so the caller
     * must pass it on to startUpdate.
     */
    public void downloadUpgradeData(String hardwareVersion, final
    DeviceUpgradeDataListener listener) {
        RemoteUserService.downloadUpgradeData(hardwareVersion, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int responseCode, String response) {
                JSONObject jsonObject = JSONObject.parseObject(response);
                if (jsonObject != null) {
                    boolean result = jsonObject.getBoolean("result");
                    if (result) {//有最新包
                        DeviceUpgradeData deviceUpgradeData = new DeviceUpgradeData();
                        deviceUpgradeData.bootAddr = jsonObject.getIntValue("bootAddr");
                        deviceUpgradeData.dataSizePerSend = jsonObject.getIntValue("dataSizePerSend");
                        deviceUpgradeData.dataList = new ArrayList<DeviceUpgradePageData>();
                        JSONArray values = jsonObject.getJSONArray("value");
                        if (values != null && values.size()>0){
                            for (int i=0;i<values.size();i++){
                                DeviceUpgradePageData value = new DeviceUpgradePageData();
                                value.pageNum = values.getJSONObject(i).getIntValue("pageNum");
                                value.CRCCode = values.getJSONObject(i).getIntValue("pageCRC");
                                // The data field is handled as plain text: brackets and quotes are
                                // stripped and the rest is split on commas. For example,
                                // ["ab","cd"] gives the chunks ab and cd, which are sent in that
                                // order.
                                String data = values.getJSONObject(i).getString("data").replace("[","").
                                        replace("]","").replace("\"","");
                                value.valuePageList = new ArrayList<String>();
                                GLog.i(TAG, "-data:" + data);
                                String[] valuePages=data.split(",");
                                if (valuePages!=null && valuePages.length>0){
                                    for (String valuePage:valuePages){
                                        GLog.i(TAG, "-valuePage:" + valuePage);
                                        value.valuePageList.add(valuePage);
                                    }
                                }
                                GLog.i(TAG, "-valuePageList:" + value.valuePageList.size());
                                deviceUpgradeData.dataList.add(value);
                            }
                        }
                        if (listener != null) {
                            listener.getDeviceUpgradeDataSuccess(deviceUpgradeData);
                        }
                    } else {//没有最新包
                        if (listener != null) {
                            listener.getDeviceUpgradeDataFail(NETWORK_ERROR, context
                                    .getString(R.string.network_error));
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.getDeviceUpgradeDataFail(NETWORK_ERROR, context.getString(R
                                .string.network_error));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                if (listener != null) {
                    listener.getDeviceUpgradeDataFail(NETWORK_ERROR, context.getString(R.string
                            .network_error));
                }
            }
        });
    }

    public void readDeviceVersion() {
        iDevice.updateReadDeviceVersion();
    }

    /**
     * Stores the pages for the reply handlers and asks the device to enter upgrade mode,
     * identified by Build.SERIAL. The page index, chunk index and retry counter are not reset
     * here.
     */
    public void startUpdate(DeviceUpgradeData upgradeData) {
        this.upgradeData = upgradeData;
        //解锁升级
        iDevice.updateLockUpgrade(Build.SERIAL);
    }

    @Override
    public void onSuccess(Status status) {
        GLog.i(TAG, "-onSuccess-status:" + status.getFunc());
        // -8: upgrade command response
        if (status.getFunc() == -8) {
            // Any other func value is ignored. An upgrade reply's payload starts with the command
            // byte, followed by the status byte.
            parseData(status.getData());
        }
    }

    @Override
    public void onFail(Status status) {
        GLog.i(TAG, "-onFail-status:" + status.getFunc());
        // The Status func value is passed as the cmd argument here, whereas errTips passes an
        // upgrade command byte.
        if (listener != null) {
            listener.deviceUpdateCmdResultFail(status.getFunc(), context.getString(R.string
                    .device_update_tip_2));
        }
    }

    /**
     * Replies shorter than two bytes, and statuses other than 0x0C to 0x0F, are dropped without
     * any callback. Only 0x0F moves the upgrade on.
     */
    private void parseData(byte[] data) {
        if (data == null || data.length < 2) {
            return;
        }
        int cmd = data[0];
        int retrunStatus = data[1];
        GLog.i(TAG, "-retrunStatus:" + retrunStatus);
        switch (retrunStatus) {
            case 0x0F://成功
                parseVaules(cmd, data);
                break;
            case 0x0C://参数错误
            case 0x0D://数据错误
            case 0x0E://执行错误
                // Check (0x03), ready (0x04) and start (0x08) are resent while resetSend is 0, and
                // reported on later failures. For example, a first 0x0D on 0x04 resends ready for
                // the same page and sets resetSend to 1; a second 0x0D reports the data-error tip.
                // Failures of any other command are reported at once.
                switch (cmd) {
                    case 0x03:
                        if (resetSend == 0) {
                            iDevice.updateCheckPage(pageData.pageNum);
                        }
                        if (resetSend > 0) {
                            errTips(cmd, retrunStatus);
                        }
                        resetSend += 1;
                        break;
                    case 0x04:
                        if (resetSend == 0) {
                            iDevice.updateReadyPage(pageData.pageNum);
                        }
                        if (resetSend > 0) {
                            errTips(cmd, retrunStatus);
                        }
                        resetSend += 1;
                        break;
                    case 0x08:
                        if (resetSend == 0) {
                            iDevice.updateStartUpgrade(upgradeData.bootAddr);
                        }
                        if (resetSend > 0) {
                            errTips(cmd, retrunStatus);
                        }
                        resetSend += 1;
                        break;
                    default:
                        errTips(cmd, retrunStatus);
                        break;
                }
                break;

        }
    }

    /**
     * Only reached with statuses 0x0C, 0x0D or 0x0E. The command code is passed through unchanged.
     */
    private void errTips(int cmd, int retrunStatus) {

        GLog.i(TAG, "-error-cmd:" + cmd + "---retrunStatus:" + retrunStatus);
        switch (retrunStatus) {
            case 0x0C://参数错误
                if (listener != null) {
                    listener.deviceUpdateCmdResultFail(cmd, context.getString(R.string
                            .device_update_tip_5));
                }
                break;
            case 0x0D://数据错误
                if (listener != null) {
                    listener.deviceUpdateCmdResultFail(cmd, context.getString(R.string
                            .device_update_tip_4));
                }
                break;
            case 0x0E://执行错误
                if (listener != null) {
                    listener.deviceUpdateCmdResultFail(cmd, context.getString(R.string
                            .device_update_tip_3));
                }
                break;
        }
    }

    /**
     * Each successful reply issues the next device command itself; nothing here loops or waits.
     */
    private void parseVaules(int cmd, byte[] value) {
        GLog.i(TAG, "cmd:" + cmd);
        switch (cmd) {

            //==================解锁升级==================================
            case 0x0A:// 解锁，开始升级模式
                if (listener != null) {
                    listener.deviceUpdateProcessTips(context.getString(R.string.device_update_tip_6));
                }
                break;
            //==================擦除==================================
            case 0x09://擦除
                iDevice.updateFlagPage();
                break;
            case 0x01://升级请求
                //传第一包
                iDevice.updateSendPage(pageData.pageNum, onePageIndex, pageData.valuePageList.get(onePageIndex));
                break;
            case 0x02://传数据
                // With three chunks, the acks for chunks 0 and 1 send chunks 1 and 2. The ack for
                // chunk 2 makes onePageIndex 3, which equals the list size, so the page check is
                // sent instead.
                onePageIndex += 1;
                GLog.i(TAG, "updatePageIndex:" + updatePageIndex + "--onePageIndex:" + onePageIndex);
                if (onePageIndex >= pageData.valuePageList.size()) {
                    iDevice.updateCheckPage(pageData.pageNum);
                } else {
                    iDevice.updateSendPage(pageData.pageNum, onePageIndex, pageData.valuePageList.get(onePageIndex));
                }
                break;
            case 0x03://校验
                byte[] crc16 = new byte[2];
                // The device's CRC is in bytes 9 and 10, so a shorter reply is dropped and no next
                // step is sent.
                if (value.length < 9 + crc16.length) {
                    break;
                }
                System.arraycopy(value, 9, crc16, 0, crc16.length);
                int crc16Inte = ConvertUtils.byteToShort2(crc16[0], crc16[1]);
                GLog.i(TAG, "--crc16Inte:" + crc16Inte + "---pageData.CRCCode:" + pageData.CRCCode);
                // On a first mismatch the page is erased and rewritten from chunk 0. A second
                // mismatch is reported as a data error under command 0x02 instead of being
                // retried.
                if (crc16Inte == pageData.CRCCode) {
                    resetSend = 0;
                    iDevice.updateReadyPage(pageData.pageNum);
                } else {
                    if (resetSend == 0) {
                        onePageIndex = 0;
                        iDevice.updateErasePage(pageData.pageNum);
                    }
                    if (resetSend > 0) {
                        errTips(0x02, 0x0D);
                    }
                    resetSend += 1;
                }
                break;
            case 0x04://发送准备
                resetSend = 0;
                // For three pages, the third 0x04 reply moves the index from 2 to 3, which equals
                // the page count, so the upgrade starts at bootAddr. Otherwise the next page is
                // loaded and erased.
                updatePageIndex += 1;
                if (updatePageIndex >= upgradeData.dataList.size()) {
                    iDevice.updateStartUpgrade(upgradeData.bootAddr);
                } else {
                    onePageIndex = 0;
                    pageData = upgradeData.dataList.get(updatePageIndex);
                    iDevice.updateErasePage(pageData.pageNum);
                }
                break;
            case 0x06://包准备状态值
                // The payload from byte 9 fills a zero-padded 256-byte buffer. The loop reads
                // bytes 60 to 179 in pairs, giving 60 CRC values, and its extra i++ skips the
                // second byte of each pair.
                byte[] data = new byte[256];
                copyPayload(value, 9, data);
                List<Integer> readyStatus = new ArrayList<Integer>();
                List<Integer> crc16s = new ArrayList<Integer>();
                // first 60 bytes: ready status per page; then 2-byte CRC values
                for (int i = 0; i < 180; i++) {
                    if (i < 60) {
                        int status = data[i];
                        readyStatus.add(status);
                    } else {
                        int crc=ConvertUtils.byteToShort2(data[i], data[i + 1]);
                        crc16s.add(crc);
                        i++;
                    }
                }
                // Only entries whose status byte is 0 change updatePageIndex, and a later one
                // overrides an earlier one. The last such index becomes the resume point if its
                // CRC matches that page; otherwise the index is 0. For statuses 0, 0, 1 with
                // matching CRCs, page 1 is erased and rewritten. With no status-0 entry, the old
                // index stays.
                if (upgradeData != null && upgradeData.dataList.size() > 0) {
                    for (int index = 0; index < upgradeData.dataList.size()
                            && index < readyStatus.size() && index < crc16s.size(); index++) {
                        if (readyStatus.get(index) == 0) {
                            if (crc16s.get(index) == upgradeData.dataList.get(index).CRCCode) {
                                updatePageIndex = index;
                            } else {
                                updatePageIndex = 0;
                            }

                        }
                    }
                    GLog.i(TAG, "updatePageIndex:" + updatePageIndex);
                    if (updatePageIndex == upgradeData.dataList.size()) {
                        iDevice.updateStartUpgrade(upgradeData.bootAddr);
                    } else {
                        onePageIndex = 0;
                        pageData = upgradeData.dataList.get(updatePageIndex);
                        iDevice.updateErasePage(pageData.pageNum);
                    }
                }
                break;
            case 0x07://查询
                try {
                    byte[] hexDat = new byte[256];
                    // The text is decoded as UTF-8 with zero padding removed, then split on --.
                    // For example, 1.2--X gives version 1.2 and serial X; with fewer than two
                    // parts nothing is reported.
                    copyPayload(value, 9, hexDat);
                    String version = new String(hexDat, "utf-8");
                    version=version.replace("\0", "");
                    String[] values = version.split("--");
                    GLog.i(TAG, "version:" + version);
                    if (listener != null && values.length > 1) {
                        listener.deviceUpdateQueryCmdSuccess(values[0],values[1]);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 0x08://启动应用程序
                resetSend = 0;
                // Sends updateunlockUpgrade with the same Build.SERIAL given in startUpdate. The
                // retry counter is cleared for a later run.
                iDevice.updateunlockUpgrade(Build.SERIAL);
                break;
        }
    }

    /**
     * Copies as much of src past offset as fits in dst. A 20-byte reply read from offset 9 fills
     * the first 11 bytes. If src has nothing past offset, dst keeps its zeros.
     */
    private static void copyPayload(byte[] src, int offset, byte[] dst) {
        int length = Math.min(dst.length, src.length - offset);
        if (length > 0) {
            System.arraycopy(src, offset, dst, 0, length);
        }
    }

    /**
     * Without a listener, progress, query results and command failures are still handled but not
     * reported.
     */
    public void setUpdateCmdListener(DeviceUpdateCmdListener listener) {
        this.listener = listener;
    }

    public interface DeviceUpgradeInfoListener {
        public void getDeviceUpgradeInfoSuccess(String softwareVersion, String versionTips);

        public void getDeviceUpgradeInfoFail(int code, String message);
    }

    public interface DeviceUpgradeDataListener {
        public void getDeviceUpgradeDataSuccess(DeviceUpgradeData deviceUpgradeData);

        public void getDeviceUpgradeDataFail(int code, String message);
    }

    public interface DeviceUpdateCmdListener {
        public void deviceUpdateQueryCmdSuccess(String curSoftwareVersion,String serial);

        public void deviceUpdateCmdResultFail(int cmd, String message);

        public void deviceUpdateProcessTips(String message);
    }

    /**
     * Inner class, so each instance holds its creating DeviceUpdateControl. bootAddr goes to
     * updateStartUpgrade after the last page.
     */
    public class DeviceUpgradeData {
        public int bootAddr;
        public List<DeviceUpgradePageData> dataList;
        public int dataSizePerSend;

    }

    /**
     * pageNum addresses the page on the device. CRCCode is compared with the CRC the device
     * returns in 0x03 and 0x06 replies.
     */
    public class DeviceUpgradePageData {
        public int CRCCode;
        public int pageNum;
        public List<String> valuePageList;
    }


}
