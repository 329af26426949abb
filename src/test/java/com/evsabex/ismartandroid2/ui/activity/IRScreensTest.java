package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.MainScreenTest;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.adapter.ItemAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.manager.CustomManager;
import com.evsabex.ismartandroid2.ui.Steps;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.ismartandroid2.model.CustomModel;
import com.evsabex.ismartandroid2.ui.widge.CircularTouch;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.ixdelor.ismartandroid2.manager.KeyManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IR remotes against the gateway stand-in's IR box and the cloud's IR library. */
@RunWith(RobolectricTestRunner.class)
public class IRScreensTest {

    private static final String BOX = "00-12-4B-00-00-00-20-01"; // an IRMOTE (type 32, version 0) in the room
    private static boolean boxAdded;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    @Before
    public void gateway() throws Exception {
        DeviceScreens.localGateway();
        if (!boxAdded) {
            DeviceScreens.device("IRMOTE", BOX, 0);
            boxAdded = true;
        }
    }

    @After
    public void close() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
    }

    /** The room page's Add tile, then the grid's air-conditioner tile, opens the IR add screen; a name and save store the remote in the room. */
    @Test
    public void addIRRemote() throws Exception {
        iSmartApplication app = (iSmartApplication) RuntimeEnvironment.getApplication();
        RoomManager rooms = RoomManager.getInstance(app);
        Room room = Steps.home(); // the current room, its IR box the only tile before Add
        Steps.device(app, room, "IR box", "IRMOTE", DeviceType.getDeviceType("IRMOTE"), 0, "00-12-4B-00-00-00-20-67");
        MainScreenTest.sdcard();
        HomeContentfragment.roomFragments.clear(); // pages of main screens other tests left open
        Activity add = start(MainScreenTest.addTile((MainActivity) start(new Intent(app, MainActivity.class)), room));
        GridView grid = add.findViewById(R.id.gridView);
        int kt = 0;
        while (!"KT".equals(((ItemAdapter) grid.getAdapter().getItem(kt)).getDeviceType())) {
            kt++;
        }

        grid.performItemClick(null, kt, kt);
        Activity irAdd = start(shadowOf(add).getNextStartedActivity());
        ((EditText) irAdd.findViewById(R.id.device_name_edit)).setText("Bedroom AC");
        irAdd.findViewById(R.id.editBtn).performClick();

        await("remote stored", () -> !rooms.checkDeviceName("Bedroom AC", 0));
        Device stored = null;
        for (Device d : app.getCurrentRoom().getDeviceByType(app, "IR")) {
            if ("Bedroom AC".equals(d.getName())) {
                stored = d;
            }
        }
        assertNotNull(stored);
        assertEquals("KT", stored.getRctype());
        assertEquals(61984, stored.getDevicetype());
    }

    /** On each remote kind, the power key (100) makes the box transmit the code stored for it. */
    @Test
    public void remotesPowerKey() throws Exception {
        String[] kinds = {"TV", "TVBOX", "DVD", "IPTV", "FAN", "PJT"};
        for (int i = 0; i < kinds.length; i++) {
            Device remote = DeviceScreens.device(kinds[i], "IR-68-000" + i, 0);
            key(remote, 100, "68-0" + i + "-02-03-04-05");
            Activity screen = open(remote);
            View power = screen.findViewById(R.id.power_on_btn);

            assertTrue(power.performClick());

            final String code = "680" + i + "02030405";
            await(kinds[i] + " power sent", () -> StandIns.ir.sent(BOX).contains(code));
        }
    }

    /** The fan-speed key steps the speed to "low" and the box transmits the code stored for key 103. */
    @Test
    public void airConditionerFanSpeed() throws Exception {
        Device kt = DeviceScreens.device("KT", "IR-KT-0001", 0);
        key(kt, 103, "69-01-02-03-04-05");
        Activity air = open(kt);

        air.findViewById(R.id.air_wind_speed_btn).performClick();

        await("code sent", () -> StandIns.ir.sent(BOX).contains("690102030405"));
        assertEquals(air.getString(R.string.wind_speed_low),
                ((TextView) air.findViewById(R.id.wind_speed_auto_text)).getText().toString());
    }

    /** Rule: the dial keeps 16-30 degrees, and the key it sends is the cooling (2xx) or heating (1xx) one of the mode. */
    @Test
    public void airConditionerTemperatureStaysInRangePerMode() throws Exception {
        Device kt = DeviceScreens.device("KT", "IR-KT-0002", 0);
        key(kt, 230, "23-00-00-00-00-30");
        key(kt, 116, "11-00-00-00-00-16");
        Activity air = open(kt);
        CircularTouch dial = air.findViewById(R.id.circularTouch);

        dial.setTemperature(35);
        tap(dial);
        await("cooling 30 sent", () -> StandIns.ir.sent(BOX).contains("230000000030"));
        air.findViewById(R.id.air_mode_warm_btn).performClick();
        dial.setTemperature(5);
        tap(dial);
        await("heating 16 sent", () -> StandIns.ir.sent(BOX).contains("110000000016"));
        assertEquals("16", dial.getTag().toString());
    }

    /** Rule: after the screen is left and shown again, the first mode key pressed is still sent. */
    @Test
    public void airConditionerModeSentAfterResume() throws Exception {
        Device kt = DeviceScreens.device("KT", "IR-KT-0008", 0);
        key(kt, 115, "15-00-00-00-00-05");
        Activity air = open(kt);
        screens.get(screens.size() - 1).pause().resume();
        ShadowLooper.idleMainLooper();

        air.findViewById(R.id.air_mode_warm_btn).performClick();

        await("warm mode sent", () -> StandIns.ir.sent(BOX).contains("150000000005"));
    }

    /** Rule: a key without a stored code sends nothing and says so. */
    @Test
    public void keyNeverLearnedIsNotSent() throws Exception {
        Device kt = DeviceScreens.device("KT", "IR-KT-0003", 0);
        Activity air = open(kt);
        int from = DeviceScreens.mark();

        air.findViewById(R.id.air_wind_direction_btn).performClick();
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);

        assertEquals(air.getString(R.string.current_button_has_no_ircode), ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceScreens.received(from, BOX, 0x04).isEmpty());
    }

    /** In learning mode a key puts the box into learning; the code of the remote's key comes back and is stored for that key. */
    @Test
    public void learnKeyByHand() throws Exception {
        Device kt = DeviceScreens.device("KT", "IR-KT-0004", 0);
        Activity air = open(kt);
        popup(air, R.id.radio_manual);
        StandIns.ir.hold(BOX, new byte[] {0x70, 0x01, 0x02, 0x03, 0x04, 0x05});
        int from = DeviceScreens.mark();

        air.findViewById(R.id.air_wind_speed_btn).performClick();

        await("key stored", () -> KeyManager.getInstance(air).getIRKey(kt.getId(), 103) != null);
        assertEquals("70-01-02-03-04-05", KeyManager.getInstance(air).getIRKey(kt.getId(), 103).getCode());
        assertEquals(1, DeviceScreens.received(from, BOX, 0x01).size());
        await("learning left", () -> !DeviceScreens.received(from, BOX, 0x03).isEmpty());
    }

    /**
     * On the other remotes, learning mode dims the keys without a code on each kind's pages; a number-pad
     * key tapped then is learned from the box and stored under its own key number.
     */
    @Test
    public void learningModeOnEachRemote() throws Exception {
        String[] kinds = {"TV", "TVBOX", "DVD", "IPTV", "FAN", "PJT"};
        for (int i = 0; i < kinds.length; i++) {
            Device remote = DeviceScreens.device(kinds[i], "IR-70-70" + i + "0", 0);
            key(remote, 100, "70-0" + i + "-02-03-04-05");
            Activity screen = open(remote);
            popup(screen, R.id.radio_manual);
            assertEquals(kinds[i], 1f, screen.findViewById(R.id.power_on_btn).getAlpha(), 0f);
            int unlearned = "FAN".equals(kinds[i]) ? R.id.fun_mode : R.id.tv_ok_btn;
            assertEquals(kinds[i], 0.5f, screen.findViewById(unlearned).getAlpha(), 0f);
        }
        Device box = DeviceScreens.device("TVBOX", "IR-70-7100", 0);
        Activity screen = open(box);
        popup(screen, R.id.radio_manual);
        DeviceScreens.layOut(screen.getWindow().getDecorView()); // the pager takes in both pages
        StandIns.ir.hold(BOX, new byte[] {0x75, 0x01, 0x02, 0x03, 0x04, 0x05});
        screen.findViewById(R.id.number_5).performClick();
        await("key learned", () -> KeyManager.getInstance(screen).getIRKey(box.getId(), 205) != null);
        assertEquals("75-01-02-03-04-05", KeyManager.getInstance(screen).getIRKey(box.getId(), 205).getCode());
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Rule: when no key reaches the box while it learns, the learning dialog reports the failure after the resends (about 25 s). */
    @Test
    public void learningTimeoutReportsFailure() throws Exception {
        Device kt = DeviceScreens.device("KT", "IR-KT-0005", 0);
        Activity air = open(kt);
        popup(air, R.id.radio_manual);
        int from = DeviceScreens.mark();

        air.findViewById(R.id.air_wind_speed_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final TextView text = dialog.findViewById(R.id.text_manual);
        // the app asks the box again every 5 s while it learns and gives up after 5 sends (UDPManager): ~25 s, more on a loaded machine
        for (int i = 0; i < 450 && !text.getText().toString().equals(air.getString(R.string.zq_no_device_please_check)); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(air.getString(R.string.zq_no_device_please_check), text.getText().toString());
        assertTrue(DeviceScreens.received(from, BOX, 0x01).size() >= 5);
        assertNull(KeyManager.getInstance(air).getIRKey(kt.getId(), 103));
        dialog.dismiss();
    }

    /**
     * The rule "cache before cloud": the brand screen lists the cloud's brands and models, tests a
     * model's code on the box, saves its code set, whose power-on the remote then sends; a second remote of the
     * same kind gets them from the cache.
     */
    @Test
    public void brandAndModelFromLibrary() throws Exception {
        Device kt = DeviceScreens.device("KT", "IR-KT-0006", 0);
        ((iSmartApplication) RuntimeEnvironment.getApplication())
                .setCurrentRoom(RoomManager.getInstance(RuntimeEnvironment.getApplication()).getRoomById(kt.getRoomId()));
        Activity brand = brandScreen(kt);
        ListView models = brand.findViewById(R.id.listview);
        await("models listed", () -> models.getCount() == 2);
        assertEquals(2, ((ListView) brand.findViewById(R.id.brandListView)).getAdapter().getCount());

        View row = models.getAdapter().getView(0, null, models);
        row.findViewById(R.id.testImage).performClick();
        await("test code sent", () -> StandIns.ir.sent(BOX).contains("1110131214"));
        row.findViewById(R.id.chooseImage).performClick();
        Intent confirm = shadowOf(brand).getNextStartedActivity();
        assertEquals(DelDialog.class.getName(), confirm.getComponent().getClassName());
        shadowOf(brand).receiveResult(confirm, DelDialog.RESULTCODE, new Intent());
        await("code set saved", () -> KeyManager.getInstance(brand).getIRKey(kt.getId(), 224) != null);
        assertNotNull(KeyManager.getInstance(brand).getIRKey(kt.getId(), 100));
        open(kt).findViewById(R.id.power_on_btn).performLongClick(); // on at the screen's first temperature, 23 (key 223)
        await("model's 23 sent", () -> StandIns.ir.sent(BOX).contains("0210132314"));

        int asked = StandIns.cloud.requests().size();
        Device second = DeviceScreens.device("KT", "IR-KT-0007", 0);
        Activity again = brandScreen(second);
        ListView cached = again.findViewById(R.id.listview);
        await("models from cache", () -> cached.getCount() == 2);
        List<String> calls = StandIns.cloud.requests().subList(asked, StandIns.cloud.requests().size());
        assertFalse(calls.toString(), calls.contains("api/ir/GetBrands") || calls.contains("api/ir/GetModels"));
    }

    /**
     * On an IRMOTE_V2 box, the model's code table (code type 2) is downloaded; the air conditioner switched on
     * at 23 and the dial raised to 24 sends the table frame marked "temperature +" (byte 9), not "-".
     */
    @Test
    public void libraryTemperatureRaisedIsSentAsPlus() throws Exception {
        iSmartApplication app = (iSmartApplication) RuntimeEnvironment.getApplication();
        Room room = Steps.home(); // a room of its own: the app keeps one IR box per room
        String box = "00-12-4B-00-00-00-20-74";
        Steps.device(app, room, "IR box V2", "IRMOTE_V2", DeviceType.getDeviceType("IRMOTE_V2"), 16, box);
        Device kt = Steps.device(app, room, "Hall AC", "KT", DeviceType.getDeviceType("KT"), 0, "00-12-4B-00-00-00-F2-74");
        Activity brand = brandScreen(kt);
        ListView models = brand.findViewById(R.id.listview);
        await("models listed", () -> models.getCount() == 2);
        models.getAdapter().getView(0, null, models).findViewById(R.id.chooseImage).performClick();
        Intent confirm = shadowOf(brand).getNextStartedActivity();
        shadowOf(brand).receiveResult(confirm, DelDialog.RESULTCODE, new Intent());
        await("code table saved", () -> KeyManager.getInstance(brand).getLib(kt.getId()) != null);

        Activity air = open(kt);
        air.findViewById(R.id.power_on_btn).performLongClick(); // on at 23 (key 223)
        await("23 sent", () -> StandIns.ir.sent(box).size() == 1);
        CircularTouch dial = air.findViewById(R.id.circularTouch);
        dial.setTemperature(24);
        tap(dial);
        await("24 sent", () -> StandIns.ir.sent(box).size() == 2);

        String frame = StandIns.ir.sent(box).get(1); // 30 01, group, temperature, ..., [9] the key pressed
        assertEquals("18", frame.substring(8, 10));
        assertEquals("temperature + (6)", "06", frame.substring(18, 20));
    }

    /**
     * A custom remote without keys opens the key picker; a picked key is stored and shown on the remote,
     * learned from the box in learning mode, and sent once learning is left.
     */
    @Test
    public void customRemotePickLearnAndSend() throws Exception {
        Device custom = DeviceScreens.device("CUSTOM", "IR-CU-0001", 0);
        Activity picker = open(custom, ActivityManager.ACTIVITY_CUSTOM_EDIT);
        GridView presets = picker.findViewById(R.id.grid_view);
        presets.performItemClick(presets.getAdapter().getView(0, null, presets), 0, 0);
        picker.findViewById(R.id.btn_save).performClick();
        CustomModel power = CustomManager.getInstance().getCustomByNameAddress("custom_img_power", custom.getId());
        assertNotNull(power);

        Activity remote = start(shadowOf(picker).getNextStartedActivity());
        View key = null;
        ViewGroup grid = remote.findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getTag() instanceof CustomModel
                    && "custom_img_power".equals(((CustomModel) grid.getChildAt(i).getTag()).getName())) {
                key = grid.getChildAt(i);
            }
        }
        assertNotNull(key);
        remote.findViewById(R.id.btn_edit).performClick(); // the menu: "learn"
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.radio_manual).performClick();
        StandIns.ir.hold(BOX, new byte[] {0x73, 0x01, 0x02, 0x03, 0x04, 0x05});
        key.performClick();
        await("key learned", () -> KeyManager.getInstance(remote).getIRKey(custom.getId(), power.getTag()) != null);
        ShadowDialog.getLatestDialog().dismiss();

        remote.findViewById(R.id.pop_location).performClick(); // learning done
        key.performClick();
        await("learned code sent", () -> StandIns.ir.sent(BOX).contains("730102030405"));
    }

    /**
     * Two number keys have no stored place, so the grid puts them in its first free places; in edit mode the
     * first, pressed and dragged two keys to the right, is stored where it was dropped.
     */
    @Test
    public void customRemoteKeyDraggedIsStoredWhereDropped() throws Exception {
        Device custom = DeviceScreens.device("CUSTOM", "IR-CU-0002", 0);
        Activity picker = open(custom, ActivityManager.ACTIVITY_CUSTOM_EDIT);
        ViewGroup pages = picker.findViewById(R.id.viewpager);
        GridView numbers = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            GridView grid = pages.getChildAt(i).findViewById(R.id.grid_view);
            if (grid != null && grid != picker.findViewById(R.id.grid_view)) {
                numbers = grid;
            }
        }
        for (int n = 0; n < 2; n++) {
            numbers.performItemClick(numbers.getAdapter().getView(n, null, numbers), n, n);
        }
        picker.findViewById(R.id.btn_save).performClick();

        Activity remote = start(shadowOf(picker).getNextStartedActivity());
        remote.findViewById(R.id.btn_edit).performClick(); // the menu: "edit"
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.radio_brand_select).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup grid = remote.findViewById(R.id.grid_view);
        View one = grid.getChildAt(0);
        assertEquals("custom_num_1", ((CustomModel) one.getTag()).getName());
        float cell = one.getWidth() / 2f, x = one.getLeft() + cell, y = one.getTop() + cell;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 4 * cell, y, 0));
        ShadowLooper.idleMainLooper();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 4 * cell, y, 0));
        CustomModel stored = CustomManager.getInstance().getCustomByNameAddress("custom_num_1", custom.getId());
        assertEquals("column 5 (from 1)", 5, stored.getX());
        assertEquals(1, stored.getY());
    }

    // ------------------------------------------------------------------ steps

    private static void key(Device d, int name, String code) {
        assertTrue(KeyManager.getInstance(RuntimeEnvironment.getApplication()).addIRKey(new IRKey(name, d.getId(), code, -1, 0)));
    }

    /** The device's tile tapped (as DeviceScreens.openTile), kept to be destroyed after the test. */
    private Activity open(Device d) throws Exception {
        return open(d, d.getRctype());
    }

    /** A screen the room page opens for the device (LivingRoomFragment.deviceOnClick: ActivityManager with the device and gateway). */
    private Activity open(Device d, String action) throws Exception {
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceinfo", d);
        bundle.putString("gateway", DeviceScreens.GW);
        ActivityManager.gotoActivity(room, action, new Intent().putExtras(bundle));
        return start(shadowOf(room).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The screen's "more" popup opened and one of its entries tapped. */
    private static void popup(Activity screen, int entry) {
        screen.findViewById(R.id.popBtn).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The remote's screen, its popup's "brand" entry, then the brand screen it starts. */
    private Activity brandScreen(Device d) throws Exception {
        Activity air = open(d);
        popup(air, R.id.radio_brand_select);
        return start(shadowOf(air).getNextStartedActivity());
    }

    /** A tap in the middle of the dial: it sends its temperature as a key. */
    private static void tap(View dial) {
        long t = SystemClock.uptimeMillis();
        float x = dial.getWidth() / 2f, y = dial.getHeight() / 2f;
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
