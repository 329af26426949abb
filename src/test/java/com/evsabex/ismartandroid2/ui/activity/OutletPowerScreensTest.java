package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;
import com.evsabex.ismartandroid2.ui.widge.WheelView;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.stub.GatewayStandIn;
import com.ixdelor.ismartandroid2.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import com.evsabex.ismartandroid2.manager.TimerManager;

import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.await;
import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.mark;
import static com.evsabex.ismartandroid2.ui.activity.DeviceScreens.received;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Outlets, power metering and the gateway outlet against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OutletPowerScreensTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    /** Its device screens stop polling once the test is over. */
    @After
    public void leaveScreens() {
        AppStart.leaveScreens();
    }

    /**
     * Runs before every test, so each one opens its screens after DeviceScreens.localGateway has
     * run.
     */
    @Before
    public void gateway() throws Exception {
        DeviceScreens.localGateway();
    }

    /** Tapping the outlet sends "on" (func 1); the button shows "on" once the stand-in answers. */
    @Test
    public void outletOnOff() throws Exception {
        String mac = "00-12-4B-00-00-00-41-11";
        Activity outlet = DeviceScreens.openTile(DeviceScreens.device("OUTLET", mac, 0));
        final CustomButton button = outlet.findViewById(R.id.socket_switch_btn_off);
        await("status read", () -> !received(0, mac, 0xFF).isEmpty());
        assertEquals(R.drawable.zq_socket_switch_btn_a, button.getNormalResource());
        // Taken after the status read, so the counts below include only packets caused by the
        // clicks.
        int from = mark();

        button.performClick();

        await("on shown", () -> button.getNormalResource() == R.drawable.zq_socket_switch_btn_c);
        assertEquals(1, received(from, mac, 0x01).size());
        assertEquals(1, StandIns.gateway.getState(mac)[0]);
        button.performClick();
        await("off shown", () -> button.getNormalResource() == R.drawable.zq_socket_switch_btn_a);
        assertEquals(2, StandIns.gateway.getState(mac)[0]);
    }

    /** The timing screen from the outlet; switching the 07:00 "on" row on sends 0x03 with the seconds until then (big-endian) and the flags. */
    @Test
    public void outletTimer() throws Exception {
        String mac = "00-12-4B-00-00-00-41-12";
        Activity outlet = DeviceScreens.openTile(DeviceScreens.device("OUTLET", mac, 0));
        outlet.findViewById(R.id.timing_Btn).performClick();
        Activity timing = DeviceScreens.follow(outlet);
        ListView list = timing.findViewById(R.id.diming_list);
        // Builds the list's child views without a layout pass, which getChildAt(0) needs.
        shadowOf(list).populateItems();
        int from = mark();

        Switch onRow = list.getChildAt(0).findViewById(R.id.switchBtn);
        // A down/up pair at (1,1), the same gesture that tap() sends.
        onRow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        onRow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        await("timer sent", () -> received(from, mac, 0x03).size() == 1);
        byte[] data = received(from, mac, 0x03).get(0).data;
        // The payload is 10 bytes: bytes 0 to 3 hold the seconds until 07:00, and bytes 4 and 9
        // hold the flags checked here.
        assertEquals(10, data.length);
        assertEquals(1, data[4]);
        assertEquals(0, data[9]);
        // Only the hour and minute are set, so the seconds and milliseconds of now remain; the 120
        // s tolerance below absorbs that and the sending delay.
        Calendar seven = Calendar.getInstance();
        seven.set(Calendar.HOUR_OF_DAY, 7);
        seven.set(Calendar.MINUTE, 0);
        long expected = (seven.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        // If 07:00 has already passed today, the target is tomorrow. For example, at 08:00 the
        // difference is -3600 s, and adding 86400 gives 82800 s.
        if (expected <= 0)
            expected += 24 * 3600;
        // data[0] is masked as a long so that shifting it by 24 cannot make the result a negative
        // int. For example, bytes 00 00 0E 10 give 3600.
        long sent = ((data[0] & 0xFFL) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        assertTrue(sent + " vs " + expected, Math.abs(sent - expected) < 120);
        // The switched row is also recorded locally under this MAC with its open time.
        assertEquals("07:00", TimerManager.getInstance().getTimesByDeviceMac(mac).get(0).getTimeOpen());
    }

    /** A power-metering outlet's 29-byte status: off, clock synced, over-voltage alarm level 2, readings in thousandths. */
    static byte[] meterState(int onOff, int alert, int overVolAlarm, long vol, long power, long energy, long total) {
        // Layout: byte 0 is on/off, byte 1 holds the alert bits and byte 4 the over-voltage alarm
        // level. Five 4-byte values follow from byte 9 (voltage, a zero, power, energy, total) and
        // end at byte 28. The remaining bytes stay zero.
        byte[] s = new byte[29];
        s[0] = (byte) onOff;
        s[1] = (byte) alert;
        s[4] = (byte) overVolAlarm;
        long[] values = {vol, 0, power, energy, total};
        for (int i = 0; i < 5; i++)
            for (int b = 0; b < 4; b++)
                s[9 + 4 * i + b] = (byte) (values[i] >>> (24 - 8 * b));
        return s;
    }

    /** Readings rounded from thousandths, alarm bits to icons, on/off and clearing the counter. */
    @Test
    public void powerMeteringOutlet() throws Exception {
        String mac = "00-12-4B-00-00-00-40-11";
        // Readings of 220.460 V, 15.500 W, 1.250 and 98.760 in thousandths are expected on screen
        // as 220V, 15W, 1.3 and 98.8.
        StandIns.gateway.addDevice(mac, 64, 16, meterState(2, 0x03, 2, 220460, 15500, 1250, 98760));
        Activity meter = DeviceScreens.openTile(DeviceScreens.device("POWERCONTROL_V2", mac, 16));
        final TextView voltage = meter.findViewById(R.id.voltage_number);
        // Status arrives asynchronously, so the test waits for the voltage text before asserting
        // the other fields.
        await("readings shown", () -> "220V".equals(voltage.getText().toString()));
        String kwh = meter.getString(R.string.elec_energy);
        assertEquals("15W", ((TextView) meter.findViewById(R.id.power_number)).getText().toString());
        assertEquals("1.3" + kwh, ((TextView) meter.findViewById(R.id.current_use)).getText().toString());
        assertEquals("98.8" + kwh, ((TextView) meter.findViewById(R.id.use_all)).getText().toString());
        // With alert 0x03 and alarm level 2, the over-voltage icon is icon2_03 and the
        // under-voltage icon is icon1_10.
        assertEquals(R.drawable.icon2_03, shadowOf(((ImageView) meter.findViewById(R.id.over_voltage)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon1_10, shadowOf(((ImageView) meter.findViewById(R.id.less_voltage)).getDrawable()).getCreatedFromResId());
        assertEquals(android.view.View.VISIBLE, meter.findViewById(R.id.alert).getVisibility());
        int from = mark();

        final CustomButton power = meter.findViewById(R.id.power_btn);
        power.performClick();
        // The state started with on/off 2, so one click must produce exactly one func 1 packet and
        // the "on" drawable.
        await("on shown", () -> power.getNormalResource() == R.drawable.zq_socket_switch_btn_c);
        assertEquals(1, received(from, mac, 0x01).size());

        meter.findViewById(R.id.clearn).performClick();
        // The clear button sends func 7.
        await("clear sent", () -> received(from, mac, 0x07).size() == 1);
        // below 10 W the power keeps one decimal (read at the next status poll)
        StandIns.gateway.addDevice(mac, 64, 16, meterState(1, 0x02, 0, 219000, 9960, 0, 98760));
        final TextView watts = meter.findViewById(R.id.power_number);
        await("small power", () -> "10.0W".equals(watts.getText().toString()));
        // After the new state (alert 0x02, alarm level 0), the over-voltage icon switches to
        // icon1_07 and the alert view is hidden.
        assertEquals(R.drawable.icon1_07, shadowOf(((ImageView) meter.findViewById(R.id.over_voltage)).getDrawable()).getCreatedFromResId());
        assertEquals(android.view.View.INVISIBLE, meter.findViewById(R.id.alert).getVisibility());
    }

    /** A slot the device reports unnumbered sends nothing when switched; slot 2 edited to 07:30, "close", Monday and Friday is sent alone (func 3) and shown from the device's answer. */
    @Test
    public void meteringTimerSlotEdit() throws Exception {
        String mac = "00-12-4B-00-00-00-40-12";
        StandIns.gateway.addDevice(mac, 64, 16, meterState(2, 0x02, 0, 0, 0, 0, 0));
        // The table is 4 bytes followed by five 8-byte slots (4 + 5 × 8 = 44). Slot numbers go at
        // bytes 12, 20, 28 and 36, while byte 4 of slot 1 stays 0.
        byte[] table = new byte[44];
        for (int i = 1; i < 5; i++)
            table[4 + 8 * i] = (byte) (i + 1); // slot 1 left unnumbered
        StandIns.power.setTimers(mac, table);
        Activity meter = DeviceScreens.openTile(DeviceScreens.device("POWERCONTROL_V2", mac, 16));
        meter.findViewById(R.id.timing_Btn).performClick();
        Activity slots = DeviceScreens.follow(meter);
        final ListView list = slots.findViewById(R.id.listView);
        await("slots shown", () -> list.getCount() == 5);
        shadowOf(list).populateItems();
        int from = mark();

        // Switching this slot must send nothing, which the exact count of one func 3 packet below
        // confirms.
        tap(list.getChildAt(0).findViewById(R.id.vibratorBtnpress_over)); // the unnumbered slot
        list.getChildAt(1).findViewById(R.id.time_one_view).performClick();
        // The block works on the edit screen opened from the slot list; the nested answered calls
        // handle the status and weekday pickers the same way.
        DeviceScreens.answered(slots, edit -> {
            ((WheelView) edit.findViewById(R.id.hour)).setCurrentItem(7);
            ((WheelView) edit.findViewById(R.id.mins)).setCurrentItem(30);
            edit.findViewById(R.id.curtain_status_choose).performClick();
            // Position 1 is the "close" choice that the last assertion expects.
            DeviceScreens.answered(edit, choose -> ((ListView) choose.findViewById(R.id.power_status_list)).performItemClick(null, 1, 1));
            edit.findViewById(R.id.curtain_data_choose).performClick();
            DeviceScreens.answered(edit, week -> {
                week.findViewById(R.id.monday_view).performClick();
                week.findViewById(R.id.friday_view).performClick();
                week.findViewById(R.id.editBtn).performClick();
            });
            edit.findViewById(R.id.editBtn).performClick();
        });

        await("slot sent", () -> !received(from, mac, 0x03).isEmpty());
        assertEquals(1, received(from, mac, 0x03).size());
        byte[] sent = received(from, mac, 0x03).get(0).data;
        // Bytes 12 to 15 are slot 2's entry, at the same offset where the table above numbered it.
        assertArrayEquals(new byte[]{2, 2, 0, 0x22}, Arrays.copyOfRange(sent, 12, 16));
        // Bytes 16 to 19 carry 07:30 converted to zero-zone time.
        assertEquals(TimeUtil.getZeroZoneTime(7, 30), ConvertUtils.byteToTimeUTC(Arrays.copyOfRange(sent, 16, 20)));
        // Repopulated on every poll because the row is only redrawn once the device's answer
        // arrives.
        await("shown from the answer", () -> {
            shadowOf(list).populateItems();
            return "07:30".equals(((TextView) list.getChildAt(1).findViewById(R.id.time_one)).getText().toString());
        });
        assertEquals(slots.getString(R.string.powercontrol_close_power),
                ((TextView) list.getChildAt(1).findViewById(R.id.open_or_close)).getText().toString());
    }

    /** The over-voltage threshold screen refuses values not above the under-voltage or above 265 V; 240.5 V goes out enabled in thousandths (func 5) and the supervision screen shows the device's answer. */
    @Test
    public void protectionThreshold() throws Exception {
        String mac = "00-12-4B-00-00-00-40-13";
        StandIns.gateway.addDevice(mac, 64, 16, meterState(1, 0x02, 0, 230000, 0, 0, 0));
        Activity meter = DeviceScreens.openTile(DeviceScreens.device("POWERCONTROL_V2", mac, 16));
        meter.findViewById(R.id.over_voltage).performClick();
        Activity supervise = DeviceScreens.follow(meter);
        final TextView over = supervise.findViewById(R.id.text_number_press_over);
        // The waits cover reading both thresholds, 250 V over and 190 V under, from the device.
        await("thresholds shown", () -> "250V".equals(over.getText().toString()));
        assertEquals("190V", ((TextView) supervise.findViewById(R.id.text_number_one_press_less)).getText().toString());
        int from = mark();

        supervise.findViewById(R.id.press_over).performClick();
        DeviceScreens.answered(supervise, screen -> {
            EditText edit = screen.findViewById(R.id.edit_view);
            assertEquals("250", edit.getText().toString());
            // The lower bound is 191, one above the 190 V under-voltage threshold.
            assertTrue(((TextView) screen.findViewById(R.id.value_size)).getText().toString().endsWith("(191V-265V)"));
            // 190 fails because it is not above the under-voltage value, and 266 fails because it
            // is above 265. Each keeps the screen open and shows the toast.
            for (String refused : new String[]{"190", "266"}) {
                edit.setText(refused);
                screen.findViewById(R.id.editBtn).performClick();
                assertFalse(refused, screen.isFinishing());
                assertEquals(screen.getString(R.string.please_input_correct_number), ShadowToast.getTextOfLatestToast());
            }
            edit.setText("240.5");
            screen.findViewById(R.id.editBtn).performClick();
            // 240.5 lies inside 191 to 265, so the screen closes and the value is sent.
            assertTrue(screen.isFinishing());
        });

        await("threshold sent", () -> received(from, mac, 0x05).size() == 1);
        byte[] sent = received(from, mac, 0x05).get(0).data;
        assertEquals(29, sent.length);
        // Byte 4 is 3; bytes 5 to 8 hold the value big-endian (00 03 AB 74), and byte 9 is 0.
        assertArrayEquals(new byte[]{3, 0, 3, (byte) 0xAB, 0x74, 0}, Arrays.copyOfRange(sent, 4, 10)); // 240500
        final Switch enabled = supervise.findViewById(R.id.vibratorBtnpress_over);
        // The display drops the fraction (240.5 shows as 240V), and the enable switch shows
        // checked from the answer.
        await("kept and shown", () -> "240V".equals(over.getText().toString()) && enabled.isChecked());
    }

    /** The gateway outlet beside the main gateway shows its main switch; main off (0x22) is kept and refuses the secondary switch; main on (0x21), then secondary on (0x23) are kept and shown. */
    @Test
    public void gatewayOutletMainAndSecondary() throws Exception {
        String gw = StandIns.GATEWAY_OUTLET;
        StandIns.gateway.addGateway(gw, 0x10);
        // Byte 0 is 0x10 with main on; the later check for 0x11 is the same byte with the low bit
        // set for the secondary switch.
        StandIns.gateway.addDevice(gw, 0, 16, new byte[]{0x10, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}); // main on, secondary off
        try {
            Device plug = new Device("plug", 0, 16, gw);
            plug.setRctype("GATEWAY_PLUG");
            Activity screen = DeviceScreens.openTile(plug);
            final View main = screen.findViewById(R.id.main_button);
            final View secondary = screen.findViewById(R.id.secondary_button);
            await("main on shown", () -> shadowOf(main.getBackground()).getCreatedFromResId() == R.drawable.gateway_button_red);
            int from = mark();

            main.performClick();
            await("main off kept", () -> received(from, gw, 0x22).size() == 1
                    && StandIns.gateway.getState(gw)[0] == 0);
            secondary.performClick(); // refused while the main switch is off
            main.performClick();
            // Waits on the screen's own last status rather than only the 0x21 packet, so the next
            // secondary tap happens after the screen knows main is on.
            await("main on answered", () -> {
                GatewayResponse last = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "device"), "status");
                return received(from, gw, 0x21).size() == 1 && last != null && last.isMainOn();
            });
            // The secondary tap made while main was off produced no 0x23 packet.
            assertTrue(received(from, gw, 0x23).isEmpty());
            secondary.performClick();
            // a status answer in between may grey the secondary until its own answer is handled
            await("secondary on kept", () -> StandIns.gateway.getState(gw)[0] == 0x11
                    && shadowOf(secondary.getBackground()).getCreatedFromResId() == R.drawable.gateway_button_red);
            assertEquals(1, received(from, gw, 0x23).size());
            assertEquals(R.drawable.gateway_button_red, shadowOf(main.getBackground()).getCreatedFromResId());
            DeviceScreens.leave(screen);
        } finally {
            // Removal sits in finally, so the gateway outlet is gone even when an assertion fails.
            StandIns.gateway.removeGateway(gw);
        }
    }

    /** One slot per packet: switching slot 3 on sends it alone (0x43); switching slot 2 on later leaves slot 3 as the device keeps it. */
    @Test
    public void gatewayOutletSecondaryTimer() throws Exception {
        String gw = StandIns.GATEWAY_OUTLET;
        StandIns.gateway.addGateway(gw, 0x10);
        try {
            Device plug = new Device("plug", 0, 16, gw);
            plug.setRctype("GATEWAY_PLUG");
            Activity outlet = DeviceScreens.openTile(plug);
            outlet.findViewById(R.id.timing_Btn).performClick();
            // The outlet screen is left before following to the timing screen it started.
            DeviceScreens.leave(outlet);
            Activity timing = DeviceScreens.follow(outlet);
            final ListView list = timing.findViewById(R.id.listView);
            await("slots shown", () -> list.getCount() == 5);
            await("clock synced after the first table", () -> StandIns.gateway.getState(gw)[3] == 1);
            shadowOf(list).populateItems();
            int from = mark();

            // Row 2 is slot 3, whose 8-byte entry starts at byte 20 (4 + 2 × 8).
            tap(list.getChildAt(2).findViewById(R.id.vibratorBtnpress_over));
            await("slot sent", () -> received(from, gw, 0x43).size() == 1);
            byte[] sent = received(from, gw, 0x43).get(0).data;
            assertArrayEquals(new byte[]{3, 0, 1, 0}, Arrays.copyOfRange(sent, 20, 24)); // no weekday: once
            // The bytes before slot 3 are all zero, so only that slot is carried.
            assertArrayEquals(new byte[20], Arrays.copyOfRange(sent, 0, 20));
            tap(list.getChildAt(1).findViewById(R.id.vibratorBtnpress_over));
            // Byte 1 of the state reaching 2 marks slot 2 as accepted alongside the second 0x43
            // packet.
            await("both slots on", () -> received(from, gw, 0x43).size() == 2 && StandIns.gateway.getState(gw)[1] == 2);
            // Slot 3's stored entry still matches what was sent for it before slot 2 was switched.
            assertArrayEquals(Arrays.copyOfRange(sent, 20, 28), Arrays.copyOfRange(StandIns.power.getTimers(gw), 20, 28));
            DeviceScreens.leave(timing);
        } finally {
            StandIns.gateway.removeGateway(gw);
        }
    }

    /** A tap on a slot's on/off switch, as the finger gives it. */
    static void tap(View toggle) {
        // The switch is fed raw touch events rather than performClick: a down and then an up at
        // (1,1), both with event time 0.
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
