package com.evsabex.ismartandroid2;

import com.evsabex.stub.CameraStandIn;
import com.evsabex.stub.CloudLocks;
import com.evsabex.stub.CloudMusic;
import com.evsabex.stub.CloudIR;
import com.evsabex.stub.CloudDoorBell;
import com.evsabex.stub.CloudProductCodes;
import com.evsabex.stub.CloudSceneTimers;
import com.evsabex.stub.CloudIfttt;
import com.evsabex.stub.IftttGatewayStandIn;
import com.evsabex.stub.CloudSecurity;
import com.espressif.iot.esptouch.EsptouchTask;
import com.evsabex.stub.CloudOta;
import com.evsabex.stub.CloudStandIn;
import com.evsabex.stub.FirmwareUpgradeBehaviour;
import com.evsabex.stub.CloudThirdParty;
import com.evsabex.stub.CloudUpdate;
import com.evsabex.stub.GatewayStandIn;
import com.evsabex.stub.LockBehaviour;
import com.evsabex.stub.GatewaySyncStandIn;
import com.evsabex.stub.GatewayWebStandIn;
import com.evsabex.stub.IRBehaviour;
import com.evsabex.stub.MailStandIn;
import com.evsabex.stub.PictureHost;
import com.evsabex.stub.PowerBehaviour;
import com.evsabex.stub.PushStandIn;
import com.evsabex.stub.RTDoorBellHotspot;
import com.evsabex.stub.WiPNStandIn;
import com.evsabex.stub.SecurityBehaviour;
import com.evsabex.stub.SensorBehaviour;
import com.evsabex.stub.SwitchBehaviour;
import com.evsabex.stub.RobotStandIn;
import com.evsabex.stub.VoiceBoxStandIn;

/**
 * Starts the stand-ins of the hosts the app talks to, once per JVM, on the loopback ports that
 * the surefire settings in pom.xml point the app at. The start and the tests call it before the
 * app's first screen (in @BeforeClass, so the Application already sees them).
 */
public final class StandIns {

    public static GatewayStandIn gateway;
    /**
     * Gateways the gateway stand-in serves beside the plain one while a test has them on the LAN
     * (gateway.addGateway with version 0x30, 0x10, 0x20): an intel box, whose web API and sync are
     * gatewayWeb and gatewaySync at the address it answers from, a gateway outlet, a gateway lock.
     */
    public static final String INTEL_BOX = "00-00-00-00-00-00-00-30", GATEWAY_OUTLET = "00-00-00-00-00-00-00-10",
            GATEWAY_LOCK = "00-00-00-00-00-00-00-20";
    public static PushStandIn push;
    public static CloudStandIn cloud;
    public static MailStandIn mail;
    public static PowerBehaviour power;
    public static CloudProductCodes productCodes;
    /** An IP camera on the LAN (TUTK UID, view account admin / 888888) with two access points and a recording. */
    public static CameraStandIn camera;
    public static CloudThirdParty thirdParty;
    public static CloudSceneTimers sceneTimers;
    public static CloudIfttt ifttt;
    public static IftttGatewayStandIn gatewayIfttt;
    public static CloudMusic music;
    /** Arming, the sensors' gateways and the alarms of the security sensors (a sensor can be triggered). */
    public static CloudSecurity security;
    public static CloudUpdate update;
    public static RobotStandIn robot;
    public static VoiceBoxStandIn voiceBox;
    public static IRBehaviour ir;

    public static GatewayWebStandIn gatewayWeb;
    public static GatewaySyncStandIn gatewaySync;
    public static CloudOta cloudOta;
    public static FirmwareUpgradeBehaviour firmware;
    /** The mini door bells' events and faces in the cloud. */
    public static CloudDoorBell doorBells;
    /** The control server's picture host (port 80, as the app's picture URLs carry no port) serving the bells' event pictures. */
    public static PictureHost pictures;
    /** The RT door bells' push servers, and the hotspot of an RT bell in setup mode. */
    public static WiPNStandIn wipn;
    public static RTDoorBellHotspot bellHotspot;

    private StandIns() {
    }

    /** The phone's network type last presented (see {@link #network}). */
    private static int phoneNetwork = Integer.MIN_VALUE;

