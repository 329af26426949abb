/*
 * Shows live readings from a combined motion and environment sensor: the device from the intent
 * extras becomes a PIREnvironment that reports to this activity while the screen is resumed. Each
 * successful status fills four NumberTextViews, indexed by the sub constants, with motion, light,
 * temperature and humidity, and updates the signal icon. A failure slides in a notification and
 * marks every reading unknown. isShowNotification, changed only inside runnables posted to the UI
 * thread, makes the notification show once per run of failures and hide at the next success.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.PIREnvironment;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.PIREnvironmentStatus;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.NumberTextView;

public class EnviromentMotionSensorActivity extends BaseActivity implements View.OnClickListener, DeviceListener<PIREnvironmentStatus> {

    /**
     * Indexes into widgeTextViews; setTextViewNum depends on these positions matching the views
     * assigned in onCreate.
     */
    private static final int subPIR = 0;
    private static final int subLumen = 1;
    private static final int subTemperature = 2;
    private static final int subHumidity = 3;
    private boolean isShowNotification = false;

    private ImageView imageScanner;
    private LinearLayout notificationLy;
    private ImageView imgSignal;

    private Device deviceModel;
    private PIREnvironment environmentDevice;

    /**
     * One slot per sub constant; onCreate fills all four before the loop that sets the reading
     * text.
     */
    private NumberTextView widgeTextViews[] = new NumberTextView[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviroment_motion_sensor);

        imageScanner = (ImageView) findViewById(R.id.scanner);// 雷达

        // The pivot at (1,1) relative to the view is its bottom-right corner. Each turn takes 2000
        // ms at a linear rate and repeats up to 10000 times, holding its last frame.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 1f, RotateAnimation.RELATIVE_TO_SELF, 1f);
        rotateAnimation.setRepeatCount(10000);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        imageScanner.startAnimation(rotateAnimation);

        ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        imgSignal = (ImageView) findViewById(R.id.img_signal);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        notificationLy.setVisibility(View.INVISIBLE);

        widgeTextViews[subPIR] = (NumberTextView) findViewById(R.id.enviro_pir_status);
        widgeTextViews[subHumidity] = (NumberTextView) findViewById(R.id.enviro_Humidity_value);
        widgeTextViews[subLumen] = (NumberTextView) findViewById(R.id.enviro_light_value);
        widgeTextViews[subTemperature] = (NumberTextView) findViewById(R.id.enviro_temp_value);

        Bundle bundle = getIntent().getExtras();
        deviceModel = (Device) bundle.getSerializable("deviceinfo");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(deviceModel.getName());

        for (NumberTextView textView : widgeTextViews) {
            textView.setText(R.string.in_the_reading);
        }
        // The cast assumes buildDevice returns a PIREnvironment for this device; the listener is
        // set before onResume calls startStatus.
        environmentDevice = (PIREnvironment) DeviceFactory.buildDevice(deviceModel, bundle.getString("gateway"));
        environmentDevice.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the animation created in onCreate, because onPause cancels it.
        imageScanner.getAnimation().start(); //启动动画
        environmentDevice.startStatus();
    }

    @SuppressLint("DefaultLocale")
    public static void setTextViewNum(TextView[] textViews, PIREnvironmentStatus statusObj) {
        // Humidity arrives in hundredths of a percent: 4523 becomes 45.23 and shows as 45.2.
        float humidity = ((float) statusObj.getHumidity() / 100);
        textViews[subHumidity].setText(String.format("%.1f", humidity));

        // A nonzero enviromentStandard selects Fahrenheit: 2500 gives 2500*0.018+32 = 77.0.
        // Otherwise Celsius is shown, so 2500 gives 25.0.
        if (iSmartApplication.enviromentStandard != 0) {
            // temperature is reported in hundredths of a degree Celsius
            float temperature = (float) (statusObj.getTemperature() * 0.018 + 32);
            textViews[subTemperature].setText(String.format("%.1f", temperature));
        } else {
            float temperature = (float) statusObj.getTemperature() / 100;
            textViews[subTemperature].setText(String.format("%.1f", temperature));
        }

        // The motion flag picks both the label and its color: white for nobody, yellow for
        // somebody.
        if (!statusObj.isDetected()) {
            textViews[subPIR].setText(R.string.nobody);
            textViews[subPIR].setTextColor(Color.rgb(255, 255, 255)); //字体颜色
        } else {
            textViews[subPIR].setText(R.string.somebody);
            textViews[subPIR].setTextColor(Color.rgb(255, 234, 0));
        }
        // Illumination is shown as reported, with no scaling.
        textViews[subLumen].setText("" + statusObj.getIllumination());
    }

    @Override
    public void onPause() {
        super.onPause();
        imageScanner.getAnimation().cancel();
        // Checked for null so pausing never calls stopStatus on a device that was not built.
        if (environmentDevice != null) {
            environmentDevice.stopStatus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backBtn:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccess(final PIREnvironmentStatus obj) {

        runOnUiThread(new Runnable() {
            public void run() {

                // Hides the notification only if it is showing, so repeated successes don't run
                // the hide animation again.
                if (isShowNotification) {
                    AnimationsUtils.hideNotification(notificationLy);
                    isShowNotification = false;
                }

                setTextViewNum(widgeTextViews, obj);
                imgSignal.setImageResource(ImageUtil.signalDrawble(obj.getSignal()));

            }
        });
    }

    @Override
    public void onFail(final PIREnvironmentStatus obj) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Only the first failure after a success shows the notification and clears the
                // readings; later failures change nothing until onSuccess resets the flag.
                if (!isShowNotification) {
                    AnimationsUtils.showNotification(notificationLy, -1f, 0f, true);
                    isShowNotification = true;
                    for (NumberTextView textView : widgeTextViews) {

                        textView.setText(R.string.unknown);
                    }
                }

            }
        });
    }
}
