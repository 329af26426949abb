/*
 * Configures a Wi-Fi gateway by broadcasting the phone's current SSID and a typed password through
 * an EsptouchTask, then searching the LAN for the gateway with a Gateway object whose listener is
 * this activity. One button starts or cancels the background task. When the task succeeds, a LAN
 * search runs, and the onSuccess/onFail callbacks either toast for a known gateway, open
 * AddBoxActivity for a new one, or retry the search. The click handler, task and callbacks share
 * tryCount, isConnecting and mConfigTask, and the receiver registered in onCreate is unregistered
 * in onDestroy.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.Gateway;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

public class WifiGatewayActivity extends Activity implements DeviceListener<GatewayResponse> {
	private final static String TAG = "WifiGatewayActivity";

	TextView mTip;
	EditText mETSsid;
	EditText mETPwd;
	Button mBtn;

	EsptouchAsyncTask2 mConfigTask;

	String ssid;
	boolean isConnecting;
	Gateway gw = new Gateway();
	/**
	 * Counts LAN search retries in onFail; the task sets it to 10 on failure so onFail skips
	 * retrying and reports failure at once.
	 */
	int tryCount;
	long startTime;

	/**
	 * Registered for three actions but acts only on CONNECTIVITY_ACTION, refreshing the SSID field
	 * after network changes.
	 */
	BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				getWifi();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_gateway);
		((TextView) findViewById(R.id.title)).setText(R.string.wifi_gateway_conf);
		findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
		mTip = (TextView) findViewById(R.id.box_tipStr);
		mETPwd = (EditText) findViewById(R.id.wifi_pwd_edit);
		mETSsid = (EditText) findViewById(R.id.wifi_name_edit);
		mBtn = (Button) findViewById(R.id.next_btn);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionChangeReceiver, filter);

		gw.setListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWifi();
	}

	/**
	 * Stores the SSID that onClick uses and returns true only when SystemUtil reports one; on null
	 * it toasts and clears the field.
	 */
	private boolean getWifi() {
		boolean connected = false;
		ssid = SystemUtil.getWifiSSID(WifiGatewayActivity.this);
		if (ssid == null) {
			SystemUtil.toast(WifiGatewayActivity.this, R.string.connect_wifi_first, Toast.LENGTH_SHORT);
			mETSsid.setText("");
		} else {
			mETSsid.setText(ssid);
			connected = true;
		}
		return connected;
	}

	public void onClick(View view) {
		if (getWifi()) {
			String pwd = mETPwd.getText().toString().trim();
			if (pwd.equals("")) {
				SystemUtil.toast(WifiGatewayActivity.this, R.string.password_hint, Toast.LENGTH_SHORT);
			} else {
				// Each click with a non-empty password flips the state: true starts a new task and
				// shows the cancel label, false stops the running task and restores the connect
				// label.
				isConnecting = !isConnecting;
				Button btn = (Button) view;
				if (isConnecting) {
					btn.setText(R.string.cancle);
					mTip.setText(R.string.wifi_gateway_conf_tip2);
					// A fresh task is built on every start because an AsyncTask instance can be
					// executed only once.
					mConfigTask = new EsptouchAsyncTask2(ssid, pwd);
					// Resetting here gives each attempt the full retry budget in onFail.
					tryCount = 0;
					startTime = System.currentTimeMillis();
					mConfigTask.execute(ssid, pwd);
				} else {
					btn.setText(R.string.wifi_connect);
					mTip.setText(R.string.wifi_gateway_conf_tip);
					if (mConfigTask != null) {
						mConfigTask.stop();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver in onCreate, and stopping the task keeps it from outliving
		// the screen.
		unregisterReceiver(connectionChangeReceiver);
		if (mConfigTask != null) {
			mConfigTask.stop();
		}
	}

	public void back(View view) {
		finish();
	}

	private class EsptouchAsyncTask2 extends AsyncTask<String, Void, IEsptouchResult> {
		private IEsptouchTask mEsptouchTask;

		public EsptouchAsyncTask2(String ssid, String pwd) {
			mEsptouchTask = new EsptouchTask(ssid, pwd, WifiGatewayActivity.this);
		}

		@Override
		protected void onPreExecute() {
		}

		protected IEsptouchResult doInBackground(String... params) {
			String apSsid = params[0];
			GLog.i(TAG, "start ssid:" + apSsid);
			IEsptouchResult result = mEsptouchTask.executeForResult();
			GLog.i(TAG, "result " + result.isSuc());
			return result;
		}

		/**
		 * cancel(true) marks the AsyncTask cancelled, which onSuccess and onFail check before
		 * acting, and interrupt stops the Esptouch transmission itself.
		 */
		public void stop() {
			cancel(true);
			mEsptouchTask.interrupt();
		}

		protected void onPostExecute(IEsptouchResult result) {
			// A cancelled result is ignored. A failed one sets tryCount past the limit, so onFail
			// goes straight to resetting the UI and toasting failure.
			if (!result.isCancelled()) {
				if (result.isSuc()) {
					gw.searchGatewayInLan();
				} else {
					tryCount = 10;
					onFail(null);
				}
			}
		}

	}

	@Override
	public void onSuccess(GatewayResponse gatewayResponse) {
		// Callbacks are dropped once there is no task or the user or onDestroy has cancelled it.
		if (mConfigTask == null || mConfigTask.isCancelled()) {
			return;
		}
		// Posted with runOnUiThread so the widgets are changed on the UI thread whatever thread
		// delivers the callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				isConnecting = false;
				mBtn.setText(R.string.wifi_connect);
				mTip.setText(R.string.wifi_gateway_conf_tip);
			}
		});
		String src_mac = gatewayResponse.getMac();
		Device gateway = RoomManager.getInstance(this).searchDevice(src_mac);
		if (gateway != null) {
			SystemUtil.toast(WifiGatewayActivity.this, R.string.wifi_config_success, Toast.LENGTH_SHORT);
		} else {
			// 新网关：按版本确定设备类型。
			String gateipaddr = gatewayResponse.getIp();
			int gateport = gatewayResponse.getPort();
			String deviceType = "";
			// Version 0x10 maps to GATEWAY_PLUG, and any other version except 0x20 maps to
			// GATEWAY. A 0x20 reply is routed through onFail, so it counts as a retry.
			if (gatewayResponse.getVersion() == 0x10) {
				deviceType = "GATEWAY_PLUG";
			} else if (gatewayResponse.getVersion() == 0x20) {
				// 不处理此版本的返回。
				onFail(null);
				return;
			} else {
				deviceType = "GATEWAY";
			}
			GetBoxSuccessed(src_mac, gateipaddr, gateport, deviceType, gatewayResponse.getVersion());
		}
		tryCount = 0;

	}

	@Override
	public void onFail(GatewayResponse gatewayResponse) {
		if (mConfigTask == null || mConfigTask.isCancelled()) {
			return;
		}
		// Starting from 0, calls with tryCount 0 through 6 each trigger another search, so up to 7
		// extra searches run before the 8th failure resets the button and toasts.
		if(tryCount < 7){
			tryCount++;
			gw.searchGatewayInLan();
		}else{
			tryCount = 0;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					isConnecting = false;
					mBtn.setText(R.string.wifi_connect);
					mTip.setText(R.string.wifi_gateway_conf_tip);
				}
			});
			SystemUtil.toast(WifiGatewayActivity.this, R.string.wifi_config_failed, Toast.LENGTH_SHORT);
		}
		
	}

	/**
	 * The first argument receives the gateway MAC from onSuccess and is passed on under the key
	 * "gateaddr".
	 */
	private void GetBoxSuccessed(String gateaddr, String gateipaddr, int gateport, String deviceType, int deviceVersion) {
		GLog.d("sxx", "GetBoxSuccessed enter.");
		Bundle bundle = new Bundle();
		bundle.putString("gateaddr", gateaddr);
		bundle.putString("gateipaddr", gateipaddr);
		bundle.putString("deviceType", deviceType);
		bundle.putInt("deviceVersion", deviceVersion);
		bundle.putInt("gateport", gateport);
		Intent mainIntent = new Intent(WifiGatewayActivity.this, AddBoxActivity.class);
		mainIntent.putExtras(bundle);
		WifiGatewayActivity.this.startActivity(mainIntent);
	}

}
