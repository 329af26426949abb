/*
 * Shows the settings screen for the doorbell passed in the "device" extra: its name and address as
 * hints, a push-notification switch and the SD card state. Rows either open other doorbell screens
 * or confirm, then send, the sync-time, format, factory-reset and update commands. On creation it
 * registers with the shared push and PPCS managers, then asks for the current subscription and the
 * SD card info. Replies return through the listener callbacks, which switch on step or command
 * code and update views on the UI thread. sdStatus, filled by the SD card reply, gates the format
 * row, and isQuessSuccess, set by the push steps, decides whether subscribing re-runs the check
 * first.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.p2p.push.RTPushDoorBellManager;
import com.p2p.push.RTPushSubscribeListener;
import com.p2p.rtdoobell.AVIOCmdPacket;
import com.p2p.rtdoobell.PPCSCmdListener;
import com.p2p.rtdoobell.PPCSDevManager;

public class DoorBellRTSettingActivity extends BaseActivity implements PPCSCmdListener, RTPushSubscribeListener, View.OnClickListener {

    private static final String TAG = DoorBellRTSettingActivity.class.getSimpleName();
    private PPCSDevManager ppcsDev = null;
    private int seq = 0;
    /**
     * True only after a WiPN_Query step reports success; the three initialization steps reset it
     * to false.
     */
    private boolean isQuessSuccess = false;
    private RelativeLayout doorBell_wificonfig_layout;
    private RelativeLayout doorBell_device_layout;
    private RelativeLayout doorBell_camera_device_layout;
    private RelativeLayout doorBell_sync_time_layout;
    private RelativeLayout doorBell_sdcard_layout;
    private RelativeLayout doorBell_restore_layout;
    private RelativeLayout doorBell_update_layout;
    private RTPushDoorBellManager pushDoorBellManager;
    /**
     * Last sdstatus from an "ok" SD card reply; it stays -1 until one arrives, which the format
     * row treats as an unusable card.
     */
    private int sdStatus = -1;
    private Device device;
    private Switch pushBtn;
    private TextView doorBellName;
    private TextView did_content;
    private TextView sdInfo;
    private LoadingView mSDInfoLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_setting);
        initView();
        pushDoorBellManager = RTPushDoorBellManager.getInstance(this);
        // Set before initData sends ckeckSubscribe, so the result of that check reaches
        // rtPushSubscribeResult.
        pushDoorBellManager.setRTPushSubscribeListener(this);
        ppcsDev = PPCSDevManager.getInstance();
        // The seq from this registration goes with each command below, and registering before
        // initData means the SD card reply is delivered here.
        seq = ppcsDev.regPPCSCmdListener(this);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            device = (Device) bundle.getSerializable("device");
            GLog.d(TAG, "getDevice ======= " + device + "  ");
            doorBellName.setHint(device.getName());
            did_content.setHint(device.getAddr());
        }
        // Must follow initView, because the replies to these requests update sdInfo,
        // mSDInfoLoading and pushBtn.
        initData();
    }


    private void initData() {
        // Both requests are asynchronous: the subscription result arrives in
        // rtPushSubscribeResult, and the SD card reply arrives as command code 102 in
        // ppcsCmdCallBcakSuccess or ppcsCmdCallBcakFail.
        pushDoorBellManager.ckeckSubscribe(device.getAddr());
        ppcsDev.getSDCardInfo(seq);
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) this.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(R.string.door_bell_setting);

        View editBtn = this.findViewById(R.id.editBtn);
        // The title bar's edit button is hidden with INVISIBLE rather than GONE, so it still keeps
        // its space.
        editBtn.setVisibility(View.INVISIBLE);

        sdInfo = (TextView) findViewById(R.id.sdInfo);

        doorBellName = (TextView) this.findViewById(R.id.doorBellName);
        did_content = (TextView) this.findViewById(R.id.did_content);
        mSDInfoLoading = (LoadingView) findViewById(R.id.sdInfo_loading);
        doorBell_wificonfig_layout = (RelativeLayout) findViewById(R.id.doorBell_wificonfig_layout);
        doorBell_device_layout = (RelativeLayout) findViewById(R.id.doorBell_device_layout);
        doorBell_camera_device_layout = (RelativeLayout) findViewById(R.id.doorBell_camera_layout);
        doorBell_sync_time_layout = (RelativeLayout) findViewById(R.id.doorBell_sync_time_layout);
        doorBell_sdcard_layout = (RelativeLayout) findViewById(R.id.doorBell_sdcard_layout);
        doorBell_restore_layout = (RelativeLayout) findViewById(R.id.doorBell_restore_layout);
        doorBell_update_layout = (RelativeLayout) findViewById(R.id.doorBell_update_layout);
        pushBtn = (Switch) findViewById(R.id.pushBtn);
        pushBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean isChecked) {
                // When no query has succeeded yet, the check is re-run before subscribing;
                // unchecking always asks to unsubscribe. The replies to these calls set the switch
                // again in rtPushSubscribeResult.
                if (isChecked) {
                    if (!isQuessSuccess) {
                        pushDoorBellManager.ckeckSubscribe(device.getAddr());
                    }
                    pushDoorBellManager.subscribe(device.getAddr());
                } else {
                    pushDoorBellManager.unSubscribe(device.getAddr());
                }
            }
        });
        doorBell_wificonfig_layout.setOnClickListener(this);
        doorBell_device_layout.setOnClickListener(this);
        doorBell_camera_device_layout.setOnClickListener(this);
        doorBell_sync_time_layout.setOnClickListener(this);
        doorBell_sdcard_layout.setOnClickListener(this);
        doorBell_restore_layout.setOnClickListener(this);
        doorBell_update_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doorBell_wificonfig_layout:
                Intent wifi_config_intent = new Intent(this, DoorBellRTWifiConfigActivity.class);
                Bundle wifi_config_bundle = new Bundle();
                // Passes this activity's simple class name under "class", so the Wi-Fi screen
                // receives which screen opened it.
                wifi_config_bundle.putString("class", TAG);
                wifi_config_intent.putExtras(wifi_config_bundle);
                this.startActivity(wifi_config_intent);
                break;
            case R.id.doorBell_device_layout:
                this.startActivity(new Intent(this, DoorBellRTDeviceInfoActivity.class));
                break;
            case R.id.doorBell_camera_layout:
                this.startActivity(new Intent(this, DoorBellRTCameraInfoActivity.class));
                break;
            case R.id.doorBell_sync_time_layout:
                // The sync-time, format, restore and update rows each confirm through a
                // CustomerDialog first; the command is sent only from onDialogEnsure, and
                // dismissing does nothing.
                CustomerDialog syncTimeDialog = new CustomerDialog(this, new CustomerDialog.onDialog() {
                    @Override
                    public void onDialogEnsure() {
                        ppcsDev.syncTime(seq);
                    }

                    @Override
                    public void onDialogDismiss() {
                    }
                }, getString(R.string.sync_time_tip), getString(R.string.sync_time_tip1), getString(R.string.ok), getString(R.string.cancle));
                syncTimeDialog.show();
                break;
            case R.id.doorBell_sdcard_layout:
                // Only status 1 (the capacity case) or 3 (the format-card case) lets formatting go
                // ahead; -1 before any reply, 2 (bad card) or any other value shows the card-error
                // toast instead. Example: with sdStatus 2, no dialog opens.
                if (sdStatus != 1 && sdStatus != 3) {
                    SystemUtil.toast(this, getString(R.string.sd_card_except), Toast.LENGTH_SHORT);
                    break;
                }
                CustomerDialog sdcardDialog = new CustomerDialog(this, new CustomerDialog.onDialog() {
                    @Override
                    public void onDialogEnsure() {
                        ppcsDev.sdcardFromat(seq);
                    }

                    @Override
                    public void onDialogDismiss() {
                    }
                }, getString(R.string.sdcard_format_tip), getString(R.string.sdcard_format_tip2), getString(R.string.ok), getString(R.string.cancle));
                sdcardDialog.show();
                break;
            case R.id.doorBell_restore_layout:
                CustomerDialog restoreDialog = new CustomerDialog(this, new CustomerDialog.onDialog() {
                    @Override
                    public void onDialogEnsure() {
                        ppcsDev.restoryFactory(seq);
                    }

                    @Override
                    public void onDialogDismiss() {
                    }
                }, getString(R.string.restore_factory_tip), getString(R.string.restore_factory_tip2), getString(R.string.ok), getString(R.string.cancle));
                restoreDialog.show();
                break;
            case R.id.doorBell_update_layout:
                CustomerDialog updateDialog = new CustomerDialog(this, new CustomerDialog.onDialog() {
                    @Override
                    public void onDialogEnsure() {
                        ppcsDev.updateDevice(seq);
                    }

                    @Override
                    public void onDialogDismiss() {
                    }
                }, getString(R.string.update_tip), getString(R.string.update_tip2), getString(R.string.ok), getString(R.string.cancle));
                updateDialog.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both managers are shared instances, so clearing these hooks stops them calling back into
        // this destroyed activity.
        ppcsDev.unregPPCSCmdListener(this);
        pushDoorBellManager.setRTPushSubscribeListener(null);
    }

    @Override
    public void rtPushSubscribeResult(final RTPushDoorBellManager.SubscribleStep step, final boolean status, final int ret) {
        GLog.i(TAG, "step:" + step + "  status:" + status + " ret:" + ret);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each case changes UI state, which is why the whole switch is posted to the UI
                // thread.
                switch (step) {
                    // Any of the three initialization steps marks the query as not done, so the
                    // next switch-on re-runs ckeckSubscribe before subscribing.
                    case NDT_PPCS_Initialize:
                        isQuessSuccess = false;
                        break;
                    case DPS_Initialize:
                        isQuessSuccess = false;
                        break;
                    case DPS_TokenAcquire:
                        isQuessSuccess = false;
                        break;
                    case WiPN_Query:
                        // isQuessSuccess copies the query's status, true or false.
                        isQuessSuccess = status;
                        break;
                    // The three subscription steps share one mapping: a successful step with ret
                    // 1000 checks the switch, ret 1001 unchecks it, any other ret leaves it as is,
                    // and a failed step unchecks it. Example: WiPN_UnSubscribe with status true
                    // and ret 1001 turns the switch off.
                    case WiPN_ChkSubscribe:
                        if (status) {
                            if (ret == 1000) {
                                pushBtn.setChecked(true);
                            } else if (ret == 1001) {
                                pushBtn.setChecked(false);
                            }
                        } else {
                            pushBtn.setChecked(false);
                        }
                        break;
                    case WiPN_Subscribe:
                        if (status) {
                            if (ret == 1000) {
                                pushBtn.setChecked(true);
                            } else if (ret == 1001) {
                                pushBtn.setChecked(false);
                            }
                        } else {
                            pushBtn.setChecked(false);
                        }
                        break;
                    case WiPN_UnSubscribe:
                        if (status) {
                            if (ret == 1000) {
                                pushBtn.setChecked(true);
                            } else if (ret == 1001) {
                                pushBtn.setChecked(false);
                            }
                        } else {
                            pushBtn.setChecked(false);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Returns the parsed payload only when it is non-empty, parses as JSON and has result "ok";
     * otherwise it returns null. An empty payload also yields null, so callers check getCmdLength
     * to tell an empty reply from a failed one.
     */
    private JSONObject dataIsAvaiable(AVIOCmdPacket packet) {
        JSONObject jsonObject = null;
        if (packet.getCmdLength() != 0) {
            // Uses the platform default charset; malformed JSON makes parseObject throw a
            // RuntimeException, which becomes null.
            String data = (new String(packet.getCmdData()));
            GLog.i(TAG, "data:" + data);
            try {
                jsonObject = JSONObject.parseObject(data);
            } catch (RuntimeException e) {
                jsonObject = null;
            }
            if (jsonObject != null) {
                if (!"ok".equals(jsonObject.getString("result"))) {
                    jsonObject = null;
                }
            }
        }
        return jsonObject;
    }

    @Override
    public void ppcsCmdCallBcakSuccess(final AVIOCmdPacket packet) {
        GLog.i(TAG, "cmdCode:" + (int) packet.getCmdCode() + "   getCmdLength:" + packet.getCmdLength());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing happens inside the runnable, and the reply is matched by its command
                // code; any code not listed is ignored.
                JSONObject jsonObject = dataIsAvaiable(packet);
                switch (packet.getCmdCode()) {
                    // SD card status
                    case 102:
                        // Keeps the failed text when the reply is empty, unparsable or not "ok",
                        // and in that case sdStatus keeps its previous value.
                        String sdstatus = getString(R.string.failed);
                        if (jsonObject != null) {
                            // getIntValue yields 0 for a missing key, which falls to the no-card
                            // default. Example: sdstatus 1 with freesize "512" and totolsize
                            // "1024" shows "512MB/1024MB".
                            sdStatus = jsonObject.getIntValue("sdstatus");
                            switch (sdStatus) {
                                case 1:
                                    sdstatus = jsonObject.getString("freesize") + "MB/" + jsonObject.getString("totolsize") + "MB";
                                    break;
                                case 2:
                                    sdstatus = getString(R.string.bad_card);
                                    break;
                                case 3:
                                    sdstatus = getString(R.string.format_card);
                                    break;
                                default:
                                    sdstatus = getString(R.string.no_sdcard);
                                    break;
                            }
                        }
                        // The loader is hidden whatever the outcome, and the hint set next takes
                        // its place.
                        mSDInfoLoading.setVisibility(View.GONE);
                        sdInfo.setHint(sdstatus);
                        break;
                    // SD card format
                    case 302:
                        // This case and the next two show their failure toast when a non-empty
                        // payload's result is not ok, and their success toast otherwise.
                        SystemUtil.toast(DoorBellRTSettingActivity.this, getString(packet.getCmdLength() != 0 && jsonObject == null ? R.string.format_card_fail : R.string.format_card_success), Toast.LENGTH_SHORT);
                        break;
                    // time sync
                    case 313:
                        SystemUtil.toast(DoorBellRTSettingActivity.this, getString(packet.getCmdLength() != 0 && jsonObject == null ? R.string.sync_time_fail : R.string.sync_time_success), Toast.LENGTH_SHORT);
                        break;
                    // factory reset
                    case 1000:
                        SystemUtil.toast(DoorBellRTSettingActivity.this, getString(packet.getCmdLength() != 0 && jsonObject == null ? R.string.restore_factory_fail : R.string.restore_factory_success), Toast.LENGTH_SHORT);
                        break;
                }
            }
        });
    }

    @Override
    public void ppcsCmdCallBcakFail(final int cmdCode, final int errorRet) {
        GLog.i(TAG, "cmdCode:" + cmdCode + "   errorRet:" + errorRet);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failures for the same four codes match the success handling: 102 hides the
                // loader and shows the failed text, and the other three show their failure toasts;
                // any other code is ignored.
                switch (cmdCode) {
                    case 102:
                        mSDInfoLoading.setVisibility(View.GONE);
                        sdInfo.setHint(getString(R.string.failed));
                        break;
                    case 302:
                        SystemUtil.toast(DoorBellRTSettingActivity.this, getString(R.string.format_card_fail), Toast.LENGTH_SHORT);
                        break;
                    case 313:
                        SystemUtil.toast(DoorBellRTSettingActivity.this, getString(R.string.sync_time_fail), Toast.LENGTH_SHORT);
                        break;
                    case 1000:
                        SystemUtil.toast(DoorBellRTSettingActivity.this, getString(R.string.restore_factory_fail), Toast.LENGTH_SHORT);
                        break;
                }
            }
        });
    }
}
