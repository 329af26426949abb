/*
 * Shows one LivingRoomFragment page per room in a CustomViewPager with a TitlePageIndicator, and
 * fades that title in or out as pages change. onResume rebuilds every page from RoomManager when
 * the application's room-modify flag is set. RoomManager callbacks edit the room list and the page
 * list in place and set needRefresh, and the adapter and indicator are refreshed at the next
 * onResume. The page list is static and shared with the adapter, so both lists must stay
 * index-aligned. onDestroy clears the page list and unregisters the listener.
 */
package com.evsabex.ismartandroid2.ui.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ixdelor.ismartandroid2.listener.RoomManagerListener;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.HomeFragmentAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.CustomViewPager;
import com.evsabex.ismartandroid2.ui.widge.viewpagerindicator.TitlePageIndicator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

// 房间页面 LivingRoomFragment 的容器
public class HomeContentfragment extends Fragment implements
		HomeFragmentAdapter.OnExtraPageChangeListener, RoomManagerListener {
	protected static final String TAG = "HomeContentfragment";
	private int currentPageIndex = 0;
	HomeFragmentAdapter mAdapter;
	/**
	 * Static, so every instance of this fragment shares it; the adapter is given this same list
	 * object, and onDestroy clears it.
	 */
	public static List<LivingRoomFragment> roomFragments = new ArrayList<LivingRoomFragment>();
	private TitlePageIndicator indicator;
	private CustomViewPager viewPager;
	private List<Room> listRoom;
	public static boolean ReadyReceiveFlag = false;
	private iSmartApplication isapp;
	/**
	 * Set by the room callbacks below and consumed in onResume, which notifies the adapter and
	 * indicator and then clears it.
	 */
	private boolean needRefresh;

	// 设置标题是否可见
	private boolean isTitleVisiable = true;
	// 标题默认透明度
	private float alphDefault = 1f;
	// 页面是否在滚动,如果正在滚动,不响应alpha设置
	private boolean isPageScrooled = false;

	public static HomeContentfragment instantiation(int position) {
		HomeContentfragment fragment = new HomeContentfragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	public HomeContentfragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registering as a listener and raising the modify flag here makes the first onResume
		// build the pages from RoomManager.
		isapp = (iSmartApplication) getActivity().getApplication();
		RoomManager roomManager = RoomManager.getInstance(getActivity());
		roomManager.addRoomManagerListener(this);
		isapp.setRoomFragmentsModify(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_content, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		GLog.v(TAG, "onViewCreated");

		// 此方法内获取indicator等控件
		indicator = (TitlePageIndicator) getView()
				.findViewById(R.id.indicator);
		viewPager = (CustomViewPager) getView().findViewById(R.id.pager);

		// The shared list may still be empty here; onResume fills it. This fragment is registered
		// as the adapter's extra page listener, and the adapter is the indicator's page change
		// listener.
		mAdapter = new HomeFragmentAdapter(getChildFragmentManager(),roomFragments, isapp);
		mAdapter.setOnExtraPageChangeListener(this);
		viewPager.setAdapter(mAdapter);
		indicator.setOnPageChangeListener(mAdapter);
		indicator.setViewPager(viewPager);

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null) {
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Full rebuild path, taken only while the application flag is raised.
		if (isapp.getRoomFragmentsModify()) {
			listRoom = RoomManager.getInstance(getActivity()).getRooms();
			// 没有房间时保留原来的内容，直接返回
			if (listRoom.size() == 0) {
				return;
			}

			// 先移除原来的fragment
			for (int i = 0; i < roomFragments.size(); i++) {
				LivingRoomFragment fm = roomFragments.get(i);
				getChildFragmentManager().beginTransaction().remove(fm).commit();
			}

			isapp.setCurrentRoom(listRoom.get(0));

			initFragments(listRoom);
			mAdapter.setFragments(roomFragments);
			mAdapter.setRooms(listRoom);

			// Clearing the adapter first makes the pager drop its cached pages, so the new
			// fragment instances are shown.
			viewPager.setAdapter(null);// 设置为空以刷新FragmentPagerAdapter
			viewPager.setAdapter(mAdapter);
			// Don't select 0 when room changed
			if (currentPageIndex >= listRoom.size()) {
				currentPageIndex = listRoom.size() - 1;
			}

			isapp.setCurrentRoom(listRoom.get(currentPageIndex));
			viewPager.setCurrentItem(currentPageIndex);
			mAdapter.notifyDataSetChanged();

			isapp.setRoomFragmentsModify(false);
		}

		if (needRefresh) {
			mAdapter.notifyDataSetChanged();
			needRefresh = false;
			indicator.notifyDataSetChanged();
		}

		// Don't select 0 when room changed
		if (currentPageIndex >= listRoom.size() && listRoom.size() > 0) {
			currentPageIndex = listRoom.size() - 1;
			isapp.setCurrentRoom(listRoom.get(currentPageIndex));
			viewPager.setCurrentItem(currentPageIndex);
		}
		
		GLog.v("LZP", "Call HomeContentFragment Resume!");
	}

	/**
	 * 设置标题是否可见
	 * 
	 * @param visiable 标题是否可见
	 * @param alphas 不可见时的目标透明度，缺省为0
	 */
	public void setTitleVisiable(boolean visiable, float... alphas) {
		if (indicator != null) {
			if (visiable) {
				GLog.v(TAG, "alphDefault:" + alphDefault + "---->1.0F");
				// Fades from the last alpha set to fully opaque over 500 ms, and fillAfter keeps
				// that end state. While the fade runs, isPageScrooled is true, so setTitleAlph
				// ignores calls. onAnimationEnd then writes alphDefault to the view.
				AlphaAnimation animation = new AlphaAnimation(alphDefault, 1f);
				alphDefault = 1.0F;
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						GLog.v(TAG, "onAnimationStart");
						ViewHelper.setAlpha(indicator, 1.0F);
						isPageScrooled = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isPageScrooled = false;
						GLog.v(TAG, "onAnimationEnd:" + alphDefault);
						ViewHelper.setAlpha(indicator, alphDefault);
					}
				});
				animation.setDuration(500);
				animation.setFillAfter(true);
				// A running fade is cancelled first so that two fades never fight over the
				// indicator.
				if (indicator.getAnimation() != null) {
					indicator.getAnimation().cancel();
					indicator.clearAnimation();
				}
				indicator.setAnimation(animation);
				animation.startNow();
				isTitleVisiable = true;
			} else {
				AlphaAnimation animation;
				// Only the first extra argument is used, and the target is 0 when none is given.
				// alphDefault takes the target at once, because fillAfter is false and
				// onAnimationEnd must pin the view at that value.
				if (alphas.length > 0) {
					GLog.v(TAG, "alphDefault:" + alphDefault + "----->"
							+ alphas[0]);
					animation = new AlphaAnimation(alphDefault, alphas[0]);
					alphDefault = alphas[0];
				} else {
					GLog.v(TAG, "alphDefault:" + alphDefault + "--->0");
					animation = new AlphaAnimation(alphDefault, 0.0F);
					alphDefault = 0.0F;
				}
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						GLog.v(TAG, "onAnimationStart");
						ViewHelper.setAlpha(indicator, 1.0F);
						isPageScrooled = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						GLog.v(TAG, "onAnimationEnd:" + alphDefault);
						isPageScrooled = false;
						ViewHelper.setAlpha(indicator, alphDefault);
					}
				});
				animation.setDuration(500);
				animation.setFillAfter(false);
				if (indicator.getAnimation() != null) {
					GLog.v(TAG,
							"上一次动画是否还在执行:"
									+ indicator.getAnimation().hasStarted());
					indicator.getAnimation().cancel();
					indicator.clearAnimation();
				}
				indicator.setAnimation(animation);
				animation.startNow();
				isTitleVisiable = false;
			}
		}
	}

	public void setTitleAlph(float alph) {
		// Alpha can only be set after setTitleVisiable(false), and not while a drag or a fade is
		// running. The clearAnimation call below stops a finished fade from overriding the new
		// value.
		if (isTitleVisiable || isPageScrooled) {
			// 如果标题现在是可见或者是正在执行动画，不响应透明度设置
			GLog.v(TAG, "isTitleVisiable:" + isTitleVisiable
					+ " isPageScrooled:" + isPageScrooled);
			return;
		}
		if (indicator != null) {
			GLog.v(TAG, "setTitleAlph:" + alph + " alphDefault:" + alphDefault);
			indicator.clearAnimation();
			ViewHelper.setAlpha(indicator, alph);
			alphDefault = alph;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The page shown is saved here so that onResume and onActivityResult target the same room.
		// The bounds check guards against a page list that has shrunk since then.
		currentPageIndex = mAdapter.getCurrentPageIndex();
		if (currentPageIndex < roomFragments.size()) {
			roomFragments.get(currentPageIndex).onFragmentDeSelected();
		}

		MobclickAgent.onPageEnd("HomeContentfragment");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		roomFragments.clear();
		GLog.d("sky", "HomeContentFragment onDestroy");

		RoomManager.getInstance(isapp).removeRoomManagerListener(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		GLog.v("LZP", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the room page that was shown when this fragment was paused.
		if (currentPageIndex < roomFragments.size()) {
			roomFragments.get(currentPageIndex).onActivityResult(requestCode,
					resultCode, data);
		}
	}

	/**
	 * Creates a fresh page for each room, in list order. Index i in roomFragments therefore
	 * matches index i in listRoom, which didRemoveRoom relies on.
	 */
	private void initFragments(List<Room> rooms) {
		roomFragments.clear();
		for (int i = 0; i < rooms.size(); i++) {
			LivingRoomFragment fragment = LivingRoomFragment
					.getInstance(this);
			fragment.setCurrentRoomMap(rooms.get(i));
			roomFragments.add(fragment);
		}
	}

	@Override
	public void onExtraPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onExtraPageSelected(int position) {
		// A page whose ConmunicationFlag is false brings the title back to full opacity. Otherwise
		// the title fades to that page's own alph value, and the loop only logs those values.
		if (!roomFragments.get(position).ConmunicationFlag) {
			if (!isTitleVisiable) {
				setTitleVisiable(true);
			}
		}else{
			for (int i = 0; i < roomFragments.size(); i++) {
				GLog.v(TAG, "roomFragments.get(i).alph:"+roomFragments.get(i).alph);
			}
			setTitleVisiable(false,roomFragments.get(position).alph);
		}

	}

	@Override
	public void onExtraPageScrollStateChanged(int state) {
		// Dragging blocks setTitleAlph. Settling allows it again as soon as the pager starts
		// moving to its final page.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isPageScrooled = true;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			isPageScrooled = false;
		}
	}

	@Override
	public void didAddRoom(Room room) {

		// Appends to both lists at the same index to keep them aligned; the pager picks up the new
		// page at the next onResume.
		listRoom.add(room);
		LivingRoomFragment fragment = LivingRoomFragment.getInstance(this);
		fragment.setCurrentRoomMap(room);
		roomFragments.add(fragment);
		needRefresh = true;
	}

	@Override
	public void didAddRoomDevice(Room room, Device device) {
	}

	@Override
	public void didRemoveRoom(Room room) {

		// Looks up the room by id. If no room matches, rIdx stays -1 and nothing changes;
		// otherwise the same index is removed from both lists.
		int rIdx = -1;
		for (int i = 0; i < listRoom.size(); i++) {
			Room r = listRoom.get(i);
			if (r.getId() == room.getId()) {
				rIdx = i;
				break;
			}
		}

		if (rIdx >= 0) {
			listRoom.remove(rIdx);
			roomFragments.remove(rIdx);
			needRefresh = true;
		}
	}

	@Override
	public void didRemoveDevice(Room room, Device device) {

	}

	@Override
	public void didUpdateRoom(Room room) {

		// Only a name change sets needRefresh, while the box id is copied without a refresh. The
		// loop does not break, so every entry with a matching id is updated.
		for (Room r : listRoom) {
			if (r.getId() == room.getId()) {
				String oldName = r.getName();
				if (!oldName.equals(room.getName())) {
					r.setName(room.getName());
					needRefresh = true;
				}

				r.setBoxId(room.getBoxId());
			}
		}
	}

	@Override
	public void didUpdateDevice(Room room, Device device) {

	}
}
