/*
 * Sends the app's data to one gateway over TCP and shows the progress of that sync. onCreate
 * registers the activity as the sync listener of the shared TcpClientManager, and onDestroy
 * removes it. A click on the sync button builds a JSON message holding the account name from the
 * "CONFIG" preferences and SysData.getJSONData. It sends that message to the gateway's local IP
 * only if GatewayManager reports online status 1. TcpClientManager then calls syncResult with
 * codes that switch the screen between the in-progress, success and error looks on the UI thread.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.TcpClientManager;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

import org.json.JSONObject;

public class GatewaySyncDataActivity extends BaseActivity implements View.OnClickListener, TcpClientManager.SyncResultListener {
    private final static String TAG = GatewaySyncDataActivity.class.getSimpleName();

    /**
     * Gateway to sync, taken from the "DeviceData" extra; only its address is used, to look up the
     * live status.
     */
    private Device mDevice;

    private Button shareBtn;
    private ImageView synState;
    private TextView synStateHint;
    private ProgressBar updateprogress;
    private Button sysGatewayBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gateway_data_sync_layout);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mDevice = (Device) bundle.get("DeviceData");
        }

        // Registered before any sync can be started from this screen, so result codes reach
        // syncResult; onDestroy clears it.
        TcpClientManager.getInstance().setSyncListener(this);
        initView();
    }


    /**
     * 初始化视图
     */
    private void initView() {

        ImageButton mButtonBack = (ImageButton) findViewById(R.id.backBtn);
        mButtonBack.setOnClickListener(this);

        synState = (ImageView) findViewById(R.id.synState);
        synStateHint = (TextView) findViewById(R.id.sysStateHint);
        updateprogress = (ProgressBar) findViewById(R.id.upload_progress);

        sysGatewayBtn = (Button) findViewById(R.id.sysGatewayBtn);

        sysGatewayBtn.setOnClickListener(this);

    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                this.finish();
                break;
            case R.id.sysGatewayBtn://同步网关
                tcpSyncData();
                break;
            default:
                break;
        }
    }

    /**
     * Tcp同步数据
     */
    private void tcpSyncData() {
        // The status is read at click time, so the check reflects the gateway's current
        // reachability rather than the state when the screen opened.
        GatewayStatus gatewayStatus = GatewayManager.getInstance().getGatewayStatus(mDevice.getAddr());
        GLog.d("olife", "gatewayStatus.getOnlineStatus() :" + gatewayStatus.getOnlineStatus());
        // 1: gateway reachable on the local network
        if (gatewayStatus.getOnlineStatus() == 1) {
            try {
                String ipGw = gatewayStatus.getLocalIP();
                SharedPreferences mPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
                // The message has the form {"userName": stored login_name, or "" if none, "value":
                // SysData.getJSONData()} and is sent as a string to the gateway's local IP.
                String curAccountUserName = mPreferences.getString("login_name", "");


                GLog.d("olife", "包内源地址 :" + ipGw + "--" + "curAccountUserName:" + curAccountUserName);
                SysData sysData = new SysData(GatewaySyncDataActivity.this);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userName", curAccountUserName);
                jsonObject.put("value", sysData.getJSONData());
                //执行TCP操作
                TcpClientManager.getInstance().syncData(jsonObject.toString(), ipGw);
            } catch (Exception e) {
                // Errors while building or sending the message are only printed, and the screen is
                // left unchanged.
                e.printStackTrace();
            }
        } else {
            // Any other status only shows a toast and no TCP send is attempted.
            SystemUtil.toast(GatewaySyncDataActivity.this, getString(R.string.gateway_status_no_local), Toast.LENGTH_SHORT);
        }
    }


    /**
     * 开始同步
     */
    private void changeState() {
        // In-progress look: the button stops accepting clicks, so a second sync cannot start until
        // a success or error code makes it clickable again.
        sysGatewayBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
        sysGatewayBtn.setClickable(false);
        synState.setVisibility(View.INVISIBLE);
        updateprogress.setVisibility(View.VISIBLE);
        synStateHint.setText(getResources().getString(R.string.sync_now));
        synStateHint.setTextColor(getResources().getColor(R.color.sync_now));
        synStateHint.setVisibility(View.VISIBLE);
    }

    /**
     * 同步成功
     */
    private void changeSuccessState() {
        // Success hides the hint text and the progress bar and shows the success image.
        sysGatewayBtn.setClickable(true);
        synStateHint.setVisibility(View.INVISIBLE);
        sysGatewayBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
        synState.setBackgroundResource(R.drawable.zq_setting_cloud_motion7);
        synState.setVisibility(View.VISIBLE);
        updateprogress.setVisibility(View.INVISIBLE);

        SystemUtil.toast(GatewaySyncDataActivity.this, R.string.sync_success, Toast.LENGTH_LONG);
    }

    /**
     * 同步错误，请稍候重试！
     */
    private void changeErrorState() {
        // Error keeps the hint visible with the error text and colour and shows the error image.
        sysGatewayBtn.setClickable(true);
        sysGatewayBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
        synStateHint.setText(R.string.sync_error);
        synStateHint.setTextColor(getResources().getColor(R.color.sync_error));
        updateprogress.setVisibility(View.INVISIBLE);
        synState.setBackgroundResource(R.drawable.zq_setting_cloud_erro);
        synState.setVisibility(View.VISIBLE);
        SystemUtil.toast(GatewaySyncDataActivity.this, R.string.sync_error, Toast.LENGTH_LONG);
    }

    /**
     * 同步结果回调
     *
     * @param code
     */
    @Override
    public void syncResult(final int code) {
        // View changes are posted with runOnUiThread, so this callback can be made from any
        // thread. Code 2001 shows the in-progress look, 2002 the success look and 2003 the error
        // look; any other code is ignored. For example, 2001 followed by 2002 disables the button,
        // then re-enables it with the success image.
        GLog.d(TAG, "code:" + code);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case 2001:
                        changeState();
                        break;
                    case 2002:
                        changeSuccessState();
                        break;
                    case 2003:
                        changeErrorState();
                        break;
                    default:
                        break;
                }
            }

        });

    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before teardown so the manager no longer calls back into a
        // destroyed screen.
        TcpClientManager.getInstance().setSyncListener(null);
        super.onDestroy();
    }
}
