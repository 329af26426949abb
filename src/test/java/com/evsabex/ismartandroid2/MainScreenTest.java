package com.evsabex.ismartandroid2;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.controlService.PublicNetworkService;
import com.evsabex.ismartandroid2.ui.activity.AboutActivity;
import com.evsabex.ismartandroid2.ui.activity.SyncActivity;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.ismartandroid2.ui.settings.DeviceManageActivity;
import com.evsabex.ismartandroid2.ui.settings.EditDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.EnviromentDataStandardActivity;
import com.evsabex.ismartandroid2.ui.settings.SettingItemActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;
import com.evsabex.ismartandroid2.ui.widge.StatusButton;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.sdk.ISmartManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's room pages and its Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static final String GW = "00-00-00-00-00-00-00-01"; // the gateway stand-in's MAC

    Application app;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sdcard();
        StandIns.network(android.net.ConnectivityManager.TYPE_WIFI);
    }

    // ------------------------------------------------------------------ shared steps

    /**
     * One external storage for the whole run, as on a phone: the one the room pages already keep
     * in a static (set when the class was first used in this JVM).
     */
    public static void sdcard() {
        try {
            java.lang.reflect.Field f = com.evsabex.ismartandroid2.ui.activity.room.LivingRoomFragment.class.getDeclaredField("path");
            f.setAccessible(true);
            String p = (String) f.get(null);
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                    java.nio.file.Paths.get(p.substring(0, p.indexOf("/iSmartAndroid/"))));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits up to 10 s; the condition is read once a turn, so a state seen true is not read again while it changes. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        boolean seen = done.getAsBoolean();
        for (int i = 0; i < 200 && !seen; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            seen = done.getAsBoolean();
        }
        assertTrue(what, seen);
    }

    static <T> void saved(java.util.function.Consumer<DataModifyHandler<T>> op) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        op.accept(new DataModifyHandler<T>() {
            @Override
            public void onResult(T obj, Exception e) {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** The stand-in's gateway, stored the way AssociateRoomActivity stores one, loaded and found on the LAN. */
    static Device gateway(final Context app) throws InterruptedException {
        final RoomManager rm = RoomManager.getInstance(app);
        if (storedGateway(rm) == null) {
            final Device gw = new Device("gw", DeviceType.getDeviceType("GATEWAY"), DeviceType.getDeviceVersion("GATEWAY", 1), GW);
            gw.setRctype("GATEWAY");
            MainScreenTest.<Device>saved(h -> rm.addGateway(gw, h));
        }
        ISmartManager.loadGateway(app);
        // a newly loaded gateway has no LAN address: its first poll fails (offline, broadcast
        // address), the next one finds it; the 10 s poll is ticked here
        for (int i = 0; i < 300 && NetworkServiceConnector.getInstance().getGatewayStatus(GW).getOnlineStatus() != 1; i++) {
            if (i % 20 == 0) {
                NetworkServiceConnector.getInstance().refreshGatewayStatus();
            }
            Thread.sleep(50);
        }
        assertEquals(1, NetworkServiceConnector.getInstance().getGatewayStatus(GW).getOnlineStatus());
        return storedGateway(rm);
    }

    static Device storedGateway(RoomManager rm) {
        for (com.ixdelor.ismartandroid2.model.GatewayInfo g : rm.getGateways()) {
            if (GW.equalsIgnoreCase(g.getDeviceInfo().getAddr())) {
                return g.getDeviceInfo();
            }
        }
        return null;
    }

    static Room room(Context app, String name, int boxId) throws InterruptedException {
        final Room room = new Room();
        room.setName(name);
        room.setImg("zq_house_setting_skin0");
        room.setBoxId(boxId);
        MainScreenTest.<Room>saved(h -> RoomManager.getInstance(app).addRoom(room, h));
        made.add(room.getId());
        return room;
    }

    /** An outlet (type 0x41) in the room, and the same outlet behind the gateway stand-in with byte 0 = state. */
    static Device outlet(Context app, Room room, String name, String mac, int state) throws InterruptedException {
        final Device d = new Device(name, 0x41, 0, mac);
        d.setRctype("OUTLET");
        MainScreenTest.<Device>saved(h -> room.addDevice(app, d, h));
        StandIns.gateway.addDevice(mac, 0x41, 0, new byte[]{(byte) state, 0, 0, 0});
        return d;
    }

    public static int index(Context app, Room room) {
        java.util.List<Room> rooms = RoomManager.getInstance(app).getRooms();
        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).getId() == room.getId()) {
                return i;
            }
        }
        return -1;
    }

    static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /** Rooms the tests made; removed again so the suite's other main screens see the rooms they expect. */
    static final java.util.List<Integer> made = new java.util.ArrayList<>();

    public static MainActivity main(Context app) {
        HomeContentfragment.roomFragments.clear(); // pages of main screens other tests left open, as a new process
        // the intent SplashActivity starts once it has the stored login
        org.robolectric.android.controller.ActivityController<MainActivity> c =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        opened.add(c);
        return c.get();
    }

    /** Closes the main screens a test opened (their room pages are shared through a static list). */
    @org.junit.After
    public void closeMain() {
        for (org.robolectric.android.controller.ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        opened.clear();
        RoomManager rm = RoomManager.getInstance(RuntimeEnvironment.getApplication());
        for (Integer id : made) {
            final Room r = rm.getRoomById(id);
            if (r != null) {
                for (final Device d : r.getAllDevice(RuntimeEnvironment.getApplication())) {
                    try {
                        MainScreenTest.<Device>saved(h -> r.removeDevice(RuntimeEnvironment.getApplication(), d, h));
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                try {
                    MainScreenTest.<Room>saved(h -> rm.deleteRoom(r, h));
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        made.clear();
    }

    /** Opens the Settings tab and taps the row with the given id; returns the screen it started. */
    static Intent settingsRow(MainActivity main, int row) throws InterruptedException {
        main.findViewById(R.id.radio_setting).performClick();
        ShadowLooper.idleMainLooper();
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the start itself opened
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static Activity start(Intent intent) throws Exception {
        return AppStart.start(intent);
    }

    public static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // and lay out what changed
    }

    public static StatusButton tile(View page, int index) {
        if (page instanceof StatusButton && Integer.valueOf(110 + index).equals(page.getTag()) && page.isShown()) {
            return (StatusButton) page;
        }
        if (page instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
                StatusButton b = tile(((ViewGroup) page).getChildAt(i), index);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Taps the right (or, for an earlier room, the left) third of the room title bar until the page of the given room is current. */
    public static void goToRoom(MainActivity main, Room room) throws InterruptedException {
        View indicator = main.findViewById(R.id.indicator);
        iSmartApplication isapp = (iSmartApplication) main.getApplication();
        int rooms = RoomManager.getInstance(main).getRooms().size();
        for (int i = 0; i < 2 * rooms + 10 && isapp.getCurrentRoom().getId() != room.getId(); i++) {
            boolean back = index(main, room) < index(main, isapp.getCurrentRoom());
            tap(indicator, back ? 5 : indicator.getWidth() - 5, indicator.getHeight() / 2f);
            View root = main.getWindow().getDecorView();
            android.graphics.Canvas canvas = new android.graphics.Canvas(
                    android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
            for (int f = 0; f < 60; f++) { // frames: the pager's smooth scroll runs as it is drawn
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                root.draw(canvas);
            }
        }
        assertEquals(room.getId(), isapp.getCurrentRoom().getId());
    }

    /** On the main screen, the room's page and a tap on its last tile, Add (RoomViewAdapter): the category grid's intent. */
    public static Intent addTile(MainActivity main, Room room) throws InterruptedException {
        goToRoom(main, room);
        com.evsabex.ismartandroid2.ui.activity.room.LivingRoomFragment page = HomeContentfragment.roomFragments.get(index(main, room));
        java.util.function.Supplier<StatusButton> add = () -> tile(page.getView(), ((com.evsabex.ismartandroid2.adapter.RoomViewAdapter)
                org.robolectric.util.ReflectionHelpers.getField(page, "adapter")).getCurrentRoomDevices().size() - 1);
        await("add tile", () -> add.get() != null);
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the start itself opened
        add.get().performClick();
        Intent grid = shadowOf(main).getNextStartedActivity();
        assertEquals(com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity.class.getName(), grid.getComponent().getClassName());
        return grid;
    }

    // ------------------------------------------------------------------ jobs

    /**
     * The tile of the room's first device shows the state, re-entering the main screen when it
     * does not (the room page polls its gateway at once on resume, otherwise every 10 s).
     */
    static void awaitTile(View page, boolean on) throws InterruptedException {
        for (int i = 0; i < 60 && !(tile(page, 0) != null && tile(page, 0).isHightLight() == on
                && !tile(page, 0).isLoading() && !tile(page, 0).isLeftIconShow()); i++) {
            if (i % 15 == 14) {
                opened.get(opened.size() - 1).pause().resume();
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(on, tile(page, 0).isHightLight());
        assertFalse(tile(page, 0).isLeftIconShow()); // not offline
    }

    /** A page per room, the tile shows the gateway's state and follows a pushed change; switch rooms. */
    @Test
    public void roomPagesShowLiveTilesAndSwitchRoom() throws Exception {
        String mac = "00-12-4B-00-00-00-41-30";
        Device gw = gateway(app);
        Room hall = room(app, "Hall30", gw.getId());
        Room den = room(app, "Den30", gw.getId());
        outlet(app, hall, "Lamp30", mac, 1);

        MainActivity main = main(app);
        assertEquals(RoomManager.getInstance(app).getRooms().size(), HomeContentfragment.roomFragments.size());
        goToRoom(main, hall);
        View hallPage = HomeContentfragment.roomFragments.get(index(app, hall)).getView();
        awaitTile(hallPage, true);
        AppStart.screenshot(main, "MainActivity-room");

        StandIns.gateway.pushStatus(mac, new byte[]{2, 0, 0, 0}); // switched off at the device
        NetworkServiceConnector.getInstance().refreshGatewayStatus(); // the gateway poll's 10 s tick
        awaitTile(hallPage, false);

        goToRoom(main, den); // the current room follows the page
        assertEquals(index(app, den), ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        AppStart.screenshot(main, "MainActivity-room2");
    }

    /** A tap on a wall switch's second road tile switches that road on at the gateway and the tile shows it; a long press switches it off. */
    @Test
    public void wallSwitchTileTogglesRoad() throws Exception {
        String mac = "00-12-4B-00-00-00-1E-38";
        Device gw = gateway(app);
        Room hall = room(app, "Hall38", gw.getId());
        final Device sw = new Device("Hall38&&Porch38", DeviceType.getDeviceType("WallSwitch2"), 0, mac);
        sw.setRctype("WallSwitch2");
        MainScreenTest.<Device>saved(h -> hall.addDevice(app, sw, h));
        StandIns.gateway.addDevice(mac, sw.getDevicetype(), 0, null);
        MainActivity main = main(app);
        goToRoom(main, hall);
        View page = HomeContentfragment.roomFragments.get(index(app, hall)).getView();
        await("tiles", () -> tile(page, 1) != null);

        tile(page, 1).performClick();
        await("road 2 on", () -> StandIns.gateway.getState(mac)[1] == 1 && tile(page, 1).isHightLight());
        assertEquals(2, StandIns.gateway.getState(mac)[0]); // road 1 untouched
        assertFalse(tile(page, 0).isHightLight());
        tile(page, 1).performLongClick();
        await("road 2 off", () -> StandIns.gateway.getState(mac)[1] == 2 && !tile(page, 1).isHightLight());
    }

    /**
     * Off Wi-Fi: the app runs on Wi-Fi and the phone moves to mobile data; the room page
     * turns its gateway remote (learned from the cloud's control server) and a light tile's long
     * press switches the light through the control server; a room on a gateway no control server
     * reaches shows it offline. Back on Wi-Fi the gateway is local again.
     */
    @Test
    public void offWifiRoomPageShowsRemoteAndSwitchesThroughControlServer() throws Exception {
        String mac = "00-12-4B-00-00-00-10-19", away = "00-00-00-00-00-00-00-02";
        Device gw = gateway(app);
        final RoomManager rm = RoomManager.getInstance(app);
        if (rm.searchDevice(away) == null) {
            final Device other = new Device("gw2", DeviceType.getDeviceType("GATEWAY"), DeviceType.getDeviceVersion("GATEWAY", 1), away);
            other.setRctype("GATEWAY");
            MainScreenTest.<Device>saved(h -> rm.addGateway(other, h));
        }
        Room hall = room(app, "Hall19", gw.getId());
        Room shed = room(app, "Shed19", rm.searchDevice(away).getId());
        final Device light = new Device("Light19", 16, 0, mac);
        light.setRctype("RGBLIGHT");
        MainScreenTest.<Device>saved(h -> hall.addDevice(app, light, h));
        StandIns.gateway.addDevice(mac, 16, 0, null);

        org.robolectric.android.controller.ServiceController<PublicNetworkService> service = null;
        try {
            ISmartManager.loadGateway(app);
            MainActivity main = main(app);
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) // as Android runs what the main screen starts
                if (PublicNetworkService.class.getName().equals(i.getComponent().getClassName()))
                    service = Robolectric.buildService(PublicNetworkService.class, i).create().startCommand(0, 1);
            goToRoom(main, hall);
            View page = HomeContentfragment.roomFragments.get(index(app, hall)).getView();
            TextView badge = page.findViewById(R.id.box_state);
            await("local", () -> app.getString(R.string.zq_local1).equals(badge.getText().toString()));

            StandIns.network(ConnectivityManager.TYPE_MOBILE);
            await("remote", () -> app.getString(R.string.zq_remote).equals(badge.getText().toString()) && tile(page, 0) != null);
            int from = StandIns.gateway.getReceived().size();
            tile(page, 0).performLongClick();
            await("light on", () -> StandIns.gateway.getState(mac)[0] == 1);
            assertTrue(StandIns.gateway.getReceived().stream().skip(from).filter(f -> f.func == 0x01).allMatch(f -> f.relayed));

            goToRoom(main, shed);
            View shedPage = HomeContentfragment.roomFragments.get(index(app, shed)).getView();
            await("offline", () -> app.getString(R.string.zq_offline).equals(((TextView) shedPage.findViewById(R.id.box_state)).getText().toString()));

            StandIns.network(ConnectivityManager.TYPE_WIFI);
            goToRoom(main, hall);
            await("local again", () -> app.getString(R.string.zq_local1).equals(badge.getText().toString()));
        } finally {
            if (service != null)
                service.destroy();
            NetworkServiceConnector.getInstance().clearGateway(); // the next start finds its gateways anew
        }
    }

    /** Changed local data brings the upload prompt at start, whose "sync" opens SyncActivity; unchanged data does not. */
    @Test
    public void startPromptsUploadOfLocalChanges() throws Exception {
        SharedPreferences config = app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        config.edit().putBoolean("localDataChanged", false).commit();
        main(app);
        assertNull(ShadowDialog.getLatestDialog());

        config.edit().putBoolean("localDataChanged", true).commit();
        MainActivity main = main(app);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomerDialog && dialog.isShowing());
        assertEquals(main.getString(R.string.local_data_modified),
                ((android.widget.TextView) dialog.findViewById(R.id.tip_text)).getText().toString());
        dialog.findViewById(R.id.btn_sure).performClick();
        Intent sync = shadowOf(main).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), sync.getComponent().getClassName());
        assertTrue(sync.getBooleanExtra("startNow", false));
    }

    /** Settings -> About shows the version. */
    @Test
    public void aboutShowsVersion() throws Exception {
        Intent about = settingsRow(main(app), R.id.about_layout);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Activity screen = start(about);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertTrue(AppStart.texts(screen).toString(), AppStart.texts(screen).get(0).startsWith(version));
    }

    /** Settings -> setting row: the vibration and shake switches and the environment data standard are stored. */
    @Test
    public void settingItemsAreStored() throws Exception {
        // SettingFragment hides this row (setting_layout GONE) but keeps its listener
        Intent items = settingsRow(main(app), R.id.setting_layout);
        assertEquals(SettingItemActivity.class.getName(), items.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<SettingItemActivity> c =
                Robolectric.buildActivity(SettingItemActivity.class, items).setup();
        SettingItemActivity screen = c.get();
        SharedPreferences config = app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        tap(screen.findViewById(R.id.vibratorBtn), 1, 1);
        tap(screen.findViewById(R.id.shakeBtn), 1, 1);
        assertTrue(config.getBoolean("vibrator", false)); // stored as "disabled"
        assertTrue(config.getBoolean("shake", false));
        assertFalse(((iSmartApplication) app).enableVibrator);
        tap(screen.findViewById(R.id.vibratorBtn), 1, 1);
        assertFalse(config.getBoolean("vibrator", true));

        screen.findViewById(R.id.enviroment_data_choose).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EnviromentDataStandardActivity.class.getName(), next.getComponent().getClassName());
        Activity standard = start(next);
        ListView list = (ListView) standard.findViewById(R.id.enviroment_standard_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, config.getInt("EnviromentDataStandard", 0));
        assertTrue(standard.isFinishing());
        c.pause().resume();
        String[] names = app.getResources().getStringArray(R.array.enviroment_standard_array);
        assertTrue(AppStart.texts(screen).contains(names[1]));
    }

    /** Settings -> my devices lists each room with its devices; a device's settings icon opens its settings. */
    @Test
    public void myDevicesPerRoomOpenSettings() throws Exception {
        Room room = room(app, "Study39", 0);
        Device lamp = outlet(app, room, "Lamp39", "00-12-4B-00-00-00-41-39", 2);
        Intent manage = settingsRow(main(app), R.id.redbox_layout);
        assertEquals(DeviceManageActivity.class.getName(), manage.getComponent().getClassName());
        Activity screen = start(manage);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        View row = null;
        for (int i = 0; i < 200 && row == null; i++) { // scroll until the row is laid out
            for (int c = 0; c < list.getChildCount(); c++) {
                if (AppStart.texts(screen).contains("Lamp39") && list.getChildAt(c).findViewById(R.id.text) != null
                        && "Lamp39".contentEquals(((android.widget.TextView) list.getChildAt(c).findViewById(R.id.text)).getText())) {
                    row = list.getChildAt(c);
                }
            }
            if (row == null) {
                list.setSelection(i);
                ShadowLooper.idleMainLooper();
                list.layout(0, 0, list.getWidth(), list.getHeight());
            }
        }
        assertNotNull(row);
        assertTrue(AppStart.texts(screen).contains("Study39"));
        row.findViewById(R.id.modify).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditDeviceActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(lamp.getId(), ((Device) edit.getSerializableExtra("DeviceData")).getId());
    }
}
