/*
 * Shows a doorbell camera's status, read over a P2P command channel, and lets the user switch the
 * camera's microphone and speaker on or off. On create, the screen registers itself as a listener
 * with the shared PPCSDevManager, keeps the sequence number it gets back and sends a camera-info
 * request (code 103) with it. The same number goes with every later command. Replies come back
 * through the success and fail callbacks, which turn the payload into JSON with dataIsAvaiable and
 * then fill each row or mark it failed. A successful mic or speaker change (codes 4 to 7) triggers
 * a new info request, so the shown state is read again from the device rather than set locally.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;
import com.evsabex.ismartandroid2.ui.widge.LoadTextView;
import com.p2p.rtdoobell.AVIOCmdPacket;
import com.p2p.rtdoobell.PPCSCmdListener;
import com.p2p.rtdoobell.PPCSDevManager;

public class DoorBellRTCameraInfoActivity extends BaseActivity implements PPCSCmdListener, View.OnClickListener {

    private PPCSDevManager ppcsDev;
    /**
     * Sequence number handed out by regPPCSCmdListener; it stays 0 until onCreate registers, and
     * every command sent from this screen carries it.
     */
    private int seq = 0;
    private LoadTextView cameraTypeLv, batteryLoadingLv, singalLv, resolutionLv, micstatusLv, speakerstatusLv, hardwareLv, masterverLv, dspverLv, snLv;
    private RelativeLayout micStatusRL, speakStatusRL;
    /**
     * Last mic and speaker states the device reported, where 1 means on; both stay -1 until the
     * first successful info reply. The dialog and the toggle request treat any value other than 1
     * as off.
     */
    private int micStatus = -1, speakStatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_rt_camerinfo_layout);
        initView();
        ppcsDev = PPCSDevManager.getInstance();
        // Registering first gives the seq that the info request and all later commands need.
        seq = ppcsDev.regPPCSCmdListener(this);
        ppcsDev.getCameraInfo(seq);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.micstatus_layout:
                // The dialog offers the opposite of the current state: with micStatus 1 it asks to
                // close the mic, and with 0 or the initial -1 it asks to open it.
                String micString = micStatus == 1 ? getString(R.string.close_mic) : getString(R.string.open_mic);
                CustomerDialog micstatusDialog = new CustomerDialog(this, new CustomerDialog.onDialog() {
                    @Override
                    public void onDialogEnsure() {
                        // Sends the new state, so micStatus 1 gives openMic(seq, false) and
                        // anything else gives true; the reply is handled under code 4 (open) or 5
                        // (close) in the callbacks.
                        ppcsDev.openMic(seq, !(micStatus == 1));
                    }

                    @Override
                    public void onDialogDismiss() {

                    }
                }, getString(R.string.mic), micString, getString(R.string.ok), getString(R.string.cancle));
                micstatusDialog.show();
                break;
            case R.id.speakerstatus_layout:
                String speakerString = speakStatus == 1 ? getString(R.string.close_horn) : getString(R.string.open_horn);
                CustomerDialog peakerstatusDialog = new CustomerDialog(this, new CustomerDialog.onDialog() {
                    @Override
                    public void onDialogEnsure() {
                        // Same toggle as the mic: speakStatus 1 sends openSpeak(seq, false), and
                        // any other value sends true.
                        ppcsDev.openSpeak(seq, !(speakStatus == 1));
                    }

                    @Override
                    public void onDialogDismiss() {

                    }
                }, getString(R.string.horn), speakerString, getString(R.string.ok), getString(R.string.cancle));
                peakerstatusDialog.show();
                break;
        }
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(R.string.doorbell_camera_info);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

        cameraTypeLv = (LoadTextView) findViewById(R.id.camera_type_loadingTv);
        batteryLoadingLv = (LoadTextView) findViewById(R.id.battery_loadingTv);
        singalLv = (LoadTextView) findViewById(R.id.signal_loadingTv);
        resolutionLv = (LoadTextView) findViewById(R.id.resolution_loadingTv);
        micstatusLv = (LoadTextView) findViewById(R.id.micstatus_loadingTv);

        speakerstatusLv = (LoadTextView) findViewById(R.id.speakerstatus_loadingTv);
        hardwareLv = (LoadTextView) findViewById(R.id.hardware_loadingTv);
        masterverLv = (LoadTextView) findViewById(R.id.masterver_loadingTv);
        dspverLv = (LoadTextView) findViewById(R.id.dspver_loadingTv);
        snLv = (LoadTextView) findViewById(R.id.sn_loadingTv);

        micStatusRL = (RelativeLayout) findViewById(R.id.micstatus_layout);
        speakStatusRL = (RelativeLayout) findViewById(R.id.speakerstatus_layout);

        micStatusRL.setOnClickListener(this);
        speakStatusRL.setOnClickListener(this);
        // This must come after setOnClickListener, because that call makes a view clickable. Both
        // rows stay disabled until a successful camera-info reply, since their dialogs depend on
        // micStatus and speakStatus.
        micStatusRL.setClickable(false);
        speakStatusRL.setClickable(false);
    }


    @Override
    public void ppcsCmdCallBcakSuccess(final AVIOCmdPacket cmd) {
        // Wrapped in runOnUiThread so the view updates happen on the UI thread, whichever thread
        // calls back.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsed once for every code; null means an empty payload, text that cannot be
                // parsed, or a result other than "ok".
                JSONObject response = dataIsAvaiable(cmd);
                switch (cmd.getCmdCode()) {
                    case 103://camera info
                        if (response != null) {
                            // A type of 0 shows the low-power label; any other value shows the
                            // own-power label.
                            cameraTypeLv.setText(response.getInteger("type") == 0 ? getString(R.string.low_power) : getString(R.string.own_power));
                            // Battery arrives in tenths of a volt: a value of 37 is divided by
                            // 10.0 and shown as "3.7V".
                            batteryLoadingLv.setText((response.getIntValue("battery") / 10.0) + "V");
                            singalLv.setText(response.getIntValue("signal") + "");
                            // Shown as width*height, so 1280 and 720 give "1280*720".
                            resolutionLv.setText(response.getIntValue("videowidth") + "*" + response.getIntValue("videoheight"));
                            // In fastjson, getIntValue returns 0 for an absent key, so a missing
                            // status reads as off.
                            micStatus = response.getIntValue("micstatus");
                            micstatusLv.setText(micStatus == 1 ? getString(R.string.open) : getString(R.string.close));
                            speakStatus = response.getIntValue("speakerstatus");
                            speakerstatusLv.setText(speakStatus == 1 ? getString(R.string.open) : getString(R.string.close));
                            hardwareLv.setText(response.getString("hardver"));
                            masterverLv.setText(response.getString("masterver"));
                            dspverLv.setText(response.getString("dspver"));
                            snLv.setText(response.getString("id"));
                            // Only now, with both states known, can the rows open their toggle
                            // dialogs.
                            micStatusRL.setClickable(true);
                            speakStatusRL.setClickable(true);
                        } else {
                            cameraTypeLv.setText(getString(R.string.failed));
                            batteryLoadingLv.setText(getString(R.string.failed));
                            singalLv.setText(getString(R.string.failed));
                            resolutionLv.setText(getString(R.string.failed));
                            micstatusLv.setText(getString(R.string.failed));
                            speakerstatusLv.setText(getString(R.string.failed));
                            hardwareLv.setText(getString(R.string.failed));
                            masterverLv.setText(getString(R.string.failed));
                            dspverLv.setText(getString(R.string.failed));
                            snLv.setText(getString(R.string.failed));
                            micStatusRL.setClickable(false);
                            speakStatusRL.setClickable(false);
                        }
                        break;
                    case 4://开麦
                        if (response != null) {
                            // This reply only confirms the command. The new mic state is learned
                            // by reading camera info again, which reruns case 103 and updates
                            // micStatus and its row.
                            ppcsDev.getCameraInfo(seq);
                        } else {
                            SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.open_mic_fail), Toast.LENGTH_SHORT);
                        }
                        break;
                    case 5://关麦
                        if (response != null) {
                            ppcsDev.getCameraInfo(seq);
                        } else {
                            SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.close_mic_fail), Toast.LENGTH_SHORT);
                        }
                        break;
                    case 6://开喇叭
                        if (response != null) {
                            ppcsDev.getCameraInfo(seq);
                        } else {
                            SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.open_horn_fail), Toast.LENGTH_SHORT);
                        }
                        break;
                    case 7://关喇叭
                        if (response != null) {
                            ppcsDev.getCameraInfo(seq);
                        } else {
                            SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.close_horn_fail), Toast.LENGTH_SHORT);
                        }
                        break;

                }
            }
        });
    }

    @Override
    public void ppcsCmdCallBcakFail(final int cmdCode, final int errorRet) {
        // Failures carry only the command code; errorRet is not shown anywhere on this screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (cmdCode) {
                    case 4://开麦
                        SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.open_mic_fail), Toast.LENGTH_SHORT);
                        break;
                    case 5://关麦
                        SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.close_mic_fail), Toast.LENGTH_SHORT);
                        break;
                    case 6://开喇叭
                        SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.open_horn_fail), Toast.LENGTH_SHORT);
                        break;
                    case 7://关喇叭
                        SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.close_horn_fail), Toast.LENGTH_SHORT);
                        break;
                    // The same reset as a non-ok info reply in the success callback.
                    case 103://camera info
                        cameraTypeLv.setText(getString(R.string.failed));
                        batteryLoadingLv.setText(getString(R.string.failed));
                        singalLv.setText(getString(R.string.failed));
                        resolutionLv.setText(getString(R.string.failed));
                        micstatusLv.setText(getString(R.string.failed));
                        speakerstatusLv.setText(getString(R.string.failed));
                        hardwareLv.setText(getString(R.string.failed));
                        masterverLv.setText(getString(R.string.failed));
                        dspverLv.setText(getString(R.string.failed));
                        snLv.setText(getString(R.string.failed));
                        micStatusRL.setClickable(false);
                        speakStatusRL.setClickable(false);
                        break;
                }
            }
        });
    }

    /**
     * Returns the reply as JSON only when the payload is non-empty, parses, and has a result equal
     * to "ok". Otherwise it returns null, which every caller treats as failure.
     */
    private JSONObject dataIsAvaiable(AVIOCmdPacket cmd) {
        JSONObject json = null;
        if (cmd.getCmdLength() == 0) {
            return json;
        }
        // Decoded with the platform default charset, which is UTF-8 on Android.
        String response = new String(cmd.getCmdData());
        GLog.i("data:" + response);
        try {
            // Parse errors are caught and logged, so a malformed reply becomes a null result
            // instead of an exception thrown inside the UI-thread runnable.
            json = JSONObject.parseObject(response);
        } catch (RuntimeException e) {
            GLog.i("parse failed:" + e.getMessage());
            return null;
        }
        // parseObject can return null instead of throwing, so that case is checked on its own.
        if (json == null) {
            return null;
        }
        if (!"ok".equals(json.getString("result"))) {
            return null;
        }
        return json;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that callbacks no longer reach this destroyed activity.
        ppcsDev.unregPPCSCmdListener(this);
    }
}
