/*
 * Runs the password-reset-by-verification-code flow for the account whose address is typed in
 * register_email. A text watcher validates the address and watches the code box: the send button
 * is enabled once the address is valid, and the reset button once both boxes are filled. Sending
 * calls RemoteUserService.SendVerifyCode and shows the outcome in a TipDialog. Resetting calls
 * matchVerifyCode and, on a positive answer, opens ResetPasswordActivity with the code and
 * address. The shared progressDialog is shown in onClick before each request and dismissed in that
 * request's callbacks.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.NetworkUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱找回密码界面
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

    private iSmartApplication isapp;

    private TextView testTag; // 提示文字“邮箱”
    private ImageView emailCheck; // 提示图片(x或者√)
    private EditText register_email; // 邮箱输入框
    private Button ok; // “重置密码”点击按钮
    private Button sendverifycode; // “发送验证码”点击按钮

    /**
     * Set by the watcher when the address box holds a valid address, or a valid phone number in
     * isChinese mode. checkOkBtn reads it together with code.
     */
    private boolean email = false; // 邮箱输入格式有效标志
    /**
     * True while the verification code box is non-empty.
     */
    private boolean code = false;

    /**
     * Selects phone-number mode. In that mode initView changes the label and hint, the watcher
     * uses Constant.isMobileNO instead of the email patterns, and sendVerifyCode picks the phone
     * success message.
     */
    private boolean isChinese = false;
    /**
     * Indeterminate and not cancelable, so the user waits until the request callback dismisses it;
     * each new request replaces the reference.
     */
    private ProgressDialog progressDialog;

    private EditText verifycode; // 验证码输入框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        isapp = (iSmartApplication) getApplicationContext();
        if ("CN".equals(isapp.AppVersion)) {
            isChinese = false;
        } else {
            isChinese = false;
        }

        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sendverifycode:
            // The dialog must exist before the request starts, because both request callbacks
            // dismiss it.
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.is_requesting_data), getResources().getString(R.string.please_wait), true, false);
            sendVerifyCode();
            break;
        case R.id.ok:
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.is_requesting_data), getResources().getString(R.string.please_wait), true, false);
            matchVerifyCode();
            break;
        case R.id.backBtn:
            finish();
            break;
        // The icon is clickable only while the address is invalid. Tapping it then clears the box,
        // refocuses it and hides the icon.
        case R.id.emailCheck:
            register_email.setText("");
            register_email.requestFocus();
            emailCheck.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * initView() =>> all controllers initialization
     */
    private void initView() {

        ImageButton back = (ImageButton) findViewById(R.id.backBtn);
        testTag = (TextView) findViewById(R.id.register_tag);
        emailCheck = (ImageView) findViewById(R.id.emailCheck);
        register_email = (EditText) findViewById(R.id.register_email);
        verifycode = (EditText) findViewById(R.id.verifycode);
        ok = (Button) findViewById(R.id.ok);
        sendverifycode = (Button) findViewById(R.id.sendverifycode);

        if (isChinese) {
            testTag.setText("手机号");
            register_email.setHint("请输入注册手机号码");
        }

        back.setOnClickListener(this);
        emailCheck.setOnClickListener(this);
        // Each watcher is tagged with its box id so that one class can handle both boxes.
        register_email.addTextChangedListener(new TextWatcherListener(register_email.getId()));

        verifycode.addTextChangedListener(new TextWatcherListener(verifycode.getId()));

        ok.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so clickable is turned off after it. The
        // reset button therefore starts disabled, with the dimmed background.
        ok.setClickable(false);
        ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);

        sendverifycode.setClickable(false);
        sendverifycode.setOnClickListener(this);
        // The listener set just above makes the button clickable again. This second call is what
        // keeps the send button disabled until the watcher sees a valid address.
        sendverifycode.setClickable(false);
    }

    /**
     * checkOkBtn() =>> “确认”按钮是否可点击，并更改背景
     */
    private void checkOkBtn() {
        // Both flags are needed: a valid address with an empty code box, for example, leaves the
        // button disabled.
        if (email && code) {
            ok.setClickable(true);
            ok.setBackgroundResource(R.drawable.zq_public_green_btn);
        } else {
            ok.setClickable(false);
            ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);
        }
    }

    /*
     * 检查验证码是否正确
     */
    public void matchVerifyCode() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // The reply is handled on the UI thread. Only HTTP 200 with a JSON body whose "result" is
        // true moves on. A false result, a non-200 status, a body that fails to parse or lacks
        // "result", and a transport failure all show the same verification-error toast.
        RemoteUserService.matchVerifyCode(verifycode.getText().toString(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(final int statusCode, final String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if(statusCode == HttpURLConnection.HTTP_OK) {
                            try {
                                JSONObject json = new JSONObject(content);
                                if(json.getBoolean("result")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("VerifyCode", verifycode.getText().toString());
                                    bundle.putString("UserEmail", register_email.getText().toString());
                                    Intent intent = new Intent(ForgetPasswordActivity.this, ResetPasswordActivity.class);
                                    intent.putExtras(bundle);
                                    // The code and address travel as the "VerifyCode" and
                                    // "UserEmail" extras. This screen then finishes, so back from
                                    // the reset screen does not return here.
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), // 验证码错误的
                                            getString(R.string.verification_code_error),
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch(Exception e) {
                                Toast.makeText(getApplicationContext(), // 验证码错误的
                                        getString(R.string.verification_code_error),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), // 验证码错误的
                                    getString(R.string.verification_code_error),
                                    Toast.LENGTH_LONG).show();
                        }
                        
                    }
                });
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), // 验证码错误的
                                getString(R.string.verification_code_error),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * sendVerifyCode() =>> 手机号找回密码，发送验证码到用户
     */
    public void sendVerifyCode() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Besides the address, the call passes the purpose "resetpassword", the app name, the
        // locale's country code and the phone flag 1. Every outcome ends in a TipDialog started
        // with request code DelDialog.RESULTCODE.
        RemoteUserService.SendVerifyCode( 
                        register_email.getText().toString(),
                        "resetpassword", // 修改密码类型
                        this.getResources().getString(R.string.app_name), // 程序名称
                        this.getResources().getConfiguration().locale.getCountry(), // 系统国家代码{CN,US}
                        1, // isPhone是否为手机号码｛"1","0"｝
                        new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Bundle bundle = new Bundle();
                                bundle.putString("TipMessage", getResources().getString(R.string.send_verifycode_failed));
                                Intent intent = new Intent(ForgetPasswordActivity.this, TipDialog.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, DelDialog.RESULTCODE);
                            }
                        });
                        
                    }
                    @Override
                    public void onSuccess(final int statusCode, final String content) {
                        // Only the dismissal is posted to the UI thread; the reply is parsed and
                        // the TipDialog started directly in this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                        
                        Bundle bundle = new Bundle();
                        // A 200 reply with "result" true gives the success text, using the phone
                        // wording in isChinese mode. With "result" false, its "errno" (for example
                        // -5) is mapped by NetworkUtils.getMessageByErrCode to a string resource.
                        // A reply that is not valid JSON, lacks "result" or lacks "errno" when
                        // "result" is false, or any other status gives the generic failure text.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            try {
                                JSONObject json = new JSONObject(content);
                                if(json.getBoolean("result")) { // {"result":true}
                                    if(isChinese) {
                                        bundle.putString("TipMessage", getResources().getString(R.string.send_verifycode_tophone_successful));
                                    } else {
                                        bundle.putString("TipMessage", getResources().getString(R.string.send_verifycode_successful));
                                    }
                                } else { // {"errno":-5,"result":false}
                                    bundle.putString("TipMessage", getResources().getString(NetworkUtils.getMessageByErrCode(json.getInt("errno"))));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                bundle.putString("TipMessage", getResources().getString(R.string.send_verifycode_failed));
                            }
                        } else { // 其他原因：
                            bundle.putString("TipMessage", getResources().getString(R.string.send_verifycode_failed));
                        }
                        Intent intent = new Intent(ForgetPasswordActivity.this, TipDialog.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, DelDialog.RESULTCODE);
                    }

                });
    }

    /** 监听输入框是否为空 */
    private class TextWatcherListener implements TextWatcher {

        /**
         * Id of the box this watcher listens to, matched in onTextChanged.
         */
        private int id;

        public TextWatcherListener(int id) {
            this.id = id;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (id) {
            case R.id.register_email:
                emailCheck.setVisibility(View.VISIBLE);
                if (!isChinese
                        && (register_email.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-zA-Z]+") || register_email
                                .getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-zA-Z]+\\.+[a-zA-Z]+"))
                        && register_email.getText().length() > 0) { // 邮箱的条件
                    emailCheck.setClickable(false);
                    emailCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
                    email = true;
                    sendverifycode.setClickable(true);
                } else if (isChinese
                        && Constant.isMobileNO(register_email.getText().toString())
                        && register_email.getText().length() > 0) { // 手机号码的条件
                    emailCheck.setClickable(false);
                    emailCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
                    email = true;
                    sendverifycode.setClickable(true);
                } else {
                    emailCheck.setClickable(true);
                    emailCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
                    email = false;
                    sendverifycode.setClickable(false);
                }
                break;
            // Any non-empty code counts; its content is checked only by the server in
            // matchVerifyCode.
            case R.id.verifycode:
                String codestr = verifycode.getText().toString();
                if (!"".equals(codestr) && codestr.length() > 0) { // 验证码不为空
                    code = true;
                } else {
                    code = false;
                }
                break;
            }
            // Runs after a change in either box, so the reset button tracks both flags.
            checkOkBtn();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the TipDialog arrive here and are only passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
