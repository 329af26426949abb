/*
 * Collects a camera's UID, login name, nickname and password, checks them, and registers the
 * camera with CameraManager and then as a Device in the current room. For the "DOORBELL" type it
 * hides the extra rows and sends only the UID, packed into a JSON barcode string, to
 * AddProductDeviceActivity. The "from" extra of the launching intent decides in onStart whether
 * the UID, and for a network scan the user name, is prefilled and locked. On submit, checkData
 * copies the fields into UID, name, nickName and pwd. submit then posts run to handler, so the
 * camera add and the result toast happen on the activity's thread. run adds the camera only while
 * flag is true, which holds between onStart and onPause.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.CameraManager;
import com.evsabex.ismartandroid2.model.CameraModel;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;

import java.util.List;

public class AddCameraDevicesActivity extends Activity implements View.OnClickListener{
	
	private EditText ViewUID;
	private EditText ViewName;
	private EditText ViewNickName;
	private EditText ViewPWD;
	private iSmartApplication isapp;
	/**
	 * Filled by checkData (UID also by the doorbell branch of onClick) and read later by run, so
	 * they hold the values from the last submit.
	 */
	String UID;
	String name;
	String nickName;
	String pwd;
	/**
	 * Set true in onStart and false in onPause; run does nothing while it is false.
	 */
	private boolean flag = false;
	Context context ;
	/**
	 * Taken from the "type" intent extra; only the value "DOORBELL" changes the layout and the
	 * submit path.
	 */
	private String devicesType = "";
	
	/**
	 * Values of the "from" intent extra read in onStart; a missing extra counts as FROM_OTHER,
	 * which matches no case, so nothing is prefilled.
	 */
	public static final int FROM_QR_CODE=1;
	public static final int FROM_NET_SCAN=2;
	public static final int FROM_OTHER=3;
	
	/**
	 * Codes placed in Message.what and switched on by handler to pick the toast.
	 */
	public static final int SUCCESS=1;
	public static final int FAILED=2;
	public static final int EXISTS=3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.add_camera_devices);		
		devicesType = getIntent().getStringExtra("type");
		isapp= (iSmartApplication) getApplication();
		context = this;
		ViewUID = (EditText) findViewById(R.id.add_camera_id);
		ViewName = (EditText) findViewById(R.id.add_camera_name);
		ViewNickName = (EditText) findViewById(R.id.add_camera_nickname);		
		// Caps the nickname input with NameLengthFilter, given 24 as its limit.
		InputFilter[] filters = {new AddIRDeviceActivity.NameLengthFilter(24)};
		ViewNickName.setFilters(filters);	
		ViewPWD = (EditText) findViewById(R.id.add_camera_pwd);
		Button submit = (Button) findViewById(R.id.add_camera_submit);		
		
		submit.setOnClickListener(this);
		ImageButton back=(ImageButton) findViewById(R.id.backBtn);
		back.setOnClickListener(this);
		
		// A doorbell needs only its address, so the nickname, user name and password rows are
		// hidden; onClick never calls checkData for this type.
		if("DOORBELL".equals(devicesType)){
			((TextView) findViewById(R.id.title)).setText(getString(R.string.add_doorbell_device));
			((LinearLayout)findViewById(R.id.nick_layout)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.UserName_layout)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.Pwd_layout)).setVisibility(View.GONE);
			ViewUID.setHint("");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		flag = true;
		// Any exception while prefilling is only logged, and the screen stays open with the fields
		// as they were.
		try{
		switch(getIntent().getIntExtra("from", FROM_OTHER)){
		case FROM_QR_CODE:
			ViewUID.setEnabled(false);
			if (!getIntent().getStringExtra("barcode").equals(null) || !getIntent().getStringExtra("barcode").equals("")) {
				// Dashes are stripped from the scanned code, so "AB-CD" becomes "ABCD"; the field
				// was disabled above, so the scanned UID can't be edited.
				ViewUID.setText(getIntent().getStringExtra("barcode").replace("-", ""));
			}
			break;
		case FROM_NET_SCAN:
			ViewUID.setEnabled(false);
			// A network scan prefills the UID and user name; the nickname and password are left
			// for the user.
			if (!getIntent().getStringExtra("CameraId").equals(null) ||
					!getIntent().getStringExtra("CameraId").equals("")) {
				ViewUID.setText(getIntent().getStringExtra("CameraId"));
			}
			if (!getIntent().getStringExtra("CameraUser").equals(null) || 
					!getIntent().getStringExtra("CameraUser").equals("")) {
				ViewName.setText(getIntent().getStringExtra("CameraUser"));
			}
			break;
		}
		}catch (Exception e){
			GLog.v("LZP",e.toString());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		flag = false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn:
			finish();
			break;
		case R.id.add_camera_submit:
			if("DOORBELL".equals(devicesType)){
				UID = ViewUID.getText().toString();
				if(!UID.equals(null) && !UID.equals("")){
					 // Wraps the UID in a JSON object with keys org, tp, ad and ver (ver is the
					 // string "1") and passes it as the "barcode" extra, with "deviceType" set to
					 // "DOORBELL".
					 Intent intent=new Intent();
					 JSONObject jsonObject = new JSONObject();
					 jsonObject.put("org", "ismart");
					 jsonObject.put("tp", "DOORBELL");
					 jsonObject.put("ad", UID);
					 jsonObject.put("ver", String.valueOf(1));
					 intent.putExtra("barcode", jsonObject.toJSONString());
					 intent.putExtra("deviceType", "DOORBELL");
					 intent.setClass(this, AddProductDeviceActivity.class);
					 startActivity(intent);
				}else{
					SystemUtil.toast(AddCameraDevicesActivity.this, R.string.zq_add_doorbell_id_not_null, Toast.LENGTH_SHORT);
				}
			}else{
				if(checkData()){
					submit();
				}
			}
			break;
		}
	}
	
	/**
	 * Returns true only when every check passes, in this order: Constant.checkDeviceName on the
	 * nickname, UID present, UID exactly 20 characters, UID not already a device, then name,
	 * nickname and password present, nickname unused, and no CAMERA device yet in the current
	 * room. Each failure shows its own toast, except the first, which returns false without one
	 * here.
	 */
	private boolean checkData(){
		UID = ViewUID.getText().toString();
		name = ViewName.getText().toString();
		nickName = ViewNickName.getText().toString();
		pwd = ViewPWD.getText().toString();
		boolean isAdd = false;
		
    	 if(!Constant.checkDeviceName(isapp, nickName)){				 
				return isAdd;
    	 }
    	 
		if(UID.equals(null) || UID.equals("")){
			SystemUtil.toast(AddCameraDevicesActivity.this, R.string.zq_add_camera_id_not_null, Toast.LENGTH_SHORT);
		}else if(UID.length() != 20){
			SystemUtil.toast(AddCameraDevicesActivity.this, R.string.invided_uid, Toast.LENGTH_SHORT);
		}else{
			Device device = RoomManager.getInstance(this).searchDevice(UID);
			if(device!=null){
				SystemUtil.toast(AddCameraDevicesActivity.this, R.string.zq_exits_device, Toast.LENGTH_SHORT);
			}else if(name.equals(null) || name.equals("")){
				SystemUtil.toast(AddCameraDevicesActivity.this, R.string.zq_add_camera_name_not_null, Toast.LENGTH_SHORT);
			}else if(nickName.equals(null) || nickName.equals("")){
				SystemUtil.toast(AddCameraDevicesActivity.this, R.string.zq_add_camera_nick_name_not_null, Toast.LENGTH_SHORT);
			}else if(pwd.equals(null) || pwd.equals("")){
				SystemUtil.toast(AddCameraDevicesActivity.this, R.string.zq_add_camera_pwd_not_null, Toast.LENGTH_SHORT);
			}else{
				if (!RoomManager.getInstance(AddCameraDevicesActivity.this).checkDeviceName(nickName,0)) {
					SystemUtil.toast(AddCameraDevicesActivity.this, R.string.rename, Toast.LENGTH_SHORT);
					// A nickname already in use is cleared and focused, so the user can type a new
					// one.
					ViewNickName.setText("");
					ViewNickName.requestFocus();
				}else{
					// Only the current room is searched, so a single existing camera there blocks
					// any further add from this screen.
					List<Device> deviceList=isapp.getCurrentRoom().getDeviceByType(this, "CAMERA");
					if(deviceList.size()>0){
						SystemUtil.toast(AddCameraDevicesActivity.this, R.string.zq_add_camera_has_one_already, Toast.LENGTH_SHORT);
					}else{
						isAdd = true;
					}
				}
			}
		}
		return isAdd;
	}
	
	/**
	 * Runs when handler dispatches the post from submit. The camera is first registered with
	 * CameraManager; only if that returns true is a Device stored in the current room, otherwise
	 * FAILED is sent at once. The message is obtained beforehand so the asynchronous callback can
	 * set what and send it.
	 */
	Runnable run = new Runnable() {
		
		@Override
		public void run() {
			if(flag){
				final Message msg = handler.obtainMessage();
				CameraModel camera = new CameraModel();
				camera.setCameraID(UID);
				camera.setLoginName(name);
				camera.setLoginPwd(pwd);
				camera.setReserve(nickName);
				if(CameraManager.getInstance().addCamera(camera)){
					Device deviceModel = new Device();
					deviceModel.setName(nickName);
					// The room entry reuses the UID as its address, with version from
					// getDeviceVersion("CAMERA", 0), system id "0" and visible 0.
					deviceModel.setDevicetype(0xf730);
					deviceModel.setRctype("CAMERA");
					deviceModel.setVer(DeviceType.getDeviceVersion("CAMERA", 0));
					deviceModel.setAddr(UID);;
					deviceModel.setSystemid("0");
					deviceModel.setVisible(0);
					
					isapp.getCurrentRoom().addDevice(isapp, deviceModel, new DataModifyHandler<Device>() {
						@Override
						public void onResult(Device obj, Exception exception) {
							// An addDevice failure sends FAILED, so SUCCESS is sent only when the
							// device was stored without an exception.
							if (exception != null) {
								msg.what = FAILED;
								handler.sendMessage(msg);
								return;
							}
							msg.what = SUCCESS;
							handler.sendMessage(msg);
						}
					});
				}else{
					msg.what = FAILED;
					handler.sendMessage(msg);
				}
				
			}
		}
	};
	/**
	 * Built during activity construction without an explicit looper, so it is bound to that thread
	 * and handleMessage can start activities and show toasts there. On SUCCESS it opens
	 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above an existing
	 * MainActivity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Intent it;
			it = new Intent(AddCameraDevicesActivity.this,MainActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			switch(msg.what){
				case SUCCESS: 
					startActivity(it);
					SystemUtil.toast(AddCameraDevicesActivity.this, R.string.zq_add_camera_success, Toast.LENGTH_SHORT);
					break;
				case FAILED:
					SystemUtil.toast(AddCameraDevicesActivity.this, R.string.zq_add_camera_failed, Toast.LENGTH_SHORT);
					break;
				case EXISTS:
					SystemUtil.toast(AddCameraDevicesActivity.this, R.string.zq_add_camera_exists, Toast.LENGTH_SHORT);
					break;
			}
		};
	};
	
	/**
	 * The add is posted rather than called directly, so it runs on a later pass of the handler's
	 * message loop.
	 */
	private void submit(){
		handler.post(run);

	}

}
