/*
 * Carries a sentence from the speech recognizer or the text field through execute into
 * VoiceControl.matchAndExec, which calls back into this activity's adapter methods to count and
 * fetch devices, scenes and actions, and into onCommandFinish for each outcome. The device lists,
 * scene actions and display names are caches filled lazily while a command runs. execute always
 * drops the device lists, but drops the other two only when VoiceControl is idle. Tapped scenes
 * skip VoiceControl: runScene drives its own SceneRunner and maps action states onto the same
 * result codes, so describe formats both alike.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.SmartWallSwitchConfigManager;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.model.SmartWallSwitchConfigModel;
import com.iflytek.cloud.SpeechRecognizer;
import com.ixdelor.ismartandroid2.manager.KeyManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.model.SceneInfo;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceCMD;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.sdk.scene.ActionData;
import com.ixdelor.sdk.scene.ActionListener;
import com.ixdelor.sdk.scene.SceneAdapter;
import com.ixdelor.sdk.scene.SceneRunner;
import com.ixdelor.sdk.voicecontrol.VoiceControl;
import com.ixdelor.sdk.voicecontrol.VoiceControlAdapter;
import com.ixdelor.sdk.voicecontrol.VoiceControlListener;
import com.ixdelor.sdk.voicecontrol.VoiceControlResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Voice control screen. The spoken sentence (from the speech recognizer, or typed into the input
 * field when no recogniser is available) goes to VoiceControl, which picks devices and scenes from
 * the current room and home; this screen is its adapter, turning devices and scene actions into
 * ActionData with the gateway, IR box, IR key and lock password they need, and its listener,
 * listing every outcome. Opened from the voice tab (ACTIVITY_VOICE) and by ShackService from the
 * lock screen, which also asks for the scene button ("showSceneButton") to run a scene by tap.
 */
