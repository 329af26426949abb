/*
 * Lets the user create or edit a timer that runs a stored scene at a chosen hour and minute on
 * chosen weekdays. The timer is kept both in a local record and on a remote server picked from a
 * wheel. onCreate loads the scene list and an optional SceneTimer from the "sceneTimer" extra,
 * fills the views through setData, then asks the server for that timer's record; queryHandler
 * copies any differing server values into the local record and redraws. One shared PopupWindow
 * shows a time, scene or server wheel, chosen by the view last passed to onClick. Saving writes
 * the local record through MagicManager first, and only in that callback does saveToServer send
 * the JSON that finishes the screen with result 1000.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneTimer;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IFTTTWheelAdapter;
import com.evsabex.ismartandroid2.adapter.SceneWheelAdapter;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.ui.activity.WeekChooseActivity;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.Date;
import java.util.List;

public class SceneTimerActivity extends Activity {

    /**
     * The single popup reused by all three wheels; showPopupWindow swaps its content view each
     * time it opens.
     */
    private PopupWindow window;
    private NumericWheelAdapter mHourAdapter;
    private NumericWheelAdapter mMinAdapter;
    private SceneWheelAdapter mScenedapter;
    private IFTTTWheelAdapter mIftttWheelAdapter;
    /**
     * Id of the last view given to onClick; showPopupWindow reads it to decide which wheel layout
     * to inflate.
     */
    private int mCurrentViewId;
    private TextView mTimeTV;
    /**
     * Hour (0 to 23) and minute (0 to 59) double as wheel indexes; setData seeds them from the
     * timer's time or from the current clock.
     */
    private int mHour;
    private int mMinute;
    private List<Scene> mSceneList;
    private TextView mSceneTV;
    private Switch mSwitch;
    private TextView mRepeatTV;
    /**
     * Weekday mask exchanged with WeekChooseActivity under the "weekly" extra and rendered as text
     * by TimeUtil.getWeeklyInfo.
     */
    private byte mRepeat;
    private Button mSaveBtn;
    /**
     * Null while a new timer is being created; setData, queryServerData and onSaveClick all branch
     * on this.
     */
    private SceneTimer mSceneTimer;
    private LoadingView mLoadingView;
    /**
     * Position in mSceneList, not a scene id; it stays -1 until setData matches a scene or the
     * user confirms one, and onSaveClick refuses to save while it is -1.
     */
    private int mSelectedScene = -1;
    private TextView mIftttTv;
    /**
     * Index into mIftttWheelAdapter: 0 maps to server type 0, any other index to type 1. A
     * negative value from getCurIndex blocks both the query and the save.
     */
    private int mSelectIFTTTIndex = 0;
    /**
     * Login name read from the "CONFIG" preferences and sent with every server request.
     */
    private String curAccountUserName = "";


    /**
     * Receives the reply to queryServerData; the view changes go through runOnUiThread, while the
     * parsing runs in the callback itself.
     */
    private AsyncHttpResponseHandler queryHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, String content) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mLoadingView.setVisibility(View.GONE);
                }
            });
            // A false "result" only shows the server's error; on success only the first element of
            // "value" is used, and an empty array changes nothing.
            JSONObject jo = JSON.parseObject(content);
            boolean result = jo.getBooleanValue("result");
            if (result) {
                JSONArray ja = jo.getJSONArray("value");
                if (ja.size() > 0) {
                    JSONObject o = ja.getJSONObject(0);
                    int state = o.getIntValue("enable");
                    String time = o.getString("time");
                    int repeat = o.getIntValue("weekDay");
                    // Stays empty when the reply has no "timeZone" key, so the comparison below
                    // counts it as different from any non-empty stored zone. A null, empty or
                    // "null" value falls back to the device's current zone.
                    String timeZone = "";
                    if (o.containsKey("timeZone")) {
                        timeZone = o.getString("timeZone");
                        if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                            timeZone = TimeUtils.getCurTimeZone();
                        }
                    }
                    // The local copy is overwritten only when a field differs. For example, a
                    // stored "08:00" against a server "08:30" triggers the update, the 1001 result
                    // and a redraw; identical values leave everything as is.
                    if (mSceneTimer != null
                            && (mSceneTimer.getRepeat() != repeat
                            || !mSceneTimer.getTime().equals(time)
                            || mSceneTimer.getStatus() != state
                            || !timeZone.equals(mSceneTimer.getTimeZone()))) {
                        mSceneTimer.setTimeZone(timeZone);
                        mSceneTimer.setTime(time);
                        mSceneTimer.setStatus(state);
                        mSceneTimer.setRepeat(repeat);
                        // A null handler is passed, so nothing waits for the local update to
                        // finish before the redraw.
                        MagicManager.getInstance(SceneTimerActivity.this).updateSceneTimer(mSceneTimer, null);
                        setResult(1001);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Besides refreshing the text, setData recomputes
                                // mSelectIFTTTIndex from the timer's server type and server.
                                setData();
                            }
                        });
                    }
                }
            } else {
                SystemUtil.errorReminder(SceneTimerActivity.this, jo);
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            SystemUtil.toast(SceneTimerActivity.this, R.string.query_server_failed, 0);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mLoadingView.setVisibility(View.GONE);
                }
            });

        }

    };

    /**
     * Order matters here: mIftttWheelAdapter must exist before setData calls getCurIndex, and
     * curAccountUserName must be read before queryServerData sends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_timer);
        mScenedapter = new SceneWheelAdapter(this);
        mTimeTV = (TextView) findViewById(R.id.time);
        mSceneTV = (TextView) findViewById(R.id.scene_tv);
        mRepeatTV = (TextView) findViewById(R.id.repeat_tv);
        mSwitch = (Switch) findViewById(R.id.openBtn);
        mLoadingView = (LoadingView) findViewById(R.id.loading);

        mIftttTv = (TextView) findViewById(R.id.ifttt_text);
        mSceneList = SceneManager.getInstance(this).getScenes();
        mSceneTimer = (SceneTimer) getIntent().getSerializableExtra("sceneTimer");
        mIftttWheelAdapter = new IFTTTWheelAdapter(SceneTimerActivity.this);
        setData();

        window = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        window.setAnimationStyle(R.style.popuStyle);
        // 设置PopupWindow外部区域是否可触摸
        window.setOutsideTouchable(true);
        // The hour wheel runs 0 to 23 and the minute wheel 0 to 59, each formatted with two digits
        // so that 7 shows as "07".
        mHourAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
        mHourAdapter.setItemResource(R.layout.item_wheel);
        mHourAdapter.setItemTextResource(R.id.tempValue);
        mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        mMinAdapter.setItemResource(R.layout.item_wheel);
        mMinAdapter.setItemTextResource(R.id.tempValue);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.magic_scene_timer);
        mSaveBtn = (Button) findViewById(R.id.editBtn);
        mSaveBtn.setOnClickListener(onSaveClick);
        SharedPreferences sp = this.getSharedPreferences("CONFIG", MODE_PRIVATE);
        curAccountUserName = sp.getString("login_name", "");
        queryServerData();
    }

    /**
     * Does nothing for a new timer or when the timer's server was not found. isMagic is 0 for
     * index 0 and 1 otherwise. For example, index 2 sends isMagic 1 with the adapter's server at
     * position 2 and the timer id as a one-element array.
     */
    private void queryServerData() {
        if (mSceneTimer != null && mSelectIFTTTIndex >= 0) {
            String[] id = {"" + mSceneTimer.getId()};
            mLoadingView.setVisibility(View.VISIBLE);
            int isMagic=0;
            if(mSelectIFTTTIndex!=0)
                isMagic=1;
            // The constant 4 passed here is also passed by saveToServer to addOrUpdateMagic and
            // switchMagic.
            RemoteIFTTTConfigServer.getinstance().queryMagicList(isMagic, mIftttWheelAdapter.getServer(mSelectIFTTTIndex), curAccountUserName, id, 4, queryHandler);
        }
    }


    /**
     * Copies the edited timer into the views and fields, or only seeds the clock for a new one.
     */
    private void setData() {
        if (mSceneTimer != null) {
            // The scene row stops responding to clicks for an existing timer, so its scene cannot
            // be swapped here.
            findViewById(R.id.scene_layout).setClickable(false);
            // A linear search finds the position of the timer's scene id; if nothing matches,
            // mSelectedScene keeps its previous value, which is -1 on first load.
            for (int i = 0; i < mSceneList.size(); i++) {
                Scene scene = mSceneList.get(i);
                if (scene.getId() != mSceneTimer.getSceneId()) {
                    continue;
                }
                String name = scene.getName();
                // Names with this prefix are looked up by SystemUtil.getStringByName instead of
                // being shown raw.
                if (name.startsWith("ixdelor_")) {
                    name = SystemUtil.getStringByName(this, name);
                }
                mSceneTV.setText(name);
                mSelectedScene = i;
                break;
            }
            mSwitch.setChecked(mSceneTimer.getStatus() == 1);
            mTimeTV.setText(mSceneTimer.getTime());
            mRepeat = (byte) mSceneTimer.getRepeat();
            mRepeatTV.setText(TimeUtil.getWeeklyInfo(this, (byte) -1, mRepeat));
            // Splits "HH:mm" text. For example, "07:45" gives mHour 7 and mMinute 45; text without
            // a colon leaves both values unchanged.
            String[] times = mSceneTimer.getTime().split(":");
            if (times.length > 1) {
                mHour = Integer.parseInt(times[0]);
                mMinute = Integer.parseInt(times[1]);
            }

            mSelectIFTTTIndex = mIftttWheelAdapter.getCurIndex(mSceneTimer.getServerType(), mSceneTimer.getServer());
            // When the server is not among the wheel items, the raw server string is shown
            // instead.
            mIftttTv.setText(mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex) : mSceneTimer.getServer());
        } else {
            // A new timer's wheels start at the current local time, but mTimeTV stays empty until
            // the user confirms a time.
            String[] times = TimeUtil.formatDate(new Date(), "HH:mm").split(":");
            if (times.length > 1) {
                mHour = Integer.parseInt(times[0]);
                mMinute = Integer.parseInt(times[1]);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back first closes an open popup and consumes the key; only when no popup is showing does it
     * reach the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP && window != null && window.isShowing()) {
            window.dismiss();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The repeat row opens WeekChooseActivity with request code 1 and the current mask. Every
     * other id goes to showPopupWindow, which builds a wheel only for the time, scene and server
     * rows.
     */
    public void onClick(View view) {
        mCurrentViewId = view.getId();
        switch (mCurrentViewId) {
            case R.id.repeat_layout:
                Intent it = new Intent(this, WeekChooseActivity.class);
                it.putExtra("weekly", mRepeat);
                startActivityForResult(it, 1);
                break;
            default:
                showPopupWindow();
                break;
        }
    }

    public void back(View view) {
        this.finish();
    }

    private void showPopupWindow() {
        // An open popup is closed before its content view is replaced.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        if (mCurrentViewId == R.id.time_layout) {
            LayoutInflater layoutIn = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View view = layoutIn.inflate(R.layout.popup_wheel, null);
            // 设置PopupWindow的View
            window.setContentView(view);
            final WheelView hours = (WheelView) view.findViewById(R.id.hour);
            // The adapter's current index and the wheel's current item are both set, so the
            // highlighted row and the wheel position agree.
            mHourAdapter.setCurrentIndex(mHour);
            hours.setViewAdapter(mHourAdapter);

            final WheelView mins = (WheelView) view.findViewById(R.id.mins);
            mins.setViewAdapter(mMinAdapter);
            mMinAdapter.setCurrentIndex(mMinute);
            mins.setCurrentItem(mMinute);

            hours.addScrollingListener(new DefaultWheelScrollListener(mHourAdapter));
            hours.addChangingListener(new DefaultWheelChangedListener(mHourAdapter));
            hours.setCurrentItem(mHour);
            // Only the minute wheel wraps from 59 back to 00; the hour wheel stops at its ends.
            mins.setCyclic(true);
            mins.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
            mins.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));

            // 设置popupWindow里的按钮的事件
            Button saveBtn = (Button) view.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Both adapters start at 0, so the wheel index is the value itself; item 9
                    // becomes hour 9.
                    mHour = hours.getCurrentItem();
                    mMinute = mins.getCurrentItem();
                    mTimeTV.setText(TimeUtil.timeConversion(mHour, mMinute));
                    window.dismiss();
                }
            });
        } else if (mCurrentViewId == R.id.scene_layout) {
            LayoutInflater layoutIn = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View view = layoutIn.inflate(R.layout.popup_wheel_sigle, null);
            window.setContentView(view);

            final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
            wheel.setVisibleItems(5);
            wheel.setViewAdapter(mScenedapter);
            // A negative index is shown as 0, but mSelectedScene itself changes only when the
            // popup's save button is pressed.
            wheel.setCurrentItem(mSelectedScene < 0 ? 0 : mSelectedScene);
            mScenedapter.setCurrentIndex(mSelectedScene < 0 ? 0 : mSelectedScene);

            wheel.addScrollingListener(new DefaultWheelScrollListener(mScenedapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mScenedapter));
            // 设置popupWindow里的按钮的事件
            Button saveBtn = (Button) view.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    mSelectedScene = wheel.getCurrentItem();
                    mSceneTV.setText(mScenedapter.getItemText(mSelectedScene));
                    window.dismiss();
                }
            });
        } else if (mCurrentViewId == R.id.ifttt_layout) {
            LayoutInflater layoutIn = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View view = layoutIn.inflate(R.layout.popup_wheel_sigle, null);
            window.setContentView(view);

            final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
            wheel.setViewAdapter(mIftttWheelAdapter);
            wheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
            mIftttWheelAdapter.setCurrentIndex(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);

            wheel.addScrollingListener(new DefaultWheelScrollListener(mIftttWheelAdapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mIftttWheelAdapter));
            // 设置popupWindow里的按钮的事件
            Button saveBtn = (Button) view.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The label always updates; a different server index re-runs queryServerData
                    // against that server, while the same index does nothing more.
                    int index = wheel.getCurrentItem();
                    mIftttTv.setText(mIftttWheelAdapter.getItemText(index));
                    if (index == mSelectIFTTTIndex) {
                    } else {
                        mSelectIFTTTIndex = index;
                        queryServerData();
                    }
                    window.dismiss();
                }
            });
            // 设置popupWindow里的按钮的事件
            Button cancleBtn = (Button) view.findViewById(R.id.cancle_btn);
            cancleBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    window.dismiss();
                }

            });
        }
        // This runs for every popup type and attaches onPopUpclick to the cancel button of the
        // current content view. setOnClickListener replaces the listener set inside the server
        // branch.
        Button cancleBtn = (Button) window.getContentView().findViewById(R.id.cancle_btn);
        cancleBtn.setOnClickListener(onPopUpclick);
        // The popup is anchored to the bottom of the activity's root view.
        window.showAtLocation((View) findViewById(R.id.scene_timer_main), Gravity.BOTTOM, 0, 0);
    }

    private OnClickListener onPopUpclick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.cancle_btn:
                    window.dismiss();
                    break;
            }
        }
    };

    /**
     * Checks run in order: scene chosen, time text present, server resolved. The first failure
     * shows a toast and nothing is saved.
     */
    private OnClickListener onSaveClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mSelectedScene == -1) {
                SystemUtil.toast(SceneTimerActivity.this, R.string.no_scene_selected, 0);
                return;
            }
            if (mTimeTV.getText().toString().equals("")) {
                SystemUtil.toast(SceneTimerActivity.this, R.string.no_time, 0);
                return;
            }
            if (mSelectIFTTTIndex < 0) {
                SystemUtil.toast(SceneTimerActivity.this, R.string.select_local_server, 0);
                return;
            }
            boolean add = false;
            if (mSceneTimer == null) {
                add = true;
            }
            if (add) {
                // A SceneTimer is created only for a new timer; an edited one is updated in place
                // and keeps its id.
                mSceneTimer = new SceneTimer();
            }
            mSceneTimer.setRepeat(mRepeat);
            mSceneTimer.setSceneId(mSceneList.get(mSelectedScene).getId());
            // Status is 1 when the switch is on and 2 otherwise, the same values setData reads
            // back through getStatus() == 1.
            mSceneTimer.setStatus(mSwitch.isChecked() ? 1 : 2);
            mSceneTimer.setTime(mTimeTV.getText().toString());
            // The time zone is always replaced by the device's current zone at save time, whatever
            // the server returned earlier.
            mSceneTimer.setTimeZone(TimeUtils.getCurTimeZone());
            int type = 0;
            if (mSelectIFTTTIndex != 0) {
                type = 1;
            }
            mSceneTimer.setServerType(type);
            mSceneTimer.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));
            mLoadingView.setVisibility(View.VISIBLE);
            // The loading view stays visible across both steps. saveToServer runs only after the
            // local store reports back and reads mSceneTimer, including its id, at that moment.
            MagicManager.getInstance(SceneTimerActivity.this).addOrUpdateSceneTimer(mSceneTimer, new DataModifyHandler<SceneTimer>() {

                @Override
                public void onResult(SceneTimer obj, Exception e) {
                    if (e != null) {
                        throw new RuntimeException(e);
                    }
                    saveToServer();
                }
            });
        }
    };

    /**
     * Builds JSON with the keys queryHandler reads back ("enable", "time", "weekDay", "timeZone")
     * plus the timer and scene ids.
     */
    private void saveToServer() {
        JSONObject jo = new JSONObject();
        jo.put("enable", mSceneTimer.getStatus());
        jo.put("id", mSceneTimer.getId());
        jo.put("sceneId", mSceneTimer.getSceneId());
        jo.put("time", mSceneTimer.getTime());
        jo.put("weekDay", mSceneTimer.getRepeat());
        jo.put("timeZone", mSceneTimer.getTimeZone());
        RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(mSceneTimer.getServerType(), mSceneTimer.getServer(),
                curAccountUserName, jo.toJSONString(), 4, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        });
                        JSONObject jo = JSON.parseObject(content);
                        boolean result = jo.getBooleanValue("result");
                        if (result) {
                            // After a successful save, server type 0 sends switchMagic only when
                            // the local gateway's device has rctype "GATEWAY_INTEL_BOX". Other
                            // types send it with an empty server string, and in both cases the
                            // reply is ignored.
                            if (mSceneTimer.getServerType() == 0) {
                                GatewayStatus gatewayStatus = GatewayManager
                                        .getInstance().getLocalGateway();
                                if (gatewayStatus != null) {
                                    Device gwDevice = RoomManager
                                            .getInstance(SceneTimerActivity.this).searchDevice(gatewayStatus.getMac());
                                    if (gwDevice != null
                                            && gwDevice.getRctype()
                                            .equalsIgnoreCase("GATEWAY_INTEL_BOX")) {
                                        RemoteIFTTTConfigServer.getinstance().switchMagic(1,
                                                gatewayStatus.getMac(), curAccountUserName,
                                                "" + mSceneTimer.getId(), 4, 2, null);
                                    }
                                }
                            } else {
                                RemoteIFTTTConfigServer.getinstance().switchMagic(0,
                                        "",
                                        curAccountUserName,
                                        "" + mSceneTimer.getId(), 4, 2, null);
                            }
                            // Result 1000 and finish come right after switchMagic is sent, without
                            // waiting for its reply.
                            setResult(1000);
                            finish();
                        } else {
                            // A false result keeps the screen open and shows the server's error;
                            // the local record is already written by then.
                            SystemUtil.errorReminder(SceneTimerActivity.this, jo);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        });
                        // On network failure the screen stays open with a toast, so pressing save
                        // again repeats both the local write and the upload.
                        SystemUtil.toast(SceneTimerActivity.this, R.string.send_verifycode_failed, 0);
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the repeat row; on RESULT_OK the mask is read back, defaulting
        // to 0 when the extra is missing, and the label is redrawn.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                mRepeat = data.getByteExtra("weekly", (byte) 0);
                mRepeatTV.setText(TimeUtil.getWeeklyInfo(this, (byte) -1, mRepeat));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
