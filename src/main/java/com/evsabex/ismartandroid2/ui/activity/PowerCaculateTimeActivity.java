/*
 * Shows a power-control device's timer entries and keeps them current by polling while the screen
 * is visible. onCreate builds the device from the intent's "deviceinfo" and "gateway" extras and
 * registers as its listener. onResume starts querying and onPause stops it. Each onSuccess
 * replaces the whole timer array and redraws the list, while onFail shows a notification once
 * until the next success. Editing a row through the settings activity, or toggling its switch,
 * changes that array entry in place and sends it to the device with setTimer.
 */
package com.evsabex.ismartandroid2.ui.activity;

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
import com.ixdelor.ismartandroid2.device.PowerControlCaculator;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorAlertTime;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorGroupStatus;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import java.util.Date;

public class PowerCaculateTimeActivity extends BaseActivity implements
		DeviceListener<PowerControlCaculatorGroupStatus> {
	private ListView listView;
	/**
	 * Stays null until the first onSuccess, so getCount reports 0 and no row is drawn before data
	 * arrives.
	 */
	private PowerControlCaculatorAlertTime timeArr[];
	private MyAdapter adapter;
	private Device deviceModel;
	private PowerControlCaculator device;
	private LinearLayout notificationLy;
	private ImageView loadingImg;
	/**
	 * Keeps repeated failures from re-showing the notification. It is cleared on the next success.
	 */
	private boolean isShowNotification = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_control_caculate_time);
		deviceModel = (Device) getIntent().getExtras().getSerializable(
				"deviceinfo");
		loadingImg = (ImageView) findViewById(R.id.progress_loading);
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// The loading image spins until the first response, success or failure, stops and hides
		// it.
		loadingImg.setAnimation(operatingAnim);
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.timing);
		Button editBtn = (Button) findViewById(R.id.editBtn);
		editBtn.setVisibility(View.INVISIBLE);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		ImageButton backBtn = (ImageButton)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		device = (PowerControlCaculator) DeviceFactory.buildDevice(
				deviceModel, getIntent().getExtras().getString("gateway"));
		device.setListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (device != null) {
			device.startQuery(1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (device != null) {
			device.stopQuery();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one MyAdapter.onClick uses to open the settings screen.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// Missing keys fall back to week -1, status 1, the current time in seconds and
				// position 1.
				byte week = bundle.getByte("weekly", (byte) -1);
				byte status = bundle.getByte("status", (byte) 1);
				long time = bundle.getLong("time", System.currentTimeMillis()
						/ 1000);
				int position = bundle.getInt("position", 1);
				// The entry is edited in place and sent. The list itself is not redrawn here, so
				// the next poll result refreshes the row.
				timeArr[position].setSetStatus(status);
				timeArr[position].setUTCSec(time);
				timeArr[position].setWeek(week);
				sendOpenCMD(timeArr[position]);
			}
		}
	}

	private void sendOpenCMD(PowerControlCaculatorAlertTime timeItem) {
		if (device != null) {
			device.setTimer(timeItem);
		}
	}

	/**
	 * Reads the activity's timeArr directly. Each row's clickable views carry their position as a
	 * tag, so one shared listener instance can find the entry.
	 */
	private class MyAdapter extends BaseAdapter implements View.OnClickListener,
			Switch.OnCheckedChangeListener {

		@Override
		public int getCount() {
			return timeArr != null ? timeArr.length : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return (Object) timeArr[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public class ViewHolder {
			private RelativeLayout mainViewItem;
			private TextView time;
			private TextView timeWeek;
			private TextView status;
			private Switch mySwitch;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflated views keep a ViewHolder in their tag, so recycled rows skip the
			// findViewById calls.
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = LayoutInflater.from(PowerCaculateTimeActivity.this)
						.inflate(R.layout.power_control_time_item, null);
				viewHolder.mainViewItem = (RelativeLayout) converView
						.findViewById(R.id.time_one_view);
				viewHolder.time = (TextView) converView
						.findViewById(R.id.time_one);
				viewHolder.timeWeek = (TextView) converView
						.findViewById(R.id.time_one_week);
				viewHolder.mySwitch = (Switch) converView
						.findViewById(R.id.vibratorBtnpress_over);
				viewHolder.status = (TextView) converView
						.findViewById(R.id.open_or_close);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			// Status 1 shows the open-power label and any other value shows close-power.
			if (timeArr[position].getSetStatus() == 1) {
				viewHolder.status.setText(R.string.powercontrol_open_power);
			} else {
				viewHolder.status.setText(R.string.powercontrol_close_power);
			}
			// Tags and listeners are set again on every call because a recycled view may have
			// shown another position.
			viewHolder.mainViewItem.setTag(position);
			viewHolder.mainViewItem.setOnClickListener(this);
			viewHolder.mySwitch.setTag(position);
			viewHolder.mySwitch.setOnCheckedChangeListener(this);
			// UTCSec is seconds, so it is scaled to milliseconds. Hours and minutes in the default
			// time zone are zero-padded, so 7 h 5 min shows as "07:05".
			long timeTemp = timeArr[position].getUTCSec();
			Date date = new Date(timeTemp * 1000);
			String hour;
			if (date.getHours() > 9) {
				hour = "" + date.getHours();
			} else {
				hour = "0" + date.getHours();
			}
			String minus;
			if (date.getMinutes() > 9) {
				minus = "" + date.getMinutes();
			} else {
				minus = "0" + date.getMinutes();
			}
			viewHolder.time.setText(hour + ":" + minus);
			viewHolder.timeWeek.setText(TimeUtil.getWeeklyInfo(
					PowerCaculateTimeActivity.this,
					timeArr[position].getRepeatFlag(),
					timeArr[position].getWeek()));
			// The switch shows on for any nonzero repeat flag.
			viewHolder.mySwitch.setChecked(timeArr[position].getRepeatFlag() != 0);
			return converView;
		}

		@Override
		public void onClick(View arg0) {
			// Position comes from the tag set in getView. The entry's week, time and status are
			// sent so the settings screen starts from the current values.
			int position = (Integer) arg0.getTag();
			GLog.v("LZP", "onClick:" + position);
			Intent intent = new Intent(PowerCaculateTimeActivity.this,
					PowerControlCaculateTimeSetiingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putByte("weekly", timeArr[position].getWeek());
			bundle.putLong("time", timeArr[position].getUTCSec());
			bundle.putByte("status", timeArr[position].getSetStatus());
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			PowerCaculateTimeActivity.this.startActivityForResult(intent, 1);
		}

		@Override
		public void onCheckedChanged(Switch view, boolean isChecked) {
			int position = (Integer) view.getTag();
			GLog.v("LZP", "onClick:" + position);
			// Turning the switch on sets repeat flag 0xff when week is above zero and 1 otherwise,
			// so week 0 gives flag 1. Turning it off sets 0. The entry is then sent immediately.
			if (isChecked) {
				if (timeArr[position].getWeek() > 0) {
					timeArr[position].setRepeatFlag((byte) 0xff);
				} else {
					timeArr[position].setRepeatFlag((byte) 1);
				}
			} else {
				timeArr[position].setRepeatFlag((byte) 0);
			}
			sendOpenCMD(timeArr[position]);
		}
	}

	@Override
	public void onSuccess(final PowerControlCaculatorGroupStatus obj) {
		// Listener callbacks are posted to the UI thread because they touch views and timeArr,
		// which the adapter reads.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AnimationsUtils.hideNotification(notificationLy);
				loadingImg.clearAnimation();
				loadingImg.setVisibility(View.GONE);
				// Replaces the array wholesale, so local edits show only as the device reports
				// them back.
				timeArr = obj.getAlertTimeArray();
				adapter.notifyDataSetChanged();
				isShowNotification = false;
			}
		});
	}

	@Override
	public void onFail(PowerControlCaculatorGroupStatus obj) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only the first failure in a row shows the notification and hides the loading
				// image.
				if (!isShowNotification) {
					AnimationsUtils.showNotification(notificationLy, -1, 0,
							true);
					isShowNotification = true;
					loadingImg.clearAnimation();
					loadingImg.setVisibility(View.GONE);
				}
			}
		});
	}
}
