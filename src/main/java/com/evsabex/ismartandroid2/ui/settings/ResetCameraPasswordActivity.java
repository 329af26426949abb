/*
 * Lets the user change a camera's login password. onCreate reads the camera id, user name, current
 * password and name from the launching intent. The submit button runs checkData, then submitData
 * passes the new and old passwords to the superclass's userSeeting. The outcome returns through
 * setSystemParamsResult, which posts the result code to mHandler. There the stored camera record
 * gets the new password and the activity finishes, either with result 1 after rebootCamera or with
 * result 2 carrying the new password as the "cameraPwd" extra.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.CameraManager;
import com.evsabex.ismartandroid2.model.CameraModel;
import com.evsabex.ismartandroid2.ui.activity.ResetCameraUserTimeActivity;

public class ResetCameraPasswordActivity extends ResetCameraUserTimeActivity implements View.OnClickListener {
	EditText oldPwd;
	EditText newPwd;
	EditText confirmPwd;
	public String pwd;
	public String username;
	public String cameraName;
	public String did;
	public int vendor;
	/**
	 * Field copies of the three inputs, filled by checkData so the handler can still read
	 * strnewPwd when the result arrives later.
	 */
	String strOldPwd;
	String strnewPwd;
	String strconfirmPwd;
	private Context context;
	ProgressDialog dialog;

	/**
	 * Created on the thread that builds the activity, so the dialog, toast and finish calls run
	 * there even when the result is reported from another thread. Only result codes 1 and 819 are
	 * handled; any other value is ignored.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				rebootCamera(did);
				Toast.makeText(context, R.string.camera_user_setting_success, Toast.LENGTH_SHORT).show();
				// Both handled codes write the same record, looked up by did: the login name, the
				// new password, and the camera name in the reserve field.
				CameraModel model = new CameraModel();
				model.setLoginName(username);
				model.setLoginPwd(strnewPwd);
				model.setReserve(cameraName);
				CameraManager.getInstance().updateCameraByCamaraID(model, did);
				setResult(1);
				finish();
				break;
			case 819:
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				Toast.makeText(context, R.string.change_pwd_success, Toast.LENGTH_SHORT).show();
				CameraModel modelOne = new CameraModel();
				modelOne.setLoginName(username);
				modelOne.setLoginPwd(strnewPwd);
				modelOne.setReserve(cameraName);
				CameraManager.getInstance().updateCameraByCamaraID(modelOne, did);
				// Unlike code 1, this branch requests no reboot and hands the caller the new
				// password directly.
				Intent intent = new Intent();
				intent.putExtra("cameraPwd", strnewPwd);
				setResult(2, intent);
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_camera_password);
		context = this;
		getData();
		oldPwd = (EditText) findViewById(R.id.add_camera_pwd);
		confirmPwd = (EditText) findViewById(R.id.add_camera_confirm_pwd);
		newPwd = (EditText) findViewById(R.id.add_camera_new_pwd);
		// Falls back to 256 when the intent has no "vendor" extra.
		vendor = getIntent().getIntExtra("vendor", 256);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		Button submitButton = (Button) findViewById(R.id.add_camera_submit);
		backBtn.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	public void getData() {
		did = this.getIntent().getStringExtra("strDID");
		username = this.getIntent().getStringExtra("username");
		pwd = this.getIntent().getStringExtra("password");
		cameraName = this.getIntent().getStringExtra("cameraName");
	}

	/**
	 * Checks run in order and stop at the first failure, each showing its own toast; the method
	 * returns true only when all pass. Example: an old password matching pwd with a new password
	 * of "12345" fails the six-character rule and returns false.
	 */
	private boolean checkData() {
		boolean result = false;
		strOldPwd = oldPwd.getText().toString();
		strnewPwd = newPwd.getText().toString();
		strconfirmPwd = confirmPwd.getText().toString();
		if (strOldPwd.equals(null) || strOldPwd.equals("")) {
			Toast.makeText(this, (this.getResources().getString(R.string.zq_camera_pwd_can_not_be_null)),
					Toast.LENGTH_SHORT).show();
		} else if (!strOldPwd.equals(pwd)) {
			Toast.makeText(this, (this.getResources().getString(R.string.camera_original_pwd_not_correct)),
					Toast.LENGTH_SHORT).show();
		} else if (strnewPwd.equals(null) || strnewPwd.equals("")) {
			Toast.makeText(this, (this.getResources().getString(R.string.zq_camera_pwd_can_not_be_null)),
					Toast.LENGTH_SHORT).show();
		} else if (strnewPwd.length() < 6) {
			Toast.makeText(this, (this.getResources().getString(R.string.zq_camera_pwd_length_more_than_six)),
					Toast.LENGTH_SHORT).show();
		} else if (strconfirmPwd.equals(null) || strconfirmPwd.equals("")) {
			Toast.makeText(this, (this.getResources().getString(R.string.zq_camera_pwd_can_not_be_null)),
					Toast.LENGTH_SHORT).show();
		} else if (!strconfirmPwd.equals(strnewPwd)) {
			Toast.makeText(this, (this.getResources().getString(R.string.zq_camera_pwd_not_same)), Toast.LENGTH_SHORT)
					.show();
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.add_camera_submit:
			if (checkData()) {
				submitData();
			}
			break;
		}
	}

	private void submitData() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.camera_user_setting));
		dialog.show();
		super.userSeeting(did, username, strnewPwd, strOldPwd, vendor);

	}

	@Override
	public void datetimeParams(String did, int now, int tz, int ntp_enable, String ntp_svr) {

	}

	/**
	 * Copies whatever result code the superclass reports straight into msg.what, so that value
	 * alone picks the handler branch.
	 */
	@Override
	public void setSystemParamsResult(String did, int paramType, int result) {
		GLog.v("LZP", "result:" + result);
		Message msg = mHandler.obtainMessage();
		msg.what = result;
		mHandler.sendMessage(msg);
	}

}
