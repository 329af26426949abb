/*
 * Account screen that shows the current user's name and email and opens password reset and account
 * association. Its main job is logout: the exit button opens a DelDialog confirmation, and
 * onActivityResult either logs out at once or, when "localDataChanged" is set, first asks whether
 * to upload the local configuration. The upload sends SysData's JSON with the app version code and
 * calls logOut only when the server returns result true. logOut drops doorbell push subscriptions
 * and calls the remote logout, and logoutData then clears the session and restarts at
 * SplashActivity. A single progressDialog field is shown before each network path and read by the
 * callbacks.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.pushclient.GPushManager;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.controlService.PublicNetworkService;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomLinearLayout;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.p2p.push.RTPushDoorBellManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingActivity extends Activity implements OnClickListener {

    private SharedPreferences loginPreferences;
    private CustomLinearLayout mCustomLinearLayout;
    private TextView logoutButton, accountView, emailView;
    private String userName, userPassword;

    private iSmartUser user;
    /**
     * Request code for the sync-or-skip dialog started in SyncData, handled by the two
     * COMMIT_CONFIG branches of onActivityResult.
     */
    private final int COMMIT_CONFIG = 2;
    /**
     * One dialog is shared by every logout path. The network callbacks read it to decide
     * whether to continue.
     */
    private ProgressDialog progressDialog;
    private iSmartApplication isapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        // The application object holds the logged-in user that this screen reads and clears.
        isapp = (iSmartApplication) getApplicationContext();
        loginPreferences = getSharedPreferences("CONFIG", Activity.MODE_PRIVATE);
        setListeners();
        user = isapp.getIsmartuser();
        // With no user in memory the name and email views keep their layout text.
        if (user != null) {
            accountView.setText(user.getUserName());
            emailView.setText(user.getEmail());

        }
    }

    private void setListeners() {
        accountView = (TextView) findViewById(R.id.account_name);
        emailView = (TextView) findViewById(R.id.account_email);

        LinearLayout passwordView = (LinearLayout) findViewById(R.id.password_layout);
        passwordView.setOnClickListener(this);
        
        final LinearLayout packageView = (LinearLayout) findViewById(R.id.package_layout);
        packageView.setVisibility(View.GONE);
        packageView.setOnClickListener(this);

        mCustomLinearLayout = (CustomLinearLayout) findViewById(R.id.account_association_layout);
        mCustomLinearLayout.setOnClickListener(this);

        logoutButton = (TextView) findViewById(R.id.exit_btn);
        logoutButton.setOnClickListener(this);

        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.password_layout:
                Bundle bundle = new Bundle();
                bundle.putString("UserEmail", user.getEmail());
                Intent resetPassword = new Intent(this, ResetPasswordActivity.class);
                resetPassword.putExtras(bundle);
                startActivityForResult(resetPassword, DelDialog.RESULTCODE);
                break;
            case R.id.package_layout:
                ActivityManager.gotoActivity(this, "ACTIVITY_PACKAGE_SCAN", null);
                break;
            case R.id.account_association_layout:
                ActivityManager.gotoActivity(this, "ACTIVITY_ACCOUNT_ASSOCIATION", null);
                break;
            case R.id.exit_btn:
                exitLogin();
                break;
        }
    }

    private void exitLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("replaceTip", getResources().getString(R.string.exit_account));
        bundle.putString("sureText", getResources().getString(R.string.ok));
        Intent intent = new Intent(this, DelDialog.class);
        intent.putExtras(bundle);
        // The answer comes back through onActivityResult with DelDialog.RESULTCODE as the request
        // code. The confirm button is recognised by a result code equal to that same constant.
        startActivityForResult(intent, DelDialog.RESULTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Exit confirmed. Any other result for this request code, such as leaving the dialog with
        // back, does nothing.
        if (requestCode == DelDialog.RESULTCODE && resultCode == DelDialog.RESULTCODE) {
            final SharedPreferences spf = getSharedPreferences("CONFIG", Activity.MODE_PRIVATE);
            GLog.v("LZP", "localDataChanged:" + spf.getBoolean("localDataChanged", false));
            // The flag defaults to false, so when local data was never marked changed logout
            // proceeds without offering an upload.
            if (spf.getBoolean("localDataChanged", false)) {
                SyncData();
            } else {
                // The dialog is shown before logOut so that its callbacks find it showing and
                // continue. It is indeterminate and not cancelable.
                progressDialog = ProgressDialog.show(UserSettingActivity.this,
                        getResources().getString(R.string.logout_ing),
                        getResources().getString(R.string.please_wait), true, false);
                progressDialog.setCanceledOnTouchOutside(false);
                GLog.d("sxx", "logoutData 不同步");
                logOut();

            }
        } else if (requestCode == COMMIT_CONFIG && resultCode == DelDialog.RESULTCODE) {
            GLog.d("sky", "aync data");
            progressDialog = ProgressDialog.show(UserSettingActivity.this,
                    getResources().getString(R.string.logout_ing),
                    getResources().getString(R.string.please_wait), true, false);
            progressDialog.setCanceledOnTouchOutside(false);
            syncCloudConfiguration();
            GLog.d("sxx", "logoutData 同步");
        } else if (requestCode == COMMIT_CONFIG) {
            progressDialog = ProgressDialog.show(UserSettingActivity.this,
                    getResources().getString(R.string.logout_ing),
                    getResources().getString(R.string.please_wait), true, false);
            progressDialog.setCanceledOnTouchOutside(false);
            GLog.d("sxx", "logoutData 不同步");
            logOut();
        }
    }

    private void logOut() {
        // Doorbell push subscriptions are dropped before the server is contacted, whatever the
        // server answers.
        RTPushDoorBellManager.getInstance(this).unSubscribeAll();
        RemoteUserService.LogOut(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A dialog that exists but is no longer showing means the logout was
                        // abandoned, so the callback stops there.
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            GLog.d("sxx", "取消 网关");
                            return;
                        }
                        progressDialog.dismiss();
                        // A failed logout request still ends the local session, because
                        // logoutData(true) clears it exactly as a successful reply would.
                        logoutData(true);
                        SystemUtil.toast(UserSettingActivity.this, R.string.log_out_success, Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            GLog.d("sxx", "注销   操作被取消 ----成功");
                            return;
                        }
                        progressDialog.dismiss();
                        try {
                            // The server's "result" boolean decides the outcome. If the body is
                            // not JSON or lacks "result", the exception is only printed, the
                            // dialog is already gone and the user stays logged in.
                            boolean resultflag = new JSONObject(content).getBoolean("result");
                            logoutData(resultflag);
                            Intent intent = new Intent(
                                    UserSettingActivity.this,
                                    PublicNetworkService.class);
                            // PublicNetworkService is stopped for both true and false results, but
                            // not when parsing fails.
                            stopService(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * With false it only shows an error toast and the screen stays. With true it clears the
     * in-memory user and the stored password, restarts at SplashActivity, starts the location
     * service, closes the push manager and finishes. Any exception on the way is logged and
     * swallowed.
     */
    private void logoutData(boolean flag) {
        try {
            boolean resultflag = flag;
            if (resultflag == false) {
                SystemUtil.toast(UserSettingActivity.this, R.string.log_out_err, Toast.LENGTH_SHORT);
            } else {
                isapp.setIsmartuser(null);
                userPassword = null;
                Editor editor = loginPreferences.edit();
                // Putting a null string into SharedPreferences removes the "login_password" key.
                editor.putString("login_password", userPassword);
                editor.commit();

                logoutButton.setVisibility(View.GONE);
                SystemUtil.toast(UserSettingActivity.this, R.string.log_out_success, Toast.LENGTH_SHORT);
                Intent intent = new Intent(UserSettingActivity.this, SplashActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so back from the
                // splash screen cannot return to logged-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Intent Intentservice = new Intent(this, SenceAutoExcuteByLocationService.class);
                startService(Intentservice);
                GPushManager.getInstance(UserSettingActivity.this).close();
                finish();
            }
        } catch (Exception e) {
            GLog.d("sxx", "log out exception" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Shows the second DelDialog with sync and cancel texts. Its result reaches onActivityResult
     * under COMMIT_CONFIG.
     */
    private void SyncData() {
        Bundle bundle = new Bundle();
        bundle.putString("replaceTip", getResources().getString(R.string.exit_sync_data_to_cloud));
        bundle.putString("sureText", getResources().getString(R.string.sync));
        bundle.putString("cancleText",
                getResources().getString(R.string.exit_sync_data_to_cloud_cancle));
        Intent intent = new Intent(this, DelDialog.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, COMMIT_CONFIG);

    }

    // 同步云端配置
    private void syncCloudConfiguration() {
        // Without a logged-in user there is nothing to upload, so logout continues directly.
        if (isapp.getIsmartuser() == null) {
            logOut();
            return;
        }

        try {
            // onActivityResult runs on the UI thread, so runOnUiThread executes GetLocalData
            // immediately, building SysData and starting the upload from here.
            this.runOnUiThread(new GetLocalData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the non-200 branches of the upload callback. Like the other callback paths, it
     * closes the dialog and shows a toast inside runOnUiThread.
     */
    private void dismissSyncProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                SystemUtil.toast(UserSettingActivity.this, R.string.sync_failed_again, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Builds the configuration JSON and uploads it together with the installed version code, sent
     * as text. For example, versionCode 42 is sent as "42".
     */
    private class GetLocalData implements Runnable {
        @Override
        public void run() {

            try {
                PackageManager manager = UserSettingActivity.this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(UserSettingActivity.this.getPackageName(),
                        0);
                SysData sysData = new SysData(UserSettingActivity.this);
                RemoteUserService.UploadUserConfiguration(sysData.getJSONData(),
                        "" + info.versionCode, new AsyncHttpResponseHandler() {

                            @Override
                            public void onFailure(Throwable error, String content) {
                                UserSettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // A failed upload closes the dialog and keeps the user
                                        // logged in. The logout is not retried.
                                        progressDialog.dismiss();
                                        SystemUtil.toast(UserSettingActivity.this, R.string.net_err,
                                                Toast.LENGTH_SHORT);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                GLog.d("sxx", "syn localdata to cloud sucessful");
                                // Only 200 reads the body. Other codes close the progress dialog;
                                // 401 also clears the in-memory user.
                                switch (statusCode) {
                                    // With result true, logOut runs while the dialog is still
                                    // showing, so logOut's callbacks pass their showing check and
                                    // complete the logout.
                                    case 200:
                                        try {
                                            boolean resultflag = new JSONObject(content)
                                                    .getBoolean("result");
                                            if (resultflag) {
                                                // Not wrapped in runOnUiThread, because logOut's own
                                                // callbacks post their work to the UI thread.
                                                logOut();
                                            } else {
                                                UserSettingActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressDialog.dismiss();
                                                        Toast.makeText(UserSettingActivity.this, getResources().getString(R.string.sync_failed_again), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e2) {
                                            e2.printStackTrace();
                                        }
                                        break;
                                    case 401:
                                        // 401 clears only the in-memory user. Stored preferences
                                        // are untouched, and the screen stays open with the
                                        // sync-failed toast.
                                        isapp.setIsmartuser(null);
                                        dismissSyncProgress();
                                        break;
                                    case 403:
                                        GLog.d("syncCloudConfiguration", "没有权限 ");
                                        dismissSyncProgress();
                                        break;
                                    default:
                                        dismissSyncProgress();
                                        break;
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
