/*
 * Drives a ceiling lamp from one screen by turning dial touches, button presses and popup choices
 * into 8-byte frames sent through the CellingLamp built in onCreate. Every frame has two header
 * bytes, a command in byte 2 or byte 4, two address bytes, and in byte 7 the low eight bits of the
 * sum of bytes 0 to 6. A short press sends once through the click path. Holding a button starts a
 * thread that has the UI thread build a frame with onLongPress through mHandle, then resends it
 * every 500 ms until release. The popup choices start a second thread that resends a fixed frame
 * in bursts each second until flag is cleared.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.CellingLamp;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.RadianSelfPointDownView;
import com.evsabex.ismartandroid2.ui.widge.RadianSelfPointView;
import com.tutk.Logger.Glog;

public class CellingLampSingleActivity extends BaseActivity implements View.OnTouchListener,
        View.OnLongClickListener, android.view.View.OnClickListener {
    private static final String TAG = "CellingLampSingleActivity";
    private iSmartApplication isapp;
    private Device deviceModel;
    private String address;
    private Button buttonNight;
    private Button buttonTime;
    private Button buttonOn;
    private Button buttonOff;
    private Button whiteButton;
    private Button yellowButton;
    private RadianSelfPointView warmTouch;
    private RadianSelfPointDownView whiteTouch;
    private CellingLamp mDev;
    /**
     * Lookup tables indexed by dial position: the warm dial reads warmArr (30 entries) and the
     * white dial reads whiteArr (31 entries), and each clamps indices past the end to the last
     * entry.
     */
    private byte[] whiteArr;
    private byte[] warmArr;
    private TextView popLocation;
    private View popLayout;
    private PopupWindow popupWindow;
    /**
     * Left edge of the popup in pixels, set once in onCreate from the screen width.
     */
    private int popupX;
    private Button popBtn;
    private FrameLayout celling_lamp_match_framelayout;
    /**
     * Pairing panel added to the match frame layout; it starts hidden, a popup choice shows it and
     * its back button hides it again.
     */
    private View view;
    private TextView cancleMatch;
    private TextView match;
    /**
     * True while a hold is in progress; ACTION_DOWN sets it, and release, cancel or onPause clear
     * it, which is the stop signal for the send thread.
     */
    private boolean longPressSendFlag = false;
    /**
     * Keeps the pairing thread looping; only onClick sets it true, and back and onPause clear it.
     */
    private boolean flag = false;
    /**
     * Frames per pairing burst: 1 or 5 depending on the popup choice, and 0 when idle.
     */
    private int times = 0;
    /**
     * Hold frame, written on the UI thread by onLongPress and read by the send thread; volatile so
     * the reader sees the new array, and null means not built yet.
     */
    private volatile byte[] byteArr;
    /**
     * Time of the last ACTION_DOWN in milliseconds, compared with timeUp to tell a tap from a
     * hold.
     */
    long timePress = 0;
    long timeUp = 0;
    /**
     * Button of the current hold, read by mHandle when the frame is built.
     */
    private View currentPressView;
    /**
     * Newest hold thread; an older thread sees it no longer matches this value and exits.
     */
    private volatile Thread sendThread;
    /**
     * Newest pairing thread; runSend loops only while it matches this value.
     */
    private volatile Thread pairThread;

    /**
     * Hold loop: waits 800 ms so a quick tap can end first, then on its first pass clears byteArr
     * and posts message 1 so the UI thread builds the frame. Until that frame appears the loop
     * keeps checking without sleeping; after that it sends the frame every 500 ms. It exits when
     * longPressSendFlag is cleared or a newer press replaces sendThread.
     */
    Runnable send = new Runnable() {
        // Shared by every thread running this runnable and reset at the end, so each hold triggers
        // one frame build.
        private boolean loadData = false;

        @Override
        public void run() {
            GLog.v("LZP", "Start!");
            try {
                Thread.sleep(800);
                while (longPressSendFlag && sendThread == Thread.currentThread()) {
                    GLog.v("LZP", "Start Sending!");
                    if(loadData != true) {
                        GLog.v("LZP", "Loading data!");
                        loadData = true;
                        byteArr = null;
                        mHandle.sendEmptyMessage(1);
                    }
                    if (byteArr != null) {
                        mDev.sendData(byteArr);
                        Thread.sleep(500);
                    }
                }
            }
            catch (Exception e) {
            }
            // Reset here, after a normal exit or an exception, so the next hold asks for a fresh
            // frame.
            loadData = false;
            GLog.v("LZP", "Finish!");

        }
    };
    /**
     * Created with the activity, so handleMessage runs on the UI thread, where onLongPress may
     * change button styles; the message content is ignored.
     */
    Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GLog.v("LZP", "mHandle loading Data");
            onLongPress(currentPressView);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celling_lamp_single);
        isapp = (iSmartApplication) getApplication();
        // The starting intent must carry a serialized Device under "deviceinfo" and the gateway
        // string under "gateway".
        Bundle bundle = getIntent().getExtras();
        deviceModel = (Device) bundle.getSerializable("deviceinfo");
        address = deviceModel.getAddr();

        Glog.V("LZP", address);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(deviceModel.getName());

        warmArr = new byte[] {
                0x33, 0x32, 0x31, 0x30, 0x2f, 0x2e, 0x2d, 0x2c, 0x2b, 0x2a, 0x29, 0x28, 0x27, 0x26,
                0x25, 0x24, 0x23, 0x22, 0x21, 0x20, 0x1f, 0x1e, 0x1d, 0x1c, 0x1b, 0x1a, 0x19, 0x18,
                0x17, 0x16
        };

        whiteArr = new byte[] {
                0x36, 0x37, 0x38, 0x39, 0x3a, 0x3b, 0x3c, 0x3d, 0x3e, 0x3f, 0x00, 0x01, 0x02, 0x03,
                0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11,
                0x12, 0x13, 0x14
        };
        // Listeners are wired before mDev exists; they only send after user input, which comes
        // once onCreate has finished.
        setListener();

        // The pairing panel lives inside this frame and starts hidden; its back button routes to
        // onClick.
        celling_lamp_match_framelayout = (FrameLayout) findViewById(R.id.celling_lamp_match_framelayout);
        view = LayoutInflater.from(this).inflate(R.layout.celling_lamp_framelayout_part, null,
                        false);
        Button button = (Button) view.findViewById(R.id.back);
        button.setOnClickListener(this);
        view.setVisibility(View.GONE);
        celling_lamp_match_framelayout.addView(view);

        popLocation = (TextView) findViewById(R.id.pop_location);
        popBtn = (Button) findViewById(R.id.popBtn);
        popBtn.setOnClickListener(this);
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.zq_equipment_bg_1);
        int width = getResources().getDisplayMetrics().widthPixels;
        // 指定弹出位置
        popupX = width - mBitmap.getWidth() - 10;
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popLayout = inflater.inflate(R.layout.cloud_study_pop_window, null);
            cancleMatch = (TextView) (popLayout
                    .findViewById(R.id.radio_brand_select));
            // The two popup rows carry the match texts; a tap on either reaches onClick, which
            // starts pairing with 1 or 5 frames per burst.
            cancleMatch.setText(R.string.match_button);
            match = (TextView) (popLayout.findViewById(R.id.radio_manual));
            match.setText(R.string.dismatch_button);
            cancleMatch.setOnClickListener(this);
            match.setOnClickListener(this);
            // Focusable so it takes touches while shown; the background drawable lets outside
            // touches dismiss it.
            popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置动画
            popupWindow.setAnimationStyle(R.style.scaleStyle);
            // 当点击其他区域时消失
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });

        }

        String gw = bundle.getString("gateway");
        GLog.i(TAG, "gateway:" + gw);
        // Built last from the same Device and gateway; every send path goes through it.
        mDev = (CellingLamp) DeviceFactory.buildDevice(deviceModel, gw);
    }

    /**
     * Toggles the popup: when hidden it is shown at popupX and at the screen y of popLocation,
     * measured from the top-left since no gravity is applied; when showing it is dismissed. The
     * pairing choices call this too, which closes it.
     */
    private void showPopWindown() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                int[] location = new int[2];

                // 获取控件当前的location(相对于整个屏幕的位置)
                popLocation.getLocationOnScreen(location);

                popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, popupX, location[1]);
            } else {
                popupWindow.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        // Clearing flag and longPressSendFlag makes both background loops exit at their next
        // condition check.
        times = 0;
        flag = false;
        super.onPause();
        longPressSendFlag = false;

    }

    private void setListener() {
        warmTouch = (RadianSelfPointView) findViewById(R.id.circularTouch);
        warmTouch.setOnListener(new RadianSelfPointView.OnListener() {
            @Override
            public boolean OnLongClickListener(View view) {
                return false;
            }

            @Override
            public void OnClickListener(View view) {
                // The view tag holds the dial index as text and must parse as a byte; indices past
                // the table end use the last entry, so tag 35 sends warmArr[29].
                GLog.v("LZP", "view:" + view.getTag().toString());
                byte cmd = Byte.valueOf(view.getTag().toString());
                if (cmd >= warmArr.length)
                    sendCMD(warmArr[warmArr.length - 1]);
                else
                    sendCMD(warmArr[cmd]);
            }
        });

        whiteTouch = (RadianSelfPointDownView) findViewById(R.id.circularTouch_down);
        whiteTouch.setOnListener(new RadianSelfPointDownView.OnListener() {

            @Override
            public boolean OnLongClickListener(View view) {
                return false;
            }

            @Override
            public void OnClickListener(View view) {
                GLog.v("LZP", "view:" + view.getTag().toString());
                // Same as the warm dial but reads whiteArr, whose last index is 30.
                byte cmd = Byte.valueOf(view.getTag().toString());
                if (cmd >= whiteArr.length)
                    sendCMD(whiteArr[whiteArr.length - 1]);
                else
                    sendCMD(whiteArr[cmd]);
            }
        });

        // Each of the six buttons gets both listeners: onTouch tells taps from holds, and
        // onLongClick only consumes the platform long click.
        buttonNight = (Button) findViewById(R.id.button_night);
        buttonNight.setOnTouchListener(this);
        buttonNight.setOnLongClickListener(this);

        buttonTime = (Button) findViewById(R.id.button_clock);
        buttonTime.setOnTouchListener(this);
        buttonTime.setOnLongClickListener(this);

        buttonOn = (Button) findViewById(R.id.button_on);
        buttonOn.setOnTouchListener(this);
        buttonOn.setOnLongClickListener(this);

        buttonOff = (Button) findViewById(R.id.button_off);
        buttonOff.setOnTouchListener(this);
        buttonOff.setOnLongClickListener(this);

        whiteButton = (Button) findViewById(R.id.white_color);
        whiteButton.setOnTouchListener(this);
        whiteButton.setOnLongClickListener(this);

        yellowButton = (Button) findViewById(R.id.yellow_color);
        yellowButton.setOnTouchListener(this);
        yellowButton.setOnLongClickListener(this);

        // 返回键
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Builds a one-shot frame with the dial value in byte 4 and sends it at once. The checksum
     * keeps only the low eight bits: with control 0x20 and address bytes 0x01 and 0x02 the sum is
     * 0x53 + 0x4D + 0x20 + 0x01 + 0x02 = 0xC3.
     */
    private void sendCMD(byte control) {

        byte[] byteArr = new byte[8];
        byteArr[0] = 0x53;
        byteArr[1] = 0x4d;
        byteArr[2] = 0x00;
        byteArr[3] = 0x00;
        byteArr[4] = control;

        // Only the first two bytes of the converted address are used, so the result must hold at
        // least two.
        byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);

        Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
        byteArr[5] = addTemp[0];
        byteArr[6] = addTemp[1];

        byteArr[7] = (byte) (byteArr[0] + byteArr[1] + byteArr[2] + byteArr[3] + byteArr[4]
                + byteArr[5] + byteArr[6]);

        GLog.v("LZP", "Short Click byteArr:" + byteArr[2]);
        GLog.v("LZP", "Short Click byteArr:" + byteArr[4]);
        mDev.sendData(byteArr);
    }

    /**
     * Only the six lamp buttons are handled and other views are ignored; returning false also
     * leaves the event to the button's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.button_night || v.getId() == R.id.button_clock
                || v.getId() == R.id.button_off || v.getId() == R.id.button_on
                || v.getId() == R.id.white_color || v.getId() == R.id.yellow_color) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    timePress = System.currentTimeMillis();
                    // A new thread starts for each press, and assigning sendThread retires any
                    // earlier thread still running.
                    longPressSendFlag = true;
                    currentPressView = v;
                    sendThread = new Thread(send);
                    sendThread.start();

                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel stops the hold without a click.
                    longPressSendFlag = false;
                    break;
                case MotionEvent.ACTION_UP:
                    timeUp = System.currentTimeMillis();
                    GLog.v("LZP", "timeUp :" + (timeUp - timePress) + "timePress:" + timePress);
                    // The 800 ms limit matches the send thread's initial sleep: a release inside
                    // it runs the click path, while a later release only stops the hold loop.
                    if (timeUp - timePress < 800) {
                        v.performClick();
                        longPressSendFlag = false;
                    } else {
                        longPressSendFlag = false;
                    }
                    break;
            }
        }

        return false;

    }

    /**
     * Sends a one-shot frame with a command in byte 2 chosen by the view tag 100 to 105, after
     * resetting all button styles and highlighting the matching one; the on, off, white and yellow
     * tags also call setLocation on a dial. A tag outside that range leaves byte 2 at zero and
     * still sends.
     */
    public void irbtnClickListener(View target) {
        GLog.v("LZP", "irbtnClickListener");
        int tag = Integer.valueOf(target.getTag().toString());
        byte[] byteArr = new byte[8];
        byteArr[0] = 0x53;
        byteArr[1] = 0x4d;
        switch (tag) {
            case 100:
                byteArr[2] = 0x26;
                changeBackground();
                whiteTouch.setLocation(true);
                buttonOn.setTextColor(Color.rgb(255, 0, 0));
                break;
            case 101:
                byteArr[2] = 0x22;
                changeBackground();
                whiteTouch.setLocation(false);
                buttonOff.setTextColor(Color.rgb(255, 0, 0));
                break;
            case 102:
                byteArr[2] = 0x23;
                changeBackground();
                buttonNight.setBackgroundResource(R.drawable.zq_ceiling_light_d);
                break;
            case 103:
                byteArr[2] = 0x24;
                changeBackground();
                buttonTime.setBackgroundResource(R.drawable.zq_ceiling_time_d);
                break;
            case 104:
                byteArr[2] = 0x25;
                changeBackground();
                warmTouch.setLocation(true);
                whiteButton.setBackgroundResource(R.drawable.zq_ceiling_back_d);
                break;
            case 105:
                byteArr[2] = 0x21;
                changeBackground();
                warmTouch.setLocation(false);
                yellowButton.setBackgroundResource(R.drawable.zq_ceiling_yellow_d);
                break;
            default:
                break;
        }

        byteArr[3] = 0x00;
        byteArr[4] = 0x00;

        byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);

        Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
        byteArr[5] = addTemp[0];
        byteArr[6] = addTemp[1];

        byteArr[7] = (byte) (byteArr[0] + byteArr[1] + byteArr[2] + byteArr[3] + byteArr[4]
                + byteArr[5] + byteArr[6]);

        GLog.v("LZP", "Short Click byteArr:" + byteArr[2]);
        mDev.sendData(byteArr);
    }

    @Override
    public boolean onLongClick(View v) {
        GLog.v("LZP", "onLongClick");
        return true;

    }

    /**
     * Runs on the UI thread through mHandle during a hold. It builds the hold frame for the
     * pressed button, with a second header byte unlike the one-shot frames and the command in byte
     * 2. It highlights that button and stores the frame in the byteArr field for the send thread.
     * An unknown view leaves byte 2 at zero.
     */
    public boolean onLongPress(View v) {
        byte[] byteArr = new byte[8];
        byteArr[0] = 0x53;
        byteArr[1] = 0x50;
        switch (v.getId()) {
            case R.id.button_on:
                byteArr[2] = 0x36;
                changeBackground();
                buttonOn.setTextColor(Color.rgb(255, 0, 0));
                break;
            case R.id.button_off:
                byteArr[2] = 0x32;
                changeBackground();
                buttonOff.setTextColor(Color.rgb(255, 0, 0));
                break;
            case R.id.button_night:
                byteArr[2] = 0x33;
                changeBackground();
                buttonNight.setBackgroundResource(R.drawable.zq_ceiling_light_d);
                break;
            case R.id.button_clock:
                byteArr[2] = 0x34;
                changeBackground();
                buttonTime.setBackgroundResource(R.drawable.zq_ceiling_time_d);
                break;
            case R.id.white_color:
                byteArr[2] = 0x35;
                changeBackground();
                whiteButton.setBackgroundResource(R.drawable.zq_ceiling_back_d);
                break;
            case R.id.yellow_color:
                byteArr[2] = 0x31;
                changeBackground();
                yellowButton.setBackgroundResource(R.drawable.zq_ceiling_yellow_d);
                break;
            default:
                break;
        }

        byteArr[3] = 0x00;
        byteArr[4] = 0x00;

        byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);

        Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
        byteArr[5] = addTemp[0];
        byteArr[6] = addTemp[1];

        byteArr[7] = (byte) (byteArr[0] + byteArr[1] + byteArr[2] + byteArr[3] + byteArr[4]
                + byteArr[5] + byteArr[6]);

        GLog.v("LZP", "Long Click byteArr:" + byteArr[2]);
        // The frame is published only when complete, so the send runnable never sends half of it.
        this.byteArr = byteArr;
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popBtn:
                showPopWindown();
                break;
            // Clearing flag ends the pairing loop, and setting times to 0 empties any burst
            // already under way.
            case R.id.back:
                view.setVisibility(View.GONE);
                times = 0;
                flag = false;
                break;
            case R.id.radio_brand_select:
                // The popup is showing when one of its rows is tapped, so this call dismisses it
                // before the panel appears.
                showPopWindown();
                view.setVisibility(View.VISIBLE);
                times = 1;
                flag = true;
                // Each choice starts a new thread. Only the latest one keeps sending.
                pairThread = new Thread(runSend);
                pairThread.start();
                break;
            case R.id.radio_manual:
                showPopWindown();
                view.setVisibility(View.VISIBLE);
                // Same as the other choice, but with five frames per burst.
                times = 5;
                flag = true;
                pairThread = new Thread(runSend);
                pairThread.start();
                break;
        }
    }

    /**
     * Pairing loop: every second it sends times copies of one fixed frame back to back, for
     * example 5 frames per second after the second choice. It runs until flag is cleared or a
     * newer thread takes pairThread, and a send exception only skips the rest of that burst.
     */
    Runnable runSend = new Runnable() {

        @Override
        public void run() {
            Glog.V("LZP", "Start Send");
            while (flag && pairThread == Thread.currentThread()) {
                try {
                    Thread.sleep(1000);
                    // Rechecked after the sleep so a thread replaced while sleeping sends no
                    // further burst.
                    if (pairThread != Thread.currentThread()) {
                        break;
                    }
                    for (int i = 0; i < times; i++) {
                        byte[] byteArr = new byte[8];
                        byteArr[0] = 0x53;
                        byteArr[1] = 0x4d;
                        byteArr[2] = 0x26;

                        byteArr[3] = 0x00;
                        byteArr[4] = 0x00;
                        byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);
                        Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
                        byteArr[5] = addTemp[0];
                        byteArr[6] = addTemp[1];

                        byteArr[7] = (byte) (byteArr[0] + byteArr[1] + byteArr[2] + byteArr[3]
                                + byteArr[4] + byteArr[5] + byteArr[6]);

                        GLog.v("LZP", "Short Click byteArr:" + byteArr[2]);
                        GLog.v("LZP", "Short Click byteArr:" + byteArr[4]);
                        mDev.sendData(byteArr);
                    }
                } catch (Exception e) {
                }
            }
            Glog.V("LZP", "Stop Send");
        }
    };

    /**
     * Puts all six buttons back in their unselected look, so the caller's highlight is the only
     * one shown.
     */
    private void changeBackground() {
        buttonOn.setTextColor(Color.rgb(102, 102, 102));
        buttonOff.setTextColor(Color.rgb(102, 102, 102));
        whiteButton.setBackgroundResource(R.drawable.zq_celling_lamp_white);
        yellowButton.setBackgroundResource(R.drawable.zq_celling_lamp_yellow);
        buttonNight.setBackgroundResource(R.drawable.zq_ceiling_light_small);
        buttonTime.setBackgroundResource(R.drawable.zq_ceiling_time_selector);
    }

}
