/*
 * Shows the about screen without a title bar: the version text is the app's version name, a space,
 * then PublishHelper's version suffix, and the back button closes the activity.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

public class AboutActivity extends Activity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_layout);
		initView();
	}
	
	private void initView() {
		ImageButton back = (ImageButton) findViewById(R.id.backBtn);
		back.setOnClickListener(this);
		TextView versionVeiw = (TextView)findViewById(R.id.version);
		versionVeiw.setText(SystemUtil.getAppVersionName(this)+" "+PublishHelper.getVersionSuffix());
		
	}
	
		
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; any other view id falls through
		// and nothing happens.
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		}
		
	}

	

}
