/*
 * Runs the scene screens under Robolectric, from a stored-login start to the Scene tab and the
 * screens it opens. Results are checked in SQLite rows read by count() and in the frames
 * StandIns.gateway received, filtered to the test's lamp by lampFrames(). home() adds a room and
 * an RGB lamp and waits for the gateway to come online; scene() then copies catalogue actions onto
 * that lamp, and store() makes each manager call blocking. The database and the static lamp
 * counter outlive each test, so every name carries the per-test tag and every lamp gets a new
 * address. Taps start intents that follow() opens, and await() polls while idling the main looper.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.db.DbHelper;
import com.evsabex.ismartandroid2.model.DeviceStatus;
import com.evsabex.ismartandroid2.ui.activity.magic.MagicScreensTest;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.ismartandroid2.ui.fragment.AddMusicFragment;
import com.evsabex.stub.CloudMusic;
import com.evsabex.stub.GatewayStandIn;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.sdk.ISmartManager;
import com.ixdelor.sdk.scene.ActionData;
import com.ixdelor.sdk.scene.SceneAdapter;
import com.ixdelor.sdk.scene.SceneRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scenes: from the start (stored login, cloud unreachable -> MainActivity ->
 * Scene tab) through the scene screens, asserting on the DB rows and the packets the gateway
 * stand-in received; then the rules of SceneManagerImp and SceneRunner that can break.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneScreensTest {

    static final String GW = "00-00-00-00-00-00-00-01"; // the stand-in's own MAC

    /**
     * Counts the lamps home() adds during the class run, raised before each use, so the first
     * lamp's address ends in 01 and the second in 02. Being static, it keeps climbing between
     * tests, and addresses stay distinct in the shared database.
     */
    static int lamps;
    Context app;
    /**
     * Set fresh in setUp() for every test and appended to each room, lamp and scene name the test
     * creates.
     */
    String tag;
    /**
     * lamp and room are filled in by home(); tests that never call it leave them null, so scene()
     * with action ids needs home() first.
     */
    Device lamp;
    Room room;
    /**
     * Set by sceneTab() and torn down in closeMain(); it stays null in tests that call
     * SceneManager or SceneRunner without opening the main screen.
     */
    ActivityController<MainActivity> mainScreen;

    @BeforeClass
    public static void standIns() throws Exception {
        // Started once for the whole class, before the first setUp(), so every test sees the same
        // cloud, gateway, scene-timer and music services and whatever earlier tests left in them.
        StandIns.startAll();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test opens MainActivity as a new process would; the room pages the home tab keeps
        // in a static list belong to the previous test's activity.
        HomeContentfragment.roomFragments.clear();
        tag = tag();
    }

    /** Letters only, from the clock's last nine digits, so that two tests' rooms, lamps and scenes, kept in one database, do not share a name (the four letters of the six digits did, about once a run in fifty). */
    public static String tag() {
        StringBuilder out = new StringBuilder();
        // Writes n in base 26, least significant digit first, one letter per digit: n = 53 gives
        // 53 % 26 = 1 ('b'), then 2 % 26 = 2 ('c'), so "bc". The remainder is below 10^9, which is
        // less than 26^7, so the tag has at most seven letters.
        for (long n = System.nanoTime() % 1000000000L; n > 0; n /= 26) out.append((char) ('a' + n % 26));
        return out.toString();
    }

    /** Its scene page listens to SceneManager: it must not outlive the test. */
    @After
    public void closeMain() {
        // Null when the test never opened the main screen; otherwise the activity is taken through
        // pause, stop and destroy in the order the lifecycle requires.
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds of a 50 ms real sleep plus 200 ms of main-looper time, about ten
        // seconds of wall clock. Background threads work during the sleep, and callbacks they post
        // to the main thread run only during the idle.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        // The condition is read once more after the loop, so one that turns true in the last round
        // still passes; the message names what was awaited.
        assertTrue(what, done.getAsBoolean());
    }

    static <T> T store(java.util.function.Consumer<DataModifyHandler<T>> call) throws InterruptedException {
        // Turns a DataModifyHandler callback into a blocking call: the lambda starts the manager
        // call, the handler records obj and releases the latch, and the first recorded value is
        // returned. The exception argument is not looked at, so a failed call returns whatever obj
        // it was given.
        final CountDownLatch done = new CountDownLatch(1);
        final List<T> out = new ArrayList<T>();
        call.accept(new DataModifyHandler<T>() {
            @Override
            public void onResult(T obj, Exception e) {
                out.add(obj);
                done.countDown();
            }
        });
        // Fails the test if no callback arrives within five seconds, which also guarantees
        // out.get(0) has an element.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return out.get(0);
    }

    static final String USER = "scenes1";

    /** The main screen as the start opens it (stored login of a registered account with rooms), on its Scene tab. */
    Activity sceneTab() throws Exception {
        // The cloud account is created once; later calls find it and reuse it.
        if (StandIns.cloud.account(USER) == null) {
            StandIns.cloud.addAccount(USER, USER + "@example.com", "secret1");
        }
        // The start is given an account with rooms, so a room is added only when the database has
        // none. This local room is not the field home() sets.
        if (RoomManager.getInstance(app).getRooms().isEmpty()) {
            final Room room = new Room();
            room.setName("Hall");
            room.setImg("zq_house_setting_skin0");
            store((DataModifyHandler<Room> h) -> RoomManager.getInstance(app).addRoom(room, h));
        }
        // commit() writes synchronously, so the splash screen started next reads the stored login.
        app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit()
                .putString("login_name", USER).putString("login_password", "secret1").commit();
        Activity splash = AppStart.start(AppStart.launcherIntent());
        // The splash screen picks its next screen after its own work; waiting until it has started
        // one lets the main screen be built from that exact intent.
        await("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // setup() takes MainActivity through create, start and resume, and keeping the controller
        // lets closeMain() destroy it.
        mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        Activity main = mainScreen.get();
        main.findViewById(R.id.radio_scene).performClick();
        // Idling lets the tab switch finish. The loop after it then drains every intent started so
        // far, so follow() later sees only what the test's own taps start.
        ShadowLooper.idleMainLooper();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    static int count(String sql, String... args) {
        // Returns the first column of the first row, so the query must yield at least one row, as
        // the count(*) queries used here always do. The cursor is closed even when reading it
        // throws.
        Cursor c = DbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /** A gateway (the stand-in, found on the LAN), a room on it and an RGB lamp in the room. */
    void home() throws Exception {
        RoomManager rooms = RoomManager.getInstance(app);
        // The gateway row is stored only once per database and is found by address; a room and a
        // lamp are added on every call.
        if (rooms.searchDevice(GW) == null) {
            final Device stored = new Device("gw" + tag, 0, 1, GW);
            stored.setRctype("GATEWAY");
            store((DataModifyHandler<Device> h) -> rooms.addGateway(stored, h));
        }
        final Device gateway = rooms.searchDevice(GW);
        room = new Room();
        room.setName("room" + tag);
        room.setImg("zq_house_setting_skin0");
        // The room hangs under the gateway through the gateway row's id.
        room.setBoxId(gateway.getId());
        room.setOrders(-1);
        store((DataModifyHandler<Room> h) -> rooms.addRoom(room, h));
        // The address's last byte is the raised counter in two hex digits, e.g. the third lamp
        // gets 00-12-4B-00-00-5C-00-03.
        lamp = new Device("lamp" + tag, 16, 0, String.format("00-12-4B-00-00-5C-00-%02X", ++lamps));
        lamp.setRctype("RGBLIGHT");
        lamp.setSystemid("0");
        lamp.setVisible(1);
        lamp.setOrders(-1);
        store((DataModifyHandler<Device> h) -> room.addDevice(app, lamp, h));
        // Clearing the connector's gateway, reporting Wi-Fi and loading again makes the app look
        // for the gateway anew. The wait below ends once its online status reads 1.
        NetworkServiceConnector.getInstance().clearGateway();
        StandIns.network(android.net.ConnectivityManager.TYPE_WIFI); // on Wi-Fi, as at home
        ISmartManager.loadGateway(app);
        await("gateway online", () -> NetworkServiceConnector.getInstance().getGatewayStatus(GW).getOnlineStatus() == 1);
    }

    Scene scene(String name, int... actionIds) throws Exception {
        // Stores a scene named name, then for each id in actionIds, in the order given, copies the
        // matching device-type-16 catalogue action onto the lamp. An id missing from the catalogue
        // adds nothing; with no ids the lamp is never read, so tests without home() may still call
        // this.
        final Scene scene = new Scene();
        scene.setName(name);
        scene.setIcon("zq_scene_icon2");
        scene.setOrders(-1);
        store((DataModifyHandler<List<Scene>> h) -> SceneManager.getInstance(app).addScene(scene, h));
        for (int id : actionIds) {
            for (com.ixdelor.ismartandroid2.model.Action a : SceneManager.getInstance(app).getActionByDeviceType(16)) {
                if (a.getId() == id) {
                    final SceneAction sa = new SceneAction();
                    sa.setActionId(a.getId());
                    sa.setActionName(a.getName());
                    sa.setCmd(a.getCmd());
                    sa.setData(a.getData());
                    sa.setDevId(lamp.getId());
                    sa.setDevMac(lamp.getAddr());
                    sa.setDevType(16);
                    sa.setDevVer(0);
                    sa.setOrders(-1);
                    // Each action is stored and its callback awaited before the next one starts,
                    // so they go in one after another in actionIds order.
                    store((DataModifyHandler<SceneAction> h) -> scene.addAction(app, sa, h));
                }
            }
        }
        return scene;
    }

    /** The packets the stand-in received for the lamp since index from. */
    List<GatewayStandIn.Frame> lampFrames(int from) {
        List<GatewayStandIn.Frame> all = StandIns.gateway.getReceived();
        List<GatewayStandIn.Frame> out = new ArrayList<GatewayStandIn.Frame>();
        // Each frame's destination bytes, as lowercase hex without separators, are compared with
        // the lamp's address treated the same way: 00-12-4B-00-00-5C-00-01 becomes
        // 00124b00005c0001. Frames whose func is 0xFF are left out, and from must not exceed the
        // list size, or subList throws.
        String mac = lamp.getAddr().replace("-", "").toLowerCase();
        for (GatewayStandIn.Frame f : all.subList(from, all.size())) {
            StringBuilder hex = new StringBuilder();
            for (byte b : f.dstMac) hex.append(String.format("%02x", b & 0xFF));
            if (hex.toString().equals(mac) && (f.func & 0xFF) != 0xFF) out.add(f);
        }
        return out;
    }

    Activity follow(Activity from, Class<?> expected) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // followed once. A missing intent or a different target class fails the test before
        // anything starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return AppStart.start(next);
    }

    View row(Activity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.scene_fragment_list);
        // Builds each row through the adapter with no view to recycle and returns the first whose
        // scene_name text equals name; failing that, the test fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) v.findViewById(R.id.scene_name)).getText().toString())) return v;
        }
        throw new AssertionError("no row " + name);
    }

    /** The Scene tab lists a scene; tapping it runs its actions in order, with their parameters, through the gateway. */
    @Test
    public void sceneListRunsSceneThroughGateway() throws Exception {
        // home() and scene() run before sceneTab(), so the list is built with this scene already
        // in it.
        home();
        scene("Evening" + tag, 1, 3);
        Activity main = sceneTab();
        // Frames are counted only from here, after the start, so the checks see only what the tap
        // sends.
        int from = StandIns.gateway.getReceived().size();
        row(main, "Evening" + tag).findViewById(R.id.ll_content).performClick();
        Activity perform = follow(main, PerformSceneActivity.class);

        // Waits for both actions to reach the lamp. The asserts then expect them in the order
        // scene() added them, 1 then 3, and check the second one's parameter bytes.
        await("both actions sent", () -> lampFrames(from).size() >= 2);
        List<GatewayStandIn.Frame> sent = lampFrames(from);
        assertEquals(0x01, sent.get(0).func);
        assertEquals(0x03, sent.get(1).func);
        assertEquals("000000000000ffff", hexOf(sent.get(1).data));
        // Passes once the screen shows the summary string formatted with 2, 0 and 2.
        await("summary", () -> AppStart.texts(perform).contains(perform.getString(R.string.screens_f_scene_summary, 2, 0, 2)));
    }

    /** The scene's screen as a tap on its row in the Scene tab opens it. */
    Activity perform(String name) throws Exception {
        // Opens the main screen afresh each time, so callers need not have called sceneTab()
        // before.
        Activity main = sceneTab();
        row(main, name).findViewById(R.id.ll_content).performClick();
        return follow(main, PerformSceneActivity.class);
    }

    /** The first shown AdapterView under root whose items satisfy match, and the item's position. */
    static AdapterView<?> grid(View root, java.util.function.Predicate<Object> match, int[] position) {
        // Searches depth first, testing an AdapterView's own items before its children, and skips
        // the items of a hidden one. position[0] is written only on a match, and null comes back
        // when nothing matches.
        if (root instanceof AdapterView && root.isShown()) {
            AdapterView<?> view = (AdapterView<?>) root;
            for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
                if (match.test(view.getAdapter().getItem(i))) {
                    position[0] = i;
                    return view;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                AdapterView<?> found = grid(((ViewGroup) root).getChildAt(i), match, position);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(AdapterView<?> view, int position) {
        // No child view is passed and the id is the position itself; the idle afterwards runs
        // whatever the item listener posted.
        view.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Delete: the row's [Delete], confirmed, drops the scene's timers in the cloud, then the scene with its actions and timers. */
    @Test
    public void deleteSceneWithItsTimersFromList() throws Exception {
        home();
        Scene scene = scene("Bye" + tag, 1);
        String id = "" + scene.getId();
        // A local timer row for the scene, so the delete has one to remove.
        DbHelper.getInstance(app).getWritableDatabase().execSQL("INSERT INTO sceneTimer (sceneId, time, timeZone, repeat,"
                + " status, server, serverType) VALUES (?, '07:00', '+8', 127, 1, '', 0)", new Object[] {scene.getId()});
        final List<String> saved = new ArrayList<String>(); // the timer as the scene-timer screen saves it in the cloud
        // The cloud copy of the timer gets id 7000 plus the scene id, e.g. scene 5 gives 7005; the
        // wait below ends when StandIns.sceneTimers lists it for USER.
        RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(0, "", USER, "{\"id\":" + (7000 + scene.getId())
                + ",\"sceneId\":" + id + ",\"time\":\"07:00\",\"weekDay\":127,\"timeZone\":\"+8\",\"enable\":1}", 4,
                new AsyncHttpResponseHandler() {
                    public void onSuccess(int status, String content) {
                        saved.add(content);
                    }

                    public void onFailure(Throwable error, String content) {
                        saved.add(content);
                    }
                });
        await("timer in the cloud", () -> !StandIns.sceneTimers.timersOf(USER, scene.getId()).isEmpty());
        Activity main = sceneTab();

        row(main, "Bye" + tag).findViewById(R.id.del_btn).performClick();
        // The newest dialog is the delete confirmation, and its btn_sure goes on with the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // Waits for the scene row to go, then checks that the cloud timer, the action rows and the
        // timer row went with it and that the list no longer shows the scene.
        await("deleted", () -> count("SELECT count(*) FROM scene WHERE id=?", id) == 0);
        assertTrue(StandIns.sceneTimers.timersOf(USER, scene.getId()).isEmpty());
        assertEquals(0, count("SELECT count(*) FROM sceneAction WHERE sceneId=?", id));
        assertEquals(0, count("SELECT count(*) FROM sceneTimer WHERE sceneId=?", id));
        await("gone from the list", () -> !AppStart.texts(main).contains("Bye" + tag));
    }

    /** At run time: a scene that plays a music type at a volume, then stops, drives the user's voice box through the cloud in that order. */
    @Test
    public void sceneRunsMusicThroughCloud() throws Exception {
        // Needs no home(): the music actions carry an empty device address and device type 63616,
        // not the lamp.
        Scene scene = scene("Tunes" + tag);
        for (int actionId : new int[] {83, 84}) { // the "play" and "pause" actions of the music device (63616)
            final SceneAction sa = new SceneAction();
            sa.setActionId(actionId);
            sa.setActionName(actionId == 83 ? "play" : "pause");
            sa.setCmd(actionId == 83 ? 1 : 2);
            // The play action's data is type, volume and user joined by full-width commas, the
            // form addMusicActions() also expects; the pause action's data is the user alone.
            sa.setData(actionId == 83 ? "Jazz" + tag + "，35，" + USER : USER);
            sa.setDevMac("");
            sa.setDevType(63616);
            sa.setDevVer(0);
            sa.setOrders(-1);
            store((DataModifyHandler<SceneAction> h) -> scene.addAction(app, sa, h));
        }
        Activity perform = perform("Tunes" + tag);

        await("summary", () -> AppStart.texts(perform).contains(perform.getString(R.string.screens_f_scene_summary, 2, 0, 2)));
        // After play then pause, the player kept for USER still holds the tagged Jazz type at
        // volume 35 but is no longer playing.
        CloudMusic.Player box = StandIns.music.player(USER);
        assertEquals("Jazz" + tag, box.music);
        assertEquals(35, box.volume);
        assertFalse("stopped after playing", box.playing);
    }

    /** Rule: once the Scene tab was opened, Settings and Home are alone on screen (its list hides with its tab). */
    @Test
    public void sceneListHidesWithItsTab() throws Exception {
        Activity main = sceneTab();
        View list = main.findViewById(R.id.scene_fragment_list);
        // sceneTab() leaves the list shown; each other tab, clicked in turn, must hide it.
        assertTrue(list.isShown());
        for (int tab : new int[]{R.id.radio_setting, R.id.radio_home}) {
            main.findViewById(tab).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(list.isShown());
        }
    }

    /** [Add scene] -> name and cover -> a scene row; an empty or duplicate name is refused. */
    @Test
    public void createSceneWithNameAndCover() throws Exception {
        // A scene with this name exists first, so saving the same name again must be refused.
        scene("Dup" + tag);
        Activity main = sceneTab();
        main.findViewById(R.id.scene_fragment_add).performClick();
        // Counted before any save, to prove the refused saves add no row; the assert after it
        // checks that the add screen gets the current number of scenes in its orders extra.
        int scenes = count("SELECT count(*) FROM scene");
        assertEquals(SceneManager.getInstance(app).getScenes().size(),
                shadowOf(main).peekNextStartedActivity().getIntExtra("orders", -1));
        Activity edit = follow(main, EditSceneActivity.class);
        // Dismissing the tip hides its layout.
        edit.findViewById(R.id.del_tip).performClick();
        assertEquals(View.GONE, edit.findViewById(R.id.tip_ly).getVisibility());
        EditText name = (EditText) edit.findViewById(R.id.scene_name_edit);
        // Picks the cover at grid position 2, which the last query shows stored as zq_scene_icon3.
        click((GridView) edit.findViewById(R.id.gridview), 2);

        // A save with an empty name shows the edit_scene_name toast, and the existing name then
        // shows rename; neither adds a row.
        edit.findViewById(R.id.saveBtn).performClick();
        assertEquals(edit.getString(R.string.edit_scene_name), ShadowToast.getTextOfLatestToast());
        name.setText("Dup" + tag);
        edit.findViewById(R.id.saveBtn).performClick();
        assertEquals(edit.getString(R.string.rename), ShadowToast.getTextOfLatestToast());
        assertEquals(scenes, count("SELECT count(*) FROM scene"));

        name.setText("Cinema" + tag);
        edit.findViewById(R.id.saveBtn).performClick();
        // A valid save finishes the screen with result code 1.
        await("saved", () -> edit.isFinishing());
        assertEquals(1, shadowOf(edit).getResultCode());
        assertEquals(1, count("SELECT count(*) FROM scene WHERE name=? AND icon='zq_scene_icon3'", "Cinema" + tag));
    }

    /** [Add action] on the scene's screen -> the lamp -> a custom colour, previewed live on the lamp -> an action row. */
    @Test
    public void addColourActionWithLivePreview() throws Exception {
        home();
        Scene scene = scene("Party" + tag);
        Activity perform = perform("Party" + tag);
        perform.findViewById(R.id.perform_scene_add).performClick();
        Activity add = follow(perform, AddActionActivity.class);
        int[] at = new int[1];
        AdapterView<?> devices = grid(add.getWindow().getDecorView(),
                o -> ((DeviceStatus) o).deviceMap.getId() == lamp.getId(), at);
        click(devices, at[0]);
        Activity dialog = follow(add, AddActionDialog.class);

        // Counted before the colour popup opens, so only the preview frames are checked.
        int from = StandIns.gateway.getReceived().size();
        dialog.findViewById(R.id.customButton).performClick();
        // The popup is the application's latest popup window; moving its seek bar to 80 makes the
        // app send the lamp a func 0x03 frame before anything is saved.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((SeekBar) pop.findViewById(R.id.seekBar)).setProgress(80);
        await("live preview", () -> !lampFrames(from).isEmpty());
        assertEquals(0x03, lampFrames(from).get(0).func);
        pop.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the colour and then pressing btn_sure stores one action for the lamp.
        dialog.findViewById(R.id.btn_sure).performClick();

        await("action stored", () -> scene.getActions(app).size() == 1);
        SceneAction stored = scene.getActions(app).get(0);
        assertEquals(3, stored.getCmd());
        assertEquals(lamp.getAddr(), stored.getDevMac());
        List<GatewayStandIn.Frame> preview = lampFrames(from);
        // With dashes dropped and letters lowercased, the stored data must equal hexOf() of the
        // last preview frame, so what is saved is the colour last sent.
        assertEquals(hexOf(preview.get(preview.size() - 1).data), stored.getData().replace("-", "").toLowerCase());
        assertEquals(1, count("SELECT count(*) FROM sceneAction WHERE sceneId=? AND cmd=3 AND data=?",
                "" + scene.getId(), stored.getData()));
    }

    /** By touch: [Add action] -> a touch at the lamp cell's centre on the device page -> its action, saved, is a row of the scene. */
    @Test
    public void addActionByTouchingDeviceCell() throws Exception {
        home();
        Scene scene = scene("Touch" + tag);
        Activity perform = perform("Touch" + tag);
        // MagicScreensTest.touch delivers a touch to the add button instead of calling
        // performClick().
        MagicScreensTest.touch(perform, perform.findViewById(R.id.perform_scene_add));
        Activity add = follow(perform, AddActionActivity.class);
        int[] at = new int[1];
        AdapterView<?> devices = grid(add.getWindow().getDecorView(),
                o -> ((DeviceStatus) o).deviceMap.getId() == lamp.getId(), at);
        // The grid has child views only for visible items, so the child index is the item's
        // position minus the first visible one, e.g. position 7 with 4 first visible is child 3.
        View cell = devices.getChildAt(at[0] - devices.getFirstVisiblePosition());
        cell.requestRectangleOnScreen(new android.graphics.Rect(0, 0, cell.getWidth(), cell.getHeight()), true); // scrolled to, as a finger does
        MagicScreensTest.touch(add, cell);
        await("the lamp's actions asked for", () -> shadowOf(add).peekNextStartedActivity() != null); // a grid clicks once its pressed look has shown
        Activity dialog = follow(add, AddActionDialog.class);
        MagicScreensTest.touch(dialog, dialog.findViewById(R.id.btn_sure));

        await("action stored", () -> scene.getActions(app).size() == 1);
        assertEquals(lamp.getAddr(), scene.getActions(app).get(0).getDevMac());
        store((DataModifyHandler<Scene> h) -> SceneManager.getInstance(app).deleteScene(scene, h)); // the Scene tab of later tests lists only theirs
    }

    /** An air conditioner's action: in its temperature popup, hot, cool and hot again are touched, the ruler not; the hot code is stored. */
    @Test
    public void airActionHotCheckedLastStoresHotWithoutRuler() throws Exception {
        home();
        Device ac = new Device("ac" + tag, 61984, 0, "IR-KT-" + (7600 + lamps)); // numbered, as the IR add screen numbers the next one
        ac.setRctype("KT");
        ac.setVisible(1);
        ac.setOrders(-1);
        // The air conditioner is added to the room home() created.
        store((DataModifyHandler<Device> h) -> room.addDevice(app, ac, h));
        Scene scene = scene("Air" + tag);
        Activity perform = perform("Air" + tag);
        perform.findViewById(R.id.perform_scene_add).performClick();
        Activity add = follow(perform, AddActionActivity.class);
        int[] at = new int[1];
        click(grid(add.getWindow().getDecorView(), o -> ((DeviceStatus) o).deviceMap.getId() == ac.getId(), at), at[0]);
        Activity dialog = follow(add, AddActionDialog.class);
        dialog.findViewById(R.id.customButton).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the ruler is scrolled to the temperature shown
        // Taps hot, cool, then hot at each button's centre in window coordinates; after each tap
        // only the tapped one of the two may be checked.
        for (int id : new int[] {R.id.radio_hot, R.id.radio_cool, R.id.radio_hot}) {
            View v = pop.findViewById(id);
            int[] xy = new int[2];
            v.getLocationInWindow(xy);
            com.evsabex.ismartandroid2.MainScreenTest.tap(pop.getRootView(), xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f);
            assertTrue(((CompoundButton) v).isChecked()
                    && !((CompoundButton) pop.findViewById(id == R.id.radio_hot ? R.id.radio_cool : R.id.radio_hot)).isChecked());
        }
        pop.findViewById(R.id.confirm).performClick();
        dialog.findViewById(R.id.btn_sure).performClick();

        await("action stored", () -> scene.getActions(app).size() == 1);
        // With hot left checked and the ruler untouched, the stored data is "123".
        assertEquals("123", scene.getActions(app).get(0).getData());
        store((DataModifyHandler<Scene> h) -> SceneManager.getInstance(app).deleteScene(scene, h)); // the Scene tab of later tests lists only theirs
    }

    /** The music page of [Add action] stores "play this type at this volume for the user", or "stop". */
    @Test
    public void addMusicActions() throws Exception {
        Scene scene = scene("Music" + tag);
        Activity perform = perform("Music" + tag);
        perform.findViewById(R.id.perform_scene_add).performClick();
        Activity add = follow(perform, AddActionActivity.class);
        // Switches the add screen to its music page; idling lets the page show, since grid() skips
        // items of hidden views.
        add.findViewById(R.id.radio_music).performClick();
        ShadowLooper.idleMainLooper();
        int[] at = new int[1];
        // Finds the Classical item among the music types that are shown.
        AdapterView<?> types = grid(add.getWindow().getDecorView(),
                o -> o instanceof AddMusicFragment.MusicData && "Classical".equals(((AddMusicFragment.MusicData) o).name), at);
        click(types, at[0]);
        // The first enter stores a play action for the chosen type.
        add.findViewById(R.id.enter_btn).performClick();
        View stop = add.findViewById(R.id.stopBtn);
        // The stop button gets a lone up event at time 0 and point 0,0, with no down before it;
        // the next enter then stores the stop as a pause action.
        stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        add.findViewById(R.id.enter_btn).performClick();

        await("two actions", () -> scene.getActions(app).size() == 2);
        List<SceneAction> actions = scene.getActions(app);
        assertEquals(63616, actions.get(0).getDevType());
        assertEquals("play", actions.get(0).getActionName());
        // No volume was set, and 50 is what is stored between the type and USER.
        assertEquals("Classical，50，" + USER, actions.get(0).getData());
        assertEquals("pause", actions.get(1).getActionName());
        assertEquals(USER, actions.get(1).getData());
        assertEquals(2, count("SELECT count(*) FROM sceneAction WHERE sceneId=? AND devType=63616", "" + scene.getId()));
    }

    /** Row [Modify] -> new name; a name already used (in any case) is refused. */
    @Test
    public void renameScene() throws Exception {
        Scene scene = scene("Old" + tag);
        // A second scene supplies a name to collide with.
        scene("Other" + tag);
        Activity main = sceneTab();
        row(main, "Old" + tag).findViewById(R.id.modify).performClick();
        Activity modify = follow(main, ModifySceneNameActivity.class);
        EditText name = (EditText) modify.findViewById(R.id.device_name_1);
        assertEquals("Old" + tag, name.getText().toString());

        // OTHER differs from Other only in case and is still refused with the rename toast.
        name.setText("OTHER" + tag);
        modify.findViewById(R.id.editBtn).performClick();
        assertEquals(modify.getString(R.string.rename), ShadowToast.getTextOfLatestToast());
        name.setText("New" + tag);
        modify.findViewById(R.id.editBtn).performClick();

        await("renamed", () -> modify.isFinishing());
        assertEquals(1, count("SELECT count(*) FROM scene WHERE id=? AND name=?", "" + scene.getId(), "New" + tag));
        assertEquals(0, count("SELECT count(*) FROM scene WHERE name=?", "Old" + tag));
        // The main screen stays open underneath, and its list must show the new name.
        await("list shows the new name", () -> AppStart.texts(main).contains("New" + tag));
    }

    /** A tag whose text is name, as Android's NFC dispatch delivers it: NDEF_DISCOVERED of type text/plain, resolved through the package manager. */
    Intent tagIntent(String name) throws Exception {
        // Resolves the app's own activity for text/plain NDEF through the package manager and
        // takes the first; it throws if none is declared.
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain").setPackage(app.getPackageName());
        ResolveInfo found = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        // One MIME-media record of type text/plain with an empty id and the name in UTF-8 as
        // payload, wrapped in the message array NFC intents carry.
        NdefRecord text = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "text/plain".getBytes("UTF-8"), new byte[0],
                name.getBytes("UTF-8"));
        return intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {new NdefMessage(text)});
    }

    /** Touching a tag runs the scene of that name; a text naming no scene runs nothing. */
    @Test
    public void nfcTagRunsSceneOfItsName() throws Exception {
        home();
        scene("Night" + tag, 2);
        // These three steps report NFC hardware as present and switched on before any tag is
        // delivered.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);

        int from = StandIns.gateway.getReceived().size();
        // For a name no scene has, nothing is awaited; after half a second of real time and an
        // idle, the lamp must still have received no frame.
        AppStart.start(tagIntent("Nobody" + tag));
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(lampFrames(from).isEmpty());

        // Night holds action 2, so the lamp's first frame has func 0x02, and the tag screen
        // finishes itself.
        Activity touched = AppStart.start(tagIntent("Night" + tag));
        await("scene sent", () -> !lampFrames(from).isEmpty());
        assertEquals(0x02, lampFrames(from).get(0).func);
        assertTrue(touched.isFinishing());
    }

    /** Rule: deleting a scene (what the list does once the cloud dropped its timers) takes its action and timer rows. */
    @Test
    public void deletingSceneTakesItsActionsAndTimers() throws Exception {
        home();
        Scene scene = scene("Gone" + tag, 1, 2);
        DbHelper.getInstance(app).getWritableDatabase().execSQL("INSERT INTO sceneTimer (sceneId, time, timeZone, repeat,"
                + " status, server, serverType) VALUES (?, '07:00', '+8', 127, 1, '', 0)", new Object[] {scene.getId()});
        String id = "" + scene.getId();

        // Deletes through SceneManager directly, without the screens or the cloud.
        store((DataModifyHandler<Scene> h) -> SceneManager.getInstance(app).deleteScene(scene, h));

        assertEquals(0, count("SELECT count(*) FROM scene WHERE id=?", id));
        assertEquals(0, count("SELECT count(*) FROM sceneAction WHERE sceneId=?", id));
        assertEquals(0, count("SELECT count(*) FROM sceneTimer WHERE sceneId=?", id));
        assertEquals(null, SceneManager.getInstance(app).getSceneById(scene.getId()));
    }

    /** Rules of SceneRunner: an IR key that is missing is skipped and the run goes on; after stop() nothing is sent. */
    @Test
    public void runnerSkipsMissingIrKeyAndStops() throws Exception {
        home();
        final List<ActionData> actions = new ArrayList<ActionData>();
        // The first action is for device type 32 at an address home() never adds, the second for
        // the lamp's address with type 16; both name GW as gateway.
        actions.add(new ActionData(1, 1, 32, 0, "00-12-4B-00-00-00-00-32", 1, null, false, GW));
        actions.add(new ActionData(1, 2, 16, 0, lamp.getAddr(), 2, null, false, GW));
        SceneRunner runner = new SceneRunner();
        // The adapter serves the list by index, so the runner reads the actions in list order.
        runner.setAdapter(new SceneAdapter() {
            public int getActionCount() {
                return actions.size();
            }

            public ActionData getActionData(int index) {
                return actions.get(index);
            }
        });
        int from = StandIns.gateway.getReceived().size();
        // The run finishes later, so the test waits until isRunning() turns false.
        runner.execute(false);
        await("run done", () -> !runner.isRunning());
        // The first action is marked STATUS_NO_KEY, yet the second still succeeds, and exactly one
        // lamp frame, with func 0x02, went out.
        assertEquals(ActionData.STATUS_NO_KEY, actions.get(0).getSendState());
        assertEquals(ActionData.STATUS_SUCCESS, actions.get(1).getSendState());
        assertEquals(1, lampFrames(from).size());
        assertEquals(0x02, lampFrames(from).get(0).func);

        // After stop(), a new execute() marks the lamp action STATUS_STOP at once, without any
        // wait, and the frame count stays at one.
        runner.stop();
        runner.execute(false);
        assertEquals(ActionData.STATUS_STOP, actions.get(1).getSendState());
        assertEquals(1, lampFrames(from).size());
    }

    static String hexOf(byte[] b) {
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte; masking turns each byte into 0 to 255, so (byte) -1
        // prints as ff.
        for (byte x : b) hex.append(String.format("%02x", x & 0xFF));
        return hex.toString();
    }
}
