/*
 * Shows a full-width popup that lists plain strings in a ListView. The constructor inflates the
 * layout, then init attaches the adapter and initConfig sizes the window, so the adapter exists
 * before any data arrives. Callers fill the rows through setData and handle taps through
 * setOnItemClickListener, and the inner adapter reads the shared data list directly.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

public class SelectPopupWindows extends PopupWindow {

	private Context context = null;
	private View conentView = null;
	private ListView listView = null;
	private ContentAdapter adapter = null;
	private int curTime = 0;
	/**
	 * Backing list for the adapter's getCount, getItem and getView; only setData replaces its
	 * contents.
	 */
	private List<String> data = new ArrayList<String>();

	public SelectPopupWindows(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.popupwindow_timer_layout, null);
		setContentView(conentView);
		init();
		initConfig();
	}

	//初始化
	private void init() {
		conentView.setBackgroundResource(R.color.white_half);
		listView = (ListView) conentView.findViewById(R.id.popupwindow_timer_listview);
		adapter = new ContentAdapter();
		listView.setAdapter(adapter);
	}

	//设置pop的别的属性
	private void initConfig() {
		// The context is cast to Activity, so the popup must be built from an Activity; the width
		// is the full display width, for example 1080 px on a 1080-wide screen, and the height
		// follows the content.
		int h = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		this.setWidth(w);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		// 更新状态
		this.update();

		// 设置动画
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
	}

	/**
	 * Copies the strings into the popup's own list, so later edits to the caller's list do not
	 * reach the adapter until setData runs again; the argument must not be null.
	 */
	public void setData(List<String> data){
		this.data.clear();
		this.data.addAll(data);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The position passed to the listener indexes the list last given to setData.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		listView.setOnItemClickListener(onItemClickListener);
	}

	private class ContentAdapter extends BaseAdapter {

		public class ViewHolder {
			private TextView timerTv;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public int getItemViewType(int position){
			return super.getItemViewType(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * Rows are reused through the ViewHolder kept in the view tag, so the item layout is
		 * inflated only when the ListView has no row to recycle.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(context, R.layout.popupwindow_timer_item_layout, null);
				vh.timerTv = (TextView) convertView.findViewById(R.id.timer_tv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.timerTv.setTextColor(context.getResources().getColor(R.color.black));

			vh.timerTv.setText(data.get(position));

			return convertView;
		}

	}
}
