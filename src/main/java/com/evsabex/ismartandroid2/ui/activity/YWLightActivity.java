/*
 * Drives a control page for a light whose output is split between a yellow and a white channel,
 * either for one device or for a group of them. onCreate reads the device record, init wires the
 * views and decides whether group mode applies, and loadData builds one device object per light
 * into lightGroupsModel, which every handler then walks. While the user drags a slider, touch
 * flags let progress changes send commands; status reports arrive through onSuccess and onFail,
 * move to the UI thread, and redraw the sliders only when no drag is in progress. A shake or a tap
 * on the switch area toggles every light, and onResume and onPause start and stop status
 * reporting.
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
import com.ixdelor.ismartandroid2.device.YWLight;
import com.ixdelor.ismartandroid2.device.YWLightControl;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.YWLightControlStatus;
import com.ixdelor.ismartandroid2.response.YwLightStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.ShakeListener;
import com.evsabex.ismartandroid2.ui.widge.TimerPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the DeviceListener for the first entry of lightGroupsModel only (see onResume), so in
 * group mode the page reflects the first member's status.
 */
public class YWLightActivity extends BaseActivity implements View.OnClickListener, DeviceListener<Status> {
    private SeekBar lightSeekbar;
    private SeekBar yellowSeekbar;
    public ImageView imgSignal;
    private LinearLayout notificationLy;
    private LinearLayout controlLin;
    private RelativeLayout controlRel;
    private Button timingBtn = null;
    private TimerPopupWindow timerPopupWindow = null;
    /**
     * Last timer value, taken from a controller status report or from the timer popup; the popup
     * opens with this value.
     */
    private int timer = 0;
    private Device deviceModel;
    private iSmartApplication isapp;
    private boolean isUserTouch = false;
    private boolean isLightGroup = false;
    /**
     * One entry for a single device, one per member in group mode; loadData clears and rebuilds
     * it.
     */
    private List<IDevice> lightGroupsModel = new ArrayList<IDevice>();
    /**
     * Each flag is true only between start and stop of a drag on its slider; it lets progress
     * changes send commands and keeps status reports from moving a slider under the user's finger.
     */
    private boolean isUserTouchBright = false;
    private boolean isUserTouchYellow = false;
    /**
     * Offset between the brightness slider and the device's total brightness: added before
     * splitting into channels and subtracted again when a status report is read back.
     */
    private int minProgerss = 11;
    /**
     * Last reported switch state; the tap handler toggles against it, and a failed controller
     * report sets it to false.
     */
    private boolean isOn;
    private ShakeListener mShakeListener;
    private SeekBar.OnSeekBarChangeListener yellowbar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The break leaves the loop at the first element whenever the change did not come from
            // a drag, so setProgress calls made while applying status send nothing back to the
            // devices.
            for (IDevice iDevice : lightGroupsModel) {
                if (!isUserTouchYellow) {
                    break;
                }
                if (iDevice instanceof YWLight) {
                    setColor((YWLight) iDevice);
                } else if (iDevice instanceof YWLightControl) {
                    // A controller never receives a zero brightness from this slider: it is raised
                    // to 50 first. That setProgress fires the brightness listener, but its own
                    // touch flag is false, so only this loop sends.
                    if (lightSeekbar.getProgress() == 0) {
                        lightSeekbar.setProgress(50);
                    }
                    setColor((YWLightControl) iDevice);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isUserTouchYellow = true;
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouchYellow = false;
            InteractionUtils.vibrator(getApplicationContext());
        }
    };

