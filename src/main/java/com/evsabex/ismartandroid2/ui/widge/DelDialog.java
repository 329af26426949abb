package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

/**
 * Confirmation asked as an Activity (startActivityForResult). Extras: "replaceTip" the question,
 * "sureText" and "cancleText" the button texts (defaults: OK / cancel). Confirming returns
 * {@link #RESULTCODE}; cancelling or going back returns RESULT_CANCELED.
 */
public class DelDialog extends Activity implements View.OnClickListener {

	/**
	 * Result of a confirmation. Callers also use it as a request code, so it must differ from
	 * their own request codes (2, 3 and 5).
	 */
	public static final int RESULTCODE = 1;

	private TextView tipText;
	private Button sureBtn;
	private Button cancelBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widge_del_dialog_activity);
		setFinishOnTouchOutside(false);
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
		setIntent(intent);
		showTexts(intent);
	}

	private void showTexts(Intent intent) {
		Bundle extras = intent != null ? intent.getExtras() : null;
		String tip = extras != null ? extras.getString("replaceTip") : null;
		String sure = extras != null ? extras.getString("sureText") : null;
		String cancel = extras != null ? extras.getString("cancleText") : null;
		tipText.setText(tip != null ? tip : "");
		sureBtn.setText(sure != null ? sure : getString(R.string.ok));
		cancelBtn.setText(cancel != null ? cancel : getString(R.string.cancle));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			setResult(RESULTCODE);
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

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
