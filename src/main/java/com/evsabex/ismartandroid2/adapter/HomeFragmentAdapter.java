/*
 * Feeds one LivingRoomFragment per page to a ViewPager and also acts as that pager's page-change
 * listener. The fragment list and the room list are supplied separately and matched by index, so
 * page i shows fragment i and room i. When scrolling settles, the selected room is stored on the
 * application and its fragment is told it is selected; when dragging starts, the current fragment
 * is told it is deselected. Every page event is then forwarded to an optional extra listener.
 */
package com.evsabex.ismartandroid2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.room.LivingRoomFragment;

import java.util.List;

public class HomeFragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
	
	private FragmentManager fragmentManager;
	private List<LivingRoomFragment> roomFragments;
	private OnExtraPageChangeListener onExtraPageChangeListener;
	private iSmartApplication isapp;
	private List<Room> rooms;
	/**
	 * Updated in onPageSelected and read when the scroll state changes, so it names the page the
	 * user landed on.
	 */
	private int currentPageIndex = 0;
	
	public HomeFragmentAdapter(FragmentManager fm, List<LivingRoomFragment> mFragments, iSmartApplication isapp) {
		super(fm);
		fragmentManager = fm;
		roomFragments = mFragments;
		this.isapp = isapp;
	}

	@Override
	public int getCount() {
		return roomFragments.size();
	}
	
	public int getCurrentPageIndex(){
		return currentPageIndex;
	}
	
	public OnExtraPageChangeListener getOnExtraPageChangeListener() {
		return onExtraPageChangeListener;
	}

	public void setOnExtraPageChangeListener(
			OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	public static interface OnExtraPageChangeListener{
		
		public void onExtraPageSelected(int i);

	    public void onExtraPageScrollStateChanged(int state);

	    public void onExtraPageScrolled(int arg0, float arg1, int arg2);
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {
		if(onExtraPageChangeListener != null)
		onExtraPageChangeListener.onExtraPageScrolled(i, v, i2);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public void onPageSelected(int i) {
		GLog.d("HomeFragmentAdapter", "onPageSelected:"+i);
		currentPageIndex = i;
		if(onExtraPageChangeListener != null)
		onExtraPageChangeListener.onExtraPageSelected(i);
	}

	@Override
	public void onPageScrollStateChanged(int i) {

		// State 0 is the idle state after a scroll ends and 1 is dragging; setRooms must have been
		// called first because rooms is read here.
		if (i == 0) {
			// Pages past the last room have no room to select, so only the extra listener hears
			// about them.
			if (currentPageIndex >= rooms.size()) {
				if(onExtraPageChangeListener != null)
					onExtraPageChangeListener.onExtraPageScrollStateChanged(i);
				return;
			}
			isapp.setCurrentRoom(rooms.get(currentPageIndex));
			// onFragmentSelected runs only for a fragment already attached to its activity.
			if (roomFragments.get(currentPageIndex).isAdded()) {
				roomFragments.get(currentPageIndex).onFragmentSelected();
			}
		} else if (i == 1) {
			roomFragments.get(currentPageIndex).onFragmentDeSelected();
		}

		if(onExtraPageChangeListener != null)
			onExtraPageChangeListener.onExtraPageScrollStateChanged(i);
	}
	
	@Override
    public int getItemPosition(Object object) {

		// Returning POSITION_NONE for a fragment no longer in the list makes the ViewPager drop
		// its page on notifyDataSetChanged, so setFragments followed by that call removes stale
		// pages.
		LivingRoomFragment lrf = (LivingRoomFragment)object;

		if(roomFragments.contains(lrf)){
			return PagerAdapter.POSITION_UNCHANGED;
		}else{
			return PagerAdapter.POSITION_NONE;
		}
    }


	@Override
	public CharSequence getPageTitle(int position) {

		int pos = position;
		// Clamps to the last room; for example, with 3 rooms position 4 takes the title of room 2.
		if (position >= rooms.size()) {
			pos = rooms.size() - 1;
		}
		String title = rooms.get(pos).getName();
		if(title.startsWith("ixdelor_"))
		{
			title = SystemUtil.getStringByName(isapp, title);
		}
		return title;
	}
	
	public void setFragments(List<LivingRoomFragment> mFragments) {
		roomFragments = mFragments;
	}
	
	public void setRooms(List<Room> rooms) {
		this.rooms = rooms;
	}
	
	
	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}


	@Override
	public Fragment getItem(int arg0) {
		if (roomFragments == null || roomFragments.size() == 0) {
			return null;
		}
		return roomFragments.get(arg0);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
}
