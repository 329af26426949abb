/*
 * Signs a user in against a remote account service and reports success to the caller as activity
 * result 200. The name and password watchers keep trimmed copies of both fields and call
 * checkString, which enables the login button only when both are non-empty. Pressing the button
 * shows a progress dialog and calls login, whose callback parses the JSON reply on the UI thread.
 * If the server's user name matches the saved login_name, the credentials are saved and the screen
 * finishes at once. A different name first downloads that account's configuration in
 * downloadConfiguration and applies it in UpdataDataDase, which saves the credentials and
 * finishes. The progress dialog is shared state: several paths create or dismiss it, some of them
 * through mHandler messages.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.pushclient.GPushManager;
import com.ixdelor.sdk.ISmartManager;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.settings.ForgetPasswordActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.p2p.push.RTPushDoorBellManager;

/**
 * Acts as the click listener for its own views, and onClick dispatches by view id.
 */
public class LoginActivity extends Activity implements android.view.View.OnClickListener {

    private ImageButton mClearName;
    private ImageButton mClearPwd;
    /**
     * These are the message codes for mHandler: CREAT_DIALOG shows the progress dialog and
     * DIMSS_DIALOG dismisses it.
     */
    private static final int CREAT_DIALOG = 1;
    private static final int DIMSS_DIALOG = 2;
    private EditText loginName;
    private EditText loginPwd;
    /**
     * These hold trimmed copies of the field texts, kept current by the text watchers, and login
     * sends these values rather than the raw field contents.
     */
    private String strLoginName = "";
    private String strLoginPwd = "";
    private Button loginBtn;
    /**
     * The click handler, the login callbacks, mHandler and onActivityResult all share this field,
     * and dimissDialog checks it for null before dismissing.
     */
    private ProgressDialog progressDialog;
    private SharedPreferences loginPreferences;
    private iSmartApplication isapp;
    /**
     * It is built on a successful login and handed to the application only after the credentials
     * are saved.
     */
    private iSmartUser iUser = null;
    private TextView tipTv;
    private TextView forgetpassword;
    private SysData sysData;
    /**
     * Both failure paths of login set it, and the password watcher reads it to wipe the whole
     * field on the first deletion after a failure.
     */
    private boolean isFailed; //标记是否登录失败
    /**
     * It is set once a configuration reply parses as JSON.
     */
    boolean syncResult = false;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {//此方法在ui线程运行
            switch (msg.what) {
                case CREAT_DIALOG:
                    createDialog();
                    break;
                case DIMSS_DIALOG:
                    dimissDialog();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        // Lets this screen turn the display on and appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        isapp = (iSmartApplication) getApplication();
        initView();
    }

    private void initView() {
        tipTv = (TextView) findViewById(R.id.tips);
        // Wrapping the string in <u> tags underlines the trouble link.
        tipTv.setText(Html.fromHtml("<u>" + getString(R.string.login_trouble) + "</u>"));
        tipTv.setOnClickListener(this);
        Button registerBtn = (Button) findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(this);
        ImageButton back = (ImageButton) findViewById(R.id.backBtn);
        back.setOnClickListener(this);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
        // The button starts disabled with the dimmed background, and checkString enables it once
        // both values are non-empty.
        loginBtn.setClickable(false);
        loginBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
        // 获取用户输入
        loginName = (EditText) findViewById(R.id.loginName);
        loginPwd = (EditText) findViewById(R.id.loginPsw);

        // 获取用户名
        loginPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
        // A saved name and password prefill the form state, but the password only goes into
        // strLoginPwd and is never shown in its field.
        strLoginName = loginPreferences.getString("login_name", "").trim();
        strLoginPwd = loginPreferences.getString("login_password", "").trim();
        mClearName = (ImageButton) findViewById(R.id.clear1);
        mClearPwd = (ImageButton) findViewById(R.id.clear2);
        if (!strLoginName.equals("")) {
            loginName.setText(strLoginName);
            loginName.setSelection(strLoginName.length());
            mClearName.setVisibility(View.VISIBLE);
            // With saved values "alice" and "x", the button is enabled while the password field
            // looks empty, so tapping it logs in with "x".
            checkString(strLoginName, strLoginPwd);

        }
        // Each clear button shows only while its field has focus and non-blank text.
        loginName.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mClearName.setVisibility(View.GONE);
                } else if (loginName.getText().toString().trim().length() > 0) {
                    mClearName.setVisibility(View.VISIBLE);
                }
            }
        });
        loginName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the name also empties the password field, which runs the password
                // watcher and disables the login button.
                if (s == null || s.length() == 0) {
                    loginPwd.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The value is trimmed, so a name made only of spaces counts as empty for the
                // button.
                strLoginName = s.toString().trim();
                if (strLoginName.length() > 0) {
                    mClearName.setVisibility(View.VISIBLE);
                } else {
                    mClearName.setVisibility(View.GONE);
                }
                checkString(strLoginName, strLoginPwd);
            }
        });

        loginPwd.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mClearPwd.setVisibility(View.GONE);
                } else if (loginPwd.getText().toString().trim().length() > 0) {
                    mClearPwd.setVisibility(View.VISIBLE);
                }
            }
        });
        loginPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String tmp = s.toString();
                // After a failure, the first edit that makes the text shorter than the stored
                // password wipes the field. Example: the stored password is abcd and login fails;
                // one backspace leaves abc, and since 3 < 4 the field is cleared. That setText
                // re-enters this watcher with isFailed false, takes the else branch, stores an
                // empty password and disables the button.
                if (isFailed && tmp.length() < strLoginPwd.length()) {
                    isFailed = false;
                    loginPwd.setText("");
                    mClearPwd.setVisibility(View.GONE);
                } else {
                    strLoginPwd = s.toString().trim();
                    if (strLoginPwd.length() > 0) {
                        mClearPwd.setVisibility(View.VISIBLE);
                    } else {
                        mClearPwd.setVisibility(View.GONE);
                    }
                    checkString(strLoginName, strLoginPwd);
                }
            }
        });

        forgetpassword = (TextView) findViewById(R.id.forgetpassword);
        forgetpassword.setOnClickListener(this);

        // A caller can hide the forgot-password link by passing the hideForgetPassword extra as
        // true.
        boolean hideForgetPassword = getIntent().getBooleanExtra("hideForgetPassword", false);
        if (hideForgetPassword) {
            forgetpassword.setVisibility(View.GONE);
        }
    }

    /**
     * It enables the button and switches to the active background only when neither string is
     * empty, and callers pass it trimmed values.
     */
    private void checkString(String user, String pwd) {
        if (user.equals("") || pwd.equals("")) {
            loginBtn.setClickable(false);
            loginBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
        } else {
            loginBtn.setClickable(true);
            loginBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
            	// Result code 0 tells the caller that no login happened.
            	setResult(0);
                finish();
                break;
            case R.id.registerBtn:
            	// AppVersion "CN" picks the verification registration flow. Both flows use request
            	// code 100, which onActivityResult treats as registration.
            	if ("CN".equals(iSmartApplication.AppVersion)) {
                	Intent it=new Intent(LoginActivity.this,UserRegisterVerifyActivity.class);
                	startActivityForResult(it, 100);
        		}else{
        			Intent it = new Intent(LoginActivity.this, RegisterActivity.class);
                	startActivityForResult(it, 100);
        		}
                
                break;
            case R.id.tips:
                // The mail screen needs a user name, so an empty name only shows a hint.
                if (strLoginName.equals("")) {
                    SystemUtil.toast(LoginActivity.this, R.string.login_name_hint, Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(LoginActivity.this, SendMailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userName", strLoginName);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.clear1:
                loginName.setText("");
                break;
            case R.id.clear2:
                loginPwd.setText("");
                break;
            case R.id.loginBtn:
                // Clearing focus hides both clear buttons through the focus listeners before the
                // dialog appears.
                loginPwd.clearFocus();
                loginName.clearFocus();
                // The dialog is indeterminate and not cancelable, so it stays up until a login
                // callback dismisses it.
                progressDialog = ProgressDialog.show(this, getResources().getString(R.string.is_requesting_data), getResources().getString(R.string.please_wait), true, false);
                login();
                break;
            case R.id.forgetpassword:
                gotoActivity(ForgetPasswordActivity.class);
                // No result is set, so the caller receives RESULT_CANCELED.
                finish();
                break;
        }
    }

    private void login() {

        // 隐藏软键盘
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(LoginActivity.this.getWindow().getDecorView()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        TelephonyManager tm = (TelephonyManager) isapp
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The device id from TelephonyManager is sent together with the trimmed credentials and
        // the literal 1.
        RemoteUserService.CheckLogin(strLoginName, strLoginPwd, tm
                .getDeviceId(), 1, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, final String content) {
                // The dialog and toast work is posted with runOnUiThread, so views are touched on
                // the UI thread whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        isFailed = true;
                        GLog.e("login", "登陆失败");
                        SystemUtil.toast(LoginActivity.this, R.string.net_err, Toast.LENGTH_SHORT);
                    }
                });

            }

            @Override
            public void onSuccess(int statusCode, final String content) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Any parse or field error from here on throws into the catch below,
                            // which dismisses the dialog and shows a login error.
                            JSONObject resp = JSONObject.parseObject(content);
                            boolean resultflag = resp.getBoolean("result");

                            progressDialog.dismiss();
                            GLog.d("sky",
                                    "Login Status onSuccess. content = "
                                            + content);
                            if (!resultflag) {
                                isFailed = true;
                                SystemUtil.toast(LoginActivity.this, R.string.login_err, Toast.LENGTH_LONG);
                            } else {
                                JSONObject returnval = resp.getJSONObject("value");
                                boolean allowLogin = returnval.getBoolean("AllowLogin");
                                // The server's form of the user name replaces the typed one, so
                                // the comparison with the saved name and the saved login_name both
                                // use it.
                                strLoginName = returnval.getString("UserName");
                                if (allowLogin) {

                                    // Push registration and the location service start on every
                                    // allowed login, before the check for a changed user.
                                    GPushManager.getInstance(LoginActivity.this)
                                            .register();
                                    Intent Intentservice = new Intent(
                                            LoginActivity.this,
                                            SenceAutoExcuteByLocationService.class);
                                    Intentservice
                                            .putExtra("LOGIN_REQUEST", true);
                                    startService(Intentservice);

                                    SharedPreferences.Editor editor = loginPreferences
                                            .edit();

                                    String oldUser = loginPreferences.getString("login_name", "");
                                    boolean isChangeUser = false;
                                    // Names are compared ignoring case. Example: a saved "Alice"
                                    // and a server name "alice" count as the same user, so no sync
                                    // runs.
                                    if (!oldUser.equalsIgnoreCase(strLoginName))
                                        isChangeUser = true;

                                    iUser = new iSmartUser();
                                    iUser.setEmail(returnval.getString("Email"));
                                    // set LogID
                                    iUser.setLoginID(returnval.getString("id"));
                                    iUser.setPassword(strLoginPwd);
                                    iUser.setUserName(strLoginName);

                                    // On a user change, the credentials and iUser are committed
                                    // only in UpdataDataDase, after the download succeeds. The
                                    // dialog dismissed above is shown again for the sync.
                                    if (isChangeUser) {
                                        // 账户有切换时进行数据同步
                                        GLog.d("sxx", "切换了账户 同步数据");
                                        sysData = new SysData(LoginActivity.this);
                                        createDialog();
                                        downloadConfiguration();
                                    } else {
                                        GLog.d("sxx", "没有切换，登陆成??");
                                        // 账户没有切换时进行直接登录
                                        GLog.d("sxx", "没有切换账号,本地有数??");
                                        editor.putString("login_name", strLoginName);
                                        editor.putString("login_password",
                                                strLoginPwd);
                                        editor.commit();
                                        isapp.setIsmartuser(iUser);

                                        Intent intent = new Intent();
                                        // Callers check for result 200 as the success code.
                                        setResult(200, intent);
                                        finish();
                                    }

                                } else {
                                    GLog.e("login", "登陆失败1");
                                    Toast.makeText(getApplicationContext(), R.string.login_fail, Toast.LENGTH_LONG).show();
                                }

                                // This runs for every reply whose result is true, whether
                                // AllowLogin is true or false.
                                RTPushDoorBellManager.getInstance(getApplicationContext()).subscribeAll();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // dimissDialog is used here because the exception can be thrown before
                            // the dialog was dismissed above.
                            dimissDialog();
                            SystemUtil.toast(LoginActivity.this, R.string.login_err, Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        });
    }

    private void gotoActivity(Class<?> cls) {
        Intent mainIntent = new Intent(this, cls);
        startActivity(mainIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //判断是否从注册到登录
        if (requestCode == 100 && resultCode == 200) {
            // When registration ended logged in, that success is passed on to this activity's
            // caller.
            GLog.d("sky", "Loginactivity register and login success");
            Intent intent = new Intent();
            setResult(200, intent);
            finish();
        }
        //判断是否更换账号后返回
        if (requestCode == DelDialog.RESULTCODE && resultCode == DelDialog.RESULTCODE) {
            // When both the request and result codes are DelDialog.RESULTCODE, the configuration
            // sync runs again under a new progress dialog.
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.is_requesting_data), getResources().getString(R.string.please_wait), true, false);
            downloadConfiguration();
        } else if (!(requestCode == 100 && resultCode == RESULT_CANCELED)) {
            // Apart from the DelDialog sync, a cancelled registration (request 100 with
            // RESULT_CANCELED) is the only result that keeps the login screen open.
            finish();
        }
    }

    // 更新智能终端配置
    private void downloadConfiguration() {
        // A new SysData is created on each sync, replacing any earlier one, and UpdataDataDase
        // writes through this instance.
        sysData = new SysData(this);
        RemoteUserService.DownloadUserConfiguration(new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, final String content) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        GLog.d("sxx", "切换了账户 同步数据fail");
                        // Dismissal goes through mHandler, which calls dimissDialog on the
                        // handler's thread.
                        Message msg = new Message();
                        msg.what = DIMSS_DIALOG;
                        mHandler.sendMessage(msg);
                        Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Statuses other than 200, 401 and 403 fall through without any action.
                switch (statusCode) {
                    case 200:
                        try {
                            String conf = null;
                            int versionCode = 0;
                            JSONObject value = JSONObject.parseObject(content);
                            syncResult = true;
                            boolean resultflag = value.getBoolean("result");
                            JSONObject jsonObj = null;
                            // When result is true, the Configuration string is parsed as a second
                            // JSON document. When it is false, the cloud has no data, so the room
                            // and scene managers re-initialise and jsonObj stays null.
                            if (resultflag) {
                                JSONObject returnval = value.getJSONObject("value");
                                versionCode = returnval.getInteger("ClientVersion");
                                conf = returnval.getString("Configuration");
                                jsonObj = JSONObject.parseObject(conf);

                            } else {
                                Message msg = new Message();
                                msg.what = DIMSS_DIALOG;
                                mHandler.sendMessage(msg);
                                SystemUtil.toast(LoginActivity.this, R.string.cloud_no_data, Toast.LENGTH_LONG);
                                RoomManager.getInstance(isapp).reInitData();
                                SceneManager.getInstance(isapp).reInitData();
                            }
                            // This is called in both branches, and a null jsonObj skips the
                            // database write but still saves the login and finishes.
                            UpdataDataDase(jsonObj, versionCode, getApplicationContext());

                            GLog.d("sxx", "login save");
                            RTPushDoorBellManager.getInstance(getApplicationContext()).subscribeAll();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // The screen stays open, so the user can try logging in again.
                            syncFailed(R.string.network_error);
                        }
                        break;
                    case 403:
                        GLog.d("sxx", "5");
                        GLog.d("syncCloudConfiguration", "没有权限 ");
                        // Both 403 and 401 report login_fail.
                        syncFailed(R.string.login_fail);
                        break;
                    case 401:
                        GLog.d("sxx", "4");
                        syncFailed(R.string.login_fail);
                        break;
                    default:
                        break;
                }
            }

        });

    }

    // 更新本地数据库并生效
    public void UpdataDataDase(final JSONObject jsonObject,
                               final int ver, final Context mContext) {

        // A null value means the server had no configuration, so only the steps after the database
        // write run.
        if (jsonObject != null) {
            try {
                sysData.updateDataBase(jsonObject, ver);
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here skips saving the credentials, so login_name still holds the
                // previous user and the next login by this user starts the sync again.
                syncFailed(R.string.sync_error);
                return;
            }
        }

        Message msg = new Message();
        msg.what = DIMSS_DIALOG;
        mHandler.sendMessage(msg);

        // Saving login_name marks the sync as done, so the next login by this name takes the
        // direct path.
        SharedPreferences.Editor editor = loginPreferences.edit();
        editor.putString("login_name", strLoginName);
        editor.putString("login_password", strLoginPwd);
        editor.commit();
        isapp.setIsmartuser(iUser);
        GLog.d("sxx", "切换了账户 同步数据 successs");
        // The gateway reload, the scene-change broadcast and the room-fragment flag all come after
        // the database update.
        ISmartManager.loadGateway(mContext);
        GLog.d("sxx", "after sync data reloadgateway");

        Intent it = new Intent("com.ixdelor.ui.scenechange");
        sendBroadcast(it);

        isapp.setRoomFragmentsModify(true);
        loginPreferences.edit().putBoolean("localDataChanged", false).commit();

        SystemUtil.toast(LoginActivity.this, R.string.sync_success, Toast.LENGTH_LONG);
        Intent intent = new Intent();
        setResult(200, intent);
        finish();
    }

    /**
     * It posts to the UI thread, so the HTTP callbacks can call it directly.
     */
    private void syncFailed(final int resId) {
        runOnUiThread(new Runnable() {
            public void run() {
                dimissDialog();
                Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The null check covers paths that run before any dialog was shown.
     */
    public void dimissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each call replaces the progressDialog reference with a new dialog that cannot be cancelled.
     */
    public void createDialog() {
        progressDialog = ProgressDialog.show(this, getResources().
                getString(R.string.is_requesting_data), getResources().
                getString(R.string.please_wait), true, false);
    }

    /**
     * Back sets result 0 and finishes, then still passes the key event on to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	setResult(0);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
