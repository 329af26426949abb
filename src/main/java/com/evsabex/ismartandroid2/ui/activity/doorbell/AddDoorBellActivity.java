/*
 * Screen for adding a doorbell device, whose kind is read from the launching intent's "type" extra
 * in onCreate. Tapping the add image opens the QR scanner for a result, and tapping the Wi-Fi
 * button opens the Wi-Fi setup screen for that kind. A successful scan is decoded in
 * onActivityResult and passed to AddDeviceActivity.explainQRCode together with the application
 * object.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.MipcaActivityCapture;

public class AddDoorBellActivity extends BaseActivity implements View.OnClickListener{

    private iSmartApplication app;

    //二维码请求码
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Only "DOORBELL" and "MINI_DOORBELL" lead to a scanner or Wi-Fi screen; with any other value
     * the add image does nothing.
     */
    private String deviceType = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_doorbell_layout);
        app = (iSmartApplication)getApplication();
        //接收bundle
        Bundle bundle = getIntent().getExtras();
        // Read before initView so every click handler sees the kind.
        deviceType = bundle.getString("type");
        initView();
    }
    private void initView(){
        findViewById(R.id.backBtn).setOnClickListener(this);
        TextView tvCenterTitle = (TextView) findViewById(R.id.title);
        tvCenterTitle.setText(getString(R.string.add_doorbell_device));
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

        ImageView addImageView = (ImageView)findViewById(R.id.add_doorbell_iv);
        addImageView.setOnClickListener(this);
        Button btDeviceConfigWifi = (Button)findViewById(R.id.device_config_wif_bt);
        btDeviceConfigWifi.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                this.finish();
                break;
            case R.id.add_doorbell_iv:
                // Calling equals on the literal returns false rather than throwing when deviceType
                // is null.
                if ("DOORBELL".equals(deviceType)){
                    addDeviceBtnClick("DOORBELL");
                }else if ("MINI_DOORBELL".equals(deviceType)){
                    addDeviceBtnClick("MINI_DOORBELL");
                }
                break;
            case R.id.device_config_wif_bt:
                //开始配置wifi
                startDeviceWifiConfig();
                break;
        }
    }

    private void startDeviceWifiConfig() {

        Intent intent = new Intent();

        // Chooses the setup screen by kind, for example "MINI_DOORBELL" opens
        // DoorBellMiniWifiConfigActivity.
        if ("DOORBELL".equals(deviceType)){
            intent.setClass(this, DoorBellRTWifiConfigActivity.class);
        }else if ("MINI_DOORBELL".equals(deviceType)){
            intent.setClass(this, DoorBellMiniWifiConfigActivity.class);
        }
        startActivity(intent);
    }


    //添加设备按钮事件
    private void addDeviceBtnClick(String value) {

        Intent intent = new Intent();
        intent.setClass(this, MipcaActivityCapture.class);
        // If the scanner is already running in this task, the activities above it are closed
        // instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", value);
        // The same request code is matched in onActivityResult to recognise the scanner's reply.
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // A cancelled scan is ignored; only RESULT_OK replies are read, using the "result"
                // and "devicesType" keys set by the scanner.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String code = bundle.getString("result");
                    String devicesType = bundle.getString("devicesType");
                    AddDeviceActivity.explainQRCode(app, this, code, devicesType);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
