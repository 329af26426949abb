/*
 * Lets a signed-in user push the local configuration to the server or pull the server's
 * configuration into the local database, showing progress and outcome on one screen. Each sync
 * button first opens DelDialog with its own request code, and onActivityResult starts the matching
 * transfer only when the dialog returns DelDialog.RESULTCODE. Both transfers check isapp's user
 * first; if there is none, they open the login prompt instead. changeState disables both sync
 * buttons while a transfer runs, and changeSuccessState or changeErrorState enables them again and
 * shows the outcome. The startNow intent extra makes the screen start one upload without a button
 * press.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.DataSync;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.ISmartManager;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;

import java.io.IOException;

public class SyncActivity extends Activity implements View.OnClickListener {
	private iSmartApplication isapp;
	private ImageView synState;
	private TextView synStateHint;
	private ProgressBar updateprogress;
	private SysData sysData;
	private Button shareBtn, sysCloudBtn, sysLocalBtn;
	/**
	 * Read from the "startNow" intent extra; when true, onResume starts an upload once and then
	 * clears it.
	 */
	private boolean startNow = false;
	/**
	 * Request codes for the confirmation dialog, so onActivityResult can tell an upload
	 * confirmation (CLOUD_CODE) from a download confirmation (LOCAL_CODE).
	 */
	private static int LOCAL_CODE=3;
	private static int CLOUD_CODE=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sync_layout);
		isapp = (iSmartApplication) getApplication();
		sysData = new SysData(this);
		// Defaults to false when the extra is absent, so a plain launch waits for a button press.
		startNow = getIntent().getBooleanExtra("startNow", false);
		initView();
	}

	private void initView() {
		ImageButton mButtonBack = (ImageButton) findViewById(R.id.backBtn);
		mButtonBack.setOnClickListener(this);
		synState = (ImageView) findViewById(R.id.synState);
		synStateHint = (TextView) findViewById(R.id.sysStateHint);
		updateprogress = (ProgressBar) findViewById(R.id.upload_progress);
		shareBtn = (Button) findViewById(R.id.shareBtn);
		sysCloudBtn = (Button) findViewById(R.id.sysCloudBtn);
		sysLocalBtn = (Button) findViewById(R.id.sysLocalBtn);
		sysLocalBtn.setOnClickListener(this);
		sysCloudBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
	};

	@Override
	public void onClick(View v) {
		// Each sync button only asks for confirmation here; the transfer itself starts in
		// onActivityResult once the dialog is confirmed.
		switch (v.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		case R.id.shareBtn:
			gotoActivity(SharedAccountActivity.class);
			break;
		case R.id.sysCloudBtn:
			tipUserWhetherSyncData(getResources().getString(R.string.sync_data_to_cloud), 
					getResources().getString(R.string.ok), CLOUD_CODE);
			break;
		case R.id.sysLocalBtn:
			tipUserWhetherSyncData(getResources().getString(R.string.sync_data_to_local), 
					getResources().getString(R.string.ok), LOCAL_CODE);
			break;
		}
	}

	public void onResume() {
		super.onResume();
		// This runs on the first resume only; the flag is cleared so returning from another
		// screen does not start another upload.
		if (startNow) {
			startNow = false;
			syncCloudConfiguration();
		}
	}

	/**
	 * Every branch requires the dialog to return DelDialog.RESULTCODE, so any other result does
	 * nothing. The request code says which dialog it was: DelDialog.RESULTCODE is the login prompt
	 * and opens LoginActivity, CLOUD_CODE starts an upload and LOCAL_CODE starts a download.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DelDialog.RESULTCODE
				&& resultCode == DelDialog.RESULTCODE)
			gotoActivity(LoginActivity.class);
		
		if (requestCode == CLOUD_CODE && resultCode == DelDialog.RESULTCODE) { 
			syncCloudConfiguration();
		}
		if (requestCode == LOCAL_CODE && resultCode == DelDialog.RESULTCODE){
			downloadConfiguuration();
		}
	}

	/**
	 * 用户未登录
	 */
	private void userNoLogin(){
		// Clearing the stored user means later sync attempts also find no user and come back to
		// this prompt.
		isapp.setIsmartuser(null);
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip",
				getResources().getString(R.string.login_no_title));
		bundle.putString("sureText", getResources()
				.getString(R.string.login_go));
		Intent intent = new Intent(this, DelDialog.class);
		intent.putExtras(bundle);
		// The request code is DelDialog.RESULTCODE, which onActivityResult maps to opening
		// LoginActivity when the prompt is confirmed.
		startActivityForResult(intent,
				DelDialog.RESULTCODE);
	}
	
	/**
	 * 将本地数据上传到服务器
	 */
	private void syncCloudConfiguration() {

		// With no logged-in user the UI is left unchanged and only the login prompt is shown.
		if (isapp.getIsmartuser() == null) {
			userNoLogin();
		} else {
			// The busy state is set before the worker thread starts, so both buttons are already
			// disabled when any response arrives.
			changeState();
			// Building the local JSON and issuing the upload both run off the UI thread.
			new Thread(new UpLoadLocalData()).start();
		}
	}

	/**
	 * 将服务器上的配置下载到本地
	 */
	private void downloadConfiguuration() {

		if (isapp.getIsmartuser() == null) {
			userNoLogin();
		} else {
			changeState();
			RemoteUserService
					.DownloadUserConfiguration(new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(Throwable error, String content) {
							changeErrorState(error);
						};

						@Override
						public void onSuccess(int statusCode, String content) {
							// Only statuses 200, 401 and 403 are handled; any other status falls
							// through with no action.
							switch (statusCode) {
							case 200:
								try {
									// 解析Json对象
									GLog.v("LZP",
											"Start explain Json:"
													+ System.currentTimeMillis());
									// Expected body: a boolean "result"; when it is true, "value"
									// holds ClientVersion and Configuration, and Configuration is
									// itself a JSON string that is parsed a second time below.
									JSONObject value = com.alibaba.fastjson.JSONObject
											.parseObject(content);
									boolean resultflag = value
											.getBoolean("result");
									if (resultflag) {
										JSONObject returnval = value
												.getJSONObject("value");
										int versionCode = returnval
												.getInteger("ClientVersion");
										String data = returnval
												.getString("Configuration");
										JSONObject jsonObj = JSONObject
												.parseObject(data);
										// The database write runs on its own thread, and
										// UpdataDataDase moves back to the UI thread only to
										// report the result.
										new Thread(new UpdataDataDase(jsonObj,
												versionCode,
												getApplicationContext()))
												.start();
									} else {
										int errorNumber = value
												.getIntValue("errno");
										// errno 100004 also opens the login prompt, as a 401 does;
										// the error state is shown in either case.
										if (errorNumber == 100004) {
											userNoLogin();
										}
										changeErrorState(null);
									}

								} catch (JSONException e) {
									changeErrorState(e);
									e.printStackTrace();
								}
								break;
							case 401:
								isapp.setIsmartuser(null);
								userNoLogin();
								break;
							case 403:
								GLog.d("syncCloudConfiguration",
										"403 Forbidden");
								break;
							}
						}
					});
		}
	}

	/**
	 * 更新本地数据库
	 */
	private class UpdataDataDase implements Runnable {
		private JSONObject jsonObject;
		private Context mContext;
		/**
		 * The server's ClientVersion, passed to updateDataBase together with the parsed
		 * configuration.
		 */
		private int ver;

		public UpdataDataDase(JSONObject jsonObject, int ver, Context mContext) {
			this.jsonObject = jsonObject;
			this.mContext = mContext;
			this.ver = ver;
		}

		@Override
		public void run() {
			try {
				// Any failure shows the error state and returns, so the gateway reload and the
				// broadcast below run only after the update succeeds.
				sysData.updateDataBase(jsonObject, ver);
			} catch (Exception e) {
				changeErrorState(e);
				return;
			}
			// Runs on the worker thread after the database write and before the UI is told.
			ISmartManager.loadGateway(mContext);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Sending the broadcast, flagging room fragments as modified and calling
					// changeSuccessState all happen on the UI thread, because changeSuccessState
					// touches views directly.
					Intent it = new Intent("com.ixdelor.ui.scenechange");
					mContext.sendBroadcast(it);
					isapp.setRoomFragmentsModify(true);
					changeSuccessState();
				}
			});
		}
	}

	/**
	 * 上传本地最新数据到服务器
	 */
	private class UpLoadLocalData implements Runnable {
		@Override
		public void run() {
			try {
				// The local configuration goes up as JSON, and DataSync.ver is sent along with it
				// as a string.
				RemoteUserService.UploadUserConfiguration(
						sysData.getJSONData(), DataSync.ver + "",
						new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(Throwable error,
									String content) {
								GLog.d("sky", "cloud data error onFailure");
								changeErrorState(error);
							}

							@Override
							public void onSuccess(int statusCode, String content) {
								switch (statusCode) {
								case 200:
									try {
										JSONObject jo = JSONObject.parseObject(content);
										boolean resultflag = jo
												.getBoolean("result");
										if (resultflag) {
											// On a successful upload, localDataChanged in the
											// CONFIG preferences is cleared here and again inside
											// changeSuccessState.
											SharedPreferences preferences = getSharedPreferences(
													"CONFIG", MODE_PRIVATE);
											preferences.edit()
													.putBoolean(
															"localDataChanged",
															false).commit();
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													changeSuccessState();
												}
											});
										} else {
											int errorNumber = jo.getIntValue("errno");
											// errno 100004 opens the login prompt, as a 401 does;
											// the error state is shown in either case.
											if (errorNumber == 100004) {
												userNoLogin();
											}
											changeErrorState(null);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										changeErrorState(e);
									}
									break;
								case 401:
									isapp.setIsmartuser(null);
									userNoLogin();
									break;
								case 403:
									GLog.d("syncCloudConfiguration",
											"403 Forbidden");
									break;
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				changeErrorState(e);
			}
		}
	}

	/**
	 * Busy state: disables both sync buttons so a second transfer cannot start, hides the status
	 * image behind the progress bar and shows the in-progress hint. It touches views directly, so
	 * it must run on the UI thread.
	 */
	private void changeState() {
		sysCloudBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		sysLocalBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		sysLocalBtn.setClickable(false);
		sysCloudBtn.setClickable(false);
		synState.setVisibility(View.INVISIBLE);
		updateprogress.setVisibility(View.VISIBLE);
		synStateHint.setText(getResources().getString(R.string.sync_now));
		synStateHint.setTextColor(getResources().getColor(R.color.sync_now));
		synStateHint.setVisibility(View.VISIBLE);
	}

	/**
	 * Re-enables both buttons, swaps the progress bar for the finished image and clears
	 * localDataChanged. It touches views directly, so both transfer paths post it through
	 * runOnUiThread.
	 */
	private void changeSuccessState() {
		sysCloudBtn.setClickable(true);
		sysLocalBtn.setClickable(true);
		synStateHint.setVisibility(View.INVISIBLE);
		sysCloudBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
		sysLocalBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
		synState.setBackgroundResource(R.drawable.zq_setting_cloud_motion7);
		synState.setVisibility(View.VISIBLE);
		updateprogress.setVisibility(View.INVISIBLE);
		SharedPreferences preferences = getSharedPreferences("CONFIG",
				MODE_PRIVATE);
		preferences.edit().putBoolean("localDataChanged", false).commit();
		Toast.makeText(getApplicationContext(), R.string.sync_success,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Can be called from any thread because all view work is posted with runOnUiThread. With a
	 * null cause only the visuals change; otherwise a toast picks its wording by type, e.g. an
	 * IOException shows network_error and a JSONException shows json_error.
	 */
	private void changeErrorState(final Throwable e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sysCloudBtn.setClickable(true);
				sysLocalBtn.setClickable(true);
				sysCloudBtn
						.setBackgroundResource(R.drawable.zq_public_green_btn);
				sysLocalBtn
						.setBackgroundResource(R.drawable.zq_public_green_btn);
				synStateHint.setText(R.string.sync_error);
				synStateHint.setTextColor(getResources().getColor(
						R.color.sync_error));
				updateprogress.setVisibility(View.INVISIBLE);
				synState.setBackgroundResource(R.drawable.zq_setting_cloud_erro);
				synState.setVisibility(View.VISIBLE);
				if (e != null) {
					if (e instanceof IOException) {
						Toast.makeText(getApplicationContext(),
								R.string.network_error, Toast.LENGTH_LONG)
								.show();
					} else if (e instanceof JSONException) {
						Toast.makeText(getApplicationContext(),
								R.string.json_error, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.sync_error, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * 跳转页面
	 * 
	 * @param cls
	 */
	private void gotoActivity(Class<?> cls) {
		Intent mainIntent = new Intent(SyncActivity.this, cls);
		SyncActivity.this.startActivity(mainIntent);
	}
	
	/**
	 * The dialog gets its prompt text and confirm label as extras, and request_code comes back in
	 * onActivityResult to choose between upload and download.
	 */
	private void tipUserWhetherSyncData(String replaceTip,String sureText,int request_code) {
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip",replaceTip);
		bundle.putString("sureText", sureText);
		Intent intent = new Intent(this, DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent,request_code);
	}
}
