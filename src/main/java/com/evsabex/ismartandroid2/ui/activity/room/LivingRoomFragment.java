/*
 * Shows one room's devices in a pull-to-refresh list and keeps their on/off and online state
 * current while that room is the selected one. Entries are built once from the room's stored
 * devices and kept sorted by their order value. RoomManager callbacks and EventBus events then
 * patch the list. Status comes from the gateway's cached list every 10 seconds; per-device queries
 * fill the gaps, and each pending query is tracked by its sequence number until onSuccess or
 * onFail. Status threads only change fields and hand list redraws to a weak-reference Handler,
 * which holds them back while the list flings or another room is current. One camera per room is
 * driven through a queue that feeds a one-thread executor, and setCurrentRoomMap must be called
 * before onCreate.
 */
package com.evsabex.ismartandroid2.ui.activity.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.OpenDoorMachine;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.listener.RoomManagerListener;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.ixdelor.ismartandroid2.utils.LruCacheManager;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.RoomViewAdapter;
import com.evsabex.ismartandroid2.camera.AbstractCamera;
import com.evsabex.ismartandroid2.camera.CameraCallBackInterface;
import com.evsabex.ismartandroid2.camera.CameraFactory;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.manager.CameraManager;
import com.evsabex.ismartandroid2.manager.CustomManager;
import com.evsabex.ismartandroid2.manager.SmartWallSwitchConfigManager;
import com.evsabex.ismartandroid2.model.CameraModel;
import com.evsabex.ismartandroid2.model.SmartWallSwitchConfigModel;
import com.evsabex.ismartandroid2.ui.activity.CameraFullScreenActivity;
import com.evsabex.ismartandroid2.ui.activity.EnviromentMotionSensorActivity;
import com.evsabex.ismartandroid2.ui.activity.EnvironmentActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellRTActivity;
import com.evsabex.ismartandroid2.ui.fragment.BaseControlFragment;
import com.evsabex.ismartandroid2.ui.settings.CameraRestDidPwdActivity;
import com.evsabex.ismartandroid2.ui.settings.SettingCameraDetialActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenbevan.EllESDK.PublicMethod.Handler_UiThread;
import com.tutk.IOTC.Camera;
import com.tutk.Logger.Glog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 房间列表页
 */
