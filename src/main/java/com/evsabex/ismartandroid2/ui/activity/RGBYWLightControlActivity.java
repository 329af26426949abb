/*
 * Controls one light with RGB and yellow/white channels, or every member of a light group, through
 * two swipeable pages. The brightness page has on/off, night light, free mode and the yellow-white
 * ratio and brightness sliders. The colour page has the colour wheel, white, presets, save and the
 * RGB brightness slider. loadData builds one device handle per light, and most commands loop over
 * that list, sending the same call to every RGBYWLightControl. Status is polled only from the
 * first handle; callbackSet then refreshes the signal icon, the banner, the sliders and the cached
 * colour fields that each later setColor call resends in full.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.device.RGBYWLightControl;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.response.RGBYWLightControlStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ViewPagerAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.ColorManager;
import com.evsabex.ismartandroid2.model.ColorModel;
import com.evsabex.ismartandroid2.ui.widge.ColorDialog;
import com.evsabex.ismartandroid2.ui.widge.ScrollViewForLight;
import com.evsabex.ismartandroid2.ui.widge.ShakeListener;
import com.evsabex.ismartandroid2.ui.widge.ShakeListener.OnShakeListener;
import com.evsabex.ismartandroid2.ui.widge.TimerPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the click, long-click, touch, shake and device listener, so onClick,
 * onTouch and onLongClick each dispatch on the view id.
 */
