package com.evsabex.ismartandroid2.ui.widge;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a DraggableGridView. It keeps the list it is given (not a copy), so a reorder done on
 * that list by the screen is what the grid shows next.
 *
 * @param <T> item type
 */
public abstract class DraggableGridViewAdapter<T> extends BaseAdapter {

    protected List<T> mItems = new ArrayList<T>();

    public void setItemData(List<T> items) {
        mItems = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shows the selection state of the item in its cell view and returns whether it is selected.
     */
    public abstract boolean setSelect(int position, View view);

    /** The part of a cell view that shows its selection state. */
    public abstract View getStateView(int position, View view);
}
