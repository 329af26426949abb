/*
 * Shows a fixed list of time zones and returns the chosen entry's value to the calling activity.
 * initTimeZoneData fills timeZoneData with pairs of a value and a label string resource, and the
 * inner adapter displays the labels from that same list. Tapping a row finishes with result code 1
 * and the value in the "timeZone" extra; the back button finishes with result code 0 and no data.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	public ListView timeZoneList;
	/**
	 * Each element is {value, label string id}. List order is display order, so a row's position
	 * indexes straight into this list.
	 */
	private List<int[]> timeZoneData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_zone);
		timeZoneList = (ListView) findViewById(R.id.time_zone_list);
		timeZoneData = new ArrayList<int[]>();
		initTimeZoneData();
		TimeZoneListAdapter adapter = new TimeZoneListAdapter(this, timeZoneData);
		timeZoneList.setAdapter(adapter);
		timeZoneList.setOnItemClickListener(this);

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Result code 0 with no intent, so callers can tell a cancel (0) from a pick (1).
		setResult(0);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Returns element 0 of the tapped row; for example, the Greenwich row gives 0 and the
		// Beijing row gives -28800.
		intent.putExtra("timeZone", timeZoneData.get(position)[0]);
		setResult(1, intent);
		finish();
	}

	/**
	 * Values run in descending order from 39600 to -43200, and getView's top and bottom
	 * backgrounds follow the first and last positions of this order.
	 */
	private void initTimeZoneData() {
		timeZoneData.add(new int[] { 39600, R.string.date_middle_island });
		timeZoneData.add(new int[] { 36000, R.string.date_hawaii });
		timeZoneData.add(new int[] { 32400, R.string.date_alaska });
		timeZoneData.add(new int[] { 28800, R.string.date_pacific_time });
		timeZoneData.add(new int[] { 25200, R.string.date_mountain_time });
		timeZoneData.add(new int[] { 21600, R.string.date_middle_part_time });
		timeZoneData.add(new int[] { 18000, R.string.date_eastern_time });
		timeZoneData.add(new int[] { 14400, R.string.date_atlantic_time });
		timeZoneData.add(new int[] { 12600, R.string.date_newfoundland });
		timeZoneData.add(new int[] { 10800, R.string.date_brasilia });
		timeZoneData.add(new int[] { 7200, R.string.date_center_ocean });
		timeZoneData.add(new int[] { 3600, R.string.date_cape_verde_island });
		timeZoneData.add(new int[] { 0, R.string.date_greenwich });
		timeZoneData.add(new int[] { -3600, R.string.date_brussels });
		timeZoneData.add(new int[] { -7200, R.string.date_athens });
		timeZoneData.add(new int[] { -10800, R.string.date_nairobi });
		timeZoneData.add(new int[] { -12600, R.string.date_tehran });
		timeZoneData.add(new int[] { -14400, R.string.date_baku });
		timeZoneData.add(new int[] { -16200, R.string.date_kebuer });
		timeZoneData.add(new int[] { -18000, R.string.date_islamabad });
		timeZoneData.add(new int[] { -19800, R.string.date_calcutta });
		timeZoneData.add(new int[] { -21600, R.string.date_alamotu });
		timeZoneData.add(new int[] { -25200, R.string.date_bangkok });
		timeZoneData.add(new int[] { -28800, R.string.date_beijing });
		timeZoneData.add(new int[] { -32400, R.string.date_seoul });
		timeZoneData.add(new int[] { -34200, R.string.date_darwin });
		timeZoneData.add(new int[] { -36000, R.string.date_guam });
		timeZoneData.add(new int[] { -39600, R.string.date_suolumen });
		timeZoneData.add(new int[] { -43200, R.string.date_auckland });
	}

	/**
	 * Holds the same list instance as the activity, not a copy, so changes through this adapter,
	 * such as clearWifi, also empty the activity's timeZoneData.
	 */
	public class TimeZoneListAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private List<int[]> timeZoneData;
		/**
		 * Reused across getView calls; it always points at the holder of the row being bound.
		 */
		private ViewHolder holder;

		public TimeZoneListAdapter(Context context, List<int[]> timeZoneData) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.timeZoneData = timeZoneData;
		}

		@Override
		public int getCount() {
			return timeZoneData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the entry; the {value, label} pair comes from
			// getWifiScan or the list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then recycled, and the ViewHolder stored in the tag
			// avoids a findViewById on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.time_zone_list_item,
						null);
				holder = new ViewHolder();
				holder.timeZone = (TextView) convertView
						.findViewById(R.id.time_zone_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Background follows the row's place: with the 29 entries here, position 0 gets the
			// top style, 28 gets the bottom style and 1 to 27 get the middle style. A single-entry
			// list gets only the top style.
			if (timeZoneData.size() == 0) {
				convertView.setBackgroundResource(R.drawable.zq_setting_item_bg);
			} else if (position == 0) {
				convertView.setBackgroundResource(R.drawable.zq_setting_top);
			} else if (position == timeZoneData.size() - 1) {
				convertView.setBackgroundResource(R.drawable.zq_setting_bottom);
			} else {
				convertView.setBackgroundResource(R.drawable.zq_setting_mid);
			}
			int[] data = timeZoneData.get(position);
			// data[1] is a string resource id, resolved through the enclosing activity's
			// resources.
			holder.timeZone.setText(getResources().getString(data[1]));
			return convertView;
		}

		public void clearWifi() {
			// Clears the list shared with the activity.
			timeZoneData.clear();
		}

		public int[] getWifiScan(int position) {
			// Returns the {value, label id} pair; a position outside the list throws
			// IndexOutOfBoundsException.
			return timeZoneData.get(position);
		}

		private class ViewHolder {
			TextView timeZone;
		}
	}
}
