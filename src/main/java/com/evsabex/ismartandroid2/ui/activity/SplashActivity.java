/*
 * Decides at launch whether the user goes straight to the main screen or must log in. onCreate
 * reads settings from the CONFIG preferences, copies the local rooms, sets the locale-based app
 * version, checks the stored credentials against the server and starts a remote version query that
 * writes update details into the same preferences. Server replies arrive on callbacks that post
 * IS_LOGIN, NOT_LOGIN or NOT_ALLOW_LOGIN to mHandler. IS_LOGIN schedules run after a delay, which
 * opens the next screen and finishes this activity; the other two reveal the login panel, whose
 * buttons come back through onActivityResult.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.FirVersionConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.pushclient.GPushManager;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.p2p.push.RTPushDoorBellManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    /**
     * Message codes posted from the login callbacks and dispatched in mHandler.handleMessage.
     */
    private static final int IS_LOGIN = 1;
    private static final int NOT_LOGIN = 2;
    private static final int NOT_ALLOW_LOGIN = 3;

    int gateStatusRefreshSteps = 1;
    private SharedPreferences mPreferences;
    private LinearLayout loginPanel;
    private ImageView title_advertising;
    private ImageView bottom_advertising;

    iSmartApplication isapp;

    /**
     * Delay, in milliseconds, between an IS_LOGIN message and run.
     */
    private final int SPLASH_DISPLAY_LENGHT = 1000; // milliseconds
    /**
     * When true, run opens StartingPageActivity instead of MainActivity.
     */
    private boolean isFirst = false;
    /**
     * Filled in onCreate before checkLogin starts, so the login success callback can use its
     * emptiness to decide whether saved credentials may skip the login screen.
     */
    private List<Map<String, String>> roomList = null;

    /**
     * Navigation step shared by mHandler and onActivityResult; finishing afterwards removes the
     * splash from the back stack.
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
            if (isFirst) { // first login
                Intent mainIntent = new Intent(SplashActivity.this, StartingPageActivity.class);
                SplashActivity.this.startActivity(mainIntent);
            } else {
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(mainIntent);
            }
            SplashActivity.this.finish();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.i(TAG, "onCreate");

        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash_screen);

        this.isapp = (iSmartApplication) this.getApplication();

        roomList = new ArrayList<Map<String, String>>();

        // Each room is converted to its model map; an empty room list later forces a full login
        // even when the server accepts the saved credentials.
        List<Room> listRoom = RoomManager.getInstance(this).getRooms();
        for (int i = 0; i < listRoom.size(); i++) {
            roomList.add(listRoom.get(i).getModelMap());
        }
        loginPanel = (LinearLayout) findViewById(R.id.login_panel);
        bottom_advertising = (ImageView) findViewById(R.id.zq_splash_advertising);
        title_advertising = (ImageView) findViewById(R.id.zq_splash_title_advertising);

        // Order matters: the views above must be found before checkLogin, which may call loginView
        // or showView synchronously.
        checkSetting(isapp);

        checkAppVersion();

        checkLogin();

        checkFirVersionUpdate();

        isFirst = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending run so a destroyed splash does not start another activity.
        mHandler.removeCallbacks(run);

    }

    @Override
    protected void onStart() {
        GLog.i(TAG, "onStart");
        super.onStart();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GLog.i(TAG, "onNewIntent");
    }

    @Override
    protected void onResume() {
        GLog.i(TAG, "onResume");
        super.onResume();
    }

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main looper; the network callbacks can post here and the view changes still run on the UI
     * thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IS_LOGIN:
                    // Logged in: keep the splash up for 1000 ms, then run.
                    mHandler.postDelayed(run, SPLASH_DISPLAY_LENGHT);
                    break;
                case NOT_LOGIN:
                    GLog.e("login", "登陆失败2");
                    // Only this path shows the failure toast; NOT_ALLOW_LOGIN opens the panel
                    // silently.
                    Toast.makeText(getApplicationContext(), R.string.login_fail, Toast.LENGTH_SHORT).show();
                    loginView();
                    break;

                case NOT_ALLOW_LOGIN:
                    loginView();
                    break;
                // Any unknown code is treated like IS_LOGIN.
                default:
                    mHandler.postDelayed(run, SPLASH_DISPLAY_LENGHT);
                    break;
            }
        }

        ;
    };

    /**
     * Login state: shows the login panel and hides both advertising images.
     */
    public void loginView() {
        loginPanel.setVisibility(View.VISIBLE);
        title_advertising.setVisibility(View.GONE);
        bottom_advertising.setVisibility(View.GONE);
    }

    /**
     * Hides the login panel and both images, leaving the bare splash layout while the login check
     * or navigation is pending.
     */
    public void showView() {
        loginPanel.setVisibility(View.GONE);
        title_advertising.setVisibility(View.GONE);
        bottom_advertising.setVisibility(View.GONE);
    }


    /**
     * Only a resultCode of 200 from the login or register screens is acted on; request codes are
     * ignored, and any other result leaves the login panel showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 200:
                GLog.d("sky", "splashActivity register and login success");
                showView();

                new Handler().postDelayed(run, 100);
                break;
        }
    }

    /**
     * Bound from the layout; request code 100 is not examined when the result returns.
     */
    public void register(View v) {
        Intent it = new Intent(SplashActivity.this, RegisterActivity.class);
        startActivityForResult(it, 100);
    }


    @Override
    public void onBackPressed() {
        // Cancels the delayed navigation so leaving here does not still open the main screen.
        mHandler.removeCallbacks(run);
        super.onBackPressed();
        finish();
    }

    /**
     * Stored flags are inverted: "vibrator" = true in CONFIG sets enableVibrator to false; a
     * missing key reads false, so vibration and shake default to enabled.
     */
    private void checkSetting(iSmartApplication app) {
        if (app == null) {
            app = (iSmartApplication) this.getApplication();
        }

        Boolean state = false;

        state = this.getSharedPreferences("CONFIG", MODE_PRIVATE).getBoolean("vibrator", false);

        app.enableVibrator = !state;

        state = this.getSharedPreferences("CONFIG", MODE_PRIVATE).getBoolean("shake", false);

        app.enableShake = !state;

    }

    /**
     * Sends the app name to the server and, when the reply's "result" is true, copies the fields
     * of its "value" object into CONFIG. Returns true at once, before any reply arrives.
     */
    private boolean checkVersionUpdate() {

        String appName = iSmartApplication.getApp().getResources().getString(R.string.app_name);
        RemoteUserService.CheckVersion(appName,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        GLog.e("SplashActivity", "checkVersionUpdate");
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            GLog.v(TAG, "content:" + content);
                            // The content is parsed once for "result" and again for "value".
                            boolean resultflag = new JSONObject(content).getBoolean("result");
                            if (resultflag) {
                                SharedPreferences mPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);

                                JSONObject returnval = new JSONObject(content).getJSONObject("value");

                                String apkname = returnval.getString("apkName");
                                String appname = returnval.getString("appName");
                                String url = returnval.getString("downloadUrl");
                                String verName = returnval.getString("verName");
                                int verCode = returnval.getInt("verCode");


                                String descShort = returnval.getString("description");

                                String updateDescrptionUrl = returnval.getString("updateDescrptionUrl");


                                // Every field is read before the editor is opened, so a missing
                                // key throws into the catch below and nothing is saved.
                                SharedPreferences.Editor editor = mPreferences.edit();
                                editor.putString("apkname", apkname);
                                editor.putString("appname", appname);
                                editor.putString("url", url);
                                editor.putString("description", descShort);

                                editor.putString("verName", verName);
                                editor.putString("updateDescrptionUrl", updateDescrptionUrl);
                                editor.putInt("verCode", verCode);

                                editor.commit();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        return true;
    }

    /**
     * Skipped in Test builds, returning false; otherwise queries by the configured app ID and
     * returns true before the reply arrives.
     */
    private boolean checkFirVersionUpdate() {
        if (PublishHelper.getBuildType() == PublishHelper.BuildType.Test) {
            return false;
        }

        String appID = FirVersionConstant.getAppID(this);
        RemoteUserService.CheckFirVersion(appID,
                "YOUR_FIR_API_TOKEN",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        GLog.e("SplashActivity", "checkVersionUpdate");
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            GLog.v(TAG, "content:" + content);
                            JSONObject jsonObject = new JSONObject(content);

                            String appname = jsonObject.getString("name");
                            String url = jsonObject.getString("install_url");
                            String verName = jsonObject.getString("versionShort");
                            int verCode = jsonObject.getInt("version");
                            // Read only for its check: a reply without "changelog" throws and
                            // nothing is written.
                            jsonObject.getString("changelog");

                            SharedPreferences mPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
                            SharedPreferences.Editor editor = mPreferences.edit();
                            editor.putString("appname", appname);
                            editor.putString("url", url);
                            // The reply's text is not stored; a localized "new version" string is
                            // saved as the description instead.
                            editor.putString("description", getResources().getString(R.string.zq_has_new_version));
                            editor.putString("verName", verName);
                            editor.putInt("verCode", verCode);

                            editor.commit();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        return true;
    }

    /**
     * Validates the saved login name and password. Missing credentials, or a version-code rule,
     * show the login panel synchronously; otherwise the server check runs and its callbacks post a
     * message code to mHandler.
     */
    private void checkLogin() {

        mPreferences = this.getSharedPreferences("CONFIG", MODE_PRIVATE);

        final String userName = mPreferences.getString("login_name", "");
        final String userPwd = mPreferences.getString("login_password", "");

        // Defaults to 0, so a first install counts as an upgrade and its version code is recorded.
        int lastVersion = mPreferences.getInt("lastVersion", 0);

        PackageManager manager = this.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            int currentVersion = info.versionCode;
            // Example: stored 32 and installed 33 records 33, clears login_name, shows the login
            // panel and returns with no server call; stored 32 and installed 34 records 34 and
            // carries on.
            if (currentVersion > lastVersion) {

                mPreferences.edit().putInt("lastVersion", currentVersion).commit();
                if (currentVersion == 33) {
                    mPreferences.edit().putString("login_name", "").commit();
                    loginView();
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // Reads default to "", and a password committed as null elsewhere in this file is removed
        // by SharedPreferences, so after those paths the next launch stops here at the login
        // panel.
        if (userName == null || userPwd == null || "".equals(userName) || "".equals(userPwd)) {
            GLog.d(TAG, "checklogin null");
            loginView();
            return;
        }

        showView();
        TelephonyManager tm = (TelephonyManager) isapp
                .getSystemService(TELEPHONY_SERVICE);
        // Sends the device ID with the credentials; the constant 1 is passed through as given.
        RemoteUserService.CheckLogin(userName, userPwd,
                tm.getDeviceId(), 1, new AsyncHttpResponseHandler() {
                    // A failed request still sets the stored name and password as the
                    // application's user and posts IS_LOGIN, so it ends in run like a success.
                    @Override
                    public void onFailure(Throwable error, String content) {
                        GLog.d(TAG, "login fail");

                        if (userName != null && userPwd != null) {
                            iSmartUser iUser = new iSmartUser();
                            iUser.setPassword(userPwd);
                            iUser.setUserName(userName);
                            isapp.setIsmartuser(iUser);
                            Message msg = new Message();
                            msg.what = IS_LOGIN;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = NOT_LOGIN;
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            boolean resultflag = new JSONObject(content)
                                    .getBoolean("result");
                            // Rejected credentials post NOT_LOGIN but leave the saved password in
                            // place.
                            if (!resultflag) {

                                Message msg = new Message();
                                msg.what = NOT_LOGIN;
                                mHandler.sendMessage(msg);
                                GLog.d(TAG, "result false");
                            } else {
                                JSONObject returnval = new JSONObject(content)
                                        .getJSONObject("value");

                                boolean allowLogin = returnval
                                        .getBoolean("AllowLogin");

                                // Accepted: registers for push and subscribes doorbell push before
                                // choosing the next step.
                                if (allowLogin) {
                                    GPushManager.getInstance(SplashActivity.this).register();
                                    RTPushDoorBellManager.getInstance(getApplicationContext()).subscribeAll();

                                    // With local rooms, the user object takes the server's Email
                                    // and id and the splash proceeds.
                                    if (roomList != null && roomList.size() > 0) {
                                        GLog.d(TAG, "splash 本地有数据");
                                        iSmartUser iUser = new iSmartUser();
                                        iUser.setEmail(returnval.getString("Email"));
                                        iUser.setLoginID(returnval.getString("id"));
                                        iUser.setPassword(userPwd);
                                        iUser.setUserName(userName);
                                        isapp.setIsmartuser(iUser);
                                        Message msg = new Message();
                                        msg.what = IS_LOGIN;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        GLog.d(TAG, "splash 本地无数据");
                                        mPreferences
                                                .edit()
                                                .putString("login_password",
                                                        null)
                                                .commit();
                                        Message msg = new Message();
                                        msg.what = NOT_LOGIN;
                                        mHandler.sendMessage(msg);
                                    }
                                    GLog.d(TAG, "splashActivity login");
                                } else {
                                    Message msg = new Message();
                                    msg.what = NOT_ALLOW_LOGIN;
                                    mHandler.sendMessage(msg);
                                    SharedPreferences.Editor editor = mPreferences.edit();
                                    editor.putString("login_password", null);
                                    editor.commit();
                                    GLog.d(TAG, "splashActivity login fail");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mPreferences.edit().putString("login_password",
                                    null).commit();
                            Message msg = new Message();
                            msg.what = NOT_LOGIN;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
    }


    /**
     * Bound from the layout; a successful login must return resultCode 200 for onActivityResult to
     * continue.
     */
    public void login(View v) {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivityForResult(intent, 1);
    }


    /**
     * Only the configuration locale's country is compared, exactly "CN"; for example zh_TW or
     * en_US both set "EN".
     */
    public void checkAppVersion() {
        Locale local = getResources().getConfiguration().locale;
        if(local.getCountry().equals("CN")){
            iSmartApplication.AppVersion = "CN";
        }else{
            iSmartApplication.AppVersion = "EN";
        }
    }

}
