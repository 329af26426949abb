/*
 * Waits up to 20 seconds for a camera connection status and returns it to the caller as the
 * activity result code. While the activity is resumed, a "connected" broadcast reports a STATUS
 * extra, which a background thread posts to mHandler after a 3-second pause. The delay runnable,
 * started on its own thread in onCreate, posts CAMERA_NOT_ON_LINE once 20 seconds have passed.
 * mHandler sets the result and finishes when it receives a recognised status code.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

public class ConnectingCameraActivity extends Activity {
	TextView textView;
	private long DELAT_TIMA = 20 * 1000;
	private long currentTime = 0;
	private int STATUS = 0;

	public BroadcastReceiver boradcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing STATUS extra counts as CAMERA_NOT_ON_LINE.
			final int status = intent.getIntExtra("STATUS", Constant.CAMERA_NOT_ON_LINE);
			STATUS = status;
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Holds each status for 3 seconds before delivering it.
						Thread.sleep(3 * 1000);
						Message msg = mHandler.obtainMessage();
						msg.what = status;
						mHandler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connencting_camera);
		textView = (TextView) findViewById(R.id.connecting_camera_point);
		// Start time that delay compares against to measure 20 seconds.
		currentTime = System.currentTimeMillis();
		new Thread(delay).start();

	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the listed codes end the activity; any other status value is ignored and the
			// wait continues.
			if (msg.what == Constant.CAMERA_CONNECTED || msg.what == Constant.CAMERA_INITIALING
					|| msg.what == Constant.CAMERA_INVALID_ID || msg.what == Constant.CAMERA_CONNECTED_FAILED
					|| msg.what == Constant.CAMERA_ON_LINE || msg.what == Constant.CAMERA_NOT_ON_LINE
					|| msg.what == Constant.CAMERA_CONNECT_TIMEOUT) {
				setResult(msg.what);
				finish();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so broadcasts sent while paused are
		// missed.
		registerReceiver(boradcast, new IntentFilter("connected"));
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(boradcast);
		mHandler.removeCallbacks(delay);
	}

	// Busy-waits until DELAT_TIMA has passed, then reports CAMERA_NOT_ON_LINE
	Runnable delay = new Runnable() {

		@Override
		public void run() {
			while (true) {
				if ((System.currentTimeMillis() - currentTime) < DELAT_TIMA) {

				} else {
					break;
				}
			}
			GLog.v("LZP", "Finish");
			Message msg = mHandler.obtainMessage();
			msg.what = Constant.CAMERA_NOT_ON_LINE;
			mHandler.sendMessage(msg);
		}
	};

}
