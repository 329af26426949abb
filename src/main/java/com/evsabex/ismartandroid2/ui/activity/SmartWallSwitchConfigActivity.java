/*
 * Configures what each gang of a smart wall switch does: keep it as a named native switch, control
 * another device, run a scene, or do nothing. Per-gang state lives in the parallel arrays
 * switchConfig (mode 0 to 3) and values (name, device descriptor or scene name), which the rows
 * display and the save path persists. A stored device loads its modes from
 * SmartWallSwitchConfigManager; a barcode-scanned one starts from defaults and asks the device
 * through SmartWallSwitchConfigControl. The control reports back through smartWallSwitchResult
 * with numeric type codes, which drive the display, the two-step send and the final add or update
 * of the Device.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.response.SmartWallSwitchStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.interaction.SmartWallSwitchConfigControl;
import com.evsabex.ismartandroid2.manager.SceneActionManager;
import com.evsabex.ismartandroid2.manager.SmartWallSwitchConfigManager;
import com.evsabex.ismartandroid2.model.SmartWallSwitchConfigModel;
import com.evsabex.ismartandroid2.ui.activity.touchswitch.TouchSwitchSelectActivity;
import com.evsabex.ismartandroid2.ui.widge.ModifyNameDialog;
import com.evsabex.ismartandroid2.ui.widge.SelectPopupWindows;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Must be registered as the control's listener (done in onCreate) or no query or save result ever
 * reaches smartWallSwitchResult.
 */
