/*
 * Robolectric tests that drive the app's IP camera screens against a CameraStandIn registered per
 * test. Each test builds a room whose camera row and device are stored directly, opens the main
 * screen on that room through MainScreenTest's helpers, taps the camera tile and waits for the
 * live view; later screens are reached through next(), which checks the class of the activity just
 * started and then starts it with start(). Every controller start() builds is kept in screens and
 * torn down in close(), together with the main screens and rooms that MainScreenTest.closeMain
 * removes. Waits poll with await, which sleeps in real time and idles the main looper on each
 * round, so both time-based work and work posted to the main looper can run.
 */
package com.evsabex.ismartandroid2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.manager.CameraManager;
import com.evsabex.ismartandroid2.model.CameraModel;
import com.evsabex.ismartandroid2.ui.activity.CameraChangeWifiActivity;
import com.evsabex.ismartandroid2.ui.activity.CameraFullScreenActivity;
import com.evsabex.ismartandroid2.ui.activity.CameraPlayRecordActivity;
import com.evsabex.ismartandroid2.ui.activity.CameraScreenshotImagesActivity;
import com.evsabex.ismartandroid2.ui.activity.CameraVideosListActivity;
import com.evsabex.ismartandroid2.ui.activity.TimeZoneActivity;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.ismartandroid2.ui.settings.AddCameraDevicesActivity;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.CameraRestDidPwdActivity;
import com.evsabex.ismartandroid2.ui.settings.CameraTimeSettingActivity;
import com.evsabex.ismartandroid2.ui.settings.CameraWifiSettingActivity;
import com.evsabex.ismartandroid2.ui.settings.ConnectingCameraActivity;
import com.evsabex.ismartandroid2.ui.settings.ResetCameraPasswordActivity;
import com.evsabex.ismartandroid2.ui.settings.SettingCameraDetialActivity;
import com.evsabex.ismartandroid2.ui.widge.MyMonitor;
import com.evsabex.stub.CameraStandIn;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * IP cameras: a camera stand-in per test (TUTK UID, view account, access
 * points, a recording), a room with the camera stored as AddCameraDevicesActivity stores it, the
 * main screen on that room, its camera tile tapped; then the screens the room page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {

    /**
     * The Robolectric application, fetched again before each test; the room and camera helpers and
     * the resource lookups all go through it.
     */
    private Application app;
    /**
     * Set by tapCamera; next(main, ...) reads the activities this screen started, so the
     * live-view, full-screen and settings steps only work after tapCamera has run.
     */
    private MainActivity main;
    /**
     * Every controller built by start(), so close() can finish the screens a test leaves open.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Runs once before the first test of the class, so all tests share whatever StandIns.startAll
     * starts.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainScreenTest.sdcard();
    }

    @After
    public void close() {
        // The order pause, stop, destroy follows the activity lifecycle; screens that are already
        // destroyed are skipped rather than driven through it again.
        for (ActivityController<?> c : screens) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        new MainScreenTest().closeMain(); // the main screens and the rooms made here
        // Runs anything the teardown posted to the main looper before the next test starts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * With the default 50 ms step, the wait is at most 10000 / 50 = 200 rounds.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        await(what, 50, done);
    }

    /** Waits up to 10 s, letting the main looper run every stepMs. */
    static void await(String what, int stepMs, BooleanSupplier done) throws InterruptedException {
        // The round limit is 10000 / stepMs, so stepMs 1 allows 10000 rounds; the loop stops as
        // soon as done is true, and done is evaluated once more below.
        for (int i = 0; i < 10000 / stepMs && !done.getAsBoolean(); i++) {
            Thread.sleep(stepMs);
            ShadowLooper.idleMainLooper();
        }
        // That final evaluation decides the result, so a supplier whose value comes from a
        // one-time read must cache it, as addCameraFromItsCode does.
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Login admin/888888, two access points, HomeNet as the current network and one event recorded
     * an hour ago (3600 * 1000 ms before now).
     */
    private static CameraStandIn camera(String uid) {
        CameraStandIn c = CameraStandIn.add(new CameraStandIn(uid, "admin", "888888"));
        c.accessPoints.add(new CameraStandIn.AccessPoint("HomeNet", 10, 80));
        c.accessPoints.add(new CameraStandIn.AccessPoint("Office", 4, 40));
        c.wifiSsid = "HomeNet";
        c.events.add(new CameraStandIn.Event(System.currentTimeMillis() - 3600 * 1000L, 1, 0));
        return c;
    }

    /** A room holding the camera (row and device as AddCameraDevicesActivity stores them) with this stored password. */
    private Room cameraRoom(String name, String uid, String pwd) throws InterruptedException {
        // pwd is stored in the row as given, so wrongPasswordAsksAgain can store one that the
        // camera does not accept.
        Room room = MainScreenTest.room(app, name, 0);
        CameraModel m = new CameraModel();
        m.setCameraID(uid);
        m.setLoginName("admin");
        m.setLoginPwd(pwd);
        // The reserve field and the device name share the nickname "<room> cam", which
        // cameraSettings expects to see as the camera's name.
        m.setReserve(name + " cam");
        CameraManager.getInstance().addCamera(m);
        final Device d = new Device();
        d.setName(name + " cam");
        d.setDevicetype(0xf730);
        d.setRctype("CAMERA");
        d.setVer(DeviceType.getDeviceVersion("CAMERA", 0));
        // The device's address is the camera UID; addCameraFromItsCode finds the tile through
        // RoomManager.searchDevice with that UID.
        d.setAddr(uid);
        d.setSystemid("0");
        d.setVisible(0);
        // room.addDevice is handed the callback that MainScreenTest.saved supplies.
        MainScreenTest.<Device>saved(h -> room.addDevice(app, d, h));
        return room;
    }

    /** The main screen on the room, its camera tile tapped. */
    private View tapCamera(Room room) throws InterruptedException {
        main = MainScreenTest.main(app);
        MainScreenTest.goToRoom(main, room);
        // The page is the room's fragment view, at the index MainScreenTest.index gives for this
        // room.
        View page = HomeContentfragment.roomFragments.get(MainScreenTest.index(app, room)).getView();
        // The first tile on the page is the one these tests tap as the camera.
        MainScreenTest.tile(page, 0).performClick();
        return page;
    }

    /** Connects the room's camera from its tile and waits for the live picture. */
    private View live(Room room) throws InterruptedException {
        final View page = tapCamera(room);
        // Live means the camera settings bar is visible and the connecting spinner has gone; a
        // refused login never reaches this state.
        await("live view", () -> page.findViewById(R.id.room_camera_setting_views).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.camera_connecting_progress).getVisibility() == View.GONE);
        return page;
    }

    private Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component name, so any activity the app started can be
        // built without knowing its type here.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private Activity next(Activity from, Class<?> expected) throws Exception {
        // Robolectric removes the intent from the activity's queue when it is read, so each call
        // sees the next activity started and the same intent is never returned twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A wrong target fails here, with both class names shown.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    /** The camera settings screen opened from the live view's settings button. */
    private SettingCameraDetialActivity settings(View page) throws Exception {
        page.findViewById(R.id.room_camera_setting).performClick();
        return (SettingCameraDetialActivity) next(main, SettingCameraDetialActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    // ------------------------------------------------------------------ jobs

    /** A scanned 20-character code opens the camera form; login, password and nickname make the camera row and the room's tile. */
    @Test
    public void addCameraFromItsCode() throws Exception {
        Room room = MainScreenTest.room(app, "Add119", 0);
        ((iSmartApplication) app).setCurrentRoom(room);
        Activity add = start(new Intent(app, AddDeviceActivity.class));
        // The 20-character code with type CAMERA is expected to start the camera form, with the
        // code filled in as the camera ID.
        AddDeviceActivity.explainQRCode((iSmartApplication) app, add, "EVSBCAM0000000000119", "CAMERA");
        Activity form = next(add, AddCameraDevicesActivity.class);
        assertEquals("EVSBCAM0000000000119", text(form, R.id.add_camera_id));
        type(form, R.id.add_camera_name, "admin");
        type(form, R.id.add_camera_pwd, "888888");
        type(form, R.id.add_camera_nickname, "Porch cam");
        form.findViewById(R.id.add_camera_submit).performClick();
        final Intent[] back = new Intent[1];
        // The read intent is cached in back[0] because reading removes it from the queue; without
        // the cache, the final check in await would read an empty queue and fail.
        await("back to the main screen", () -> back[0] != null || (back[0] = shadowOf(form).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), back[0].getComponent().getClassName());

        CameraModel row = CameraManager.getInstance().getCameraByCameraID("EVSBCAM0000000000119");
        assertEquals("admin", row.getLoginName());
        assertEquals("888888", row.getLoginPwd());
        // The tile is looked up by its address, which the form sets to the scanned code.
        Device tile = com.ixdelor.ismartandroid2.manager.RoomManager.getInstance(app).searchDevice("EVSBCAM0000000000119");
        assertEquals("Porch cam", tile.getName());
        assertEquals("CAMERA", tile.getRctype());
    }

    /** The tile connects with the stored login and shows frames; pan, listen and flip reach the camera; full screen plays it too. */
    @Test
    public void liveViewOnTheRoomPage() throws Exception {
        CameraStandIn cam = camera("EVSBCAM0000000000118");
        View page = live(cameraRoom("Live118", cam.uid, "888888"));
        page.findViewById(R.id.camera_control_up).performClick();
        // After the up control is tapped, the camera is expected to have received PTZ command 1.
        await("pan up", () -> cam.ptz.contains(1));

        page.findViewById(R.id.room_camera_full_screen).performClick();
        Activity full = next(main, CameraFullScreenActivity.class);
        full.findViewById(R.id.room_camera_listening).performClick();
        full.findViewById(R.id.room_camera_video_flip_up_and_down).performClick();
        // Listen and flip are both checked in one wait, because their packets may arrive in either
        // order.
        await("listening, flipped", () -> cam.listening && cam.videoMode == 1);
        await("full screen frames", () -> ((android.widget.ImageView) full.findViewById(R.id.room_top_pic)).getDrawable() != null);
    }

    /** A wrong stored password is refused by the camera and opens the re-entry screen; the new password connects. */
    @Test
    public void wrongPasswordAsksAgain() throws Exception {
        CameraStandIn cam = camera("EVSBCAM0000000000120");
        // The stored password differs from the camera's 888888, so the first connection attempt is
        // expected to be refused.
        Room room = cameraRoom("Auth120", cam.uid, "wrong");
        View page = tapCamera(room);
        Intent ask = null;
        // Polls for up to 100 × 50 ms = 5 s, reading the queue on each round, because the re-entry
        // screen is started only after the camera has answered.
        for (int i = 0; i < 100 && ask == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            ask = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(CameraRestDidPwdActivity.class.getName(), ask.getComponent().getClassName());
        // The first controller MainScreenTest opened is the main screen's.
        ActivityController<?> c = MainScreenTest.opened.get(0);
        c.pause().stop(); // the re-entry screen covers the main screen
        Activity reenter = start(ask);
        assertEquals(cam.uid, text(reenter, R.id.add_camera_id));
        type(reenter, R.id.add_camera_pwd, "888888");
        reenter.findViewById(R.id.btn_sure).performClick();
        // The new password is already stored when the sure button is tapped, before any result
        // reaches the main screen.
        assertEquals("888888", CameraManager.getInstance().getCameraByCameraID(cam.uid).getLoginPwd());

        // Robolectric does not route results back between screens, so the re-entry screen's result
        // is handed to the main screen here, after which it comes back to the foreground.
        shadowOf(main).receiveResult(ask, shadowOf(reenter).getResultCode(), shadowOf(reenter).getResultIntent());
        c.restart().start().resume();
        await("live view", () -> page.findViewById(R.id.room_camera_setting_views).getVisibility() == View.VISIBLE);
    }

    /** The settings screen shows the camera's quality, motion and recording settings; a change is kept by the camera. */
    @Test
    public void cameraSettings() throws Exception {
        CameraStandIn cam = camera("EVSBCAM0000000000121");
        cam.quality = 2;
        cam.motion = 75;
        cam.recordMode = 1;
        SettingCameraDetialActivity s = settings(live(cameraRoom("Set121", cam.uid, "888888")));
        assertEquals("Set121 cam", text(s, R.id.zq_camera_name));
        final String[] motion = app.getResources().getStringArray(R.array.motion_detection);
        final String[] recording = app.getResources().getStringArray(R.array.recording_mode);
        // The camera's quality 2, motion 75 and record mode 1 are expected to show as the
        // high-quality label, motion[3] and recording[1].
        await("settings shown", () -> texts(s).contains(app.getString(R.string.zq_camera_image_quality_high))
                && texts(s).contains(motion[3]) && texts(s).contains(recording[1]));

        s.findViewById(R.id.redBox).findViewById(R.id.comboLin).performClick(); // opens the quality list
        // The quality popup is the latest one shown, and its list is the first child of its
        // content view.
        ListView qualities = (ListView) ((android.view.ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
        qualities.performItemClick(null, 4, 4); // lowest
        // The tap on position 4, the last entry, is expected to reach the camera as quality 5.
        await("quality kept", () -> cam.quality == 5);
    }

    /** The Wi-Fi list is parsed from the camera's answer; the chosen network and password are set on the camera. */
    @Test
    public void cameraWifi() throws Exception {
        CameraStandIn cam = camera("EVSBCAM0000000000122");
        SettingCameraDetialActivity s = settings(live(cameraRoom("Wifi122", cam.uid, "888888")));
        s.findViewById(R.id.camera_wifi_setting).performClick();
        Activity wifi = next(s, CameraWifiSettingActivity.class);
        // The current network name shown comes from the camera's wifiSsid, set to HomeNet by
        // camera().
        await("current network", () -> "HomeNet".equals(text(wifi, R.id.zq_camera_wifi_name)));
        wifi.findViewById(R.id.editBtn).performClick(); // scan
        ListView list = wifi.findViewById(R.id.zq_camera_wifi_list);
        // Both access points from camera() are expected in the scanned list.
        await("scanned", () -> list.getCount() == 2);
        // Position 1 is the second access point, Office; the click is given a real row view built
        // by the adapter.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent ask = shadowOf(wifi).getNextStartedActivity();
        assertEquals(CameraChangeWifiActivity.class.getName(), ask.getComponent().getClassName());
        Activity pwd = start(ask);
        assertEquals("Office", text(pwd, R.id.add_camera_id));
        type(pwd, R.id.add_camera_pwd, "office-key");
        pwd.findViewById(R.id.add_camera_submit).performClick();
        // The password screen's result is handed back by hand, as in wrongPasswordAsksAgain.
        shadowOf(wifi).receiveResult(ask, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
        // After that result arrives, the camera is expected to hold the chosen network, its key
        // and encryption type 4.
        await("joined", () -> "Office".equals(cam.wifiSsid) && "office-key".equals(cam.wifiKey) && cam.wifiEncType == 4);
    }

    /** The clock screen shows the camera's zone; a chosen zone (Beijing) is sent as its GMT offset (+8 h). */
    @Test
    public void cameraClockAndZone() throws Exception {
        CameraStandIn cam = camera("EVSBCAM0000000000123");
        cam.gmtDiff = -300; // GMT-5
        SettingCameraDetialActivity s = settings(live(cameraRoom("Time123", cam.uid, "888888")));
        s.findViewById(R.id.camera_time_setting).performClick();
        Activity time = next(s, CameraTimeSettingActivity.class);
        // A gmtDiff of -300 minutes is expected to be shown with the Eastern time label.
        await("zone shown", () -> app.getString(R.string.date_eastern_time).equals(text(time, R.id.zq_camera_zone_name)));
        assertEquals("pool.ntp.org", text(time, R.id.zq_camera_ntp_name));

        time.findViewById(R.id.camera_time_zone).performClick();
        Intent pick = shadowOf(time).getNextStartedActivity();
        Activity zones = start(pick);
        ListView list = zones.findViewById(R.id.time_zone_list);
        java.util.Set<String> labels = new java.util.HashSet<>(); // each zone has its own place name
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            labels.add(((TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.time_zone_item_name)).getText().toString());
        }
        // If two zones shared a place name, the set would be smaller than the adapter's count.
        assertEquals(list.getAdapter().getCount(), labels.size());
        list.performItemClick(null, 23, 23); // Beijing
        // The zone list's result is handed back by hand; the idle that follows lets the time
        // screen update its label.
        shadowOf(time).receiveResult(pick, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.date_beijing), text(time, R.id.zq_camera_zone_name));
        time.findViewById(R.id.add_camera_submit).performClick();
        // Beijing is sent as a gmtDiff of 480 minutes, that is 8 × 60, and the screen then closes
        // itself.
        await("set, screen closed", () -> cam.gmtDiff == 480 && time.isFinishing());
    }

    /** With the phone's clock switched on, the camera is set to the phone's time. */
    @Test
    public void cameraClockFromPhone() throws Exception {
        CameraStandIn cam = camera("EVSBCAM0000000001231");
        cam.clockOffset = -3600 * 1000L; // an hour slow
        SettingCameraDetialActivity s = settings(live(cameraRoom("Clock123", cam.uid, "888888")));
        s.findViewById(R.id.camera_time_setting).performClick();
        Activity time = next(s, CameraTimeSettingActivity.class);
        // No gmtDiff is set on this camera, and the screen is expected to show Greenwich.
        await("zone shown", () -> app.getString(R.string.date_greenwich).equals(text(time, R.id.zq_camera_zone_name)));
        View local = time.findViewById(R.id.local_adjuest);
        // The switch gets a raw DOWN and UP touch pair through dispatchTouchEvent rather than
        // performClick, which would reach only a click listener.
        local.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        local.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        time.findViewById(R.id.add_camera_submit).performClick();
        await("set, screen closed", time::isFinishing);
        // The offset was -3,600,000 ms before the submit; once the camera has been set to the
        // phone's time, it must be within 5000 ms of zero.
        assertTrue("camera clock off by " + cam.clockOffset + " ms", Math.abs(cam.clockOffset) < 5000);
    }

    /** The password change is made on the camera and stored; the room page reconnects with it. */
    @Test
    public void changeCameraPassword() throws Exception {
        CameraStandIn cam = camera("EVSBCAM0000000000124");
        SettingCameraDetialActivity s = settings(live(cameraRoom("Pwd124", cam.uid, "888888")));
        s.findViewById(R.id.camera_password_setting).performClick();
        Activity pwd = next(s, ResetCameraPasswordActivity.class);
        type(pwd, R.id.add_camera_pwd, "888888");
        type(pwd, R.id.add_camera_new_pwd, "s3cret-124");
        type(pwd, R.id.add_camera_confirm_pwd, "s3cret-124");
        pwd.findViewById(R.id.add_camera_submit).performClick();
        // The screen closes once the change is done; only then are the camera's password and the
        // stored row checked.
        await("changed", () -> pwd.isFinishing());
        assertEquals("s3cret-124", cam.password);
        assertEquals("s3cret-124", CameraManager.getInstance().getCameraByCameraID(cam.uid).getLoginPwd());
    }

    /** The day's recordings are listed from the camera; a tap plays the recording on the channel the camera gives. */
    @Test
    public void eventRecordings() throws Exception {
        CameraStandIn cam = camera("EVSBCAM0000000000125");
        // With the event from camera(), the camera holds two events, one and two hours old, which
        // is the count the list waits for.
        cam.events.add(new CameraStandIn.Event(System.currentTimeMillis() - 7200 * 1000L, 1, 0));
        SettingCameraDetialActivity s = settings(live(cameraRoom("Rec125", cam.uid, "888888")));
        s.findViewById(R.id.camera_video_view).performClick();
        Activity videos = next(s, CameraVideosListActivity.class);
        ListView list = videos.findViewById(R.id.camera_video_gridview);
        await("listed", () -> list.getCount() == 2);
        list.performItemClick(null, 0, 0);
        Activity play = next(videos, CameraPlayRecordActivity.class);
        MyMonitor monitor = play.findViewById(R.id.monitor);
        await("playing", () -> monitor.isAttached() && monitor.getFrame() != null);
        // The player must use the channel the camera handed out for playback, not a channel chosen
        // by the app.
        assertEquals(cam.playbackChannel, monitor.getChannel());
    }

    /** A picture taken in full screen lands in the camera's screenshot folder and in the gallery. */
    @Test
    public void screenshotLandsInGallery() throws Exception {
        CameraStandIn cam = camera("EVSBCAM0000000000126");
        View page = live(cameraRoom("Shot126", cam.uid, "888888"));
        page.findViewById(R.id.room_camera_full_screen).performClick();
        Activity full = next(main, CameraFullScreenActivity.class);
        full.findViewById(R.id.room_camera_take_picture).performClick();
        // The folder is named per camera UID under external storage, and it is the folder the
        // settings screen counts.
        File dir = new File(Environment.getExternalStorageDirectory(), "iSmartAndroid/Camera Screenshot/" + cam.uid);
        // the picture is saved once a frame is there that is not shown yet (an attempt that finds none retries from
        // the main thread); a phone's main thread runs each retry at once, so the main looper runs every millisecond
        await("picture saved", 1, () -> pictures(dir) == 1);

        SettingCameraDetialActivity s = settings(page);
        // The count shown on the settings screen is expected to match the number of files in the
        // folder.
        assertEquals(String.valueOf(dir.listFiles().length), text(s, R.id.zq_camera_screenshot_number));
        s.findViewById(R.id.camera_screenshot_local).performClick();
        Activity gallery = next(s, CameraScreenshotImagesActivity.class);
        // The gallery grid is expected to hold the one picture taken above.
        assertEquals(1, ((GridView) gallery.findViewById(R.id.camera_screen_shot_grid)).getAdapter().getCount());
    }

    /** The wait screen closes with the camera layer's connected status. */
    @Test
    public void connectingWaitScreen() throws Exception {
        CameraStandIn cam = camera("EVSBCAM0000000000127");
        Activity wait = start(new Intent(app, ConnectingCameraActivity.class));
        // The camera layer is taken straight from the factory, with no room or tile involved, and
        // the wait screen's result is its connection status.
        com.evsabex.ismartandroid2.camera.AbstractCamera c =
                com.evsabex.ismartandroid2.camera.CameraFactory.getCamera(com.evsabex.ismartandroid2.camera.CameraFactory.CameraType.TOTK);
        c.initCameraParams(app);
        c.connectCamera(cam.uid, "admin", "888888");
        // Polls for up to 5 s for the wait screen to finish itself.
        for (int i = 0; i < 100 && !wait.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The camera is freed before the asserts, so it is released whether or not they pass.
        c.freeCamera(cam.uid);
        assertTrue(wait.isFinishing());
        int status = shadowOf(wait).getResultCode();
        // Either status 3 or status 6 is accepted as the result code.
        assertTrue("connected: " + status, status == 3 || status == 6);
    }

    private static int pictures(File dir) {
        int n = 0;
        // A missing folder gives null from listFiles and counts as zero pictures.
        for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
            // Only files with content count, so a file that has been created but not yet written
            // is not counted.
            n += f.length() > 0 ? 1 : 0;
        }
        return n;
    }

    private static List<String> texts(Activity a) {
        // Only text views that are shown and whose text is not empty are included, in layout
        // order.
        return AppStart.texts(a);
    }
}
