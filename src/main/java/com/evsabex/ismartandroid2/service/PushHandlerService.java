/*
 * Receives push payloads as intents that carry a JSON string under "data". A payload is processed
 * only when a login password is stored or the build is debuggable, and it is then routed by its
 * integer "pushType" to one handler per category: outlet and security alarms, lock events, scene
 * runs, account password changes, firmware updates and doorbell visits. Most handlers look up the
 * device by its MAC through RoomManager and may record history. Each then shows a dialog activity
 * when the app is in the foreground, or posts a system notification with a PendingIntent when it
 * is not. The password-change screen is started through a main-thread Handler created in onCreate.
 */
package com.evsabex.ismartandroid2.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NumberUtil;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.DoorBellManager;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.model.FaceGroupModel;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.evsabex.ismartandroid2.model.SmartLockHistory;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.ui.activity.PowerCaculatorActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniDetailInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockAlarmHistoryActivity;
import com.evsabex.ismartandroid2.ui.settings.PasswordChangedAlarmActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService handles queued intents one at a time on a single worker thread, so the handlers
 * below run off the main thread. Activities started from this service need FLAG_ACTIVITY_NEW_TASK
 * because a service has no task of its own.
 */
public class PushHandlerService extends IntentService {
    private static final String TAG = "PushHandlerService";

    /**
     * onHandleIntent compares these values against the payload's "pushType" field. PUSH_TYPE_IFTTT
     * is also compared against the inner "type" field in handleIFTTTMsg.
     */
    public static final int PUSH_TYPE_SECURITY = 1;
    public static final int PUSH_TYPE_OUTLET = 2;
    public static final int PUSH_TYPE_LOCK = 3;
    public static final int PUSH_TYPE_IFTTT = 4;
	public static final int PUSH_TYPE_USER = 5;
    public static final int PUSH_TYPE_DEIVCE_UPDATE = 6;

    public static final int PUSH_TYPE_MINI_DOORBELL = 7;

    /**
     * The Message.what value that handleUserMsg posts to mHandler to open the password-changed
     * screen.
     */
    private static final int MSG_PWSSWORD_CHANGE = 1;

    private List<FaceGroupModel> mFaceModels;

    /**
     * Set in onCreate, which runs on the main thread. The no-argument Handler constructor binds to
     * the calling thread's Looper, so handleMessage runs on the main thread and not on the
     * IntentService worker.
     */
    private Handler mHandler;


    public PushHandlerService() {
        // This name labels the worker thread that IntentService creates.
        super("PushHandlerService");

    }