    private SeekBar.OnSeekBarChangeListener bright = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            GLog.d("sky", "coming on bright");
            // Same gate as the yellow slider: only a drag on the brightness slider sends, once per
            // device in the list.
            for (IDevice iDevice : lightGroupsModel) {
                if (!isUserTouchBright) {
                    break;
                }
                if (iDevice instanceof YWLight) {
                    setColor((YWLight) iDevice);
                } else if (iDevice instanceof YWLightControl) {
                    setColor((YWLightControl) iDevice);
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isUserTouchBright = true;
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouchBright = false;
            InteractionUtils.vibrator(getApplicationContext());

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ywlight);
        isapp = (iSmartApplication) getApplication();
        // Requires a serializable "deviceinfo" extra; without extras the getExtras call returns
        // null and this line throws.
        deviceModel = (Device) getIntent().getExtras().getSerializable("deviceinfo");
        mShakeListener = new ShakeListener(getApplicationContext(), isapp);
        mShakeListener.setOnShakeListener(onShakeListener);
        // init must run before loadData because it sets isLightGroup, which decides how loadData
        // builds the device list.
        init();
        loadData();
    }

    private void init() {
        TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
        ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
        timingBtn = (Button) findViewById(R.id.timingBtn);
        // Hidden by default and shown only for the two device kinds handled below.
        timingBtn.setVisibility(View.INVISIBLE);
        lightSeekbar = (SeekBar) findViewById(R.id.seekBar);
        yellowSeekbar = (SeekBar) findViewById(R.id.yellowseekBar);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        controlLin = (LinearLayout) findViewById(R.id.layout_content);
        controlRel = (RelativeLayout) findViewById(R.id.rgb_light_rel);
        lightSeekbar.setOnSeekBarChangeListener(bright);
        yellowSeekbar.setOnSeekBarChangeListener(yellowbar);
        mainTitle.setText(deviceModel.getName());
        backbtn.setOnClickListener(this);
        controlRel.setOnClickListener(this);
        timingBtn.setOnClickListener(this);
        GLog.i("olife", "---getDevicetype=" + deviceModel.getDevicetype());
        // Device type 63264 switches the page into group mode: the top button becomes an edit
        // entry and the night light row is shown.
        if (deviceModel.getDevicetype() == 63264) {
            isLightGroup = true;
            timingBtn.setText(R.string.edit);
            timingBtn.setVisibility(View.VISIBLE);
            RelativeLayout nightLight = (RelativeLayout) findViewById(R.id.night_light);
            nightLight.setVisibility(View.VISIBLE);
            nightLight.setOnClickListener(this);
        } else if (deviceModel.getRctype().equals("2.4GDimmer2")) {
            timingBtn.setText(R.string.timing_close);
            timingBtn.setVisibility(View.VISIBLE);
            RelativeLayout nightLight = (RelativeLayout) findViewById(R.id.night_light);
            nightLight.setVisibility(View.VISIBLE);
            nightLight.setOnClickListener(this);

        }

    }

    /**
     * 设置YW灯的黄光和白光亮度
     */
    private void setColor(YWLight ywLightDevice) {
        // Example: yellow slider 30 and brightness slider 39 give white = 50, yp = 0.3 and wp =
        // 0.7, so the device gets (int)(15.5) = 15 and (int)(35.5) = 35.
        int yellow = yellowSeekbar.getProgress();
        int white = lightSeekbar.getProgress() + minProgerss;
        float wp = (float) (100 - yellow) / 100;
        float yp = (float) (yellow) / 100;
        ywLightDevice.setBrightness((int) (white * yp + 0.5), (int) (white * wp + 0.5));
        controlLin.setBackgroundColor(getCurrentBgColor(true));
    }

    /**
     * 设置IS控制器的亮度和色温
     */
    private void setColor(YWLightControl ywLightControlDevice) {
        // Scales slider progress to a 0–100 percentage; for example, progress 50 on a slider whose
        // max is 200 gives 25.
        int lightBright = (int) ((float) lightSeekbar.getProgress() / (float) lightSeekbar.getMax() * 100);
        // The yellow slider progress is passed as is, without scaling.
        ywLightControlDevice.setColor(yellowSeekbar.getProgress(),
                lightBright);
        controlLin.setBackgroundColor(getCurrentBgColor(true));
    }

