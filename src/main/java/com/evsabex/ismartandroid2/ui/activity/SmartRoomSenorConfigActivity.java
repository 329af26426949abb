/*
 * Runs the screen that configures a smart room sensor device. onCreate finds the current room's
 * gateway, builds the device on that gateway's address and starts a status query through a
 * SmartRoomSenorControl whose callbacks drive the screen. Each callback code either moves the
 * progress text forward and stores scene names, scene configs or the configured user and room, or
 * switches to a failure state with a retry button. Once the query chain completes, the list pairs
 * device scene names with assigned scenes, and tapping a row opens a wheel popup that writes the
 * choice into the config list shared with the activity. The config button sends that list with the
 * gateway, login user and room, and success closes with RESULT_OK.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.response.SmartRoomSenorResponse;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SceneWheelAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.interaction.SmartRoomSenorControl;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能音箱的智能家居面板配置界面
 */

public class SmartRoomSenorConfigActivity extends BaseActivity implements SmartRoomSenorControl.SmartRoomSenorListener {
    private static final String TAG = SmartRoomSenorConfigActivity.class.getSimpleName();
    /**
     * Login name read from the "CONFIG" preferences, empty when none is stored; it is sent as the
     * user when configuring.
     */
    private String userName;
    private TextView configUserTv;//显示当前设备配置了哪些用户
    /**
     * Set by callback codes 1009 and 1011 and shown in configUserTv.
     */
    private String curConfigUser, curConfigRoom; //设备当前配置的用户名、配置的房间
    private ImageView imgSignal;
    private ImageView icon_imageview;//当配置智能音箱失败时，显示该view

    /**
     * Replaced by the list from code 1003 and handed to the adapter at code 1009.
     */
    private List<String> scenes = new ArrayList<String>();//智能音箱的场景名称
    /**
     * Replaced at code 1005; the same list object goes to the adapter, so popup edits change what
     * the config button sends.
     */
    private List<String> scenesConfig = new ArrayList<String>();//场景名称对应的场景配置
    private Button configButton;//开始配置按钮
    private ProgressBar configProgressBar, reminderProgressBar;//配置智能音箱进度条
    private TextView reminderTextView;//显示提示信息

