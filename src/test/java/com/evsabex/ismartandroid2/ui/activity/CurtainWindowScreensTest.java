package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.doorbell.AddDoorBellActivity;
import com.evsabex.ismartandroid2.ui.settings.AddCurtainProductDevicesActivity;
import com.evsabex.ismartandroid2.ui.settings.MipcaActivityCapture;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.stub.GatewayStandIn;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.await;
import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.mark;
import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.received;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Curtains and window openers against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CurtainWindowScreensTest {

    @BeforeClass
    public static void standIns() throws Exception {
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
    }

    /** A curtain / window status: position, clock-sync flag, target position, grade, five empty timer slots. */
    static byte[] motorState(int location, int dest) {
        byte[] s = new byte[44];
        s[0] = (byte) location;
        s[1] = 1;
        s[2] = (byte) dest;
        return s;
    }

    static MotionEvent touch(long down, long at, int action, float x) {
        return MotionEvent.obtain(down, at, action, x, 10, 0);
    }

    /**
     * Opens the screen of a single curtain standing at 25 % from its tile, and waits for the clock sync
     * and the first status read (the poll skips a turn after the sync); returns the curtain view.
     */
    static View openCurtainAt25(String mac, int from) throws Exception {
        StandIns.gateway.addDevice(mac, 0x42, 0, motorState(25, 25));
        Activity screen = DeviceScreens.openTile(DeviceScreens.device("CURTAIN_OPENCLOSE_SINGLE", mac, 0));
        await("clock synced", () -> received(from, mac, 0xFB).size() == 1);
        await("status read", () -> !received(from, mac, 0xFF).isEmpty());
        return screen.findViewById(R.id.bitmapmesh_second);
    }

    /** The screen syncs the clock, shows the stand-in's position, and a drag sends the percentage it ends at. */
    @Test
    public void curtainDragSendsPosition() throws Exception {
        String mac = "00-12-4B-00-00-00-42-11";
        int from = mark();
        View cloth = openCurtainAt25(mac, from);
        assertEquals(View.VISIBLE, cloth.getVisibility());
        int w = cloth.getWidth();
        for (int i = 0; i < 10; i++) { // the view slides 1 px per 20 ms towards the position it was told
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // from wherever it stands: grab it, push it fully closed (clamped at 0), then pull it to the middle
        long t = SystemClock.uptimeMillis();
        cloth.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 1));
        cloth.dispatchTouchEvent(touch(t, t + 500, MotionEvent.ACTION_MOVE, -w));
        cloth.dispatchTouchEvent(touch(t, t + 1500, MotionEvent.ACTION_MOVE, w / 2f));
        cloth.dispatchTouchEvent(touch(t, t + 2500, MotionEvent.ACTION_UP, w / 2f));

        await("position sent", () -> received(from, mac, 0x02).size() == 1);
        assertArrayEquals(new byte[]{50}, received(from, mac, 0x02).get(0).data);
    }

    /** After a touch the parent cancels (DOWN, CANCEL), the curtain still follows the position the device reports. */
    @Test
    public void curtainFollowsDeviceAfterCancelledTouch() throws Exception {
        String mac = "00-12-4B-00-00-00-42-14";
        View cloth = openCurtainAt25(mac, mark());
        await("curtain drawn", () -> (int) ReflectionHelpers.getField(cloth, "currentLocation") > 10);

        long t = SystemClock.uptimeMillis();
        cloth.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 1));
        cloth.dispatchTouchEvent(touch(t, t + 100, MotionEvent.ACTION_CANCEL, 1));
        int again = mark();
        StandIns.gateway.pushStatus(mac, motorState(75, 75)); // opened at the device
        await("status read again", () -> !received(again, mac, 0xFF).isEmpty()); // the screen's poll

        int w = cloth.getWidth();
        await("curtain follows the device", () -> (int) ReflectionHelpers.getField(cloth, "currentLocation") > w / 2);
    }

    /** Writes a timer slot record at off: index, position, key, weekdays, then the time 08:30 local (on 1970-01-01). */
    static void slot(byte[] table, int off, int index, int position, int key, int weekdays) {
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(0);
        at.set(java.util.Calendar.HOUR_OF_DAY, 8);
        at.set(java.util.Calendar.MINUTE, 30);
        System.arraycopy(new byte[]{(byte) index, (byte) position, (byte) key, (byte) weekdays}, 0, table, off, 4);
        System.arraycopy(ConvertUtils.UTCTimeToByteArr(at.getTimeInMillis() / 1000), 0, table, off + 4, 4);
    }

    /** Saving a curtain timer slot sends the table (func 4) with the slot's position, repeat flag, weekdays and time; the stand-in's answer closes the screen. */
    @Test
    public void curtainTimerSlotEncoding() throws Exception {
        String mac = "00-12-4B-00-00-00-42-12";
        Device curtain = DeviceScreens.device("CURTAIN_OPENCLOSE_SINGLE", mac, 0);
        byte[] table = new byte[40];
        slot(table, 8, 2, 60, -1, 0x3e); // slot 2: position 60 %, repeating, Monday to Friday
        byte[] state = motorState(40, 40);
        System.arraycopy(table, 0, state, 4, 40);
        StandIns.gateway.addDevice(mac, 0x42, 0, state); // the curtain reports the same table
        int from = mark();

        Activity edit = timerEdit(curtain, 2, table);
        edit.findViewById(R.id.editBtn).performClick();
        await("table sent", () -> received(from, mac, 0x04).size() == 1);
        byte[] sent = received(from, mac, 0x04).get(0).data;
        assertEquals(44, sent.length);
        assertArrayEquals(new byte[]{2, 60, -1, 0x3e}, java.util.Arrays.copyOfRange(sent, 12, 16));
        await("closed after the answer", edit::isFinishing);

        table[11] = 0; // no weekday: a one-shot timer
        state[15] = 0;
        StandIns.gateway.addDevice(mac, 0x42, 0, state);
        Activity once = timerEdit(curtain, 2, table);
        once.findViewById(R.id.editBtn).performClick();
        await("one-shot sent", () -> received(from, mac, 0x04).size() == 2);
        sent = received(from, mac, 0x04).get(1).data;
        assertEquals(1, sent[14]);
        assertEquals(0, sent[15]);
        await("closed after the answer", once::isFinishing); // its answer must not reach a later test
    }

    /** The curtain screen's timer button lists the curtain's timer slots; a set slot's row draws its time and opens its edit screen. */
    @Test
    public void curtainTimerListDrawsSlot() throws Exception {
        String mac = "00-12-4B-00-00-00-42-13";
        byte[] state = motorState(40, 40);
        slot(state, 4, 1, 60, 1, 0); // slot 1: position 60 %, on, once
        StandIns.gateway.addDevice(mac, 0x42, 0, state);
        Activity curtain = DeviceScreens.openTile(DeviceScreens.device("CURTAIN_OPENCLOSE_SINGLE", mac, 0));
        curtain.findViewById(R.id.timing_Btn).performClick();
        Activity timers = DeviceScreens.follow(curtain);

        await("slot drawn", () -> {
            DeviceScreens.layOut(timers.getWindow().getDecorView());
            return AppStart.texts(timers).contains("08:30");
        });
        ListView list = (ListView) ((android.support.v4.view.ViewPager) timers.findViewById(R.id.viewpager)).getChildAt(0);
        list.getChildAt(0).findViewById(R.id.layout_curtain_item).performClick();
        assertEquals(CurtainTimmingEditActivity.class.getName(), shadowOf(timers).getNextStartedActivity().getComponent().getClassName());
    }

    /** The edit screen with the extras CurtainTimmingActivity puts for a row of the first curtain. */
    static Activity timerEdit(Device curtain, int alert, byte[] table) throws Exception {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putSerializable("deviceinfo", curtain);
        bundle.putString("gateway", DeviceScreens.GW);
        bundle.putInt("curtain", 0);
        bundle.putInt("alert", alert);
        bundle.putByteArray("alertTimming", table);
        bundle.putByteArray("headInfo", new byte[4]);
        android.content.Intent intent = new android.content.Intent().putExtras(bundle);
        return org.robolectric.Robolectric.buildActivity(CurtainTimmingEditActivity.class, intent).setup().get();
    }

    /** The window opener shows the stand-in's target (sent inverted) and a drag sends 100 minus the percentage. */
    @Test
    public void windowOpenerShowsAndSetsPosition() throws Exception {
        String mac = "00-12-4B-00-00-00-43-11";
        StandIns.gateway.addDevice(mac, 0x43, 0, motorState(70, 70));
        int from = mark();
        Activity screen = DeviceScreens.openTile(DeviceScreens.device("TransWindowSlidingDev_v1", mac, 0));
        final SeekBar seek = screen.findViewById(R.id.seekBar);
        await("position shown", () -> seek.getProgress() == 30);
        assertEquals(1, received(from, mac, 0xFB).size());

        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        seek.setProgress(80);
        drag.onStopTrackingTouch(seek);

        await("position sent", () -> !received(from, mac, 0x02).isEmpty());
        assertArrayEquals(new byte[]{20}, received(from, mac, 0x02).get(0).data);
    }

    /** The add tile's scanner reads a CURTAIN_ELEC code into the curtain screen as the cloth layer; a double curtain also needs its yarn code; saving stores one CURTAIN_ELEC device addressed "cloth&yarn". */
    @Test
    public void addDoubleCurtainByCodes() throws Exception {
        iSmartApplication app = (iSmartApplication) RuntimeEnvironment.getApplication();
        Room room = RoomManager.getInstance(app).getRooms().get(0);
        app.setCurrentRoom(room);
        String cloth = "00-12-4B-00-00-00-42-57", yarn = "00-12-4B-00-00-00-42-58";
        Intent tile = new Intent(app, AddDoorBellActivity.class).putExtra("type", "MINI_DOORBELL"); // as the Add tile's grid, its door bell tile
        Activity scanAdd = AppStart.start(tile);
        scanAdd.findViewById(R.id.add_doorbell_iv).performClick();
        Intent scanner = shadowOf(scanAdd).getNextStartedActivity();
        shadowOf(scanAdd).receiveResult(scanner, Activity.RESULT_OK, scanned(cloth));
        Activity add = DeviceScreens.follow(scanAdd);
        assertEquals(AddCurtainProductDevicesActivity.class, add.getClass());
        assertEquals(View.VISIBLE, add.findViewById(R.id.cloth_layer_code_image).getVisibility());

        ListView layers = ReflectionHelpers.getField(add.findViewById(R.id.curtain_layer_roomBox), "list");
        layers.performItemClick(null, 1, 1); // double
        ((EditText) add.findViewById(R.id.device_name_edit)).setText("Curtain57");
        assertEquals(View.VISIBLE, add.findViewById(R.id.yarn_layout).getVisibility());
        add.findViewById(R.id.yarn_layer_code).performClick();
        Intent yarnScan = shadowOf(add).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), yarnScan.getComponent().getClassName());
        shadowOf(add).receiveResult(yarnScan, Activity.RESULT_OK, scanned(yarn));
        add.findViewById(R.id.editBtn).performClick();

        await("saved", () -> RoomManager.getInstance(app).searchDevice(cloth + "&" + yarn) != null);
        Device d = RoomManager.getInstance(app).searchDevice(cloth + "&" + yarn);
        assertEquals("Curtain57", d.getName());
        assertEquals("CURTAIN_ELEC", d.getRctype());
        assertEquals(DeviceType.getDeviceType("CURTAIN_OPENCLOSE_DOUBLE"), d.getDevicetype());
        assertEquals(room.getId(), d.getRoomId());
    }

    /** The scanner's result for a curtain motor's code. */
    static Intent scanned(String mac) {
        return new Intent().putExtra("result", "{\"org\":\"ismart\",\"tp\":\"CURTAIN_ELEC\",\"ad\":\"" + mac + "\",\"ver\":\"0\"}")
                .putExtra("devicesType", "MINI_DOORBELL");
    }
}
