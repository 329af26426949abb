/*
 * Configures a voice scene box read from a scanned barcode, then creates a scene for each order
 * the box supports. loadData builds a VoiceSceneBox for the barcode's tp and ad against the
 * current room's gateway and asks for its order count. Each onSuccess return type starts the next
 * step: -2 fetches the supported orders, 48 stores them and sends the logged-in user name, and 49
 * moves on to addAllScene. While a step runs, status holds that step's failure code, so a failure
 * shows the matching message and a retry button. Screen changes from device callbacks go through
 * runOnUI.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.VoiceSceneBox;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.response.VoiceSceneBoxResponse;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Configures a voice scene box and creates the scenes it supports.
 */
public class AddVoiceSceneBoxActivity extends BaseActivity implements DeviceListener<VoiceSceneBoxResponse> {
    private final String TAG = AddVoiceSceneBoxActivity.class.getSimpleName();

    /**
     * Codes passed to runOnUI for the scene-creation result; they are kept apart from the box's
     * return types -2, 0, 48 and 49, which runOnUI also receives.
     */
    private static final int CREAT_SCENE_SUCCESS = 1001;
    private static final int CREAT_SCENE_FAIL = CREAT_SCENE_SUCCESS + 1;
    /**
     * Values of status: DEVICE_CONFIG_SUCCESS marks completion, and each failure code selects the
     * message the default branch of runOnUI shows.
     */
    private static final int DEVICE_CONFIG_SUCCESS = 2000;
    private static final int DEVICE_GET_STATUS_FAIL = DEVICE_CONFIG_SUCCESS + 1;
    private static final int DEVICE_GET_ORDERS_FAIL = DEVICE_CONFIG_SUCCESS + 2;
    private static final int DEVICE_SET_CONFIG_FAIL = DEVICE_CONFIG_SUCCESS + 3;
    private static final int DEVICE_CREAT_SCENE_FAIL = DEVICE_CONFIG_SUCCESS + 4;

    private iSmartApplication isapp;
    private TextView titleTv = null;
    private TextView remindTv = null;
    private ImageView remind_icon = null;
    private ProgressBar progressBar = null;
    private Button joinBt = null;
    private VoiceSceneBox voiceSceneBox = null;
    /**
     * Order names from the 48 reply; addAllScene turns each one into a scene.
     */
    private List<String> sceneOrders = null;
    private String configUser = null;