    /**
     * The phone's network as Android presents it: Robolectric's connectivity shadow with a network
     * of the given type (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE; -1 for none) as the active one,
     * and, when that is a change, the sticky connectivity broadcast the system sends. The app's
     * NetworkManager reads it and tells GatewayManager. Off Wi-Fi (and Ethernet) the gateway
     * stand-in answers the phone's LAN packets no more. The phone stays on that network from test
     * to test; Robolectric resets its shadow to mobile data before each one, so it is set again.
     */
    public static void network(int type) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        if (gateway != null) {
            gateway.setPhoneOnLan(type == android.net.ConnectivityManager.TYPE_WIFI || type == android.net.ConnectivityManager.TYPE_ETHERNET);
        }
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(type < 0 ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
        if (type != phoneNetwork) {
            phoneNetwork = type;
            app.sendStickyBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
    }

    public static synchronized void startAll() throws Exception {
        if (gateway != null) {
            return;
        }
        gateway = new GatewayStandIn(Integer.getInteger("ismart.gateway.broadcast.port", 13000));
        power = new PowerBehaviour();
        gateway.addBehaviour(power);
        gateway.addBehaviour(new SensorBehaviour());
        gateway.addBehaviour(new LockBehaviour());
        gateway.addBehaviour(new SwitchBehaviour());
        SecurityBehaviour sensors = new SecurityBehaviour();
        gateway.addBehaviour(sensors);
        push = new PushStandIn(Integer.getInteger("ismart.push.port", 7777));
        cloud = new CloudStandIn(java.net.URI.create(System.getProperty("ismart.cloud.url", "http://127.0.0.1:18080/")).getPort());
        productCodes = new CloudProductCodes();
        cloud.add(productCodes);
        thirdParty = new CloudThirdParty();
        cloud.add(thirdParty);
        sceneTimers = new CloudSceneTimers();
        cloud.add(sceneTimers);
        ifttt = new CloudIfttt(sceneTimers);
        cloud.add(ifttt);
        // The intel-box gateway's IFTTT API (:86 on a real gateway), by default 100 above the cloud's port.
        gatewayIfttt = new IftttGatewayStandIn(Integer.getInteger("ismart.ifttt.port",
                java.net.URI.create(System.getProperty("ismart.cloud.url", "http://127.0.0.1:18080/")).getPort() + 100));
        music = new CloudMusic();
        cloud.add(music);
        cloud.add(new CloudLocks());
        security = new CloudSecurity(sensors);
        cloud.add(security);
        mail = new MailStandIn(Integer.getInteger("ismart.mail.port", 12525));
        camera = CameraStandIn.add(new CameraStandIn("EVSBCAM0000000000001", "admin", "888888"));
        camera.accessPoints.add(new CameraStandIn.AccessPoint("HomeNet", 10, 80));
        camera.accessPoints.add(new CameraStandIn.AccessPoint("Office", 10, 40));
        camera.events.add(new CameraStandIn.Event(System.currentTimeMillis() - 3600 * 1000L, 1, 0));
        update = new CloudUpdate(System.getProperty("ismart.cloud.url", "http://127.0.0.1:18080/"));
        cloud.add(update);
        ir = new IRBehaviour();
        gateway.addBehaviour(ir);
        cloud.add(new CloudIR());
        robot = new RobotStandIn(Integer.getInteger("ismart.robot.port", 3333),
                com.ixdelor.ismartandroid2.utils.Encoder.DES_KEY, "ixdelor", "RB0001", "robot-1");
        voiceBox = new VoiceBoxStandIn(Integer.getInteger("ismart.voicebox.port", 3300), "00-12-4B-00-00-00-33-00");
        gatewayWeb = new GatewayWebStandIn(Integer.getInteger("ismart.gateway.http.port", 81));
        EsptouchTask.listen(gatewayWeb); // the gateway waits in smart-config mode
        cloud.add(cloudOta = new CloudOta());
        gateway.addBehaviour(firmware = new FirmwareUpgradeBehaviour());
        gatewaySync = new GatewaySyncStandIn(Integer.getInteger("ismart.gateway.tcp.port", 6004));
        doorBells = new CloudDoorBell();
        cloud.add(doorBells);
        try {
            pictures = new PictureHost(System.getProperty("ismart.control.ip", "127.0.0.1"), 80, doorBells);
        } catch (java.net.BindException e) { // another run (a parallel copy) holds :80; only the picture tests fail
            System.err.println("picture host not started: port 80 " + e.getMessage());
        }
        wipn = new WiPNStandIn(System.getProperty("ismart.rtbell.encDecKey", ""),
                System.getProperty("ismart.rtbell.queryDIDs", "").split(","), new String[]{"WIPNSS-000001-CCCCC", "WIPNSS-000002-DDDDD"});
        bellHotspot = new RTDoorBellHotspot(Integer.getInteger("ismart.rtbell.wifi.port", 5001));
        // The control server the cloud names for the gateway (at ismart.control.ip, on the port
        // 4002 that GatewayManager gives it) relays to the gateway stand-in.
        gateway.listenAsControlServer(4002);
        cloud.controlServer(gateway);
    }
}
