/*
 * Lets the user enter a Wi-Fi name and password and returns them to the caller. The name field is
 * filled from the wifiName extra, and the back button returns RESULT_CANCELED. A valid submit
 * returns result code 1 with wifiName and wifiPwd extras.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.evsabex.ismartandroid2.R;

public class CameraChangeWifiActivity extends Activity implements View.OnClickListener{

    private EditText wifiName,wifiPwd;
    private String strWifiName,strWifiPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_change_wifi);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        Button finishBtn = (Button) findViewById(R.id.add_camera_submit);
        backBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        wifiName = (EditText) findViewById(R.id.add_camera_id);
        wifiPwd = (EditText) findViewById(R.id.add_camera_pwd);
        wifiName.setText(getIntent().getStringExtra("wifiName"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.add_camera_submit:
                if (checkData()) {
                    Intent intent = new Intent();
                    intent.putExtra("wifiName", strWifiName);
                    intent.putExtra("wifiPwd", strWifiPwd);
                    // Result code 1, not RESULT_OK, signals a submitted form, so the caller must
                    // check for 1.
                    setResult(1, intent);
                    finish();
            }
                break;

        }

    }

    /**
     * Copies both fields into strWifiName and strWifiPwd and returns true only when neither is
     * empty. The name is checked first, so at most one toast appears, and whitespace-only text
     * counts as filled.
     */
    private boolean checkData() {

        boolean valid = false;
        strWifiName = wifiName.getText().toString();
        strWifiPwd = wifiPwd.getText().toString();
        if (strWifiName.equals(null) || strWifiName.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.camera_wifi_name_not_null),
            		Toast.LENGTH_SHORT).show();

        } else if (strWifiPwd.equals(null) || strWifiPwd.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.camera_wifi_pwd_not_null),
            		Toast.LENGTH_SHORT).show();
        }else {
            valid = true;
        }
        return valid;
    }
}
