package com.evsabex.ismartandroid2.controlService;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.ui.Steps;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.service.ShackService;
import com.evsabex.stub.GatewayStandIn;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.aidl.ICallback;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.device.Outlet;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.sdk.ISmartManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gateway link: device classes -> NetworkServiceConnector -> UDPManager -> the C
 * libnetwork -> the gateway stand-in on 127.0.0.1:13000, and back through CallbackManager.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayLinkTest {

    static final String GW = "00-00-00-00-00-00-00-01"; // the stand-in's own MAC
    static final String OUTLET = "00-12-4B-00-00-00-41-01";

    Application app;
    NetworkServiceConnector net;
    GatewayStandIn standIn;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        standIn = StandIns.gateway;
        net = NetworkServiceConnector.getInstance();
        net.clearGateway(); // one connector per process: each test's gateways start unknown
        StandIns.network(ConnectivityManager.TYPE_WIFI);
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 160 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Stores a gateway the way AssociateRoomActivity does (RoomManager.addGateway). */
    void storeGateway(String mac) throws InterruptedException {
        final CountDownLatch saved = new CountDownLatch(1);
        Device gateway = new Device("gw " + mac, DeviceType.getDeviceType("GATEWAY"),
                DeviceType.getDeviceVersion("GATEWAY", 1), mac);
        gateway.setRctype("GATEWAY");
        RoomManager.getInstance(app).addGateway(gateway, new DataModifyHandler<Device>() {
            @Override
            public void onResult(Device obj, Exception e) {
                saved.countDown();
            }
        });
        assertTrue(saved.await(5, TimeUnit.SECONDS));
    }

    /** The stand-in's gateway stored, loaded as at the start, and found on the LAN. */
    GatewayStatus localGateway() throws InterruptedException {
        storeGateway(GW);
        ISmartManager.loadGateway(app);
        final GatewayStatus gs = net.getGatewayStatus(GW);
        await("gateway local", () -> gs.getOnlineStatus() == 1);
        return gs;
    }

    List<GatewayStandIn.Frame> received(int from, int func) {
        List<GatewayStandIn.Frame> all = standIn.getReceived();
        List<GatewayStandIn.Frame> out = new ArrayList<>();
        for (GatewayStandIn.Frame f : all.subList(from, all.size()))
            if ((f.func & 0xFF) == (func & 0xFF))
                out.add(f);
        return out;
    }

    /** [SET] -> network search broadcasts a search the stand-in answers; a known gateway means "no new gateway". */
    @Test
    public void settingsNetworkSearchFindsKnownGateway() throws Exception {
        storeGateway(GW);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        try {
        main.findViewById(R.id.radio_setting).performClick();
        ShadowLooper.idleMainLooper();
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the resume's own search opened
        int from = standIn.getReceived().size();
        main.findViewById(R.id.network_search_layout).performClick();

        await("no-new-gateway notice", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && CustomDialog.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(main.getString(R.string.no_check_network),
                shadowOf(main).getNextStartedActivity().getStringExtra("replaceTip"));
        GatewayStandIn.Frame search = received(from, 0xFF).get(0);
        assertEquals(0, search.deviceType);
        assertArrayEquals(new byte[8], search.dstMac);
        } finally {
            controller.pause().stop().destroy(); // its room pages must not outlive the test
        }
    }

    /** Presence local (LAN reply), offline (no reply, and no control server reaches it) and the device list; off Wi-Fi, remote through the control server. */
    @Test
    public void gatewayPresenceLocalOfflineRemote() throws Exception {
        standIn.addDevice(OUTLET, 0x41, 0, null);
        final List<String> changes = new ArrayList<>();
        GatewayManager.GatewayStatusChangedListener listener = (gw, old) -> changes.add(gw.getMac() + ":" + old + ">" + gw.getOnlineStatus());
        GatewayManager.getInstance().registerGateStatusChangedListner(listener);
        try {
            int from = standIn.getReceived().size();
            storeGateway("00-00-00-00-00-00-00-02"); // not on the LAN, nor behind the control server
            GatewayStatus gs = localGateway();

            assertEquals("127.0.0.1", gs.getLocalIP());
            assertTrue(gs.getDeviceList().containsKey("41-01"));
            assertEquals(0x41, gs.getDeviceList().get("41-01").getDeviceType() & 0xFF);
            assertFalse(received(from, 0x08).isEmpty());

            // The local query times out; the cloud's GetBoxOnlineStatus names no control server for it.
            final GatewayStatus away = net.getGatewayStatus("00-00-00-00-00-00-00-02");
            await("cloud answered", () -> "".equals(away.getControlSrvIpaddr()));
            assertTrue(changes.toString(), changes.contains("00-00-00-00-00-00-00-02:-1>0"));
            assertEquals(0, away.getOnlineStatus());

            // Off Wi-Fi the gateway's status starts again from unknown; it is polled through the control server the cloud names and turns remote.
            StandIns.network(ConnectivityManager.TYPE_MOBILE);
            int polled = standIn.getReceived().size();
            net.refreshGatewayStatus();
            await("polled through the control server", () -> standIn.getReceived().subList(polled, standIn.getReceived().size())
                    .stream().anyMatch(f -> f.relayed && f.func == 0x08));
            await("remote", () -> gs.getOnlineStatus() == 2);
        } finally {
            GatewayManager.getInstance().unregisterGateStatusChangedListner(listener);
            Steps.forgetGateway("00-00-00-00-00-00-00-02");
        }
    }

    /** The keep-alive alarm set by the application reaches KeepAliveReceiver, which brings the link and services up. */
    @Test
    public void keepAliveAlarmRestartsLinkAndServices() throws Exception {
        GatewayStatus gs = localGateway();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(3 * 60 * 1000, alarm.getIntervalMs());

        alarm.operation.send();
        ShadowLooper.idleMainLooper();

        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            started.add(i.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(ShackService.class.getName()));
        assertTrue(started.toString(), started.contains(SenceAutoExcuteByLocationService.class.getName()));
        // the UDP stack and polling answer through the same connector
        assertEquals(NetworkServiceConnector.getInstance(), net);
        int from = standIn.getReceived().size();
        net.refreshGatewayStatus();
        await("poll after keep-alive", () -> !received(from, 0x08).isEmpty());
        assertEquals(1, gs.getOnlineStatus());
    }

    /** The link: an outlet command reaches the stand-in, and the outlet's status follows the stand-in's answers. */
    @Test
    public void outletCommandReachesGatewayAndStatusFollows() throws Exception {
        localGateway();
        final Outlet outlet = new Outlet(OUTLET, GW);
        int from = standIn.getReceived().size();

        int seq = outlet.turnOn(0);
        await("on", outlet::isON);
        GatewayStandIn.Frame on = received(from, 0x01).get(0);
        assertEquals(seq, on.seq);
        assertEquals(0x41, on.deviceType);
        assertEquals(OUTLET, ConvertUtils.boxAddrByteArrayToString(on.dstMac));
        assertEquals(1, standIn.getState(OUTLET)[0]);

        standIn.pushStatus(OUTLET, new byte[16]); // switched off at the device
        outlet.queryStatus();
        await("off after query", () -> !outlet.isON());
    }

    /** Packet fields survive the native handle and the wire; replies find their callback by seq; no reply gives func 0. */
    @Test
    public void packetRoundTripCallbackBySeqAndTimeout() throws Exception {
        byte[] mac = {0, 0x12, 0x4B, 0, 0, 0, 0x41, 0x02};
        Packet p = new Packet((byte) 0x41, (byte) 0x20, (byte) 0x03, 0x1234, mac, new byte[]{9, 8, 7}, new byte[]{5});
        p.setSrcMac(new byte[]{1, 2});
        p.setDestIp("127.0.0.1");
        p.setDestPort(13000);
        p.setRemote(true);
        assertEquals(0x1234, p.getSeq());
        assertEquals(0x41, p.getDeviceType());
        assertEquals(0x20, p.getDeviceVersion());
        assertEquals(3, p.getFunc());
        assertArrayEquals(mac, p.getDstMac());
        assertArrayEquals(new byte[]{1, 2}, p.getSrcMac());
        assertArrayEquals(new byte[]{9, 8, 7}, p.getData());
        assertEquals("127.0.0.1", p.getDestIp());
        assertEquals(13000, p.getDestPort());
        assertTrue(p.isRomete());
        p.delete();
        assertEquals(0, p.getcPtr());

        // two packets in flight: each reply goes to the callback registered for its seq
        localGateway();
        final Map<Integer, Status> ok = new ConcurrentHashMap<>(), failed = new ConcurrentHashMap<>();
        int seqH = net.getSeqH();
        int a = net.getSeq(seqH), b = net.getSeq(seqH);
        for (final int seq : new int[]{a, b}) {
            net.registerCallback(seq, new ICallback<Status>() {
                public void callbackSuccess(Status s) { ok.put(seq, s); }
                public void callbackFail(Status s) { failed.put(seq, s); }
            });
        }
        int from = standIn.getReceived().size();
        net.sendPacket(false, false, (byte) 0x41, (byte) 0, (byte) 0x01, a, mac, null, null, GW);
        net.sendPacket(false, false, (byte) 0x41, (byte) 0, (byte) 0x02, b, mac, null, null, GW);
        await("both replies", () -> ok.size() == 2);
        assertEquals(a, ok.get(a).getSeq());
        assertEquals(1, ok.get(a).getFunc());
        assertEquals(b, ok.get(b).getSeq());
        assertEquals(2, ok.get(b).getFunc());
        assertEquals(1, received(from, 0x01).size()); // answered, so not resent

        // no answer (a search func the gateway ignores): resent, then reported with func 0
        int c = net.getSeq(net.getSeqH());
        net.registerCallback(c, new ICallback<Status>() {
            public void callbackSuccess(Status s) { ok.put(c, s); }
            public void callbackFail(Status s) { failed.put(c, s); }
        });
        int before = standIn.getReceived().size();
        net.sendPktFindDevice((byte) 0, (byte) 0, (byte) 0x08, c, new byte[8]);
        await("timeout", () -> failed.containsKey(c));
        assertEquals(0, failed.get(c).getFunc());
        assertFalse(ok.containsKey(c));
        assertTrue(received(before, 0x08).stream().filter(f -> f.seq == c).count() > 1); // resent before giving up
    }

    /** Packets for a gateway of unknown status wait in packetBufferQueue (a newer one of the same type replacing the older) and go when it turns local. */
    @Test
    public void packetsWaitForUnknownGatewayAndNewestOfATypeGoes() throws Exception {
        StandIns.network(-1); // no query yet: the gateway stays unknown
        storeGateway(GW);
        ISmartManager.loadGateway(app);
        final GatewayStatus gs = net.getGatewayStatus(GW);
        assertEquals(-1, gs.getOnlineStatus());
        final Outlet outlet = new Outlet(OUTLET, GW);
        int from = standIn.getReceived().size();

        int first = outlet.turnOn(0);
        await("buffered", () -> net.packetBufferQueue.containsKey(first));
        int second = outlet.turnOn(0);
        await("replaced", () -> net.packetBufferQueue.containsKey(second) && !net.packetBufferQueue.containsKey(first));
        assertTrue(received(from, 0x01).isEmpty());

        StandIns.network(ConnectivityManager.TYPE_WIFI);
        net.refreshGatewayStatus();
        await("local and sent", () -> gs.getOnlineStatus() == 1 && outlet.isON()
                && net.packetBufferQueue.isEmpty()); // the packet leaves the buffer after it is sent
        List<GatewayStandIn.Frame> sent = received(from, 0x01);
        assertEquals(1, sent.size());
        assertEquals(second, sent.get(0).seq);
    }
}