    public String org;
    public String devicetype;
    public String moteaddr;
    public int version;
    /**
     * Starts at the first step's failure code, so a failure before any reply shows the get-status
     * message.
     */
    private int status = DEVICE_GET_STATUS_FAIL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_voicescenebox_layout);
        isapp = (iSmartApplication) this.getApplication();

        // The barcode is parsed as a JSON object whose org, tp and ad values are read; tp picks
        // the device type and ad is the device address.
        String barcode = getIntent().getExtras().getString("barcode");
        GLog.v(TAG, "barcode" + barcode);
        Map<String, String> barcodeContent = (Map) JSON.parse(barcode);
        org = barcodeContent.get("org");
        devicetype = barcodeContent.get("tp");
        GLog.d(TAG, "device Type:" + devicetype);

        moteaddr = barcodeContent.get("ad");

        initView();
        loadData();
    }

    private void initView() {
        ((Button) findViewById(R.id.editBtn)).setVisibility(View.INVISIBLE);
        ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
        backbtn.setOnClickListener(onClickListener);
        titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(R.string.voice_scene_box_config);

        remind_icon = (ImageView) findViewById(R.id.remind_icon);
        progressBar = (ProgressBar) findViewById(R.id.remind_progressbar);
        remindTv = (TextView) findViewById(R.id.remind_text);
        joinBt = (Button) findViewById(R.id.join_bt);

        progressBar.setVisibility(View.VISIBLE);
        remind_icon.setVisibility(View.GONE);
        joinBt.setVisibility(View.GONE);
        joinBt.setOnClickListener(onClickListener);

    }

    private void loadData() {
        // The gateway of the current room's box supplies the address the device object is built
        // against.
        int boxId = isapp.getCurrentRoom().getBoxId();
        GLog.i(TAG, "---boxId=" + boxId);
        GatewayInfo gatewayInfo = RoomManager.getInstance(this).getGateway(boxId);
        GLog.i(TAG, "---getName=" + gatewayInfo.getDeviceInfo().getName());
        String gws = gatewayInfo.getDeviceInfo().getAddr();
        GLog.i(TAG, "---gws=" + gws);

        Device deviceModel = new Device();
        deviceModel.setName("voice_box");
        deviceModel.setDevicetype(DeviceType.getDeviceType(devicetype));
        deviceModel.setRctype(devicetype);
        deviceModel.setVer(DeviceType.getDeviceVersion(devicetype, 0));
        deviceModel.setAddr(moteaddr);
        deviceModel.setSystemid("0");
        deviceModel.setVisible(1);

        // The cast relies on DeviceFactory returning a VoiceSceneBox for the barcode's type.
        voiceSceneBox = (VoiceSceneBox) DeviceFactory.buildDevice(deviceModel, gws);
        // Every reply from the box reaches this activity through onSuccess or onFail.
        voiceSceneBox.setListener(this);


        // First step of the chain; its reply arrives in onSuccess or onFail.
        voiceSceneBox.queryOrdersNumber();
        remindTv.setGravity(Gravity.CENTER);
        remindTv.setText(R.string.voice_scene_box_get_status);
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
                case R.id.join_bt:
                    // After success the button posts a Bundle selecting the scene tab on EventBus
                    // and returns to MainActivity. Otherwise it restarts the whole chain from the
                    // order-count query and shows the progress view again.
                    if (status == DEVICE_CONFIG_SUCCESS) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("TabId", R.id.radio_scene);
                        EventBus.getDefault().post(bundle);
                        Intent intent = new Intent(AddVoiceSceneBoxActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        status = DEVICE_GET_STATUS_FAIL;
                        voiceSceneBox.queryOrdersNumber();
                        remindTv.setGravity(Gravity.CENTER);
                        remindTv.setText(R.string.voice_scene_box_get_status);
                        progressBar.setVisibility(View.VISIBLE);
                        remind_icon.setVisibility(View.GONE);
                        joinBt.setVisibility(View.GONE);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    protected void onResume() {
        super.onResume();
    }

    /**
     * Calls stopStatus on the box when leaving the foreground; onResume does not restart the
     * chain, so the user retries with the button.
     */
    protected void onPause() {
        super.onPause();
        if (voiceSceneBox != null) {
            voiceSceneBox.stopStatus();
        }
    }

    @Override
    public void onSuccess(VoiceSceneBoxResponse voiceSceneBoxResponse) {
        GLog.i(TAG, "--onSuccess--=" + voiceSceneBoxResponse.getReturnType());
        switch (voiceSceneBoxResponse.getReturnType()) {
            case -2:
                status = DEVICE_GET_ORDERS_FAIL;
                runOnUI(-2);
                break;
            case 0:
                status = DEVICE_SET_CONFIG_FAIL;
                runOnUI(0);
                break;
            case 48:
                status = DEVICE_SET_CONFIG_FAIL;
                sceneOrders = voiceSceneBoxResponse.getSupportOrders();
                runOnUI(48);
                break;
            case 49:
                status = DEVICE_CREAT_SCENE_FAIL;
                configUser = voiceSceneBoxResponse.getConfigUser();
                runOnUI(49);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail(VoiceSceneBoxResponse voiceSceneBoxResponse) {
        GLog.i(TAG, "--onFail--");
        runOnUI(0);
    }

    /**
     * Runs each screen change and the next device call on the UI thread; type is either a box
     * return type or a CREAT_SCENE_ code.
     */
    private void runOnUI(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case -2:
                        remindTv.setGravity(Gravity.CENTER);
                        remindTv.setText(R.string.voice_scene_box_get_ordes);
                        voiceSceneBox.querySupportOrders();
                        break;
                    case 48:
                        remindTv.setGravity(Gravity.CENTER);
                        remindTv.setText(R.string.voice_scene_box_config_user);

                        // The name comes from login_name in the CONFIG preferences, or is an empty
                        // string if it is absent.
                        SharedPreferences pref = AddVoiceSceneBoxActivity.this.getSharedPreferences("CONFIG", MODE_PRIVATE);
                        String curAccountUserName = pref.getString("login_name", "");
                        voiceSceneBox.setConfigUser(curAccountUserName);

                        break;
                    case 49:
                        remindTv.setGravity(Gravity.CENTER);
                        remindTv.setText(R.string.voice_scene_box_config_user_success);
                        // addAllScene therefore runs on the UI thread and may change views
                        // directly.
                        addAllScene();
                        break;
                    case CREAT_SCENE_SUCCESS:
                        // An empty scene list is posted once the new scenes are stored.
                        EventBus.getDefault().post(new ArrayList<Scene>());
                        remindTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        remindTv.setText(R.string.voice_scene_box_config_success);
                        status = DEVICE_CONFIG_SUCCESS;
                        progressBar.setVisibility(View.GONE);
                        remind_icon.setVisibility(View.VISIBLE);
                        remind_icon.setImageResource(R.drawable.ic_voice_box_config_success);
                        joinBt.setVisibility(View.VISIBLE);
                        joinBt.setText(R.string.you_may_doing_like_this);
                        break;
                    case CREAT_SCENE_FAIL:
                    // Any other type, including 0 and CREAT_SCENE_FAIL, shows the message for
                    // status and turns the button into a retry.
                    default:
                        if (status == DEVICE_GET_STATUS_FAIL) {
                            remindTv.setGravity(Gravity.CENTER);
                            remindTv.setText(R.string.voice_scene_box_get_status_fail);
                        } else if (status == DEVICE_GET_ORDERS_FAIL) {
                            remindTv.setGravity(Gravity.CENTER);
                            remindTv.setText(R.string.voice_scene_box_get_orders_fail);
                        } else if (status == DEVICE_SET_CONFIG_FAIL) {
                            remindTv.setGravity(Gravity.CENTER);
                            remindTv.setText(R.string.voice_scene_box_config_user_fail);
                        } else if (status == DEVICE_CREAT_SCENE_FAIL) {
                            remindTv.setGravity(Gravity.CENTER);
                            remindTv.setText(R.string.voice_scene_box_create_scene_fail);
                        }

                        progressBar.setVisibility(View.GONE);
                        remind_icon.setVisibility(View.VISIBLE);
                        remind_icon.setImageResource(R.drawable.ic_voice_box_config_fail);
                        joinBt.setVisibility(View.VISIBLE);
                        joinBt.setText(R.string.voice_scene_box_reconfig);
                        break;
                }
            }
        });
    }

    /**
     * Creates one scene for each supported order name that has no scene yet, and gives existing
     * scenes with that name the voice icon. If no orders were received, the failure screen is
     * shown.
     */
    private void addAllScene() {
        if (sceneOrders != null && sceneOrders.size() > 0) {
            List<Scene> scenes = new ArrayList<>();
            List<Scene> list = SceneManager.getInstance(this).getScenes();
            // New scenes continue numbering after the orders value of the last scene in the list,
            // or start at 1 when there are no scenes.
            int orders = 1;
            if (list.size() > 0) {
                orders = list.get(list.size() - 1).getOrders() + 1;
            }

            for (int i = 0; i < sceneOrders.size(); i++) {
                String sceneName = sceneOrders.get(i);
                GLog.i(TAG, "---sceneName=" + sceneName);
                Scene scene = SceneManager.getInstance(this).getSceneByName(sceneName.trim());
                if (scene == null) {
                    Scene model = new Scene();
                    // The name is trimmed for the new scene, as for the lookup above.
                    model.setName(sceneName.toString().trim());
                    model.setIcon("zq_scene_icon_voice");
                    // Uses the position in sceneOrders, not the count of new scenes. With orders 6
                    // and names A (existing), B and C, B gets 7 and C gets 8, leaving 6 unused.
                    model.setOrders(orders + i);
                    scenes.add(model);
                } else {
                    scene.setIcon("zq_scene_icon_voice");
                    // An existing scene keeps its name and order and only gets the voice icon. A
                    // successful update is posted on EventBus; a failure is only logged and does
                    // not stop configuration.
                    SceneManager.getInstance(this).updateScene(scene, new DataModifyHandler<Scene>() {
                        @Override
                        public void onResult(Scene scene, Exception e) {
                            if (e != null) {
                                GLog.i(TAG, "--updateScene failed--" + e);
                                return;
                            }
                            EventBus.getDefault().post(scene);
                        }
                    });
                }
            }

            // All new scenes are added in one call, and its result decides the final screen.
            if (scenes.size() > 0) {
                SceneManager.getInstance(this).addScene(scenes, new DataModifyHandler<List<Scene>>() {
                    @Override
                    public void onResult(List<Scene> obj, Exception e) {
                        if (e != null) {
                            // The failure screen is queued and the callback ends.
                            runOnUI(CREAT_SCENE_FAIL);
                            return;
                        }
                        runOnUI(CREAT_SCENE_SUCCESS);
                    }
                });
            } else {
                // Nothing to add: this already runs on the UI thread through runOnUI case 49, so
                // the success screen is set directly. It matches CREAT_SCENE_SUCCESS, except that
                // no empty list is posted.
                remindTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                remindTv.setText(R.string.voice_scene_box_config_success);
                status = DEVICE_CONFIG_SUCCESS;
                progressBar.setVisibility(View.GONE);
                remind_icon.setVisibility(View.VISIBLE);
                remind_icon.setImageResource(R.drawable.ic_voice_box_config_success);
                joinBt.setVisibility(View.VISIBLE);
                joinBt.setText(R.string.you_may_doing_like_this);
            }
        } else {
            runOnUI(CREAT_SCENE_FAIL);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
