package com.evsabex.ismartandroid2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.broadcastreceiver.MediaButtonBroadcastReceiver;
import com.evsabex.ismartandroid2.controlService.KeepAliveReceiver;
import com.evsabex.ismartandroid2.robot.RobotUDPFindActivity;
import com.evsabex.ismartandroid2.service.ShackService;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.MediaButtonActivity;
import com.evsabex.ismartandroid2.ui.activity.VoiceActivity;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.Steps;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.sdk.voicecontrol.ActionSetting;
import com.ixdelor.sdk.voicecontrol.DeviceTypeSetting;
import com.ixdelor.sdk.voicecontrol.VoiceControl;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice control of devices and scenes, and the app update, from the screens that start them. */
@RunWith(RobolectricTestRunner.class)
public class VoiceUpdateTest {

    /**
     * The Robolectric application of the running test, which all the helpers and tests here use
     * for services, preferences and started intents.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @BeforeClass
    public static void standIns() throws Exception {
        // Only the first call starts anything; later test classes calling it get back at once
        // because the gateway is already set.
        StandIns.startAll();
    }

    /** Types the sentence into the voice screen and sends it; the screen's log afterwards. */
    private static String say(Activity voice, String sentence) {
        ((EditText) voice.findViewById(R.id.voice_ctl_input)).setText(sentence);
        // The click runs the send handler on the test thread, but replies can arrive later, so
        // callers poll log() for the device's report instead of trusting this snapshot.
        voice.findViewById(R.id.voice_ctl_send).performClick();
        return ((TextView) voice.findViewById(R.id.voice_ctl_log)).getText().toString();
    }

    /**
     * Reads the log without sending, for use inside Steps.await conditions.
     */
    private static String log(Activity voice) {
        return ((TextView) voice.findViewById(R.id.voice_ctl_log)).getText().toString();
    }

    /** From the main screen's voice button, a sentence switches the room's light and a scene's name runs the scene; nonsense is reported. */
    @Test
    public void voiceControlsDevicesAndScenes() throws Exception {
        Room room = Steps.home();
        final String mac = "00-12-4B-00-00-00-16-28";
        // Device type 16 is the one used again below, both to look up the scene's action and on
        // the SceneAction itself.
        final Device lamp = Steps.device(app(), room, "Rgb128", "RGBLIGHT", 16, 0, mac);
        final Scene scene = new Scene();
        scene.setName("Cinema128");
        scene.setIcon("zq_scene_icon2");
        scene.setOrders(-1);
        // Steps.saved blocks until the DataModifyHandler reports the scene stored, so the action
        // added below has a saved scene to join.
        Steps.<List<Scene>>saved(h -> SceneManager.getInstance(app()).addScene(scene, h));
        for (com.ixdelor.ismartandroid2.model.Action a : SceneManager.getInstance(app()).getActionByDeviceType(16)) {
            // Takes the first type-16 action with cmd 2 and no data, and the break after it keeps
            // the scene at exactly one action, which the size check below asserts.
            if (a.getCmd() == 2 && (a.getData() == null || a.getData().isEmpty())) { // the lamp's "off"
                final SceneAction sa = new SceneAction();
                sa.setActionId(a.getId());
                sa.setActionName(a.getName());
                sa.setCmd(a.getCmd());
                sa.setData(a.getData());
                sa.setDevId(lamp.getId());
                sa.setDevMac(mac);
                sa.setDevType(16);
                sa.setDevVer(0);
                sa.setOrders(-1);
                Steps.<SceneAction>saved(h -> scene.addAction(app(), sa, h));
                break;
            }
        }
        assertEquals(1, scene.getActions(app()).size());

        // A bare Activity stands in for the main screen only as the context that gotoActivity
        // starts from; the voice screen's intent is then read from its started activities.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.gotoActivity(main, "ACTIVITY_VOICE", null); // MainActivity's voice button
        final Activity voice = AppStart.start(shadowOf(main).getNextStartedActivity());

        say(voice, "Turn on the light");
        Steps.await("light on", () -> StandIns.gateway.getState(mac)[0] == 1);
        Steps.await("reported", () -> log(voice).contains("Rgb128"));

        // The sentence differs from the saved name "Cinema128" only in case, and the test expects
        // it still to run the scene.
        say(voice, "cinema128");
        Steps.await("scene ran", () -> StandIns.gateway.getState(mac)[0] == 2); // the scene's "close"
        Steps.await("scene reported", () -> log(voice).contains("Rgb128: turn off"));

        String shown = say(voice, "sing me a song");
        // The log must end with the not-understood string plus a newline, so the rejection is the
        // last line written for this sentence.
        assertTrue(shown, shown.endsWith(voice.getString(R.string.voice_ctl_not_understood) + "\n"));
        voice.finish();
    }

