/*
 * Shows the control screen for a single light or a light group: brightness is set with a seek bar,
 * on/off with a tap or a phone shake, plus a night-light command and either a timer popup or the
 * group editor. onCreate reads the device model, builds one control object per light into
 * lightGroupsModel, and starts shake detection. onResume subscribes to status on the first of
 * those objects only, and each status callback refreshes the on flag, timer, signal icon, seek bar
 * and background colour on the UI thread. Commands from taps, shakes and drags are sent to every
 * WLightControl in the list.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.device.WLightControl;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.WLightControlStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.ShakeListener;
import com.evsabex.ismartandroid2.ui.widge.TimerPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class WLightControlActivity extends BaseActivity implements
        View.OnClickListener, DeviceListener<Status> {

    private iSmartApplication isapp;
    private ShakeListener mShakeListener = null;
    private Device deviceModel;
    private TextView mainTitle = null;
    private ImageButton backbtn = null;
    private ImageView imgSignal = null;
    private Button timingBtn = null;
    private SeekBar seekBar = null;
    private LinearLayout notificationLy = null;
    private LinearLayout controlLin=null;
    private RelativeLayout controlRel=null;
    private RelativeLayout nightLight = null;
    private TimerPopupWindow timerPopupWindow = null;
    /**
     * Holds one entry for a single light, or one entry per member when the device is a group; it
     * is rebuilt by loadData.
     */
    private List<IDevice> lightGroupsModel = new ArrayList<IDevice>();
    /**
     * Last timer value, taken from a successful status or from the timer popup, and passed back to
     * the popup when it opens.
     */
    private int timer = 0;
    private boolean isLightGroup = false;
    /**
     * True only while the user drags the seek bar; it gates both sending brightness commands and
     * overwriting the bar from status.
     */
    private boolean isUserTouchBright = false;
    /**
     * Reflects the last status callback (false after a failure) and decides whether a tap on the
     * light turns it off or on.
     */
    private boolean isOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wlight);
        isapp = (iSmartApplication) getApplication();
        // The launching intent must carry a Device under "deviceinfo"; a missing extra fails here.
        deviceModel = (Device) getIntent().getExtras().getSerializable(
                "deviceinfo");
        // initView must run before loadData because it sets isLightGroup, which loadData uses to
        // choose between the group and single-device paths.
        initView();
        loadData();
        // The listener is only created here; shake detection is started in onResume and stopped in
        // onPause.
        mShakeListener = new ShakeListener(getApplicationContext(), isapp);
        mShakeListener.setOnShakeListener(onShakeListener);
    }

    private void initView() {

    	mainTitle = (TextView) findViewById(R.id.mainTitle);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        backbtn = (ImageButton) findViewById(R.id.backBtn);
        timingBtn = (Button) findViewById(R.id.timingBtn);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        controlLin=(LinearLayout) findViewById(R.id.layout_content);
        controlRel=(RelativeLayout) findViewById(R.id.rgb_light_rel);
        nightLight=(RelativeLayout) findViewById(R.id.night_light);
        nightLight.setVisibility(View.VISIBLE);
        nightLight.setOnClickListener(this);
        mainTitle.setText(deviceModel.getName());
        // 63264: light group device type
        if (deviceModel.getDevicetype() == 63264) {
            isLightGroup = true;
            timingBtn.setText(R.string.edit);
            timingBtn.setVisibility(View.VISIBLE);
        }
        seekBar.setOnSeekBarChangeListener(osbcl);
        timingBtn.setOnClickListener(this);
        backbtn.setOnClickListener(this);
        controlRel.setOnClickListener(this);
    }

    private void loadData() {
        // Clearing first lets this be called again after the group editor returns without
        // duplicating devices.
        lightGroupsModel.clear();
        if (isLightGroup) {
            DeviceGroup dg = (DeviceGroup) deviceModel;
            List<Device> lightGroup = dg.getMembers(this);
            for (Device model : lightGroup) {
                // Stays null when no gateway is found for the device, and the device is then built
                // with a null gateway address.
                String gatewayMac = null;
                Device gw = RoomManager.getInstance(this).searchGatewayByDeviceId(model.getId());
                if(gw != null){
                    gatewayMac = gw.getAddr();
                }
                lightGroupsModel.add(DeviceFactory.buildDevice(model, gatewayMac));
            }
        } else {
            String gatewayMac = null;
            Device gw = RoomManager.getInstance(this).searchGatewayByDeviceId(deviceModel.getId());
            if(gw != null){
                gatewayMac = gw.getAddr();
            }
            IDevice iDevice = DeviceFactory.buildDevice(deviceModel, gatewayMac);
            lightGroupsModel.add(iDevice);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first device gets the listener and status polling, so the screen shows the
        // first member's state for a whole group.
        if (lightGroupsModel.size() > 0) {
            lightGroupsModel.get(0).setListener(this);
            lightGroupsModel.get(0).startStatus();
        }
        mShakeListener.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used to open the group editor, so the member list is
        // rebuilt after editing; onResume runs after this and subscribes the new first device.
        if (requestCode == 100) {
            loadData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        /** 停止震动监听 */
        mShakeListener.stop();
        /** 停止状态广播 */
        for (IDevice model : lightGroupsModel) {
            // Status is stopped on every WLightControl in the list, not only on the first one that
            // was started.
            if (model instanceof WLightControl) {
                WLightControl lc = (WLightControl) model;
                lc.stopStatus();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.timingBtn:
                if (deviceModel.getDevicetype() == 63264) {
                    Intent intent = new Intent(this, LightGroupEditActivity.class);
					intent.putExtra("isOtherControlPage", true);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("deviceinfo", deviceModel);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                } else {
                    // The popup is created once and reused on later taps.
                    if (timerPopupWindow == null) {
                        timerPopupWindow = new TimerPopupWindow(this);
                    }
                    GLog.i("xgw", "----timer=" + timer);
                    timerPopupWindow.show(timingBtn, timer);
                    // When the popup closes, its timer value is stored and sent to every
                    // WLightControl in the list.
                    timerPopupWindow
                            .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    timer = timerPopupWindow.getTimer();
                                    GLog.i("xgw", "----timer=" + timer);
                                    for (IDevice wLightDevice : lightGroupsModel) {
                                        if (wLightDevice instanceof WLightControl) {
                                            WLightControl wlc = (WLightControl) wLightDevice;
                                            wlc.setTimer(timer);
                                        }
                                    }
                                }
                            });
                }
                break;
            // Every WLightControl gets the same command, chosen from the last reported isOn, so a
            // tap inverts the shown state.
            case R.id.rgb_light_rel:
                //遍历wlight对象
                for (IDevice iDevice : lightGroupsModel) {
                    GLog.i("olife", "-rgb_light_rel--="+(iDevice instanceof  WLightControl));
                    if (iDevice instanceof WLightControl) {
                        if (isOn){
                            ((WLightControl) iDevice).turnOff(0);
                        }else {
                            ((WLightControl) iDevice).turnOn(0);
                        }
                    }
                }
                InteractionUtils.vibrator(getApplicationContext());
                break;
            // Sends the night-light command to each WLightControl, then vibrates as feedback.
            case R.id.night_light:
                for (IDevice iDevice : lightGroupsModel) {
                    GLog.i("olife", "-night_light--="+(iDevice instanceof  WLightControl));
                    //判断wlight对象
                    if (iDevice instanceof WLightControl){
                        ((WLightControl) iDevice).nightLight();
                    }
                }
                InteractionUtils.vibrator(getApplicationContext());
            default:
                break;
        }
    }

    /**
     * Toggles the lights on a shake, but reads the state directly from the devices rather than
     * from the isOn field.
     */
    private ShakeListener.OnShakeListener onShakeListener = new ShakeListener.OnShakeListener() {
        @Override
        public void onShake() {
            InteractionUtils.vibrator(getApplicationContext());
            // A local that shadows the field; the loop overwrites it, so the last WLightControl in
            // the list decides whether all are turned off or on.
            boolean isOn = false;
            if (lightGroupsModel != null && lightGroupsModel.size() > 0) {
                for (IDevice iDevice : lightGroupsModel) {
                    if (iDevice instanceof WLightControl) {
                        isOn = ((WLightControl) iDevice).getStatus().isOn();
                    }
                }
            }
            for (IDevice iDevice : lightGroupsModel) {
                if (iDevice instanceof WLightControl) {
                    if (isOn) {
                        ((WLightControl) iDevice).turnOff(0);
                    } else {
                        ((WLightControl) iDevice).turnOn(0);
                    }
                }
            }
        }
    };



    @Override
    public void onSuccess(final Status status) {
        // The views are touched in callbackSet, so the update is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status instanceof WLightControlStatus) {
                    callbackSet(true, (WLightControlStatus) status);
                }
            }
        });
    }

    @Override
    public void onFail(final Status status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status instanceof WLightControlStatus) {
                    callbackSet(false, (WLightControlStatus) status);
                }
            }
        });
    }

    /**
     * On success it copies on state, timer and signal level and hides the error banner; on failure
     * it marks the light off, shows the zero-signal icon and slides the banner in. The seek bar
     * and background are refreshed in both cases.
     */
    private void callbackSet(boolean isOk, WLightControlStatus status) {
        if (isOk) {
            isOn = status.isOn();
            timer = status.getTimer();
            imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal()));
            hideNotification();
        } else {
            isOn = false;
            imgSignal.setImageResource(ImageUtil.signalDrawble(0));
            // From -1 to 0 relative to its own height, so the banner slides down from one
            // banner-height above into place.
            showNotification(-1f, 0f, true);
        }
        setResultSeekBarProgpress(status);
    }

    private void setResultSeekBarProgpress(WLightControlStatus status) {
        // Skipped while the user is dragging, so a status arriving mid-drag does not pull the bar
        // back. Progress set here does not send a command, because onProgressChanged also checks
        // this flag.
        if (!isUserTouchBright) {
        	int colorProgress = status.getBrightness();
            seekBar.setProgress(colorProgress);
            int color = getCurrentBgColor(status.isOn());
            controlLin.setBackgroundColor(color);
        }
    }

    /**
     * Returns early when the banner is already in the requested state, so repeated failures or
     * successes do not restart the animation.
     */
    private void showNotification(float fromYValue, float toYValue, boolean isShow) {
        if (isShow && notificationLy.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!isShow && notificationLy.getVisibility() == View.GONE) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, fromYValue,
                TranslateAnimation.RELATIVE_TO_SELF, toYValue);
        // The slide lasts 1000 ms; visibility is switched at once, while the animation only moves
        // the drawing.
        animation.setDuration(1000);
        animation.initialize(2, 2, 30, 30);
        notificationLy.startAnimation(animation);
        if (isShow) {
            notificationLy.setVisibility(View.VISIBLE);
        } else {
            notificationLy.setVisibility(View.GONE);
        }
    }

    private void hideNotification() {
        if (notificationLy.getVisibility() == View.VISIBLE) {
            showNotification(0f, -1f, false);
        }
    }

    /**
     * Works out the background from the bar position: for example progress 50 of max 100 gives
     * point 0.5 and alpha (int)(255 × 0.5) = 127. Progress 0 gives dark grey rgb(53,53,53).
     */
    private int getCurrentBgColor(boolean isOpen) {
    	float progress=0;
    	progress=seekBar.getProgress();
    	float point=0;
    	point=progress/seekBar.getMax();
    	int red=255;
        int green=241;
        int blue=90;
        int color =Color.rgb(red, green, blue);
        int seekBarPro=seekBar.getProgress();
        if(seekBarPro>=0){
        	if(seekBarPro==0){
        		color=Color.rgb(53,53,53);
        	}else{
        		// alpha follows the brightness ratio
        		color =Color.argb((int)(255f*point),red, green, 165);
        	}
        }
        // Off overrides any brightness, so an off light always shows the dark grey background.
        if(!isOpen){
        	color =Color.rgb(53,53,53);
        }
        return color;
    }

    /**
     * Brightness is sent on every progress change during a drag, once for each WLightControl, and
     * the background follows at once.
     */
    private SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isUserTouchBright) {
                for (IDevice iDevice : lightGroupsModel) {
                    if (iDevice instanceof WLightControl) {
                        ((WLightControl) iDevice).setColor(progress);
                    }
                }
                controlLin.setBackgroundColor(getCurrentBgColor(true));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isUserTouchBright = true;
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clearing the flag lets the next status callback set the bar position again.
            isUserTouchBright = false;
            InteractionUtils.vibrator(getApplicationContext());
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback before dropping the reference, so a late shake event cannot reach
        // this finished activity.
        mShakeListener.setOnShakeListener(null);
        mShakeListener = null;
    }

}
