/*
 * Shows and changes the Wi-Fi settings of a doorbell whose MAC arrives in the "mac" extra.
 * onCreate logs the control into that device. findDeviceResult then records the doorbell's type
 * and version when a reported MAC matches. The modify button sends the entered name and password
 * together with the MAC, type and version. The edit fields start empty and are kept in the fields
 * by TextWatchers.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.interaction.ZenbeVanControl;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.zenbevan.EllESDK.DevStatus.WIFIData;

public class DoorBellMiniWifiInfoActivity extends BaseActivity implements
		View.OnClickListener,
		ZenbeVanControl.ZenbeVanListener {

	private static final String TAG = DoorBellMiniWifiConfigActivity.class.getSimpleName();
	private String wifiName = "";
	private String wifiPassword = "";
	private String devMac;
	private ZenbeVanControl zenbeVanControl;


	/**
	 * Defaults used until findDeviceResult reports values for devMac. Both are narrowed to byte
	 * when sent, so only their low 8 bits reach the device; 0x43 fits unchanged.
	 */
	private int type = 0x43;
	private int ver = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doorbell_wifiinfo_layout);
		// The launching intent must carry extras with a "mac" entry; that MAC is used for the
		// login, the config calls and the match in findDeviceResult.
		devMac = this.getIntent().getExtras().getString("mac");
		zenbeVanControl = new ZenbeVanControl(this);
		zenbeVanControl.setZenbeVanListener(this);
		// Login runs before the views are built, so device callbacks may arrive while initView is
		// still running.
		zenbeVanControl.login(devMac);
		initView();
	}

	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);

		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText("门铃Wifi信息");
		TextView editBtn = (TextView)findViewById(R.id.editBtn);
		editBtn.setVisibility(View.GONE);


		EditText wifiNameEt = (EditText) findViewById(R.id.wifi_name_edit);
		EditText wifiPasswordEt = (EditText) findViewById(R.id.wifi_password_edit);

		Button two_step_bt = (Button) findViewById(R.id.modify_wifi_bt);
		two_step_bt.setOnClickListener(this);
		// The fields are filled before their watchers are attached, so these initial empty values
		// never fire the watchers.
		wifiNameEt.setText(wifiName);
		wifiNameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				GLog.i(TAG, "wifiNameEt:" + editable.toString());
				DoorBellMiniWifiInfoActivity.this.wifiName = editable.toString();
			}
		});

		wifiPasswordEt.setText(wifiPassword);
		wifiPasswordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				GLog.i(TAG, "wifiPassword changed");
				DoorBellMiniWifiInfoActivity.this.wifiPassword = editable.toString();
			}
		});

	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.backBtn:
				// The back button requests the current Wi-Fi config with the last known type and
				// version, then finishes the screen.
				zenbeVanControl.getDevWiFiConfig(devMac, type, ver);
				finish();
				break;
			case R.id.modify_wifi_bt:
				// The credentials are passed first, then the MAC-specific call with the current
				// type and version; these are the defaults unless findDeviceResult has already
				// replaced them.
				zenbeVanControl.setDevWiFiConfig(wifiName,wifiPassword);
				zenbeVanControl.setDevWiFiConfigWithMac(devMac,(byte)type,(byte)ver);
				break;
		}
	}


	@Override
	public void findDeviceResult(String mac, int type, int ver) {
		GLog.i(TAG, "---findDeviceResult---- mac:" + mac + "type:" + type + "ver:" + ver);
		// MACs are compared ignoring case, so a report in any letter case updates type and ver;
		// reports for other devices are ignored.
		if (devMac.equalsIgnoreCase(mac)){
			this.type = type;
			this.ver = ver;
		}
	}

	@Override
	public void wifiMsgResult(int step, final String mac, int type, int ver, WIFIData wifiData) {
		GLog.i(TAG, "---wifiMsgResult--step:" + step + " mac:" + mac + " type:"
				+ type + " ver:" + ver);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The control is released when the screen is destroyed.
		zenbeVanControl.close();
	}


}
