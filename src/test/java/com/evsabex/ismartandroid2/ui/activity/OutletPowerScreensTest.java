package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;
import com.evsabex.stub.GatewayStandIn;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorOverloadStatus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

/** Issue 9, jobs 48-54: outlets, power metering and the gateway outlet against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OutletPowerScreensTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    @Before
    public void gateway() throws Exception {
        DeviceScreens.localGateway();
    }

    /** Job 48: tapping the outlet sends "on" (func 1); the button shows "on" once the stand-in answers. */
    @Test
    public void outletOnOff() throws Exception {
        String mac = "00-12-4B-00-00-00-41-11";
        Activity outlet = DeviceScreens.openTile(DeviceScreens.device("OUTLET", mac, 0));
        final CustomButton button = outlet.findViewById(R.id.socket_switch_btn_off);
        await("status read", () -> !received(0, mac, 0xFF).isEmpty());
        assertEquals(R.drawable.zq_socket_switch_btn_a, button.getNormalResource());
        int from = mark();

        button.performClick();

        await("on shown", () -> button.getNormalResource() == R.drawable.zq_socket_switch_btn_c);
        assertEquals(1, received(from, mac, 0x01).size());
        assertEquals(1, StandIns.gateway.getState(mac)[0]);
        button.performClick();
        await("off shown", () -> button.getNormalResource() == R.drawable.zq_socket_switch_btn_a);
        assertEquals(2, StandIns.gateway.getState(mac)[0]);
    }

    /** Job 49: the timing screen from the outlet; switching the 07:00 "on" row on sends 0x03 with the seconds until then (big-endian) and the flags. */
    @Test
    public void outletTimer() throws Exception {
        String mac = "00-12-4B-00-00-00-41-12";
        Activity outlet = DeviceScreens.openTile(DeviceScreens.device("OUTLET", mac, 0));
        outlet.findViewById(R.id.timing_Btn).performClick();
        Activity timing = DeviceScreens.follow(outlet);
        ListView list = timing.findViewById(R.id.diming_list);
        shadowOf(list).populateItems();
        int from = mark();

        Switch onRow = list.getChildAt(0).findViewById(R.id.switchBtn);
        onRow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        onRow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        await("timer sent", () -> received(from, mac, 0x03).size() == 1);
        byte[] data = received(from, mac, 0x03).get(0).data;
        assertEquals(10, data.length);
        assertEquals(1, data[4]);
        assertEquals(0, data[9]);
        Calendar seven = Calendar.getInstance();
        seven.set(Calendar.HOUR_OF_DAY, 7);
        seven.set(Calendar.MINUTE, 0);
        long expected = (seven.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        if (expected <= 0)
            expected += 24 * 3600;
        long sent = ((data[0] & 0xFFL) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        assertTrue(sent + " vs " + expected, Math.abs(sent - expected) < 120);
        assertEquals("07:00", TimerManager.getInstance().getTimesByDeviceMac(mac).get(0).getTimeOpen());
    }

    /** A power-metering outlet's 29-byte status: off, clock synced, over-voltage alarm level 2, readings in thousandths. */
    static byte[] meterState(int onOff, int alert, int overVolAlarm, long vol, long power, long energy, long total) {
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

    /** Job 50 and its rules: readings rounded from thousandths, alarm bits to icons, on/off and clearing the counter. */
    @Test
    public void powerMeteringOutlet() throws Exception {
        String mac = "00-12-4B-00-00-00-40-11";
        StandIns.gateway.addDevice(mac, 64, 16, meterState(2, 0x03, 2, 220460, 15500, 1250, 98760));
        Activity meter = DeviceScreens.openTile(DeviceScreens.device("POWERCONTROL_V2", mac, 16));
        final TextView voltage = meter.findViewById(R.id.voltage_number);
        await("readings shown", () -> "220V".equals(voltage.getText().toString()));
        String kwh = meter.getString(R.string.elec_energy);
        assertEquals("15W", ((TextView) meter.findViewById(R.id.power_number)).getText().toString());
        assertEquals("1.3" + kwh, ((TextView) meter.findViewById(R.id.current_use)).getText().toString());
        assertEquals("98.8" + kwh, ((TextView) meter.findViewById(R.id.use_all)).getText().toString());
        assertEquals(R.drawable.icon2_03, shadowOf(((ImageView) meter.findViewById(R.id.over_voltage)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon1_10, shadowOf(((ImageView) meter.findViewById(R.id.less_voltage)).getDrawable()).getCreatedFromResId());
        assertEquals(android.view.View.VISIBLE, meter.findViewById(R.id.alert).getVisibility());
        int from = mark();

        final CustomButton power = meter.findViewById(R.id.power_btn);
        power.performClick();
        await("on shown", () -> power.getNormalResource() == R.drawable.zq_socket_switch_btn_c);
        assertEquals(1, received(from, mac, 0x01).size());

        meter.findViewById(R.id.clearn).performClick();
        await("clear sent", () -> received(from, mac, 0x07).size() == 1);
        // below 10 W the power keeps one decimal (read at the next status poll)
        StandIns.gateway.addDevice(mac, 64, 16, meterState(1, 0x02, 0, 219000, 9960, 0, 98760));
        final TextView watts = meter.findViewById(R.id.power_number);
        await("small power", () -> "10.0W".equals(watts.getText().toString()));
        assertEquals(R.drawable.icon1_07, shadowOf(((ImageView) meter.findViewById(R.id.over_voltage)).getDrawable()).getCreatedFromResId());
        assertEquals(android.view.View.INVISIBLE, meter.findViewById(R.id.alert).getVisibility());
    }

    /** Jobs 51 and 54: the timer-slot screens of the metering outlet and of the gateway outlet query their slots from the device. */
    @Test
    public void timerSlotScreensQueryDevice() throws Exception {
        String mac = "00-12-4B-00-00-00-40-12";
        StandIns.gateway.addDevice(mac, 64, 16, meterState(2, 0x02, 0, 0, 0, 0, 0));
        Activity meter = DeviceScreens.openTile(DeviceScreens.device("POWERCONTROL_V2", mac, 16));
        int from = mark();
        meter.findViewById(R.id.timing_Btn).performClick();
        assertEquals(PowerCaculateTimeActivity.class, DeviceScreens.follow(meter).getClass());
        await("slots queried", () -> !received(from, mac, 0x04).isEmpty());

        Device plug = new Device("plug", 0, 16, DeviceScreens.GW);
        plug.setRctype("GATEWAY_PLUG");
        Activity outlet = DeviceScreens.openTile(plug);
        outlet.findViewById(R.id.timing_Btn).performClick();
        assertEquals(OutletGatewayTimmingActivity.class, DeviceScreens.follow(outlet).getClass());
        await("secondary-switch timers queried", () -> !received(from, DeviceScreens.GW, 0x42).isEmpty());
    }

    /** Job 52's rule: a threshold outside the range the other thresholds leave is refused; one inside returns in thousandths. */
    @Test
    public void protectionThresholdRange() throws Exception {
        PowerControlCaculatorOverloadStatus limits = new PowerControlCaculatorOverloadStatus();
        limits.setOverVolVal(250000);
        limits.setUnderVolVal(190000);
        Intent intent = new Intent().putExtra("value", limits).putExtra("temp", "max").putExtra("type", 1);
        Activity screen = Robolectric.buildActivity(PowerControlParamsSetingActivity.class, intent).setup().get();
        EditText edit = screen.findViewById(R.id.edit_view);
        assertEquals("250", edit.getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.value_size)).getText().toString().endsWith("(191V-265V)"));

        edit.setText("190"); // not above the under-voltage
        screen.findViewById(R.id.editBtn).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.please_input_correct_number), ShadowToast.getTextOfLatestToast());
        edit.setText("266");
        screen.findViewById(R.id.editBtn).performClick();
        assertFalse(screen.isFinishing());

        edit.setText("230.5");
        screen.findViewById(R.id.editBtn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(230500L, shadowOf(screen).getResultIntent().getLongExtra("value", 0));
    }

    /** Job 53: the gateway outlet shows its main switch on, sends main off (0x22), refuses the secondary switch while main is off, then sends secondary on (0x23). */
    @Test
    public void gatewayOutletMainAndSecondary() throws Exception {
        byte[] before = StandIns.gateway.getState(DeviceScreens.GW);
        if (before == null)
            before = new byte[]{2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] mainOn = before.clone();
        mainOn[0] = 0x10; // high nibble: main switch on, low nibble: secondary off
        StandIns.gateway.addDevice(DeviceScreens.GW, 0, 16, mainOn);
        try {
            Device plug = new Device("plug", 0, 16, DeviceScreens.GW);
            plug.setRctype("GATEWAY_PLUG");
            Activity screen = DeviceScreens.openTile(plug);
            final View main = screen.findViewById(R.id.main_button);
            await("main on shown", () -> shadowOf(main.getBackground()).getCreatedFromResId() == R.drawable.gateway_button_red);
            int from = mark();

            main.performClick();
            assertEquals(R.drawable.gateway_button_secondary, shadowOf(main.getBackground()).getCreatedFromResId());
            await("main off sent", () -> received(from, DeviceScreens.GW, 0x22).size() == 1);
            screen.findViewById(R.id.secondary_button).performClick(); // refused while the main switch is off
            // the stand-in keeps the main switch on (it does not apply 0x21/0x22): the next poll shows it on again
            await("main on shown again", () -> shadowOf(main.getBackground()).getCreatedFromResId() == R.drawable.gateway_button_red);
            assertTrue(received(from, DeviceScreens.GW, 0x23).isEmpty());
            screen.findViewById(R.id.secondary_button).performClick();
            await("secondary on sent", () -> received(from, DeviceScreens.GW, 0x23).size() == 1);
        } finally {
            StandIns.gateway.addDevice(DeviceScreens.GW, 0, 16, before);
        }
    }
}
