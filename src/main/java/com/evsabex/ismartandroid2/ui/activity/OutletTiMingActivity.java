/*
 * Lets the user set one turn-on time and one turn-off time of day for an outlet or lamp holder,
 * then sends them as countdowns in seconds. Stored times come from TimerManager by device MAC; if
 * none exist, a default 07:00/23:00 record is created first. Intent extras decide whether each
 * timer starts enabled and can override its time. listItems always holds two rows, index 0 for
 * open and index 1 for close, and TiMingAdapter renders them. Tapping a row opens a wheel popup;
 * saving it or toggling a row's switch calls sendCMDTime, which turns both times into seconds from
 * now and passes them with both enable flags to whichever device object onCreate built.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.LampHolder;
import com.ixdelor.ismartandroid2.device.Outlet;
import com.ixdelor.ismartandroid2.model.Device;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.TimerManager;
import com.evsabex.ismartandroid2.model.TimesModel;
import com.evsabex.ismartandroid2.ui.widge.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widge.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 插座定时设置
 * 
 * @ClassName: OutletTiMingActivity
 */
public class OutletTiMingActivity extends BaseActivity {
	private iSmartApplication isapp;
	private Device deviceModel;
	private List<TimesModel> timeModelList;
	private ListView listView;
	/**
	 * 加载提示
	 **/
	private TextView textView;
	/**
	 * 自定义适配器
	 **/
	private TiMingAdapter adapter;
	/**
	 * 当前编辑的列表位置
	 **/
	private int index = -1;
	/**
	 * 列表数据
	 **/
	private List<ItemData> listItems = new ArrayList<ItemData>();
	/**
	 * 打开定时是否有效
	 **/
	private boolean isOpen = false;
	/**
	 * 关闭定时是否有效
	 **/
	private boolean isClose = false;
	private PopupWindow window;
	private WheelView hours;
	private WheelView mins;
	private Outlet outlet;
	private LampHolder lampHolder;
	/**
	 * 86400 seconds, added when the chosen time has already passed today so the countdown targets
	 * tomorrow.
	 */
	private static final int DAYOOFSECOND = 24 * 60 * 60;
	/**
	 * Seconds from now until the open and close times, recomputed whenever a command is sent and
	 * passed to the device along with isOpen and isClose.
	 */
	public int openTimeInterval;
	public int closeTimeInterval;
	public boolean openSwitch;
	public boolean closeSwitch;

	/**
	 * 列表显示时间
	 * 
	 * @ClassName: ItemData
	 */
	private class ItemData {
		/**
		 * Stored as "HH:mm"; the parsers read fixed positions 0–2 and 3–5, so both fields must
		 * stay two digits.
		 */
		public String time;
		public boolean isSwitch = false;
		public boolean isOpen = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outlet_timing_layout);
		Bundle bundle = getIntent().getExtras();
		isOpen = bundle.getBoolean("isOpen");
		isClose = bundle.getBoolean("isClose");
		isapp = (iSmartApplication) getApplication();
		deviceModel = (Device) bundle.getSerializable("deviceinfo");
		
		// May be null or empty for a device with no saved times; initData creates a default in
		// that case.
		timeModelList = TimerManager.getInstance().getTimesByDeviceMac(deviceModel.getAddr());

		listView = (ListView) findViewById(R.id.diming_list);
		textView = (TextView) findViewById(R.id.load);

		ImageView view = (ImageView) findViewById(R.id.backBtn);
		view.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// initData only computes intervals and sends nothing, so the device objects need not exist
		// yet.
		initData(bundle);

