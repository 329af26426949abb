/*
 * Runs the infrared remote screen for a projector. It reads the Device passed in the intent under
 * "deviceinfo", inflates the button layouts and keeps a ViewPager and a two-button RadioGroup on
 * the same page index. A popup opened from popBtn offers two choices. Brand selection opens
 * BrandActivity when the base class flag isIrmote is set. Manual learning sets the base class flag
 * learingModel, slides in a notification bar and passes true to setAlpha for every button. Tapping
 * pop_location leaves learning mode by undoing each of those steps.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ViewPagerAdapter;
import com.tutk.Logger.Glog;

import java.util.ArrayList;

/**
 * Reads and writes fields inherited from IRDeviceBaseActivity (deviceModel, learingModel,
 * isIrmote, cloudsStudy), so its behaviour depends on that base class.
 */
public class ProjectorIRDeviceActivity extends IRDeviceBaseActivity implements View.OnClickListener {

    private RadioGroup radioGroup;
    private RadioButton radio_tv_main;
    private RadioButton radio_tv_nums;
    private TextView mainTitle;

    /**
     * view1 holds the projector control pad and view2 the digit pad; setAlpha searches each of
     * them by id, so both must be inflated before any click can reach setAlpha.
     */
    private View view1, view2;

    private ViewPager viewPager;

    private SharedPreferences sharedPreferences;
    private Device devices;
    /**
     * Copied from the intent's Device and forwarded unchanged to BrandActivity under the
     * "deviceType" key.
     */
    private int devicetype;

    private PopupWindow popupWindow;
    private View popLayout;
    private Button popBtn;
    private TextView popLocation, brandSelectButton, manualBtn;
    /**
     * Popup x coordinate on screen, computed once in cloudsStudy and reused every time the popup
     * is shown.
     */
    private int popupX;
    /**
     * Preferences key for the cloud-learning flag, made of the device address with "cloud"
     * appended.
     */
    private String spfString;
    private LinearLayout linNotif;

    /**
     * setContentView must come before cloudsStudy, because cloudsStudy finds popBtn and
     * pop_location in that layout. The intent must carry extras with a "deviceinfo" Device; if
     * either is missing, a NullPointerException is thrown at the getDevicetype call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irdevice);
        createIRView();
        cloudsStudy();

        devices = (Device) getIntent().getExtras().getSerializable("deviceinfo");
        devicetype = devices.getDevicetype();
        Glog.V("LZP", devices.toString());
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radio_tv_main = (RadioButton) findViewById(R.id.radio_tv_main);
        radio_tv_nums = (RadioButton) findViewById(R.id.radio_tv_nums);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A radio check moves the pager, and PageOnPageChangeListener, set further down, moves the
        // radio buttons back after a swipe.
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);

        mainTitle = (TextView) findViewById(R.id.mainTitle);

        LayoutInflater mLi = LayoutInflater.from(this);
        view1 = mLi.inflate(R.layout.device_prohector_ir_main_layout, null);
        view2 = mLi.inflate(R.layout.device_tv_nums_fragment_content, null);
        ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        viewPager.setAdapter(new ViewPagerAdapter(views));

        viewPager.setOnPageChangeListener(new PageOnPageChangeListener());
        // The bar that manual learning slides in and that pop_location hides again.
        linNotif = (LinearLayout) findViewById(R.id.learning_notificationLayout);
    }

    /**
     * The showing popup is dismissed before super.onDestroy, so its window is not left attached to
     * a finishing activity, which Android reports as a leaked window. The view fields are cleared
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        radio_tv_main = null;
        radio_tv_nums = null;
        viewPager = null;
    }

    /**
     * The null checks let a repeat call reuse the existing preferences and popup instead of
     * building them again.
     */
    private void cloudsStudy() {
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
        }

        popBtn = (Button) findViewById(R.id.popBtn);
        popLocation = (TextView) findViewById(R.id.pop_location);
        popLocation.setOnClickListener(this);

