package com.evsabex.ismartandroid2.service;

import android.view.View;
import android.view.ViewGroup;

import com.evsabex.ismartandroid2.adapter.ItemAdapter;

import java.util.List;

/**
 * Fills one row of a MyArrayAdapter: convertView is the inflated or recycled row for
 * list.get(position).
 */
public interface ArrayAdapterService {

    void getView(List<ItemAdapter> list, int position, View convertView, ViewGroup parent);
}
