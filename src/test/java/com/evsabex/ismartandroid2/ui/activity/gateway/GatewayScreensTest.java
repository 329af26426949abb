package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.adapter.GridItem;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.ui.Steps;
import com.evsabex.ismartandroid2.ui.activity.magic.MagicScreensTest;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.DeviceManageActivity;
import com.evsabex.ismartandroid2.ui.settings.EditDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;
import com.evsabex.stub.CloudOta;
import com.evsabex.stub.FirmwareUpgradeBehaviour;
import com.evsabex.stub.GatewayWebStandIn;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.sdk.ISmartManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import static com.evsabex.ismartandroid2.ui.Steps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gateway screens against the gateway's UDP, web (:81) and TCP sync (:6004) stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GatewayScreensTest {

    private static Room room; // one room on the stand-in's gateway for the whole class
    private static Device box; // the intel box of the hub tests
    private RoomManager rooms;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    @AfterClass
    public static void offLan() throws Exception {
        StandIns.gateway.removeGateway(StandIns.INTEL_BOX); // later searches find the plain gateway first again
        Steps.forgetGateway(StandIns.INTEL_BOX);
        Steps.forgetGateway("00-00-00-00-00-00-00-17"); // the gateway added from its QR code, on no LAN
    }

    @Before
    public void home() throws Exception {
        rooms = RoomManager.getInstance(RuntimeEnvironment.getApplication());
        if (room == null) {
            room = Steps.home();
            return;
        }
        // each test has a new Application: the gateway is loaded and found again, as Steps.home does
        StandIns.network(android.net.ConnectivityManager.TYPE_WIFI);
        ISmartManager.loadGateway(RuntimeEnvironment.getApplication());
        await("gateway local", () -> NetworkServiceConnector.getInstance().getGatewayStatus(Steps.GW).getOnlineStatus() == 1);
        ((iSmartApplication) RuntimeEnvironment.getApplication()).setCurrentRoom(room);
    }

    /** The row view of a device on the "my devices" screen, bound as the list binds it. */
    private static View row(Activity manage, Device d) {
        ListAdapter adapter = ((ListView) manage.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof Device && ((Device) adapter.getItem(i)).getId() == d.getId())
                return adapter.getView(i, null, (ListView) manage.findViewById(android.R.id.list));
        throw new AssertionError(d.getName() + " not listed");
    }

    /** A new room bound to no gateway, which the next gateway added is offered. */
    private Room freeRoom(String name) throws InterruptedException {
        final Room free = new Room();
        free.setName(name);
        free.setImg("zq_house_setting_skin0");
        Steps.<Room>saved(h -> rooms.addRoom(free, h));
        return free;
    }

    /** Waits until from has started the screen (skipping the others it starts), failing if a gateway is offered for adding instead. */
    private static Intent next(Activity from, Class<? extends Activity> screen) throws InterruptedException {
        final Intent[] found = new Intent[1];
        await(screen.getSimpleName(), () -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
                if (name.equals(screen.getName()))
                    found[0] = i;
                else
                    assertNotEquals("offered for adding", AddBoxActivity.class.getName(), name);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * From the start: an intel box put on the LAN is offered by the first search of the main screen that the
     * launcher opens (stored log-in), named, bound to the free rooms (and to last, another gateway's room, touched and
     * confirmed) by a touch on Enter, and stored.
     */
    private static Device addFromMainScreen(String mac, String name, Room last) throws Exception {
        StandIns.gateway.addGateway(mac, 0x30);
        if (StandIns.cloud.account("gateways1") == null)
            StandIns.cloud.addAccount("gateways1", "gateways1@example.com", "secret1");
        RuntimeEnvironment.getApplication().getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit()
                .putString("login_name", "gateways1").putString("login_password", "secret1").commit();
        Activity splash = AppStart.start(AppStart.launcherIntent());
        await("main screen", () -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the splash shows for a second
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        try {
            Intent offer = next(main.get(), AddBoxActivity.class);
            assertEquals(mac, offer.getStringExtra("gateaddr"));
            Activity add = AppStart.start(offer);
            type(add, R.id.box_name_edit, name);
            add.findViewById(R.id.next_btn).performClick();
            final Activity bind = AppStart.start(next(add, AssociateRoomActivity.class));
            TextView enter = bind.findViewById(R.id.enter_btn);
            assertEquals(bind.getString(R.string.bind_enter), enter.getText().toString()); // the free rooms start chosen
            if (last != null) {
                GridView grid = bind.findViewById(R.id.gridview);
                int at = rooms().getRooms().size() - 1;
                assertEquals(last.getName(), ((GridItem) grid.getItemAtPosition(at)).getGridViewItemTitle());
                View cell = grid.getChildAt(at);
                cell.requestRectangleOnScreen(new android.graphics.Rect(0, 0, cell.getWidth(), cell.getHeight()), true); // scrolled to, as a finger does
                MagicScreensTest.touch(bind, cell);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the grid clicks once the cell's pressed state is shown
                shadowOf(bind).receiveResult(next(bind, DelDialog.class), DelDialog.RESULTCODE, new Intent());
            }
            MagicScreensTest.touch(bind, enter);
            await("stored", () -> rooms().searchDevice(mac) != null);
            await("main screen", bind::isFinishing);
            add.finish();
        } finally {
            main.pause().stop().destroy();
        }
        return rooms().searchDevice(mac);
    }

    private static RoomManager rooms() {
        return RoomManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The gateway settings hub, opened from the box's settings icon on "my devices". */
    private static Activity hub(Device box) throws Exception {
        // the hub logs in only to a gateway answering on the LAN, which a box just added or loaded again does after its first query
        await("box on the LAN", () -> NetworkServiceConnector.getInstance().getGatewayStatus(box.getAddr()).getOnlineStatus() == 1);
        Activity manage = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), DeviceManageActivity.class));
        row(manage, box).findViewById(R.id.modify).performClick();
        Activity hub = AppStart.start(next(manage, GatewaySettingActivity.class));
        manage.finish();
        return hub;
    }

    /** The hub of the intel box the hub tests share, added from the main screen the first time. */
    private static Activity gatewaySettings() throws Exception {
        if (box == null)
            box = addFromMainScreen(StandIns.INTEL_BOX, "Intel box", null);
        return hub(box);
    }

    /** Types the password into the log-in dialog the hub shows and confirms it. */
    private static void logIn(Activity hub, String password) {
        hub.findViewById(R.id.login_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.gateway_passward)).setText(password);
        dialog.findViewById(R.id.loginBtn).performClick();
    }

    /** The hub, logged in with the admin password the gateway has now. */
    private static Activity loggedIn() throws Exception {
        return loggedIn(gatewaySettings());
    }

    private static Activity loggedIn(final Activity hub) throws Exception {
        final TextView status = hub.findViewById(R.id.gateway_login_status);
        // A hub that kept a password logs in by itself as it opens; a tap on the button before that ends would log out.
        await("log-in settled", () -> !hub.getString(R.string.gateway_logining).equals(status.getText().toString()));
        if (!hub.getString(R.string.gateway_logined).equals(status.getText().toString()))
            logIn(hub, StandIns.gatewayWeb.password);
        await("logged in", () -> hub.getString(R.string.gateway_logined).equals(status.getText().toString()));
        return hub;
    }

    /** Taps a row and starts the screen it asked for. */
    private static Activity open(Activity from, int row) throws Exception {
        from.findViewById(row).performClick();
        return AppStart.start(shadowOf(from).getNextStartedActivity());
    }

    /** A tap on the custom switch: it toggles on release. */
    private static void toggle(View widget) {
        widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for the toast while the screens' clock runs: a reply may come after the test's idleFor, and the step it posts with a delay still runs. */
    private static void awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** "my devices" → settings of a device → a new name saved; a name another device has is refused. */
    @Test
    public void renameDevice() throws Exception {
        Device lamp = Steps.device(RuntimeEnvironment.getApplication(), room, "Lamp 27", "OUTLET", DeviceType.getDeviceType("OUTLET"), 0, "00-12-4B-00-00-00-27-01");
        Steps.device(RuntimeEnvironment.getApplication(), room, "Fan 27", "OUTLET", DeviceType.getDeviceType("OUTLET"), 0, "00-12-4B-00-00-00-27-02");
        Activity manage = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), DeviceManageActivity.class));
        row(manage, lamp).findViewById(R.id.modify).performClick();
        Activity edit = AppStart.start(shadowOf(manage).getNextStartedActivity());
        assertTrue(edit instanceof EditDeviceActivity);
        EditText name = edit.findViewById(R.id.device_name_1);
        shadowOf(edit).setCurrentFocus(name); // the field the user typed in

        name.setText("fan 27");
        edit.findViewById(R.id.editBtn).performClick();
        assertEquals(edit.getString(R.string.same_device), ShadowToast.getTextOfLatestToast());
        name.setText("Desk lamp");
        edit.findViewById(R.id.editBtn).performClick();

        await("renamed", () -> "Desk lamp".equals(rooms.searchDevice(lamp.getId()).getName()));
        await("closed", edit::isFinishing);
        manage.finish();
    }

    /** Deleting a gateway on "my devices" removes it, unbinds its rooms and stops tracking it; deleting a device removes it. */
    @Test
    public void deleteGatewayAndDevice() throws Exception {
        final String mac = "00-00-00-00-00-00-00-29";
        final Device gw = new Device("gw 29", 0, DeviceType.getDeviceVersion("GATEWAY", 1), mac);
        gw.setRctype("GATEWAY");
        Steps.<Device>saved(h -> rooms.addGateway(gw, h));
        final Room bound = new Room();
        bound.setName("Room 29");
        bound.setImg("zq_house_setting_skin0");
        bound.setBoxId(rooms.searchDevice(mac).getId());
        Steps.<Room>saved(h -> rooms.addRoom(bound, h));
        NetworkServiceConnector.getInstance().addGateway(mac);
        Device lamp = Steps.device(RuntimeEnvironment.getApplication(), bound, "Lamp 29", "OUTLET", DeviceType.getDeviceType("OUTLET"), 0, "00-12-4B-00-00-00-29-01");
        Activity manage = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), DeviceManageActivity.class));

        row(manage, rooms.searchDevice(mac)).findViewById(R.id.delete_device).performClick();

        await("gateway deleted", () -> rooms.searchDevice(mac) == null);
        await("room unbound", () -> rooms.getRoomById(bound.getId()).getBoxId() == 0);
        assertNull(NetworkServiceConnector.getInstance().getGatewayStatus(mac));
        assertNotNull("its devices stay", rooms.searchDevice(lamp.getId()));
        assertNotNull("other gateways stay", rooms.searchDevice(Steps.GW));

        row(manage, lamp).findViewById(R.id.delete_device).performClick();
        await("device deleted", () -> rooms.searchDevice(lamp.getId()) == null);
        manage.finish();
    }

    /** A wrong admin password is refused with the gateway's message; the right one logs in and is kept. */
    @Test
    public void adminLogIn() throws Exception {
        Activity hub = gatewaySettings();
        final TextView status = hub.findViewById(R.id.gateway_login_status);
        assertEquals(hub.getString(R.string.gateway_unlogin), status.getText().toString());

        logIn(hub, "wrong");
        await("refused", () -> GatewayWebStandIn.ERR_PASSWORD.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(hub.getString(R.string.gateway_unlogin), status.getText().toString());

        logIn(hub, StandIns.gatewayWeb.password);
        await("logged in", () -> hub.getString(R.string.gateway_logined).equals(status.getText().toString()));
        assertEquals(StandIns.gatewayWeb.password, hub.getSharedPreferences("CONFIG", 0).getString("gateway_login_password" + StandIns.INTEL_BOX, null));
        hub.finish();
    }

    /** Static Ethernet settings an invalid address is in are refused (nothing kept); valid ones are kept and the app logs in again. */
    @Test
    public void ethernetStaticIp() throws Exception {
        Activity hub = loggedIn();
        final Activity eth = open(hub, R.id.ethernet_layout);
        await("status shown", () -> eth.findViewById(R.id.ip_show_layout).getVisibility() == View.VISIBLE);
        GatewayWebStandIn.Net wired = StandIns.gatewayWeb.net("Wired");
        String before = wired.ip;
        toggle(eth.findViewById(R.id.openBtn)); // DHCP off
        type(eth, R.id.subnet_mask_et, "255.255.255.0");
        type(eth, R.id.router_et, "192.168.1.1");
        type(eth, R.id.preferred_dns_et, "8.8.8.8");
        type(eth, R.id.alternative_dns_et, "");

        type(eth, R.id.ip_adrress_et, "192.168.1.300");
        eth.findViewById(R.id.renew_lease_btn).performClick();
        awaitToast(GatewayWebStandIn.ERR_INVALID);
        assertTrue(wired.dhcp);
        assertEquals(before, wired.ip);

        type(eth, R.id.ip_adrress_et, "192.168.1.50");
        eth.findViewById(R.id.renew_lease_btn).performClick();
        await("kept", () -> "192.168.1.50".equals(wired.ip) && "8.8.8.8".equals(wired.dns1));
        assertFalse(wired.dhcp);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the screen logs in again after 4 s
        awaitToast(eth.getString(R.string.gateway_network_settings_success));
        eth.finish();
        hub.finish();
    }

    /** System → password: a wrong old password is refused with the gateway's message; the new one replaces it and is kept for the next log-in. */
    @Test
    public void changeAdminPassword() throws Exception {
        Activity hub = loggedIn();
        Activity system = open(hub, R.id.system_layout);
        Activity reset = open(system, R.id.gateway_password_layout);
        String old = StandIns.gatewayWeb.password;
        shadowOf(reset).setCurrentFocus(reset.findViewById(R.id.reset_password));
        type(reset, R.id.reset_old_password, "not" + old);
        type(reset, R.id.reset_password, "secret24");
        type(reset, R.id.reset_pass_again, "secret24");
        assertTrue(reset.findViewById(R.id.ok).isClickable());

        reset.findViewById(R.id.ok).performClick();
        awaitToast(GatewayWebStandIn.ERR_PASSWORD);
        assertEquals(old, StandIns.gatewayWeb.password);

        type(reset, R.id.reset_old_password, old);
        reset.findViewById(R.id.ok).performClick();
        await("changed", () -> "secret24".equals(StandIns.gatewayWeb.password));
        await("closed", reset::isFinishing);
        assertEquals("secret24", reset.getSharedPreferences("CONFIG", 0).getString("gateway_login_password" + StandIns.INTEL_BOX, null));
        system.finish();
        hub.finish();
    }

    /** System → date and time: the gateway's time shown; automatic time off and another time zone picked are saved. */
    @Test
    public void dateTimeAndZone() throws Exception {
        Activity hub = loggedIn();
        Activity system = open(hub, R.id.system_layout);
        final Activity time = open(system, R.id.data_time_layout);
        final TextView shown = time.findViewById(R.id.data_time_tv);
        await("time shown", () -> shown.getText().length() > 0);
        assertEquals(StandIns.gatewayWeb.dateTime, shown.getText().toString());

        toggle(time.findViewById(R.id.openBtn)); // automatic time off
        time.findViewById(R.id.time_zone_layout).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        WheelView wheel = popup.findViewById(R.id.wheel);
        wheel.setCurrentItem(3);
        popup.findViewById(R.id.save_btn).performClick();
        String zone = ((TextView) time.findViewById(R.id.time_zone_text)).getText().toString();
        assertEquals(time.getResources().getStringArray(R.array.time_zone_id)[3], zone);
        time.findViewById(R.id.renew_lease_btn).performClick();

        await("saved", () -> StandIns.gatewayWeb.timeAuto == 0 && zone.equals(StandIns.gatewayWeb.timeZone));
        time.finish();
        system.finish();
        hub.finish();
    }

    /** The sync row pushes the account name and the configuration over TCP; the screen reports success. */
    @Test
    public void syncConfiguration() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("CONFIG", 0).edit().putString("login_name", "user26").commit();
        Activity hub = gatewaySettings();
        Activity sync = open(hub, R.id.sync_data_layout);
        int from = StandIns.gatewaySync.getReceived().size();

        sync.findViewById(R.id.sysGatewayBtn).performClick();

        awaitToast(sync.getString(R.string.sync_success));
        assertEquals(from + 1, StandIns.gatewaySync.getReceived().size());
        JSONObject pushed = new JSONObject(StandIns.gatewaySync.getReceived().get(from));
        assertEquals("user26", pushed.getString("userName"));
        assertTrue(pushed.getString("value"), pushed.getString("value").contains(room.getName()));
        sync.finish();
        hub.finish();
    }

    /** Rule: a gateway that takes the configuration and never answers fails the sync in time, and the next sync goes through. */
    @Test
    public void syncWithoutAnswerFails() throws Exception {
        Activity hub = gatewaySettings();
        Activity sync = open(hub, R.id.sync_data_layout);
        StandIns.gatewaySync.silent = true;
        try {
            sync.findViewById(R.id.sysGatewayBtn).performClick();
            String error = sync.getString(R.string.sync_error);
            for (int i = 0; i < 600 && !error.equals(ShadowToast.getTextOfLatestToast()); i++) { // the phone waits 15 s
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(error, ShadowToast.getTextOfLatestToast());
        } finally {
            StandIns.gatewaySync.silent = false;
        }
        sync.findViewById(R.id.sysGatewayBtn).performClick();
        awaitToast(sync.getString(R.string.sync_success));
        sync.finish();
        hub.finish();
    }

    /** Wi-Fi → the networks the gateway scanned are listed; joining one sends its name and password; the joined network takes a static IP. */
    @Test
    public void joinWifi() throws Exception {
        Activity hub = loggedIn();
        final Activity wifi = open(hub, R.id.wifi_layout);
        final ListView list = wifi.findViewById(R.id.zq_gateway_wifi_list);
        await("networks listed", () -> list.getCount() == StandIns.gatewayWeb.nearby.size());

        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.gateway_passward)).setText("wifi-pass21");
        dialog.findViewById(R.id.loginBtn).performClick();

        await("joined", () -> "wifi-pass21".equals(StandIns.gatewayWeb.wifiPassword));
        assertEquals(StandIns.gatewayWeb.nearby.values().iterator().next(), StandIns.gatewayWeb.wifiSsid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        awaitToast(wifi.getString(R.string.connect_wifi_remind));
        assertTrue(wifi.isFinishing());

        // the joined network's row → its IP settings: a static address is kept
        final Activity again = open(hub, R.id.wifi_layout);
        final TextView joined = again.findViewById(R.id.connect_wifi_name_tv);
        await("joined shown", () -> StandIns.gatewayWeb.wifiSsid.equals(joined.getText().toString()));
        final Activity net = open(again, R.id.connect_wifi_layout);
        final GatewayWebStandIn.Net wlan = StandIns.gatewayWeb.net(StandIns.gatewayWeb.wifiSsidValue);
        await("status shown", () -> wlan.ip.equals(((TextView) net.findViewById(R.id.ip_adrress_et)).getText().toString()));
        toggle(net.findViewById(R.id.openBtn)); // DHCP off
        type(net, R.id.ip_adrress_et, "192.168.1.21");
        net.findViewById(R.id.renew_lease_btn).performClick();
        await("kept", () -> "192.168.1.21".equals(wlan.ip) && !wlan.dhcp);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the screen logs in again after 4 s
        awaitToast(net.getString(R.string.gateway_network_settings_success));
        net.finish();
        again.finish();
        hub.finish();
    }

    /** A network's row tapped and its dialog cancelled, then another's row: the second is joined. */
    @Test
    public void joinWifiSecondRowTapped() throws Exception {
        synchronized (StandIns.gatewayWeb) {
            StandIns.gatewayWeb.nearby.put("73686f70", "shop"); // a third network, listed last; gone again after the test
        }
        try {
            Activity hub = loggedIn();
            final Activity wifi = open(hub, R.id.wifi_layout);
            final ListView list = wifi.findViewById(R.id.zq_gateway_wifi_list);
            await("networks listed", () -> list.getCount() >= 2);

            list.performItemClick(null, 0, 0);
            ShadowDialog.getLatestDialog().cancel();
            ShadowLooper.idleMainLooper();
            list.performItemClick(null, list.getCount() - 1, list.getCount() - 1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.gateway_passward)).setText("wifi-pass-shop");
            dialog.findViewById(R.id.loginBtn).performClick();

            await("joined", () -> "wifi-pass-shop".equals(StandIns.gatewayWeb.wifiPassword));
            assertEquals("shop", StandIns.gatewayWeb.wifiSsid);
            wifi.finish();
            hub.finish();
        } finally {
            synchronized (StandIns.gatewayWeb) {
                StandIns.gatewayWeb.nearby.remove("73686f70");
            }
        }
    }

    /** System → the cloud's newer build is offered; the update runs on the gateway, which then reboots; a confirmed factory reset clears the kept password. */
    @Test
    public void firmwareUpdateAndFactoryReset() throws Exception {
        StandIns.cloudOta.publish("0", new CloudOta.Release("2.0.25", StandIns.gatewayWeb.build + 1,
                "http://127.0.0.1/fw-2.0.25.bin", "fixes", "fixes"));
        int reboots = StandIns.gatewayWeb.reboots;
        Activity hub = loggedIn();
        final Activity system = open(hub, R.id.system_layout);
        await("update offered", () -> system.findViewById(R.id.update_status_iv).getVisibility() == View.VISIBLE);

        final Activity update = open(system, R.id.manual_update_layout);
        assertEquals("2.0.25", ((TextView) update.findViewById(R.id.last_ver_tv)).getText().toString());
        update.findViewById(R.id.download_update_btn).performClick();
        await("updated", () -> "2.0.25".equals(StandIns.gatewayWeb.firmware));
        assertEquals("http://127.0.0.1/fw-2.0.25.bin", StandIns.gatewayWeb.upgradeUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the screen reads the status after 10 s
        awaitToast(update.getString(R.string.restart_gateway_success));
        assertEquals(reboots + 1, StandIns.gatewayWeb.reboots);
        assertTrue(update.isFinishing());

        system.finish();
        hub.finish();
        int resets = StandIns.gatewayWeb.factoryResets;
        StandIns.gatewayWeb.password = "kept25";
        hub = loggedIn(); // the reboot ended the session
        final Activity again = open(hub, R.id.system_layout);
        again.findViewById(R.id.restore_system_layout).performClick();
        Intent confirm = shadowOf(again).getNextStartedActivity();
        assertEquals(DelDialog.class.getName(), confirm.getComponent().getClassName());
        shadowOf(again).receiveResult(confirm, DelDialog.RESULTCODE, null);
        await("reset", () -> StandIns.gatewayWeb.factoryResets == resets + 1
                && GatewayWebStandIn.DEFAULT_PASSWORD.equals(StandIns.gatewayWeb.password));
        await("closed", again::isFinishing);
        assertEquals("", again.getSharedPreferences("CONFIG", 0).getString("gateway_login_password" + StandIns.INTEL_BOX, null));
        hub.finish();
    }

    /**
     * From the start, at the start's window: an intel box on the LAN, not yet added, is offered by the main screen: named,
     * bound to a free room and to the last room, another gateway's, touched and confirmed, stored as an intel box found on the
     * LAN, its hub opens from "my devices" and logs in; once added, a search offers nothing.
     */
    @Test
    public void intelBoxFoundOnLan() throws Exception {
        final String mac = "00-00-00-00-00-00-00-18";
        final Room free = freeRoom("Room 18");
        while (rooms.getRooms().size() < 6)
            freeRoom("Room 18 " + rooms.getRooms().size()); // as many rooms as the start's four and two of one's own: the last lies below the window
        final Room moved = freeRoom("Room 18 moved");
        moved.setBoxId(room.getBoxId());
        Steps.<Room>saved(h -> moved.update(RuntimeEnvironment.getApplication(), h));
        try {
            Device added = addFromMainScreen(mac, "Box 18", moved);

            assertEquals("GATEWAY_INTEL_BOX", added.getRctype());
            assertEquals(added.getId(), rooms.getRoomById(free.getId()).getBoxId());
            assertEquals(added.getId(), rooms.getRoomById(moved.getId()).getBoxId());
            assertEquals("127.0.0.1", NetworkServiceConnector.getInstance().getGatewayStatus(mac).getLocalIP());
            loggedIn(hub(added)).finish();

            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            try {
                main.get().findViewById(R.id.radio_setting).performClick();
                main.get().findViewById(R.id.network_search_layout).performClick();
                assertEquals(main.get().getString(R.string.no_check_network), next(main.get(), CustomDialog.class).getStringExtra("replaceTip"));
            } finally {
                main.pause().stop().destroy();
            }
            Activity manage = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), DeviceManageActivity.class));
            row(manage, added).findViewById(R.id.delete_device).performClick(); // not left for later tests to poll
            await("deleted", () -> rooms.searchDevice(mac) == null);
            manage.finish();
        } finally {
            StandIns.gateway.removeGateway(mac);
        }
    }

    /** Settings → network configuration: EspTouch hands the phone's SSID and the typed password to the gateway, the LAN search finds it (already stored: success). */
    @Test
    public void wifiGatewayEspTouch() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home16");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.gotoActivity(settings, ActivityManager.ACTIVITY_WIFI_GATEWAY_CONF, null);
        Activity conf = AppStart.start(shadowOf(settings).getNextStartedActivity());
        assertEquals("home16", ((TextView) conf.findViewById(R.id.wifi_name_edit)).getText().toString());
        int from = StandIns.gateway.getReceived().size();

        type(conf, R.id.wifi_pwd_edit, "pass16");
        conf.findViewById(R.id.next_btn).performClick();

        awaitToast(conf.getString(R.string.wifi_config_success));
        assertEquals("home16", StandIns.gatewayWeb.wifiSsid);
        assertEquals("pass16", StandIns.gatewayWeb.wifiPassword);
        assertFalse("LAN search sent", Steps.received(from, 0xFF).isEmpty());
        conf.finish();
    }

    /** A gateway's QR code → named → bound to the free rooms; stored, tracked, back to the main screen. */
    @Test
    public void addGatewayFromQrCode() throws Exception {
        final String mac = "00-00-00-00-00-00-00-17";
        final Room free = freeRoom("Room 17");
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        AddDeviceActivity.explainQRCode((iSmartApplication) RuntimeEnvironment.getApplication(), scanner,
                "{\"tp\":\"GATEWAY\",\"ad\":\"" + mac + "\"}", "GATEWAY");
        Activity name = AppStart.start(shadowOf(scanner).getNextStartedActivity());
        type(name, R.id.box_name_edit, "Hall gw");
        name.findViewById(R.id.next_btn).performClick();
        final Activity bind = AppStart.start(shadowOf(name).getNextStartedActivity());
        bind.findViewById(R.id.enter_btn).performClick();

        await("stored", () -> rooms.searchDevice(mac) != null);
        assertEquals("Hall gw", rooms.searchDevice(mac).getName());
        assertEquals("GATEWAY", rooms.searchDevice(mac).getRctype());
        await("room bound", () -> rooms.getRoomById(free.getId()).getBoxId() == rooms.searchDevice(mac).getId());
        assertEquals(Steps.GW, rooms.getGateway(room.getBoxId()).getDeviceInfo().getAddr()); // bound rooms keep theirs
        await("main screen", bind::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(NetworkServiceConnector.getInstance().getGatewayStatus(mac));
    }

    /** "my devices" → gateway info shows its versions; the newer image the cloud offers is written page by page in order, booted, and the end reported. */
    @Test
    public void deviceFirmwareUpgrade() throws Exception {
        FirmwareUpgradeBehaviour.Firmware fw = StandIns.firmware.firmware(Steps.GW, "HW-GW28", "1.0.0");
        StandIns.cloudOta.publish("HW-GW28", new CloudOta.Image("2.0.28", "faster", 0x0800, 256, Arrays.asList(
                Arrays.asList("322E302E323800AA", "0102030405"), Arrays.asList("A0A1A2", "B0B1"))));
        Activity manage = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), DeviceManageActivity.class));
        row(manage, rooms.searchDevice(Steps.GW)).findViewById(R.id.modify).performClick();
        final Activity info = AppStart.start(shadowOf(manage).getNextStartedActivity());
        final TextView software = info.findViewById(R.id.software_version_tv);
        await("versions shown", () -> "1.0.0".equals(software.getText().toString()));
        assertEquals("HW-GW28", ((TextView) info.findViewById(R.id.hardware_version_tv)).getText().toString());
        final TextView tip = info.findViewById(R.id.fireware_update_tv);
        await("upgrade offered", () -> info.getString(R.string.device_update_tip_7).equals(tip.getText().toString()));

        info.findViewById(R.id.firmware_layout).performClick();
        Intent confirm = shadowOf(info).getNextStartedActivity();
        shadowOf(info).receiveResult(confirm, DelDialog.RESULTCODE, null);

        await("booted", () -> "2.0.28".equals(fw.software));
        Thread.sleep(4500); // the screen re-reads the version 4 s after the end
        awaitToast(info.getString(R.string.device_update_tip_6));
        await("new version shown", () -> "2.0.28".equals(software.getText().toString()));
        await("now the latest", () -> info.getString(R.string.latest_version).equals(tip.getText().toString()));
        // lock, ready flags, then per page: erase, its two chunks, check, ready; boot, unlock, version
        assertEquals(Arrays.asList("9:0", "6:0", "1:0", "2:0", "2:0", "3:0", "4:0", "1:1", "2:1", "2:1", "3:1", "4:1", "8:0", "10:0", "7:0"),
                fw.log.subList(fw.log.indexOf("9:0"), fw.log.size()));
        info.finish();
        manage.finish();
    }
}
