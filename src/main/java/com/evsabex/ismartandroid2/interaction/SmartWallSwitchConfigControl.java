/*
 * Wraps one SmartWallSwitch device and turns its replies into integer result codes for a
 * SmartWallSwitchListener, delivered on the Activity's UI thread. The constructor makes this
 * object the device's listener, and each request stores its operation in funcType before calling
 * the device. onSuccess and onFail read funcType to choose the code, so only one request can be
 * told apart at a time. queryConfig starts a chain: each successful reply advances funcType and
 * issues the next query (status, then mode config, then switch config), and any failure ends the
 * chain. Two private helpers pack 69-byte and 102-byte frames that end in an additive checksum.
 */
package com.evsabex.ismartandroid2.interaction;

import android.app.Activity;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.device.SmartWallSwitch;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.SmartWallSwitchStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

/**
 * 智能墙壁开关配置功能
 */
public class SmartWallSwitchConfigControl implements DeviceListener<SmartWallSwitchStatus>{

    /**
     * Every code from 1000 to 1010 is one of the type values runOnUI passes to the listener, so a
     * receiver can switch on them as one set.
     */
    public static final int SMART_WALL_SWITCH_STATUS_INIT  = 1000;   //初始化状态
    public static final int SMART_WALL_SWITCH_STATUS_ONLINE = 1001; //在线状态
    public static final int SMART_WALL_SWITCH_STATUS_OFFLINE = 1002; //离线状态


    /**
     * Sent by onSuccess or onFail when funcType is getModeConfig or getSwitchConfig.
     */
    public static final int SMART_WALL_SWITCH_QUERY_MODE_CONFIG_SUCCESS=1003;//查询模式配置成功
    public static final int SMART_WALL_SWITCH_QUERY_MODE_CONFIG_FAIL=1004; //查询模式配置失败
    public static final int SMART_WALL_SWITCH_QUERY_SWITCH_CONFIG_SUCCESS=1005; //开关面板配置参数成功
    public static final int SMART_WALL_SWITCH_QUERY_SWITCH_CONFIG_FAIL=1006; //开关面板配置参数失败

    /**
     * Sent when funcType is setModeConfig or setSwitchConfig.
     */
    public static final int SMART_WALL_SWITCH_SET_MODE_CONFIG_SUCCESS=1007;//设置模式配置成功
    public static final int SMART_WALL_SWITCH_SET_MODE_CONFIG_FAIL=1008; //设置模式配置失败
    public static final int SMART_WALL_SWITCH_SET_SWITCH_CONFIG_SUCCESS=1009; //设置开关面板配置参数成功
    public static final int SMART_WALL_SWITCH_SET_SWITCH_CONFIG_FAIL=1010; //设置开关面板失败

    private static final String TAG ="SmartWallSwitchConfigControl";

    /**
     * Only a weak reference is held, so this object does not keep the Activity alive; once it is
     * collected, runOnUI drops results.
     */
    private WeakReference<Activity> weakReference = null;
    /**
     * Set by a cast in the constructor, so a device that is not a SmartWallSwitch throws
     * ClassCastException there.
     */
    private SmartWallSwitch smartDevice;
    /**
     * 墙壁开关的当前状态
     */
    private int type = SMART_WALL_SWITCH_STATUS_INIT;
    /**
     * Stays null until setSmartRoomSenorListener is called; results that arrive before then are
     * dropped.
     */
    private SmartWallSwitchListener smartWallSwitchListener;

    public enum Func {
        init, queryStatus, getModeConfig, getSwitchConfig, setModeConfig, setSwitchConfig,
    }

    /**
     * One field is shared by every operation. A new request sent before the previous reply arrives
     * makes that earlier reply be reported under the new operation's codes.
     */
    private Func funcType = Func.queryStatus;

    /**
     * The device is registered as a listener right away, so replies can reach onSuccess or onFail
     * before a result listener has been set.
     */
    public SmartWallSwitchConfigControl(Activity activity, SmartDevice device) {
        weakReference = new WeakReference<>(activity);
        this.smartDevice = (SmartWallSwitch) device;
        smartDevice.setListener(this);
    }

    /**
     * 查询功能状态
     */
    public void queryConfig() {
        // funcType is reset here, so the switch below always runs the status query. The mode and
        // switch config queries are issued later, from onSuccess.
        funcType = Func.queryStatus;
        switch (funcType) {
            case queryStatus:
                smartDevice.queryStatus();
                break;
            case getModeConfig:
                smartDevice.queryModeConfig();
                break;
            case getSwitchConfig:
                smartDevice.querySwitchConfig();
                break;
        }
    }
    /**
     * 设置开关模式
     *
     */
    public void setModifyConfig(Device gateWayDevice, String userName, String roomName, int[]modeConfigs) {
        // funcType is set before the request is sent so that the reply maps to the SET_MODE codes.
        funcType = Func.setModeConfig;
        smartDevice.setModeConfig(gateWayDevice, userName, roomName, modeConfigs);
    }

