/*
 * Drives a room sensor device through a chain of requests and reports each outcome to one
 * SmartRoomSenorListener on the activity's UI thread as an integer code. The funcType field
 * records which request is pending. A success posts the matching code and, for the early steps,
 * sends the next request: queryStatus, getSceneNames, getSceneConfigs and getUserInfo, then a wait
 * at configUserInfo for configSmartRoomSenor, whose success sends the stored scene list. A failure
 * posts the matching fail code and leaves funcType unchanged. queryVoiceOrders and queryUserInfo
 * jump straight to their step.
 */
package com.evsabex.ismartandroid2.interaction;

import android.app.Activity;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.device.SmartRoomSenor;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.SmartRoomSenorResponse;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;

public class SmartRoomSenorControl implements DeviceListener<SmartRoomSenorResponse> {
    private final static String TAG = "SmartRoomSenorControl";
    /**
     * Each step has a success code and a fail code, and ONLINE and OFFLINE are the two outcomes of
     * queryStatus.
     */
    public static final int SMART_ROOM_SENOR_STATUS_INIT = 1000;
    public static final int SMART_ROOM_SENOR_STATUS_ONLINE = 1001;
    public static final int SMART_ROOM_SENOR_STATUS_OFFLINE = 1002;

    public static final int SMART_ROOM_SENOR_GET_SCENES_SUCCESS = 1003;
    public static final int SMART_ROOM_SENOR_GET_SCENES_FAIL = 1004;

    public static final int SMART_ROOM_SENOR_GET_SCENES_CONFIG_SUCCESS = 1005;
    public static final int SMART_ROOM_SENOR_GET_SCENES_CONFIG_FAIL = 1006;

    public static final int SMART_ROOM_SENOR_GET_VOICES_ORDER_SUCCESS = 1007;
    public static final int SMART_ROOM_SENOR_GET_VOICES_ORDER_FAIL = 1008;

    public static final int SMART_ROOM_SENOR_GET_USER_INFO_SUCCESS = 1009;
    public static final int SMART_ROOM_SENOR_GET_USER_INFO_FAIL = 1010;

    public static final int SMART_ROOM_SENOR_CONFIG_USER_SUCCESS = 1011;
    public static final int SMART_ROOM_SENOR_CONFIG_USER_FAIL = 1012;

    public static final int SMART_ROOM_SENOR_CONFIG_SCENES_SUCCESS = 1013;
    public static final int SMART_ROOM_SENOR_CONFIG_SCENESFAIL = 1014;

    private WeakReference<Activity> weakReference = null;
    private final SmartRoomSenor smartDevice;
    private SmartRoomSenorListener smartRoomSenorListener;
    private List<String> configScenes;
    private int type = SMART_ROOM_SENOR_STATUS_INIT;

    public enum Func {
        init, queryStatus, getSceneNames, getSceneConfigs, getVoiceOrders, getUserInfo, configUserInfo, configScenes;
    }

    /**
     * Starts at queryStatus, so the first querySmartRoomSenor call begins the chain. onSuccess
     * advances it, and both device callbacks read it to pick the result code.
     */
    private Func funcType = Func.queryStatus;


    /**
     * The device must be a SmartRoomSenor, or the cast throws ClassCastException. Registering this
     * object as its listener routes every device response into onSuccess and onFail.
     */
    public SmartRoomSenorControl(Activity activity, SmartDevice smartDevice) {
        weakReference = new WeakReference<Activity>(activity);
        this.smartDevice = (SmartRoomSenor) smartDevice;
        this.smartDevice.setListener(this);
    }

    /**
     * Resends the request for the pending step. In the states init, getVoiceOrders, configUserInfo
     * and configScenes it sends nothing.
     */
    public void querySmartRoomSenor() {
        switch (funcType) {
            case queryStatus:
                smartDevice.queryStatus();
                break;
            case getSceneNames:
                smartDevice.getSceneNames();
                break;
            case getSceneConfigs:
                smartDevice.getSceneConfigs();
                break;
            case getUserInfo:
                smartDevice.getUserInfo();
                break;
        }
    }

