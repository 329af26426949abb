/*
 * Shows a camera stream full screen. The activity drops the title bar and the status bar. It
 * copies the "DID", "username" and "password" extras from the launching intent into an argument
 * bundle, then adds a new CameraFullScreenFragment carrying that bundle to the
 * full_screen_container view.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.fragment.CameraFullScreenFragment;

public class CameraFullScreenActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GLog.i("", "CameraFullScreenActivity onCreate");
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature is requested before setContentView because window features have to
		// be requested before content is set.
		setContentView(R.layout.activity_camera_container);
		GLog.i("", "CameraFullScreenActivity onCreate end");

		// A missing extra comes back as null and is put into the bundle as null, so the fragment
		// has to handle absent values.
		String did = getIntent().getStringExtra("DID");
		String userName = getIntent().getStringExtra("username");
		String password = getIntent().getStringExtra("password");
		Bundle bundle = new Bundle();
		bundle.putString("DID", did);
		bundle.putString("username", userName);
		bundle.putString("password", password);
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		CameraFullScreenFragment fragment = new CameraFullScreenFragment();
		fragment.setArguments(bundle);
		// A new fragment is added each time onCreate runs.
		transaction.add(R.id.full_screen_container, fragment);
		transaction.commit();
	}

	/**
	 * Writes nothing to outState and does not call super.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GLog.i("", "CameraFullScreenActivity onDestroy");

	}
}