    /**
     * 随着进度变化改变灯条颜色
     *
     * @param isOpen 灯的开关状态
     */
    private int getCurrentBgColor(boolean isOpen) {
        int r = 0x66;
        int g = 0xf1;
        int b = 0xff;
        float yellowProgress = 0;
        float point = 0;
        int blue = 0;
        // 更改b的颜色值
        yellowProgress = (float) yellowSeekbar.getProgress();
        // Yellow share of the slider range maps to 0–90; for example, 50 of 100 gives blue = 45.
        point = yellowProgress / (float) yellowSeekbar.getMax();
        blue = (int) (point * 90);
        // Grey is kept when brightness is 0, so a light at zero shows no tint.
        int color = Color.rgb(r, r, r);

        int seekBarPro = lightSeekbar.getProgress();
        if (seekBarPro > 0) {
            // Alpha follows brightness (40 of 100 gives 102) and the blue channel drops as yellow
            // rises (blue = 45 gives 210); red is 0xff and green 0xf1.
            color = Color.argb(lightSeekbar.getProgress() * 255 / lightSeekbar.getMax(), b, g, (255 - blue));
        }
        // An off state overrides both cases with dark grey; the setColor methods always pass true.
        if (!isOpen) {
            color = Color.rgb(0x35, 0x35, 0x35);
        }
        return color;

    }

    /**
     * 加载控制数据
     */
    private void loadData() {
        lightGroupsModel.clear();
        // In group mode each member gets its own device object, addressed through its own gateway.
        if (isLightGroup) {
            // The cast relies on type 63264 records being DeviceGroup instances.
            DeviceGroup dg = (DeviceGroup) deviceModel;
            List<Device> lightGroup = dg.getMembers(this);
            for (Device model : lightGroup) {
                String gatewayMac = null;
                // When no gateway is found for the device, the factory is given a null address.
                Device gw =RoomManager.getInstance(this).searchGatewayByDeviceId(model.getId());
                if(gw != null){
                    gatewayMac = gw.getAddr();
                } else {
                    gatewayMac = null;
                }
                lightGroupsModel.add(DeviceFactory.buildDevice(model, gatewayMac));
            }
        } else {
            String gatewayMac = null;
            Device gw =RoomManager.getInstance(this).searchGatewayByDeviceId(deviceModel.getId());
            if(gw != null){
                gatewayMac = gw.getAddr();
            } else {
                gatewayMac = null;
            }
            IDevice rgbDevice = null;
            rgbDevice = DeviceFactory.buildDevice(deviceModel,gatewayMac);
            lightGroupsModel.add(rgbDevice);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mShakeListener.setOnShakeListener(null);
        mShakeListener = null;
    }

    private void showNotification(float fromYValue, float toYValue, boolean isShow) {
        // These guards stop a second slide-in while the banner is already shown, or a slide-out
        // when it is already gone.
        if (isShow && notificationLy.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!isShow && notificationLy.getVisibility() == View.GONE) {
            return;
        }
        // Y offsets are fractions of the banner's own height: -1 to 0 slides it down into place
        // from above, 0 to -1 slides it back up.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, fromYValue,
                TranslateAnimation.RELATIVE_TO_SELF, toYValue);
        animation.setDuration(1000);
        animation.initialize(2, 2, 30, 30);
        notificationLy.startAnimation(animation);
        // Visibility changes at once; the animation plays over the change.
        if (isShow) {
            notificationLy.setVisibility(View.VISIBLE);
        } else {
            notificationLy.setVisibility(View.GONE);
        }
    }

    private void hideNotification() {
        if (notificationLy.getVisibility() == View.VISIBLE) {
            showNotification(0, -1, false);
        }
    }

