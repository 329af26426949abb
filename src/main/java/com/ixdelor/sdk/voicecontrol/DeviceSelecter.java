package com.ixdelor.sdk.voicecontrol;

import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.scene.ActionData;
import com.ixdelor.sdk.scene.ActionListener;
import com.ixdelor.sdk.scene.SceneAdapter;
import com.ixdelor.sdk.scene.SceneRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Device half of a voice command. The devices are those whose name occurs in the message (any
 * room), or else the devices of the current room whose type name is listed under a matching
 * DeviceTypeSetting pattern. The action code is the first matching ActionSetting pattern. Each
 * device gets the code as the command its class understands, and the commands run one after the
 * other through a SceneRunner; every send state is reported to the listener as a
 * VoiceControlResult.
 */
class DeviceSelecter implements ActionListener {
    private static final String TAG = "DeviceSelecter";

    /** IR key names: 99 on, 100 power (off), 200 + degrees a cooling temperature. */
    private static final int IR_KEY_ON = 99;
    private static final int IR_KEY_POWER = 100;
    private static final int IR_KEY_COOL_BASE = 200;

    private static final int CODE_OPEN = 1;
    private static final int CODE_CLOSE = 2;
    private static final int CODE_STOP = 3;
    private static final int CODE_RANDOM = 4;
    private static final int CODE_MUTE = 101;
    private static final int CODE_SHAKE = 301;
    private static final int CODE_YELLOW = 49155;
    private static final int CODE_WHITE = 49411;
    private static final int CODE_NATURAL = 50435;
    private static final int CODE_DARKER = 64515;
    private static final int CODE_BRIGHTER = 64771;
    private static final int CODE_DARKEST = 65027;
    private static final int CODE_BRIGHTEST = 65283;
    private static final int[] CODES_RGB_ONLY = { CODE_RANDOM, 64259, 64003, 61443, 49667, 49923, 50179 };

    private int mCurrentRoom;
    private int mLan = VoiceControl.LAN_CN;
    private String mMsg;
    private VoiceControlAdapter mAdapter;
    private VoiceControlListener mListener;

    /** Runners started for commands; cleared by isRunning once none is running. */
    private final List<SceneRunner> runners = new ArrayList<SceneRunner>();

    public void setCurrentRoom(int currentRoom) {
        mCurrentRoom = currentRoom;
    }