    private PtrRecyclerView recyclerView;//声明一个场景列表
    /**
     * Copied from the status at code 1001 and read at code 1009, where only the value 1 counts as
     * already configured.
     */
    private int isConfig = 0;//设备是否已被配置
    private SmartRoomSenorControl smartRoomSenorControl;
    /**
     * Read from the "deviceinfo" extra; when absent, onCreate sets nothing else up.
     */
    private Device deviceModel;//暂时存放待配置的智能音箱device对象
    private ScenesRecycleViewAdapter adapter = null;
    /**
     * Gateway of the current room's box, passed along when the configuration is sent.
     */
    private Device gatewayDevice; //网关Device
    /**
     * Name of the current room, sent with the configuration.
     */
    private String roomName; //设备当前所属房间
    private iSmartApplication isapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_smart_room_senor);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Left null when the intent has no extras.
            deviceModel = (Device) bundle.getSerializable("deviceinfo");
        }
        // Without a device no views are bound and no query starts, so smartRoomSenorControl stays
        // null, which onDestroy checks for.
        if (deviceModel != null) {
            //设置当前网关地址
            isapp=(iSmartApplication) getApplication();
            int boxID = isapp.getCurrentRoom().getBoxId();
            roomName = isapp.getCurrentRoom().getName();
            GLog.i(TAG,"---roomName="+roomName);
            GatewayInfo homeGW = RoomManager.getInstance(this).getGateway(boxID);
            gatewayDevice = homeGW.getDeviceInfo();
            String gws = gatewayDevice.getAddr();
            GLog.i(TAG,"---gws="+gws);
            // The device object is bound to the gateway address gws so the control's requests go
            // through that gateway.
            SmartDevice smartDevice = (SmartDevice) DeviceFactory.buildDevice(deviceModel, gws);
            SharedPreferences spf = getSharedPreferences("CONFIG", MODE_PRIVATE);
            userName = spf.getString("login_name", ""); //获取登录用户
            smartRoomSenorControl = new SmartRoomSenorControl(this, smartDevice);
            // The listener is set before initData starts the first query, so results have a
            // receiver.
            smartRoomSenorControl.setSmartRoomSenorListener(this);
            // initView must run first, because initData uses the views it looks up.
            initView();
            initData();
        }

    }

    /**
     * 初始化设备的扫描、配置界面
     */
    private void initView() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.voice_config);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(onClickListener);
        Button editBtn = (Button) findViewById(R.id.editBtn);
        editBtn.setVisibility(View.INVISIBLE);
        configUserTv = (TextView) findViewById(R.id.config_user);
        icon_imageview = (ImageView) findViewById(R.id.remind_icon);
        reminderProgressBar = (ProgressBar) findViewById(R.id.remind_progressbar);
        reminderTextView = (TextView) findViewById(R.id.remind_text);
        configButton = (Button) findViewById(R.id.config_scene_button);
        configButton.setOnClickListener(onClickListener);
        configProgressBar = (ProgressBar) findViewById(R.id.config_progressbar);
        adapter = new ScenesRecycleViewAdapter(SmartRoomSenorConfigActivity.this);
        recyclerView = (PtrRecyclerView) findViewById(R.id.scenes_recycleview);
        recyclerView.setAdapter(adapter);
        // Gap between list items in pixels, taken from a dimension resource.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.bottom_tab_font_size);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(spacingInPixels);
        recyclerView.addItemDecoration(spaceItemDecoration);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(SmartRoomSenorConfigActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // Both pull directions are enabled, but the handlers below end the refresh at once and
        // hide header and footer, so pulling loads nothing.
        recyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView.setFooterViewVisible(false);
        recyclerView.setHeadViewVisible(false);
        recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                recyclerView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                recyclerView.onRefreshComplete();
            }
        });

    }

    /**
     * 初始化本地数据
     */
    private void initData() {
        // Puts the screen into its querying state: list, user text, failure icon and button
        // hidden, spinner and progress text shown.
        configUserTv.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        icon_imageview.setVisibility(View.GONE);
        reminderProgressBar.setVisibility(View.VISIBLE);
        reminderTextView.setVisibility(View.VISIBLE);
        configButton.setVisibility(View.GONE);
        reminderTextView.setText(R.string.query_device_status);
        // Results come back through smartRoomSenorResult, one callback code per stage or failure.
        smartRoomSenorControl.querySmartRoomSenor();

    }

    /**
     * Closes the screen without setting a result.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void smartRoomSenorResult(final int type, SmartRoomSenorResponse status) {
        // status is read before the switch, so every callback must deliver a non-null response,
        // failures included.
        GLog.i(TAG, "------type=" + type + "--status:" + status.getSignal());
        // The signal icon is refreshed on every callback, whatever its code.
        imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal())); //实时显示网络状态
        switch (type) {
            case 1001: //查询设备当前状态
                // Kept until code 1009 to choose between the configured-user text and the
                // initial-config text.
                isConfig = status.getIsConfig();
                reminderTextView.setText(R.string.query_device_scenes);//提示用户正在查询设备场景名称
                break;
            case 1002: //查询设备当前状态失败
                // Each failure code shows the fail icon, hides the spinner and shows the button as
                // a retry; because the list is still hidden, a tap on it starts the query again.
                icon_imageview.setImageResource(R.drawable.ic_voice_box_config_fail);
                icon_imageview.setVisibility(View.VISIBLE);
                reminderProgressBar.setVisibility(View.GONE);
                configButton.setText(R.string.voice_scene_box_reconfig);
                configButton.setVisibility(View.VISIBLE);
                reminderTextView.setText(R.string.query_device_status_fail);
                break;
            case 1003: //获取设备场景名称
                // If this is null, the adapter keeps its previous lists at code 1009, since
                // setData ignores null scenes.
                scenes = status.getScenes();
                reminderTextView.setText(R.string.query_device_scenes_config);//提示用户正在查询设备配置的场景
                break;
            case 1004: //查询设备的场景名称 失败
                icon_imageview.setImageResource(R.drawable.ic_voice_box_config_fail);
                icon_imageview.setVisibility(View.VISIBLE);
                reminderProgressBar.setVisibility(View.GONE);
                configButton.setText(R.string.voice_scene_box_reconfig);
                configButton.setVisibility(View.VISIBLE);
                reminderProgressBar.setVisibility(View.GONE);
                reminderTextView.setText(R.string.query_device_scenes_fail);
                break;
            case 1005: //获得设备场景配置
                reminderTextView.setText(R.string.query_device_config_user);//提示用户正在查询当前设备配置用户
                scenesConfig = status.getScenesConfig();
                break;
            case 1006: //查询智能居家面板配置 失败
                icon_imageview.setImageResource(R.drawable.ic_voice_box_config_fail);
                icon_imageview.setVisibility(View.VISIBLE);
                reminderProgressBar.setVisibility(View.GONE);
                configButton.setText(R.string.voice_scene_box_reconfig);
                configButton.setVisibility(View.VISIBLE);
                reminderTextView.setText(R.string.query_device_scenes_config_fail);
                break;
            case 1009: //显示设备当前配置的用户
                // Code 1009 ends the query chain: progress is hidden and the list, user text and
                // config button appear.
                reminderProgressBar.setVisibility(View.GONE);
                reminderTextView.setVisibility(View.GONE);
                configButton.setText(R.string.once_config);
                configButton.setVisibility(View.VISIBLE);
                configUserTv.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                curConfigUser = status.getUserName();
                curConfigRoom = status.getRoomName();
                // Example: with isConfig 1, user "admin" and a room name carrying the prefix, the
                // text is the cur_config_user string, "admin", " 、", the house string, ":" and the
                // room's resource text; a null room prints as "null".
                if (isConfig == 1) {
                    configUserTv.setText(getString(R.string.cur_config_user) + curConfigUser + " 、"+getString(R.string.house)+":"+getSceneNameByString(curConfigRoom));
                } else {
                    configUserTv.setText(R.string.voice_senor_init_config);
                }
                // Hands over the activity's own list objects, so later popup edits through
                // scenesConfig.set update the list that the config button sends.
                adapter.setData(scenes, scenesConfig);
                break;
            case 1010: //查询设备当前配置的用户 失败
                icon_imageview.setImageResource(R.drawable.ic_voice_box_config_fail);
                icon_imageview.setVisibility(View.VISIBLE);
                reminderProgressBar.setVisibility(View.GONE);
                configButton.setText(R.string.voice_scene_box_reconfig);
                configButton.setVisibility(View.VISIBLE);
                reminderTextView.setText(R.string.query_device_config_user_fail);
                break;
            case 1011://配置后返回的配置用户
                // User and room reported after configuring, used by the text that code 1013
                // writes.
                curConfigUser = status.getUserName();
                curConfigRoom = status.getRoomName();
                break;

            case 1012:
                // Codes 1012 and 1014 behave the same: spinner hidden, button re-enabled as
                // "config again", failure toast; the list stays visible, so the next tap sends the
                // configuration again.
                configProgressBar.setVisibility(View.GONE);
                configButton.setText(R.string.config_agian);
                configButton.setVisibility(View.VISIBLE);
                configButton.setClickable(true);
                Toast.makeText(SmartRoomSenorConfigActivity.this, R.string.wifi_config_failed, Toast.LENGTH_SHORT).show();
                break;
            case 1013:
                configProgressBar.setVisibility(View.GONE);
                Toast.makeText(SmartRoomSenorConfigActivity.this, R.string.wifi_config_success, Toast.LENGTH_SHORT).show();
                configButton.setClickable(true);
                // The text is set even though finish follows right after.
                configUserTv.setText(getString(R.string.cur_config_user) + curConfigUser + " 、"+getString(R.string.house)+":"+getSceneNameByString(curConfigRoom));
                // The launching intent itself is returned as result data.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            case 1014://配置响应失败
                configProgressBar.setVisibility(View.GONE);
                configButton.setText(R.string.config_agian);
                configButton.setVisibility(View.VISIBLE);
                configButton.setClickable(true);
                Toast.makeText(SmartRoomSenorConfigActivity.this, R.string.wifi_config_failed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
                case R.id.config_scene_button:
                    // List visibility decides the button's role: visible means code 1009 arrived,
                    // so it sends the configuration; otherwise it is the retry after a failed
                    // query.
                    if (recyclerView.getVisibility() == View.VISIBLE) {
                        configProgressBar.setVisibility(View.VISIBLE);
                        // Blocks repeat sends until code 1012, 1013 or 1014 makes the button
                        // clickable again.
                        configButton.setClickable(false);
                        //进入配置模式
                        smartRoomSenorControl.configSmartRoomSenor(gatewayDevice, userName,roomName,scenesConfig);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        icon_imageview.setVisibility(View.GONE);
                        reminderProgressBar.setVisibility(View.VISIBLE);
                        reminderTextView.setVisibility(View.VISIBLE);
                        configButton.setVisibility(View.GONE);
                        // The progress text follows the stage the control reports; any stage other
                        // than these three leaves the text as it was.
                        switch (smartRoomSenorControl.getFuncType()) {
                            case queryStatus:
                                reminderTextView.setText(R.string.query_device_status);
                                break;
                            case getSceneNames:
                                reminderTextView.setText(R.string.query_device_scenes);
                                break;
                            case getSceneConfigs:
                                reminderTextView.setText(R.string.query_device_scenes_config);
                                break;
                        }
                        smartRoomSenorControl.querySmartRoomSenor();
                    }
                    break;
            }
        }
    };

    /**
     * Binds scenes and scenesConfig pairwise by position, with the row count taken from scenes.
     */
    private class ScenesRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> scenes = new ArrayList<>();
        private List<String> scenesConfig = new ArrayList<String>();
        private Context context = null;

        public ScenesRecycleViewAdapter(Context context) {
            this.context = context;
        }

        /**
         * Both lists are taken only when scenes is non-null.
         */
        public ScenesRecycleViewAdapter(Context context, List<String> scenes, List<String> scenesConfig) {
            this.context = context;
            if (scenes != null) {
                this.scenes = scenes;
                this.scenesConfig = scenesConfig;
            }
        }

        /**
         * A null scenes argument keeps the current lists, but the list is refreshed either way.
         */
        public void setData(List<String> scenes, List<String> scenesConfig) {
            if (scenes != null) {
                this.scenes = scenes;
                this.scenesConfig = scenesConfig;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // scenesConfig needs at least as many entries as scenes, because the binder reads both
            // at the same position.
            return scenes.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int postion) {
            if (viewholder instanceof ItemHolder) {
                // When either list is empty the row is left unbound and gets no position tag, so
                // the click handler ignores taps on it.
                if (scenesConfig.size() != 0 && scenes.size() != 0) {
                    ((ItemHolder) viewholder).view.setTag(postion);
                    ((ItemHolder) viewholder).device_scene.setText(getSceneNameByString(scenes.get(postion)));
                    ((ItemHolder) viewholder).app_sence.setText(getSceneNameByString(scenesConfig.get(postion)));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
            // Inflated without a parent, so the layout params are set by hand to make each row
            // fill the width.
            View view = LayoutInflater.from(context).inflate(R.layout.smart_room_senor_item_layout, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemHolder(view);
        }

        private class ItemHolder extends RecyclerView.ViewHolder {
            private View view;
            private TextView device_scene, app_sence;

            public ItemHolder(View v) {
                super(v);
                view = v;
                device_scene = (TextView) view.findViewById(R.id.device_scene);
                app_sence = (TextView) view.findViewById(R.id.scene_tv);
                // Uses the adapter's own onClickListener field, which hides the activity's
                // listener of the same name.
                view.setOnClickListener(onClickListener);
            }
        }

        private String getSceneNameByString(String name) {
            // Null, empty or a single space means no scene is assigned yet, and the "choose a
            // scene" text is shown instead; a "ixdelor_" prefix marks a string resource name,
            // looked up by name.
            if (name == null || name.isEmpty() || (name.length() == 1 && name.equals(" "))) {
                name = getString(R.string.zq_choose_a_sence);
            } else if (name.startsWith("ixdelor_")) {
                name = SystemUtil.getStringByName(context, name);
            }
            return name;
        }

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GLog.i(TAG, "---view:" + v.getTag());
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                // The tag is the row position set while binding; the row's current config string
                // is passed so the popup can preselect it.
                int postion = (int) tag;
                showPopupWindow(postion, scenesConfig.get(postion));
            }
        };
        private WheelView wheel; // 场景选择控件
        private PopupWindow window;
        private SceneWheelAdapter mScenedapter;
        /**
         * Index of the chosen scene, -1 for none; showPopupWindow sets it from the current name
         * and Save sets it from the wheel.
         */
        private int mSelectedScene = -1;

        private View.OnClickListener selectOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.save_btn:
                        mSelectedScene = wheel.getCurrentItem();
                        window.dismiss();
                        break;
                    case R.id.cancle_btn:
                        // Cancel leaves mSelectedScene at the id found when opening, so the
                        // dismiss listener writes back the name for that id.
                        window.dismiss();
                        break;
                }
            }
        };

        /**
         * The window and wheel are built once and reused; each call re-seeds the selection and
         * replaces the dismiss listener so the write targets the newest row.
         */
        private void showPopupWindow(final int position, String name) {
            // Dismissing an open window runs its old dismiss listener before the new one is set,
            // so the previous row keeps its pending choice.
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
            if (mScenedapter == null) {
                mScenedapter = new SceneWheelAdapter(context);
            }
            if (window == null) {
                window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
                window.setAnimationStyle(R.style.popuStyle);
                window.setOutsideTouchable(true);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.popup_wheel_sigle, null);
                window.setContentView(view);

                // 场景选择
                wheel = (WheelView) view.findViewById(R.id.wheel);

                wheel.setVisibleItems(5);
                wheel.setViewAdapter(mScenedapter);

                wheel.addScrollingListener(new DefaultWheelScrollListener(mScenedapter));

                wheel.addChangingListener(new DefaultWheelChangedListener(mScenedapter));

                Button save_btn = (Button) view.findViewById(R.id.save_btn);
                Button cancle_btn = (Button) view.findViewById(R.id.cancle_btn);
                save_btn.setOnClickListener(selectOnClick);
                cancle_btn.setOnClickListener(selectOnClick);
            }
            GLog.i(TAG, "---sceneName:" + name);
            // A negative id means the name was not found: the wheel falls back to item 0 but
            // mSelectedScene stays negative, so closing without Save changes nothing.
            mSelectedScene = mScenedapter.getSceneId(name);
            wheel.setCurrentItem(mSelectedScene < 0 ? 0 : mSelectedScene);
            mScenedapter.setCurrentIndex(mSelectedScene < 0 ? 0 : mSelectedScene);
            // The popup is anchored at the bottom of the config_scene_layout view.
            window.showAtLocation((View) findViewById(R.id.config_scene_layout), Gravity.BOTTOM, 0, 0);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mSelectedScene >= 0) {
                        // Writes into the list shared with the activity when setData took it, so
                        // the new name is sent on the next configuration.
                        scenesConfig.set(position, mScenedapter.getSceneName(mSelectedScene));
                        notifyDataSetChanged();
                    }
                }
            });
        }

    }

    /**
     * Unlike the adapter's version, null and blank names come back unchanged here; only "ixdelor_"
     * names are turned into their string resource.
     */
    private String getSceneNameByString(String name) {
        // Used for the room part of the configured-user text at codes 1009 and 1013.
        String tempName = name;
        if (tempName != null && tempName.startsWith("ixdelor_")) {
            tempName = SystemUtil.getStringByName(this, tempName);
        }
        return tempName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The control exists only when onCreate found a device extra, so destory is called only in
        // that case.
        if (smartRoomSenorControl != null) {
            smartRoomSenorControl.destory();
        }
    }
}
