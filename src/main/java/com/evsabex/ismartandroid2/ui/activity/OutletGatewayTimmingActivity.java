/*
 * Shows a gateway outlet's timer slots as a list and lets the user edit or toggle each one.
 * onCreate builds the OutletGateway from the intent extras and registers this activity as its
 * listener, while onResume and onPause start and stop the device's query timer. Callbacks switch
 * to the UI thread. A response with func 84 replaces timeArr, which the adapter reads, and the
 * first such response also triggers a single syncTime. Tapping a row opens the time-setting screen
 * with request code 1, and its result is written back into the same timeArr entry and sent with
 * setSecondarySwitchTimer, as is every switch toggle.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.OutletGateway;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import java.util.Date;

public class OutletGatewayTimmingActivity extends BaseActivity implements DeviceListener<GatewayResponse>{
	
	private static final String TAG = "OutletGatewayTimmingActivity";
	
	private Device deviceModel;
	private ListView listView;
	private OutletGateway device;
	private MyAdapter adapter;
	private ImageView loadingImg;
	
	private LinearLayout notificationLy;
	/**
	 * Keeps onFail from showing the notification again on every failed poll; a func 84 response
	 * clears it.
	 */
	private boolean isShowNotification = false;
	
	/**
	 * Null until the first func 84 response, so getCount reports 0 until then; onActivityResult
	 * and the adapter index into this same array.
	 */
	private GatewayResponse.AlertTime timeArr[];
	/**
	 * Makes syncTime run once per activity instance, after the first successful timer read.
	 */
	private boolean isSync;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_power_control_caculate_time);
		
		// Assumes extras are present; a missing bundle throws here.
		deviceModel = (Device) getIntent().getExtras().getSerializable("deviceinfo");
		
		loadingImg = (ImageView) findViewById(R.id.progress_loading);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// The spinner runs until the first response, success or failure, stops it.
		loadingImg.setAnimation(operatingAnim);
		
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		
		((TextView)findViewById(R.id.title)).setText(R.string.timing);
		((Button)findViewById(R.id.editBtn)).setVisibility(View.INVISIBLE);
		listView = (ListView)findViewById(R.id.listView);
		adapter = new MyAdapter();
		
		listView.setAdapter(adapter);
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The listener is registered here, but polling only begins in onResume.
		device = (OutletGateway) DeviceFactory.buildDevice(deviceModel, getIntent().getExtras().getString("gateway"));
		device.setListener(this);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		device.stopQueryTimer();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		device.startQueryTimer();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(device != null){
			device.stopQueryTimer();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		if(requestCode == 1 && resultCode == Activity.RESULT_OK){
			Bundle bundle = data.getExtras();
			// Defaults apply when an extra is absent: week -1, status 1, time now in seconds,
			// position 1. The position indexes timeArr directly, so it must lie within the array.
			byte week = bundle.getByte("weekly",(byte) -1);
			byte status = bundle.getByte("status",(byte) 1);
			long time = bundle.getLong("time", (System.currentTimeMillis() / 1000));
			int position = bundle.getInt("position", 1);
			
			// Updates the entry in place; the row shows the new values when the list next redraws,
			// for example after the next func 84 response.
			timeArr[position].setSetStatus(status);
			timeArr[position].setUTCSec(time);
			timeArr[position].setWeek(week);
			
			if(device != null){
				device.setSecondarySwitchTimer(timeArr[position]);
			}
			
		}
		
	}

	@Override
	public void onSuccess(GatewayResponse obj) {
		GLog.i(TAG, "======onSuccess");
		final GatewayResponse atomicResponse = obj;
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Only func 84 responses carry the timer array; any other func is ignored here.
				if(atomicResponse.getFunc() == 84){
					AnimationsUtils.hideNotification(notificationLy);
					loadingImg.clearAnimation();
					loadingImg.setVisibility(View.GONE);
					
					timeArr = obj.getTimerArr();
					adapter.notifyDataSetChanged();
					isShowNotification = false;
					
					if(!isSync){
						device.syncTime();
						isSync = true;
					}
				}
			}
		});
		
	}

	@Override
	public void onFail(final GatewayResponse arg0) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Only the first failure after a success changes the UI.
				if(!isShowNotification){
					AnimationsUtils.showNotification(notificationLy, -1, 0, true);
					isShowNotification = true;
					loadingImg.clearAnimation();
					loadingImg.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * One adapter instance serves every row as both click and switch listener, and each row's view
	 * tag carries its position.
	 */
	private class MyAdapter extends BaseAdapter implements View.OnClickListener,Switch.OnCheckedChangeListener{

		@Override
		public int getCount() {
			return timeArr != null ? timeArr.length : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return timeArr[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View converView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			if(converView == null){
				viewHolder = new ViewHolder();
				converView = LayoutInflater.from(OutletGatewayTimmingActivity.this).inflate(R.layout.power_control_time_item, null);
				viewHolder.mainViewItem = (RelativeLayout) converView.findViewById(R.id.time_one_view);
				viewHolder.time = (TextView) converView.findViewById(R.id.time_one);
				viewHolder.timeWeek = (TextView) converView.findViewById(R.id.time_one_week);
				viewHolder.mySwitch = (Switch) converView.findViewById(R.id.vibratorBtnpress_over);
				viewHolder.status = (TextView) converView.findViewById(R.id.open_or_close);
				converView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) converView.getTag();
			}
			
			// A status of 1 shows the power-on label; any other value shows power-off.
			if(timeArr[position].getSetStatus() == 1){
				viewHolder.status.setText(R.string.powercontrol_open_power);
				
			}else{
				viewHolder.status.setText(R.string.powercontrol_close_power);
			}
			
			// Tags are reset on every bind because a recycled row view may now stand for a
			// different position.
			viewHolder.mainViewItem.setTag(position);
			viewHolder.mainViewItem.setOnClickListener(this);
			viewHolder.mySwitch.setTag(position);
			viewHolder.mySwitch.setOnCheckedChangeListener(this);
			
			long timeTemp = timeArr[position].getUTCSec();
			
			// UTCSec is in seconds, so it is scaled to milliseconds. Date.getHours and getMinutes
			// use the default time zone. Values are zero-padded, so 3 becomes "03" and 14 stays
			// "14".
			Date date = new Date(timeTemp * 1000);
			
			String hour, minus;
			
			if (date.getHours() > 9) {
				hour = "" + date.getHours();
			} else {
				hour = "0"+ date.getHours();
			}
			
			if (date.getMinutes() > 9) {
				minus = "" + date.getMinutes();

			} else {
				minus = "0" + date.getMinutes();
			}

			viewHolder.time.setText(hour + ":" + minus);
			
			//设置星期
			viewHolder.timeWeek.setText(TimeUtil.getWeeklyInfo(OutletGatewayTimmingActivity.this, timeArr[position].getRepeatFlag(), timeArr[position].getWeek()));
			
			// Any nonzero repeat flag shows the switch as on.
			viewHolder.mySwitch.setChecked((timeArr[position].getRepeatFlag() == 0 ? false: true));
			
			return converView;
		
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			GLog.v("LZP", "onClick:" + position);
			
			Intent intent = new Intent(OutletGatewayTimmingActivity.this, PowerControlCaculateTimeSetiingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putByte("weekly", timeArr[position].getWeek());
			bundle.putLong("time", timeArr[position].getUTCSec());
			bundle.putByte("status", timeArr[position].getSetStatus());
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			
			// The result comes back in onActivityResult under request code 1.
			startActivityForResult(intent, 1);
			
		}

		@Override
		public void onCheckedChanged(Switch switchView, boolean isChecked) {
			int position = (Integer) switchView.getTag();
			GLog.v("LZP", "onClick:" + position);
			
			// Turning a row on sets repeat flag 0xFF when week is positive and 1 otherwise, and
			// turning it off sets 0. Because week is a signed byte, a value such as (byte) 0x80 is
			// negative and takes the 1 path.
			if(isChecked){
				if(timeArr[position].getWeek() > 0){
					timeArr[position].setRepeatFlag((byte) 0xFF);
				}else{
					timeArr[position].setRepeatFlag((byte) 1);
				}
			}else{
				timeArr[position].setRepeatFlag((byte) 0);
			}
			
			if(device != null){
				device.setSecondarySwitchTimer(timeArr[position]);
			}
			
		}
		
		public class ViewHolder{
			
			private RelativeLayout mainViewItem;
			private TextView time;
			private Switch mySwitch;
			private TextView timeWeek;
			private TextView status;
		}
		
	}

}
