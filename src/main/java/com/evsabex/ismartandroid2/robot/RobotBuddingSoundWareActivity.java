/*
 * Collects Wi-Fi credentials and app account credentials and passes them to
 * RobotSoundWareClientServer.sendSoundWare, then shows the asynchronous result code in the tip
 * text. Each of the four fields mirrors its trimmed text into a string field through a
 * TextWatcher, and onClick validates those strings rather than the views. The tip button plays a
 * configuration voice prompt without any validation. Result 2001 shows success, 2000 shows a
 * dedicated tip, and any other code shows failure.
 */
package com.evsabex.ismartandroid2.robot;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.robot.server.RobotSoundWareClientServer;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

public class RobotBuddingSoundWareActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = RobotBuddingSoundWareActivity.class
			.getSimpleName();

	private EditText wifiNameEt;
	private EditText wifiPasswordEt;

	private EditText appNameEt;
	private EditText appPasswordEt;

	private TextView tips;
	private Button sendBtn;
	private Button tipBtn;

	/**
	 * All four values start empty, so validation fails until each has been typed.
	 */
	private String wifiName = "";
	private String wifiPwd = "";

	private String appName = "";
	private String appPwd = "";
	private RobotSoundWareClientServer clientServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_robot_budding_soundware_activity);
		clientServer = new RobotSoundWareClientServer(this);
		initView();
	}

	private void initView() {
		tips = ((TextView) findViewById(R.id.tips));
		tips.setText("");
		wifiNameEt = (EditText) findViewById(R.id.wifi_account);
		wifiPasswordEt = (EditText) findViewById(R.id.wifi_password);
		appNameEt = (EditText) findViewById(R.id.ixdelor_account);
		appPasswordEt = (EditText) findViewById(R.id.ixdelor_password);
		// Initial text is set before the watchers are attached.
		wifiNameEt.setText(wifiName);
		wifiPasswordEt.setText(wifiPwd);
		appNameEt.setText(appName);
		appPasswordEt.setText(appPwd);
		wifiNameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Leading or trailing spaces are dropped, so a Wi-Fi name or password with edge
				// spaces is sent without them.
				String str = s.toString().trim();
				wifiName = str;
			}
		});
		wifiPasswordEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				wifiPwd = str;
			}
		});

		appNameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				appName = str;
			}
		});
		appPasswordEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				appPwd = str;
			}
		});

		tipBtn = (Button) findViewById(R.id.tipBtn);
		tipBtn.setOnClickListener(this);

		sendBtn = (Button) findViewById(R.id.sysBtn);
		sendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.tipBtn:
			// The voice prompt needs no field values, so it skips validation.
			clientServer.playConfigVoice();
			break;
		case R.id.sysBtn:
			// Nothing is sent unless all four values pass; a failing check has already shown its
			// toast.
			if (checkAccountAvaild(wifiName, wifiPwd, appName, appPwd)) {
				// This tip stays visible until the listener reports a code.
				tips.setText(getString(R.string.login_exception_tip_10));
				clientServer.sendSoundWare(wifiName, wifiPwd, appName, appPwd,
						new RobotSoundWareClientServer.BuddingSoundwaveListener() {
							@Override
							public void buddingSoundwaveResult(int code) {
								GLog.i(TAG, "code:" + code);
								switch (code) {
								case 2001:
									tips.setText(getString(R.string.successfully));
									break;
								case 2000:
									tips.setText(getString(R.string.budding_tip6));
									break;

								default:
									tips.setText(getString(R.string.failed));
									break;
								}
							}
						});
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Checks run in order: the Wi-Fi pair first, then the app pair, then an app password length of
	 * at least 6; the Wi-Fi password length is not checked. Example: Wi-Fi "home"/"pw" with app
	 * "me"/"abc" passes the first two checks, then fails on length 3 and shows the password hint.
	 */
	private boolean checkAccountAvaild(String wifiName, String wifiPwd,
			String appName, String appPwd) {
		if (!wifiName.isEmpty() && !wifiPwd.isEmpty()) {
			if (!appName.isEmpty() && !appPwd.isEmpty()) {
				if (appPwd.length() >= 6) {
					return true;
				} else {
					SystemUtil.toast(this,
							getString(R.string.login_password_hint),
							Toast.LENGTH_SHORT);
				}
			} else {
				SystemUtil.toast(this, getString(R.string.user_or_pwd_not_null),
						Toast.LENGTH_SHORT);
			}
		} else {
			SystemUtil.toast(this, getString(R.string.budding_tip5),
					Toast.LENGTH_SHORT);
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
