/*
 * Screen for a gateway lock device. onCreate builds a GatewayLock from the deviceinfo and gateway
 * extras and registers the activity as its listener. Status polling runs from onResume to onPause,
 * and callbacks update the signal icon and the notification banner on the UI thread. The on and
 * off buttons send turnOn or turnOff and switch the lock image and button artwork at once, without
 * waiting for a status reply.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.GatewayLock;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;

public class GatewayLockActivity extends BaseActivity implements DeviceListener<Status> {

	private CustomButton mOnBtn;
	private CustomButton mOffBtn;
	private ImageView mImgSignal;
	private ImageView mLockView;
	private LinearLayout mNotificationLayout;
	private GatewayLock mGatewayLock;
	private Device mDevice;
	private String mGw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_lock);
		// 获取设备信息
		Intent it = getIntent();
		// A missing deviceinfo extra leaves mDevice null, which fails no later than the getName
		// call in initView.
		mDevice = (Device) it.getSerializableExtra("deviceinfo");
		mGw = it.getStringExtra("gateway");
		// The cast expects DeviceFactory to return a GatewayLock for this device.
		mGatewayLock = (GatewayLock) DeviceFactory.buildDevice(mDevice, mGw);
		mGatewayLock.setListener(this);

		initView();
	}

	private void initView() {

		// Hides the timing button and titles the screen with the device name.
		findViewById(R.id.timing_Btn).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.mainTitle)).setText(mDevice.getName());
		mImgSignal = (ImageView) findViewById(R.id.img_signal);
		mNotificationLayout = (LinearLayout) findViewById(R.id.notificationLayout);
		mLockView = (ImageView) findViewById(R.id.suoba);
		mOnBtn = (CustomButton) findViewById(R.id.onBtn);
		mOffBtn = (CustomButton) findViewById(R.id.offBtn);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// stopStatus here and startStatus in onResume bracket status polling to the time the
		// screen is in the foreground.
		mGatewayLock.stopStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGatewayLock.startStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void back(View view) {
		finish();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// On hides the lock image and swaps both buttons' image pairs; off shows the image and
		// swaps the pairs back. The views change at once, whatever the device later reports.
		case R.id.onBtn:
			mGatewayLock.turnOn(0);
			mLockView.setVisibility(View.INVISIBLE);
			mOnBtn.setImageResource(R.drawable.on_btn_d, R.drawable.on_btn_c);
			mOffBtn.setImageResource(R.drawable.off_btn_a, R.drawable.off_b);
			break;
		case R.id.offBtn:
			mGatewayLock.turnOff(0);
			mLockView.setVisibility(View.VISIBLE);
			mOffBtn.setImageResource(R.drawable.off_c, R.drawable.off_d);
			mOnBtn.setImageResource(R.drawable.on_btn_a, R.drawable.on_btn_b);
			break;
		}
	}

	@Override
	public void onSuccess(Status obj) {
		final Status status = obj;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mImgSignal.setImageResource(ImageUtil.signalDrawble(status
						.getSignal()));
				// Each success hides the banner again through AnimationsUtils, after the signal
				// icon is updated from the status.
				AnimationsUtils.hideNotification(mNotificationLayout);
			}
		});
	}

	@Override
	public void onFail(Status obj) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each failure sets the zero-signal icon and asks AnimationsUtils to show the
				// banner, with the same -1 to 0 offsets EnvironmentActivity uses to slide its
				// banner in.
				mImgSignal.setImageResource(ImageUtil.signalDrawble(0));
				AnimationsUtils.showNotification(mNotificationLayout, -1.0f,
						0.0f, true);
			}
		});
	}

}
