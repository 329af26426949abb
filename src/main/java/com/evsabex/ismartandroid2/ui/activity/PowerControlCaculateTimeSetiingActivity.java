/*
 * Edits one timer entry, made up of an hour and minute, a weekly repeat value and an on/off
 * action, and returns it to the caller. The "time" extra, given in seconds, is split into local
 * hour and minute to preset the two wheels. The weekly value and the action are chosen in child
 * screens started with request codes 1 and 2 and read back in onActivityResult. Wheel moves update
 * hour and minus through onChanged. The confirm button converts them with TimeUtil.getZeroZoneTime
 * and returns weekly, status, time and the unchanged position with RESULT_OK.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widge.OnWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widge.WheelView;

import java.util.Date;

/**
 * 电量计量定时编辑页面.
 * 
 */
public class PowerControlCaculateTimeSetiingActivity extends Activity implements
		View.OnClickListener, OnWheelChangedListener {
	/**
	 * Label showing the weekly repeat value, refreshed whenever that value changes.
	 */
	private TextView weekChoose;

	private byte weekly;// 周类型
	private byte status;// 动作类型
	private long time;// 定时器时间
	/**
	 * Hour and minute currently selected; both are seeded from the incoming time and then tracked
	 * by onChanged.
	 */
	private int hour;
	private int minus;
	/**
	 * Taken from the caller and handed back unchanged with the result.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_control_caculate_time_setiing);
		RelativeLayout da = (RelativeLayout) findViewById(R.id.curtain_data_choose);
		da.setOnClickListener(this);
		RelativeLayout stat = (RelativeLayout) findViewById(R.id.curtain_status_choose);
		stat.setOnClickListener(this);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.timming_edit);
		Button finishBtn = (Button) findViewById(R.id.editBtn);
		finishBtn.setOnClickListener(this);
		WheelView hours = (WheelView) findViewById(R.id.hour);
		// The hour wheel starts at 0, so its item index equals the hour; setCurrentItem(hour) and
		// onChanged both rely on this.
		hours.setAdapter(new NumericWheelAdapter(0, 23));
		hours.setLabel(getResources().getString(R.string.hours).toString());
		hours.addChangingListener(this);
		WheelView mins = (WheelView) findViewById(R.id.mins);
		// The minute wheel also starts at 0, pads to two digits and wraps around from 59 to 0.
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setLabel(getResources().getString(R.string.mins).toString());
		mins.setCyclic(true);
		mins.addChangingListener(this);
		weekChoose = (TextView) findViewById(R.id.data_standard);
		Bundle bundle = getIntent().getExtras();
		weekly = bundle.getByte("weekly", (byte) -1);
		position = bundle.getInt("position", 1);
		status = bundle.getByte("status", (byte) 1);
		weekChoose.setText(TimeUtil.getWeeklyInfo(this, (byte) -1, weekly));
		time = bundle.getLong("time", 0);
		// Seconds are turned into milliseconds; Date's getHours and getMinutes read the time in
		// the default time zone, so a missing extra (0) gives the local time of the epoch.
		Date date = new Date(time * 1000);
		hour = date.getHours();
		hours.setCurrentItem(hour);
		minus = date.getMinutes();
		mins.setCurrentItem(minus);
		TextView statusText = (TextView) findViewById(R.id.status_standard);
		// Any incoming status other than 1 is treated as off and stored as 2.
		if (status == 1) {
			statusText.setText(R.string.open_string);
		} else {
			status = 2;
			statusText.setText(R.string.close_string);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.editBtn:
			// The wheel selection is converted only here, at confirm; leaving by back returns no
			// result.
			time = TimeUtil.getZeroZoneTime(hour, minus);
			Bundle bundle = new Bundle();
			bundle.putByte("weekly", weekly);
			bundle.putByte("status", status);
			bundle.putLong("time", time);
			bundle.putInt("position", position);
			Intent intentBack = new Intent();
			intentBack.putExtras(bundle);
			setResult(RESULT_OK, intentBack);
			finish();
			break;

		case R.id.curtain_data_choose:
			Intent intent = new Intent(this, WeekChooseActivity.class);
			intent.putExtra("weekly", weekly);
			startActivityForResult(intent, 1);
			break;

		case R.id.curtain_status_choose:
			Intent intentStatu = new Intent(this,
					PowerControlStatusChooseActivity.class);
			intentStatu.putExtra("status", status);
			startActivityForResult(intentStatu, 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			 // If the week screen returns no "weekly" extra, the value becomes 0.
			 weekly = data.getByteExtra("weekly", (byte) 0);
			weekChoose.setText(TimeUtil.getWeeklyInfo(this, (byte) -1, weekly));
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			status = data.getExtras().getByte("status");
			TextView statusText = (TextView) findViewById(R.id.status_standard);
			// Only status 1 is labelled as open; every other value is shown as closed.
			if (status == 1) {
				statusText.setText(R.string.open_string);
			} else {
				statusText.setText(R.string.close_string);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * newValue is the wheel index, which equals the hour or minute because both adapters start at
	 * 0.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		switch (wheel.getId()) {
		case R.id.hour:

			hour = newValue;
			GLog.v("LZP", "hour:" + hour);
			break;
		case R.id.mins:
			minus = newValue;

			GLog.v("LZP", "minus:" + minus);
			break;
		}
	}
}
