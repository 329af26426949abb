/*
 * Shows a caller-owned ArrayAdapter of light device states as a checkable list split into rooms.
 * The wrapped adapter stays the only data source: counts, items and change notices all pass
 * through it, and this class adds only the section headers and the row views, which it builds in
 * code. A header is chosen by comparing each row's room with the row above, so the caller's list
 * order decides how rooms are grouped. The list also reports scrolling here, which tracks the
 * first visible row so getCurrentSectionName can name the room at the top of the screen.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity.LightDeviceStatus;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

/**
 * Device choice list grouped by room. Row i is item i of the wrapped adapter (so list positions
 * are the positions of the caller's device list); the first row of each room carries the room
 * name above it. Each row shows the device name (R.id.text) and a check mark (R.id.status):
 * zq_setting_ok_icon when the item is checked, zq_radius otherwise.
 */
public class SectionListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final ArrayAdapter<LightDeviceStatus> mLinkedAdapter;
	/** Position of the first row on screen, kept up to date while the list scrolls. */
	private int mFirstVisible = 0;

	public SectionListAdapter(Context context, LayoutInflater inflater, ArrayAdapter<LightDeviceStatus> linkedAdapter) {
		this.mContext = context;
		this.mInflater = inflater;
		this.mLinkedAdapter = linkedAdapter;
		// Passes the wrapped adapter's change and invalidate notices on to this adapter's
		// observers, so the ListView redraws when the caller edits or refreshes its list; without
		// this the rows would keep showing old check states.
		this.mLinkedAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Redraws every row from the current check states.
	 */
	public void notifiDataSetChanged() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mLinkedAdapter.getCount();
	}

	@Override
	public LightDeviceStatus getItem(int position) {
		return mLinkedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move with rows whenever the wrapped list is
		// reordered.
		return position;
	}

	/**
	 * Name of the room of the row's device ("" when the room is unknown).
	 */
	public String getSectionName(int position) {
		LightDeviceStatus item = getItem(position);
		// A missing item or device gives an empty name, so the header still shows, just without
		// text.
		if (item == null || item.deviceModel == null) {
			return "";
		}
		Room room = RoomManager.getInstance(mContext).getRoomById(item.deviceModel.getRoomId());
		if (room == null || room.getName() == null) {
			return "";
		}
		String name = room.getName();
		// Names with this prefix are looked up through SystemUtil.getStringByName; any other name
		// is shown as stored.
		if (name.startsWith("ixdelor_")) {
			name = SystemUtil.getStringByName(mContext, name);
		}
		return name;
	}

	/**
	 * True for the first row of a room.
	 */
	public boolean isSectionStart(int position) {
		// The first row always opens a section.
		if (position == 0) {
			return true;
		}
		LightDeviceStatus prev = getItem(position - 1);
		LightDeviceStatus cur = getItem(position);
		// When either row lacks data it counts as a new room, so a header is shown rather than
		// hidden.
		if (prev == null || cur == null || prev.deviceModel == null || cur.deviceModel == null) {
			return true;
		}
		// Only neighbours are compared, so a room forms one section only if the list is ordered by
		// room: room ids 1, 1, 2, 1 give headers at rows 0, 2 and 3.
		return prev.deviceModel.getRoomId() != cur.deviceModel.getRoomId();
	}

	/**
	 * Room name of the first row on screen.
	 */
	public String getCurrentSectionName() {
		// Clamps because mFirstVisible can be past the end after the list shrinks: first visible 9
		// with 5 rows names row 4.
		return getCount() > 0 ? getSectionName(Math.min(mFirstVisible, getCount() - 1)) : "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		// A recycled view without a RowHolder tag is rebuilt rather than cast.
		if (convertView == null || !(convertView.getTag() instanceof RowHolder)) {
			holder = new RowHolder();
			convertView = buildRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		LightDeviceStatus item = getItem(position);
		// Header visibility is set on every bind because a recycled row keeps the previous row's
		// header.
		if (isSectionStart(position)) {
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(getSectionName(position));
		} else {
			holder.header.setVisibility(View.GONE);
		}
		Device device = item != null ? item.deviceModel : null;
		String name = device != null && device.getName() != null ? device.getName() : "";
		if (name.startsWith("ixdelor_")) {
			name = SystemUtil.getStringByName(mContext, name);
		}
		holder.name.setText(name);
		int icon = item != null && item.isChecked ? R.drawable.zq_setting_ok_icon : R.drawable.zq_radius;
		holder.status.setImageResource(icon, icon);
		return convertView;
	}

	/**
	 * One row is a vertical stack: the room header, then a horizontal line with the device name
	 * and the check icon; the views are stored in the holder for reuse.
	 */
	private View buildRow(RowHolder holder) {
		int pad = dp(12);
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		holder.header = new TextView(mContext);
		holder.header.setBackgroundColor(0xFFEDEDED);
		holder.header.setTextColor(Color.GRAY);
		holder.header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		holder.header.setPadding(pad, dp(4), pad, dp(4));
		root.addView(holder.header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		holder.name = new TextView(mContext);
		holder.name.setId(R.id.text);
		holder.name.setTextColor(Color.DKGRAY);
		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Width 0 with weight 1 lets the name take all the width the 24dp icon leaves.
		row.addView(holder.name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		holder.status = new CustomeImageView(mContext);
		holder.status.setId(R.id.status);
		row.addView(holder.status, new LinearLayout.LayoutParams(dp(24), dp(24)));
		root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	private int dp(int value) {
		// Converts dp to pixels; at density 2.0, dp(12) is 24 px, and the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only the first visible position is needed; getCurrentSectionName reads it later.
		mFirstVisible = firstVisibleItem;
	}

	private static class RowHolder {
		TextView header;
		TextView name;
		CustomeImageView status;
	}
}
