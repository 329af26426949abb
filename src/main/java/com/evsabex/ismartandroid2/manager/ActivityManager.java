/*
 * Turns a string action into an explicit target screen and launches it. Each of the three launch
 * methods swaps a null Intent for a new one and passes it to setIntent. It then starts that intent
 * from an Activity or a Fragment, with or without a request code. setIntent walks one if-else
 * chain in order and calls setClass for the first matching action, in a few branches also setting
 * flags or an extra. Device-type strings such as "TV" or "CURTAIN_ELEC" are compared as literals,
 * while the remaining screens use the ACTIVITY_ constants. Nothing is kept between calls.
 */
package com.evsabex.ismartandroid2.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.ui.activity.CellingLampActivity;
import com.evsabex.ismartandroid2.ui.activity.CellingLampSingleActivity;
import com.evsabex.ismartandroid2.ui.activity.CurtainJenerationActivity;
import com.evsabex.ismartandroid2.ui.activity.CustomActivity;
import com.evsabex.ismartandroid2.ui.activity.DoorMachineActivity;
import com.evsabex.ismartandroid2.ui.activity.GatewayLockActivity;
import com.evsabex.ismartandroid2.ui.activity.LampHolderActivity;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.activity.OutletActivity;
import com.evsabex.ismartandroid2.ui.activity.OutletGatewayActivity;
import com.evsabex.ismartandroid2.ui.activity.PackageScanActivity;
import com.evsabex.ismartandroid2.ui.activity.PowerCaculatorActivity;
import com.evsabex.ismartandroid2.ui.activity.RGBLightActivity;
import com.evsabex.ismartandroid2.ui.activity.RGBYWLightControlActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAllDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.VoiceActivity;
import com.evsabex.ismartandroid2.ui.activity.VoiceBoxSysActivity;
import com.evsabex.ismartandroid2.ui.activity.WLightControlActivity;
import com.evsabex.ismartandroid2.ui.activity.WindowSlidingActivity;
import com.evsabex.ismartandroid2.ui.activity.YWLightActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.WifiGatewayActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.AirDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.CustomDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.DVDDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.IPTVDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.IRFunDeviceMainActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.ProjectorIRDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.TVBoxIRDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.TVDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.AddMagicActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.ConstantHumidityActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.ConstantTemperatureActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.EnvironmentLinkageMagicActvity;
import com.evsabex.ismartandroid2.ui.activity.magic.NightHelperActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.NotificationsActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.PirLinkageMagicActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.SceneExcuteSettingActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.SceneTimerActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.SelectHumidistatDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.SelectNightHelperDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.SmartLockLinkageMagicActivity;
import com.evsabex.ismartandroid2.ui.activity.scene.EditSceneActivity;
import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.OpenRecordActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockAlarmHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockConfigUserIdNameActvity;
import com.evsabex.ismartandroid2.ui.settings.AssociatAccountActivity;
import com.evsabex.ismartandroid2.ui.settings.AssociationActivity;

/**
 * Holds only static launch helpers, so every caller shares the same action-to-screen table in
 * setIntent.
 */
public class ActivityManager {

    /**
     * Log tag for the action name written before each launch.
     */
    private static final String TAG = "ActivityManager";