public class RGBYWLightControlActivity extends BaseActivity implements
        OnLongClickListener, OnClickListener, OnTouchListener, DeviceListener<Status>, OnShakeListener {
    private final String TAG = RGBYWLightControlActivity.class.getSimpleName();
    private Device deviceModel;
    /**
     * Holds one handle per controlled light, so a single device gives a list of size 1; only index
     * 0 is given a status listener and polled.
     */
    private List<IDevice> lightGroupsModel = new ArrayList<IDevice>();
    private iSmartApplication isapp;

    private TimerPopupWindow timerPopupWindow = null;
    /**
     * Holds the last non-black RGB colour, starting at white, which is restored when RGB
     * brightness rises from zero while red, green and blue are all zero.
     */
    private int tmpRed = 255;
    private int tmpGreen = 255;
    private int tmpBlue = 255;
    /**
     * These fields hold the last colour and levels sent or reported, because every setColor call
     * must carry all six values even when only one slider moved.
     */
    private int red = 0;
    private int green = 0;
    private int blue = 0;
    private int white = 0;
    private int rgbBright = 0;
    private int ywRatio = 0;
    private int ywBright = 0;
    /**
     * Holds the last timer value, taken from a status or from the popup, and passed back to the
     * popup as its starting value.
     */
    private int timer = 0;
    /**
     * True while a slider is dragged or a finger is down on the wheel; it gates the slider handler
     * and stops incoming status from overwriting the sliders.
     */
    private boolean isUserTouch = false;
    /**
     * Set only by a long press on a valid wheel colour; while it is true, finger moves stream
     * colours to the lights.
     */
    private boolean isLongClick = false;
    private boolean isLightGroup = false;
    /**
     * Mirrors the device's free mode: it is toggled locally on click and overwritten by every
     * status callback.
     */
    private boolean isFreeModel = false;

    private RadioGroup radioGroup;
    public ImageView imgSignal;
    private ViewPager viewPager;
    private RadioButton radioBrightnes;
    private RadioButton radioColor;
    private LinearLayout notificationLy;
    private ScrollViewForLight scrollView;
    private SeekBar rgbBrightSeekBar;
    private RelativeLayout controlLin, nightLight, freeModel;
    private LinearLayout controlRel;
    private SeekBar ywRatioSeekBar, ywBrightBar;
    private ShakeListener mShakeListener;
    private ImageView lightCurrentColor;
    private ImageView colorPickerWhite;
    private ImageView colorPickerCircle;
    private Button timingBtn;
    /**
     * Timestamp in milliseconds for the one-second shake throttle; starting at 0 lets the first
     * shake through.
     */
    private long lastShake;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_rgbywlight);
        isapp = (iSmartApplication) RGBYWLightControlActivity.this.getApplication();
        // The starting intent must carry a serializable Device under "deviceinfo", and it must be
        // read before initView, which uses its name and type.
        deviceModel = (Device) getIntent().getExtras().getSerializable("deviceinfo");

        mShakeListener = new ShakeListener(getApplicationContext(),isapp);
        mShakeListener.setOnShakeListener(this);

        // initView must run first because it sets isLightGroup, which loadData needs in order to
        // choose between group members and the single device.
        initView();
        loadData();
    }

    private void initView() {
        TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
        ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
        timingBtn = (Button) findViewById(R.id.timingBtn);
        timingBtn.setVisibility(View.VISIBLE);
        radioGroup = (RadioGroup) findViewById(R.id.main_radio);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioBrightnes = (RadioButton) findViewById(R.id.radio_brightness);
        radioColor = (RadioButton) findViewById(R.id.radio_color);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);

        mainTitle.setText(deviceModel.getName());
        // The click checks the brightness tab before the change listener is attached below, so no
        // page switch is triggered here.
        radioBrightnes.performClick();

        backbtn.setOnClickListener(this);
        timingBtn.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        LayoutInflater mLi = LayoutInflater.from(this);

        // The brightness page becomes index 0 of the pager.
        View view1 = mLi.inflate(R.layout.device_rgbywlight_light_fragment_content,
                null);
        controlLin = (RelativeLayout) view1.findViewById(R.id.layout_content);
        controlRel = (LinearLayout) view1.findViewById(R.id.rgb_light_rel);
        controlRel.setOnClickListener(this);
        nightLight = (RelativeLayout) view1.findViewById(R.id.night_light);
        nightLight.setVisibility(View.VISIBLE);
        nightLight.setOnClickListener(this);
        freeModel = (RelativeLayout) view1.findViewById(R.id.free_mode);
        freeModel.setOnClickListener(this);
        freeModel.setVisibility(View.VISIBLE);
        ywRatioSeekBar = (SeekBar) view1.findViewById(R.id.ywRatioseekBar);
        ywBrightBar = (SeekBar) view1.findViewById(R.id.ywBrightSeekBar);

        ywRatioSeekBar.setOnSeekBarChangeListener(osbcl);
        ywBrightBar.setOnSeekBarChangeListener(osbcl);

        // The colour page becomes index 1 of the pager.
        View view2 = mLi.inflate(R.layout.device_rgbywlight_color_fragment_content,
                null);
        ImageButton savebtn = (ImageButton) view2.findViewById(R.id.color_save);
        ImageButton imgbtn = (ImageButton) view2.findViewById(R.id.light_preinstall);
        scrollView = (ScrollViewForLight) view2.findViewById(R.id.scrollView);
        colorPickerWhite = (ImageView) view2.findViewById(R.id.colorPickerWhite);
        colorPickerCircle = (ImageView) view2.findViewById(R.id.colorPickerCircle);
        lightCurrentColor = (ImageView) view2.findViewById(R.id.lightCurrentColorMask);
        rgbBrightSeekBar = (SeekBar) view2.findViewById(R.id.rgbBrightSeekBar);
        rgbBrightSeekBar.setOnSeekBarChangeListener(osbcl);

        colorPickerCircle.setOnTouchListener(this);
        colorPickerWhite.setOnClickListener(this);
        savebtn.setOnClickListener(this);
        imgbtn.setOnClickListener(this);
        colorPickerCircle.setOnClickListener(this);
        colorPickerCircle.setOnLongClickListener(this);


        // The list order fixes the page indices that checkedChangeListener,
        // PageOnPageChangeListener and onShake rely on.
        ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.setOnPageChangeListener(new PageOnPageChangeListener());

        // 63264: device type of a light group
        if (deviceModel.getDevicetype() == 63264) {
            // For groups, the timing button turns into an Edit button that opens the group editor
            // instead of the timer popup.
            isLightGroup = true;
            timingBtn.setText(R.string.edit);
            timingBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shake detection and status polling on the first handle stop while the screen is hidden;
        // onResume restarts both.
        mShakeListener.stop();
        if (lightGroupsModel.size() > 0) {
            lightGroupsModel.get(0).stopStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShakeListener.start();
        if (lightGroupsModel.size() > 0) {
            // The listener is set again on each resume, before polling starts, so that status
            // reaches this activity.
            lightGroupsModel.get(0).setListener(this);
            lightGroupsModel.get(0).startStatus();
        }
    }

    private void loadData() {
        // Clearing first keeps a repeated call from duplicating handles.
        lightGroupsModel.clear();
        if (isLightGroup) {
            // This cast holds only because isLightGroup is set from the group device type in
            // initView.
            DeviceGroup dg = (DeviceGroup) deviceModel;
            List<Device> lightGroup = dg.getMembers(this);
            for (Device model : lightGroup) {
                Device gw = RoomManager.getInstance(this).searchGatewayByDeviceId(model.getId());
                // A light with no gateway gets a null address, which is passed to DeviceFactory as
                // it is.
                String gws = null;
                if (gw != null) {
                    gws = gw.getAddr();
                }
                lightGroupsModel.add(DeviceFactory.buildDevice(model, gws));
            }
        } else {
            Device gw = RoomManager.getInstance(this).searchGatewayByDeviceId(deviceModel.getId());
            String gws = null;
            if (gw != null) {
                gws = gw.getAddr();
            }
            lightGroupsModel.add(DeviceFactory.buildDevice(deviceModel, gws));
        }
    }

    // 取色
    private int pixelColor;

    /**
     * Samples the wheel bitmap under the finger, using touch coordinates directly as bitmap pixel
     * coordinates; a pixel colour of 0 stands for "no colour" in onLongClick and onClick.
     */
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.colorPickerCircle:
                int x = (int) event.getX();
                int y = (int) event.getY();
                ImageView imageView = (ImageView) view;
                BitmapDrawable bmpDrawable = (BitmapDrawable) imageView
                        .getDrawable();
                Bitmap bitmap = bmpDrawable.getBitmap();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // The hit circle's radius is half the bitmap height minus 50. For a 600×600
                // bitmap, R is 250 around (300,300), so a touch at (500,500) gives 200²+200² =
                // 80000 > 62500 and is rejected.
                final Point center = new Point(width / 2, height / 2);
                // This local R hides the resource class for the rest of the block, so no R.id
                // lookup can be written after it here.
                int R = height/2 - 50;
                if ((x - center.x) * (x - center.x) + (y - center.y)
                        * (y - center.y) > R * R) {
                    // A rejected touch clears both touch flags and lets the scroll view scroll
                    // again.
                    pixelColor = 0;
                    isUserTouch = false;
                    isLongClick = false;
                    scrollView.setIsTouch(!isLongClick);
                    break;
                }

                // This keeps negative coordinates out of the getPixel call below.
                if (x < 0 || y < 0 || x > width || y > height) {
                    pixelColor = 0;
                    isUserTouch = false;
                    isLongClick = false;
                    scrollView.setIsTouch(!isLongClick);
                    break;
                }

                pixelColor = bitmap.getPixel(x, y);
                GLog.v("LZP", "pixelColor:" + pixelColor);
                // Black pixels, whose channel sum is zero, are rejected like touches outside the
                // wheel.
                if (Color.red(pixelColor) + Color.green(pixelColor)
                        + Color.blue(pixelColor) <= 0) {
                    pixelColor = 0;
                    isUserTouch = false;
                    isLongClick = false;
                    scrollView.setIsTouch(!isLongClick);
                    break;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Marks the finger as down so that status callbacks leave the sliders
                        // alone during the gesture.
                        isUserTouch = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves send colours only after a long press, and a send is skipped
                        // whenever InteractionUtils reports a fast repeat, which limits the rate
                        // of commands.
                        if (isLongClick && !InteractionUtils.isFastDoubleFired()) {
                            red = Color.red(pixelColor);
                            green = Color.green(pixelColor);
                            blue = Color.blue(pixelColor);
                            // RGB brightness of 2 or less is raised to 50 so that the chosen
                            // colour is visible.
                            if (rgbBright <= 2) {
                                rgbBright = 50;
                            }
                            for (IDevice rgbDevice : lightGroupsModel) {
                                if (rgbDevice instanceof RGBYWLightControl)
                                    ((RGBYWLightControl) rgbDevice).setColor(red, green, blue, rgbBright, ywRatio, ywBright);
                            }
                            lightCurrentColor.setBackgroundColor(pixelColor);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        GLog.d("tag", "ACTION_UP");
                        // Lifting or cancelling ends the drag and gives vertical scrolling back to
                        // the scroll view.
                        isUserTouch = false;
                        isLongClick = false;
                        scrollView.setIsTouch(!isLongClick);
                    default:
                        break;
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the click and long-click listeners on
        // the same view still fire.
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        boolean isLong = false;
        switch (view.getId()) {
            case R.id.colorPickerCircle:
                if (pixelColor == 0) {
                    break;
                }

                isLong = true;
                isLongClick = true;
                scrollView.setIsTouch(!isLongClick);
                InteractionUtils.vibrator(getApplicationContext());
                break;
        }
        // Returns true only when the press was used, so that no plain click follows it.
        return isLong;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;

            case R.id.timingBtn:
                // Group devices open the editor with request code 100; a result of 1 from it
                // closes this screen in onActivityResult.
                if (deviceModel.getDevicetype() == 63264) {
                    Intent intent = new Intent(this, LightGroupEditActivity.class);
                    intent.putExtra("isOtherControlPage", true);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("deviceinfo", deviceModel);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                    if (isLightGroup) {
                    }
                } else {
                    // The popup is created once and reused; the dismiss listener, set on every
                    // show, reads the chosen timer and sends it to every light.
                    if (timerPopupWindow == null) {
                        timerPopupWindow = new TimerPopupWindow(this);
                    }
                    GLog.i("xgw", "----timer=" + timer);
                    timerPopupWindow.show(timingBtn, timer);

                    timerPopupWindow.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            timer = timerPopupWindow.getTimer();
                            GLog.i("xgw", "----timer=" + timer);
                            for (IDevice rgbDevice : lightGroupsModel) {
                                if (rgbDevice instanceof RGBYWLightControl)
                                    ((RGBYWLightControl) rgbDevice).setTimer(timer);
                            }
                        }
                    });
                }
                break;

            case R.id.rgb_light_rel:
                for (IDevice rgbDevice : lightGroupsModel) {
                    if (rgbDevice instanceof RGBYWLightControl) {
                        // Chooses on or off from isOn, which only status callbacks set, so before
                        // any status arrives a tap sends turnOn.
                        if (isOn) {
                            ((RGBYWLightControl) rgbDevice).turnOff(0);
                        } else {
                            ((RGBYWLightControl) rgbDevice).turnOn(0);
                        }
                    }
                }
                InteractionUtils.vibrator(getApplicationContext());
                break;
            case R.id.night_light:
                for (IDevice rgbDevice : lightGroupsModel) {
                    if (rgbDevice instanceof RGBYWLightControl) {
                        ((RGBYWLightControl) rgbDevice).nightLight();
                    }
                }
                InteractionUtils.vibrator(getApplicationContext());
                break;

            // Applies the sampled colour. When one channel is 255, any other channel under 30
            // snaps to 0, so pixel (255,20,140) is sent as (255,0,140); the preview still shows
            // the unsnapped pixel.
            case R.id.colorPickerCircle:
                if (pixelColor != 0) {
                    InteractionUtils.vibrator(getApplicationContext());

                    red = Color.red(pixelColor);
                    green = Color.green(pixelColor);
                    blue = Color.blue(pixelColor);

                    if (red == 255) {
                        if (green < 30) green = 0;
                        if (blue < 30) blue = 0;
                    }

                    if (green == 255) {
                        if (red < 30) red = 0;
                        if (blue < 30) blue = 0;
                    }

                    if (blue == 255) {
                        if (green < 30) green = 0;
                        if (red < 30) red = 0;
                    }

                    if (rgbBright <= 2) {
                        rgbBright = 50;
                    }
                    for (IDevice rgbDevice : lightGroupsModel) {
                        if (rgbDevice instanceof RGBYWLightControl)
                            ((RGBYWLightControl) rgbDevice).setColor(red, green, blue, rgbBright, ywRatio, ywBright);
                    }

                    lightCurrentColor.setBackgroundColor(pixelColor);
                }

                break;
            case R.id.colorPickerWhite:
                // White is sent at full channels with brightness 100, but the rgbBright field is
                // left unchanged.
                if (!InteractionUtils.isFastDoubleFired()) {
                    for (IDevice rgbDevice : lightGroupsModel) {
                        if (rgbDevice instanceof RGBYWLightControl)
                            ((RGBYWLightControl) rgbDevice).setColor(255, 255, 255, 100, ywRatio, ywBright);
                    }
                    red = 255;
                    green = 255;
                    blue = 255;
                    lightCurrentColor.setBackgroundColor(Color.WHITE);
                    InteractionUtils.vibrator(getApplicationContext());
                }
                break;

            case R.id.light_preinstall:
                Intent intent = new Intent(this, ColorDialog.class);
                // Request code 1 marks the preset dialog, whose result is applied in
                // onActivityResult.
                startActivityForResult(intent, 1);
                break;

            case R.id.color_save:
                // maxColor becomes the largest of red, green, blue and white; nothing is saved
                // when all four are zero.
                int maxColor = red > green ? red : green;
                maxColor = maxColor > blue ? maxColor : blue;

                maxColor = maxColor > white ? maxColor : white;

                if (maxColor > 0) {
                    // Removes the first stored colour before adding the new one, so the stored
                    // count stays the same; DbHelper seeds the table with the preset colours.
                    int id = Integer.valueOf(ColorManager.getInstance().getAllColor().get(0).getId());
                    ColorManager.getInstance().deleteColorById(id);
                    float prec = 1;
                    if (white > 0) {
                        // The stored percentage is the largest channel divided by the full-scale
                        // constant of its kind, white if white is set and red otherwise; it is
                        // kept as a string.
                        prec = (float) white / RGBYWLightControlStatus.whitefixfull;
                    } else {
                        prec = (float) maxColor / RGBYWLightControlStatus.redfixfull;
                    }
                    ColorModel model = new ColorModel();
                    model.setRed(red);
                    model.setGreen(green);
                    model.setBlue(blue);
                    model.setWhite(white);
                    model.setPerc("" + prec);
                    model.setOrders(7);
                    ColorManager.getInstance().addColor(model);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.free_mode:
                // The flag flips first, then the background and the command go to each
                // RGBYWLightControl; the next status may set the flag back.
                isFreeModel = (!isFreeModel);
                for (IDevice rgbDevice : lightGroupsModel) {
                    if (rgbDevice instanceof RGBYWLightControl) {
                        if (isFreeModel) {
                            freeModel.setBackgroundResource(R.drawable.free_model_seletor_two);
                        } else {
                            freeModel.setBackgroundResource(R.drawable.free_mode_seletor);
                        }
                        ((RGBYWLightControl) rgbDevice).setFreeMode(isFreeModel);
                    }
                }
                InteractionUtils.vibrator(getApplicationContext());
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Preset results need request code 1, result code 1 and data. Only red, green and blue are
        // applied and cached, and an RGB brightness of exactly 0 is raised to 50.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            int red = data.getIntExtra("red", 0);
            int green = data.getIntExtra("green", 0);
            int blue = data.getIntExtra("blue", 0);
            int white = data.getIntExtra("white", 0);
            if (rgbBright == 0) {
                rgbBright = 50;
            }

            // The locals shadow the fields, so "this." is needed to update the cached colour.
            this.red = red;
            this.green = green;
            this.blue = blue;

            lightCurrentColor.setBackgroundColor(Color.rgb(red, green, blue));
            for (IDevice rgbDevice : lightGroupsModel) {
                if (rgbDevice instanceof RGBYWLightControl)
                    ((RGBYWLightControl) rgbDevice).setColor(red, green, blue, rgbBright, ywRatio, ywBright);
            }
        } else if (requestCode == 100 && resultCode == 1) {
            // A result of 1 from the group editor closes this control screen.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the shake callback and cancels each light's timer so that neither outlives the
        // activity.
        mShakeListener.setOnShakeListener(null);
        mShakeListener = null;
        for (IDevice rgbDevice : lightGroupsModel) {
            if (rgbDevice instanceof RGBYWLightControl)
                ((RGBYWLightControl) rgbDevice).cancleTimer();
        }
    }

    @Override
    public void onShake() {
        long current = System.currentTimeMillis();
        // Shakes less than 1000 ms after the last accepted one are ignored; a vibration confirms
        // only accepted shakes.
        if (current - lastShake >= 1000) {
            lastShake = current;
            // On the colour page a shake picks a random colour on each light; on the brightness
            // page it toggles each light.
            if (viewPager.getCurrentItem() == 1) {
                if (lightGroupsModel != null && lightGroupsModel.size() > 0) {
                    for (IDevice rgbDevice : lightGroupsModel) {
                        if (rgbDevice instanceof RGBYWLightControl)
                            ((RGBYWLightControl) rgbDevice).randomColor();
                    }
                }
            } else {
                if (lightGroupsModel != null && lightGroupsModel.size() > 0) {
                    for (IDevice rgbDevice : lightGroupsModel) {
                        if (rgbDevice instanceof RGBYWLightControl)
                            ((RGBYWLightControl) rgbDevice).toggle();
                    }
                }
            }
            InteractionUtils.vibrator(getApplicationContext());
        }
    }

    /**
     * Builds the preview colour from the RGB slider. Progress is clamped to 11..100 and scaled to
     * an alpha of 0..255, so 50 gives 127 and 0 gives 28; when not open it returns opaque dark
     * grey.
     */
    private int getCurrentBgColor(boolean isOpen) {

        int seekBarPro = rgbBrightSeekBar.getProgress();
        int alpha = seekBarPro;
        if (alpha < 11) {
            alpha = 11;
        } else if (alpha > 100) {
            alpha = 100;
        }
        int color = Color.argb(alpha * 255 / 100, red, green, blue);

        if (!isOpen) {
            color = Color.argb(255, 53, 53, 53);
        }

        return color;
    }

    /**
     * A single listener serves all three sliders. It acts only while isUserTouch is true, so the
     * setProgress calls made in setResultSeekBarProgpress never send commands back.
     */
    private SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (isUserTouch) {
                switch (seekBar.getId()) {
                    case R.id.rgbBrightSeekBar:
                        rgbBright = progress;
                        // Dropping RGB brightness to 0 saves the current colour. If status then
                        // reports black, raising the slider restores it: red 200 saved at 0, later
                        // reported as 0,0,0, comes back as 200 at the new level.
                        if (rgbBright == 0) {
                            tmpRed = red;
                            tmpGreen = green;
                            tmpBlue = blue;
                        }
                        break;

                    case R.id.ywBrightSeekBar:
                        ywBright = progress;
                        break;

                    case R.id.ywRatioseekBar:
                        ywRatio = progress;
                        // A ratio change raises a yellow-white brightness of 2 or less to 50 so
                        // that the change is visible.
                        if(ywBright <= 2){
                            ywBright=50;
                        }
                        break;
                }
                for (IDevice rgbDevice : lightGroupsModel) {
                    if (rgbDevice instanceof RGBYWLightControl) {
                        if (red == 0 && green == 0 && blue == 0 && rgbBright > 0) {
                            red = tmpRed;
                            green = tmpGreen;
                            blue = tmpBlue;
                        }
                        ((RGBYWLightControl) rgbDevice).setColor(red, green, blue, rgbBright, ywRatio, ywBright);
                    }
                }
                // The page background follows the RGB slider even when a yellow-white slider
                // moved.
                controlLin.setBackgroundColor(getCurrentBgColor(true));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The flag stays true for the whole drag, which holds off status updates until
            // onStopTrackingTouch.
            isUserTouch = true;
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouch = false;

            InteractionUtils.vibrator(getApplicationContext());
        }
    };

    /**
     * Maps the checked tab to a pager page: brightness to 0, colour to 1.
     */
    private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_brightness:
                    viewPager.setCurrentItem(0);
                    break;

                case R.id.radio_color:
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    };

    /**
     * Keeps the tabs in step with swipes; clicking a radio button that is already checked changes
     * nothing, so tab and page do not loop.
     */
    public class PageOnPageChangeListener implements OnPageChangeListener {
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:
                    radioBrightnes.performClick();
                    break;
                case 1:
                    radioColor.performClick();
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Last on/off state from status; it is set to false after a failed status.
     */
    boolean isOn = false;

    /**
     * Slides the banner vertically by fractions of its own height: (-1, 0) brings it down into
     * place and (0, -1) moves it out upward. Calls that would not change its visibility return
     * early, and visibility is set right after the one-second animation starts.
     */
    private void showNotification(float from, float to, boolean isShow) {
        if ((isShow && notificationLy.getVisibility() == View.VISIBLE) || (!isShow && notificationLy.getVisibility() == View.GONE))
            return;

        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        animation.setDuration(1000);
        animation.initialize(2, 2, 30, 30);
        notificationLy.startAnimation(animation);

        if (isShow)
            notificationLy.setVisibility(View.VISIBLE);
        else
            notificationLy.setVisibility(View.GONE);
    }

    private void hideNotification() {
        if (notificationLy.getVisibility() == View.VISIBLE)
            showNotification(0, -1, false);
    }

    @Override
    public void onSuccess(final Status obj) {
        GLog.i(TAG, "-onSuccess--");
        runOnUiThread(new Runnable() {
            public void run() {
                if (obj instanceof RGBYWLightControlStatus) {
                    callbackSet(true, (RGBYWLightControlStatus) obj);
                }
            }
        });
    }

    @Override
    public void onFail(final Status obj) {
        GLog.i(TAG, "-onFail--");
        runOnUiThread(new Runnable() {
            public void run() {
                if (obj instanceof RGBYWLightControlStatus) {
                    callbackSet(false, (RGBYWLightControlStatus) obj);
                }
            }
        });
    }

    private void callbackSet(boolean isOk, RGBYWLightControlStatus status) {
        // Free mode is taken from the status even when the request failed.
        if(status.isFreeMode()){
            isFreeModel = true;
            freeModel.setBackgroundResource(R.drawable.free_model_seletor_two);
        }else{
            isFreeModel = false;
            freeModel.setBackgroundResource(R.drawable.free_mode_seletor);
        }

        if (isOk) {
            timer = status.getTimer();
            isOn = status.isOn();
            imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal()));
            hideNotification();
        } else {
            // A failure shows the off state, the zero-signal icon and the banner.
            isOn = false;
            imgSignal.setImageResource(ImageUtil.signalDrawble(0));
            showNotification(-1, 0, true);
        }

        setResultSeekBarProgpress(isOk, status);
    }

    /**
     * Skipped entirely while the user is touching. The preview shows RGB at the clamped RGB
     * brightness as alpha (40 gives 102), otherwise yellow at yellow-white brightness, otherwise
     * black when on, and dark grey when off.
     */
    private void setResultSeekBarProgpress(boolean isOk, RGBYWLightControlStatus status) {
        if (!isUserTouch) {
            int color = Color.TRANSPARENT;
            if (status.isOn()) {
                int progress = status.getRGBBrightness();
                if (progress < 0) progress = 0;
                if (progress > 100) progress = 100;
                if (progress > 0) {
                    color = Color.argb(progress * 255 / 100, status.getRed(), status.getGreen(), status.getBlue());
                }else if(status.getYWBrightness() > 0){
                    progress = status.getYWBrightness();
                    if (progress < 0) progress = 0;
                    if (progress > 100) progress = 100;
                    color = Color.argb(progress * 255 / 100, 255, 255, 0);
                }
                else {
                    color = Color.BLACK;
                }
            } else {
                color = Color.argb(255, 53, 53, 53);
            }

            // The sliders get the raw reported values; the clamping above applies only to the
            // preview alpha.
            rgbBrightSeekBar.setProgress(status.getRGBBrightness());
            ywRatioSeekBar.setProgress(status.getYWRatio());
            ywBrightBar.setProgress(status.getYWBrightness());

            controlLin.setBackgroundColor(color);

            // The cached values change only after a successful status, and the saved colour
            // changes only when RGB brightness is above zero, so it keeps the last visible colour.
            if (isOk) {
                red = status.getRed();
                green = status.getGreen();
                blue = status.getBlue();
                rgbBright = status.getRGBBrightness();
                ywRatio = status.getYWRatio();
                ywBright = status.getYWBrightness();

                if (rgbBright > 0) {
                    tmpRed = red;
                    tmpGreen = green;
                    tmpBlue = blue;
                }

            }

            changeCurrentColorStatus(status);
        }
    }

    /**
     * Shows the reported colour opaque, or the saved colour when the light reports black at RGB
     * brightness 0.
     */
    private void changeCurrentColorStatus(RGBYWLightControlStatus status) {
        if (status != null) {
            int color = Color.argb(255, status.getRed(),
                    status.getGreen(), status.getBlue());
            if (status.getRed() == 0 && status.getGreen() == 0
                    && status.getBlue() == 0 && status.getRGBBrightness() == 0) {
                color = Color.argb(255, tmpRed, tmpGreen, tmpBlue);
            }
            lightCurrentColor.setBackgroundColor(color);
        }
    }
}