    /** Splash's update check, then the main screen as it opens after it; the update dialog it started, or null. */
    private static Intent startWithPublished(int version, String apk) throws Exception {
        // The version name is derived from the code, for example version 40 gives "2.7".
        StandIns.update.publish(version, "2." + (version - 33), apk);
        AppStart.start(AppStart.launcherIntent());
        // The splash stores the published version code in CONFIG's verCode, which shows its update
        // check has finished before the main screen opens.
        Steps.await("checked", () -> app().getSharedPreferences("CONFIG", 0).getInt("verCode", 0) == version);
        MainScreenTest.sdcard();
        // Set again because the phone's network carries over from earlier tests, so the main
        // screen starts on Wi-Fi whatever a previous test left.
        StandIns.network(android.net.ConnectivityManager.TYPE_WIFI);
        MainScreenTest.main(app());
        // With 100 rounds of at least 50 ms each, the helper waits at least five seconds before it
        // concludes that no dialog came and returns null.
        for (int i = 0; i < 100; i++) { // the offer comes from the download's thread, after the main screen's own starts
            Intent next;
            // Each round drains every started activity and discards any that are not CustomDialog,
            // so one round's screens do not show up again in the next.
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (CustomDialog.class.getName().equals(next.getComponent().getClassName()))
                    return next;
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return null;
    }

    @After
    public void closeMain() {
        // Each controller goes through pause, stop and destroy in lifecycle order; the clear
        // afterwards keeps a second closeMain from destroying them twice.
        for (org.robolectric.android.controller.ActivityController<?> c : MainScreenTest.opened) {
            c.pause().stop().destroy();
        }
        MainScreenTest.opened.clear();
    }

    /** The splash's check finds a higher version; the main screen downloads its APK and offers it; "update now" starts the installer. The same version is not offered. */
    @Test
    public void updateOfferedOnlyForHigherVersion() throws Exception {
        // The installed versionCode is the reference: publishing the same code must bring no
        // offer, and publishing one higher must bring one.
        int installed = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode;
        int downloads = StandIns.cloud.requests().size();
        assertNull(startWithPublished(installed, "APK of the installed build"));
        for (String path : StandIns.cloud.requests().subList(downloads, StandIns.cloud.requests().size())) {
            assertTrue(path, !path.startsWith("apps/download/"));
        }
        // Called here so the first run's main screen is gone before the second start; @After
        // closes the second run's screen.
        closeMain();

        Intent offer = startWithPublished(installed + 1, "APK of the new build");
        assertNotNull(offer);
        // The isUpdateVersion extra marks the dialog as the update offer rather than another
        // notice.
        assertTrue(offer.getBooleanExtra("isUpdateVersion", false));
        // The data extra carries the path of the downloaded APK, and its content must equal the
        // text published for version installed + 1.
        File apk = new File(offer.getStringExtra("data"));
        assertEquals("APK of the new build", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        Activity dialog = AppStart.start(offer);
        dialog.findViewById(R.id.btn_sure).performClick();
        // The "update now" click starts an ACTION_VIEW for the package-archive type whose data
        // path is the same downloaded file.
        Intent install = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    /** The keep-alive alarm starts the shake service; on the lock screen the fourth shake opens voice control with its scene button. */
    @Test
    public void shakeOnLockScreenOpensVoiceControl() throws Exception {
        // All scheduled alarms are scanned and the last one whose saved intent has the keep-alive
        // action is kept.
        ShadowAlarmManager.ScheduledAlarm keepAlive = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("com.ixdelor.keepalive".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                keepAlive = a;
            }
        }
        assertNotNull(keepAlive);
        // The receiver is invoked directly with the alarm's saved intent instead of waiting for
        // the alarm to fire.
        new KeepAliveReceiver().onReceive(app(), shadowOf(keepAlive.operation).getSavedIntent());
        Intent started;
        // Drains started services until ShackService turns up; if it never does, the loop ends on
        // null and the assertion below fails.
        while ((started = shadowOf(app()).getNextStartedService()) != null
                && !ShackService.class.getName().equals(started.getComponent().getClassName())) {
            // the location service it also starts
        }
        assertNotNull(started);
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is registered with the shadow sensor manager so the service has one to
        // listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // A screen that is on, with the keyguard in restricted input mode, is the lock-screen case
        // the test name refers to.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsScreenOn(true);
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        // The count is reset before the shakes, and the test expects it to be back at 0 once voice
        // control opens.
        app().getSharedPreferences("CONFIG", 0).edit().putInt("times", 0).commit();
        ((iSmartApplication) app()).enableShake = true;
        // Without media info for the default notification URI, the shadow media player has nothing
        // to prepare when the service plays its sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo()); // the sound it plays
        // Creates the service from the intent the receiver started, with flags 0 and start id 1,
        // rather than letting the system run it.
        Robolectric.buildService(ShackService.class, started).create().startCommand(0, 1);
        // Empties the started-activity queue so the peeks inside the loop see only what the shakes
        // cause.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // earlier starts
        }

        for (int shake = 1; shake <= 4; shake++) {
            // Checked before each shake, so voice control may open only after the fourth, never
            // earlier.
            assertNull("shake " + shake, shadowOf(app()).peekNextStartedActivity());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
            Thread.sleep(100); // the listener compares samples 70 ms apart or more
            // a jump it takes for a shake even if a loaded machine lets 500 ms pass (speed = jump / ms * 10000 >= 3000)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {150, 0, 9.8f}).build());
            Thread.sleep(1000); // and counts one shake a second
            ShadowLooper.idleMainLooper();
        }
        // The intent voice control was opened with must ask for the scene button.
        Intent voice = shadowOf(app()).getNextStartedActivity();
        assertEquals(VoiceActivity.class.getName(), voice.getComponent().getClassName());
        assertTrue(voice.getBooleanExtra("showSceneButton", false));
        assertEquals(0, app().getSharedPreferences("CONFIG", 0).getInt("times", -1));
    }

    /** Plugging a headset posts the notice that opens the headset screen; choosing the phone there clears it. */
    @Test
    public void headsetPlugOffersAudioRouting() throws Exception {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // In ACTION_HEADSET_PLUG, a state extra of 1 means plugged in; the name extra labels the
        // headset.
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("name", "Headset130"));
        ShadowLooper.idleMainLooper();
        // The notice is looked up under the receiver's own NOTIFY_ID.
        Notification notice = shadowOf(nm).getNotification(MediaButtonBroadcastReceiver.NOTIFY_ID);
        assertNotNull(notice);
        // The content intent's saved intent shows which screen the notice opens, without sending
        // it.
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MediaButtonActivity.class.getName(), opens.getComponent().getClassName());