    @Override
    public void onCreate() {
        super.onCreate();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;

                switch (what) {
                    case MSG_PWSSWORD_CHANGE:
                        // The activity is opened without extras. NEW_TASK is added because the
                        // call is made from a service context.
                        Intent it = new Intent(
                                PushHandlerService.this,
                                PasswordChangedAlarmActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                        break;
                    default:
                        break;
                }
            }
        };

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A push continues only if the "CONFIG" preferences hold a non-empty login_password, or if
        // SystemUtil reports a debuggable build. A missing key reads as the default and fails the
        // check, so the intent is dropped without any feedback.
        if (intent != null
                && (!this.getSharedPreferences("CONFIG", MODE_PRIVATE)
                .getString("login_password", "").equals("") || SystemUtil
                .isDebugable(this))) {

            // An intent without a "data" extra ends here with no action.
            String intentData = intent.getStringExtra("data");
            if (intentData != null) {
                try {
                    JSONObject data = new JSONObject(intentData);
                    // getInt throws JSONException if "pushType" is absent or not numeric. That
                    // exception is caught below and only printed. Values outside 1 to 7 match no
                    // branch and are ignored.
                    int type = data.getInt("pushType");
                    GLog.d(TAG, "pushType:" + type);
                    // Outlet and security alarms share one handler. The type is passed on so that
                    // handleAlarm can choose the target screen and decide whether to write alarm
                    // history.
                    if (type == PUSH_TYPE_OUTLET || type == PUSH_TYPE_SECURITY) {
                        handleAlarm(PushHandlerService.this, data, type);
                    } else if (type == PUSH_TYPE_LOCK) {
                        handlLockPush(PushHandlerService.this, data, type);
                    } else if (type == PUSH_TYPE_IFTTT) {
                        handleIFTTTMsg(PushHandlerService.this, data);
                    } else if (type == PUSH_TYPE_USER) {
                        handleUserMsg(PushHandlerService.this, data);
                    } else if (type == PUSH_TYPE_DEIVCE_UPDATE) {
                        handleDeviceUpdateMsg(PushHandlerService.this, data);
                    } else if (type == PUSH_TYPE_MINI_DOORBELL) {
                        handleMiniDoorMsg(PushHandlerService.this, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Builds a DoorBell record from "devMac", "type", "operation" and the optional "pushId". The
     * record is stored and announced only when the MAC belongs to a known device. If a required
     * field is missing, a JSONException aborts the whole method before anything is stored.
     */
    private void handleMiniDoorMsg(Context context, JSONObject data) {

        GLog.i(data.toString());

        try {

            GLog.d(TAG, "data:" + data.toString());

            FaceGroupModel model = new FaceGroupModel();

            String mac = data.getString("devMac");
            int fun = data.getInt("type");

            String path = data.getString("operation");
            // optString returns "" when "pushId" is absent, so the server id may be empty rather
            // than null.
            String serverId = data.optString("pushId");
            GLog.d(TAG, "serverId:" + serverId);
            path = "http://" + PublishHelper.getControlServerIP() + path;
            GLog.i("olife------" + path);
            GLog.d(TAG, "mac:" + mac);

            DoorBell doorbell = new DoorBell();
            doorbell.setServerId(serverId);
            doorbell.setDeviceType(1);
            doorbell.setMac(mac);
            doorbell.setPath(path);
            doorbell.setFun(fun);
            // The record's time is when this device received the push, formatted by Date.toString.
            // It is not taken from the payload.
            doorbell.setTime(new Date(System.currentTimeMillis()).toString());
            doorbell.setData("");

            // Unknown MACs are ignored entirely: nothing is inserted, shown or notified.
            Device device = RoomManager.getInstance(context).searchDevice(mac);
            if (device != null) {
                DoorBellManager.getInstance().insertDoorBell(doorbell);
                String title = context.getString(R.string.zq_notice);
                // The text normally comes from the face-detection data. When fun is 2, that text
                // is replaced by the fixed doorbell_tip_2 string.
                String des=buildDoorbellPushInfo(context,data);
                if (fun == 2) {
                    des = context.getString(R.string.doorbell_tip_2);
                }
                // Produces "<doorbell label>(<device name>):\n<description>", and the same text is
                // used for both the dialog and the notification.
                String txt = context.getString(R.string.doorbell) + "("
                        + device.getName() + "):\n" + des;
                if (SystemUtil.isRunningForeground(context)) {
                    Intent it = new Intent(this, TipDialog.class);
                    it.putExtra("TipMessage", txt);
                    it.putExtra("success", true);
                    it.putExtra("type", "doorbell");
                    Bundle bundle = new Bundle();
                    // In the foreground path, TipDialog receives the DoorBell built above as a
                    // Serializable extra, together with the message text and the "doorbell" type
                    // tag.
                    bundle.putSerializable("doorbell", doorbell);
                    it.putExtras(bundle);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(it);
                } else {

                    // Re-reads the record by MAC and path after insertion, so the notification
                    // carries the stored copy. That copy's id serves as the PendingIntent request
                    // code and the notification id. Distinct ids keep separate doorbell
                    // notifications from overwriting each other's extras under
                    // FLAG_UPDATE_CURRENT.
                    doorbell = DoorBellManager.getInstance().getDoorBell(
                            doorbell.getMac(), doorbell.getPath());
                    Intent it = new Intent(this,
                            DoorBellMiniDetailInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("doorbell", doorbell);
                    it.putExtras(bundle);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pi = PendingIntent.getActivity(context,
                            doorbell.getId(), it,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    int id = 0;
                    if (doorbell != null) {
                        id = doorbell.getId();
                    }

                    // Uses the raw doorbell sound resource, unlike the other notifications, which
                    // use alarm or default calls.
                    SystemUtil.sendNotification(this, pi, id, title, txt,
                            R.raw.doorbell);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a people count into display text. A negative count gives "". For languages other than
     * "zh", counts 1 to 5 map to "a", "two", "three", "four", "five". Every other count, and any
     * count under a "zh" language, becomes its digits. For example, 2 in English gives "two", 0
     * gives "0", 7 gives "7", and 2 in Chinese gives "2".
     */
    private String numStr(int i) {
        String res="";
        if(i<0){
            return res;
        }
        Locale l = getResources().getConfiguration().locale;
        String language = l.getLanguage();
        String[] str={"a","two","three","four","five"};
        if(!language.endsWith("zh") && i >= 1 && i <= str.length){
            res = str[i-1];
        }else{
            res=String.valueOf(i);
        }
        return res;
    }

    /**
     * Announces a new firmware version for a known device with the text: device name, then
     * device_update_tip, then "newVersion". An unknown MAC produces nothing. Missing fields throw,
     * and the exception is caught and printed inside this method.
     */
    private void handleDeviceUpdateMsg(Context context, JSONObject data) {
        try {
            String mac = data.getString("devMac");
            String ver = data.getString("newVersion");
            GLog.d(TAG, "mac:" + mac);
            GLog.d(TAG, "ver:" + ver);

            Device device = RoomManager.getInstance(context).searchDevice(mac);

            if (device != null) {
                String title = context.getString(R.string.zq_notice);
                String txt = device.getName()
                        + context.getString(R.string.device_update_tip) + ver;

                if (SystemUtil.isRunningForeground(context)) {
                    Intent it = new Intent(this, TipDialog.class);
                    it.putExtra("TipMessage", txt);
                    it.putExtra("success", true);

                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(it);
                } else {
                    Intent it = new Intent(this, SplashActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 0 with FLAG_UPDATE_CURRENT means this PendingIntent is shared
                    // with the other code-0 SplashActivity notifications in this class.
                    PendingIntent pi = PendingIntent.getActivity(context, 0,
                            it, PendingIntent.FLAG_UPDATE_CURRENT);
                    SystemUtil.sendNotification(this, pi, title, txt);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the inner "type" also equals 4; any other value is ignored silently.
     * JSONExceptions, such as a missing "failCount" or "operation", propagate to onHandleIntent.
     */
    private void handleIFTTTMsg(Context context, JSONObject data)
            throws JSONException {
        int type = data.getInt("type");
        if (type == PUSH_TYPE_IFTTT) {
            String name = data.getString("operation");
            int failCount = data.getInt("failCount");
            // A scene name starting with this prefix is resolved to a localized string through
            // SystemUtil.getStringByName. Other names are shown as received.
            if (name.startsWith("ixdelor_")) {
                name = SystemUtil.getStringByName(context, name);
            }
            String title = context.getString(R.string.zq_notice);

            String txt = name
                    + context.getString(R.string.scene_execution_completed);
            // The scene-change broadcast goes out before the dialog or notification, in both
            // branches, so listeners can refresh whether or not the app is visible.
            Intent bit = new Intent("com.ixdelor.ui.scenechange");
            sendBroadcast(bit);

            if (SystemUtil.isRunningForeground(context)) {
                Intent it = new Intent(this, TipDialog.class);
                it.putExtra("TipMessage", txt);
                it.putExtra("success", true);

                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
            } else {
                Intent it = new Intent(this, SplashActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pi = PendingIntent.getActivity(context, 0, it,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                SystemUtil.sendNotification(this, pi, title, txt);
            }
        }
    }

    /**
     * Saves one security alarm row for the device in "devMac". The row is marked unread ("0") and
     * holds the room name, device type and name, the code from getAlarmType and the stored
     * login_name. It then broadcasts NEED_REFRESH_DATA so that screens showing history can reload.
     * Its only caller is handleAlarm's non-outlet branch, after that method has found the device.
     */
    private void insertAlertData(Context context, JSONObject data)
            throws JSONException {

        Device device = RoomManager.getInstance(context).searchDevice(
                data.getString("devMac"));

        String mac = data.getString("devMac");
        String time = data.getString("time");
        String read = "0";
        SafetyDeviceAlarmHistoryModel model = new SafetyDeviceAlarmHistoryModel();
        model.setDevMac(mac);
        model.setRoom(RoomManager.getInstance(context)
                .getRoomById(device.getRoomId()).getName());
        model.setTime(time);
        model.setRead(read);
        model.setDevType(device.getRctype());
        model.setDevName(device.getName());
        // getAlarmType matches case-sensitively, unlike getPowerControlAlertMsg, and an
        // unrecognised type is stored as 0.
        model.setType(getAlarmType(data.getString("type")));
        model.setUserName(context.getSharedPreferences("CONFIG",
                MODE_PRIVATE).getString("login_name", ""));
        List<SafetyDeviceAlarmHistoryModel> list = new ArrayList<SafetyDeviceAlarmHistoryModel>();
        list.add(model);
        SecurityAlermHistoryManager.getInstance().insertAlermHistory(list);
        sendBroadcast(new Intent("NEED_REFRESH_DATA"));

    }

    /**
     * Handles lock events for a known device. It writes a SmartLockHistory entry, then shows
     * CustomDialog in the foreground or posts a notification that opens
     * SmartLockAlarmHistoryActivity. Unknown MACs are ignored.
     */
    private void handlLockPush(Context context, JSONObject data, int pushTyupe)
            throws JSONException {

        Device device = RoomManager.getInstance(context).searchDevice(
                data.getString("devMac"));

        if (device != null) {
            String deviceName = device.getName();
            Room room = RoomManager.getInstance(context).getRoomById(
                    device.getRoomId());
            String openLockUser = "";
            // isNull is true for both an absent key and a JSON null, so either case leaves the
            // user as "".
            if (!data.isNull("openLockUser")) {
                openLockUser = data.getString("openLockUser");
            }
            String time = data.getString("time");
            int lockType = data.getInt("type");
            int openMethod = 0;
            int ringRawId = R.raw.alarm;

            // For type 4 the payload must also contain "openMethod", and the notification sound
            // resource is set to 0 instead of the alarm sound. All other lock types keep
            // R.raw.alarm.
            if (lockType == 4) {
                openMethod = data.getInt("openMethod");
                ringRawId = 0;
            }

            GLog.i(TAG, "---userName=" + openLockUser);

            SmartLockHistory slh = new SmartLockHistory();
            slh.setUserName(openLockUser);

            slh.setType(lockType);
            slh.setOpenMethod(openMethod);
            slh.setRoom(room.getName());
            slh.setDevMac(device.getAddr());
            slh.setDevName(deviceName);
            slh.setTime(time);
            // Passes a null callback, so the history write is not awaited before the UI is shown.
            DeviceManager.getInstance().addSmartLockHistory(slh, null);

            Intent intent;
            String cautionMsg = context.getResources().getString(
                    R.string.alarm_tip);
            // openLockUser is passed as buildLockMsg's openMethodMsg argument. For type 4 this
            // puts the user name in the sentence when one was sent.
            String openMethodMsg = buildLockMsg(PushHandlerService.this,
                    deviceName, openLockUser, lockType);

            if (SystemUtil.isRunningForeground(context)) {

                intent = new Intent(context, CustomDialog.class);

                intent.putExtra("headTitle", cautionMsg);
                intent.putExtra("replaceTip", openMethodMsg);
                intent.putExtra("sureText", context.getResources().getString(R.string.check));
                intent.putExtra("cancleText", context.getResources().getString(R.string.cancle));
                intent.putExtra("target", 1);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);

            } else {

                intent = new Intent(context,
                        SmartLockAlarmHistoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);

                SystemUtil.sendNotification(context, pIntent, cautionMsg,
                        openMethodMsg, ringRawId);

            }
        }
    }

    /**
     * Returns true once a known device's alert has been shown or notified. It returns false for an
     * unknown MAC or when a smart-lock alarm is suppressed by the six-second check.
     */
    private boolean handleAlarm(Context context, JSONObject data, int pushType)
            throws JSONException {

        boolean isHandled = false;

        PendingIntent pIntent;
        Intent intent;
        Intent intentDialog;
        String text, alermMsg, deviceZoneName = "";

        Device device = RoomManager.getInstance(context).searchDevice(
                data.getString("devMac"));

        if (device != null) {

            String deviceName = device.getName();

            // Debounce for smart locks: if the stored lock info's lastTime is less than 6 seconds
            // before now, the alarm is dropped. lastTime is compared with
            // currentTimeMillis()/1000, so it is treated as seconds. For example, now = 1000 and
            // lastTime = 996 gives 4 < 6, so the method returns false.
            if (device.getRctype().equals("SMART_LOCK")) {
                SmartLockModel model = DeviceManager.getInstance()
                        .getSmartLockInfoSyn(device.getId());
                if (model != null) {
                    long lastTime = model.getLastTime();
                    if (System.currentTimeMillis() / 1000 - lastTime < 6) {
                        return false;
                    }
                }
            }

            // deviceZoneName stays "" when "type" is null or unmapped, so the formatted alert then
            // gets an empty second argument.
            if (!data.isNull("type")) {
                int alertMsgId = getPowerControlAlertMsg(data
                        .getString("type"));

                if (alertMsgId != 0) {
                    deviceZoneName = context.getResources().getString(
                            alertMsgId);
                }
            }

            // An outlet alarm opens the power screen with the device attached. A security alarm
            // opens alarm history and first inserts the history row, whatever the foreground
            // state.
            if (pushType == PUSH_TYPE_OUTLET) {
                intent = new Intent(context, PowerCaculatorActivity.class);
                Bundle bundDevice = new Bundle();
                bundDevice.putSerializable("deviceinfo", device);
                intent.putExtras(bundDevice);
            } else {
                intent = new Intent(context,
                        SecurityAlermHistoryActivity.class);
                insertAlertData(PushHandlerService.this, data);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any earlier code-0
            // PendingIntent for the same activity.
            pIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // accpet_a_alert is a format string that receives the device name first, then the
            // alarm description.
            alermMsg = String.format(context.getResources().getString(
                            R.string.accpet_a_alert), deviceName,
                    deviceZoneName);
            text = alermMsg;
            String head = context.getResources().getString(
                    R.string.alert_tips);

            if (SystemUtil.isRunningForeground(context)) {

                Bundle bundle = new Bundle();
                bundle.putString("headTitle", head);
                bundle.putString("replaceTip", text);
                bundle.putString("sureText", context.getResources().getString(R.string.check));
                bundle.putString("cancleText", context.getResources().getString(R.string.cancle));
                // Exactly one of these two booleans is set, chosen by pushType in the same way as
                // the notification target above.
                if (pushType == PUSH_TYPE_OUTLET) {
                    bundle.putBoolean("isNeedIntentPowerControl", true);
                } else {
                    bundle.putBoolean("isNeedIntentAlermHistory", true);
                }

                bundle.putSerializable("deviceinfo", device);

                intentDialog = new Intent(context, CustomDialog.class);
                intentDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentDialog.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentDialog.putExtras(bundle);
                context.startActivity(intentDialog);

            } else {
                SystemUtil.sendNotification(context, pIntent, head, text,
                        R.raw.alarm);
            }
            isHandled = true;
        }

        return isHandled;
    }

    /**
     * Maps an alarm type name to a string resource id, ignoring case. For example,
     * "over_vol_alarm_format" gives string_over_voltage_1. Unmatched names return 0, which callers
     * treat as "no text". The name must be non-null; handleAlarm checks isNull before calling.
     */
    private int getPowerControlAlertMsg(String type) {
        int strID = 0;
        GLog.i(TAG, "alarm type:" + type);
        if (type.equalsIgnoreCase("OVER_VOL_ALARM_FORMAT")) {
            strID = R.string.string_over_voltage_1;
        } else if (type.equalsIgnoreCase("UNDER_VOL_ALARM_FORMAT")) {
            strID = R.string.string_less_voltage_1;
        } else if (type
                .equalsIgnoreCase("OVER_LOAD_ALARM_FORMAT")) {
            strID = R.string.string_heavy_voltage_1;
        } else if (type
                .equalsIgnoreCase("UNDER_LOAD_ALARM_FORMAT")) {
            strID = R.string.string_light_voltage_1;
        } else if (type
                .equalsIgnoreCase("LOAD_LOSE_ALARM_FORMAT")) {
            strID = R.string.string_unuseless_1;
        } else if (type
                .equalsIgnoreCase("OPEN_LOCK_ALARM_FORMAT")) {
            strID = R.string.open;
        }
        return strID;
    }

    /**
     * Converts an alarm type name to the numeric code stored in history: PICK_LOCK 1, TRY_SIXTIMES
     * 2, LOWER_POWER 3, OPEN_LOCK 4, and anything else 0. These codes line up with buildLockMsg's
     * cases 1 to 4. A switch on a null String throws NullPointerException.
     */
    private int getAlarmType(String type) {
        int alarmType = 0;
        switch (type) {
            case "OPEN_LOCK_ALARM_FORMAT":
                alarmType = 4;
                break;
            case "PICK_LOCK_ALARM_FORMAT":
                alarmType = 1;
                break;
            case "TRY_SIXTIMES_ALARM_FORMAT":
                alarmType = 2;
                break;
            case "LOWER_POWER_ALARM_FORMAT":
                alarmType = 3;
                break;
            default:
                break;

        }
        return alarmType;
    }

    /**
     * Builds "<subject><event text>,<please_note>" for lock types 1 to 8; any other type returns
     * "". Only type 4 reads openMethodMsg. If it is "", the result is device + opened. Otherwise
     * it is openMethodMsg + opened + device. For example, type 4 with openMethodMsg "3" and device
     * "Door" gives "3" + opened + "Door," + please_note.
     */
    public static String buildLockMsg(Context context, String deviceName,
                                      String openMethodMsg, int lockType) {
        String res = "";
        switch (lockType) {
            case 1:
                // 暴力开锁
                res = deviceName
                        + context
                        .getString(R.string.PICK_LOCK_ALARM_FORMAT)
                        + ","
                        + context.getString(R.string.please_note);
                break;
            case 2:
                // xxx设备多次尝试开锁
                res = deviceName
                        + context
                        .getString(R.string.TRY_SIXTIMES_ALARM_FORMAT)
                        + ","
                        + context.getString(R.string.please_note);
                break;
            case 3:
                // xxx设备电池电量低
                res = deviceName
                        + context
                        .getString(R.string.LOWER_POWER_ALARM_FORMAT)
                        + ","
                        + context.getString(R.string.please_note);
                break;
            case 4:
                // xxx哪个用户使用什么工具打开了门锁
                if ("".equals(openMethodMsg)) {
                    res = deviceName
                            + context.getString(R.string.opened)
                            + ","
                            + context.getString(R.string.please_note);
                } else {

                    res = openMethodMsg
                            + context.getString(R.string.opened)
                            + deviceName
                            + ","
                            + context.getString(R.string.please_note);
                }

                break;
            case 5:
                // xxx设备已经布防

                res = deviceName
                        + context
                        .getString(R.string.set_up_defence)
                        + ","
                        + context.getString(R.string.please_note);
                break;
            case 6:
                // xxx设备已撤防

                res = deviceName
                        + context
                        .getString(R.string.remove_defence)
                        + ","
                        + context.getString(R.string.please_note);
                break;
            case 7:
                // xxx设备被胁迫开门了

                res = deviceName
                        + context
                        .getString(R.string.open_by_hijack)
                        + ","
                        + context.getString(R.string.please_note);
                break;
            case 8:
                // XXX设备被钥匙打开了
                res = deviceName
                        + context.getString(R.string.open_by_key)
                        + ","
                        + context.getString(R.string.please_note);
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Only inner type 1 is handled. When no user is held in the application, this only logs.
     * Otherwise it clears the in-memory user and the stored password, then informs the user by a
     * dialog or a notification.
     */
    private void handleUserMsg(Context context, JSONObject data)
            throws JSONException {
        int type = data.getInt("type");

        if (type == 1) {
            // 云端更改的密码

            if (iSmartApplication.getApp().getIsmartuser() == null) {
                GLog.i(TAG, "未登陆");
            } else {
                iSmartApplication.getApp().setIsmartuser(null);

                // Writing null through the SharedPreferences editor removes login_password. From
                // then on, onHandleIntent's gate drops later pushes unless the build is
                // debuggable. commit writes synchronously, which is acceptable on this worker
                // thread.
                this.getSharedPreferences("CONFIG", MODE_PRIVATE).edit()
                        .putString("login_password", null).commit();

                if (SystemUtil.isRunningForeground(PushHandlerService.this)) {

                    // In the foreground, the activity is started through mHandler so that the
                    // launch happens on the main thread.
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_PWSSWORD_CHANGE;
                    msg.obj = PushHandlerService.this.getString(R.string.password_change);
                    mHandler.sendMessage(msg);
                } else {

                    Intent it = new Intent(PushHandlerService.this,
                            SplashActivity.class);
                    // CLEAR_TASK together with NEW_TASK means tapping the notification starts
                    // SplashActivity in a fresh task, discarding any screens left from the old
                    // session.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pi = PendingIntent.getActivity(
                            PushHandlerService.this, 0, it,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    SystemUtil.sendNotification(PushHandlerService.this, pi,
                            getString(R.string.zq_notice),
                            getString(R.string.password_change));

                    Intent mIntent = new Intent();

                    // This password-change broadcast is sent only in the background branch; the
                    // foreground branch relies on the dialog instead.
                    mIntent.setAction("com.ixdelor.user.passwordchange");
                    sendBroadcast(mIntent);

                }
            }
        }
    }

    /**
     * Returns val unchanged unless openMethod has any of the bits 0x01, 0x02, 0x08 or 0x10 set and
     * val is a number from 0 to 999. In that case it asks DeviceManager for the lock user's name
     * and blocks until the callback fires. For example, openMethod 0x04 returns val at once, while
     * 0x03 with "12" triggers a lookup. A null model from the lookup leaves val as the result, and
     * a null val returns null.
     */
    @SuppressWarnings("unused")
    private String getUserNameByOpenMethod(final String deviceAddr,
                                           final String val, int openMethod) {
        if (val == null) {
            return null;
        }
        // A one-element array lets the anonymous callback write the result back to this method.
        final String[] name = {val};
        if ((openMethod & 0x01) == 0x01 || (openMethod & 0x02) == 0x02
                || (openMethod & 0x08) == 0x08 || (openMethod & 0x10) == 0x10) {
            if (NumberUtil.isNumber(val)) {
                int userId = Integer.valueOf(val);
                if (userId <= 999 && userId >= 0) {
                    final byte[] lock = new byte[1];
                    // Blocks until the lookup callback delivers the user name
                    synchronized (lock) {
                        DeviceManager.getInstance().getSmartLockUserIDByUserId(deviceAddr, "" + userId,
                                new DataModifyHandler<UserIdNameModel>() {
                                    @Override
                                    public void onResult(UserIdNameModel model,
                                                         Exception e) {
                                        synchronized (lock) {
                                            if (model != null) {
                                                name[0] = model.getUserName();
                                            }
                                            lock.notify();
                                        }
                                    }
                                });
                        try {
                            // wait releases the monitor, so a callback running on another thread
                            // can enter its synchronized block, set the name and call notify.
                            lock.wait();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        GLog.i(TAG, "---name[0]=" + name[0]);
        return name[0];
    }

    /**
     * Describes who is at the door from the optional "faceDetect" object. With no object, or
     * peopleNum 0, the result is doorbell_time_tip_1. For one person, it names the friend, or it
     * uses tip_1 plus the stranger description. For several people, it fills doorbell_time_friends
     * with the count text and either the friends list, the stranger descriptions, or the friends
     * list followed by the stranger descriptions. A missing peopleNum is caught and leaves "", and
     * so does a negative count.
     */
    private String buildDoorbellPushInfo(Context context, JSONObject data) {
        String msg = "";

        JSONObject jsonObject = data.optJSONObject("faceDetect");
        String[] friendsArrays = new String[0];
        String[] strangerArrays = new String[0];

        if (jsonObject == null) {
            msg = context.getString(R.string.doorbell_time_tip_1);
        } else {

            try {
                int peopleNum = jsonObject.getInt("peopleNum");
                // isNull treats a missing key and a JSON null alike. Both become "" and leave the
                // matching array empty.
                String friends = jsonObject.isNull("friends") ? "" : jsonObject.optString("friends");
                String strangers = jsonObject.isNull("strangers") ? "" : jsonObject.optString("strangers");

                if (!jsonObject.isNull("friends")) {
                    friendsArrays = friends.split(",");
                }
                if (!jsonObject.isNull("strangers")) {
                    strangerArrays = strangers.split(",");
                }

                if (peopleNum == 0) {
                    msg = context.getString(R.string.doorbell_time_tip_1);
                } else if (peopleNum == 1) {
                    if (strangers == null || strangers.equals("")) {
                        // For example, peopleNum 1, friends "A" and no strangers fills
                        // doorbell_time_friend with numStr(1) ("a" outside Chinese) and "A".
                        msg = String.format(context.getString(R.string.doorbell_time_friend), numStr(peopleNum),friends);
                    } else {
                        msg = context.getString(R.string.doorbell_time_tip_1) + buildSexAge(strangerArrays);
                    }
                } else if (peopleNum > 1) {
                    if (strangers == null || strangers.equals("")) {
                        msg = String.format(context.getString(R.string.doorbell_time_friends), numStr(peopleNum), friends);
                    } else {
                        if (friends == null || friends.equals("")) {

                            msg = String.format(context.getString(R.string.doorbell_time_friends), numStr(peopleNum), buildSexAge(strangerArrays));
                        } else {
                            msg=String.format(context.getString(R.string.doorbell_time_friends),numStr(peopleNum),friends)+buildSexAge(strangerArrays);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            GLog.i("robin:", msg);

        }

        return msg;
    }

    /**
     * Joins the description of each "first-code" stranger entry. Entries are separated by ";" and
     * the last one ends with ".". For example, ["30-1","25-2"] gives desc1 + ";" + desc2 + ".". An
     * empty array returns "".
     */
    private String buildSexAge(String[] strangerArrays) {

        Locale l = getResources().getConfiguration().locale;
        String language = l.getLanguage();
        String msg = "";

        String sex[] = {"male", "female"};
        // The literal initial values are replaced at once by the localized male and female labels.
        sex[0] = getString(R.string.door_bell_male);
        sex[1] = getString(R.string.door_bell_female);

        for (int i = 0; i < strangerArrays.length; i++) {
            String[] each = strangerArrays[i].split("-");

            if (i + 1 == strangerArrays.length) {
                msg += buildStrangers(each, sex) + ".";
            } else {
                msg += buildStrangers(each, sex) + ";";
            }
        }
        return msg;
    }

    /**
     * Fills the msg_strangers template: "##" is replaced with the entry's first part, and "$$"
     * with the male label for code "1" or the female label for code "2". If there are fewer than
     * two parts or the code is unknown, the template comes back with its placeholders unreplaced.
     */
    private String buildStrangers(String[] each, String[] sex) {
        String msg = getString(R.string.msg_strangers);

        Locale l = getResources().getConfiguration().locale;
        String language = l.getLanguage();

        if (each.length < 2) {
            return msg;
        }

        switch (each[1]) {
            case "1":
                msg = msg.replace("##", each[0]);
                msg = msg.replace("$$", sex[0]);
                break;
            case "2":
                msg = msg.replace("##", each[0]);
                msg = msg.replace("$$", sex[1]);
                break;
            default:
                break;
        }
        return msg;
    }
}
