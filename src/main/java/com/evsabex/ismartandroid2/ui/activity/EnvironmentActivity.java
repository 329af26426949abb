/*
 * Shows live readings from one environment sensor device. The activity takes the room, device
 * model and gateway from its intent extras, builds a SmartDevice through DeviceFactory and
 * registers itself as the device's listener. Status polling runs between onResume and onPause.
 * Each onSuccess callback is moved to the UI thread and passed to setNumberTextViewNum, which
 * scales humidity and temperature, converts or grades PM2.5, and writes the results into five
 * NumberTextViews and the SeekArc. onFail shows a zero-signal icon, slides a banner in and blanks
 * the readings, and the isShowNotification flag stops the banner from animating again until the
 * next success.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.response.EnvironmentStatus;
import com.ixdelor.ismartandroid2.response.SmartRoomSenorResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.NumberTextView;
import com.evsabex.ismartandroid2.ui.widge.SeekArc;

import java.util.List;

public class EnvironmentActivity extends BaseActivity implements View.OnClickListener, DeviceListener<Status> {
    private ImageView backBtn;
    private Button editButton;
    private ImageView imgSignal;
    private iSmartApplication isapp;
    private Device deviceModel;
    private Room room;
    private SmartDevice environmentDevice;
    /**
     * Holds the five reading widgets, each slot addressed by one of the sub* constants below, so
     * the array size must stay in step with them; initView fills every slot.
     */
    private NumberTextView[] widgeTextViews = new NumberTextView[5];
    private TextView pmTip;
    private LinearLayout notificationLy;
    private SeekArc seekarc;
    /**
     * True while the failure banner is shown; onFail sets it and onSuccess clears it, so the slide
     * animation runs once per change of state rather than on every callback.
     */
    private boolean isShowNotification = false;
    private static final int subPm = 0;
    private static final int subIllumination = 1;
    private static final int subTemperature = 2;
    private static final int subHumidity = 3;
    private static final int subGas = 4;

    /**
     * Sentinel that dataConversion returns for a null frame or one shorter than 15 bytes;
     * ABNORMALVALUE marks a decoded value above its allowed maximum. Both are negative, and a
     * decoded reading is never below zero, so they cannot be mistaken for one.
     */
    public static final int NOVALUE = -100;
    public static final int ABNORMALVALUE = -50;

    /**
     * Steps the arc progress from 0 to 69 with a 100 ms pause between steps, about seven seconds
     * in total, on whatever thread runs it.
     */
    Runnable UIUpdate = new Runnable() {

        @Override
        public void run() {
            for (int i = 0; i < 70; i++) {
                GLog.d("sky", "set progress");
                seekarc.setProgress(i);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Binds the views and styles the arc. It reads room, so onCreate must set room before calling
     * it. The arc sweeps 300 degrees from a 30-degree start, which leaves a 60-degree gap, and the
     * whole arc is rotated 180 degrees.
     */
    private void initView() {
        backBtn = (ImageView) findViewById(R.id.backBtn);
        editButton = (Button) findViewById(R.id.editBtn);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        widgeTextViews[subPm] = (NumberTextView) findViewById(R.id.seekArcProgress);
        widgeTextViews[subHumidity] = (NumberTextView) findViewById(R.id.enviro_Humidity_value);
        widgeTextViews[subIllumination] = (NumberTextView) findViewById(R.id.enviro_light_value);
        widgeTextViews[subTemperature] = (NumberTextView) findViewById(R.id.enviro_temp_value);
        widgeTextViews[subGas] = (NumberTextView) findViewById(R.id.enviro_gas_status);
        pmTip = (TextView) findViewById(R.id.enviro_gas_tip);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        // The failure banner starts hidden; only showNotification makes it visible again.
        notificationLy.setVisibility(View.INVISIBLE);
        String roomName = room.getName();
        // Names with this prefix are replaced by the string that SystemUtil.getStringByName
        // returns for them.
        if (roomName.startsWith("ixdelor_")) {
            roomName = SystemUtil.getStringByName(this, roomName);
        }
        backBtn.setOnClickListener(this);
        seekarc = (SeekArc) findViewById(R.id.seekArcBar);
        seekarc.setArcWidth(20);
        seekarc.setProgressWidth(20);
        seekarc.setClockwise(true);
        seekarc.setRoundedEdges(true);
        seekarc.setArcRotation(180);
        seekarc.setStartAngle(30);
        seekarc.setSweepAngle(300);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features that are
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.environment_layout);
        TextView tempStandardView = (TextView) findViewById(R.id.enviro_temp_status);
        // A nonzero enviromentStandard selects the Fahrenheit unit label, which matches the
        // conversion in setNumberTextViewNum.
        if (iSmartApplication.enviromentStandard != 0) {
            tempStandardView.setText(R.string.temperature_unit_f);
        }


        isapp = (iSmartApplication) getApplication();
        Intent it = getIntent();
        // The extras must carry a serialized Room under room, a Device under deviceinfo and a
        // gateway string; a missing bundle or key fails here or at the first use of the value.
        Bundle bundle = it.getExtras();
        room = (Room) bundle.getSerializable("room");
        deviceModel = (Device) bundle.getSerializable("deviceinfo");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(deviceModel.getName());
        // Called only after room is read, because initView uses the room name.
        initView();
        // The device is built for the gateway that was passed in. The listener is attached here,
        // before onResume starts status polling.
        environmentDevice = (SmartDevice) DeviceFactory.buildDevice(deviceModel, bundle.getString("gateway"));
        environmentDevice.setListener(this);
        // Only this sensor type gets the config button, which opens SmartRoomSenorConfigActivity
        // for the same device.
        if ("SmartRoomSensor_v1".equals(deviceModel.getRctype())) {
            editButton.setText(R.string.config);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(this);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels the device timer while paused; onResume restarts status requests with
        // startStatus, so the pair brackets the time the screen is in the foreground.
        if (environmentDevice != null)
            environmentDevice.cancleTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (environmentDevice != null)
            environmentDevice.startStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            // This case has no break and falls into default, which only breaks, so the result is
            // the same.
            case R.id.editBtn:
                Intent it = new Intent(EnvironmentActivity.this, SmartRoomSenorConfigActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceinfo", deviceModel);
                it.putExtras(bundle);
                startActivity(it);
            default:
                break;
        }
    }

    /**
     * Shows readings only when the room still lists at least one device of this model's type;
     * otherwise every widget shows the no-device text.
     */
    private void setEnvironmentNum(EnvironmentStatus status) {
        if (checkPMExist()) {
            setNumberTextViewNum(status);
        } else {
            for (NumberTextView widget : widgeTextViews)
                widget.setText(R.string.no_device);
        }
    }

    /**
     * Static counterpart of setNumberTextViewNum for any caller's TextView array, which must use
     * the same sub* indexes. It fills the four numeric slots only and leaves the level text and
     * the arc alone. Any status that is not a SmartRoomSenorResponse is cast to EnvironmentStatus.
     */
    public static void setTextViewNum(TextView[] widgeTextViews, Status status) {

        String Humidity;
        String Temperature;
        String PM2_5;
        String Illumination;

        if (status instanceof SmartRoomSenorResponse) {
            // SmartRoomSenorResponse carries humidity and temperature in hundredths, so both are
            // divided by 100; EnvironmentStatus in the else branch uses tenths.
            Humidity = Float.toString(((SmartRoomSenorResponse) status).getHumidity() / 100f);
            if (iSmartApplication.enviromentStandard != 0) {
                float temperature = (float) (((float) ((SmartRoomSenorResponse) status).getTemperature()) * 1.8 / 100 + 32);
                Temperature = String.format("%.1f", temperature);
                int tempDatadata = changeStandard(((SmartRoomSenorResponse) status).getPM2_5())[0];
                PM2_5 = "" + tempDatadata;
            } else {
                Temperature = Float.toString(((SmartRoomSenorResponse) status).getTemperature() / 100f);
                PM2_5 = "" + ((SmartRoomSenorResponse) status).getPM2_5();
            }
            Illumination = "" + ((SmartRoomSenorResponse) status).getLumen();
        } else {
            Humidity = Float.toString(((EnvironmentStatus) status).getHumidity() / 10f);
            if (iSmartApplication.enviromentStandard != 0) {
                float temperature = (float) (((float) ((EnvironmentStatus) status).getTemperature()) * 1.8 / 10 + 32);
                Temperature = String.format("%.1f", temperature);
                int tempDatadata = changeStandard(((EnvironmentStatus) status).getPM2_5())[0];
                PM2_5 = "" + tempDatadata;
            } else {
                Temperature = Float.toString(((EnvironmentStatus) status).getTemperature() / 10f);
                PM2_5 = "" + ((EnvironmentStatus) status).getPM2_5();
            }
            Illumination = "" + ((EnvironmentStatus) status).getIllumination();
        }
        widgeTextViews[subHumidity].setText(Humidity);
        widgeTextViews[subTemperature].setText(Temperature);
        widgeTextViews[subPm].setText(PM2_5);
        widgeTextViews[subIllumination].setText(Illumination);
    }

    /**
     * Returns at once for a null status. Otherwise it derives the display strings, the arc value
     * tempDatadata and a level index type from either response kind. With enviromentStandard
     * nonzero, temperature becomes Fahrenheit and PM2.5 goes through changeStandard; otherwise
     * PM2.5 is shown raw and graded by calculatePmLevel.
     */
    public void setNumberTextViewNum(Status status) {
        if (status == null) {
            return;
        }
        String Humidity;
        String Temperature;
        int tempDatadata;
        String PM2_5;
        int type;
        String Illumination;

        if (status instanceof SmartRoomSenorResponse) {
            Humidity = Float.toString(((SmartRoomSenorResponse) status).getHumidity() / 100f);
            if (iSmartApplication.enviromentStandard != 0) {
                // Example: a raw temperature of 2550 gives 2550 * 1.8 / 100 + 32 = 77.9, formatted
                // to one decimal as 77.9.
                float temperature = (float) (((float) ((SmartRoomSenorResponse) status).getTemperature()) * 1.8 / 100 + 32);
                Temperature = String.format("%.1f", temperature);
                tempDatadata = changeStandard(((SmartRoomSenorResponse) status).getPM2_5())[0];
                PM2_5 = "" + tempDatadata;
                type = changeStandard(((SmartRoomSenorResponse) status).getPM2_5())[1];
            } else {
                Temperature = Float.toString(((SmartRoomSenorResponse) status).getTemperature() / 100f);
                tempDatadata = ((SmartRoomSenorResponse) status).getPM2_5();
                PM2_5 = "" + ((SmartRoomSenorResponse) status).getPM2_5();
                type = calculatePmLevel(((SmartRoomSenorResponse) status).getPM2_5());
            }
            Illumination = "" + ((SmartRoomSenorResponse) status).getLumen();
        } else {
            Humidity = Float.toString(((EnvironmentStatus) status).getHumidity() / 10f);
            if (iSmartApplication.enviromentStandard != 0) {
                // The same conversion for tenths: a raw 255 gives 255 * 1.8 / 10 + 32 = 77.9.
                float temperature = (float) (((float) ((EnvironmentStatus) status).getTemperature()) * 1.8 / 10 + 32);
                Temperature = String.format("%.1f", temperature);
                tempDatadata = changeStandard(((EnvironmentStatus) status).getPM2_5())[0];
                PM2_5 = "" + tempDatadata;
                type = changeStandard(((EnvironmentStatus) status).getPM2_5())[1];
            } else {
                Temperature = Float.toString(((EnvironmentStatus) status).getTemperature() / 10f);
                tempDatadata = ((EnvironmentStatus) status).getPM2_5();
                PM2_5 = "" + ((EnvironmentStatus) status).getPM2_5();
                type = calculatePmLevel(((EnvironmentStatus) status).getPM2_5());
            }
            Illumination = "" + ((EnvironmentStatus) status).getIllumination();
        }
        widgeTextViews[subHumidity].setText(Humidity);
        widgeTextViews[subTemperature].setText(Temperature);
        // The arc gets the same number the PM2.5 widget shows, either the converted index or the
        // raw value.
        seekarc.updateValue(tempDatadata);
        widgeTextViews[subPm].setText(PM2_5);
        widgeTextViews[subIllumination].setText(Illumination);
        // type indexes both the level names and the tips, so each string array needs at least six
        // entries, one for each level from 0 to 5.
        String[] pmlevel;
        if (iSmartApplication.enviromentStandard != 0) {
            pmlevel = getResources().getStringArray(R.array.enviroment_pm_string_array_american);
        } else {
            pmlevel = getResources().getStringArray(R.array.enviroment_pm_string_array);
        }
        String[] pmlevelTip = getResources().getStringArray(R.array.enviroment_pm_tip_string_array);
        GLog.d("enx", "type " + type + pmlevel[type] + pmlevelTip[type]);
        widgeTextViews[subGas].setText(pmlevel[type]);
        pmTip.setText(pmlevelTip[type]);
    }

    /**
     * Maps a PM2.5 value onto an index by linear interpolation within six bands and returns
     * {index, level}. Example: 40 falls in the band above 35 and gives 100 + (40 - 35) / 20 * 50 =
     * 112.5, truncated to 112, level 2. A value of 300 gives 300 + 50 / 250 * 200 = 340, level 5,
     * and the top band has no cap. Values at or below 12, including negatives, fall in level 0.
     */
    private static int[] changeStandard(int data) {
        int[] dataTempArr = new int[2];
        int dataTemp;
        int type;
        if (data > 250) {
            GLog.d("enx", "pm 5");
            dataTemp = (int) (300 + (data - 250) / 250f * 200);
            type = 5;
        } else if (data > 150) {
            GLog.d("enx", "pm 4");
            dataTemp = (int) (200 + (data - 150) / 100f * 100);
            type = 4;
        } else if (data > 55) {
            GLog.d("enx", "pm 3");
            dataTemp = (int) (150 + (data - 55) / 95f * 50);
            type = 3;
        } else if (data > 35) {
            GLog.d("enx", "pm 2");
            dataTemp = (int) (100 + (data - 35) / 20f * 50);
            type = 2;
        } else if (data > 12) {
            GLog.d("enx", "pm 1");
            dataTemp = (int) (50 + (data - 12) / 23f * 50);
            type = 1;
        } else {
            GLog.d("enx", "pm 0");
            dataTemp = (int) (data / 12f * 50);
            type = 0;
        }
        dataTempArr[0] = dataTemp;
        dataTempArr[1] = type;
        return dataTempArr;
    }

    /**
     * Grades a raw value into levels 0 to 5 with fixed thresholds, each bound exclusive. For
     * example, 120 is above 100 but not above 150, so it is level 2, while exactly 50 is still
     * level 0.
     */
    private int calculatePmLevel(int data) {
        GLog.d("enx", "data pm level " + data);
        int type;
        if (data > 300) {
            GLog.d("enx", "pm 5");
            type = 5;
        } else if (data > 200) {
            GLog.d("enx", "pm 4");
            type = 4;
        } else if (data > 150) {
            GLog.d("enx", "pm 3");
            type = 3;
        } else if (data > 100) {
            GLog.d("enx", "pm 2");
            type = 2;
        } else if (data > 50) {
            GLog.d("enx", "pm 1");
            type = 1;
        } else {
            GLog.d("enx", "pm 0");
            type = 0;
        }
        return type;
    }



    /**
     * Converts a signed byte to its unsigned value from 0 to 255 by masking with 0xFF and then
     * parsing its hex string back in base 16. Example: byte -1 masks to 255, becomes "ff" and
     * parses to 255.
     */
    public static int dataTodecimal(byte data) {

        return Integer.valueOf("" + Integer.toHexString(data & 0xFF), 16);
    }

    /**
     * Reads the value selected by type from a raw sensor frame.
     *
     * @return NOVALUE for a missing or short frame, ABNORMALVALUE when the value is out of range
     */
    public static int dataConversion(byte[] data, int type) {
        int result = 0;
        // Every type reads within the first 13 bytes, but any frame under 15 bytes is rejected.
        if (data == null || data.length < 15) {
            return NOVALUE;
        }
        switch (type) {
            // Types 0 to 3 read two bytes, high byte first. For example, bytes 7 and 8 holding
            // 0x01 and 0x2C give 256 + 44 = 300, which is within the 1000 limit.
            case 0:
                result = dataTodecimal(data[7]) << 8;
                result += dataTodecimal(data[8]);
                if (result > 1000) {
                    result = ABNORMALVALUE;
                }
                break;
            // Type 1 uses bytes 11 and 12 and allows values up to 10000.
            case 1:
                result = dataTodecimal(data[11]) << 8;
                result += dataTodecimal(data[12]);
                if (result > 10000) {
                    result = ABNORMALVALUE;
                }
                break;
            case 2:
                result = dataTodecimal(data[1]) << 8;
                result += dataTodecimal(data[2]);
                if (result > 1000) {
                    result = ABNORMALVALUE;
                }
                break;
            case 3:
                result = dataTodecimal(data[3]) << 8;
                result += dataTodecimal(data[4]);
                if (result > 1000) {
                    result = ABNORMALVALUE;
                }
                break;
            // Type 4 is a single byte from index 0 and is valid only for 0, 1 or 2.
            case 4:
                result = dataTodecimal(data[0]);
                if (result > 2) {
                    result = ABNORMALVALUE;
                }
                break;
        }
        // A type outside 0 to 4 matches no case and returns 0.
        return result;
    }


    /**
     * Asks the room for devices with this model's rctype; a null or empty list counts as absent.
     */
    private boolean checkPMExist() {
        boolean isFlag;
        List<Device> deviceModels = room.getDeviceByType(this, deviceModel.getRctype());
        if (deviceModels != null && deviceModels.size() > 0) {
            isFlag = true;
        } else {
            isFlag = false;
        }

        return isFlag;
    }

    /**
     * Slides the banner vertically by fractions of its own height, from fromYValue to toYValue
     * over one second, and sets the final visibility at once while the animation is still running.
     * Offsets of -1 to 0 bring it down from one height above.
     */
    private void showNotification(float fromYValue, float toYValue, boolean isShow, int stringId) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromYValue,
                Animation.RELATIVE_TO_SELF, toYValue);
        animation.setDuration(1000);
        animation.initialize(2, 2, 30, 30);
        notificationLy.startAnimation(animation);
        if (isShow) {
            notificationLy.setVisibility(View.VISIBLE);
        } else {
            notificationLy.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Animates only when the banner is visible, so extra calls do nothing; the slide runs from one
     * height below back into place before the banner is hidden.
     */
    private void hideNotification() {
        if (notificationLy.getVisibility() == View.VISIBLE) {
            showNotification(1.0f, 0.0f, false, 0);
        }
    }

    /**
     * The background step only returns true; onPostExecute then steps the arc from 0 to 69 with
     * 100 ms pauses, on the UI thread.
     */
    class UiDataUpdate extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            for (int i = 0; i < 70; i++) {
                GLog.d("sky", "set progress");
                seekarc.setProgress(i);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSuccess(final Status obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowNotification) {
                    hideNotification();
                    isShowNotification = false;
                }
                setNumberTextViewNum(obj);
                imgSignal.setImageResource(ImageUtil
                        .signalDrawble(obj.getSignal()));
            }
        });
    }

    @Override
    public void onFail(Status obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgSignal.setImageResource(ImageUtil.signalDrawble(0));
                if (!isShowNotification) {
                    showNotification(-1.0f, 0.0f, true, R.string.notification_tip);
                    isShowNotification = true;
                    for (NumberTextView widge : widgeTextViews) {
                        widge.setText(R.string.unknown);
                    }
                    seekarc.updateValue(0.0);
                }
            }
        });
    }
}
