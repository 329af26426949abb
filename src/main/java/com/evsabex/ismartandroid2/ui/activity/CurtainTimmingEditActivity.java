/*
 * Edits one timer alert of a curtain device and sends the whole timer table back to it. onCreate
 * reads the alert's weekday byte, position byte and 4-byte time from the alertTimming table, which
 * holds 8 bytes per alert, and fills the wheels, seek bar and weekday label from them. The wheel,
 * seek bar and weekday-chooser callbacks keep hour, minus, location and weekly current. The edit
 * button rebuilds header plus table with the edited slot and sends it. onSuccess and onFail match
 * replies to this curtain, closing the screen or reporting the failure.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widge.OnWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widge.WheelView;

import java.util.Date;

public class CurtainTimmingEditActivity extends CurtainDeviceActivity implements View.OnClickListener, OnWheelChangedListener, SeekBar.OnSeekBarChangeListener, DeviceListener<Status>{
	private LinearLayout notificationLy;
	/**
	 * Weekday selection byte; only its low seven bits are written back when sending.
	 */
	private byte weekly;
	private int hour;
	private int minus;
	private ProgressDialog progressDialog;
	private TextView weekChoose;
	/**
	 * Which curtain the alert belongs to; replies from other curtains are ignored.
	 */
	private int curtain;
	/**
	 * 1-based alert index; slot n starts at byte (n-1)*8 of alertTimming.
	 */
	private int alert;
	/**
	 * Marked volatile because onSuccess swaps in new arrays built from the device reply.
	 */
	private volatile byte[] alertTimming;
	private volatile byte[] headInfo;
	private byte location;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_curtain_timming_edit);
		
		notificationLy = (LinearLayout)findViewById(R.id.notificationLayout);
		RelativeLayout relative = (RelativeLayout)findViewById(R.id.curtain_data_choose);
		relative.setOnClickListener(this);
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.timming_edit);
		
		Button finishBtn = (Button)findViewById(R.id.editBtn);
		finishBtn.setOnClickListener(this);
		
		//小时滚动Spinner
		   final WheelView hours = (WheelView)findViewById(R.id.hour);
		   hours.setAdapter(new NumericWheelAdapter(0, 23));
		   hours.setLabel(getResources().getString(R.string.hours).toString());
		   hours.addChangingListener(this);
		   
		   //分钟滚动Spinner
		   
		   final WheelView mins = (WheelView)findViewById(R.id.mins);
		   mins.setAdapter(new NumericWheelAdapter(0,59,"%02d"));
		   mins.setLabel(getResources().getString(R.string.mins).toString());
		   // Only the minute wheel wraps around from 59 to 0.
		   mins.setCyclic(true);
		   mins.addChangingListener(this);
		 
 
				
			weekChoose = (TextView)findViewById(R.id.data_standard);
			
			//遮阳seekbar
			SeekBar seekbar = (SeekBar)findViewById(R.id.seekClothBar);
			seekbar.setOnSeekBarChangeListener(this);
		
			Bundle bd = this.getIntent().getExtras();
			curtain = bd.getInt("curtain");
			alert = bd.getInt("alert");
			alertTimming = bd.getByteArray("alertTimming");
			headInfo = bd.getByteArray("headInfo");
		
			// Inside a slot, byte 3 is the weekday byte, byte 1 the position and bytes 4 to 7 the
			// time; for alert 2 these are indexes 11, 9 and 12..15.
			weekly = alertTimming[(alert-1)*8+4-1];
			weekChoose.setText(getWeeklyInfo((byte)-1, weekly));
			
			
			location = alertTimming[(alert-1)*8+4+1-4];
			seekbar.setProgress(location);
				
			
			byte[] time = new byte[4];
			// The four time bytes are read as seconds since the epoch, and Date turns them into
			// local hour and minute.
			System.arraycopy(alertTimming, (alert-1)*8+4+4-4, time, 0, 4);
			long t = ConvertUtils.byteToInt2(time);
			Date date = new Date(t*1000);
			hour = date.getHours();
			hours.setCurrentItem(hour);

			
			minus = date.getMinutes();
			mins.setCurrentItem(minus);
			
			// deviceTwo is optional, so replies are registered from the second device only when it
			// exists.
			deviceOne.setListener(this);
			
			if(deviceTwo!=null){
				deviceTwo.setListener(this);
			}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn:
			this.finish();
			break;
		case R.id.editBtn:
			{
			// Header and table are copied into one buffer with the table at offset 4, so the slot
			// offsets below add 4 to those used in onCreate; for alert 2 position lands at 13,
			// flag at 14, weekday at 15 and time at 16..19.
			byte[] data = new byte[headInfo.length+alertTimming.length];
    				
    				System.arraycopy(headInfo, 0, data, 0, headInfo.length);
    				System.arraycopy(alertTimming, 0, data, 4, alertTimming.length);
			
			data[((alert-1)*8+4+1)] = location;
			// With no weekday bit set the flag byte becomes 1, otherwise it becomes -1 (0xFF).
			if((weekly&0x7F)==0){
				data[((alert-1)*8+4+2)] = 1;
			}
			else{
				data[((alert-1)*8+4+2)] = -1;
			}
			
			data[((alert-1)*8+4+3)] = (byte) (weekly&0x7F);
			// Hour and minute are converted through getZeroZoneTime before being encoded as the 4
			// time bytes.
			byte[] time = ConvertUtils.UTCTimeToByteArr(getZeroZoneTime(hour, minus));
			System.arraycopy(time, 0, data, (alert-1)*8+4+4, 4);
		
			sendCurtainTimerCMD(curtain, data);
			// The dialog cannot be dismissed by the back key but can be by touching outside it,
			// after which a later reply no longer finishes the screen.
			progressDialog = ProgressDialog.show(this, getResources().getString(R.string.setting_curtain_alert), getResources().getString(R.string.please_wait), true, false);
			progressDialog.setCanceledOnTouchOutside(true);
		}
			break;
		case R.id.curtain_data_choose: //周期时间的设置
			Intent intent = new Intent(CurtainTimmingEditActivity.this, WeekChooseActivity.class);
			intent.putExtra("weekly", weekly);
			// Request code 1 is matched in onActivityResult to take the chosen weekday byte.
			startActivityForResult(intent,1);
			break;
		}
		
	
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1&&resultCode==Activity.RESULT_OK){
			// A result without the extra resets the selection to 0, which is then sent with flag
			// 1.
			weekly = data.getByteExtra("weekly", (byte) 0);
			weekChoose.setText(getWeeklyInfo((byte)-1, weekly));
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		switch(wheel.getId()){
		case R.id.hour:
			hour = newValue;
			GLog.v("LZP", "hour:"+hour);
			break;
		case R.id.mins:
			minus = newValue;
			GLog.v("LZP", "minus:"+minus);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress is narrowed to a byte, so it must stay within the seek bar's range to
		// round-trip.
		location = (byte) progress;
		GLog.v("LZP", "onProgressChanged:"+location);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onSuccess(final Status obj) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int number =  isCurrentDevice(obj);
				GLog.i("olife" , "-----number="+number+"---curtain="+curtain);
				// isCurrentDevice maps the reply to a curtain number; only replies for this
				// curtain are handled.
				if(number == curtain){
					// Finishing only while the dialog is showing keeps unsolicited status updates
					// from closing the screen.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						finish();
					}
					
					byte[] arr = obj.getData();
					GLog.v("LZP", "指定的窗帘");
					// The reply's first 4 bytes become the new header and the rest the alert
					// table, keeping later sends in step with the device.
					headInfo = new byte[4];
    				System.arraycopy(arr, 0, headInfo, 0, 4);
					
    				alertTimming = new byte[arr.length-4];
    				System.arraycopy(arr, 4, alertTimming, 0, arr.length-4);
					AnimationsUtils.hideNotification(notificationLy);
				}
			}});
		
	}

	@Override
	public void onFail(final Status obj) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int number =  isCurrentDevice(obj);
				GLog.i("olife" , "-----number="+number+"---curtain="+curtain);
				if(number == curtain){
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						Bundle extras = new Bundle();
						extras.putString("replaceTip", getResources().getString(R.string.setting_curtain_alert_failed));
						extras.putString("cancleText", getResources().getString(R.string.ok));
						Intent intent = new Intent(getApplicationContext(),CustomDialog.class);
						intent.putExtras(extras);
						// Request code 2 has no handler in onActivityResult; the dialog only shows
						// the failure text.
						startActivityForResult(intent, 2);
					}
					// The notification bar is shown on any failure for this curtain, even without
					// a pending send.
					AnimationsUtils.showNotification(notificationLy, -1.0F, 0.0F, true);
				}
			}
		});
		
	}

}
