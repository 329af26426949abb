/*
 * Reads the gateway's date, time and auto-time flag through GatewaySettingsManger, shows them,
 * lets the user pick a time zone or a date and time on wheel popups, and sends the result back to
 * the gateway. onCreate builds the popup and wheel adapters, binds the views, then starts the
 * fetch; the fetch handler fills timeAuto and curData and updates the labels on the UI thread. The
 * two picker popups share one PopupWindow and write into curTimeZone and curData. The save button
 * sends timeAuto, curTimeZone and the formatted curData, and a successful save fetches the values
 * again.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.GatewaySettingsManger;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.TimeWheelAdapter;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.OnWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the back button, the time zone row, the date-time row and
 * the save button; onClick routes them by view id.
 */
public class GatewayDataTimeSettingActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Minute precision with no seconds; the same pattern formats curData for the label and for the
	 * value sent to the gateway.
	 */
	private final static String fomcat = "yyyy-MM-dd HH:mm";

	private static final String TAG = GatewayDataTimeSettingActivity.class
			.getSimpleName();

	private Switch autoSwtich;
	
	/**
	 * 0 means manual time, any other value means automatic. It is set by the fetch response and by
	 * the switch, decides whether the pickers may open, and is sent on save.
	 */
	private int timeAuto = 0;

	private PopupWindow window;
	
	private RelativeLayout timeZoneLayout;

	private RelativeLayout timeLayout;

	private TextView timeZoneTv;
	
	private TextView dateTimeTv;
	
	/**
	 * Raw dateTime string from the fetch response, kept only to be parsed into curData.
	 */
	private String dataTimeGatewat;
	
	/**
	 * Date shown in dateTimeTv and sent on save. It is set by a successful fetch and replaced when
	 * the date-time picker is saved.
	 */
	private Date curData;
	
	/**
	 * Starts as the zone from TimeUtils.getCurTimeZone(), changes only through the time zone
	 * picker, and is sent on save.
	 */
	private String curTimeZone;
	
	private Button button;
	
	private LoadDialog loadDialog;
	
	private TimeWheelAdapter yearAdapter;
	
	private TimeWheelAdapter mouthAdapter;

	private TimeWheelAdapter dayAdapter;
	
	private TimeWheelAdapter hourAdapter;
	
	private TimeWheelAdapter minuteAdapter;
	
	private TimeWheelAdapter timeZoneAdapter;
	
	/**
	 * Holds year, month, day, hour and minute, in that order. It is rebuilt from curData each time
	 * the date-time popup opens, then shared by the month scroll listener and the save handler.
	 */
	private int[] times;
	
	/**
	 * Shared cancel handler for both popup layouts; it only closes the window, so no pick is kept.
	 */
	private View.OnClickListener onPopUpclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.cancle_btn:
				window.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Handles the fetch. A network failure, a missing JSON key or unparsable JSON all end in the
	 * same failure toast.
	 */
	private AsyncHttpResponseHandler getDataTimeHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(Throwable throwable, String response) {
			SystemUtil.toast(GatewayDataTimeSettingActivity.this,
        			GatewayDataTimeSettingActivity.this.getString(R.string.gateway_data_time_fail),
					Toast.LENGTH_SHORT);
		}

		@Override
		public void onSuccess(int statusCode, String response) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				boolean result = jsonObject.getBoolean("result");
				if (result) {
					JSONObject value =  jsonObject.getJSONObject("value");
					dataTimeGatewat = value.getString("dateTime");
					// A JSONException from a missing "auto" or "dateTime" key skips all view
					// updates and goes to the catch below.
					timeAuto = value.getInt("auto");
					curData = TimeUtil.parseTime(dataTimeGatewat);
					// The views are updated inside runOnUiThread, so they are only touched on the
					// UI thread.
					GatewayDataTimeSettingActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							autoSwtich.setChecked((timeAuto!=0));
							dateTimeTv.setText(TimeUtil.dataToStringByFormat(curData, fomcat));
							// The zone label shows the device's current zone, not a value from the
							// response, and curTimeZone is left as it is.
							timeZoneTv.setText(TimeUtils.getCurTimeZone());
						}
					});
				}else{
					// A false result shows the gateway's own "err" text. If that key is missing,
					// the catch shows the generic failure text instead.
					SystemUtil.toast(GatewayDataTimeSettingActivity.this, 
							jsonObject.getString("err"), 
							Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				SystemUtil.toast(GatewayDataTimeSettingActivity.this,
						GatewayDataTimeSettingActivity.this.getString(R.string.gateway_data_time_fail),
						Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_data_time_layout);
		// One window serves both pickers: full width, content height, dismissed by touches outside
		// it. showPopupWindow swaps its content view each time it opens.
		window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_bg));
		window.setAnimationStyle(R.style.popuStyle);
		window.setOutsideTouchable(true);
		loadDialog = new LoadDialog(this);
		curTimeZone = TimeUtils.getCurTimeZone();
		// The adapters must exist before the popups use them, and initView must run before
		// initData because the fetch callback writes to the views it binds.
		initAdapter();
		initView();
		initData();
	}

	private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.data_time_setting);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        ImageButton backImageButton = (ImageButton) findViewById(R.id.backBtn);
        backImageButton.setOnClickListener(this);
		autoSwtich = (Switch) findViewById(R.id.openBtn);
		autoSwtich.setOnCheckedChangeListener(new SwitchListener());
		timeZoneTv = (TextView) findViewById(R.id.time_zone_text);
		dateTimeTv = (TextView) findViewById(R.id.data_time_tv);
		timeZoneLayout = (RelativeLayout) findViewById(R.id.time_zone_layout);
		timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
		timeZoneLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		button = (Button) findViewById(R.id.renew_lease_btn);
		button.setOnClickListener(this);
	}
	
	/**
	 * 初始不显示的轮盘数据
	 */
	private void initAdapter() {
		// The zone list copies the time_zone_id array. Years run from 1900 to 2099 (200 entries),
		// months 1..12, hours 0..23 and minutes 0..59, all unpadded so String.valueOf(int) finds
		// them: year 1950 is index 50, month 4 is index 3. This first day list of 1..30 is
		// replaced with the real month length before the day wheel is shown.
		List<String> mTimeZoneList = new ArrayList<String>();
		String[] zoneId = getResources().getStringArray(R.array.time_zone_id);
		for(int i=0;i<zoneId.length;i++){
			mTimeZoneList.add(zoneId[i]);
		}
		timeZoneAdapter = new TimeWheelAdapter(this);
		timeZoneAdapter.setData(mTimeZoneList);
		List<String> mYearList = new ArrayList<String>();
		for (int i = 1900; i < 2100; i++) {
			mYearList.add(String.valueOf(i));
		}
		yearAdapter = new TimeWheelAdapter(this);
		yearAdapter.setData(mYearList);
		
		List<String> mMouthList = new ArrayList<String>();
		for (int i = 1; i < 13; i++) {
			mMouthList.add(String.valueOf(i));
		}
		mouthAdapter = new TimeWheelAdapter(this);
		mouthAdapter.setData(mMouthList);
		List<String> mDayList = new ArrayList<String>();
		for (int i = 1; i < 31; i++) {
			mDayList.add(String.valueOf(i));
		}
		dayAdapter = new TimeWheelAdapter(this);
		dayAdapter.setData(mDayList);
		List<String> mHourList = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			mHourList.add(String.valueOf(i));
		}
		hourAdapter = new TimeWheelAdapter(this);
		hourAdapter.setData(mHourList);
		List<String> mMinutList = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			mMinutList.add(String.valueOf(i));
		}
		minuteAdapter = new TimeWheelAdapter(this);
		minuteAdapter.setData(mMinutList);
	}
	
	/**
	 * Only starts the request; results arrive in getDataTimeHandler. It is also called after a
	 * successful save to refresh the screen.
	 */
	private void initData() {
		GatewaySettingsManger.getInstance().getDateTime(getDataTimeHandler);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void showPopupWindow(View view) {
		// An open picker is closed before its content view is replaced.
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
		if (view.getId() == R.id.time_zone_layout) {
			LayoutInflater layoutIn = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View v = layoutIn.inflate(R.layout.popup_wheel_sigle, null);
			window.setContentView(v);
			final WheelView wheel = (WheelView) v.findViewById(R.id.wheel);
			wheel.setVisibleItems(5);
			wheel.setViewAdapter(timeZoneAdapter);
			// A negative index is treated as not found and falls back to the first zone. The wheel
			// and the adapter get the same index so they agree on the selection.
			int curTimeZoneIndex = timeZoneAdapter.getCurIndex(curTimeZone);
			wheel.setCurrentItem(curTimeZoneIndex<0?0:curTimeZoneIndex);
			timeZoneAdapter.setCurrentIndex(curTimeZoneIndex<0?0:curTimeZoneIndex);
			wheel.addScrollingListener(new DefaultWheelScrollListener(timeZoneAdapter));
			wheel.addChangingListener(new DefaultWheelChangedListener(timeZoneAdapter));
			Button saveBtn = (Button) v.findViewById(R.id.save_btn);
			saveBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View clicked) {
					// The zone comes from the wheel's current item, read when save is tapped.
					int curTimeZoneIndex = wheel.getCurrentItem();
					String setTimeZone = (String) timeZoneAdapter.getItemText(curTimeZoneIndex);
					if(!setTimeZone.equalsIgnoreCase(curTimeZone)){
						curTimeZone = setTimeZone;
					}
					timeZoneTv.setText(setTimeZone);
					// Only the label is converted to the picked zone. curData itself keeps the
					// same instant.
					dateTimeTv.setText(TimeUtil.parseTimeByTimeZone(curData, 
							curTimeZone, fomcat));
					window.dismiss();
				}
			});
		} else if (view.getId() == R.id.time_layout) {
			LayoutInflater layoutIn = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View v = layoutIn.inflate(R.layout.popup_wheel_five, null);
			window.setContentView(v);
			// A fresh array is filled from curData on every open, so an earlier cancelled edit is
			// not carried over.
			times = new int[5];
			TimeUtil.dataToIntArryTime(curData, times);
			GLog.i(TAG, "date:"+times[0]+times[1]+
					times[2]+times[3]+times[4]);

			final WheelView year = (WheelView) v.findViewById(R.id.year);
			year.setViewAdapter(yearAdapter);
			// A year outside 1900..2099 is not found and shows as 1900. The same clamping to the
			// first entry is applied to month, day, hour and minute below.
			int yearIndex = yearAdapter.getCurIndex(String.valueOf(times[0]));
			yearIndex = yearIndex<0?0:yearIndex;
			yearAdapter.setCurrentIndex(yearIndex);
			year.setCurrentItem(yearIndex);
			year.addScrollingListener(new DefaultWheelScrollListener(yearAdapter));
			year.addChangingListener(new DefaultWheelChangedListener(yearAdapter));
			final WheelView month = (WheelView) v.findViewById(R.id.month);
			month.setViewAdapter(mouthAdapter);
			int monthIndex = mouthAdapter.getCurIndex(String.valueOf(times[1]));
			monthIndex = monthIndex<0?0:monthIndex;
			mouthAdapter.setCurrentIndex(monthIndex);
			month.setCurrentItem(monthIndex);
			// Month, day, hour and minute wrap around; the year wheel does not.
			month.setCyclic(true);
			month.addChangingListener(new DefaultWheelChangedListener(mouthAdapter));
			// When a month scroll finishes, the day list is rebuilt from the year and month
			// wheels. A day past the new month's end moves to its last day.
			month.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
					
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					times[0] = Integer.valueOf((String) yearAdapter.getItemText(year.getCurrentItem()));
					times[1] = Integer.valueOf((String) mouthAdapter.getItemText(month.getCurrentItem()));
					// Example: year 2000 and month 2 give 29 days. A day wheel left on index 30
					// (day 31) is at or past 29, so it moves to index 28, day 29. The day wheel is
					// looked up in the current window content because this listener has no
					// reference to the local day wheel.
					int days = getDays(times[0], times[1]);
					
					List<String> mDayList = new ArrayList<String>();
					for (int i = 1; i <= days; i++) {
						mDayList.add(String.valueOf(i));
					}
					dayAdapter.setData(mDayList);
					WheelView dayWheel = (WheelView) window.getContentView().findViewById(R.id.day);
					if (dayWheel.getCurrentItem() >= days) {
						dayWheel.setCurrentItem(days - 1);
						dayAdapter.setCurrentIndex(days - 1);
					}
				}
			});
			// The day list is sized to the stored month before the day wheel is attached, so the
			// stored day can be found. For example, month 4 gives 30 entries and day 30 is index
			// 29.
			int days = getDays(times[0], times[1]);
			List<String> mDayList = new ArrayList<String>();
			for (int i = 1; i <= days; i++) {
				mDayList.add(String.valueOf(i));
			}
			dayAdapter.setData(mDayList);
			final WheelView day  = (WheelView)v.findViewById(R.id.day);
			day.setViewAdapter(dayAdapter);
			int dayIndex = dayAdapter.getCurIndex(String.valueOf(times[2]));
			dayIndex = dayIndex<0?0:dayIndex;
			dayAdapter.setCurrentIndex(dayIndex);
			day.setCurrentItem(dayIndex);
			day.setCyclic(true);
			day.addScrollingListener(new DefaultWheelScrollListener(dayAdapter));
			day.addChangingListener(new DefaultWheelChangedListener(dayAdapter));
			//24
			final WheelView hours = (WheelView) v.findViewById(R.id.hour);
			hours.setViewAdapter(hourAdapter);
			int hourIndex = hourAdapter.getCurIndex(String.valueOf(times[3]));
			hourIndex = hourIndex<0?0:hourIndex;
			hourAdapter.setCurrentIndex(hourIndex);
			hours.setCurrentItem(hourIndex);
			hours.setCyclic(true);
			hours.addScrollingListener(new DefaultWheelScrollListener(hourAdapter));
			hours.addChangingListener(new DefaultWheelChangedListener(hourAdapter));
			//60
			final WheelView mins = (WheelView) v.findViewById(R.id.mins);
			mins.setViewAdapter(minuteAdapter);
			int minsIndex = minuteAdapter.getCurIndex(String.valueOf(times[4]));
			minsIndex = minsIndex<0?0:minsIndex;
			minuteAdapter.setCurrentIndex(minsIndex);
			mins.setCurrentItem(minsIndex);
			mins.setCyclic(true);
			mins.addScrollingListener(new DefaultWheelScrollListener(minuteAdapter));
			mins.addChangingListener(new DefaultWheelChangedListener(minuteAdapter));
			Button saveBtn = (Button) v.findViewById(R.id.save_btn);
			saveBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View clicked) {
					// Each wheel's text is parsed back to an int, then combined with curTimeZone
					// into the new curData.
					times[0] = Integer.valueOf((String) yearAdapter.getItemText(year.getCurrentItem()));
					times[1] = Integer.valueOf((String) mouthAdapter.getItemText(month.getCurrentItem()));
					times[2] = Integer.valueOf((String) dayAdapter.getItemText(day.getCurrentItem()));
					times[3] = Integer.valueOf((String) hourAdapter.getItemText(hours.getCurrentItem()));
					times[4] = Integer.valueOf((String) minuteAdapter.getItemText(mins.getCurrentItem()));
					curData = TimeUtil.intArryToDate(times,curTimeZone);
					dateTimeTv.setText(TimeUtil.dataToStringByFormat(curData, fomcat));
					window.dismiss();
				}
			});
		}
		// Both popup layouts must contain cancle_btn (and save_btn), since the button is looked up
		// in whichever layout was just set.
		Button cancleBtn = (Button) window.getContentView().findViewById(
				R.id.cancle_btn);
		cancleBtn.setOnClickListener(onPopUpclick);
		// Anchored to the bottom of the activity's root layout.
		window.showAtLocation((View) findViewById(R.id.gateway_data_time_layout),
				Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		case R.id.time_zone_layout:
		case R.id.time_layout:
			// With automatic time on, taps on the two rows are ignored, so the zone and time can
			// only be edited in manual mode.
			if(timeAuto==0){
				showPopupWindow(view);
			}
			break;
		case R.id.renew_lease_btn:
			// The blocking dialog stays up until either callback closes it; each callback
			// dismisses it first.
			loadDialog.setText(getString(R.string.gateway_set_data_time_ing));
			loadDialog.show();
			// curTimeZone and curData are sent even when timeAuto is 1.
			GatewaySettingsManger.getInstance().setDateTime(timeAuto, 
					curTimeZone, 
					TimeUtil.dataToStringByFormat(curData, fomcat), 
					new AsyncHttpResponseHandler() {
						
						@Override
						public void onFailure(Throwable throwable, String response) {
							loadDialog.dismiss();
							SystemUtil.toast(GatewayDataTimeSettingActivity.this,
				        			GatewayDataTimeSettingActivity.this.getString(R.string.gateway_set_data_time_fail),
									Toast.LENGTH_SHORT);
						}
						
						@Override
						public void onSuccess(int statusCode, String response) {
							loadDialog.dismiss();
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								boolean result = jsonObject.getBoolean("result");
								if (result) {
									SystemUtil.toast(GatewayDataTimeSettingActivity.this,
						        			GatewayDataTimeSettingActivity.this.getString(R.string.gateway_set_data_time_success),
											Toast.LENGTH_SHORT);
									// Refetching replaces curData and the labels with what the
									// gateway now reports.
									initData();
								}else{
									SystemUtil.toast(GatewayDataTimeSettingActivity.this, 
											jsonObject.getString("err"), 
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								SystemUtil.toast(GatewayDataTimeSettingActivity.this,
										GatewayDataTimeSettingActivity.this.getString(R.string.gateway_set_data_time_fail),
										Toast.LENGTH_SHORT);
							}
						}
					});
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first closes an open popup and consumes the key. Only when no popup is showing is
		// it passed on, so a second press leaves the activity.
		boolean isIntc = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (window != null && window.isShowing()) {
				window.dismiss();
				isIntc = true;
			}
		}
		if (!isIntc) {
			isIntc = super.onKeyUp(keyCode, event);
		}
		return isIntc;
	}
	
	/**
	 * Only changes timeAuto; nothing is sent to the gateway until the save button is tapped.
	 */
	private class SwitchListener implements Switch.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(Switch switchView, boolean isChecked) {
			GLog.i(TAG, "-----isChecked=" + isChecked);
			if(isChecked){
				timeAuto  = 1;
			}else{
				timeAuto  = 0;
			}
		}
	}
	
	/**
	 * 是否是闰年
	 */
	private boolean isLeap(int year) {
		// Century years are leap only if divisible by 400, other years if divisible by 4. For
		// example, 1900 gives false, 2000 gives true and 1996 gives true.
		return (year % 100 == 0 && year % 400 == 0)
				|| (year % 100 != 0 && year % 4 == 0);
	}
	
	/**
	 * Returns the month length for the year: month 2 of a leap year gives 29. A month outside
	 * 1..12 gives 0, which would leave the day list empty.
	 */
	private int getDays(int year, int month) {
		int days = 0;
		int FebDay = 28;
		if (isLeap(year)) {
			FebDay = 29;
		}
		switch (month) {
		
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		case 2:
			days = FebDay;
			break;
		default:
			break;
		}
		return days;
	}

	@Override
	protected void onDestroy() {
		// Only calls through to the base class.
		super.onDestroy();
	}
}
