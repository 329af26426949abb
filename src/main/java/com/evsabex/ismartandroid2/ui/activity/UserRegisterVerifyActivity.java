/*
 * Drives the first step of sign-up: check a phone number, ask the server to text a code to it,
 * then check the typed code before opening RegisterActivity. The phone field's text watcher sets
 * cellflag, which decides whether the Next button and count() will act. A successful send starts a
 * 60-second MyCount that disables the send button and shows the seconds left. A matched code stops
 * that timer and forwards the stored number as MobileNo. A success result from RegisterActivity is
 * passed back up, and this screen closes.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NetworkUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterVerifyActivity extends Activity implements
		View.OnClickListener {

	private EditText cellphone;
	private ImageView cellPhoneCheck;
	private ImageView codeCheck;
	private Button nextBtn;
	private EditText verifycode;
	private Button sendVerifyCode;
	/**
	 * True only while the phone field holds non-empty text that Constant.isMobileNO accepts; it
	 * gates both the Next button and count().
	 */
	private boolean cellflag = false;
	/**
	 * Starts at 0, becomes 1 on every countdown tick, and 2 when the countdown ends or a code is
	 * matched.
	 */
	private int codeflag = 0;
	private ProgressDialog progressDialog;
	private String verifyCodeStr = "";

	/**
	 * Slot 0 keeps the number a code was requested for; that value, not the live field text, is
	 * forwarded as MobileNo.
	 */
	private String[] tempdata = new String[2];

	/**
	 * Stays null until a send succeeds; it is created afresh on each successful send.
	 */
	private MyCount counter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register_verify);
		init();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops later onTick/onFinish calls from touching the views of a destroyed
		// activity.
		if (counter != null) {
			counter.cancel();
		}
		super.onDestroy();
	}

	private void init() {
		cellphone = (EditText) findViewById(R.id.cellphone);
		cellPhoneCheck = (ImageView) findViewById(R.id.cellPhoneCheck);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		verifycode = (EditText) findViewById(R.id.verifycode);
		sendVerifyCode = (Button) findViewById(R.id.sendverifycode);

		// Each watcher carries its field's id, so one TextWatcher class can tell the two fields
		// apart.
		cellphone.addTextChangedListener(new TextWatcherListener(cellphone
				.getId()));

		verifycode.addTextChangedListener(new TextWatcherListener(verifycode
				.getId()));

		nextBtn.setOnClickListener(this);

		ImageButton back = (ImageButton) findViewById(R.id.backBtn);
		back.setOnClickListener(this);

		// Next stays disabled until the phone watcher sets cellflag.
		nextBtn.setClickable(false);

		cellPhoneCheck.setOnClickListener(this);

	}

	/**
	 * Mirrors cellflag into Next's clickability and background drawable; it runs after every text
	 * change in either field.
	 */
	private void checkNextBtn() {
		if (cellflag) {

			nextBtn.setClickable(true);
			nextBtn.setBackgroundResource(R.drawable.zq_public_green_btn);

		} else {
			nextBtn.setClickable(false);
			nextBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextBtn:
			// The dialog cannot be cancelled by the user; both callbacks in matchVerifyCode
			// dismiss it.
			progressDialog = ProgressDialog
					.show(this, getResources().getString(
							R.string.is_requesting_data), getResources()
							.getString(R.string.please_wait), true, false);
			matchVerifyCode();
			break;
		case R.id.backBtn:
			finish();
			break;
		case R.id.codeCheck:
			verifycode.setText("");
			verifycode.requestFocus();

			codeCheck.setVisibility(View.GONE);
			break;
		case R.id.cellPhoneCheck:
			cellphone.setText("");
			cellphone.requestFocus();

			cellPhoneCheck.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Requests a code only for a valid number; otherwise it shows a toast and sends nothing.
	 */
	public void count(View v) {
		if (cellflag) {

			progressDialog = ProgressDialog
					.show(this, getResources().getString(
							R.string.is_requesting_data), getResources()
							.getString(R.string.please_wait), true, false);

			getVerifyCode();
			// Recorded when the request is made, so the number later forwarded is the one the code
			// was sent to, even if the field is edited afterwards.
			tempdata[0] = cellphone.getText().toString();
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.input_cellphone_error_tip),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hides the keyboard and sends the typed code. A 200 response whose "result" is true opens
	 * RegisterActivity and resets the send button. Any other status, a false result, a parse error
	 * or a failure shows the same error toast.
	 */
	public void matchVerifyCode() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		RemoteUserService.matchVerifyCode(verifycode.getText().toString(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {

						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (statusCode == 200) {
							try {

								JSONObject jsonObject = new JSONObject(content);
								if (jsonObject.getBoolean("result")) {

									Bundle bundle = new Bundle();

									bundle.putString("MobileNo", tempdata[0]);

									Intent intent = new Intent(
											UserRegisterVerifyActivity.this,
											RegisterActivity.class);
									intent.putExtras(bundle);
									// onActivityResult matches this request code 100.
									startActivityForResult(intent, 100);

									codeflag = 2;
									// Stops the countdown so the send button can be used again at
									// once.
									counter.cancel();
									sendVerifyCode.setClickable(true);
									sendVerifyCode
											.setText(getResources()
													.getString(
															R.string.code_send_again));

								} else {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.verification_code_error),
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.verification_code_error),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.verification_code_error),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(),
								getString(R.string.verification_code_error),
								Toast.LENGTH_LONG).show();
					}

				});
	}

	/**
	 * Sends the phone number, the purpose "register", the app name, the locale's country code and
	 * 1. Every outcome ends by opening TipDialog with the message in the bundle.
	 */
	private void getVerifyCode() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		RemoteUserService.SendVerifyCode(cellphone.getText().toString(),
				"register", getResources().getString(
						R.string.app_name), getResources().getConfiguration().locale
						.getCountry(), 1, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						GLog.v("LZP", "statusCode:" + statusCode + " content:"
								+ content.toString());
						if (progressDialog.isShowing())
							progressDialog.dismiss();
						Bundle bdl = new Bundle();
						if (statusCode == 200) {
							try {
								JSONObject json = new JSONObject(content);
								if (json.getBoolean("result") == true) {
									// Sending stays disabled while the 60-second countdown runs;
									// MyCount.onFinish enables it again.
									sendVerifyCode.setClickable(false);

									counter = new MyCount(60000, 1000);
									counter.start();

									bdl.putString(
											"TipMessage",
											getResources()
													.getString(
															R.string.send_verifycode_tophone_successful));
								} else {
									// On a server-reported failure, the errno is mapped to a
									// string resource by NetworkUtils.getMessageByErrCode.
									bdl.putString(
											"TipMessage",
											getResources().getString(
													NetworkUtils
															.getMessageByErrCode(json
																	.getInt("errno"))));
								}
							} catch (JSONException e) {
								// If parsing fails, the bundle gets no TipMessage, but the dialog
								// below still opens.
								e.printStackTrace();
							}
						} else {
							bdl.putString(
									"TipMessage",
									getResources().getString(
											R.string.send_verifycode_failed));
						}

						Intent intent1 = new Intent(
								UserRegisterVerifyActivity.this,
								TipDialog.class);
						intent1.putExtras(bdl);
						startActivityForResult(intent1, DelDialog.RESULTCODE);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						GLog.v("LZP", "content:" + content
								+ " error:" + error.toString());
						if (progressDialog.isShowing())
							progressDialog.dismiss();
						Bundle bdl = new Bundle();
						bdl.putString("TipMessage",
								getResources()
										.getString(
												R.string.send_verifycode_failed));
						Intent intent1 = new Intent(
								UserRegisterVerifyActivity.this,
								TipDialog.class);
						intent1.putExtras(bdl);
						startActivityForResult(intent1, DelDialog.RESULTCODE);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 200 from RegisterActivity means registration and login succeeded; the same 200
		// goes to this activity's caller and the screen closes.
		if (requestCode == 100 && resultCode == 200) {
			GLog.d("sky", "Loginactivity register and login success");
			Intent intent = new Intent();
			setResult(200, intent);
			finish();
		}
	}

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		/**
		 * Built here with 60000 ms in total and a tick every 1000 ms.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			sendVerifyCode.setClickable(true);
			sendVerifyCode.setText(getResources().getString(
					R.string.code_send_again));
			// Marks the countdown as over, the same state a matched code sets.
			codeflag = 2;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds: 59999 ms shows "59" and 999 ms shows "0".
			sendVerifyCode.setText(millisUntilFinished / 1000 + "");
			codeflag = 1;
		}

	}

	/**
	 * Only the cellphone id has validation; for the verifycode field, only checkNextBtn runs.
	 */
	private class TextWatcherListener implements TextWatcher {
		private int id;

		public TextWatcherListener(int id) {
			this.id = id;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			switch (id) {
			case R.id.cellphone:
				cellPhoneCheck.setVisibility(View.VISIBLE);
				// The length check also rejects empty text, whatever isMobileNO returns.
				if (Constant.isMobileNO(cellphone.getText().toString())
						&& cellphone.getText().length() > 0) {
					// A valid number gets a non-clickable ok icon. An invalid one gets a clickable
					// error icon, and tapping it clears the field through onClick.
					cellPhoneCheck.setClickable(false);
					cellPhoneCheck
							.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					cellflag = true;
				} else {
					cellPhoneCheck.setClickable(true);
					cellPhoneCheck
							.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					cellflag = false;
				}
				break;
			}

			checkNextBtn();
		}

	}

}
