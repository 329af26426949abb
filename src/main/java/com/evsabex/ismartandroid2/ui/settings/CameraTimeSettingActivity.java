/*
 * Shows and edits a camera's clock: its time, time zone, NTP sync flag and NTP server. On resume
 * it asks the inherited camera code for date/time parameters. The reply arrives in datetimeParams,
 * which fills a fresh DateBean and posts message 3 so mHandler redraws the labels. The switches
 * and the time-zone and NTP-server pickers edit that same DateBean, and submit sends it back
 * through setCameraDate. The outcome comes in setSystemParamsResult and becomes message 1 or 255,
 * while a 3 s timer task closes the progress dialog if nothing has closed it first.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.CameraNtpServerActivity;
import com.evsabex.ismartandroid2.ui.activity.ResetCameraUserTimeActivity;
import com.evsabex.ismartandroid2.ui.activity.TimeZoneActivity;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.ipcamer.demo.DateBean;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Inherits the camera query and set calls from its parent and overrides two of its callbacks,
 * datetimeParams for the query reply and setSystemParamsResult for the outcome of a set.
 */
public class CameraTimeSettingActivity extends ResetCameraUserTimeActivity implements View.OnClickListener {

	private Context context;
	/**
	 * The single working copy of the values that submit sends. Each camera reply replaces it with
	 * a new object, so edits made before that reply are dropped.
	 */
	DateBean dataBean;
	Button textTime;
	Button textZone;
	TextView textNTP;
	public String did;
	public String username;
	public String pwd;
	public int vendor;
	ProgressDialog progressDialog;
	private LinearLayout timeZone;
	private RelativeLayout ntpServer;
	private Timer timer;
	/**
	 * Set once the first camera reply has been stored. onResume reads it to decide whether to
	 * query again, and volatile makes that write visible whichever thread delivered the reply.
	 */
	private volatile boolean cameraParamsLoaded = false;
	Switch selfAdjuest;
	Switch localAdjuest;
	/**
	 * The camera's own time in seconds from its last reply, kept so the local-time switch can
	 * restore it. It is 0 until a reply arrives.
	 */
	int backTime = 0;

