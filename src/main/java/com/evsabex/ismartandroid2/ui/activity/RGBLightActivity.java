/*
 * Drives a control screen for a single RGB light or a light group. loadData turns the passed
 * device into one or more RGBLight objects. Touches on the colour wheel, the white swatch, the
 * brightness seek bar, the preset dialog, shakes and the on/off, night and free-mode taps are sent
 * as commands to those lights. Status from the first light comes back through onSuccess/onFail and
 * runs on the UI thread. It updates the seek bar, the background tint, the signal icon, the
 * free-mode button and the red/green/blue/white fields that later commands reuse. Status updates
 * are started in onResume and stopped in onPause, and onDestroy cancels each light's timer.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.RGBLight;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.response.RgbLightStatus;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RGBLightActivity extends BaseActivity implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener, DeviceListener<RgbLightStatus> {

    private SeekBar seekBar;
    private ImageView colorPickerWhite;
    private ImageView colorPickerCircle;
    private RadioButton radioBrightnes;
    private RadioButton radioColor;
    private LinearLayout controlLin;
    private LinearLayout controlRel;
    private RadioGroup radioGroup;
    private RelativeLayout freeModel;
    private ViewPager viewPager;

    private ScrollViewForLight scrollView;
    private ImageView lightCurrentColor;
    private iSmartApplication isapp;
    private Device deviceModel;
    private ShakeListener mShakeListener;
    /**
     * Time of the last shake that was acted on; a shake arriving less than 1000 ms later is
     * ignored.
     */
    private long lastShake;
    public ImageView imgSignal;
    private LinearLayout notificationLy;//通知显示整个控件

    /**
     * Holds one RGBLight per group member, or a single one for a plain light, and is rebuilt by
     * loadData. Only index 0 gets the status listener and the shake commands, so its status is
     * what the screen shows.
     */
    private List<RGBLight> lightGroupsModel = new ArrayList<>();

    /**
     * The red, green and blue fields, together with white, hold the last colour sent or reported.
     * This class only ever sets white to 0 or 255, and whenever white is 255 the three colour
     * channels are 0. The night light, the seek bar and colour saving all reuse these values.
     */
    private int red = 0;
    private int green = 0;
    private int blue = 0;
    private int white = 0;
    /**
     * Set while a finger is on the seek bar or the wheel. It gates onProgressChanged so that
     * progress set in code is not sent again, and it stops status updates from moving the seek bar
     * during a drag.
     */
    private boolean isUserTouch = false;
    /**
     * Armed by a long press on a coloured wheel pixel. While it is set, drag moves stream colours
     * to the lights and the surrounding scroll view is told not to take touches.
     */
    private boolean isLongClick = false;
    private boolean isLightGroup = false;
    private boolean isFreeModel = false;
    /**
     * Last on/off state reported by a status; a tap on rgb_light_rel reads it to choose between
     * turnOff and turnOn.
     */
    boolean isOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_rgblight);
        Bundle bundle = getIntent().getExtras();
        TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
        ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
        Button timingBtn = (Button) findViewById(R.id.timingBtn);
        timingBtn.setVisibility(View.INVISIBLE);

        isapp = (iSmartApplication) getApplication();
        // The "deviceinfo" extra is required; every later step reads deviceModel.
        deviceModel = (Device) bundle.getSerializable("deviceinfo");

        radioGroup = (RadioGroup) findViewById(R.id.main_radio);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioBrightnes = (RadioButton) findViewById(R.id.radio_brightness);
        radioColor = (RadioButton) findViewById(R.id.radio_color);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        mShakeListener = new ShakeListener(getApplicationContext(), isapp);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);

        mainTitle.setText(deviceModel.getName());
        // The brightness tab is checked before checkedChangeListener is attached, so this only
        // sets the radio state and does not move the pager.
        radioBrightnes.performClick();

        //add onClick event
        backbtn.setOnClickListener(this);
        timingBtn.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        seekBar.setOnSeekBarChangeListener(osbcl);

        LayoutInflater mLi = LayoutInflater.from(this);
        // The inflation order sets the page indices: view1 (brightness controls) becomes page 0
        // and view2 (colour wheel) page 1. The page listener, the radio listener and the shake
        // handler all rely on these two indices.
        View view1 = mLi.inflate(R.layout.device_rgblight_light_fragment_content, null);
        View view2 = mLi.inflate(R.layout.device_rgblight_color_fragment_content, null);

        ImageButton savebtn = (ImageButton) view2.findViewById(R.id.color_save);
        ImageButton imgbtn = (ImageButton) view2.findViewById(R.id.light_preinstall);
        controlLin = (LinearLayout) view1.findViewById(R.id.layout_content);
        controlRel = (LinearLayout) view1.findViewById(R.id.rgb_light_rel);
        RelativeLayout nightLight = (RelativeLayout) view1.findViewById(R.id.night_light);
        nightLight.setVisibility(View.VISIBLE);
        nightLight.setOnClickListener(this);
        freeModel = (RelativeLayout) view1.findViewById(R.id.free_mode);
        freeModel.setOnClickListener(this);
        freeModel.setVisibility(View.VISIBLE);
        scrollView = (ScrollViewForLight) view2.findViewById(R.id.scrollView);
        colorPickerWhite = (ImageView) view2.findViewById(R.id.colorPickerWhite);
        colorPickerCircle = (ImageView) view2.findViewById(R.id.colorPickerCircle);
        lightCurrentColor = (ImageView) view2.findViewById(R.id.lightCurrentColorMask);

        controlRel.setOnClickListener(this);
        // The wheel has touch, click and long-click listeners. onTouch returns false, so the click
        // and long-click handlers still fire, and they read the pixelColor that onTouch stored
        // just before.
        colorPickerCircle.setOnTouchListener(this);
        colorPickerWhite.setOnClickListener(this);
        savebtn.setOnClickListener(this);
        imgbtn.setOnClickListener(this);
        colorPickerCircle.setOnClickListener(this);
        colorPickerCircle.setOnLongClickListener(this);

        ArrayList<View> views = new ArrayList<>();
        views.add(view1);
        views.add(view2);

        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.setOnPageChangeListener(new PageOnPageChangeListener());

        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                long current = System.currentTimeMillis();
                // Debounce: with shakes at 0, 600 and 1200 ms, the one at 600 is dropped (600 <
                // 1000) and the one at 1200 is handled (1200 - 0 ≥ 1000).
                if (current - lastShake >= 1000) {
                    lastShake = current;
                    // colour page: random colour, otherwise toggle on/off
                    if (viewPager.getCurrentItem() == 1) {
                        // The colour page randomises the colour of the first light only; on the
                        // brightness page a shake toggles that same light.
                        if (lightGroupsModel != null && lightGroupsModel.size() > 0) {
                            lightGroupsModel.get(0).randomColor();
                        }
                    } else {
                        if (lightGroupsModel != null && lightGroupsModel.size() > 0) {
                            lightGroupsModel.get(0).toggle();
                        }

                    }
                    InteractionUtils.vibrator(getApplicationContext());
                }
            }
        });

        // Device type 63264 puts the screen in group mode. loadData then casts deviceModel to
        // DeviceGroup, and the hidden timing button becomes a visible edit button.
        if (deviceModel.getDevicetype() == 63264) {
            isLightGroup = true;
            timingBtn.setText(R.string.edit);
            timingBtn.setVisibility(View.VISIBLE);
        }

        // Must run after isLightGroup is set, because that flag decides how the lights are built.
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the first light's status updates are stopped, matching onResume, which reattaches
        // the listener and restarts updates on that light alone.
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
            lightGroupsModel.get(0).setListener(this);
            lightGroupsModel.get(0).startStatus();
        }
    }

    /**
     * Clears the list first so a repeated call does not duplicate lights. For each device it looks
     * up the gateway by device id and passes that gateway's address, or null when none is found,
     * to DeviceFactory. The result is cast to RGBLight.
     */
    public void loadData() {
        lightGroupsModel.clear();
        if (isLightGroup) {
            DeviceGroup dg = (DeviceGroup) deviceModel;
            List<Device> lightGroup = dg.getMembers(this);
            Iterator<Device> iterator = lightGroup.iterator();
            while (iterator.hasNext()) {
                Device model = iterator.next();
                Device gw = RoomManager.getInstance(this).searchGatewayByDeviceId(model.getId());
                String gws = null;
                if (gw != null) gws = gw.getAddr();
                lightGroupsModel.add((RGBLight) DeviceFactory.buildDevice(model, gws));
            }
        } else {
            Device gw = RoomManager.getInstance(this).searchGatewayByDeviceId(deviceModel.getId());
            String gws = null;
            if (gw != null) gws = gw.getAddr();
            RGBLight rgbDevice = (RGBLight) DeviceFactory.buildDevice(deviceModel, gws);
            lightGroupsModel.add(rgbDevice);
        }
    }


    /**
     * Reads the bitmap pixel at the touch coordinates. A touch is rejected when it lies outside a
     * circle of radius center.y - 50 around the bitmap centre, when it is out of bounds, or when
     * the pixel is black. Example: for a 400x400 bitmap the centre is (200,200) and the radius
     * 150. A touch at (380,200) gives 180² = 32400 > 22500 and is rejected; a touch at (250,250)
     * gives 5000 and is accepted.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Bitmap bitmap = null;
        switch (view.getId()) {
            case R.id.colorPickerCircle:
                //获取坐标点
                int x = (int) event.getX();
                int y = (int) event.getY();
                ImageView imageView = (ImageView) view;
                int imgWidth = 0;
                int imgHeight = 0;
                //通过imageView.getDrawable()获取Drawable对象，然后通过强转获得bitmap对象
                bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                imgWidth = bitmap.getWidth();
                imgHeight = bitmap.getHeight();
                Point center = new Point(imgWidth / 2, imgHeight / 2);

                if ((x - center.x) * (x - center.x) + (y - center.y) * (y - center.y) > (center.y - 50)
                        * (center.y - 50)) {
                    // Zero is the "no colour picked" value that onClick and onLongClick check, so
                    // every rejection path resets it together with the touch flags.
                    pixelColor = 0;
                    isUserTouch = false;
                    isLongClick = false;
                    scrollView.setIsTouch(!isLongClick);
                    break;
                }
                //判断是否在bitmap对象的区域范围内
                if (x >= 0 && y >= 0 && x <= imgWidth && y <= imgHeight) {
                    //获取像素值
                    pixelColor = bitmap.getPixel(x, y);

                    GLog.v("LZP", "pixelColor:" + pixelColor);

                    // A pixel whose channels sum to 0 (black, such as the wheel's background)
                    // counts as no colour.
                    if (Color.red(pixelColor) + Color.green(pixelColor) + Color.blue(pixelColor) <= 0) {
                        pixelColor = 0;
                        isUserTouch = false;
                        isLongClick = false;
                        scrollView.setIsTouch(!isLongClick);
                        break;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isUserTouch = true;
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            GLog.d("tag", "ACTION_UP");
                            isUserTouch = false;
                            isLongClick = false;
                            scrollView.setIsTouch(!isLongClick);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // A drag only changes the colour after a long press has armed it.
                            // isFastDoubleFired throttles how often colour commands go out during
                            // a move.
                            if (isLongClick) {
                                if (!InteractionUtils.isFastDoubleFired()) {
                                    red = Color.red(pixelColor);
                                    green = Color.green(pixelColor);
                                    blue = Color.blue(pixelColor);
                                    white = 0;
                                    for (RGBLight rgbDevice : lightGroupsModel) {
                                        // The brightness sent is seek bar progress plus 11, the
                                        // same offset used everywhere a colour is sent from this
                                        // screen.
                                        rgbDevice.setColor(red, green, blue, seekBar.getProgress() + 11);

                                    }
                                    lightCurrentColor.setBackgroundColor(pixelColor);
                                }
                            }
                            break;
                    }
                } else {
                    pixelColor = 0;
                    isUserTouch = false;
                    isLongClick = false;
                    scrollView.setIsTouch(!isLongClick);
                }
                break;
        }
        // Returning false lets the view's own click and long-click detection keep working.
        return false;
    }

    /**
     * Last picked wheel colour as an ARGB int, with 0 meaning none. It is written by onTouch and
     * read by the wheel's click and long-click handlers.
     */
    private int pixelColor;

    @Override
    public boolean onLongClick(View view) {
        boolean isTrue = false;
        switch (view.getId()) {
            case R.id.colorPickerCircle:
                // A long press only arms dragging when the touch landed on a valid pixel.
                // Returning true marks the press as handled, so no ordinary click follows on
                // release.
                if (pixelColor != 0) {
                    isLongClick = true;
                    scrollView.setIsTouch(!isLongClick);
                    InteractionUtils.vibrator(getApplicationContext());
                    isTrue = true;
                }
                break;
        }
        return isTrue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            // The edit screen is started with request code 100; onActivityResult closes this
            // screen when it returns result 1.
            case R.id.timingBtn:
                Intent intent = new Intent(this, LightGroupEditActivity.class);
                intent.putExtra("isOtherControlPage", true);
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceinfo", deviceModel);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);

                if (isLightGroup) {
                }
                break;
            // Uses the last reported isOn without flipping it; the new state is only picked up
            // from the next status.
            case R.id.rgb_light_rel:
                for (RGBLight rgbDevice : lightGroupsModel) {
                    if (isOn) {
                        rgbDevice.turnOff(0);
                    } else {
                        rgbDevice.turnOn(0);
                    }
                }
                InteractionUtils.vibrator(getApplicationContext());
                break;

            // Night light keeps the current colour fields and sends a fixed brightness of 20
            // instead of the seek bar value.
            case R.id.night_light:
                for (RGBLight rgbDevice : lightGroupsModel) {
                    rgbDevice.setColor(red, green, blue, 20);
                }
                break;

            // Applies the colour that the preceding onTouch stored, and clears white because a
            // wheel colour replaces white.
            case R.id.colorPickerCircle:
                if (pixelColor != 0) {
                    InteractionUtils.vibrator(getApplicationContext());
                    red = Color.red(pixelColor);
                    green = Color.green(pixelColor);
                    blue = Color.blue(pixelColor);
                    white = 0;
                    for (RGBLight rgbDevice : lightGroupsModel) {
                        rgbDevice.setColor(red, green, blue, seekBar.getProgress() + 11);

                    }
                    lightCurrentColor.setBackgroundColor(pixelColor);
                }
                break;
            // White is sent as colour 0,0,0 plus the seek bar brightness, while locally it is
            // recorded as white = 255 with the colour channels zeroed. isFastDoubleFired throttles
            // repeated taps.
            case R.id.colorPickerWhite:
                if (!InteractionUtils.isFastDoubleFired()) {
                    for (RGBLight rgbDevice : lightGroupsModel) {
                        rgbDevice.setColor(0, 0, 0, seekBar.getProgress() + 11);
                    }
                    red = 0;
                    green = 0;
                    blue = 0;
                    white = 255;
                    lightCurrentColor.setBackgroundColor(Color.WHITE);

                    InteractionUtils.vibrator(getApplicationContext());
                }
                break;

            // Preset colours come back in onActivityResult under request code 1.
            case R.id.light_preinstall:
                Intent color = new Intent(this, ColorDialog.class);
                startActivityForResult(color, 1);
                break;

            // Only saves when some channel is non-zero. The new colour takes the place of the first
            // stored one; DbHelper keeps the table filled with the presets at least.
            case R.id.color_save: {
                // The largest of the four channels decides whether there is anything to save and
                // sets the stored percentage.
                int max = red > green ? red : green;
                max = max > blue ? max : blue;
                max = max > white ? max : white;

                if (max > 0) {
                    List<ColorModel> list = ColorManager.getInstance().getAllColor();
                    int id = Integer.valueOf(list.get(0).getId());
                    ColorManager.getInstance().deleteColorById(id);
                    float prec;
                    // Example: red 200, green 50, blue 0, white 0 gives max 200 and prec = 200 /
                    // RGBLight.redfixfull. With white at 255, white's own full-scale constant is
                    // used instead.
                    if (white > 0) {
                        prec = ((float) white) / RGBLight.whitefixfull;
                    } else {
                        prec = ((float) max) / RGBLight.redfixfull;
                    }
                    ColorModel model = new ColorModel();
                    model.setRed(red);
                    model.setGreen(green);
                    model.setBlue(blue);
                    model.setWhite(white);
                    // The percentage is stored as the float's string form, and the new entry's
                    // order is always 7.
                    model.setPerc("" + prec);
                    model.setOrders(7);
                    ColorManager.getInstance().addColor(model);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_successful),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.free_mode: {
                // Toggles the local flag and tells each light. The button background is set inside
                // the loop, so with no lights it does not change. The next status callback
                // overwrites isFreeModel with the reported mode.
                isFreeModel = !isFreeModel;
                for (RGBLight rgbDevice : lightGroupsModel) {
                    if (isFreeModel) {
                        freeModel.setBackgroundResource(R.drawable.free_model_seletor_two);
                    } else {
                        freeModel.setBackgroundResource(R.drawable.free_mode_seletor);
                    }
                    rgbDevice.setFreeMode(isFreeModel);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 1 for a preset to be applied.
        if (requestCode == 1 && resultCode == 1) {
            if (data != null) {

                int redValue = data.getIntExtra("red", 0);
                int greenValue = data.getIntExtra("green", 0);
                int blueValue = data.getIntExtra("blue", 0);
                int whiteValue = data.getIntExtra("white", 0);

                for (RGBLight rgbDevice : lightGroupsModel) {
                    rgbDevice.setColor(redValue, greenValue, blueValue, seekBar.getProgress() + 11);
                }

                // The received channels are sent exactly as they arrive. A preset with any white
                // is recorded locally as white 255 with zero colour channels, matching the white
                // swatch; otherwise the received colour is kept.
                if (whiteValue > 0) {
                    red = 0;
                    green = 0;
                    blue = 0;
                    white = 255;
                    lightCurrentColor.setBackgroundColor(Color.WHITE);
                } else {
                    red = redValue;
                    green = greenValue;
                    blue = blueValue;
                    white = 0;
                    lightCurrentColor.setBackgroundColor(Color.rgb(red, green, blue));
                }
            }
        } else if (requestCode == 100 && resultCode == 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shake callback before releasing the listener, then cancels the timer of every
        // built light.
        mShakeListener.setOnShakeListener(null);
        mShakeListener = null;
        for (RGBLight rgbDevice : lightGroupsModel) {
            rgbDevice.cancleTimer();
        }

    }

    public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Mirrors the radio listener: a swipe clicks the matching radio, and checking a radio
         * moves the pager.
         */
        @Override
        public void onPageSelected(int view) {
            switch (view) {
                case 0:
                    radioBrightnes.performClick();
                    break;
                case 1:
                    radioColor.performClick();
                    break;
            }
        }
    }

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_color:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.radio_brightness:
                    viewPager.setCurrentItem(0);
                    break;
                default:
                    break;
            }
        }
    };

    SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouch = false;
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isUserTouch = true;
            InteractionUtils.vibrator(getApplicationContext());
        }

        // Only user drags send commands, because setResultSeekBarProgpress leaves isUserTouch
        // false when it calls setProgress. Progress 0 sends brightness 11.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isUserTouch) {
                for (RGBLight rgbDevice : lightGroupsModel) {
                    rgbDevice.setColor(red, green, blue, progress + 11);
                }
                controlLin.setBackgroundColor(getCurrentBgColor(true));

            }
        }

    };

    /**
     * Alpha is a percentage clamped to 11..100 and then scaled to 0..255. For a colour it is
     * progress + 11, so progress 39 gives 50 and an alpha of 127. For white it is inverted to 100
     * - progress, so progress 39 gives 61 and an alpha of 155, over the zeroed colour channels.
     * When the light is closed the result is opaque grey 53,53,53.
     */
    private int getCurrentBgColor(boolean isOpen) {
        int seekBarPro = seekBar.getProgress();
        int alpha = seekBarPro + 11;
        if (white > 0) {
            alpha = 100 - seekBarPro;
        }

        if (alpha < 11) {
            alpha = 11;
        } else if (alpha > 100) {
            alpha = 100;
        }
        int color = Color.argb((alpha * 255) / 100, red, green, blue);

        if (!isOpen) {
            color = Color.argb(255, 53, 53, 53);
        }
        return color;
    }

    /**
     * Ignores a null status. Any reported white is normalised to 255 with the colour channels
     * zeroed. All-zero colour shows a light grey swatch and clears every field; any other colour
     * is copied.
     */
    private void changeCurrentColorStatus(RgbLightStatus status) {
        if (status == null)
            return;
        if (status.getWhite() > 0) {
            red = 0;
            green = 0;
            blue = 0;
            white = 255;
            lightCurrentColor.setBackgroundColor(Color.WHITE);
        } else {
            if (status.getRed() == 0 && status.getGreen() == 0 && status.getBlue() == 0) {
                lightCurrentColor.setBackgroundColor(0xffe2e2e2);
                red = 0;
                green = 0;
                blue = 0;
                white = 0;
            } else {
                red = status.getRed();
                green = status.getGreen();
                blue = status.getBlue();
                white = 0;
                lightCurrentColor.setBackgroundColor(Color.rgb(red, green, blue));
            }
        }
    }

    /**
     * Returns early when the bar is already in the requested state, so the animation is not
     * replayed. The Y offsets are fractions of the bar's own height: -1 to 0 slides it down into
     * view, and 0 to -1 slides it up. Visibility changes as soon as the animation starts.
     */
    private void showNotification(float fromYValue, float toYValue, boolean isShow) {
        if (isShow && notificationLy.getVisibility() == View.VISIBLE) return;
        if (!isShow && notificationLy.getVisibility() == View.GONE) return;

        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF, toYValue);
        animation.setDuration(1000);
        animation.initialize(2, 2, 30, 30);
        notificationLy.startAnimation(animation);

        if (isShow)
            notificationLy.setVisibility(View.VISIBLE);
        else
            notificationLy.setVisibility(View.GONE);
    }

    /**
     * Only hides the bar when it is visible, sliding it up from its place.
     */
    private void hideNotification() {
        if (notificationLy.getVisibility() == View.VISIBLE) {
            showNotification(0.0f, -1.0f, false);
        }
    }

    @Override
    public void onSuccess(final RgbLightStatus obj) {
        // callbackSet changes views, so it is posted with runOnUiThread, which runs it at once
        // when already on the UI thread.
        RGBLightActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callbackSet(true, obj);
            }
        });
    }

    @Override
    public void onFail(final RgbLightStatus obj) {
        RGBLightActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callbackSet(false, obj);
            }
        });
    }

    /**
     * The status must not be null, because the free-mode check reads it on both the success and
     * the failure path. A failure forces isOn to false, shows zero signal and slides the
     * notification bar in. A success shows the reported signal and hides the bar. Both paths then
     * sync the seek bar and the colour.
     */
    private void callbackSet(boolean isOk, RgbLightStatus status) {
        if (status.isFreeMode()) {
            isFreeModel = true;
            freeModel.setBackgroundResource(R.drawable.free_model_seletor_two);
        } else {
            isFreeModel = false;
            freeModel.setBackgroundResource(R.drawable.free_mode_seletor);
        }

        if (isOk) {
            isOn = status.isOn();
            imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal()));
            hideNotification();
        } else {
            isOn = false;
            imgSignal.setImageResource(ImageUtil.signalDrawble(0));
            showNotification(-1.0f, 0.0f, true);
        }
        setResultSeekBarProgpress(status);
    }

    private void setResultSeekBarProgpress(RgbLightStatus status) {
        // Skipped while the user is dragging so the thumb does not jump under the finger. The
        // colour fields are then not refreshed either, because changeCurrentColorStatus runs only
        // at the end of this method.
        if (isUserTouch)
            return;
        // Reverses the +11 offset and clamps at 0: brightness 61 gives progress 50, and brightness
        // 5 gives 0.
        int progress = status.getBrightness() - 11;
        if (progress < 0) {
            progress = 0;
        }
        int color;
        if (status.isOn()) {
            // Same alpha rule as getCurrentBgColor but taken from the status. Brightness 61 on a
            // colour gives alpha 61, which becomes 155. An off light shows opaque grey.
            int alpha = progress + 11;
            if (status.getWhite() > 0) {
                alpha = 100 - progress;
            }

            if (alpha < 11) {
                alpha = 11;
            } else if (alpha > 100) {
                alpha = 100;
            }
            color = Color.argb((alpha * 255) / 100, status.getRed(), status.getGreen(), status.getBlue());
        } else {
            color = Color.argb(255, 53, 53, 53);
        }
        seekBar.setProgress(progress);
        controlLin.setBackgroundColor(color);
        // Runs after setProgress, which does not send a command back because isUserTouch is false
        // here.
        changeCurrentColorStatus(status);
    }


}
