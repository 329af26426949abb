/*
 * Shows and drives one sliding-window device, built from the "deviceinfo" and "gateway" extras,
 * and lists its scheduled moves. onCreate builds the device, registers this activity as its
 * listener and syncs its time. onResume and onStop start and stop status reporting. Each status
 * callback is moved onto the UI thread by callbackSet, which updates the signal icon, seek bar and
 * both window views, and parses the device's timer records into timeList for the adapter. The
 * isUserTouch flag means only the user's drags send a new location to the device, not progress set
 * from a status.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.WindowSliding;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.WindowSlidingStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.ProgressPopupWindow;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widge.TranslationView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WindowSlidingActivity extends BaseActivity implements DeviceListener<WindowSlidingStatus> {

    private static final String TAG = WindowSlidingActivity.class.getSimpleName();

    /**
     * Read from the extras in onCreate; every view setup and the timing button rely on it being
     * present.
     */
    protected Device deviceModel;
    private WindowSliding windowSlidingDevice;

    private TranslationView leftImageView;
    private TranslationView rightImageView;
    private SeekBar seekBar;
    private ListView listView;
    private TimmingAdapter adapter;
    private List<WindowTime> timeList = new ArrayList<WindowTime>();

    private iSmartApplication isapp;
    private byte[] alertTimmingcloth;

    public ImageView imgSignal;
    private LinearLayout notificationLy;
    private String gateway;

    private boolean isUserTouch = false;
    private ProgressPopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_window_sliding_layout);

        // With no extras, nothing is built and initView never runs, so the lifecycle methods below
        // must check windowSlidingDevice for null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isapp = (iSmartApplication) getApplication();
            deviceModel = (Device) bundle.getSerializable("deviceinfo");
            gateway = bundle.getString("gateway");
            windowSlidingDevice = (WindowSliding) DeviceFactory.buildDevice(deviceModel, gateway);
            windowSlidingDevice.setListener(this);
            // The listener is set before synTime and before startStatus in onResume, so no status
            // callback is missed.
            windowSlidingDevice.synTime();
            initView();
        }
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        TextView mainTileTV = (TextView) findViewById(R.id.mainTitle);
        mainTileTV.setText(deviceModel.getName());
        Button rightBtn = (Button) findViewById(R.id.timingBtn);
        rightBtn.setText(R.string.timing);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        backBtn.setOnClickListener(onClickListener);
        rightBtn.setOnClickListener(onClickListener);
        leftImageView = (TranslationView) findViewById(R.id.window_sliding_left_imageview);
        rightImageView = (TranslationView) findViewById(R.id.window_sliding_right_imageview);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        listView = (ListView) findViewById(R.id.time_show_listview);
        leftImageView.setDirection(true);
        rightImageView.setDirection(false);

        // Two device types change the animation: the "Trans" type turns off the right panel's own
        // animation, and the "Chain" type makes both panels rotate instead of slide.
        if (deviceModel.getRctype().equals("TransWindowSlidingDev_v1")) {
            rightImageView.setOwnAnimation(false);
        }
        if (deviceModel.getRctype().equals("ChainWindowSlidingDev_v1")) {
            leftImageView.setAnimationStytle(TranslationView.AnimationStytle.rotation);
            rightImageView.setAnimationStytle(TranslationView.AnimationStytle.rotation);
        }

        // The same adapter is kept if initView runs again, so the list keeps its data.
        if (adapter == null) {
            adapter = new TimmingAdapter();
        }
        listView.setAdapter(adapter);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
                case R.id.timingBtn:
                    Intent intent = new Intent(WindowSlidingActivity.this, CurtainTimmingActivity.class);
                    // The timing screen gets the same extras, so it addresses the same device and
                    // gateway.
                    Bundle bundle = getIntent().getExtras();
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Status reporting runs only while the screen is visible: it starts here and stops in
        // onStop.
        if (windowSlidingDevice != null) {
            windowSlidingDevice.startStatus();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (windowSlidingDevice != null) {
            windowSlidingDevice.stopStatus();
        }
    }

    @Override
    public void onSuccess(WindowSlidingStatus windowSlidingStatus) {
        GLog.i(TAG, "----onSuccess-----getLocation:" + windowSlidingStatus.getLocation());
        GLog.i(TAG, "----onSuccess-----getDestLocation:" + windowSlidingStatus.getDestLocation());
        callbackSet(true, windowSlidingStatus);
    }

    @Override
    public void onFail(WindowSlidingStatus windowSlidingStatus) {
        GLog.i(TAG, "----onFail-----");
        callbackSet(false, windowSlidingStatus);
    }

    /**
     * Device callbacks may arrive off the main thread, so every view change is posted with
     * runOnUiThread.
     */
    private void callbackSet(final boolean isOk, final WindowSlidingStatus status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOk) {
                    imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal()));
                    hideNotification();
                    // The destination location is shown, not the current one. setProgress here
                    // fires onProgressChanged, but isUserTouch is false, so no command goes back
                    // to the device.
                    seekBar.setProgress(status.getDestLocation());
                    leftImageView.setProgress(status.getDestLocation());
                    rightImageView.setProgress(status.getDestLocation());
                    byte[] arr = status.getData();
                    // An empty or missing data array leaves the old timer list in place. Otherwise
                    // the bytes after the first four are copied out and parsed as 8-byte records.
                    if (arr != null && arr.length > 0) {
                        alertTimmingcloth = new byte[arr.length - 4];
                        System.arraycopy(arr, 4, alertTimmingcloth, 0, arr.length - 4);
                        getTimeList(alertTimmingcloth);
                        // The adapter gets the same list object that getTimeList clears and
                        // refills, so notifyDataSetChanged is enough to redraw it.
                        adapter.setAlertTimming(timeList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    imgSignal.setImageResource(ImageUtil.signalDrawble(0));
                    showNotification(-1, 0, true);
                }
            }
        });
    }

    // Each record is 8 bytes: location at 1, repeat flag at 2, weekly mask at 3, timestamp in seconds at 4..7
    private void getTimeList(byte[] alertTimming) {
        if (timeList.size() > 0)
            timeList.clear();
        // The record count comes from the field set just before this call, which is the same array
        // passed in. Any trailing bytes short of a full record are ignored.
        int count = alertTimmingcloth.length / 8;
        for (int index = 0; index < count; index++) {
            WindowTime time = new WindowTime();
            byte[] arr = new byte[4];
            System.arraycopy(alertTimming, index * 8 + 4, arr, 0, 4);
            long timeStr = ConvertUtils.byteToInt2(arr);
            GLog.v("LZP", "time:" + timeStr);
            // The seconds are multiplied by 1000 to get milliseconds. getHours and getMinutes read
            // them in the default time zone, and values below 10 are zero-padded, so 7 becomes
            // "07".
            Date date = new Date(timeStr * 1000);
            time.hour = date.getHours() > 9 ? ("" + date.getHours()) : ("0" + date.getHours());
            time.min = date.getMinutes() > 9 ? ("" + date.getMinutes()) : ("0" + date.getMinutes());
            // The stored byte is turned around into an open percentage, so a byte of 30 gives a
            // location of 70 and a byte of 100 gives 0.
            time.location = 100 - alertTimming[index * 8 + 1];
            byte isRepeat = alertTimming[index * 8 + 2];
            if (isRepeat == 0) {
                time.isRepeat = false;
            } else {
                time.isRepeat = true;
            }
            GLog.v("LZP", alertTimming[index * 8] + " " + alertTimming[index * 8 + 2] + "" + alertTimming[index * 8 + 3] + "" + alertTimming[index * 8 + 4]);
            byte weekly = alertTimming[index * 8 + 3];
            time.weekly = TimeUtil.getWeeklyInfo(this, isRepeat, weekly);
            // Only records whose repeat byte is nonzero are listed; records with a zero flag are
            // parsed and then dropped.
            if (time.isRepeat)
                timeList.add(time);
        }
    }

    private class WindowTime {
        public String hour;
        public String min;
        public int location;
        public boolean isRepeat;
        public String weekly;
    }

    /**
     * Rows for the parsed timer records. Until setAlertTimming is called, the list is null and
     * getCount returns 0.
     */
    private class TimmingAdapter extends BaseAdapter {
        private List<WindowTime> timeList;

        public void setAlertTimming(List<WindowTime> timeList) {
            this.timeList = timeList;
        }

        @Override
        public int getCount() {
            return timeList != null ? timeList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // New row views are inflated only when none can be reused. The holder kept in the
                // tag saves the findViewById lookups on recycled rows.
                convertView = LayoutInflater.from(WindowSlidingActivity.this).inflate(R.layout.curtain_timming_item, null);
                holder.item = (LinearLayout) convertView.findViewById(R.id.layout_curtain_item);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.weekly = (TextView) convertView.findViewById(R.id.weekly);
                holder.locationProgress = (TextView) convertView.findViewById(R.id.progress_cloth);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_cloth);
                holder.mySwitch = (Switch) convertView.findViewById(R.id.vibratorBtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WindowTime windowTime = timeList.get(position);
            holder.time.setText(windowTime.hour + ":" + windowTime.min);
            // The typeface is loaded from the asset again for every row that is bound.
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "BebasNeue.otf");
            holder.time.setTypeface(typeFace);
            holder.progressBar.setProgress(windowTime.location);
            // The switch in the shared item layout is hidden, since these rows only display
            // schedules.
            holder.mySwitch.setVisibility(View.INVISIBLE);
            holder.weekly.setText(windowTime.weekly);
            // A location of 0 is shown as closed. Any other value is shown as open with its
            // percentage, for example 70 shows as open 70%.
            if (windowTime.location == 0) {
                holder.locationProgress.setText("(" + getString(R.string.close) + ")");
            } else {
                holder.locationProgress.setText("(" + getString(R.string.open) + windowTime.location + "%)");
            }
            holder.locationProgress.setVisibility(View.VISIBLE);
            return convertView;
        }

        private class ViewHolder {
            LinearLayout item;
            TextView time;
            TextView locationProgress;
            ProgressBar progressBar;
            Switch mySwitch;
            TextView weekly;
        }
    }

    private void showNotification(float fromYValue, float toYValue, boolean show) {
        // Visibility 0 is VISIBLE and 8 is GONE. The early return stops the slide from replaying
        // when the bar is already in the wanted state.
        if ((show && notificationLy.getVisibility() == 0) || (!show && notificationLy.getVisibility() == 8)) {
            return;
        }
        // The Y values are fractions of the bar's own height. Showing uses -1 to 0, so the bar
        // slides down from one height above; hiding uses 0 to -1 and slides it back up over 1000
        // ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF, toYValue);
        translateAnimation.setDuration(1000);
        translateAnimation.initialize(2, 2, 30, 30);
        notificationLy.startAnimation(translateAnimation);
        if (show) {
            notificationLy.setVisibility(View.VISIBLE);
        } else {
            notificationLy.setVisibility(View.GONE);
        }
    }

    /**
     * Called on every successful status, but it only animates while the bar is visible.
     */
    private void hideNotification() {
        if (notificationLy.getVisibility() == 0) {
            showNotification(0, -1, false);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags between onStartTrackingTouch and onStopTrackingTouch get here, so
            // progress set from a device status never loops back as a command.
            if (isUserTouch) {
                if (popupWindow == null) {
                    popupWindow = new ProgressPopupWindow(WindowSlidingActivity.this);
                }
                if (Build.VERSION.SDK_INT >= 16) {
                    Rect bounds = seekBar.getThumb().getBounds();
                    Rect rectf = bounds;
                    // The x position is the thumb's center plus half its width, which is its right
                    // edge. Bounds from 100 to 140 give width 40, center 120 and x = 140.
                    int left = rectf.right - rectf.left;
                    int x = rectf.centerX() + left / 2;
                    popupWindow.show(seekBar, x, progress, 300);
                } else {
                    popupWindow.show(seekBar, progress, 300);
                }
                leftImageView.setProgress(progress);
                rightImageView.setProgress(progress);
                // A location command is sent for every progress step during the drag, not only
                // when the drag is released.
                windowSlidingDevice.setLocation(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Both touch edges vibrate, so the start and end of a drag give feedback.
            isUserTouch = true;
            InteractionUtils.vibrator(WindowSlidingActivity.this.getApplicationContext());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouch = false;
            InteractionUtils.vibrator(WindowSlidingActivity.this.getApplicationContext());
        }
    };

    @Override
    protected void onDestroy() {
        // Only the default teardown runs here; status reporting was already stopped in onStop.
        super.onDestroy();
    }

}
