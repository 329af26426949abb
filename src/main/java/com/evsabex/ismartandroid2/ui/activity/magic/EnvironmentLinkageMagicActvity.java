/*
 * Edits one environment linkage rule: while a room's first ENVIRONMENT device reports a reading
 * that meets a condition inside a daily time window, a chosen scene is run, and the rule is kept
 * on a local or remote IFTTT config server. onCreate reads an optional EnvironmentLinkage extra.
 * With one, the form is filled from it and the server is asked for every config of that device;
 * the matching config is merged back and the others are listed below the form. Each form row opens
 * the one shared bottom PopupWindow with a wheel picker, and its save button writes both a label
 * TextView and an index field. save() checks each label in turn, then saveToServer() posts a JSON
 * config, stores the rule locally and finishes with result 1000.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.ConvertUtil;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IFTTTWheelAdapter;
import com.evsabex.ismartandroid2.adapter.RoomAdapter;
import com.evsabex.ismartandroid2.adapter.SceneWheelAdapter;
import com.evsabex.ismartandroid2.adapter.TimeWheelAdapter;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.interaction.EnvironmentlinkageHelperUtil;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.widge.EnviroLinkageConfigDialog;
import com.evsabex.ismartandroid2.ui.widge.EnviroLinkageConfigListViewAdapter;
import com.evsabex.ismartandroid2.ui.widge.RegularListView;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The form keeps its state in two places. The TextViews are what save() checks for emptiness,
 * while the index fields (room, scheme, logic, scene, server) are what saveToServer() turns into
 * stored values, so every picker must update both together.
 */
public class EnvironmentLinkageMagicActvity extends Activity implements View.OnClickListener {

    private TextView roomTv;
    /**
     * One PopupWindow is shared by all pickers. Each picker swaps its content view, so only one
     * picker can be open at a time, and showPopupWindow dismisses any open one before building the
     * next.
     */
    private PopupWindow window;
    /**
     * The time picker view is inflated once and reused for both start and end time, unlike the
     * other pickers, which inflate a fresh layout every time they open.
     */
    private View mTimeWheel;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private TextView sceneTv;
    private Switch openSwtich;
    private TextView temperatureTv;
    private TextView conditionTv;
    private TextView conditionValue1Tv;
    private TextView conditionValue2Tv;
    private RelativeLayout conditionValue2Layout;
    private NumericWheelAdapter mHourAdapter;
    private NumericWheelAdapter mMinAdapter;
    private SceneWheelAdapter mScenedapter;
    /**
     * The order of this list is fixed once in onCreate. mSelectedRoomIdx and mRoomAdapter
     * positions are read as indices into it, so the list is never reloaded while the screen is
     * open.
     */
    private List<Room> mRoomList;
    /**
     * Index into mRoomList, or -1 until a room is matched in updateViewData or picked in the room
     * wheel. saveToServer reads mRoomList at this index for the room id.
     */
    private int mSelectedRoomIdx = -1;
    /**
     * Index into the scheme string array and EnvironmentlinkageHelperUtil.schemeList. It also
     * picks the unit suffix: 0 gives "℃", 1 gives "%", and any other value, including -1, gives
     * "lux".
     */
    private int mSelectedScheme = -1;
    /**
     * Index into the logic string array and EnvironmentlinkageHelperUtil.logicList. Picking index
     * 4 in the condition wheel shows the second value row.
     */
    private int mSelectedLogic = -1;
    /**
     * Wheel position in mScenedapter. It becomes a scene id only in saveToServer, through
     * mScenedapter.getSceneId.
     */
    private int mSelectionScene = -1;
    private TimeWheelAdapter mSchemeAdapter;
    private TimeWheelAdapter mLogicAdpter;
    private TimeWheelAdapter mCondtionVauleAdapter;
    /**
     * Position in mIftttWheelAdapter. Position 0 is sent as server type 0 and any other position
     * as type 1. A negative value means the stored server was not found in the adapter, and then
     * both save() and loadDeviceDataOnServer refuse to proceed.
     */
    private int mSelectIFTTTIndex = 0;
    private IFTTTWheelAdapter mIftttWheelAdapter;
    private TextView mIftttTv;
    /**
     * The first ENVIRONMENT device of the selected room. Its address keys both the server query
     * and the saved config, so a null value blocks both.
     */
    private Device device;
    private TextView mDevice1TV;
    /**
     * Login name read from the "CONFIG" preferences, or an empty string. It is compared with each
     * config's userName to decide ownership.
     */
    private String curAccountUserName;

