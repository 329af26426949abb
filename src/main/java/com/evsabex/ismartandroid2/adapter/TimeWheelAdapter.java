package com.evsabex.ismartandroid2.adapter;

import android.content.Context;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over a list of strings (years, months, days, hours, minutes, time zone ids,
 * scheme names ...). The row text is the string itself.
 */
public class TimeWheelAdapter extends AbstractWheelTextAdapter {
	private List<String> mData = new ArrayList<String>();

	public TimeWheelAdapter(Context context) {
		super(context, R.layout.item_wheel);
		setItemTextResource(R.id.tempValue);
	}

	/**
	 * Replaces the rows; wheels showing this adapter redraw. A null list clears them.
	 */
	public void setData(List<String> data) {
		mData = data != null ? new ArrayList<String>(data) : new ArrayList<String>();
		notifyDataChangedEvent();
	}

	public List<String> getData() {
		return mData;
	}

	@Override
	public int getItemsCount() {
		return mData.size();
	}

	/**
	 * The row's string, or null for an index outside the rows.
	 */
	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < mData.size()) {
			return mData.get(index);
		}
		return null;
	}

	/**
	 * Index of the first row equal to value (case-insensitive), or -1 if none is.
	 */
	public int getCurIndex(String value) {
		if (value != null) {
			for (int i = 0; i < mData.size(); i++) {
				if (value.equalsIgnoreCase(mData.get(i))) {
					return i;
				}
			}
		}
		return -1;
	}
}
