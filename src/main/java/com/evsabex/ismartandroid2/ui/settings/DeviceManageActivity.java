/*
 * Shows a list of gateways and rooms, each followed by its devices, where the user can drag a
 * device into another room, swipe a row to reveal delete and settings buttons, or open a device's
 * settings screen. onResume rebuilds one flat list of BaseModel items from RoomManager. Room
 * objects in it act as pinned section headers and Device objects as rows, and a placeholder Device
 * fills any room that has none. SectionAdapter renders that shared list, persists room and order
 * changes on drop, and runs deletions. SectionController decides where a drag may begin and keeps
 * the floating row below the top header; after each change CalculatingEmptyRoom re-normalizes the
 * list before the adapter is notified.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.CameraManager;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.activity.DeviceInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.SmartWallSwitchConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.GatewaySettingActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.DragSortController;
import com.evsabex.ismartandroid2.ui.widge.DragSortListView;
import com.evsabex.ismartandroid2.ui.widge.MenuHorizontalScrollView;
import com.handmark.pulltorefresh.library.PinnedHeaderListView.SectionedBaseAdapter;
import com.p2p.push.RTPushDoorBellManager;
import com.tutk.Logger.Glog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DeviceManageActivity extends ListActivity implements
		OnClickListener {
	/**
	 * Marker rctype for placeholder rows; those rows hide their swipe actions and are skipped when
	 * device orders are renumbered.
	 */
	private static String NO_DEVICE = "NODEVICE";
	private DragSortListView dslv;
	/**
	 * The same list instance is handed to SectionAdapter as mData, so refilling it here and
	 * mutating it inside the adapter both act on what is displayed.
	 */
	private List<BaseModel> mListData;
	private SectionAdapter adapter;
	private SectionController controller;
	private Button editBtn;
	public static boolean editState = false;
	private boolean refreshBox = false;
	private iSmartApplication isapp;
	private Context cx;
	public boolean touchEnabled = false;
	/**
	 * Name of the synthetic header Room placed above the gateways; drop compares the target
	 * header's name against it to refuse moves into the gateway section.
	 */
	private String boxDiv;// 分割栏内容
	private final static String TAG = DeviceManageActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.redbox_layout);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		this.isapp = (iSmartApplication) this.getApplication();
		this.boxDiv = this.getString(R.string.zq_gateway);
		dslv = (DragSortListView) this.getListView();
		mListData = new ArrayList<BaseModel>();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen width is passed so each row's content pane can fill the whole width, leaving
		// its action buttons off screen until the row is swiped.
		adapter = new SectionAdapter(this, mListData, dm.widthPixels);
		dslv.setDropListener(adapter);
		dslv.setPinHeaders(true);
		// The controller is both float view manager and touch listener, so it decides whether a
		// touch starts a drag, while the adapter receives the resulting drop.
		controller = new SectionController(dslv, adapter);
		dslv.setFloatViewManager(controller);
		dslv.setOnTouchListener(controller);
		this.setListAdapter(adapter);
		this.editBtn = (Button) this.findViewById(R.id.editBtn);
		this.editBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is cleared and rebuilt on every resume, so edits made in the activities started
		// from here show up on return without duplicating entries.
		mListData.clear();
		this.initData();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GLog.d("", "设备管理onPause");
		if (this.refreshBox) {
			GLog.d("", "刷新网关状态");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the list in display order: an optional gateway header with gateway devices, then each
	 * room followed by its devices or one placeholder. For two gateways, room A with a1 and a2,
	 * and an empty room B, the result is [header, g1, g2, A, a1, a2, B, placeholder].
	 */
	private void initData() {
		List<GatewayInfo> gateways = RoomManager.getInstance(this).getGateways();
		// The gateway header is added only when at least one gateway exists, so without gateways
		// the list starts with the first room.
		if (gateways.size() > 0) {
			Room box = new Room();
			box.setName(boxDiv);
			mListData.add(box);
			for (GatewayInfo gateway : gateways)
				mListData.add(gateway.getDeviceInfo());
		}
		List<Room> listRoom = RoomManager.getInstance(this).getRooms();
		for (int i = 0; i < listRoom.size(); i++) {
			Room r = listRoom.get(i);
			List<Device> devicesData = r.getAllDevice(this);
			mListData.add(r);
			if (devicesData.size() > 0) {
				mListData.addAll(devicesData);
			} else {
				Device d = new Device();
				// Placeholder rows carry type -1 and the NO_DEVICE rctype; getItemView reads the
				// rctype to hide their actions.
				d.setDevicetype(-1);
				d.setName(getResources().getString(R.string.no_device));
				d.setRctype(NO_DEVICE);
				mListData.add(d);
			}
		}

		// Application context later used by drop and the row listeners when persisting devices and
		// building managers.
		cx = this.getApplicationContext();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn: {
			finish();
			editState = false;
			break;
		}
		default:
			break;
		}
	}

	/**
	 * @param boxid
	 *            内部ID名称
	 */
	private void UpdataRoomBoxId(int boxid) {
		// Detaches every room bound to the given gateway id by resetting its box id to 0 and
		// saving the room through update.
		List<Room> listModel = RoomManager.getInstance(this).getRooms();
		Iterator<Room> iterator = listModel.iterator();
		while (iterator.hasNext()) {
			Room r = iterator.next();
			if (r.getBoxId() == boxid) {
				r.setBoxId(0);
				r.update(this, null);
			}
		}
	}

	/**
	 * Re-normalizes the list after a change. A first pass drops placeholder rows and, when target
	 * is given, the entry whose id matches target. A second pass inserts a placeholder between two
	 * adjacent Rooms and after a trailing Room. For example [A, B, b1, C] becomes [A, ph, B, b1,
	 * C, ph]. The single Device created below is reused at every inserted spot.
	 */
	private void CalculatingEmptyRoom(List<BaseModel> listData, Device target) {
		for (int i = 0; i < listData.size(); i++) {
			BaseModel item = listData.get(i);

			if (item instanceof Device) {
				Device d = (Device) item;
				if (d.getRctype().equals(NO_DEVICE)) {
					listData.remove(i);
					continue;
				}
				if (target != null)
					if (target.getId() == d.getId()) {
						listData.remove(i);
						continue;
					}
			}
		}
		Device d = new Device();
		d.setName(getResources().getString(R.string.no_device));
		d.setRctype(NO_DEVICE);
		for (int i = 0; i < listData.size() - 1; i++) {
			// 两个房间相邻时插入无设备占位项
			if (listData.get(i) instanceof Room
					&& listData.get(i + 1) instanceof Room) {
				listData.add(i + 1, d);
				// Steps over the placeholder just inserted so the scan resumes at the following
				// Room.
				i++;
			}
		}
		if (listData.get(listData.size() - 1) instanceof Room)
			listData.add(d);
	}

	/**
	 * Adapter over the shared list: Room items render as section headers and Device items as
	 * swipeable rows. It also receives drops from the list and menu-open events from each row's
	 * scroll view.
	 */
	private class SectionAdapter extends SectionedBaseAdapter implements
			DragSortListView.DropListener,
			MenuHorizontalScrollView.MenuHorizontalScrollViewListener {

		private List<BaseModel> mData;
		private LayoutInflater mInflater;
		private int mScreentWidth;
		/**
		 * Row whose swipe menu was opened last, kept so that opening another row's menu closes it
		 * and at most one menu is open.
		 */
		private MenuHorizontalScrollView preScrollView;

		private final int VIEW_TYPE_ROOM = 0;
		private final int VIEW_TYPE_DEVICE = 1;

		public SectionAdapter(Context context, List<BaseModel> data,
				int screenWidth) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = data;
			mScreentWidth = screenWidth;
		}

		class ViewHolder {
			public CustomeImageView imageFirstView;
			public TextView textView;
			public ImageView dragHandView;
			public Button delete;
			public Button setting;
			public View content;
			public View action;
			public MenuHorizontalScrollView hSView;
		}

		@Override
		public void onShowMenu(MenuHorizontalScrollView view) {
			if (preScrollView == null) {
				preScrollView = view;
			} else {
				if (preScrollView != view) {
					preScrollView.hideMenu();
				}
				preScrollView = view;
			}
		}

		@Override
		public void drop(int from, int to) {
			Device d = (Device) mData.get(from);
			if (d.getDevicetype() == 0) {
				return;// 如果拖动的是网关
			}
			GLog.i(TAG, "ondrop,from:" + from + " to:" + to);
			if (from == to)
				return;
			int parentIndex = 0;
			Room r = null;
			if (from < to) {
				for (int i = to; i >= 0; i--) {
					if (mData.get(i) instanceof Room) {
						r = (Room) mData.get(i);
						parentIndex = i;
						break;
					}
				}
			} else {
				for (int i = to - 1; i >= 0; i--) {
					if (mData.get(i) instanceof Room) {
						r = (Room) mData.get(i);
						parentIndex = i;
						break;
					}
				}
			}

			// Refusals leave mData untouched, and notifyDataSetChanged only redraws the original
			// order, undoing the visual drag.
			if (r.getName().equals(boxDiv)) {
				notifyDataSetChanged();
				return;
			}

			// One-per-room rule for IR remotes, environment sensors and cameras. A move is refused
			// only when the device changes room and the target room already has a device of the
			// matching type, checked as "IR_BOX", "ENVIRONMENT" or "CAMERA".
			if ("IRMOTE_PLUG".equals(d.getRctype())
					|| "IRMOTE".equalsIgnoreCase(d.getRctype())
					|| "IRMOTE_V2".equalsIgnoreCase(d.getRctype())) {
				if (d.getRoomId() != r.getId()
						&& r.getDeviceByType(isapp, "IR_BOX").size() > 0) {
					SystemUtil.toast(DeviceManageActivity.this,
							R.string.room_exist_irmote, Toast.LENGTH_SHORT);
					notifyDataSetChanged();
					return;
				}
			} else if ("ENVSENSER".equalsIgnoreCase(d.getRctype())
					|| "ENVSENSER_V2".equalsIgnoreCase(d.getRctype())
					|| "SmartRoomSensor_v1".equalsIgnoreCase(d.getRctype())) {
				if (d.getRoomId() != r.getId()
						&& r.getDeviceByType(isapp, "ENVIRONMENT").size() > 0) {
					SystemUtil.toast(DeviceManageActivity.this,
							R.string.room_exist_envsenser, Toast.LENGTH_SHORT);
					notifyDataSetChanged();
					return;
				}
			} else if ("CAMERA".equalsIgnoreCase(d.getRctype())) {
				if (d.getRoomId() != r.getId()
						&& r.getDeviceByType(isapp, "CAMERA").size() > 0) {
					SystemUtil.toast(DeviceManageActivity.this,
							R.string.zq_add_camera_has_one_already,
							Toast.LENGTH_SHORT);
					notifyDataSetChanged();
					return;
				}
			}

			// The device is moved in the list and its new room id saved before the room's devices
			// are renumbered.
			d = (Device) mData.remove(from);
			d.setRoomId(r.getId());
			d.update(isapp, null);
			mData.add(to, d);
			// The renumbering start is the room's first row after the move. When from lies above
			// the header, removing it shifts the header up by one, so parentIndex itself now holds
			// the first row; otherwise the first row is at parentIndex + 1.
			int orders = 1;// 设备一般都插入到房间后面
			if (from < parentIndex)
				to = parentIndex;
			else
				to = parentIndex + 1;
			// Walks the room's rows up to the next Room, skipping placeholders, and saves orders
			// 1, 2, 3, and so on. For rows [x, placeholder, y], x gets 1 and y gets 2.
			for (int i = to; i < mData.size(); i++) {
				if (mData.get(i) instanceof Room)
					break;
				d = (Device) mData.get(i);
				if (NO_DEVICE.equals(d.getRctype()))
					continue;
				d.setOrders(orders);
				d.update(cx, null);
				Glog.I(TAG, "room:" + d.getRoomId() + " order:" + orders
						+ " name:" + d.getName());
				orders++;
			}

			// Placeholders are recomputed because the source room may now be empty and the target
			// room may still hold its old placeholder.
			CalculatingEmptyRoom(mData, null);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list position doubles as the id, so ids change whenever items move.
			return position;
		}

		/**
		 * Room entries are the headers; every other entry is rendered by getItemView.
		 */
		@Override
		public boolean isSectionHeader(int position) {
			BaseModel i = mData.get(position);
			if (i instanceof Room)
				return true;
			else
				return false;
		}

		@Override
		public View getSectionHeaderView(int section, int position,
				View convertView, ViewGroup parent) {
			TextView layout = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.box_list_item_div,
						parent, false);
				layout = (TextView) convertView;
			} else {
				layout = (TextView) convertView;
			}
			// The section argument is used directly as an index into mData, so it must be the list
			// position of a Room.
			Room centerItem = (Room) mData.get(section);
			String roomStr = centerItem.getName();
			// Room names containing "ixdelor_" are looked up as string resource names through
			// SystemUtil.getStringByName and shown localized.
			if (roomStr.contains("ixdelor_")) {
				roomStr = SystemUtil.getStringByName(isapp, roomStr);
			}
			layout.setText(roomStr);
			return layout;
		}

		@Override
		public View getItemView(int section, final int position,
				View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_item_click_remove, parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.text);
				holder.imageFirstView = (CustomeImageView) convertView
						.findViewById(R.id.image_first);
				holder.dragHandView = (ImageView) convertView
						.findViewById(R.id.drag_handle);

				holder.hSView = (MenuHorizontalScrollView) convertView
						.findViewById(R.id.hsv);
				holder.action = convertView.findViewById(R.id.ll_action);
				holder.content = convertView.findViewById(R.id.ll_content);
				ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
				// Widening the content pane to the screen width pushes the action pane past the
				// right edge, so it appears only after horizontal scrolling.
				lp.width = mScreentWidth;
				holder.delete = (Button) convertView
						.findViewById(R.id.delete_device);
				holder.setting = (Button) convertView.findViewById(R.id.modify);
				convertView.setTag(holder);
				holder.delete.setTag(Integer.valueOf(position));
				holder.setting.setTag(Integer.valueOf(position));
				holder.hSView.setMenuId(R.id.ll_action);
				holder.hSView.setListener(this);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row may still be scrolled open from its previous item, so it is scrolled
			// back to show its content.
			if (holder != null && holder.hSView != null
					&& holder.hSView.getScrollX() != 0) {
				holder.hSView.scrollTo(0, 0);
			}

			// Listeners are replaced on every bind and capture the current position, so a click
			// acts on the item now displayed at that position.
			holder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entry is removed from the list first. A gateway is then deleted through
					// RoomManager and NetworkServiceConnector, the rooms bound to it are detached,
					// and the location scene service is restarted with NEED_RELOAD_DATA so it
					// reloads its data.
					Device d = (Device) mData.remove(position);
					// 先删除网关
					if (d.getDevicetype() == 0) {
						GatewayInfo gateway = RoomManager.getInstance(isapp)
								.getGateway(d.getId());
						RoomManager.getInstance(isapp).deleteGateway(gateway,
								null);
						UpdataRoomBoxId(gateway.getDeviceInfo().getId());
						NetworkServiceConnector.getInstance().deleteGateway(
								gateway.getDeviceInfo().getAddr());
						RoomManager.getInstance(isapp).deleteGateway(gateway,
								null);
						// 刷新自动场景
						Intent intent = new Intent(DeviceManageActivity.this,
								SenceAutoExcuteByLocationService.class);
						intent.putExtra("NEED_RELOAD_DATA", true);
						startService(intent);
					} else {// 删除单个设备
						// Any other device is removed from its owning room, followed by cleanup
						// that depends on its rctype or device type.
						Room room = RoomManager.getInstance(isapp)
								.getRoomById(d.getRoomId());
						room.removeDevice(isapp, d, null);
						if ("KT".equals(d.getRctype())) {
							// 空调设备重置本地保存的状态
							SharedPreferences preferences = getSharedPreferences(
									"CONFIG", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences
									.edit();
							String onlyKey = d.getAddr().toLowerCase(
									Locale.CHINA);
							editor.putInt(onlyKey + "airPowerStatus", 0);
							editor.putInt(onlyKey + "airWindSpeed", 1);
							editor.putInt(onlyKey + "airWindDirection", 1);
							editor.putInt(onlyKey
									+ "airWindDirectionAutoStatus", 1);
							editor.putInt(onlyKey + "airMode", 2);
							editor.putInt(onlyKey + "airTemperature", 23);
							editor.commit();
						}
						if (d.getDevicetype() == 0xf730) {
							GLog.v("LZP", "删除摄像头");
							CameraManager.getInstance().deleteCameraByCameraID(
									d.getAddr());
						}
						if (d.getDevicetype() == 0xf830) {
							RTPushDoorBellManager.getInstance(cx).unSubscribe(
									d.getAddr());
						}
						if (d.getDevicetype() == 0x0033
								|| d.getDevicetype() == 0x0030
								|| d.getDevicetype() == 0x0064
								|| d.getDevicetype() == 0x0070) {
							RemoteDeviceControlService.getinstance()
									.deleteCustomMagic(d.getAddr(), 0, 0, 1,
											null);
						}
					}
					// Passing d also drops any remaining entry with the same id, and the
					// placeholders are rebuilt so a room emptied by the deletion shows its empty
					// row.
					CalculatingEmptyRoom(mData, d);
					SectionAdapter.this.notifyDataSetChanged();
				}
			});
			holder.setting.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The screen receives the device fetched from RoomManager by id, not the list
					// entry itself.
					Device tmp = (Device) mData.get(position);
					bundle.putSerializable(
							"DeviceData",
							RoomManager.getInstance(cx).searchDevice(
									tmp.getId()));
					Intent intent = new Intent(DeviceManageActivity.this,
							EditDeviceActivity.class);
					// Picks the screen by rctype: the eight wall switch types (matched
					// case-sensitively) go to SmartWallSwitchConfigActivity. GATEWAY_INTEL_BOX
					// goes to GatewaySettingActivity and GATEWAY to DeviceInfoActivity, both
					// matched case-insensitively. Everything else opens EditDeviceActivity.
					if (tmp.getRctype().equals("SmartWallSwitch1")
							|| tmp.getRctype().equals("SmartWallSwitch1s")
							|| tmp.getRctype().equals("SmartWallSwitch2")
							|| tmp.getRctype().equals("SmartWallSwitch2s")
							|| tmp.getRctype().equals("SmartWallSwitch3")
							|| tmp.getRctype().equals("SmartWallSwitch3s")
							|| tmp.getRctype().equals("SmartWallSwitch4")
							|| tmp.getRctype().equals("SmartWallSwitch4s")) {
						intent = new Intent(DeviceManageActivity.this,
								SmartWallSwitchConfigActivity.class);
					} else if (tmp.getRctype().equalsIgnoreCase(
							"GATEWAY_INTEL_BOX")) {
						intent = new Intent(DeviceManageActivity.this,
								GatewaySettingActivity.class);
					} else if (tmp.getRctype().equalsIgnoreCase("GATEWAY")) {
						intent = new Intent(DeviceManageActivity.this,
								DeviceInfoActivity.class);
					}
					intent.putExtras(bundle);
					DeviceManageActivity.this.startActivity(intent);
				}
			});
			Device centerItem = (Device) mData.get(position);
			holder.imageFirstView.setImageResource(ImageUtil
					.getDeviceIconByType(centerItem.getRctype()));

			// Placeholder rows get no delete or settings buttons.
			if (NO_DEVICE.equals(centerItem.getRctype())) {
				holder.action.setVisibility(View.GONE);
			} else {
				holder.action.setVisibility(View.VISIBLE);
			}

			// Stored names use "&&" as a separator, which is shown as a space.
			holder.textView.setText(centerItem.getName().replace("&&", " "));

			return convertView;
		}
	}

	/**
	 * Drag behaviour for the list: it picks where a drag may start, builds the floating row and
	 * limits how far up it may move.
	 */
	private class SectionController extends DragSortController {

		DragSortListView mDslv;
		private SectionAdapter mAdapter;

		public SectionController(DragSortListView dslv, SectionAdapter adapter) {
			// Each row's horizontal scroll view is registered as the drag handle.
			super(dslv, R.id.hsv, 0, 0);
			mDslv = dslv;
			mAdapter = adapter;
		}

		@Override
		public int startDragPosition(MotionEvent ev) {
			// A handle hit counts only on the right half of the list. With a width of 1080, a
			// touch at x = 540 returns -1 and starts no drag, while x = 541 keeps the hit
			// position.
			int res = super.dragHandleHitPosition(ev);
			int width = mDslv.getWidth();
			// 只允许在右半边开始拖动
			if ((int) ev.getX() <= width / 2) {
				res = -1;
			}
			return res;
		}

		@Override
		public View onCreateFloatView(int position) {
			// The floating row is a freshly inflated copy built by the adapter, not the recycled
			// row on screen.
			return mAdapter.getView(position, null, mDslv);
		}

		@Override
		public void onDragFloatView(View floatView, Point floatPoint,
				Point touchPoint) {
			// don't allow floating View to go above
			// section divider
			final int first = mDslv.getFirstVisiblePosition();
			final int lvDivHeight = mDslv.getDividerHeight();

			// getChildAt(0 - first) returns a view only when first is 0, that is while the top
			// header is on screen. The float is then kept below the header's bottom plus the
			// divider: with a bottom of 120 and a divider of 2, y never goes under 122.
			View div = mDslv.getChildAt(0 - first);

			if (div != null) {
				int limit = div.getBottom() + lvDivHeight;
				if (floatPoint.y <= limit) {
					floatPoint.y = limit;
				}
			}
		}

		@Override
		public void onDestroyFloatView(View floatView) {
		}
	}
}
