package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.db.DbHelper;
import com.evsabex.ismartandroid2.ui.Steps;
import com.evsabex.ismartandroid2.ui.activity.WeekChooseActivity;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.ismartandroid2.ui.activity.scene.SceneScreensTest;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;

import com.evsabex.ismartandroid2.interaction.EnvironmentlinkageHelperUtil;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.stub.GatewayStandIn;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.ConstantTemperature;
import com.ixdelor.ismartandroid2.model.GatewayAttribute;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.LocationScene;
import com.ixdelor.ismartandroid2.model.LocationSceneConfig;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Magic: from the start (stored login -> MainActivity -> Magic tab) through
 * the automation editors, asserting on what the cloud's automation store keeps, the DB rows and
 * the gateway stand-in's packets; then the rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicScreensTest {

    static final String USER = "magic1";
    static final TimeZone ZONE = TimeZone.getDefault();
    static int devices;

    Context app;
    String tag;
    final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    final List<Scene> scenes = new ArrayList<>();

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HomeContentfragment.roomFragments.clear();
        tag = SceneScreensTest.tag();
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy(); // MainActivity's fragments must not outlive the test
        }
        for (Scene scene : scenes) { // the scene screens' tests find their rows on the first page
            try {
                Steps.<Scene>saved(h -> SceneManager.getInstance(app).deleteScene(scene, h));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        TimeZone.setDefault(ZONE);
        System.clearProperty("ismart.location");
    }

    /** The main screen as the start opens it (stored login of a registered account), on its Magic tab. */
    Activity magicTab() throws Exception {
        if (StandIns.cloud.account(USER) == null) {
            StandIns.cloud.addAccount(USER, USER + "@example.com", "secret1");
        }
        if (RoomManager.getInstance(app).getRooms().isEmpty()) {
            final Room room = new Room();
            room.setName("Hall");
            room.setImg("zq_house_setting_skin0");
            Steps.<Room>saved(h -> RoomManager.getInstance(app).addRoom(room, h));
        }
        app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit()
                .putString("login_name", USER).putString("login_password", "secret1").commit();
        // The start's first cloud calls go out together; with no session cookie yet each would get
        // its own (the update check shares the stand-in's host here), so the jar gets one first.
        final java.util.concurrent.CountDownLatch cookie = new java.util.concurrent.CountDownLatch(1);
        com.ixdelor.ismartandroid2.manager.HttpManager.getInstance().SendGetRequest(
                com.ixdelor.ismartandroid2.utils.PublishHelper.getDataServerUrl(), null, new AsyncHttpResponseHandler() {
                    public void onSuccess(int code, String s) { cookie.countDown(); }
                    public void onFailure(Throwable t, String s) { cookie.countDown(); }
                });
        await("session cookie", () -> cookie.getCount() == 0);
        Activity splash = AppStart.start(AppStart.launcherIntent());
        await("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity main = open(shadowOf(splash).getNextStartedActivity());
        await("signed in", () -> StandIns.cloud.signedIn(USER));
        main.findViewById(R.id.radio_magic).performClick();
        ShadowLooper.idleMainLooper();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    /** Waits (bounded) with the main looper's clock running, as the screens' delayed posts need. */
    static void await(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(what, done.getAsBoolean());
    }

    Activity follow(Activity from, Class<?> expected) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(next);
    }

    /** Starts the activity the intent names, resumed, and keeps it to be destroyed after the test. */
    @SuppressWarnings("unchecked")
    Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The editor a header button of the Magic tab opens through its intro panel. */
    Activity add(Activity main, int button, Class<?> editor) throws Exception {
        main.findViewById(button).performClick();
        Activity intro = follow(main, AddMagicActivity.class);
        intro.findViewById(R.id.btn_layout).performClick();
        return follow(intro, editor);
    }

    Scene scene(String name) throws Exception {
        final Scene scene = new Scene();
        scene.setName(name);
        scene.setIcon("zq_scene_icon2");
        scene.setOrders(-1);
        Steps.<List<Scene>>saved(h -> SceneManager.getInstance(app).addScene(scene, h));
        scenes.add(scene);
        return scene;
    }

    /** The scene's place in the scene wheels (the scene list in its order). */
    int sceneIndex(Scene scene) {
        List<Scene> all = SceneManager.getInstance(app).getScenes();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getId() == scene.getId()) return i;
        }
        throw new AssertionError("no scene " + scene.getName());
    }

    /** Picks item index on the wheel of the popup the view opens, and confirms. */
    static void pick(Activity screen, int layout, int wheel, int index) {
        screen.findViewById(layout).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(wheel)).setCurrentItem(index);
        popup.findViewById(R.id.save_btn).performClick();
    }

    /** A MAC under prefix not used before in this run. */
    static String mac(String prefix) {
        return String.format("%s-%02X-%02X", prefix, ++devices / 256, devices % 256);
    }

    static int count(String sql, String... args) {
        Cursor c = DbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /** The rule of that kind the cloud keeps for the device. */
    static JSONObject rule(int type, String mac) {
        for (JSONObject r : StandIns.ifttt.rules(type)) {
            if (mac.equals(r.getString("deviceAddr"))) return r;
        }
        throw new AssertionError("no rule " + type + " for " + mac);
    }

    static JSONObject timer(int id) {
        return StandIns.ifttt.timer(USER, id);
    }

    View row(Activity main, String name) {
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.magic_list)).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView n = (TextView) v.findViewById(R.id.magicName);
            if (n != null && name.equals(n.getText().toString())) return v;
        }
        return null;
    }

    /**
     * The timer header button opens the intro panel, then the timer editor; a scene,
     * 07:30 and Mon+Wed in zone GMT+08:00 become the rule the cloud keeps (time, weekDay mask,
     * timeZone) and the DB row.
     */
    @Test
    public void sceneTimerFromIntroPanelIsSentWithWeekdaysAndZone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Scene scene = scene("Wake" + tag);
        Activity main = magicTab();
        Activity editor = add(main, R.id.magic_scene_timer, SceneTimerActivity.class);
        pick(editor, R.id.scene_layout, R.id.wheel, sceneIndex(scene));
        time(editor, R.id.time_layout, 7, 30);
        editor.findViewById(R.id.repeat_layout).performClick();
        Activity week = follow(editor, WeekChooseActivity.class);
        week.findViewById(R.id.monday_view).performClick();
        week.findViewById(R.id.wednesday_view).performClick();
        week.findViewById(R.id.editBtn).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());
        ((Switch) editor.findViewById(R.id.openBtn)).setChecked(true);
        editor.findViewById(R.id.editBtn).performClick();

        await("saved", editor::isFinishing);
        List<Integer> ids = StandIns.sceneTimers.timersOf(USER, scene.getId());
        assertEquals(1, ids.size());
        JSONObject sent = timer(ids.get(0));
        assertEquals("07:30", sent.getString("time"));
        assertEquals(0x02 | 0x08, sent.getIntValue("weekDay"));
        assertEquals("GMT+08:00", sent.getString("timeZone"));
        assertEquals(1, sent.getIntValue("enable"));
        assertEquals(1, count("select count(*) from " + "sceneTimer" + " where id=? and time='07:30'", sent.getString("id")));
    }

    /** Sends a rule to the cloud as another phone of the account would, through the app's client. */
    static void onCloud(String rule, int type) throws InterruptedException {
        final boolean[] done = {false};
        RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(0, "", USER, rule, type, new AsyncHttpResponseHandler() {
            public void onSuccess(int code, String s) { done[0] = true; }
            public void onFailure(Throwable t, String s) { }
        });
        await("kept by the cloud", () -> done[0]);
    }

    static void tap(View v) {
        v.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** A tap at the view's centre as it lies on the screen, hit-tested from the window down: a control of no height takes none. */
    public static void touch(Activity screen, View v) {
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        com.evsabex.ismartandroid2.MainScreenTest.tap(screen.getWindow().getDecorView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    /** From the start, taps reach an automation editor through the Magic tab's header, and the account screen through the Settings tab's row. */
    @Test
    public void headerButtonAndAccountRowTakeTaps() throws Exception {
        Activity main = magicTab();
        touch(main, main.findViewById(R.id.magic_night_helper));
        Activity intro = follow(main, AddMagicActivity.class);
        touch(intro, intro.findViewById(R.id.btn_layout));
        follow(intro, NightHelperActivity.class);

        touch(main, main.findViewById(R.id.radio_setting));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        touch(main, main.findViewById(R.id.account_layout));
        follow(main, com.evsabex.ismartandroid2.ui.settings.UserSettingActivity.class);
    }

    /**
     * A timer the cloud keeps but the phone lacks joins the list and the DB (reconcile);
     * switching it off and deleting it reach the cloud's copy and the DB.
     */
    @Test
    public void ruleListReconcilesSwitchesAndDeletes() throws Exception {
        final String name = "Dusk" + tag;
        Scene scene = scene(name);
        Activity main = magicTab();
        final int id = 500000 + (int) (System.nanoTime() % 100000);
        JSONObject t = new JSONObject();
        t.put("id", id);
        t.put("sceneId", scene.getId());
        t.put("time", "06:45");
        t.put("weekDay", 0x7F);
        t.put("enable", 1);
        t.put("timeZone", "GMT+01:00");
        onCloud(t.toJSONString(), 4);
        app.sendBroadcast(new Intent("com.ixdelor.ui.scenechange")); // as a sync or a push tells the list

        await("listed and stored", () -> row(main, name) != null
                && count("select count(*) from sceneTimer where id=? and time='06:45' and repeat=127", "" + id) == 1);
        Switch sw = (Switch) row(main, name).findViewById(R.id.openBtn);
        assertTrue(sw.isChecked());
        tap(sw);
        await("off on the cloud and in the DB", () -> timer(id).getIntValue("enable") == 2
                && count("select count(*) from sceneTimer where id=? and status=2", "" + id) == 1);

        // the list's reloads run on the manager's pool; the delete comes once they are done, as a user's
        Steps.<List<com.ixdelor.ismartandroid2.model.SceneTimer>>saved(h -> MagicManager.getInstance(app).getSceneTimerList(h));
        ShadowLooper.idleMainLooper();
        row(main, name).findViewById(R.id.del_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        await("deleted", () -> timer(id) == null && row(main, name) == null
                && count("select count(*) from sceneTimer where id=?", "" + id) == 0);
    }

    /** A scene of one lamp action (from the lamp type's action list). */
    Scene sceneOf(String name, Device lamp, int actionId) throws Exception {
        final Scene scene = scene(name);
        for (Action a : SceneManager.getInstance(app).getActionByDeviceType(16)) {
            if (a.getId() == actionId) {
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
                Steps.<SceneAction>saved(h -> scene.addAction(app, sa, h));
            }
        }
        return scene;
    }

    /** The functions of the packets the gateway stand-in received for mac since index from. */
    static List<Integer> sentTo(String mac, int from) {
        List<GatewayStandIn.Frame> all = StandIns.gateway.getReceived();
        List<Integer> out = new ArrayList<>();
        for (GatewayStandIn.Frame f : all.subList(from, all.size())) {
            StringBuilder hex = new StringBuilder();
            for (byte b : f.dstMac) hex.append(String.format("%02x", b & 0xFF));
            if (hex.toString().equals(mac.replace("-", "").toLowerCase()) && (f.func & 0xFF) != 0xFF) out.add(f.func & 0xFF);
        }
        return out;
    }

    /**
     * With the home gateway placed and the arriving/leaving scenes set, the
     * background service runs the arriving scene once when the phone crosses inside the distance,
     * not again while it stays, and the leaving scene once when it crosses back out.
     */
    @Test
    public void locationServiceRunsArrivingOnceInwardAndLeavingOnceOutward() throws Exception {
        Room room = Steps.home();
        String mac = mac("00-12-4B-00-00-6D");
        Device lamp = Steps.device(app, room, "lamp" + tag, "RGBLIGHT", 16, 0, mac);
        Scene arrive = sceneOf("Arrive" + tag, lamp, 1);
        Scene leave = sceneOf("Leave" + tag, lamp, 3);
        GatewayInfo home = null;
        for (GatewayInfo g : RoomManager.getInstance(app).getGateways()) {
            if (Steps.GW.equals(g.getDeviceInfo().getAddr())) home = g;
        }
        final GatewayAttribute place = new GatewayAttribute();
        place.setLatitude("31.2");
        place.setLongitude("121.5");
        place.setAltitude("0");
        final GatewayInfo gw = home;
        Steps.<GatewayAttribute>saved(h -> gw.addOrUpdateGatewayInfo(app, place, h));
        MagicManager magic = MagicManager.getInstance(app);
        magic.deleteAllLocationScene();
        final LocationScene ls = new LocationScene();
        ls.setName("home");
        ls.setGatewayId(gw.getDeviceInfo().getId());
        ls.setDistance(100);
        Steps.<LocationScene>saved(h -> magic.addLocationScene(ls, h));
        for (final Scene sc : new Scene[] {arrive, leave}) {
            final LocationSceneConfig c = new LocationSceneConfig();
            c.setSchemaType(sc == arrive ? 1 : 2);
            c.setSceneId(sc.getId());
            c.setStatus(1);
            Steps.<LocationSceneConfig>saved(h -> magic.addLocationSceneConfig(ls, c, h));
        }
        // The service runs scenes remotely: the phone is on mobile data, and the gateway poll learns
        // from the cloud (GetBoxOnlineStatus) the control server the scene goes through.
        StandIns.network(android.net.ConnectivityManager.TYPE_MOBILE);
        NetworkServiceConnector.getInstance().refreshGatewayStatus(); // the gateway poll's 10 s tick
        await("control server known", () -> NetworkServiceConnector.getInstance().getGatewayStatus(Steps.GW).getControlSrvIpaddr() != null);
        final android.content.SharedPreferences config = app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        config.edit().putString("login_name", USER).putString("login_password", "secret1").remove("preExeDistance").commit();
        ServiceController<SenceAutoExcuteByLocationService> service = Robolectric.buildService(SenceAutoExcuteByLocationService.class).create();
        try {
            System.setProperty("ismart.location", "31.21,121.5"); // about 1.1 km away: the first fix is only noted
            service.startCommand(0, 1);
            await("first fix noted", () -> config.getFloat("preExeDistance", 0) > 1000);
            int from = StandIns.gateway.getReceived().size();

            System.setProperty("ismart.location", "31.20002,121.5"); // a few metres from home
            service.startCommand(0, 2);
            await("arriving scene run", () -> sentTo(mac, from).contains(0x01));
            assertTrue(StandIns.gateway.getReceived().stream().skip(from).filter(f -> f.func == 0x01).allMatch(f -> f.relayed)); // through the control server
            service.startCommand(0, 3); // still home
            try { await("", () -> false); } catch (AssertionError settled) { }
            assertEquals("[1]", sentTo(mac, from).toString());

            System.setProperty("ismart.location", "31.21,121.5");
            service.startCommand(0, 4);
            await("leaving scene run", () -> sentTo(mac, from).contains(0x03));
            service.startCommand(0, 5);
            try { await("", () -> false); } catch (AssertionError settled) { }
            assertEquals("[1, 3]", sentTo(mac, from).toString());
        } finally {
            service.destroy();
            magic.deleteAllLocationScene();
        }
    }

    /**
     * On their screens: the Magic tab's location button opens the scene's settings;
     * the current position (the location stand-in) is bound to the home gateway, a distance is
     * chosen and the arriving and leaving scenes are switched on; all of it is what the DB keeps.
     */
    @Test
    public void locationSceneSetOnItsScreens() throws Exception {
        Steps.home();
        Scene arrive = scene("Arrive" + tag);
        Scene leave = scene("Leave" + tag);
        MagicManager magic = MagicManager.getInstance(app);
        magic.deleteAllLocationScene();
        try {
            Activity main = magicTab();
            Activity setting = add(main, R.id.magic_loc, SceneExcuteSettingActivity.class);
            TextView enterFlag = (TextView) setting.findViewById(R.id.flag_back_text);
            await("new scene with its two modes", () -> enterFlag.getText().length() > 0
                    && ((TextView) setting.findViewById(R.id.flag_leave_text)).getText().length() > 0);
            combo(setting, R.id.setting_distance_standard, 1); // 200m

            setting.findViewById(R.id.home_location_choose).performClick();
            Activity current = follow(setting, LocationedCurrentLocationActivity.class);
            System.setProperty("ismart.location", "31.2,121.5");
            current.findViewById(R.id.home_location_choose).performClick();
            await("position taken", () -> shadowOf(current).peekNextStartedActivity() != null);
            Activity bind = follow(current, LocationBindGatewayActivity.class);
            List<GatewayInfo> gateways = RoomManager.getInstance(app).getGateways();
            for (int i = 0; i < gateways.size(); i++) {
                if (Steps.GW.equals(gateways.get(i).getDeviceInfo().getAddr())) combo(bind, R.id.setting_distance_standard, i);
            }
            EditText address = (EditText) bind.findViewById(R.id.loaction); // typed, a slip mended, typed on
            address.append("Main st");
            address.getText().delete(6, 7);
            address.append("treet");
            bind.findViewById(R.id.editBtn).performClick();
            await("gateway placed", bind::isFinishing);
            returned(current, bind);
            current.findViewById(R.id.backBtn).performClick();
            returned(setting, current);

            for (int[] mode : new int[][] {{R.id.back_data_choose, arrive.getId()}, {R.id.leave_data_choose, leave.getId()}}) {
                setting.findViewById(mode[0]).performClick();
                Activity model = follow(setting, SenceAutoExcuteModelActivity.class);
                ListView list = (ListView) model.findViewById(R.id.sence_perent_view);
                for (int p = 0; p < list.getAdapter().getCount(); p++) {
                    View v = list.getAdapter().getView(p, null, list);
                    if (((TextView) v.findViewById(R.id.text)).getText().toString().equals(mode[1] == arrive.getId() ? arrive.getName() : leave.getName())) {
                        list.performItemClick(v, p, p);
                    }
                }
                tap(model.findViewById(R.id.vibratorBtn));
                model.findViewById(R.id.backBtn).performClick();
                returned(setting, model);
            }
            assertEquals(app.getString(R.string.open), enterFlag.getText().toString());
            setting.findViewById(R.id.backBtn).performClick();
            assertEquals(1001, shadowOf(setting).getResultCode());

            GatewayInfo home = null;
            for (GatewayInfo g : RoomManager.getInstance(app).getGateways()) {
                if (Steps.GW.equals(g.getDeviceInfo().getAddr())) home = g;
            }
            assertEquals("31.2", home.getGatewayOtherInfo().getLatitude());
            assertEquals("121.5", home.getGatewayOtherInfo().getLongitude());
            assertEquals("Main street", home.getGatewayOtherInfo().getAddressEN());
            final List<LocationScene> stored = new ArrayList<>();
            Steps.<List<LocationScene>>saved(h -> magic.getLocationSceneList((l, e) -> { stored.addAll(l); h.onResult(l, e); }));
            assertEquals(1, stored.size());
            assertEquals(home.getDeviceInfo().getId(), stored.get(0).getGatewayId());
            assertEquals(200, stored.get(0).getDistance());
            final List<String> configs = new ArrayList<>();
            Steps.<List<LocationSceneConfig>>saved(h -> magic.getLocationcSceneConfigList(stored.get(0), (l, e) -> {
                for (LocationSceneConfig c : l) configs.add(c.getSchemaType() + ":" + c.getSceneId() + ":" + c.getStatus());
                h.onResult(l, e);
            }));
            java.util.Collections.sort(configs);
            assertEquals("[1:" + arrive.getId() + ":1, 2:" + leave.getId() + ":1]", configs.toString());
        } finally {
            magic.deleteAllLocationScene();
        }
    }

    /** Chooses row index of the drop-down list the combo box opens. */
    static void combo(Activity screen, int box, int index) {
        screen.findViewById(box).findViewById(R.id.comboLin).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) ((android.view.ViewGroup) popup).getChildAt(0);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    /** Hands the finished screen's result to the screen that started it for one. */
    static void returned(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Sets the two last wheels (hours and minutes, or tens and units) of the popup the row opens, and confirms. */
    static void time(Activity screen, int layout, int h, int m) {
        screen.findViewById(layout).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.hour)).setCurrentItem(h);
        ((WheelView) popup.findViewById(R.id.mins)).setCurrentItem(m);
        popup.findViewById(R.id.save_btn).performClick();
    }

    /** Ticks the named row on the device choice screen the editor opened, saves, and hands its result back. */
    void choose(Activity editor, Class<?> chooserType, String name) throws Exception {
        Activity chooser = follow(editor, chooserType);
        ListView list = (ListView) chooser.findViewById(R.id.list);
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View v = list.getAdapter().getView(p, null, list);
            if (name.equals(((TextView) v.findViewById(R.id.text)).getText().toString())) {
                list.performItemClick(v, p, p);
            }
        }
        chooserType.getMethod("onSave", View.class).invoke(chooser, (View) null); // its save button
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * A night helper (motion sensor, 22:00-06:30, one light chosen on the device screen)
     * is built on the cloud under the sensor with its lights, and kept in the DB.
     */
    @Test
    public void nightHelperIsBuiltForTheSensorWithItsLights() throws Exception {
        Room room = Steps.home();
        String pirMac = mac("00-12-4B-00-00-7E");
        String lightMac = mac("00-12-4B-00-00-8F");
        Device pir = Steps.device(app, room, "pir" + tag, "PIR_SENSOR", DeviceType.getDeviceType("PIR_SENSOR"), 0, pirMac);
        Steps.device(app, room, "hall" + tag, "LIGHT", DeviceType.getDeviceType("LIGHT"), 0, lightMac);
        Activity main = magicTab();
        Activity editor = add(main, R.id.magic_night_helper, NightHelperActivity.class);
        int idx = 0;
        List<Device> pirs = RoomManager.getInstance(app).getDeviceByType("PIR_SENSOR");
        while (pirs.get(idx).getId() != pir.getId()) idx++;
        pick(editor, R.id.pir_layout, R.id.wheel, idx);
        time(editor, R.id.startTime_layout, 22, 0);
        time(editor, R.id.endTime_layout, 6, 30);
        editor.findViewById(R.id.select_device_layout).performClick();
        choose(editor, SelectNightHelperDeviceActivity.class, "hall" + tag);
        ((Switch) editor.findViewById(R.id.openBtn)).setChecked(true);
        ((NightHelperActivity) editor).onSave(null);

        await("saved", editor::isFinishing);
        JSONObject rule = rule(3, pirMac);
        assertEquals("22:00-06:30", rule.getString("time"));
        assertEquals(1, rule.getIntValue("enable"));
        assertEquals(1, rule.getJSONArray("value").size());
        assertEquals(lightMac, rule.getJSONArray("value").getJSONObject(0).getString("mac"));
        assertEquals(1, count("select count(*) from nightHelper where PIRId=? and startTime='22:00'", "" + pir.getId()));
    }

    /**
     * Constant humidity for a room (its sensor, 60 %, 08:00-20:00, one outlet chosen on
     * the device screen) is built on the cloud under the sensor, driving that outlet.
     */
    @Test
    public void constantHumidityDrivesTheChosenOutlet() throws Exception {
        Room room = Steps.home();
        String envMac = mac("00-12-4B-00-00-9A");
        String outletMac = mac("00-12-4B-00-00-AB");
        Steps.device(app, room, "env" + tag, "ENVIRONMENT", DeviceType.DEVICE_ENVIRONMENT, 0, envMac);
        Steps.device(app, room, "dryer" + tag, "OUTLET", DeviceType.getDeviceType("OUTLET"), 0, outletMac);
        Activity main = magicTab();
        Activity editor = add(main, R.id.magic_humidity, ConstantHumidityActivity.class);
        int idx = 0;
        List<Room> rooms = RoomManager.getInstance(app).getRooms();
        while (rooms.get(idx).getId() != room.getId()) idx++;
        pick(editor, R.id.room_layout, R.id.wheel, idx);
        pick(editor, R.id.humidity_layout, R.id.wheel, 60);
        time(editor, R.id.startTime_layout, 8, 0);
        time(editor, R.id.endTime_layout, 20, 0);
        editor.findViewById(R.id.outlet_layout).performClick();
        choose(editor, SelectHumidistatDeviceActivity.class, "dryer" + tag);
        ((ConstantHumidityActivity) editor).onSave(null);

        await("saved", editor::isFinishing);
        JSONObject rule = rule(2, envMac);
        assertEquals("08:00-20:00", rule.getString("time"));
        assertEquals(60, rule.getJSONObject("value").getIntValue("humidity"));
        assertEquals(outletMac, rule.getJSONObject("value").getJSONArray("device").getJSONObject(0).getString("mac"));
    }

    /**
     * The reminder takes the lights tapped on its screen, at most three: a fourth tap is
     * not kept.
     */
    @Test
    public void reminderKeepsAtMostThreeLights() throws Exception {
        Room room = Steps.home();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            names.add("lamp" + i + tag);
            Steps.device(app, room, names.get(i), "RGBLIGHT", 16, 0, mac("00-12-4B-00-00-BC"));
        }
        Activity main = magicTab();
        Activity editor = add(main, R.id.magic_notification, NotificationsActivity.class);
        await("reminder stored", () -> count("select count(*) from reminder") == 1);
        ListView list = (ListView) editor.findViewById(R.id.list);
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View v = list.getAdapter().getView(p, null, list);
            if (names.contains(((TextView) v.findViewById(R.id.text)).getText().toString())) {
                list.performItemClick(v, p, p);
            }
        }
        await("three lights kept", () -> count("select count(*) from rl_reminder_device") == 3);
        try { await("", () -> false); } catch (AssertionError settled) { }
        assertEquals(3, count("select count(*) from rl_reminder_device"));
        DbHelper.getInstance(app).getWritableDatabase().delete("reminder", null, null); // its items go with it
    }

    /**
     * An environment linkage "temperature between 30 and 35 runs a scene" refuses an upper
     * bound below the lower one (the side the app checks), and is built on the cloud under the
     * room's sensor with its scheme, logic, bounds and scene.
     */
    @Test
    public void environmentLinkageKeepsItsThresholdSide() throws Exception {
        Room room = Steps.home();
        String envMac = mac("00-12-4B-00-00-CD");
        Steps.device(app, room, "env" + tag, "ENVIRONMENT", DeviceType.DEVICE_ENVIRONMENT, 0, envMac);
        Scene scene = scene("Cool" + tag);
        Activity main = magicTab();
        Activity editor = add(main, R.id.magic_environment_helper, EnvironmentLinkageMagicActvity.class);
        List<Room> rooms = RoomManager.getInstance(app).getRooms();
        int at = 0;
        while (rooms.get(at).getId() != room.getId()) at++;
        pick(editor, R.id.room_layout, R.id.wheel, at);
        pick(editor, R.id.magic_temperature_layout, R.id.wheel, 0);
        pick(editor, R.id.magic_condition_layout, R.id.wheel, EnvironmentlinkageHelperUtil.logicList.indexOf("between"));
        time(editor, R.id.magic_value1_layout, 3, 0);
        time(editor, R.id.magic_value2_layout, 2, 5); // below the lower bound: refused
        assertEquals("", ((TextView) editor.findViewById(R.id.conditionValue2Tv)).getText().toString());
        time(editor, R.id.magic_value2_layout, 3, 5);
        time(editor, R.id.startTime_layout, 0, 0);
        time(editor, R.id.endTime_layout, 23, 59);
        pick(editor, R.id.scene_layout, R.id.wheel, sceneIndex(scene));
        ((Switch) editor.findViewById(R.id.openBtn)).setChecked(true);
        editor.findViewById(R.id.editBtn).performClick();

        await("saved", editor::isFinishing);
        JSONObject rule = rule(8, envMac);
        JSONObject v = rule.getJSONObject("value");
        assertEquals(1, v.getIntValue("scheme"));
        assertEquals("between", v.getString("logic"));
        assertEquals("30-35", v.getString("logicValue"));
        assertEquals(scene.getId(), v.getIntValue("sceneId"));
        assertEquals(1, rule.getIntValue("enable"));
    }

    /**
     * A PIR linkage (someone comes -> one scene, nobody for the chosen interval -> another)
     * is built on the cloud under the sensor with both scenes and the interval.
     */
    @Test
    public void pirLinkageRunsTheComingAndLeavingScenes() throws Exception {
        Room room = Steps.home();
        String pirMac = mac("00-12-4B-00-00-DE");
        Device pir = Steps.device(app, room, "pir" + tag, "PIR_SENSOR", DeviceType.getDeviceType("PIR_SENSOR"), 0, pirMac);
        Scene come = scene("Come" + tag);
        Scene gone = scene("Gone" + tag);
        Activity main = magicTab();
        Activity editor = add(main, R.id.magic_pir_linkage, PirLinkageMagicActivity.class);
        List<Device> pirs = RoomManager.getInstance(app).getDeviceByType("PIR"); // as the screen lists them
        int idx = 0;
        while (pirs.get(idx).getId() != pir.getId()) idx++;
        pick(editor, R.id.select_pir_layout, R.id.wheel, idx);
        time(editor, R.id.startTime_layout, 18, 0);
        time(editor, R.id.endTime_layout, 23, 0);
        pick(editor, R.id.come_scene_layout, R.id.wheel, sceneIndex(come));
        pick(editor, R.id.leave_scene_layout, R.id.wheel, sceneIndex(gone));
        pick(editor, R.id.set_scene_time, R.id.wheel, 1);
        ((Switch) editor.findViewById(R.id.openBtn)).setChecked(true);
        ((PirLinkageMagicActivity) editor).onSave(null);

        await("saved", editor::isFinishing);
        JSONObject rule = rule(7, pirMac);
        assertEquals("18:00-23:00", rule.getString("time"));
        JSONObject v = rule.getJSONObject("value");
        assertEquals(come.getId(), v.getIntValue("haveBodySceneId"));
        assertEquals(gone.getId(), v.getIntValue("nobodySceneId"));
        assertTrue(v.getIntValue("toNobodyTimeInterval") > 0);
    }

    /**
     * Constant temperature for a room with its sensor, IR air-conditioner and IR box
     * (26 degrees, 09:00-18:00) is built on the cloud under the sensor and kept in the DB.
     */
    @Test
    public void constantTemperatureKeepsTheRoomWithItsAirConditioner() throws Exception {
        Room room = Steps.home();
        String envMac = mac("00-12-4B-00-00-5B");
        Steps.device(app, room, "env" + tag, "ENVIRONMENT", DeviceType.DEVICE_ENVIRONMENT, 0, envMac);
        Steps.device(app, room, "ac" + tag, "KT", DeviceType.getDeviceType("KT"), 0, mac("IR-KT-00"));
        Steps.device(app, room, "irbox" + tag, "IRMOTE", DeviceType.DEVICE_IRMOTE, 0, mac("00-12-4B-00-00-6C"));
        Activity main = magicTab();
        Activity editor = add(main, R.id.magic_temperature, ConstantTemperatureActivity.class);
        List<Room> rooms = RoomManager.getInstance(app).getRooms();
        int idx = 0;
        while (rooms.get(idx).getId() != room.getId()) idx++;
        pick(editor, R.id.room_layout, R.id.wheel, idx);
        assertEquals("ac" + tag, ((TextView) editor.findViewById(R.id.device2)).getText().toString());
        pick(editor, R.id.temperature_layout, R.id.wheel, 26 - 16);
        time(editor, R.id.startTime_layout, 9, 0);
        time(editor, R.id.endTime_layout, 18, 0);
        ((Switch) editor.findViewById(R.id.openBtn)).setChecked(true);
        editor.findViewById(R.id.editBtn).performClick();

        await("saved", editor::isFinishing);
        JSONObject rule = rule(1, envMac);
        assertEquals("09:00-18:00", rule.getString("time"));
        assertEquals(26, rule.getIntValue("value"));
        assertEquals(room.getId(), rule.getIntValue("id"));
        assertEquals(1, rule.getIntValue("enable"));
        assertEquals(1, count("select count(*) from constantTemperature where roomId=? and temperature=26", "" + room.getId()));
    }

    /**
     * Two rooms' constant-temperature rules, both on and both kept by the cloud
     * (changed to 27 degrees from another phone), are asked for together when the list reconciles;
     * both take the cloud's copy and stay on.
     */
    @Test
    public void constantTemperatureOfTwoRoomsStaysOnWhenReconciled() throws Exception {
        magicTab();
        List<Integer> rooms = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Room room = Steps.home();
            String envMac = mac("00-12-4B-00-00-5C");
            Steps.device(app, room, "env" + i + tag, "ENVIRONMENT", DeviceType.DEVICE_ENVIRONMENT, 0, envMac);
            final ConstantTemperature ct = new ConstantTemperature();
            ct.setRoomId(room.getId());
            ct.setTemperature(26);
            ct.setStartTime("09:00");
            ct.setEndTime("18:00");
            ct.setTimeZone("GMT+01:00");
            ct.setStatus(1);
            ct.setServer("");
            JSONObject rule = new JSONObject();
            rule.put("deviceAddr", envMac);
            rule.put("id", room.getId());
            rule.put("time", "09:00-18:00");
            rule.put("value", 27);
            rule.put("enable", 1);
            rule.put("timeZone", "GMT+01:00");
            onCloud(rule.toJSONString(), 1);
            Steps.<ConstantTemperature>saved(h -> MagicManager.getInstance(app).addOrUpdateConstantTemperature(ct, h));
            rooms.add(room.getId());
        }
        app.sendBroadcast(new Intent("com.ixdelor.ui.scenechange")); // as a sync or a push tells the list

        String[] ids = {"" + rooms.get(0), "" + rooms.get(1)};
        String of = "select count(*) from constantTemperature where roomId in (?,?) and ";
        await("both reconciled (taken from the cloud or switched off)", () -> count(of + "(temperature=27 or status=2)", ids) == 2);
        assertEquals("rules at 27 degrees and on", 2, count(of + "temperature=27 and status=1", ids));
    }

    /**
     * "lock opened by user X -> run a scene" (the first button of the lock panel): the lock,
     * 08:00-20:00, the scene and user 7 picked on the id screens become a type-9 rule on the cloud
     * under the lock, and the helper in the DB.
     */
    @Test
    public void smartLockOpenedRunsTheChosenScene() throws Exception {
        Room room = Steps.home();
        String lockMac = mac("00-12-4B-00-00-4A");
        Device lock = Steps.device(app, room, "lock" + tag, "SMART_LOCK", DeviceType.getDeviceType("SMART_LOCK"), 0, lockMac);
        Scene scene = scene("Welcome" + tag);
        Activity main = magicTab();
        Activity editor = add(main, R.id.magic_lock_action, SmartLockLinkageMagicActivity.class);
        List<Device> locks = RoomManager.getInstance(app).getDeviceByType("SMART_LOCK");
        int idx = 0;
        while (locks.get(idx).getId() != lock.getId()) idx++;
        pick(editor, R.id.smartlock_layout, R.id.wheel, idx);
        await("lock's linkages loaded", () -> editor.findViewById(R.id.loading).getVisibility() == View.GONE);
        time(editor, R.id.startTime_layout, 8, 0);
        time(editor, R.id.endTime_layout, 20, 0);
        pick(editor, R.id.scene_layout, R.id.wheel, sceneIndex(scene));
        // user 7 of the lock (named on the lock screens) is appointed through the id screens
        final com.evsabex.ismartandroid2.model.UserIdNameModel anna = new com.evsabex.ismartandroid2.model.UserIdNameModel();
        anna.setDeviceAddr(lockMac);
        anna.setLockUserId("7");
        anna.setUserName("Anna");
        Steps.<com.evsabex.ismartandroid2.model.UserIdNameModel>saved(
                h -> com.evsabex.ismartandroid2.manager.DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(anna, h));
        editor.findViewById(R.id.appoint_user_layout).performClick();
        Activity ids = follow(editor, UserIdsConfigActivity.class);
        ids.findViewById(R.id.editBtn).performClick();
        Activity select = follow(ids, UserIdsSelectActivity.class);
        ListView users = (ListView) select.findViewById(R.id.ids_listview);
        await("lock users listed", () -> users.getCount() == 1);
        users.getAdapter().getView(0, null, users).findViewById(R.id.userid_layout).performClick();
        select.findViewById(R.id.backBtn).performClick();
        shadowOf(ids).receiveResult(shadowOf(ids).getNextStartedActivityForResult().intent,
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ids.findViewById(R.id.backBtn).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                shadowOf(ids).getResultCode(), shadowOf(ids).getResultIntent());
        assertEquals("1", ((TextView) editor.findViewById(R.id.user_number_tv)).getText().toString());
        // opened again, the id screen names user 7 once the lock's names are read, though its rows
        // were laid out before (the read waits behind one the test holds)
        final CountDownLatch held = new CountDownLatch(1);
        com.evsabex.ismartandroid2.manager.DeviceManager.getInstance().getAllSmartLockUserIDByDeviceAddr(lockMac, (m, e) -> {
            try {
                held.await(20, TimeUnit.SECONDS); // never holds the pool for good
            } catch (InterruptedException x) {
                throw new RuntimeException(x);
            }
        });
        editor.findViewById(R.id.appoint_user_layout).performClick();
        Activity again = follow(editor, UserIdsConfigActivity.class);
        ListView rows = (ListView) again.findViewById(R.id.ids_listview);
        await("rows laid out", () -> rows.getChildCount() == 2);
        held.countDown();
        await("user named", () -> "7(Anna)".equals(((TextView) rows.getChildAt(0).findViewById(R.id.id_tv)).getText().toString()));
        // a keyboard that composes words replaces the whole word with each key
        EditText typed = (EditText) rows.getChildAt(1).findViewById(R.id.id_et);
        typed.setText("1234567890");
        typed.getText().replace(0, 10, "12345678901");
        assertEquals("12345678901", typed.getText().toString());
        ((Switch) editor.findViewById(R.id.openBtn)).setChecked(true);
        editor.findViewById(R.id.editBtn).performClick();

        await("saved", editor::isFinishing);
        JSONObject rule = rule(9, lockMac);
        assertEquals("7", rule.getJSONObject("value").getString("userIds"));
        assertEquals("08:00-20:00", rule.getString("time"));
        assertEquals(scene.getId(), rule.getJSONObject("value").getIntValue("sceneId"));
        assertEquals(1, rule.getIntValue("enable"));
        assertEquals(1, count("select count(*) from smartLockMagicHelper where smartLockId=? and type=9", "" + lock.getId()));
    }
}
