/*
 * Drives the security screens end to end under Robolectric. A scanned door-magnet code leads
 * through naming and saving to pairing. The security overview re-pairs a PIR sensor, arms its
 * gateway through the cloud and then shows a later alarm in the history. The gateway and cloud
 * services are started once for the class; before each test the local gateway is made reachable
 * and the current room is set, and after each test the screens are left. The pair helper serves
 * both tests and checks the on-screen result as well as the stored gateway binding. Most steps
 * finish asynchronously, so results are polled with await rather than read right after a click.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widge.laGridView;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.await;
import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.mark;
import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Security sensors paired through the gateway stand-in, arming and alarms through the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SecurityScreensTest {

    /**
     * Set in the per-test setup; pair and both tests reach strings, preferences and the room
     * manager through it.
     */
    iSmartApplication app;

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the class, before any per-test setup needs the gateway or cloud to answer.
        StandIns.startAll();
    }

    /** Its device screens stop polling once the test is over. */
    @After
    public void leaveScreens() {
        AppStart.leaveScreens();
    }

    @Before
    public void gateway() throws Exception {
        DeviceScreens.localGateway();
        app = (iSmartApplication) RuntimeEnvironment.getApplication();
        // Scanned devices are saved into the current room, so it must be set before the add screen
        // runs; addAndPairDoorMagnet checks the saved room id against it.
        app.setCurrentRoom(DeviceScreens.room());
    }

    /** Pairs on the match screen: the gateway's pairing poll is answered and the sensor is bound to the gateway. */
    private void pair(Activity match, String mac) throws Exception {
        // Taken before the click, so the pairing frame checked below has to come from this
        // attempt.
        int from = mark();
        match.findViewById(R.id.match_btn).performClick();
        final TextView tip = match.findViewById(R.id.match_tip);
        // Pairing completes asynchronously; the tip changing to the success string is the screen's
        // sign that it is done.
        await("paired", () -> app.getString(R.string.zq_match_ok).equals(tip.getText().toString()));
        // At least one 0x01 frame addressed to this sensor must have reached the gateway since the
        // mark.
        assertTrue(!received(from, mac, 0x01).isEmpty());
        // the binding is written on the manager's pool, beside the tip
        await("bound", () -> RoomManager.getInstance(app).searchDevice(mac).getBindedGateway(app) != null);
        // The binding must point at the gateway that the setup made local, not merely at some
        // gateway.
        assertEquals(DeviceScreens.GW, RoomManager.getInstance(app).searchDevice(mac).getBindedGateway(app).getDeviceInfo().getAddr());
    }

    /** A door magnet's QR code -> named and saved in the current room -> paired with the gateway. */
    @Test
    public void addAndPairDoorMagnet() throws Exception {
        String mac = "00-12-4B-00-00-00-F2-93";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Feeds the QR payload straight to the code that handles a scan; the tp field decides
        // which add screen follows, here AddSafeDeviceActivity.
        AddDeviceActivity.explainQRCode(app, host, "{\"org\":\"ismart\",\"tp\":\"MAGNET\",\"ad\":\"" + mac + "\",\"ver\":\"0\"}", null);
        // follow returns the activity the host started, so the class assertion proves which screen
        // the code type chose.
        Activity add = DeviceScreens.follow(host);
        assertEquals(AddSafeDeviceActivity.class, add.getClass());
        ((EditText) add.findViewById(R.id.device_name_edit)).setText("Door93");
        add.findViewById(R.id.editBtn).performClick();
        // Saving finishes the add screen once the device is stored, so the lookups below run after
        // the write.
        await("saved", () -> add.isFinishing());
        Device d = RoomManager.getInstance(app).searchDevice(mac);
        // The scanned type MAGNET is stored under the device type DOOR.
        assertEquals("DOOR", d.getRctype());
        assertEquals(DeviceScreens.room().getId(), d.getRoomId());

        // The match screen is started by the add screen itself after saving, which is why it is
        // followed from add and not from host.
        Activity match = DeviceScreens.follow(add);
        assertEquals(MatchSafetyDeviceActivity.class, match.getClass());
        pair(match, mac);
    }

    /** The overview lists the room's PIR sensor, re-pairs it from its tile, arms the gateway in the cloud; an alarm then shows in the history. */
    @Test
    public void securityOverviewArmAndAlarmHistory() throws Exception {
        String mac = "00-12-4B-00-00-00-33-92";
        // The sensor the overview must list; it has no gateway binding yet, so clicking its tile
        // leads to pairing.
        Device pir = DeviceScreens.device("PIR_SENSOR", mac, 0);
        // A tile of type SECURITY opens the overview; its address is the gateway whose armed state
        // is checked later.
        Device tile = new Device("security", 0, 0, DeviceScreens.GW);
        tile.setRctype("SECURITY");
        Activity screen = DeviceScreens.openTile(tile);
        LinearLayout content = screen.findViewById(R.id.ContentView); // a title and a grid per room
        laGridView grid = null;
        int position = -1;
        // Children alternate title and grid, so grids sit at odd indexes 1, 3, 5 and so on. Each
        // grid's adapter views are built and matched by item name, and the outer loop stops after
        // the first grid that holds the sensor.
        for (int i = 1; i < content.getChildCount() && grid == null; i += 2)
            for (int k = 0; k < ((laGridView) content.getChildAt(i)).getAdapter().getCount(); k++)
                if (pir.getName().equals(((laGridView) content.getChildAt(i)).getAdapter().getView(k, null, null)
                        .<TextView>findViewById(R.id.itemName).getText().toString())) {
                    grid = (laGridView) content.getChildAt(i);
                    position = k;
                }
        assertTrue("sensor listed", grid != null);

        grid.performItemClick(null, position, position); // not bound yet: re-pair it
        // Peeked rather than taken, so follow can still start the match screen; the intent is kept
        // to hand the result back later.
        android.content.Intent toMatch = shadowOf(screen).peekNextStartedActivity();
        Activity match = DeviceScreens.follow(screen);
        pair(match, mac);
        // Back on the match screen must report RESULT_OK, and that result is then delivered to the
        // overview as a return from it would deliver it.
        match.findViewById(R.id.backBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(match).getResultCode());
        shadowOf(screen).receiveResult(toMatch, Activity.RESULT_OK, null);

        // Request count before arming, so only the requests made by this toggle are searched.
        int requests = StandIns.cloud.requests().size();
        final Switch arm = screen.findViewById(R.id.vibratorBtn);
        // The switch is toggled by a down and then an up touch at the same point, as a tap would
        // produce.
        arm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        arm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Both the checked state and the cloud call must hold; the sublist limits the search to
        // requests after the saved count.
        await("armed in the cloud", () -> arm.isChecked()
                && StandIns.cloud.requests().subList(requests, StandIns.cloud.requests().size()).contains("api/security/switchSecurityStatus"));
        // The armed state is also kept in the CONFIG preferences, under the gateway address in
        // lower case.
        await("kept", () -> app.getSharedPreferences("CONFIG", 0).getBoolean(DeviceScreens.GW.toLowerCase(), false));

        // the armed gateway's sensor raises an alarm; the history (empty locally) fetches it from the cloud and stores it
        assertTrue(StandIns.security.sensorTriggered(mac, 51, 1, pir.getName(), DeviceScreens.room().getName()));
        screen.findViewById(R.id.recordBtn).performClick();
        Activity history = DeviceScreens.follow(screen);
        assertEquals(SecurityAlermHistoryActivity.class, history.getClass());
        final ListView list = history.findViewById(R.id.record_list);
        // The local history starts empty, so a non-zero count means the cloud fetch returned and
        // the list was updated.
        await("alarm listed", () -> list.getCount() > 0);
        // Builds the list's row views so that getChildAt(0) has a row to read.
        shadowOf(list).populateItems();
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.record_type)).getText().toString().startsWith(pir.getName()));
        // Opening the history stores the fetched alarm and marks it read, so the unread list ends
        // up empty.
        await("stored and read", () -> SecurityAlermHistoryManager.getInstance().getAllRecord().size() > 0
                && SecurityAlermHistoryManager.getInstance().getUnReadRecord().isEmpty());
    }
}
