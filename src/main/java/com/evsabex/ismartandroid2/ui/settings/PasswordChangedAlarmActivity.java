/*
 * Shows the tip-dialog layout with the password-changed message, and its only button restarts the
 * app at SplashActivity in a new task, clearing the existing task. The back key is swallowed, so
 * that button is the only way out.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;

public class PasswordChangedAlarmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tip_dialog);
		Button ok = (Button) findViewById(R.id.btn_sure);
		TextView tiptext=(TextView)findViewById(R.id.tip_text);
		tiptext.setText(R.string.password_change);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_sure:
					Intent it = new Intent(PasswordChangedAlarmActivity.this,
							SplashActivity.class);
					// FLAG_ACTIVITY_CLEAR_TASK takes effect only together with
					// FLAG_ACTIVITY_NEW_TASK, so both are set.
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
					finish();
					break;
				}

			}
		});
	}

	// 屏蔽返回键
	@Override
	public void onBackPressed() {
	}

}
