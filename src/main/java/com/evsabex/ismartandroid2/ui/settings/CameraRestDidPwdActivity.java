/*
 * Lets the user set a new login password for a camera identified by the "strDID" intent extra and
 * reports the outcome through the activity result. Confirming validates the input, updates the
 * stored camera by that ID, and returns 1 with the ID and password as extras, or 2 when the update
 * fails. Cancel returns 2 and the back key returns -1.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.CameraManager;
import com.evsabex.ismartandroid2.model.CameraModel;

public class CameraRestDidPwdActivity extends Activity implements View.OnClickListener {
	

	EditText cameraDidView;
	EditText cameraPwdView;
	String cameraDid = null;
	String cameraPwd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_rest_did_pwd);
		// The ID used for validation and for the update always comes from this extra; edits the
		// user makes in the ID field are not read back.
		cameraDid = this.getIntent().getStringExtra("strDID");
		Button buttonCancle = (Button) findViewById(R.id.btn_cancel);
		buttonCancle.setOnClickListener(this);
		Button buttonEnsure = (Button) findViewById(R.id.btn_sure);
		buttonEnsure.setOnClickListener(this);
		cameraDidView = (EditText) findViewById(R.id.add_camera_id);
		cameraDidView.setText(cameraDid);
		cameraPwdView =  (EditText) findViewById(R.id.add_camera_pwd);
	}
	
	private boolean checkInput(){
		// Read at confirm time and kept in the field so the result extras can carry it.
		cameraPwd = cameraPwdView.getText().toString();
		if (cameraDid==null || cameraDid.length()==0)
			return false;
		if (cameraPwd==null || cameraPwd.length()==0)
			return false;
		return true;
	}
	
	private boolean writeIntoDataBase(){
		// Only the password is set on the model passed to the update.
		CameraModel camera = new CameraModel();
		camera.setLoginPwd(cameraPwd);
		return CameraManager.getInstance().updateCameraByCamaraID(camera, cameraDid);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_cancel:
			setResult(2);
			finish();
			break;
		case R.id.btn_sure:
			if (!checkInput()) {
				// With an empty ID or password the screen stays open and no result is set.
				break;
			}
			if (writeIntoDataBase()){
				intent = new Intent();
	        	intent.putExtra("cameraDid", cameraDid);
	        	intent.putExtra("cameraPwd", cameraPwd);
	        	setResult(1, intent);
			}else{
				setResult(2);
			}
			finish();
			break;
		default:
			break;
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event counts; held-key repeats go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(-1);
            this.finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
    
	@Override
    public void finish() {
        super.finish();
        // Every exit path goes through finish, so each one plays the same exit animation.
        overridePendingTransition(0, R.anim.living_translate_out);
    }


}
