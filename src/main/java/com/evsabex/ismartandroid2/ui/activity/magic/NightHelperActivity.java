/*
 * Edits one night-helper rule, which links a PIR motion sensor to a start and end time, an on/off
 * state, a chosen server and a list of device items. onCreate loads the PIR devices and the
 * existing rules, and reads an optional NightHelper from the intent. When that extra is present,
 * initView fills the screen, loads the rule's items locally and then calls loadDeviceDataOnServer,
 * which fetches the remote config and writes it back locally whenever it differs. Popup wheels
 * change the times, the sensor and the server; onSave checks the inputs, and saveToServer posts
 * JSON, stores the rule locally and finishes. The UI handlers and the network callbacks all read
 * and replace mSelectedPirIdx, mSelectIFTTTIndex, mNightHelperItemList and mNightHelper.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.NightHelper;
import com.ixdelor.ismartandroid2.model.NightHelperItem;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IFTTTWheelAdapter;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NightHelperActivity extends Activity {

    private static final String TAG = "NightHelperActivity";

    private TextView mTVPIR;
    private Switch mSwitch;
    private TextView mTVStartTime;
    private TextView mTVEndTime;
    private TextView mTVDeviceCount;

    /**
     * Index into mPirList of the chosen sensor; -1 means none is chosen, which makes onSave refuse
     * and loadDeviceDataOnServer skip the query.
     */
    private int mSelectedPirIdx = -1;
    private List<Device> mPirList;
    /**
     * Id of the row clicked last; showPopupWindow and the time wheel's save button read it to pick
     * the content and the text view to update.
     */
    private int mCurrentClickId;
    /**
     * A single popup is reused for all four pickers; each show replaces its content view.
     */
    private PopupWindow window;
    /**
     * Inflated on the first time pick and kept, so the wheel listeners are added only once.
     */
    private View mTimeWheel;
    /**
     * Filled asynchronously by MagicManager and may still be null when a sensor is picked; the
     * sensor save listener treats null as an empty list.
     */
    private List<NightHelper> mNightHelperList;

    private PirAdapter mPirAdapter;
    private TextView mIftttTv;
    private NumericWheelAdapter mMinAdapter;
    private NumericWheelAdapter mHourAdapter;
    private IFTTTWheelAdapter mIftttWheelAdapter;
    /**
     * Index into the server wheel. Index 0 maps to server type 0 and any other index maps to 1. In
     * edit mode it comes from getCurIndex and can be negative.
     */
    private int mSelectIFTTTIndex = 0;
    /**
     * Replaced by the item callback and by onActivityResult, and cleared and refilled from the
     * server response; onSave needs it non-null and non-empty.
     */
    private List<NightHelperItem> mNightHelperItemList = new ArrayList<>();
    private MagicManager mMagicManager;
    private View mLoadingView;
    /**
     * Null while creating a new rule; set from the intent when editing; saveToServer creates it if
     * it is still null.
     */
    private NightHelper mNightHelper;
    /**
     * Login name from the CONFIG preferences, defaulting to empty; sent with every server query
     * and save.
     */
    private String curAccountUserName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night_helper);
        ((TextView) findViewById(R.id.title)).setText(R.string.magic_night_assis);
        mTVPIR = (TextView) findViewById(R.id.pir);
        mSwitch = (Switch) findViewById(R.id.openBtn);
        mTVStartTime = (TextView) findViewById(R.id.startTime);
        mTVEndTime = (TextView) findViewById(R.id.endTime);
        mTVDeviceCount = (TextView) findViewById(R.id.device_count);
        mLoadingView = findViewById(R.id.loading);
        mIftttTv = (TextView) findViewById(R.id.ifttt_text);
        // Full width and content height. With a background drawable set, outside touches dismiss
        // the popup.
        window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        window.setAnimationStyle(R.style.popuStyle);
        window.setOutsideTouchable(true);
        // Minutes run 0..59 and are formatted "%02d", so 5 shows as "05"; hours below run 0..23
        // with no format.
        mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        mMinAdapter.setItemResource(R.layout.item_wheel);
        mMinAdapter.setItemTextResource(R.id.tempValue);
        mHourAdapter = new NumericWheelAdapter(this, 0, 23);
        mHourAdapter.setItemResource(R.layout.item_wheel);
        mHourAdapter.setItemTextResource(R.id.tempValue);
        mPirAdapter = new PirAdapter(this);
        mIftttWheelAdapter = new IFTTTWheelAdapter(this);
        // Loaded once; the wheel adapter and every stored index depend on this order staying fixed
        // for the life of the screen.
        mPirList = RoomManager.getInstance(this).getDeviceByType("PIR_SENSOR");
        mMagicManager = MagicManager.getInstance(this);
        // The callback throws on any error; the result is used only for the duplicate-sensor check
        // in the sensor picker.
        mMagicManager.getNightHelperList(new DataModifyHandler<List<NightHelper>>() {
            @Override
            public void onResult(List<NightHelper> nightHelpers, Exception e) {
                if (e != null) {
                    throw new RuntimeException(e);
                }
                mNightHelperList = nightHelpers;
            }
        });
        // Whether this extra is present decides between editing (non-null) and creating (null)
        // throughout the activity.
        mNightHelper = (NightHelper) getIntent().getSerializableExtra("nightHelper");
        curAccountUserName = getSharedPreferences("CONFIG", MODE_PRIVATE).getString("login_name", "");
        initView();
    }

    /**
     * Runs only in edit mode. It locks the sensor row so the sensor can't be changed, then copies
     * the rule's fields into the views. It finds the rule's sensor in mPirList and leaves the
     * index at -1 if the sensor is missing. It then loads the items and chains to the server
     * query.
     */
    private void initView() {
        if (mNightHelper != null) {
            findViewById(R.id.pir_layout).setClickable(false);
            Device pir = RoomManager.getInstance(this).searchDevice(mNightHelper.getPIRId());
            mTVPIR.setText(pir != null ? pir.getName() : "");
            mTVStartTime.setText(mNightHelper.getStartTime());
            mTVEndTime.setText(mNightHelper.getEndTime());
            // Status 1 means switched on; saveToServer writes 2 for off.
            mSwitch.setChecked(mNightHelper.getStatus() == 1 ? true : false);
            // Maps the stored server type and address back to a wheel row; a negative result falls
            // back to showing the raw server string.
            mSelectIFTTTIndex = mIftttWheelAdapter.getCurIndex(mNightHelper.getServerType(), mNightHelper.getServer());
            mIftttTv.setText(mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex) : mNightHelper.getServer());
            for (int i = 0; i < mPirList.size(); i++) {
                Device device = mPirList.get(i);
                if (device.getId() == mNightHelper.getPIRId()) {
                    mSelectedPirIdx = i;
                    break;
                }
            }
            mLoadingView.setVisibility(View.VISIBLE);
            mMagicManager.getNightHelperItem(mNightHelper, new DataModifyHandler<List<NightHelperItem>>() {
                @Override
                public void onResult(final List<NightHelperItem> nightHelperItems, Exception e) {
                    if (e != null) {
                        throw new RuntimeException(e);
                    }
                    mNightHelperItemList = nightHelperItems;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTVDeviceCount.setText(nightHelperItems.size() + getString(R.string.device_unit));
                        }
                    });
                    loadDeviceDataOnServer();
                }
            });
        }
    }

    /**
     * Queries only when both a server and a sensor are chosen; otherwise it just hides the loading
     * view. The query covers the sensor's address, and the response replaces the item list. In
     * edit mode the response is also compared with the local rule and saved when it differs.
     */
    private void loadDeviceDataOnServer() {
        if (mSelectIFTTTIndex >= 0 && mSelectedPirIdx >= 0) {
            String[] mac = new String[]{mPirList.get(mSelectedPirIdx).getAddr()};
            // Same mapping as setServerType in saveToServer: first wheel row gives 0, any other
            // row gives 1.
            int queryType = mSelectIFTTTIndex == 0 ? 0 : 1;
            RemoteIFTTTConfigServer.getinstance().queryMagicList(queryType, mIftttWheelAdapter.getServer(mSelectIFTTTIndex), curAccountUserName, mac, 3, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String s) {
                    SystemUtil.toast(NightHelperActivity.this, R.string.query_server_failed, Toast.LENGTH_SHORT);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingView.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onSuccess(int statusCode, String s) {
                    // Expects {"result":bool,"value":[{"config":[{"value":"<json
                    // text>","enable":int,"time":"start-end","timeZone":...}]}]}; only the first
                    // element of value and of config is read.
                    JSONObject jo = JSON.parseObject(s);
                    boolean result = jo.getBooleanValue("result");
                    if (result) {
                        JSONArray valueArray = jo.getJSONArray("value");
                        if (valueArray.size() > 0) {
                            JSONArray configArray = valueArray.getJSONObject(0).getJSONArray("config");
                            if (configArray.size() > 0) {
                                final JSONObject config = configArray.getJSONObject(0);
                                // The config's "value" is itself JSON text and is parsed a second
                                // time into an array of {"mac","data"} objects.
                                JSONArray items = JSONArray.parseArray(config.getString("value"));
                                boolean isUpdate = false;
                                // Compares the raw entry count before rebuilding, so entries whose
                                // mac is unknown locally still count here.
                                if (items.size() != mNightHelperItemList.size()) {
                                    isUpdate = true;
                                }
                                // Clearing first means the list holds only server entries
                                // afterwards; in create mode this replaces any items chosen
                                // earlier.
                                mNightHelperItemList.clear();
                                GLog.i(TAG, "item size:" + items.size());
                                // Entries whose mac matches no local device are dropped. For
                                // example, 3 entries with one unknown mac give 2 items, and the
                                // count shows 2.
                                for (int index = 0; index < items.size(); ++index) {
                                    JSONObject item = items.getJSONObject(index);
                                    final int num = item.getIntValue("data");
                                    final String mac = item.getString("mac");
                                    final Device pir = RoomManager.getInstance(NightHelperActivity.this).searchDevice(mac);
                                    if (pir != null) {
                                        NightHelperItem nightHelperItem = new NightHelperItem();
                                        nightHelperItem.setDeviceId(pir.getId());
                                        if (mNightHelper != null)
                                            nightHelperItem.setNightHelperId(mNightHelper.getId());
                                        nightHelperItem.setNumber(num);
                                        mNightHelperItemList.add(nightHelperItem);
                                    }
                                }
                                final int state = config.getIntValue("enable");
                                // Splitting "22:00-06:00" on "-" gives times[0]="22:00" as start
                                // and times[1]="06:00" as end.
                                String[] times = config.getString("time").split("-");
                                // Stays "" when the key is absent. When the key is present but
                                // null, empty or the literal "null", the device's current zone is
                                // used instead.
                                String timeZone = "";
                                if (config.containsKey("timeZone")) {
                                    timeZone = config.getString("timeZone");
                                    if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null"))
                                        timeZone = TimeUtils.getCurTimeZone();
                                }
                                // Edit mode only. Any differing time, status or zone is copied
                                // into the rule; then, if either that or the item count changed,
                                // the rule is saved locally with no callback and result 1001 is
                                // set for the caller.
                                if (mNightHelper != null) {
                                    if (mNightHelper.getEndTime().equals(times[1]) == false ||
                                            mNightHelper.getStartTime().equals(times[0]) == false ||
                                            mNightHelper.getStatus() != state ||
                                            mNightHelper.getTimeZone().equals(timeZone) == false) {
                                        isUpdate = true;
                                        mNightHelper.setTimeZone(timeZone);
                                        mNightHelper.setStartTime(times[0]);
                                        mNightHelper.setStatus(state);
                                        mNightHelper.setEndTime(times[1]);
                                    }
                                    if (isUpdate) {
                                        mMagicManager.addorUpdateNightHelper(mNightHelper, mNightHelperItemList, null);
                                        setResult(1001);
                                    }
                                }
                                // Refreshes the views from the possibly updated rule; in create
                                // mode only the item list changed, and the count view is left
                                // untouched.
                                NightHelperActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mNightHelper != null) {
                                            mTVStartTime.setText(mNightHelper.getStartTime());
                                            mTVEndTime.setText(mNightHelper.getEndTime());
                                            mSwitch.setChecked(state == 1 ? true : false);
                                            mTVDeviceCount.setText(mNightHelperItemList.size() + getString(R.string.device_unit));
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        SystemUtil.errorReminder(NightHelperActivity.this, jo);
                    }
                    // Runs after both a true and a false result, so the loading view always closes
                    // once a response arrives.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingView.setVisibility(View.GONE);
                        }
                    });

                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Shared click handler for the rows. The four picker rows open the popup. The device row
     * passes the current items to the device picker with request code 1, and onActivityResult
     * receives the reply.
     */
    public void onClick(View view) {
        mCurrentClickId = view.getId();
        switch (mCurrentClickId) {
            case R.id.startTime_layout:
            case R.id.endTime_layout:
            case R.id.ifttt_layout:
            case R.id.pir_layout:
                showPopupWindow();
                break;
            case R.id.select_device_layout:
                Intent intent = new Intent();
                intent.putExtra("data", (Serializable) mNightHelperItemList);
                ActivityManager.gotoActivityForResult(this, "ACTIVITY_NIGHT_HELPER_DEVICE", intent, 1);
                break;

            default:
                break;
        }
    }

    /**
     * Closes any open popup, fills it with the picker that matches mCurrentClickId, then shows it
     * at the bottom of the root view.
     */
    private void showPopupWindow() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        if (mCurrentClickId == R.id.startTime_layout || mCurrentClickId == R.id.endTime_layout) {
            // Captured before inflation so the listeners below are attached only on the very first
            // time pick; later shows reuse the same wheels.
            boolean firstShow = mTimeWheel == null;
            if (mTimeWheel == null) {
                mTimeWheel = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel, null);
            }
            window.setContentView(mTimeWheel);
            final WheelView hours = (WheelView) mTimeWheel.findViewById(R.id.hour);
            hours.setViewAdapter(mHourAdapter);
            if (firstShow) {
                hours.addScrollingListener(new DefaultWheelScrollListener(mHourAdapter));
                hours.addChangingListener(new DefaultWheelChangedListener(mHourAdapter));
            }
            final WheelView mins = (WheelView) mTimeWheel.findViewById(R.id.mins);
            mins.setViewAdapter(mMinAdapter);
            if (firstShow) {
                mins.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
                mins.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
            }
            // Minutes wrap from 59 back to 00 when scrolled; the hour wheel is not set cyclic
            // here.
            mins.setCyclic(true);
            Button saveBtn = (Button) mTimeWheel.findViewById(R.id.save_btn);
            // A new listener replaces the old one on each show; it reads mCurrentClickId at tap
            // time to choose start or end.
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int h = hours.getCurrentItem();
                    int m = mins.getCurrentItem();
                    if (mCurrentClickId == R.id.startTime_layout) {
                        mTVStartTime.setText(TimeUtil.timeConversion(h, m));
                    } else {
                        mTVEndTime.setText(TimeUtil.timeConversion(h, m));
                    }
                    window.dismiss();
                }
            });
            Button cancleBtn = (Button) mTimeWheel.findViewById(R.id.cancle_btn);
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
            // In edit mode the wheel starts from the rule's stored time, not from the text view;
            // in create mode it starts from the text view.
            String time;
            int h = 0, m = 0;
            if (mCurrentClickId == R.id.startTime_layout) {
                time = mNightHelper != null ? mNightHelper.getStartTime() : mTVStartTime.getText().toString();
            } else {
                time = mNightHelper != null ? mNightHelper.getEndTime() : mTVEndTime.getText().toString();
            }
            // An empty time, as on a new rule before any pick, starts the wheel at the current
            // clock time as "HH:mm".
            if (time.equals("")) {
                time = TimeUtil.formatDate(new Date(), "HH:mm");
            }
            // "07:30" gives h=7 and m=30; a string without ":" leaves both at 0, so the wheel
            // opens at 00:00.
            String[] times = time.split(":");
            if (times.length > 1) {
                h = Integer.parseInt(times[0]);
                m = Integer.parseInt(times[1]);
            }
            mHourAdapter.setCurrentIndex(h);
            mMinAdapter.setCurrentIndex(m);
            hours.setCurrentItem(h);
            mins.setCurrentItem(m);
        } else if (mCurrentClickId == R.id.pir_layout) {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = mInflater.inflate(R.layout.popup_wheel_sigle, null);
            window.setContentView(view);
            final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
            wheel.setViewAdapter(mPirAdapter);
            wheel.addScrollingListener(new DefaultWheelScrollListener(mPirAdapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mPirAdapter));
            // With no sensor chosen yet, the wheel and the adapter highlight start at row 0.
            wheel.setCurrentItem(mSelectedPirIdx < 0 ? 0 : mSelectedPirIdx);
            mPirAdapter.setCurrentIndex(mSelectedPirIdx < 0 ? 0 : mSelectedPirIdx);
            Button saveBtn = (Button) view.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // With no PIR sensors the list is empty, and wheel index 0 would be out of
                    // range, so the popup just closes.
                    if (mPirList.size() == 0) {
                        window.dismiss();
                        return;
                    }
                    int idx = wheel.getCurrentItem();
                    Device device = mPirList.get(idx);
                    // Another configuration already uses this sensor
                    for (NightHelper nightHelper : mNightHelperList != null ? mNightHelperList : new ArrayList<NightHelper>()) {
                        // True when the sensor matches and the current rule is either new or has a
                        // different id, so an edited rule may reselect its own sensor.
                        if (nightHelper.getPIRId() == device.getId() && !(mNightHelper != null && ((mNightHelper == null || mNightHelper.getId() == nightHelper.getId())))) {
                            SystemUtil.toast(NightHelperActivity.this, R.string.conf_exist, Toast.LENGTH_SHORT);
                            window.dismiss();
                            return;
                        }
                    }
                    // Items belong to the previous sensor's config, so a different sensor discards
                    // them before the server is asked for the new sensor's items.
                    if (mSelectedPirIdx != idx) {
                        mNightHelperItemList.clear();
                        mTVDeviceCount.setText("");
                    }
                    mSelectedPirIdx = idx;
                    String name = device.getName();
                    mTVPIR.setText(name);
                    loadDeviceDataOnServer();
                    window.dismiss();
                }
            });
            Button cancleBtn = (Button) view.findViewById(R.id.cancle_btn);
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        } else if (mCurrentClickId == R.id.ifttt_layout) {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = mInflater.inflate(R.layout.popup_wheel_sigle, null);
            window.setContentView(view);
            final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
            wheel.setViewAdapter(mIftttWheelAdapter);
            wheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
            mIftttWheelAdapter.setCurrentIndex(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
            wheel.addScrollingListener(new DefaultWheelScrollListener(mIftttWheelAdapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mIftttWheelAdapter));
            Button saveBtn = (Button) view.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int index = wheel.getCurrentItem();
                    // The label is updated even when the same row is picked again.
                    mIftttTv.setText(mIftttWheelAdapter.getItemText(index));
                    // Re-queries only when the server really changed and a sensor is chosen,
                    // because the remote config depends on both.
                    if (index != mSelectIFTTTIndex) {
                        mSelectIFTTTIndex = index;
                        if (mSelectedPirIdx >= 0) {
                            loadDeviceDataOnServer();
                        }
                    }
                    window.dismiss();
                }
            });
            Button cancleBtn = (Button) view.findViewById(R.id.cancle_btn);
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        }
        // Anchored to the root layout at the bottom edge, with zero offsets.
        window.showAtLocation((View) findViewById(R.id.constant_temperature_main),
                Gravity.BOTTOM, 0, 0);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && window != null && window.isShowing()) {
            window.dismiss();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Checks in order: sensor, start time, end time, items, server. Only the first failing check
     * shows its toast, and saving starts only when all pass.
     */
    public void onSave(View view) {
        if (mSelectedPirIdx < 0) {
            SystemUtil.toast(this, R.string.pls_select_pir, Toast.LENGTH_SHORT);
        } else if (mTVStartTime.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_start_time_select, Toast.LENGTH_SHORT);
        } else if (mTVEndTime.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_end_time_select, Toast.LENGTH_SHORT);
        } else if (mNightHelperItemList == null || mNightHelperItemList.size() == 0) {
            SystemUtil.toast(this, R.string.no_device_selected, Toast.LENGTH_SHORT);
        } else if (mSelectIFTTTIndex < 0) {
            SystemUtil.toast(this, R.string.select_local_server, Toast.LENGTH_SHORT);
        } else {
            saveToServer();
        }
    }

    /**
     * Copies the screen into mNightHelper, creating it for a new rule. It posts the rule as JSON
     * and waits. After the server accepts, it calls switchMagic, saves locally through
     * MagicManager, sets result 1000 and finishes. The loading view stays up until a callback
     * hides it.
     */
    public void saveToServer() {
        mLoadingView.setVisibility(View.VISIBLE);
        if (mNightHelper == null) {
            mNightHelper = new NightHelper();
        }
        // Checked gives status 1 and unchecked gives 2; loadDeviceDataOnServer compares this same
        // value with the server's "enable".
        mNightHelper.setStatus(mSwitch.isChecked() ? 1 : 2);
        mNightHelper.setEndTime(mTVEndTime.getText().toString());
        mNightHelper.setName("magic_night_assis");
        mNightHelper.setPIRId(mPirList.get(mSelectedPirIdx).getId());
        mNightHelper.setStartTime(mTVStartTime.getText().toString());
        // The zone is always reset to the device's current zone on save, whatever value the server
        // held.
        mNightHelper.setTimeZone(TimeUtils.getCurTimeZone());
        mNightHelper.setServerType(mSelectIFTTTIndex == 0 ? 0 : 1);
        mNightHelper.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));

        // Builds {"enable":1,"deviceAddr":...,
        // "time":"22:00-06:00","timeZone":...,"value":[{"mac":...,"data":n}]}, the same fields
        // loadDeviceDataOnServer reads back.
        final JSONObject data = new JSONObject();
        data.put("enable", mNightHelper.getStatus());
        data.put("deviceAddr", mPirList.get(mSelectedPirIdx).getAddr());
        data.put("time", mNightHelper.getStartTime() + "-" + mNightHelper.getEndTime());
        data.put("timeZone", mNightHelper.getTimeZone());
        JSONArray array = new JSONArray();
        for (NightHelperItem item : mNightHelperItemList) {
            JSONObject itemJson = new JSONObject();
            // Maps each item's device id back to its address; the lookup result is used directly.
            itemJson.put("mac", RoomManager.getInstance(this).searchDevice(item.getDeviceId()).getAddr());
            itemJson.put("data", item.getNumber());
            array.add(itemJson);
        }
        data.put("value", array);

        RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(mNightHelper.getServerType(), mNightHelper.getServer(),
                curAccountUserName, data.toJSONString(), 3, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        });
                        SystemUtil.toast(NightHelperActivity.this, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(int statusCode, String s) {
                        JSONObject jo = JSON.parseObject(s);
                        boolean result = jo.getBooleanValue("result");
                        if (result) {
                            // Server type 0 calls switchMagic only when a local gateway exists and
                            // its device type is GATEWAY_INTEL_BOX, passing the gateway's mac; any
                            // other type calls it with 0 and an empty string. Neither call passes
                            // a handler.
                            if (mNightHelper.getServerType() == 0) {
                                GatewayStatus gatewayStatus = GatewayManager.getInstance().getLocalGateway();
                                if (gatewayStatus != null) {
                                    Device gwDevice = RoomManager.getInstance(NightHelperActivity.this).searchDevice(gatewayStatus.getMac());
                                    if (gwDevice != null && gwDevice.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX")) {
                                        RemoteIFTTTConfigServer.getinstance().switchMagic(1, gatewayStatus.getMac(), curAccountUserName, mPirList.get(mSelectedPirIdx).getAddr(), 3, 2, null);
                                    }
                                }
                            } else {
                                RemoteIFTTTConfigServer.getinstance().switchMagic(0, "", curAccountUserName, mPirList.get(mSelectedPirIdx).getAddr(), 3, 2, null);
                            }
                            // The local save runs only after the server accepted. On a local error
                            // the screen stays open with a toast; on success result 1000 is set
                            // and the activity finishes.
                            mMagicManager.addorUpdateNightHelper(mNightHelper, mNightHelperItemList, new DataModifyHandler<NightHelper>() {
                                @Override
                                public void onResult(NightHelper nightHelper, Exception e) {
                                    if (e != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                SystemUtil.toast(NightHelperActivity.this, R.string.save_failed, Toast.LENGTH_SHORT);
                                                mLoadingView.setVisibility(View.GONE);
                                            }
                                        });
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mLoadingView.setVisibility(View.GONE);
                                        }
                                    });

                                    setResult(1000);
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            });
                            SystemUtil.errorReminder(NightHelperActivity.this, jo);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            mNightHelperItemList = (List<NightHelperItem>) data.getSerializableExtra("data");
            if (mNightHelperItemList != null) {
                mTVDeviceCount.setText(mNightHelperItemList.size() + getString(R.string.device_unit));
            }
        }
    }


    /**
     * Wheel adapter whose rows are sensor names; it reads the outer mPirList on each call, so it
     * always follows the current list.
     */
    private class PirAdapter extends AbstractWheelTextAdapter {
        private Context mCtx;

        protected PirAdapter(Context context) {
            super(context, R.layout.item_wheel);
            setItemTextResource(R.id.tempValue);
            mCtx = context;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return mPirList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            String name = "";
            // An index past the end returns an empty name instead of throwing.
            if (index < mPirList.size()) {
                name = mPirList.get(index).getName();
            }
            return name;
        }
    }

}