    public void setLan(int lan) {
        mLan = lan;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public void setAdapter(VoiceControlAdapter adapter) {
        mAdapter = adapter;
    }

    public void setListener(VoiceControlListener listener) {
        mListener = listener;
    }

    /**
     * True when the message names a device or a device type, even if nothing could be sent (then
     * NO_DEVICE, NO_ACTION or PASSWORD_WRONG is reported). False leaves the message to the scenes.
     */
    public boolean selectDevice() {
        if (mMsg == null || mAdapter == null) {
            return false;
        }
        String msg = mMsg;
        Map<String, List<String>> typeTable = DeviceTypeSetting.getDeviceTypes(mLan);
        List<String> types = new ArrayList<String>();
        Set<String> controllable = new HashSet<String>();
        for (Map.Entry<String, List<String>> entry : typeTable.entrySet()) {
            controllable.addAll(entry.getValue());
            if (msg.matches(entry.getKey())) {
                GLog.i(TAG, "匹配到设备类型：" + entry.getKey());
                for (String type : entry.getValue()) {
                    if (!types.contains(type)) {
                        types.add(type);
                    }
                }
            }
        }

        List<DeviceInfo> targets = matchDevicesByName(msg, controllable);
        if (targets.isEmpty()) {
            if (types.isEmpty()) {
                return false;
            }
            targets = devicesOfTypes(types);
        }

        int code = matchAction(msg);
        GLog.i(TAG, "设备数：" + targets.size() + " 指令：" + code);
        if (targets.isEmpty()) {
            report(new VoiceControlResult(VoiceControlResult.NO_DEVICE, code, "", 0, 0));
            return true;
        }
        if (code == -1) {
            DeviceInfo first = targets.get(0);
            report(new VoiceControlResult(VoiceControlResult.NO_ACTION, -1, first.getAddr(),
                    first.getDevicetype(), first.getVer()));
            return true;
        }

        final List<ActionData> actions = new ArrayList<ActionData>();
        DeviceInfo unsupported = null;
        for (DeviceInfo device : targets) {
            ActionData action = buildAction(device, code);
            if (action == null) {
                if (unsupported == null) {
                    unsupported = device;
                }
                continue;
            }
            // A lock opens or closes only with its saved password (at most 12 bytes).
            if (device.getDevicetype() == DeviceType.DEVICE_SMART_LOCK
                    && (action.getPwd() == null || action.getPwd().length() == 0
                            || action.getPwd().getBytes().length > 12)) {
                report(new VoiceControlResult(VoiceControlResult.PASSWORD_WRONG, code, device.getAddr(),
                        device.getDevicetype(), device.getVer()));
                continue;
            }
            actions.add(action);
        }
        if (actions.isEmpty()) {
            if (unsupported != null) {
                report(new VoiceControlResult(VoiceControlResult.NO_ACTION, code, unsupported.getAddr(),
                        unsupported.getDevicetype(), unsupported.getVer()));
            }
            return true;
        }

        SceneRunner runner = new SceneRunner();
        synchronized (runners) {
            runners.add(runner);
        }
        runner.setAdapter(new SceneAdapter() {

            @Override
            public int getActionCount() {
                return actions.size();
            }

            @Override
            public ActionData getActionData(int index) {
                return actions.get(index);
            }
        });
        runner.setListener(this);
        runner.execute(false);
        return true;
    }

    /**
     * Devices of a controllable type whose name occurs in the message (case ignored). A name that
     * is part of another matching name is dropped, so "客厅吊灯" wins over "吊灯".
     */
    private List<DeviceInfo> matchDevicesByName(String msg, Set<String> controllable) {
        String lower = msg.toLowerCase(Locale.CHINA);
        List<DeviceInfo> found = new ArrayList<DeviceInfo>();
        int count = mAdapter.getDeviceCount(-1);
        for (int i = 0; i < count; i++) {
            DeviceInfo device = mAdapter.getDeviceInfo(-1, i);
            if (device == null || device.getName() == null || !controllable.contains(device.getRctype())) {
                continue;
            }
            String name = device.getName().trim().toLowerCase(Locale.CHINA);
            if (name.length() > 0 && lower.contains(name)) {
                found.add(device);
            }
        }
        List<DeviceInfo> result = new ArrayList<DeviceInfo>();
        for (DeviceInfo device : found) {
            String name = device.getName().trim().toLowerCase(Locale.CHINA);
            boolean partOfLonger = false;
            for (DeviceInfo other : found) {
                String otherName = other.getName().trim().toLowerCase(Locale.CHINA);
                if (otherName.length() > name.length() && otherName.contains(name)) {
                    partOfLonger = true;
                    break;
                }
            }
            if (!partOfLonger) {
                GLog.i(TAG, "匹配到设备：" + device.getName());
                result.add(device);
            }
        }
        return result;
    }

    private List<DeviceInfo> devicesOfTypes(List<String> types) {
        List<DeviceInfo> result = new ArrayList<DeviceInfo>();
        int count = mAdapter.getDeviceCount(mCurrentRoom);
        for (int i = 0; i < count; i++) {
            DeviceInfo device = mAdapter.getDeviceInfo(mCurrentRoom, i);
            if (device != null && types.contains(device.getRctype())) {
                result.add(device);
            }
        }
        return result;
    }

    /**
     * The code of the first matching pattern, in table order; -1 if none matches.
     */
    private int matchAction(String msg) {
        for (Map.Entry<String, Integer> entry : ActionSetting.getActions(mLan).entrySet()) {
            if (msg.matches(entry.getKey())) {
                return entry.getValue();
            }
        }
        return -1;
    }

    /**
     * The action carrying the code to this device, or null if the device has no such command.
     */
    private ActionData buildAction(DeviceInfo device, int code) {
        int type = device.getDevicetype();
        if ((type & 0xff) == 32) {
            return buildIRAction(device, code);
        }
        if (!supports(device, code)) {
            return null;
        }
        // Wall switches take the channel as data; everything else uses index 0.
        String data = isWallSwitch(type) ? String.valueOf(device.switchNum) : "";
        return mAdapter.getActionData(device, code, data);
    }

    /**
     * IR remotes send a learned key; the key name is also the data, so the result reports it.
     * Open uses key 99 and falls back to the power key when the remote has no key 99.
     */
    private ActionData buildIRAction(DeviceInfo device, int code) {
        int type = device.getDevicetype();
        // The IR box itself (32) and the RF remote (63008) have no keys to send.
        if (type == DeviceType.DEVICE_IRMOTE || type == 63008) {
            return null;
        }
        int key;
        if (code == CODE_OPEN) {
            key = IR_KEY_ON;
        } else if (code == CODE_CLOSE) {
            key = IR_KEY_POWER;
        } else if (code == CODE_MUTE || code == CODE_SHAKE) {
            key = code;
        } else if (code >= 16 && code <= 30 && type == DeviceType.DEVICE_AIRCOND) {
            key = IR_KEY_COOL_BASE + code;
        } else {
            return null;
        }
        ActionData action = mAdapter.getActionData(device, key, String.valueOf(key));
        if (action != null && action.getIrKey() == null && key == IR_KEY_ON) {
            action = mAdapter.getActionData(device, IR_KEY_POWER, String.valueOf(IR_KEY_POWER));
        }
        return action;
    }

    private boolean supports(DeviceInfo device, int code) {
        int type = device.getDevicetype();
        if (code == CODE_OPEN || code == CODE_CLOSE) {
            return true;
        }
        if (code == CODE_STOP) {
            return (type & 0xff) == 0x42 || (type & 0xff) == 0x43 || type == DeviceType.DEVICE_OPEN_DOOR_MACHINE;
        }
        if (type != DeviceType.DEVICE_RGBLIGHT) {
            return false;
        }
        int ver = device.getVer();
        // Classes DeviceFactory builds for type 16, by version.
        boolean yw = ver == 16 || ver == 32 || ver == 33 || ver == 130;
        boolean white = ver == 129;
        boolean rgbyw = ver == 133;
        boolean rgb = !yw && !white && !rgbyw;
        if (code == CODE_DARKER || code == CODE_BRIGHTER || code == CODE_DARKEST || code == CODE_BRIGHTEST) {
            return true;
        }
        if (code == CODE_YELLOW || code == CODE_WHITE) {
            return rgb || yw || rgbyw;
        }
        if (code == CODE_NATURAL) {
            return yw || rgbyw;
        }
        for (int c : CODES_RGB_ONLY) {
            if (c == code) {
                return rgb || rgbyw;
            }
        }
        return false;
    }

    private boolean isWallSwitch(int type) {
        return type >= DeviceType.DEVICE_SWITCH_ONES && type <= DeviceType.DEVICE_SWITCH_THREE;
    }

    private void report(VoiceControlResult result) {
        if (mListener != null) {
            mListener.onCommandFinish(result);
        }
    }

    /**
     * Same reporting as VoiceControl gives scene actions: only the final states are passed on.
     */
    @Override
    public void onActionStateChange(ActionData action) {
        if (mListener == null) {
            return;
        }
        int result;
        if (action.getSendState() == ActionData.STATUS_SUCCESS) {
            result = VoiceControlResult.CONTROL_SUCCESS;
        } else if (action.getSendState() == ActionData.STATUS_FAILED) {
            result = VoiceControlResult.CONTROL_FAIL;
        } else if (action.getSendState() == ActionData.STATUS_NO_KEY) {
            result = VoiceControlResult.NO_IRKEY;
        } else if (action.getSendState() == ActionData.STATUS_NO_IRBOX) {
            result = VoiceControlResult.NO_IRBOX;
        } else {
            return;
        }
        int cmd = action.getFunc();
        // IR actions carry the key name in data.
        if ((action.getDeviceType() & 0xFF) == 32) {
            cmd = Integer.parseInt(action.getData());
        }
        if (cmd > 115) {
            cmd = cmd % 100;
        }
        String mac = action.getDeviceMac();
        if (mac == null || "".equals(mac)) {
            mac = action.getData();
        }
        mListener.onCommandFinish(new VoiceControlResult(result, cmd, mac, action.getDeviceType(), action.getDeviceVer()));
    }

    /**
     * True while a runner started here is still sending; the finished runners are then dropped.
     */
    public boolean isRunning() {
        synchronized (runners) {
            boolean result = false;
            for (SceneRunner runner : runners) {
                result |= runner.isRunning();
            }
            if (!result && runners.size() > 0) {
                runners.clear();
            }
            return result;
        }
    }
}
