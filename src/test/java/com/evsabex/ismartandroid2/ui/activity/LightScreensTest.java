package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;

import android.support.v4.view.ViewPager;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.MainScreenTest;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.ui.Steps;
import com.evsabex.ismartandroid2.ui.activity.magic.MagicScreensTest;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.stub.GatewayStandIn;
import com.evsabex.ismartandroid2.manager.TimerManager;
import com.evsabex.ismartandroid2.model.ColorModel;
import com.evsabex.ismartandroid2.ui.fragment.GsmartDialogFragment;
import com.evsabex.ismartandroid2.ui.fragment.LightGroupFragment;
import com.evsabex.ismartandroid2.ui.widge.WheelView;
import com.ixdelor.ismartandroid2.device.RGBLight;
import com.ixdelor.ismartandroid2.device.RGBYWLightControl;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.device.YWLight;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The light screens, opened as a room tile opens them, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LightScreensTest {

    Room room;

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
    public void setUp() throws Exception {
        room = Steps.home();
    }

    /** The screen a room tile opens for the device (LivingRoomFragment.deviceOnClick's extras). */
    static Activity open(Class<? extends Activity> screen, Device d) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceinfo", d);
        bundle.putString("gateway", Steps.GW);
        return AppStart.start(new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bundle));
    }

    /** Drags the bar to progress as a finger does (start, move, stop). */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
    }

    /** The last packet of function func the stand-in received since from, waiting for the first. */
    static GatewayStandIn.Frame last(int from, int func) throws InterruptedException {
        Steps.await("func " + func, () -> !Steps.received(from, func).isEmpty());
        List<GatewayStandIn.Frame> f = Steps.received(from, func);
        return f.get(f.size() - 1);
    }

    /** As {@link #last(int, int)}, counting only packets to the device mac (other screens may still be sending). */
    static GatewayStandIn.Frame last(int from, int func, String mac) throws InterruptedException {
        Steps.await("func " + func, () -> !DeviceScreens.received(from, mac, func).isEmpty());
        List<GatewayStandIn.Frame> f = DeviceScreens.received(from, mac, func);
        return f.get(f.size() - 1);
    }

    /** RGB light on, then brightness: the colour packet carries the brightness, the stand-in keeps it. */
    @Test
    public void rgbLightOnAndBrightness() throws Exception {
        String mac = "00-12-4B-00-00-00-10-40";
        Device d = Steps.device(RuntimeEnvironment.getApplication(), room, "Rgb40", "RGBLIGHT", 16, 0, mac);
        Activity rgb = open(RGBLightActivity.class, d);
        int from = StandIns.gateway.getReceived().size();

        rgb.findViewById(R.id.rgb_light_rel).performClick();
        Steps.await("on", () -> StandIns.gateway.getState(mac)[0] == 1);
        drag((SeekBar) rgb.findViewById(R.id.seekBar), 69);

        int r = ReflectionHelpers.getField(rgb, "red"), g = ReflectionHelpers.getField(rgb, "green"), b = ReflectionHelpers.getField(rgb, "blue");
        byte[] sent = last(from, 0x03, mac).data;
        assertArrayEquals(RGBLight.calcData(r, g, b, 80), sent);
        // the stand-in records a frame before it keeps its state
        Steps.await("kept", () -> Arrays.equals(sent, Arrays.copyOfRange(StandIns.gateway.getState(mac), 2, 10)));
    }

    /** Yellow/white light: brightness 49 and warmth 30 go out as yellow 18 / white 42. */
    @Test
    public void ywLightBrightnessAndTemperature() throws Exception {
        String mac = "00-12-4B-00-00-00-10-41";
        Device d = Steps.device(RuntimeEnvironment.getApplication(), room, "Yw41", "YWLIGHT", 16, 16, mac);
        Activity yw = open(YWLightActivity.class, d);
        int from = StandIns.gateway.getReceived().size();

        yw.findViewById(R.id.rgb_light_rel).performClick();
        Steps.await("on", () -> StandIns.gateway.getState(mac)[0] == 1);
        ((SeekBar) yw.findViewById(R.id.seekBar)).setProgress(49);
        drag((SeekBar) yw.findViewById(R.id.yellowseekBar), 30);

        assertArrayEquals(YWLight.calcData(18, 42), last(from, 0x03, mac).data);
    }

    /** Lamp holder tap turns it on; the screen shows the on colour after the gateway's answer. */
    @Test
    public void lampHolderOnOff() throws Exception {
        String mac = "00-12-4B-00-00-00-41-45";
        Device d = Steps.device(RuntimeEnvironment.getApplication(), room, "Lamp45", "LAMPHOLDER", 0x41, 0x10, mac);
        Activity lamp = open(LampHolderActivity.class, d);

        lamp.findViewById(R.id.lin_control).performClick();
        Steps.await("on", () -> StandIns.gateway.getState(mac)[0] == 1);
        Steps.await("shown on", () -> lamp.findViewById(R.id.lin_control).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) lamp.findViewById(R.id.lin_control).getBackground()).getColor() == Color.rgb(230, 230, 230));
        lamp.findViewById(R.id.lin_control).performClick();
        Steps.await("off", () -> StandIns.gateway.getState(mac)[0] == 2);
    }

    /** The lamp holder's timer screen lists open 07:00 / close 23:00 (TimerManager) and a switch sends the open timer. */
    @Test
    public void lampHolderOpenTimer() throws Exception {
        String mac = "00-12-4B-00-00-00-41-46";
        Device d = Steps.device(RuntimeEnvironment.getApplication(), room, "Lamp46", "LAMPHOLDER", 0x41, 0x10, mac);
        Activity lamp = open(LampHolderActivity.class, d);
        lamp.findViewById(R.id.timing_Btn).performClick();
        Intent toTimer = shadowOf(lamp).getNextStartedActivity();
        assertEquals(OutletTiMingActivity.class.getName(), toTimer.getComponent().getClassName());
        Activity timer = AppStart.start(toTimer);
        assertEquals("07:00", TimerManager.getInstance().getTimesByDeviceMac(mac).get(0).getTimeOpen());
        assertTrue(AppStart.texts(timer).containsAll(Arrays.asList("07:00", "23:00")));
        int from = StandIns.gateway.getReceived().size();

        ListView list = timer.findViewById(R.id.diming_list);
        View openSwitch = list.getChildAt(0).findViewById(R.id.switchBtn);
        long t = SystemClock.uptimeMillis();
        openSwitch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));

        int open = ReflectionHelpers.getField(timer, "openTimeInterval"), close = ReflectionHelpers.getField(timer, "closeTimeInterval");
        GatewayStandIn.Frame sent = last(from, 0x03, mac);
        assertEquals(0x41, sent.deviceType);
        assertArrayEquals(ConvertUtils.calOutLetTime(open, close, true, false), sent.data);
    }

    /** Single-channel dimmer: brightness 60 goes out as white level 153 of 255; night light sends 0x05. */
    @Test
    public void dimmerBrightnessAndNightLight() throws Exception {
        String mac = "00-12-4B-00-00-00-10-42";
        Device d = Steps.device(RuntimeEnvironment.getApplication(), room, "Dim42", "2.4GDimmer1", 16, 129, mac);
        Activity dim = open(WLightControlActivity.class, d);
        int from = StandIns.gateway.getReceived().size();

        drag((SeekBar) dim.findViewById(R.id.seekBar), 60);
        assertEquals(153, last(from, 0x03, mac).data[4] & 0xFF);
        dim.findViewById(R.id.night_light).performClick();
        last(from, 0x05, mac);
    }

    /** RGB+YW light: the white picker sends full white with the YW ratio and brightness of the bars; power off, night light, and power goes off again. */
    @Test
    public void rgbywLightWhiteAndNightLight() throws Exception {
        String mac = "00-12-4B-00-00-00-10-43";
        Device d = Steps.device(RuntimeEnvironment.getApplication(), room, "Rgbyw43", "2.4GDimmer5", 16, 133, mac);
        Activity rgbyw = open(RGBYWLightControlActivity.class, d);
        int from = StandIns.gateway.getReceived().size();

        ((View) ReflectionHelpers.getField(rgbyw, "colorPickerWhite")).performClick();
        GatewayStandIn.Frame white = last(from, 0x03, mac);
        int ratio = ReflectionHelpers.getField(rgbyw, "ywRatio"), bright = ReflectionHelpers.getField(rgbyw, "ywBright");
        assertArrayEquals(RGBYWLightControl.calcData(255, 255, 255, 100, ratio, bright), white.data);
        View power = ReflectionHelpers.getField(rgbyw, "controlRel");
        Steps.await("on", () -> ReflectionHelpers.<Boolean>getField(rgbyw, "isOn"));
        power.performClick();
        Steps.await("off", () -> !ReflectionHelpers.<Boolean>getField(rgbyw, "isOn"));
        ((View) ReflectionHelpers.getField(rgbyw, "nightLight")).performClick();
        last(from, 0x05, mac);
        Steps.await("on as night light", () -> ReflectionHelpers.<Boolean>getField(rgbyw, "isOn"));
        power.performClick();
        Steps.await("off again", () -> StandIns.gateway.getState(mac)[0] == 2 && Steps.received(from, 0x02).size() == 2);
    }

    /** From the room page, the RGB+YW light's tile, then a touch on the colour radio: the colour page shows, that radio alone checked. */
    @Test
    public void rgbywColourRadioTurnsPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Steps.device(app, room, "Rgbyw43r", "2.4GDimmer5", 16, 133, "00-12-4B-00-00-00-10-45");
        MainActivity main = MainScreenTest.main(app);
        try {
            MainScreenTest.goToRoom(main, room);
            View page = HomeContentfragment.roomFragments.get(MainScreenTest.index(app, room)).getView();
            Steps.await("tile", () -> MainScreenTest.tile(page, 0) != null);
            MagicScreensTest.touch(main, MainScreenTest.tile(page, 0));
            Activity rgbyw = AppStart.start(shadowOf(main).getNextStartedActivity());

            MagicScreensTest.touch(rgbyw, rgbyw.findViewById(R.id.radio_color));
            assertEquals(1, ((ViewPager) rgbyw.findViewById(R.id.viewpager)).getCurrentItem());
            assertTrue(((RadioButton) rgbyw.findViewById(R.id.radio_color)).isChecked());
            assertFalse(((RadioButton) rgbyw.findViewById(R.id.radio_brightness)).isChecked());
        } finally {
            new MainScreenTest().closeMain();
        }
    }

    /** A preset colour picked on the RGB+YW screen and saved takes the oldest colour's place in the preset dialog. */
    @Test
    public void rgbywSavedColourAmongPresets() throws Exception {
        Device d = Steps.device(RuntimeEnvironment.getApplication(), room, "Rgbyw43s", "2.4GDimmer5", 16, 133, "00-12-4B-00-00-00-10-44");
        Activity rgbyw = open(RGBYWLightControlActivity.class, d);
        View colourPage = ((View) ReflectionHelpers.getField(rgbyw, "colorPickerWhite")).getRootView();
        colourPage.findViewById(R.id.light_preinstall).performClick();
        Intent toPresets = shadowOf(rgbyw).getNextStartedActivity();
        Activity presets = AppStart.start(toPresets);
        ((GridView) presets.findViewById(R.id.widge_color_dialog_grid)).performItemClick(null, 1, 1);
        shadowOf(rgbyw).receiveResult(toPresets, shadowOf(presets).getResultCode(), shadowOf(presets).getResultIntent());
        colourPage.findViewById(R.id.color_save).performClick();
        assertEquals(rgbyw.getString(R.string.save_successful), ShadowToast.getTextOfLatestToast());

        GridView offered = AppStart.start(toPresets).findViewById(R.id.widge_color_dialog_grid);
        assertEquals(8, offered.getAdapter().getCount());
        for (int i : new int[]{0, 7}) { // the second preset is now first, and last as the saved colour
            ColorModel c = (ColorModel) offered.getAdapter().getItem(i);
            assertEquals(Arrays.asList(255, 128, 0, 0), Arrays.asList(c.getRed(), c.getGreen(), c.getBlue(), c.getWhite()));
        }
    }

    /** Ceiling light ON key sends the "SP" 0x25 frame with its address and checksum; the match screen pairs lamp 1 with 0x28. */
    @Test
    public void ceilingLampKeysAndPairing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String mac = RoomManager.getInstance(app).generateDeviceAddress("CELLING_LAMP"); // as AddIRDeviceActivity names one
        byte[] a = ConvertUtils.boxAddrStringToByteArray(mac);
        Device d = Steps.device(app, room, "Ceil46", "CELLING_LAMP", 61986, 0, mac);
        Activity lamp = open(CellingLampActivity.class, d);
        int from = StandIns.gateway.getReceived().size();

        tap(lamp.findViewById(R.id.button_on));
        byte[] on = last(from, 0xC0).data;
        assertArrayEquals(new byte[]{0x53, 0x50, 0x25, 0, 0, a[0], a[1], (byte) (0x53 + 0x50 + 0x25 + a[0] + a[1])}, on);

        lamp.findViewById(R.id.editBtn).performClick();
        Activity match = AppStart.start(shadowOf(lamp).getNextStartedActivity());
        int before = StandIns.gateway.getReceived().size();
        match.findViewById(R.id.firtst_button).performClick();
        assertEquals(0x28, last(before, 0xC0).data[2]);
        match.findViewById(R.id.backBtn).performClick(); // stops the pairing repeats
    }

    /** Single ceiling lamp: a tap on ON sends the "SM" 0x26 frame. */
    @Test
    public void singleCeilingLampTap() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String mac = RoomManager.getInstance(app).generateDeviceAddress("SINGLE_CELLING_LAMP");
        byte[] a = ConvertUtils.boxAddrStringToByteArray(mac);
        Device d = Steps.device(app, room, "Ceil47", "SINGLE_CELLING_LAMP", 61985, 0, mac);
        Activity lamp = open(CellingLampSingleActivity.class, d);
        int from = StandIns.gateway.getReceived().size();

        tap(lamp.findViewById(R.id.button_on));
        assertArrayEquals(new byte[]{0x53, 0x4d, 0x26, 0, 0, a[0], a[1], (byte) (0x53 + 0x4d + 0x26 + a[0] + a[1])}, last(from, 0xC0).data);
    }

    /** A light group takes at most 6 lights of one kind; saving stores the members and opens the group's screen. */
    @Test
    public void lightGroupTakesAtMostSix() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DeviceGroup group = new DeviceGroup("Group44", 63264, 0, "00-00-00-00-00-00-44-00");
        group.setRctype("RGBLIGHT_GROUP");
        Steps.<Device>saved(h -> room.addDevice(app, group, h));
        for (int i = 1; i <= 7; i++) {
            Steps.device(app, room, "G44-" + i, "RGBLIGHT", 16, 0, "00-12-4B-00-00-00-44-0" + i);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceinfo", group);
        bundle.putString("gateway", Steps.GW);
        Activity edit = AppStart.start(new Intent(app, LightGroupEditActivity.class).putExtras(bundle).putExtra("isLivingRoom", true));

        LightGroupFragment rgb = ReflectionHelpers.getField(edit, "rgbFragment");
        ListView list = (ListView) rgb.getView();
        List<LightGroupEditActivity.LightDeviceStatus> rows = rgb.getDeviceModelList();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).deviceModel.getName().startsWith("G44-")) {
                rgb.onItemClick(list, list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertEquals(6, rgb.getCheckedCount());
        ShadowLooper.idleMainLooper();
        assertNotNull(rgb.getFragmentManager().findFragmentByTag(GsmartDialogFragment.LIGHT_GROUP_TAG));

        edit.findViewById(R.id.editBtn).performClick();
        Steps.await("saved", () -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(RGBLightActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertEquals(6, group.getMembers(app).size());
    }

    /** Rule: a timer's weekdays round-trip: the days passed in show checked, taps toggle them, the result carries the new bits. */
    @Test
    public void timerWeekdaysRoundTrip() throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WeekChooseActivity.class).putExtra("weekly", (byte) 0x41);
        Activity week = AppStart.start(in); // Sunday and Saturday, as PowerControlCaculateTimeSetiingActivity passes them
        assertEquals(View.VISIBLE, week.findViewById(R.id.saturday_view_flag).getVisibility());
        assertEquals(View.INVISIBLE, week.findViewById(R.id.monday_view_flag).getVisibility());

        week.findViewById(R.id.monday_view).performClick();
        week.findViewById(R.id.saturday_view).performClick();
        week.findViewById(R.id.editBtn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(week).getResultCode());
        assertEquals(0x03, shadowOf(week).getResultIntent().getByteExtra("weekly", (byte) 0));
    }

    /** Rule: a timer's times round-trip: a close time picked on the wheels is stored and shown again when the timer screen reopens; open = close is refused. */
    @Test
    public void lampHolderTimerTimesRoundTrip() throws Exception {
        Device d = Steps.device(RuntimeEnvironment.getApplication(), room, "Lamp48", "LAMPHOLDER", 0x41, 0x10, "00-12-4B-00-00-00-41-48");
        Activity lamp = open(LampHolderActivity.class, d);
        lamp.findViewById(R.id.timing_Btn).performClick();
        Intent toTimer = shadowOf(lamp).getNextStartedActivity();
        Activity timer = AppStart.start(toTimer);
        ListView list = timer.findViewById(R.id.diming_list);
        list.performItemClick(list.getChildAt(1), 1, 1); // the close time, 23:00
        WheelView hours = ReflectionHelpers.getField(timer, "hours"), mins = ReflectionHelpers.getField(timer, "mins");
        View save = ((PopupWindow) ReflectionHelpers.getField(timer, "window")).getContentView().findViewById(R.id.save_btn);

        hours.setCurrentItem(7);
        mins.setCurrentItem(0);
        save.performClick();
        assertEquals(timer.getString(R.string.timming_must_not_same), ShadowToast.getTextOfLatestToast());
        hours.setCurrentItem(22);
        mins.setCurrentItem(15);
        save.performClick();

        assertEquals("22:15", TimerManager.getInstance().getTimesByDeviceMac(d.getAddr()).get(0).getTimeClose());
        assertTrue(AppStart.texts(AppStart.start(toTimer)).containsAll(Arrays.asList("07:00", "22:15")));
    }

    /** A tap as the ceiling screens read it: down, then up within 800 ms. */
    static void tap(View v) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Thread.sleep(400); // the ceiling light sends a tap 300 ms later
        ShadowLooper.idleMainLooper();
    }
}
