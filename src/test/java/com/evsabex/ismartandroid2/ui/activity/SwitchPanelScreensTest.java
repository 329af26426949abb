/*
 * Configures switch panels, the smart room sensor and the voice scene box through their screens,
 * and checks the frames the gateway receives, byte by byte where names are packed into fixed-width
 * fields. Devices are reached through scanned, as a scan would reach them, and scenes are created
 * beforehand with scene. pickScene drives the device-or-scene picker and hands its result back to
 * the screen that opened it. The per-test setup makes the gateway local, sets the current room and
 * stores the login name t10, which the tests then find inside the sent frames. The long-name tests
 * check that scene, login and room names are cut to the field width, and two of them also check
 * the trailing checksum.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.SmartWallSwitchConfigManager;
import com.evsabex.ismartandroid2.model.SmartWallSwitchConfigModel;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Scene;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.await;
import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.mark;
import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.received;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Switch panels, the smart room sensor (voice panel) and the voice scene box against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SwitchPanelScreensTest {

    iSmartApplication app;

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
        app = (iSmartApplication) RuntimeEnvironment.getApplication();
        app.setCurrentRoom(DeviceScreens.room());
        // t10 is the login name the tests expect in the user fields of the 0x01, 0x22 and 0x31
        // frames.
        app.getSharedPreferences("CONFIG", 0).edit().putString("login_name", "t10").commit();
    }

    /** The screen the scanned code leads to (AddDeviceActivity.explainQRCode, as after the scanner). */
    private Activity scanned(String tp, String mac) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The tp value selects which configuration screen follows the scan.
        AddDeviceActivity.explainQRCode(app, host, "{\"org\":\"ismart\",\"tp\":\"" + tp + "\",\"ad\":\"" + mac + "\",\"ver\":\"16\"}", null);
        return DeviceScreens.follow(host);
    }

    private static android.widget.PopupWindow window() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Adds a scene and waits up to five seconds for the add callback, so the scene exists before
     * any picker lists it.
     */
    private static void scene(String name) throws InterruptedException {
        final Scene scene = new Scene();
        scene.setName(name);
        scene.setIcon("zq_scene_icon2");
        scene.setOrders(-1);
        CountDownLatch added = new CountDownLatch(1);
        SceneManager.getInstance(RuntimeEnvironment.getApplication()).addScene(scene, (l, e) -> added.countDown());
        assertTrue(added.await(5, TimeUnit.SECONDS));
    }

    /** On the device-or-scene picker the screen opened for a result: the scenes page, the named scene; the result goes back. */
    private static void pickScene(Activity from, String name) throws Exception {
        // The picker was started for a result; its intent is kept so the result can be delivered
        // back against the matching request.
        Intent toSelect = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity select = DeviceScreens.follow(from);
        // radio_color switches the picker to its scenes page.
        select.findViewById(R.id.radio_color).performClick();
        android.support.v4.view.ViewPager pager = select.findViewById(R.id.viewpager);
        // The looper is idled and the pager laid out so that its page views exist as children.
        ShadowLooper.idleMainLooper();
        DeviceScreens.layOut(pager);
        ListView scenes = (ListView) pager.getChildAt(1); // pages: devices, scenes
        shadowOf(scenes).populateItems();
        int row = 0;
        // Walks the rows until the name matches; a name that is not there runs past the last row
        // and fails with an exception.
        while (!name.equals(((TextView) scenes.getChildAt(row).findViewById(R.id.txt)).getText().toString()))
            row++;
        scenes.performItemClick(scenes.getChildAt(row), row, row);
        // Delivers the picker's own result intent to the opener, as returning from the picker
        // would.
        shadowOf(from).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    /** A new smart wall switch: its configuration read, key 1 named (own output), key 2 bound to a scene; the modes and the scene go to the switch, the device and its key rows are stored. */
    @Test
    public void smartWallSwitchKeys() throws Exception {
        String mac = "00-12-4B-00-00-00-19-59";
        scene("Reading59");
        int from = mark();
        // The mark is taken before scanning, so the configuration read and the later frames all
        // count.
        Activity conf = scanned("SmartWallSwitch2", mac);
        assertEquals(SmartWallSwitchConfigActivity.class, conf.getClass());
        final View enter = conf.findViewById(R.id.enter_btn);
        // The enter button is awaited as the sign that the switch configuration has been read.
        await("configuration read", () -> enter.getVisibility() == View.VISIBLE);

        conf.findViewById(R.id.row1_relative_layout).performClick();
        ((ListView) window().getContentView().findViewById(R.id.popupwindow_timer_listview)).performItemClick(null, 0, 0);
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.native_name)).setText("Hall59");
        rename.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        // If the dialog stayed open, the latest toast is shown as the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), !rename.isShowing());
        assertEquals("Hall59", ((TextView) conf.findViewById(R.id.row1_text_name)).getText().toString());
        conf.findViewById(R.id.row2_relative_layout).performClick();
        ((ListView) window().getContentView().findViewById(R.id.popupwindow_timer_listview)).performItemClick(null, 1, 1);
        pickScene(conf, "Reading59");
        assertEquals("Reading59", ((TextView) conf.findViewById(R.id.row2_text_name)).getText().toString());

        enter.performClick();
        await("stored", () -> conf.isFinishing());
        // First 0x31 frame since the mark; bytes 4 and 5 hold the modes chosen for keys 1 and 2.
        byte[] modes = received(from, mac, 0x31).get(0).data;
        assertEquals(1, modes[4]);
        assertEquals(3, modes[5]);
        byte[] keys = received(from, mac, 0x34).get(0).data;
        // Key 2's 24-byte name slot starts at 5 + 24 = 29, and Reading59 fills its first 9 bytes.
        assertEquals("Reading59", new String(keys, 5 + 24, 9, "UTF-8"));
        Device stored = RoomManager.getInstance(app).searchDevice(mac);
        assertEquals("Hall59&& ", stored.getName());
        List<SmartWallSwitchConfigModel> rows = SmartWallSwitchConfigManager.getInstance().querySmartWallSwitchConfig(stored.getId());
        // One stored row per key configured here; row 1 holds key 2's scene.
        assertEquals(2, rows.size());
        assertEquals("Reading59", rows.get(1).getValue());
    }

    /** A scene whose name is longer than a key's 24 bytes, on the last key of a four-key switch, is sent cut to them, with the checksum after the slots. */
    @Test
    public void smartWallSwitchLongSceneName() throws Exception {
        String mac = "00-12-4B-00-00-00-19-5B";
        scene("客厅晚上看电影模式"); // 27 UTF-8 bytes
        int from = mark();
        Activity conf = scanned("SmartWallSwitch4", mac);
        final View enter = conf.findViewById(R.id.enter_btn);
        await("configuration read", () -> enter.getVisibility() == View.VISIBLE);
        // Rows 1 to 3 get popup row 2 (none), so only key 4 carries a name.
        for (int row : new int[]{R.id.row1_relative_layout, R.id.row2_relative_layout, R.id.row3_relative_layout}) {
            conf.findViewById(row).performClick(); // keys 1-3: none
            ((ListView) window().getContentView().findViewById(R.id.popupwindow_timer_listview)).performItemClick(null, 2, 2);
        }
        conf.findViewById(R.id.row4_relative_layout).performClick();
        ((ListView) window().getContentView().findViewById(R.id.popupwindow_timer_listview)).performItemClick(null, 1, 1);
        pickScene(conf, "客厅晚上看电影模式");

        enter.performClick();
        await("stored", () -> conf.isFinishing());
        byte[] keys = received(from, mac, 0x34).get(0).data;
        // 5 header bytes, four 24-byte slots and one checksum byte: 5 + 96 + 1 = 102.
        assertEquals(102, keys.length);
        // Key 4's slot starts at 5 + 3 × 24 = 77; the 27-byte name keeps its first eight 3-byte
        // characters, exactly 24 bytes.
        assertEquals("客厅晚上看电影模", new String(keys, 5 + 3 * 24, 24, "UTF-8"));
        // The byte sum of bytes 0 to 100, wrapping as byte arithmetic does, must equal the last
        // byte.
        byte sum = 0;
        for (int i = 0; i < 101; i++)
            sum += keys[i];
        assertEquals(sum, keys[101]);
    }

    /** A touch switch's key bound to a scene sends that scene in the key table; the switch's answer completes the pairing. */
    @Test
    public void touchSwitchKeyToScene() throws Exception {
        String mac = "00-12-4B-00-00-00-62-60";
        scene("Movie60");
        Activity conf = scanned("TouchSwitch2", mac);
        // A two-key switch shows its second row.
        assertEquals(View.VISIBLE, conf.findViewById(R.id.row2).getVisibility());
        // comboBox2 opens the picker for key 2.
        conf.findViewById(R.id.comboBox2).performClick();
        pickScene(conf, "Movie60");
        assertEquals("Movie60", ((TextView) conf.findViewById(R.id.comboBox2)).getText().toString());

        int from = mark();
        // Pairing opens a separate matching screen, and the key table frame is sent while it runs.
        conf.findViewById(R.id.touch_match_btn).performClick();
        Activity matching = DeviceScreens.follow(conf);
        final TextView status = matching.findViewById(R.id.bottom);
        // The status text changing to the finish string signals that the switch answered.
        await("paired", () -> matching.getString(R.string.zq_set_touch_switch_finish).equals(status.getText().toString()));
        assertEquals(View.VISIBLE, matching.findViewById(R.id.complete_btn).getVisibility());
        byte[] table = received(from, mac, 0x01).get(0).data;
        assertEquals("Movie60", new String(table, 130, 7, "UTF-8")); // key 2's scene slot (104 + 26)
        assertEquals(0, table[26]); // key 1 left unbound
        // The table begins with the login name.
        assertEquals("t10", new String(table, 0, 3, "UTF-8"));
    }

    /** A login name (an e-mail address) longer than the table's 26-byte name field is sent cut to it, leaving key 1's device record as it was. */
    @Test
    public void touchSwitchLongLoginName() throws Exception {
        String mac = "00-12-4B-00-00-00-62-61";
        app.getSharedPreferences("CONFIG", 0).edit().putString("login_name", "zhangwei.household@example.com").commit(); // 30 bytes
        scene("Movie61");
        Activity conf = scanned("TouchSwitch2", mac);
        conf.findViewById(R.id.comboBox2).performClick();
        pickScene(conf, "Movie61");

        int from = mark();
        conf.findViewById(R.id.touch_match_btn).performClick();
        Activity matching = DeviceScreens.follow(conf);
        final TextView status = matching.findViewById(R.id.bottom);
        await("paired", () -> matching.getString(R.string.zq_set_touch_switch_finish).equals(status.getText().toString()));
        byte[] table = received(from, mac, 0x01).get(0).data;
        // Only the first 26 of the name's 30 bytes are sent, at offsets 0 to 25.
        assertEquals("zhangwei.household@example", new String(table, 0, 26, "UTF-8"));
        assertArrayEquals("key 1's device record", new byte[13], Arrays.copyOfRange(table, 26, 39)); // left unbound
        assertEquals("Movie61", new String(table, 130, 7, "UTF-8"));
    }

    /** The smart room sensor (voice panel)'s readings (hundredths), its config screen: keys and their scenes read, key 1 bound to a scene, the account and room set as its user and the scenes sent. */
    @Test
    public void smartRoomSensorConfig() throws Exception {
        String mac = "00-12-4B-00-00-00-64-64";
        scene("Cinema64");
        byte[] readings = {0, 0, 0, 0, 0x09, 0x2E, 0x12, (byte) 0xC0, 0, 0, 0, 0}; // 23.50 degrees, 48.00 %
        StandIns.gateway.addDevice(mac, 100, 0, readings);
        Activity env = DeviceScreens.openWidget(EnvironmentActivity.class, DeviceScreens.device("SmartRoomSensor_v1", mac, 0));
        final TextView temp = env.findViewById(R.id.enviro_temp_value);
        // 23.50 is shown to one decimal as 23.5.
        await("readings shown", () -> "23.5".equals(temp.getText().toString()));
        assertEquals("48.0", ((TextView) env.findViewById(R.id.enviro_Humidity_value)).getText().toString());

        int from = mark();
        // editBtn opens the sensor's config screen; the mark taken before it counts the key reads
        // as well as the sends.
        env.findViewById(R.id.editBtn).performClick();
        Activity conf = DeviceScreens.follow(env);
        final View button = conf.findViewById(R.id.config_scene_button);
        // The button is awaited as the sign that the keys and their scenes have been read.
        await("keys read", () -> button.getVisibility() == View.VISIBLE);
        assertEquals(conf.getString(R.string.once_config), ((TextView) button).getText().toString());
        // key 1 gets the scene on the wheel
        RecyclerView list = ((PtrRecyclerView) conf.findViewById(R.id.scenes_recycleview)).getRefreshableView();
        DeviceScreens.layOut(list);
        // Row 0, for key 1, starts on the scene named Home.
        assertEquals("Home", ((TextView) list.getChildAt(0).findViewById(R.id.device_scene)).getText().toString());
        list.getChildAt(0).performClick();
        View wheelWin = window().getContentView();
        List<Scene> scenes = SceneManager.getInstance(app).getScenes(); // the wheel's rows
        // Found by name, since the position of Cinema64 in the list depends on which scenes were
        // added before it.
        int index = 0;
        while (!"Cinema64".equals(scenes.get(index).getName()))
            index++;
        ((WheelView) wheelWin.findViewById(R.id.wheel)).setCurrentItem(index);
        // Saving the wheel binds key 1 to that scene.
        wheelWin.findViewById(R.id.save_btn).performClick();

        button.performClick();
        await("configured", () -> conf.isFinishing());
        // Frame 0x22 sets the user: the login name at byte 11 and the room name in the 24-byte
        // field at 36.
        byte[] user = received(from, mac, 0x22).get(0).data;
        assertEquals("t10", new String(user, 11, 3, "UTF-8"));
        assertTrue(new String(user, 36, 24, "UTF-8").startsWith(DeviceScreens.room().getName()));
        // Frame 0x25 carries the scene names separated by commas, key 1's first.
        assertEquals("Cinema64", new String(received(from, mac, 0x25).get(0).data, "UTF-8").split(",")[0]); // key 1; the others none
    }

    /** A current room whose name is longer than the packet's 24 bytes is configured with the name cut to them. */
    @Test
    public void smartRoomSensorLongRoomName() throws Exception {
        String mac = "00-12-4B-00-00-00-64-66";
        StandIns.gateway.addDevice(mac, 100, 0, new byte[]{0, 0, 0, 0, 0x09, 0x2E, 0x12, (byte) 0xC0, 0, 0, 0, 0});
        // The room is shared with other tests, so its name is restored in finally.
        String name = DeviceScreens.room().getName();
        DeviceScreens.room().setName("主卧室智能房间传感器"); // 30 UTF-8 bytes
        try {
            Activity env = DeviceScreens.openWidget(EnvironmentActivity.class, DeviceScreens.device("SmartRoomSensor_v1", mac, 0));
            int from = mark();
            env.findViewById(R.id.editBtn).performClick();
            Activity conf = DeviceScreens.follow(env);
            final View button = conf.findViewById(R.id.config_scene_button);
            await("keys read", () -> button.getVisibility() == View.VISIBLE);
            button.performClick();
            await("configured", () -> conf.isFinishing());
            byte[] user = received(from, mac, 0x22).get(0).data;
            // The room field ends at 36 + 24 = 60, and one checksum byte follows, making 61 bytes.
            assertEquals(61, user.length);
            // Eight 3-byte characters fill the 24 bytes, and the last two characters of the
            // 30-byte name are dropped.
            assertEquals("主卧室智能房间传", new String(user, 36, 24, "UTF-8"));
            // The last byte is the wrapped byte sum of bytes 0 to 59.
            byte sum = 0;
            for (int i = 0; i < 60; i++)
                sum += user[i];
            assertEquals(sum, user[60]);
        } finally {
            DeviceScreens.room().setName(name);
        }
    }

    /** A voice scene box: its order count and orders read, the account set as its user, one voice scene stored per order. */
    @Test
    public void voiceSceneBoxScenes() throws Exception {
        String mac = "00-12-4B-00-00-00-63-65";
        // The box reports these two orders when it is asked.
        StandIns.gateway.setVoiceOrders(mac, Arrays.asList("Wake up65", "Sleep65"));
        int from = mark();
        Activity box = scanned("VoiceScene", mac);
        final TextView remind = box.findViewById(R.id.remind_text);
        // The remind text changing to the success string marks the box as configured.
        await("configured", () -> box.getString(R.string.voice_scene_box_config_success).equals(remind.getText().toString()));
        assertEquals(View.VISIBLE, box.findViewById(R.id.join_bt).getVisibility());
        // The first 0x31 frame begins with the login name.
        assertEquals("t10", new String(received(from, mac, 0x31).get(0).data, 0, 3, "UTF-8"));
        // One scene per order, named after the order and given the voice icon.
        for (String order : Arrays.asList("Wake up65", "Sleep65"))
            assertEquals("zq_scene_icon_voice", SceneManager.getInstance(app).getSceneByName(order).getIcon());
    }
}