        spfString = deviceModel.getAddr() + "cloud";
        // Defaults to true when nothing has been stored under this device's key.
        cloudsStudy = sharedPreferences.getBoolean(spfString, true);

        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment_bg_1);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Leaves the bitmap's width plus 10 px to the right of the popup's x. For example, a 1080
        // px screen and a 300 px wide bitmap give 1080 - 300 - 10 = 770.
        popupX = width - mBitmap.getWidth() - 10;
        // The bitmap is decoded only to read its width, so recycling it right away frees its
        // pixels.
        mBitmap.recycle();

        popBtn.setOnClickListener(this);

        if (popupWindow == null) {
            popLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cloud_study_pop_window, null);
            brandSelectButton = (TextView) popLayout.findViewById(R.id.radio_brand_select);
            manualBtn = (TextView) popLayout.findViewById(R.id.radio_manual);

            brandSelectButton.setOnClickListener(this);
            manualBtn.setOnClickListener(this);

            // The final true makes the popup focusable, so it takes key events such as back while
            // it is open.
            popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set because PopupWindow needs one on older platform
            // versions before outside touches or the back key will dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.scaleStyle);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    /**
     * Toggles the popup: a second tap on popBtn closes it. The y coordinate follows pop_location's
     * current screen position and x is the fixed popupX. NO_GRAVITY makes both coordinates
     * absolute from the top-left corner of the screen.
     */
    private void showPopWindown() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                int[] location = new int[2];
                popLocation.getLocationOnScreen(location);
                popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, popupX, location[1]);
            } else {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * ViewPager滑动监听
     */
    public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * performClick checks the matching radio button, which fires checkedChangeListener. That
         * listener calls setCurrentItem with the page already showing, so the two listeners do not
         * keep triggering each other. Indexes other than 0 and 1 are ignored.
         */
        public void onPageSelected(int arg0) {

            switch (arg0) {
            case 0:
                radio_tv_main.performClick();
                break;
            case 1:
                radio_tv_nums.performClick();
                break;
            }
        }

        /**
         * Required by the interface; scroll progress is not used.
         */
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * RadioGroup事件监听
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // The page indexes here must match the order in which views were added to the adapter; any
        // other checked id leaves the pager where it is.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
            case R.id.radio_tv_main:
                viewPager.setCurrentItem(0);
                break;
            case R.id.radio_tv_nums:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.popBtn:
            showPopWindown();
            break;
        case R.id.pop_location:
            // Leaves learning mode by undoing the radio_manual branch: popBtn comes back,
            // pop_location and the bar are hidden, the title returns to the device name and
            // setAlpha gets false.
            learingModel = false;
            popBtn.setVisibility(View.VISIBLE);
            // INVISIBLE keeps pop_location's space in the layout, unlike the GONE used for popBtn
            // in manual mode.
            popLocation.setVisibility(View.INVISIBLE);
            popupWindow.dismiss();
            
            AnimationsUtils.hideNotification(linNotif);
            mainTitle.setText(deviceModel.getName());
            setAlpha(false);
            break;
        case R.id.radio_brand_select:
            //品牌库
            if (isIrmote) {
                Intent intent = new Intent(this, BrandActivity.class);
                intent.putExtra("deviceType", devicetype);
                Bundle bundle = getIntent().getExtras();
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            } else {
                Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
            }
            popupWindow.dismiss();
            break;
        case R.id.radio_manual:
            // 手工学习
            learingModel = true;
            popBtn.setVisibility(View.GONE);
            popLocation.setVisibility(View.VISIBLE);
            popupWindow.dismiss();
            AnimationsUtils.showNotification(linNotif, -1f, 0f, true);
            setAlpha(true);
            break;
        default:
            break;
        }
    }

    /**
     * Passes the same flag to the base class setAlpha for each listed button. Each id must exist
     * in the view it is looked up in, because the result is cast and handed on without a null
     * check.
     */
    private void setAlpha(boolean isEn) {
        ImageButton power_on_btn = (ImageButton) view1.findViewById(R.id.power_on_btn);
        super.setAlpha(power_on_btn, isEn);
        ImageButton tv_channel_prev_btn = (ImageButton) view1.findViewById(R.id.tv_channel_prev_btn);
        super.setAlpha(tv_channel_prev_btn, isEn);
        ImageButton tv_channel_next_btn = (ImageButton) view1.findViewById(R.id.tv_channel_next_btn);
        super.setAlpha(tv_channel_next_btn, isEn);
        ImageButton tv_sound_reduced_btn = (ImageButton) view1.findViewById(R.id.tv_sound_reduced_btn);
        super.setAlpha(tv_sound_reduced_btn, isEn);
        ImageButton tv_sound_add_btn = (ImageButton) view1.findViewById(R.id.tv_sound_add_btn);
        super.setAlpha(tv_sound_add_btn, isEn);
        ImageButton tv_ok_btn = (ImageButton) view1.findViewById(R.id.tv_ok_btn);
        super.setAlpha(tv_ok_btn, isEn);
        ImageButton sound_weaken_btn = (ImageButton) view1.findViewById(R.id.sound_weaken_btn);
        super.setAlpha(sound_weaken_btn, isEn);
        ImageButton sound_enhance_btn = (ImageButton) view1.findViewById(R.id.sound_enhance_btn);
        super.setAlpha(sound_enhance_btn, isEn);
        ImageButton focus_minus_btn = (ImageButton) view1.findViewById(R.id.focus_minus_btn);
        super.setAlpha(focus_minus_btn, isEn);
        ImageButton focus_plus_btn = (ImageButton) view1.findViewById(R.id.focus_plus_btn);
        super.setAlpha(focus_plus_btn, isEn);
        ImageButton projector_image_minus = (ImageButton) view1.findViewById(R.id.projector_image_minus);
        super.setAlpha(projector_image_minus, isEn);
        ImageButton public_menu_btn = (ImageButton) view1.findViewById(R.id.public_menu_btn);
        super.setAlpha(public_menu_btn, isEn);
        ImageButton projector_image_plus = (ImageButton) view1.findViewById(R.id.projector_image_plus);
        super.setAlpha(projector_image_plus, isEn);
        ImageButton public_computer_btn = (ImageButton) view1.findViewById(R.id.public_computer_btn);
        super.setAlpha(public_computer_btn, isEn);
        ImageButton public_video_btn = (ImageButton) view1.findViewById(R.id.public_video_btn);
        super.setAlpha(public_video_btn, isEn);
        ImageButton tv_source_btn_a = (ImageButton) view1.findViewById(R.id.tv_source_btn_a);
        super.setAlpha(tv_source_btn_a, isEn);
        ImageButton public_mute_btn = (ImageButton) view1.findViewById(R.id.public_mute_btn);
        super.setAlpha(public_mute_btn, isEn);

        // Digit pad buttons are looked up in view2, not in the activity layout.
        ImageButton number_1 = (ImageButton) view2.findViewById(R.id.number_1);
        super.setAlpha(number_1, isEn);
        ImageButton number_2 = (ImageButton) view2.findViewById(R.id.number_2);
        super.setAlpha(number_2, isEn);
        ImageButton number_3 = (ImageButton) view2.findViewById(R.id.number_3);
        super.setAlpha(number_3, isEn);
        ImageButton number_4 = (ImageButton) view2.findViewById(R.id.number_4);
        super.setAlpha(number_4, isEn);
        ImageButton number_5 = (ImageButton) view2.findViewById(R.id.number_5);
        super.setAlpha(number_5, isEn);
        ImageButton number_6 = (ImageButton) view2.findViewById(R.id.number_6);
        super.setAlpha(number_6, isEn);
        ImageButton number_7 = (ImageButton) view2.findViewById(R.id.number_7);
        super.setAlpha(number_7, isEn);
        ImageButton number_8 = (ImageButton) view2.findViewById(R.id.number_8);
        super.setAlpha(number_8, isEn);
        ImageButton number_9 = (ImageButton) view2.findViewById(R.id.number_9);
        super.setAlpha(number_9, isEn);
        ImageButton channel_prev_btn = (ImageButton) view2.findViewById(R.id.channel_prev_btn);
        super.setAlpha(channel_prev_btn, isEn);
        ImageButton number_0 = (ImageButton) view2.findViewById(R.id.number_0);
        super.setAlpha(number_0, isEn);
        ImageButton channel_next_btn = (ImageButton) view2.findViewById(R.id.channel_next_btn);
        super.setAlpha(channel_next_btn, isEn);
    }
}
