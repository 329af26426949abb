/*
 * Controls a gateway outlet that has a main switch and a secondary switch, plus a timer indicator
 * and a signal icon. onCreate binds the views, builds the OutletGateway from the intent's device
 * model and gateway, and registers the activity as its listener. onResume and onPause start and
 * stop status updates. A tap sends a command and repaints the button at once, and each onSuccess
 * then repaints both buttons and the timer flag from the reported state. onFail greys both buttons
 * and slides in an offline notice, shown once until the next success.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.OutletGateway;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;

public class OutletGatewayActivity extends BaseActivity implements
        View.OnClickListener, DeviceListener<GatewayResponse> {

    private static final String TAG = "OutletGatewayActivity";

    private Device deviceModel;
    /**
     * Last known state of the main switch; it is flipped right away on a tap and overwritten by
     * each successful status.
     */
    private boolean mainSwitchOn = false;

    private ImageView alertView;
    private OutletGateway device;
    private LinearLayout notificationLy;

    /**
     * Only meaningful while the main switch is on; setViewContent forces it to false whenever the
     * main switch is reported off.
     */
    private boolean secondarySwitchOn = false;

    private ImageView imgSignal;
    ImageButton mainButton;
    ImageButton secondaryButton;
    private String mGw;
    /**
     * Tracks whether the offline notice is showing, so it is animated in or out only once per
     * change.
     */
    private boolean isShowNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_gateway);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        deviceModel = (Device) getIntent().getExtras().getSerializable(
                "deviceinfo");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(deviceModel.getName());
        alertView = (ImageView) findViewById(R.id.alert_flag_view);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        mainButton = (ImageButton) findViewById(R.id.main_button);
        mainButton.setOnClickListener(this);
        secondaryButton = (ImageButton) findViewById(R.id.secondary_button);
        secondaryButton.setOnClickListener(this);
        Button timmingButton = (Button) findViewById(R.id.timing_Btn);
        timmingButton.setOnClickListener(this);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        mGw = getIntent().getExtras().getString("gateway");
        // The listener is set last, after every view the callbacks use has been bound.
        device = (OutletGateway) DeviceFactory.buildDevice(deviceModel, mGw);
        device.setListener(this);

    }

    /**
     * With ok false the response is not read. The switch flags keep their last values, so the next
     * tap toggles from the last reported state.
     */
    private void setViewContent(GatewayResponse resp, boolean ok) {
        if (ok) {
            if (device != null) {
                // The alert flag shows whether the response reports a valid timer.
                alertView.setVisibility(resp.isTimerValid() ? View.VISIBLE
                        : View.INVISIBLE);
                // The secondary switch is shown as on only when the main one is. For example, a
                // response with main off and secondary on paints both buttons grey and stores both
                // flags as off.
                if (resp.isMainOn()) {
                    mainSwitchOn = true;
                    mainButton
                            .setBackgroundResource(R.drawable.gateway_button_red);
                    if (resp.isSecondaryOn()) {
                        secondarySwitchOn = true;
                        secondaryButton
                                .setBackgroundResource(R.drawable.gateway_button_red);
                    } else {
                        secondarySwitchOn = false;
                        secondaryButton
                                .setBackgroundResource(R.drawable.gateway_button_secondary);
                    }
                } else {
                    mainSwitchOn = false;
                    mainButton
                            .setBackgroundResource(R.drawable.gateway_button_secondary);
                    secondarySwitchOn = false;
                    secondaryButton
                            .setBackgroundResource(R.drawable.gateway_button_secondary);
                }
            }
        } else {
            alertView.setVisibility(View.INVISIBLE);
            mainButton
                    .setBackgroundResource(R.drawable.gateway_button_secondary);
            secondaryButton
                    .setBackgroundResource(R.drawable.gateway_button_secondary);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Status updates run only while the screen is visible; onResume starts them again.
        device.stopStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        device.startStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn:
            finish();
            break;
        case R.id.timing_Btn: {
            Intent intentTime = new Intent(this,
                    OutletGatewayTimmingActivity.class);
            Bundle bundleTime = new Bundle();
            bundleTime.putSerializable("deviceinfo", deviceModel);
            bundleTime.putString("gateway", mGw);
            intentTime.putExtras(bundleTime);
            // Started without asking for a result, so nothing here reacts when the timing screen
            // closes.
            startActivity(intentTime);
        }
            break;
        case R.id.main_button:
            if (device != null) {
                // The flag flips before the command is sent, and the button is repainted without
                // waiting for the device; the next status confirms or corrects it. The main button
                // sends 0 and the secondary button sends 1.
                mainSwitchOn = !mainSwitchOn;
                if (mainSwitchOn) {
                    device.turnOn(0);
                } else {
                    device.turnOff(0);
                }
                if (mainSwitchOn) {
                    mainButton
                            .setBackgroundResource(R.drawable.gateway_button_red);
                } else {
                    // Turning the main switch off also greys the secondary button, matching how
                    // setViewContent draws a main-off state.
                    mainButton
                            .setBackgroundResource(R.drawable.gateway_button_secondary);
                    secondaryButton
                            .setBackgroundResource(R.drawable.gateway_button_secondary);
                }
            }

            break;
        case R.id.secondary_button:
            // Taps on the secondary switch are ignored while the main switch is off.
            if (device != null && mainSwitchOn) {
                secondarySwitchOn = !secondarySwitchOn;
                if (secondarySwitchOn) {
                    device.turnOn(1);
                } else {
                    device.turnOff(1);
                }
                if (secondarySwitchOn) {
                    secondaryButton
                            .setBackgroundResource(R.drawable.gateway_button_red);
                } else {
                    secondaryButton
                            .setBackgroundResource(R.drawable.gateway_button_secondary);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onSuccess(final GatewayResponse obj) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Hides the offline notice only if onFail showed it.
                if (isShowNotification) {
                    isShowNotification = false;
                    AnimationsUtils.hideNotification(notificationLy);
                }
                imgSignal.setImageResource(ImageUtil.signalDrawble(obj
                        .getSignal()));
                setViewContent(obj, true);
            }
        });
    }

    @Override
    public void onFail(final GatewayResponse obj) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Shows the notice only on the first failure in a run; onSuccess clears the guard.
                if (!isShowNotification) {
                    AnimationsUtils.showNotification(notificationLy, -1, 0,
                            true);
                    isShowNotification = true;
                }
                imgSignal.setImageResource(ImageUtil.signalDrawble(0));
                setViewContent(obj, false);
            }
        });
    }

}
