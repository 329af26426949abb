/*
 * Edits or creates one PIR linkage: a device of type "PIR", an enable switch, a start–end time
 * window, a scene for presence, a scene for absence, a delay before absence counts, and the server
 * that holds the config. onCreate loads the saved linkages and the PIR devices, then initView
 * builds the views and wheel adapters before init fills them from the linkage passed in, if any.
 * Each row opens the one shared PopupWindow with a wheel, and confirming a wheel stores its index
 * in a selection field. onSave checks those fields, and saveToServer posts a JSON config through
 * RemoteIFTTTConfigServer, stores it locally through MagicManager, and finishes with result 1000.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.PirLinkageHelper;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IFTTTWheelAdapter;
import com.evsabex.ismartandroid2.adapter.SceneWheelAdapter;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.RegularListView;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PirLinkageMagicActivity extends BaseActivity implements
		OnClickListener {
	private TextView mTVStartTime;
	private TextView mTVEndTime;
	private NumericWheelAdapter mMinAdapter;
	private NumericWheelAdapter mHourAdapter;
	/**
	 * The single popup reused by every picker; showPopupWindow dismisses it and swaps its content
	 * view before showing it again.
	 */
	private PopupWindow window;
	private View mLoadingView;
	private Switch mSwitch;
	/**
	 * Hour/minute wheel layout, inflated on first use and shared by the start and end pickers so
	 * its listeners are attached only once.
	 */
	private View mTimeWheel;
	private TextView mPir;
	private RegularListView listview;
	private PirAdapter mPirAdapter;
	private SceneWheelAdapter mComeScenedapter;
	private SceneWheelAdapter mLeaveScenedapter;
	private TimerAdapter mTimerAdapter;
	private IFTTTWheelAdapter mIftttWheelAdapter;
	private TextView mComeSceneTV;
	private TextView mLeaveSceneTV;
	private TextView mTimerTV;
	private TextView mIftttTv;

	/**
	 * Index into mPirList; -1 means no sensor is chosen, which makes onSave refuse and stops init
	 * and the server wheel from querying the server.
	 */
	private int mSelectedPirIdx = -1;
	/**
	 * Scene wheel indexes; -1 means no scene, set by the clear buttons or when the config belongs
	 * to another account, and is passed unchanged to getSceneIdByIndex on save.
	 */
	private int mSelectedComeSceneIndex = -1;
	private int mSelectedLeaveSceneIndex = -1;
	/**
	 * Index into TimerAdapter's minute list; the default 0 is the first entry, 1 minute, which
	 * saves as 60 seconds.
	 */
	private int mSelectedTimerIndex = 0;
	/**
	 * Server wheel index: 0 maps to server type 0 and any other index to type 1; a negative value,
	 * possible after getCurIndex in edit mode, blocks saving and server queries.
	 */
	private int mSelectIFTTTIndex = 0;

	private MagicManager mMagicManager;

	/**
	 * Order of this list defines the PIR wheel indexes, and PirAdapter reads it directly for its
	 * count and labels.
	 */
	private List<Device> mPirList;
	/**
	 * Linkages already stored locally, used only to reject a sensor that already has a linkage
	 * when one is picked.
	 */
	private List<PirLinkageHelper> mPirLinkageHelpers;

	/**
	 * Linkage being edited; null means add mode until saveToServer creates one, and
	 * loadDeviceDataOnServer updates it in place from the server copy.
	 */
	private PirLinkageHelper pirLinkageHelper;
	/**
	 * Login name read at startup, empty when none is stored; compared without case against each
	 * server config's userName to decide whether its scene ids apply to this account.
	 */
	private String curAccountUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pir_linkage_magic);

		// 传递过来的联动对象，可以为空，如果为空，则表示添加
		pirLinkageHelper = (PirLinkageHelper) getIntent().getSerializableExtra(
				"pirLinkage");

		curAccountUserName = getSharedPreferences("CONFIG",
				Context.MODE_PRIVATE).getString("login_name", "");

		mMagicManager = MagicManager.getInstance(this);

		// A failed load is rethrown as a RuntimeException; a null result becomes an empty list,
		// though the PIR save handler still guards against the field being null.
		mMagicManager.getPirLinkageHelperList(new DataModifyHandler<List<PirLinkageHelper>>() {
			@Override
			public void onResult(List<PirLinkageHelper> value, Exception exception) {
				if (exception == null) {
					mPirLinkageHelpers = value;
					if (mPirLinkageHelpers == null) {
						mPirLinkageHelpers = new ArrayList<PirLinkageHelper>();
					}
				} else {
					throw new RuntimeException(exception);
				}
			}

		});

		// Snapshot of PIR devices taken once, so devices added later are not offered until the
		// screen is reopened.
		mPirList = RoomManager.getInstance(this).getDeviceByType("PIR");

		// 初始化布局
		initView();

		init();

	}

	private void initView() {
		((TextView) findViewById(R.id.title))
				.setText(R.string.magic_pir_linkage);

		mPir = (TextView) findViewById(R.id.select_pir);
		mSwitch = (Switch) findViewById(R.id.openBtn);
		mTVStartTime = (TextView) findViewById(R.id.startTime);
		mTVEndTime = (TextView) findViewById(R.id.endTime);
		mComeSceneTV = (TextView) findViewById(R.id.come_scene_tv);
		mLeaveSceneTV = (TextView) findViewById(R.id.leave_scene_tv);
		mTimerTV = (TextView) findViewById(R.id.timer);
		mIftttTv = (TextView) findViewById(R.id.ifttt_text);
		mLoadingView = findViewById(R.id.loading);

		// Full-width, content-high popup; a background drawable is set here alongside outside
		// touch.
		window = new PopupWindow(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_bg));
		// 动画效果
		window.setAnimationStyle(R.style.popuStyle);
		window.setOutsideTouchable(true);

		// 滚轮适配器
		mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
		mMinAdapter.setItemResource(R.layout.item_wheel);
		mMinAdapter.setItemTextResource(R.id.tempValue);
		mHourAdapter = new NumericWheelAdapter(this, 0, 23);
		mHourAdapter.setItemResource(R.layout.item_wheel);
		mHourAdapter.setItemTextResource(R.id.tempValue);

		// Adapters are created here once and reused each time a picker opens; TimerAdapter builds
		// its 60-entry list in its constructor.
		mPirAdapter = new PirAdapter(this);
		mComeScenedapter = new SceneWheelAdapter(this);
		mLeaveScenedapter = new SceneWheelAdapter(this);
		mTimerAdapter = new TimerAdapter(this);
        mIftttWheelAdapter = new IFTTTWheelAdapter(this);
		// Each row's click goes to onClick, which opens the matching picker.
		findViewById(R.id.select_pir_layout).setOnClickListener(this);
		findViewById(R.id.startTime_layout).setOnClickListener(this);
		findViewById(R.id.endTime_layout).setOnClickListener(this);
		findViewById(R.id.come_scene_layout).setOnClickListener(this);
		findViewById(R.id.leave_scene_layout).setOnClickListener(this);
		findViewById(R.id.set_scene_time).setOnClickListener(this);
	}

	private void init() {
		// Runs only in edit mode; in add mode every label stays empty and the selection fields
		// keep their defaults.
		if (pirLinkageHelper != null) {
			// 编辑状态，传递过来的值 不为空
            findViewById(R.id.select_pir_layout).setClickable(false);

            // Looks the sensor up by id so its current name is shown; if the device no longer
            // exists the label is blank.
            Device pir = RoomManager.getInstance(PirLinkageMagicActivity.this)
					.searchDevice(pirLinkageHelper.getPIRId());
			mPir.setText(pir != null ? pir.getName() : "");
			// Status 1 means enabled; saveToServer writes 1 for on and 2 for off.
			mSwitch.setChecked(pirLinkageHelper.getStatus() == 1 ? true : false);
			mTVStartTime.setText(pirLinkageHelper.getStartTime());
			mTVEndTime.setText(pirLinkageHelper.getEndTime());

			// Finds the sensor's position in mPirList; if it is missing the index stays -1, no
			// server query runs and saving is refused.
			for (int i = 0; i < mPirList.size(); i++) {
				Device p = mPirList.get(i);
				if (p.getId() == pirLinkageHelper.getPIRId()) {
					mSelectedPirIdx = i;
					break;
				}
			}

			mSelectedComeSceneIndex = MagicListFragment.getSceneIndexById(this,
					pirLinkageHelper.getHaveBodySceneId());

			mSelectedLeaveSceneIndex = MagicListFragment.getSceneIndexById(this,
					pirLinkageHelper.getNoBodySceneId());

			// Stored interval is in seconds; e.g. 300 matches 5 minutes at index 4, and a value
			// with no match falls back to index 0 (1 minute).
			mSelectedTimerIndex = mTimerAdapter
					.getSelectNumberIndex(pirLinkageHelper
							.getToNoBodyTimeInterval());

			mComeSceneTV.setText(MagicListFragment.getSceneNameById(this,
					pirLinkageHelper.getHaveBodySceneId()));
			mLeaveSceneTV.setText(MagicListFragment.getSceneNameById(this,
					pirLinkageHelper.getNoBodySceneId()));
			mTimerTV.setText(mTimerAdapter.getItemText(mSelectedTimerIndex));

			// Maps the stored server type and server to a wheel index; when no entry matches, the
			// label shows the raw server string and the negative index blocks saving.
			mSelectIFTTTIndex = mIftttWheelAdapter
					.getCurIndex(pirLinkageHelper.getServerType(),
							pirLinkageHelper.getServer());
			mIftttTv.setText(mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter
					.getItemText(mSelectIFTTTIndex) : pirLinkageHelper
					.getServer());
			// Server sync needs the sensor's address, so it runs only when the sensor was found in
			// mPirList.
			if (mSelectedPirIdx >= 0) {
				loadDeviceDataOnServer();
			}

		}
	}

	/**
	 * Fetches the sensor's stored configs from the selected server and copies the values into the
	 * views, and in edit mode into pirLinkageHelper and the local store; the loading view stays up
	 * until a response or failure hides it.
	 */
	private void loadDeviceDataOnServer(){
        // Skips the query when no server is selected, so the loading view is never shown.
        if (mSelectIFTTTIndex >= 0) {
            mLoadingView.setVisibility(View.VISIBLE);
            // The query takes an array of addresses; here it holds only the selected sensor's
            // address.
            final String[] mac = new String[]{mPirList.get(mSelectedPirIdx).getAddr()};
            int serverType = (mSelectIFTTTIndex != 0) ? 1 : 0;
            // Passes the same type code 7 that saveToServer uses when it writes the config.
            RemoteIFTTTConfigServer.getinstance().queryMagicList(serverType,
                    mIftttWheelAdapter.getServer(mSelectIFTTTIndex),
                    curAccountUserName,
                    mac,
                    7,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, final String content) {
                            // A false "result" shows the server's error and leaves every field as
                            // it was.
                            final JSONObject resp = JSON.parseObject(content);
                            boolean result = resp.getBooleanValue("result");
                            if (!result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SystemUtil.errorReminder(PirLinkageMagicActivity.this, resp);
                                        mLoadingView.setVisibility(View.GONE);
                                    }
                                });
                                return;
                            }
                            JSONArray itemArray = resp.getJSONArray("value");
                            // An empty list keeps the current values and only hides the loading
                            // view.
                            if (itemArray.size() == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoadingView.setVisibility(View.GONE);
                                    }
                                });
                                return;
                            } else {
                                // Every config of every returned device is processed; in add mode
                                // each one updates the views in turn, so the last config processed
                                // is what remains shown.
                                for (int n = 0; n < itemArray.size(); n++) {
                                    JSONObject item = itemArray.getJSONObject(n);
                                    item.getString("deviceAddr");
                                    JSONArray configs = item.getJSONArray("config");
                                    for (int i = 0; i < configs.size(); i++) {
                                        JSONObject jsonConfig = configs.getJSONObject(i);
                                        final int state = jsonConfig.getIntValue("enable");
                                        String time = jsonConfig.getString("time");
                                        // The time range is stored as start and end joined by a
                                        // dash, e.g. "08:00-22:30" splits into "08:00" and
                                        // "22:30".
                                        final String[] startEndTime = time.split("-");
                                        // Stays empty when the config has no timeZone key; a key
                                        // holding null, an empty string or the text "null" is
                                        // replaced by the device's current zone.
                                        String timeZone = "";
                                        if(jsonConfig.containsKey("timeZone")){
                                            timeZone = jsonConfig.getString("timeZone");
                                            if(timeZone == null || timeZone.isEmpty() || timeZone.equals("null")){
                                                timeZone = TimeUtils.getCurTimeZone();
                                            }
                                        }
                                        final int configId = jsonConfig.getIntValue("id");
                                        final String userName = jsonConfig.getString("userName");
                                        // The scene settings arrive as a nested JSON string and
                                        // are parsed a second time; a missing field reads as 0
                                        // through getIntValue.
                                        String strValue = jsonConfig.getString("value");
                                        JSONObject jsonValue = JSON.parseObject(strValue);
                                        final int haveBodySceneId = jsonValue.getIntValue("haveBodySceneId");
                                        final int nobodySceneId = jsonValue.getIntValue("nobodySceneId");
                                        final int toNobodyTimeInterval = jsonValue.getIntValue("toNobodyTimeInterval");

                                        // In edit mode only the config whose id matches the edited
                                        // linkage is used; the others are skipped before touching
                                        // the views.
                                        if (pirLinkageHelper != null) {
                                            if (pirLinkageHelper.getConfigId() != configId)
                                                continue;
                                            // Tracks whether any field differs from the server
                                            // copy, so the local store is written only when
                                            // something changed.
                                            boolean isUpdate = false;
                                            if (!pirLinkageHelper.getEndTime().equals(startEndTime[1])) {
                                                pirLinkageHelper.setEndTime(startEndTime[1]);
                                                isUpdate = true;
                                            }
                                            if (!pirLinkageHelper.getStartTime().equals(startEndTime[0])) {
                                                pirLinkageHelper.setStartTime(startEndTime[0]);
                                                isUpdate = true;
                                            }
                                            if (pirLinkageHelper.getStatus() != state) {
                                                pirLinkageHelper.setStatus(state);
                                                isUpdate = true;
                                            }
                                            if (!timeZone.equals(pirLinkageHelper.getTimeZone())) {
                                                pirLinkageHelper.setTimeZone(timeZone);
                                                isUpdate = true;
                                            }
                                            GLog.i("olife", "-----haveBodySceneId:" + haveBodySceneId);
                                            // Scene ids are taken only when the config was saved
                                            // by this account; otherwise both ids are reset to 0
                                            // and the local copy is always rewritten.
                                            if (curAccountUserName.equalsIgnoreCase(userName)) {
                                                if (haveBodySceneId != pirLinkageHelper.getHaveBodySceneId()) {
                                                    pirLinkageHelper.setHaveBodySceneId(haveBodySceneId);
                                                    isUpdate = true;
                                                }
                                                if (nobodySceneId != pirLinkageHelper.getNoBodySceneId()) {
                                                    pirLinkageHelper.setNoBodySceneId(nobodySceneId);
                                                    isUpdate = true;
                                                }
                                            } else {
                                                pirLinkageHelper.setHaveBodySceneId(0);
                                                pirLinkageHelper.setNoBodySceneId(0);
                                                isUpdate = true;
                                            }
                                            if (toNobodyTimeInterval != pirLinkageHelper.getToNoBodyTimeInterval()) {
                                                pirLinkageHelper.setToNoBodyTimeInterval(toNobodyTimeInterval);
                                                isUpdate = true;
                                            }

                                            if (isUpdate) {
                                                // Local update with no result handler, so a failure
                                                // here is not reported.
                                                mMagicManager.addOrUpdatePirLinkageHelper(pirLinkageHelper, null);
                                            }
                                        }
                                        // View updates are posted through runOnUiThread, and they
                                        // also reset the selection indexes so a later save sends
                                        // what the server holds.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // For a config saved by another account a reminder
                                                // toast is shown and both scene selections are
                                                // cleared, with labels taken from scene id 0.
                                                if (!curAccountUserName.equalsIgnoreCase(userName)) {
                                                    SystemUtil.toast(PirLinkageMagicActivity.this, R.string.lock_config_change_remind, Toast.LENGTH_SHORT);
                                                    mSelectedComeSceneIndex = -1;
                                                    mSelectedLeaveSceneIndex = -1;
                                                    mComeSceneTV.setText(MagicListFragment.getSceneNameById(PirLinkageMagicActivity.this, 0));
                                                    mLeaveSceneTV.setText(MagicListFragment.getSceneNameById(PirLinkageMagicActivity.this, 0));
                                                } else {
                                                    mSelectedComeSceneIndex = MagicListFragment.getSceneIndexById(PirLinkageMagicActivity.this, haveBodySceneId);
                                                    mSelectedLeaveSceneIndex = MagicListFragment.getSceneIndexById(PirLinkageMagicActivity.this, nobodySceneId);
                                                    mComeSceneTV.setText(MagicListFragment.getSceneNameById(PirLinkageMagicActivity.this, haveBodySceneId));
                                                    mLeaveSceneTV.setText(MagicListFragment.getSceneNameById(PirLinkageMagicActivity.this, nobodySceneId));
                                                }

                                                mLoadingView.setVisibility(View.GONE);
                                                // Switch is on only for state 1, matching the 1/2
                                                // encoding used when saving.
                                                mSwitch.setChecked(state == 1);
                                                mTVStartTime.setText(startEndTime[0]);
                                                mTVEndTime.setText(startEndTime[1]);
                                                // Interval seconds are turned back into a wheel
                                                // index, e.g. 600 seconds selects the 10-minute
                                                // entry at index 9.
                                                mSelectedTimerIndex = mTimerAdapter
                                                        .getSelectNumberIndex(toNobodyTimeInterval);
                                                mTimerTV.setText(mTimerAdapter.getItemText(mSelectedTimerIndex));
                                            }
                                        });
                                    }
                                }

                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // The toast is called directly while the view change goes through
                            // runOnUiThread; both end the query without changing any value.
                            SystemUtil.toast(PirLinkageMagicActivity.this,
                                    R.string.query_server_failed,
                                    Toast.LENGTH_SHORT);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
        }
    }
	@Override
	public void onClick(View v) {
		// All listed rows share one handler; the clicked view id chooses which picker
		// showPopupWindow builds.
		switch (v.getId()) {
		case R.id.startTime_layout:
		case R.id.endTime_layout:
        case R.id.ifttt_layout:
		case R.id.select_pir_layout:
		case R.id.come_scene_layout:
		case R.id.leave_scene_layout:
		case R.id.set_scene_time:
			showPopupWindow(v.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the picker for the clicked row inside the shared popup and shows it at the bottom;
	 * save buttons write the chosen value into a selection field and label, and cancel only closes
	 * the popup.
	 */
	private void showPopupWindow(final int clickId) {
		// Only one picker can be open, so any visible one is closed before its content is
		// replaced.
		if (null != window && window.isShowing()) {
			window.dismiss();
		}
		if (clickId == R.id.startTime_layout || clickId == R.id.endTime_layout) {
			// Records whether the time layout is new, so listeners are added only on first show; a
			// later show reuses the same wheels and would otherwise stack duplicate listeners.
			boolean firstShow = mTimeWheel == null;
			if (mTimeWheel == null) {
				mTimeWheel = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.popup_wheel, null);
			}

			window.setContentView(mTimeWheel);

			final WheelView hours = (WheelView) mTimeWheel
					.findViewById(R.id.hour);
			hours.setViewAdapter(mHourAdapter);
			if (firstShow) {
				hours.addScrollingListener(new DefaultWheelScrollListener(
						mHourAdapter));
				hours.addChangingListener(new DefaultWheelChangedListener(
						mHourAdapter));
			}

			final WheelView mins = (WheelView) mTimeWheel.findViewById(R.id.mins);
			mins.setViewAdapter(mMinAdapter);
			if (firstShow) {
				mins.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
				mins.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
			}

			mins.setCyclic(true);

			Button save_btn = (Button) mTimeWheel.findViewById(R.id.save_btn);
			// The save listener is replaced on every show and captures clickId, so the one shared
			// layout writes to the start or the end label depending on the row that opened it.
			save_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int h = hours.getCurrentItem();
					int m = mins.getCurrentItem();
					if (clickId == R.id.startTime_layout) {
						mTVStartTime.setText(TimeUtil.timeConversion(h, m));
					} else {
						mTVEndTime.setText(TimeUtil.timeConversion(h, m));
					}
					window.dismiss();
				}
			});
			Button cancle_btn = (Button) mTimeWheel.findViewById(R.id.cancle_btn);
			cancle_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
			// Picks the wheel's start time; in edit mode it comes from the stored linkage rather
			// than the label, so a time picked but not yet saved is not where the wheel reopens.
			int h = 0;
			int m = 0;
			String time;
			if (clickId == R.id.startTime_layout) {
				if (pirLinkageHelper != null) {
					time = pirLinkageHelper.getStartTime();
				} else {
					time = mTVStartTime.getText().toString();
				}
			} else {
				if (pirLinkageHelper != null) {
					time = pirLinkageHelper.getEndTime();
				} else {
					time = mTVEndTime.getText().toString();
				}
			}

			// With no time yet, the wheel opens at the current time formatted as "HH:mm".
			if (time.equals("")) {
				Date curDate = new Date();
				time = TimeUtil.formatDate(curDate, "HH:mm");
			}
			// "07:45" gives hour 7 and minute 45; text without a colon leaves both at 0.
			String[] times = time.split(":");
			if (times.length > 1) {
				h = Integer.parseInt(times[0]);
				m = Integer.parseInt(times[1]);
			}

			// Both the adapter's current index and the wheel position are set so the highlighted
			// entry matches the shown position.
			mHourAdapter.setCurrentIndex(h);
			mMinAdapter.setCurrentIndex(m);

			hours.setCurrentItem(h);
			mins.setCurrentItem(m);
		} else if (clickId == R.id.select_pir_layout) {
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popup_wheel_sigle, null);
			window.setContentView(view);

			final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
			wheel.setViewAdapter(mPirAdapter);
			wheel.addScrollingListener(new DefaultWheelScrollListener(mPirAdapter));
			wheel.addChangingListener(new DefaultWheelChangedListener(mPirAdapter));
			// With no sensor chosen the wheel starts at the first entry.
			wheel
					.setCurrentItem(mSelectedPirIdx < 0 ? 0 : mSelectedPirIdx);
			mPirAdapter.setCurrentIndex(mSelectedPirIdx < 0 ? 0
					: mSelectedPirIdx);

			Button save_btn = (Button) view.findViewById(R.id.save_btn);
			save_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no PIR devices the save button just closes the popup.
					if (mPirList.size() == 0) {
						window.dismiss();
					} else {
						int idx = wheel.getCurrentItem();
						// 该人体感应器已有联动配置时提示
						Device device = mPirList.get(idx);
						// Rejects a sensor that already has a stored linkage, with a toast, and
						// keeps the earlier selection.
						for (PirLinkageHelper pirLinkage : mPirLinkageHelpers != null ? mPirLinkageHelpers : new ArrayList<PirLinkageHelper>()) {
							if (pirLinkage.getPIRId() == device.getId()) {
								SystemUtil.toast(PirLinkageMagicActivity.this,
										R.string.conf_exist, Toast.LENGTH_SHORT);
								window.dismiss();
								return;
							}
						}
						// Accepting a sensor stores its index, shows its name and loads its config
						// from the selected server.
						mSelectedPirIdx = idx;
						String name = device.getName();
						mPir.setText(name);
						loadDeviceDataOnServer();
						window.dismiss();
					}
				}
			});
			Button cancle_btn = (Button) view.findViewById(R.id.cancle_btn);
			cancle_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		} else if (clickId == R.id.come_scene_layout) {
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popup_wheel_sigle, null);
			window.setContentView(view);

			final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
			// Five rows are visible; the selection starts at the first scene when none is chosen.
			wheel.setVisibleItems(5);// 设置显示行数
			wheel.setViewAdapter(mComeScenedapter);
			wheel
					.setCurrentItem(mSelectedComeSceneIndex < 0 ? 0
							: mSelectedComeSceneIndex);
			mComeScenedapter
					.setCurrentIndex(mSelectedComeSceneIndex < 0 ? 0
							: mSelectedComeSceneIndex);
			wheel.addScrollingListener(new DefaultWheelScrollListener(
					mComeScenedapter));
			wheel.addChangingListener(new DefaultWheelChangedListener(
					mComeScenedapter));

			Button save_btn = (Button) view.findViewById(R.id.save_btn);
			save_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedComeSceneIndex = wheel.getCurrentItem();
					mComeSceneTV.setText(mComeScenedapter
							.getItemText(mSelectedComeSceneIndex));
					window.dismiss();
				}
			});
			// Clear sets the index to -1 and blanks the label so the linkage is saved without a
			// presence scene.
			Button clear_btn = (Button) view.findViewById(R.id.clear_btn);
			clear_btn.setVisibility(View.VISIBLE);
			clear_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedComeSceneIndex = -1;
					mComeSceneTV.setText("");
					window.dismiss();
				}
			});
			Button cancle_btn = (Button) view.findViewById(R.id.cancle_btn);
			// Cancel is relabelled as back in this picker; it still only closes the popup.
			cancle_btn.setText(R.string.back);
			cancle_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		} else if (clickId == R.id.leave_scene_layout) {
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popup_wheel_sigle, null);
			window.setContentView(view);

			final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
			// Same layout as the presence picker, but writes mSelectedLeaveSceneIndex and the
			// absence label.
			wheel.setVisibleItems(5);// 设置显示行数
			wheel.setViewAdapter(mLeaveScenedapter);
			wheel
					.setCurrentItem(mSelectedLeaveSceneIndex < 0 ? 0
							: mSelectedLeaveSceneIndex);
			mLeaveScenedapter.setCurrentIndex(mSelectedLeaveSceneIndex < 0 ? 0
					: mSelectedLeaveSceneIndex);
			wheel.addScrollingListener(new DefaultWheelScrollListener(
					mLeaveScenedapter));
			wheel.addChangingListener(new DefaultWheelChangedListener(
					mLeaveScenedapter));

			Button save_btn = (Button) view.findViewById(R.id.save_btn);
			save_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedLeaveSceneIndex = wheel.getCurrentItem();
					mLeaveSceneTV.setText(mLeaveScenedapter
							.getItemText(mSelectedLeaveSceneIndex));
					window.dismiss();
				}
			});
			// Clear resets the absence scene to -1 and blanks its label.
			Button clear_btn = (Button) view.findViewById(R.id.clear_btn);
			clear_btn.setVisibility(View.VISIBLE);
			clear_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedLeaveSceneIndex = -1;
					mLeaveSceneTV.setText("");
					window.dismiss();
				}
			});
			Button cancle_btn = (Button) view.findViewById(R.id.cancle_btn);
			cancle_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		} else if (clickId == R.id.set_scene_time) {
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popup_wheel_sigle, null);
			window.setContentView(view);

			final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
			wheel.setVisibleItems(5);// 设置显示行数
			// Delay wheel over TimerAdapter's 1–60 minute entries; a negative index opens at 1
			// minute.
			wheel.setViewAdapter(mTimerAdapter);
			wheel.setCurrentItem(mSelectedTimerIndex < 0 ? 0
					: mSelectedTimerIndex);
			mTimerAdapter.setCurrentIndex(mSelectedTimerIndex < 0 ? 0
					: mSelectedTimerIndex);
			wheel
					.addScrollingListener(new DefaultWheelScrollListener(
							mTimerAdapter));
			wheel
					.addChangingListener(new DefaultWheelChangedListener(
							mTimerAdapter));

			Button save_btn = (Button) view.findViewById(R.id.save_btn);
			save_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saving stores only the index; saveToServer converts it to seconds with
					// getSecond.
					mSelectedTimerIndex = wheel.getCurrentItem();
					mTimerTV.setText(mTimerAdapter
							.getItemText(mSelectedTimerIndex));
					window.dismiss();
				}
			});
			Button cancle_btn = (Button) view.findViewById(R.id.cancle_btn);
			cancle_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		} else if (clickId == R.id.ifttt_layout) {
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popup_wheel_sigle, null);
			window.setContentView(view);

			final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
			// Server wheel; opens at entry 0 when the current index is negative.
			wheel.setViewAdapter(mIftttWheelAdapter);
			wheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
			mIftttWheelAdapter
					.setCurrentIndex(mSelectIFTTTIndex < 0 ? 0
							: mSelectIFTTTIndex);
			wheel
					.addScrollingListener(new DefaultWheelScrollListener(
							mIftttWheelAdapter));
			wheel
					.addChangingListener(new DefaultWheelChangedListener(
							mIftttWheelAdapter));

			final Button save_btn = (Button) view.findViewById(R.id.save_btn);
			save_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = wheel.getCurrentItem();
					mIftttTv.setText(mIftttWheelAdapter.getItemText(index));
					// Reloads the sensor's config only when a sensor is chosen and the server
					// actually changed, so re-confirming the same server sends no query.
					boolean changed = index != mSelectIFTTTIndex;
					mSelectIFTTTIndex = index;
					if (mSelectedPirIdx >= 0 && changed) {
						loadDeviceDataOnServer();
					}
					window.dismiss();
				}
			});
			Button cancle_btn = (Button) view.findViewById(R.id.cancle_btn);
			cancle_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		}

		// Every branch ends here, showing the prepared popup at the bottom of the screen's main
		// layout.
		window.showAtLocation((View) findViewById(R.id.constant_temperature_main),
				Gravity.BOTTOM, 0, 0);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Checks in order that a sensor, a start time, an end time and a server are chosen, showing a
	 * toast and stopping at the first one missing.
	 */
	public void onSave(View v) {
		if (mSelectedPirIdx < 0) {
			SystemUtil.toast(this, R.string.pls_select_pir,
					Toast.LENGTH_SHORT);
			return;
		}
		if (mTVStartTime.getText().toString().equals("")) {
			SystemUtil.toast(this, R.string.no_start_time_select,
					Toast.LENGTH_SHORT);
			return;
		}
		if (mTVEndTime.getText().toString().equals("")) {
			SystemUtil.toast(this, R.string.no_end_time_select,
					Toast.LENGTH_SHORT);
			return;
		}

        // A negative index comes from an edit-mode server that matched no wheel entry; the user
        // must pick one before saving.
        if(mSelectIFTTTIndex < 0){
            SystemUtil.toast(this, R.string.select_local_server, Toast.LENGTH_SHORT);
            return ;
        }

		saveToServer();
	}

    /**
     * Copies every choice into pirLinkageHelper, posts it as JSON, then on success sends a switch
     * request and stores it locally before closing.
     */
    public void saveToServer() {
        mLoadingView.setVisibility(View.VISIBLE);
        // A new linkage always starts with config id 1; the id is sent as "id" and matched against
        // server configs when loading.
        if (pirLinkageHelper == null) {
            pirLinkageHelper = new PirLinkageHelper();
            pirLinkageHelper.setConfigId(1);
        }
        // Converts the delay wheel index to seconds, e.g. index 4 gives 5 × 60 = 300.
        int toNoBodyTimeInterval = mTimerAdapter.getSecond(mSelectedTimerIndex);
        pirLinkageHelper.setUserName(curAccountUserName);
        // Status 1 is on and 2 is off, the same values read back from the "enable" field.
        pirLinkageHelper.setStatus(mSwitch.isChecked() ? 1 : 2);
        pirLinkageHelper.setEndTime(mTVEndTime.getText().toString());
        pirLinkageHelper.setName("magic_pir_linkage");
        pirLinkageHelper.setPIRId(mPirList.get(mSelectedPirIdx).getId());
        pirLinkageHelper.setStartTime(mTVStartTime.getText().toString());
        // Each save records the device's current time zone, replacing any zone read from the
        // server.
        pirLinkageHelper.setTimeZone(TimeUtils.getCurTimeZone());
        // Scene indexes from the wheels become scene ids; the index is -1 when a scene was cleared
        // or never chosen.
        pirLinkageHelper.setHaveBodySceneId(MagicListFragment.getSceneIdByIndex(this, mSelectedComeSceneIndex));
        pirLinkageHelper.setNoBodySceneId(MagicListFragment.getSceneIdByIndex(this, mSelectedLeaveSceneIndex));
        pirLinkageHelper.setToNoBodyTimeInterval(toNoBodyTimeInterval);
        // Index 0 is type 0 and every other index is type 1, the same mapping as in
        // loadDeviceDataOnServer.
        int serverType = (mSelectIFTTTIndex != 0) ? 1 : 0;
        pirLinkageHelper.setServerType(serverType);
        pirLinkageHelper.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));

        // Payload fields mirror what loadDeviceDataOnServer reads, e.g. enable 1, time
        // "08:00-22:30" and value holding haveBodySceneId, nobodySceneId and toNobodyTimeInterval
        // 300.
        JSONObject data = new JSONObject();
        data.put("enable", pirLinkageHelper.getStatus());
        data.put("deviceAddr", mPirList.get(mSelectedPirIdx).getAddr());
        data.put("id", pirLinkageHelper.getConfigId());
        data.put("userName", pirLinkageHelper.getUserName());
        data.put("time", pirLinkageHelper.getStartTime() + "-" + pirLinkageHelper.getEndTime());
        data.put("timeZone", pirLinkageHelper.getTimeZone());

        JSONObject json = new JSONObject();
        json.put("haveBodySceneId", pirLinkageHelper.getHaveBodySceneId());
        json.put("nobodySceneId", pirLinkageHelper.getNoBodySceneId());
        json.put("toNobodyTimeInterval", pirLinkageHelper.getToNoBodyTimeInterval());

        // "value" is stored as a nested object; the load path reads it with getString and parses
        // the text again.
        data.put("value", json);

        RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(
                pirLinkageHelper.getServerType(),
                pirLinkageHelper.getServer(),
                curAccountUserName,
                data.toJSONString(),
                7,
                new AsyncHttpResponseHandler() {
                    // A failed post keeps the screen open with the loading view hidden and a
                    // toast, so the user can retry.
                    @Override
                    public void onFailure(Throwable error, String content) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingView.setVisibility(View.GONE);
                                SystemUtil.toast(PirLinkageMagicActivity.this,
                                        R.string.save_to_server_failed,
                                        Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // A false "result" shows the server's error and keeps the screen open;
                        // true continues to the switch request and the local store.
                        final JSONObject jo = JSON.parseObject(content);
                        boolean result = jo.getBooleanValue("result");
                        if (result) {
                            //更新服务器成功
                            if (pirLinkageHelper.getServerType() == 0) {
                                //网关类型把配置下发到设备
                                GatewayStatus gatewayStatus = GatewayManager.getInstance().getLocalGateway();
                                if (gatewayStatus != null) {
                                    Device device = RoomManager.getInstance(PirLinkageMagicActivity.this).searchDevice(gatewayStatus.getMac());
                                    if (device != null && device.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX")) {
                                        RemoteIFTTTConfigServer.getinstance().switchMagic(
                                                1,
                                                gatewayStatus.getMac(),
                                                curAccountUserName,
                                                mPirList.get(mSelectedPirIdx).getAddr(),
                                                7,
                                                2,
                                                null
                                        );
                                    }
                                }
                            } else {
                                // For other server types the switch request uses type 0 and an
                                // empty server.
                                RemoteIFTTTConfigServer.getinstance().switchMagic(
                                        0,
                                        "",
                                        curAccountUserName,
                                        mPirList.get(mSelectedPirIdx).getAddr(),
                                        7,
                                        2,
                                        null
                                );
                            }

                            // The local store runs whether or not the switch request succeeds,
                            // because that request has no handler.
                            mMagicManager.addOrUpdatePirLinkageHelper(pirLinkageHelper, new DataModifyHandler<PirLinkageHelper>() {
                                @Override
                                public void onResult(PirLinkageHelper pirLinkageHelper, Exception exception) {
                                    // A local store error shows a save-failed toast and keeps the
                                    // screen open, even though the server already holds the new
                                    // config.
                                    if (exception != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                SystemUtil.toast(PirLinkageMagicActivity.this, R.string.save_failed, Toast.LENGTH_SHORT);
                                                mLoadingView.setVisibility(View.GONE);
                                            }
                                        });
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mLoadingView.setVisibility(View.GONE);
                                        }
                                    });
                                    // Result 1000 tells the caller a linkage was saved; the
                                    // activity finishes only after the local store succeeds.
                                    setResult(1000);
                                    finish();
                                }
                            });
                        }else {
                            //失败
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SystemUtil.errorReminder(PirLinkageMagicActivity.this, jo);
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Wheel adapter whose count and labels come straight from mPirList, so indexes match
	 * mSelectedPirIdx.
	 */
	private class PirAdapter extends AbstractWheelTextAdapter {
		private Context mCtx;

		protected PirAdapter(Context context) {
			super(context, R.layout.item_wheel);
			setItemTextResource(R.id.tempValue);
			mCtx = context;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return mPirList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			String name = "";
			// An index past the end of the list yields an empty label.
			if (index < mPirList.size()){
				Device device = mPirList.get(index);
				name = device.getName();
			}
			return name;
		}
	}

	/**
	 * Wheel adapter for the absence delay: entries are whole minutes 1 to 60, shown as the number
	 * followed by the minute string, and converted to seconds for storage.
	 */
	private class TimerAdapter extends AbstractWheelTextAdapter {
		private List<Integer> numberList = new ArrayList<Integer>();
		private Context mCtx;

		protected TimerAdapter(Context context) {
			super(context, R.layout.item_wheel);
			initNumberList();
			setItemTextResource(R.id.tempValue);
			mCtx = context;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return numberList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return numberList.get(index).toString() + getString(R.string.min);
		}

		/**
		 * Linear scan comparing each entry times 60 with the given seconds; e.g. 600 gives index
		 * 9, and a value with no match such as 90 gives 0.
		 */
		public int getSelectNumberIndex(int number) {
			int selectIndex = 0;
			for (int i = 0; i < numberList.size(); i++) {
				if (numberList.get(i) * 60 == number) {
					selectIndex = i;
				}
			}
			return selectIndex;
		}

		/**
		 * A negative index is treated as 0, so the smallest result is 60 seconds and the largest
		 * is 3600.
		 */
		public int getSecond(int selectIndex) {
			int i = (selectIndex < 0) ? 0 : selectIndex;
			return numberList.get(i) * 60;
		}

		/**
		 * Fills entries 1 through 60, so the index is one less than the minutes it stands for.
		 */
		private void initNumberList() {
			for (int i = 1; i <= 60; i++) {
				numberList.add(i);
			}
		}
	}

}
