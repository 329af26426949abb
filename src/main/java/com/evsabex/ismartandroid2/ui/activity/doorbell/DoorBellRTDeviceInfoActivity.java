/*
 * Shows a doorbell gateway's hardware version, software version, serial, camera count and
 * language, and lets the user switch the language between two values. The screen registers with
 * the shared PPCSDevManager to get a sequence number, requests gateway info (code 100) and handles
 * replies in the success and fail callbacks on the UI thread. Confirming the language dialog sends
 * a set-language command (code 300). On an "ok" reply the info is requested again, so both the
 * shown language and curLauguage come from the gateway. The listener is removed in onDestroy.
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

public class DoorBellRTDeviceInfoActivity extends BaseActivity implements PPCSCmdListener, View.OnClickListener {

    private PPCSDevManager ppcsDev;
    private int seq = 0;
    private LoadTextView hardwareLV, softwareLV, snLV, onlineLV, languageLV;
    private RelativeLayout lauguageLy;
    /**
     * Language last reported by the gateway: 0 shows English and any other value shows Chinese. It
     * stays -1 until the first info reply.
     */
    private int curLauguage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doobellrt_deviceinfo_layout);
        initView();
        ppcsDev = PPCSDevManager.getInstance();
        // The seq from registration is passed with both the info request and the set-language
        // request.
        seq = ppcsDev.regPPCSCmdListener(this);
        ppcsDev.getGatewayInfo(seq);
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(R.string.device_info);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

        hardwareLV = (LoadTextView) findViewById(R.id.hardware_loadingTv);
        softwareLV = (LoadTextView) findViewById(R.id.software_loadingTv);
        snLV = (LoadTextView) findViewById(R.id.sn_loadingTv);
        onlineLV = (LoadTextView) findViewById(R.id.online_loadingTv);
        languageLV = (LoadTextView) findViewById(R.id.language_loadingTv);

        lauguageLy = (RelativeLayout) findViewById(R.id.doorBell_language_layout);
        // setOnClickListener makes the row clickable at once, and it is not disabled here. A tap
        // before the info arrives sees curLauguage -1, and confirming then requests language 0.
        lauguageLy.setOnClickListener(this);
    }

    @Override
    public void ppcsCmdCallBcakSuccess(final AVIOCmdPacket cmd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = dataIsAvaiable(cmd);
                if (cmd.getCmdCode() == 100) {//gateway info
                    if (response != null) {
                        hardwareLV.setText(response.getString("hardver"));
                        softwareLV.setText(response.getString("softver"));
                        snLV.setText(response.getString("sn"));
                        // The cameranum field is what fills the online row.
                        onlineLV.setText(response.getString("cameranum"));
                        // In fastjson, getIntValue returns 0 for a missing key, so absent language
                        // data reads as English.
                        curLauguage = response.getIntValue("language");
                        languageLV.setText(curLauguage == 0 ? getString(R.string.language_english) : getString(R.string.language_chinese));
                        // Enables the row again if an earlier failure disabled it.
                        lauguageLy.setClickable(true);
                    } else {
                        hardwareLV.setText(getString(R.string.failed));
                        softwareLV.setText(getString(R.string.failed));
                        snLV.setText(getString(R.string.failed));
                        onlineLV.setText(getString(R.string.failed));
                        languageLV.setText(getString(R.string.failed));
                        lauguageLy.setClickable(false);
                    }
                } else if (cmd.getCmdCode() == 300) {//set language
                    if (response != null) {
                        // This reply only confirms the change; reading gateway info again
                        // refreshes curLauguage and the label.
                        ppcsDev.getGatewayInfo(seq);
                    } else {
                        SystemUtil.toast(DoorBellRTDeviceInfoActivity.this, getString(R.string.language_tip4), Toast.LENGTH_SHORT);
                    }
                }

            }
        });
    }

    @Override
    public void ppcsCmdCallBcakFail(final int cmdCode, final int errorRet) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cmdCode == 100) {//gateway info
                    hardwareLV.setText(getString(R.string.failed));
                    softwareLV.setText(getString(R.string.failed));
                    snLV.setText(getString(R.string.failed));
                    onlineLV.setText(getString(R.string.failed));
                    languageLV.setText(getString(R.string.failed));
                    lauguageLy.setClickable(false);
                } else if (cmdCode == 300) {//set language
                    // Unlike the toast for a non-ok reply, this one adds a space and errorRet
                    // after the tip text.
                    SystemUtil.toast(DoorBellRTDeviceInfoActivity.this, getString(R.string.language_tip4) + " " + errorRet, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Same rule as the camera screen's helper: it returns null for an empty payload, a parse
     * error, a null parse result or a result other than "ok". Here parse errors are not logged.
     */
    private JSONObject dataIsAvaiable(AVIOCmdPacket cmd) {
        JSONObject json = null;
        if (cmd.getCmdLength() == 0) {
            return json;
        }
        String response = new String(cmd.getCmdData());
        GLog.i("data:" + response);
        try {
            json = JSONObject.parseObject(response);
        } catch (RuntimeException e) {
            return null;
        }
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
        // Stops callbacks from reaching this activity once it is destroyed.
        ppcsDev.unregPPCSCmdListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doorBell_language_layout:
                // The prompt names the other language: tip2 when the current value is 0, and tip1
                // otherwise.
                String languageTip = curLauguage == 0 ? getString(R.string.language_tip2) : getString(R.string.language_tip1);
                CustomerDialog syncTimeDialog = new CustomerDialog(this, new CustomerDialog.onDialog() {
                    @Override
                    public void onDialogEnsure() {
                        // Flips between the two values: a current value of 0 sends 1, and anything
                        // else (1, or the initial -1) sends 0.
                        ppcsDev.setLanguage(seq, curLauguage == 0 ? 1 : 0);
                    }

                    @Override
                    public void onDialogDismiss() {

                    }
                }, getString(R.string.language_tip), languageTip, getString(R.string.ok), getString(R.string.cancle));
                syncTimeDialog.show();
                break;
        }
    }
}
