/*
 * Shows one lamp holder's on/off state and its pending power-on and power-off timers, and lets the
 * user toggle it or open the timer editor. The device object built in onCreate reports status
 * through onSuccess and onFail. Each report is moved to the UI thread and passed to dataDencoder,
 * which stores the timer offsets, shows or hides the failure banner and recolours the control
 * area. Status reporting is started in onResume and stopped in onPause, so it only runs while the
 * screen is in the foreground.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.LampHolder;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.LampHolderStatus;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

import java.util.Calendar;
import java.util.Date;

public class LampHolderActivity extends BaseActivity implements View.OnClickListener, DeviceListener<LampHolderStatus> {

	private TextView textTitle;
	private ImageView imgSignal;
	private ImageButton imbBack;

	private Device deviceModel;
	private String mGatewayMac;
    //timing
	private LinearLayout openPowerLy, closePowerLy, linControl;
	private TextView openPowerText, closePowerText;
	private Button btnTiming;
	/**
	 * Seconds from now until the device switches on or off; -1 means no timer is set, and every
	 * reader treats any negative value as "none".
	 */
	private int startTime = -1;
	private int stopTime = -1;
	private String openTime, closeTime;
	private LinearLayout linNotif;
	private LampHolder deviceSend;
	private CustomeImageView imgBg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lamp_holder_activity);

		Bundle bundle = this.getIntent().getExtras();

		deviceModel = (Device) bundle.getSerializable("deviceinfo");

		textTitle = (TextView) findViewById(R.id.mainTitle);
		imgSignal = (ImageView) findViewById(R.id.img_signal);
		imbBack = (ImageButton) findViewById(R.id.backBtn);
		btnTiming = (Button) findViewById(R.id.timing_Btn);

		linNotif = (LinearLayout) findViewById(R.id.notificationLayout);
		linControl = (LinearLayout) findViewById(R.id.lin_control);
		imgBg = (CustomeImageView)findViewById(R.id.imgBg);
		textTitle.setText(deviceModel.getName());
		imbBack.setOnClickListener(this);
		btnTiming.setOnClickListener(this);
		linControl.setOnClickListener(this);
		imgBg.setImageResource(R.drawable.lampholder_layout_bg, R.drawable.lampholder_layout_bg);

		openPowerLy = (LinearLayout) findViewById(R.id.open_power_layout);
		openPowerLy.setOnClickListener(this);
		closePowerLy = (LinearLayout) findViewById(R.id.close_power_layout);
		closePowerLy.setOnClickListener(this);
		openPowerText = (TextView) findViewById(R.id.open_power_text);
		closePowerText = (TextView) findViewById(R.id.close_power_text);
		
		mGatewayMac = bundle.getString("gateway");
		// The device object is built from the serialized model and the gateway value passed in,
		// and its listener is this activity, so status results arrive in onSuccess/onFail.
		deviceSend=(LampHolder)DeviceFactory.buildDevice(deviceModel, mGatewayMac);
		deviceSend.setListener(this);
		
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn:
            finish();
            break;
        case R.id.timing_Btn:
        	boolean isOpen = false;
        	boolean isClose = false;
        	// A timer of -1 becomes a null string, so isOpen and isClose are true only when a
        	// timer is actually pending.
        	String starttime = intToTime(startTime);
        	String stoptime = intToTime(stopTime);
        	isOpen = starttime != null;
        	isClose = stoptime != null;
        	Intent intent = new Intent(this, OutletTiMingActivity.class);
        	Bundle bundle = new Bundle();
        	bundle.putBoolean("isOpen", isOpen);
			bundle.putBoolean("isClose", isClose);
			bundle.putString("starttime", starttime);
			bundle.putString("closetime", stoptime);
			bundle.putSerializable("deviceinfo", deviceModel);
			bundle.putString("gateway", mGatewayMac);
        	intent.putExtras(bundle);
        	startActivityForResult(intent, 1);
            break;
        case R.id.lin_control:
        	InteractionUtils.vibrator(this);
        	// The action depends on the state the device object last knew, so a tap before the
        	// first status report acts on that default state.
        	if(deviceSend.isON()){
        		deviceSend.turnOff(0);
        	}else{
        		deviceSend.turnOn(0);
        	}
        	break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The device's timer is released when the activity goes away, so no status callbacks
        // arrive after destruction.
        deviceSend.cancleTimer();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		deviceSend.startStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		deviceSend.stopStatus();
	}

	/**
	 * The offset is in seconds and is added to the current time, so 5400 at 14:10 gives "15:40";
	 * negative input gives null.
	 */
	private String intToTime(int time) {
		if(time < 0){
			return null;
		}
		Calendar calendar = Calendar.getInstance();
    	long currenTime = calendar.getTimeInMillis();
    	currenTime += time*1000;
    	return TimeUtil.formatDate(parseDate(currenTime), "HH:mm");
    }
	
	// 数据解析
	private void dataDencoder(LampHolderStatus status, boolean isOk) {
		// Only a successful report replaces the timers, and a timer whose enabled flag is false is
		// stored as -1.
		if (isOk) {
			if(status.getOpenstate()){
				startTime = status.getOpenTime();
			}else{
				startTime = -1;
			}
			if(status.getClosestate()){
				stopTime = status.getCloseTime();
			}else{
				stopTime = -1;
			}
			hideNotification();
		} else {
			// On failure the banner slides in from one view height above (-1 to 0), and both
			// timers are cleared because the device state is unknown.
			showNotification(-1, 0, true);
			startTime = -1;
			stopTime = -1;
		}
		updateTimingHint(startTime, stopTime);
		//更新状态背景颜色
		if(deviceSend.isON()){
			linControl.setBackgroundColor(Color.rgb(230, 230, 230));
		}else{
			linControl.setBackgroundColor(Color.rgb(142, 142, 142));
		}
	}

	// 显示提示信息
	private void showNotification(float frX, float toX, boolean isShow) {
		// These early returns keep the slide animation from replaying when the banner is already
		// in the requested state.
		if (isShow && linNotif.getVisibility() == View.VISIBLE) {
			return;
		}
		if (!isShow && linNotif.getVisibility() == View.GONE) {
			return;
		}
		// Despite their names, frX and toX are vertical offsets in multiples of the banner's own
		// height; only the Y axis moves.
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, frX,
				Animation.RELATIVE_TO_SELF, toX);
		mShowAction.setDuration(1000);
		mShowAction.initialize(2, 2, 30, 30);
		linNotif.startAnimation(mShowAction);

		if (isShow) {
			linNotif.setVisibility(View.VISIBLE);
		} else {
			linNotif.setVisibility(View.GONE);
		}
	}

	// 隐藏提示信息
	private void hideNotification() {
		if (linNotif.getVisibility() == View.VISIBLE) {
			// Sliding from 0 to -1 moves the banner up by its own height as it is set to GONE.
			showNotification(0, -1, false);
		}
	}

	/**
	 * The offsets are rebased on the time of this call, so the same status shown a minute later
	 * yields a clock time a minute later.
	 */
	private void updateTimingHint(int starttime, int closetime) {
    	Calendar calendar = Calendar.getInstance();
    	long currenTime = calendar.getTimeInMillis();
    	if(starttime != -1){
			long openMillis = currenTime + starttime*1000;
			openTime = TimeUtil.formatDate(parseDate(openMillis), "HH:mm");
			openPowerLy.setVisibility(View.VISIBLE);
			openPowerText.setText(openTime +
					getResources().getString(R.string.open_outlet));
		}else{
			openPowerLy.setVisibility(View.GONE);
		}
		if(closetime != -1){
			long closeMillis = currenTime + closetime*1000;
			closeTime = TimeUtil.formatDate(parseDate(closeMillis),
					"HH:mm");
			closePowerLy.setVisibility(View.VISIBLE);
			closePowerText.setText(closeTime +
					getResources().getString(R.string.close_outlet));
		}else{
			closePowerLy.setVisibility(View.GONE);
		}
    }
	
	public Date parseDate(Long time) {
		Date date = new Date();
		date.setTime(time);
		return date;
	}

	@Override
	public void onSuccess(final LampHolderStatus obj) {
		// Both callbacks touch views, so their work is posted to the UI thread before dataDencoder
		// runs.
		runOnUiThread(new Runnable() {
			public void run() {
				dataDencoder(obj, true);
				imgSignal.setImageResource(ImageUtil.signalDrawble(obj.getSignal()));
			}
		});
	}

	@Override
	public void onFail(final LampHolderStatus obj) {
		runOnUiThread(new Runnable() {
			public void run() {
				dataDencoder(obj, false);
				imgSignal.setImageResource(ImageUtil.signalDrawble(0));
			}
		});
	}

}