        Activity headset = Robolectric.buildActivity(MediaButtonActivity.class, opens).setup().get();
        headset.findViewById(R.id.mediaOut).performClick();
        // After the phone output is chosen, no notification of any kind may remain.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    /** Add device, robot, LAN: the robot speaker on the LAN is listed; tapping it and syncing hands it the account. */
    @Test
    public void robotSpeakerFoundOnLanAndAccountSynced() throws Exception {
        assertNotNull("robot stand-in on loopback", StandIns.robot);
        Activity add = AppStart.start(new Intent(app(), AddDeviceActivity.class));
        GridView grid = add.findViewById(R.id.gridView);
        int robotTile = 0;
        // Walks the grid from tile 0 until an item's device type is "ROBOT", giving the position
        // to click.
        while (!"ROBOT".equals(((com.evsabex.ismartandroid2.adapter.ItemAdapter) grid.getItemAtPosition(robotTile)).getDeviceType())) {
            robotTile++;
        }
        grid.performItemClick(null, robotTile, robotTile);
        // The screen that opens after the robot tile; its first grid item is the LAN choice.
        Activity select = AppStart.start(shadowOf(add).getNextStartedActivity());
        ((GridView) select.findViewById(R.id.gridView)).performItemClick(null, 0, 0); // "LAN"
        // Built through an ActivityController rather than AppStart so the finally block can
        // destroy it.
        ActivityController<RobotUDPFindActivity> finding =
                Robolectric.buildActivity(RobotUDPFindActivity.class, shadowOf(select).getNextStartedActivity()).setup();
        try {
            final ListView robots = finding.get().findViewById(R.id.robotList);
            Steps.await("robot listed", () -> robots.getCount() == 1);
            robots.performItemClick(null, 0, 0);
            final Activity sync = AppStart.start(shadowOf(finding.get()).getNextStartedActivity());
            ((EditText) sync.findViewById(R.id.gateway_account)).setText("robo132");
            ((EditText) sync.findViewById(R.id.gateway_passward)).setText("pw-132");
            sync.findViewById(R.id.sysBtn).performClick();
            Steps.await("synced", () -> sync.getString(R.string.sync_success)
                    .equals(((TextView) sync.findViewById(R.id.tips)).getText().toString()));
            assertArrayEquals(new String[] {"robo132", "pw-132"}, StandIns.robot.account());
        } finally {
            // Runs even when an await fails, so the finding screen never outlives the test.
            finding.pause().stop().destroy();
        }
    }