    private void callbackSet(final boolean isOk, final YwLightStatus status) {
        // runOnUiThread posts the work to the main thread, where the views must be touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOk) {
                    imgSignal.setImageResource(ImageUtil.signalDrawble(status
                            .getSignal()));
                    hideNotification();
                } else {
                    // On failure the signal icon shows zero strength and the banner slides in, yet
                    // the sliders are still set from the status below.
                    imgSignal.setImageResource(ImageUtil.signalDrawble(0));
                    showNotification(-1, 0, true);
                }
                setResultSeekBarProgpress(status);
            }
        });
    }

    private void setResultSeekBarProgpress(YwLightStatus status) {
        // Skipped during any drag so a report cannot fight the user's input.
        if (!isUserTouch && !isUserTouchBright && !isUserTouchYellow) {
            int brightProgress = status.getWhite();
            int colorProgress = status.getYellow();
            int colorp = 0;
            // Example: white 35 and yellow 15 give colorp = (int)(30 + 0.5) = 30 and brightP = 50
            // − 11 = 39, the same slider positions setColor turned into 15 and 35. A total of 0
            // leaves colorp at 0 instead of dividing by zero.
            if ((brightProgress + colorProgress) != 0) {
                colorp = (int) (100.0f * colorProgress / (brightProgress + colorProgress) + 0.5);
            }
            int brightP = brightProgress + colorProgress;
            brightP -= minProgerss;

            yellowSeekbar.setProgress(colorp);
            lightSeekbar.setProgress(brightP);
            int color = getCurrentBgColor(status.isOn());
            controlLin.setBackgroundColor(color);
        }
    }

    private void callbackSet(final boolean isOk, final YWLightControlStatus status) {
        GLog.i("olife", "---isOk=" + isOk + "-----status.isOn()=" + status.isOn() + "----getSignal=" + status.getSignal());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOk) {
                    // Unlike the other callbackSet, this one also keeps isOn and the timer value
                    // from the report.
                    isOn = status.isOn();
                    imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal()));
                    timer = status.getTimer();
                    hideNotification();
                } else {
                    // A failed report counts as off, so the next tap sends turnOn.
                    isOn = false;
                    imgSignal.setImageResource(ImageUtil.signalDrawble(0));
                    showNotification(-1, 0, true);
                }
                setResultSeekBarProgpress(status);

            }
        });

    }

    private void setResultSeekBarProgpress(YWLightControlStatus status) {
        if (!isUserTouch && !isUserTouchBright && !isUserTouchYellow) {
            int ywRatio = status.getYWRatio();
            int ywBrightness = status.getYWBrightness();
            // Converts the 0–100 brightness back to slider progress with rounding; for example, 25
            // on a slider whose max is 200 gives (int)(50.5) = 50.
            int ywProgress = (int) ((ywBrightness / 100.0) * lightSeekbar.getMax() + 0.5);

            yellowSeekbar.setProgress(ywRatio);
            lightSeekbar.setProgress(ywProgress);

            int color = getCurrentBgColor(status.isOn());
            controlLin.setBackgroundColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.timingBtn:
                // Opens the group edit page with request code 100; onActivityResult closes this
                // page when it returns result 1.
                if (deviceModel.getDevicetype() == 63264) {
                    Intent intent = new Intent(this, LightGroupEditActivity.class);
                    intent.putExtra("isOtherControlPage", true);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("deviceinfo", deviceModel);
                    intent.putExtras(bundle);

                    startActivityForResult(intent, 100);
                    if (isLightGroup) {
                    }
                } else if (deviceModel.getRctype().equals("2.4GDimmer2")) {
                    // The popup is created once and reused on later taps.
                    if (timerPopupWindow == null) {
                        timerPopupWindow = new TimerPopupWindow(this);
                    }
                    timerPopupWindow.show(timingBtn, timer);
                    // On dismiss the chosen timer is stored and sent to each controller in the
                    // list; YWLight entries get no timer.
                    timerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            timer = timerPopupWindow.getTimer();
                            for (IDevice iDevice : lightGroupsModel) {
                                if (iDevice instanceof YWLightControl) {
                                    ((YWLightControl) iDevice).setTimer(timer);
                                }
                            }
                        }
                    });

                }
                break;
            case R.id.rgb_light_rel:
                GLog.d("sky", "click on off");
                // Every light gets the same command, chosen by the last reported state in isOn
                // rather than by each device's own state.
                for (IDevice device : lightGroupsModel) {
                    if (device instanceof YWLight) {
                        if (isOn) {
                            ((YWLight) device).turnOff(0);
                        } else {
                            ((YWLight) device).turnOn(0);
                        }
                    } else if (device instanceof YWLightControl) {
                        if (isOn) {
                            ((YWLightControl) device).turnOff(0);
                        } else {
                            ((YWLightControl) device).turnOn(0);
                        }
                    }
                }
                InteractionUtils.vibrator(getApplicationContext());
                break;
            case R.id.night_light:
                // Only YWLightControl devices take the night light command; other entries are
                // skipped.
                for (IDevice iDevice : lightGroupsModel) {
                    GLog.i("olife", "-night_light--=" + (iDevice instanceof YWLightControl));
                    if (iDevice instanceof YWLightControl) {
                        ((YWLightControl) iDevice).nightLight();
                    }
                }
                InteractionUtils.vibrator(getApplicationContext());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from the edit page closes this page as well.
        if (requestCode == 100 && resultCode == 1) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops shake detection and status reporting for every device, although onResume starts
        // reporting on the first device only.
        mShakeListener.stop();
        for (IDevice device : lightGroupsModel) {
            if (device instanceof YWLight) {
                ((YWLight) device).stopStatus();
            } else if (device instanceof YWLightControl) {
                ((YWLightControl) device).stopStatus();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lightGroupsModel.size() > 0) {
            // The listener is set before startStatus so the first report already reaches this
            // page.
            lightGroupsModel.get(0).setListener(YWLightActivity.this);
            lightGroupsModel.get(0).startStatus();
        }
        mShakeListener.start();
    }

    @Override
    public void onSuccess(Status obj) {
        if (obj instanceof YwLightStatus) {
            // isOn is set here before callbackSet, because that callbackSet overload does not set
            // it.
            isOn = ((YwLightStatus) obj).isOn();
            callbackSet(true, ((YwLightStatus) obj));
        } else if (obj instanceof YWLightControlStatus) {
            isOn = ((YWLightControlStatus) obj).isOn();
            callbackSet(true, ((YWLightControlStatus) obj));
        }
    }

    @Override
    public void onFail(Status obj) {
        // For YwLightStatus a failure leaves isOn unchanged; the YWLightControl path sets it to
        // false inside callbackSet.
        if (obj instanceof YwLightStatus) {
            callbackSet(false, ((YwLightStatus) obj));
        } else if (obj instanceof YWLightControlStatus) {
            callbackSet(false, ((YWLightControlStatus) obj));
        }
    }

    private ShakeListener.OnShakeListener onShakeListener = new ShakeListener.OnShakeListener() {
        @Override
        public void onShake() {
            InteractionUtils.vibrator(getApplicationContext());
            // This local shadows the field and is read from the devices themselves; after the loop
            // it holds the state of the last device in the list.
            boolean isOn = false;
            if (lightGroupsModel != null && lightGroupsModel.size() > 0) {
                for (IDevice device : lightGroupsModel) {
                    if (device instanceof YWLight) {
                        isOn = ((YWLight) device).getLightStatus().isOn();
                    } else if (device instanceof YWLightControl) {
                        isOn = ((YWLightControl) device).getStatus().isOn();
                    }
                }
            }

            // The state found above decides one direction for all lights: every device is turned
            // off if it was on, and turned on otherwise.
            for (IDevice device : lightGroupsModel) {
                if (device instanceof YWLight) {
                    if (isOn) {
                        ((YWLight) device).turnOff(0);
                    } else {
                        ((YWLight) device).turnOn(0);
                    }
                } else if (device instanceof YWLightControl) {
                    if (isOn) {
                        ((YWLightControl) device).turnOff(0);
                    } else {
                        ((YWLightControl) device).turnOn(0);
                    }
                }
            }
        }
    };
}
