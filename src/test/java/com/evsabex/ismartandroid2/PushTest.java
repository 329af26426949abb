/*
 * Robolectric tests that drive the app's push client against StandIns.push and check what each
 * kind of push does. StandIns are started once for the class, and before each test a login name
 * and password are written to the CONFIG preferences. heartbeatAlarm finds the repeating alarm
 * GPushManager scheduled for GPushReceiver and delivers its intent by hand, so the connection
 * tests control exactly when the client connects, registers or beats. count tallies the received
 * messages that begin with a given prefix. push() makes sure the client id is registered, sends
 * one JSON push, runs the PushHandlerService the app started for it, and polls for the activity
 * that service opens; the handler tests then assert on that intent and on the records the app
 * stored.
 */
package com.evsabex.ismartandroid2;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.DoorBellManager;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniDetailInfoActivity;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.evsabex.ismartandroid2.model.SmartLockHistory;
import com.evsabex.ismartandroid2.service.PushHandlerService;
import com.evsabex.ismartandroid2.ui.Steps;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;
import com.evsabex.ismartandroid2.ui.settings.PasswordChangedAlarmActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.pushclient.GPushManager;
import com.ixdelor.pushclient.GPushReceiver;
import com.ixdelor.pushclient.SDKUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push jobs: the connection to the push stand-in, and each push type reaching its handler. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Read on every call rather than kept in a field, because Robolectric gives each test its own
     * application instance.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    @Before
    public void signedIn() {
        // commit() writes synchronously, so the credentials are stored before the test body runs;
        // passwordChangedPushForcesNewLogin later checks that the push emptied "login_password".
        app().getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit()
                .putString("login_name", "push16").putString("login_password", "pw16").commit();
    }

    /** The 2-min heartbeat alarm GPushManager set, fired as AlarmManager would. */
    private static void heartbeatAlarm() throws Exception {
        ShadowAlarmManager am = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Alarms set by other code are skipped. Only the first alarm whose saved intent names
        // GPushReceiver as its component is fired.
        for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) {
            Intent it = shadowOf(a.operation).getSavedIntent();
            // The null check is needed because an implicit intent has no component.
            if (it.getComponent() != null && it.getComponent().getClassName().equals(GPushReceiver.class.getName())) {
                // The interval must be exactly 2 * 60 * 1000 = 120000 ms, or the test fails before
                // the alarm is fired.
                assertEquals(2 * 60 * 1000L, a.getIntervalMs());
                // The receiver is called directly with the saved intent instead of the clock being
                // advanced, so exactly one heartbeat happens for each call to this helper.
                new GPushReceiver().onReceive(app(), it);
                return;
            }
        }
        // Reached when GPushManager has no alarm scheduled, for example after close() with no new
        // getInstance call; the test then fails at once instead of timing out in a later wait.
        throw new AssertionError("no heartbeat alarm");
    }

    /**
     * Uses a prefix match, so the prefix has to include the client id for messages from other ids
     * to be ignored. Because the expected prefixes end with "}", a message that carries more
     * fields after cid does not count.
     */
    private static int count(String cmdAndCid) {
        int n = 0;
        for (String r : StandIns.push.received()) {
            n += r.startsWith(cmdAndCid) ? 1 : 0;
        }
        return n;
    }

    /** The app registers its client id, beats, and after the server drops it the next heartbeat connects and registers again. */
    @Test
    public void pushConnectionRegistersBeatsAndReconnects() throws Exception {
        // The expected register and beat messages embed this id, so they only match traffic from
        // this client.
        final String cid = SDKUtils.getCID(app());
        GPushManager.getInstance(app()).close(); // as the logout does; the next start sets the alarm again
        GPushManager.getInstance(app());
        final String register = "0:{\"cid\":\"" + cid + "\"}";
        final String beat = "6:{\"cid\":\"" + cid + "\"}";
        // These baselines let the assertions compare deltas, so the test still holds if earlier
        // tests in the class already registered or beat.
        final int registered = count(register);
        final int beats = count(beat);

        // The first fired alarm must connect and register exactly once; the second must send
        // exactly one beat.
        heartbeatAlarm();
        Steps.await("registered", () -> count(register) == registered + 1 && StandIns.push.registered().contains(cid));
        heartbeatAlarm();
        Steps.await("heartbeat", () -> count(beat) == beats + 1);

        // After the connection is dropped, the sleep on the next line gives the client time to see
        // the close. Without it, the following alarm could find the connection still marked up and
        // send a beat.
        assertTrue(StandIns.push.drop(cid));
        Thread.sleep(300); // the client reads the close
        heartbeatAlarm();
        Steps.await("registered again", () -> count(register) == registered + 2 && StandIns.push.registered().contains(cid));
        // The beat count stays at beats + 1: the alarm after the drop registered again instead of
        // beating.
        assertEquals(beats + 1, count(beat));
    }

    /** Rule: on a network that blocks ping, the connection still registers: ping decides only for a connection that is down. */
    @Test
    public void registersWherePingIsBlocked() throws Exception {
        final String register = "0:{\"cid\":\"" + SDKUtils.getCID(app()) + "\"}";
        GPushManager.getInstance(app()).close();
        GPushManager.getInstance(app());
        final int registered = count(register);
        // The old value is kept so the finally block can put it back for later tests.
        String pingHost = System.getProperty("ismart.ping.host");
        // Names under the .invalid top-level domain never resolve, so every ping fails.
        System.setProperty("ismart.ping.host", "ping.invalid"); // answers no ping
        try {
            // The connection was closed just above, so it is down here, which is the case where
            // ping is consulted; registration must still follow.
            heartbeatAlarm();
            Steps.await("registered", () -> count(register) == registered + 1);
        } finally {
            System.setProperty("ismart.ping.host", pingHost);
        }
    }

    /** Sends a push through the stand-in and runs the service the app started for it; the activity it opened, or null. */
    private static Intent push(String json) throws Exception {
        // The client id ties the push to this client's registration in StandIns.push.
        final String cid = SDKUtils.getCID(app());
        GPushManager.getInstance(app());
        // When the id is not registered yet, heartbeat() is called directly rather than through
        // the alarm, and the helper waits until registration succeeds before pushing.
        if (!StandIns.push.registered().contains(cid)) {
            GPushManager.getInstance(app()).heartbeat();
            Steps.await("push connected", () -> StandIns.push.registered().contains(cid));
        }
        // Drains the started-service queue so that the next service seen is the one this push
        // caused.
        while (shadowOf(app()).getNextStartedService() != null) {
            // earlier starts
        }
        assertTrue(StandIns.push.push(cid, json));
        // peek waits without consuming; the getNext call below then takes that same intent.
        Steps.await("service started", () -> shadowOf(app()).peekNextStartedService() != null);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(PushHandlerService.class.getName(), started.getComponent().getClassName());
        // Drains started activities for the same reason, so an activity from an earlier push is
        // not returned as this one's.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // earlier starts
        }
        // Robolectric records service starts but does not run them, so the service is built with
        // the started intent and given one command (flags 0, startId 1).
        Robolectric.buildService(PushHandlerService.class, started).create().startCommand(0, 1);
        final AtomicReference<Intent> opened = new AtomicReference<>();
        // Polls up to 40 times, 50 ms apart (about 2 s), idling the main looper each time so work
        // posted there runs. A push that opens nothing, such as a background notification or an
        // unknown type, returns null only after the full 2 s.
        for (int i = 0; i < 40 && opened.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            opened.set(shadowOf(app()).getNextStartedActivity());
        }
        return opened.get();
    }

    /** A password-changed push signs the user out, clears the stored password and asks for a new login. */
    @Test
    public void passwordChangedPushForcesNewLogin() throws Exception {
        // A signed-in user is placed in the application so the test can check that the push
        // cleared it.
        iSmartUser user = new iSmartUser();
        user.setUserName("push16");
        ((iSmartApplication) app()).setIsmartuser(user);

        Intent shown = push("{\"pushType\":5,\"type\":1}");

        assertNotNull(shown);
        assertEquals(PasswordChangedAlarmActivity.class.getName(), shown.getComponent().getClassName());
        assertNull(((iSmartApplication) app()).getIsmartuser());
        // The default is "", so the check passes whether the key was removed or set to an empty
        // value.
        assertEquals("", app().getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("login_password", ""));
        // setup() takes the activity through create, start and resume with the pushed intent, so
        // its confirm button can be clicked.
        PasswordChangedAlarmActivity alarm = Robolectric.buildActivity(PasswordChangedAlarmActivity.class, shown).setup().get();
        alarm.findViewById(R.id.btn_sure).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());
    }

    /** A mini door bell ring while the app is in the background is stored and posts a notification opening the bell's record. */
    @Test
    public void doorBellPushInBackgroundNotifies() throws Exception {
        Room room = Steps.home();
        String bell = "00-00-00-00-00-16-01-17";
        Steps.device(app(), room, "Bell117", "MINI_DOORBELL", DeviceType.getDeviceType("MINI_DOORBELL"), 0, bell);
        // The package's only running-process entry is marked IMPORTANCE_BACKGROUND. The app
        // therefore reads as backgrounded, and the push is expected to notify instead of opening
        // an activity, hence assertNull below.
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(proc));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The baseline count makes the check below look for exactly one new notification.
        int before = shadowOf(nm).getAllNotifications().size();

        assertNull(push("{\"pushType\":7,\"devMac\":\"" + bell + "\",\"type\":2,\"operation\":\"/pic/117.jpg\",\"pushId\":\"p117\"}"));

        Steps.await("notified", () -> shadowOf(nm).getAllNotifications().size() == before + 1);
        DoorBell stored = DoorBellManager.getInstance().getDoorBell(bell, "http://" + PublishHelper.getControlServerIP() + "/pic/117.jpg");
        assertNotNull(stored);
        assertEquals("p117", stored.getServerId());
        // The list held before entries beforehand, so index before is the new notification.
        Notification n = shadowOf(nm).getAllNotifications().get(before);
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DoorBellMiniDetailInfoActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(stored.getId(), ((DoorBell) opens.getSerializableExtra("doorbell")).getId());
        NotificationChannel channel = nm.getNotificationChannel(n.getChannelId()); // Android 8+ plays the channel's sound
        // String.valueOf turns a null sound into "null", so a missing sound fails with the message
        // rather than throwing. The sound Uri must end in "/" followed by the numeric resource id
        // of R.raw.doorbell.
        assertTrue("bell channel sound: " + channel.getSound(), String.valueOf(channel.getSound()).endsWith("/" + R.raw.doorbell));
    }

    /** A push longer than the receive buffer (a firmware notice with its release notes) arrives whole, and the short push after it too. */
    @Test
    public void longPushArrivesWholeAndNextPushToo() throws Exception {
        Room room = Steps.home();
        String outlet = "00-00-00-00-00-16-01-38";
        Steps.device(app(), room, "Plug138", "OUTLET", DeviceType.getDeviceType("OUTLET"), 0, outlet);
        // The sentence is 46 characters long, so the loop stops after 44 copies, which is 2024
        // characters.
        StringBuilder notes = new StringBuilder();
        while (notes.length() < 2000) {
            notes.append("Timers keep their schedule after a power cut. ");
        }

        // The notes are placed into the JSON unescaped; this works only because the sentence
        // contains no quote or backslash.
        Intent firmware = push("{\"pushType\":6,\"devMac\":\"" + outlet + "\",\"notes\":\"" + notes + "\",\"newVersion\":\"2.2\"}");
        assertEquals("Plug138" + app().getString(R.string.device_update_tip) + "2.2", firmware.getStringExtra("TipMessage"));
        // The short push must still arrive and open its tip, which shows the long push did not
        // leave its tail in the receive path.
        Intent ifttt = push("{\"pushType\":4,\"type\":4,\"operation\":\"Morning\",\"failCount\":0}");
        assertEquals("Morning" + app().getString(R.string.scene_execution_completed), ifttt.getStringExtra("TipMessage"));
    }

    /** Security, outlet and lock alarms, firmware and automation notices reach their handlers; an unknown type does nothing. */
    @Test
    public void eachPushTypeReachesItsHandler() throws Exception {
        Room room = Steps.home();
        String sensor = "00-00-00-00-00-16-00-01", outlet = "00-00-00-00-00-16-00-02", lock = "00-00-00-00-00-16-00-03";
        Steps.device(app(), room, "Door16", "MAGNET", DeviceType.getDeviceType("MAGNET"), 0, sensor);
        Steps.device(app(), room, "Plug16", "OUTLET", DeviceType.getDeviceType("OUTLET"), 0, outlet);
        Steps.device(app(), room, "Lock16", "SMART_LOCK", DeviceType.getDeviceType("SMART_LOCK"), 0, lock);
        // The baseline count of alarm history rows is used to check that exactly one row is added
        // in total.
        int alarms = SecurityAlermHistoryManager.getInstance().getAllRecord().size();

        // The sensor alarm must open CustomDialog with the history-link flag, name the device in
        // its tip, and add one row.
        Intent security = push("{\"pushType\":1,\"devMac\":\"" + sensor + "\",\"type\":\"PICK_LOCK_ALARM_FORMAT\",\"time\":\"2026-12-17 05:00:00\"}");
        assertEquals(CustomDialog.class.getName(), security.getComponent().getClassName());
        assertTrue(security.getBooleanExtra("isNeedIntentAlermHistory", false));
        assertTrue(security.getStringExtra("replaceTip").contains("Door16"));
        List<SafetyDeviceAlarmHistoryModel> rows = SecurityAlermHistoryManager.getInstance().getAllRecord();
        assertEquals(alarms + 1, rows.size());
        // The new row is expected last in the list that getAllRecord returns.
        SafetyDeviceAlarmHistoryModel row = rows.get(rows.size() - 1);
        assertEquals(sensor, row.getDevMac());
        assertEquals(1, row.getType());

        Intent power = push("{\"pushType\":2,\"devMac\":\"" + outlet + "\",\"type\":\"OVER_LOAD_ALARM_FORMAT\",\"time\":\"2026-12-17 05:01:00\"}");
        assertTrue(power.getBooleanExtra("isNeedIntentPowerControl", false));
        assertTrue(power.getStringExtra("replaceTip").contains(app().getString(R.string.string_heavy_voltage_1)));
        // The count is still alarms + 1, so the outlet alarm added no row to this history.
        assertEquals(alarms + 1, SecurityAlermHistoryManager.getInstance().getAllRecord().size());

        Intent opened = push("{\"pushType\":3,\"devMac\":\"" + lock + "\",\"type\":4,\"openMethod\":1,\"openLockUser\":\"Ann\",\"time\":\"2026-12-17 05:02:00\"}");
        assertEquals(CustomDialog.class.getName(), opened.getComponent().getClassName());
        // The tip is built as user + R.string.opened + device name + "," + R.string.please_note.
        assertEquals("Ann" + app().getString(R.string.opened) + "Lock16," + app().getString(R.string.please_note),
                opened.getStringExtra("replaceTip"));
        final List<SmartLockHistory> history = new ArrayList<>();
        // The history arrives through the callback, so the test waits until the list is filled and
        // treats its last entry as the one from this push.
        DeviceManager.getInstance().getSmartLockHistory((list, e) -> history.addAll(list));
        Steps.await("lock history", () -> !history.isEmpty());
        SmartLockHistory last = history.get(history.size() - 1);
        assertEquals("Ann", last.getUserName());
        assertEquals(4, last.getType());

        Intent firmware = push("{\"pushType\":6,\"devMac\":\"" + outlet + "\",\"newVersion\":\"2.1\"}");
        assertEquals(TipDialog.class.getName(), firmware.getComponent().getClassName());
        assertEquals("Plug16" + app().getString(R.string.device_update_tip) + "2.1", firmware.getStringExtra("TipMessage"));

        // A failCount of 1 still yields the "completed" text.
        Intent ifttt = push("{\"pushType\":4,\"type\":4,\"operation\":\"Night\",\"failCount\":1}");
        assertEquals("Night" + app().getString(R.string.scene_execution_completed), ifttt.getStringExtra("TipMessage"));

        // An unknown pushType opens nothing within the 2 s poll and adds no history row, even
        // though its type field names a security alarm.
        assertNull(push("{\"pushType\":42,\"devMac\":\"" + sensor + "\",\"type\":\"PICK_LOCK_ALARM_FORMAT\",\"time\":\"x\"}"));
        assertEquals(alarms + 1, SecurityAlermHistoryManager.getInstance().getAllRecord().size());
    }
}
