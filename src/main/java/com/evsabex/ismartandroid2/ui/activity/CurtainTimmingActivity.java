/*
 * Shows the timers of one or two curtain devices as swipeable lists, one ListView page per device.
 * Each successful Status response is split into a 4-byte head and a body of 8-byte timer records,
 * stored per device, and pushed to the adapter of the visible page. The radio group and the
 * ViewPager keep each other in step through currentPage, which also decides which stored arrays a
 * row's switch or click uses. Toggling a switch rebuilds head plus body with one byte changed and
 * sends it through sendCurtainTimerCMD, while clicking a row opens CurtainTimmingEditActivity with
 * the same arrays.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ViewPagerAdapter;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import java.util.ArrayList;
import java.util.Date;

public class CurtainTimmingActivity extends CurtainDeviceActivity implements View.OnClickListener, DeviceListener<Status> {
    /**
     * These values are compared both with what isCurrentDevice returns and with currentPage, so
     * they double as page indices; -1 from isCurrentDevice means the response is not for this
     * screen.
     */
    private static final int FIRST_ELEC = 0;
    private static final int SECOND_ELEC = 1;
    /**
     * Holds 0 or 1 and is written by both the radio listener and the page listener. onSuccess
     * reads it to decide whether to refresh, and the row handlers read it to pick the cloth or sha
     * arrays.
     */
    private int currentPage = 0;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private RadioButton radio_tv_main, radio_tv_nums;
    private ProgressBar progressBar;
    private TextView notification;
    private LinearLayout notificationLy;
    private CurtainTimmingAdapter adapter, adapterSha;
    /**
     * Each array stays null until the first successful response for its device. The head holds the
     * first 4 bytes of the data and the timing array holds the rest.
     */
    private byte[] alertTimmingcloth, alertTimmingsha, headInfoCloth, headInfoSha;
    /**
     * Set by onSuccess and cleared by onFail for the matching device, then used to decide whether
     * the notification bar is shown or hidden.
     */
    private boolean isConnectedCloth = false, isConnectedSha = false;
    public ImageView imgSignal;

    /**
     * Selecting a tab moves the pager, rebinds that page's adapter to its stored data and shows
     * the progress bar while the data is still null.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_tv_main:
                    currentPage = 0;
                    viewPager.setCurrentItem(0);
                    adapter.setAlertTimming(alertTimmingcloth);
                    adapter.notifyDataSetChanged();
                    if (alertTimmingcloth == null) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                case R.id.radio_tv_nums:
                    currentPage = 1;
                    viewPager.setCurrentItem(1);
                    adapterSha.setAlertTimming(alertTimmingsha);
                    adapterSha.notifyDataSetChanged();
                    if (alertTimmingsha == null) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_timming);
        ImageButton back = (ImageButton) findViewById(R.id.backBtn);
        back.setOnClickListener(this);
        TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
        mainTitle.setText(R.string.timing);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        notification = (TextView) findViewById(R.id.notification);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radio_tv_main = (RadioButton) findViewById(R.id.radio_tv_main);
        radio_tv_nums = (RadioButton) findViewById(R.id.radio_tv_nums);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner stays visible until data for the displayed device arrives.
        progressBar.setVisibility(View.VISIBLE);
        ListView listViewCloth = new ListView(this);
        ListView listViewSha = new ListView(this);
        adapter = new CurtainTimmingAdapter();
        adapterSha = new CurtainTimmingAdapter();
        listViewCloth.setAdapter(adapter);
        listViewSha.setAdapter(adapterSha);
        ArrayList<View> list = new ArrayList<>();
        list.add(listViewCloth);
        // A second page and the radio group are added only when addressTemp has more than one
        // "&"-separated part, for example "a&b" gives two parts and two pages. Otherwise the pager
        // holds just the cloth list.
        if (addressTemp.split("&").length > 1) {
            radioGroup.setVisibility(View.VISIBLE);
            list.add(listViewSha);
        }
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(list);
        viewPager.setAdapter(pagerAdapter);//设置Adapter
        viewPager.setOnPageChangeListener(new PageOnPageChangeListener());//页卡切换监听
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        // onSuccess and onFail wrap their work in runOnUiThread so views are touched on the UI
        // thread whichever thread delivers the response.
        deviceOne.setListener(this);
        if (deviceTwo != null) {
            deviceTwo.setListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * Passing true hides the notification bar and passing false shows it.
     */
    private void callbackSet(boolean ret) {
        if (ret) {
            AnimationsUtils.hideNotification(notificationLy);
        } else {
            AnimationsUtils.showNotification(notificationLy, -1, 0, true);
        }
    }

    @Override
    public void onSuccess(final Status obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A result of 0 or 1 selects which device's arrays are replaced; -1 drops the
                // response.
                int number = isCurrentDevice(obj);
                if (number == -1) return;
                byte[] arr = obj.getData();
                if (number == FIRST_ELEC) {
                    GLog.v("LZP", "FIRST_ELEC");
                    isConnectedCloth = true;
                    // The data must be at least 4 bytes long for these copies. For example, 20
                    // bytes give a 4-byte head and a 16-byte body, which is two 8-byte records.
                    headInfoCloth = new byte[4];
                    System.arraycopy(arr, 0, headInfoCloth, 0, 4);
                    alertTimmingcloth = new byte[arr.length - 4];
                    System.arraycopy(arr, 4, alertTimmingcloth, 0, (arr.length - 4));
                    // Only the visible page is rebound here; the other page picks up its new array
                    // when its tab is next selected.
                    if (currentPage == FIRST_ELEC) {
                        adapter.setAlertTimming(alertTimmingcloth);
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                } else if (number == SECOND_ELEC) {
                    GLog.v("LZP", "SECOND_ELEC");
                    isConnectedSha = true;
                    headInfoSha = new byte[4];
                    System.arraycopy(arr, 0, headInfoSha, 0, 4);
                    alertTimmingsha = new byte[arr.length - 4];
                    System.arraycopy(arr, 4, alertTimmingsha, 0, (arr.length - 4));
                    if (currentPage == SECOND_ELEC) {
                        adapterSha.setAlertTimming(alertTimmingsha);
                        adapterSha.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // The warning is hidden only after every device of this screen has reported successfully.
                if (isConnectedCloth && (isConnectedSha || deviceTwo == null)) {
                    callbackSet(true);
                }
            }
        });
    }

    @Override
    public void onFail(final Status obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the flag of the failing device is cleared before the notification is
                // rebuilt.
                int number = isCurrentDevice(obj);
                if (number == -1) return;
                if (number == FIRST_ELEC) {
                    isConnectedCloth = false;
                } else if (number == SECOND_ELEC) {
                    isConnectedSha = false;
                }
                if (!(isConnectedCloth && isConnectedSha)) {
                    callbackSet(false);
                    // The prefix names the curtain only when exactly one flag is false. Cloth down
                    // with sha up gives the cloth string, sha down with cloth up gives the sha
                    // string, and both down leaves the prefix empty, so only the tip is shown.
                    // Spaces are removed from the name.
                    String text = "";
                    if (!isConnectedCloth && isConnectedSha) {
                        text = getResources().getString(R.string.curtain_cloth_string).replace(" ", "");
                    } else if (!isConnectedSha && isConnectedCloth) {
                        text = getResources().getString(R.string.curtain_sha_string).replace(" ", "");
                    }
                    notification.setText(text + getResources().getString(R.string.notification_tip));
                }
            }
        });
    }

    /**
     * 页卡切换监听
     */
    public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * performClick checks the matching radio button, so the group's listener moves to the same
         * page and rebinds its adapter and progress bar.
         */
        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:
                    currentPage = FIRST_ELEC;
                    radio_tv_main.performClick();
                    break;
                case 1:
                    currentPage = SECOND_ELEC;
                    radio_tv_nums.performClick();
                    break;
            }
        }
    }


    /**
     * Binds one row per 8-byte record. As read here, byte 1 is the position, byte 2 is the on/off
     * key, byte 3 is a count passed to getWeeklyInfo and bytes 4–7 are the time.
     */
    private class CurtainTimmingAdapter extends BaseAdapter {
        private byte[] alertTimming;

        public void setAlertTimming(byte[] alertTimming) {
            this.alertTimming = alertTimming;
        }

        @Override
        public int getCount() {
            // Integer division drops trailing bytes, so 16 bytes give 2 rows and 20 bytes also
            // give 2.
            return alertTimming != null ? alertTimming.length / 8 : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View reusedView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (reusedView == null) {
                viewHolder = new ViewHolder();
                reusedView = LayoutInflater.from(CurtainTimmingActivity.this).inflate(R.layout.curtain_timming_item, null);
                viewHolder.item = (LinearLayout) reusedView.findViewById(R.id.layout_curtain_item);
                viewHolder.time = (TextView) reusedView.findViewById(R.id.time);
                viewHolder.weekly = (TextView) reusedView.findViewById(R.id.weekly);
                viewHolder.locationProgress = (TextView) reusedView.findViewById(R.id.progress_cloth);
                viewHolder.progressBar = (ProgressBar) reusedView.findViewById(R.id.progressbar_cloth);
                viewHolder.mySwitch = (Switch) reusedView.findViewById(R.id.vibratorBtn);
                reusedView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) reusedView.getTag();
            }
            byte[] time = new byte[4];
            // Bytes 4–7 of the record are converted to seconds by ConvertUtils.byteToInt2 and then
            // multiplied by 1000 for Date. Hours and minutes below 10 get a leading zero, so 7
            // hours and 5 minutes show as "07:05".
            System.arraycopy(alertTimming, i * 8 + 4, time, 0, 4);
            long _time = ConvertUtils.byteToInt2(time);
            GLog.v("LZP", "time:" + _time);
            Date date = new Date(_time * 1000);
            String hours = "";
            String minutes = "";
            if (date.getHours() > 9) {
                hours = (date.getHours() + "");
            } else {
                hours = "0" + (date.getHours() + "");
            }
            if (date.getMinutes() > 9) {
                minutes = (date.getMinutes() + "");
            } else {
                minutes = "0" + (date.getMinutes() + "");
            }
            viewHolder.time.setText(hours + ":" + minutes);
            Typeface typeFace = Typeface.createFromAsset(CurtainTimmingActivity.this.getAssets(), "BebasNeue.otf");
            viewHolder.time.setTypeface(typeFace);
            // For the ChainWindowSlidingDev_v1 and TransWindowSlidingDev_v1 rctypes the position
            // is inverted before display, so a stored 30 shows as 70.
            byte location = alertTimming[i * 8 + 1];
            if (deviceModel.getRctype().equals("ChainWindowSlidingDev_v1")
                    || deviceModel.getRctype().equals("TransWindowSlidingDev_v1")) {
                location = (byte)(100 - location);
            }
            viewHolder.progressBar.setProgress(location);
            viewHolder.progressBar.setVisibility(View.VISIBLE);

            byte key = alertTimming[i*8 + 2];
            // Any nonzero key, positive or negative, shows the switch as on.
            if (key == 0) {
                viewHolder.mySwitch.setChecked(false);
            } else {
                viewHolder.mySwitch.setChecked(true);
            }

            GLog.v("LZP", (int)alertTimming[i * 8] + " " + (int)alertTimming[i * 8 + 2] + (int)alertTimming[i * 8 + 3] + (int)alertTimming[i * 8 + 4]);
            byte count = alertTimming[i * 8 + 3];
            String weekly = getWeeklyInfo(key, count);
            viewHolder.weekly.setText(weekly);

            // The row index is stored in the tag and set again on every bind, because the views
            // are reused for different rows and the handler needs to know which record it belongs
            // to.
            viewHolder.mySwitch.setTag(i);
            viewHolder.mySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
               @Override
               public void onCheckedChanged(Switch switchView, boolean isChecked) {
                   int i = Integer.valueOf(switchView.getTag().toString());
                   GLog.v("LZP", "switchView:" + switchView.getTag() + " isChecked:" + isChecked);
                   byte[] timming_info = null;
                   // A fresh head-plus-body payload is built from the current page's stored
                   // arrays, so those arrays are not modified. The key of record i sits at i*8+4+2
                   // in the payload, for example offset 14 for row 1.
                   if (currentPage == FIRST_ELEC) {
                       timming_info = new byte[headInfoCloth.length + alertTimmingcloth.length];
                       System.arraycopy(headInfoCloth, 0, timming_info, 0, headInfoCloth.length);
                       System.arraycopy(alertTimmingcloth, 0, timming_info, 4, alertTimmingcloth.length);
                   } else {
                       timming_info = new byte[headInfoSha.length + alertTimmingsha.length];
                       System.arraycopy(headInfoSha, 0, timming_info, 0, headInfoSha.length);
                       System.arraycopy(alertTimmingsha, 0, timming_info, 4, alertTimmingsha.length);
                   }
                   // When the record's count byte is 0 or 1 the key is set to 1, and for any other
                   // count it is set to -1 (0xFF). Turning the switch off overrides this to 0.
                   if (alertTimming[i * 8 + 3] == 0 || alertTimming[i * 8 + 3] == 1) {
                       timming_info[i * 8 + 4 + 2] = 1;
                   } else {
                       timming_info[i * 8 + 4 + 2] = (byte)-1;
                   }
                   if (!isChecked) {
                       timming_info[i * 8 + 4 + 2] = 0;
                   }
                   // The page index doubles as the first argument to sendCurtainTimerCMD.
                   if (currentPage == FIRST_ELEC) {
                       sendCurtainTimerCMD(0, timming_info);
                   } else {
                       sendCurtainTimerCMD(1, timming_info);
                   }
               }
            });

            viewHolder.item.setTag(i);
            viewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The alert index passed on is 1-based, so row 0 opens alert 1.
                    int i = Integer.valueOf(v.getTag().toString()) + 1;
                    GLog.v("LZP", "onClick:" + i);
                    if (currentPage == FIRST_ELEC) {
                        Intent intent = new Intent(CurtainTimmingActivity.this, CurtainTimmingEditActivity.class);
                        // The extras this activity was started with are reused and extended with
                        // the curtain page, the alert index and the current page's arrays.
                        Bundle bundle = getIntent().getExtras();
                        bundle.putInt("curtain", currentPage);
                        bundle.putInt("alert", i);
                        bundle.putByteArray("alertTimming", alertTimmingcloth);
                        bundle.putByteArray("headInfo", headInfoCloth);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CurtainTimmingActivity.this, CurtainTimmingEditActivity.class);
                        Bundle bundle = getIntent().getExtras();
                        bundle.putInt("curtain", currentPage);
                        bundle.putInt("alert", i);
                        bundle.putByteArray("alertTimming", alertTimmingsha);
                        bundle.putByteArray("headInfo", headInfoSha);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            return reusedView;
        }

        /**
         * Holds the row's views, looked up once at inflation and stored in the view's tag.
         */
        private class ViewHolder {
            LinearLayout item;
            TextView time, weekly, locationProgress;
            ProgressBar progressBar;
            Switch mySwitch;
        }
    }
}
