/*
 * Runs the sign-up screen and then signs the new user straight in. Each of the four input fields
 * has a TextWatcherListener that checks the field as the user types, shows an ok or error icon
 * next to it, and sets or clears one bit in flag. checkRegisterBtn enables the register button
 * only when all four bits are set. Pressing the button calls RemoteUserService.RegisterUser. On
 * success the credentials are saved and a CustomDialog is shown for result, and its return
 * triggers login(). login() publishes the user to the application and finishes this activity with
 * result 200.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NetworkUtils;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.pushclient.GPushManager;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

    /**
     * Private "CONFIG" preferences, where the login name and password are written after a
     * successful registration.
     */
    private SharedPreferences loginPreferences;
    private Button registerBtn;
    private EditText loginNameEdit, pwdEdit, pwdAgainEdit, emailEditText;

    private ImageView emailCheck, loginNameCheck, pwdCheck, pwdAgainCheck;
    /**
     * Taken from the "MobileNo" intent extra and sent as the first argument to RegisterUser; stays
     * null when the intent carries no extras.
     */
    private String cellPhone;

    /**
     * Validation bitmask: 0x01 login name, 0x02 password, 0x04 confirmation matches, 0x08 email.
     * Each branch clears only its own bit with the complement of that bit within 0x0f, so the
     * button is ready exactly at 0x0f.
     */
    private byte flag = 0x00;

    private ProgressDialog progressDialog;
    private iSmartApplication isapp;

    /**
     * One instance is attached to each EditText, and the stored view id decides which rule runs on
     * every keystroke.
     */
    private class TextWatcherListener implements TextWatcher {

	private int id;

	public TextWatcherListener(int id) {
	    this.id = id;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    switch (id) {
	    case R.id.emailEditText:
		emailCheck.setVisibility(View.VISIBLE);
		if ((emailEditText.getText().toString()
			.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-zA-Z]+") || emailEditText
			.getText().toString()
			.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-zA-Z]+\\.+[a-zA-Z]+"))
			&& (emailEditText.getText().length() > 0)) {
		    // An icon is clickable only in the error state, where onClick uses it to clear the
		    // field.
		    emailCheck.setClickable(false);
		    emailCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
		    flag |= 0x08;
		} else {
		    emailCheck.setClickable(true);
		    emailCheck
			    .setBackgroundResource(R.drawable.zq_setting_erro_icon);
		    flag &= 0x07;
		}
		break;
	    case R.id.loginNameEdit:
		loginNameCheck.setVisibility(View.VISIBLE);
		// The length is counted in bytes of the trimmed text in the default charset, not in
		// characters, so a non-ASCII character can count as several bytes.
		int len = loginNameEdit.getText().toString().trim().getBytes().length;

		GLog.v("LZP", "length:" + len);

		// 4 to 24 bytes: "abcd" (4) passes, while "abc" (3) clears bit 0x01.
		if (len > 3 && len <= 24) {
		    loginNameCheck.setClickable(false);
		    loginNameCheck
			    .setBackgroundResource(R.drawable.zq_setting_ok_icon);
		    flag |= 0x01;
		} else {
		    loginNameCheck.setClickable(true);
		    loginNameCheck
			    .setBackgroundResource(R.drawable.zq_setting_erro_icon);
		    flag &= 0x0e;
		}

		break;

	    case R.id.pwdEdit:
		pwdCheck.setVisibility(View.VISIBLE);
		// Accepts 6 to 18 characters with no space. "12345" (5) fails and "123456" (6) passes.
		if ((pwdEdit.getText().toString().length() > 5)
			&& (pwdEdit.getText().toString().length() < 19)
			&& !pwdEdit.getText().toString().contains(" ")) {
		    pwdCheck.setClickable(false);
		    pwdCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
		    flag |= 0x02;
		} else {
		    pwdCheck.setClickable(true);
		    pwdCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
		    flag &= 0x0d;
		}
		// Changing the password re-checks a confirmation that was already typed, so a match made
		// earlier cannot keep bit 0x04 set. An empty confirmation is left untouched.
		if (pwdAgainEdit.getText().toString().length() > 0) {
		    pwdAgainCheck.setVisibility(View.VISIBLE);
		    if (pwdAgainEdit
			    .getText()
			    .toString()
			    .equals(pwdEdit.getText().toString())) {
			pwdAgainCheck.setClickable(false);
			pwdAgainCheck
				.setBackgroundResource(R.drawable.zq_setting_ok_icon);
			flag |= 0x04;
		    } else {
			pwdAgainCheck.setClickable(true);
			pwdAgainCheck
				.setBackgroundResource(R.drawable.zq_setting_erro_icon);
			flag &= 0x0b;
		    }
		}
		break;
	    case R.id.pwdAgainEdit:
		pwdAgainCheck.setVisibility(View.VISIBLE);
		// Both empty counts as a match here, but the password bit is then clear, so the button
		// stays disabled.
		if (pwdAgainEdit
			.getText()
			.toString()
			.equals(pwdEdit.getText().toString())
			&& pwdEdit.getText().toString().length() < 19) {
		    pwdAgainCheck.setClickable(false);
		    pwdAgainCheck
			    .setBackgroundResource(R.drawable.zq_setting_ok_icon);
		    flag |= 0x04;
		} else {
		    pwdAgainCheck.setClickable(true);
		    pwdAgainCheck
			    .setBackgroundResource(R.drawable.zq_setting_erro_icon);
		    flag &= 0x0b;
		}
		break;
	    }
	    // Runs after every keystroke in any field, so the button state always reflects the current
	    // flag.
	    checkRegisterBtn();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.register_layout);
	loginPreferences = getSharedPreferences("CONFIG", Activity.MODE_PRIVATE);
	final Bundle bundle = this.getIntent().getExtras();
	if (bundle != null) {
	    // Read as a String, so a missing key also leaves cellPhone null.
	    cellPhone = bundle.getString("MobileNo");
	}

	isapp = ((iSmartApplication) getApplication());

	initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
	ImageButton back = (ImageButton) findViewById(R.id.backBtn);
	emailCheck = (ImageView) findViewById(R.id.emailCheck);
	loginNameCheck = (ImageView) findViewById(R.id.loginNameCheck);
	pwdCheck = (ImageView) findViewById(R.id.pwdCheck);
	pwdAgainCheck = (ImageView) findViewById(R.id.pwdAgainCheck);
	registerBtn = (Button) findViewById(R.id.registerBtn);

	// 设置监听
	emailCheck.setOnClickListener(this);
	loginNameCheck.setOnClickListener(this);
	pwdCheck.setOnClickListener(this);
	pwdAgainCheck.setOnClickListener(this);
	back.setOnClickListener(this);
	// setOnClickListener makes a view clickable, so the register button is disabled only after its
	// listener is attached, on the lines below.
	registerBtn.setOnClickListener(this);

	// 初始化按钮状态
	registerBtn.setClickable(false);
	registerBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);

	emailEditText = (EditText) findViewById(R.id.emailEditText);
	loginNameEdit = (EditText) findViewById(R.id.loginNameEdit);
	// Must be set up before the watchers are attached, so filtered characters never reach the
	// length check.
	setEditTextInhibitInputSpeChat(loginNameEdit);
	pwdEdit = (EditText) findViewById(R.id.pwdEdit);
	pwdAgainEdit = (EditText) findViewById(R.id.pwdAgainEdit);

	emailEditText.addTextChangedListener(new TextWatcherListener(
		emailEditText.getId()));
	loginNameEdit.addTextChangedListener(new TextWatcherListener(
		loginNameEdit.getId()));
	pwdEdit.addTextChangedListener(new TextWatcherListener(pwdEdit.getId()));
	pwdAgainEdit.addTextChangedListener(new TextWatcherListener(pwdAgainEdit
		.getId()));
    }

    /**
     * Installs a filter that drops any typed or pasted chunk that is exactly one space or contains
     * any of the listed ASCII or full-width punctuation.
     */
    private void setEditTextInhibitInputSpeChat(EditText editText) {
	InputFilter filter = new InputFilter() {
	    @Override
	    public CharSequence filter(CharSequence source, int start, int end,
		    Spanned dest, int dstart, int dend) {
		// Returning "" discards the inserted text. Returning null keeps it unchanged.
		if (source.equals(" ")) // 空格
		    return "";
		String speChat = "[`~!#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern pattern = Pattern.compile(speChat);
		Matcher matcher = pattern.matcher(source.toString());
		if (matcher.find())
		    return "";
		else
		    return null;
	    }

	};
	// setFilters replaces whatever filters the field already had.
	editText.setFilters(new InputFilter[] { filter });
    }

    /**
     * 监听方法
     */
    @Override
    public void onClick(View v) {
	switch (v.getId()) {

	case R.id.backBtn: // 返回
	    finish();
	    break;

	case R.id.registerBtn: // 注册
	    // The dialog cannot be cancelled by the user. The response handlers dismiss it on failure,
	    // and on success it stays up until login() completes.
	    progressDialog = ProgressDialog.show(this,
		    getResources().getString(R.string.is_requesting_data),
		    getResources().getString(R.string.please_wait), true, false);
	    registerAndlogin();
	    break;

	case R.id.emailCheck:
	    // setText("") fires the watcher, which makes the icon visible again with the error image,
	    // so hiding it must come after this call.
	    emailEditText.setText("");
	    emailEditText.requestFocus();
	    emailCheck.setVisibility(View.GONE);
	    break;
	case R.id.pwdCheck:
	    pwdEdit.setText("");
	    pwdEdit.requestFocus();
	    pwdCheck.setVisibility(View.GONE);
	    break;
	case R.id.pwdAgainCheck:
	    pwdAgainEdit.setText("");
	    pwdAgainEdit.requestFocus();
	    pwdAgainCheck.setVisibility(View.GONE);
	    break;
	case R.id.loginNameCheck:
	    loginNameEdit.setText("");
	    loginNameEdit.requestFocus();
	    loginNameCheck.setVisibility(View.GONE);
	    break;
	}
    }

    /**
     * Syncs the register button with flag: clickable with the active background only at 0x0f,
     * otherwise not clickable with the dimmed background.
     */
    private void checkRegisterBtn() {
	if (flag == 0x0f) {
	    registerBtn.setClickable(true);
	    registerBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
	} else {
	    registerBtn.setClickable(false);
	    registerBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
	}
    }

    /**
     * 注册并登陆
     */
    private void registerAndlogin() {
	// Hides the soft keyboard, then submits the registration. Every response outcome is handled on
	// the UI thread, because it touches views and the progress dialog.
	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
		InputMethodManager.HIDE_NOT_ALWAYS);

	RemoteUserService.RegisterUser(
		cellPhone,
		emailEditText.getText().toString(),
		loginNameEdit.getText().toString(),
		pwdEdit.getText().toString(),
		1,
		new AsyncHttpResponseHandler() {
		    @Override
		    public void onFailure(Throwable error, String content) {

			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(),
					R.string.register_fail,
					Toast.LENGTH_LONG).show();
			    }

			});
		    }

		    @Override
		    public void onSuccess(final int statusCode,
			    final String content) {
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
				try {
				    boolean resultflag = (new JSONObject(
					    content)).getBoolean("result");
				    GLog.d("TAG", "Login Status onSuccess. content = "
					    + content);
				    // On failure the server's "errno" is turned into a message by
				    // NetworkUtils.getMessageByErrCode.
				    if (!resultflag) {
					RegisterActivity.this.progressDialog
						.dismiss();
					int errorNo = (new JSONObject(content))
						.getInt("errno");
					SystemUtil.toast(
						RegisterActivity.this,
						NetworkUtils
							.getMessageByErrCode(errorNo),
						Toast.LENGTH_LONG);
				    } else {
					boolean allowLogin = (new JSONObject(
						content)).getJSONObject(
						"value").getBoolean(
						"AllowLogin");
					// Only here is the progress dialog left open, so the later login() call
					// dismisses it.
					if (allowLogin) {
					    SharedPreferences.Editor editor = loginPreferences
						    .edit();

					    editor.putString("login_name",
						    loginNameEdit.getText()
							    .toString());
					    editor.putString("login_password",
						    pwdEdit.getText().toString());
					    editor.commit();

					    Bundle bundle = new Bundle();
					    bundle.putString(
						    "replaceTip",
						    RegisterActivity.this
							    .getResources()
							    .getString(
								    R.string.register_successful));
					    bundle.putString(
						    "cancleText",
						    RegisterActivity.this
							    .getResources()
							    .getString(R.string.ok));
					    Intent intent = new Intent(
						    getApplicationContext(),
						    CustomDialog.class);
					    intent.putExtras(bundle);
					    // Request code 1 is what onActivityResult matches to start login().
					    startActivityForResult(intent, 1);

					} else {
					    RegisterActivity.this.progressDialog
						    .dismiss();
					    Toast.makeText(
						    getApplicationContext(),
						    R.string.register_fail,
						    Toast.LENGTH_LONG)
						    .show();
					}
				    }
				} catch (JSONException e) {
				    e.printStackTrace();
				    RegisterActivity.this.progressDialog.dismiss();
				    Toast.makeText(getApplicationContext(),
					    R.string.register_fail,
					    Toast.LENGTH_LONG).show();
				}
			    }
			});
		    }
		});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Login starts for request code 1 whatever result code CustomDialog returns, including a back
	// press.
	switch (requestCode) {
	case 1:
	    login();
	    break;
	default:
	    break;
	}
    }

    /**
     * Signs in with the name and password just registered, sending the telephony device id, and
     * dismisses the progress dialog left open by registration.
     */
    private void login() {
	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
		InputMethodManager.HIDE_NOT_ALWAYS);

	TelephonyManager tm = (TelephonyManager) isapp
		.getSystemService(Context.TELEPHONY_SERVICE);
	RemoteUserService
		.CheckLogin(
			loginNameEdit.getText().toString(),
			pwdEdit.getText().toString(),
			tm.getDeviceId(),
			1,
			new AsyncHttpResponseHandler() {
			    @Override
			    public void onFailure(Throwable error, String content) {
				RegisterActivity.this.runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
					RegisterActivity.this.progressDialog
						.dismiss();
					Toast.makeText(
						getApplicationContext(),
						R.string.login_fail,
						Toast.LENGTH_LONG).show();
				    }

				});
			    }

			    @Override
			    public void onSuccess(final int statusCode,
				    final String content) {
				RegisterActivity.this.runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
					try {
					    boolean resultflag = (new JSONObject(
						    content))
						    .getBoolean("result");
					    // Dismissed once "result" parses. If parsing fails first, the catch block
					    // dismisses it instead.
					    progressDialog.dismiss();
					    if (!resultflag) {
						Toast.makeText(
							getApplicationContext(),
							R.string.login_err,
							Toast.LENGTH_LONG)
							.show();
					    } else {
						JSONObject returnval = (new JSONObject(
							content))
							.getJSONObject("value");
						boolean allowLogin = returnval
							.getBoolean("AllowLogin");
						// Registers for push, then builds the session user from the server's
						// "Email" and "id" plus the typed name and password, stores it on the
						// application, and reloads room and scene data.
						if (allowLogin) {
						    GPushManager
							    .getInstance(
								    RegisterActivity.this)
							    .register();
						    iSmartUser iUser = new iSmartUser();
						    iUser.setEmail(returnval
							    .getString("Email"));
						    iUser.setLoginID(returnval
							    .getString("id"));
						    iUser.setPassword(pwdEdit
							    .getText().toString());
						    iUser.setUserName(loginNameEdit
							    .getText().toString());

						    isapp.setIsmartuser(iUser);
						    Toast.makeText(
							    getApplicationContext(),
							    R.string.login_successful,
							    Toast.LENGTH_LONG)
							    .show();
						    RoomManager.getInstance(
							    isapp)
							    .reInitData();
						    SceneManager.getInstance(
							    isapp)
							    .reInitData();
						    isapp.setRoomFragmentsModify(true);
						    Intent intent = new Intent();
						    // Result code 200 tells the caller that registration and login both
						    // succeeded.
						    setResult(200, intent);
						    finish();
						} else {
						    Toast.makeText(
							    getApplicationContext(),
							    R.string.login_fail,
							    Toast.LENGTH_LONG)
							    .show();
						}
					    }
					} catch (Exception e) {
					    e.printStackTrace();
					    RegisterActivity.this.progressDialog.dismiss();
					    Toast.makeText(getApplicationContext(),
						    R.string.login_fail,
						    Toast.LENGTH_LONG).show();
					}
				    }
				});
			    }
			});
    }

}
