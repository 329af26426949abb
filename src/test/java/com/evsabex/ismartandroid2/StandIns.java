package com.evsabex.ismartandroid2;

import com.evsabex.stub.CameraStandIn;
import com.evsabex.stub.CloudMusic;
import com.evsabex.stub.CloudProductCodes;
import com.evsabex.stub.CloudSceneTimers;
import com.evsabex.stub.CloudStandIn;
import com.evsabex.stub.CloudThirdParty;
import com.evsabex.stub.GatewayStandIn;
import com.evsabex.stub.MailStandIn;
import com.evsabex.stub.PowerBehaviour;
import com.evsabex.stub.PushStandIn;

/**
 * Starts the stand-ins of the hosts the app talks to, once per JVM, on the loopback ports that
 * the surefire settings in pom.xml point the app at. The start and the tests call it before the
 * app's first screen (in @BeforeClass, so the Application already sees them).
 */
public final class StandIns {

    public static GatewayStandIn gateway;
    public static PushStandIn push;
    public static CloudStandIn cloud;
    public static MailStandIn mail;
    public static PowerBehaviour power;
    public static CloudProductCodes productCodes;
    /** An IP camera on the LAN (TUTK UID, view account admin / 888888) with two access points and a recording. */
    public static CameraStandIn camera;
    public static CloudThirdParty thirdParty;
    public static CloudSceneTimers sceneTimers;
    public static CloudMusic music;

    private StandIns() {
    }

    public static synchronized void startAll() throws Exception {
        if (gateway != null) {
            return;
        }
        gateway = new GatewayStandIn(Integer.getInteger("ismart.gateway.broadcast.port", 13000));
        power = new PowerBehaviour();
        gateway.addBehaviour(power);
        push = new PushStandIn(Integer.getInteger("ismart.push.port", 7777));
        cloud = new CloudStandIn(java.net.URI.create(System.getProperty("ismart.cloud.url", "http://127.0.0.1:18080/")).getPort());
        productCodes = new CloudProductCodes();
        cloud.add(productCodes);
        thirdParty = new CloudThirdParty();
        cloud.add(thirdParty);
        sceneTimers = new CloudSceneTimers();
        cloud.add(sceneTimers);
        music = new CloudMusic();
        cloud.add(music);
        mail = new MailStandIn(Integer.getInteger("ismart.mail.port", 12525));
        camera = CameraStandIn.add(new CameraStandIn("EVSBCAM0000000000001", "admin", "888888"));
        camera.accessPoints.add(new CameraStandIn.AccessPoint("HomeNet", 10, 80));
        camera.accessPoints.add(new CameraStandIn.AccessPoint("Office", 10, 40));
        camera.events.add(new CameraStandIn.Event(System.currentTimeMillis() - 3600 * 1000L, 1, 0));
    }
}
