/*
 * Android screen for one gateway's system settings. It reads the gateway's firmware status,
 * compares its build with the server's newest build, and sends taps to the date/time, password,
 * factory-restore, reboot and firmware-update actions. onCreate reads the Device extra and builds
 * the views. Each onResume calls initData, which fetches the gateway status and, on a true result,
 * starts checkSeverUpdate, so the server fields are filled only after the gateway build is stored.
 * Restore and reboot first open a DelDialog for confirmation, and onActivityResult then sends the
 * matching request.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.GatewaySettingsManger;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewaySystemSettingActivity extends BaseActivity implements View.OnClickListener{
	private final static String TAG=GatewaySystemSettingActivity.class.getSimpleName();

	/**
	 * Read from the "DeviceData" extra in onCreate. Its type and version drive the server update
	 * check, and its address keys the sub-screen lookup and the stored login password.
	 */
	private Device mDevice;

	private String gatewayCurStatus="";//当前网关状态 1网关正升试
	private String gatewayCurFirmwareVer="";//网关当前固件版本号
	private boolean isAutoUpdate=false;//自动更新开启标识

	/**
	 * The "CONFIG" preferences hold per-gateway passwords under "gateway_login_password" plus the
	 * device address; a successful factory restore blanks this gateway's entry.
	 */
	private SharedPreferences gatewayLoginPreferences;

	private LoadDialog loadDialog;

	private Switch switchBt;
	private TextView curVerTv;
	private ImageView updateTip;

	/**
	 * Starts at 1, as buildServerVer does, so before both replies arrive onClick compares 1 > 1,
	 * finds it false and reports the latest version.
	 */
	private int buildGatewayVer=1;//网关的build

	private int updateErrorCode=0;//更新返回状态码错误

	private String gatewayServerFirmwarever="";//服务器固件版本号
	private String updateUrl="";//更新URL
	private String versionTips="";//版本升级提示
	private String versionTipsEn="";//版本升级提示
	/**
	 * Update is offered when this exceeds buildGatewayVer; for example, a server build of 12
	 * against a gateway build of 10 shows the tip and lets manual update open.
	 */
	private int buildServerVer=1;//服务器上build


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_system_setting_layout);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mDevice = (Device) bundle.get("DeviceData");
		}

		gatewayLoginPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);

		// A single loading dialog is created once and reused for both the restore and reboot
		// progress messages.
		loadDialog=new LoadDialog(this);
		initView();
	}

	private void initView(){
		((TextView)findViewById(R.id.title)).setText(R.string.system_settting);
		Button refreshBtn=(Button)findViewById(R.id.editBtn);
		// The shared title bar's edit button is hidden because this screen has no edit action.
		refreshBtn.setVisibility(View.INVISIBLE);
		((ImageButton)this.findViewById(R.id.backBtn)).setOnClickListener(this);

		((RelativeLayout) this.findViewById(R.id.data_time_layout)).setOnClickListener(this);
		((RelativeLayout) this.findViewById(R.id.gateway_password_layout)).setOnClickListener(this);
		((RelativeLayout) this.findViewById(R.id.restore_system_layout)).setOnClickListener(this);
		((RelativeLayout) this.findViewById(R.id.restart_layout)).setOnClickListener(this);
		((RelativeLayout) this.findViewById(R.id.auto_update_layout)).setOnClickListener(this);
		switchBt=(Switch)this.findViewById(R.id.openBtn);
		// The listener only logs the new state; toggling sends nothing to the gateway.
		switchBt.setOnCheckedChangeListener(new SwitchListener());
		((RelativeLayout) this.findViewById(R.id.manual_update_layout)).setOnClickListener(this);
		curVerTv=(TextView)this.findViewById(R.id.firmware_version_tv);
		updateTip=(ImageView)this.findViewById(R.id.update_status_iv);
		// Stays hidden until checkSeverUpdate finds a newer server build.
		updateTip.setVisibility(View.INVISIBLE);//默认为不显示

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the version and update tip refresh after the user returns from
		// a sub-screen such as the update screen.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * On a true "result", reads status, curVersion, autoUpgrade and build from "value", then
	 * starts the server check. A failure, a false result or a parse error leaves the earlier
	 * values in place.
	 */
	private void initData(){
		GatewaySettingsManger.getInstance().getFirmwareStatus(new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable e, String msg) {
			}

			@Override
			public void onSuccess(int code, String msg) {
				//网关获取固件更新返回
				try {
					JSONObject joRoot = new JSONObject(msg);
					if (joRoot.getBoolean("result")) {
						JSONObject jo = joRoot.getJSONObject("value");
						gatewayCurStatus=jo.getString("status");
						// Status "1" means the gateway is already upgrading; the toast only warns,
						// and parsing continues.
						if(Integer.valueOf(gatewayCurStatus)==1){//当前网关正在更新
							SystemUtil.toast(GatewaySystemSettingActivity.this, getString(R.string.gateway_updateing_remind), Toast.LENGTH_SHORT);
						}

						gatewayCurFirmwareVer=jo.getString("curVersion");
						isAutoUpdate=jo.getBoolean("autoUpgrade");
						buildGatewayVer=jo.getInt("build");
						// Called after buildGatewayVer is set, because the server callback
						// compares against it.
						checkSeverUpdate();
						// The version text view is set through runOnUiThread rather than directly
						// from the callback.
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								curVerTv.setText(gatewayCurFirmwareVer);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//查看服务器上是否需要更新
	private void checkSeverUpdate(){
		// Sends the device type as a string plus the device version. On a true result it stores
		// the version, URL, Chinese and English tips, and build, which onClick later hands to the
		// update screen.
		GatewaySettingsManger.getInstance().checkUpdate(String.valueOf(mDevice.getDevicetype()),mDevice.getVer(), new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable e, String msg) {

			}

			@Override
			public void onSuccess(int code, String msg) {
				try {
					JSONObject joRoot = new JSONObject(msg);
					if (joRoot.getBoolean("result")) {
						JSONObject jo = joRoot.getJSONObject("value");
						gatewayServerFirmwarever=jo.getString("version");
						updateUrl=jo.getString("upgradeURL");
						versionTips=jo.getString("versionTips");
						versionTipsEn=jo.getString("versionTipsEN");
						buildServerVer=jo.getInt("build");

						// Only the integer builds are compared; version strings are stored for
						// display but not compared.
						if(buildServerVer>buildGatewayVer){//表示服务器有新固件
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									updateTip.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn:
				this.finish();
				break;
			case R.id.data_time_layout://日期时间设置
				startActivity(GatewayDataTimeSettingActivity.class);
				break;
			case R.id.gateway_password_layout://网关密码重置
				startActivity(GatewayResetPasswordActicity.class);
				break;
			case R.id.restore_system_layout:
				// Request code 1 marks factory restore and 2 marks reboot; onActivityResult
				// switches on these same numbers.
				remindDialog(getString(R.string.restore_factory_setting_remind), 1);
				break;
			case R.id.restart_layout:
				remindDialog(getString(R.string.restart_gateway_remind), 2);
				break;
			case R.id.manual_update_layout:
				// Relies on both network callbacks having stored their builds; until then the
				// defaults make this false.
				if(buildServerVer>buildGatewayVer){
					Intent intent = new Intent(this, GatewayFirmwareUpdateActivity.class);
					Bundle bundle=new Bundle();

					iSmartApplication app=(iSmartApplication)this.getApplication();
					// The static AppVersion "CN" selects the Chinese tips; any other value sends
					// the English ones.
					if(iSmartApplication.AppVersion.equals("CN")){
						bundle.putString("versionTips", versionTips);
					}
					else{
						bundle.putString("versionTips", versionTipsEn);
					}

					bundle.putString("updateUrl", updateUrl);
					bundle.putString("gatewayServerFirmwarever", gatewayServerFirmwarever);
					bundle.putString("gatewayCurFirmwareVer", gatewayCurFirmwareVer);
					bundle.putInt("buildServer", buildServerVer);
					bundle.putInt("buildGateway", buildGatewayVer);

					intent.putExtras(bundle);
					startActivity(intent);
				}
				else{
					SystemUtil.toast(this, getString(R.string.gateway_lastver), Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the dialog's confirm code triggers an action; cancelling or backing out returns
		// another code and no request is sent.
		if (resultCode == DelDialog.RESULTCODE) {
			switch (requestCode) {
				case 1://恢复出厂设置
					loadDialog.setText(getString(R.string.restore_factory_setting_ing));
					loadDialog.show();
					// The loader is shown before the request, and both callbacks dismiss it first
					// so it never outlives the reply.
					GatewaySettingsManger.getInstance().restoreToFactory(new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable e, String msg) {
							loadDialog.dismiss();
							SystemUtil.toast(GatewaySystemSettingActivity.this, getString(R.string.restore_factory_setting_fail),
									Toast.LENGTH_SHORT);
						}

						@Override
						public void onSuccess(int code, String msg) {
							loadDialog.dismiss();
							try {
								JSONObject jo = new JSONObject(msg);
								if (jo.getBoolean("result")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											SharedPreferences.Editor editor = gatewayLoginPreferences.edit();
											// Clears the saved password for this gateway's address
											// so a later login does not reuse the old one after
											// the reset.
											editor.putString("gateway_login_password" + mDevice.getAddr(), "");//恢复出厂将当前网关对应密码清空
											editor.commit();

											SystemUtil.toast(GatewaySystemSettingActivity.this, getString(R.string.restore_factory_setting_success),
													Toast.LENGTH_SHORT);
											// The screen closes only after a true result; a false
											// result shows the server's "err" text and stays open.
											finish();
										}
									});
								}
								else{
									SystemUtil.toast(GatewaySystemSettingActivity.this, jo.getString("err"),Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								SystemUtil.toast(GatewaySystemSettingActivity.this, getString(R.string.restore_factory_setting_fail),
										Toast.LENGTH_SHORT);
							}
						}
					});
					break;
				case 2:
					loadDialog.setText(getString(R.string.restart_gateway_remind_ing));
					loadDialog.show();
					// Follows the same pattern as restore: show the loader, dismiss it in both
					// callbacks, and finish on a true result.
					GatewaySettingsManger.getInstance().reboot(new AsyncHttpResponseHandler(){//系统重启

						@Override
						public void onFailure(Throwable e, String msg) {
							loadDialog.dismiss();
							SystemUtil.toast(GatewaySystemSettingActivity.this, getString(R.string.restart_gateway_fail),
									Toast.LENGTH_SHORT);
						}

						@Override
						public void onSuccess(int code, String msg) {
							loadDialog.dismiss();
							try {
								JSONObject jo = new JSONObject(msg);
								if (jo.getBoolean("result")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											SystemUtil.toast(GatewaySystemSettingActivity.this, getString(R.string.restart_gateway_success),
													Toast.LENGTH_SHORT);
											finish();
										}
									});
								}
								else{
									SystemUtil.toast(GatewaySystemSettingActivity.this, jo.getString("err"),Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								SystemUtil.toast(GatewaySystemSettingActivity.this, getString(R.string.restart_gateway_fail),
										Toast.LENGTH_SHORT);
							}
						}

					});

					break;
				default:
					break;
			}

		}
	}


	/**
	 * Only logs the checked state; the auto-update flag read in initData is not applied to the
	 * switch.
	 */
	private class SwitchListener implements Switch.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(Switch view, boolean isChecked) {
			GLog.i(TAG, "-----isChecked="+isChecked);

		}
	}

	/**
	 * Opens DelDialog with the tip and OK/Cancel labels; the requestCode comes back to
	 * onActivityResult to choose restore or reboot.
	 */
	private void remindDialog(String tips,int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip", tips);
		bundle.putString("sureText", this.getResources().getString(R.string.ok));
		bundle.putString("cancleText", this.getResources().getString(R.string.cancle));
		Intent intent = new Intent(this, DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * This overload passes the device RoomManager finds by mDevice's address, not mDevice itself,
	 * so the sub-screen gets the manager's current record.
	 */
	private void startActivity(Class<?> cls) {
		Intent intent = new Intent(this,cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("DeviceData", RoomManager.getInstance(GatewaySystemSettingActivity.this).searchDevice(mDevice.getAddr()));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



}
