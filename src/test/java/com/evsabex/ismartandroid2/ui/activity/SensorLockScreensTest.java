/*
 * Exercises device screens that read from or send commands to the gateway: two environment
 * sensors, a motion sensor, the gateway lock, the door machine, and the smart lock with its
 * passwords, grants, open records, alarm history and user-id names. The sensor tests seed the
 * gateway with a type number and a raw reading buffer, open the screen and wait for the formatted
 * text. The lock tests share openLock, which waits until the lock's clock has been set, and they
 * reach the lock menu and the password entry through popup-window helpers. Frames sent to the
 * gateway are counted from a mark, so each step checks only its own commands. Tests that change a
 * shared setting, room or gateway restore it in finally or at their end, since the services and
 * preferences outlive a single test.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.SmartLockHistory;
import com.evsabex.ismartandroid2.ui.settings.EnviromentDataStandardActivity;
import com.evsabex.stub.GatewayStandIn;
import com.evsabex.stub.LockBehaviour;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.Encoder;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.await;
import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.mark;
import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Environment sensors, the smart lock, the gateway lock and the door machine against the gateway and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SensorLockScreensTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Started once for the class; tests add and remove their own devices and gateways on top
        // of this.
        StandIns.startAll();
    }

    /** Its device screens stop polling once the test is over. */
    @After
    public void leaveScreens() {
        AppStart.leaveScreens();
    }

    @Before
    public void gateway() throws Exception {
        // Runs before each test, so every screen finds the gateway local.
        DeviceScreens.localGateway();
    }

    /**
     * Writes v as a big-endian 16-bit value into b[at] and b[at + 1]; for 253 that is 0x00 and
     * then 0xFD. The byte casts drop any bits above 16.
     */
    private static void u16(byte[] b, int at, int v) {
        b[at] = (byte) (v >> 8);
        b[at + 1] = (byte) v;
    }

    /** Readings in tenths; a PM2.5 of 160, above the 150 band edge, is graded level 3. */
    @Test
    public void environmentReadings() throws Exception {
        String mac = "00-12-4B-00-00-00-30-11";
        // 21 bytes; only the pairs written below are non-zero.
        byte[] readings = new byte[21];
        // Temperature of 253 tenths, expected on screen as 25.3.
        u16(readings, 1, 253);
        // Humidity of 455 tenths, shown as 45.5.
        u16(readings, 3, 455);
        // A PM2.5 of 160 is shown as a whole number and must land in grade 3 of the string arrays.
        u16(readings, 7, 160);
        // Light of 320 is shown as written.
        u16(readings, 11, 320);
        // Registers the sensor with type number 48 and these bytes as its state, which the screen
        // then reads back.
        StandIns.gateway.addDevice(mac, 48, 0, readings);
        Activity screen = DeviceScreens.openWidget(EnvironmentActivity.class, DeviceScreens.device("ENVSENSER", mac, 0));
        final TextView temp = screen.findViewById(R.id.enviro_temp_value);
        // Only the temperature is awaited; the other assertions rely on the same reading having
        // filled their fields.
        await("readings shown", () -> "25.3".equals(temp.getText().toString()));
        assertEquals("45.5", ((TextView) screen.findViewById(R.id.enviro_Humidity_value)).getText().toString());
        assertEquals("160", ((TextView) screen.findViewById(R.id.seekArcProgress)).getText().toString());
        assertEquals("320", ((TextView) screen.findViewById(R.id.enviro_light_value)).getText().toString());
        // Index 3 of both arrays is the grade that the 160 reading must map to.
        assertEquals(screen.getResources().getStringArray(R.array.enviroment_pm_string_array)[3],
                ((TextView) screen.findViewById(R.id.enviro_gas_status)).getText().toString());
        assertEquals(screen.getResources().getStringArray(R.array.enviroment_pm_tip_string_array)[3],
                ((TextView) screen.findViewById(R.id.enviro_gas_tip)).getText().toString());
    }

    /** Fahrenheit: with the US standard chosen in its settings screen, a room sensor's 23.50 degrees (hundredths) show as 74.3 F and a PM2.5 of 6 as index 25. */
    @Test
    public void environmentFahrenheit() throws Exception {
        String mac = "00-12-4B-00-00-00-30-13";
        // The PM2.5 of 6 sits in the last byte.
        StandIns.gateway.addDevice(mac, 100, 0, new byte[]{0, 0, 0, 0, 0x09, 0x2E, 0x12, (byte) 0xC0, 0, 0, 0, 6});
        ListView standards = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), EnviromentDataStandardActivity.class))
                .findViewById(R.id.enviroment_standard_list);
        // Choosing row 1 changes the app-wide standard, and the test relies on the environment
        // screen reading it when formatting values.
        standards.performItemClick(standards.getChildAt(1), 1, 1);
        // The standard is an app setting that later tests would also see, so finally puts row 0
        // back even when an assertion fails.
        try {
            Activity screen = DeviceScreens.openWidget(EnvironmentActivity.class, DeviceScreens.device("SmartRoomSensor_v1", mac, 0));
            final TextView humidity = screen.findViewById(R.id.enviro_Humidity_value);
            // Humidity is not converted, so it marks the reading's arrival; the temperature then
            // follows as 23.5 × 9 / 5 + 32 = 74.3.
            await("readings shown", () -> "48.0".equals(humidity.getText().toString()));
            assertEquals("74.3", ((TextView) screen.findViewById(R.id.enviro_temp_value)).getText().toString());
            // Under this standard the PM2.5 of 6 is shown as 25, not as the raw value.
            assertEquals("25", ((TextView) screen.findViewById(R.id.seekArcProgress)).getText().toString());
        } finally {
            standards = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), EnviromentDataStandardActivity.class))
                    .findViewById(R.id.enviroment_standard_list);
            standards.performItemClick(standards.getChildAt(0), 0, 0);
        }
    }

    /** The motion-and-environment sensor shows hundredths with one decimal and whether somebody is seen. */
    @Test
    public void motionSensor() throws Exception {
        String mac = "00-12-4B-00-00-00-30-12";
        // Ten bytes: big-endian temperature at 2, humidity at 4 and light at 6, with the presence
        // flag in the last byte.
        byte[] readings = new byte[10];
        // 2150 hundredths shows as 21.5, and 6020 below as 60.2, both to one decimal.
        u16(readings, 2, 2150);
        u16(readings, 4, 6020);
        u16(readings, 6, 88);
        readings[9] = 1;
        // The third argument, 16, matches the value passed to device below.
        StandIns.gateway.addDevice(mac, 48, 16, readings);
        Activity screen = DeviceScreens.openWidget(EnviromentMotionSensorActivity.class, DeviceScreens.device("ENVSENSER_V2", mac, 16));
        final TextView pir = screen.findViewById(R.id.enviro_pir_status);
        // The presence text is awaited first, and the numeric fields are read after it.
        await("somebody shown", () -> screen.getString(R.string.somebody).equals(pir.getText().toString()));
        assertEquals("21.5", ((TextView) screen.findViewById(R.id.enviro_temp_value)).getText().toString());
        assertEquals("60.2", ((TextView) screen.findViewById(R.id.enviro_Humidity_value)).getText().toString());
        assertEquals("88", ((TextView) screen.findViewById(R.id.enviro_light_value)).getText().toString());
    }

    /** The gateway lock beside the main gateway, known to the app as a newly added one and found on the LAN, opens (0x48) and closes (0x49) as it answers. */
    @Test
    public void gatewayLock() throws Exception {
        // Adds a second gateway at the lock's address; finally removes it on both sides, so later
        // tests see only the main gateway.
        StandIns.gateway.addGateway(StandIns.GATEWAY_LOCK, 0x20);
        try {
            Device lock = new Device("gw lock", 0, 0x20, StandIns.GATEWAY_LOCK);
            lock.setRctype("GATEWAY_LOCK");
            NetworkServiceConnector.getInstance().addGateway(StandIns.GATEWAY_LOCK); // as AssociateRoomActivity adds it
            // The screen is opened only after the connector reports status 1 for the lock address.
            await("lock local", () -> NetworkServiceConnector.getInstance().getGatewayStatus(StandIns.GATEWAY_LOCK).getOnlineStatus() == 1);
            Activity screen = DeviceScreens.openTile(lock);
            // Taken after opening, so frames the screen sends when it starts are not counted.
            int from = mark();
            screen.findViewById(R.id.onBtn).performClick();
            // Exactly one 0x48 must arrive, and the suoba view becomes INVISIBLE once the answer
            // is handled.
            await("open answered", () -> received(from, StandIns.GATEWAY_LOCK, 0x48).size() == 1
                    && screen.findViewById(R.id.suoba).getVisibility() == View.INVISIBLE);
            screen.findViewById(R.id.offBtn).performClick();
            // Counted from the same mark: exactly one 0x49 must arrive, and suoba becomes VISIBLE
            // again.
            await("close answered", () -> received(from, StandIns.GATEWAY_LOCK, 0x49).size() == 1
                    && screen.findViewById(R.id.suoba).getVisibility() == View.VISIBLE);
            // The screen is left before its gateway is removed in finally.
            DeviceScreens.leave(screen);
        } finally {
            StandIns.gateway.removeGateway(StandIns.GATEWAY_LOCK);
            NetworkServiceConnector.getInstance().deleteGateway(StandIns.GATEWAY_LOCK);
        }
    }

    /** The door machine opens and closes from its radio buttons; with auto-close ticked it sends 0x03 and is shown shut again. */
    @Test
    public void doorMachine() throws Exception {
        String mac = "00-12-4B-00-00-00-46-11";
        // A one-byte state starting at 0, which the screen shows as shut.
        StandIns.gateway.addDevice(mac, 70, 0, new byte[]{0});
        Activity screen = DeviceScreens.openTile(DeviceScreens.device("OpenDoorMachine", mac, 0));
        final RadioButton open = screen.findViewById(R.id.radio_open);
        final RadioButton close = screen.findViewById(R.id.radio_close);
        // The shut state must be shown before the mark is taken, so the later counts start clean.
        await("shut shown", close::isChecked);
        int from = mark();

        // Each radio change is made pressed first and then checked, as a tap would leave it.
        open.setPressed(true);
        open.setChecked(true);
        // One 0x01 frame must arrive with the radio state kept; the gateway's state byte is then
        // 90.
        await("open answered", () -> open.isChecked() && !close.isChecked() && received(from, mac, 0x01).size() == 1);
        assertEquals(90, StandIns.gateway.getState(mac)[0]);
        close.setPressed(true);
        close.setChecked(true);
        // 0x02 closes the machine, and the gateway's state byte returns to 0.
        await("close answered", () -> received(from, mac, 0x02).size() == 1 && StandIns.gateway.getState(mac)[0] == 0);

        // Ticks auto-close; with it the open command becomes 0x03 and the screen returns to shut
        // by itself.
        screen.findViewById(R.id.ll_cb).performClick();
        open.setPressed(true);
        open.setChecked(true);
        await("open with auto-close sent", () -> received(from, mac, 0x03).size() == 1);
        await("shut again", close::isChecked);
        screen.findViewById(R.id.ll_cb).performClick(); // untick for later runs
    }

    /**
     * The popup most recently shown anywhere in the app; the lock screens show their menus and
     * password windows as popups.
     */
    private static android.widget.PopupWindow window() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types a six-digit password into the lock screen's password window. */
    private static void typeInWindow(String pwd) {
        // Fails at once when no password window is showing.
        assertTrue(window().isShowing());
        ((EditText) window().getContentView().findViewById(R.id.password_text)).setText(pwd);
    }

    private static Activity openLock(String mac) throws Exception {
        // The lock screen asks the cloud for this login name's user id, so the name must be stored
        // before opening.
        RuntimeEnvironment.getApplication().getSharedPreferences("CONFIG", 0).edit().putString("login_name", "t10").commit();
        Activity screen = DeviceScreens.openTile(DeviceScreens.device("SMART_LOCK", mac, 0));
        // the cloud's user id for this account, then the lock's clock set with it
        await("clock set with the user id", () -> {
            // Scans every 0xFB frame since the start (mark 0) for bytes 3 and 4 equal to 0 and 1.
            for (GatewayStandIn.Frame f : received(0, mac, 0xFB))
                if (f.data[3] == 0 && f.data[4] == 1)
                    return true;
            return false;
        });
        return screen;
    }

    /** A wrong password is refused and asked again; the right one opens and is saved; a permanent grant; forgetting the password. */
    @Test
    public void smartLock() throws Exception {
        String mac = "00-12-4B-00-00-00-70-11";
        Activity screen = openLock(mac);
        // The Device the tile was opened with; its id keys the saved lock info.
        Device lock = (Device) screen.getIntent().getSerializableExtra("deviceinfo");
        AppStart.screenshot(screen, "SmartLockActivity"); // the open button draws its normal image
        int from = mark();

        screen.findViewById(R.id.openBtn).performClick();
        // A six-digit password other than the factory one, which the lock refuses.
        typeInWindow("654321");
        // the toast and the window asked again come from two posts of the network thread
        await("refused, asked again", () -> screen.getString(R.string.pppp_status_pwd_error).equals(ShadowToast.getTextOfLatestToast())
                && window().isShowing());
        // The right password; together with the refused try, that makes two 0x01 frames.
        typeInWindow(LockBehaviour.FACTORY_PASSWORD);
        await("opened", () -> screen.getString(R.string.open_lock_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, received(from, mac, 0x01).size());
        // The password is saved DES-encrypted, so the expected value is encrypted the same way.
        String saved = Encoder.encryptDES(LockBehaviour.FACTORY_PASSWORD); // written on the manager's pool
        await("saved", () -> saved.equals(DeviceManager.getInstance().getSmartLockInfoSyn(lock.getId()).getPwd()));

        screen.findViewById(R.id.popBtn).performClick();
        // Granting permission from the menu asks for the current password first.
        window().getContentView().findViewById(R.id.menu_permission).performClick();
        typeInWindow(LockBehaviour.FACTORY_PASSWORD);
        View perm = window().getContentView();
        // Chooses a permanent grant and enters 111111 as the granted password; exactly one frame
        // of type 5 must follow.
        perm.findViewById(R.id.line_permanence).performClick();
        ((EditText) perm.findViewById(R.id.password_text)).setText("111111");
        await("granted", () -> (screen.getString(R.string.authorize) + screen.getString(R.string.successfully)).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, received(from, mac, 5).size());

        screen.findViewById(R.id.popBtn).performClick();
        window().getContentView().findViewById(R.id.menu_cancle).performClick();
        // Confirming the dialog empties the saved password.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        await("password forgotten", () -> "".equals(DeviceManager.getInstance().getSmartLockInfoSyn(lock.getId()).getPwd()));
    }

    /** After an opening, the lock screen's status counts it and the open records screen lists it (App, password, user 001). */
    @Test
    public void openRecords() throws Exception {
        String mac = "00-12-4B-00-00-00-70-12";
        // Opens the lock once through a separate screen, so the lock has an opening to report.
        Activity first = openLock(mac);
        first.findViewById(R.id.openBtn).performClick();
        typeInWindow(LockBehaviour.FACTORY_PASSWORD);
        await("opened", () -> first.getString(R.string.open_lock_success).equals(ShadowToast.getTextOfLatestToast()));
        // Finished before reopening, so the new screen reads the lock status afresh.
        first.finish();
        int from = mark();
        Activity screen = DeviceScreens.openTile((Device) first.getIntent().getSerializableExtra("deviceinfo"));
        // The new screen's 0xFF frame shows the status was asked for; idling the main looper then
        // lets the answer reach the views.
        await("status read", () -> !received(from, mac, 0xFF).isEmpty());
        ShadowLooper.idleMainLooper();

        screen.findViewById(R.id.popBtn).performClick();
        window().getContentView().findViewById(R.id.menu_open_history).performClick();
        Activity records = DeviceScreens.follow(screen);
        final ListView list = records.findViewById(R.id.record_list);
        await("record listed", () -> list.getCount() == 2); // the list was told of it, not only its adapter holds it
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        // The room column reads App, the method and a trailing space; stripping "App " leaves the
        // password label and the space.
        assertEquals(records.getString(R.string.password) + " ", ((TextView) row.findViewById(R.id.record_room)).getText().toString().replace("App ", ""));
        assertTrue(((TextView) row.findViewById(R.id.record_type)).getText().toString().contains("001"));
        assertFalse("records asked with 0x09", received(from, mac, 0x09).isEmpty()); // a late answer may be asked again
    }

    /**
     * Returns the first row whose record_type text contains the given text, and throws
     * AssertionError naming that text when none does; rows must be populated first.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.record_type)).getText().toString().contains(text))
                return list.getChildAt(i);
        throw new AssertionError(text + " not listed");
    }

    /** The lock's alarm history from the menu lists the rows the push handler stored, an unread one marked new and then stored as read. */
    @Test
    public void lockAlarmHistory() throws Exception {
        String mac = "00-12-4B-00-00-00-70-13";
        Activity screen = openLock(mac);
        SmartLockHistory alarm = new SmartLockHistory(); // as the push handler stores a lock alarm
        alarm.setUserName("001");
        alarm.setType(1);
        alarm.setRoom(DeviceScreens.room().getName());
        alarm.setDevMac(mac);
        alarm.setDevName("Front98");
        alarm.setTime("2026-12-17 04:00:00 GMT");
        // addSmartLockHistory reports through a callback; the latch waits up to five seconds for
        // it before the screen reads the table.
        CountDownLatch stored = new CountDownLatch(1);
        DeviceManager.getInstance().addSmartLockHistory(alarm, (o, e) -> stored.countDown());
        assertTrue(stored.await(5, TimeUnit.SECONDS));

        screen.findViewById(R.id.popBtn).performClick();
        window().getContentView().findViewById(R.id.menu_history).performClick();
        Activity history = DeviceScreens.follow(screen);
        final ListView list = history.findViewById(R.id.record_list);
        await("listed", () -> list.getCount() > 0);
        shadowOf(list).populateItems();
        // An unread row shows the versionHint marker.
        assertEquals(View.VISIBLE, row(list, "Front98").findViewById(R.id.versionHint).getVisibility());
        history.finish(); // shown once: stored as read, no longer marked
        screen.findViewById(R.id.popBtn).performClick();
        window().getContentView().findViewById(R.id.menu_history).performClick();
        // Reopened from the same menu, so the stored read state is read again.
        ListView again = DeviceScreens.follow(screen).findViewById(R.id.record_list);
        await("listed again", () -> again.getCount() > 0);
        shadowOf(again).populateItems();
        // The row is now stored as read, so the marker is INVISIBLE.
        assertEquals(View.INVISIBLE, row(again, "Front98").findViewById(R.id.versionHint).getVisibility());
    }

    /** A name given to a lock user id in the menu's user-id screen is saved in the cloud and the local table and listed. */
    @Test
    public void lockUserIdNames() throws Exception {
        String mac = "00-12-4B-00-00-00-70-14";
        Activity screen = openLock(mac);
        screen.findViewById(R.id.popBtn).performClick();
        window().getContentView().findViewById(R.id.menu_config_user_id).performClick();
        Activity names = DeviceScreens.follow(screen);
        names.findViewById(R.id.editBtn).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's fields are found by position: child 1 is the user id, child 2 the name, and
        // child 3 the button row, whose child 1 saves.
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("5");
        ((EditText) form.getChildAt(2)).setText("Anna");
        // Requests before saving, so only this save's requests are searched.
        int requests = StandIns.cloud.requests().size();
        ((android.view.ViewGroup) form.getChildAt(3)).getChildAt(1).performClick();
        await("saved", () -> !dialog.isShowing());
        assertTrue(StandIns.cloud.requests().subList(requests, StandIns.cloud.requests().size()).contains("api/lock/SaveUserName"));
        final ListView list = names.findViewById(R.id.list_view);
        // The list must hold exactly the one new name.
        await("listed", () -> list.getCount() == 1);
        shadowOf(list).populateItems();
        // The user id 5 is listed zero-padded to three digits.
        assertEquals("005", ((TextView) list.getChildAt(0).findViewById(R.id.lock_user_id)).getText().toString());
        assertEquals("Anna", ((TextView) list.getChildAt(0).findViewById(R.id.lock_user_name)).getText().toString());
    }
}