    /** The phrase tables: each sample sentence names the device type and the action its table gives it; an unknown word matches none. */
    @Test
    public void phraseTablesMapSampleSentences() {
        // Each row holds a sentence, the device type its matching pattern must list, and the
        // expected action number as text.
        String[][] en = {{" turn on the light.", "RGBLIGHT", "1"}, {" turn off the tv.", "TV", "2"},
                {" open the curtain.", "CURTAIN_ELEC", "1"}, {" turn on the air conditioner.", "KT", "1"},
                {" close the lock.", "SMART_LOCK", "2"}, {" stop the fan.", "FAN", "3"},
                {" shake the fan.", "FAN", "301"}};
        // The same layout for the Chinese tables: sentence, device type, action number.
        String[][] cn = {{" 打开灯。", "RGBLIGHT", "1"}, {" 关电视。", "TV", "2"}, {" 打开窗帘。", "CURTAIN_ELEC", "1"},
                {" 关空调。", "KT", "2"}, {" 打开插座。", "OUTLET", "1"}};
        check(VoiceControl.LAN_EN, en);
        check(VoiceControl.LAN_CN, cn);
        // -1 from first() means no action pattern matches the nonsense sentence.
        assertEquals(-1, first(ActionSetting.getActions(VoiceControl.LAN_EN), " sing me a song."));
        // No device-type pattern may match it either, so the sentence is rejected on both tables.
        for (String pattern : DeviceTypeSetting.getDeviceTypes(VoiceControl.LAN_EN).keySet()) {
            assertTrue(pattern, !" sing me a song.".matches(pattern));
        }
    }

    private static void check(int lan, String[][] samples) {
        for (String[] s : samples) {
            String typePattern = null;
            for (Map.Entry<String, List<String>> e : DeviceTypeSetting.getDeviceTypes(lan).entrySet()) {
                // The typePattern == null check keeps only the first pattern, in the map's
                // iteration order, that both matches the sentence and lists the expected type.
                if (typePattern == null && s[0].matches(e.getKey()) && e.getValue().contains(s[1])) {
                    typePattern = e.getKey();
                }
            }
            assertTrue(s[0], typePattern != null);
            // The expected action is parsed from text, for example "301" for shaking the fan, and
            // must be what the first matching action pattern gives.
            assertEquals(s[0], Integer.parseInt(s[2]), first(ActionSetting.getActions(lan), s[0]));
        }
    }

    /** The action of the first pattern the sentence matches, as DeviceSelecter takes it; -1 for none. */
    private static int first(Map<String, Integer> actions, String sentence) {
        // The first matching entry wins, so the result depends on the map's iteration order
        // whenever several patterns match.
        for (Map.Entry<String, Integer> e : actions.entrySet()) {
            if (sentence.matches(e.getKey())) {
                return e.getValue();
            }
        }
        // Returned when no pattern matches, including when the map is empty.
        return -1;
    }
}
