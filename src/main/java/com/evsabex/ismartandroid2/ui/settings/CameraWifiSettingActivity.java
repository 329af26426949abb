/*
 * Shows a camera's current Wi-Fi network, lists the networks the camera scans, and sends a chosen
 * network and password back to the camera. onCreate shows a spinner, starts a 30-second timer and
 * asks the parent class for the camera's Wi-Fi parameters. The callbacks WifiParams,
 * WifiScanResult and SetSystemParamsResult store data in fields and post codes to mHandler, which
 * updates the views. The first parameters reply starts a scan unless vendor is 1. Tapping a listed
 * network opens CameraChangeWifiActivity, and the password it returns goes to setWifi, which
 * pushes wifiBean to the camera.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.WifiScanListAdapter;
import com.evsabex.ismartandroid2.ui.activity.CameraChangeWifiActivity;
import com.ipcamer.demo.WifiBean;
import com.ipcamer.demo.WifiScanBean;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 摄像头WiFi设置
 */
public class CameraWifiSettingActivity extends CameraWifiScanControlActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context context;

	private String strDID = null;
	private String uerName = null;
	private String password = null;
	/**
	 * Defaults to 256 when the intent carries no "vendor" extra; the value 1 changes whether a
	 * scan starts automatically and which scan fields are copied when a network is chosen.
	 */
	private int vendor = 256;
	/**
	 * Result code from the last SetSystemParamsResult callback, read by the OVER case of mHandler.
	 */
	private int result;
	/** 获取WIFI参数 **/
	private final int WIFIPARAMS = 1;
	/** 获取WIFI 列表 **/
	private final int SCANPARAMS = 2;

	private final int OVER = 3;

	private final int TIMEOUT = 4;

	private final int END = 1;

	/**
	 * Set by PPPPMsgNotifyData when type is 0 for this camera's DID; nothing else in this class
	 * reads it.
	 */
	private int CAMERAPARAM = -1;

	private WifiBean wifiBean;
	/**
	 * successScan lets the automatic scan after the parameters reply start only once, even if
	 * WIFIPARAMS arrives again.
	 */
	private boolean successFlag = false, successScan = false;
	private ProgressDialog progressDialog;

	private ImageButton backBtn;
	private Button refreshBtn;
	private TextView wifiSSID;
	private ListView wifiListView;

	WifiScanListAdapter mAdapter;

	private ProgressDialog scanDialog;

	/**
	 * Written by the timer thread and read on the main thread; setTimeOut resets it to false each
	 * time it schedules a new timer.
	 */
	boolean isTimerOver = false;
	/**
	 * Milliseconds before a pending scan is reported as timed out.
	 */
	private int INITTIMEOUT = 30 * 1000;
	Timer mTimerTimeOut;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_camera_wifi_setting);
		wifiBean = new WifiBean();

		strDID = getIntent().getStringExtra("strDID");
		uerName = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		vendor = getIntent().getIntExtra("vendor", 256);
		mAdapter = new WifiScanListAdapter(this);
		wifiSSID = (TextView) findViewById(R.id.zq_camera_wifi_name);
		wifiListView = (ListView) findViewById(R.id.zq_camera_wifi_list);
		wifiListView.setOnItemClickListener(this);
		wifiListView.setAdapter(mAdapter);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		refreshBtn = (Button) findViewById(R.id.editBtn);
		refreshBtn.setOnClickListener(this);
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.wifi_getparams));
		progressDialog.show();
		// Starts the 30-second timer before the request; the TIMEOUT case acts only when
		// scanDialog is showing.
		setTimeOut();
		super.cameraInitWIFI(strDID, vendor);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new dialog is built each time the activity starts; the handler cases that show or
		// cancel scanDialog rely on it being created here.
		scanDialog = new ProgressDialog(context);
		scanDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		scanDialog.setMessage(getString(R.string.wifi_scanning));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Cancels the pending timeout so its task cannot post TIMEOUT after the activity is
		// destroyed.
		if (mTimerTimeOut != null) {
			mTimerTimeOut.cancel();
		}
		super.onDestroy();
	}

	public void scanWifiStart() {
		super.scanWIFI(strDID, vendor);
	}

	public void rebootCameraStart() {
		super.rebootCamera(strDID, vendor);

	}

	/**
	 * Created on the main thread, so every case runs there even when camera callbacks or the timer
	 * post from other threads.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WIFIPARAMS:
				successFlag = true;
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
					// Only a reply that arrives while the parameters spinner is up hands over to a
					// scan; with vendor 1 no scan starts here.
					if (vendor != 1 && !successScan) {
						successScan = true;
						scanDialog.show();
						scanWifiStart();
						setTimeOut();
					}
				}
				// WifiParams always sets enable to 1, so the label is updated on every reply; an
				// empty SSID shows the wifi_no_safe string instead.
				if (wifiBean.getEnable() == 1) {
					if (!TextUtils.isEmpty(wifiBean.getSsid())) {
						wifiSSID.setText(wifiBean.getSsid());
					} else {
						wifiSSID.setText(getResources().getString(R.string.wifi_no_safe));
					}
				}
				break;
			case SCANPARAMS:
				GLog.d(LOG_TAG, "handler  scan wifi");
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				if (scanDialog.isShowing()) {
					scanDialog.cancel();
					// isTimerOver being true means the timer already fired, so the timer is
					// cancelled only while it is still pending.
					if (!isTimerOver) {
						mTimerTimeOut.cancel();
					}
				}
				// Sizes the list to its full content height before showing it.
				setListViewHeight();
				wifiListView.setVisibility(View.VISIBLE);
				GLog.d(LOG_TAG, "handler  scan wifi  3");
				break;
			case OVER:
				successFlag = true;
				if (result == 1) {
					GLog.d("tag", "over");
				} else if (result == 0) {

				}
				break;
			case TIMEOUT:
				// Only a scan still in progress is reported; a finished scan has already dismissed
				// scanDialog.
				if (scanDialog.isShowing()) {
					scanDialog.cancel();
					showToast(R.string.camera_wifi_search_time_out);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Replaces any previous timer: it cancels the old one, drops a TIMEOUT message not yet
	 * handled, and schedules one task that fires once after INITTIMEOUT.
	 */
	private void setTimeOut() {
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				GLog.d(LOG_TAG, "isTimeOver");
				isTimerOver = true;
				mHandler.sendEmptyMessage(TIMEOUT);
			}
		};
		if (mTimerTimeOut != null) {
			mTimerTimeOut.cancel();
		}
		// Without this, a TIMEOUT queued by the old timer could close a newer scan's dialog.
		mHandler.removeMessages(TIMEOUT);
		isTimerOver = false;
		mTimerTimeOut = new Timer();
		mTimerTimeOut.schedule(task, INITTIMEOUT);
	}

	private final int NO = 0;

	private final int WEP = 1;
	String LOG_TAG = "LZP";

	@Override
	public void WifiParams(String did, int enable, String ssid, int channel,
			int mode, int authtype, int encryp, int keyformat, int defkey,
			String sEnc_key1, String sEnc_key2, String sEnc_key3,
			String sEnc_key4, int key1_bits, int key2_bits, int key3_bits,
			int key4_bits, String wpa_psk) {
		GLog.d("LZP", "did:" + did + " enable:" + enable + " ssid:" + ssid
				+ " channel:" + channel + " authtype:" + authtype + " encryp:"
				+ encryp);
		// Stores the reported SSID, channel, authtype, first key and WPA key. It forces enable to
		// 1, sets mode, encryp, keyformat, defkey and the key bit fields to 0, and leaves keys 2
		// to 4 empty; setWifi later sends this bean back.
		wifiBean.setDid(did);
		wifiBean.setEnable(1);
		wifiBean.setSsid(ssid);
		wifiBean.setChannel(channel);
		wifiBean.setMode(NO);
		wifiBean.setAuthtype(authtype);
		wifiBean.setEncryp(NO);
		wifiBean.setKeyformat(NO);
		wifiBean.setDefkey(NO);
		wifiBean.setKey1(sEnc_key1);
		wifiBean.setKey2("");
		wifiBean.setKey3("");
		wifiBean.setKey4("");
		wifiBean.setKey1_bits(NO);
		wifiBean.setKey2_bits(NO);
		wifiBean.setKey3_bits(NO);
		wifiBean.setKey4_bits(NO);
		wifiBean.setWpa_psk(wpa_psk);
		// The callback may run off the main thread, so the UI work is handed to mHandler.
		mHandler.sendEmptyMessage(WIFIPARAMS);
	}

	private void showToast(int i) {
		Toast.makeText(this, getResources().getString(i), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Measures each row with an unspecified measure spec, then adds the dividers between rows.
	 * Example: 3 rows of 60 px with 2 px dividers give 60*3 + 2*2 = 184 px, and Math.max keeps an
	 * empty list at 0.
	 */
	public void setListViewHeight() {
		ListAdapter listAdapter = wifiListView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, wifiListView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = wifiListView.getLayoutParams();
		params.height = totalHeight
				+ wifiListView.getDividerHeight()
				* Math.max(0, listAdapter.getCount() - 1);
		wifiListView.setLayoutParams(params);
	}

	@Override
	public void WifiScanResult(String did, String ssid, String sWifiMac,
			int mode, int dbm0, int dbm1, int security, int channel, int bEnd,
			byte[] ssidByte) {
		// Each call that is not the last adds one network to the adapter; the call with bEnd equal
		// to END only signals that the list is complete.
		if (bEnd != END) {
			WifiScanBean wifiScan = new WifiScanBean();
			wifiScan.setDid(did);
			wifiScan.setSsid(ssid);
			wifiScan.setChannel(channel);
			wifiScan.setSecurity(mode);
			wifiScan.setDbm0(dbm0);
			wifiScan.setMac(sWifiMac);
			wifiScan.setMode(security);
			wifiScan.setDbm1(dbm1);
			wifiScan.setSsidByte(ssidByte);
			mAdapter.addWifiScan(wifiScan);
		} else {
			mHandler.sendEmptyMessage(SCANPARAMS);
		}
	}

	@Override
	public void SetSystemParamsResult(String did, int paramType, int resullt) {
		GLog.d("LZP", "result:" + resullt);
		result = resullt;
		mHandler.sendEmptyMessage(OVER);
	}

	@Override
	public void sendCameraVideoData(final byte[] frameBuffer) {

	}

	@Override
	public void PPPPMsgNotifyData(String did, int type, int param) {
		if (strDID.equals(did)) {
			if (type == 0) {
				CAMERAPARAM = param;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Copies the chosen network's SSID, authtype, channel and signal over wifiBean, keeping
		// the DID and the other fields from WifiParams; vendor 1 also copies encryption, the raw
		// SSID bytes and mode.
		WifiScanBean wifiScan = mAdapter.getWifiScan(position);
		wifiBean.setSsid(wifiScan.getSsid());
		wifiBean.setAuthtype(wifiScan.getSecurity());
		wifiBean.setChannel(wifiScan.getChannel());
		wifiBean.setDbm0(wifiScan.getDbm0());
		if (vendor == 1) {
			wifiBean.setEncryp(wifiScan.getSecurity());
			wifiBean.setSsidByte(wifiScan.getSsidByte());
			wifiBean.setMode(wifiScan.getMode());
		}
		Intent intent = new Intent(this, CameraChangeWifiActivity.class);
		intent.putExtra("wifiName", wifiBean.getSsid());
		// Request code 0 is matched in onActivityResult.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case 0:
				GLog.v("LZP", "Empty");
				break;
			// Result code 1 carries the password under "wifiPwd"; 0 means nothing was entered.
			case 1:
				GLog.v("LZP", "wifiPwd received");
				wifiSSID.setText(getResources().getString(
						R.string.change_wifi_setting));
				setWifi(data.getStringExtra("wifiPwd"));
				break;
			}
			break;
		}
	}

	private void setWifi(String pwd) {
		// Authtype 0 clears both keys and sends with no password. For other types an empty
		// password stops here without sending, WEP (1) stores it in key1, and every other type
		// stores it in wpa_psk.
		if (wifiBean.getAuthtype() == 0) {
			wifiBean.setWpa_psk("");
			wifiBean.setKey1("");
		} else {
			if (TextUtils.isEmpty(pwd)) {
				return;
			} else {
				if (wifiBean.getAuthtype() == WEP) {
					wifiBean.setKey1(pwd);
				} else {
					wifiBean.setWpa_psk(pwd);
				}
			}
		}
		try {
			GLog.v("LZP", "getDid" + wifiBean.getDid() + " getEnable"
					+ wifiBean.getEnable() + " getSsid" + wifiBean.getSsid()
					+ " getChannel" + wifiBean.getChannel() + " getMode"
					+ wifiBean.getMode() + " getAuthtype"
					+ wifiBean.getAuthtype() + " getEncryp"
					+ wifiBean.getEncryp() + " getKeyformat"
					+ wifiBean.getKeyformat() + " getDefkey"
					+ wifiBean.getDefkey()
					+ " getKey2" + wifiBean.getKey2() + " getKey3"
					+ wifiBean.getKey3() + " getKey4" + wifiBean.getKey4()
					+ " getKey1_bits" + wifiBean.getKey1_bits() + " getKey2_bits"
					+ wifiBean.getKey2_bits() + " getKey3_bits"
					+ wifiBean.getKey3_bits() + " getKey4_bits"
					+ wifiBean.getKey4_bits());
			// Exceptions from sending are printed and otherwise ignored, so the label stays at
			// change_wifi_setting.
			super.cameraWifiSetting(wifiBean, vendor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		// The refresh button empties and hides the list, then starts a new scan with a fresh
		// 30-second timer.
		case R.id.editBtn:
			mAdapter.clearWifi();
			mAdapter.notifyDataSetChanged();
			wifiListView.setVisibility(View.GONE);
			scanDialog.show();
			scanWifiStart();
			setTimeOut();
			break;
		// Any other clicked view closes the activity.
		default:
			finish();
			break;
		}
	}
}
