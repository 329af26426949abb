/*
 * Gateway configuration screen for the Device passed in the "DeviceData" extra. Every onResume
 * refreshes the shown gateway name from RoomManager and reloads the account stored in the "CONFIG"
 * preferences under keys suffixed with the device address. A stored non-empty password starts an
 * automatic login unless a logout already succeeded in this activity instance. Login and logout
 * requests go through GatewaySettingsManger with the two handler fields, which switch to the UI
 * thread, update isLogin and redraw the labels through showLoginStatus. The WiFi, Ethernet and
 * system pages open only while isLogin is true; otherwise the login dialog is shown.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.GatewaySettingsManger;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.settings.EditDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.LoginDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewaySettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Gateway being configured, read from the launching intent; its address keys the stored
     * credentials and every RoomManager lookup.
     */
    private Device mDevice;

    private Button loginGatewayBt;

    /**
     * isLogin mirrors the last login or logout result and gates the protected pages. isLogout is
     * set only by a successful logout and cleared by a successful login, so initData skips the
     * automatic login after the user has logged out, even when the screen resumes again.
     */
    private boolean isLogin = false;
    private boolean isLogout = false;
    private TextView gatewayLoginStatusTv;
    private TextView modifyGatewayNameTv;

    /**
     * Credentials used by login(); filled from preferences in initData or from the login dialog,
     * and written back to preferences only after the gateway accepts them.
     */
    private String strLoginName = "";
    private String strLoginPwd = "";

    private SharedPreferences gatewayLoginPreferences;

    private LoginDialog loginDialog = null;


    //异步登陆处理
    private AsyncHttpResponseHandler loginHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(Throwable e, String tip) {
            GatewaySettingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLogin = false;
                    showLoginStatus(isLogin);
                    SystemUtil.toast(GatewaySettingActivity.this, getString(R.string.gateway_login_fail), Toast.LENGTH_SHORT);
                }
            });
        }

        @Override
        public void onSuccess(int statusCode, String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("result")) {//登陆成功
                    GatewaySettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLogin = true;
                            isLogout = false;
                            SharedPreferences.Editor editor = gatewayLoginPreferences.edit();
                            // Keys end with the gateway address, so each gateway keeps its own
                            // account; for example, address A1 gives "gateway_login_nameA1".
                            editor.putString("gateway_login_name" + mDevice.getAddr(), strLoginName);
                            editor.putString("gateway_login_password" + mDevice.getAddr(), strLoginPwd);
                            editor.commit();
                            showLoginStatus(isLogin);
                        }
                    });
                } else {
                    SystemUtil.toast(GatewaySettingActivity.this, jsonObject.getString("err"), Toast.LENGTH_SHORT);
                    GatewaySettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLogin = false;
                            showLoginStatus(isLogin);
                        }
                    });
                }


            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(e, null);
            }
        }
    };

    //异步登出处理
    private AsyncHttpResponseHandler logoutHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(Throwable e, String tip) {
            GatewaySettingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginStatus(isLogin);
                    SystemUtil.toast(GatewaySettingActivity.this, getString(R.string.gateway_logout_fail), Toast.LENGTH_SHORT);
                }
            });

        }

        @Override
        public void onSuccess(int statusCode, String response) {
            GatewaySettingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLogin = false;
                    isLogout = true;
                    showLoginStatus(isLogin);
                }
            });

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gateway_setting_layout);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The activity requires the "DeviceData" extra: the address of mDevice is read right
            // after this and again on every resume.
            mDevice = (Device) bundle.get("DeviceData");
        }

        GLog.i("olife", "----mDevice:" + mDevice.getAddr());

        initView();
    }


    /**
     * 初始化视图
     */
    private void initView() {
        //---------------------------------------头部按钮设置------------------------------------------------------------------------------------
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.gateway_config);

        View editBtn = findViewById(R.id.editBtn);
        editBtn.setVisibility(View.INVISIBLE);

        ImageButton back = (ImageButton) findViewById(R.id.backBtn);
        back.setOnClickListener(this);

        loginGatewayBt = (Button) findViewById(R.id.login_btn);
        gatewayLoginStatusTv = (TextView) findViewById(R.id.gateway_login_status);
        modifyGatewayNameTv = (TextView) findViewById(R.id.modify_gateway_text);

        loginGatewayBt.setOnClickListener(this);

    }

    /**
     * 初始以前配置的数据
     */
    private void initData() {
        // Runs on each resume. The defaults are "Admin" and an empty password, both trimmed; for
        // example, with nothing stored the name is "Admin" and the password is "", so no automatic
        // login runs and the labels show logged out.
        gatewayLoginPreferences = this.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        strLoginName = gatewayLoginPreferences.getString("gateway_login_name" + mDevice.getAddr(), "Admin").trim();
        strLoginPwd = gatewayLoginPreferences.getString("gateway_login_password" + mDevice.getAddr(), "").trim();

        // The automatic login needs a stored password and no logout in this instance; loginHandler
        // applies the result.
        if (!strLoginPwd.isEmpty() && !isLogout) {
            login();//有历史登陆记录自行执行登陆 会在回调函数中设置登陆状态
        } else {
            isLogin = false;
            showLoginStatus(isLogin);
        }

    }

    /**
     * 登陆操作
     */
    private void login() {
        // Both labels show the in-progress text until a handler callback or the catch block
        // replaces them through showLoginStatus.
        loginGatewayBt.setText(R.string.gateway_logining);
        gatewayLoginStatusTv.setText(R.string.gateway_logining);

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        try {
            // The password goes through Encoder.encryptDES and any newline characters are removed
            // before it is sent with the gateway address and the TelephonyManager device
            // identifier. Any exception here, including one from starting the request, resets the
            // screen to logged out and shows the login-failure toast.
            String pwd = Encoder.encryptDES(strLoginPwd).replace("\n", "");
            GatewaySettingsManger.getInstance().login(mDevice.getAddr(), pwd, tm.getDeviceId(), loginHandler);
        } catch (Exception e) {
            e.printStackTrace();
            isLogin = false;
            showLoginStatus(isLogin);
            SystemUtil.toast(GatewaySettingActivity.this, getString(R.string.gateway_login_fail), Toast.LENGTH_SHORT);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device is looked up again by address so a name changed in EditDeviceActivity shows
        // on return. initData then reruns, so returning from any sub-page repeats the automatic
        // login decision.
        Device device = RoomManager.getInstance(this).searchDevice(mDevice.getAddr());
        this.modifyGatewayNameTv.setText(device.getName());//获取最新网关命
        initData();
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn: {
                this.finish();
            }
            break;

            case R.id.login_btn: {
                // The login button toggles: when logged in it sends a logout request and shows
                // in-progress text; when logged out it opens the dialog instead of logging in
                // directly.
                if (isLogin) {//退出登陆
                    loginGatewayBt.setText(R.string.gateway_logouting);
                    gatewayLoginStatusTv.setText(R.string.gateway_logouting);
                    GatewaySettingsManger.getInstance().logout(logoutHandler);
                } else {//登陆系统配置界面
                    showLoginDialog();
                }

            }
            break;

            // The network and system pages require a login; the sync and rename pages open without
            // one.
            case R.id.wifi_layout://WIFI管理
                if (!isLogin) {
                    showLoginDialog();
                } else {
                    startActivity(GatewayWifiSettingActivity.class);
                }
                break;
            case R.id.ethernet_layout://以太网卡配置
                if (!isLogin) {
                    showLoginDialog();
                } else {
                    startActivity(GatewayEthernetSettingActivity.class);
                }
                break;
            case R.id.system_layout://系统管理配置
                if (!isLogin) {
                    showLoginDialog();
                } else {
                    startActivity(GatewaySystemSettingActivity.class);
                }
                break;
            case R.id.sync_data_layout://数据同步
                startActivity(GatewaySyncDataActivity.class);
                break;
            case R.id.modify_gateway_layout://修改网关名称
                startActivity(EditDeviceActivity.class);

            default:
                break;
        }


    }

    /**
     * 显示登陆对话框
     */
    private void showLoginDialog() {

        // The dialog is built once and reused, so its dismiss listener is registered only once.
        if (this.loginDialog == null) {
            loginDialog = new LoginDialog(this);
            loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissal starts a login only when the dialog reports a confirmed login.
                    // setunLogin clears that flag first, so a later plain dismissal does not send
                    // the request again.
                    if (loginDialog.getLogin()) {
                        strLoginName = loginDialog.getAccount();
                        strLoginPwd = loginDialog.getPassword();
                        loginDialog.setunLogin();
                        login();
                    }
                }
            });
        }

        // Fills in the current name and password, and does nothing if the dialog is already
        // visible.
        if (!loginDialog.isShowing()) {
            loginDialog.setAccountInfo(strLoginName, strLoginPwd);
            loginDialog.show();
        }
    }

    /**
     * 进入网关相关配置页面
     *
     * @param clz 要进入的Activity Class
     */
    private void startActivity(Class<?> clz) {
        // Each page receives a fresh Device from RoomManager under the same "DeviceData" key that
        // onCreate reads, so a renamed gateway is passed with its current name.
        Intent intent = new Intent(this, clz);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DeviceData", RoomManager.getInstance(this).searchDevice(mDevice.getAddr()));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 根据登陆状态显示相应内容
     *
     * @param isLogin
     */
    private void showLoginStatus(boolean isLogin) {
        // The parameter shadows the field, so only the argument decides the labels; callers set
        // the field beforehand where needed.
        if (isLogin) {
            gatewayLoginStatusTv.setText(getString(R.string.gateway_logined));
            loginGatewayBt.setText(R.string.log_out_string);
        } else {
            gatewayLoginStatusTv.setText(getString(R.string.gateway_unlogin));
            loginGatewayBt.setText(R.string.login_go);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
