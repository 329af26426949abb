/*
 * Lets the user change a gateway's login password by typing the old password once and the new one
 * twice. Three TextWatcherListener instances, one per field, update check icons and two flags.
 * checkOkBtn enables the OK button only when the new password is valid and its confirmation
 * matches. The old password is compared with a copy kept in the "CONFIG" preferences under a key
 * built from the device address, but that comparison only changes its icon. On OK, both passwords
 * are DES-encoded through Encoder and sent through GatewaySettingsManger; on success the stored
 * copy is replaced with the new password as typed and the screen closes.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.content.Context;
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
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.GatewaySettingsManger;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayResetPasswordActicity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton back;
	private Button ok;
	private EditText reset_password;
	private EditText old_password;
	private EditText reset_again_password;
	private ImageView pwdCheck;
	private ImageView pwdCheckAgain;
	private ImageView pwdOldCheck;
	/**
	 * True while the new password passes the length, space and differs-from-old rules; set only by
	 * the new-password watcher.
	 */
	private boolean passFlag = false;
	/**
	 * True while the confirmation field equals the new password; both watchers can change it.
	 */
	private boolean passAgainFlag = false;
	private String userEmail;
    private LoadDialog loadDialog;
    /**
     * Device from the "DeviceData" extra. Its address builds the preference key, and the
     * old-password watcher and the success path use it without a null check, so the extra must be
     * supplied.
     */
    private Device mDevice;
	iSmartApplication isapp;
	private String verifyCode = null;
    private SharedPreferences gatewayLoginPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

        // Holds the locally remembered gateway login password per device address.
        gatewayLoginPreferences = getSharedPreferences("CONFIG",
                Context.MODE_PRIVATE);

		isapp = (iSmartApplication) getApplication();

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
            mDevice = (Device) extras.get("DeviceData");
        }

		init();
	}

	private void init() {
		back = (ImageButton) this.findViewById(R.id.backBtn);
		ok = (Button) this.findViewById(R.id.ok);
		reset_password = (EditText) this.findViewById(R.id.reset_password);
		reset_again_password = (EditText) this
				.findViewById(R.id.reset_pass_again);
		pwdCheck = (ImageView) this.findViewById(R.id.pwdCheck);
		pwdCheckAgain = (ImageView) this.findViewById(R.id.pwdAgainCheck);

		old_password = (EditText) this.findViewById(R.id.reset_old_password);
		pwdOldCheck = (ImageView) this
				.findViewById(R.id.reset_old_password_image);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		LinearLayout reset_old_password_view = (LinearLayout) this
				.findViewById(R.id.reset_old_password_view);
		reset_old_password_view.setVisibility(View.VISIBLE);
		// Each watcher keeps its field's view id, so one class can branch per field in
		// onTextChanged.
		old_password.addTextChangedListener(new TextWatcherListener(old_password
				.getId()));
		reset_password
				.addTextChangedListener(new TextWatcherListener(reset_password
						.getId()));
		reset_again_password
				.addTextChangedListener(new TextWatcherListener(
						reset_again_password.getId()));

		// OK starts disabled and greyed out until checkOkBtn sees both flags true.
		ok.setClickable(false);
		ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);
	}

	/**
	 * textwather监听事件
	 */
	private class TextWatcherListener implements TextWatcher {
		/**
		 * View id of the watched EditText; it selects the branch in onTextChanged.
		 */
		private int id;

		public TextWatcherListener(int id) {
			this.id = id;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/**
		 * Runs on every edit of the watched field, rechecks that field's rules, then refreshes the
		 * OK button.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			switch (id) {
			case R.id.reset_password:
				pwdCheck.setVisibility(View.VISIBLE);
				// The new password needs at least 6 characters, must differ from the old field and
				// must contain no space. For example "abc123" with old "xyz999" passes, while "abc
				// 12" fails because of the space.
				if (reset_password.getText().toString().length() >= 6
						&& !reset_password
								.getText()
								.toString()
								.equals(old_password.getText().toString())
						&& !reset_password.getText().toString().contains(" ")) {
					pwdCheck.setClickable(false);
					pwdCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					passFlag = true;
				} else {
					pwdCheck.setClickable(true);
					pwdCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					passFlag = false;
				}
				// Rechecks the confirmation when the new password changes, so editing it after a
				// match can clear passAgainFlag. This is skipped while the confirmation is empty,
				// so no error icon shows before it is typed.
				if (reset_again_password.getText().toString().length() > 0) {
					pwdCheckAgain.setVisibility(View.VISIBLE);
					if (reset_password.getText().toString()
							.equals(reset_again_password.getText().toString())) {
						pwdCheckAgain.setClickable(false);
						pwdCheckAgain
								.setBackgroundResource(R.drawable.zq_setting_ok_icon);
						passAgainFlag = true;
					} else {
						pwdCheckAgain.setClickable(true);
						pwdCheckAgain
								.setBackgroundResource(R.drawable.zq_setting_erro_icon);
						passAgainFlag = false;
					}
				}
				break;
			case R.id.reset_pass_again:
				// Two empty fields count as matching, but passFlag is then false, so OK stays
				// disabled.
				pwdCheckAgain.setVisibility(View.VISIBLE);
				if (reset_again_password.getText().toString()
						.equals(reset_password.getText().toString())) {
					pwdCheckAgain.setClickable(false);
					pwdCheckAgain
							.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					passAgainFlag = true;
				} else {
					pwdCheckAgain.setClickable(true);
					pwdCheckAgain
							.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					passAgainFlag = false;
				}
				break;
			case R.id.reset_old_password:
				pwdOldCheck.setVisibility(View.VISIBLE);
                // The key is "gateway_login_password" followed by the device address. With nothing
                // stored the default is "", so only an empty old password gets the ok icon.
                String userPwd = gatewayLoginPreferences.getString("gateway_login_password" + mDevice.getAddr(), "");
				if (old_password.getText().toString()
						.equals(userPwd)) {
					pwdOldCheck.setClickable(false);
					pwdOldCheck
							.setBackgroundResource(R.drawable.zq_setting_ok_icon);
				} else {
					pwdOldCheck.setClickable(true);
					pwdOldCheck
							.setBackgroundResource(R.drawable.zq_setting_erro_icon);
				}
				break;
			}
			// Called after every branch, so the button always reflects the latest flag values.
			checkOkBtn();
		}
	}

	/**
	 * Enables and recolours OK only when both flags are true; the old-password match plays no
	 * part.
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
			// Checked again at submit because passFlag is recomputed only when the new-password
			// field changes. Editing the old field afterwards could make the two equal.
			if (!reset_password.getText().toString()
					.equals(old_password.getText().toString())) {
				resetPassword();
			} else {
				Toast.makeText(this, R.string.old_password_must_not_same, Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.pwdCheck:
			// setText("") re-runs the watcher, which shows the icon again and clears passFlag.
			// Hiding the icon afterwards leaves it hidden until the next edit.
			reset_password.setText("");
			reset_password.requestFocus();
			pwdCheck.setVisibility(View.GONE);
			break;
		case R.id.pwdAgainCheck:
			// Same pattern for the confirmation: the watcher runs first, then the icon is hidden.
			reset_again_password.setText("");
			reset_again_password.requestFocus();
			pwdCheckAgain.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 重置密码
	 */
	public void resetPassword() {
        // Created on first use and reused by later submits.
        if (loadDialog == null) {
            loadDialog = new LoadDialog(this);
        }
        loadDialog.setText(getString(R.string.gateway_modify_password));
        loadDialog.show();
		String o_pawd = old_password.getText().toString();
		String n_pawd = reset_password.getText().toString();
		String encodeO_pawd = null;
		String encodeN_pawd = null;
		try {
			// Line breaks in Encoder's output are removed so each encoded value is a single line.
			encodeO_pawd = Encoder.encryptDES(o_pawd).replace("\n", "");
			encodeN_pawd = Encoder.encryptDES(n_pawd).replace("\n", "");
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) GatewayResetPasswordActicity.this.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() returns the focused view; if none is focused, the exception that
			// follows is handled by the catch below.
			imm.hideSoftInputFromWindow(GatewayResetPasswordActicity.this
					.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            GatewaySettingsManger.getInstance().setLoginPassword(encodeO_pawd, encodeN_pawd,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            loadDialog.dismiss();
                            SystemUtil.toast(GatewayResetPasswordActicity.this,
                                    getString(R.string.gateway_modify_password_fail), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            JSONObject object;
                            // Dismissed before parsing so every outcome below leaves the dialog
                            // hidden.
                            loadDialog.dismiss();
                            try {
                                object = new JSONObject(content);
                                final boolean result = object.getBoolean("result");
                                if (result) {
                                    // The stored copy is updated only after the gateway confirms,
                                    // using the new password as typed, so later old-password
                                    // checks compare against it. commit() writes the preference
                                    // synchronously before finish().
                                    GatewayResetPasswordActicity.this.runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            SystemUtil.toast(GatewayResetPasswordActicity.this,
                                                    getString(R.string.gateway_modify_password_success), Toast.LENGTH_SHORT);
                                            SharedPreferences.Editor editor = gatewayLoginPreferences.edit();
                                            editor.putString("gateway_login_password" + mDevice.getAddr(), reset_password.getText().toString());
                                            editor.commit();
                                            finish();
                                        }
                                    });
                                } else {
                                    // Shows the gateway's own "err" message; a missing "err" key
                                    // throws and falls into the catch below.
                                    SystemUtil.toast(GatewayResetPasswordActicity.this, object.getString("err"), Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SystemUtil.toast(GatewayResetPasswordActicity.this,
                                        getString(R.string.gateway_modify_password_fail), Toast.LENGTH_SHORT);
                            }
                        }
                    });

		} catch (Exception e) {
			// Catches any failure from encoding, hiding the keyboard or starting the request, and
			// reports it as a failed change.
			e.printStackTrace();
			loadDialog.dismiss();
			SystemUtil.toast(GatewayResetPasswordActicity.this,
					getString(R.string.gateway_modify_password_fail), Toast.LENGTH_SHORT);
		}
	}
}
