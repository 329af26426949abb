/*
 * Shows a two-button screen above the lock screen that switches audio between the wired headset
 * and the earpiece. Each tap calls the hidden AudioSystem.setDeviceConnectionState and
 * StatusBarManager.setIconVisibility through reflection, then cancels this app's notifications.
 * onResume disables the keyguard and onPause re-enables it, so myLock must be created in onResume
 * before onPause uses it.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

import java.lang.reflect.Method;

public class MediaButtonActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Availability values passed as the state argument of setDeviceConnectionState.
	 */
	private static final int DEVICE_STATE_UNAVAILABLE = 0;
	private static final int DEVICE_STATE_AVAILABLE = 1;

	/**
	 * Device bit values passed as the device argument; output and input devices use separate bits.
	 */
	private static final int DEVICE_OUT_EARPIECE = 0x1;
	private static final int DEVICE_OUT_WIRED_HEADSET = 0x4;

	private static final int DEVICE_IN_WIRED_HEADSET = 0x400000;

	/**
	 * Replaced on every onResume and released in the following onPause.
	 */
	private KeyguardManager.KeyguardLock myLock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.media_button_select_layout);
		Button out = (Button) findViewById(R.id.mediaOut);
		out.setOnClickListener(this);
		Button in = (Button) findViewById(R.id.mediaIn);
		in.setOnClickListener(this);

	}

	protected void onPause() {
		super.onPause();
		myLock.reenableKeyguard();
	}

	@Override
	protected void onResume() {
		
		KeyguardManager km =(KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		myLock = km.newKeyguardLock("tagName");
		myLock.disableKeyguard();
		
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// "In" marks both headset input and headset output as available and shows the headset
		// status icon.
		if (v.getId() == R.id.mediaIn) {
			setDeviceConnectionState(DEVICE_IN_WIRED_HEADSET,
					DEVICE_STATE_AVAILABLE, "");
			setDeviceConnectionState(DEVICE_OUT_WIRED_HEADSET,
					DEVICE_STATE_AVAILABLE, "");
			setIconVisibility("headset", true);
		} else if (v.getId() == R.id.mediaOut) {
			GLog.d("xgw", "disable headset");
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			setDeviceConnectionState(DEVICE_IN_WIRED_HEADSET,
					DEVICE_STATE_UNAVAILABLE, "");
			setDeviceConnectionState(DEVICE_OUT_WIRED_HEADSET,
					DEVICE_STATE_UNAVAILABLE, "");
			setDeviceConnectionState(DEVICE_OUT_EARPIECE, DEVICE_STATE_AVAILABLE,
					"");

			GLog.d("xgw", "is wired headset on:" + am.isWiredHeadsetOn());

			setIconVisibility("headset", false);

		}

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// cancelAll removes every notification this app has posted, after either button.
		nm.cancelAll();
	}

	private void setDeviceConnectionState(int device, int state,
			String device_address) {
		try {

			// The method is looked up by name and signature. Any failure, such as the method being
			// absent, is only logged, and the audio state stays unchanged.
			Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
			Method setDeviceConnectionState = audioSystemClass.getMethod(
					"setDeviceConnectionState", int.class, int.class,
					String.class);
			setDeviceConnectionState.invoke(audioSystemClass, device, state,
					device_address);
		} catch (Exception e) {
			GLog.e("xgw", "setDeviceConnectionState failed: " + e);
		}
	}

	private void setIconVisibility(String slot, boolean visible) {
		// Fetched by its string name. If the lookup or the call fails, the exception is printed
		// and the icon stays as it was.
		Object statusBarService = getSystemService("statusbar");// Context.STATUS_BAR_SERVICE
		try {
			Class<?> statusbarManager = Class
					.forName("android.app.StatusBarManager");
			Method setIconVisibility = statusbarManager.getMethod(
					"setIconVisibility", String.class, boolean.class);
			setIconVisibility.invoke(statusBarService, slot, visible);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