	/**
	 * Message codes: 0 is the timeout notice, 1 is a successful set (closes the screen), 3 redraws
	 * the labels from dataBean, and 255 is a failed set.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, getResources().getString(R.string.getting_camera_date_time_over),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(context, getResources().getString(R.string.time_setting_success), Toast.LENGTH_SHORT)
						.show();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				finish();
				break;
			case 3:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();

				}
				// The NTP switch mirrors the flag only when it equals 1; any other value shows as
				// off.
				selfAdjuest.setChecked(dataBean.getNtp_enable() == 1 ? true : false);
				// tz holds seconds with the opposite sign to the GMT label; for example, -28800 /
				// 3600 = -8 selects "GMT+8:00". A value not listed here leaves the time, zone and
				// NTP labels unchanged.
				switch (dataBean.getTz()) {
				case -43200:
					textTime.setText(setDate(dataBean.getNow(), "GMT+12:00"));
					textZone.setText(getResources().getString(R.string.date_auckland));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case -39600:
					textTime.setText(setDate(dataBean.getNow(), "GMT+11:00"));
					textZone.setText(getResources().getString(R.string.date_suolumen));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case -36000:
					textTime.setText(setDate(dataBean.getNow(), "GMT+10:00"));
					textZone.setText(getResources().getString(R.string.date_guam));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case -34200:
					textTime.setText(setDate(dataBean.getNow(), "GMT+9:30"));
					textZone.setText(getResources().getString(R.string.date_darwin));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case -32400:
					textTime.setText(setDate(dataBean.getNow(), "GMT+9:00"));
					textZone.setText(getResources().getString(R.string.date_seoul));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case -28800:
					textTime.setText(setDate(dataBean.getNow(), "GMT+8:00"));
					textZone.setText(getResources().getString(R.string.date_beijing));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case -25200:
					textTime.setText(setDate(dataBean.getNow(), "GMT+7:00"));
					textZone.setText(getResources().getString(R.string.date_bangkok));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case -21600:
					textTime.setText(setDate(dataBean.getNow(), "GMT+6:00"));
					textZone.setText(getResources().getString(R.string.date_alamotu));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case -19800:
					textTime.setText(setDate(dataBean.getNow(), "GMT+5:30"));
					textZone.setText(getResources().getString(R.string.date_calcutta));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case -18000:
					textTime.setText(setDate(dataBean.getNow(), "GMT+5:00"));
					textZone.setText(getResources().getString(R.string.date_islamabad));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case -16200:
					textTime.setText(setDate(dataBean.getNow(), "GMT+4:30"));
					textZone.setText(getResources().getString(R.string.date_kebuer));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case -14400:
					textTime.setText(setDate(dataBean.getNow(), "GMT+4:00"));
					textZone.setText(getResources().getString(R.string.date_baku));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case -12600:
					textTime.setText(setDate(dataBean.getNow(), "GMT+3:30"));
					textZone.setText(getResources().getString(R.string.date_tehran));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case -10800:
					textTime.setText(setDate(dataBean.getNow(), "GMT+3:00"));
					textZone.setText(getResources().getString(R.string.date_nairobi));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case -7200:
					textTime.setText(setDate(dataBean.getNow(), "GMT+2:00"));
					textZone.setText(getResources().getString(R.string.date_athens));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case -3600:
					textTime.setText(setDate(dataBean.getNow(), "GMT+1:00"));
					textZone.setText(getResources().getString(R.string.date_brussels));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case 0:
					textTime.setText(setDate(dataBean.getNow(), "GMT"));
					textZone.setText(getResources().getString(R.string.date_greenwich));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case 3600:
					textTime.setText(setDate(dataBean.getNow(), "GMT-1:00"));
					textZone.setText(getResources().getString(R.string.date_cape_verde_island));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case 7200:
					textTime.setText(setDate(dataBean.getNow(), "GMT-2:00"));
					textZone.setText(getResources().getString(R.string.date_center_ocean));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case 10800:
					textTime.setText(setDate(dataBean.getNow(), "GMT-3:00"));
					textZone.setText(getResources().getString(R.string.date_brasilia));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case 12600:
					textTime.setText(setDate(dataBean.getNow(), "GMT-3:30"));
					textZone.setText(getResources().getString(R.string.date_newfoundland));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case 14400:
					textTime.setText(setDate(dataBean.getNow(), "GMT-4:00"));
					textZone.setText(getResources().getString(R.string.date_atlantic_time));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case 18000:
					textTime.setText(setDate(dataBean.getNow(), "GMT-5:00"));
					textZone.setText(getResources().getString(R.string.date_eastern_time));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case 21600:
					textTime.setText(setDate(dataBean.getNow(), "GMT-6:00"));
					textZone.setText(getResources().getString(R.string.date_middle_part_time));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case 25200:
					textTime.setText(setDate(dataBean.getNow(), "GMT-7:00"));
					textZone.setText(getResources().getString(R.string.date_mountain_time));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case 28800:
					textTime.setText(setDate(dataBean.getNow(), "GMT-8:00"));
					textZone.setText(getResources().getString(R.string.date_pacific_time));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case 32400:
					textTime.setText(setDate(dataBean.getNow(), "GMT-9:00"));
					textZone.setText(getResources().getString(R.string.date_alaska));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case 36000:
					textTime.setText(setDate(dataBean.getNow(), "GMT-10:00"));
					textZone.setText(getResources().getString(R.string.date_hawaii));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				case 39600:
					textTime.setText(setDate(dataBean.getNow(), "GMT-11:00"));
					textZone.setText(getResources().getString(R.string.date_middle_island));
					textNTP.setText(dataBean.getNtp_ser());
					break;
				}
				break;
			// Leaves the screen open after a failure so the user can retry.
			case 255:
				Toast.makeText(context, getResources().getString(R.string.time_setting_failed), Toast.LENGTH_SHORT)
						.show();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_time_setting);
		context = this;
		dataBean = new DateBean();
		textTime = (Button) findViewById(R.id.zq_camera_device_time_string);
		textZone = (Button) findViewById(R.id.zq_camera_zone_name);
		textNTP = (TextView) findViewById(R.id.zq_camera_ntp_name);
		timeZone = (LinearLayout) findViewById(R.id.camera_time_zone);
		timeZone.setOnClickListener(this);
		ntpServer = (RelativeLayout) findViewById(R.id.camera_ntp_server);
		ntpServer.setOnClickListener(this);

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		selfAdjuest = (Switch) findViewById(R.id.self_adjuest);
		localAdjuest = (Switch) findViewById(R.id.local_adjuest);
		Button submit = (Button) findViewById(R.id.add_camera_submit);
		submit.setOnClickListener(this);

		// Starts unchecked; message 3 later sets it from the camera's NTP flag.
		selfAdjuest.setChecked(false);
		selfAdjuest.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(Switch buttonView, boolean isChecked) {
				GLog.v("LZP", "isChecked:" + isChecked);
				if (isChecked) {
					dataBean.setNtp_enable(1);
				} else {
					dataBean.setNtp_enable(0);
				}

			}
		});

		// Starts unchecked, so by default submit sends back the time the camera reported.
		localAdjuest.setChecked(false);
		localAdjuest.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(Switch buttonView, boolean isChecked) {
				GLog.v("LZP", "isChecked:" + isChecked);
				if (isChecked) {
					// Replaces the time to send with the phone's current time in whole seconds;
					// unchecking restores the camera's reported time.
					dataBean.setNow((int) (System.currentTimeMillis() / 1000));
				} else {
					dataBean.setNow(backTime);
				}

			}
		});

		// The extras must be read here, because onResume runs after onCreate and passes did and
		// vendor to the camera query.
		getDataFromIntent();
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.getting_camera_date));
		// The dialog is closed either by message 3 when the reply arrives or by the timer task
		// after 3 s.
		progressDialog.show();
	}

	private void getDataFromIntent() {
		did = getIntent().getStringExtra("strDID");
		username = getIntent().getStringExtra("username");
		pwd = getIntent().getStringExtra("password");
		// 256 is used when the caller passes no vendor.
		vendor = getIntent().getIntExtra("vendor", 256);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// The timer is created in onResume, so it can still be null if the activity is destroyed
		// before ever resuming.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume queues a fresh 3 s timeout. The camera is queried until its first reply
		// arrives, so later resumes keep local edits.
		startTimeOutTimer();
		if (!cameraParamsLoaded) {
			// parameter type 4: camera date/time
			super.getCameraSystemParams(did, 4, vendor);
		}
	}

	/**
	 * Creates the timer on first use; every call then queues one more one-shot task on the same
	 * timer.
	 */
	public void startTimeOutTimer() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerOutTask(), 3000);
		} else {
			timer.schedule(new TimerOutTask(), 3000);
		}
	}

	class TimerOutTask extends TimerTask {

		/**
		 * Runs on the timer thread. The check means the timeout notice appears only if no reply
		 * has already closed the dialog.
		 */
		public void run() {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void setSystemParamsResult(String did, int paramType, int result) {
		// A result of 1 means success; any other value is treated as a failure.
		if (result == 1) {
			mHandler.sendEmptyMessage(1);
		} else {
			mHandler.sendEmptyMessage(255);
		}
	}

	@Override
	public void datetimeParams(String did, int now, int tz, int ntp_enable, String ntp_svr) {
		// Starts from a new bean so that no earlier local edit survives; backTime keeps the
		// reported time for the local-time switch.
		dataBean = null;
		dataBean = new DateBean();
		backTime = now;
		cameraParamsLoaded = true;
		dataBean.setNow(now);
		dataBean.setTz(tz);
		dataBean.setNtp_enable(ntp_enable);
		dataBean.setNtp_ser(ntp_svr);
		GLog.v("LZP", dataBean.toString());
		// The UI is updated through the handler rather than directly from this callback.
		mHandler.sendEmptyMessage(3);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Both pickers use request code 1, so onActivityResult tells them apart by result code
		// instead.
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.add_camera_submit:

			submit();
			break;
		case R.id.camera_time_zone:
			intent.setClass(this, TimeZoneActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.camera_ntp_server:
			intent.setClass(this, CameraNtpServerActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}

	private void submit() {
		// progressDialog is created in onCreate, so this branch only matters if it was never made
		// there.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.time_setting_submit));
		progressDialog.show();
		// Uses the timer that onResume created; the new task closes the submit dialog if no result
		// arrives within 3 s.
		timer.schedule(new TimerOutTask(), 3000);
		super.setCameraDate(did, dataBean.getNow(), dataBean.getTz(), dataBean.getNtp_enable(), dataBean.getNtp_ser(),
				vendor);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 comes with a "timeZone" int extra and 2 with an "ntpServer" string; code 0
		// changes nothing. Message 3 then redraws the time in the newly chosen zone.
		switch (resultCode) {
		case 0:
			GLog.v("LZP", "Finish");
			break;
		case 1:
			// A missing extra falls back to 0, which the handler shows as GMT.
			dataBean.setTz(data.getIntExtra("timeZone", 0));
			mHandler.sendEmptyMessage(3);
			break;
		case 2:
			dataBean.setNtp_ser(data.getStringExtra("ntpServer"));
			mHandler.sendEmptyMessage(3);
			break;
		}
	}

	/**
	 * The text comes from the given time in seconds, read in a calendar for the given zone.
	 */
	private String setDate(long seconds, String zone) {
		String time = null;
		Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
		// Seconds are scaled to milliseconds for Date. For example, 0 seconds in "GMT+8:00" reads
		// as 1970-01-01 08:00:00, a Thursday.
		localCalendar.setTime(new Date(seconds * 1000));
		int year = localCalendar.get(Calendar.YEAR);
		// Calendar months start at 0, so January becomes 1.
		int month = localCalendar.get(Calendar.MONTH) + 1;
		int date = localCalendar.get(Calendar.DATE);
		int day_of_week = localCalendar.get(Calendar.DAY_OF_WEEK);
		int hour = localCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = localCalendar.get(Calendar.MINUTE);
		int second = localCalendar.get(Calendar.SECOND);
		String week = null;
		// Calendar.DAY_OF_WEEK starts with Sunday = 1
		switch (day_of_week) {
		case 1:
			week = getResources().getString(R.string.sunday);
			break;
		case 2:
			week = getResources().getString(R.string.monday);
			break;
		case 3:
			week = getResources().getString(R.string.tuesday);
			break;
		case 4:
			week = getResources().getString(R.string.wednesday);
			break;
		case 5:
			week = getResources().getString(R.string.thursday);
			break;
		case 6:
			week = getResources().getString(R.string.friday);
			break;
		case 7:
			week = getResources().getString(R.string.saturday);
			break;
		}
		// Fields are not zero-padded; the example above yields 1970, the year label, 1, the month
		// label, 1, the day label, then "8:0:0 " and the Thursday label.
		time = year + getResources().getString(R.string.year) + month + getResources().getString(R.string.month)
				+ date + getResources().getString(R.string.day) + hour + ":" + minute + ":" + second + " " + week;
		return time;
	}

}
