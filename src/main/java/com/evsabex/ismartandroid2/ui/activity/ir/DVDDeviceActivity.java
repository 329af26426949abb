/*
 * Shows a DVD remote whose buttons sit on a single ViewPager page, with a popup that offers brand
 * selection or manual learning for the device. onCreate calls cloudsStudy after createIRView; it
 * reads this device's saved cloud flag from the CONFIG preferences and builds the popup. onClick
 * then drives the popup, switches learning mode on and off, and dims the button set through
 * setAlpha. Long presses on the listed keys go to the base class IR handler. A hidden radio group
 * and a page listener keep the pager and radio buttons in step.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ViewPagerAdapter;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;

import java.util.ArrayList;

public class DVDDeviceActivity extends IRDeviceBaseActivity implements View.OnLongClickListener, View.OnClickListener {
    private RadioButton radio_tv_main;
    private RadioButton radio_tv_nums;
    private ViewPager viewPager;
    /**
     * view1 is the main button page; setAlpha looks up its buttons there.
     */
    private View view1, view2;

    private LinearLayout linNotif;

    /**
     * Title that is set back to the device name when learning ends.
     */
    private TextView mainTitle;

    private SharedPreferences sharedPreferences;
    /**
     * Preferences key for this device's cloud flag: the device address followed by "cloud".
     */
    private String spfString;
    private PopupWindow popupWindow;
    private View popLayout;
    private TextView brandSelectButton;
    private TextView manualBtn;
    private TextView popLocation;
    private Button popBtn;
    /**
     * Screen x for the popup, chosen so its right side sits 10 px in from the screen edge.
     */
    private int popupX;
    /**
     * Device type from deviceModel, passed to BrandActivity as "deviceType".
     */
    private int devicetype;
    /**
     * Maps each radio choice to a pager page: main is page 0 and numbers is page 1.
     * PageOnPageChangeListener does the reverse.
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
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_dvd);

        createIRView();
        // cloudsStudy reads deviceModel's address and binds popBtn and pop_location from the
        // content view set just above.
        cloudsStudy();
        devicetype = deviceModel.getDevicetype();

        mainTitle = (TextView) findViewById(R.id.mainTitle);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radio_tv_main = (RadioButton) findViewById(R.id.radio_tv_main);
        radio_tv_nums = (RadioButton) findViewById(R.id.radio_tv_nums);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        // The radio group is wired to the pager but kept hidden.
        radioGroup.setVisibility(View.GONE);
        LayoutInflater mLi = LayoutInflater.from(this);
        view1 = mLi.inflate(R.layout.dvd_device_mian_layout, null);
        view2 = mLi.inflate(R.layout.device_dvd_nums_fragment_content, null);
        // Only view1 is added, so the pager has one page.
        ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.setOnPageChangeListener(new PageOnPageChangeListener());

        linNotif = (LinearLayout) findViewById(R.id.learning_notificationLayout);
        // mNotificationView and mLoadingView are base class fields, set here from this layout.
        mNotificationView = findViewById(R.id.notificationLayout);
        mLoadingView = findViewById(R.id.loading);

    }

    @Override
    public boolean onLongClick(View key) {

        // Each listed key is passed to the base IR click handler, and the press is consumed by
        // returning true. Any other view returns false, so its long press is left unconsumed.
        // Because the tag's toString is called first, every listed key needs a non-null tag.
        switch (key.getId()) {
            case R.id.power_on_btn:
            case R.id.public_return_btn:
            case R.id.sound_off_btn:
            case R.id.dvd_play_btn_a:
            case R.id. dvd_rewind_btn_a:
            case R.id. dvd_fastforward_btn_a:
            case R.id.dvd_open_btn_a:
            case R.id.dvd_stop_btn_a:
            case R.id.public_menu_btn:
            case R.id.public_effect_btn:
            case R.id.public_setting_btn:
            case R.id.dvd_sound_btn_weaken_a :
            case R.id.dvd_sound_btn_enhance_a:
            case R.id.dvd_prev_btn_a:
            case R.id.dvd_next_btn_a:
            case R.id.number_1:
            case R.id.number_2:
            case R.id.number_3:
            case R.id.number_4:
            case R.id.number_5:
            case R.id.number_6:
            case R.id.number_7:
            case R.id.number_8:
            case R.id.number_9:
            case R.id.number_0:
                String keyStr = key.getTag().toString();
                super.irbtnClickListener(key);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The popup is closed before super.onDestroy so it does not outlive the activity's window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        radio_tv_main = null;
        radio_tv_nums = null;
        viewPager = null;
    }

    /**
     * Selecting page 0 or 1 clicks the matching radio button, which through checkedChangeListener
     * points the pager at that same page.
     */
    public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int id) {
            switch (id) {
                case 0:
                    radio_tv_main.performClick();
                    break;
                case 1:
                    radio_tv_nums.performClick();
                    break;
            }
        }

    }

    private void cloudsStudy() {
        // Preferences are opened once and kept in the field.
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE); // Local key-value pair file control

        }
        popBtn = (Button) findViewById(R.id.popBtn);
        popLocation = (TextView) this.findViewById(R.id.pop_location);
        popLocation.setOnClickListener(this);
        // Example: address "A1" gives the key "A1cloud". A device with no stored value counts as
        // cloud-enabled, since the default is true.
        spfString = deviceModel.getAddr() + "cloud";
        cloudsStudy = sharedPreferences.getBoolean(spfString, true); // get state of cloud
        // The background is fully decoded to read its width, then recycled. popupX is screen width
        // minus that width minus 10; for example, 720 - 200 - 10 = 510.
        Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.zq_equipment_bg_1);
        int popupWidth = mBitmap.getWidth();
        int width = getResources().getDisplayMetrics().widthPixels;
        popupX = width - popupWidth - 10;
        mBitmap.recycle();

        popBtn.setOnClickListener(this);

        // The popup is built once per instance.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popLayout = inflater.inflate(R.layout.cloud_study_pop_window, null);
            brandSelectButton = (TextView) popLayout.findViewById(R.id.radio_brand_select);
            manualBtn = (TextView) popLayout.findViewById(R.id.radio_manual);

            brandSelectButton.setOnClickListener(this);
            manualBtn.setOnClickListener(this);

            // The final true makes the popup focusable; the empty BitmapDrawable background lets
            // the outside-touch setting dismiss it.
            popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.scaleStyle);
            popupWindow.setOutsideTouchable(true);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });

        }

    }

    /**
     * Toggles the popup: shows it at popupX, level with pop_location on screen, or dismisses it if
     * it is already showing.
     */
    private void showPopWindown() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                int[] location = new int[2];
                popLocation.getLocationOnScreen(location);
                popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, this.popupX, location[1]);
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
            // Ends learning: popBtn comes back, pop_location hides, the banner closes, the title
            // returns to the device name and the buttons regain full alpha.
            case R.id.pop_location:
                learingModel = false;
                popBtn.setVisibility(View.VISIBLE);
                popLocation.setVisibility(View.INVISIBLE);
                popupWindow.dismiss();
                AnimationsUtils.hideNotification(linNotif);
                mainTitle.setText(deviceModel.getName());
                setAlpha(false);
                break;
            // Brand selection needs an IR remote in the room (isIrmote). It opens BrandActivity
            // with request code 1, passing the device type plus this activity's own extras;
            // otherwise it shows a toast. The popup closes in both cases.
            case R.id.radio_brand_select:
                if (isIrmote == true) {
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
            // Manual learning: sets the base learning flag, swaps popBtn for pop_location so a tap
            // there can end learning, shows the banner and dims the buttons.
            case R.id.radio_manual:
                learingModel = true;
                popBtn.setVisibility(View.GONE);
                popLocation.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                AnimationsUtils.showNotification(linNotif, -1.0f, 0f, true);
                setAlpha(true);
                break;

        }
    }

    /**
     * Applies the base class dimming (enSet true) or restore (false) to a fixed list of buttons
     * looked up in view1. Buttons not in this list keep their current look.
     */
    private void setAlpha(boolean enSet) {
        CustomButton power_on_btn = (CustomButton) view1.findViewById(R.id.power_on_btn);
        super.setAlpha(power_on_btn, enSet);

        CustomButton in_out_dvd = (CustomButton) view1.findViewById(R.id.in_out_dvd);
        super.setAlpha(in_out_dvd, enSet);

        ImageButton tv_ok_btn = (ImageButton) view1.findViewById(R.id.tv_ok_btn) ;
        super.setAlpha(tv_ok_btn, enSet);

        ImageButton tv_sound_reduced_btn = (ImageButton) view1.findViewById(R.id.tv_sound_reduced_btn) ;
        super.setAlpha(tv_sound_reduced_btn, enSet);

        ImageButton tv_sound_add_btn = (ImageButton) view1.findViewById(R.id.tv_sound_add_btn) ;
        super.setAlpha(tv_sound_add_btn, enSet);

        ImageButton tv_channel_prev_btn = (ImageButton) view1.findViewById(R.id.tv_channel_prev_btn) ;
        super.setAlpha(tv_channel_prev_btn, enSet);

        ImageButton tv_channel_next_btn = (ImageButton) view1.findViewById(R.id.tv_channel_next_btn) ;
        super.setAlpha(tv_channel_next_btn, enSet);

        ImageButton public_menu_btn = (ImageButton) view1.findViewById(R.id.public_menu_btn) ;
        super.setAlpha(public_menu_btn, enSet);

        ImageButton public_effect_btn = (ImageButton) view1.findViewById(R.id.public_effect_btn) ;
        super.setAlpha(public_effect_btn, enSet);

        ImageButton public_setting_btn = (ImageButton) view1.findViewById(R.id.public_setting_btn) ;
        super.setAlpha(public_setting_btn, enSet);

        ImageButton public_return_btn = (ImageButton) view1.findViewById(R.id.public_return_btn) ;
        super.setAlpha(public_return_btn, enSet);

        ImageButton dvd_pause = (ImageButton) view1.findViewById(R.id.dvd_pause) ;
        super.setAlpha(dvd_pause, enSet);

        ImageButton dvd_start = (ImageButton) view1.findViewById(R.id.dvd_start) ;
        super.setAlpha(dvd_start, enSet);

        ImageButton dvd_stop = (ImageButton) view1.findViewById(R.id.dvd_stop) ;
        super.setAlpha(dvd_stop, enSet);

        ImageButton sound_off_btn = (ImageButton) view1.findViewById(R.id.sound_off_btn) ;
        super.setAlpha(sound_off_btn, enSet);

        ImageButton dvd_sound_btn_weaken_a = (ImageButton) view1.findViewById(R.id.dvd_sound_btn_weaken_a) ;
        super.setAlpha(dvd_sound_btn_weaken_a, enSet);

        ImageButton dvd_sound_btn_enhance_a = (ImageButton) view1.findViewById(R.id.dvd_sound_btn_enhance_a) ;
        super.setAlpha(dvd_sound_btn_enhance_a, enSet);

        ImageButton dvd_prev_btn_a = (ImageButton) view1.findViewById(R.id.dvd_prev_btn_a) ;
        super.setAlpha(dvd_prev_btn_a, enSet);

        ImageButton dvd_next_btn_a = (ImageButton) view1.findViewById(R.id.dvd_next_btn_a) ;
        super.setAlpha(dvd_next_btn_a, enSet);
    }
}
