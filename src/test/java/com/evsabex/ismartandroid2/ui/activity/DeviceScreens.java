package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.stub.GatewayStandIn;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.sdk.ISmartManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the device-screen tests: the stand-in's gateway stored and found, devices stored, tiles opened. */
final class DeviceScreens {

    static final String GW = "00-00-00-00-00-00-00-01"; // the stand-in's own MAC

    private DeviceScreens() {
    }

    /** Waits up to 10 s: a screen's status poll runs every 8.3 s and skips its first turn after another packet. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static Room room;

    /** The room localGateway stored (the room page's current room). */
    static Room room() {
        return room;
    }

    /** Stores the gateway (RoomManager.addGateway, as AssociateRoomActivity) and a room on it, and waits until it is found on the LAN. */
    static void localGateway() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        if (room == null) {
            RoomManager rooms = RoomManager.getInstance(app);
            if (rooms.searchDevice(GW) == null) { // another test class may have stored it already
                Device gateway = new Device("gw", DeviceType.getDeviceType("GATEWAY"),
                        DeviceType.getDeviceVersion("GATEWAY", 1), GW);
                gateway.setRctype("GATEWAY");
                final CountDownLatch saved = new CountDownLatch(1);
                rooms.addGateway(gateway, (obj, e) -> saved.countDown());
                assertTrue(saved.await(5, TimeUnit.SECONDS));
            }
            final CountDownLatch saved = new CountDownLatch(1);
            room = new Room();
            room.setName("t9 room");
            room.setImg("");
            room.setBoxId(rooms.searchDevice(GW).getId());
            rooms.addRoom(room, (obj, e) -> saved.countDown());
            assertTrue(saved.await(5, TimeUnit.SECONDS));
        }
        StandIns.network(android.net.ConnectivityManager.TYPE_WIFI);
        ISmartManager.loadGateway(app);
        final GatewayStatus gs = NetworkServiceConnector.getInstance().getGatewayStatus(GW);
        await("gateway local", () -> gs.getOnlineStatus() == 1);
    }

    /** A device of the tile type, stored as AddProductDeviceActivity does (room.addDevice). */
    static Device device(String rctype, String mac, int ver) throws InterruptedException {
        Device d = new Device();
        d.setName(rctype + " " + mac.substring(mac.length() - 5));
        d.setDevicetype(DeviceType.getDeviceType(rctype));
        d.setRctype(rctype);
        d.setVer(ver);
        d.setAddr(mac);
        d.setSystemid("0");
        d.setVisible(1);
        final CountDownLatch saved = new CountDownLatch(1);
        room.addDevice(RuntimeEnvironment.getApplication(), d, (obj, e) -> saved.countDown());
        assertTrue(saved.await(5, TimeUnit.SECONDS));
        return d;
    }

    /** Taps the device's tile: the extras LivingRoomFragment.deviceOnClick puts, routed by ActivityManager.gotoActivity. */
    static Activity openTile(Device d) throws Exception {
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceinfo", d);
        bundle.putString("gateway", GW);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        ActivityManager.gotoActivity(room, d.getRctype(), intent);
        return AppStart.start(shadowOf(room).getNextStartedActivity());
    }

    /** Taps an environment widget of the room page: the extras LivingRoomFragment.onClick puts for the room's sensor. */
    static Activity openWidget(Class<? extends Activity> screen, Device sensor) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", room);
        bundle.putSerializable("deviceinfo", sensor);
        bundle.putString("gateway", GW);
        return AppStart.start(new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bundle));
    }

    /** Leaves a screen as the user does: paused, so it stops polling a gateway the test takes off the LAN. */
    static void leave(Activity screen) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
    }

    /** Starts the screen an activity asked for (startActivity or startActivityForResult). */
    static Activity follow(Activity from) throws Exception {
        return AppStart.start(shadowOf(from).getNextStartedActivity());
    }

    interface Steps {
        void on(Activity screen) throws Exception;
    }

    /** Runs the screen the caller started for a result, lets steps act on it, and hands its result back to the caller. */
    static void answered(Activity caller, Steps steps) throws Exception {
        Intent request = shadowOf(caller).getNextStartedActivity();
        Activity callee = AppStart.start(request);
        steps.on(callee);
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    static List<GatewayStandIn.Frame> received(int from, String mac, int func) {
        List<GatewayStandIn.Frame> all = StandIns.gateway.getReceived();
        List<GatewayStandIn.Frame> out = new ArrayList<>();
        for (GatewayStandIn.Frame f : all.subList(from, all.size()))
            if ((f.func & 0xFF) == (func & 0xFF)
                    && com.ixdelor.ismartandroid2.utils.ConvertUtils.boxAddrByteArrayToString(f.dstMac).equalsIgnoreCase(mac))
                out.add(f);
        return out;
    }

    static int mark() {
        return StandIns.gateway.getReceived().size();
    }

    /** The view measured and laid out on a 480 x 800 screen, so pagers and lists hold their pages and rows. */
    static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }
}
