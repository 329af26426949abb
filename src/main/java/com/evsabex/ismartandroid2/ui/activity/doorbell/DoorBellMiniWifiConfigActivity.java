/*
 * Runs a seven-step wizard that puts a mini doorbell onto the home Wi-Fi. The user enters the
 * network name and password, and the phone joins the doorbell's own access point. The phone then
 * searches for the doorbell and waits for a progress callback. onClick moves between steps and
 * shares the isWifiConfigSuccess status with wifiMsgResult and onStart; this is how the step-six
 * button knows whether to wait, retry or go on. On success, step seven packs the reported MAC into
 * a barcode JSON and hands it to AddProductDeviceActivity. When the "class" extra names
 * DoorBellMiniActivity, the wizard ends at step six instead.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.interaction.ZenbeVanControl;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.zenbevan.EllESDK.DevStatus.WIFIData;

/**
 * Acts as the click handler for every wizard button and as the listener for device-search and
 * Wi-Fi progress callbacks from its own ZenbeVanControl.
 */
public class DoorBellMiniWifiConfigActivity extends BaseActivity implements
		View.OnClickListener,
		ZenbeVanControl.ZenbeVanListener {

	private static final String TAG = DoorBellMiniWifiConfigActivity.class.getSimpleName();

	/**
	 * Each step has an indicator icon (_iv) and a content panel (_layout); the showXStep methods
	 * switch icons between the _a and _b drawables and leave one panel visible.
	 */
	private ImageView one_step_iv;
	private LinearLayout one_step_layout;
	private ImageView two_step_iv;
	private LinearLayout two_step_layout;
	private ImageView three_step_iv;
	private LinearLayout three_step_layout;
	private ImageView four_step_iv;
	private LinearLayout four_step_layout;
	private ImageView five_step_iv;
	private LinearLayout five_step_layout;
	private ImageView six_step_iv;
	private LinearLayout six_step_layout;
	private TextView six_step_tip1_tv;
	private Button six_step_bt;
	private ImageView seven_step_iv;
	private LinearLayout seven_step_layout;
	private TextView five_step_tip1_tv;

	private TextView sevev_step_tip1_tv;

	/**
	 * wifiName starts as the phone's current SSID and wifiPassword as empty; both then follow
	 * their edit fields through TextWatchers and are read when step two's button is pressed.
	 */
	private String wifiName = "";
	private String wifiPassword = "";
	// 0: not configured or failed, 1: configuring, 2: configured successfully
	private int isWifiConfigSuccess = 0;
	/**
	 * Empty until a step-4 wifiMsgResult supplies the doorbell's MAC; step seven shows it and puts
	 * it in the barcode JSON.
	 */
	private String devMac = "";

	private ZenbeVanControl zenbeVanControl;


	private LinearLayout seven_step_add;
	/**
	 * SSID fragments that mark the doorbell's own access point. Step two rejects any name
	 * containing them, and step four requires one so it knows the phone has joined the doorbell.
	 */
	private static final String ELLE_PREFIX = "EllE.";
	private static final String SMART_DOORBELL = "SmartDoorBell.";
	/**
	 * previousClass holds the "class" extra; it stays empty when the intent has no extras, so the
	 * full seven-step flow runs.
	 */
	private   String deviceType = "";
	private String previousClass = "";
	/**
	 * The "class" value that puts the wizard in reconfigure mode, compared in onCreate and again
	 * when the step-six button is pressed.
	 */
	private String simpleName = DoorBellMiniActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doorbell_wificonfig_layout);
		// The listener is registered before any search starts, so wifiMsgResult callbacks reach
		// this activity.
		zenbeVanControl = new ZenbeVanControl(this);
		zenbeVanControl.setZenbeVanListener(this);
		// Prefills the network name from the phone's current connection; a null result is caught
		// later by the empty check on step two.
		wifiName = SystemUtil.getWifiSSID(this);
		initView();
		Bundle bundle = getIntent().getExtras();
		GLog.d("TAG","previousClass ======= "+previousClass+"  ");
		if (bundle != null){
			previousClass = (String)bundle.get("class");
			GLog.d("TAG","previousClass ======= "+previousClass+"  ");
			// In reconfigure mode the step-seven add section is hidden, and the step-six button is
			// relabelled because it will finish the screen instead of opening step seven.
			if (simpleName.equals(previousClass)){
				seven_step_add.setVisibility(View.GONE);
				six_step_bt.setText(R.string.complete);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connects here and disconnects in onStop, so the client is only connected while the
		// screen is visible.
		zenbeVanControl.connectGoogleApiClient();
		// Resumes the search that onStop ended if step six is still waiting for the doorbell.
		if (isWifiConfigSuccess == 1) {
			zenbeVanControl.startSearchDevices();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		zenbeVanControl.disconnectGoogleApiClient();
		// Searching stops whenever the screen leaves view; onStart restarts it only while the
		// status is still 1.
		zenbeVanControl.stopSearchDevs();
	}

	/**
	 * Binds every step's views and wires the buttons, then ends in showOneStep so that only the
	 * first panel is visible at launch.
	 */
	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);

		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(getString(R.string.doorbell_wifi_config));
		findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

		one_step_iv = (ImageView) findViewById(R.id.one_step_iv);
		one_step_layout = (LinearLayout) findViewById(R.id.one_step_layout);
		Button one_step_bt = (Button) findViewById(R.id.one_step_bt);
		one_step_bt.setOnClickListener(this);

		two_step_iv = (ImageView) findViewById(R.id.two_step_iv);
		two_step_layout = (LinearLayout) findViewById(R.id.two_step_layout);

		EditText wifiNameEt = (EditText) findViewById(R.id.wifi_name_edit);
		EditText wifiPasswordEt = (EditText) findViewById(R.id.wifi_password_edit);

		Button two_step_bt = (Button) findViewById(R.id.two_step_bt);
		two_step_bt.setOnClickListener(this);
		// The prefill happens before the watcher is attached, so it does not fire the watcher;
		// wifiName keeps the value read in onCreate.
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
				DoorBellMiniWifiConfigActivity.this.wifiName = editable.toString();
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
				DoorBellMiniWifiConfigActivity.this.wifiPassword = editable.toString();
			}
		});


		three_step_iv = (ImageView) findViewById(R.id.three_step_iv);
		three_step_layout = (LinearLayout) findViewById(R.id.three_step_layout);
		Button three_step_bt = (Button) findViewById(R.id.three_step_bt);
		three_step_bt.setOnClickListener(this);

		four_step_iv = (ImageView) findViewById(R.id.four_step_iv);
		four_step_layout = (LinearLayout) findViewById(R.id.four_step_layout);
		Button four_step_bt = (Button) findViewById(R.id.four_step_bt);
		four_step_bt.setOnClickListener(this);


		five_step_iv = (ImageView) findViewById(R.id.five_step_iv);
		five_step_layout = (LinearLayout) findViewById(R.id.five_step_layout);
		five_step_tip1_tv = (TextView) findViewById(R.id.five_step_tip_1);
		Button five_step_bt = (Button) findViewById(R.id.five_step_bt);
		five_step_bt.setOnClickListener(this);

		six_step_iv = (ImageView) findViewById(R.id.six_step_iv);
		six_step_layout = (LinearLayout) findViewById(R.id.six_step_layout);
		six_step_tip1_tv = (TextView) findViewById(R.id.six_step_tips);
		six_step_bt = (Button) findViewById(R.id.six_step_bt);
		six_step_bt.setOnClickListener(this);

		seven_step_iv = (ImageView) findViewById(R.id.seven_step_iv);
		seven_step_layout = (LinearLayout) findViewById(R.id.seven_step_layout);
		sevev_step_tip1_tv = (TextView) findViewById(R.id.seven_step_tips);
		Button seven_step_bt = (Button) findViewById(R.id.seven_step_bt);
		seven_step_bt.setOnClickListener(this);

		seven_step_add = (LinearLayout) findViewById(R.id.seven_step_add);

		showOneStep();
	}

	@Override
	public void onClick(View view) {
		// Steps move forward only through these buttons. Step two validates the input, step four
		// checks the phone's connection, and step six branches on the configuration status.
		switch (view.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.one_step_bt:
				showTwoStep();
				break;
			case R.id.two_step_bt:
				// Both the name and the password must be non-empty. For example, an open network
				// with an empty password is rejected with a toast, and the wizard stays on step
				// two.
				if (wifiName == null || wifiName.isEmpty() || wifiPassword.isEmpty()) {
					SystemUtil.toast(this, getString(R.string.wifi_no_empty), Toast.LENGTH_SHORT);
				} else {

					// the doorbell's own access point must not be used as the target network
					if (wifiName.contains(ELLE_PREFIX) || wifiName.contains(SMART_DOORBELL)) {
						SystemUtil.toast(this, getString(R.string.doorbell_wifi_account), Toast.LENGTH_SHORT);

					} else {
						// The credentials go to the control before step three is shown; nothing
						// here waits for a result, which arrives later through wifiMsgResult.
						zenbeVanControl.setDevWiFiConfig(wifiName, wifiPassword);
						showThreeStep();
					}

				}
				break;
			case R.id.three_step_bt:

				showFourStep();
				break;
			case R.id.four_step_bt:

				// Re-reads the SSID to confirm the phone has joined the doorbell. A name
				// containing "EllE." or "SmartDoorBell." advances to step five; a null or any
				// other name opens the system Wi-Fi settings, and the user returns and presses
				// again.
				String name = SystemUtil.getWifiSSID(this);

				if (name != null) {

					if (name.contains(ELLE_PREFIX) || name.contains(SMART_DOORBELL)) {
						showFiveStep();
					} else {

						// This action string is the platform's Settings.ACTION_WIFI_SETTINGS.
						Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
						startActivity(wifiSettingsIntent);
					}
				}else{

					Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
					startActivity(wifiSettingsIntent);
				}
				break;
			case R.id.five_step_bt:
				// Status 1 is set before the search starts, so onStart can resume the search after
				// the screen is hidden and the step-six button shows the "configuring" toast.
				isWifiConfigSuccess = 1;
				zenbeVanControl.startSearchDevices();
				showSixStep();
				break;
			case R.id.seven_step_bt:
				// Builds the same payload a scanned barcode would carry, for example
				// {"org":"ismart","tp":"MINI_DOORBELL","ad":devMac,"ver":"1"}, with ver as the
				// string "1". The wizard finishes so Back does not return to it.
				Intent it = new Intent();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("org", "ismart");
				jsonObject.put("tp", "MINI_DOORBELL");
				jsonObject.put("ad", devMac);
				jsonObject.put("ver",String.valueOf(1));
				it.putExtra("barcode",jsonObject.toJSONString());
				it.putExtra("deviceType","MINI_DOORBELL");
				it.setClass(this,AddProductDeviceActivity.class);
				startActivity(it);
				finish();
				break;
			case R.id.six_step_bt:
				// Status 2 either finishes the screen (reconfigure mode) or opens step seven.
				// Status 0 returns to step two so the user can re-enter credentials and repeat the
				// flow. Status 1 only shows a toast because the result is still pending.
				if (isWifiConfigSuccess == 2) {
					if(simpleName.equalsIgnoreCase(previousClass)){
						finish();
					}else {
						showSevenStep();
					}
				} else if (isWifiConfigSuccess == 0) {
					showTwoStep();
				} else if (isWifiConfigSuccess == 1) {
					SystemUtil.toast(this, getString(R.string.doorbell_wifi_configing), Toast.LENGTH_SHORT);
				}
				break;

		}
	}


	@Override
	public void findDeviceResult(String mac, int type, int ver) {
		GLog.i(TAG, "---findDeviceResult---- mac:" + mac + "type:" + type + "ver:" + ver);
	}

	@Override
	public void wifiMsgResult(int step, final String mac, int type, int ver, WIFIData wifiData) {
		GLog.i(TAG, "---wifiMsgResult--step:" + step + " mac:" + mac + " type:"
		          + type + " ver:" + ver);
		switch (step) {
			// step 4 reports a successful configuration, anything else a failure
			case 4:
				// The state is written on the callback's thread, after devMac. The view changes below
				// are posted with runOnUiThread because views may only be touched on the main thread.
				devMac = mac;
				isWifiConfigSuccess = 2;
				break;
			default:
				isWifiConfigSuccess = 0;
				break;
		}
		// Only the step-six text and button change here, so the user sees the outcome on step six,
		// and the next press of its button reads the new status.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On success the tip changes, but the button keeps its label; the next press moves
				// on because the status is now 2.
				if (isWifiConfigSuccess == 2) {
					devMac = mac;
					six_step_tip1_tv.setText(getString(R.string.doorbell_wifi_config_success));

				} else if (isWifiConfigSuccess == 0) {
					// On failure the button is relabelled as a retry, and status 0 sends the next
					// press back to step two.
					six_step_tip1_tv.setText(getString(R.string.doorbell_wifi_config_fail));
					Button six_step_bt = (Button) findViewById(R.id.six_step_bt);
					six_step_bt.setText(getString(R.string.doorbell_wifi_config_agin));
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// The listener is cleared before the activity is torn down, so late callbacks no longer
		// reach its views; the control is closed last.
		zenbeVanControl.setZenbeVanListener(null);
		super.onDestroy();
		zenbeVanControl.close();
	}

	/**
	 * Each showXStep sets every icon and every panel, so any one of them fully fixes the wizard's
	 * look whatever step was shown before.
	 */
	private void showOneStep() {

		one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
		one_step_layout.setVisibility(View.VISIBLE);


		two_step_iv.setImageResource(R.drawable.ic_wifi_two_a);
		two_step_layout.setVisibility(View.GONE);

		three_step_iv.setImageResource(R.drawable.ic_wifi_three_a);
		three_step_layout.setVisibility(View.GONE);

		four_step_iv.setImageResource(R.drawable.ic_wifi_four_a);
		four_step_layout.setVisibility(View.GONE);

		five_step_iv.setImageResource(R.drawable.ic_wifi_five_a);
		five_step_layout.setVisibility(View.GONE);

		six_step_iv.setImageResource(R.drawable.ic_wifi_six_a);
		six_step_layout.setVisibility(View.GONE);

		seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
		seven_step_layout.setVisibility(View.GONE);

	}

	private void showTwoStep() {

		one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
		one_step_layout.setVisibility(View.GONE);


		two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
		two_step_layout.setVisibility(View.VISIBLE);

		three_step_iv.setImageResource(R.drawable.ic_wifi_three_a);
		three_step_layout.setVisibility(View.GONE);

		four_step_iv.setImageResource(R.drawable.ic_wifi_four_a);
		four_step_layout.setVisibility(View.GONE);

		five_step_iv.setImageResource(R.drawable.ic_wifi_five_a);
		five_step_layout.setVisibility(View.GONE);

		six_step_iv.setImageResource(R.drawable.ic_wifi_six_a);
		six_step_layout.setVisibility(View.GONE);

		seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
		seven_step_layout.setVisibility(View.GONE);

	}

	private void showThreeStep() {

		one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
		one_step_layout.setVisibility(View.GONE);


		two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
		two_step_layout.setVisibility(View.GONE);

		three_step_iv.setImageResource(R.drawable.ic_wifi_three_b);
		three_step_layout.setVisibility(View.VISIBLE);

		four_step_iv.setImageResource(R.drawable.ic_wifi_four_a);
		four_step_layout.setVisibility(View.GONE);

		five_step_iv.setImageResource(R.drawable.ic_wifi_five_a);
		five_step_layout.setVisibility(View.GONE);

		six_step_iv.setImageResource(R.drawable.ic_wifi_six_a);
		six_step_layout.setVisibility(View.GONE);

		seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
		seven_step_layout.setVisibility(View.GONE);

	}

	private void showFourStep() {

		one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
		one_step_layout.setVisibility(View.GONE);


		two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
		two_step_layout.setVisibility(View.GONE);

		three_step_iv.setImageResource(R.drawable.ic_wifi_three_b);
		three_step_layout.setVisibility(View.GONE);

		four_step_iv.setImageResource(R.drawable.ic_wifi_four_b);
		four_step_layout.setVisibility(View.VISIBLE);

		five_step_iv.setImageResource(R.drawable.ic_wifi_five_a);
		five_step_layout.setVisibility(View.GONE);

		six_step_iv.setImageResource(R.drawable.ic_wifi_six_a);
		six_step_layout.setVisibility(View.GONE);

		seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
		seven_step_layout.setVisibility(View.GONE);

	}

	private void showFiveStep() {

		one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
		one_step_layout.setVisibility(View.GONE);


		two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
		two_step_layout.setVisibility(View.GONE);

		three_step_iv.setImageResource(R.drawable.ic_wifi_three_b);
		three_step_layout.setVisibility(View.GONE);

		four_step_iv.setImageResource(R.drawable.ic_wifi_four_b);
		four_step_layout.setVisibility(View.GONE);

		five_step_iv.setImageResource(R.drawable.ic_wifi_five_b);
		five_step_layout.setVisibility(View.VISIBLE);


		// Step five appends the entered network name to the tip, showing which network the
		// doorbell is being set up for.
		five_step_tip1_tv.setText(getString(R.string.doorbell_wifi_config_tip1) + wifiName);


		six_step_iv.setImageResource(R.drawable.ic_wifi_six_a);
		six_step_layout.setVisibility(View.GONE);

		seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
		seven_step_layout.setVisibility(View.GONE);

	}

	private void showSixStep() {

		one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
		one_step_layout.setVisibility(View.GONE);


		two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
		two_step_layout.setVisibility(View.GONE);

		three_step_iv.setImageResource(R.drawable.ic_wifi_three_b);
		three_step_layout.setVisibility(View.GONE);

		four_step_iv.setImageResource(R.drawable.ic_wifi_four_b);
		four_step_layout.setVisibility(View.GONE);

		five_step_iv.setImageResource(R.drawable.ic_wifi_five_b);
		five_step_layout.setVisibility(View.GONE);


		six_step_iv.setImageResource(R.drawable.ic_wifi_six_b);
		six_step_layout.setVisibility(View.VISIBLE);

		// Entering step six always resets the tip to the "configuring" text, replacing any success
		// or failure message from an earlier attempt.
		six_step_tip1_tv.setText(getString(R.string.doorbell_wifi_configing));

		seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
		seven_step_layout.setVisibility(View.GONE);

	}

	private void showSevenStep() {

		one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
		one_step_layout.setVisibility(View.GONE);


		two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
		two_step_layout.setVisibility(View.GONE);

		three_step_iv.setImageResource(R.drawable.ic_wifi_three_b);
		three_step_layout.setVisibility(View.GONE);

		four_step_iv.setImageResource(R.drawable.ic_wifi_four_b);
		four_step_layout.setVisibility(View.GONE);

		five_step_iv.setImageResource(R.drawable.ic_wifi_five_b);
		five_step_layout.setVisibility(View.GONE);

		six_step_iv.setImageResource(R.drawable.ic_wifi_six_b);
		six_step_layout.setVisibility(View.GONE);

		seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_b);
		seven_step_layout.setVisibility(View.VISIBLE);

		// Shows the MAC taken from the success callback; it is empty if step seven is reached
		// without one.
		sevev_step_tip1_tv.setText(getString(R.string.devic_mac) + devMac);

	}


}
