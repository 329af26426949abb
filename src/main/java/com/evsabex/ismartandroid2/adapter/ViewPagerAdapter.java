/*
 * Serves pages built in advance: the pager only attaches and detaches them and never creates or
 * discards one, so page count and order follow the list given to the constructor.
 */
package com.evsabex.ismartandroid2.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over ready-made page views: page i is views.get(i).
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> mViews;

	public ViewPagerAdapter(List<View> views) {
		this.mViews = views != null ? views : new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A page still inside another parent is detached first, since addView fails for a view
		// that has a parent; a page already in this container is not added twice.
		if (view.getParent() instanceof ViewGroup && view.getParent() != container) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