public class VoiceActivity extends BaseActivity implements VoiceControlAdapter, VoiceControlListener,
        View.OnClickListener {

    private static final String TAG = "VoiceActivity";

    /** IR box category for Room.getDeviceByType. */
    private static final String IR_BOX = "IR_BOX";

    private iSmartApplication isapp;
    private VoiceControl mVoiceControl;
    /**
     * Null means no recognizer: listen then falls back to the text field, and onDestroy skips
     * releasing it.
     */
    private SpeechRecognizer mRecognizer;
    /**
     * Set once from the system language; it selects the Chinese or English command names in
     * commandName and the closing punctuation added by asSentence.
     */
    private int mLan;

    private TextView mHeardText;
    private EditText mInput;
    private TextView mLogText;
    private ScrollView mLogScroll;
    private Button mScenesButton;
    private ListView mSceneListView;

    /**
     * Reloaded from SceneManager by execute and toggleSceneList; getSceneCount, getSceneInfo and
     * the list rows all index into it.
     */
    private List<Scene> mScenes = new ArrayList<Scene>();
    /** Scene actions by scene id, built once per command so SceneRunner keeps its states. */
    private final Map<Integer, List<ActionData>> mSceneActions = new HashMap<Integer, List<ActionData>>();
    /** Devices by room id (-1 all rooms), one entry per switch channel; rebuilt per command. */
    private final Map<Integer, List<DeviceInfo>> mRoomDevices = new HashMap<Integer, List<DeviceInfo>>();
    /** Names of the devices commands were built for, by lowercase address, for the results. */
    private final Map<String, String> mNameByMac = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_control_screen);
        isapp = (iSmartApplication) getApplication();
        // Later changes of the system language are not picked up while this screen lives.
        mLan = SystemUtil.isChineseLanguage(this) ? VoiceControl.LAN_CN : VoiceControl.LAN_EN;

        mHeardText = (TextView) findViewById(R.id.voice_ctl_heard);
        mInput = (EditText) findViewById(R.id.voice_ctl_input);
        mLogText = (TextView) findViewById(R.id.voice_ctl_log);
        mLogScroll = (ScrollView) findViewById(R.id.voice_ctl_log_scroll);
        mScenesButton = (Button) findViewById(R.id.voice_ctl_scenes);
        mSceneListView = (ListView) findViewById(R.id.voice_ctl_scene_list);
        findViewById(R.id.voice_ctl_back).setOnClickListener(this);
        findViewById(R.id.voice_ctl_send).setOnClickListener(this);
        findViewById(R.id.voice_ctl_speak).setOnClickListener(this);
        mScenesButton.setOnClickListener(this);
        // The keyboard's send or done key submits like the send button; other editor actions
        // return false so the editor keeps its default handling.
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
                    sendTyped();
                    return true;
                }
                return false;
            }
        });

        // The scene button stays hidden unless the caller passes the extra as true.
        if (getIntent().getBooleanExtra("showSceneButton", false)) {
            mScenesButton.setVisibility(View.VISIBLE);
        }
        mSceneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row can outlive its scene once mScenes has been reloaded, so out-of-range
                // positions are ignored.
                if (position < mScenes.size()) {
                    runScene(mScenes.get(position));
                }
            }
        });

        // VoiceControl gets this activity as adapter and listener before any command can be sent;
        // room -1 stands for every room.
        mVoiceControl = new VoiceControl(currentRoomId());
        mVoiceControl.setLan(mLan);
        mVoiceControl.setAdapter(this);
        mVoiceControl.setListener(this);
        mRecognizer = SpeechRecognizer.createRecognizer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a room change made on the home screen while this screen was paused.
        mVoiceControl.setCurRoom(currentRoomId());
    }

    @Override
    protected void onDestroy() {
        // cancel comes before destroy so a listening session is stopped before the recognizer is
        // released.
        if (mRecognizer != null) {
            mRecognizer.cancel();
            mRecognizer.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.voice_ctl_back) {
            finish();
        } else if (id == R.id.voice_ctl_send) {
            sendTyped();
        } else if (id == R.id.voice_ctl_speak) {
            listen();
        } else if (id == R.id.voice_ctl_scenes) {
            toggleSceneList();
        }
    }

    /** The room shown on the home screen; -1 (every room) when none is known. */
    private int currentRoomId() {
        Room room = isapp.getCurrentRoom();
        return room != null ? room.getId() : -1;
    }

    private void listen() {
        // Without a recognizer, the user types instead.
        if (mRecognizer == null) {
            mInput.requestFocus();
            return;
        }
        mHeardText.setText(R.string.voice_ctl_listening);
        // Each session gets a fresh listener whose builder joins the partial results; only the
        // chunk flagged isLast runs execute, posted to the UI thread because execute updates
        // views.
        mRecognizer.startListening(new SpeechRecognizer.Listener() {
            private final StringBuilder mText = new StringBuilder();

            @Override
            public void onResult(String text, boolean isLast) {
                mText.append(text);
                if (isLast) {
                    final String sentence = mText.toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            execute(sentence);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode) {
                // The error code is logged and shown, and focus moves to the text field so the
                // command can be typed instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GLog.d(TAG, "speech error " + errorCode);
                        mHeardText.setText(getString(R.string.voice_ctl_speech_unavailable, errorCode));
                        mInput.requestFocus();
                    }
                });
            }
        });
    }

    private void sendTyped() {
        // Blank input is reported rather than sent; the field is cleared only when a real command
        // goes out.
        String text = mInput.getText().toString().trim();
        if (text.length() == 0) {
            appendLog(getString(R.string.voice_ctl_empty));
            return;
        }
        mInput.setText("");
        execute(text);
    }

    /**
     * Gives typed text the shape a recognised sentence has: a leading space and closing
     * punctuation, so a command word at either end still has the neighbour the patterns expect
     * ("关灯" as " 关灯。", "open the curtain" as " open the curtain.").
     */
    private String asSentence(String text) {
        // Worked cases: "open the curtain" becomes " open the curtain."; "关灯！" already ends in
        // punctuation and becomes " 关灯！"; blank text becomes a single space.
        String sentence = text.trim();
        if (sentence.length() > 0) {
            char last = sentence.charAt(sentence.length() - 1);
            if (last != '.' && last != '。' && last != '!' && last != '！' && last != '?' && last != '？') {
                sentence += mLan == VoiceControl.LAN_CN ? "。" : ".";
            }
        }
        return " " + sentence;
    }

    /**
     * Shows what was heard, refreshes scenes and room, then matches. false from matchAndExec means
     * nothing matched; an exception is logged and shown with its message instead of escaping to
     * the UI.
     */
    private void execute(String text) {
        mHeardText.setText(getString(R.string.voice_ctl_heard, text.trim()));
        GLog.d(TAG, "command: " + text);
        // Built again for each command; lists still used by a running scene are kept.
        mRoomDevices.clear();
        if (!mVoiceControl.isRunning()) {
            mSceneActions.clear();
            mNameByMac.clear();
        }
        mScenes = SceneManager.getInstance(this).getScenes();
        mVoiceControl.setCurRoom(currentRoomId());
        try {
            if (!mVoiceControl.matchAndExec(asSentence(text))) {
                appendLog(getString(R.string.voice_ctl_not_understood));
            }
        } catch (Exception e) {
            GLog.d(TAG, "command failed: " + e);
            // String.valueOf turns a null message into the text "null" rather than failing.
            appendLog(getString(R.string.voice_ctl_failed, String.valueOf(e.getMessage())));
        }
    }

    private void toggleSceneList() {
        // A second tap hides the list; showing it reloads mScenes, so the rows match the positions
        // the click handler indexes.
        if (mSceneListView.getVisibility() == View.VISIBLE) {
            mSceneListView.setVisibility(View.GONE);
            mScenesButton.setText(R.string.voice_ctl_show_scenes);
            return;
        }
        mScenes = SceneManager.getInstance(this).getScenes();
        List<String> names = new ArrayList<String>();
        for (Scene scene : mScenes) {
            names.add(sceneDisplayName(scene));
        }
        mSceneListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        mSceneListView.setVisibility(View.VISIBLE);
        mScenesButton.setText(R.string.voice_ctl_hide_scenes);
    }

    /**
     * Runs a tapped scene the way VoiceControl runs a spoken one, reporting the same results.
     */
    private void runScene(final Scene scene) {
        appendLog(getString(R.string.voice_ctl_run_scene, sceneDisplayName(scene)));
        final List<ActionData> actions = buildSceneActions(scene);
        // An action-less scene reports NO_ACTION with the scene id as cmd, an empty address and
        // type 0, the shape describe treats as a scene result.
        if (actions.isEmpty()) {
            onCommandFinish(new VoiceControlResult(VoiceControlResult.NO_ACTION, scene.getId(), "", 0, 0));
            return;
        }
        // A new runner per tap, reading the list built above through its own adapter.
        SceneRunner runner = new SceneRunner();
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
        runner.setListener(new ActionListener() {
            @Override
            public void onActionStateChange(ActionData data) {
                int result;
                switch (data.getSendState()) {
                case ActionData.STATUS_SUCCESS:
                    result = VoiceControlResult.CONTROL_SUCCESS;
                    break;
                case ActionData.STATUS_FAILED:
                    result = VoiceControlResult.CONTROL_FAIL;
                    break;
                case ActionData.STATUS_NO_KEY:
                    result = VoiceControlResult.NO_IRKEY;
                    break;
                case ActionData.STATUS_NO_IRBOX:
                    result = VoiceControlResult.NO_IRBOX;
                    break;
                // Any other send state returns without logging, so only these four states produce
                // a line.
                default:
                    return;
                }
                onCommandFinish(new VoiceControlResult(result, irAwareCmd(data), data.getDeviceMac(),
                        data.getDeviceType(), data.getDeviceVer()));
            }
        });
        runner.execute(false);
    }

    /** The key name for IR actions (kept in data), otherwise the function code. */
    private int irAwareCmd(ActionData data) {
        int cmd = data.getFunc();
        // For the IR type test also used in addDeviceDetails, the key name comes from data;
        // parseInt falls back to func when data is absent or not a number.
        if ((data.getDeviceType() & 0xff) == 32) {
            cmd = parseInt(data.getData(), cmd);
        }
        // Codes above 115 keep only their last two digits: 215 gives 15, while 115 and below pass
        // unchanged. commandName looks the result up.
        return cmd > 115 ? cmd % 100 : cmd;
    }

    // ---- VoiceControlListener ----

    @Override
    public void onCommandFinish(final VoiceControlResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appendLog(describe(result));
            }
        });
    }

    private String describe(VoiceControlResult result) {
        String mac = result.getDeviceMac();
        // Type 0 with no address marks a scene result whose cmd is the scene id. For example
        // runScene's (NO_ACTION, 7, "", 0, 0) is named after scene 7.
        boolean sceneResult = result.getDeviceType() == 0 && (mac == null || mac.length() == 0);
        String name = deviceName(mac);
        String cmdName = commandName(result);
        switch (result.getResult()) {
        case VoiceControlResult.CONTROL_SUCCESS:
            return getString(R.string.voice_ctl_success, name, cmdName);
        case VoiceControlResult.CONTROL_FAIL:
            return getString(R.string.voice_ctl_fail, name, cmdName);
        case VoiceControlResult.NO_IRKEY:
            return getString(R.string.voice_ctl_no_irkey, name, cmdName);
        case VoiceControlResult.NO_IRBOX:
            return getString(R.string.voice_ctl_no_irbox, name);
        case VoiceControlResult.NO_DEVICE:
            return getString(R.string.voice_ctl_no_device);
        case VoiceControlResult.NO_ACTION:
        case VoiceControlResult.NO_SCENE_ACTION:
            if (sceneResult) {
                Scene scene = SceneManager.getInstance(this).getSceneById(result.getCmd());
                return getString(R.string.voice_ctl_scene_no_action,
                        scene != null ? sceneDisplayName(scene) : String.valueOf(result.getCmd()));
            }
            return getString(R.string.voice_ctl_no_action, name);
        case VoiceControlResult.PASSWORD_WRONG:
            return getString(R.string.voice_ctl_password_wrong, name);
        case VoiceControlResult.TURN_ON_MAIN_FIRST:
            return getString(R.string.voice_ctl_turn_on_main_first, name);
        // Result codes not listed above are reported with the failure text.
        default:
            return getString(R.string.voice_ctl_fail, name, cmdName);
        }
    }

    private String commandName(VoiceControlResult result) {
        // Index 0 asks for the Chinese name and 1 for the other; a missing or blank name falls
        // back to a generic text carrying the numeric code.
        String cmdName = DeviceCMD.getDeviceCMD(result.getDeviceType(), result.getDeviceVer())
                .getCMDName(mLan == VoiceControl.LAN_CN ? 0 : 1, result.getCmd());
        if (cmdName == null || cmdName.trim().length() == 0) {
            return getString(R.string.voice_ctl_command, result.getCmd());
        }
        return cmdName.trim();
    }

    /**
     * Prefers the name remembered during this command, which may be a channel name, then the
     * stored device's name, then a generic label. The cache keys are lowercased, so any case of
     * the address matches.
     */
    private String deviceName(String mac) {
        if (mac != null && mac.length() > 0) {
            String name = mNameByMac.get(mac.toLowerCase(Locale.CHINA));
            if (name != null) {
                return name;
            }
            Device device = RoomManager.getInstance(this).searchDevice(mac);
            if (device != null && device.getName() != null) {
                return device.getName();
            }
        }
        return getString(R.string.voice_ctl_device);
    }

    private String sceneDisplayName(SceneInfo scene) {
        String name = scene.getName();
        // Names with the ixdelor_ prefix are replaced by SystemUtil.getStringByName's text for
        // that name; others are shown as stored.
        if (name != null && name.startsWith("ixdelor_")) {
            name = SystemUtil.getStringByName(this, name);
        }
        return name;
    }

    private void appendLog(String line) {
        GLog.d(TAG, line);
        mLogText.append(line + "\n");
        // The scroll is posted so it runs after the appended line has been laid out, otherwise it
        // would stop short of the last line.
        mLogScroll.post(new Runnable() {
            @Override
            public void run() {
                mLogScroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    // ---- VoiceControlAdapter: scenes ----

    @Override
    public int getSceneCount() {
        // Counts the mScenes loaded by the latest execute.
        return mScenes.size();
    }

    @Override
    public SceneInfo getSceneInfo(int index) {
        return mScenes.get(index);
    }

    @Override
    public int getActionCount(SceneInfo scene) {
        return sceneActions(scene).size();
    }

    @Override
    public ActionData getActionData(SceneInfo scene, int index) {
        return sceneActions(scene).get(index);
    }

    private List<ActionData> sceneActions(SceneInfo scene) {
        // Built once per scene id and then reused, so repeated calls from VoiceControl and
        // SceneRunner share the same ActionData objects.
        List<ActionData> actions = mSceneActions.get(scene.getId());
        if (actions == null) {
            // A SceneInfo that is not a full Scene is reloaded by id; an unknown id caches an
            // empty list, so that scene has zero actions.
            Scene full = scene instanceof Scene ? (Scene) scene : SceneManager.getInstance(this).getSceneById(scene.getId());
            actions = full != null ? buildSceneActions(full) : new ArrayList<ActionData>();
            mSceneActions.put(scene.getId(), actions);
        }
        return actions;
    }

    /**
     * The scene's stored actions as SceneRunner sends them. IR actions keep the key name in their
     * data (the action table stores e.g. '100' for power), so the key is looked up by it.
     */
    private List<ActionData> buildSceneActions(Scene scene) {
        List<ActionData> result = new ArrayList<ActionData>();
        RoomManager roomManager = RoomManager.getInstance(this);
        for (SceneAction action : scene.getActions(this)) {
            // Lookup by address first, then by device id when there is no address or no match.
            Device device = action.getDevMac() != null ? roomManager.searchDevice(action.getDevMac()) : null;
            if (device == null) {
                device = roomManager.searchDevice(action.getDevId());
            }
            // A missing device still yields an action, with no gateway, IR box, key or lock
            // details.
            ActionData data = new ActionData(action.getSceneId(), action.getActionId(), action.getDevType(),
                    action.getDevVer(), action.getDevMac(), action.getCmd(), action.getData(), false,
                    device != null ? gatewayMac(device) : null);
            if (device != null) {
                // Example: data " 12 " gives key 12 after trimming, data "x" gives the action's
                // cmd.
                int keyName = (action.getDevType() & 0xff) == 32 ? parseInt(action.getData(), action.getCmd())
                        : action.getCmd();
                addDeviceDetails(data, device, keyName);
                // Stored under the action's own address so describe can name the result.
                rememberName(action.getDevMac(), device.getName());
            } else {
                GLog.d(TAG, "device of scene action " + action.getId() + " not found");
            }
            result.add(data);
        }
        return result;
    }

    // ---- VoiceControlAdapter: devices ----

    @Override
    public int getDeviceCount(int roomId) {
        return roomDevices(roomId).size();
    }

    @Override
    public DeviceInfo getDeviceInfo(int roomId, int index) {
        return roomDevices(roomId).get(index);
    }

    @Override
    public ActionData getActionData(DeviceInfo device, int func, String data) {
        ActionData action = new ActionData(0, 0, device.getDevicetype(), device.getVer(), device.getAddr(), func,
                data, false, gatewayMac(device));
        addDeviceDetails(action, device, func);
        rememberName(device.getAddr(), device.getName());
        return action;
    }

    private List<DeviceInfo> roomDevices(int roomId) {
        // Built once per room id per command. -1 takes every stored device; an unknown room gives
        // an empty list. roomsWithSecurity is new for each build, so a room adds one security
        // entry at most.
        List<DeviceInfo> devices = mRoomDevices.get(roomId);
        if (devices == null) {
            devices = new ArrayList<DeviceInfo>();
            List<Device> stored;
            if (roomId == -1) {
                stored = RoomManager.getInstance(this).getAllDevices();
            } else {
                Room room = RoomManager.getInstance(this).getRoomById(roomId);
                stored = room != null ? room.getAllDevice(this) : new ArrayList<Device>();
            }
            Set<Integer> roomsWithSecurity = new HashSet<Integer>();
            for (Device device : stored) {
                addDevice(devices, device, roomsWithSecurity);
            }
            mRoomDevices.put(roomId, devices);
        }
        return devices;
    }

    /**
     * Adds the device as the home screen shows it: a plain wall switch as one entry per
     * "&&"-separated name, a smart wall switch as one entry per channel configured as a switch
     * (mode 1), the security sensors of a room as one security entry (type 62322, the type its
     * arm / disarm actions use), anything else as it is.
     */
    private void addDevice(List<DeviceInfo> devices, Device device, Set<Integer> roomsWithSecurity) {
        int type = device.getDevicetype();
        // A null rctype becomes empty so both prefix tests simply fail.
        String rcType = device.getRctype() != null ? device.getRctype() : "";
        if (type >= DeviceType.DEVICE_SWITCH_ONES && type <= DeviceType.DEVICE_SWITCH_THREE
                && rcType.startsWith("WallSwitch") && device.getName() != null) {
            // Example: "Hall&&&&Porch" splits into "Hall", "" and "Porch"; the blank is skipped,
            // but Porch keeps index 2 as its switchNum.
            String[] names = device.getName().split("&&");
            for (int i = 0; i < names.length; i++) {
                if (names[i].trim().length() > 0) {
                    devices.add(channel(device, names[i], i));
                }
            }
        } else if (type >= DeviceType.DEVICE_SWITCH_ONES && type <= DeviceType.DEVICE_SWITCH_THREE
                && rcType.startsWith("SmartWallSwitch")) {
            List<SmartWallSwitchConfigModel> configs = SmartWallSwitchConfigManager.getInstance()
                    .querySmartWallSwitchConfig(device.getId());
            if (configs != null) {
                for (int i = 0; i < configs.size(); i++) {
                    // i is the config's position, so non-switch channels leave gaps in switchNum
                    // rather than renumbering.
                    if (configs.get(i).getConfigMode() == 1) {
                        devices.add(channel(device, configs.get(i).getValue(), i));
                    }
                }
            }
        } else if (type == 62001 || type == 62257 || type == 51) {
            // Set.add is false once the room has an entry, so later sensors there are dropped; the
            // entry takes the first sensor's id, address and room.
            if (roomsWithSecurity.add(device.getRoomId())) {
                Device security = new Device();
                security.setId(device.getId());
                security.setName(getString(R.string.smart_security));
                security.setDevicetype(DeviceType.DEVICE_SECURITY);
                security.setVer(0);
                security.setAddr(device.getAddr());
                security.setRctype(DeviceType.SECURITY);
                security.setRoomId(device.getRoomId());
                devices.add(security);
            }
        } else {
            devices.add(device);
        }
    }

    private Device channel(Device device, String name, int index) {
        // A copy for one channel with the same id, address, version and type, but its own name and
        // switchNum index.
        Device model = new Device();
        model.setName(name);
        model.setId(device.getId());
        model.setSystemid(device.getSystemid());
        model.setVisible(device.getVisible());
        model.setAddr(device.getAddr());
        model.setVer(device.getVer());
        model.setOrders(device.getOrders());
        model.setDevicetype(device.getDevicetype());
        model.setRctype(device.getRctype());
        model.setRoomId(device.getRoomId());
        model.switchNum = index;
        return model;
    }

    /** The gateway of the device's room, or else the gateway the device is bound to. */
    private String gatewayMac(DeviceInfo device) {
        GatewayInfo gateway = null;
        Room room = RoomManager.getInstance(this).getRoomById(device.getRoomId());
        if (room != null) {
            gateway = room.getGateway(this);
        }
        if (gateway == null) {
            // A DeviceInfo that is not a Device is looked up by id to reach its bound gateway.
            Device stored = device instanceof Device ? (Device) device
                    : RoomManager.getInstance(this).searchDevice(device.getId());
            if (stored != null) {
                gateway = stored.getBindedGateway(this);
            }
        }
        // Null when neither gateway is found or the gateway carries no device info.
        if (gateway != null && gateway.getDeviceInfo() != null) {
            return gateway.getDeviceInfo().getAddr();
        }
        return null;
    }

    /**
     * IR remotes get their room's IR box and the learned key keyName (or the code-library key);
     * smart locks get the saved password, decrypted, and user id.
     */
    private void addDeviceDetails(ActionData action, DeviceInfo device, int keyName) {
        int type = device.getDevicetype();
        if ((type & 0xff) == 32) {
            Room room = RoomManager.getInstance(this).getRoomById(device.getRoomId());
            if (room != null) {
                List<Device> irBoxes = room.getDeviceByType(this, IR_BOX);
                if (irBoxes != null && !irBoxes.isEmpty()) {
                    // Only the first IR box of the room is used; a room without one leaves the IR
                    // box unset.
                    action.setIrboxMac(irBoxes.get(0).getAddr());
                }
            }
            // The key is looked up even when the room is unknown.
            action.setIrKey(KeyManager.getInstance(this).getIRKey(device.getId(), keyName));
        } else if (type == DeviceType.DEVICE_SMART_LOCK) {
            SmartLockModel lock = DeviceManager.getInstance().getSmartLockInfoSyn(device.getId());
            if (lock != null) {
                action.setUserId(lock.getUserId());
                String pwd = lock.getPwd();
                // An empty saved password leaves pwd unset; a decryption error is only logged, so
                // the action is still returned without it.
                if (pwd != null && pwd.length() > 0) {
                    try {
                        action.setPwd(Encoder.decryptDES(pwd));
                    } catch (Exception e) {
                        GLog.d(TAG, "lock password unreadable: " + e);
                    }
                }
            }
        }
    }

    private void rememberName(String mac, String name) {
        if (mac != null && name != null) {
            // Locale.CHINA fixes the lowercasing rules whatever the device locale, so deviceName
            // builds the same key.
            mNameByMac.put(mac.toLowerCase(Locale.CHINA), name);
        }
    }

    private static int parseInt(String value, int fallback) {
        // Examples: " 7" gives 7, while null or "abc" give the fallback.
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