    /**
     * 设置开关模式的配置参数
     *
     * @param gaWayDevice
     * @param modeConfig
     * @return
     */

    private byte[] assembleModeConfig(Device gaWayDevice, String userName, String roomName, int[] modeConfig) {
        //---------设置开关模式的配置参数---------
        byte[] configs = new byte[69];
        // Layout of the 69 bytes: 0-3 zero, 4-7 modeConfig[0..3], 8 device type, 9 version, 10
        // fixed, 11 onward gateway MAC, 19 onward user name, 44 onward room name, 68 checksum.
        // modeConfig needs at least four elements, and a room name longer than 25 UTF-8 bytes
        // makes arraycopy throw IndexOutOfBoundsException.
        try {
            for (int i = 0; i < 4; i++) {
                configs[i] = 0;
            }
            for (int i = 4; i < 8; i++) {
                // The cast keeps only the low 8 bits, so 300 becomes 44.
                configs[i] = (byte) modeConfig[i - 4];
            }
            configs[8] = (byte) gaWayDevice.getDevicetype();
            configs[9] = (byte) gaWayDevice.getVer();
            configs[10] = -4;
            //---网关mac
            byte[] devMac = ConvertUtils.boxAddrStringToByteArray(gaWayDevice.getAddr());
            System.arraycopy(devMac, 0, configs, 11, devMac.length);
            //---用户名
            byte[] name = userName.getBytes("UTF-8");
            // Names are copied as raw UTF-8 with no terminator or length check. A user name longer
            // than 25 bytes runs into the room-name area starting at 44.
            System.arraycopy(name, 0, configs, 19, name.length);
            //---房间名
            byte[] value = roomName.getBytes("UTF-8");
            System.arraycopy(value, 0, configs, 44, value.length);
            //校验和
            for (int i = 0; i < configs.length - 1; i++) {
                // Byte 68 is still 0 when the loop starts, and the loop stops before it, so it
                // ends up as the sum of bytes 0-67 modulo 256. For example, 0x80 + 0x90 wraps to
                // 0x10.
                configs[68] += configs[i];
            }
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the partly filled array is returned without a checksum.
            e.printStackTrace();
        }
        return configs;
    }

