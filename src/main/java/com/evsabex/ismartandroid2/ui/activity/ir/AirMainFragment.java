/*
 * Drives an air conditioner remote screen: it mirrors an Aircondition model onto the mode radio
 * buttons, the wind speed and direction labels, a power button and a temperature dial, and hands
 * each user press to the hosting AirDeviceActivity through irbtnClickListener. The model and the
 * activity are injected with setControlDevice and setDeviceAc. onCreate takes the Device from the
 * activity's intent, onCreateView binds the views and opens the "CONFIG" preferences, and onResume
 * then loads the saved state into the model and the views. State lives in SharedPreferences under
 * keys built from the device address, and is written back on pause and on each dial tap.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.Aircondition;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.CircularTouch;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;

import java.util.Locale;

/**
 * Acts as its own listener for long clicks on the power button, checked changes of the five mode
 * buttons and clicks of the two wind buttons.
 */
public class AirMainFragment extends Fragment implements View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = "AirMainFragment";
    public AirDeviceActivity ac;
    private Aircondition airDevice;
    /**
     * True only while setAirStatus checks a mode button, so the resulting onCheckedChanged updates
     * the view without sending a command.
     */
    private boolean isInitClick = false;
    /**
     * Label string ids indexed by wind speed minus one: speed 1 auto, 2 low, 3 min, 4 high.
     */
    private int[] airWindSpeedArr;
    /**
     * Label string ids: index 0 for the sweeping (auto) state, indexes 1 to 3 for directions 1 to
     * 3.
     */
    private int[] airWindDirectionArr;
    private CircularTouch circularTouch;

    private LinearLayout mode_text_group;
    private Button air_wind_btn, air_wind_direction_btn;
    private TextView wind_direction_auto_text, wind_speed_auto_text, air_mode_auto_text;
    private CustomButton powerBtn;
    private RadioButton BtnCool, BtnHot, BtnAuto, BtnWind, BtnDehuminifier;

    /**
     * Preference keys for the dial point, built from the address as given rather than lowercased.
     */
    private String pointLocationX, pointLocationY;

    private SharedPreferences sharedPreferences;
    private String coolKey;
    /**
     * Lowercased address plus "airTemperature"; load, save and the dial all use this key, so they
     * share one entry.
     */
    public String tempNumKey;
    private Device device;

    public void setDeviceAc(AirDeviceActivity ac) {
        this.ac = ac;
    }

    public void setControlDevice(Aircondition device) {
        this.airDevice = device;
    }

    /**
     * Needs device from onCreate and sharedPreferences from onCreateView, both of which the
     * fragment lifecycle runs before onResume calls this. Missing entries fall back to mode 2
     * (cool), speed 1, power off, direction 1, sweep on and 25 degrees.
     */
    private void readAirconditionData() { // 读取保存的空调状态
        if (airDevice != null) {
            // Lowercasing with a fixed locale keeps the key identical to the one saveDeviceStatus
            // writes.
            String mac = device.getAddr().toLowerCase(Locale.CHINA);
            airDevice.setAirMode(sharedPreferences.getInt(mac + "airMode", 2));
            airDevice.setAirWindSpeed(sharedPreferences.getInt(mac + "airWindSpeed", 1));
            airDevice.setAirPowerStatus(sharedPreferences.getInt(mac + "airPowerStatus", 0));
            airDevice.setAirWindDirection(sharedPreferences.getInt(mac + "airWindDirection", 1));
            airDevice.setAirWindDirectionAutoStatus(sharedPreferences.getInt(mac + "airWindDirectionAutoStatus", 1));
            airDevice.setAirTemperature(sharedPreferences.getInt(tempNumKey, 25));
            GLog.i(TAG, "mac:" + mac);
        }
    }

    /**
     * Pushes the model into the views. Modes map 1 auto, 2 cool, 3 dehumidify, 4 wind and 5 warm;
     * any other value is shown as auto, and only warm sets the activity's coolState to false.
     */
    private void setAirStatus() {
        if (airDevice != null) {
            // Checking a radio button fires onCheckedChanged synchronously; this flag stops that
            // callback from forwarding a command.
            isInitClick = true;
            switch (airDevice.getAirMode()) {
                case 1:
                    ac.coolState = true;
                    BtnAuto.setChecked(true);
                    break;
                case 2:
                    ac.coolState = true;
                    BtnCool.setChecked(true);
                    break;
                case 3:
                    ac.coolState = true;
                    BtnDehuminifier.setChecked(true);
                    break;
                case 4:
                    ac.coolState = true;
                    BtnWind.setChecked(true);
                    break;
                case 5:
                    ac.coolState = false;
                    BtnHot.setChecked(true);
                    break;
                default:
                    ac.coolState = true;
                    BtnAuto.setChecked(true);
                    break;
            }
            // Cleared again here because setChecked on an already checked button fires no
            // callback, which would otherwise leave the flag set and swallow the next real press.
            isInitClick = false;
            // Speed must be 1 to 4; for example, speed 3 shows the label at index 2.
            wind_speed_auto_text.setText(airWindSpeedArr[airDevice.getAirWindSpeed() - 1]);

            if (airDevice.getAirWindDirectionAutoStatus() == 1) {
                wind_direction_auto_text.setText(airWindDirectionArr[0]);
            } else {
                // Directions 1 to 3 index the array directly, so direction 2 shows the label at
                // index 2.
                wind_direction_auto_text.setText(airWindDirectionArr[airDevice.getAirWindDirection()]);
            }

            if (airDevice.getAirPowerStatus() == 0) { // "开关"状态更新
                powerBtn.setImageResource(R.drawable.zq_public_switch_btn_a, R.drawable.zq_public_switch_btn_b);
            } else {
                powerBtn.setImageResource(R.drawable.zq_public_switch_btn_c, R.drawable.zq_public_switch_btn_d);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so the arrays exist before onCreateView and onResume index into them.
        airWindSpeedArr = new int[]{R.string.wind_speed_auto, R.string.wind_speed_low, R.string.wind_speed_min, R.string.wind_speed_high};
        airWindDirectionArr = new int[]{R.string.wind_direction_auto, R.string.wind_direction_up,
                R.string.wind_direction_min, R.string.wind_direction_down};

        // The hosting activity's intent must carry a Serializable Device under "deviceinfo"; the
        // extras and the device are read without a null check.
        device = (Device) getActivity().getIntent().getExtras().getSerializable("deviceinfo");
        tempNumKey = device.getAddr().toLowerCase(Locale.CHINA) + "airTemperature";

    }

    @Override
    public void onResume() {
        super.onResume();
        readAirconditionData();
        setAirStatus();
    }

    @Override
    public void onPause() {
        // Saved before super.onPause, so the state persists whenever the fragment leaves the
        // foreground; onResume reloads it.
        saveDeviceStatus();
        super.onPause();
    }

    private void saveDeviceStatus() { // 保存设备状态
        if (airDevice != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            String mac = device.getAddr().toLowerCase(Locale.CHINA);
            edit.putInt(mac + "airPowerStatus", airDevice.getAirPowerStatus());
            edit.putInt(mac + "airWindSpeed", airDevice.getAirWindSpeed());
            edit.putInt(mac + "airWindDirection", airDevice.getAirWindDirection());
            edit.putInt(mac + "airWindDirectionAutoStatus", airDevice.getAirWindDirectionAutoStatus());
            edit.putInt(mac + "airMode", airDevice.getAirMode());
            // Only the last two decimal digits are kept, so 126 would be stored as 26.
            edit.putInt(tempNumKey, airDevice.getAirTemperature() % 100);

            // commit writes synchronously, so the values are stored before onPause returns.
            edit.commit();
        }

    }

    iSmartApplication isapp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isapp = (iSmartApplication) getActivity().getApplication();
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.device_air_main_fragment, container, false);
        circularTouch = (CircularTouch) root.findViewById(R.id.circularTouch);
        BtnCool = (RadioButton) root.findViewById(R.id.radio_cool_btn);
        BtnHot = (RadioButton) root.findViewById(R.id.air_mode_warm_btn);
        BtnAuto = (RadioButton) root.findViewById(R.id.air_mode_auto_btn);
        BtnWind = (RadioButton) root.findViewById(R.id.air_mode_wind_btn);
        BtnDehuminifier = (RadioButton) root.findViewById(R.id.air_mode_dehuminifier_btn);
        mode_text_group = (LinearLayout) root.findViewById(R.id.mode_text_group);
        air_wind_btn = (Button) root.findViewById(R.id.air_wind_speed_btn);
        air_wind_direction_btn = (Button) root.findViewById(R.id.air_wind_direction_btn);
        wind_direction_auto_text = (TextView) root.findViewById(R.id.wind_direction_auto_text);
        wind_speed_auto_text = (TextView) root.findViewById(R.id.wind_speed_auto_text);
        air_mode_auto_text = (TextView) root.findViewById(R.id.air_mode_auto_text);
        powerBtn = (CustomButton) root.findViewById(R.id.power_on_btn);
        // Opened here rather than in onCreate, so the preferences exist before onResume reads
        // state.
        sharedPreferences = getActivity().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);

        // These keys use the address unchanged, while the saved model state uses the lowercased
        // address.
        coolKey = device.getAddr() + "cool";
        pointLocationX = device.getAddr() + "x";
        pointLocationY = device.getAddr() + "y";

        powerBtn.setOnLongClickListener(this);
        BtnCool.setOnCheckedChangeListener(this);
        BtnHot.setOnCheckedChangeListener(this);
        BtnAuto.setOnCheckedChangeListener(this);
        BtnWind.setOnCheckedChangeListener(this);
        BtnDehuminifier.setOnCheckedChangeListener(this);
        air_wind_btn.setOnClickListener(this);
        air_wind_direction_btn.setOnClickListener(this);

        if (ac != null) {
            // Runs only if setDeviceAc was called before the view was created; setAirStatus later
            // sets coolState again from the saved mode.
            ac.coolState = sharedPreferences.getBoolean(coolKey, true);
            if (ac.coolState) {
            }
        }

        int[] pointLocation = new int[]{sharedPreferences.getInt(pointLocationX, -1), sharedPreferences.getInt(pointLocationY, -1)};

        // The default here is 23, while loading the model defaults to 25; the same modulo 100 as
        // on save keeps the dial value to two digits.
        circularTouch.setTemperature(sharedPreferences.getInt(tempNumKey, 23) % 100);

        circularTouch.setOnListener(new CircularTouch.OnListener() {

            @Override
            public void OnClickListener(View view) {
                // The view is forwarded first, so the press reaches the activity even when no
                // model is attached.
                ac.irbtnClickListener(view);
                if (airDevice != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // The dial view's tag must hold a decimal integer string, which becomes the
                    // new temperature; it is stored at once rather than waiting for onPause.
                    int temp = Integer.parseInt(view.getTag().toString());
                    edit.putInt(tempNumKey, temp);
                    GLog.v("CircularTouch", " point.x:" + circularTouch.getLocation()[0] + " point.y:" + circularTouch.getLocation()[1]);
                    edit.commit();
                    airDevice.setAirTemperature(temp);

                }

            }

            @Override
            public boolean OnLongClickListener(View view) {
                ac.irbtnClickListener(view);
                return true;
            }
        });

        // The initial power image comes from a separate "airPowerOn" entry; when a model is
        // attached, onResume replaces it from the saved airPowerStatus.
        int powerStatus = sharedPreferences.getInt(device.getAddr() + "airPowerOn", 0);
        if (powerStatus > 0) {
            powerBtn.setImageResource(R.drawable.zq_public_switch_btn_c, R.drawable.zq_public_switch_btn_d);
        } else {
            powerBtn.setImageResource(R.drawable.zq_public_switch_btn_a, R.drawable.zq_public_switch_btn_b);
        }

        return root;

    }

    @Override
    public boolean onLongClick(View paramView) {
        ac.irbtnClickListener(paramView);
        return true;
    }

    /**
     * Unchecked events are ignored, so a button losing its check in the radio group does nothing.
     * Only the five mode buttons are registered, so clickNumber is always set, and it is also the
     * index of that mode's label inside mode_text_group.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (airDevice != null && isChecked) {
            TextView textView;
            int clickNumber = -1;
            switch (buttonView.getId()) {
                case R.id.air_mode_auto_btn: {
                    clickNumber = 0;
                    ac.coolState = true;
                    airDevice.setAirMode(1);
                    air_mode_auto_text.setText(R.string.air_mode_auto);
                    break;
                }
                case R.id.radio_cool_btn: {
                    clickNumber = 1;
                    ac.coolState = true;
                    airDevice.setAirMode(2);
                    air_mode_auto_text.setText(R.string.air_mode_cool);
                    break;
                }
                case R.id.air_mode_dehuminifier_btn: {
                    clickNumber = 2;
                    ac.coolState = true;
                    airDevice.setAirMode(3);
                    air_mode_auto_text.setText(R.string.air_mode_dehuminifier);
                    break;
                }
                case R.id.air_mode_wind_btn: {
                    clickNumber = 3;
                    ac.coolState = true;
                    airDevice.setAirMode(4);
                    air_mode_auto_text.setText(R.string.air_mode_wind);
                    break;
                }
                case R.id.air_mode_warm_btn: {
                    clickNumber = 4;
                    ac.coolState = false;
                    airDevice.setAirMode(5);
                    air_mode_auto_text.setText(R.string.air_mode_warm);
                    break;
                }

            }
            // Reset every label to black, then color the chosen one red.
            for (int i = 0; i < mode_text_group.getChildCount(); i++) {
                textView = (TextView) mode_text_group.getChildAt(i);
                textView.setTextColor(getResources().getColor(R.color.black));
            }
            textView = (TextView) mode_text_group.getChildAt(clickNumber);
            textView.setTextColor(getResources().getColor(R.color.title_red));

            // A checked event fired by setAirStatus's own setChecked only updates the view; user
            // presses send the IR command.
            if (isInitClick) {
                isInitClick = false;

            } else {
                // In learning mode the button is unchecked again; that fires this method with
                // isChecked false, which is ignored, and the press is still forwarded.
                if (ac.isLearingModel()) {
                    buttonView.setChecked(false);
                }
                ac.irbtnClickListener(buttonView);

            }

        }

    }

    /**
     * Advances the wind speed or direction in the model, stores a code in the view's tag and then
     * forwards the view to the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.air_wind_speed_btn:
                if (airDevice != null) {
                    int speedStatus = airDevice.getAirWindSpeed();
                    // Speed cycles 1 to 4 and back to 1. From 4 the tag is 102 and the new speed
                    // is 102 - 102 + 1 = 1. From 2 the tag is 104, the label shows index 2 and the
                    // new speed is 3.
                    if (speedStatus == 4) {// 高风
                        v.setTag(102);
                        wind_speed_auto_text.setText(airWindSpeedArr[0]);
                    } else {
                        v.setTag(speedStatus + 102);
                        wind_speed_auto_text.setText(airWindSpeedArr[speedStatus]);
                    }
                    airDevice.setAirWindSpeed((Integer) v.getTag() - 102 + 1);

                }
                break;
            case R.id.air_wind_direction_btn:
                if (airDevice != null) {
                    // Direction cycles sweep, 1, 2, 3, sweep, with tags 108, 107, 106 and 109.
                    // Where a branch sets the direction it is 109 minus the tag, so tag 108 gives
                    // 1.
                    if (airDevice.getAirWindDirectionAutoStatus() == 1) { // 扫风->第一次点击变成上风
                        v.setTag(108);
                        wind_direction_auto_text.setText(airWindDirectionArr[1]);
                        airDevice.setAirWindDirection(109 - (Integer) v.getTag());
                        airDevice.setAirWindDirectionAutoStatus(2);
                    } else if (airDevice.getAirWindDirection() == 3) {// 下风->点击变成扫风
                        v.setTag(109);
                        wind_direction_auto_text.setText(airWindDirectionArr[0]);
                        // The direction stays 3 while sweeping, since only the auto status
                        // changes; the next press returns to direction 1 through the first branch.
                        airDevice.setAirWindDirectionAutoStatus(1);
                    } else {
                        // From direction 1 the tag is 107 and the new direction is 2; from
                        // direction 2 the tag is 106 and the new direction is 3.
                        v.setTag(108 - airDevice.getAirWindDirection());

                        wind_direction_auto_text
                                .setText(airWindDirectionArr[airDevice.getAirWindDirection() + 1]);
                        airDevice.setAirWindDirection(109 - (Integer) v.getTag());
                        airDevice.setAirWindDirectionAutoStatus(2);
                    }

                }

                break;
        }

        // Reached for both buttons even when no model is attached; when one is attached, the view
        // carries the tag set above.
        ac.irbtnClickListener(v);
    }

}
