/*
 * Wraps an ArrayAdapter so that each row's layout is inflated once and then recycled. All binding
 * of data into the row is handed to an ArrayAdapterService, which receives the whole item list,
 * the position and the row view.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evsabex.ismartandroid2.service.ArrayAdapterService;

import java.util.List;

public class MyArrayAdapter extends ArrayAdapter<ItemAdapter> {

	private LayoutInflater mInflater;
	private int resource;
	private ArrayAdapterService adapterService;
	private List<ItemAdapter> list;

	public MyArrayAdapter(Context context, int textViewResourceId, List<ItemAdapter> itemAdapters,
			ArrayAdapterService adapterService) {
		super(context, textViewResourceId, itemAdapters);
		mInflater = LayoutInflater.from(context);
		this.resource = textViewResourceId;
		this.list = itemAdapters;
		this.adapterService = adapterService;
	}

	/**
	 * Reuses convertView when one is given, and otherwise inflates the resource id passed to the
	 * constructor. With no service set, the row is returned unbound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(resource, parent, false);
		}
		if (adapterService != null) {
			adapterService.getView(list, position, convertView, parent);
		}
		return convertView;
	}

}
