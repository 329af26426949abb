/*
 * Edits one smart-lock "magic" rule: which lock it uses, a start and end time, an on/off switch
 * and a list of scene items. onCreate loads the SMART_LOCK devices and the stored helper list,
 * then initView fills the screen from a helper passed in the intent, loads its items locally and
 * calls loadDeviceDataOnServer to fetch the server's copy, which replaces the items and times and
 * writes any difference back locally with result 1001. The time rows open a bottom popup with hour
 * and minute wheels, and the device row starts another activity whose result replaces the item
 * list. onSave validates the input, and saveToServer posts the rule, stores it locally on success
 * and finishes with result 1000.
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
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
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

public class SmartLockOpenedMagicActivity extends Activity {

    private static final String TAG ="SmartLockOpenedMagicActivity";

    /**
     * The hour wheel covers 0-23 and the minute wheel 0-59; both adapters are reused every time
     * the time popup opens and hold the current index that the wheel listeners are built with.
     */
    private NumericWheelAdapter mHourAdapter;
    private NumericWheelAdapter mMinAdapter;

    private SmartLockAdapter mSmartLockAdapter;


    /**
     * A single popup is reused for every click; its content view is set again on each time-row
     * open.
     */
    private PopupWindow window;
    /**
     * Wheel layout inflated on the first time-row click; while it is null, the wheel listeners
     * have not been added yet.
     */
    private View mTimeWheel;


    /**
     * SMART_LOCK devices read once in onCreate; mSelectedSmartLockIdx indexes into this list, and
     * both the server query and the save read the address and id from it.
     */
    private List<Device> mSmartLockList;
    private TextView mTVSmartLock;
    private TextView mTVStartTime;
    private TextView mTVEndTime;
    private Switch mSwitch;
    /**
     * Stays -1 when no helper was passed in or its lock id matches no device in mSmartLockList;
     * then loadDeviceDataOnServer only hides the spinner and onSave stops with a toast.
     */
    private int mSelectedSmartLockIdx = -1;
    /**
     * The rule being edited, taken from the "smartLockHelper" extra; null means a new rule, and
     * saveToServer creates one.
     */
    private SmartLockMagicHelper mSmartLockMagicHelper;
    private TextView mSceneTV;
    private View mLoadingView;
    
    /**
     * Scene items of the rule. The list starts empty and is replaced by the local load, by the
     * server reply or by the child activity's result; it is sent to that activity and into the
     * save payload.
     */
    private List<SmartLockMagicHelperItem> mSmartLockMagicHelperItemList = new ArrayList<SmartLockMagicHelperItem>();
    
    private MagicManager mMagicManager;
    /**
     * Filled asynchronously in onCreate and only read by onSave, which refuses to save while it is
     * null or empty.
     */
    private List<SmartLockMagicHelper> mSmartLockMagicHelperList;
    
    /**
     * Id of the last clicked row; showPopupWindow and the popup's save button read it later to
     * decide between the start time and the end time.
     */
    private int mCurrentClickId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartlock_magic_opened);

        TextView title = ((TextView) findViewById(R.id.title));
        title.setText(R.string.magic_smartlock_action);

        mTVSmartLock = ((TextView) findViewById(R.id.smartlock));
        mSwitch = (Switch) findViewById(R.id.openBtn);
        mTVStartTime = (TextView) findViewById(R.id.startTime);
        mTVEndTime = (TextView) findViewById(R.id.endTime);
        mSceneTV = (TextView) findViewById(R.id.scene_tv);
        mLoadingView =  findViewById(R.id.loading);
        window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        window.setAnimationStyle(R.style.popuStyle);
        window.setOutsideTouchable(true);

        // The "%02d" format makes the minute labels two digits, so 5 shows as "05"; the hour
        // adapter keeps the default format.
        mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        mMinAdapter.setItemResource(R.layout.item_wheel);
        mMinAdapter.setItemTextResource(R.id.tempValue);
        mHourAdapter = new NumericWheelAdapter(this, 0, 23);
        mHourAdapter.setItemResource(R.layout.item_wheel);
        mHourAdapter.setItemTextResource(R.id.tempValue);

        mSmartLockAdapter = new SmartLockAdapter(this);

        mSmartLockList = RoomManager.getInstance(this).getDeviceByType("SMART_LOCK");

        mMagicManager = MagicManager.getInstance(this);

        // The result arrives through a callback, so onSave can run before the list is set; its
        // null check covers that case.
        mMagicManager.getSmartLockMagicHelperList(new DataModifyHandler<List<SmartLockMagicHelper>>() {
            @Override
            public void onResult(List<SmartLockMagicHelper> nightHelpers, Exception e) {
                if (e != null) {
                    // Load errors are logged and the list stays unset.
                    GLog.i(TAG, "getSmartLockMagicHelperList failed: " + e);
                    return;
                }
                mSmartLockMagicHelperList = nightHelpers;
            }
        });

        // Null when the activity is started without this extra; initView then loads nothing and
        // the fields keep their layout defaults.
        mSmartLockMagicHelper = (SmartLockMagicHelper) getIntent().getSerializableExtra("smartLockHelper");

        // Runs last because it writes to the views found above and may start the item load and the
        // server query.
        initView();
    }

    private void initView(){
        // Only an existing rule is loaded; a new rule has nothing to fetch and no loading view is
        // shown.
        if(mSmartLockMagicHelper != null){
            Device smartlock = RoomManager.getInstance(this).searchDevice(mSmartLockMagicHelper.getSmartLockId());
            // The lock may no longer be in the room data, in which case the name shows empty.
            mTVSmartLock.setText(smartlock != null ? smartlock.getName() : "");
            mTVStartTime.setText(mSmartLockMagicHelper.getStartTime());
            mTVEndTime.setText(mSmartLockMagicHelper.getEndTime());
            // Only status 1 turns the switch on; any other stored value leaves it off.
            mSwitch.setChecked(mSmartLockMagicHelper.getStatus() == 1);
            // Matches by device id so that later steps can read the lock's address and id by
            // index.
            for (int i=0;i< mSmartLockList.size();i++){
                Device device =mSmartLockList.get(i);
                if(device.getId() == mSmartLockMagicHelper.getSmartLockId()){
                    mSelectedSmartLockIdx = i;
                    break;
                }
            }

            // Each exit path of the item load and the server query below hides this loading view
            // again.
            mLoadingView.setVisibility(View.VISIBLE);

            // The local items load first and the server query starts only after they arrive, so
            // the item-count comparison in onSuccess is made against the local list.
            mMagicManager.getSmartLockMagicHelperItem(mSmartLockMagicHelper, new DataModifyHandler<List<SmartLockMagicHelperItem>>() {
                @Override
                public void onResult(List<SmartLockMagicHelperItem> smartLockMagicHelperItems, Exception e) {
                    if (e != null) {
                        GLog.i(TAG, "getSmartLockMagicHelperItem failed: " + e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }
                    mSmartLockMagicHelperItemList = smartLockMagicHelperItems;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    // Runs on the callback's thread; loadDeviceDataOnServer posts its own view
                    // changes with runOnUiThread.
                    loadDeviceDataOnServer();
                }
            });
        }
    }

    private void loadDeviceDataOnServer(){

        if(mSelectedSmartLockIdx < 0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(View.GONE);
                }
            });
            return;
        }
        // The query is keyed by the selected lock's address, sent as a one-element array.
        String[] mac = {mSmartLockList.get(mSelectedSmartLockIdx).getAddr()};
        RemoteDeviceControlService.getinstance().queryMagicList(mac, 3, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                SystemUtil.toast(SmartLockOpenedMagicActivity.this, R.string.query_server_failed, Toast.LENGTH_SHORT);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String s) {
                // Expected reply:
                // {"result":true,"value":[{"config":[{"enable":1,"time":"08:00-18:30","value":"[...]"}]}]}.
                // Only the first "value" entry and its first "config" entry are read, and config
                // "value" is a JSON string that is parsed a second time.
                JSONObject jo = JSON.parseObject(s);
                boolean result = jo.getBooleanValue("result");
                if (result) {
                    JSONArray ja = jo.getJSONArray("value");
                    if (ja.size() > 0) {
                        JSONArray ja1 = ja.getJSONObject(0).getJSONArray("config");
                        if (ja1.size() > 0) {
                            JSONObject config =  ja1.getJSONObject(0);

                            JSONArray temp = JSONArray.parseArray(config.getString("value"));


                            // The count check alone marks a change: 2 local items against 3 from
                            // the server sets isUpdate, but two same-size lists with different
                            // contents do not set it here.
                            boolean isUpdate = false;
                            if(temp.size() != mSmartLockMagicHelperItemList.size()){
                                isUpdate = true;
                            }

                            // The list is cleared and rebuilt from the server entries, so the
                            // server's items replace the local ones in every case that reaches
                            // this point.
                            mSmartLockMagicHelperItemList.clear();

                            GLog.i(TAG,"item size:"+temp.size());

                            for(int j=0;j<temp.size();j++){

                                JSONObject jitem  = temp.getJSONObject(j);

                                int num = jitem.getIntValue("data");
                                String scenceid = jitem.getString("value");

                                SmartLockMagicHelperItem shi = new SmartLockMagicHelperItem();
                                // The scene id comes in as a string and is parsed to int; a
                                // non-numeric value throws NumberFormatException out of onSuccess.
                                shi.setLockScenceId(Integer.parseInt(scenceid));
                                if(mSmartLockMagicHelper != null) {
                                    shi.setSmartLockMagicHelperId(mSmartLockMagicHelper.getId());
                                }
                                shi.setNumber(num);

                                mSmartLockMagicHelperItemList.add(shi);
                            }

                            final int state=config.getIntValue("enable");
                            // "time" is sent as "start-end"
                            final String[] times = config.getString("time").split("-");

                            // Any difference in start time, end time or enable flag (for example a
                            // local start of "08:00" against "09:00" from the server) copies the
                            // server values into the helper and forces a local save.
                            if(mSmartLockMagicHelper != null){
                                if(!mSmartLockMagicHelper.getEndTime().equals(times[1]) ||
                                        !mSmartLockMagicHelper.getStartTime().equals(times[0]) ||
                                        mSmartLockMagicHelper.getStatus() != state){
                                    isUpdate = true;
                                    mSmartLockMagicHelper.setStartTime(times[0]);
                                    mSmartLockMagicHelper.setStatus(state);
                                    mSmartLockMagicHelper.setEndTime(times[1]);
                                }
                                if(isUpdate){
                                    // Saves locally with no completion handler; result code 1001
                                    // tells the caller that the rule changed from server data, as
                                    // opposed to 1000 for a user save.
                                    mMagicManager.addorUpdateSmartLockMagicHelper(mSmartLockMagicHelper, mSmartLockMagicHelperItemList, null);
                                    SmartLockOpenedMagicActivity.this.setResult(1001);
                                }
                            }


                            // The views show the server's times and state even when there is no
                            // helper to update.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTVStartTime.setText(times[0]);
                                    mTVEndTime.setText(times[1]);
                                    mSwitch.setChecked(state == 1);
                                }
                            });
                        }
                    }

                }
                // Reached whether or not the result flag and arrays were present, so the spinner
                // always clears after a reply is parsed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Stores the clicked id first, because showPopupWindow and the popup's save button read
     * mCurrentClickId rather than receiving the view.
     */
    public void onClick(View view){
        mCurrentClickId = view.getId();
       switch (mCurrentClickId){
           case R.id.startTime_layout:
           case R.id.endTime_layout:
           case R.id.pir_layout:
               showPopupWindow();
               break;
           case R.id.select_device_layout:
               Intent intent =new Intent();
               // The current items go to the child activity under "data"; its RESULT_OK reply is
               // handled in onActivityResult.
               intent.putExtra("data", (Serializable)mSmartLockMagicHelperItemList);
               ActivityManager.gotoActivityForResult(this,"ACTIVITY_LOCK_OPENED_MAGIC",intent, 1);
               break;
       }
    }

    private void showPopupWindow() {
        // Closes an open popup before it is shown again with new content.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }

        if(mCurrentClickId == R.id.startTime_layout || mCurrentClickId == R.id.endTime_layout){
            // firstShow limits listener registration to the first inflation, so reopening the
            // popup does not add duplicate listeners to the same wheels.
            boolean firstShow = mTimeWheel == null;
            if(mTimeWheel == null) {
                mTimeWheel = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel, null);
            }
            window.setContentView(mTimeWheel);
            final WheelView hours = (WheelView) mTimeWheel.findViewById(R.id.hour);
            hours.setViewAdapter(mHourAdapter);
            if(firstShow) {
                hours.addScrollingListener(new DefaultWheelScrollListener(mHourAdapter));
                hours.addChangingListener(new DefaultWheelChangedListener(mHourAdapter));
            }



            final WheelView mins = (WheelView) mTimeWheel.findViewById(R.id.mins);
            mins.setViewAdapter(mMinAdapter);
            if(firstShow) {
                mins.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
                mins.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
            }
            // Minutes wrap from 59 back to 00; this method does not make the hour wheel cyclic.
            mins.setCyclic(true);

            Button saveBtn = ((Button) mTimeWheel.findViewById(R.id.save_btn));
            // The listener is set again on each open and reads mCurrentClickId when clicked; any
            // id other than startTime_layout writes to the end time.
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int h = hours.getCurrentItem();
                    int m = mins.getCurrentItem();

                    if(mCurrentClickId == R.id.startTime_layout) {
                        mTVStartTime.setText(TimeUtil.timeConversion(h,m));
                    }else{
                        mTVEndTime.setText(TimeUtil.timeConversion(h,m));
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

            // When a helper exists, the wheels start at the helper's stored time, not at the text
            // view, so a time picked but not yet saved is not shown as the starting position.
            String time;
            if(mCurrentClickId == R.id.startTime_layout) {
                if(mSmartLockMagicHelper != null ){
                    time = mSmartLockMagicHelper.getStartTime();
                }else {
                    time = mTVStartTime.getText().toString();
                }
            }else{
                if(mSmartLockMagicHelper != null) {
                    time = mSmartLockMagicHelper.getEndTime();
                }else {
                    time = mTVEndTime.getText().toString();
                }
            }
            // An empty time makes the wheels start at the current clock time.
            if(time.equals("")){
                time = TimeUtil.formatDate(new Date(), "HH:mm");
            }
            String[] times = time.split(":");
            int h = 0;
            int m = 0;
            // "07:45" splits to hour 7 and minute 45; a string without ":" leaves both at 0. Both
            // the adapters' index and the wheels' position are set.
            if(times.length > 1) {
                h = Integer.parseInt(times[0]);
                m = Integer.parseInt(times[1]);
            }
            mHourAdapter.setCurrentIndex(h);
            mMinAdapter.setCurrentIndex(m);

            hours.setCurrentItem(h);
            mins.setCurrentItem(m);
        }

        // Shown at the bottom of the view with id constant_temperature_main in this activity's
        // layout.
        window.showAtLocation((View) findViewById(R.id.constant_temperature_main), Gravity.BOTTOM, 0, 0);
    }
    public void back(View view){
        finish();
    }

    /**
     * A Back release while the popup is showing only closes the popup and consumes the key;
     * otherwise the default handling runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && window != null && window.isShowing()) {
            window.dismiss();
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Checks run in order (lock chosen, start time set, end time set, stored helper list loaded
     * and non-empty); the first failure shows its toast and stops.
     */
    public void onSave(View view){

        if(mSelectedSmartLockIdx < 0){
            SystemUtil.toast(this, R.string.pls_select_pir, Toast.LENGTH_SHORT);
            return;
        }
        if(mTVStartTime.getText().toString().equals("")){
            SystemUtil.toast(this, R.string.no_start_time_select, Toast.LENGTH_SHORT );
            return;
        }

        if(mTVEndTime.getText().toString().equals("")){
            SystemUtil.toast(this, R.string.no_end_time_select, Toast.LENGTH_SHORT );
            return;
        }


        if(mSmartLockMagicHelperList == null || mSmartLockMagicHelperList.size() == 0){
            SystemUtil.toast(this, R.string.no_device_selected, Toast.LENGTH_SHORT);
            return;
        }

        saveToServer();
    }
    /**
     * The edited values are copied into the helper before the request, so the helper keeps them
     * even if the server rejects the save.
     */
    public void saveToServer(){
        mLoadingView.setVisibility(View.VISIBLE);

            if(mSmartLockMagicHelper == null){
                mSmartLockMagicHelper= new SmartLockMagicHelper();
            }
            // 1 = enabled, 2 = disabled
            mSmartLockMagicHelper.setStatus(mSwitch.isChecked() ? 1 : 2);
            mSmartLockMagicHelper.setEndTime(mTVEndTime.getText().toString());
            mSmartLockMagicHelper.setName("magic_smartlock_assis");
            mSmartLockMagicHelper.setSmartLockId(mSmartLockList.get(mSelectedSmartLockIdx).getId());
            mSmartLockMagicHelper.setStartTime(mTVStartTime.getText().toString());

            // Payload example:
            // {"enable":1,"deviceAddr":addr,"time":"08:00-18:30","value":[{"value":sceneId,"data":number}]};
            // this is the same shape that loadDeviceDataOnServer reads back.
            JSONObject data = new JSONObject();
            data.put("enable", mSmartLockMagicHelper.getStatus());
            data.put("deviceAddr", mSmartLockList.get(mSelectedSmartLockIdx).getAddr());
            data.put("time", mSmartLockMagicHelper.getStartTime() + "-" + mSmartLockMagicHelper.getEndTime());

            JSONArray array = new JSONArray();
            for (SmartLockMagicHelperItem item : mSmartLockMagicHelperItemList) {
                JSONObject entry = new JSONObject();
                entry.put("value", item.getLockScenceId());
                entry.put("data", item.getNumber());
                array.add(entry);
            }
            data.put("value", array);

            // The local store is written only after the server accepts the rule.
            RemoteDeviceControlService.getinstance().addOrUpdateMagic(data.toJSONString(), 5, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String s) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingView.setVisibility(View.GONE);
                        }
                    });
                    SystemUtil.toast(SmartLockOpenedMagicActivity.this, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(int statusCode, String s) {
                    JSONObject jo = JSON.parseObject(s);
                    boolean result = jo.getBooleanValue("result");
                    if (result) {
                        // On local success the activity finishes with result 1000; on a local
                        // failure it shows a toast and stays open.
                        mMagicManager.addorUpdateSmartLockMagicHelper(mSmartLockMagicHelper, mSmartLockMagicHelperItemList, new DataModifyHandler<SmartLockMagicHelper>() {
                            @Override
                            public void onResult(SmartLockMagicHelper mSmartLockMagicHelper, Exception e) {
                                if (e != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SystemUtil.toast(SmartLockOpenedMagicActivity.this, R.string.save_failed, Toast.LENGTH_SHORT);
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
                                SmartLockOpenedMagicActivity.this.setResult(1000);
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
                        // errno 100004 shows the relogin message and opens the login screen; any
                        // other rejection shows the save-failed toast.
                        int errno = jo.getIntValue("errno");
                        if (errno == 100004) {
                            SystemUtil.toast(SmartLockOpenedMagicActivity.this, R.string.relogin, Toast.LENGTH_SHORT);
                            ActivityManager.gotoActivity(SmartLockOpenedMagicActivity.this, "ACTIVITY_LOGIN", null);
                        }else {
                            SystemUtil.toast(SmartLockOpenedMagicActivity.this, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
    }


    /**
     * Any RESULT_OK reply replaces the item list with the "data" extra, whatever the request code;
     * a missing extra sets the list to null.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
        	mSmartLockMagicHelperItemList = (List<SmartLockMagicHelperItem>)data.getSerializableExtra("data");
        	if(mSmartLockMagicHelperItemList != null){
        	}
        }
    }

    /**
     * Wheel adapter whose items are the names in mSmartLockList, drawn with item_wheel and its
     * tempValue text view.
     */
    private class SmartLockAdapter extends AbstractWheelTextAdapter{

        private Context mCtx;
        protected SmartLockAdapter(Context context) {
            super(context, R.layout.item_wheel);
            setItemTextResource(R.id.tempValue);
            mCtx = context;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Adds nothing to the superclass view; the label text comes from getItemText.
            View view = super.getItem(index, cachedView, parent);

            return view;
        }

        @Override
        public int getItemsCount() {
            // Reads the list size on every call, so the count follows mSmartLockList as it is when
            // the wheel asks.
            return mSmartLockList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            String name = "";
            // An index past the end of the list gives an empty label instead of an exception.
            if(index < mSmartLockList.size()) {
                name = mSmartLockList.get(index).getName();
            }
            return name;
        }
    }
}
