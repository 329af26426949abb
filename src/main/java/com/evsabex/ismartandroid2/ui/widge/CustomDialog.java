package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.PowerCaculatorActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockAlarmHistoryActivity;

import java.io.File;
import java.io.Serializable;

/**
 * Message or question shown as an Activity. Extras: "headTitle", "replaceTip" the message,
 * "sureText" / "cancleText" the button texts (a button whose text is not given is hidden; with
 * neither, a single OK button closes it).
 * Confirming returns {@link #RESULTCODE} and then does what the extras ask:
 * "isUpdateVersion" installs the APK at path "data"; "target" 1 opens the smart lock alarm
 * history; "isNeedIntentPowerControl" opens the power screen of "deviceinfo";
 * "isNeedIntentAlermHistory" opens the security alarm history. Cancelling returns
 * RESULT_CANCELED.
 */
public class CustomDialog extends Activity implements View.OnClickListener {
	private static final String TAG = "CustomDialog";

	/** Result of a confirmation (the same value as DelDialog's). */
	public static final int RESULTCODE = DelDialog.RESULTCODE;

	public static final int TARGET_SMART_LOCK_ALARM_HISTORY = 1;

	private TextView titleText;
	private TextView tipText;
	private Button sureBtn;
	private Button cancelBtn;
	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widge_custom_dialog_activity);
		setFinishOnTouchOutside(false);
		titleText = (TextView) findViewById(R.id.tip_text_title);
		tipText = (TextView) findViewById(R.id.tip_text);
		sureBtn = (Button) findViewById(R.id.btn_sure);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		sureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		showTexts(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A newer message (e.g. another alarm) replaces the one shown.
		setIntent(intent);
		showTexts(intent);
	}

	private void showTexts(Intent intent) {
		extras = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
		String title = extras.getString("headTitle");
		String tip = extras.getString("replaceTip");
		String sure = extras.getString("sureText");
		String cancel = extras.getString("cancleText");
		if (title != null) {
			titleText.setText(title);
			titleText.setVisibility(View.VISIBLE);
		} else {
			titleText.setVisibility(View.GONE);
		}
		tipText.setText(tip != null ? tip : "");
		if (sure == null && cancel == null) {
			sure = getString(R.string.ok);
		}
		if (sure != null) {
			sureBtn.setText(sure);
			sureBtn.setVisibility(View.VISIBLE);
		} else {
			sureBtn.setVisibility(View.GONE);
		}
		if (cancel != null) {
			cancelBtn.setText(cancel);
			cancelBtn.setVisibility(View.VISIBLE);
		} else {
			cancelBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			setResult(RESULTCODE);
			onSure();
			finish();
			break;
		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	private void onSure() {
		if (extras.getBoolean("isUpdateVersion", false)) {
			installApk(extras.getString("data"));
		}
		if (extras.getInt("target", 0) == TARGET_SMART_LOCK_ALARM_HISTORY) {
			startActivity(new Intent(this, SmartLockAlarmHistoryActivity.class));
		}
		if (extras.getBoolean("isNeedIntentPowerControl", false)) {
			Serializable device = extras.getSerializable("deviceinfo");
			if (device != null) {
				Intent intent = new Intent(this, PowerCaculatorActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("deviceinfo", device);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		if (extras.getBoolean("isNeedIntentAlermHistory", false)) {
			startActivity(new Intent(this, SecurityAlermHistoryActivity.class));
		}
	}

	/**
	 * Hands the downloaded APK to the package installer; a missing file or a refused hand-over
	 * is reported with a toast.
	 */
	private void installApk(String path) {
		File apk = path != null ? new File(path) : null;
		if (apk == null || !apk.isFile()) {
			GLog.d(TAG, "update package not found: " + path);
			Toast.makeText(this, R.string.zq_has_new_version, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (RuntimeException e) {
			GLog.d(TAG, "cannot start installer: " + e);
			Toast.makeText(this, R.string.zq_has_new_version, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
