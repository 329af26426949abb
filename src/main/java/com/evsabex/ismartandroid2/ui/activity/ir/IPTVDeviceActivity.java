/*
 * Builds a two-page IR remote screen: page 0 holds the main control pad and page 1 the numeric
 * keypad, kept in step with a two-button radio group. onCreate sets up the layout, then
 * cloudsStudy builds a popup that offers brand selection or manual learning. onClick drives a
 * small state machine. Entering manual learning sets the inherited learingModel flag, shows a
 * banner and calls setAlpha(true) on every remote button. Tapping pop_location reverses all of it.
 * The radio-group listener and the page listener each move the other, so swiping and tapping stay
 * in step.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

public class IPTVDeviceActivity extends IRDeviceBaseActivity implements View.OnClickListener {

    /**
     * Device read from the launching intent's "deviceinfo" extra; only its type is used
     * afterwards, and that type is forwarded to BrandActivity.
     */
    private Device devices;

    private int devicetype;
    private RadioGroup radioGroup;
    private RadioButton radio_tv_main;
    private RadioButton radio_tv_nums;
    private ViewPager viewPager;
    private TextView mainTitle;

    /**
     * view1 is pager page 0 (main pad) and view2 is page 1 (keypad); setAlpha searches these two
     * trees, so they must be inflated before any onClick can reach it.
     */
    private View view1, view2;

    private TextView brandSelectButton;
    private TextView manualBtn;

    private TextView popLocation;
    private LinearLayout linNotif;
    private View popLayout;
    private PopupWindow popupWindow;

    private Button popBtn;
    /**
     * Screen x at which the popup is shown, fixed once in cloudsStudy from the display width.
     */
    private int popupX;

    private SharedPreferences sharedPreferences;
    /**
     * SharedPreferences key for this device's cloud flag, built from the device address plus the
     * suffix "cloud".
     */
    private String spfString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irdevice);
        // cloudsStudy finds popBtn and pop_location in the content view and reads deviceModel, so
        // it must come after setContentView and after whatever in the base class sets deviceModel.
        createIRView();
        cloudsStudy();

        // The launching intent must carry extras holding a Device under "deviceinfo"; with no
        // extras or another type here, onCreate throws.
        devices = (Device) getIntent().getExtras().getSerializable(
                "deviceinfo");
        devicetype = devices.getDevicetype();
        Glog.V("LZP", devices.toString());
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radio_tv_main = (RadioButton) findViewById(R.id.radio_tv_main);
        radio_tv_nums = (RadioButton) findViewById(R.id.radio_tv_nums);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        radioGroup.setVisibility(View.VISIBLE);

        mainTitle = (TextView) findViewById(R.id.mainTitle);

        LayoutInflater inflater = LayoutInflater.from(this);
        view1 = inflater.inflate(R.layout.activity_iptvdevice, null);
        view2 = inflater.inflate(R.layout.device_tv_nums_fragment_content,
                null);
        // The list order is the page index: 0 is the main pad and 1 the keypad, matching the
        // numbers used by both listeners below.
        ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);

        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.setOnPageChangeListener(new PageOnPageChangeListener());

        // Banner that onClick slides in when manual learning starts and hides when it ends.
        linNotif = (LinearLayout) findViewById(R.id.learning_notificationLayout);
    }

    @Override
    protected void onDestroy() {
        // A popup still showing when the activity goes would leak its window, so it is dismissed
        // before the superclass tears the activity down.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        // Views are dropped after super.onDestroy; any listener callback arriving later would hit
        // a null here.
        radio_tv_main = null;
        radio_tv_nums = null;
        viewPager = null;
    }

    private void cloudsStudy() {
        // Opened lazily so a repeat call reuses the same "CONFIG" preferences instance.
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences("CONFIG",
                    MODE_PRIVATE);
        }
        popBtn = (Button) findViewById(R.id.popBtn);
        popLocation = (TextView) findViewById(R.id.pop_location);
        popLocation.setOnClickListener(this);
        // With a device address of "A1", the key becomes "A1cloud", so each device keeps its own
        // flag.
        spfString = deviceModel.getAddr() + "cloud";
        // A device that has never stored the flag is treated as true.
        cloudsStudy = sharedPreferences.getBoolean(spfString, true);
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.zq_equipment_bg_1);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The popup is right-aligned with a 10 px margin: on a 1080 px wide screen with a 200 px
        // wide bitmap, popupX = 1080 - 200 - 10 = 870.
        popupX = width - mBitmap.getWidth() - 10;
        // The bitmap is decoded only to measure its width, so it is recycled at once.
        mBitmap.recycle();
        popBtn.setOnClickListener(this);
        // Built only once; the button and popup listeners above are still set on every call.
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            popLayout = layoutInflater.inflate(R.layout.cloud_study_pop_window,
                    null);
            brandSelectButton = (TextView) popLayout
                    .findViewById(R.id.radio_brand_select);
            manualBtn = (TextView) popLayout.findViewById(R.id.radio_manual);
            brandSelectButton.setOnClickListener(this);
            manualBtn.setOnClickListener(this);
            // The last argument makes the popup focusable, so it takes input while shown.
            popupWindow = new PopupWindow(popLayout,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set together with outside-touchable so that a tap outside
            // the popup dismisses it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.scaleStyle);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                }
            });
        }
    }

    /**
     * Toggles the popup: shows it if hidden, otherwise dismisses it.
     */
    private void showPopWindown() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                int[] location = new int[2];
                // y comes from pop_location's position on screen. pop_location is INVISIBLE rather
                // than GONE outside learning mode, so it keeps its place in the layout and gives a
                // usable top edge.
                popLocation.getLocationOnScreen(location);
                popupWindow
                        .showAtLocation(popLocation, Gravity.NO_GRAVITY,
                                popupX, location[1]);
            } else {
                popupWindow.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popBtn:
                showPopWindown();
                break;
            case R.id.pop_location:
                // Leaves manual learning: popBtn comes back, the finish control hides, the banner
                // slides out, the title is reset to the device name and setAlpha(false) restores
                // the buttons.
                learingModel = false;
                popBtn.setVisibility(View.VISIBLE);
                popLocation.setVisibility(View.INVISIBLE);
                popupWindow.dismiss();
                AnimationsUtils.hideNotification(linNotif);
                mainTitle.setText(deviceModel.getName());
                setAlpha(false);
                break;
            case R.id.radio_brand_select:
                // Brand selection needs the inherited isIrmote flag; without it only a toast is
                // shown.
                if (isIrmote) {
                    Intent intent = new Intent(this, BrandActivity.class);
                    intent.putExtra("deviceType", devicetype);
                    Bundle bundle = getIntent().getExtras();
                    // All of this activity's extras, "deviceinfo" included, are forwarded with
                    // "deviceType"; the result comes back under request code 1.
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.current_room_no_irmote,
                            Toast.LENGTH_SHORT).show();
                }
                // Dismissed on both paths, so the popup never stays open over BrandActivity or the
                // toast.
                popupWindow.dismiss();
                break;
            case R.id.radio_manual:
                // Enters manual learning; popBtn is set to GONE so the popup cannot be reopened
                // until pop_location ends the mode.
                learingModel = true;
                popBtn.setVisibility(View.GONE);
                popLocation.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                // The banner animates from -1.0f to 0.0f.
                AnimationsUtils.showNotification(linNotif, -1.0f, 0.0f,
                        true);
                setAlpha(true);
                break;
            default:
                break;
        }

    }

    /**
     * Passes each remote button, together with enSet, to the base-class setAlpha: true when
     * learning starts and false when it ends. A button added to either layout has to be added here
     * as well.
     */
    private void setAlpha(boolean enSet) {

        ImageButton powerOnBtn = (ImageButton) view1
                .findViewById(R.id.power_on_btn);
        super.setAlpha(powerOnBtn, enSet);

        ImageButton backHome = (ImageButton) view1
                .findViewById(R.id.zq_tv_home_btn);
        super.setAlpha(backHome, enSet);

        ImageButton channel_prev_btn = (ImageButton) view1
                .findViewById(R.id.tv_channel_prev_btn);
        super.setAlpha(channel_prev_btn, enSet);

        ImageButton channel_next_btn = (ImageButton) view1
                .findViewById(R.id.tv_channel_next_btn);
        super.setAlpha(channel_next_btn, enSet);

        ImageButton sound_weaken_btn = (ImageButton) view1
                .findViewById(R.id.tv_sound_reduced_btn);
        super.setAlpha(sound_weaken_btn, enSet);

        ImageButton sound_enhance_btn = (ImageButton) view1
                .findViewById(R.id.tv_sound_add_btn);
        super.setAlpha(sound_enhance_btn, enSet);

        ImageButton tv_ok_btn = (ImageButton) view1
                .findViewById(R.id.tv_ok_btn);
        super.setAlpha(tv_ok_btn, enSet);

        ImageButton tv_sound_reduced_btn = (ImageButton) view1
                .findViewById(R.id.sound_weaken_btn);
        super.setAlpha(tv_sound_reduced_btn, enSet);

        ImageButton tv_sound_add_btn = (ImageButton) view1
                .findViewById(R.id.sound_enhance_btn);
        super.setAlpha(tv_sound_add_btn, enSet);

        // channel_prev_btn and channel_next_btn appear in both layouts; each lookup is done on
        // view1 or view2, so it finds the copy on that page.
        ImageButton channel_prev_btn1 = (ImageButton) view1
                .findViewById(R.id.channel_prev_btn);
        super.setAlpha(channel_prev_btn1, enSet);

        ImageButton channel_next_btn1 = (ImageButton) view1
                .findViewById(R.id.channel_next_btn);
        super.setAlpha(channel_next_btn1, enSet);

        ImageButton pause_btn = (ImageButton) view1
                .findViewById(R.id.public_pause_btn);
        super.setAlpha(pause_btn, enSet);

        ImageButton play_btn = (ImageButton) view1
                .findViewById(R.id.public_play_btn);
        super.setAlpha(play_btn, enSet);

        ImageButton public_return_btn = (ImageButton) view1
                .findViewById(R.id.public_return_btn);
        super.setAlpha(public_return_btn, enSet);

        ImageButton sound_off_btn = (ImageButton) view1
                .findViewById(R.id.sound_off_btn);
        super.setAlpha(sound_off_btn, enSet);

        /**
         * viewPager2内的控件的alpha设置回复
         * */

        ImageButton number_1 = (ImageButton) view2
                .findViewById(R.id.number_1);
        super.setAlpha(number_1, enSet);

        ImageButton number_2 = (ImageButton) view2
                .findViewById(R.id.number_2);
        super.setAlpha(number_2, enSet);

        ImageButton number_3 = (ImageButton) view2
                .findViewById(R.id.number_3);
        super.setAlpha(number_3, enSet);

        ImageButton number_4 = (ImageButton) view2
                .findViewById(R.id.number_4);
        super.setAlpha(number_4, enSet);

        ImageButton number_5 = (ImageButton) view2
                .findViewById(R.id.number_5);
        super.setAlpha(number_5, enSet);

        ImageButton number_6 = (ImageButton) view2
                .findViewById(R.id.number_6);
        super.setAlpha(number_6, enSet);

        ImageButton number_7 = (ImageButton) view2
                .findViewById(R.id.number_7);
        super.setAlpha(number_7, enSet);

        ImageButton number_8 = (ImageButton) view2
                .findViewById(R.id.number_8);
        super.setAlpha(number_8, enSet);

        ImageButton number_9 = (ImageButton) view2
                .findViewById(R.id.number_9);
        super.setAlpha(number_9, enSet);

        // This finds the keypad's own channel_prev_btn in view2, separate from the one handled
        // above in view1.
        ImageButton channel_prev_btn2 = (ImageButton) view2
                .findViewById(R.id.channel_prev_btn);
        super.setAlpha(channel_prev_btn2, enSet);

        ImageButton number_0 = (ImageButton) view2
                .findViewById(R.id.number_0);
        super.setAlpha(number_0, enSet);

        ImageButton channel_next_btn2 = (ImageButton) view2
                .findViewById(R.id.channel_next_btn);
        super.setAlpha(channel_next_btn2, enSet);

    }

    /**
     * A tap on a radio button moves the pager to the matching page; other ids are ignored.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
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
     * Mirrors page changes back to the radio group; only onPageSelected acts.
     */
    public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    // The call checks the radio button, which fires checkedChangeListener. That
                    // listener then asks for the page already shown, which ends the round trip
                    // between the two listeners.
                    radio_tv_main.performClick();

                    break;
                case 1:
                    radio_tv_nums.performClick();

                    break;
                default:
                    break;
            }

        }

    }
}
