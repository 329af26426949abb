/*
 * Runs the pairing screen for one security device, identified by the "mac" intent extra. When the
 * screen is opened in its default mode, onCreate first asks the remote service which gateway the
 * device is bound to. That reply is passed to mHandler, which then either offers to re-pair
 * through a dialog or only relabels the button. The match button starts or stops the Safety
 * device's status listening. onSuccess records the binding on the current room's gateway and marks
 * the device as matched. isMatching, isMatched and isNeedIntent are shared by the click handler,
 * both callbacks and gotoHomePage, which either returns to MainActivity or reports a result to the
 * caller.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.Safety;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.response.SafetyMatchResponse;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SpinnerListData;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安防设备配对
 */
public class MatchSafetyDeviceActivity extends BaseActivity implements
		View.OnClickListener, DeviceListener<SafetyMatchResponse> {
	private TextView matchResult;
	private Button matchBtn;
	private LinearLayout notificationLy;
	/**
	 * True while startStatus is active; the match button uses it to choose between starting and
	 * cancelling, and onDestroy uses it to decide whether to stop listening.
	 */
	private boolean isMatching = false;
	private iSmartApplication isapp;
	private Safety safetyDevice;

	/**
	 * Comes from the "needIntent" extra and defaults to true. When false, the remote lookup is
	 * skipped, the button shows the re-match label, and leaving the screen sets a result instead
	 * of launching MainActivity.
	 */
	private boolean isNeedIntent = true;
	/**
	 * Set only in onSuccess; gotoHomePage turns it into RESULT_OK, otherwise RESULT_CANCELED.
	 */
	private boolean isMatched = false;
	private String remoteGetway;
	public static final int CLOUD_HAS_MATCHED = 1;
	public static final int CLOUD_MATCHED_NOT_CURRENT_BOX = 2;

	/**
	 * Built on the activity's thread, so the dialog and button changes requested by the HTTP
	 * callback through sendEmptyMessage run on that thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 远程已绑定是否把远程的包络盒恢复成当前的
			case CLOUD_HAS_MATCHED:
				showRemoteHasBindDialog();
				break;
			// The server binds the device to a different gateway, so only the button label changes
			// and no dialog is shown.
			case CLOUD_MATCHED_NOT_CURRENT_BOX:
				matchBtn.setText(R.string.zq_re_match);

				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_match_safety_device);

		isapp = (iSmartApplication) getApplicationContext();
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		matchBtn = (Button) findViewById(R.id.match_btn);
		matchBtn.setOnClickListener(this);
		matchResult = (TextView) findViewById(R.id.match_tip);

		Button editBtn = (Button) findViewById(R.id.editBtn);
		editBtn.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.title);

		SpinnerListData.getSafetyTypes(getApplicationContext());
		String deviceType = getIntent().getStringExtra("deviceType");
		String mac = getIntent().getStringExtra("mac");

		isNeedIntent = getIntent().getBooleanExtra("needIntent", true);
		if (!isNeedIntent) {
			matchBtn.setText(R.string.zq_re_match);
		} else {
			getSafetyDeviceRelationRemote(mac);
		}
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		// If the MAC is unknown, safetyDevice stays null and the match button's start branch does
		// nothing.
		Device list = RoomManager.getInstance(this).searchDevice(mac);

		if (list != null) {
			title.setText(list.getName());
			String mPid = null;
			// mPid stays null when the current room has no gateway; the Safety object is still
			// built with that null.
			GatewayInfo gateway = isapp.getCurrentRoom().getGateway(this);
			if (gateway != null) {
				mPid = gateway.getDeviceInfo().getAddr();
			}
			// Both the type and the version come from the same deviceType extra, with 0 as the
			// version fallback.
			safetyDevice = new Safety(DeviceType.getDeviceType(deviceType),
					DeviceType.getDeviceVersion(deviceType, 0), mac, mPid);
			safetyDevice.setListener(this);
		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.backBtn:
			gotoHomePage();
			break;
		case R.id.match_btn:
			// A second tap cancels matching: it hides the notification, clears the tip, restores
			// the label that suits isNeedIntent, and stops listening.
			if (isMatching) {
				isMatching = false;
				AnimationsUtils.hideNotification(notificationLy);
				matchResult.setText("");

				if (!isNeedIntent) {
					matchBtn.setText(R.string.zq_re_match);
				} else {
					matchBtn.setText(R.string.match_button);
				}
				safetyDevice.stopStatus();
			} else {
				if (safetyDevice == null) {
					break;
				}
				isMatching = true;
				matchResult.setText(R.string.matching);
				matchResult.setVisibility(View.VISIBLE);
				matchBtn.setText(R.string.cancle);
				safetyDevice.startStatus();
			}
			break;
		}
	}

	private void gotoHomePage() {
		if (isNeedIntent) {
			Intent i = new Intent(MatchSafetyDeviceActivity.this,
					MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			if (isMatched) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
		}
		finish();
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Stops listening only if a match is still running, so the device is not left in status
		// mode after the screen is gone.
		if (safetyDevice != null && isMatching) {
			safetyDevice.stopStatus();
			isMatching = false;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// gotoHomePage already calls finish, and the key is still passed on to the superclass.
			gotoHomePage();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 远程获取安防设备服务器绑定关系
	private void getSafetyDeviceRelationRemote(final String deviceMac) {

		// The service takes an array of MACs; this call always sends exactly one.
		String[] mac = new String[1];
		mac[0] = deviceMac;
		RemoteUserService.getSecurityBindRealtion(mac,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, String arg1) {

						try {
							JSONObject obj = new JSONObject(arg1);
							boolean result = obj.getBoolean("result");
							// A false result or an empty value array leaves the screen unchanged.
							if (result) {
								JSONArray array = obj.getJSONArray("value");
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array
												.getJSONObject(i);
										String itemMac = object
												.getString("deviceMac");
										// Only entries for this device count. The match ignores
										// case, so "AA:BB" equals "aa:bb".
										if (deviceMac
												.equalsIgnoreCase(itemMac)) {
											remoteGetway = object
													.getString("gatewayMac");
											GatewayInfo currentWay = isapp
													.getCurrentRoom()
													.getGateway(isapp);
											// With no gateway in the current room, the whole reply
											// is dropped, including any later entries.
											if (currentWay == null) {
												return;
											}
											// The same gateway as the current room means the
											// binding is stored locally first, and only then is
											// the user asked through CLOUD_HAS_MATCHED.
											if (remoteGetway
													.equalsIgnoreCase(currentWay
															.getDeviceInfo()
															.getAddr())) {
												Device device = RoomManager
														.getInstance(isapp)
														.searchDevice(deviceMac);
												currentWay.addBindedDevice(
														isapp, device, null);
												mHandler.sendEmptyMessage(CLOUD_HAS_MATCHED);

											} else {
												mHandler.sendEmptyMessage(CLOUD_MATCHED_NOT_CURRENT_BOX);
											}
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {

					}
				});
	}

	/**
	 * Yes triggers the match button, which starts matching if it is idle. No leaves through
	 * gotoHomePage.
	 */
	private void showRemoteHasBindDialog() {
		CustomerDialog c = new CustomerDialog(this,
				new CustomerDialog.onDialog() {

					@Override
					public void onDialogEnsure() {
						matchBtn.performClick();
					}

					@Override
					public void onDialogDismiss() {
						gotoHomePage();
					}
				}, getResources().getString(R.string.zq_notice),
				getResources().getString(R.string.remote_has_been_bind),
				getResources().getString(R.string.yes),
				getResources().getString(R.string.no));
		c.show();
	}

	/**
	 * Called by the Safety device through its listener. UI changes go through runOnUiThread, so
	 * they run on the main thread whichever thread delivers the callback.
	 */
	@Override
	public void onSuccess(SafetyMatchResponse arg0) {
		GatewayInfo currentWay = isapp.getCurrentRoom().getGateway(isapp);
		Device device = RoomManager.getInstance(isapp).searchDevice(
				arg0.getMac());
		// Without a gateway, the binding is not stored, but the device is still stopped and marked
		// as matched.
		if (currentWay != null) {
			currentWay.addBindedDevice(isapp, device, null);
		}
		safetyDevice.stopStatus();
		isMatching = false;
		isMatched = true;
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				matchResult.setText(R.string.zq_match_ok);
				matchResult.setVisibility(View.VISIBLE);
				matchBtn.setText(R.string.zq_re_match);
			}
		});
		
	}

	@Override
	public void onFail(SafetyMatchResponse arg0) {

	}

}