    /**
     * Action keys for screens not tied to a device type; callers pass these values and setIntent
     * compares against them, so each value must stay equal to the string tested there.
     */
    public static final String ACTIVITY_VOICE = "ACTIVITY_VOICE";
    public static final String ACTIVITY_ADD_MAGIC = "ACTIVITY_ADD_MAGIC";
    public static final String ACTIVITY_NOTIFICATION = "ACTIVITY_NOTIFICATION";
    public static final String ACTIVITY_LOCATION_SCENE = "ACTIVITY_LOCATION_SCENE";
    public static final String ACTIVITY_CONSTANT_TEMPERATURE = "ACTIVITY_CONSTANT_TEMPERATURE";
    public static final String ACTIVITY_SCENE_TIMER = "ACTIVITY_SCENE_TIMER";
    public static final String ACTIVITY_LOGIN = "ACTIVITY_LOGIN";
    public static final String ACTIVITY_SCENE_DETAIL = "ACTIVITY_SCENE_DETAIL";
    public static final String ACTIVITY_SCENE_EDIT = "ACTIVITY_SCENE_EDIT";
    public static final String ACTIVITY_ALARM_HISTORY = "ACTIVITY_ALARM_HISTORY"; //安防告警记录界面
    public static final String ACTIVITY_PACKAGE_SCAN = "ACTIVITY_PACKAGE_SCAN"; //探测包扫描
    public static final String ACTIVITY_ACCOUNT_ASSOCIATION = "ACTIVITY_ACCOUNT_ASSOCIATION";
    public static final String ACTIVITY_SAVE_ACCOUNT_ASSOCIATION = "ACTIVITY_SAVE_ACCOUNT_ASSOCIATION";
    public static final String ACTIVITY_NIGHT_HELPER_DEVICE = "ACTIVITY_NIGHT_HELPER_DEVICE";
    public static final String ACTIVITY_NIGHT_HELPER = "ACTIVITY_NIGHT_HELPER";
    public static final String ACTIVITY_CONSTANT_HUMIDITY_DEVICE = "ACTIVITY_CONSTANT_HUMIDITY_DEVICE";
    public static final String ACTIVITY_CONSTANT_HUMIDITY = "ACTIVITY_CONSTANT_HUMIDITY";
    public static final String ACTIVITY_SMART_LOCK_HISTORY = "ACTIVITY_SMART_LOCK_HISTORY";
    public static final String ACTIVITY_OPEN_RECORD = "ACTIVITY_OPEN_RECORD";
    public static final String ACTIVITY_WIFI_GATEWAY_CONF = "ACTIVITY_WIFI_GATEWAY_CONF";
    /**
     * The value differs from the constant's name, so only code using this constant, or that exact
     * literal value, reaches the lock-opened linkage branch.
     */
    public static final String ACTIVITY_SMARTLOCK_OPENED_MAGIC = "ACTIVITY_LOCK_OPENED_MAGIC";
    public static final String ACTIVITY_SMARTLOCK_SET_SAFTY_MAGIC = "ACTIVITY_SMARTLOCK_SET_SAFTY_MAGIC";
    public static final String ACTIVITY_PIR_LINKAGER_MAGIC = "ACTIVITY_PIR_LINKAGER_MAGIC";
    public static final String ACTIVITY_LOCK_CONFIG_USER_ID = "ACTIVITY_LOCK_CONFIG_USER_ID";
    public static final String ACTIVITY_LIGHTGROUP_EDIT = "ACTIVITY_LIGHTGROUP_EDIT";//灯组编辑
    public static final String ACTIVITY_ENVIRONMENT_LINKAGER_MAGIC = "ACTIVITY_ENVIRONMENT_LINKAGER_MAGIC";
    public static final String ACTIVITY_CUSTOM_EDIT = "ACTIVITY_CUSTOM_EDIT";


    /**
     * Launches the screen for action from an Activity without waiting for a result; a
     * caller-supplied intent keeps its extras and is changed in place by setIntent.
     */
    public static void gotoActivity(Activity activity, String action, Intent intent) {
        GLog.i(TAG,"goto activity " + action);
        // A null intent is replaced so setIntent always has an object to fill.
        if (intent == null) {
            intent = new Intent();
        }
        // The target must be set before startActivity; if action matches no branch, the intent
        // keeps whatever component or action the caller already gave it, and a fresh intent is
        // left with nothing for Android to resolve.
        setIntent(activity, action, intent);
        activity.startActivity(intent);
    }