public class LivingRoomFragment extends BaseControlFragment
        implements View.OnClickListener, RoomViewAdapter.DeviceOnClickListener, CameraCallBackInterface, AbsListView.OnScrollListener, DeviceListener<Status>, GatewayManager.GatewayStatusChangedListener, RoomManagerListener {

    /**
     * Last title alpha passed to homeContentFragment from onScroll, kept so an unchanged value is
     * not sent again.
     */
    public float alph = 0;
    public static final int HANDLER_MSG_REFLASH_DEVICE_LIST = 0;
    public static final int HANDLER_MSG_SHOW_PM25 = 2;
    public static final int HANDLER_MSG_SHOW_CAMERA = 3;
    public static final int HANDLER_MSG_SET_PM25_DATA = 4;
    public static final int HANDLER_MSG_STOP_CAMERA = 5;
    public static final int HANDLER_MSG_SHOW_DOORBELL_1 = 6;
    public static final int HANDLER_MSG_SHOW_DOORBELL_2 = 7;
    private static final String TAG = "LivingRoomFragment";
    private static final int SHOW_CAMERA_CONNECTED_INFO = 16;
    private static final int RESET_CAMERA_PARAMS = 2;
    private static final int CAMERA_CONECTED = 17;
    private static final int CAMERA_WRONG_PASSWORD = 18;
    private static final int CAMERA_BUTTON_ENABLE = 19;
    private static final int PLAY_VIDEO = 20;
    private static final int LOAD_WIDGET_DELAY = 500;

    /**
     * Folder holding custom room backgrounds, one file named after the room with a .jpg suffix,
     * read by getRoomBgPath.
     */
    private static String path = Environment.getExternalStorageDirectory().getPath() + "/iSmartAndroid/image/";
    /**
     * Static, so every instance of this fragment shares this one worker thread, and camera
     * operations run one after another across all rooms.
     */
    private static Executor mThreadPool = Executors.newSingleThreadExecutor();
    private final int GOTO_CAMERA_SETTING_ACTIVITY = 16;
    private final static int CHANGE_BG_REQUEST = 101;
    private Room mCurrentRoom;
    private RoomViewAdapter adapter;
    private HomeContentfragment homeContentFragment;
    private PullToRefreshListView deviceList;
    private Handler mHandler;

    private GatewayManager mGatewayManager;

    private SharedPreferences spf;
    private SharedPreferences sp;

    /**
     * True while the list's top item (the camera area) counts as on screen; onScroll clears it at
     * first visible item 2 and sets it again at 1, and PLAY_VIDEO frames are dropped while it is
     * false.
     */
    private boolean firstViewVisiable = true;
    /**
     * CopyOnWriteArrayList because status threads iterate it while RoomManager callbacks insert
     * and remove entries; each iteration works on a snapshot.
     */
    private List<Device> mDeviceList = new CopyOnWriteArrayList<Device>();

    /**
     * Set when the page is entered so the next gateway poll re-queries devices already marked as
     * failed (deviceStatus 2); setDeviceStatusFromGWList clears it after one pass.
     */
    private boolean requery;

    private boolean hasSecurity;

    private ViewGroup root;

    private Timer mTimer;
    private TimerTask mQueryTask;

    private Bitmap bitmap;

    private String strDID = null;
    private String username = null;
    private String password = null;
    private String cameraName = null;

    private boolean CameraStartShowFlag = false;
    public boolean ConmunicationFlag = false;

    /**
     * Last AbsListView scroll state; 2 is SCROLL_STATE_FLING, during which canRefreshData refuses
     * redraws.
     */
    private int deviceListStatus;
    /**
     * True after a pause was queued on deselection, so onFragmentSelected knows to queue a resume
     * instead of reconnecting.
     */
    private boolean pauseCameraShow;
    /**
     * Set when the list data changed but could not be redrawn; flushed by onScrollStateChanged
     * when scrolling stops or by onFragmentSelected.
     */
    private boolean needRefresh;

    private String gatewayMac = null;

    private SmartDevice<Status> pmDevice;
    private Device pmDeviceInfo;
    private Status environmentStatus;

    private AbstractCamera camera;

    /**
     * Devices with an outstanding status query, keyed by the sequence number queryStatus returned;
     * onSuccess and onFail remove them, and the timer task polls the gateway only while this map
     * is empty.
     */
    private Map<Integer, SmartDevice<Status>> deviceCache = new ConcurrentHashMap<Integer, SmartDevice<Status>>();

    /**
     * Pause and resume steps for the camera; the thread started in init moves them one at a time
     * into mThreadPool.
     */
    private BlockingQueue<Runnable> mCameraOperationQueue = new LinkedBlockingQueue<Runnable>();

    private Thread mQueueThread;

    /**
     * Time and view id of the previous device click, used by deviceOnClick to drop repeated taps.
     */
    private long mLastClickTime;
    private int mLastClickView;
    private static final long MIN_CLICK_INTERVAL=200;

    /**
     * Maps a mini doorbell address to the String[] of unread push ids fetched in
     * loadMiniBellUnreadMsg.
     */
    private Map<String, Object> unReadMsgList = new HashMap<String, Object>();

    /**
     * Maps a mini doorbell address to the unread count from the same response; handed to the
     * adapter as a whole.
     */
    private Map<String, Integer> unReadMsgCount = new HashMap<String, Integer>();

    private ArrayList<String> pushId;

    /**
     * Queued on reselection to restart video on channel 0; the 200 ms sleep holds the single
     * executor thread so the next queued camera step starts no sooner.
     */
    private Runnable resumeCamera = new Runnable() {

        @Override
        public void run() {
            camera.startCameraVideo(strDID, 0);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Queued on deselection; it sleeps 200 ms on the executor thread for the same reason as
     * resumeCamera.
     */
    private Runnable pauseCamera = new Runnable() {

        @Override
        public void run() {
            camera.pauseCamera();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
    };

    private iSmartApplication isapp;
    private RoomManager mRoomManager;

    /**
     * Must be called before onCreate, which ends the process when no room has been set.
     */
    public void setCurrentRoomMap(Room room) {
        this.mCurrentRoom = room;
    }

    /**
     * Factory used by the home page; homeContentFragment is needed later to show, hide and fade
     * the title bar.
     */
    public static LivingRoomFragment getInstance(HomeContentfragment homeContentFragment) {
        LivingRoomFragment mLivingRoomPage = new LivingRoomFragment();
        mLivingRoomPage.homeContentFragment = homeContentFragment;
        return mLivingRoomPage;
    }

    /**
     * Application and RoomManager are taken in the constructor because onCreate already needs them
     * before any view exists.
     */
    public LivingRoomFragment() {
        isapp = iSmartApplication.getApp();
        mRoomManager = RoomManager.getInstance(isapp);
    }

    /**
     * Called first in onCreate: prefs, handler and camera must exist before the room is loaded and
     * listeners start to fire.
     */
    private void init() {
        spf = isapp.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        sp = isapp.getSharedPreferences("isAutoClose", Context.MODE_WORLD_READABLE);
        mHandler = new MyHandler(this);
        camera = CameraFactory.getCamera(CameraFactory.CameraType.TOTK);
        camera.setCallBackInterface(this);
        camera.initCameraParams(getActivity());
        // 摄像头操作按顺序在单线程池中执行
        mQueueThread = new Thread() {
            public void run() {
                while (true) {
                    try {
                        // take blocks until a step is queued, so steps run in the order offered;
                        // interrupting this thread in onDestroy makes take throw and ends the
                        // loop.
                        mThreadPool.execute(mCameraOperationQueue.take());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        };
        mQueueThread.start();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.i(TAG, "living room onCreate");
        // Without a room nothing here can work, so the whole process exits instead of showing an
        // empty page.
        if (mCurrentRoom == null) {
            System.exit(0);
        }
        // Order matters: init creates mHandler and the camera, the listener registrations can then
        // call back into them, and gatewayMac must be known before loadCurrentRoomDevice and the
        // adapter build devices.
        init();
        mRoomManager.addRoomManagerListener(this);
        initCameraParams();
        mGatewayManager = GatewayManager.getInstance();
        mGatewayManager.registerGateStatusChangedListner(this);
        GatewayInfo gw = mCurrentRoom.getGateway(isapp);
        if (gw != null) {
            gatewayMac = gw.getDeviceInfo().getAddr();
        }
        // The list is filled here, before onCreateView, so loadView can hand the same list object
        // to the adapter.
        loadCurrentRoomDevice();

        // Registration is what lets onEventMainThread receive Device events; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
    }

    /**
     * Releases the environment sensor, the camera, the poll timer and the queue thread, then
     * unregisters all three listener sources so no callback reaches a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        GLog.i(TAG, "living room onDestroy");
        super.onDestroy();
        if (pmDevice != null) {
            pmDevice.stopStatus();
        }
        if (camera != null) {
            camera.freeCamera(strDID);
        }
        stopQuerey();
        mQueueThread.interrupt();
        mRoomManager.removeRoomManagerListener(this);
        mGatewayManager.unregisterGateStatusChangedListner(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each resume counts as entering the page, so state is re-read every time.
     */
    @Override
    public void onResume() {
        GLog.i(TAG, "onResume");
        super.onResume();
        onFragmentSelected();
    }

    /**
     * The timer is replaced on every call, but the task is only created and scheduled when none
     * exists; stopQuerey must run first to get a fresh schedule.
     */
    private void startQuery() {
        if (mTimer != null) {
            mTimer = null;
        }
        mTimer = new Timer(true);
        if (mQueryTask == null) {
            mQueryTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the timer thread: polls only while this room is current and no
                    // single-device query is pending, and then reads the gateway's cached status
                    // for the room's gateway, or null when none.
                    if (isapp.getCurrentRoom().getId() == mCurrentRoom.getId() && deviceCache.size() == 0) {
                        GatewayInfo gw = mCurrentRoom.getGateway(isapp);
                        String mac = null;
                        if (gw != null) {
                            mac = gw.getDeviceInfo().getAddr();
                        }
                        setDeviceStatusFromGWList(NetworkServiceConnector.getInstance().getGatewayStatus(mac));
                    }
                }
            };
            // First run immediately, then every 10000 ms.
            mTimer.schedule(mQueryTask, 0, 10000);
        }
    }

    /**
     * Cancels both task and timer and drops their references, so the next startQuery builds and
     * schedules a new task.
     */
    private void stopQuerey() {
        if (mQueryTask != null) {
            mQueryTask.cancel();
            mQueryTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Unread doorbell counts are refetched every time the fragment becomes visible.
     */
    public void onStart() {
        GLog.i(TAG, " onStart");
        loadMiniBellUnreadMsg();
        super.onStart();
    }

    /**
     * Called from onResume and by the parent when this room's page is shown; every step is skipped
     * unless this fragment's room is the application's current room.
     */
    public void onFragmentSelected() {
        if (isapp.getCurrentRoom().getId() == mCurrentRoom.getId()) {
            GLog.i(TAG, "onFragmentSelected," + mCurrentRoom.getName());
            //每次切入页面都重新查询状态
            requery = true;
            // Applies list changes that arrived while the page was away or scrolling.
            if (needRefresh) {
                adapter.notifyDataSetChanged();
                needRefresh = false;
            }
            getGWState();
            if (pmDevice != null) {
                GLog.i(TAG, "get pm25 data.");
                pmDevice.startStatus();
            }
            refreshDeviceMapQueryStatus();

            // With the video already shown, only the callback target and animation are restored;
            // the queue is cleared first so a pending pause cannot run after the resume.
            if (CameraStartShowFlag) {
                camera.setCallBackInterface(this);
                adapter.startCameraAnimation();
                if (pauseCameraShow) {
                    mCameraOperationQueue.clear();
                    mCameraOperationQueue.offer(resumeCamera);
                }
                // 0 is View.VISIBLE, so the progress bar shows until the next frame arrives.
                adapter.setCameraProgressBarStatun(0);
            } else {
                // Without live video the camera, environment and doorbell widgets are drawn
                // through MyHandler 500 ms later; the environment one only when the adapter has
                // not loaded it yet.
                delayLoadCameraWidge();
                if (!adapter.hasLoadPM25Widget()) {
                    delayLoadPM25Widge();
                }
                delayLoadDoorBell1Widge();
                delayLoadDoorBell2Widge();
            }
        }
    }

    /**
     * 标记需要重新查询，并开始定时从网关读取设备状态
     */

    private void refreshDeviceMapQueryStatus() {
        requery = true;
        // Polling starts only for the current room and only when it has entries; an empty list
        // skips it.
        if (mCurrentRoom.getId() == isapp.getCurrentRoom().getId() && mDeviceList.size() > 0) {
            startQuery();
        }
    }

    /**
     * Mirror of onFragmentSelected for leaving the page; also called from onPause.
     */
    public void onFragmentDeSelected() {
        if (isapp.getCurrentRoom().getId() == mCurrentRoom.getId()) {
            GLog.i(TAG, "onFragmentDeSelected");
            if (CameraStartShowFlag && camera != null) {
                mCameraOperationQueue.clear();
                mCameraOperationQueue.offer(pauseCamera);
                pauseCameraShow = true;
            }
            if (pmDevice != null) {
                pmDevice.stopStatus();
            }
            stopQuerey();
            clearQuery();
        }
    }

    /**
     * Clears each device's pending query before emptying the map, so the timer's empty-map
     * condition holds when the page is selected again.
     */
    private void clearQuery() {
        Iterator<SmartDevice<Status>> it = deviceCache.values().iterator();
        while (it.hasNext()) {
            SmartDevice<Status> device = it.next();
            device.clearQuery();
        }
        deviceCache.clear();
    }

    /**
     * Debounce example: clicks on the same view at 0, 150 and 300 ms open only the first, because
     * each gap is 150 ms and mLastClickTime moves even on dropped clicks; a different view id
     * passes at once.
     */
    public void deviceOnClick(View v, Device selectDevice) {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        mLastClickTime = currentClickTime;
        if (mLastClickView != v.getId() || elapsedTime > MIN_CLICK_INTERVAL) {
            mLastClickView = v.getId();
            Bundle bundle = new Bundle();
            bundle.putSerializable("deviceinfo", selectDevice);
            bundle.putString("gateway", gatewayMac);

            Intent intent = new Intent();
            intent.putExtras(bundle);
            String rcType = selectDevice.getRctype();
            // A custom remote with no stored customs opens its editor instead of its control page.
            if ("CUSTOM".equals(rcType)) {
                if (CustomManager.getInstance().getCustomByAddress(selectDevice.getId()).size() <= 0) {
                    rcType = "ACTIVITY_CUSTOM_EDIT";
                }
            } else if ("RGBLIGHT_GROUP".equals(rcType) || "YWLIGHT_GROUP".equals(rcType)) {
                // Light groups with no members open the group editor, and isLivingRoom tells that
                // page where it was opened from.
                DeviceGroup dg = (DeviceGroup) selectDevice;
                List<Device> mems = dg.getMembers(isapp);
                if (mems == null || mems.size() <= 0) {
                    rcType = "ACTIVITY_LIGHTGROUP_EDIT";
                    intent.putExtra("isLivingRoom", true);
                }
            } else if ("WallSwitch1".equals(rcType) || "WallSwitch2".equals(rcType) || "WallSwitch3".equals(rcType) || "WallSwitch4".equals(rcType)
                    || "WallSwitch1s".equals(rcType) || "WallSwitch2s".equals(rcType) || "WallSwitch3s".equals(rcType) || "WallSwitch4s".equals(rcType)
                    || "SmartWallSwitch1".equals(rcType) || "SmartWallSwitch2".equals(rcType) || "SmartWallSwitch3".equals(rcType) || "SmartWallSwitch4".equals(rcType)
                    || "SmartWallSwitch1s".equals(rcType) || "SmartWallSwitch2s".equals(rcType) || "SmartWallSwitch3s".equals(rcType) || "SmartWallSwitch4s".equals(rcType)) {
                // Wall switches have no control page; a tap switches the one channel this entry
                // stands for.
                toggleDevice(selectDevice);
                return;
            } else if ("DOORBELL".equals(rcType)) {  //当前rctype是房间列表中门铃的rctype
                // Doorbells open their own pages with the device under the key device, not the
                // deviceinfo bundle built above.
                Intent gotoDoorbell1 = new Intent(getActivity(), DoorBellRTActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("device", selectDevice);
                gotoDoorbell1.putExtras(bundle1);
                startActivity(gotoDoorbell1);
                return;
            } else if ("MINI_DOORBELL".equals(rcType)) {  //当前rctype是房间列表中门铃的rctype
                Intent gotoDoorbell2 = new Intent(getActivity(), DoorBellMiniActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("device", selectDevice);
                // pushId stays null unless unread push ids were loaded for this doorbell's
                // address; the array is copied into an ArrayList so it fits in the bundle.
                pushId = null;
                for (int i = 0; i < unReadMsgList.size(); i++) {
                    if (unReadMsgList.get(selectDevice.getAddr()) != null) {
                        pushId = new ArrayList<String>(Arrays.asList((String[]) unReadMsgList.get(selectDevice.getAddr())));
                    }
                }
                bundle2.putSerializable("pushArray", pushId);
                gotoDoorbell2.putExtras(bundle2);
                startActivity(gotoDoorbell2);
                return;
            } else if ("CAMERA".equals(rcType)) {
                GLog.i(TAG, "callBackConnectionInfo");
                // Connect button is disabled through the handler; callBackConnectionInfo reports
                // the outcome later.
                setCameraButtonEnable(false);
                if (camera != null) {
                    camera.connectCamera(strDID, username, password);
                }
                return;
            }
            GLog.i(TAG, "rctype:" + rcType);
            // Every other type goes to the page ActivityManager maps to its rctype, with
            // deviceinfo and gateway in the extras.
            ActivityManager.gotoActivity(getActivity(), rcType, intent);
        }
    }

    /**
     * Builds a fresh device object each time; its listener is this fragment, so the result arrives
     * in onSuccess or onFail and updates the list.
     */
    private void toggleDevice(Device deviceInfo) {
        SmartDevice<Status> device = (SmartDevice<Status>) DeviceFactory.buildDevice(deviceInfo, gatewayMac);
        device.setListener(this);
        InteractionUtils.vibrator(getActivity());
        // An open entry is turned off on its own channel; a closed one with device type 0x46 is
        // opened with auto close when ISCHECK is set in the isAutoClose prefs, and otherwise
        // turned on normally.
        if (deviceInfo.isOpen) {
            device.turnOff(deviceInfo.switchNum);
        } else if (0x46 == deviceInfo.getDevicetype()) {
            if (sp.getBoolean("ISCHECK", false)) {
                OpenDoorMachine mOpenDoorMachine = (OpenDoorMachine) DeviceFactory.buildDevice(deviceInfo, gatewayMac);
                mOpenDoorMachine.turnOnAutoClose();

            } else {
                device.turnOn(deviceInfo.switchNum);
            }
        } else {
            device.turnOn(deviceInfo.switchNum);
        }
    }

    public void deviceOnLongClick(View v, Device selectDevice) {
        String rcType = selectDevice.getRctype();
        // Only the low byte of the device type is compared with 0x20.
        int mainType = selectDevice.getDevicetype() & 0xFF;
        // Robots, that type, locks, cameras and doorbells ignore long presses; every other entry
        // toggles as on a wall switch tap.
        if ("ROBOT".equals(rcType) || (mainType == 0x20) || ("SMART_LOCK".equals(rcType))
                || ("CAMERA".equals(rcType)) || "MINI_DOORBELL".equals(rcType) || "DOORBELL".equals(rcType)) {

        } else {
            toggleDevice(selectDevice);
        }
    }

    /**
     * Reads the gateway status without blocking the caller and lets the adapter draw it;
     * gatewayMac may be null when the room has no gateway.
     */
    private void getGWState() {
        GatewayStatus gs = NetworkServiceConnector.getInstance().getGatewayStatus(gatewayMac);
        GLog.d(TAG, "获取网关状态" + gatewayMac);
        adapter.setGWState(gs);
    }

    /**
     * Leaving the activity counts as leaving the page, so polling, sensor and camera stop.
     */
    @Override
    public void onPause() {
        GLog.d("", "LivingRoom onPause.");
        super.onPause();
        onFragmentDeSelected();
    }

    @Override
    public void onStop() {
        super.onStop();
        GLog.d("", mCurrentRoom.getName() + " onStop.");
        // A pull refresh left running would show its spinner when the page comes back, so it is
        // ended here.
        if (deviceList.getState() == PullToRefreshBase.State.REFRESHING) {
            deviceList.onRefreshComplete();
        }
    }

    /**
     * Returns the same root view each time, since loadView inflates it only once.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLog.d("", " onCreateView.");
        loadView(inflater);
        return root;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        GLog.d(TAG, " onActivityCreated");
        loadMiniBellUnreadMsg();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The first call builds the list and adapter; later calls keep the existing views and adapter
     * state.
     */
    public void loadView(LayoutInflater inflater) {
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.livingroom_fragment, null);

            deviceList = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_scrollview);
            deviceList.setPullToRefreshOverScrollEnabled(false);

            // Pull-to-refresh overscroll stays off except for the CN, GB and US country codes of
            // the app's locale.
            String local = isapp.getResources().getConfiguration().locale.getCountry();
            if (local.equals("CN") || local.equals("GB") || local.equals("US")) {
                deviceList.setPullToRefreshOverScrollEnabled(true);
            }
            deviceList.setHeaderExtralHight((int) isapp.getResources().getDimension(R.dimen.title_page_indicator_height));
            deviceList.setHeadViewVisible(false);
            // The adapter holds mDeviceList itself, so changes to it show up on the next
            // notifyDataSetChanged.
            adapter = new RoomViewAdapter(isapp, this, this, getRoomBgPath(mCurrentRoom, spf));
            adapter.setCurrentRoomDevices(mDeviceList);
            adapter.setRoom(mCurrentRoom);
            deviceList.setAdapter(adapter);
            deviceList.setOnScrollListener(this);
            // The four existence flags decide which header widgets the adapter draws; checkPMExist
            // also builds pmDevice as a side effect.
            adapter.setIsCameraExist(checkCameraExits());
            adapter.setIsPM25Exist(checkPMExist());
            adapter.setIsDoorBellMini(checkDoorbellMini());
            adapter.setIsDoorBellRT(checkDoorbellRT());
        }
    }

    /**
     * Asks the remote service for unread records of every mini doorbell in the room, one request
     * per device.
     */
    private void loadMiniBellUnreadMsg() {
        final List<Device> deviceList = mCurrentRoom.getDeviceByType(isapp, "MINI_DOORBELL");
        GLog.i(TAG, "loadMiniBellUnreadMsg: deviceListSize:" + deviceList.size());
        if (deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                final int finalI = i;
                RemoteDeviceControlService.getinstance().getZenbeVanUnreadRecordByParameters(isapp.getIsmartuser().getUserName(), SystemUtil.getCid(isapp).getDeviceId(),
                        deviceList.get(i).getAddr(), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, String response) {
                                // Only a true result with a non-empty value object is stored; a
                                // failed request leaves the old entries in place.
                                JSONObject jsonObject = JSONObject.parseObject(response);
                                Boolean result = jsonObject.getBoolean("result");
                                if (result) {
                                    JSONObject jsonValue = jsonObject.getJSONObject("value");
                                    if (jsonValue != null && jsonValue.size() > 0) {
                                        JSONArray jsonArray = jsonValue.getJSONArray("unReadPush");
                                        // The push id array is sized from unReadPush, so that key
                                        // must be present whenever value is non-empty.
                                        String[] pushId = new String[jsonArray.size()];
                                        for (int j = 0; j < jsonArray.size(); j++) {
                                            pushId[j] = jsonArray.getString(j);
                                        }
                                        // finalI fixes which doorbell this response belongs to, as
                                        // the callbacks can arrive in any order.
                                        unReadMsgList.put(deviceList.get(finalI).getAddr(), pushId);
                                        unReadMsgCount.put(deviceList.get(finalI).getAddr(), jsonValue.getIntValue("count"));
                                        // The adapter is changed on the UI thread, since this
                                        // callback's thread is not fixed by this code.
                                        Handler_UiThread.runTask("updateMsg", new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.setUnReadMsgCount(unReadMsgCount);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }, 0);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable e, String response) {
                            }

                        });
            }
        }
    }


    /**
     * These four helpers post a widget draw to MyHandler 500 ms later, keeping the draw off the
     * current call.
     */
    public void delayLoadPM25Widge() {
        mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SHOW_PM25, LOAD_WIDGET_DELAY);
    }

    public void delayLoadCameraWidge() {
        mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SHOW_CAMERA, LOAD_WIDGET_DELAY);
    }

    public void delayLoadDoorBell1Widge() {
        mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SHOW_DOORBELL_1, LOAD_WIDGET_DELAY);
    }

    public void delayLoadDoorBell2Widge() {
        mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SHOW_DOORBELL_2, LOAD_WIDGET_DELAY);
    }

    /**
     * Result is either a file path or a drawable resource id written as a decimal string; the
     * adapter must accept both forms.
     */
    public static String getRoomBgPath(Room room, SharedPreferences sp) {
        // The key is the room name plus _bg; its value only marks that a custom picture was
        // chosen, as the file name comes from the room name.
        String name = sp.getString(room.getName() + "_bg", null);
        String bitmap;
        if (name == null) {
            // Without a custom background the room's own drawable is used, or the default
            // background when the id comes back as 0.
            int rid = SystemUtil.getDrawableId(room.getImg());
            if (rid == 0) {
                bitmap = "" + SystemUtil.getDrawableId("zq_setting_background");
            } else {
                bitmap = "" + rid;
            }
        } else {
            // Example: a room named Hall resolves to the image folder plus Hall.jpg; a deleted
            // file falls back to the default drawable.
            String bitmapTemp = path + room.getName() + ".jpg";
            File file = new File(bitmapTemp);
            if (file.exists()) {
                bitmap = bitmapTemp;
                GLog.v("LZP", "图片存在");
            } else {
                bitmap = "" + SystemUtil.getDrawableId("zq_setting_background");
                GLog.v("LZP", "图片被删除不存在：" + bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Runs on a thread started by onSuccess or onFail; the environment sensor's reply goes to the
     * sensor widget and every other reply to the list entries.
     */
    private void setDeivceState(final Status status, final boolean isOk) {
        String mac = status.getMac();
        // Addresses are compared without case, as on the rest of this page.
        if (pmDeviceInfo != null && pmDeviceInfo.getAddr().equalsIgnoreCase(mac)) {
            if (isOk) {
                environmentStatus = status;
            } else {
                environmentStatus = null;
            }
            setPM25Data();
        } else {
            mapDeviceStatus(status, isOk);
        }

    }

    /**
     * Applies one reply to every entry sharing that address, so all channels of a split wall
     * switch are updated together.
     */
    private void mapDeviceStatus(Status status, boolean isOk) {
        String mac = status.getMac();
        if (mac != null) {
            for (Device device : mDeviceList) {
                if (device.getAddr() != null) {
                    // An address may hold two parts joined by &, and a reply matches either part;
                    // example: a reply from B matches an entry with address A&B.
                    String[] dMac = device.getAddr().split("&");
                    if (mac.equalsIgnoreCase(dMac[0]) || (dMac.length > 1 && mac.equalsIgnoreCase(dMac[1]))) {
                        device.deviceStatus = 0;
                        GLog.i(TAG, "device ison:" + status.isOn(device.switchNum));
                        // On success each entry takes the on state of its own channel; on failure
                        // it is marked 2 and shown as off.
                        if (isOk) {
                            device.isOpen = status.isOn(device.switchNum);
                        } else {
                            device.deviceStatus = 2;
                            device.isOpen = false;
                        }
                    }
                }
            }
            refreshDeviceStatus();
        }

    }

    /**
     * Redraws go through mHandler because this runs on background threads; while fling or another
     * room blocks them, needRefresh postpones the redraw.
     */
    private void refreshDeviceStatus() {
        if (!canRefreshData()) {
        	Glog.I(TAG,"testf,can't refresh,delay");
            needRefresh = true;
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = HANDLER_MSG_REFLASH_DEVICE_LIST;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * False during a fling or when another room, or none, is current.
     */
    private boolean canRefreshData() {
        Room cRoom = isapp.getCurrentRoom();
        return deviceListStatus != 2 && (cRoom != null && mCurrentRoom.getId() == cRoom.getId());
    }


    /**
     * Security is not a stored list row but a synthetic one; orders -999 keeps it ahead of
     * ordinary entries when addDevice sorts.
     */
    private Device createSecurityDevice(String mac) {
        Device model = new Device();
        model.setDevicetype(0xF231);
        model.setAddr(mac);
        model.setOrders(-999);
        model.setRctype("SECURITY");
        model.setName(isapp.getResources().getString(R.string.smart_security));
        if (gatewayMac != null) {
            // Its on state comes from the CONFIG prefs keyed by the upper-case gateway address,
            // and defaults to off.
            model.isOpen = spf.getBoolean(gatewayMac.toUpperCase(Locale.CHINA), false);
        }
        return model;
    }

    /**
     * Only the first ENVIRONMENT device is used; it also sets the adapter's sensor version and
     * builds pmDevice with this fragment as its listener.
     */
    private boolean checkPMExist() {
        boolean PMExist = false;
        List<Device> deviceModelPm = mCurrentRoom.getDeviceByType(isapp,
                "ENVIRONMENT");
        if (deviceModelPm != null && deviceModelPm.size() > 0) {
            pmDeviceInfo = deviceModelPm.get(0);
            adapter.setPM25Ver(pmDeviceInfo.getVer());
            pmDevice = (SmartDevice<Status>) DeviceFactory.buildDevice(pmDeviceInfo, gatewayMac);
            pmDevice.setListener(LivingRoomFragment.this);
            PMExist = true;
        }
        return PMExist;
    }

    /**
     * Called from status threads; the widget sits in the first rows, so updates are skipped when
     * the list has scrolled past them or redraws are blocked.
     */
    private void setPM25Data() {
        GLog.i("xgw", "setPM25Data");
        //只有列表前两项可见时才更新pm数据
        final ListView lv = deviceList.getListView();
        // A skipped update is not retried; the next sensor reply brings new data.
        if (lv.getFirstVisiblePosition() <= 1 && canRefreshData()) {
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SET_PM25_DATA, 500);
        } else {
            GLog.i("xgw", "pm25 not visible skip");
        }

    }

    private boolean checkDoorbellMini() {
        List<Device> deviceList = mCurrentRoom.getDeviceByType(isapp,
                "MINI_DOORBELL");
        return deviceList.size() != 0;
    }

    private boolean checkDoorbellRT() {
        List<Device> deviceList = mCurrentRoom.getDeviceByType(isapp,
                "DOORBELL");
        return deviceList.size() != 0;
    }

    /**
     * One handler for the room header, camera controls, doorbell widgets and sensor widgets the
     * adapter draws.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // With the video running the header tap shows or hides the camera controls; otherwise
            // it opens the background editor, whose result comes back as CHANGE_BG_REQUEST.
            case R.id.room_top_pic:
                if (CameraStartShowFlag) {
                    adapter.changeControlViewStatus();
                } else {
                    // The current background size is passed so the editor can crop to it.
                    Intent it = new Intent(getActivity(), LivingRoomImageResetActivity.class);
                    it.putExtra("width", adapter.getRoomBg().getWidth());
                    it.putExtra("height", adapter.getRoomBg().getHeight());
                    it.putExtra("name", mCurrentRoom.getName());
                    getParentFragment().startActivityForResult(it, CHANGE_BG_REQUEST);
                }
                break;
            // The camera object is shared through the application so the full screen page uses the
            // same connection.
            case R.id.room_camera_full_screen:
                isapp.setCamera(camera);
                Intent gotoFullScreen = new Intent(getActivity(), CameraFullScreenActivity.class);
                gotoFullScreen.putExtra("DID", strDID);
                gotoFullScreen.putExtra("username", username);
                gotoFullScreen.putExtra("password", password);
                startActivity(gotoFullScreen);
                break;
            // Directions sent: 0 up, 1 down, 2 left, 3 right.
            case R.id.camera_control_up:
                camera.setControDirection(0);
                break;
            case R.id.camera_control_right:
                camera.setControDirection(3);
                break;
            case R.id.camera_control_left:
                camera.setControDirection(2);
                break;
            case R.id.camera_control_down:
                camera.setControDirection(1);
                break;
            // Shows the title again before freeCamera, because the title is hidden while video
            // plays.
            case R.id.room_camera_shutdown:
                GLog.v("LZP", "room_camera_shutdown");
                homeContentFragment.setTitleVisiable(true);
                freeCamera();
                break;
            case R.id.room_camera_setting:
                isapp.setCamera(camera);
                // The video is paused before settings open; onActivityResult restarts it for
                // GOTO_CAMERA_SETTING_ACTIVITY.
                camera.pauseCamera();

                Intent gotoIntent = new Intent(getActivity(), SettingCameraDetialActivity.class);
                gotoIntent.putExtra("DID", strDID);
                gotoIntent.putExtra("username", username);
                gotoIntent.putExtra("password", password);
                gotoIntent.putExtra("cameraName", cameraName);
                gotoIntent.putExtra("vendor", 1);
                getParentFragment().startActivityForResult(gotoIntent, GOTO_CAMERA_SETTING_ACTIVITY);
                break;
            case R.id.camera_real_status:
                GLog.i(TAG, "callBackConnectionInfo");
                setCameraButtonEnable(false);
                if (camera != null) {
                    camera.connectCamera(strDID, username, password);
                }
                break;
            case R.id.doorBell_1:  //房间列表门铃路由器款item
                // These widgets are drawn only when checkDoorbellRT or checkDoorbellMini found a
                // device, so the first one is opened.
                Intent gotoDoorbell1 = new Intent(getActivity(), DoorBellRTActivity.class);
                List<Device> deviceList1 = mCurrentRoom.getDeviceByType(isapp,
                        "DOORBELL");
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("device", deviceList1.get(0));
                gotoDoorbell1.putExtras(bundle1);
                startActivity(gotoDoorbell1);
                break;
            case R.id.doorBell_2:  //房间列表门铃无线款item
                Intent gotoDoorbell2 = new Intent(getActivity(), DoorBellMiniActivity.class);
                List<Device> deviceList = mCurrentRoom.getDeviceByType(isapp,
                        "MINI_DOORBELL");
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("device", deviceList.get(0));
                gotoDoorbell2.putExtras(bundle2);
                startActivity(gotoDoorbell2);
                break;
            // All sensor widgets open one detail page with the latest reply, which may be null if
            // none has arrived.
            case R.id.pm_widge:
            case R.id.illumination_widge:
            case R.id.temperature_widge:
            case R.id.humidity_widge:
            case R.id.gas_widge:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("room", mCurrentRoom);
                bundle.putSerializable("environmentData", environmentStatus);
                // ENVSENSER_V2 opens the motion sensor page; SmartRoomSensor_v1 and any other
                // rctype open the plain environment page.
                if("SmartRoomSensor_v1".equals(pmDeviceInfo.getRctype())){
                    intent.setClass(v.getContext(), EnvironmentActivity.class);
                }else if("ENVSENSER_V2".equals(pmDeviceInfo.getRctype())){
                    intent.setClass(v.getContext(), EnviromentMotionSensorActivity.class);
                }else{
                    intent.setClass(v.getContext(), EnvironmentActivity.class);
                }

                bundle.putSerializable("deviceinfo", pmDeviceInfo);
                bundle.putString("gateway", gatewayMac);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Stops video and clears both camera flags, so the next connection must again pass through
     * CAMERA_CONECTED twice.
     */
    public void freeCamera() {
        ConmunicationFlag = false;
        CameraStartShowFlag = false;
        if (camera != null) {
            camera.freeCamera(strDID);
            // Frames already queued would otherwise draw over the reset widget.
            mHandler.removeMessages(PLAY_VIDEO);
            adapter.stopCameraAnimation();
            setCameraButtonEnable(true);

            // The widgets hidden behind the video are drawn again.
            delayLoadPM25Widge();
            delayLoadCameraWidge();
            delayLoadDoorBell1Widge();
            delayLoadDoorBell2Widge();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Results of pages started through the parent fragment; the result code checks do not look at
     * the request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GLog.i(TAG, "onActivityResult");
        // A saved background replaces the cached one in updataImageBg.
        if (requestCode == CHANGE_BG_REQUEST && resultCode == Activity.RESULT_OK) {
            updataImageBg();
        }
        // Result 1 brings a new password and reconnects at once; result 3 only stores it; result 2
        // drops the connection and shows a wrong password tip.
        if (resultCode == 1) {
            password = data.getStringExtra("cameraPwd");
            GLog.i(TAG, "camera username:" + username);
            camera.connectCamera(strDID, username, password);
        }
        if (resultCode == 3) {
            password = data.getStringExtra("cameraPwd");
        }
        if (resultCode == 2) {
            freeCamera();
            adapter.setCameraConnectTip("密码错误");
        }
        // Restarts the video paused when the camera settings page opened.
        if (requestCode == GOTO_CAMERA_SETTING_ACTIVITY && camera != null) {
            camera.startCameraVideo(strDID, 0);
        }
    }

    /**
     * Only acts while this room is current; the cached bitmap for the path is evicted first so the
     * new file is read even though the path did not change.
     */
    public void updataImageBg() {
        GLog.i(TAG, "updataImageBg");
        if (isapp.getCurrentRoom().getId() == mCurrentRoom.getId()) {
            String path = getRoomBgPath(mCurrentRoom, spf);
            LruCacheManager.getInstance(isapp).remove(path);
            adapter.setBgPath(path);
        }
    }

    /**
     * Runs on the timer thread with the gateway's cached status, or null when the room has no
     * gateway or the connector has none.
     */
    private void setDeviceStatusFromGWList(GatewayStatus status) {
        // The listed rctypes have no on/off state in the gateway list and keep what they show.
        for (Device dev : mDeviceList) {
            if ("ROBOT".equals(dev.getRctype()) || "VOICE_BOX".equals(dev.getRctype()) || dev.getRctype().equals("KT") || dev.getRctype().equals("DVD")
                    || dev.getRctype().equals("IPTV") || dev.getRctype().equals("TV") || dev.getRctype().equals("TVBOX") || dev.getRctype().equals("PJT")
                    || dev.getRctype().equals("CELLING_LAMP") || dev.getRctype().equals("SINGLE_CELLING_LAMP") || dev.getRctype().equals("CUSTOM")
                    || dev.getRctype().equals("add") || dev.getRctype().equals("FAN") || dev.getRctype().equals("CURTAIN_ELEC") || dev.getRctype().equals("GATEWAY_LOCK")
                    || dev.getRctype().equals("RGBLIGHT_GROUP") || dev.getRctype().equals("YWLIGHT_GROUP") || dev.getRctype().equals("SMART_LOCK")
                    || dev.getRctype().equals("DOORBELL") || dev.getRctype().equals("MINI_DOORBELL") || dev.getRctype().equals("CAMERA")) {
                continue;
            }
            // A missing or offline gateway marks each remaining entry 2 and off, and queues no
            // per-device queries.
            if (status == null || status.getOnlineStatus() == 0) {
                dev.deviceStatus = 2;
                dev.isOpen = false;
            } else {
                Map<String, GatewayResponse.DeviceIndexStatus> deviceIndexMap = status.getDeviceList();
                GatewayResponse.DeviceIndexStatus deviceIndexStatus = null;
                if (deviceIndexMap != null) {
                    // The gateway list is keyed by the lower-case short form of the address made
                    // by ConvertUtils.
                    String shortMac = ConvertUtils.getShortMac(dev.getAddr()).toLowerCase(Locale.CHINA);
                    deviceIndexStatus = deviceIndexMap.get(shortMac);
                }

                if (deviceIndexStatus != null) {
                    // Bit switchNum of the status is this channel; example: status 5 (binary 101)
                    // makes switchNum 0 and 2 on and switchNum 1 off.
                    dev.isOpen = ((deviceIndexStatus.getStatus() & (1 << dev.switchNum)) >> dev.switchNum) == 1;
                    dev.deviceStatus = 0;
                    continue;
                }
                // Entries missing from the gateway list get their own query unless already failed;
                // requery lets failed ones try once more after the page is entered.
                if (dev.deviceStatus != 2 || requery) {
                    SmartDevice<Status> device = (SmartDevice<Status>) DeviceFactory.buildDevice(dev, gatewayMac);
                    device.setListener(LivingRoomFragment.this);
                    int seq = device.queryStatus();
                    // Registering the sequence stops the timer polling until onSuccess or onFail
                    // removes it; 1 marks the entry as waiting.
                    deviceCache.put(seq, device);
                    dev.deviceStatus = 1;
                }
            }
        }
        // requery is cleared only after the whole list has been walked, so every failed entry gets
        // its retry in one pass.
        refreshDeviceStatus();
        requery = false;
    }

    public boolean checkCameraExits() {
        List<Device> deviceList = mCurrentRoom.getDeviceByType(isapp,
                "CAMERA");
        return deviceList.size() != 0;
    }

    /**
     * Rebuilds the list in place, so the adapter's reference stays valid; it is called only from
     * onCreate.
     */
    public List<Device> loadCurrentRoomDevice() {
        mDeviceList.clear();
        List<Device> sList = mCurrentRoom.getDeviceByType(isapp, "SECURITY");
        // Only the first SECURITY device gives the row its address, however many exist.
        if (sList.size() > 0) {
            Device security = createSecurityDevice(sList.get(0).getAddr());
            mDeviceList.add(security);
            hasSecurity = true;
        }
        // Each type is merged in by order value, not appended, so the final order does not depend
        // on this call order.
        insertDevice(mCurrentRoom.getDeviceByType(isapp, "LIGHT"));
        insertDevice(mCurrentRoom.getDeviceByType(isapp, "CURTAIN"));
        insertDevice(mCurrentRoom.getDeviceByType(isapp, "IR"));
        insertDevice(mCurrentRoom.getDeviceByType(isapp, "ROBOT"));
        insertDevice(mCurrentRoom.getDeviceByType(isapp, "CELLING_LAMP"));
        insertDevice(mCurrentRoom.getDeviceByType(isapp, "SINGLE_CELLING_LAMP"));
        insertDevice(mCurrentRoom.getDeviceByType(isapp, "GATEWAY_PLUG"));
        insertDevice(mCurrentRoom.getDeviceByType(isapp, "GATEWAY_LOCK"));
        insertDevice(mCurrentRoom.getDeviceByType(isapp, "RGBLIGHT_GROUP"));
        insertDevice(mCurrentRoom.getDeviceByType(isapp, "YWLIGHT_GROUP"));
        insertDevice(mCurrentRoom.getDeviceByType(isapp, "SMART_LOCK"));
        insertDevice(mCurrentRoom.getDeviceByType(isapp, "IRMOTE_PLUG"));
        insertDevice(mCurrentRoom.getDeviceByType(isapp, "CAMERA"));
        insertDevice(mCurrentRoom.getDeviceByType(isapp, "DOORBELL"));
        insertDevice(mCurrentRoom.getDeviceByType(isapp, "MINI_DOORBELL"));

        // 添加四路开关
        List<Device> switchs = mCurrentRoom.getDeviceByType(isapp, "SWITCH");
        for (Device swth : switchs) {
            addSwitch(swth);
        }

        // The add row goes last; orders Integer.MAX_VALUE keeps it behind every later insert
        // unless an entry also has that value.
        Device model = new Device();
        model.setRctype("add");
        model.setName(isapp.getResources().getString(R.string.add));
        model.setOrders(Integer.MAX_VALUE);
        mDeviceList.add(model);
        GLog.i(TAG, "device count:" + mDeviceList.size());
        return mDeviceList;
    }

    /**
     * Turns one switch device into one row per channel; any other device is added as it is.
     */
    private void addSwitch(Device swth) {
        if (swth.getRctype().equals("WallSwitch1")
                || swth.getRctype().equals("WallSwitch1s")
                || swth.getRctype().equals("WallSwitch2")
                || swth.getRctype().equals("WallSwitch2s")
                || swth.getRctype().equals("WallSwitch3")
                || swth.getRctype().equals("WallSwitch3s")
                || swth.getRctype().equals("WallSwitch4")
                || swth.getRctype().equals("WallSwitch4s")) {
            // Channel names are joined with &&; example: A&&B&&C becomes three rows with switchNum
            // 0, 1 and 2, sharing the id and address.
            String[] names = swth.getName().split("&&");
            for (int i = 0; i < names.length; i++) {
                Device model = new Device();
                model.setName(names[i]);
                model.setId(swth.getId());
                model.setSystemid(swth.getSystemid());
                model.setVisible(swth.getVisible());
                model.setAddr(swth.getAddr());
                model.setVer(swth.getVer());
                model.setOrders(swth.getOrders());
                model.setDevicetype(swth.getDevicetype());
                model.setRctype(swth.getRctype());
                model.setRoomId(swth.getRoomId());
                // Each row starts as off and status 0 until a gateway poll or reply sets it.
                model.switchNum = i;
                model.isOpen = false;
                model.deviceStatus = 0;
                addDevice(model);
            }
        } else if (swth.getRctype().equals("SmartWallSwitch1")
                || swth.getRctype().equals("SmartWallSwitch1s")
                || swth.getRctype().equals("SmartWallSwitch2")
                || swth.getRctype().equals("SmartWallSwitch2s")
                || swth.getRctype().equals("SmartWallSwitch3")
                || swth.getRctype().equals("SmartWallSwitch3s")
                || swth.getRctype().equals("SmartWallSwitch4")
                || swth.getRctype().equals("SmartWallSwitch4s")) {
            // Smart wall switches take their names from the stored switch config instead of the
            // device name.
            List<SmartWallSwitchConfigModel> models = SmartWallSwitchConfigManager.getInstance().querySmartWallSwitchConfig(swth.getId());
            for (int i = 0; i < models.size(); i++) {
                SmartWallSwitchConfigModel configModel = models.get(i);
                GLog.i(TAG, "getValue:" + configModel.getValue());
                // Only configs with mode 1 become rows, and switchNum is the config's index, so
                // skipped modes leave gaps; example: mode 1 at indexes 0 and 2 gives switchNum 0
                // and 2.
                if (configModel.getConfigMode() == 1) {
                    Device model = new Device();
                    model.setName(configModel.getValue());
                    model.setId(swth.getId());
                    model.setSystemid(swth.getSystemid());
                    model.setVisible(swth.getVisible());
                    model.setAddr(swth.getAddr());
                    model.setVer(swth.getVer());
                    model.setOrders(swth.getOrders());
                    model.setDevicetype(swth.getDevicetype());
                    model.setRctype(swth.getRctype());
                    model.setRoomId(swth.getRoomId());
                    model.switchNum = i;
                    model.isOpen = false;
                    model.deviceStatus = 0;
                    addDevice(model);
                }
            }
        } else {
            // Also reached from didUpdateDevice for devices that are not switches.
            addDevice(swth);
        }
    }


    /**
     * Adds each device in list order through the sorted insert below.
     */
    private void insertDevice(List<Device> devices) {
        for (Device device : devices) {
            addDevice(device);
        }
    }

    /**
     * Inserts after the last entry whose order is not greater, so equal orders keep their arrival
     * order; example: orders 1,3,5 plus 3 gives 1,3,3,5.
     */
    private void addDevice(Device device) {
        if (mDeviceList.size() != 0) {
            // Scanning from the end makes a new largest order cost one check, and the add row
            // usually stops the scan at once.
            for (int i = mDeviceList.size() - 1; i >= 0; i--) {
                Device dev = mDeviceList.get(i);
                if (device.getOrders() >= dev.getOrders()) {
                    mDeviceList.add(i + 1, device);
                    return;
                }
                // Nothing was smaller or equal, so the device goes in front; example: inserting 0
                // into 1,3,5 gives 0,1,3,5.
                if (i == 0) {
                    mDeviceList.add(0, device);
                }
            }
        } else {
            mDeviceList.add(device);
        }
    }

    /**
     * Only the room's first camera is used; its address is the DID, and login name and password
     * come from CameraManager's stored record.
     */
    public void initCameraParams() {
        List<Device> cameraList = mCurrentRoom.getDeviceByType(isapp, "CAMERA");
        // With no stored record the DID changes but the previous credentials stay.
        if (cameraList.size() > 0 && cameraList != null) {
            strDID = cameraList.get(0).getAddr();
            CameraModel model = CameraManager.getInstance().getCameraByCameraID(strDID);
            if (model != null) {
                username = model.getLoginName();
                password = model.getLoginPwd();
                cameraName = cameraList.get(0).getName();
            }
        }
    }

    /**
     * Opened after a wrong password; its result arrives in onActivityResult with
     * RESET_CAMERA_PARAMS as the request code.
     */
    private void showReInputDidPwd() {
        Intent intent = new Intent(getActivity(), CameraRestDidPwdActivity.class);
        intent.putExtra("strDID", strDID);
        getParentFragment().startActivityForResult(intent, RESET_CAMERA_PARAMS);
    }

    /**
     * CAMERA_CONNECTING and CAMERA_INITIALING are progress states that keep the connection. Every
     * other type, including unknown ones, frees the camera and restores the title before returning
     * its text. It must therefore run on the main thread, as the handler does.
     */
    private String getCameraConnectMessage(int type) {
        String text;
        switch (type) {
            case Constant.CAMERA_CONNECTING:
                text = getActivity().getResources().getString(R.string.pppp_status_connecting);
                break;
            case Constant.CAMERA_CONNECTED_FAILED:
                homeContentFragment.setTitleVisiable(true);
                freeCamera();
                text = getActivity().getResources().getString(R.string.pppp_status_connect_failed);
                break;
            case Constant.CAMERA_INITIALING:
                text = getActivity().getResources().getString(R.string.pppp_status_initialing);
                break;
            case Constant.CAMERA_INVALID_ID:
                GLog.v("LZP", "ssssss");
                homeContentFragment.setTitleVisiable(true);
                freeCamera();
                text = getActivity().getResources().getString(R.string.pppp_status_invalid_id);
                break;
            case Constant.CAMERA_NOT_ON_LINE:
                homeContentFragment.setTitleVisiable(true);
                freeCamera();
                text = getActivity().getResources().getString(R.string.device_not_on_line);
                break;
            case Constant.CAMERA_CONNECT_TIMEOUT:
                homeContentFragment.setTitleVisiable(true);
                freeCamera();
                text = getActivity().getResources().getString(R.string.pppp_status_connect_timeout);
                break;
            case Constant.CAMERA_UNKNOW:
                homeContentFragment.setTitleVisiable(true);
                freeCamera();
                text = getActivity().getResources().getString(R.string.pppp_status_unknown);
                break;
            case Constant.CAMERA_DISCONNECTED:
                homeContentFragment.setTitleVisiable(true);
                freeCamera();
                text = getActivity().getResources().getString(R.string.pppp_status_disconnect);
                break;
            case Constant.CAMERA_UNSUPPORT:
                homeContentFragment.setTitleVisiable(true);
                freeCamera();
                text = getActivity().getResources().getString(R.string.pppp_status_unknown);
                break;
            default:
                homeContentFragment.setTitleVisiable(true);
                freeCamera();
                text = isapp.getResources().getString(R.string.pppp_status_unknown);
                break;
        }
        return text;
    }

    /**
     * Goes through the handler so it can be called from the camera's callback thread as well as
     * from clicks.
     */
    public void setCameraButtonEnable(boolean flag) {
        Message msg = mHandler.obtainMessage();
        msg.what = CAMERA_BUTTON_ENABLE;
        Bundle enableMessage = new Bundle();
        enableMessage.putBoolean("message", flag);
        msg.setData(enableMessage);
        mHandler.sendMessage(msg);
    }

    /**
     * Keeps only the newest frame: one not yet drawn by PLAY_VIDEO is replaced, and null frames
     * post nothing.
     */
    public void callBackVideoBitmap(Bitmap newBitmap) {
        if (newBitmap != null) {
            bitmap = newBitmap;
            Message msg = new Message();
            msg.what = PLAY_VIDEO;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Called by the camera with a Constant type; the connect button stays disabled until
     * freeCamera or the handler enables it.
     */
    public void callBackConnectionInfo(int type) {
        Glog.I(TAG, "callBackConnectionInfo:" + type);
        Message msg = mHandler.obtainMessage();
        // Runs on the camera's callback thread, so every result goes through mHandler.
        // CAMERA_CONNECTED and CAMERA_ON_LINE count as connected. Any other type travels in the
        // bundle to getCameraConnectMessage.
        switch (type) {
            case Constant.CAMERA_CONNECTED:
                msg.what = CAMERA_CONECTED;
                break;
            case Constant.CAMERA_ON_LINE:
                msg.what = CAMERA_CONECTED;
                break;
            case Constant.CAMERA_WRONG_PASSWORD:
                msg.what = CAMERA_WRONG_PASSWORD;
                break;
            default:
                msg.what = SHOW_CAMERA_CONNECTED_INFO;
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                msg.setData(bundle);
                break;
        }
        GLog.v("LZP", "type:" + type);
        mHandler.sendMessage(msg);
    }

    public void callBackIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        GLog.v("LZP", "callBackIOCtrlData");
    }

    public void callBackWifiParams(String did, int enable, String ssid,
                                   int channel, int mode, int authtype, int encryp, int keyformat,
                                   int defkey, String key1, String key2, String key3, String key4,
                                   int key1_bits, int key2_bits, int key3_bits, int key4_bits,
                                   String wpa_psk) {

    }

    public void callBackWifiScanResult(String did, String ssid, String mac,
                                       int security, int dbm0, int dbm1, int mode, int channel,
                                       int bEnd, byte[] ssidByte) {

    }

    public void callBackSetSystemParamsResult(String did, int paramType, int result) {

    }

    public void callBackPPPPMsgNotifyData(String did, int type, int param) {

    }

    public void callBackDatetimeParams(String did, int now, int tz, int ntp_enable, String ntp_svr) {

    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Fades the title only while a camera connection exists, using how far the first visible row
     * has scrolled off.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (ConmunicationFlag) {
            View childview = view.getChildAt(0);
            float x = childview.getBottom();
            float y = childview.getHeight();
            if(y!=0){
                // Example: a first row 400 high whose bottom is at 300 gives (400-300)/400 = 0.25;
                // with the row fully shown the alpha is 0.
                float alph = (y - x) / y;
                GLog.v(TAG, "alph:" + alph + " x:" + x + " y:" + y);
                // Equal values are not sent again, since onScroll fires many times per gesture.
                if (this.alph == alph) {
                    GLog.v(TAG, "重复透明度，不设置");
                } else {
                    homeContentFragment.setTitleAlph(alph);
                    this.alph = alph;
                }
            }

        }

        // Item 2 at the top hides the camera row and item 1 shows it; other positions leave the
        // flag as it is.
        if (firstVisibleItem == 2) {
            if (firstViewVisiable) {
                firstViewVisiable = false;
            }
        } else if (firstVisibleItem == 1) {
            if (!firstViewVisiable) {
                firstViewVisiable = true;
            }
        }
    }

    /**
     * Returning to 0, SCROLL_STATE_IDLE, applies a redraw that was held back during the scroll.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        deviceListStatus = scrollState;
        if (scrollState == 0) {
            if (needRefresh) {
                adapter.notifyDataSetChanged();
                needRefresh = false;
            }
        }
    }

    /**
     * Static with a weak reference so queued messages cannot keep a destroyed fragment in memory.
     */
    static class MyHandler extends Handler {

        WeakReference<LivingRoomFragment> mFragment;

        MyHandler(LivingRoomFragment fragment) {
            mFragment = new WeakReference<LivingRoomFragment>(fragment);
        }

        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment is gone or detached are dropped, so no
            // handler branch runs without an activity.
            if (mFragment.get() != null && mFragment.get().getActivity() != null) {
                LivingRoomFragment lf = mFragment.get();
                switch (msg.what) {
                    case HANDLER_MSG_REFLASH_DEVICE_LIST:
                        lf.adapter.notifyDataSetChanged();
                        break;
                    case HANDLER_MSG_SET_PM25_DATA:
                        GLog.i(TAG, "----pmDeviceInfo=" + lf.pmDeviceInfo.getRctype());
                        lf.adapter.setPM25Data(lf.environmentStatus, lf.pmDeviceInfo.getRctype());
                        break;
                    case HANDLER_MSG_SHOW_PM25:
                        lf.adapter.showPM25();
                        break;
                    case HANDLER_MSG_SHOW_CAMERA:
                        lf.adapter.showCamera();
                        break;
                    case HANDLER_MSG_SHOW_DOORBELL_1: //更新房间列表门铃路由器款UI
                        lf.adapter.showDoorbell1();
                        break;
                    case HANDLER_MSG_SHOW_DOORBELL_2: //更新房间列表门铃无线款UI
                        lf.adapter.showDoorbell2();
                        break;
                    case SHOW_CAMERA_CONNECTED_INFO:
                        lf.adapter.setCameraConnectTip(lf.getCameraConnectMessage(msg.getData().getInt("type")));
                        break;
                    // The first connected message only sets ConmunicationFlag; the second starts
                    // the video, animation and title hiding, so showing needs two such callbacks.
                    case CAMERA_CONECTED://P2P连接成功
                        if (lf.ConmunicationFlag) {
                            lf.CameraStartShowFlag = true;
                            lf.adapter.startCameraAnimation();
                            lf.adapter.setConnectCameraButtonDisEnable(true);
                            lf.homeContentFragment.setTitleVisiable(false);
                        } else {
                            lf.ConmunicationFlag = true;
                        }
                        break;
                    // Drops the connection, re-enables the button and asks for new credentials.
                    case CAMERA_WRONG_PASSWORD:
                        lf.homeContentFragment.setTitleVisiable(true);
                        lf.freeCamera();
                        lf.adapter.setConnectCameraButtonDisEnable(true);
                        lf.showReInputDidPwd();
                        break;
                    case CAMERA_BUTTON_ENABLE:
                        Bundle endbleMessage = msg.getData();
                        lf.adapter.setConnectCameraButtonDisEnable(endbleMessage.getBoolean("message"));
                        break;
                    case PLAY_VIDEO:
                        // Frames are drawn only when redraws are allowed, the camera row is
                        // visible and the video has started; otherwise the frame waits in bitmap
                        // for the next PLAY_VIDEO.
                        if (lf.canRefreshData() && lf.firstViewVisiable && lf.CameraStartShowFlag) {
                            GLog.v("LZP", "设置中...");
                            if (lf.bitmap != null && !lf.bitmap.isRecycled()) {
                                lf.adapter.setCameraVideoImage(lf.bitmap);
                                lf.adapter.setCameraProgressBarStatun(View.GONE);
                                // Clearing the field lets callBackVideoBitmap know this frame was
                                // shown.
                                lf.bitmap = null;
                            }
                        } else {
                            GLog.v("LZP", "滚动中...");
                        }
                        break;
                }
            } else {
                GLog.i(TAG, "testf,fragment is null");
            }

        }
    }

    /**
     * The sequence is removed first so the timer can poll again; the list work runs on a new
     * thread to keep the caller's thread free.
     */
    public void onSuccess(Status obj) {
        deviceCache.remove(Integer.valueOf(obj.getSeq()));
        final Status status = obj;
        new Thread() {
            public void run() {
                setDeivceState(status, true);
            }
        }.start();
    }

    /**
     * Same path as onSuccess, but the entries end up marked 2 and off.
     */
    public void onFail(Status obj) {
        deviceCache.remove(Integer.valueOf(obj.getSeq()));
        final Status status = obj;
        new Thread() {
            public void run() {
                setDeivceState(status, false);
            }
        }.start();
    }

    /**
     * Posted to the main thread so the adapter is not touched from the gateway callback and the
     * callback returns at once.
     */
    public void onGatewayStatusChanged(GatewayStatus status, int oldStatus) {
        //投递到主线程处理，不阻塞回调
        mHandler.post(new Runnable() {
            public void run() {
                GLog.i(TAG, "网关状态改变");
                getGWState();
                refreshDeviceMapQueryStatus();
            }
        });
    }

    @Override
    public void didAddRoom(Room room) {

    }

    /**
     * Re-reads the room's gateway address and reports a change without regard to case; example:
     * null to AA is true, aa to AA is false, AA to null is true.
     */
    private boolean setGatewayMac() {
        GatewayInfo gw = mCurrentRoom.getGateway(isapp);
        String old = gatewayMac;
        if (gw != null) {
            gatewayMac = gw.getDeviceInfo().getAddr();
        } else {
            gatewayMac = null;
        }
        return (old == null && gatewayMac != null) || (old != null && !old.equalsIgnoreCase(gatewayMac));
    }

    /**
     * Only a changed gateway matters here: the sensor is pointed at the new one and, while this
     * room is shown, gateway and sensor state are re-read.
     */
    @Override
    public void didUpdateRoom(Room room) {
        if (room.getId() == mCurrentRoom.getId()) {
            GLog.i(TAG, "didUpdateRoom:" + room.getName() + " boxid:" + room.getBoxId() + " current boxId:" + mCurrentRoom.getBoxId());
            boolean change = setGatewayMac();
            if (change) {
                if (pmDevice != null) {
                    pmDevice.setGw(gatewayMac);
                }
                if (isapp.getCurrentRoom().getId() == mCurrentRoom.getId()) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            getGWState();
                            if (pmDevice != null) {
                                pmDevice.queryStatus();
                            }
                        }
                    });
                }
            }
        }

    }

    @Override
    public void didRemoveRoom(Room room) {

    }

    @Override
    public void didAddRoomDevice(Room room, Device device) {
        // Devices of rctype GATEWAY are not listed; others are sorted into widgets or rows by
        // device type.
        if (room != null && room.getId() == mCurrentRoom.getId() && !device.getRctype().equals("GATEWAY")) {
            int deviceType = device.getDevicetype();
            if (deviceType == 0x20) {
                // GATEWAY
            } else if (device.getDevicetype() == 0x30 || device.getDevicetype() == 0x64) { //PM2.5
                pmDeviceInfo = device;
                pmDevice = (SmartDevice<Status>) DeviceFactory.buildDevice(pmDeviceInfo, gatewayMac);
                pmDevice.setListener(LivingRoomFragment.this);
                adapter.setIsPM25Exist(true);
                adapter.setHasLoadPM25Widget(false);
            } else if (deviceType == 0x33 || deviceType == 0xF231) {  //SECURITY
                // hasSecurity keeps a second security device from adding a second row; the row
                // goes straight to index 0.
                if (!hasSecurity) {
                    mDeviceList.add(0, createSecurityDevice(device.getAddr()));
                    hasSecurity = true;
                    needRefresh = true;
                }
            } else if ((deviceType == 0x1C) || (deviceType == 0x1F) || (deviceType == 0x1E)
                    || (deviceType == 0x1B) || (deviceType == 0x1A) || (deviceType == 0x19)) {  //SWITCH
                // Switches go through addSwitch so one device becomes one row per channel.
                addSwitch(device);
                needRefresh = true;
            } else if (deviceType == 0xF730) { // SmartCam
                // The camera's credentials are loaded and its widget drawn later, and it also gets
                // a list row.
                initCameraParams();
                adapter.setIsCameraExist(true);
                delayLoadCameraWidge();
                addDevice(device);
                needRefresh = true;
            } else if (deviceType == 0xF840) { //miniMachine
                adapter.setIsDoorBellMini(true);
                adapter.setHasLoadDoorBellMiniWidget(false);
                addDevice(device);
                needRefresh = true;
            } else if (deviceType == 0xF830) { //doorbellReal
                adapter.setIsDoorBellRT(true);
                adapter.setHasLoadDoorBellRTWidget(false);
                addDevice(device);
                needRefresh = true;
            } else {
                addDevice(device);
                needRefresh = true;
            }

        }
    }

    /**
     * Mirrors didAddRoomDevice; sensor and security branches return early, while camera and
     * doorbell branches also drop the device's rows by address below.
     */
    @Override
    public void didRemoveDevice(Room room, Device device) {
        if (room != null && room.getId() == mCurrentRoom.getId()) {
            int deviceType = device.getDevicetype();
            if (deviceType == 0x20) {
                return;
            } else if (device.getDevicetype() == 0x30 || device.getDevicetype() == 0x64) {
                // pmDevice must have been built by checkPMExist or didAddRoomDevice before a
                // sensor is removed.
                pmDevice.stopStatus();
                pmDeviceInfo = null;
                pmDevice = null;
                adapter.setIsPM25Exist(false);
                adapter.setHasLoadPM25Widget(false);
                return;
            } else if (deviceType == 0x33 || deviceType == 0xF231) {
                // The security row is kept while the room still has another security device.
                if ((mCurrentRoom.getDeviceByType(isapp, "SECURITY")).size() == 0) {
                    Device devToRemove = null;
                    for (Device dev : mDeviceList) {
                        if (dev.getRctype().equals("SECURITY")) {
                            devToRemove = dev;
                            needRefresh = true;
                            hasSecurity = false;
                            break;
                        }
                    }
                    mDeviceList.remove(devToRemove);
                }
                return;
            } else if (deviceType == 0XF730) {
                // The video is stopped on the main thread if it is running, and the connect tip is
                // hidden.
                initCameraParams();
                adapter.setIsCameraExist(false);
                adapter.setHasLoadCameraWidget(false);
                mHandler.post(new Runnable() {
                    public void run() {
                        if (CameraStartShowFlag) {
                            CameraStartShowFlag = false;
                            homeContentFragment.setTitleVisiable(true);
                            freeCamera();
                        }
                        adapter.hideCameraConnectTip();
                    }
                });
            } else if (deviceType == 0xF840) {   //miniMachine
                adapter.setIsDoorBellMini(false);
                adapter.setHasLoadDoorBellMiniWidget(false);
            } else if (deviceType == 0xF830) { //doorbellReal
                adapter.setIsDoorBellRT(false);
                adapter.setHasLoadDoorBellRTWidget(false);
            }
            // Removes every row with this address without regard to case, which covers all
            // channels of a split switch; the add row has no address and never matches.
            String mac = device.getAddr();
            List<Device> delList = new ArrayList<Device>();
            Iterator<Device> it = mDeviceList.iterator();
            while (it.hasNext()) {
                Device device2 = it.next();
                String mac2 = device2.getAddr();
                if (mac.equalsIgnoreCase(mac2)) {
                    delList.add(device2);
                    needRefresh = true;
                }
            }
            mDeviceList.removeAll(delList);
        }
    }

    /**
     * Switch rows share the device id, so every row of the updated device is found; names are
     * re-split and a changed order re-inserts all its rows.
     */
    @Override
    public void didUpdateDevice(Room room, Device device) {
        GLog.i(TAG, "   didUpdateDevice device:" + device.getDevicetype()
                + "  ver:" + device.getVer());
        if (room != null && room.getId() == mCurrentRoom.getId()) {
            List<Device> found = new ArrayList<Device>();
            boolean updateOrder = false;
            for (Device dev : mDeviceList) {
                if (dev.getId() == device.getId()) {
                    // Smart wall switch rows are always rebuilt, because their names come from the
                    // stored config, not from the device name.
                    if (dev.getRctype().equals("SmartWallSwitch1")
                            || dev.getRctype().equals("SmartWallSwitch1s")
                            || dev.getRctype().equals("SmartWallSwitch2")
                            || dev.getRctype().equals("SmartWallSwitch2s")
                            || dev.getRctype().equals("SmartWallSwitch3")
                            || dev.getRctype().equals("SmartWallSwitch3s")
                            || dev.getRctype().equals("SmartWallSwitch4")
                            || dev.getRctype().equals("SmartWallSwitch4s")) {
                        found.add(dev);
                        updateOrder = true;
                    } else {
                        // Each row takes the name at its own channel index; example: an update
                        // named X&&Y renames the switchNum 1 row to Y.
                        String[] names = device.getName().split("&&");
                        dev.setName(names[dev.switchNum]);
                        dev.setRctype(device.getRctype());
                        found.add(dev);
                        // A new order cannot be applied in place since the list is kept sorted, so
                        // the rows are removed and added again.
                        if (dev.getOrders() != device.getOrders()) {
                            updateOrder = true;
                        }
                        dev.setRctype(device.getRctype());
                    }


                    needRefresh = true;
                }
            }
            // Re-adding through addSwitch builds fresh rows that start off and status 0 until the
            // next poll.
            if (updateOrder) {
                mDeviceList.removeAll(found);
                addSwitch(device);
            }
        }
    }

    /**
     * EventBus calls this on the main thread for posted Device events; only smart wall switches
     * are handled, to rebuild their rows from new config.
     */
    public void onEventMainThread(Device swth) {
        if (swth != null) {
            GLog.i(TAG, "-----recieve------" + swth.getDevicetype());
            if (swth.getRctype().equals("SmartWallSwitch1")
                    || swth.getRctype().equals("SmartWallSwitch1s")
                    || swth.getRctype().equals("SmartWallSwitch2")
                    || swth.getRctype().equals("SmartWallSwitch2s")
                    || swth.getRctype().equals("SmartWallSwitch3")
                    || swth.getRctype().equals("SmartWallSwitch3s")
                    || swth.getRctype().equals("SmartWallSwitch4")
                    || swth.getRctype().equals("SmartWallSwitch4s")) {
                // The room is looked up from the device's room id; didUpdateDevice ignores it
                // unless it is this fragment's room.
                Room room = RoomManager.getInstance(getActivity()).getRoomById(swth.getRoomId());
                didUpdateDevice(room, swth);
            }
        }

    }
}
