/*
 * Shows the update description stored under "description" in the "CONFIG" preferences. The install
 * button is shown only when the application's newVersion flag is set, and it installs the file
 * whose path is stored under "updatePath". In non-release builds, the current download progress is
 * appended as a percentage.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.DownloadManager;

public class VersionUpdateActivity extends Activity implements View.OnClickListener {

	private ImageButton backBtn;
	private Button downloadButton;

	private TextView webView;
	iSmartApplication isapp;

	/**
	 * Public key name "downloadId"; nothing in this class reads it.
	 */
	public static final String DL_ID = "downloadId";
	private static final String TAG = "VersionUpdateActivity";
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_update_layout);
		isapp = (iSmartApplication) getApplication();

		prefs = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);

		backBtn = (ImageButton) findViewById(R.id.backBtn);
		downloadButton = (Button) findViewById(R.id.downloadBtn);
		webView = (TextView) findViewById(R.id.webView);
		String desc = prefs.getString("description", "");
		// Turns each literal backslash-n in the stored text into a blank line.
		desc = desc.replace("\\n", "\n\n");
		if (!isapp.newVersion) {
			downloadButton.setVisibility(View.GONE);
		}

		if(!PublishHelper.isRelease()){
			// Progress is a fraction: 0.5 appends "50.0%", and a value of 0 or less appends
			// nothing.
			float per = DownloadManager.getInstance().getDownloadPersent();
            if(per>0){
            	desc = desc + "\n\n" + 100 * per +"%";
            }
		}
		
		webView.setText(desc);

		downloadButton.setOnClickListener(this);
		backBtn.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.downloadBtn:
			// Falls back to an empty path when none is stored, and the path is passed to
			// installApp as it is.
			String path = prefs.getString("updatePath", "");
			SystemUtil.installApp(VersionUpdateActivity.this, path);
			break;
		default:
			break;
		}
	}

}
