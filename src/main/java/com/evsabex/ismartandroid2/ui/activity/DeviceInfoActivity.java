/*
 * Shows one device's name, address and versions and drives its firmware upgrade through
 * DeviceUpdateControl. onCreate asks the device for its versions; the success callback shows them
 * and asks for the latest version for that hardware, and only when it differs downloads the
 * upgrade data. A tap on the firmware row then asks for confirmation in DelDialog, and a confirmed
 * result shows a loading dialog and starts the update. Progress tips close that dialog after four
 * seconds and re-read the version, which runs the same check chain again.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.interaction.DeviceUpdateControl;
import com.evsabex.ismartandroid2.ui.settings.EditDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备详情界面
 * 
 */
public class DeviceInfoActivity extends BaseActivity implements
		View.OnClickListener, DeviceUpdateControl.DeviceUpdateCmdListener {

	private static final String TAG = DeviceInfoActivity.class.getSimpleName();

	private Device deviceModel;
	private DeviceUpdateControl gatewayUpdateControl;

	private RelativeLayout deviceNameLayout;
	private RelativeLayout firmwareLayout;

	private TextView deviceNameTv, macAddrTv, firmwareVersionTv,
			hardwareVersionTv, softwareVersionTv, versionTipTv;
	private ImageView updateStatusIv;

	private String hardwareVersion;
	private String softwareVersion;
	/**
	 * Set once the latest version differs; the firmware row needs both this and upgradeDatas
	 * before it offers the update.
	 */
	private boolean isUpgrade = false;

	/**
	 * Filled only by a successful download, and passed as is to startUpdate.
	 */
	private DeviceUpdateControl.DeviceUpgradeData upgradeDatas;

	/**
	 * Created lazily on the first confirmed update and reused; its presence tells
	 * deviceUpdateCmdResultFail whether an update was started.
	 */
	private LoadDialog loadDialog;

	/**
	 * Runs the delayed tip handling; cancelled in onDestroy.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_info_layout);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The device comes from the DeviceData extra; initView and the update control both
			// read it.
			deviceModel = (Device) bundle.get("DeviceData");
		}
		gatewayUpdateControl = new DeviceUpdateControl(this, deviceModel);
		gatewayUpdateControl.setUpdateCmdListener(this);
		timer = new Timer();

		initView();
		// Starts the version chain only after the views exist, since its callbacks write into
		// them.
		gatewayUpdateControl.readDeviceVersion();
	}

	private void initView() {
		ImageButton back = (ImageButton) findViewById(R.id.backBtn);
		back.setOnClickListener(this);

		findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.device_info));

		deviceNameLayout = (RelativeLayout) findViewById(R.id.device_name_layout);
		deviceNameLayout.setOnClickListener(this);
		deviceNameTv = (TextView) findViewById(R.id.device_name_tv);
		deviceNameTv.setText(deviceModel.getName());

		macAddrTv = (TextView) findViewById(R.id.mac_addr_tv);
		macAddrTv.setText(deviceModel.getAddr());

		hardwareVersionTv = (TextView) findViewById(R.id.hardware_version_tv);
		softwareVersionTv = (TextView) findViewById(R.id.software_version_tv);

		firmwareLayout = (RelativeLayout) findViewById(R.id.firmware_layout);
		firmwareLayout.setOnClickListener(this);
		firmwareVersionTv = (TextView) findViewById(R.id.fireware_update_tv);
		// Both fields look up the same view, so version tips replace the text shown in the
		// firmware row.
		versionTipTv = (TextView) findViewById(R.id.fireware_update_tv);
		updateStatusIv = (ImageView) findViewById(R.id.update_status_iv);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.device_name_layout:
			Intent intent = new Intent(this, EditDeviceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("DeviceData", deviceModel);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.firmware_layout:
			if(isUpgrade && upgradeDatas != null)
				updateDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void deviceUpdateQueryCmdSuccess(final String hardwareVersion,
			final String softwareVersion) {
		this.hardwareVersion = hardwareVersion;
		this.softwareVersion = softwareVersion;
		// The versions are stored first for the comparison in getUpgradeInfo; view updates go
		// through runOnUiThread whatever thread delivers the callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hardwareVersionTv.setText(hardwareVersion);
				softwareVersionTv.setText(softwareVersion);
			}
		});
		getUpgradeInfo(hardwareVersion);
	}

	@Override
	public void deviceUpdateProcessTips(final String tips) {
		GLog.i(TAG, "tips:" + tips);
		// After 4000 ms the timer thread closes the loading dialog, reads the versions again so
		// the screen shows the result, and shows the tip.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				loadDialog.dismiss();
				gatewayUpdateControl.readDeviceVersion();
				SystemUtil.toast(DeviceInfoActivity.this, tips, Toast.LENGTH_SHORT);
			}
		}, 4000);
	}

	@Override
	public void deviceUpdateCmdResultFail(int cmd, String errTip) {
		GLog.i(TAG, "errTip:" + errTip);
		// The toast appears only after an update was started; earlier failures are only logged.
		// The text joins errTip, spaces, a tip string and the command number.
		if (loadDialog != null) {
			loadDialog.dismiss();
			SystemUtil.toast(this, errTip + "   " + getString(R.string.device_update_tip_10) + cmd,
					Toast.LENGTH_SHORT);
		}
	}

	private void getUpgradeInfo(final String hardwareVersion) {
		gatewayUpdateControl.getUpgradeInfo(hardwareVersion,
				new DeviceUpdateControl.DeviceUpgradeInfoListener() {
					@Override
					public void getDeviceUpgradeInfoSuccess(
							final String softVersion, String versionDetail) {
						GLog.i(TAG, "softVersion:" + softVersion
								+ "  versionDetail:" + versionDetail);
						// Any difference, ignoring case, counts as an upgrade, so V1.2 against
						// v1.2 is the same version but 1.2 against 1.3 triggers a download.
						if (!DeviceInfoActivity.this.softwareVersion.equalsIgnoreCase(softVersion)) {
							downloadUpgradeData(hardwareVersion);
							// Set before the download finishes; the firmware row still waits for
							// upgradeDatas to be non-null.
							isUpgrade = true;
						} else {
							isUpgrade = false;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									versionTipTv.setText(getString(R.string.latest_version));
									updateStatusIv.setVisibility(View.GONE);
								}
							});
						}
					}

					@Override
					public void getDeviceUpgradeInfoFail(int errno, String err) {
						GLog.i(TAG, "errno:" + errno + "  err:" + err);
						SystemUtil.toast(DeviceInfoActivity.this, err, Toast.LENGTH_SHORT);
					}
				});
	}

	private void downloadUpgradeData(String hardwareVersion) {
		gatewayUpdateControl.downloadUpgradeData(hardwareVersion,
				new DeviceUpdateControl.DeviceUpgradeDataListener() {
					@Override
					public void getDeviceUpgradeDataSuccess(
							DeviceUpdateControl.DeviceUpgradeData upgradeData) {
						upgradeDatas = upgradeData;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								versionTipTv.setText(getString(R.string.device_update_tip_7));
								updateStatusIv.setVisibility(View.VISIBLE);
							}
						});
					}

					@Override
					public void getDeviceUpgradeDataFail(int errno, String err) {
						GLog.i(TAG, "errno:" + errno + "  err:" + err);
						SystemUtil.toast(DeviceInfoActivity.this, err, Toast.LENGTH_SHORT);
					}
				});

	}

	private void updateDialog() {
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip",
				this.getResources().getString(R.string.device_update_tip_8));
		bundle.putString("sureText", this.getResources().getString(R.string.ok));
		Intent intent = new Intent(this, DelDialog.class);
		intent.putExtras(bundle);
		// DelDialog.RESULTCODE is the request code here, and onActivityResult treats the same
		// value as the result code for a confirmed dialog.
		this.startActivityForResult(intent, DelDialog.RESULTCODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DelDialog.RESULTCODE) {
			if (resultCode == DelDialog.RESULTCODE) {
				if (loadDialog == null)
					loadDialog = new LoadDialog(DeviceInfoActivity.this);
				loadDialog.setText(getString(R.string.device_update_tip_9));
				loadDialog.show();
				// Starts the update with the data from the last successful download; progress and
				// failures come back through the listener callbacks.
				gatewayUpdateControl.startUpdate(upgradeDatas);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A late unlock reply must not reach this screen's cancelled timer.
		gatewayUpdateControl.setUpdateCmdListener(null);
		// Cancelling the timer drops any pending tip task, so it cannot touch the dialog after the
		// screen is gone.
		timer.cancel();
		super.onDestroy();
	}
}
