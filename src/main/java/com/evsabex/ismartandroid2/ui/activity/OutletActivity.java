/*
 * Shows one smart outlet's screen: a power switch, a signal icon and the scheduled on and off
 * times, all driven by status callbacks. onCreate reads the device model and gateway from the
 * intent, builds the Outlet and registers the activity as its listener. onResume and onPause start
 * and stop status updates. Each onSuccess stores the schedule flags and posts icon, hint and
 * signal updates to the UI thread. onFail marks the outlet unreachable, which blocks switch
 * commands, and slides a notice down. The timing button and both hint rows open the timing screen
 * with the current schedule.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.Outlet;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.OutletStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class OutletActivity extends BaseActivity implements View.OnClickListener,
        DeviceListener<OutletStatus> {
    private static final String TAG = "OutletActivity";

    private TextView openPowerText;
    private TextView closePowerText;
    private LinearLayout notificationLy;

    private LinearLayout openPowerLy;
    private LinearLayout closePowerLy;

    private CustomButton outletBtn;
    iSmartApplication isapp;
    private Button timingBtn;
    /**
     * Set by onFail and cleared by onSuccess; while it is true, tapping the switch sends no
     * command.
     */
    private boolean isblackout = false;
    /**
     * Keeps the offline notice from being animated in again on each failure in a row.
     */
    private boolean isShowNotification = false;
    /**
     * 友盟
     */
    private final String mPageName = TAG;
    private Device deviceModel;
    private String mGatewayMac;
    /**
     * True when the incoming model had a non-zero version; it selects the single-image switch
     * icons in changeOutletStatus.
     */
    private boolean isPowerControler;
    private ImageView imgSignal;
    private Outlet outlet;
    /**
     * Schedule flags copied from the latest status; they decide which hint rows show and which
     * times are forwarded to the timing screen.
     */
    private boolean isOpen = false;
    private boolean isClose = false;
    /**
     * Clock times in "HH:mm" computed in updateTimingHint; each is only meaningful while its
     * matching flag is true.
     */
    private String openTime;
    private String closeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.outlet_layout);
        Bundle bundle = getIntent().getExtras();
        deviceModel = (Device) bundle.getSerializable("deviceinfo");
        int ver = deviceModel.getVer();
        // Any non-zero version is cleared on the model before the device is built, so the Outlet
        // and the model later passed to the timing screen both carry version 0; only
        // isPowerControler keeps the difference.
        if (ver != 0) {
            deviceModel.setVer(0);
            isPowerControler = true;
        }
        mGatewayMac = bundle.getString("gateway");
        outlet = (Outlet) DeviceFactory.buildDevice(deviceModel, mGatewayMac);
        // Views are bound in initView and initDevice before setListener runs at the end of
        // initDevice, so every view the callbacks touch exists by the time the listener is
        // attached.
        initView();
        initDevice();
    }

    private void initDevice() {
        if (isapp == null) {
            isapp = (iSmartApplication) getApplication();
        }
        isapp = (iSmartApplication) getApplication();
        TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
        mainTitle.setText(deviceModel.getName());
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        notificationLy.setOnClickListener(this);
        outlet.setListener(this);
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        outletBtn = (CustomButton) findViewById(R.id.socket_switch_btn_off);
        outletBtn.setOnClickListener(this);
        // Draws the switch from the device's state as built, before any status has arrived.
        changeOutletStatus();
        timingBtn = (Button) findViewById(R.id.timing_Btn);
        timingBtn.setOnClickListener(this);

        openPowerLy = (LinearLayout) findViewById(R.id.open_power_layout);
        openPowerLy.setOnClickListener(this);
        closePowerLy = (LinearLayout) findViewById(R.id.close_power_layout);
        closePowerLy.setOnClickListener(this);

        openPowerText = (TextView) findViewById(R.id.open_power_text);
        closePowerText = (TextView) findViewById(R.id.close_power_text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Final cleanup on the outlet; status updates were already stopped in onPause.
        outlet.cancleTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getApplicationContext());
        // Status updates run only while the screen is in the foreground; onResume restarts them.
        outlet.stopStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(getApplicationContext());
        outlet.startStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn:
            finish();
            break;
        case R.id.timing_Btn://进入定时页面
        // The timing button and both hint rows fall through to the same launch of the timing
        // screen.
        case R.id.open_power_layout:
        case R.id.close_power_layout:
            Intent intent = new Intent(this,
                    OutletTiMingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOpen", isOpen);
            bundle.putBoolean("isClose", isClose);
            // A time is added only for an active schedule, so the timing screen gets each time key
            // only when its flag is true.
            if (isOpen) {
                bundle.putString("starttime", openTime);
            }
            if (isClose) {
                bundle.putString("closetime", closeTime);
            }
            bundle.putSerializable("deviceinfo", deviceModel);
            bundle.putString("gateway", mGatewayMac);
            intent.putExtras(bundle);
            // Request code 1. onActivityResult only calls super, so the result is not read; the
            // hints are refreshed by the status updates that restart in onResume.
            startActivityForResult(intent, 1);
            break;
        case R.id.socket_switch_btn_off://点击插座
            clickOutLet();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 插座
     */
    private void clickOutLet() {
        // While offline a tap sends nothing but still vibrates, so the user gets feedback either
        // way.
        if (!isblackout) {
            // The command is the opposite of the outlet's current isON() state, not of the icon
            // that is shown.
            if (outlet != null && outlet.isON()) {
                outlet.turnOff(0);
            } else if (outlet != null) {
                outlet.turnOn(0);
            }
        }
        InteractionUtils.vibrator(OutletActivity.this);
    }

    /**
     * 更新插座倒计时
     */
    private void updateTimingHint(int starttime, int closetime) {
        // Times arrive as seconds from now. With starttime 90 and the clock at 10:00:30, 90 * 1000
        // ms is added and the row shows 10:02 followed by the open text.
        Calendar c = Calendar.getInstance();
        long time = c.getTimeInMillis();
        // When a flag is false its row is hidden, and the stored time string keeps its old value.
        if (isOpen) {
            long temp = (long) (starttime * 1000);
            long time1 = time + temp;
            openTime = TimeUtil.formatDate(parseDate(time1), "HH:mm");
            openPowerLy.setVisibility(View.VISIBLE);
            openPowerText.setText(openTime
                    + getResources().getString(R.string.open_outlet));
        } else {
            openPowerLy.setVisibility(View.GONE);
        }
        if (isClose) {
            // Same seconds-to-milliseconds conversion as above, here for the close time.
            long temp = Long.valueOf(Integer.toString(closetime * 1000));
            long time2 = time + temp;
            closeTime = TimeUtil.formatDate(parseDate(time2), "HH:mm");
            closePowerLy.setVisibility(View.VISIBLE);
            closePowerText.setText(closeTime
                    + getResources().getString(R.string.close_outlet));
        } else {
            closePowerLy.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps epoch milliseconds in a Date for TimeUtil.formatDate.
     */
    public Date parseDate(Long millis) {
        Date date = new Date();
        date.setTime(millis);
        return date;
    }

    /**
     * 更新插座图标
     */
    private void changeOutletStatus() {
        // Power controllers give CustomButton the same drawable twice for each state, while other
        // outlets pass a distinct pair. A null outlet is drawn as off.
        if (isPowerControler) {
            if (outlet != null && outlet.isON()) {
                outletBtn.setImageResource(R.drawable.zq_diany_b,
                        R.drawable.zq_diany_b);
            } else {
                outletBtn.setImageResource(R.drawable.zq_diany_a,
                        R.drawable.zq_diany_a);
            }
        } else {
            if (outlet != null && outlet.isON()) {
                outletBtn.setImageResource(R.drawable.zq_socket_switch_btn_c,
                        R.drawable.zq_socket_switch_btn_d);
            } else {
                outletBtn.setImageResource(R.drawable.zq_socket_switch_btn_a,
                        R.drawable.zq_socket_switch_btn_b);
            }
        }
    }

    private void showNotification(float fromYValue, float toYValue,
            boolean isShow, int stringId) {
        // Offsets are fractions of the layout's own height: -1 to 0 slides it down from just above
        // its place, and 0 to -1 slides it back up.
        TranslateAnimation an = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromYValue,
                Animation.RELATIVE_TO_SELF, toYValue);
        an.setDuration(1000);
        an.initialize(2, 2, 30, 30);
        notificationLy.startAnimation(an);
        // Visibility is set right after the animation starts, not when it ends.
        if (isShow) {

            notificationLy.setVisibility(View.VISIBLE);

        } else {

            notificationLy.setVisibility(View.INVISIBLE);
        }
    }

    private void hideNotification() {
        // Only a visible notice is animated away, so repeated successes do nothing here.
        if (notificationLy.getVisibility() == View.VISIBLE) {
            showNotification(0, -1, false, 0);
        }
    }

    @Override
    public void onSuccess(final OutletStatus obj) {
        // The flags are stored before the UI runnable is posted, so updateTimingHint reads this
        // status's values.
        isOpen = obj.getOpenstate();
        isClose = obj.getClosestate();
        final int startTime = obj.getOpenTime();
        final int endTime = obj.getCloseTime();
        GLog.d(TAG, "signal:" + obj.getSignal() + " startTime========"
                + startTime + "   endTime =========== " + endTime);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateTimingHint(startTime, endTime);
                changeOutletStatus();
                hideNotification();
                imgSignal.setImageResource(ImageUtil.signalDrawble(obj
                        .getSignal()));
            }
        });
        // These resets happen at once on the callback's own thread, while the view updates wait
        // for the UI thread.
        isblackout = false;
        isShowNotification = false;
    }

    @Override
    public void onFail(OutletStatus obj) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                imgSignal.setImageResource(ImageUtil.signalDrawble(0));
                isOpen = false;
                isClose = false;
                isblackout = true;
                // Only the first failure in a row slides the notice in; onSuccess resets the
                // guard.
                if (!isShowNotification) {
                    showNotification(-1, 0, true,
                            R.string.notification_tip);
                    isShowNotification = true;
                }
                // Both flags were cleared above, so this hides both hint rows; the zero times are
                // never formatted.
                updateTimingHint(0, 0);
            }
        });

    }
}