    /**
     * Same resolution as gotoActivity, but the screen is started for a result, and reqCode comes
     * back to this activity's onActivityResult so callers can tell launches apart.
     */
    public static void gotoActivityForResult(Activity activity, String action, Intent intent, int reqCode) {
        GLog.i(TAG,"goto activity " + action);
        if (intent == null) {
            intent = new Intent();
        }
        setIntent(activity, action, intent);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * Fragment variant: starting through the fragment routes the result to the fragment's own
     * onActivityResult.
     */
    public static void gotoActivityForResult(Fragment fragment, String action, Intent intent, int reqCode) {
        GLog.i(TAG,"goto activity " + action);
        if (intent == null) {
            intent = new Intent();
        }
        // setClass needs a Context taken from the fragment, so the fragment must be attached when
        // this runs; a detached fragment returns null here.
        setIntent(fragment.getContext(), action, intent);
        fragment.startActivityForResult(intent, reqCode);
    }

    /**
     * Checks each branch in order and stops at the first match. Comparisons are case-sensitive
     * except the last one, and a null action matches nothing because every test calls equals or
     * equalsIgnoreCase on a fixed string. Several actions share one screen, and a few branches
     * also set flags or an extra.
     */
    private static void setIntent(Context activity, String action, Intent intent) {
        if ("RGBLIGHT".equals(action)) {
            // Example: "RGBLIGHT" stops here, while "RGBLIGHT_GROUP" further down reaches the same
            // activity through its own branch.
            intent.setClass(activity, RGBLightActivity.class);
        } else if ("OUTLET".equals(action)
                || "POWERCONTROL1".equals(action)) {
            intent.setClass(activity, OutletActivity.class);
        } else if ("TV".equals(action)) {
            intent.setClass(activity, TVDeviceActivity.class);
        } else if ("TVBOX".equals(action)) {
            intent.setClass(activity, TVBoxIRDeviceActivity.class);
        } else if ("FAN".equals(action)) {
            intent.setClass(activity, IRFunDeviceMainActivity.class);
        } else if ("DVD".equals(action)) {
            intent.setClass(activity, DVDDeviceActivity.class);
        } else if ("KT".equals(action)) {
            intent.setClass(activity, AirDeviceActivity.class);
        } else if ("CUSTOM".equals(action)) {
            intent.setClass(activity, CustomDeviceActivity.class);
        } else if (ACTIVITY_CUSTOM_EDIT.equals(action)) {
            // ACTIVITY_CUSTOM_EDIT opens CustomActivity, a different screen from the "CUSTOM"
            // device branch just above.
            intent.setClass(activity, CustomActivity.class);
        } else if ("PJT".equals(action)) {
            intent.setClass(activity, ProjectorIRDeviceActivity.class);
        } else if ("IPTV".equals(action)) {
            intent.setClass(activity, IPTVDeviceActivity.class);
        } else if ("RGBLIGHT_GROUP".equals(action)) {
            intent.setClass(activity, RGBLightActivity.class);
        } else if (ACTIVITY_LIGHTGROUP_EDIT.equals(action)) {
            intent.setClass(activity, LightGroupEditActivity.class);
        } else if ("LAMPHOLDER".equals(action) ||
                "LIGHTCONTROL".equals(action)) {
            intent.setClass(activity, LampHolderActivity.class);
        } else if ("YWLIGHT".equals(action) ||
				"YWLIGHTCONTROL".equals(action) ||
				"YWLIGHT_GROUP".equals(action)) {
            // YWLightActivity is reached from these three literals and again from "2.4GDimmer2"
            // below, so changing it affects all four actions.
            intent.setClass(activity, YWLightActivity.class);
        } else if ("SECURITY".equals(action)) {
            intent.setClass(activity, SecurityAllDeviceActivity.class);
        } else if ("CELLING_LAMP".equals(action)) {
            intent.setClass(activity, CellingLampActivity.class);
        } else if ("SINGLE_CELLING_LAMP".equals(action)) {
            intent.setClass(activity, CellingLampSingleActivity.class);
        } else if ("CURTAIN_ELEC".equals(action)
                || "CURTAIN_OPENCLOSE_DOUBLE".equals(action)
                || "CURTAIN_OPENCLOSE_SINGLE".equals(action)
                || "CURTAIN_ROLL_DOUBLE".equals(action)
                || "CURTAIN_ROLL_SINGLE".equals(action)) {
            // All five curtain variants open one screen, and this chain adds nothing to the intent
            // that tells them apart.
            intent.setClass(activity, CurtainJenerationActivity.class);
        } else if ("ROBOT".equals(action)) {
            intent.setClass(activity, VoiceBoxSysActivity.class);
        } else if ("POWERCONTROL_V2".equals(action)
                || "OUTLET_V2".equals(action)
                || "IRMOTE_PLUG".equals(action)) {
            // These three types share PowerCaculatorActivity, separate from the OutletActivity
            // used for "OUTLET" and "POWERCONTROL1" above.
            intent.setClass(activity, PowerCaculatorActivity.class);
        } else if ("GATEWAY_PLUG".equals(action)) {
            intent.setClass(activity, OutletGatewayActivity.class);
        } else if ("2.4GDimmer1".equals(action)) {
            // The three "2.4GDimmer" actions go to three different screens; only the trailing
            // number separates them.
            intent.setClass(activity, WLightControlActivity.class);
        } else if ("2.4GDimmer2".equals(action)) {
            intent.setClass(activity, YWLightActivity.class);
        } else if ("2.4GDimmer5".equals(action)) {
            intent.setClass(activity, RGBYWLightControlActivity.class);
        } else if ("GATEWAY_LOCK".equals(action)) {
            intent.setClass(activity, GatewayLockActivity.class);
        } else if ("TransWindowSlidingDev_v1".equals(action)
                || "ChainWindowSlidingDev_v1".equals(action)) {
            intent.setClass(activity, WindowSlidingActivity.class);
        } else if (ACTIVITY_VOICE.equals(action)) {
            intent.setClass(activity, VoiceActivity.class);
        } else if (ACTIVITY_ADD_MAGIC.equals(action)) {
            intent.setClass(activity, AddMagicActivity.class);
        } else if (ACTIVITY_NOTIFICATION.equals(action)) {
            intent.setClass(activity, NotificationsActivity.class);
        } else if (ACTIVITY_LOCATION_SCENE.equals(action)) {
            intent.setClass(activity, SceneExcuteSettingActivity.class);
        } else if (ACTIVITY_CONSTANT_TEMPERATURE.equals(action)) {
            intent.setClass(activity, ConstantTemperatureActivity.class);
        } else if (ACTIVITY_SCENE_TIMER.equals(action)) {
            intent.setClass(activity, SceneTimerActivity.class);
        } else if (ACTIVITY_LOGIN.equals(action)) {
            // setFlags replaces every flag the caller set with FLAG_ACTIVITY_CLEAR_TOP alone, so
            // if LoginActivity is already in the task the activities above it are finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(activity, LoginActivity.class);
        } else if (ACTIVITY_SCENE_DETAIL.equals(action)) {
            intent.setClass(activity, PerformSceneActivity.class);
        } else if (ACTIVITY_SCENE_EDIT.equals(action)) {
            intent.setClass(activity, EditSceneActivity.class);
        } else if ("SMART_LOCK".equals(action)) {
            intent.setClass(activity, SmartLockActivity.class);
        } else if (ACTIVITY_ALARM_HISTORY.equals(action)) { //安防告警记录界面
            intent.setClass(activity, SecurityAlermHistoryActivity.class);
        } else if (ACTIVITY_PACKAGE_SCAN.equals(action)) {
            intent.setClass(activity, PackageScanActivity.class);
        } else if (ACTIVITY_ACCOUNT_ASSOCIATION.equals(action)) {
            intent.setClass(activity, AssociationActivity.class);
        } else if (ACTIVITY_SAVE_ACCOUNT_ASSOCIATION.equals(action)) {
            intent.setClass(activity, AssociatAccountActivity.class);
        } else if (ACTIVITY_NIGHT_HELPER.equals(action)) {
            intent.setClass(activity, NightHelperActivity.class);
        } else if (ACTIVITY_NIGHT_HELPER_DEVICE.equals(action)) {
            intent.setClass(activity, SelectNightHelperDeviceActivity.class);
        } else if (ACTIVITY_CONSTANT_HUMIDITY.equals(action)) {
            intent.setClass(activity, ConstantHumidityActivity.class);
        } else if (ACTIVITY_CONSTANT_HUMIDITY_DEVICE.equals(action)) {
            intent.setClass(activity, SelectHumidistatDeviceActivity.class);
        } else if (ACTIVITY_SMART_LOCK_HISTORY.equals(action)) {
            intent.setClass(activity, SmartLockAlarmHistoryActivity.class);
        } else if (ACTIVITY_OPEN_RECORD.equals(action)) {
            intent.setClass(activity, OpenRecordActivity.class);
        } else if (ACTIVITY_WIFI_GATEWAY_CONF.equals(action)) {
            intent.setClass(activity, WifiGatewayActivity.class);
        } else if (ACTIVITY_SMARTLOCK_OPENED_MAGIC.equals(action)) {
            // Both lock linkage actions open the same activity, and the extra "lock_linkage_type"
            // (9 here, 10 in the next branch) is what separates them; putExtra overwrites any
            // value the caller stored under that key.
            intent.putExtra("lock_linkage_type", 9);
            intent.setClass(activity, SmartLockLinkageMagicActivity.class);
        } else if (ACTIVITY_SMARTLOCK_SET_SAFTY_MAGIC.equals(action)) {
            intent.putExtra("lock_linkage_type", 10);
            intent.setClass(activity, SmartLockLinkageMagicActivity.class);
        } else if (ACTIVITY_PIR_LINKAGER_MAGIC.equals(action)) {
            intent.setClass(activity, PirLinkageMagicActivity.class);
        } else if (ACTIVITY_LOCK_CONFIG_USER_ID.equals(action)) {
            intent.setClass(activity, SmartLockConfigUserIdNameActvity.class);
        } else if ("OpenDoorMachine".equals(action)) {
            intent.setClass(activity, DoorMachineActivity.class);
        } else if (ACTIVITY_ENVIRONMENT_LINKAGER_MAGIC.equalsIgnoreCase(action)) {
            // Unlike every other branch this one ignores case, so a lowercase form of the constant
            // also matches; an action that gets past this point leaves the intent unchanged.
            intent.setClass(activity, EnvironmentLinkageMagicActvity.class);
        }
    }
}
