package com.evsabex.ismartandroid2.ui.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Source of the rows a {@link WheelView} shows. The wheel asks for one view per visible row and
 * listens for data changes through the registered observers.
 */
public interface WheelViewAdapter {

	/**
	 * Number of rows; the wheel never asks for an index outside 0..count-1.
	 */
	int getItemsCount();

	/**
	 * View for row index. cachedView may be null; parent is only used for layout parameters.
	 */
	View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * View for a slot above the first or below the last row of a non-cyclic wheel.
	 */
	View getEmptyItem(View cachedView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
