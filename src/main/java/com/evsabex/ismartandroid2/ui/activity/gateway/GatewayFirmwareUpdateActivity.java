/*
 * Shows the gateway's current and available firmware versions handed over by the launching intent,
 * and on request runs an update in stages. Tapping the update button shows a loading dialog and
 * asks GatewaySettingsManger to start the update. When the gateway accepts, a delayed message on a
 * main-looper Handler starts polling the firmware status until it reports 0. If the polled build
 * number is greater than the build the gateway had on entry, the update counts as successful and a
 * reboot request follows; a successful reboot closes the screen. Every failure path dismisses the
 * dialog and shows a toast.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.GatewaySettingsManger;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayFirmwareUpdateActivity extends BaseActivity implements
		View.OnClickListener {

    /**
     * Message code for a status poll; callback turns it into a getFirmwareStatus call.
     */
    private final static int MSG_FIRMWARE_STATUS = 0;

	/**
	 * Delay in milliseconds between status polls after the first one; the first poll waits 10000
	 * ms instead.
	 */
	private static final int TIME = 3000;

	private TextView updateTv;

	/**
	 * These strings start empty only for a launch without extras; when extras exist, a missing key
	 * makes Bundle.getString return null.
	 */
	private String gatewayCurFirmwareVer = "";

	private String gatewayServerFirmwarever = "";

	private String updateUrl = "";

	private String versionTips = "";

	private TextView curVerTv;

	private TextView lastVerTv;

    private LoadDialog loadDialog;

    private Handler handler;

    /**
     * Build number sent with the update request. If extras exist but "buildServer" is absent,
     * getInt returns 0 and replaces this default of 1.
     */
    private int buildVer = 1;

    /**
     * Gateway build number at entry. A polled build must be strictly greater for success: polled
     * 12 against 11 succeeds, 11 against 11 fails.
     */
    private int buildGatewayVer = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_firmware_update_layout);
		Bundle mBundle2 = this.getIntent().getExtras();
		if (mBundle2 != null) {
			gatewayCurFirmwareVer = mBundle2.getString("gatewayCurFirmwareVer");
			gatewayServerFirmwarever = mBundle2
					.getString("gatewayServerFirmwarever");
			updateUrl = mBundle2.getString("updateUrl");
			versionTips = mBundle2.getString("versionTips");
            buildVer = mBundle2.getInt("buildServer");
            buildGatewayVer = mBundle2.getInt("buildGateway");
		}
        // The callback field is set by its initializer, so it exists here. Creating the handler
        // before any click means it is ready when the update reply schedules the first poll. The
        // main looper makes each poll start on the UI thread.
        handler = new Handler(getMainLooper(), callback);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.gateway_update);

		// INVISIBLE hides the shared title bar's edit button but keeps its space in the layout.
		findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		Button updateBt = (Button) findViewById(R.id.download_update_btn);
		updateBt.setOnClickListener(this);

		updateTv = (TextView) findViewById(R.id.update_tip_tv);
		updateTv.setText(versionTips);

		curVerTv = (TextView) findViewById(R.id.cur_ver_tv);
		curVerTv.setText(gatewayCurFirmwareVer);

		lastVerTv = (TextView) findViewById(R.id.last_ver_tv);
		lastVerTv.setText(gatewayServerFirmwarever);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.download_update_btn:
            // Created on the first tap and reused on later taps.
            if (loadDialog == null) {
                loadDialog = new LoadDialog(this);
            }
            loadDialog.setText(getString(R.string.gateway_updateing_remind));
            loadDialog.show();
            // The reply only says whether the gateway took the request, so finishing the update is
            // detected by polling getFirmwareStatus.
            GatewaySettingsManger.getInstance().gatewayUpdate(updateUrl,
                    gatewayServerFirmwarever, buildVer, new AsyncHttpResponseHandler(){
                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            loadDialog.dismiss();
                            SystemUtil.toast(GatewayFirmwareUpdateActivity.this,
                                    getString(R.string.gateway_update_fail),
                                    Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            JSONObject object;
                            try {
                                object = new JSONObject(content);
                                boolean result = object.getBoolean("result");
                                if (result) {
                                    // The first status check waits 10 s and later ones wait TIME
                                    // (3 s). The dialog stays up during this time.
                                    handler.sendEmptyMessageDelayed(MSG_FIRMWARE_STATUS, 10000);
                                } else {
                                    loadDialog.dismiss();
                                    SystemUtil.toast(GatewayFirmwareUpdateActivity.this,
                                            object.getString("err"),
                                            Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON, or that lacks "result", is handled the
                                // same way as a network failure.
                                e.printStackTrace();
                                loadDialog.dismiss();
                                SystemUtil.toast(GatewayFirmwareUpdateActivity.this,
                                        getString(R.string.gateway_update_fail),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    });
			break;
		default:
			break;
		}
	}

    /**
     * Returning false lets the Handler's own handleMessage run too; the base Handler does nothing
     * there.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == MSG_FIRMWARE_STATUS) {
                getFirmwareStatus();
            }
            return false;
        }
    };

    /**
     * Polling continues while the reply has result true and a status other than 0. It stops at
     * status 0, at any failure or malformed reply, or when onDestroy clears the handler's queue.
     */
    private void getFirmwareStatus() {
        GatewaySettingsManger.getInstance().getFirmwareStatus(
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable throwable, String content) {
                        loadDialog.dismiss();
                        SystemUtil.toast(GatewayFirmwareUpdateActivity.this,
                                getString(R.string.gateway_update_fail),
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        JSONObject object;
                        try {
                            object = new JSONObject(content);
                            boolean result = object.getBoolean("result");
                            if (result) {
                                JSONObject value = object.getJSONObject("value");
                                int status = value.getInt("status");
                                value.getString("curVersion");
                                // Missing "status", "curVersion" or "build" keys throw
                                // JSONException and end polling through the catch below.
                                int buildNewVer = value.getInt("build");
                                if (status == 0) {
                                    loadDialog.dismiss();
                                    // Compared with the build captured at launch, not with
                                    // buildVer sent in the request.
                                    if (buildNewVer > buildGatewayVer){
                                        SystemUtil.toast(GatewayFirmwareUpdateActivity.this,
                                                getString(R.string.gateway_update_success),
                                                Toast.LENGTH_SHORT);
                                        // The dialog was dismissed above, so the reboot runs with
                                        // no loading dialog showing.
                                        reboot();
                                    } else{
                                        SystemUtil.toast(GatewayFirmwareUpdateActivity.this,
                                                getString(R.string.gateway_update_fail),
                                                Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    // Any nonzero status schedules the next poll, which re-enters
                                    // this method through callback.
                                    handler.sendEmptyMessageDelayed(MSG_FIRMWARE_STATUS, TIME);
                                }
                            } else {
                                loadDialog.dismiss();
                                SystemUtil.toast(GatewayFirmwareUpdateActivity.this,
                                        getString(R.string.gateway_update_fail),
                                        Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadDialog.dismiss();
                            SystemUtil.toast(GatewayFirmwareUpdateActivity.this,
                                    getString(R.string.gateway_update_fail),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Restarts the gateway after a confirmed update. On result true it shows a toast and finishes
     * the activity; otherwise it shows the gateway's "err" text or a generic restart-failure
     * message.
     */
    private void reboot(){
        GatewaySettingsManger.getInstance().reboot(new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable throwable, String content) {
                loadDialog.dismiss();
                SystemUtil.toast(GatewayFirmwareUpdateActivity.this,
                        getString(R.string.restart_gateway_fail), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject object;
                // Dismissed before parsing so that every outcome below, including a JSON error,
                // leaves the dialog hidden.
                loadDialog.dismiss();
                try {
                    object = new JSONObject(content);
                    final boolean result = object.getBoolean("result");
                    if (result) {
                        // The success toast and finish() are posted to the UI thread.
                        GatewayFirmwareUpdateActivity.this.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                SystemUtil.toast(GatewayFirmwareUpdateActivity.this,getString(R.string.restart_gateway_success), Toast.LENGTH_SHORT);
                                finish();
                            }
                        });
                    } else {
                        SystemUtil.toast(GatewayFirmwareUpdateActivity.this, object.getString("err"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SystemUtil.toast(GatewayFirmwareUpdateActivity.this,
                            getString(R.string.restart_gateway_fail), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any queued poll message so no new status request starts after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
