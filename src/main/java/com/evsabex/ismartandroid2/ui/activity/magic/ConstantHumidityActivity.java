/*
 * Edits the constant-humidity rule for a single room: a target humidity, a daily start–end window,
 * an on/off switch, the outlets it drives, and whether the local gateway or a remote server runs
 * it. onCreate takes the rule to edit from the intent, or null for a new rule, and starts loading
 * all stored rules for a duplicate-room check. loadDevice finds the room's environment sensor and
 * asks the server for that sensor's stored configuration. queryHandler merges the server's copy
 * into the local rule. onSave validates the fields, sends a JSON payload to the server, and only
 * after the server accepts it saves the rule locally and finishes. One PopupWindow serves every
 * wheel picker, and mCurrentClickId records which row opened it.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.ixdelor.ismartandroid2.model.ConstantHumidity;
import com.ixdelor.ismartandroid2.model.ConstantHumidityDevice;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IFTTTWheelAdapter;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Result codes sent back to the caller: RESULT_OK by default, 1001 when the server's copy was
 * merged into local storage, and 1000 after a successful save.
 */
public class ConstantHumidityActivity  extends Activity {

    private Button mSaveBtn;
    private TextView mRoomTV;
    private TextView mHumidityTV;
    private Switch mSwitch;
    private TextView mStartTV;
    private TextView mEndTV;
    private TextView mDevice1TV;
    private TextView mDevice2TV;
    private List<Room> mRoomList;
    private PopupWindow window;
    private NumericWheelAdapter mMinAdapter;
    private NumericWheelAdapter mHourAdapter;
    private NumericWheelAdapter mHumidityAdapter;
    private RoomAdapter mRoomAdapter;
    /**
     * Index into mRoomList, with -1 meaning no room chosen. That value blocks saving, picking
     * outlets and loadDevice.
     */
    private int mSelectedRoomIdx = -1;
    /**
     * Id of the last clicked row. The time wheel's save button reads this field when it is
     * pressed, so it decides whether the start or the end text is written.
     */
    private int mCurrentClickId;
    private ConstantHumidity mConstantHumidity;
    /**
     * Outlets the rule drives. The whole list is replaced by the database callback in initView and
     * by onActivityResult, rebuilt by queryHandler, and cleared when a different room is chosen.
     */
    private List<ConstantHumidityDevice> mConstantHumidityDevices = new ArrayList<>();
    /**
     * Inflated once and reused for both start and end time, so its wheel listeners are attached
     * only on the first inflate.
     */
    private View mTimeWheel;
    /**
     * Position in mIftttWheelAdapter. Index 0 maps to server type 0 and any other index to type 1.
     * A negative value, left by getCurIndex when the stored server is not in the list, blocks
     * loadDevice and onSave.
     */
    private int mSelectIFTTTIndex = 0;
    /**
     * Login name from the "CONFIG" preferences, sent with every server request.
     */
    private String curAccountUserName = "";
    private IFTTTWheelAdapter mIftttWheelAdapter;
    private TextView mIftttTv;
    /**
     * First ENVIRONMENT-type device of the selected room. Its address keys the rule on the server,
     * and null means the room has no sensor, which blocks saving.
     */
    private Device mEnviroment;
    private MagicManager mMagicManager;
    /**
     * All stored rules, filled in asynchronously from onCreate. Until it arrives, the room
     * picker's save button does nothing.
     */
    private List<ConstantHumidity> mConstantHumidityList;
    private LoadingView mLoadingView;
    /**
     * Handles the reply to queryMagicList. It reads the "result" flag, then only the first entry
     * of "value" and that entry's first "config" item. For an existing rule it syncs the local
     * copy and shows the server's values.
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
            // The loading view is hidden before parsing, so it also goes away when the result flag
            // is false.
            JSONObject jo = JSON.parseObject(content);
            boolean result = jo.getBooleanValue("result");
            if (result) {
                JSONArray ja = jo.getJSONArray("value");
                if (ja.size() > 0) {
                    // The reply is walked as value[0].config[0]. An empty array at either level
                    // ends processing without touching the views.
                    ja = ja.getJSONObject(0).getJSONArray("config");
                    if(ja.size() > 0) {
                        final JSONObject o = ja.getJSONObject(0);
                        // The config's "value" field holds JSON encoded as a string, so it is
                        // parsed a second time to reach "humidity" and "device".
                        JSONObject value = JSONObject.parseObject(o.getString("value"));

                        final int hum = value.getIntValue("humidity");
                        JSONArray deviceArray = value.getJSONArray("device");
                        boolean isUpdate = false;
                        // A different outlet count alone forces a local update, even when every
                        // other field matches.
                        if (mConstantHumidityDevices.size() != deviceArray.size()) {
                            isUpdate = true;
                        }
                        // The list is rebuilt from the server's MACs. A MAC that RoomManager
                        // cannot resolve is dropped, so the local count can end up smaller than
                        // the server's. This rebuild also happens when no rule was passed in.
                        mConstantHumidityDevices.clear();
                        for (int i = 0; i < deviceArray.size(); i++) {
                            JSONObject object = deviceArray.getJSONObject(i);
                            Device dev = RoomManager.getInstance(ConstantHumidityActivity.this).searchDevice(object.getString("mac"));
                            if (dev != null) {
                                ConstantHumidityDevice chd = new ConstantHumidityDevice();
                                chd.setDeviceId(dev.getId());
                                mConstantHumidityDevices.add(chd);
                            }
                        }

                        // "enable" is compared with 1 for the switch. onSave writes 2 for off.
                        final int state = o.getIntValue("enable");
                        // The window is stored as "start-end". For example, "08:00-22:30" splits
                        // into "08:00" and "22:30".
                        final String[] times = o.getString("time").split("-");
                        // With no "timeZone" key, the zone stays "". With the key present but
                        // empty, null or the text "null", the device's current zone is used.
                        String timeZone = "";
                        if (o.containsKey("timeZone")) {
                            timeZone = o.getString("timeZone");
                            if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null")){
                                timeZone = TimeUtils.getCurTimeZone();
                            }
                        }
                        // Only a rule opened for editing is synced. If any of humidity, times,
                        // status or zone differ, all of them are copied from the server before the
                        // local save.
                        if(mConstantHumidity != null) {
                            if (hum != mConstantHumidity.getHumidity() ||
                                    !mConstantHumidity.getEndTime().equals(times[1]) ||
                                    !mConstantHumidity.getStartTime().equals(times[0]) ||
                                    state != mConstantHumidity.getStatus() ||
                                    !timeZone.equals(mConstantHumidity.getTimeZone())) {
                                mConstantHumidity.setTimeZone(timeZone);
                                mConstantHumidity.setHumidity(hum);
                                mConstantHumidity.setStatus(state);
                                mConstantHumidity.setStartTime(times[0]);
                                mConstantHumidity.setEndTime(times[1]);
                                isUpdate = true;
                            }
                            if (isUpdate) {
                                // Saved locally with no callback. Result 1001 tells the caller
                                // that local data changed, even if the user then leaves without
                                // saving.
                                mMagicManager.addOrUpdateConstantHumidity(mConstantHumidity, mConstantHumidityDevices, null);
                                setResult(1001);
                            }
                        }

                        // View updates are posted through runOnUiThread. Humidity comes straight
                        // from the server, and the times come from the rule after the merge above.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mConstantHumidity != null) {
                                    mHumidityTV.setText( "" + hum);
                                    mStartTV.setText(mConstantHumidity.getStartTime());
                                    mEndTV.setText(mConstantHumidity.getEndTime());
                                    mSwitch.setChecked(state == 1);
                                    mDevice2TV.setText(mConstantHumidityDevices.size() + getString(R.string.device_unit));
                                }
                            }
                        });
                    }
                }
            }else {
                // A false result flag passes the whole response object to errorReminder.
                SystemUtil.errorReminder(ConstantHumidityActivity.this,jo);
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // On a failed query only a toast is shown and the loader hidden. Local state is left
            // unchanged.
            SystemUtil.toast(ConstantHumidityActivity.this,R.string.query_server_failed,0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(View.GONE);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constant_humidity);
        mMagicManager = MagicManager.getInstance(this);
        mRoomList = RoomManager.getInstance(this).getRooms();
        // Set up front so that leaving by back reports RESULT_OK unless a later step overrides it.
        setResult(Activity.RESULT_OK);

        TextView tv = (TextView)findViewById(R.id.title);
        tv.setText(R.string.magic_constant_humid);

        // A single popup, full width and as tall as its content, shared by every picker.
        // showPopupWindow swaps its content view each time, and touching outside dismisses it.
        window = new PopupWindow(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        window.setAnimationStyle(R.style.popuStyle);
        window.setOutsideTouchable(true);

        mSaveBtn = (Button)findViewById(R.id.editBtn);
        mSaveBtn.setText(R.string.save);
        mRoomTV = (TextView)findViewById(R.id.room);
        mHumidityTV = (TextView)findViewById(R.id.tv_humidity);
        mSwitch = (Switch)findViewById(R.id.openBtn);
        // A new rule starts enabled. initView overwrites this from the stored status when editing.
        mSwitch.setChecked(true);
        mStartTV = (TextView)findViewById(R.id.startTime);
        mEndTV = (TextView)findViewById(R.id.endTime);
        mDevice1TV = (TextView)findViewById(R.id.device1);
        mDevice2TV = (TextView)findViewById(R.id.device2);
        mLoadingView = (LoadingView)findViewById(R.id.loading);
        mIftttTv = (TextView)findViewById(R.id.ifttt_text);

        // Minute wheel from 0 to 59, formatted "%02d". The hour and humidity wheels below start at
        // 0, so a wheel index equals the value it shows.
        mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        mMinAdapter.setItemResource(R.layout.item_wheel);
        mMinAdapter.setItemTextResource(R.id.tempValue);

        mHourAdapter = new NumericWheelAdapter(this, 0, 23);
        mHourAdapter.setItemResource(R.layout.item_wheel);
        mHourAdapter.setItemTextResource(R.id.tempValue);

        mHumidityAdapter = new NumericWheelAdapter(this, 0, 100);
        mHumidityAdapter.setItemResource(R.layout.item_wheel);
        mHumidityAdapter.setItemTextResource(R.id.tempValue);

        // Items follow mRoomList order, so the room wheel's index doubles as mSelectedRoomIdx.
        mRoomAdapter = new RoomAdapter(this);
        mRoomAdapter.setItemResource(R.layout.item_wheel);
        mRoomAdapter.setItemTextResource(R.id.tempValue);

        mIftttWheelAdapter = new IFTTTWheelAdapter(this);

        // Loads every stored rule so the room picker can refuse a room that already has one. An
        // error in the callback is rethrown as RuntimeException.
        mMagicManager.getConstantHumidityList(new DataModifyHandler<List<ConstantHumidity>>() {
            @Override
            public void onResult(List<ConstantHumidity> constantHumidities, Exception e) {
                if(e != null) {
                    throw new RuntimeException(e);
                }
                mConstantHumidityList = constantHumidities;
            }
        });

        // A null extra means the screen is creating a new rule, and initView then does nothing.
        mConstantHumidity = (ConstantHumidity) getIntent().getSerializableExtra("constantHumidity");
        SharedPreferences sharedPreferences = this.getSharedPreferences("CONFIG", Context.MODE_PRIVATE); //私有数据
        curAccountUserName = sharedPreferences.getString("login_name", "");
        initView();
    }

    /**
     * Edit mode only. It locks the room row, finds the rule's room index, fills the fields, loads
     * the stored outlets, and then runs loadDevice to fetch the server's copy.
     */
    private void initView(){
        if(mConstantHumidity != null) {
            // A stored rule keeps its room, so the room row stops taking clicks.
            findViewById(R.id.room_layout).setClickable(false);
            for (int i = 0; i < mRoomList.size(); i++) {
                Room room = mRoomList.get(i);
                if (room.getId() == mConstantHumidity.getRoomId()) {
                    mSelectedRoomIdx = i;
                    String roomName = room.getName();
                    // Room names with this prefix are resource names and are replaced by their
                    // localized strings.
                    if (roomName.startsWith("ixdelor_")) {
                        roomName = SystemUtil.getStringByName(this, roomName);
                    }

                    mRoomTV.setText(roomName);
                    break;
                }
            }

            mSwitch.setChecked(mConstantHumidity.getStatus() == 1);
            mHumidityTV.setText("" + mConstantHumidity.getHumidity());
            mStartTV.setText(mConstantHumidity.getStartTime());
            mEndTV.setText(mConstantHumidity.getEndTime());

            // Maps the stored server type and server to a wheel index. If there is no match, the
            // raw server string is shown and the index stays negative.
            mSelectIFTTTIndex = mIftttWheelAdapter.getCurIndex(mConstantHumidity.getServerType(), mConstantHumidity.getServer());
            mIftttTv.setText(mSelectIFTTTIndex >=0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex) : mConstantHumidity.getServer());
            // Loads the stored outlets asynchronously and swaps in the returned list. loadDevice
            // below is started without waiting for this callback.
            mMagicManager.getConstantHumidityDevices(mConstantHumidity, new DataModifyHandler<List<ConstantHumidityDevice>>() {
                @Override
                public void onResult(List<ConstantHumidityDevice> constantHumidityDevices, Exception e) {
                    if(e != null) {
                        throw new RuntimeException(e);
                    }
                    mConstantHumidityDevices = constantHumidityDevices;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDevice2TV.setText(mConstantHumidityDevices.size() + getString(R.string.device_unit));
                        }
                    });
                }
            });

            loadDevice();
        }
    }

    /**
     * Does nothing until both a room and a server are chosen. It takes the room's first
     * ENVIRONMENT device and queries the server with that sensor's address. A room without one
     * gets a red lack_device label and a null mEnviroment.
     */
    private void loadDevice() {
        if (mSelectedRoomIdx >= 0 && mSelectIFTTTIndex >= 0) {
            Room room = mRoomList.get(mSelectedRoomIdx);
            List<Device> l1 = room.getDeviceByType(this, "ENVIRONMENT");
            if(l1.size() > 0) {
                mEnviroment = l1.get(0);
                mDevice1TV.setText(mEnviroment.getName());
                mDevice1TV.setTextColor(getResources().getColor(R.color.text_color));
                String[] mac = {mEnviroment.getAddr()};
                mLoadingView.setVisibility(View.VISIBLE);
                // Server type is 1 for any index other than 0, and 0 otherwise. The sensor address
                // goes in a one-element array, and the same constant 2 is also passed by onSave
                // and switchMagic.
                RemoteIFTTTConfigServer.getinstance().queryMagicList(mSelectIFTTTIndex != 0 ? 1 : 0, mIftttWheelAdapter.getServer(mSelectIFTTTIndex), curAccountUserName, mac, 2, queryHandler);
            } else {
                mEnviroment = null;
                mDevice1TV.setText(R.string.lack_device);
                mDevice1TV.setTextColor(getResources().getColor(R.color.title_red));
            }
        }
    }

    public void back(View v){
        finish();
    }

    /**
     * Checks run in this order: room, start time, end time, sensor, at least one outlet, server.
     * The first failure shows a toast and returns before the loader appears.
     */
    public void onSave(View v) {
        if (mSelectedRoomIdx < 0) {
            SystemUtil.toast(this, R.string.no_room_selected, Toast.LENGTH_SHORT);
            return;
        }

        String st = mStartTV.getText().toString();
        if (st.equals("")) {
            SystemUtil.toast(this, R.string.no_start_time_select, Toast.LENGTH_SHORT);
            return;
        }

        String et = mEndTV.getText().toString();
        if (et.equals("")) {
            SystemUtil.toast(this, R.string.no_end_time_select, Toast.LENGTH_SHORT);
            return;
        }

        if(mEnviroment == null) {
            SystemUtil.toast(this, R.string.add_lacked_device, Toast.LENGTH_SHORT);
            return;
        }

        if (mConstantHumidityDevices.size() == 0) {
            SystemUtil.toast(this, R.string.select_outlet, Toast.LENGTH_SHORT);
            return;
        }

        if (mSelectIFTTTIndex < 0) {
            SystemUtil.toast(this, R.string.select_local_server, Toast.LENGTH_SHORT);
            return;
        }
        mLoadingView.setVisibility(View.VISIBLE);

        // A new rule object is created only on the first save. Later saves reuse it.
        if(mConstantHumidity == null) {
            mConstantHumidity = new ConstantHumidity();
        }
        mConstantHumidity.setRoomId(mRoomList.get(mSelectedRoomIdx).getId());
        mConstantHumidity.setStartTime(st);
        mConstantHumidity.setEndTime(et);
        // The humidity text is parsed back to an int. It is set from the wheel index or the stored
        // value, so it holds 0–100.
        mConstantHumidity.setHumidity(Integer.parseInt(mHumidityTV.getText().toString()));
        // 1 is stored for on and 2 for off. queryHandler and initView treat only 1 as on.
        mConstantHumidity.setStatus(mSwitch.isChecked() == true ? 1 : 2);
        // Every save stamps the device's current time zone, replacing the one loaded from the
        // server.
        mConstantHumidity.setTimeZone(TimeUtils.getCurTimeZone());
        // Same index-to-type mapping that loadDevice uses: wheel index 0 is type 0, anything else
        // is type 1.
        int serverType = mSelectIFTTTIndex == 0 ? 0 : 1;
        mConstantHumidity.setServerType(serverType);
        mConstantHumidity.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));

        // Builds a payload such as
        // {"deviceAddr":sensorMac,"time":"08:00-22:30","enable":1,"timeZone":zone,"value":{"humidity":60,"device":[{"mac":outletMac,"data":0}]}}.
        JSONObject data = new JSONObject();
        data.put("deviceAddr", mEnviroment.getAddr());
        data.put("time", mConstantHumidity.getStartTime() + "-" + mConstantHumidity.getEndTime());
        data.put("enable", mConstantHumidity.getStatus());
        data.put("timeZone", mConstantHumidity.getTimeZone());
        JSONObject value = new JSONObject();
        value.put("humidity", new Integer(mConstantHumidity.getHumidity()));
        JSONArray devArray = new JSONArray();
        RoomManager rm = RoomManager.getInstance(ConstantHumidityActivity.this);
        for (ConstantHumidityDevice chd : mConstantHumidityDevices) {
            JSONObject dev = new JSONObject();
            // Outlets are stored by device id and converted back to MACs through RoomManager for
            // the server.
            dev.put("mac", rm.searchDevice(chd.getDeviceId()).getAddr());
            dev.put("data", 0);
            devArray.add(dev);
        }
        value.put("device", devArray);
        data.put("value", value);

        // The server is written first. The local database is updated only inside the success
        // branch, so a server failure leaves local data untouched.
        RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(mConstantHumidity.getServerType(), mConstantHumidity.getServer(), curAccountUserName, data.toJSONString(), 2, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
                SystemUtil.toast(ConstantHumidityActivity.this, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject jo = JSON.parseObject(content);
                boolean result = jo.getBooleanValue("result");
                if (result) {
                    // For server type 0, switchMagic is sent to the local gateway only when it
                    // resolves to a GATEWAY_INTEL_BOX device. For other types it is sent with mode
                    // 0 and an empty address. Its reply is not handled.
                    if (mConstantHumidity.getServerType() == 0) {
                        GatewayStatus gatewayStatus = GatewayManager.getInstance().getLocalGateway();
                        if (gatewayStatus != null) {
                            Device gwDevice = RoomManager.getInstance(ConstantHumidityActivity.this).searchDevice(gatewayStatus.getMac());
                            if (gwDevice != null && gwDevice.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX")) {
                                RemoteIFTTTConfigServer.getinstance().switchMagic(1, gatewayStatus.getMac(), curAccountUserName, mEnviroment.getAddr(), 2, 2, null);
                            }
                        }
                    } else {
                        RemoteIFTTTConfigServer.getinstance().switchMagic(0, "", curAccountUserName, mEnviroment.getAddr(), 2, 2, null);
                    }
                    // Local persistence comes last. On error a save_failed toast appears and the
                    // screen stays open. On success the caller gets 1000 and the activity
                    // finishes.
                    mMagicManager.addOrUpdateConstantHumidity(mConstantHumidity, mConstantHumidityDevices, new DataModifyHandler<ConstantHumidity>() {
                        @Override
                        public void onResult(ConstantHumidity constantHumidity, Exception e) {
                            if (e != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SystemUtil.toast(ConstantHumidityActivity.this, R.string.save_failed, Toast.LENGTH_SHORT);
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
                    // The server refused the save: the loader is hidden and the response object is
                    // handed to errorReminder. Nothing is stored locally.
                    SystemUtil.errorReminder(ConstantHumidityActivity.this, jo);
                }
            }
        });
    }

    /**
     * Click handler for the rows. The outlet row opens the device picker, and every other id goes
     * to showPopupWindow, which picks a wheel by mCurrentClickId.
     */
    public void onClick(View v) {
        mCurrentClickId = v.getId();
        switch (mCurrentClickId) {
            case R.id.outlet_layout:
                selectDevice();
            break;
            default:
                showPopupWindow();
                break;
        }
    }

    /**
     * Needs a room first. It passes the room and the current outlet list to the picker with
     * request code 1, and the chosen list comes back through onActivityResult.
     */
    private void selectDevice() {
        if (mSelectedRoomIdx < 0) {
            SystemUtil.toast(this,R.string.select_room, Toast.LENGTH_SHORT);
        } else {
            Intent it = new Intent();
            it.putExtra("room", mRoomList.get(mSelectedRoomIdx));
            it.putExtra("constantHumidityDevice", (Serializable)mConstantHumidityDevices);
            ActivityManager.gotoActivityForResult(this, "ACTIVITY_CONSTANT_HUMIDITY_DEVICE", it,1);
        }
    }

    /**
     * Any open popup is dismissed first, so the new content view replaces the old one before the
     * window is shown again.
     */
    private void showPopupWindow() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }

        if (mCurrentClickId == R.id.startTime_layout || mCurrentClickId == R.id.endTime_layout) {
            // The time layout is inflated only once. Its wheel listeners are attached only then,
            // so repeated openings do not stack duplicate listeners.
            boolean isNewTimeWheel = mTimeWheel == null;
            if (isNewTimeWheel) {
                LayoutInflater inflater = (LayoutInflater)this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
                mTimeWheel = inflater.inflate(R.layout.popup_wheel, null);
            }
            window.setContentView(mTimeWheel);

            final WheelView hours = (WheelView)mTimeWheel.findViewById(R.id.hour);
            hours.setViewAdapter(mHourAdapter);
            if (isNewTimeWheel) {
                hours.addScrollingListener(new DefaultWheelScrollListener(mHourAdapter));
                hours.addChangingListener(new DefaultWheelChangedListener(mHourAdapter));
            }

            final WheelView mins = (WheelView)mTimeWheel.findViewById(R.id.mins);
            mins.setViewAdapter(mMinAdapter);
            if (isNewTimeWheel) {
                mins.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
                mins.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
            }
            // Minutes wrap around, while hours stop at 0 and 23.
            mins.setCyclic(true);

            Button saveBtn = (Button)mTimeWheel.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int h  = hours.getCurrentItem();
                    int m = mins.getCurrentItem();
                    // Reads mCurrentClickId when pressed, so one listener serves both the start
                    // and the end row.
                    if (mCurrentClickId == R.id.startTime_layout) {
                        mStartTV.setText(TimeUtil.timeConversion(h,m));
                    } else {
                        mEndTV.setText(TimeUtil.timeConversion(h,m));
                    }
                    window.dismiss();
                }
            });

            Button cancleBtn = (Button)mTimeWheel.findViewById(R.id.cancle_btn);
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });

            // The starting wheel position comes from the stored rule when editing, otherwise from
            // the text view, and from the current time when that text is empty. For example,
            // "07:05" sets hour 7 and minute 5.
            int h = 0;
            int m = 0;
            String time;
            if (mCurrentClickId == R.id.startTime_layout) {
                if(mConstantHumidity != null) {
                    time = mConstantHumidity.getStartTime();
                } else {
                    time = mStartTV.getText().toString();
                }
            } else {
                if(mConstantHumidity != null) {
                    time = mConstantHumidity.getEndTime();
                } else {
                    time = mEndTV.getText().toString();
                }
            }

            if (time.equals("")) {
                time = TimeUtil.formatDate(new Date(), "HH:mm");
            }
            String []times = time.split(":");
            // A string without ":" leaves both wheels at 0:00.
            if (times.length > 1) {
                h = Integer.parseInt(times[0]);
                m = Integer.parseInt(times[1]);
            }

            // Adapter index and wheel item are set together so the highlighted item matches the
            // selection.
            mHourAdapter.setCurrentIndex(h);
            mMinAdapter.setCurrentIndex(m);
            hours.setCurrentItem(h);
            mins.setCurrentItem(m);

        } else if (mCurrentClickId == R.id.humidity_layout) {
            LayoutInflater inflater = (LayoutInflater)this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.popup_wheel_sigle, null);
            window.setContentView(view);

            final WheelView wheel = (WheelView)view.findViewById(R.id.wheel);
            wheel.setViewAdapter(mHumidityAdapter);
            wheel.addScrollingListener(new DefaultWheelScrollListener(mHumidityAdapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mHumidityAdapter));
            // A new rule starts the wheel at 60. An edited rule starts at its stored humidity, and
            // index and percentage coincide because the range starts at 0.
            int tmp = 60;
            if(mConstantHumidity != null) {
                tmp = mConstantHumidity.getHumidity();
            }
            wheel.setCurrentItem(tmp);
            mHumidityAdapter.setCurrentIndex(tmp);

            Button saveBtn = (Button)view.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int idx = wheel.getCurrentItem();
                    // The wheel index is written as the humidity text, which onSave parses.
                    mHumidityTV.setText("" + idx);
                    window.dismiss();
                }
            });

            Button cancleBtn = (Button)view.findViewById(R.id.cancle_btn);
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        }  else if (mCurrentClickId == R.id.room_layout) {
            LayoutInflater inflater = (LayoutInflater)this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.popup_wheel_sigle, null);
            window.setContentView(view);

            final WheelView wheel = (WheelView)view.findViewById(R.id.wheel);
            wheel.setViewAdapter(mRoomAdapter);
            wheel.addScrollingListener(new DefaultWheelScrollListener(mRoomAdapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mRoomAdapter));
            wheel.setCurrentItem(mSelectedRoomIdx < 0 ? 0 : mSelectedRoomIdx);
            mRoomAdapter.setCurrentIndex(mSelectedRoomIdx < 0 ? 0 : mSelectedRoomIdx);

            Button saveBtn = (Button)view.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored until the rule list from onCreate has arrived.
                    if (mConstantHumidityList == null) {
                        return;
                    }
                    int idx = wheel.getCurrentItem();
                    Room room = mRoomList.get(idx);
                    // A room may hold only one rule. Any stored rule for the chosen room blocks
                    // the choice, unless it is the rule being edited (same id).
                    for (ConstantHumidity constantHumidity : mConstantHumidityList) {
                        if(constantHumidity.getRoomId() == room.getId()) {
                            if(mConstantHumidity == null ||
                                    (mConstantHumidity != null && mConstantHumidity.getId() != constantHumidity.getId())) {
                                SystemUtil.toast(ConstantHumidityActivity.this, R.string.conf_exist, Toast.LENGTH_SHORT);
                                window.dismiss();
                                return;
                            }
                        }
                    }

                    // Outlets belong to a room, so switching rooms drops the chosen ones and
                    // clears their label.
                    if(mSelectedRoomIdx != idx) {
                        mConstantHumidityDevices.clear();
                        mDevice2TV.setText("");
                    }
                    mSelectedRoomIdx = idx;

                    String name = room.getName();
                    if (name.startsWith("ixdelor_")) {
                        name = SystemUtil.getStringByName(ConstantHumidityActivity.this, name);
                    }

                    mRoomTV.setText(name);
                    // Re-queries the server for the new room's sensor, and sets mEnviroment to
                    // null if the room has none.
                    loadDevice();
                    window.dismiss();
                }
            });

            Button cancleBtn = (Button)view.findViewById(R.id.cancle_btn);
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        } else if (mCurrentClickId == R.id.ifttt_layout) {
            LayoutInflater inflater = (LayoutInflater)this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.popup_wheel_sigle, null);
            window.setContentView(view);

            final WheelView wheel = (WheelView)view.findViewById(R.id.wheel);
            wheel.setViewAdapter(mIftttWheelAdapter);
            // A negative index, meaning an unmatched server, opens the wheel at item 0.
            wheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
            mIftttWheelAdapter.setCurrentIndex(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
            wheel.addScrollingListener(new DefaultWheelScrollListener(mIftttWheelAdapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mIftttWheelAdapter));

            Button saveBtn = (Button)view.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = wheel.getCurrentItem();
                    mIftttTv.setText(mIftttWheelAdapter.getItemText(index));
                    // The server is queried again only when a different server is picked.
                    if (index != mSelectIFTTTIndex) {
                        mSelectIFTTTIndex = index;
                        loadDevice();
                    }
                    window.dismiss();
                }
            });

            Button cancleBtn = (Button)view.findViewById(R.id.cancle_btn);
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        }
        // Every branch ends by showing the popup at the bottom of the screen's root layout.
        window.showAtLocation((View) findViewById(R.id.constant_humidity_main), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (window != null && window.isShowing()) {
                window.dismiss();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            mConstantHumidityDevices = (List<ConstantHumidityDevice>) data.getSerializableExtra("data");
            if(mConstantHumidityDevices != null) {
                mDevice2TV.setText(mConstantHumidityDevices.size() + getString(R.string.device_unit));
            }
        }
    }

    /**
     * Room wheel over the live mRoomList. Names prefixed "ixdelor_" are resource names and are
     * shown as their localized strings.
     */
    private class RoomAdapter extends AbstractWheelTextAdapter {
        private Context mCtx;

        /**
         * Creates the item view from the row layout and names its text view. onCreate sets the
         * same layout and text ids again.
         */
        protected RoomAdapter(Context context) {
            super(context, R.layout.item_wheel);
            setItemTextResource(R.id.tempValue);
            mCtx = context;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        /**
         * The count follows mRoomList live, so the wheel reflects the list at the moment it draws.
         */
        @Override
        public int getItemsCount() {
            return mRoomList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            String name = mRoomList.get(index).getName();
            if (name.startsWith("ixdelor_")) {
                name = SystemUtil.getStringByName(mCtx, name);
            }

            return name;
        }
    }
}