public class SmartWallSwitchConfigActivity extends BaseActivity implements SmartWallSwitchConfigControl.SmartWallSwitchListener {
    private final String TAG = SmartWallSwitchConfigActivity.class.getSimpleName();
    private iSmartApplication isapp;
    private Device smartWallSwitchDevice;
    private Device gatewayDevice;
    private ProgressBar remind_progressbar;
    private TextView remind_text;
    private SmartWallSwitchConfigControl smartWallSwitchConfigControl;
    private Button enter_btn;
    private String roomName;
    /**
     * Address of the switch, taken from the stored device or from the barcode's "ad" key; used to
     * build the SmartDevice, to look up duplicates and as the address of a newly added Device.
     */
    public String moteaddr;
    /**
     * Type string of the switch ("tp" in the barcode, otherwise the device's rctype); initView
     * matches it to decide how many gangs exist, and DeviceType derives the numeric type and
     * version from it.
     */
    public String devicetype;
    public String org;
    public int version;
    /**
     * Rebuilt from scratch by modifyDeviceName and addOrUpdateDevice as the gang names joined with
     * "&&".
     */
    private String deviceName = "";
    /**
     * Mode per gang: 1 native switch with a name, 2 another device, 3 a scene, anything else no
     * configuration; only the first smartWallSwitchType entries are used by validation and saving.
     */
    private int[] switchConfig = new int[4];
    /**
     * Value per gang, matching switchConfig: the name for mode 1, "devicetype&ver&num&addr" for
     * mode 2, the raw scene name for mode 3, and "" when unconfigured.
     */
    private String[] values = new String[4];
    private ScrollView scrollView;
    private LinearLayout[] row;
    private RelativeLayout[] row_layout;
    private TextView[] row_text;
    private TextView[] row_text_name;
    private String userName;
    /**
     * User name the switch reports (result type 1003); compared with userName to warn that someone
     * else configured it and to hide scene names in that case.
     */
    private String deviceConfigUserName = "";
    /**
     * Gang count, 4 unless initView lowers it to 3, 2 or 1 from devicetype; bounds every per-gang
     * loop except the failure branch of showConfigView.
     */
    private int smartWallSwitchType = 4;
    /**
     * Persisted per-gang config rows of a stored device, indexed by gang; stays null for a new
     * device, which is how the add callback knows to create the rows.
     */
    private List<SmartWallSwitchConfigModel> models = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_device_smartswitch);
        this.isapp = (iSmartApplication) getApplication();
        Bundle bundle = getIntent().getExtras();
        // Two entry routes: a serialized Device under "DeviceData" for editing, or a JSON barcode
        // string for adding a new switch.
        if (bundle != null) {
            this.smartWallSwitchDevice = (Device) bundle.get("DeviceData");
            GLog.i(TAG, "bundle.get(DeviceData):" + (smartWallSwitchDevice == null));
            if (smartWallSwitchDevice == null) {
                String barcode = bundle.getString("barcode");
                GLog.v(TAG, "barcode" + barcode);
                // The barcode is a JSON object whose "tp" and "ad" keys give the type string and
                // address.
                Map<String, String> barcodeContent = (Map<String, String>) JSON.parse(barcode);

                devicetype = barcodeContent.get("tp");
                moteaddr = barcodeContent.get("ad");
                smartWallSwitchDevice = RoomManager.getInstance(this).searchDevice(moteaddr);
                // A scanned address that already belongs to a known device is rejected with a
                // toast, and the activity finishes instead of adding a duplicate.
                if (smartWallSwitchDevice != null) {
                    Toast.makeText(this, R.string.zq_exits_device, Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                devicetype = smartWallSwitchDevice.getRctype();
                moteaddr = smartWallSwitchDevice.getAddr();
            }
        }
        // Login name saved under "CONFIG"; sent with the modify request and compared with the user
        // name the switch reports.
        userName = getSharedPreferences("CONFIG", MODE_PRIVATE).getString("login_name", "");
        Room room = isapp.getCurrentRoom();
        // An existing device is configured in its own room; a new one goes into the application's
        // current room, whose box id selects the gateway.
        if (smartWallSwitchDevice != null) {
            room = RoomManager.getInstance(this).getRoomById(smartWallSwitchDevice.getRoomId());
        }
        int boxId = room.getBoxId();
        GLog.i(TAG, " boxId:" + room.getBoxId());
        roomName = room.getName();
        GLog.i(TAG, "---roomName=" + roomName);
        GatewayInfo gatewayInfo = RoomManager.getInstance(this).getGateway(boxId);
        // Without a gateway nothing can be sent, so the activity closes before creating the
        // control or the views; onDestroy therefore has to tolerate a null control.
        if (gatewayInfo == null) {
            SystemUtil.toast(this, R.string.no_gateway, Toast.LENGTH_SHORT);
            finish();
        } else {
            gatewayDevice = gatewayInfo.getDeviceInfo();
            String gws = gatewayDevice.getAddr();
            // The numeric type and version parsed from devicetype, the switch address and the
            // gateway address together build the SmartDevice that the control talks to.
            int type = DeviceType.getDeviceType(devicetype);
            int ver = DeviceType.getDeviceVersion(devicetype, 0);
            SmartDevice smartDevice = (SmartDevice) DeviceFactory.buildDevice(type, ver, moteaddr, gws);
            smartWallSwitchConfigControl = new SmartWallSwitchConfigControl(this, smartDevice);
            smartWallSwitchConfigControl.setSmartRoomSenorListener(this);
            // initView has to run before the loops below, because it sets smartWallSwitchType and
            // the row views they fill.
            initView();
            if (smartWallSwitchDevice != null) {
                // Copies each persisted row into the arrays by position, so gang i takes
                // models.get(i), then shows them without contacting the switch.
                models = SmartWallSwitchConfigManager.getInstance().querySmartWallSwitchConfig(smartWallSwitchDevice.getId());
                for (int i = 0; i < models.size(); i++) {
                    switchConfig[i] = models.get(i).getConfigMode();
                    values[i] = models.get(i).getValue();
                }
                showConfigView();
            } else {
                // A new switch starts with every gang as a native switch holding the add_name
                // placeholder, which checkVaild refuses until the user enters a real name.
                for (int i = 0; i < smartWallSwitchType; i++) {
                    switchConfig[i] = 1;
                    values[i] = getString(R.string.add_name);
                }
                //查询配置
                smartWallSwitchConfigControl.queryConfig();
                // While the query runs only the progress bar and the reminder text are shown;
                // showConfigView(boolean, status) swaps them back when a query result or failure
                // arrives.
                this.remind_progressbar.setVisibility(View.VISIBLE);
                remind_text.setVisibility(View.VISIBLE);
                remind_text.setText(R.string.smart_wall_switch_query_config);
                scrollView.setVisibility(View.GONE);
                enter_btn.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Binds the title bar, the confirm button and four row views into index-aligned arrays, so row
     * i, row_text[i], row_text_name[i] and switchConfig[i] all describe gang i.
     */
    private void initView() {
        ImageButton imageBack = (ImageButton) findViewById(R.id.backBtn);
        TextView titleText = (TextView) findViewById(R.id.title);
        Button refreshButton = (Button) findViewById(R.id.editBtn);
        titleText.setText(R.string.zq_add_smart_wall_swtich);
        refreshButton.setText(R.string.refresh);
        imageBack.setOnClickListener(onClickListener);
        refreshButton.setOnClickListener(onClickListener);
        remind_progressbar = (ProgressBar) findViewById(R.id.remind_progressbar);
        remind_text = (TextView) findViewById(R.id.remind_text);
        enter_btn = (Button) findViewById(R.id.enter_btn);
        enter_btn.setOnClickListener(onClickListener);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        row = new LinearLayout[4];
        row_layout = new RelativeLayout[4];
        row_text = new TextView[4];
        row_text_name = new TextView[4];
        row[0] = (LinearLayout) findViewById(R.id.row1);
        row_layout[0] = (RelativeLayout) findViewById(R.id.row1_relative_layout);
        row_text[0] = (TextView) findViewById(R.id.row1_text);
        row_text_name[0] = (TextView) findViewById(R.id.row1_text_name);
        row[1] = (LinearLayout) findViewById(R.id.row2);
        row_layout[1] = (RelativeLayout) findViewById(R.id.row2_relative_layout);
        row_text[1] = (TextView) findViewById(R.id.row2_text);
        row_text_name[1] = (TextView) findViewById(R.id.row2_text_name);
        row[2] = (LinearLayout) findViewById(R.id.row3);
        row_layout[2] = (RelativeLayout) findViewById(R.id.row3_relative_layout);
        row_text[2] = (TextView) findViewById(R.id.row3_text);
        row_text_name[2] = (TextView) findViewById(R.id.row3_text_name);
        row[3] = (LinearLayout) findViewById(R.id.row4);
        row_layout[3] = (RelativeLayout) findViewById(R.id.row4_relative_layout);
        row_text[3] = (TextView) findViewById(R.id.row4_text);
        row_text_name[3] = (TextView) findViewById(R.id.row4_text_name);
        row_layout[0].setOnClickListener(onClickListener);
        row_layout[1].setOnClickListener(onClickListener);
        row_layout[2].setOnClickListener(onClickListener);
        row_layout[3].setOnClickListener(onClickListener);
        // The plain and "s" variants of the 3-, 2- and 1-gang types hide the unused trailing rows;
        // any other type string keeps all four gangs.
        if ("SmartWallSwitch3".equals(devicetype) || "SmartWallSwitch3s".equals(devicetype)) {
            smartWallSwitchType = 3;
            row[3].setVisibility(View.GONE);
        } else if ("SmartWallSwitch2".equals(devicetype) || "SmartWallSwitch2s".equals(devicetype)) {
            smartWallSwitchType = 2;
            row[2].setVisibility(View.GONE);
            row[3].setVisibility(View.GONE);
        } else if ("SmartWallSwitch1".equals(devicetype) || "SmartWallSwitch1s".equals(devicetype)) {
            smartWallSwitchType = 1;
            row[1].setVisibility(View.GONE);
            row[2].setVisibility(View.GONE);
            row[3].setVisibility(View.GONE);
        }
    }

    /**
     * 检测配置是否有效
     */
    private boolean checkVaild() {
        String[] names = {getString(R.string.zq_touch_1), getString(R.string.zq_touch_2), getString(R.string.zq_touch_3), getString(R.string.zq_touch_4)};
        for (int i = 0; i < smartWallSwitchType; i++) {
            switch (switchConfig[i]) {
                case 1:
                    String name = row_text_name[i].getText().toString();
                    if (name == null || name.isEmpty() || name.equals(getString(R.string.add_name))) {
                        Toast.makeText(getApplicationContext(), names[i] + " " + getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    break;
                case 2:
                    String deviceName = row_text_name[i].getText().toString();
                    if (deviceName == null || deviceName.isEmpty()) {
                        Toast.makeText(getApplicationContext(), names[i] + " " + getResources().getString(R.string.no_device_selected), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    break;
                case 3:
                    String sceneName = row_text_name[i].getText().toString();
                    if (sceneName == null || sceneName.isEmpty()) {
                        Toast.makeText(getApplicationContext(), names[i] + " " + getResources().getString(R.string.no_scene_selected), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Confirm only validates and starts the modify request; the rest of the save is driven by the
     * result codes in smartWallSwitchResult.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
                case R.id.enter_btn:
                    if (checkVaild()) {
                        remind_progressbar.setVisibility(View.VISIBLE);
                        smartWallSwitchConfigControl.setModifyConfig(gatewayDevice, userName, roomName, switchConfig);
                    }
                    break;
                case R.id.editBtn:
                    // Refresh re-runs the device query, whose result rewrites the arrays through
                    // showConfigView(boolean, status).
                    remind_progressbar.setVisibility(View.VISIBLE);
                    smartWallSwitchConfigControl.queryConfig();
                    break;
                case R.id.row1_relative_layout:
                    // Each row opens the chooser with its gang index and size 3, so the
                    // three-entry menu is shown.
                    selectPopupWindows(v, 0, 3);
                    break;
                case R.id.row2_relative_layout:
                    selectPopupWindows(v, 1, 3);
                    break;
                case R.id.row3_relative_layout:
                    selectPopupWindows(v, 2, 3);
                    break;
                case R.id.row4_relative_layout:
                    selectPopupWindows(v, 3, 3);
                    break;
            }
        }
    };


    /**
     * Builds the option list for one gang and applies the chosen option to that gang's entry in
     * switchConfig, values and the row text.
     */
    private void selectPopupWindows(View v, final int index, final int size) {
        List<String> data = new ArrayList<String>();
        // With size 3 the list is [native switch or rename, other device or scene, no config];
        // otherwise the first entry is dropped and positions 0 and 1 shift to device-or-scene and
        // no config.
        if (size == 3) {
            data.add(getString(R.string.native_switch_or_modfy_name));
        }
        data.add(getString(R.string.other_device_or_scene));
        data.add(getString(R.string.no_config));
        final SelectPopupWindows popupWindows = new SelectPopupWindows(this);
        popupWindows.setData(data);
        popupWindows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GLog.i(TAG, "---position=" + position);
                popupWindows.dismiss();
                switch (position) {
                    case 0:
                        if (size == 3) {
                            final ModifyNameDialog modifyNameDialog = new ModifyNameDialog(SmartWallSwitchConfigActivity.this);
                            String name = "";
                            // The dialog starts with the current name only when the gang is
                            // already a native switch; a device descriptor or scene name is not
                            // offered as a name.
                            if (switchConfig[index] == 1) {
                                name = values[index];
                            }
                            modifyNameDialog.setName(name);
                            modifyNameDialog.show();
                            modifyNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (modifyNameDialog.isModify()) {
                                        values[index] = modifyNameDialog.getName();
                                        // A stored gang that is native both on screen and in its
                                        // persisted row is renamed at once, saving the row and
                                        // rebuilding the device name; the short-circuit keeps
                                        // models from being read for a new device, and every other
                                        // case only marks the gang native and waits for confirm.
                                        if (smartWallSwitchDevice != null && switchConfig[index] == 1 && models.get(index).getConfigMode() == 1) {
                                            SmartWallSwitchConfigModel model = models.get(index);
                                            model.setValue(values[index]);
                                            SmartWallSwitchConfigManager.getInstance().addOrUpdateSmartWallSwitchConfig(model);
                                            modifyDeviceName();
                                        } else {
                                            switchConfig[index] = 1;
                                        }
                                        row_text[index].setText(R.string.native_switch);
                                        row_text_name[index].setText(modifyNameDialog.getName());

                                    }
                                }
                            });
                        } else {
                            gotoChooseDeviceActivity(index);
                        }
                        break;
                    case 1:
                        if (size == 3) {
                            gotoChooseDeviceActivity(index);
                        } else {
                            // Clearing a gang sets mode 0 and an empty value, which the name
                            // builders turn into a single space between separators.
                            row_text[index].setText(R.string.no_config);
                            row_text_name[index].setText("");
                            switchConfig[index] = 0;
                            values[index] = "";
                        }
                        break;
                    case 2:
                        row_text[index].setText(R.string.no_config);
                        row_text_name[index].setText("");
                        switchConfig[index] = 0;
                        values[index] = "";
                        break;
                }
            }
        });
        popupWindows.showAtLocation(scrollView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    public void smartWallSwitchResult(int type, SmartWallSwitchStatus status) {
        GLog.i(TAG, "---type=" + type);
        switch (type) {
            case 1002:
                Toast.makeText(this, getString(R.string.smart_wall_switch_query_device_fail), Toast.LENGTH_SHORT).show();
                showConfigView(false, status);
                break;
            case 1003://子板用户名
                deviceConfigUserName = status.getUserName();
                break;
            case 1004:
                Toast.makeText(this, getString(R.string.smart_wall_switch_query_device_model_fail), Toast.LENGTH_SHORT).show();
                showConfigView(false, status);
                break;
            case 1005: //查询开关配置
                showConfigView(true, status);
                break;
            case 1006://查询开关配置失败
                Toast.makeText(this, getString(R.string.smart_wall_switch_query_device_switch_fail), Toast.LENGTH_SHORT).show();
                showConfigView(false, status);
                break;
            case 1007:
                // Answers 1007 by sending the current per-gang modes and values through
                // setSwitchConfig.
                smartWallSwitchConfigControl.setSwitchConfig(switchConfig, values);
                break;
            case 1008://返回失败
                remind_progressbar.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.smart_wall_switch_model_config_fail), Toast.LENGTH_SHORT).show();
                // A failed result still goes through addOrUpdateDevice(false), which adds a new
                // switch anyway but leaves an existing device untouched.
                addOrUpdateDevice(false);
                break;
            case 1009://返回成功
                remind_progressbar.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.smart_wall_switch_config_success), Toast.LENGTH_SHORT).show();
                addOrUpdateDevice(true);
                break;
            case 1010:
                remind_progressbar.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.smart_wall_switch_switch_config_fail), Toast.LENGTH_SHORT).show();
                addOrUpdateDevice(false);
                break;
        }
    }

    /**
     * 修改设备名称
     */
    private void modifyDeviceName() {
        if (smartWallSwitchDevice != null) {
            deviceName = "";
            switch (switchConfig[0]) {
                case 1:
                    deviceName += values[0];
                    break;
                default:
                    deviceName += " ";
                    break;
            }
            // Starts at gang 1 so that every gang after the first is preceded by "&&"; a
            // non-native gang contributes a single space.
            for (int i = 1; i < smartWallSwitchType; i++) {
                switch (switchConfig[i]) {
                    case 1:
                        deviceName += "&&" + values[i];
                        break;
                    default:
                        deviceName += "&& ";
                        break;
                }
            }
            smartWallSwitchDevice.setName(deviceName);
            smartWallSwitchDevice.update(isapp, new DataModifyHandler<Device>() {
                @Override
                public void onResult(Device obj, Exception e) {
                    if (e == null) {
                        EventBus.getDefault().post(smartWallSwitchDevice);
                    }
                }
            });
        }
    }

    /**
     * 配置成功增加或者修改设备
     */
    private void addOrUpdateDevice(boolean isConfigSuccess) {
        deviceName = "";
        switch (switchConfig[0]) {
            case 1:
                deviceName += values[0];
                break;
            default:
                deviceName += " ";
                break;
        }
        for (int i = 1; i < smartWallSwitchType; i++) {
            switch (switchConfig[i]) {
                case 1:
                    deviceName += "&&" + values[i];
                    break;
                default:
                    deviceName += "&& ";
                    break;
            }
        }
        if (smartWallSwitchDevice == null) {
            Device deviceModel = new Device();
            deviceModel.setName(deviceName);
            deviceModel.setDevicetype(DeviceType.getDeviceType(devicetype));
            deviceModel.setRctype(devicetype);
            deviceModel.setVer(DeviceType.getDeviceVersion(devicetype, 0));
            deviceModel.setAddr(moteaddr);
            // A new switch is stored with system id "0", visible, and the numeric type and version
            // parsed from its type string.
            deviceModel.setSystemid("0");
            deviceModel.setVisible(1);
            Room room = isapp.getCurrentRoom();
            room.addDevice(isapp, deviceModel, new DataModifyHandler<Device>() {
                @Override
                public void onResult(Device obj, Exception e) {
                    // models is null only for a new switch, so each active gang gets a new row
                    // with its index as num; the activity finishes after the add callback whatever
                    // the outcome.
                    if (models == null) {
                        for (int i = 0; i < smartWallSwitchType; i++) {
                            SmartWallSwitchConfigModel model = new SmartWallSwitchConfigModel();
                            model.setDeviceId(obj.getId());
                            model.setNum(i);
                            model.setConfigMode(switchConfig[i]);
                            model.setValue(values[i]);
                            SmartWallSwitchConfigManager.getInstance().addOrUpdateSmartWallSwitchConfig(model);
                        }
                    }
                    finish();
                }
            });
        } else {
            // For an existing device a failed send changes nothing, so the stored name and rows
            // keep describing what the switch had before.
            if (isConfigSuccess) {
                smartWallSwitchDevice.setName(deviceName);
                smartWallSwitchDevice.update(isapp, new DataModifyHandler<Device>() {
                    @Override
                    public void onResult(Device obj, Exception e) {
                        if (e == null) {
                            if (models != null && models.size() > 0) {
                                for (int i = 0; i < smartWallSwitchType; i++) {
                                    SmartWallSwitchConfigModel model = models.get(i);
                                    // A gang that was native in its stored row but no longer is
                                    // triggers SceneActionManager.deleteActionView with the gang
                                    // index before the row is overwritten.
                                    if (model.getConfigMode() == 1 && switchConfig[i] != 1) {
                                        SceneActionManager.getInstance(SmartWallSwitchConfigActivity.this).deleteActionView(i);
                                    }
                                    model.setNum(i);
                                    model.setConfigMode(switchConfig[i]);
                                    model.setValue(values[i]);
                                    SmartWallSwitchConfigManager.getInstance().addOrUpdateSmartWallSwitchConfig(model);
                                }
                            }
                            EventBus.getDefault().post(smartWallSwitchDevice);
                        }
                    }
                });
            }
        }
    }

    /**
     * 显示配置界面
     */
    private void showConfigView() {
        remind_progressbar.setVisibility(View.GONE);
        remind_text.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        enter_btn.setVisibility(View.VISIBLE);
        for (int i = 0; i < smartWallSwitchType; i++) {
            switch (switchConfig[i]) {
                case 1:
                    row_text[i].setText(R.string.native_switch);
                    row_text_name[i].setText(values[i]);
                    break;
                case 2:
                    String name = "";
                    GLog.i(TAG, "---values[i]=" + values[i]);
                    // A mode-2 value is split on "&" into type, version, num and address, so
                    // "5&0&1&A1" gives type 5, version 0, num 1 and address "A1"; the address
                    // finds the target device, and the row stays blank if none is found.
                    String[] data = values[i].split("&");
                    int deviceType = Integer.valueOf(data[0]);
                    int ver = Integer.valueOf(data[1]);
                    int num = Integer.valueOf(data[2]);
                    String addr = data[3];
                    Device device = RoomManager.getInstance(this).searchDevice(addr);
                    if (device != null) {
                        name = device.getName();
                        if (deviceType == 28
                                || deviceType == 31
                                || deviceType == 30
                                || deviceType == 27
                                || deviceType == 26
                                || deviceType == 25) {
                            // For the listed types the stored device name is split on the same
                            // "&&" separator that the name builders use, and entry num is shown;
                            // with "Hall&& &&Porch" and num 2 the row shows "Porch".
                            String[] names = name.split("&&");
                            name = names[num];
                        }
                    }
                    row_text[i].setText(R.string.other_device);
                    row_text_name[i].setText(name);
                    break;
                case 3:
                    String sceneName = values[i];
                    Scene scene = SceneManager.getInstance(this).getSceneByName(sceneName);
                    if (scene != null) {
                        // A scene is shown only if it still exists, and names starting with
                        // "ixdelor_" are swapped for the string resource of that name; values[i]
                        // keeps the raw name.
                        if (sceneName.startsWith("ixdelor_")) {
                            sceneName = SystemUtil.getStringByName(this, sceneName);
                        }
                    } else {
                        sceneName = "";
                    }
                    row_text[i].setText(R.string.scene_title);
                    row_text_name[i].setText(sceneName);
                    break;
                default:
                    row_text[i].setText(R.string.no_config);
                    row_text_name[i].setText("");
                    break;
            }
        }
    }

    /**
     * 查询配置显示配置界面
     */
    private void showConfigView(boolean isSuccess, SmartWallSwitchStatus status) {
        remind_progressbar.setVisibility(View.GONE);
        remind_text.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        enter_btn.setVisibility(View.VISIBLE);
        if (isSuccess) {
                // A switch last configured by another account still loads, but with a warning
                // naming that account.
                if (!userName.equals(deviceConfigUserName)) {
                    SystemUtil.toast(this, deviceConfigUserName + " " + getString(R.string.smart_wall_switch_configed), Toast.LENGTH_SHORT);
                }
                for (int i = 0; i < status.getSwitchConfig().length; i++) {
                    GLog.i(TAG, "  vaule:" + status.getSwitchConfig()[i]);
                    switch (status.getSwitchConfig()[i]) {
                        case 1://原厂开关
                            row_text[i].setText(R.string.native_switch);
                            // A gang reported as native keeps the local name only if it was
                            // already native locally; otherwise it falls back to the add_name
                            // placeholder, so checkVaild forces the user to name it.
                            if (switchConfig[i] != 1) {
                                switchConfig[i] = 1;
                                values[i] = getString(R.string.add_name);
                                row_text_name[i].setText(R.string.add_name);
                            } else {
                                row_text_name[i].setText(values[i]);
                            }
                            break;
                        case 2://设备
                            // Each time a local native gang turns into a device, scene or empty
                            // gang here, SceneActionManager.deleteActionView is called for that
                            // gang index.
                            if (switchConfig[i] == 1) {
                                SceneActionManager.getInstance(this).deleteActionView(i);
                            }
                            String name = "";
                            // Device and scene values come from the status's user config for the
                            // same gang index, in the same "&"-separated format as
                            // onActivityResult builds.
                            String userConfig = status.getUserConfig().get(i);
                            values[i] = userConfig;
                            switchConfig[i] = 2;
                            String[] data = userConfig.split("&");
                            int deviceType = Integer.valueOf(data[0]);
                            int ver = Integer.valueOf(data[1]);
                            int num = Integer.valueOf(data[2]);
                            String addr = data[3];
                            Device device = RoomManager.getInstance(this).searchDevice(addr);
                            if (device != null) {
                                name = device.getName();
                                if (deviceType == 28
                                        || deviceType == 31
                                        || deviceType == 30
                                        || deviceType == 27
                                        || deviceType == 26
                                        || deviceType == 25) {
                                    String[] names = name.split("&&");
                                    name = names[num];
                                }
                            }
                            row_text[i].setText(R.string.other_device);
                            row_text_name[i].setText(name);
                            break;
                        case 3://情景
                            if (switchConfig[i] == 1) {
                                SceneActionManager.getInstance(this).deleteActionView(i);
                            }
                            String sceneName = status.getUserConfig().get(i);
                            values[i] = sceneName;
                            switchConfig[i] = 3;
                            Scene scene = SceneManager.getInstance(this).getSceneByName(sceneName);
                            if (scene != null) {
                                if (sceneName.startsWith("ixdelor_")) {
                                    sceneName = SystemUtil.getStringByName(this, sceneName);
                                }
                            } else {
                                sceneName = "";
                            }
                            // Scene names configured under another account are blanked, which
                            // makes checkVaild reject that gang until a scene is chosen again.
                            if (!userName.equals(deviceConfigUserName)) {
                                sceneName = "";
                            }
                            row_text[i].setText(R.string.scene_title);
                            row_text_name[i].setText(sceneName);
                            break;
                        default:
                            if (switchConfig[i] == 1) {
                                SceneActionManager.getInstance(this).deleteActionView(i);
                            }
                            values[i] = "";
                            switchConfig[i] = 0;
                            row_text[i].setText(R.string.no_config);
                            row_text_name[i].setText("");
                            break;
                    }
                }
        }else{
             if (smartWallSwitchDevice == null) {
                 // Loops over all four array slots, not just smartWallSwitchType, so the hidden
                 // rows are written as well.
                 for (int i = 0; i < switchConfig.length; i++) {
                     row_text[i].setText(R.string.native_switch);
                     row_text_name[i].setText(values[i]);
                 }
             }
        }
    }

    /**
     * The gang index doubles as the request code, which is how onActivityResult knows which row
     * the returned selection belongs to.
     */
    private void gotoChooseDeviceActivity(int switchRom) {
        Intent intent = new Intent(this, TouchSwitchSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("addr", moteaddr);
        intent.putExtras(bundle);
        startActivityForResult(intent, switchRom);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            BaseModel target = (BaseModel) data.getSerializableExtra("target");
            TextView tvName = row_text_name[requestCode];
            TextView tv = row_text[requestCode];
            // A returned Device makes the gang mode 2 with value "devicetype&ver&switchNum&addr",
            // the same format that the display code splits on "&".
            if (target instanceof Device) {
                Device dev = (Device) target;
                tv.setText(R.string.other_device);
                tvName.setText(dev.getName());
                switchConfig[requestCode] = 2;
                int num = dev.switchNum;
                values[requestCode] = dev.getDevicetype() + "&" + dev.getVer() + "&" + num + "&" + dev.getAddr();

            } else {
                // Any target that is not a Device is treated as a Scene: its raw name is stored,
                // and a resource-mapped name is displayed for "ixdelor_" names.
                switchConfig[requestCode] = 3;
                Scene scene = (Scene) target;
                String name = scene.getName();
                values[requestCode] = name;
                if (name.startsWith("ixdelor_")) {
                    name = SystemUtil.getStringByName(this, name);
                }
                tv.setText(R.string.scene_title);
                tvName.setText(name);
            }
            // The x and y extras are only logged.
            float x = data.getIntExtra("x", 0);
            float y = data.getIntExtra("y", 0);
            GLog.i(TAG, "touch x:" + x + " y:" + y);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early for lack of a gateway, so destory is only called on a
        // control that was created.
        if (smartWallSwitchConfigControl != null) {
            smartWallSwitchConfigControl.destory();
        }
    }

}
