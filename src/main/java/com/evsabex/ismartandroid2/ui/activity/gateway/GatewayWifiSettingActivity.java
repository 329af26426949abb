/*
 * An Android screen that shows and changes a gateway's Wi-Fi client state through
 * GatewaySettingsManger requests whose JSON replies carry a "result" flag, a "value" payload and
 * an "err" text. Startup queries the status; the status reply fills isWifiEnable and curWifiInfo,
 * redraws the screen and, when Wi-Fi is on, starts a scan whose success fetches the network list.
 * Switch changes go through enableWifi, with a confirmation activity first when turning off, and
 * every rejected change flips isWifiEnable back. Tapping a listed network opens a password dialog
 * whose confirmed dismissal calls connectWifi. A failed connect queries status and list again, and
 * a successful one closes the screen after a delay.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.GatewaySettingsManger;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;
import com.evsabex.ismartandroid2.ui.widge.LoginDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayWifiSettingActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private final static String TAG = GatewayWifiSettingActivity.class
			.getSimpleName();
	/**
	 * Its checked state follows isWifiEnable: showWifiStatusUI and the failure paths call
	 * setChecked with the current flag.
	 */
	private Switch switchBt;
	private RelativeLayout connectWifiLayout;
	private LoadDialog loadDialog;

	/**
	 * These three views form the current-network row: the name, an icon shown once joined, and a
	 * progress bar shown while a connect request is pending.
	 */
	private TextView connectWifiNameTv;
	private ImageView conenctWifiRightIv;
	private ProgressBar connnectWifiBar;

	// 搜索wifi列表
	private LinearLayout remindWifiLayout;
	private ProgressBar sacnWifiBar;
	private ListView wifiListView;
	private WifiListAdapter adapter;
	/**
	 * The same list instance is handed to the adapter, so it is changed in place (clear, addAll,
	 * remove) followed by notifyDataSetChanged; assigning a new list here would leave the adapter
	 * showing the old one.
	 */
	private List<WifiInfo> wifiList;

	/**
	 * The switch listener sets this to the requested state before any request is answered, so each
	 * failure path inverts it to restore the previous state.
	 */
	private boolean isWifiEnable = false;
	/**
	 * Holds the network the gateway reports as joined. It starts with null fields, so before the
	 * first status reply getWifiList compares against a null ssidValue, equalsIgnoreCase returns
	 * false, and no entry is filtered out.
	 */
	private WifiInfo curWifiInfo;
	private Device mDevice;
	private LoginDialog connectDialog;
	/**
	 * Set when the password dialog opens and read by the dialog's dismiss listener, which is
	 * created once and so cannot capture each tapped entry itself.
	 */
	private WifiInfo selectedWifiInfo;

	/**
	 * Gates the click on the current-network row; it is true only after a status reply with Wi-Fi
	 * enabled and a non-empty ssid.
	 */
	private boolean isConnectSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_wifi_setting_layout);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The caller passes the gateway under "DeviceData"; without it the layout is shown
			// with no listeners attached and no request is sent.
			mDevice = (Device) bundle.get("DeviceData");
		}
		if (mDevice != null) {
			curWifiInfo = new WifiInfo();
			// Both objects must exist before initView, because the adapter keeps a reference to
			// wifiList and the status handler writes into curWifiInfo.
			wifiList = new ArrayList<WifiInfo>();
			initView();
			loadDialog = new LoadDialog(this);
			// Starts the chain: status query, then UI refresh, then scan, then list fetch.
			getWifiStatus();
		}
	}

	private void getWifiStatus() {
		// Posted to the UI thread because this is also reached from response callbacks through
		// connectWifiFailUI.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadDialog.setText(getString(R.string.query_wifi_status_ing));
				loadDialog.show();
			}
		});
		GatewaySettingsManger.getInstance().getWifiStatus(queryWifiStatusHandle);
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.wifi_settting);
		Button refreshBtn = (Button) findViewById(R.id.editBtn);
		refreshBtn.setText(R.string.refresh);
		refreshBtn.setOnClickListener(this);
		ImageButton back = (ImageButton) findViewById(R.id.backBtn);
		back.setOnClickListener(this);
		switchBt = (Switch) findViewById(R.id.openBtn);
		switchBt.setOnCheckedChangeListener(new SwitchListener());
		connectWifiLayout = (RelativeLayout) findViewById(R.id.connect_wifi_layout);
		connectWifiLayout.setOnClickListener(this);
		connectWifiNameTv = (TextView) findViewById(R.id.connect_wifi_name_tv);
		conenctWifiRightIv = (ImageView) findViewById(R.id.connect_wifi_status_iv);
		connnectWifiBar = (ProgressBar) findViewById(R.id.connecting_wifi_pb);
		remindWifiLayout = (LinearLayout) findViewById(R.id.remind_wifi_layout);
		sacnWifiBar = (ProgressBar) findViewById(R.id.scan_wifi_pb);
		wifiListView = (ListView) findViewById(R.id.zq_gateway_wifi_list);
		adapter = new WifiListAdapter(this, wifiList);
		wifiListView.setAdapter(adapter);
		wifiListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes wifiList directly, which holds only networks other than the joined
		// one.
		showConnectDialog(wifiList.get(position));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			GatewayWifiSettingActivity.this.finish();
			break;
		case R.id.editBtn:
			// 刷新wifi列表
			if (isWifiEnable) {
				scanWifi();
			}
			break;
		case R.id.connect_wifi_layout:
			// 网络设置
			if (isConnectSuccess) {
				// Opens the network settings screen for the joined network, passing both its ssid
				// and ssidValue along with the device.
				Intent intent = new Intent(this,
						GatewayWifiNetworkSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("DeviceData", mDevice);
				bundle.putString("wifi_ssid", curWifiInfo.ssid);
				bundle.putString("wifi_ssidValue", curWifiInfo.ssidValue);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private class SwitchListener implements Switch.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(Switch switchView, boolean isChecked) {
			GLog.i(TAG, "-----isChecked=" + isChecked);
			// The flag changes immediately; a cancelled confirmation or a failed request undoes
			// it.
			isWifiEnable = isChecked;
			if (!isChecked) {
				// Turning off waits for the confirmation activity under request code 1, while
				// turning on sends the request at once.
				remindDialog(getString(R.string.gateway_wifi_close_remind), 1);
			} else {
				enableWifi(isWifiEnable);
			}
		}
	}

	/**
	 * Starts DelDialog as an activity with the tip and button labels; its answer arrives in
	 * onActivityResult with the same request code.
	 */
	private void remindDialog(String tips, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip", tips);
		bundle.putString("sureText", getResources().getString(R.string.ok));
		bundle.putString("cancleText",
				getResources().getString(R.string.cancle));
		Intent intent = new Intent(GatewayWifiSettingActivity.this,
				DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GLog.i("olife", "------requestCode=" + requestCode + "---resultCode="
				+ resultCode);
		if (requestCode == 1) {
			if (resultCode == DelDialog.RESULTCODE) {
				enableWifi(isWifiEnable);
			} else {
				// Any result other than DelDialog.RESULTCODE counts as cancel. Example: the switch
				// goes on to off and isWifiEnable becomes false; on cancel it is inverted back to
				// true and the switch is checked again.
				isWifiEnable = !isWifiEnable;
				switchBt.setChecked(isWifiEnable);
			}
		}
	}

	// 打开关闭wifi
	private void enableWifi(final boolean isEnable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadDialog.setText(getString(R.string.wifi_status_change));
				loadDialog.show();
			}
		});
		// The reply is handled by enableWifiHandle, which reads isWifiEnable to know which state
		// was requested.
		GatewaySettingsManger.getInstance().enableWifi(isEnable,
				enableWifiHandle);
	}

	// 扫描wifi热点
	private void scanWifi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sacnWifiBar.setVisibility(View.VISIBLE);
			}
		});
		// The scan request only makes the gateway scan; the results are fetched by a separate
		// getWifiList call that runs only when the scan reports success.
		GatewaySettingsManger.getInstance().scanWifi(
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String response) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The scan progress bar is hidden on both outcomes, so it never
								// stays visible after the reply.
								sacnWifiBar.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onSuccess(int code, String response) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sacnWifiBar.setVisibility(View.GONE);
							}
						});
						try {
							JSONObject json = new JSONObject(response);
							// getBoolean throws JSONException when "result" is missing, which is
							// caught below and only printed, so such a reply shows no message.
							boolean result = json.getBoolean("result");
							if (result) {
								getWifiList();
							} else {
								SystemUtil.toast(
										GatewayWifiSettingActivity.this,
										json.getString("err"),
										Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private AsyncHttpResponseHandler enableWifiHandle = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(Throwable arg0, String response) {
			loadDialog.dismiss();
			// The switch was moved before the request, so a transport failure inverts the flag and
			// puts the switch back.
			isWifiEnable = !isWifiEnable;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switchBt.setChecked(isWifiEnable);
					SystemUtil.toast(GatewayWifiSettingActivity.this,
							getString(R.string.enable_wifi_status_fail),
							Toast.LENGTH_SHORT);
				}
			});
		}

		@Override
		public void onSuccess(int code, String response) {
			loadDialog.dismiss();
			try {
				JSONObject json = new JSONObject(response);
				boolean result = json.getBoolean("result");
				if (result) {
					// After turning on, the status is queried again, and its handler redraws the
					// screen and starts a scan; after turning off, only the sections are hidden.
					if (isWifiEnable) {
						// 成功打开wifi后查询状态
						GatewaySettingsManger.getInstance().getWifiStatus(
								queryWifiStatusHandle);
					} else {
						// 关闭wifi
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showWifiStatusUI();
							}
						});
					}
				} else {
					// The gateway refused the change, so the requested state is undone just as on
					// a transport failure.
					isWifiEnable = !isWifiEnable;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switchBt.setChecked(isWifiEnable);
						}
					});
					SystemUtil.toast(GatewayWifiSettingActivity.this,
							json.getString("err"), Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Expects "value" to hold "enable", "ssid" and "ssidValue" and copies them into isWifiEnable
	 * and curWifiInfo.
	 */
	private AsyncHttpResponseHandler queryWifiStatusHandle = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(Throwable arg0, String response) {
			isConnectSuccess = false;
			loadDialog.dismiss();
			SystemUtil
					.toast(GatewayWifiSettingActivity.this,
							getString(R.string.query_wifi_status_fail),
							Toast.LENGTH_SHORT);
		}

		@Override
		public void onSuccess(int code, String response) {
			loadDialog.dismiss();
			try {
				// Cleared before parsing, so a refused or malformed reply leaves the
				// current-network row not clickable.
				isConnectSuccess = false;
				JSONObject json = new JSONObject(response);
				boolean result = json.getBoolean("result");
				if (result) {
					JSONObject value = json.getJSONObject("value");
					isWifiEnable = value.getBoolean("enable");
					curWifiInfo.ssid = value.getString("ssid");
					curWifiInfo.ssidValue = value.getString("ssidValue");
					// Example: enable true with ssid "Home" makes the row clickable; enable true
					// with an empty ssid, or enable false, leaves it not clickable.
					if (isWifiEnable) {
						if (curWifiInfo.ssid != null
								&& curWifiInfo.ssid.length() > 0) {
							isConnectSuccess = true;
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showWifiStatusUI();
						}
					});
					// The scan is started only when Wi-Fi is on, since the list is hidden
					// otherwise.
					if (isWifiEnable) {
						scanWifi();
					}
				} else {
					SystemUtil.toast(GatewayWifiSettingActivity.this,
							json.getString("err"), Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	// 获取wifi热点
	private void getWifiList() {
		GatewaySettingsManger.getInstance().getWifiList(
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String response) {
						SystemUtil.toast(GatewayWifiSettingActivity.this,
								getString(R.string.query_wifi_list_fail),
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(int code, String response) {
						try {
							JSONObject json = new JSONObject(response);
							boolean result = json.getBoolean("result");
							if (result) {
								JSONArray wifis = json.getJSONArray("value");
								// An empty array skips the update, so the previously shown list
								// stays as it was.
								if (wifis != null && wifis.length() > 0) {
									List<WifiInfo> list = new ArrayList<WifiInfo>();
									for (int i = 0; i < wifis.length(); i++) {
										WifiInfo wifiInfo = new WifiInfo();
										JSONObject wifiObj = wifis
												.getJSONObject(i);
										wifiInfo.ssid = wifiObj
												.getString("ssid");
										wifiInfo.ssidValue = wifiObj
												.getString("ssidValue");
										// Leaves out the joined network by comparing ssidValue
										// without regard to case, so the list shows only networks
										// one could switch to.
										if (!wifiInfo.ssidValue
												.equalsIgnoreCase(curWifiInfo.ssidValue)) {
											list.add(wifiInfo);
										}
									}
									// Entries are first collected in a separate list and then
									// swapped in, so a JSONException partway through the array
									// leaves the shown list untouched.
									wifiList.clear();
									wifiList.addAll(list);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											adapter.notifyDataSetChanged();
										}
									});
								}
							} else {
								SystemUtil.toast(
										GatewayWifiSettingActivity.this,
										json.getString("err"),
										Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 显示连接wifi的dialog
	private void showConnectDialog(final WifiInfo wifiInfo) {
		// The dialog and its dismiss listener are created once and reused on later taps; the shown
		// ssid and selectedWifiInfo change per tap.
		if (connectDialog == null) {
			connectDialog = new LoginDialog(GatewayWifiSettingActivity.this, 1);
			connectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Only a dismissal for which getLogin() is true leads to a connect; the
					// password is read before setunLogin() is called.
					if (connectDialog.getLogin()) {
						String pwd = connectDialog.getPassword();
						connectDialog.setunLogin();
						// The chosen entry leaves the list because connectWifi shows it in the
						// current-network row instead.
						wifiList.remove(selectedWifiInfo);
						adapter.notifyDataSetChanged();
						connectWifi(selectedWifiInfo, pwd);
					}
				}
			});
		}
		// While the dialog is open, further taps are ignored, so selectedWifiInfo cannot change
		// under a pending entry.
		if (!connectDialog.isShowing()) {
			selectedWifiInfo = wifiInfo;
			connectDialog.setAccountInfo(wifiInfo.ssid, "");
			connectDialog.show();
		}
	}

	// 连接某一个wifi
	private void connectWifi(final WifiInfo wifiInfo, String pwd) {
		// The target is shown in the current-network row with the progress bar before the reply
		// arrives.
		connectWifiLayout.setVisibility(View.VISIBLE);
		connectWifiNameTv.setText(wifiInfo.ssid);
		conenctWifiRightIv.setVisibility(View.GONE);
		connnectWifiBar.setVisibility(View.VISIBLE);
		GatewaySettingsManger.getInstance().connectWifi(wifiInfo.ssid,
				wifiInfo.ssidValue, pwd, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String response) {
						SystemUtil.toast(GatewayWifiSettingActivity.this,
								getString(R.string.gateway_wifi_connect_fail),
								Toast.LENGTH_SHORT);
						connectWifiFailUI();
					}

					@Override
					public void onSuccess(int code, String response) {
						try {
							JSONObject json = new JSONObject(response);
							boolean result = json.getBoolean("result");
							if (result) {
								// On success the screen does not show a joined state; after 3000
								// ms it shows a notice and closes.
								new Handler(Looper.getMainLooper())
										.postDelayed(new Runnable() {
											@Override
											public void run() {
												SystemUtil
														.toast(GatewayWifiSettingActivity.this,
																getString(R.string.connect_wifi_remind),
																Toast.LENGTH_SHORT);
												finish();
											}
										}, 3 * 1000);
							} else {
								SystemUtil.toast(GatewayWifiSettingActivity.this,
										json.getString("err"),
										Toast.LENGTH_SHORT);
								connectWifiFailUI();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Resets the row state and queries both status and list again. The status reply redraws the
	 * screen and rescans, so the row hidden here can reappear if the gateway still reports a
	 * joined network.
	 */
	private void connectWifiFailUI() {
		isConnectSuccess = false;
		getWifiStatus();
		getWifiList();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				connectWifiLayout.setVisibility(View.GONE);
			}
		});
	}

	private void login(int time) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences loginSetting = getSharedPreferences("CONFIG",
						Context.MODE_PRIVATE);
				String strLoginName = loginSetting.getString(
						"gateway_login_name" + mDevice.getAddr(), "Admin")
						.trim();
				String strLoginPwd = loginSetting.getString(
						"gateway_login_password" + mDevice.getAddr(), "")
						.trim();
				TelephonyManager tm = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
				try {
					String pwd = Encoder.encryptDES(strLoginPwd).replace("\n",
							"");
					GatewaySettingsManger.getInstance().login(
							mDevice.getAddr(), pwd, tm.getDeviceId(),
							new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(Throwable arg0,
										String response) {
									SystemUtil
											.toast(GatewayWifiSettingActivity.this,
													getString(R.string.gateway_wifi_connect_fail),
													Toast.LENGTH_SHORT);
								}

								@Override
								public void onSuccess(int code, String response) {
									try {
										JSONObject json = new JSONObject(
												response);
										boolean result = json
												.getBoolean("result");
										if (result) {
											isConnectSuccess = true;
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													conenctWifiRightIv
															.setVisibility(View.VISIBLE);
													connnectWifiBar
															.setVisibility(View.GONE);
												}
											});
											SystemUtil
													.toast(GatewayWifiSettingActivity.this,
															getString(R.string.connect_wifi_remind),
															Toast.LENGTH_SHORT);
										} else {
											connectWifiFailUI();
											SystemUtil
													.toast(GatewayWifiSettingActivity.this,
															getString(R.string.gateway_wifi_connect_fail),
															Toast.LENGTH_SHORT);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, time);
	}

	// 显示wifi状态UI
	private void showWifiStatusUI() {
		if (isWifiEnable) {
			if (curWifiInfo.ssid != null && curWifiInfo.ssid.length() > 0) {
				connectWifiLayout.setVisibility(View.VISIBLE);
				connectWifiNameTv.setText(curWifiInfo.ssid);
				conenctWifiRightIv.setVisibility(View.VISIBLE);
				connnectWifiBar.setVisibility(View.GONE);
			}
			wifiListView.setVisibility(View.VISIBLE);
			remindWifiLayout.setVisibility(View.VISIBLE);
			sacnWifiBar.setVisibility(View.GONE);
		} else {
			connectWifiLayout.setVisibility(View.GONE);
			wifiListView.setVisibility(View.GONE);
			remindWifiLayout.setVisibility(View.GONE);
		}
		// The switch is synced last, after the sections match the flag.
		switchBt.setChecked(isWifiEnable);
	}

	/**
	 * Shows the ssid of each entry of the list passed in, which is the activity's wifiList; item
	 * ids are simply positions.
	 */
	private class WifiListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<WifiInfo> wifiList;

		public WifiListAdapter(Context context, List<WifiInfo> wifiList) {
			this.inflater = LayoutInflater.from(context);
			this.wifiList = wifiList;
		}

		@Override
		public Object getItem(int position) {
			return wifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return wifiList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated only when no recycled view is given; recycled rows reuse the
			// holder stored as their tag, so findViewById runs once per row view.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.wifi_list_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.ssidTv = (TextView) convertView
						.findViewById(R.id.ssid);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			WifiInfo wifiInfo = wifiList.get(position);
			viewHolder.ssidTv.setText(wifiInfo.ssid);
			return convertView;
		}

		private class ViewHolder {
			TextView ssidTv;
		}
	}

	/**
	 * ssid is the name shown to the user; ssidValue is the second identifier sent with connect
	 * requests and used to recognise the joined network in the list.
	 */
	public class WifiInfo {
		public String ssid;
		public String ssidValue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