    /**
     * Acts only when funcType is configUserInfo or configScenes. The scene list is stored in every
     * case, because a successful configUserInfo sends it next.
     */
    public void configSmartRoomSenor(Device devive, String nick, String masterName, List<String> configScenes) {
        this.configScenes = configScenes;
        switch (funcType) {
            case configUserInfo:
                try {
                    // Packet layout: 0 device type, 1 version, 2 fixed 0xFC, address from 3, nick
                    // from 11, room name from 36, checksum at 60. nick is cut to 25 UTF-8 bytes
                    // so it stops before 36, and the room name is cut to 24 bytes so it stops
                    // before the checksum.
                    byte[] data = new byte[61];
                    data[0] = (byte) devive.getDevicetype();
                    data[1] = (byte) devive.getVer();
                    data[2] = (byte) 0xFC;
                    byte[] devMac = ConvertUtils.boxAddrStringToByteArray(devive.getAddr());
                    System.arraycopy(devMac, 0, data, 3, devMac.length);
                    // Bytes that are not filled stay 0, since Java zero-initialises arrays, so a
                    // short nick or room name is zero-padded.
                    byte[] userNameutf8 = nick.getBytes("UTF-8");
                    System.arraycopy(userNameutf8, 0, data, 11, Math.min(userNameutf8.length, 36 - 11));
                    byte[] roomNameutf8 = masterName.getBytes("UTF-8");
                    System.arraycopy(roomNameutf8, 0, data, 36, Math.min(roomNameutf8.length, data.length - 1 - 36));
                    // 最后一个字节为前面所有字节的校验和
                    for (int i = 0; i < data.length - 1; i++) {
                        data[data.length - 1] += data[i];
                    }
                    smartDevice.configUserInfo(data);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case configScenes:
                smartDevice.configScenes(configScenes);
                break;
        }
    }

    /**
     * After this step the chain stops. funcType stays getVoiceOrders, for which
     * querySmartRoomSenor sends nothing.
     */
    public void queryVoiceOrders() {
        funcType = Func.getVoiceOrders;
        smartDevice.getVoiceOrders();
    }

    /**
     * A success here moves funcType to configUserInfo, so the next configSmartRoomSenor call
     * writes the user info packet.
     */
    public void queryUserInfo() {
        funcType = Func.getUserInfo;
        smartDevice.getUserInfo();
    }

    public Func getFuncType() {
        return funcType;
    }

    //异步回调
    @Override
    public void onSuccess(final SmartRoomSenorResponse status) {
        GLog.i(TAG, "----onSuccess----Func:" + status.getFunc() + "---funcType:" + funcType);
        switch (funcType) {
            case queryStatus:
                runOnUI(SMART_ROOM_SENOR_STATUS_ONLINE, status);
                funcType = Func.getSceneNames;
                smartDevice.getSceneNames();
                break;
            case getSceneNames:
                runOnUI(SMART_ROOM_SENOR_GET_SCENES_SUCCESS, status);
                funcType = Func.getSceneConfigs;
                smartDevice.getSceneConfigs();
                break;
            case getSceneConfigs:
                runOnUI(SMART_ROOM_SENOR_GET_SCENES_CONFIG_SUCCESS, status);
                funcType = Func.getUserInfo;
                smartDevice.getUserInfo();
                break;
            // The chain pauses here: nothing more is sent until configSmartRoomSenor is called.
            case getUserInfo:
                runOnUI(SMART_ROOM_SENOR_GET_USER_INFO_SUCCESS, status);
                funcType = Func.configUserInfo;
                break;
            case configUserInfo:
                runOnUI(SMART_ROOM_SENOR_CONFIG_USER_SUCCESS, status);
                funcType = Func.configScenes;
                smartDevice.configScenes(configScenes);
                break;
            case configScenes:
                runOnUI(SMART_ROOM_SENOR_CONFIG_SCENES_SUCCESS, status);
                break;
            case getVoiceOrders:
                runOnUI(SMART_ROOM_SENOR_GET_VOICES_ORDER_SUCCESS, status);
                break;

        }
    }

    @Override
    public void onFail(final SmartRoomSenorResponse status) {
        GLog.i(TAG, "----onFail----Func:" + status.getFunc() + "---funcType:" + funcType);
        // Nothing is retried automatically. For a failed query step, querySmartRoomSenor repeats
        // it, and for a failed config step, configSmartRoomSenor does.
        switch (funcType) {
            case queryStatus:
                runOnUI(SMART_ROOM_SENOR_STATUS_OFFLINE, status);
                break;
            case getSceneNames:
                runOnUI(SMART_ROOM_SENOR_GET_SCENES_FAIL, status);
                break;
            case getSceneConfigs:
                runOnUI(SMART_ROOM_SENOR_GET_SCENES_CONFIG_FAIL, status);
                break;
            case getUserInfo:
                runOnUI(SMART_ROOM_SENOR_GET_USER_INFO_FAIL, status);
                break;
            case configUserInfo:
                runOnUI(SMART_ROOM_SENOR_CONFIG_USER_FAIL, status);
                break;
            case configScenes:
                runOnUI(SMART_ROOM_SENOR_CONFIG_SCENESFAIL, status);
                break;
            case getVoiceOrders:
                runOnUI(SMART_ROOM_SENOR_GET_VOICES_ORDER_FAIL, status);
                break;
        }
    }

    //异步回调，切换到UI线程回调
    private void runOnUI(final int type, final SmartRoomSenorResponse status) {
        // A collected activity drops the result without notice. The listener is read when the
        // runnable runs, so one cleared by destory by then receives nothing.
        final Activity activity = weakReference.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (smartRoomSenorListener != null)
                        smartRoomSenorListener.smartRoomSenorResult(type, status);
                }
            });
        }
    }


    public interface SmartRoomSenorListener {
        void smartRoomSenorResult(int type, SmartRoomSenorResponse status);
    }

    public void setSmartRoomSenorListener(SmartRoomSenorListener smartRoomSenorListener) {
        this.smartRoomSenorListener = smartRoomSenorListener;
    }

    /**
     * Detaches from the device so later responses no longer reach this object, and clears the
     * listener so that results already posted to the UI thread are skipped.
     */
    public void destory() {
        smartDevice.setListener(null);
        if (smartRoomSenorListener != null)
            smartRoomSenorListener = null;
    }
}
