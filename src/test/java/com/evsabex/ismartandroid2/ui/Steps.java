package com.evsabex.ismartandroid2.ui;

import android.content.Context;

import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.stub.GatewayStandIn;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.sdk.ISmartManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;

/** Shared steps of the adding and light tests: the stand-in's gateway found on the LAN, a room, waits. */
public final class Steps {

    public static final String GW = "00-00-00-00-00-00-00-01"; // the gateway stand-in's MAC

    private Steps() {
    }

    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, done.getAsBoolean());
    }

    public static <T> void saved(Consumer<DataModifyHandler<T>> op) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        op.accept(new DataModifyHandler<T>() {
            @Override
            public void onResult(T obj, Exception e) {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Deletes a gateway a test stored, as "my devices" does, so the gateway polls of later tests stop waiting on a gateway nobody serves. */
    public static void forgetGateway(String mac) throws InterruptedException {
        final RoomManager rm = RoomManager.getInstance(RuntimeEnvironment.getApplication());
        final Device gw = rm.searchDevice(mac);
        if (gw != null)
            Steps.<Device>saved(h -> rm.deleteGateway(rm.getGateway(gw.getId()), h));
        NetworkServiceConnector.getInstance().deleteGateway(mac);
    }

    /** The stand-in's gateway stored as AssociateRoomActivity stores it, loaded and found local; a current room bound to it. */
    public static Room home() throws InterruptedException {
        final iSmartApplication app = (iSmartApplication) RuntimeEnvironment.getApplication();
        StandIns.network(android.net.ConnectivityManager.TYPE_WIFI);
        final RoomManager rm = RoomManager.getInstance(app);
        if (rm.searchDevice(GW) == null) {
            final Device gw = new Device("gw", DeviceType.getDeviceType("GATEWAY"), DeviceType.getDeviceVersion("GATEWAY", 1), GW);
            gw.setRctype("GATEWAY");
            Steps.<Device>saved(h -> rm.addGateway(gw, h));
        }
        ISmartManager.loadGateway(app);
        await("gateway local", () -> NetworkServiceConnector.getInstance().getGatewayStatus(GW).getOnlineStatus() == 1);
        final Room room = new Room();
        room.setName("Room" + System.nanoTime() % 100000);
        room.setImg("zq_house_setting_skin0");
        room.setBoxId(rm.searchDevice(GW).getId());
        Steps.<Room>saved(h -> rm.addRoom(room, h));
        app.setCurrentRoom(room);
        return room;
    }

    /** A device of the room, also put behind the gateway stand-in. */
    public static Device device(Context ctx, Room room, String name, String rctype, int type, int ver, String mac) throws InterruptedException {
        final Device d = new Device(name, type, ver, mac);
        d.setRctype(rctype);
        Steps.<Device>saved(h -> room.addDevice(ctx, d, h));
        StandIns.gateway.addDevice(mac, type, ver, null);
        return d;
    }

    /** The packets of function func the stand-in received since index from. */
    public static List<GatewayStandIn.Frame> received(int from, int func) {
        List<GatewayStandIn.Frame> all = StandIns.gateway.getReceived();
        List<GatewayStandIn.Frame> out = new ArrayList<>();
        for (GatewayStandIn.Frame f : all.subList(from, all.size())) {
            if ((f.func & 0xFF) == (func & 0xFF)) {
                out.add(f);
            }
        }
        return out;
    }
}
