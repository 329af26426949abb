/*
 * Sets a new account password in one of two modes. With a "VerifyCode" extra it serves the
 * find-password flow; without one, the old-password row is shown and compared with the password
 * saved under "login_password". Text watchers set passFlag and passAgainFlag, and checkOkBtn
 * enables OK only when both are true. OK calls resetPassword, which sends the request through
 * RemoteUserService and shows the outcome in a TipDialog started for result; onActivityResult
 * closes the screen when that dialog returns TipDialog.SUCCESS. In the no-code mode a successful
 * reply also sets the application's user and the saved login.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NetworkUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private Button ok;

	private EditText reset_password;
	private EditText reset_again_password;

	private EditText old_password;
	private ImageView pwdOldCheck;
	private ImageView pwdCheck;
	private ImageView pwdCheckAgain;
	private String userEmail;

	/**
	 * Set only by the text watchers: passFlag for the new password's rules, passAgainFlag for the
	 * confirmation matching it.
	 */
	private boolean passFlag = false;
	private boolean passAgainFlag = false;

	private ProgressDialog progressDialog;

	/**
	 * Null selects change-password mode; a non-null code from the extras selects find-password
	 * mode and is sent with the request.
	 */
	private String verifyCode = null;

	private SharedPreferences loginPreferences;

	iSmartApplication isapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_reset_password);
		Bundle bundle = this.getIntent().getExtras();
		// Same "CONFIG" preferences that hold login_name and login_password, read by the
		// old-password watcher and written after a successful change.
		loginPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		isapp = (iSmartApplication) this.getApplication();
		if (bundle != null) {
			verifyCode = bundle.getString("VerifyCode");
			userEmail = bundle.getString("UserEmail");

			TextView titleView = (TextView) this.findViewById(R.id.title);
			if (verifyCode != null) {
				titleView.setText(this.getResources().getString(R.string.find_password));
			}
		}

		init();

	}

	private void init() {
		back = (ImageButton) findViewById(R.id.backBtn);
		ok = (Button) findViewById(R.id.ok);
		reset_password = (EditText) findViewById(R.id.reset_password);
		reset_again_password = (EditText) findViewById(R.id.reset_pass_again);
		pwdCheck = (ImageView) findViewById(R.id.pwdCheck);
		pwdCheckAgain = (ImageView) findViewById(R.id.pwdAgainCheck);

		old_password = (EditText) findViewById(R.id.reset_old_password);
		pwdOldCheck = (ImageView) findViewById(R.id.reset_old_password_image);

		back.setOnClickListener(this);
		ok.setOnClickListener(this);

		// The old-password row and its watcher are enabled only in change mode; in find-password
		// mode old_password stays empty, so an empty string is sent as the old password.
		if (verifyCode == null) {
			LinearLayout resetOldPasswordView = (LinearLayout) this.findViewById(R.id.reset_old_password_view);
			resetOldPasswordView.setVisibility(View.VISIBLE);
			old_password.addTextChangedListener(new TextWatcherListener(old_password.getId()));
		}
		reset_password.addTextChangedListener(new TextWatcherListener(reset_password.getId()));
		reset_again_password.addTextChangedListener(new TextWatcherListener(reset_again_password.getId()));

		// Must follow setOnClickListener, which makes the view clickable again; the button starts
		// disabled, with the dimmed background, until both flags pass.
		ok.setClickable(false);
		ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);
	}

	/**
	 * Called after every text change; the clickable state and the background both follow the two
	 * flags together.
	 */
	public void checkOkBtn() {
		if (passFlag && passAgainFlag) {
			ok.setClickable(true);
			ok.setBackgroundResource(R.drawable.zq_public_green_btn);
		} else {
			ok.setClickable(false);
			ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.ok:
			// Rejects a new password equal to the old field's text before any request is made; in
			// find-password mode this compares against the empty hidden field.
			if (reset_password.getText().toString().equals(old_password.getText().toString())) {
				Toast.makeText(this, R.string.old_password_must_not_same, Toast.LENGTH_SHORT).show();
			} else {
				// 显示进度条
				progressDialog = ProgressDialog.show(this, this.getResources().getString(R.string.is_requesting_data),
						this.getResources().getString(R.string.please_wait), true, false);
				resetPassword();
			}
			break;
		case R.id.pwdCheck:
			reset_password.setText("");
			reset_password.requestFocus();
			pwdCheck.setVisibility(View.GONE);
			break;
		case R.id.pwdAgainCheck:
			reset_again_password.setText("");
			reset_again_password.requestFocus();
			pwdCheckAgain.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Hides the soft keyboard, then sends the email, old password, new password, code and a fixed
	 * 1; each callback dismisses the progress dialog that onClick showed.
	 */
	public void resetPassword() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		RemoteUserService
				.ResetPassword(userEmail, old_password.getText().toString(), reset_password.getText().toString(),
						verifyCode, 1, new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(Throwable error, String content) {
								// Transport failure: the tip shows the
								// send-verification-code-failed text, with TipDialog.FAIL as the
								// request code.
								progressDialog.dismiss();
								Bundle bundle = new Bundle();
								bundle.putString("TipMessage", ResetPasswordActivity.this.getResources().getString(
										R.string.send_verifycode_failed));
								Intent intent = new Intent(ResetPasswordActivity.this, TipDialog.class);
								bundle.putBoolean("success", false);
								intent.putExtras(bundle);
								ResetPasswordActivity.this.startActivityForResult(intent, TipDialog.FAIL);
							}

							@Override
							public void onSuccess(int statusCode, String content) {
								GLog.v("LZP", "statusCode:" + statusCode + " content:" + content.toString());
								progressDialog.dismiss();
								Bundle bundle = new Bundle();
								// The request code starts as FAIL and becomes SUCCESS only when a
								// 200 reply has "result" true; any other status, or a parse error
								// before that point, keeps FAIL with the reset-failed text.
								int flag = TipDialog.FAIL;
								if (statusCode == 200) {
									try {
										JSONObject json = new JSONObject(content);
										if (json.getBoolean("result")) {
											bundle.putString("TipMessage", ResetPasswordActivity.this.getResources()
													.getString(R.string.reset_password_success));
											flag = TipDialog.SUCCESS;
											bundle.putBoolean("success", true);

											// Change mode only: the reply's "value" object
											// supplies Email, id and UserName for a new
											// iSmartUser, which is set as the application's user
											// together with the typed new password.
											if (verifyCode == null) {
												JSONObject returnval = new JSONObject(content).getJSONObject("value");

												iSmartUser iUser = new iSmartUser();
												iUser.setEmail(returnval.getString("Email"));
												iUser.setLoginID(returnval.getString("id"));
												iUser.setPassword(reset_password.getText().toString());
												iUser.setUserName(returnval.getString("UserName"));

												isapp.setIsmartuser(iUser);

												// commit writes synchronously, so the saved login
												// holds the new password before the tip dialog
												// opens.
												SharedPreferences.Editor editor = loginPreferences.edit();
												editor.putString("login_name", returnval.getString("UserName"));
												editor.putString("login_password",
														reset_password.getText().toString());
												editor.commit();
											}

										} else {
											// A false result maps the reply's "errno" through
											// NetworkUtils.getMessageByErrCode to a string
											// resource for the tip.
											bundle.putString(
													"TipMessage",
													ResetPasswordActivity.this.getResources().getString(
															NetworkUtils.getMessageByErrCode(json.getInt("errno"))));
											bundle.putBoolean("success", false);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										bundle.putString("TipMessage", ResetPasswordActivity.this.getResources()
												.getString(R.string.reset_password_failed));
										bundle.putBoolean("success", false);
									}
								} else {
									bundle.putString("TipMessage", ResetPasswordActivity.this.getResources()
											.getString(R.string.reset_password_failed));
									bundle.putBoolean("success", false);
								}
								Intent intent = new Intent(ResetPasswordActivity.this, TipDialog.class);
								intent.putExtras(bundle);
								ResetPasswordActivity.this.startActivityForResult(intent, flag);
							}
						});
	}

	/**
	 * Shows the same indeterminate, non-cancelable progress dialog as the OK click.
	 */
	public void createDialog() {
		progressDialog = ProgressDialog.show(this, this.getResources().getString(R.string.is_requesting_data),
				this.getResources().getString(R.string.please_wait), true, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than TipDialog.SUCCESS keeps the screen open for another attempt; both
		// modes close on success.
		if (resultCode == TipDialog.SUCCESS) {
			if (verifyCode != null) {
				finish();
			} else {
				finish();
			}
		}
	}

	/**
	 * One instance per field, told apart by the view id given at construction; all checks run in
	 * onTextChanged, and the other two callbacks do nothing.
	 */
	private class TextWatcherListener implements TextWatcher {

		private int id;

		public TextWatcherListener(int id) {
			this.id = id;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			switch (id) {
			case R.id.reset_old_password:
				pwdOldCheck.setVisibility(View.VISIBLE);
				// Compares with the password saved under login_password (empty when none). Only
				// the icon changes, since the OK state depends on the two new-password flags
				// alone.
				String userPwd = loginPreferences.getString("login_password", "");
				if (old_password.getText().toString().equals(userPwd)) {
					pwdOldCheck.setClickable(false);
					pwdOldCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
				} else {
					pwdOldCheck.setClickable(true);
					pwdOldCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
				}
				break;
			case R.id.reset_password:
				pwdCheck.setVisibility(View.VISIBLE);
				// A valid new password has at least six characters, differs from the old field and
				// has no spaces; for example, "abc 1234" fails on the space.
				if (reset_password.getText().toString().length() >= 6
						&& !reset_password.getText().toString().equals(old_password.getText().toString())
						&& !reset_password.getText().toString().contains(" ")) {
					pwdCheck.setClickable(false);
					pwdCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					passFlag = true;
				} else {
					pwdCheck.setClickable(true);
					pwdCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					passFlag = false;
				}

				// Re-checks the confirmation when the new password changes, but only once the
				// confirmation has text, so an empty confirmation keeps its previous flag.
				if (reset_again_password.getText().toString().length() > 0) {
					pwdCheckAgain.setVisibility(View.VISIBLE);
					if (reset_password.getText().toString()
							.equals(reset_again_password.getText().toString())) {
						pwdCheckAgain.setClickable(false);
						pwdCheckAgain.setBackgroundResource(R.drawable.zq_setting_ok_icon);
						passAgainFlag = true;
					} else {
						pwdCheckAgain.setClickable(true);
						pwdCheckAgain.setBackgroundResource(R.drawable.zq_setting_erro_icon);
						passAgainFlag = false;
					}
				}

				break;
			case R.id.reset_pass_again:
				pwdCheckAgain.setVisibility(View.VISIBLE);
				if (reset_again_password.getText().toString()
						.equals(reset_password.getText().toString())) {
					pwdCheckAgain.setClickable(false);
					pwdCheckAgain.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					passAgainFlag = true;
				} else {
					pwdCheckAgain.setClickable(true);
					pwdCheckAgain.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					passAgainFlag = false;
				}
				break;

			default:
				break;
			}
			// Runs for every watched field, so the OK button tracks each keystroke.
			checkOkBtn();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

}
