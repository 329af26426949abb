/*
 * Keeps the data observers that wheels register with an adapter and calls each one on a change.
 * The list is created only on the first registration, so a change reported before any registration
 * does nothing.
 */
package com.evsabex.ismartandroid2.ui.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the data observers of a wheel adapter and tells them about changes.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
	/**
	 * Null until the first registerDataSetObserver call.
	 */
	private List<DataSetObserver> datasetObservers;

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		// Registering the same observer again is ignored, so it is never told twice about one
		// change.
		if (!datasetObservers.contains(observer)) {
			datasetObservers.add(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}

	/**
	 * Rows changed: the wheels showing this adapter rebuild their rows.
	 */
	protected void notifyDataChangedEvent() {
		if (datasetObservers != null) {
			// The loop runs over a copy, so an observer may unregister itself or others from
			// inside onChanged.
			for (DataSetObserver observer : new LinkedList<DataSetObserver>(datasetObservers)) {
				observer.onChanged();
			}
		}
	}

	protected void notifyDataInvalidatedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : new LinkedList<DataSetObserver>(datasetObservers)) {
				observer.onInvalidated();
			}
		}
	}
}