    /**
     * 配置开关配置参数
     */
    private byte[] assembleSwitchConfig(int[] typ, String[] deviceStr) {
        //--- configs[5~28]  第0个按键配置参数
        byte[] configs = new byte[102];
        for (int i = 0; i < 4; i++) {
            configs[i] = 0;
        }
        // Packs four 2-bit key types into byte 4, with key 0 in the top bits. For example,
        // {2,1,0,3} gives 10 01 00 11 = 0x93, which logs as -109. A value above 3 spills into the
        // neighbouring key's bits.
        configs[4] = (byte) (((byte) typ[0] << 6) | ((byte) typ[1] << 4) | ((byte) typ[2] << 2) | ((byte) typ[3]));
        GLog.i(TAG,"--- data[4]="+configs[4]);
        // Each key owns a 24-byte slot at 5 + i*24: key 0 uses 5-28, key 1 uses 29-52, key 2 uses
        // 53-76 and key 3 uses 77-100. Byte 101 holds the checksum.
        for (int i = 0; i < 4; i++) {
            switch (typ[i]) {
                case 1:
                    for (int j = 0; j < 24; j++) {
                        configs[5 + i * 24 + j] = 0;
                    }
                    break;
                case 2:
                    // deviceStr[i] must hold at least four &-separated fields: type, version, key
                    // and MAC. Fewer fields throw ArrayIndexOutOfBoundsException, and a
                    // non-numeric field throws NumberFormatException.
                    String[] subData = deviceStr[i].split("&");
                    int devType = Integer.valueOf(subData[0]);
                    int ver = Integer.valueOf(subData[1]);
                    int key = Integer.valueOf(subData[2]);
                    configs[5 + i * 24] = (byte) devType;
                    configs[5 + i * 24 + 1] = (byte) ver;

                    //部分设备类型按key值换算指令
                    int value;
                    // For the listed device types, key 0-3 maps to 17-20 and any other key to 16.
                    // Every other type gets 16. For example, devType 29 with key 2 stores 19 at
                    // slot offset 2.
                    if (devType == 29 || devType == 24
                            || devType == 30 || devType == 25
                            || devType == 31 || devType == 26
                            || devType == 28 || devType == 27) {
                        switch (key) {
                            case 0:
                                value = 17;
                                break;
                            case 1:
                                value = 18;
                                break;
                            case 2:
                                value = 19;
                                break;
                            case 3:
                                value = 20;
                                break;
                            default:
                                value = 16;
                                break;
                        }
                    } else {
                        value = 16;
                    }
                    configs[5 + i * 24 + 2] = (byte) value;
                    //mac
                    byte[] devMac = ConvertUtils.boxAddrStringToByteArray(subData[3]);
                    // The MAC goes at slot offset 3. The reserved area is cleared from offset 11
                    // afterwards, so anything past 8 MAC bytes is zeroed.
                    System.arraycopy(devMac, 0, configs, 5 + i * 24 + 3, devMac.length);
                    //预留
                    for (int j = 11; j < 24; j++) {
                        configs[5 + i * 24 + j] = 0;
                    }
                    break;
                case 3:
                    try {
                        // Text is written raw from the start of the slot. More than 24 bytes spill
                        // into the next key's slot, and bytes past index 101 throw.
                        byte[] name = deviceStr[i].getBytes("UTF-8");
                        System.arraycopy(name, 0, configs, 5 + i * 24, name.length);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    for (int j = 0; j < 24; j++) {
                        configs[5 + i * 24 + j] = 0;
                    }
                    break;
            }
        }
        // The checksum works the same way as in the mode frame: it is the byte sum of bytes 0-100,
        // wrapped into byte 101.
        for (int i = 0; i < configs.length - 1; i++) {
            configs[101] += configs[i];
        }
        return configs;
    }

    /**
     * 设置开关面板配置
     *
     *
     */
    public void setSwitchConfig(int[] typ, String[] deviceStr) {
        // funcType is set first so the reply is reported with the SET_SWITCH codes.
        funcType = Func.setSwitchConfig;
        smartDevice.setSwitchConfig(typ,deviceStr);
    }
    @Override
    public void onSuccess(SmartWallSwitchStatus status) {
        GLog.i(TAG, "----onSuccess----funcType:" + funcType);
        switch (funcType) {
            case queryStatus:
                runOnUI(SMART_WALL_SWITCH_STATUS_ONLINE, status);
                // funcType advances before the next query goes out, so the next reply is read as
                // the mode config result.
                funcType = Func.getModeConfig;
                smartDevice.queryModeConfig();
                break;
            case getModeConfig:
                runOnUI(SMART_WALL_SWITCH_QUERY_MODE_CONFIG_SUCCESS, status);
                funcType = Func.getSwitchConfig;
                smartDevice.querySwitchConfig();
                break;
            case getSwitchConfig:
                // This is the last step of the query chain; nothing further is sent.
                runOnUI(SMART_WALL_SWITCH_QUERY_SWITCH_CONFIG_SUCCESS, status);
                break;
            case setModeConfig:
                runOnUI(SMART_WALL_SWITCH_SET_MODE_CONFIG_SUCCESS, status);
                break;
            case setSwitchConfig:
                runOnUI(SMART_WALL_SWITCH_SET_SWITCH_CONFIG_SUCCESS, status);
                break;


        }
    }

    @Override
    public void onFail(SmartWallSwitchStatus status) {
        GLog.i(TAG, "----onFail----funcType:" + funcType);
        // A failure reports the code for the step that was pending and issues no further queries,
        // so the chain stops there.
        switch (funcType) {
            case queryStatus:
                runOnUI(SMART_WALL_SWITCH_STATUS_OFFLINE, status);
                break;
            case getModeConfig:
                runOnUI(SMART_WALL_SWITCH_QUERY_MODE_CONFIG_FAIL, status);
                break;
            case getSwitchConfig:
                runOnUI(SMART_WALL_SWITCH_QUERY_SWITCH_CONFIG_FAIL, status);
                break;
            case setModeConfig:
                runOnUI(SMART_WALL_SWITCH_SET_MODE_CONFIG_FAIL, status);
                break;
            case setSwitchConfig:
                runOnUI(SMART_WALL_SWITCH_SET_SWITCH_CONFIG_FAIL, status);
                break;
        }
    }

    private void runOnUI(final int type, final SmartWallSwitchStatus status) {
        // Device callbacks are posted to the UI thread. If the Activity has been collected, the
        // result is silently lost.
        final Activity activity = weakReference.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the runnable runs, not when it is posted, so a
                    // destory call in between suppresses delivery.
                    if (smartWallSwitchListener != null) {
                        smartWallSwitchListener.smartWallSwitchResult(type, status);
                    }

                }
            });
        }
    }

    /**
     * 回调函数监听者
     */
    public interface SmartWallSwitchListener {
        public void smartWallSwitchResult(int type, SmartWallSwitchStatus status);
    }

    /**
     * This is the only way to set the result listener; a later call replaces the earlier one.
     */
    public void setSmartRoomSenorListener(SmartWallSwitchListener smartRoomSensorListener) {
        this.smartWallSwitchListener = smartRoomSensorListener;
    }


    /**
     * Detaches this object from the device and drops the listener. Runnables already posted then
     * see a null listener and do nothing.
     */
    public void destory() {
        smartDevice.setListener(null);
        if (this.smartWallSwitchListener != null) {
            this.smartWallSwitchListener = null;
        }
    }
}
