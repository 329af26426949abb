/*
 * Runs the infrared remote screen for a TV box. It uses the same structure as the projector screen
 * but has two real pages: the control pad and a digit pad. The ViewPager and a tab RadioGroup,
 * made visible here, track each other's page index. A popup from popBtn leads either to
 * BrandActivity, if the base class flag isIrmote is set, or to manual learning. Manual learning
 * sets learingModel, shows a notification bar and passes true to setAlpha for each button. Tapping
 * pop_location reverses all of that.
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
 * Shares deviceModel, learingModel, isIrmote, cloudsStudy, mNotificationView and mLoadingView with
 * IRDeviceBaseActivity, and writes to some of them.
 */
public class TVBoxIRDeviceActivity extends IRDeviceBaseActivity implements View.OnClickListener {

    private RadioGroup radioGroup;
    private RadioButton radio_tv_main;
    private RadioButton radio_tv_nums;
    private TextView mainTitle;

    /**
     * view1 is the TV box control pad and view2 the digit pad; both are pager pages and both are
     * searched by setAlpha.
     */
    private View view1, view2;

    private ViewPager viewPager;

    private SharedPreferences sharedPreferences;
    private Device devices;
    /**
     * Taken from the intent's Device and passed to BrandActivity as "deviceType".
     */
    private int devicetype;

    private PopupWindow popupWindow;
    private View popLayout;
    private Button popBtn;
    private TextView popLocation, brandSelectButton, manualBtn;
    /**
     * Popup x coordinate, fixed once in cloudsStudy.
     */
    private int popupX;
    /**
     * Key of the stored cloud-learning flag: the device address followed by "cloud".
     */
    private String spfString;
    private LinearLayout linNotif;

    /**
     * cloudsStudy runs right after setContentView because it needs popBtn and pop_location from
     * that layout. The intent extras must hold a "deviceinfo" Device, or getDevicetype throws a
     * NullPointerException.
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
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);

        // The tab RadioGroup is made visible so the user can switch between the two pages by
        // tapping.
        radioGroup.setVisibility(View.VISIBLE);

        mainTitle = (TextView) findViewById(R.id.mainTitle);

        LayoutInflater mLi = LayoutInflater.from(this);
        view1 = mLi.inflate(R.layout.device_tx_box_ir_main_layout, null);
        view2 = mLi.inflate(R.layout.device_tv_nums_fragment_content, null);

        ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        // Adds the pages in the order the radio mapping expects: control pad at index 0, digit pad
        // at index 1.
        views.add(view2);
        viewPager.setAdapter(new ViewPagerAdapter(views));

        viewPager.setOnPageChangeListener(new PageOnPageChangeListener());
        linNotif = (LinearLayout) findViewById(R.id.learning_notificationLayout);
        // Binds the base class fields mNotificationView and mLoadingView to views in this layout.
        mNotificationView = findViewById(R.id.notificationLayout);
        mLoadingView = findViewById(R.id.loading);

    }

    /**
     * Dismisses a visible popup before the activity is torn down, so Android does not report a
     * leaked window, then drops the view references.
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
     * Null checks keep a single preferences object and a single popup even if this runs again.
     */
    private void cloudsStudy() {
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
        }

        popBtn = (Button) findViewById(R.id.popBtn);
        popLocation = (TextView) findViewById(R.id.pop_location);
        popLocation.setOnClickListener(this);
        spfString = deviceModel.getAddr() + "cloud";
        // Reads true when nothing has been stored yet for this device's key.
        cloudsStudy = sharedPreferences.getBoolean(spfString, true);

        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment_bg_1);
        int width = getResources().getDisplayMetrics().widthPixels;
        // x is chosen so the bitmap's width plus 10 px remain to its right. For example, width 720
        // and a 200 px bitmap give 720 - 200 - 10 = 510.
        popupX = width - mBitmap.getWidth() - 10;
        // Only the width was needed, so the bitmap's memory is released immediately.
        mBitmap.recycle();

        popBtn.setOnClickListener(this);

        if (popupWindow == null) {
            popLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cloud_study_pop_window, null);
            brandSelectButton = (TextView) popLayout.findViewById(R.id.radio_brand_select);
            manualBtn = (TextView) popLayout.findViewById(R.id.radio_manual);

            brandSelectButton.setOnClickListener(this);
            manualBtn.setOnClickListener(this);

            // Focusable popup (the last argument) so back and other keys go to it while it is
            // open.
            popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            // PopupWindow on older platform versions needs a background before touches outside it
            // or back will dismiss it.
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
     * A tap while the popup is showing closes it. Otherwise it opens at popupX and at
     * pop_location's current screen y, both measured from the top-left corner of the screen.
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
         * Selecting a page clicks the matching tab, and the tab's listener then asks for the page
         * already shown, which stops the loop. Other indexes change nothing.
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
         * Unused interface callback.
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
        // Tab ids map to page indexes 0 and 1, matching the order the views were added; unknown
        // ids are ignored.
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

    /**
     * Handles popBtn, pop_location and both popup entries, all registered in cloudsStudy.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.popBtn:
            showPopWindown();
            break;
        case R.id.pop_location:
            // Undoes manual learning: popBtn is restored, pop_location is hidden but keeps its
            // layout space, the bar is hidden, the title is reset to the device name and setAlpha
            // gets false.
            learingModel = false;
            popBtn.setVisibility(View.VISIBLE);
            popLocation.setVisibility(View.INVISIBLE);
            popupWindow.dismiss();
            AnimationsUtils.hideNotification(linNotif);
            mainTitle.setText(deviceModel.getName());
            setAlpha(false);
            break;
        case R.id.radio_brand_select: // 品牌库
            // Starts BrandActivity with request code 1, passing deviceType and a copy of this
            // activity's extras. Without an IR remote a toast is shown instead. The popup closes
            // either way.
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
        case R.id.radio_manual: // 手工学习
            // popBtn is set to GONE so it also frees its layout space while pop_location acts as
            // the exit control.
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
     * Forwards the flag to the base class setAlpha for every listed button. Each id must be found
     * in the view it is searched in, since the lookup result is cast and passed on without a null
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
        ImageButton channel_prev_btn = (ImageButton) view1.findViewById(R.id.channel_prev_btn);
        super.setAlpha(channel_prev_btn, isEn);
        ImageButton channel_next_btn = (ImageButton) view1.findViewById(R.id.channel_next_btn);
        super.setAlpha(channel_next_btn, isEn);
        ImageButton public_menu_btn = (ImageButton) view1.findViewById(R.id.public_menu_btn);
        super.setAlpha(public_menu_btn, isEn);
        ImageButton public_return_btn = (ImageButton) view1.findViewById(R.id.public_return_btn);
        super.setAlpha(public_return_btn, isEn);
        ImageButton tv_guide_btn_a = (ImageButton) view1.findViewById(R.id.tv_guide_btn_a);
        super.setAlpha(tv_guide_btn_a, isEn);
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
        // The same channel ids exist in both pads; searching view2 returns the digit pad's copies,
        // which is why these locals carry a 2 suffix.
        ImageButton channel_prev_btn2 = (ImageButton) view2.findViewById(R.id.channel_prev_btn);
        super.setAlpha(channel_prev_btn2, isEn);
        ImageButton number_0 = (ImageButton) view2.findViewById(R.id.number_0);
        super.setAlpha(number_0, isEn);
        ImageButton channel_next_btn2 = (ImageButton) view2.findViewById(R.id.channel_next_btn);
        super.setAlpha(channel_next_btn2, isEn);
    }
}
