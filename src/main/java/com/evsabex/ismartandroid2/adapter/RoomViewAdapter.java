/*
 * Supplies a ListView with one header view and rows of three device buttons for a single room.
 * Position 0 always returns the header that createHeadView builds once in the constructor; every
 * later position shows up to three entries of currentRoomDevices. The header's HeadViewHolder,
 * kept in head's tag, is read by all the public header methods, which switch between the sensor
 * widgets, doorbell buttons and camera views. The hasLoad flags make each show method run once,
 * until stopCameraAnimation clears them. Clicks find their device through a button tag of 110 plus
 * the list index.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.response.PIREnvironmentStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.evsabex.ismartandroid2.ui.activity.EnviromentMotionSensorActivity;
import com.evsabex.ismartandroid2.ui.activity.EnvironmentActivity;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.StatusButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomViewAdapter extends BaseAdapter {
	public static final String TAG = "RoomViewAdapter";
	/**
	 * Context from the constructor, used to start activities, read preferences and resources, and
	 * get the window service.
	 */
	Context mCtx;
	/**
	 * The single header view, assigned at the end of createHeadView; every header method casts its
	 * tag to HeadViewHolder, so the header must be built before any of them is called.
	 */
	private View head;
	/**
	 * The four existence flags are set from outside and read only by the matching show methods,
	 * which pick between the show and hide branches with them.
	 */
	private boolean isCameraExist;
	private boolean isPM25Exist;
	private boolean isDoorBellMiniExist;
	private boolean isDoorBellRTExist;

	/**
	 * One-shot guards: each show method and startCameraAnimation checks its flag, and
	 * stopCameraAnimation resets all five to false so the header can be rebuilt.
	 */
	private boolean hasLoadCameraAnimation;
	private boolean hasLoadPM25Widget;
	private boolean hasLoadCameraWidget;
	private boolean hasLoadDoorBellMiniWidget;
	private boolean hasLoadDoorBellRTWidget;

	/**
	 * Last Status passed to setPM25Data; while it is null, showPM25 fills the widget texts with
	 * the in-the-reading string instead of values.
	 */
	private Status environmentData;
	private Room room;
	private LayoutInflater mInflater;
	private List<Device> currentRoomDevices = new ArrayList<Device>();
	private String bgImgPath;
	/**
	 * Checked only in showPM25, where the value 16 swaps the PM widget label for the PIR string.
	 */
	private int pm25Ver;
	private int currentType;
	/**
	 * Written by changeControlViewStatus's loops, so after any toggle it holds 3, the last index
	 * of the four control buttons.
	 */
	public int location;
	private View.OnClickListener onClickListener;
	private DeviceOnClickListener onDeviceClickListener;
	/**
	 * Last gateway status from setGWState; stopCameraAnimation hides the box state button when it
	 * is null.
	 */
	private GatewayStatus gws;
	/**
	 * Maps a device address to its unread message count and drives the badge of type 63552
	 * devices; the setter replaces the reference, and a null map just hides those badges.
	 */
	private Map<String, Integer> unReadMsgCount = new HashMap<String, Integer>();

	public void setUnReadMsgCount(Map<String, Integer> unReadMsgCount) {
		this.unReadMsgCount = unReadMsgCount;
	}

	/**
	 * Slots in the five-element widgeTextViews and widgeLayouts arrays; they must stay distinct
	 * and within 0 to 4, or a later assignment in createHeadView overwrites an earlier view.
	 */
	private int subPm = 0;
	private int subIllumination = 1;
	private int subTemperature = 2;
	private int subHumidity = 3;
	private int subGas = 4;

	public boolean hasLoadPM25Widget() {
		return hasLoadPM25Widget;
	}

	public void setHasLoadPM25Widget(boolean hasLoadPM25Widget) {
		this.hasLoadPM25Widget = hasLoadPM25Widget;
	}

	public boolean hasLoadCameraWidget() {
		return hasLoadCameraWidget;
	}

	public void setHasLoadCameraWidget(boolean hasLoadCameraWidget) {
		this.hasLoadCameraWidget = hasLoadCameraWidget;
	}

	public boolean hasLoadDoorBellRTWidget() {
		return hasLoadDoorBellRTWidget;
	}

	public void setHasLoadDoorBellRTWidget(boolean hasLoadDoorBellRTWidget) {
		this.hasLoadDoorBellRTWidget = hasLoadDoorBellRTWidget;
	}

	public boolean hasLoadDoorBellMiniWidget() {
		return hasLoadDoorBellMiniWidget;
	}

	public void setHasLoadDoorBellMiniWidget(boolean hasLoadDoorBellMiniWidget) {
		this.hasLoadDoorBellMiniWidget = hasLoadDoorBellMiniWidget;
	}

	public List<Device> getCurrentRoomDevices() {
		return currentRoomDevices;
	}

	/**
	 * Stores the caller's list itself; getCount and the click listeners read it live, so changes
	 * to it show after the next notify and affect which device a click resolves to.
	 */
	public void setCurrentRoomDevices(List<Device> currentRoomDevices) {
		this.currentRoomDevices = currentRoomDevices;
	}

	public void setRoom(Room currentRoom){
		this.room = currentRoom;
	}

	/**
	 * Two view types let the ListView recycle device rows separately from the header, so getView
	 * never gets the header back as convertView for a row.
	 */
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;

	/**
	 * Fields are assigned before createHeadView because it reads mInflater, mCtx, bgImgPath and
	 * onClickListener; calling it earlier would attach null listeners and a missing image path.
	 */
	public RoomViewAdapter(Context context, View.OnClickListener onClick,
			DeviceOnClickListener deviceOnClick, String roomImg) {
		mInflater = LayoutInflater.from(context);
		onDeviceClickListener = deviceOnClick;
		onClickListener = onClick;
		mCtx = context;
		bgImgPath = roomImg;
		createHeadView();
	}

	public void setIsCameraExist(boolean isCameraExist) {
		this.isCameraExist = isCameraExist;
	}

	public void setIsPM25Exist(boolean isPM25Exist) {
		this.isPM25Exist = isPM25Exist;
	}

	public void setIsDoorBellMini(boolean isDoorBellMiniExist) {
		this.isDoorBellMiniExist = isDoorBellMiniExist;
	}

	public void setIsDoorBellRT(boolean isDoorBellRTExist) {
		this.isDoorBellRTExist = isDoorBellRTExist;
	}

	public ImageView getRoomBg() {
		HeadViewHolder holder = (HeadViewHolder) head.getTag();
		return holder.imgBg;
	}

	/**
	 * The path is saved even without a header so that a later createHeadView picks it up; with a
	 * header it is applied and redrawn at once.
	 */
	public void setBgPath(String bgPath) {
		bgImgPath = bgPath;
		if (head != null) {
			HeadViewHolder holder = (HeadViewHolder) head.getTag();
			holder.imgBg.setImagePath(bgImgPath);
			holder.imgBg.invalidate();
		}
	}

	@Override
	public int getCount() {
		// Rows hold three devices each and round up, plus one for the header: 7 devices give 7/3 =
		// 2 with remainder 1, so 3 rows and a count of 4; an empty list gives 1, the header alone.
		int count = currentRoomDevices.size() / 3;
		int lastDeviceNum = currentRoomDevices.size() % 3;
		if (lastDeviceNum != 0) {
			count += 1;
		}
		return count + 1;
	}

	@Override
	public Object getItem(int position) {
		// Rows have no backing object, so the position itself serves as item and id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return FIRST_TYPE;
		}
		return OTHERS_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GLog.i(TAG, "getView" + position);
		View othersItemView = convertView;
		ViewHolder viewHolder;
		currentType = getItemViewType(position);
		// The header ignores convertView and always returns the shared head, so its state survives
		// scrolling.
		if (currentType == FIRST_TYPE) {
			othersItemView = head;
		} else {
			// A recycled row still holds another position's buttons and tags, so setDeviceRow
			// rebinds all three every time.
			othersItemView = othersItemView == null ? createDeviceRow()
					: othersItemView;
			viewHolder = (ViewHolder) othersItemView.getTag();
			setDeviceRow(viewHolder, position);
		}
		return othersItemView;
	}

	/**
	 * Initialized as a field, so it exists before the constructor body and is shared by every
	 * button of every row.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is 110 plus the index into currentRoomDevices, so subtracting 110 gives the
			// index. It is resolved at click time, so if the list changes between binding and the
			// click, a different device is picked. The last index, the Add tile, starts the
			// category grid AddDeviceActivity as a new task and never reaches the device listener.
			int position = ((Integer) v.getTag()) - 110;
			if (position == currentRoomDevices.size() - 1) {
				Intent intent = new Intent();
				intent.setClass(mCtx, AddDeviceActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mCtx.startActivity(intent);
			} else {
				Device selectDevice = currentRoomDevices.get(position);
				onDeviceClickListener.deviceOnClick(v, selectDevice);
			}
		}
	};

	private View.OnLongClickListener onLongClick = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Resolves the device the same way as a tap but reports to deviceOnLongClick, and
			// returns true so the long press is consumed and no tap follows.
			int position = ((Integer) v.getTag()) - 110;
			if (position == currentRoomDevices.size() - 1) {
				Intent intent = new Intent();
				intent.setClass(mCtx, AddDeviceActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mCtx.startActivity(intent);
			} else {
				Device selectDevice = currentRoomDevices.get(position);
				onDeviceClickListener.deviceOnLongClick(v, selectDevice);
			}
			return true;
		}
	};

	/**
	 * Inflates a row without a parent and sets up its three buttons identically: alarm badge on
	 * the right, offline icon on the left, a loading image, and the shared click handlers; the
	 * ViewHolder goes into the row's tag for getView.
	 */
	private View createDeviceRow() {
		View othersItemView;
		ViewHolder viewHolder;
		othersItemView = mInflater.inflate(R.layout.list_item_row, null, false);
		viewHolder = new ViewHolder();
		viewHolder.bt1 = (StatusButton) othersItemView.findViewById(R.id.item1);
		viewHolder.bt1.setRightImg(R.drawable.zq_setting_alarm);
		viewHolder.bt1.setLeftImg(R.drawable.deviceoffline);
		viewHolder.bt1.setLoadingImg(R.drawable.loading);
		viewHolder.bt1.setOnClickListener(onClick);
		viewHolder.bt1.setOnLongClickListener(onLongClick);
		viewHolder.bt2 = (StatusButton) othersItemView.findViewById(R.id.item2);
		viewHolder.bt2.setRightImg(R.drawable.zq_setting_alarm);
		viewHolder.bt2.setLeftImg(R.drawable.deviceoffline);
		viewHolder.bt2.setLoadingImg(R.drawable.loading);
		viewHolder.bt2.setOnClickListener(onClick);
		viewHolder.bt2.setOnLongClickListener(onLongClick);
		viewHolder.bt3 = (StatusButton) othersItemView.findViewById(R.id.item3);
		viewHolder.bt3.setRightImg(R.drawable.zq_setting_alarm);
		viewHolder.bt3.setLeftImg(R.drawable.deviceoffline);
		viewHolder.bt3.setLoadingImg(R.drawable.loading);
		viewHolder.bt3.setOnClickListener(onClick);
		viewHolder.bt3.setOnLongClickListener(onLongClick);
		othersItemView.setTag(viewHolder);
		return othersItemView;
	}

	/**
	 * Row position p covers device indices (p - 1) * 3 to (p - 1) * 3 + 2, since position 0 is the
	 * header. For example, position 3 with 7 devices starts at 6: button 1 shows device 6, and
	 * buttons 2 and 3 fall past the end and are made invisible.
	 */
	public void setDeviceRow(final ViewHolder root, int position) {
		GLog.i(TAG, "device count:" + currentRoomDevices.size());
		if (position == getCount() - 1) {
		}

		int currentPosition;
		final int firstPostion = (position - 1) * 3;
		int stopPosition = currentRoomDevices.size();
		currentPosition = firstPostion;
		StatusButton bt;
		// The switch maps the loop index onto bt1 to bt3; with BUTTON_COUNT at 3 the default case
		// is never reached.
		for (int i = 0; i < BUTTON_COUNT; i++) {
			bt = null;
			switch (i) {
			case 0:
				bt = root.bt1;
				break;
			case 1:
				bt = root.bt2;
				break;
			case 2:
				bt = root.bt3;
				break;
			default:
				break;
			}
			if (currentPosition >= stopPosition) {
				// INVISIBLE rather than GONE keeps the empty slot's space, so a short last row
				// stays aligned with the full rows above.
				bt.setVisibility(View.INVISIBLE);
			} else {
				bt.setVisibility(View.VISIBLE);
				Device dev = currentRoomDevices.get(currentPosition);
				boolean isOpen = dev.isOpen;
				int switchNum = dev.switchNum;
				// the tag holds the device index offset by 110
				bt.setTag(110 + currentPosition);
				// The same icon lookup is made three times, with the last argument 0, 1 and 2
				// matching the normal, on and pressed images it is set as.
				bt.setNormalImg(ImageUtil.getDeviceIcon(dev.getDevicetype(),
						dev.getVer(), switchNum, 0));
				bt.setOnImg(ImageUtil.getDeviceIcon(dev.getDevicetype(),
						dev.getVer(), switchNum, 1));
				bt.setPressedImg(ImageUtil.getDeviceIcon(dev.getDevicetype(),
						dev.getVer(), switchNum, 2));
				bt.setHighLight(isOpen);
				bt.setName(dev.getName());
				// For this type the badge shows the unread count stored for the device's address;
				// a null or empty map, a missing address or a count of 0 hides it.
				if (63552 == dev.getDevicetype()) {
					GLog.i("LivingRoomFragment", "roomAdapter:"
							+ (unReadMsgCount == null ? 0 : unReadMsgCount.size()));
					if (unReadMsgCount != null && unReadMsgCount.size() > 0) {

						if (unReadMsgCount.containsKey(dev.getAddr())) {
							int msgNum = unReadMsgCount.get(dev.getAddr());
							if (msgNum > 0) {
								bt.setRightIconShow(true);
								bt.setRightIconVaule(msgNum);
							} else {
								bt.setRightIconShow(false);
							}
						} else {
							bt.setRightIconShow(false);
						}
					} else {
						bt.setRightIconShow(false);
					}
				} else if(62322 == dev.getDevicetype() || 62257 == dev.getDevicetype() ||
						62001 == dev.getDevicetype()){
					// These three types share one unnumbered badge that is shown whenever the
					// alarm history manager has any unread record, not only records of this
					// device.
					List<SafetyDeviceAlarmHistoryModel> safetyDeviceAlarmHistoryModelList =
							SecurityAlermHistoryManager.getInstance().getUnReadRecord();
					if (safetyDeviceAlarmHistoryModelList != null && safetyDeviceAlarmHistoryModelList.size() > 0) {
						bt.setRightIconShow(true);
						bt.setRightIconVaule(0);
					} else {
						bt.setRightIconShow(false);
					}
				} else {
					bt.setRightIconShow(false);
				}

				// A status of 0 is plain, 1 shows the loading image, and any other value shows the
				// left icon, which createDeviceRow set to the offline drawable.
				int deviceStatus = dev.deviceStatus;
				if (deviceStatus == 0) {
					bt.setIsLoading(false);
					bt.setLeftIconShow(false);
				} else if (deviceStatus == 1) {
					bt.setIsLoading(true);
					bt.setLeftIconShow(false);
				} else {
					bt.setIsLoading(false);
					bt.setLeftIconShow(true);
				}
			}
			// Redraw runs for hidden buttons too, so their state is refreshed along with the
			// visible ones.
			bt.redraw();
			currentPosition++;
		}
	}

	public class ViewHolder {
		public StatusButton bt1, bt2, bt3;
	}

	/**
	 * Header height is 0.82 of the screen width in pixels, so a 1080 px wide screen gives (int)
	 * 885.6 = 885 px, with the image center-cropped to fill it. Calling this again replaces head
	 * and drops the previous holder.
	 */
	public View createHeadView() {
		GLog.i(TAG, "createHeadView");
		View roomView = mInflater.inflate(R.layout.living_room_fragment_header,
				null, false);
		HeadViewHolder holder = new HeadViewHolder();
		holder.header = (RelativeLayout) roomView.findViewById(R.id.pic);
		holder.imgBg = (CustomeImageView) roomView
				.findViewById(R.id.room_top_pic);
		ViewGroup.LayoutParams lp = holder.imgBg.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) mCtx
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		lp.height = (int) (screenWidth * 0.82);
		holder.imgBg.setLayoutParams(lp);
		holder.imgBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		GLog.i("", "onDraw,createHeadView path:" + bgImgPath);
		holder.imgBg.setImagePath(bgImgPath);
		holder.cameraConnectTip = (TextView) roomView
				.findViewById(R.id.camera_real_status_text);
		holder.cameraSettingButton[0] = (Button) roomView
				.findViewById(R.id.room_camera_shutdown);
		holder.cameraSettingButton[1] = (Button) roomView
				.findViewById(R.id.room_camera_setting);
		holder.cameraSettingButton[2] = (Button) roomView
				.findViewById(R.id.room_camera_more);
		holder.cameraSettingButton[3] = (Button) roomView
				.findViewById(R.id.room_camera_full_screen);
		// Camera buttons, widgets, background, doorbells and control arrows all report to the
		// caller's listener, which has to tell them apart by the view it receives.
		for (Button button : holder.cameraSettingButton) {
			button.setOnClickListener(onClickListener);
		}
		holder.temperatureUnitView = (TextView) roomView
				.findViewById(R.id.temperature_unit_id);
		holder.widgeTextViews[subPm] = (TextView) roomView
				.findViewById(R.id.pmText);
		holder.widgeTextViews[subHumidity] = (TextView) roomView
				.findViewById(R.id.humidityText);
		holder.widgeTextViews[subIllumination] = (TextView) roomView
				.findViewById(R.id.illuminationText);
		holder.widgeTextViews[subGas] = (TextView) roomView
				.findViewById(R.id.gasText);
		holder.widgeTextViews[subTemperature] = (TextView) roomView
				.findViewById(R.id.temperatureText);
		holder.widgeLayouts[subPm] = (RelativeLayout) roomView.findViewById(R.id.pm_widge);
		holder.widgeLayouts[subHumidity] = (RelativeLayout) roomView.findViewById(R.id.humidity_widge);
		holder.widgeLayouts[subIllumination] = (RelativeLayout) roomView.findViewById(R.id.illumination_widge);
		holder.widgeLayouts[subGas] = (RelativeLayout) roomView.findViewById(R.id.gas_widge);
		holder.widgeLayouts[subTemperature] = (RelativeLayout) roomView.findViewById(R.id.temperature_widge);
		holder.pm_widge_text = (TextView) roomView.findViewById(R.id.pm_widge_text);

		for (RelativeLayout layouts : holder.widgeLayouts) {
			layouts.setOnClickListener(onClickListener);
		}

		holder.imgBg.setOnClickListener(onClickListener);

		holder.boxStateImg = (Button) roomView.findViewById(R.id.box_state);
		// Toggles the gateway button between two places: a negative left edge means it is already
		// slid out, so it moves right by width minus the margin dimension; otherwise it moves left
		// by the same amount, leaving the margin's width on screen. With width 200 and margin 40
		// it slides by 160 px.
		holder.boxStateImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int boxStateTr = (int) mCtx.getResources().getDimension(
						R.dimen.box_state_marginLeft);
				int left = v.getLeft();
				boolean isSlided = false;
				if (left < 0) {
					isSlided = true;
				}
				int boxStateWidth = v.getWidth();
				if (isSlided) {
					slideview(0, boxStateWidth - boxStateTr, v);
				} else {
					slideview(0, -(boxStateWidth - boxStateTr), v);
				}

			}
		});
		holder.doorBell1 = (Button) roomView.findViewById(R.id.doorBell_1);
		holder.doorBell2 = (Button) roomView.findViewById(R.id.doorBell_2);
		holder.doorBell1.setOnClickListener(onClickListener);
		holder.doorBell2.setOnClickListener(onClickListener);

		holder.cameraImageView = (Button) roomView
				.findViewById(R.id.camera_real_status);
		holder.cameraImageView.setOnClickListener(onClickListener);

		holder.controlButton[0] = (Button) roomView
				.findViewById(R.id.camera_control_up);
		holder.controlButton[1] = (Button) roomView
				.findViewById(R.id.camera_control_down);
		holder.controlButton[2] = (Button) roomView
				.findViewById(R.id.camera_control_left);
		holder.controlButton[3] = (Button) roomView
				.findViewById(R.id.camera_control_right);
		holder.roomCameraSettingViews = (RelativeLayout) roomView
				.findViewById(R.id.room_camera_setting_views);
		for (Button button : holder.controlButton) {
			button.setOnClickListener(onClickListener);
		}
		holder.cameraProgressBar = (ProgressBar) roomView
				.findViewById(R.id.camera_connecting_progress);

		roomView.setTag(holder);
		head = roomView;
		return roomView;
	}

	/**
	 * Requires setRoom to have been called and the application to have a current room; only the
	 * two room ids are compared.
	 */
	private boolean isAtRoom(){
		iSmartApplication app = iSmartApplication.getApp();
		Room currentRoom = app.getCurrentRoom();
		int current = currentRoom.getId();
		int roomid=room.getId();
		if(roomid == current)
			return true;
		else return false;
	}

	/**
	 * Array sizes match the findViewById assignments in createHeadView: four camera setting
	 * buttons, four control arrows and five widgets.
	 */
	public class HeadViewHolder {
		public RelativeLayout header;
		public CustomeImageView imgBg;
		public TextView temperatureUnitView;
		public RelativeLayout roomCameraSettingViews;
		public Button boxStateImg;
		public Button doorBell1;
		public Button doorBell2;
		public Button cameraImageView;
		public TextView pm_widge_text;
		public Button[] cameraSettingButton = new Button[4];
		public TextView cameraConnectTip;
		public TextView[] widgeTextViews = new TextView[5];
		public Button[] controlButton = new Button[4];
		public ProgressBar cameraProgressBar;
		public RelativeLayout[] widgeLayouts = new RelativeLayout[5];
	}

	private static final int BUTTON_COUNT = 3;

	/**
	 * Clearing first stops a slide that is still running from stacking with the new one;
	 * fill-after keeps the shifted image on screen until onAnimationEnd moves the real layout.
	 */
	public void slideview(final float startX, final float endX, final View view) {
		view.clearAnimation();

		TranslateAnimation animation = new TranslateAnimation(startX, endX, 0,
				0);
		animation.setFillAfter(true);
		animation.setFillBefore(true);
		animation.setDuration(1200);
		animation
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {

						// The end x becomes the new absolute left edge, or 0 when the slide went
						// right. So the button ends at either 0 or -(width - margin), which is
						// what the left < 0 test in the header click reads back.
						int left = (int) (endX);
						int top = view.getTop();
						int width = view.getWidth();
						int height = view.getHeight();

						view.clearAnimation();
						if (endX > 0) {
							left = 0;
						}

						view.layout(left, top, left + width, top + height);
					}
				});
		view.startAnimation(animation);
	}

	/**
	 * Fades from 10% to full opacity over 900 ms and holds the end state.
	 */
	public void fadeinView(View target) {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(900);
		alphaAnimation.setFillAfter(true);
		animationSet.addAnimation(alphaAnimation);
		target.startAnimation(animationSet);
	}

	public void setPM25Ver(int pm25Ver) {
		this.pm25Ver = pm25Ver;
	}

	public void showPM25() {
		// The flag is set before the existence check, so a room without the sensor also counts as
		// loaded and its widgets stay hidden until stopCameraAnimation.
		if (!hasLoadPM25Widget&&isAtRoom()) {
			hasLoadPM25Widget = true;
			HeadViewHolder holder = (HeadViewHolder) head.getTag();
			GLog.i(TAG, "showPM25 " + isPM25Exist);
			if (isPM25Exist) {
				SharedPreferences perferences = mCtx
						.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
				int dataStandard = perferences.getInt("EnviromentDataStandard",
						0);
				// Any nonzero value of EnviromentDataStandard in the CONFIG preferences switches
				// the unit label to Fahrenheit; 0 or a missing key keeps the layout's default.
				if (dataStandard != 0) {
					holder.temperatureUnitView.setText(R.string.temperature_unit_f);
				}
				if (pm25Ver == 16) {
					holder.pm_widge_text.setText(R.string.PIR);
				}

				// Each text's parent is the widget container that gets shown and faded in.
				for (TextView tv : holder.widgeTextViews) {
					View parent = (View) tv.getParent();
					parent.setVisibility(View.VISIBLE);
					fadeinView(parent);
					if (environmentData == null)
						tv.setText(R.string.in_the_reading);
				}

			} else {
				for (int i = 0; i < holder.widgeLayouts.length; i++)
					holder.widgeLayouts[i].setVisibility(View.GONE);
			}
		}
	}

	public void showCamera() {
		// Unlike the other show methods, the flag here is set only when a camera exists, so
		// without one this runs again on every call.
		if (!hasLoadCameraWidget&&isAtRoom()) {
			HeadViewHolder holder = (HeadViewHolder) head.getTag();
			if (isCameraExist) {
				holder.cameraImageView.setVisibility(View.GONE);
				hasLoadCameraWidget = true;
			} else {
				holder.cameraImageView.setVisibility(View.GONE);
			}
		}
	}

	public void showDoorbell1() {
		// The RT existence and flag pair governs doorBell1, and the Mini pair governs doorBell2 in
		// showDoorbell2.
		if (!hasLoadDoorBellRTWidget&&isAtRoom()) {
			hasLoadDoorBellRTWidget = true;
			HeadViewHolder holder = (HeadViewHolder) head.getTag();
			if (isDoorBellRTExist) {
				holder.doorBell1.setVisibility(View.GONE);
				fadeinView(holder.doorBell1);
			} else {
				holder.doorBell1.setVisibility(View.GONE);
			}
		}
	}

	public void showDoorbell2() {
		if (!hasLoadDoorBellMiniWidget&&isAtRoom()) {
			hasLoadDoorBellMiniWidget = true;
			HeadViewHolder holder = (HeadViewHolder) head.getTag();
			if (isDoorBellMiniExist) {
				holder.doorBell2.setVisibility(View.GONE);
				fadeinView(holder.doorBell2);
			} else {
				holder.doorBell2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The status is saved in gws before the views change. No gateway hides the button; online
	 * status 1, 2 and -1 pick the local, remote and unknown texts and icons, and any other value
	 * shows offline.
	 */
	public void setGWState(GatewayStatus gatewayStatus) {
		HeadViewHolder holder = (HeadViewHolder) head.getTag();
		Button box = holder.boxStateImg;
		gws = gatewayStatus;
		if (gatewayStatus == null) {
			GLog.d("sky", "not find gateway");
			box.setText(R.string.no_gateway);
			box.setBackgroundResource(R.drawable.zq_offline_icon1);
			box.setVisibility(View.GONE);
		} else {
			int state = gatewayStatus.getOnlineStatus();
			if (state == 1) {
				GLog.d("sky", "gateway lan");
				box.setVisibility(View.VISIBLE);
				box.setText(R.string.zq_local1);
				box.setBackgroundResource(R.drawable.zq_loacal_icon1);
			} else if (state == 2) {
				GLog.d("sky", "gateway remote");
				box.setVisibility(View.VISIBLE);
				box.setText(R.string.zq_remote);
				box.setBackgroundResource(R.drawable.zq_remote_icon1);
			} else if (state == -1) {
				GLog.d("sky", "gateway unknown");
				box.setVisibility(View.VISIBLE);
				box.setText(R.string.zq_unknown);
				box.setBackgroundResource(R.drawable.zq_offline_icon1);
			} else {
				GLog.d("sky", "gateway offline");
				box.setVisibility(View.VISIBLE);
				box.setText(R.string.zq_offline);
				box.setBackgroundResource(R.drawable.zq_offline_icon1);
			}
		}
	}

	public void setPM25Data(Status status, String type) {
		environmentData = status;
		HeadViewHolder roomHolder = (HeadViewHolder) head.getTag();
		if (environmentData != null) {
			int index = -1;
			switch (type) {
			case "SmartRoomSensor_v1":
				index = 0;
				break;
			case "ENVSENSER":
				index = 1;
				break;
			case "ENVSENSER_V2":
				index = 2;
				break;
			}
			switch (index) {
			case 0:
			case 1:
				EnvironmentActivity.setTextViewNum(roomHolder.widgeTextViews,
						environmentData);
				break;
			case 2:
				// This cast requires the caller to pass a PIREnvironmentStatus for ENVSENSER_V2;
				// any other Status subtype throws ClassCastException here.
				PIREnvironmentStatus pirData = (PIREnvironmentStatus) environmentData;
				EnviromentMotionSensorActivity.setTextViewNum(
						roomHolder.widgeTextViews, pirData);
				break;
			}
		} else {
			// A null status marks all five readings as unknown.
			for (TextView tv : roomHolder.widgeTextViews) {
				tv.setText(R.string.unknown);
			}
		}
	}

	public void setCameraConnectTip(String tip) {
		// Ignored while the camera animation is active, so tips cannot reappear over the video.
		if (!hasLoadCameraAnimation) {
			HeadViewHolder holder = (HeadViewHolder) head.getTag();
			if (holder.cameraConnectTip.getVisibility() != View.VISIBLE) {
				holder.cameraConnectTip.setVisibility(View.VISIBLE);
			}
			holder.cameraConnectTip.setText(tip);
		}
	}

	public void hideCameraConnectTip() {
		HeadViewHolder holder = (HeadViewHolder) head.getTag();
		holder.cameraConnectTip.setVisibility(View.INVISIBLE);
	}

	/**
	 * Runs once until stopCameraAnimation: the background turns black and the progress bar shows.
	 * The tip, camera button and gateway button slide 250 px left, visible widgets and doorbells
	 * slide 300 px right, and the camera setting buttons slide in, three from the left and one
	 * from the right.
	 */
	public void startCameraAnimation() {
		if (!hasLoadCameraAnimation) {
			HeadViewHolder holder = (HeadViewHolder) head.getTag();
			holder.imgBg.setImageDrawable(mCtx.getResources().getDrawable(
					R.color.black));
			setCameraProgressBarStatun(View.VISIBLE);
			setViewAnimation(0, -250, holder.cameraConnectTip,
					View.INVISIBLE);
			setViewAnimation(0, -250, holder.cameraImageView,
					View.INVISIBLE);
			setViewAnimation(0, -250, holder.boxStateImg, View.INVISIBLE);
			for (int i = 0; i < holder.widgeLayouts.length; i++) {
				if (holder.widgeLayouts[i].getVisibility() == View.VISIBLE) {
					setViewAnimation(0, 300, holder.widgeLayouts[i],
							View.INVISIBLE);
				}
			}
			if (holder.doorBell1.getVisibility() == View.VISIBLE) {
				setViewAnimation(0, 300, holder.doorBell1, View.INVISIBLE);
			}
			if (holder.doorBell2.getVisibility() == View.VISIBLE) {
				setViewAnimation(0, 300, holder.doorBell2, View.INVISIBLE);
			}
			holder.roomCameraSettingViews.setVisibility(View.VISIBLE);
			setViewAnimation(-500, 0, holder.cameraSettingButton[0],
					View.VISIBLE);
			setViewAnimation(-500, 0, holder.cameraSettingButton[1],
					View.VISIBLE);
			setViewAnimation(-500, 0, holder.cameraSettingButton[2],
					View.VISIBLE);

			setViewAnimation(500, 0, holder.cameraSettingButton[3],
					View.VISIBLE);

			hasLoadCameraAnimation = true;
		}
	}

	public void stopCameraAnimation() {
		HeadViewHolder holder = (HeadViewHolder) head.getTag();
		holder.cameraConnectTip.setVisibility(View.VISIBLE);
		holder.cameraConnectTip.setText("");
		holder.boxStateImg.setVisibility(View.VISIBLE);
		// The gateway button is shown again only when setGWState last received a status.
		if (gws == null) {
			holder.boxStateImg.setVisibility(View.INVISIBLE);
		}
		holder.roomCameraSettingViews.setVisibility(View.INVISIBLE);
		for (int i = 0; i < holder.controlButton.length; i++) {
			holder.controlButton[i].setVisibility(View.INVISIBLE);
		}
		// Clearing all five flags lets startCameraAnimation and every show method run again, so
		// the header returns to its non-camera state on the next calls.
		hasLoadCameraAnimation = false;
		hasLoadCameraWidget = false;
		hasLoadPM25Widget = false;
		hasLoadDoorBellMiniWidget = false;
		hasLoadDoorBellRTWidget = false;
		holder.imgBg.setBitmap(null);
		holder.imgBg.invalidate();
		setCameraProgressBarStatun(View.GONE);
	}

	public void setCameraProgressBarStatun(int visibility) {
		HeadViewHolder holder = (HeadViewHolder) head.getTag();
		holder.cameraProgressBar.setVisibility(visibility);
	}

	public void switchCameraSettingUI() {
		HeadViewHolder holder = (HeadViewHolder) head.getTag();
		holder.cameraImageView.setVisibility(View.INVISIBLE);
		holder.boxStateImg.setVisibility(View.INVISIBLE);
		for (int i = 0; i < holder.widgeLayouts.length; i++) {
			holder.widgeLayouts[i].setVisibility(View.INVISIBLE);
		}
		holder.roomCameraSettingViews.setVisibility(View.VISIBLE);
		for (int i = 0; i < holder.controlButton.length; i++) {
			holder.controlButton[i].setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * showPM25 only acts when its flag is clear and the room is current; otherwise widgets hidden
	 * by switchCameraSettingUI stay invisible here.
	 */
	public void switchCameraControlUI() {
		HeadViewHolder holder = (HeadViewHolder) head.getTag();
		holder.boxStateImg.setVisibility(View.VISIBLE);
		showPM25();
		holder.roomCameraSettingViews.setVisibility(View.INVISIBLE);
		for (int i = 0; i < holder.controlButton.length; i++) {
			holder.controlButton[i].setVisibility(View.INVISIBLE);
		}
	}

	public void setConnectCameraButtonDisEnable(boolean isEnable) {
		GLog.v("LZP", "enable:" + isEnable);
		HeadViewHolder holder = (HeadViewHolder) head.getTag();
		// The argument goes straight to setEnabled, so true enables the camera button despite the
		// method name.
		holder.cameraImageView.setEnabled(isEnable);
	}

	/**
	 * Visibility is set before the slide starts; a parent still draws a child while it has an
	 * animation, so an INVISIBLE target is seen sliding out and disappears when onAnimationEnd
	 * clears the animation, while a VISIBLE one slides in and stays.
	 */
	private void setViewAnimation(final int fromXDelta, final int toXDelta,
			final View view, int viewVisibility) {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				fromXDelta, toXDelta, 0, 0);
		translateAnimation.setDuration(700);
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				view.clearAnimation();
			}
		});
		view.setVisibility(viewVisibility);
		view.startAnimation(translateAnimation);
	}

	public void setCameraVideoImage(Bitmap bitmap) {
		HeadViewHolder holder = (HeadViewHolder) head.getTag();
		// The image view's drawing cache bitmap, if present, is recycled before the new frame is
		// set.
		if (holder.imgBg.getDrawingCache() != null) {
			holder.imgBg.getDrawingCache().recycle();
		}
		holder.imgBg.setBitmap(bitmap);
	}

	/**
	 * Swaps between the camera setting views and the four control arrows, choosing the direction
	 * from the setting views' visibility. Each arrow gets its own animation whose listener clears
	 * only that arrow, through the captured index.
	 */
	public void changeControlViewStatus() {
		final HeadViewHolder holder = (HeadViewHolder) head.getTag();
		if (holder.roomCameraSettingViews.getVisibility() == View.VISIBLE) {
			holder.roomCameraSettingViews.setVisibility(View.INVISIBLE);
			holder.roomCameraSettingViews
					.startAnimation(AnimationUtils.loadAnimation(mCtx,
							R.anim.zq_room_camera_setting_views_animation));
			for (int i = 0; i < holder.controlButton.length; i++) {
				location = i;
				final int index = i;
				holder.controlButton[i].setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(mCtx,
						R.anim.zq_room_camera_control_button_animation);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						holder.controlButton[index].clearAnimation();
					}
				});
				holder.controlButton[i].startAnimation(animation);
			}
		} else {
			holder.roomCameraSettingViews.setVisibility(View.VISIBLE);
			holder.roomCameraSettingViews.startAnimation(AnimationUtils
					.loadAnimation(mCtx,
							R.anim.zq_room_camera_control_button_animation));
			for (int i = 0; i < holder.controlButton.length; i++) {
				location = i;
				final int index = i;
				holder.controlButton[i].setVisibility(View.INVISIBLE);
				Animation animation = AnimationUtils.loadAnimation(mCtx,
						R.anim.zq_room_camera_setting_views_animation);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						holder.controlButton[index].clearAnimation();
					}
				});
				holder.controlButton[i].startAnimation(animation);
			}
		}
	}

	/**
	 * Receives taps and long presses on device buttons; neither method is called for the last
	 * index, which opens AddDeviceActivity instead.
	 */
	public interface DeviceOnClickListener {
		void deviceOnClick(View v, Device device);

		void deviceOnLongClick(View v, Device device);
	}
}
