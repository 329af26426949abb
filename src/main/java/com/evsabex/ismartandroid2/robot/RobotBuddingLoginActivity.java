/*
 * Login screen for the robot account. Two text fields mirror their trimmed text into string
 * fields. The login button validates those strings and hands them to
 * RobotSoundWareClientServer.login. The asynchronous result code then sets the tip text: 1000 also
 * opens RobotBuddingSoundWareActivity, 1002 shows its own tip, and any other code shows failure.
 */
package com.evsabex.ismartandroid2.robot;

import android.content.Intent;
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

public class RobotBuddingLoginActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = RobotBuddingLoginActivity.class
			.getSimpleName();

	private EditText nameEt;
	private EditText passwordEt;
	private TextView tips;
	private Button loginBtn;

	/**
	 * The fields start empty so validation has defined values before the user types anything.
	 */
	private String vendorId = "";
	private String buddingName = "";
	private String buddingPwd = "";
	private RobotSoundWareClientServer clientServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_robot_budding_login_activity);
		// vendorId changes only when the starting intent carries extras.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			vendorId = bundle.getString("vendorId");
		}
		clientServer = new RobotSoundWareClientServer(this);
		initView();
	}

	private void initView() {
		tips = ((TextView) findViewById(R.id.tips));
		tips.setText("");
		nameEt = (EditText) findViewById(R.id.account);
		passwordEt = (EditText) findViewById(R.id.passward);
		// Initial text is set before the watchers are attached.
		nameEt.setText(buddingName);
		passwordEt.setText(buddingPwd);
		nameEt.addTextChangedListener(new TextWatcher() {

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
				// The trimmed copy lets onClick validate without reading the views.
				buddingName = s.toString().trim();
			}
		});
		passwordEt.addTextChangedListener(new TextWatcher() {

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
				buddingPwd = s.toString().trim();
			}
		});
		loginBtn = (Button) findViewById(R.id.sysBtn);
		loginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.sysBtn:
			// The logging-in tip and the request are sent only after the check passes; otherwise
			// the check has already shown a toast.
			if (checkAccountAvaild(buddingName, buddingPwd)) {
				tips.setText(getString(R.string.gateway_logining));
				clientServer.login(buddingName, buddingPwd,
						new RobotSoundWareClientServer.BuddingLoginListener() {
							@Override
							public void buddingLoginResult(int code) {
								GLog.i(TAG, "code:" + code);
								switch (code) {
								// On success the sound wave screen is opened on top of this one;
								// this activity is not finished.
								case 1000:
									tips.setText(getString(R.string.successfully));
									startActivity(new Intent(
											RobotBuddingLoginActivity.this,
											RobotBuddingSoundWareActivity.class));
									break;
								case 1002:
									tips.setText(getString(R.string.budding_tip1));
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
	 * Example: name "bob" with password "12345" has length 5, below 6, so the password hint is
	 * shown and false is returned. An empty name or password gets the not-null toast instead.
	 */
	private boolean checkAccountAvaild(String userName, String password) {
		if (!userName.isEmpty() && !password.isEmpty()) {
			if (password.length() >= 6) {
				return true;
			} else {
				SystemUtil.toast(this, getString(R.string.login_password_hint),
						Toast.LENGTH_SHORT);
			}
		} else {
			SystemUtil.toast(this, getString(R.string.user_or_pwd_not_null),
					Toast.LENGTH_SHORT);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
