/*
 * Holds cameras found by a search as maps keyed camera_mac, camera_name and cameraid, and lists
 * them with one row marked as selected. AddCamera admits a camera only when its id is non-null,
 * not already known to RoomManager.searchDevice and not already in the list. Each row shows the
 * name and the id.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchListAdapter extends BaseAdapter {

	private static final String LOG_TAG = "SearchListAdapter";

	private LayoutInflater listContainer = null;
	private Context context = null;

	/**
	 * Defaults to 0, so the first row is marked until setSelected is called.
	 */
	private int selected;
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	public SearchListAdapter(Context ct) {
		context = ct;
		listContainer = LayoutInflater.from(ct);
	}

	public void setSelected(int v) {
		selected = v;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	/**
	 * Rows are read through getItemContent instead; this method returns null, and getItemId
	 * returns 0.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SearchListItem listItemView = null;
		// View-holder pattern: the view lookups run once per inflated row and are kept in the tag
		// for recycled rows.
		if (convertView == null) {
			listItemView = new SearchListItem();
			convertView = listContainer.inflate(R.layout.search_list_item, null);

			listItemView.devName = (TextView) convertView.findViewById(R.id.searchDevName);
			listItemView.devID = (TextView) convertView.findViewById(R.id.searchDevID);
			listItemView.check = (TextView) convertView.findViewById(R.id.choosed_flag);
			convertView.setTag(listItemView);
		} else {
			listItemView = (SearchListItem) convertView.getTag();
		}

		listItemView.devName.setText((String) listItems.get(position).get("camera_name"));
		listItemView.devID.setText((String) listItems.get(position).get("cameraid"));
		if (position == selected) {
			listItemView.check.setVisibility(View.VISIBLE);
		} else {
			listItemView.check.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Neither this method nor ClearAll calls notifyDataSetChanged, so the caller must do so for
	 * the list to redraw.
	 */
	public boolean AddCamera(String mac, String devName, String DevID) {
		HashMap<String, Object> dev = new HashMap<String, Object>();

		if (CheckCameraInfo(DevID) == false) {
			return false;
		}

		dev.put("camera_mac", mac);
		dev.put("camera_name", devName);
		dev.put("cameraid", DevID);
		listItems.add(dev);

		return true;
	}

	private boolean CheckCameraInfo(String id) {
		int num = listItems.size();
		String strid = null;

		if (null == id) {
			return false;
		}

		// A non-null result means the device is already registered, so the camera is not offered
		// again.
		if (RoomManager.getInstance(context).searchDevice(id) != null)
			return false;

		for (int i = 0; i < num; i++) {
			strid = (String) listItems.get(i).get("cameraid");

			if (id.equals(strid)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns null for a pos at or past the end of the list.
	 */
	public Map<String, Object> getItemContent(int pos) {
		if (pos >= listItems.size())
			return null;

		return listItems.get(pos);

	}

	public void ClearAll() {
		listItems.clear();
	}

	public final class SearchListItem {
		public TextView devName;
		public TextView devID;
		public TextView check;

	}

}