    private LoadingView mLoadingView;
    /**
     * Highest config id seen in the last server query. A brand-new rule gets this plus one, so if
     * the query has not returned yet the new id is 1.
     */
    private int serverConfigId = 0;
    /**
     * The rule being edited. It is null in add mode until saveToServer creates it or the config
     * dialog adopts an existing server config.
     */
    private EnvironmentLinkage mEnvironmentLinkage;
    private RegularListView listview;
    private EnviroLinkageConfigListViewAdapter mListViewAdapter;
    /**
     * Rebuilt from scratch on every successful query, so it always mirrors the latest server
     * answer for the current device and server.
     */
    private List<EnvironmentLinkage> environmentLinkageList;//最初要同步到最近的场景模式数据
    /**
     * Written only by getSceneName, as the position of the matched scene in SceneManager's list.
     */
    private int mSelectedScene = -1;
    private RoomAdapter mRoomAdapter;
    /**
     * Makes sure updateViewData re-runs only once, after the first successful query, so later
     * queries do not overwrite fields the user has since changed.
     */
    private boolean mFormRefreshed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment_linkage);
        // The room list is loaded before updateViewData, which searches it for the stored room.
        mRoomList = RoomManager.getInstance(this).getRooms();
        // The presence of this extra is the only switch between edit mode and add mode.
        mEnvironmentLinkage = (EnvironmentLinkage) getIntent().getSerializableExtra("environmentLinkage");
        curAccountUserName = this.getSharedPreferences("CONFIG", MODE_PRIVATE).getString("login_name", "");
        // Width MATCH_PARENT makes the pickers span the screen bottom. The background drawable
        // together with setOutsideTouchable lets a touch outside the popup dismiss it.
        window = new PopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        window.setAnimationStyle(R.style.popuStyle);
        window.setOutsideTouchable(true);
        // Both adapters must exist before updateViewData, which resolves the stored server and
        // scene through them.
        mIftttWheelAdapter = new IFTTTWheelAdapter(this);
        mScenedapter = new SceneWheelAdapter(this);
        // Views are looked up before updateViewData writes into them. The query runs here only in
        // edit mode; in add mode it first runs once a room is picked, because only then is the
        // device known.
        initView();
        updateViewData();
        if (mEnvironmentLinkage != null) {
            loadDeviceDataOnServer();
        }
    }

    /**
     * Looks up every form view and wires the title bar buttons. The picker rows reach onClick by
     * their layout ids.
     */
    private void initView() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.magic_environment_assis);
        ImageButton imageButton = (ImageButton) findViewById(R.id.backBtn);
        imageButton.setOnClickListener(this);
        // The title bar's edit button is relabelled and used as the save button, which onClick
        // routes to save().
        Button mSaveBtn = (Button) findViewById(R.id.editBtn);
        mSaveBtn.setOnClickListener(this);
        mSaveBtn.setText(R.string.save);
        roomTv = (TextView) findViewById(R.id.room);
        openSwtich = (Switch) findViewById(R.id.openBtn);
        temperatureTv = (TextView) findViewById(R.id.temperatureTv);
        conditionTv = (TextView) findViewById(R.id.conditionTv);
        conditionValue1Tv = (TextView) findViewById(R.id.conditionValue1Tv);
        conditionValue2Layout = (RelativeLayout) findViewById(R.id.magic_value2_layout);
        conditionValue2Tv = (TextView) findViewById(R.id.conditionValue2Tv);
        startTimeTv = (TextView) findViewById(R.id.startTime);
        endTimeTv = (TextView) findViewById(R.id.endTime);
        mIftttTv = (TextView) findViewById(R.id.ifttt_text);
        sceneTv = (TextView) findViewById(R.id.scene_tv);
        mDevice1TV = (TextView) findViewById(R.id.device1);
        mLoadingView = (LoadingView) findViewById(R.id.loading);
        listview = (RegularListView) findViewById(R.id.listview);
        // In edit mode the room row stops responding to clicks, so an existing rule keeps its room
        // and device.
        if (mEnvironmentLinkage != null) {
            findViewById(R.id.room_layout).setClickable(false);
        }
    }

    /**
     * Copies the stored rule into the form and the selection indices. In add mode it does nothing.
     */
    private void updateViewData() {
        if (mEnvironmentLinkage != null) {
            Room room = RoomManager.getInstance(this).getRoomById(mEnvironmentLinkage.getRoomId());
            if (room != null) {
                // The room is matched by id, not by reference, because getRoomById and getRooms
                // may return separate objects.
                for (int i = 0; i < mRoomList.size(); i++) {
                    Room r = mRoomList.get(i);
                    if (r.getId() == room.getId()) {
                        mSelectedRoomIdx = i;
                        break;
                    }
                }
                roomTv.setText(SystemUtil.getStringByName(this, room.getName()));
            }
            // Status 1 means enabled. Any other value leaves the switch off, matching
            // saveToServer, which writes 1 or 2.
            openSwtich.setChecked(mEnvironmentLinkage.getStatus() == 1);
            mSelectedScheme = EnvironmentlinkageHelperUtil.getSchemePosition(mEnvironmentLinkage.getScheme());
            temperatureTv.setText(EnvironmentlinkageHelperUtil.getSchemeStr(mEnvironmentLinkage.getScheme(), this));
            mSelectedLogic = EnvironmentlinkageHelperUtil.getLogicPosition(mEnvironmentLinkage.getLogic());
            conditionTv.setText(EnvironmentlinkageHelperUtil.getLogicStr(mEnvironmentLinkage.getLogic(), this));

            // A "between" rule stores both bounds in one string. For example, "18-26" with scheme
            // 0 shows "18℃" and "26℃"; any other logic shows a single value and hides the second
            // row.
            if ("between".equalsIgnoreCase(mEnvironmentLinkage.getLogic())) {
                conditionValue2Layout.setVisibility(View.VISIBLE);
                String[] values = mEnvironmentLinkage.getLogicValue().split("-");
                // getUnitBySelectedScheme depends on mSelectedScheme, which was set just above, so
                // the scheme index must be resolved before these texts are built.
                conditionValue1Tv.setText(values[0] + getUnitBySelectedScheme());
                conditionValue2Tv.setText(values[1] + getUnitBySelectedScheme());
            } else {
                conditionValue2Layout.setVisibility(View.GONE);
                conditionValue1Tv.setText(mEnvironmentLinkage.getLogicValue() + getUnitBySelectedScheme());
            }
            startTimeTv.setText(mEnvironmentLinkage.getStartTime());
            endTimeTv.setText(mEnvironmentLinkage.getEndTime());
            // Scene index and name are both resolved from the stored scene id through
            // MagicListFragment helpers.
            mSelectionScene = MagicListFragment.getSceneIndexById(this, mEnvironmentLinkage.getSceneId());
            sceneTv.setText(MagicListFragment.getSceneNameById(this, mEnvironmentLinkage.getSceneId()));
            // If the stored server is not in the adapter, the index is negative and the raw server
            // string is shown instead, which later keeps save() from proceeding.
            mSelectIFTTTIndex = mIftttWheelAdapter.getCurIndex(mEnvironmentLinkage.getServerType(), mEnvironmentLinkage.getServer());
            mIftttTv.setText(mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex) :
                    mEnvironmentLinkage.getServer());
            // The device is only set when the room has an ENVIRONMENT device. Otherwise device
            // keeps its earlier value, which is null on the first call from onCreate.
            if (room != null) {
                List<Device> l1 = room.getDeviceByType(this, "ENVIRONMENT");
                if (l1.size() > 0) {
                    device = l1.get(0);
                    mDevice1TV.setText(device.getName());
                    mDevice1TV.setTextColor(getResources().getColor(R.color.text_color));
                }
            }
        }
    }

    /**
     * Asks the chosen server for every config bound to the current device's address. The call is
     * skipped, with no loading view shown, when the server index is negative or no device is
     * known; the answer is handled by queryServerHandler.
     */
    private void loadDeviceDataOnServer() {
        if (mSelectIFTTTIndex >= 0 && device != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            String[] mac = new String[]{device.getAddr()};
            // Same mapping as saveToServer: position 0 is server type 0, every other position is
            // type 1.
            int i1 = mSelectIFTTTIndex == 0 ? 0 : 1;
            RemoteIFTTTConfigServer.getinstance().queryMagicList(i1,
                    mIftttWheelAdapter.getServer(mSelectIFTTTIndex),
                    curAccountUserName,
                    mac,
                    8,
                    queryServerHandler);
        }
    }


    /**
     * Fills the shared popup with the picker for the tapped row, then shows it at the bottom of
     * the screen, anchored to the room row's window.
     */
    private void showPopupWindow(View view) {
        // Any open picker is closed first, because its content view is about to be replaced.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        switch (view.getId()) {
            case R.id.room_layout:
                roomPopupWindows(view.getId());
                break;
            case R.id.startTime_layout:
            case R.id.endTime_layout:
                timePopupWindow(view.getId());
                break;
            case R.id.ifttt_layout:
                iftttPopupWindow(view.getId());
                break;
            case R.id.magic_temperature_layout:
                schemePopupWindows(view.getId());
                break;
            case R.id.magic_condition_layout:
                conditionPopupWindows(view.getId());
                break;
            case R.id.magic_value1_layout:
            case R.id.magic_value2_layout:
                valuePopupWindows(view.getId());
                // With no scheme chosen, valuePopupWindows only shows a toast and leaves the
                // content untouched, so the method returns here instead of showing the popup.
                if (temperatureTv.getText().toString().isEmpty()) {
                    return;
                }
                break;
            case R.id.scene_layout:
                scenePopupWindow(view.getId());
                break;
        }
        window.showAtLocation((View) findViewById(R.id.room_layout), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Single-wheel room picker. The adapter is created once and reused, while a fresh wheel is
     * inflated on every open, so adding listeners here does not stack them.
     */
    private void roomPopupWindows(int id) {
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null);
        window.setContentView(view);
        if (mRoomAdapter == null) {
            mRoomAdapter = new RoomAdapter(this);
        }
        final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
        wheel.setViewAdapter(mRoomAdapter);
        wheel.addScrollingListener(new DefaultWheelScrollListener(mRoomAdapter));
        wheel.addChangingListener(new DefaultWheelChangedListener(mRoomAdapter));
        // With no room chosen yet (-1), both the wheel and the adapter's highlighted item start at
        // position 0.
        wheel.setCurrentItem(mSelectedRoomIdx < 0 ? 0 : mSelectedRoomIdx);
        mRoomAdapter.setCurrentIndex(mSelectedRoomIdx >= 0 ? mSelectedRoomIdx : 0);

        Button saveBtn = (Button) view.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wheel position is also a position in mRoomList, since the adapter and
                // mRoomList are expected to list rooms in the same order.
                int idx = wheel.getCurrentItem();
                Room room = mRoomList.get(idx);
                mSelectedRoomIdx = idx;
                String name = room.getName();
                roomTv.setText(SystemUtil.getStringByName(EnvironmentLinkageMagicActvity.this, name));
                // Changing the room changes the device. Without an ENVIRONMENT device, device is
                // cleared and the row turns red, which makes save() stop at the missing-device
                // check.
                List<Device> l1 = room.getDeviceByType(EnvironmentLinkageMagicActvity.this, "ENVIRONMENT");
                if (l1.size() > 0) {
                    device = l1.get(0);
                    mDevice1TV.setText(device.getName());
                    mDevice1TV.setTextColor(getResources().getColor(R.color.text_color));
                } else {
                    device = null;
                    mDevice1TV.setText(R.string.lack_device);
                    mDevice1TV.setTextColor(getResources().getColor(R.color.title_red));
                }
                // The server configs depend on the device address, so they are queried again for
                // the new room.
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
    }

    /**
     * Single-wheel picker for what the rule measures. The adapter's data is set only when the
     * adapter is first created, so the wheel positions stay aligned with schemeList.
     */
    private void schemePopupWindows(int id) {
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null);
        window.setContentView(view);
        String[] listData = getResources().getStringArray(R.array.environment_schemm);
        List<String> data = new ArrayList<String>();
        for (String value : listData) {
            data.add(value);
        }
        if (mSchemeAdapter == null) {
            mSchemeAdapter = new TimeWheelAdapter(this);
            mSchemeAdapter.setData(data);
        }
        final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(mSchemeAdapter);
        wheel.setCurrentItem(mSelectedScheme < 0 ? 0 : mSelectedScheme);
        mSchemeAdapter.setCurrentIndex(mSelectedScheme >= 0 ? mSelectedScheme : 0);
        wheel.addScrollingListener(new DefaultWheelScrollListener(mSchemeAdapter));
        wheel.addChangingListener(new DefaultWheelChangedListener(mSchemeAdapter));

        Button saveBtn = (Button) view.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing a scheme rewrites the unit on any value already entered. For example,
                // "25℃" switched to position 1 becomes "25%", because getUnit finds "℃" and
                // replace swaps it for "%".
                mSelectedScheme = wheel.getCurrentItem();
                String scheme = (String) mSchemeAdapter.getItemText(mSelectedScheme);

                temperatureTv.setText(scheme);

                if (!conditionValue1Tv.getText().toString().isEmpty()) {
                    switch (mSelectedScheme) {
                        case 0:
                            conditionValue1Tv.setText(
                                    conditionValue1Tv.getText().toString().replace(getUnit(conditionValue1Tv.getText().toString()) + "", "℃"));
                            break;
                        case 1:
                            conditionValue1Tv.setText(
                                    conditionValue1Tv.getText().toString().replace(getUnit(conditionValue1Tv.getText().toString()) + "", "%"));
                            break;
                        case 2:
                            conditionValue1Tv.setText(
                                    conditionValue1Tv.getText().toString().replace(getUnit(conditionValue1Tv.getText().toString()) + "", "lux"));
                            break;
                    }
                }
                // The second value is relabelled only while the range row is visible, because a
                // hidden row is ignored on save.
                if (conditionValue2Layout.getVisibility() == View.VISIBLE && !conditionValue2Tv.getText().toString().isEmpty()) {
                    switch (mSelectedScheme) {
                        case 0:
                            conditionValue2Tv.setText(
                                    conditionValue2Tv.getText().toString().replace(getUnit(conditionValue2Tv.getText().toString()) + "", "℃"));
                            break;
                        case 1:
                            conditionValue2Tv.setText(
                                    conditionValue2Tv.getText().toString().replace(getUnit(conditionValue2Tv.getText().toString()) + "", "%"));
                            break;
                        case 2:
                            conditionValue2Tv.setText(
                                    conditionValue2Tv.getText().toString().replace(getUnit(conditionValue2Tv.getText().toString()) + "", "lux"));
                            break;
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

    /**
     * Finds which unit suffix a value text carries. The checks run in order and a later match
     * wins; text with none of the three units gives "". For example, "30lux" gives "lux".
     */
    private String getUnit(String str) {
        String unit = "";
        if (str.contains("℃")) {
            unit = "℃";
        }
        if (str.contains("%")) {
            unit = "%";
        }
        if (str.contains("lux")) {
            unit = "lux";
        }
        return unit;
    }

    /**
     * Single-wheel picker for the comparison. The adapter's data is set once, and the chosen
     * position is later mapped to a stored string through logicList.
     */
    private void conditionPopupWindows(int id) {
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null);
        window.setContentView(view);
        String[] listData = getResources().getStringArray(R.array.environment_logic);
        List<String> data = new ArrayList<String>();
        for (String value : listData) {
            data.add(value);
        }
        if (mLogicAdpter == null) {
            mLogicAdpter = new TimeWheelAdapter(this);
            mLogicAdpter.setData(data);
        }
        final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(mLogicAdpter);
        wheel.setCurrentItem(mSelectedLogic < 0 ? 0 : mSelectedLogic);
        mLogicAdpter.setCurrentIndex(mSelectedLogic >= 0 ? mSelectedLogic : 0);
        wheel.addScrollingListener(new DefaultWheelScrollListener(mLogicAdpter));
        wheel.addChangingListener(new DefaultWheelChangedListener(mLogicAdpter));

        Button saveBtn = (Button) view.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedLogic = wheel.getCurrentItem();
                String logic = (String) mLogicAdpter.getItemText(mSelectedLogic);
                // The visibility of the second value row is the one flag that save() and
                // saveToServer() read to decide whether a range is required and stored.
                if (mSelectedLogic == 4) {
                    conditionValue2Layout.setVisibility(View.VISIBLE);
                } else {
                    conditionValue2Layout.setVisibility(View.GONE);
                }
                conditionTv.setText(logic);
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

    /**
     * Number picker for one bound. The four digit wheels, with ids month, day, hour and mins, hold
     * the thousands, hundreds, tens and ones digits. They are seeded from the current text of the
     * tapped row and written back with the unit of the selected scheme.
     */
    private void valuePopupWindows(final int id) {

        // This guard pairs with the early return in showPopupWindow, which then skips showing the
        // popup.
        if (temperatureTv.getText().toString().isEmpty()) {
            SystemUtil.toast(this, getString(R.string.please_select_magic_type), Toast.LENGTH_SHORT);
        } else {
            LayoutInflater layoutIn = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            View view = layoutIn.inflate(R.layout.popup_wheel_five, null);
            window.setContentView(view);
            List<String> data = new ArrayList<String>();
            for (int i = 0; i < 10; i++) {
                data.add(String.valueOf(i));
            }
            view.findViewById(R.id.year).setVisibility(View.GONE);
            // Only for the last scheme in schemeList are the month and day wheels shown. Other
            // schemes see just two digits (0 to 99), though the hidden wheels still keep and
            // return the digits they were seeded with.
            if (mSelectedScheme != EnvironmentlinkageHelperUtil.schemeList.size() - 1) {
                view.findViewById(R.id.month).setVisibility(View.GONE);
                view.findViewById(R.id.day).setVisibility(View.GONE);
            }
            if (mCondtionVauleAdapter == null) {
                mCondtionVauleAdapter = new TimeWheelAdapter(this);
                mCondtionVauleAdapter.setData(data);
            }
            String value = "";
            if (id == R.id.magic_value1_layout) {
                value = conditionValue1Tv.getText().toString();
            } else {
                value = conditionValue2Tv.getText().toString();
            }

            int numble = 0;

            // The unit is stripped before parsing. Text that is still not a number after that,
            // such as an empty row, seeds every wheel with 0.
            value = value.replace(getUnit(value), "");
            if (ConvertUtil.isNumber(value)) {
                numble = Integer.valueOf(value);
            }


            final WheelView wheelMonth = (WheelView) view.findViewById(R.id.month);
            wheelMonth.setVisibleItems(5);
            TimeWheelAdapter month = new TimeWheelAdapter(this);
            month.setData(data);
            wheelMonth.setViewAdapter(month);
            wheelMonth.setCyclic(true);
            // Digit split example: 1250 gives 1 for month, 2 for day (1250 % 1000 / 100), 5 for
            // hour (1250 % 100 / 10) and 0 for mins.
            int curMonthIndex = numble / 1000;
            wheelMonth.setCurrentItem(curMonthIndex < 0 ? 0 : curMonthIndex);
            month.setCurrentIndex(curMonthIndex < 0 ? 0 : curMonthIndex);
            wheelMonth.addScrollingListener(new DefaultWheelScrollListener(month));
            wheelMonth.addChangingListener(new DefaultWheelChangedListener(month));

            final WheelView wheelDay = (WheelView) view.findViewById(R.id.day);
            wheelDay.setVisibleItems(5);
            TimeWheelAdapter day = new TimeWheelAdapter(this);
            day.setData(data);
            wheelDay.setViewAdapter(day);

            // The day (hundreds) wheel is disabled when the scheme label equals the temperature or
            // wetness string, so it cannot be scrolled for those schemes.
            if (temperatureTv.getText().toString().equalsIgnoreCase(getString(R.string.temperature)) ||
                    temperatureTv.getText().toString().equalsIgnoreCase(getString(R.string.wetness))) {
                wheelDay.setEnabled(false);
            } else {
                wheelDay.setEnabled(true);
            }

            wheelDay.setCyclic(true);
            int curDayIndex = (numble % 1000) / 100;

            wheelDay.setCurrentItem(curDayIndex < 0 ? 0 : curDayIndex);
            day.setCurrentIndex(curDayIndex < 0 ? 0 : curDayIndex);

            wheelDay.addScrollingListener(new DefaultWheelScrollListener(day));
            wheelDay.addChangingListener(new DefaultWheelChangedListener(day));

            final WheelView wheelHour = (WheelView) view.findViewById(R.id.hour);
            wheelHour.setVisibleItems(5);
            TimeWheelAdapter hour = new TimeWheelAdapter(this);
            hour.setData(data);
            wheelHour.setViewAdapter(hour);
            wheelHour.setCyclic(true);
            int curHourIndex = (numble % 100) / 10;
            wheelHour.setCurrentItem(curHourIndex < 0 ? 0 : curHourIndex);
            hour.setCurrentIndex(curHourIndex < 0 ? 0 : curHourIndex);
            wheelHour.addScrollingListener(new DefaultWheelScrollListener(hour));
            wheelHour.addChangingListener(new DefaultWheelChangedListener(hour));

            final WheelView wheelMins = (WheelView) view.findViewById(R.id.mins);
            wheelMins.setVisibleItems(5);
            TimeWheelAdapter mins = new TimeWheelAdapter(this);
            mins.setData(data);
            wheelMins.setViewAdapter(mins);
            wheelMins.setCyclic(true);
            int curMinsIndex = numble % 10;
            wheelMins.setCurrentItem(curMinsIndex < 0 ? 0 : curMinsIndex);
            mins.setCurrentIndex(curMinsIndex < 0 ? 0 : curMinsIndex);
            wheelMins.addScrollingListener(new DefaultWheelScrollListener(mins));
            wheelMins.addChangingListener(new DefaultWheelChangedListener(mins));

            Button saveBtn = (Button) view.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int monthIndex = wheelMonth.getCurrentItem();
                    int dayIndex = wheelDay.getCurrentItem();
                    int hourIndex = wheelHour.getCurrentItem();
                    int minIndex = wheelMins.getCurrentItem();
                    // Digits are joined back into a number, so leading zeros drop out. For
                    // example, wheels 0, 0, 2, 5 give "25", shown as "25℃" under scheme 0.
                    String value = String.valueOf(monthIndex * 1000 + dayIndex * 100 + hourIndex * 10 + minIndex);
                    String unit = getUnitBySelectedScheme();
                    if (id == R.id.magic_value1_layout) {
                        conditionValue1Tv.setText(value + unit);
                    } else {
                        // The second value of a range is accepted when no first value is set yet,
                        // or only if it is strictly greater than the first, after the unit suffix
                        // is stripped from the first. Otherwise a toast is shown and the old
                        // second value stays.
                        if (conditionValue1Tv.getText().toString().isEmpty() || Integer.valueOf(value) > Integer.valueOf(conditionValue1Tv.getText().toString().
                                replace(getUnit(conditionValue1Tv.getText().toString()), ""))) {
                            conditionValue2Tv.setText(value + unit);
                        } else {
                            SystemUtil.toast(EnvironmentLinkageMagicActvity.this, getString(R.string.two_magic_between_compare), Toast.LENGTH_SHORT);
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
    }

    /**
     * Maps mSelectedScheme to the suffix shown after values. Any index other than 0 or 1,
     * including the unset -1, falls to "lux".
     */
    @NonNull
    private String getUnitBySelectedScheme() {
        String unit;
        switch (mSelectedScheme) {
            case 0:
                unit = "℃";
                break;
            case 1:
                unit = "%";
                break;
            default:
                unit = "lux";
                break;
        }
        return unit;
    }

    /**
     * Hour and minute picker shared by both time rows. The id passed in decides which row the save
     * button writes.
     */
    private void timePopupWindow(final int id) {
        // Because the wheels are reused, listeners are attached only on the first show; adding
        // them again would stack duplicate listeners on the same wheels.
        boolean firstShow = mTimeWheel == null;
        if (mTimeWheel == null) {
            mTimeWheel = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel, null);
        }
        window.setContentView(mTimeWheel);

        if (mMinAdapter == null) {
            // Minutes run 0 to 59 and are formatted with two digits; hours run 0 to 23.
            mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
            mMinAdapter.setItemResource(R.layout.item_wheel);
            mMinAdapter.setItemTextResource(R.id.tempValue);
        }
        if (mHourAdapter == null) {
            mHourAdapter = new NumericWheelAdapter(this, 0, 23);
            mHourAdapter.setItemResource(R.layout.item_wheel);
            mHourAdapter.setItemTextResource(R.id.tempValue);
        }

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
        mins.setCyclic(true);

        Button saveBtn = (Button) mTimeWheel.findViewById(R.id.save_btn);
        // setOnClickListener replaces the previous listener, so the reused save button always
        // writes to the row that opened the picker this time.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int h = hours.getCurrentItem();
                int m = mins.getCurrentItem();
                if (id == R.id.startTime_layout) {
                    startTimeTv.setText(TimeUtil.timeConversion(h, m));
                } else {
                    endTimeTv.setText(TimeUtil.timeConversion(h, m));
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

        int h = 0, m = 0;
        String time;
        // In edit mode the wheels start from the stored rule's time rather than the row text. In
        // add mode an empty row starts from the current time.
        if (id == R.id.startTime_layout) {
            time = mEnvironmentLinkage != null ? mEnvironmentLinkage.getStartTime() : startTimeTv.getText().toString();
        } else {
            time = mEnvironmentLinkage != null ? mEnvironmentLinkage.getEndTime() : endTimeTv.getText().toString();
        }
        if ("".equals(time)) {
            time = TimeUtil.formatDate(new Date(), "HH:mm");
        }
        // The time is read as "HH:mm". For example, "07:30" gives h = 7 and m = 30; text without a
        // colon leaves both at 0.
        String[] times = time.split(":");
        if (times.length > 1) {
            h = Integer.parseInt(times[0]);
            m = Integer.parseInt(times[1]);
        }
        mHourAdapter.setCurrentIndex(h);
        mMinAdapter.setCurrentIndex(m);
        hours.setCurrentItem(h);
        mins.setCurrentItem(m);
    }

    /**
     * Single-wheel scene picker over the shared scene adapter. Only the wheel position is kept
     * here, and it is turned into a scene id on save.
     */
    private void scenePopupWindow(int id) {
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null);
        window.setContentView(view);
        final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(mScenedapter);
        wheel.setCurrentItem(mSelectionScene < 0 ? 0 : mSelectionScene);
        mScenedapter.setCurrentIndex(mSelectionScene >= 0 ? mSelectionScene : 0);
        wheel.addScrollingListener(new DefaultWheelScrollListener(mScenedapter));
        wheel.addChangingListener(new DefaultWheelChangedListener(mScenedapter));

        Button saveBtn = (Button) view.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectionScene = wheel.getCurrentItem();
                sceneTv.setText(mScenedapter.getItemText(mSelectionScene));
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

    /**
     * Single-wheel picker for the config server. Its position later chooses both the server type
     * and the server address.
     */
    private void iftttPopupWindow(int id) {
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null);
        window.setContentView(view);
        final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
        wheel.setViewAdapter(mIftttWheelAdapter);
        wheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
        mIftttWheelAdapter.setCurrentIndex(mSelectIFTTTIndex >= 0 ? mSelectIFTTTIndex : 0);
        wheel.addScrollingListener(new DefaultWheelScrollListener(mIftttWheelAdapter));
        wheel.addChangingListener(new DefaultWheelChangedListener(mIftttWheelAdapter));

        Button saveBtn = (Button) view.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = wheel.getCurrentItem();
                mIftttTv.setText(mIftttWheelAdapter.getItemText(index));
                // A different server can hold different configs, so the device's configs are
                // queried again only when the choice actually changes.
                if (index != mSelectIFTTTIndex) {
                    mSelectIFTTTIndex = index;
                    loadDeviceDataOnServer();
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

    /**
     * Routes the title bar buttons and every picker row. All picker rows go through
     * showPopupWindow, which chooses the picker by the same view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.editBtn:
                save();
                break;
            case R.id.room_layout:
            case R.id.startTime_layout:
            case R.id.endTime_layout:
            case R.id.ifttt_layout:
            case R.id.magic_temperature_layout:
            case R.id.magic_condition_layout:
            case R.id.magic_value1_layout:
            case R.id.magic_value2_layout:
            case R.id.scene_layout:
                showPopupWindow(view);
                break;
        }
    }

    /**
     * Checks the form in screen order and shows a toast for the first missing part only. The range
     * check applies only while the second value row is visible, and saving starts only when every
     * check passes.
     */
    private void save() {
        if (roomTv.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_room_selected, Toast.LENGTH_SHORT);
        } else if (temperatureTv.getText().toString().equals("")) {
            SystemUtil.toast(this, getString(R.string.no_magic_select), Toast.LENGTH_SHORT);
        } else if (conditionTv.getText().toString().equals("")) {
            SystemUtil.toast(this, getString(R.string.no_magic_condition), Toast.LENGTH_SHORT);
        } else if (conditionValue1Tv.getText().toString().equals("")) {
            SystemUtil.toast(this, getString(R.string.no_set_magic_value), Toast.LENGTH_SHORT);
        } else if (conditionValue2Layout.getVisibility() == View.VISIBLE
                && conditionValue2Tv.getText().toString().equals("")) {
            SystemUtil.toast(this, getString(R.string.no_set_magic_value), Toast.LENGTH_SHORT);
        } else if (startTimeTv.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_start_time_select, Toast.LENGTH_SHORT);
        } else if (endTimeTv.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_end_time_select, Toast.LENGTH_SHORT);
        } else if (sceneTv.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_scene_selected, Toast.LENGTH_SHORT);
        } else if (mSelectIFTTTIndex < 0) {
            SystemUtil.toast(this, R.string.select_local_server, Toast.LENGTH_SHORT);
        } else if (device == null) {
            SystemUtil.toast(this, R.string.add_lacked_device, Toast.LENGTH_SHORT);
        } else {
            saveToServer();
        }
    }

    /**
     * Builds the config from the form, posts it to the chosen server and, on success, also stores
     * it locally.
     */
    private void saveToServer() {
        mLoadingView.setVisibility(View.VISIBLE);
        // A new rule takes the id one above the highest id the last query returned. For example,
        // if the server holds ids 1 and 3, the new rule gets 4.
        if (mEnvironmentLinkage == null) {
            mEnvironmentLinkage = new EnvironmentLinkage();
            int configId = serverConfigId + 1;
            mEnvironmentLinkage.setConfigId(configId);
            mEnvironmentLinkage.setUserName(curAccountUserName);
        }
        GLog.i("olife:----" + mEnvironmentLinkage.getConfigId());
        mEnvironmentLinkage.setName(getString(R.string.magic_environment_assis));
        // The room id is overwritten only when the rule belongs to the logged-in user; a rule
        // owned by another name keeps its stored room.
        if(mEnvironmentLinkage.getUserName().equals(curAccountUserName)){
            mEnvironmentLinkage.setRoomId(mRoomList.get(mSelectedRoomIdx).getId());
        }
        // The switch is stored as 1 for on and 2 for off, which updateViewData reads back as
        // checked only for 1.
        mEnvironmentLinkage.setStatus(openSwtich.isChecked() ? 1 : 2);
        mEnvironmentLinkage.setScheme(EnvironmentlinkageHelperUtil.schemeList.get(mSelectedScheme));
        mEnvironmentLinkage.setLogic(EnvironmentlinkageHelperUtil.logicList.get(mSelectedLogic));
        // Bounds are stored without units and joined by "-". For example, "18℃" and "26℃" become
        // "18-26", the form that updateViewData splits again.
        String logicValue = getScheme(conditionValue1Tv.getText().toString());
        if (conditionValue2Layout.getVisibility() == View.VISIBLE) {
            logicValue = logicValue + "-" + getScheme(conditionValue2Tv.getText().toString());
        }
        GLog.i("-----saveToServer-----" + logicValue);
        mEnvironmentLinkage.setLogicValue(logicValue);
        mEnvironmentLinkage.setStartTime(startTimeTv.getText().toString());
        mEnvironmentLinkage.setEndTime(endTimeTv.getText().toString());
        mEnvironmentLinkage.setTimeZone(TimeUtils.getCurTimeZone());
        mEnvironmentLinkage.setSceneId(mScenedapter.getSceneId(mSelectionScene));
        mEnvironmentLinkage.setServerType(mSelectIFTTTIndex == 0 ? 0 : 1);
        mEnvironmentLinkage.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));
        // The server payload has id, enable, deviceAddr, a "start-end" time string and timeZone at
        // the top level. The rule details (scene, room, scheme, logic and logicValue) go in the
        // nested "value" object.
        JSONObject data = new JSONObject();
        data.put("id", mEnvironmentLinkage.getConfigId());
        data.put("enable", mEnvironmentLinkage.getStatus());
        data.put("deviceAddr", device.getAddr());
        data.put("time", mEnvironmentLinkage.getStartTime() + "-" + mEnvironmentLinkage.getEndTime());
        data.put("timeZone", TimeUtils.getCurTimeZone());
        JSONObject value = new com.alibaba.fastjson.JSONObject();
        value.put("sceneId", mEnvironmentLinkage.getSceneId());
        value.put("roomId", mEnvironmentLinkage.getRoomId());
        value.put("scheme", mEnvironmentLinkage.getScheme());
        value.put("logic", mEnvironmentLinkage.getLogic());
        value.put("logicValue", mEnvironmentLinkage.getLogicValue());
        data.put("value", value);
        RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(mEnvironmentLinkage.getServerType(),
                mEnvironmentLinkage.getServer(), curAccountUserName, data.toJSONString(),
                8, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SystemUtil.toast(EnvironmentLinkageMagicActvity.this, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                                mLoadingView.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int i, String s) {
                        // Network success alone is not enough: the body's boolean "result" decides
                        // between storing the rule and reporting an error.
                        JSONObject jo = JSON.parseObject(s);
                        boolean result = jo.getBooleanValue("result");
                        if (result) {
                            // Server type 0 calls switchMagic with type 1 and the gateway MAC, but
                            // only when the local gateway is known and its device is of type
                            // GATEWAY_INTEL_BOX. Any other server type calls switchMagic with type
                            // 0 and an empty server.
                            if (mEnvironmentLinkage.getServerType() == 0) {
                                GatewayStatus gatewayStatus = GatewayManager.getInstance().getLocalGateway();
                                if (gatewayStatus != null) {
                                    Device gwDevice = RoomManager.getInstance(EnvironmentLinkageMagicActvity.this).searchDevice(gatewayStatus.getMac());
                                    if (gwDevice != null && gwDevice.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX")) {
                                        RemoteIFTTTConfigServer.getinstance().switchMagic(1, gatewayStatus.getMac(),
                                                curAccountUserName, device.getAddr(), 8, 2, mEnvironmentLinkage.getConfigId(), null);
                                    }
                                }
                            } else {
                                RemoteIFTTTConfigServer.getinstance().switchMagic(0, "",
                                        curAccountUserName, device.getAddr(), 8, 2, mEnvironmentLinkage.getConfigId(), null);
                            }
                            // The activity returns result 1000 and finishes only after the local
                            // store reports back. A store error shows a toast instead, so finish()
                            // is not reached in that case.
                            MagicManager.getInstance(EnvironmentLinkageMagicActvity.this)
                                    .addOrUpdateEnvironmentLinkage(mEnvironmentLinkage, new DataModifyHandler<EnvironmentLinkage>() {
                                        @Override
                                        public void onResult(EnvironmentLinkage environmentLinkage, Exception e) {
                                            if (e != null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        SystemUtil.toast(EnvironmentLinkageMagicActvity.this, R.string.save_failed, Toast.LENGTH_SHORT);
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
                            // errno 100004 shows the relogin message and opens the login activity.
                            // Any other error shows the generic save failure. Both paths hide the
                            // loading view.
                            if (jo.getIntValue("errno") == 100004) {
                                SystemUtil.toast(EnvironmentLinkageMagicActvity.this, R.string.relogin, Toast.LENGTH_SHORT);
                                ActivityManager.gotoActivity(EnvironmentLinkageMagicActvity.this, "ACTIVITY_LOGIN", null);
                            } else {
                                SystemUtil.toast(EnvironmentLinkageMagicActvity.this, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });

    }

    /**
     * Strips from a value text only the unit of the current scheme. For example, under scheme 1
     * "45%" becomes "45", while a "℃" suffix would be left in place.
     */
    private String getScheme(String logicValue) {
        switch (mSelectedScheme) {
            case 0:
                if (logicValue.contains("℃")) {
                    logicValue = logicValue.replace("℃", "");
                }
                break;
            case 1:
                if (logicValue.contains("%")) {
                    logicValue = logicValue.replace("%", "");
                }
                break;
            default:
                if (logicValue.contains("lux")) {
                    logicValue = logicValue.replace("lux", "");
                }
                break;
        }
        return logicValue;
    }


    /**
     * While a picker is open, Back only closes it and the event is consumed. Otherwise Back keeps
     * its default behaviour.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && window != null && window.isShowing()) {
            window.dismiss();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the answer of loadDeviceDataOnServer. It rebuilds environmentLinkageList, tracks the
     * highest config id, merges the edited config and refreshes the form on the UI thread.
     */
    private AsyncHttpResponseHandler queryServerHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(Throwable throwable, String s) {
            // The toast is shown right away, while the loading view is hidden through
            // runOnUiThread.
            SystemUtil.toast(EnvironmentLinkageMagicActvity.this, R.string.query_server_failed, Toast.LENGTH_SHORT);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            final JSONObject resp = JSON.parseObject(content);
            GLog.i(" content:" + content);
            boolean result = resp.getBooleanValue("result");
            if (!result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SystemUtil.errorReminder(EnvironmentLinkageMagicActvity.this, resp);
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
            } else {
                // The body's "value" array holds objects that each carry a "config" array, and
                // every config in every object becomes one list entry.
                JSONArray ja = resp.getJSONArray("value");
                if (environmentLinkageList == null) {
                    environmentLinkageList = new ArrayList<EnvironmentLinkage>();
                }
                if (environmentLinkageList.size() > 0) {
                    environmentLinkageList.clear();//清空 最初要同步到的场景模式数据，重新同步。
                }
                for (int n = 0; n < ja.size(); n++) {
                    JSONObject o = ja.getJSONObject(n);
                    JSONArray confs = o.getJSONArray("config");
                    GLog.i("  serverConfigId=" + serverConfigId);
                    for (int i = 0; i < confs.size(); i++) {//这里可能有多个配置信息
                        JSONObject jo = confs.getJSONObject(i);
                        int state = jo.getIntValue("enable");
                        String time = jo.getString("time");
                        // The time is "start-end". times[0] becomes the start time and times[1]
                        // the end time.
                        String[] times = time.split("-");
                        String timeZone = "";
                        // A "timeZone" that is present but empty or "null" becomes the device's
                        // current zone. A missing key leaves it as an empty string.
                        if (jo.containsKey("timeZone")) {
                            timeZone = jo.getString("timeZone");
                            if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                timeZone = TimeUtils.getCurTimeZone();
                            }
                        }
                        // Every id seen raises serverConfigId, so a rule created next always gets
                        // an id above all of the device's configs.
                        int configId = jo.getIntValue("id");
                        if (serverConfigId < configId) {
                            serverConfigId = configId;
                        }

                        String userName = jo.getString("userName");
                        // "value" is read as a string and parsed a second time, since the nested
                        // rule arrives as JSON text inside the config.
                        JSONObject value = JSON.parseObject(jo.getString("value"));
                        int roomId = value.getIntValue("roomId");
                        int sceneId = value.getIntValue("sceneId");
                        int scheme = value.getIntValue("scheme");
                        String logic = value.getString("logic");
                        String logicValue = value.getString("logicValue");
                        EnvironmentLinkage mEnvironmentVo = new EnvironmentLinkage();
                        mEnvironmentVo.setConfigId(configId);
                        mEnvironmentVo.setStartTime(times[0]);
                        mEnvironmentVo.setEndTime(times[1]);
                        mEnvironmentVo.setLogic(logic);
                        mEnvironmentVo.setLogicValue(logicValue);
                        mEnvironmentVo.setScheme(scheme);
                        mEnvironmentVo.setSceneId(sceneId);
                        mEnvironmentVo.setRoomId(roomId);
                        mEnvironmentVo.setTimeZone(timeZone);
                        mEnvironmentVo.setUserName(userName);
                        mEnvironmentVo.setStatus(state);
                        // Entries take the server from the current selection, because the response
                        // does not say which server it came from.
                        mEnvironmentVo.setServerType(mSelectIFTTTIndex == 0 ? 0 : 1);
                        mEnvironmentVo.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));
                        environmentLinkageList.add(mEnvironmentVo);

                        // Only the config being edited is merged into mEnvironmentLinkage and
                        // persisted locally. The enable state is also stored on the list
                        // entries above.
                        if (mEnvironmentLinkage != null && mEnvironmentLinkage.getConfigId() == configId) {
                            mEnvironmentLinkage.setStatus(state);
                            mEnvironmentLinkage.setScheme(scheme);
                            mEnvironmentLinkage.setLogic(logic);
                            mEnvironmentLinkage.setLogicValue(logicValue);
                            mEnvironmentLinkage.setStartTime(times[0]);
                            mEnvironmentLinkage.setEndTime(times[1]);
                            mEnvironmentLinkage.setTimeZone(timeZone);
                            if (curAccountUserName.equalsIgnoreCase(userName)) {
                                mEnvironmentLinkage.setSceneId(sceneId);
                            } else {
                                mEnvironmentLinkage.setSceneId(0);//服务器中userName，与当前用户名不一致，要把服务器中场景ID置为0
                            }
                            // Passing null as the handler means this local write is not waited on
                            // and its outcome is not reported.
                            MagicManager.getInstance(EnvironmentLinkageMagicActvity.this)
                                    .addOrUpdateEnvironmentLinkage(mEnvironmentLinkage, null);
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingView.setVisibility(View.GONE);
                        // The first successful query re-runs updateViewData so the form shows the
                        // merged server values; later queries leave user edits alone.
                        if (!mFormRefreshed) {
                            mFormRefreshed = true;
                            updateViewData();
                        }
                        if (mSelectIFTTTIndex == 0) {
                        }
                        // In add mode the result is offered for adoption; in edit mode only the
                        // other configs are listed, and the edited one is left out by its id.
                        if (mEnvironmentLinkage == null) {//首次添加模式
                            EnvironmentLinkageMagicResultFormHttp(result);
                        } else {//修改或查看此条模式
                            showOtherConfigView(environmentLinkageList, mEnvironmentLinkage.getConfigId());
                        }
                    }
                });
            }
        }
    };

    /**
     * Add-mode follow-up to a query. With no server configs the empty list is shown. Otherwise a
     * dialog lists them, and the user may pick one to load into the form.
     */
    private void EnvironmentLinkageMagicResultFormHttp(boolean result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.GONE);
            }
        });
        if (result) {
            if (environmentLinkageList.size() == 0) {
                showOtherConfigView(environmentLinkageList, -1);//这里是添加环境联动入口
            } else {
                //存在最初要同步到最近的联动数据。应该打开配置选择页面
                final  EnviroLinkageConfigDialog condigDialog=new EnviroLinkageConfigDialog(this, environmentLinkageList);
                condigDialog.show();
                condigDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A selection fills every form field except the room and, through the
                        // configId it copies, makes the next save update that server config
                        // instead of creating a new one.
                        EnvironmentLinkage enviroMagicLinkageVo = condigDialog.getSelectSmartLockLinkage();
                        if (enviroMagicLinkageVo != null) {
                            startTimeTv.setText(enviroMagicLinkageVo.getStartTime());
                            endTimeTv.setText(enviroMagicLinkageVo.getEndTime());

                            openSwtich.setChecked(enviroMagicLinkageVo.getStatus() == 1);
                            temperatureTv.setText(EnvironmentlinkageHelperUtil.getSchemeStr(enviroMagicLinkageVo.getScheme(), EnvironmentLinkageMagicActvity.this));
                            conditionTv.setText(EnvironmentlinkageHelperUtil.getLogicStr(enviroMagicLinkageVo.getLogic(), EnvironmentLinkageMagicActvity.this));

                            mSelectedScheme = EnvironmentlinkageHelperUtil.getSchemePosition(enviroMagicLinkageVo.getScheme());
                            mSelectedLogic = EnvironmentlinkageHelperUtil.getLogicPosition(enviroMagicLinkageVo.getLogic());

                            // Same "between" splitting as updateViewData. The scheme index was set
                            // just above so the right unit is appended.
                            if ("between".equalsIgnoreCase(enviroMagicLinkageVo.getLogic())) {
                                conditionValue2Layout.setVisibility(View.VISIBLE);
                                String[] values = enviroMagicLinkageVo.getLogicValue().split("-");
                                conditionValue1Tv.setText(values[0] + getUnitBySelectedScheme());
                                conditionValue2Tv.setText(values[1] + getUnitBySelectedScheme());
                            } else {
                                conditionValue2Layout.setVisibility(View.GONE);
                                conditionValue1Tv.setText(enviroMagicLinkageVo.getLogicValue() + getUnitBySelectedScheme());
                            }

                            int scenceId = enviroMagicLinkageVo.getSceneId();
                            sceneTv.setText(getSceneName(scenceId));
                            mSelectionScene = MagicListFragment.getSceneIndexById(EnvironmentLinkageMagicActvity.this, scenceId);

                            mSelectIFTTTIndex = mIftttWheelAdapter.getCurIndex(enviroMagicLinkageVo.getServerType(), enviroMagicLinkageVo.getServer());
                            mIftttTv.setText(mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex) : enviroMagicLinkageVo.getServer());

                            // Only a still-null rule is created here. Its owner is the current
                            // user, so saveToServer will set the room id from the form.
                            if (mEnvironmentLinkage == null) {
                                mEnvironmentLinkage = new EnvironmentLinkage();
                                mEnvironmentLinkage.setConfigId(enviroMagicLinkageVo.getConfigId());
                                mEnvironmentLinkage.setUserName(curAccountUserName);
                                mEnvironmentLinkage.setStartTime(enviroMagicLinkageVo.getStartTime());
                                mEnvironmentLinkage.setEndTime(enviroMagicLinkageVo.getEndTime());
                            }
                            showOtherConfigView(environmentLinkageList, enviroMagicLinkageVo.getConfigId());
                        } else {
                            showOtherConfigView(environmentLinkageList, -1);//这里是添加联动的入口
                        }
                    }
                });
            }
        }
    }

    /**
     * Looks up the name of a scene by its id in SceneManager's list and records the match position
     * in mSelectedScene.
     */
    private String getSceneName(int scenceId) {
        String sceneName = "";
        // Returns an empty name when the id is negative or not found. Names starting with
        // "ixdelor_" are looked up through SystemUtil.getStringByName before display.
        if (scenceId >= 0) {
            List<Scene> sceneList = SceneManager.getInstance(this).getScenes();
            if (sceneList.size() > 0) {
                for (int i = 0; i < sceneList.size(); i++) {
                    Scene scene = sceneList.get(i);
                    if (scene.getId() == scenceId) {
                        sceneName = scene.getName();
                        if (sceneName.startsWith("ixdelor_")) {
                            sceneName = SystemUtil.getStringByName(this, sceneName);
                        }
                        mSelectedScene = i;
                        break;
                    }
                }
            }
        }
        return sceneName;
    }

    //展示其他环境联动的配置
    private void showOtherConfigView(List<EnvironmentLinkage> envirLikageVos, int id) {
        LinearLayout listLayout = (LinearLayout) findViewById(R.id.envir_linkage_other_config);
        List<EnvironmentLinkage> tmpEnviroLinkageVos = new ArrayList<EnvironmentLinkage>();
        for (EnvironmentLinkage envirLinkageVo : envirLikageVos) {
            if (id != envirLinkageVo.getConfigId()) {
                tmpEnviroLinkageVos.add(envirLinkageVo);
            }
        }
        // The adapter is created once and later given new data, so the list view keeps the same
        // adapter across queries.
        if (mListViewAdapter == null) {
            mListViewAdapter = new EnviroLinkageConfigListViewAdapter(this, tmpEnviroLinkageVos);
            listview.setAdapter(mListViewAdapter);
        } else {//刷新其他联动的情况
            mListViewAdapter.setData(tmpEnviroLinkageVos);
        }
        // The section's visibility follows the unfiltered list, so it stays visible whenever the
        // server returned any config at all.
        if (environmentLinkageList.size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.GONE);
        }
    }
}