		int type = deviceModel.getDevicetype();
		int ver = deviceModel.getVer();
		String gwMac = bundle.getString("gateway");
		// Type 65 with version 0 or 0x20 gets an Outlet, and otherwise rctype "LAMPHOLDER" gets a
		// LampHolder. Any other device builds neither, and sendCMDTime then sends nothing.
		if ((type == 65 && ver == 0)
				|| (type == 65 && ver == 0x20)) {
			outlet = (Outlet) DeviceFactory.buildDevice(deviceModel, gwMac);
		} else if (deviceModel.getRctype().equals("LAMPHOLDER")) {
			lampHolder = (LampHolder) DeviceFactory.buildDevice(deviceModel,
					gwMac);
		}
	}

	/**
	 * 初始化数据
	 */
	@SuppressLint("NewApi")
	private void initData(Bundle bundle) {
		if (timeModelList == null || timeModelList.size() <= 0) {
			TimesModel timeModel = new TimesModel();
			timeModel.setDevMac(deviceModel.getAddr());
			timeModel.setTimeOpen("07" + ":" + "00");
			timeModel.setTimeClose("23" + ":" + "00");
			timeModel.setOrders(0);
			// Re-reading after the add makes the rows reflect the stored record rather than the
			// local object.
			TimerManager.getInstance().addTimes(timeModel);
			timeModelList = TimerManager.getInstance()
					.getTimesByDeviceMac(deviceModel.getAddr());
		}
		
		ItemData data1 = new ItemData();
		data1.isOpen = true;
		//数据模型赋值
		data1.time = timeModelList.get(0).getTimeOpen();// 07:00
		data1.isSwitch = isOpen;
		if (isOpen) {
			// The extra overrides the stored time, and the interval is computed so it is ready
			// before any send.
			String startTimeStr = bundle.getString("starttime", data1.time);
			openTimeInterval = calOutletTime(startTimeStr);
			data1.time = startTimeStr;
		}
		listItems.add(data1);
		
		ItemData data2 = new ItemData();
		
		data2.time = timeModelList.get(0).getTimeClose();// 23:00
		data2.isSwitch = isClose;
		if (isClose) {
			String startTimeStr = bundle.getString("closetime", data2.time);
			closeTimeInterval = calOutletTime(startTimeStr);
			data2.time = startTimeStr;
		}
		listItems.add(data2);

		goneProgressBarVisibleListView(listItems);
	}

	/**
	 * 计算当前时间到指定时分（HH:mm）的秒数
	 */
	private int calOutletTime(String timeStr) {
		Calendar c = Calendar.getInstance();
		long time1 = c.getTimeInMillis(); // 当前时间毫秒数
		// 年月日时分
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH),
				Integer.parseInt(timeStr.substring(0, 2)),
				Integer.parseInt(timeStr.substring(3, 5)));
		long time2 = c.getTimeInMillis(); // 设置定时时分的毫秒数

		int times;
		// 判断设置时间比当前时间是否大========》不是算一天后
		if ((time2 - time1) > 0) {
			// The cast applies before the division; a same-day difference in milliseconds is under
			// 86,400,000 and fits an int.
			times = (int) (time2 - time1) / 1000;// 计算你选择的时间与当前时间之间的时间差（单位为秒）
		} else {
			// Example: at 22:30 with a target of 07:00, time2 is 07:00 today, the difference is
			// -55800 s, and adding 86400 gives 30600 s (8.5 h). Calendar.set keeps the current
			// seconds and milliseconds, so a target equal to the current minute gives a difference
			// of 0 and lands here as a full day.
			times = DAYOOFSECOND + ((int) (time2 - time1) / 1000);
		}
		return times;
	}

	/**
	 * 隐藏动画刷新界面
	 */
	private void goneProgressBarVisibleListView(List<ItemData> listItems) {
		// Called once from initData; the adapter shares the listItems list, so edits to its items
		// appear on notifyDataSetChanged.
		adapter = new TiMingAdapter(getApplicationContext(),
				R.layout.timing_item_layout, listItems);
		// 隐藏加载动画
		textView.setVisibility(View.GONE);
		// 显示列表
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
		// 对每个list的item加上点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				index = position;
				ItemData data = listItems.get(index);

				// Splits the row's "HH:mm" text to preset the wheels.
				String timeStr[] = data.time.split(":");
				showPopupWindow(Integer.parseInt(timeStr[0]),
						Integer.parseInt(timeStr[1]));
			}
		});

	}

	/**
	 * 点击列表项，弹出窗口
	 */
	private void showPopupWindow(int h, int m) {
		// The popup and wheels are built once and reused, and later calls only reposition the
		// wheels.
		if (window == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 引入窗口配置文件
			View view = inflater.inflate(R.layout.popup_wheel_outlet, null);

			window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// 时间选择器-小时
			hours = (WheelView) view.findViewById(R.id.hour);
			// Both wheels start at 0, so getCurrentItem equals the hour or minute value.
			hours.setAdapter(new NumericWheelAdapter(0, 23));
			hours.setLabel(getResources().getString(R.string.hours).toString());
			// 时间选择器-分钟
			mins = (WheelView) view.findViewById(R.id.mins);
			mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			mins.setLabel(getResources().getString(R.string.mins).toString());

			// 设置可循环滚动
			mins.setCyclic(true);

			Button saveBtn = (Button) view.findViewById(R.id.save_btn);
			// 保存按钮
			saveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ItemData data = listItems.get(index);
					int hour = hours.getCurrentItem();
					int min = mins.getCurrentItem();
					String oldTime = data.time;
					// Applies the new time tentatively so the two rows can be compared, and
					// reverts it if they match.
					data.time = conversion(hour, min);
					// 1.开启和关闭时间不能相等
					if (listItems.get(0).time.equalsIgnoreCase(listItems.get(1).time)) {
						data.time = oldTime;
						Toast.makeText(OutletTiMingActivity.this,
								R.string.timming_must_not_same,
								Toast.LENGTH_SHORT).show();
					} else {
						window.dismiss();

						TimesModel model = null;
						if (index == 0) {
							// Only the edited field is set on the model passed to
							// updateTimesByDeviceMac.
							model = new TimesModel();
							model.setTimeOpen(listItems.get(index).time);
						} else {
							model = new TimesModel();
							model.setTimeClose(listItems.get(index).time);
						}
						TimerManager.getInstance().updateTimesByDeviceMac(
								model, deviceModel.getAddr());
						// 设置开关打开
						data.isSwitch = true;
						adapter.notifyDataSetChanged();
						// Row 0 is the only row with isOpen set, so the index picks between the
						// open and close paths.
						if (listItems.get(index).isOpen) {// 打开插座
							isOpen = true;
							sendCMDTime(true, listItems.get(index).time);
						} else {// 关闭插座
							isClose = true;
							sendCMDTime(false, listItems.get(index).time);
						}
					}
				}
			});

			// 取消按钮
			Button cancleBtn = (Button) view.findViewById(R.id.cancle_btn);
			cancleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});

			// PopupWindow needs a background drawable for outside touches to dismiss it.
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setAnimationStyle(R.style.popuStyle);
			window.setOutsideTouchable(true);
		}

		hours.setCurrentItem(h);
		mins.setCurrentItem(m);
		window.showAtLocation((View) findViewById(R.id.timing_main_layout),Gravity.BOTTOM, 0, 0);
	}

	// 14:10
	private String conversion(int h, int m) {
		String time = "";
		// Pads each part to two digits: (7, 5) becomes "07:05" and (14, 10) stays "14:10", which
		// keeps the fixed-position parsing valid.
		if (h / 10 == 0) {
			if (m / 10 == 0) {
				time += "0" + Integer.toString(h) + ":" + "0"
						+ Integer.toString(m);
			} else {
				time += "0" + Integer.toString(h) + ":" + Integer.toString(m);
			}
		} else {
			if (m / 10 == 0) {
				time += Integer.toString(h) + ":" + "0" + Integer.toString(m);
			} else {
				time += Integer.toString(h) + ":" + Integer.toString(m);
			}
		}
		return time;
	}

	/**
	 * 自定义listview适配器
	 * 
	 * @ClassName: TiMingAdapter
	 */

	public class TiMingAdapter extends ArrayAdapter<ItemData> {
		/**
		 * Holds the same list object as the activity's listItems.
		 */
		private List<ItemData> items;
		private LayoutInflater mLayoutInflater;
		private int resource;

		public TiMingAdapter(Context context, int textViewResourceId,
				List<ItemData> data) {
			super(context, textViewResourceId, data);
			mLayoutInflater = LayoutInflater.from(context);
			resource = textViewResourceId;
			items = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ItemData item = items.get(position);
			View view;
			view = convertView;
			// Reuses a recycled row view when one is supplied.
			if (view == null) {
				view = mLayoutInflater.inflate(resource, null);
			}

			TextView textTime = (TextView) view.findViewById(R.id.time);
			TextView textContext = (TextView) view.findViewById(R.id.time_hint);

			Switch switchBtn = (Switch) view.findViewById(R.id.switchBtn);
			switchBtn.setChecked(item.isSwitch);
			textTime.setText(item.time);
			if (item.isOpen) {
				textContext.setText(R.string.open_outlet);
				// 点击开关获取状态
				switchBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(Switch switchView,
									boolean isChecked) {
								// Turning the switch off still sends a command, with that timer's
								// enable flag now false.
								isOpen = isChecked;
								sendCMDTime(true, item.time);
							}
						});
			} else {
				textContext.setText(R.string.close_outlet);
				// 点击开关获取状态
				switchBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(Switch switchView,
									boolean isChecked) {
								isClose = isChecked;
								sendCMDTime(false, item.time);
							}
						});
			}
			return view;
		}
	}


	@Override
	protected void onDestroy() {
		// Dismissing the popup before the references are dropped keeps a shown window from
		// outliving the activity.
		super.onDestroy();
		isapp = null;
		deviceModel = null;
		listView = null;
		timeModelList = null;
		textView = null;
		if (window != null) {
			window.dismiss();
		}
		window = null;
		hours = null;
		mins = null;
	}

	/**
	 * Computes the changed row's countdown the same way calOutletTime does. If the other timer is
	 * enabled, its countdown is recomputed as well, so both values count from about the same
	 * moment. Example: at 10:00 with open 07:00 and close 23:00 both enabled, open becomes 75600 s
	 * and close 46800 s.
	 */
	private void sendCMDTime(boolean openOrclose, String timeStr) {
		// 获取当前时间
		Calendar c = Calendar.getInstance();
		long time1 = c.getTimeInMillis(); // 当前时间毫秒数
		// 年月日时分
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH),
				Integer.parseInt(timeStr.substring(0, 2)),
				Integer.parseInt(timeStr.substring(3, 5)));
		
		long time2 = c.getTimeInMillis(); // 设置定时时分的毫秒数

		int times;
		// 判断设置时间比当前时间是否大========》不是算一天后
		if ((time2 - time1) > 0) {
			times = (int) (time2 - time1) / 1000;// 计算你选择的时间与当前时间之间的时间差（单位为秒）
		} else {
			times = DAYOOFSECOND + ((int) (time2 - time1) / 1000);
		}

		if (openOrclose) {
			openTimeInterval = times;
			if (isClose) {
				closeTimeInterval = calOutletTime(listItems.get(1).time);
			}
		} else {
			closeTimeInterval = times;
			if (isOpen) {
				openTimeInterval = calOutletTime(listItems.get(0).time);
			}
		}

		if (outlet != null) {
			// An interval whose timer is off keeps its last value, which is 0 if it was never
			// computed.
			outlet.setTime(openTimeInterval, closeTimeInterval, isOpen, isClose);
		} else if (lampHolder != null) {
			lampHolder.setTime(openTimeInterval, closeTimeInterval, isOpen,
					isClose);

		}
		
	}
}
