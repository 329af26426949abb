/*
 * Hosts the recorded-video playback fragment full screen. It hides the status bar, publishes
 * itself in a static field, and adds a CameraPalyRecordFragment with no arguments to the
 * full_screen_container view.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.fragment.CameraPalyRecordFragment;

public class CameraPlayRecordActivity extends FragmentActivity {
	/**
	 * Static handle to the currently live instance, so other code can reach it. It is null once
	 * that instance is destroyed.
	 */
	public static CameraPlayRecordActivity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_play_record);
		//隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity=this;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		CameraPalyRecordFragment fragment = new CameraPalyRecordFragment();
		transaction.add(R.id.full_screen_container, fragment);
		transaction.commit();
	}

	@Override
	protected void onDestroy() {
		// Only clears the handle if it still points to this instance, so a newer instance that has
		// already replaced it is not cleared.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}
}
