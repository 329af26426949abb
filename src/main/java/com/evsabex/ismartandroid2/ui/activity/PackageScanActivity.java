/*
 * Lets the user scan a package QR code, then replaces the whole local device setup with the device
 * list the remote service returns for that package. The scan result gives a package id and
 * password. requestMessage encrypts the password and sends the request. Its onSuccess callback
 * clears devices, room gateway bindings, the gateway, the actions of two named scenes and all
 * cameras, then adds the listed devices one by one. After each asynchronous manager call it blocks
 * on the activity's monitor until the matching DataModifyHandler calls notify. addDeviceHandler
 * also runs per-type follow-up work for each device added.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.CameraManager;
import com.evsabex.ismartandroid2.model.CameraModel;
import com.evsabex.ismartandroid2.ui.settings.MipcaActivityCapture;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageScanActivity extends Activity implements
		View.OnClickListener {
	protected static final String TAG = null;
	/**
	 * Request code for the scanner, but onActivityResult routes on resultCode alone, so this value
	 * is not checked there.
	 */
	private static int SCAN_PACKAGE_CODE = 0xFF;
	/**
	 * pkgID and pkgPWD are filled from the scanned JSON just before requestMessage reads them.
	 */
	private String pkgID;
	private String pkgPWD;
	/**
	 * Rooms loaded once in onCreate; the same list is reset to box id 0 before the reload and
	 * rebound when a gateway is added.
	 */
	private List<Room> rooms;
	private iSmartApplication isapp;
	private ProgressDialog progressDialog;

	/**
	 * Completion callback for each addDevice call made from addDevices. Every path, including the
	 * error path, calls notify so the wait in the onSuccess loop can continue. On error it returns
	 * before any follow-up work.
	 */
	private DataModifyHandler<Device> addDeviceHandler = new DataModifyHandler<Device>() {
		public void onResult(Device obj, java.lang.Exception e) {
			if (e != null) {
				synchronized (PackageScanActivity.this) {
					PackageScanActivity.this.notify();
				}
				return;
			}
			GLog.i(TAG, "add device:" + obj.getId());
			synchronized (PackageScanActivity.this) {
				// Device type 0 is handled as a gateway: its address is registered with the
				// network connector and its id becomes every room's box id.
				if (obj.getDevicetype() == 0) {
					addGateBindding(obj.getAddr());
					BindGateToAllRooms(obj.getId());
				} else {			
					// Cameras are registered with default login credentials, and the reserve text
					// is the string resource named after the rctype.
					if ("CAMERA".equals(obj.getRctype())) {
						CameraModel model = new CameraModel();
						model.setCameraID(obj.getAddr());
						model.setLoginName("admin");
						model.setLoginPwd("admin");
						model.setReserve(SystemUtil.getStringByName(isapp,
								obj.getRctype()));
						CameraManager.getInstance().addCamera(model);
					} else if(obj.getRctype().equals("RGBLIGHT")){ //添加RGBW联动默认动作
						Scene out = SceneManager.getInstance(isapp).getSceneByName("ixdelor_out");
						if(out != null){
							SceneAction model = new SceneAction();
							model.setDevMac(obj.getAddr());
							model.setActionId(2);
							model.setData("");
							model.setActionName(PackageScanActivity.this.getString(R.string.close));
							model.setCmd(2);
							model.setDevId(obj.getId());
							model.setDevType(obj.getDevicetype());
							model.setDevVer(obj.getVer());
							out.addAction(isapp, model, null);
						}
						Scene home = SceneManager.getInstance(isapp).getSceneByName("ixdelor_home");
						if(home != null){
							SceneAction model_two = new SceneAction();
							model_two.setDevMac(obj.getAddr());
							model_two.setActionId(1);
							model_two.setData("");
							model_two.setActionName(PackageScanActivity.this.getString(R.string.open));
							model_two.setCmd(1);
							model_two.setDevId(obj.getId());
							model_two.setDevType(obj.getDevicetype());
							model_two.setDevVer(obj.getVer());
							home.addAction(isapp, model_two, null);
						}
					} else if (obj.getRctype().equals("IRMOTE_V2")) { //添加红外遥控设备
						// An IR remote adds two fixed virtual devices to the current room. Their
						// addDevice calls pass a null handler, so the loop does not wait on them.
						Device deviceModel1 = new Device();
						// 默认添加TV，KT
						deviceModel1.setName(SystemUtil.getStringByName(isapp,
								"KT"));
						deviceModel1.setDevicetype(61984);
						deviceModel1.setRctype("KT");
						deviceModel1.setVer(0);
						deviceModel1.setAddr("IR-KT-1");
						deviceModel1.setSystemid("0");
						deviceModel1.setVisible(1);		
						deviceModel1.setOrders(0);
						isapp.getCurrentRoom().addDevice(isapp, deviceModel1, null);

						Device deviceModel2 = new Device();
						deviceModel2.setName(SystemUtil.getStringByName(isapp,
								"TV"));
						deviceModel2.setDevicetype(61728);
						deviceModel2.setRctype("TV");
						deviceModel2.setVer(0);
						deviceModel2.setAddr("IR-TV-1");
						deviceModel2.setSystemid("0");
						deviceModel2.setVisible(1);		
						deviceModel2.setOrders(0);
						isapp.getCurrentRoom().addDevice(isapp, deviceModel2, null);
					}			
				}
				// notify runs only after the follow-up work, so the next device is added only once
				// this one's extras are in place.
				PackageScanActivity.this.notify();
			}
		};
	};

	/**
	 * Releases the wait that follows deleteAllDevice whether or not the delete failed, because the
	 * exception is ignored.
	 */
	private DataModifyHandler<List<Device>> deleteDeviceHandler = new DataModifyHandler<List<Device>>() {
		public void onResult(List<Device> obj, java.lang.Exception e) {
			synchronized (PackageScanActivity.this) {
				PackageScanActivity.this.notify();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_scan);
		isapp = (iSmartApplication) getApplicationContext();
		TextView button = (TextView) findViewById(R.id.btn_scan);
		button.setOnClickListener(this);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		rooms = new ArrayList<Room>();
		rooms = RoomManager.getInstance(this).getRooms();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		case R.id.btn_scan:
			// If any device already exists, the user first confirms through DelDialog. Its
			// RESULTCODE comes back to onActivityResult, which then opens the scanner. With no
			// devices, the scanner opens directly.
			if (RoomManager.getInstance(this).getDeviceCount() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("replaceTip", getResources()
						.getString(R.string.ensure_load_package));
				bundle.putString("sureText", getResources()
						.getString(R.string.ok));
				Intent intent = new Intent(PackageScanActivity.this, DelDialog.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, DelDialog.RESULTCODE);
			} else {
				Intent intent = new Intent(this, MipcaActivityCapture.class);
				intent.putExtra("type", "package");
				startActivityForResult(intent, SCAN_PACKAGE_CODE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK carries the scanner's JSON. DelDialog.RESULTCODE means the user confirmed the
		// replacement. Any other result is ignored.
		if (resultCode == Activity.RESULT_OK) {
			JSONObject obj;
			try {
				// Expects a "result" extra holding JSON with "pkgid" and "pwd". A missing key
				// throws JSONException, which shows the scan-again toast instead of sending a
				// request.
				obj = new JSONObject(data.getExtras().get("result").toString());
				pkgID = obj.getString("pkgid");
				pkgPWD = obj.getString("pwd");
				requestMessage();
				Log.v("LZP", "pkgid:" + pkgID);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(PackageScanActivity.this, R.string.please_scan_right_code, Toast.LENGTH_SHORT).show();
			}
		} else if(resultCode == DelDialog.RESULTCODE){
			Intent intent = new Intent(this, MipcaActivityCapture.class);
			intent.putExtra("type", "package");
			startActivityForResult(intent, SCAN_PACKAGE_CODE);
		}
	}

	private void requestMessage() {
		// Indeterminate, non-cancelable dialog that both response callbacks dismiss.
		progressDialog  = ProgressDialog.show(this,   
                PackageScanActivity.this.getResources().getString(R.string.being_loaded),   
                PackageScanActivity.this.getResources().getString(R.string.please_wait),   
                true, false);  
		String encodePwd = pkgPWD;
		// If encryption throws, the unencrypted password is sent instead.
		try {
			encodePwd = ConvertUtils.enCrypt(pkgPWD);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		RemoteUserService.requestPackageInfo(pkgID,encodePwd,isapp.getIsmartuser().getUserName(),new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, String content) {
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// Only status 200 is processed. Other codes dismiss the dialog and show nothing.
				if (statusCode == 200) {
					JSONObject obj;
					try {
						obj = new JSONObject(content);
						// A false "result" carries an "errno" that showErrInfo maps to a message.
						boolean resultflag = obj.getBoolean("result");
						// 请求成功
						if (resultflag) {
							JSONArray arr = obj.getJSONArray("value");
							GLog.v("LZP", arr.toString());
							// deleteAllDevice is called inside the same synchronized block as
							// wait. A handler on another thread cannot enter its synchronized
							// notify until wait releases the lock, so the notify cannot be lost.
							synchronized (PackageScanActivity.this) {
								RoomManager.getInstance(isapp).deleteAllDevice(deleteDeviceHandler);
		 						PackageScanActivity.this.wait();
							}
							GLog.v("LZP", "删除设备成功");
							// Clears each room's gateway binding. A gateway in the new package
							// rebinds the rooms through BindGateToAllRooms.
							for (Room room : rooms) {
								room.setBoxId(0);
								room.update(isapp, null);
							}
							// 删除网关
							NetworkServiceConnector.getInstance().clearGateway();
							Scene out = SceneManager.getInstance(isapp).getSceneByName("ixdelor_out");
							if(out != null){
								out.removeAllAction(isapp, null);
							}
							Scene home = SceneManager.getInstance(isapp).getSceneByName("ixdelor_home");
							if(home != null){
								home.removeAllAction(isapp, null);
							}
							
							CameraManager.getInstance().deleteAllCamera();
							//添加设备
							JSONObject device;
							// Entries whose "ad" address already exists are skipped. Each
							// remaining entry is added and the loop blocks until addDeviceHandler
							// notifies, so devices are added strictly in array order.
							for (int i = 0; i < arr.length(); i++) {
								device = arr.getJSONObject(i);
								if (RoomManager.getInstance(PackageScanActivity.this).searchDevice(device.getString("ad")) != null) {
									continue;
								}
								synchronized (PackageScanActivity.this) {
									addDevices(device);
			 						PackageScanActivity.this.wait();
								}
							}
							SystemUtil.toast(PackageScanActivity.this, R.string.data_reload_success, Toast.LENGTH_SHORT);
							// CLEAR_TOP brings back MainActivity and drops the activities above it
							// so it shows the reloaded data.
							Intent it = new Intent(PackageScanActivity.this, MainActivity.class);
							   it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
							   startActivity(it);
						} else {
							// 业务错误码，见 showErrInfo
							int id = obj.getInt("errno");
							int tempId = showErrInfo(id);
							SystemUtil.toast(PackageScanActivity.this, tempId, Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						GLog.v("LZP", e.toString());
						SystemUtil.toast(PackageScanActivity.this, R.string.data_error, Toast.LENGTH_SHORT);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				SystemUtil.toast(PackageScanActivity.this, R.string.request_failed, Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * Builds one device from a package entry. Its name is the localized type name plus (count of
	 * same-type devices in the current room + 1). For example, two existing devices of that type
	 * give suffix 3 and orders 3. Type and version come from DeviceType using "tp" and "ver".
	 */
	private void addDevices(JSONObject obj) throws JSONException {
		GLog.v("LZP", obj.toString());
		int ver;
		String type,mac;
		type = obj.getString("tp");
		int size= isapp.getCurrentRoom().getDeviceByType(this,type).size() + 1;
		mac = obj.getString("ad");
			if(RoomManager.getInstance(this).searchDevice(mac) == null){
				Device deviceModel = new Device();
				deviceModel.setName(SystemUtil.getStringByName(isapp, type) + size);
				deviceModel.setDevicetype(DeviceType.getDeviceType(type));
				deviceModel.setRctype(type);
				ver = DeviceType.getDeviceVersion(type,obj.getInt("ver"));
				deviceModel.setVer(ver);
				deviceModel.setAddr(mac);
				deviceModel.setSystemid("0");
				deviceModel.setVisible(1);		
				deviceModel.setOrders(size);
				isapp.getCurrentRoom().addDevice(isapp, deviceModel, addDeviceHandler);
			}
	}

	private void addGateBindding(String gateaddr) {
		NetworkServiceConnector.getInstance().addGateway(gateaddr);
	}

	/**
	 * Stores the gateway id as the box id of every room loaded in onCreate and persists each room
	 * without a callback.
	 */
	private void BindGateToAllRooms(int gatewayId) {
		Room room;
		for (int i = 0; i < rooms.size(); i++) {
			room = rooms.get(i);
			room.setBoxId(gatewayId);
			room.update(isapp, null);
		}
	}
	
	/**
	 * Maps the service's error codes to messages. Unknown codes fall back to package_not_exist.
	 */
	private int showErrInfo(int id){
		int returnId;
		switch (id) {
		case 100001:
			returnId = R.string.package_not_exist;
			break;
		case 100002:
			returnId = R.string.package_pwd_wrong;
			break;
		case 100003:
			returnId = R.string.package_set_failed;
			break;
		case 100004:
			returnId = R.string.package_not_login;
			break;
		default:
			returnId = R.string.package_not_exist;
			break;
		}
		return returnId;
	}
}
