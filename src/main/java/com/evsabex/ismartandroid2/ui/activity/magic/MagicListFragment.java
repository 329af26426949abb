package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.listener.RoomManagerListener;
import com.ixdelor.ismartandroid2.listener.SceneManagerListener;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.model.ConstantHumidity;
import com.ixdelor.ismartandroid2.model.ConstantTemperature;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;
import com.ixdelor.ismartandroid2.model.LocationScene;
import com.ixdelor.ismartandroid2.model.LocationSceneConfig;
import com.ixdelor.ismartandroid2.model.NightHelper;
import com.ixdelor.ismartandroid2.model.PirLinkageHelper;
import com.ixdelor.ismartandroid2.model.Reminder;
import com.ixdelor.ismartandroid2.model.ReminderItem;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.model.SceneTimer;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.interaction.EnvironmentlinkageHelperUtil;
import com.evsabex.ismartandroid2.interaction.SmartLockLinkageMagicControl;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.model.SmartLockLinkageVo;
import com.evsabex.ismartandroid2.ui.widge.ConfirmWaitDialog;
import com.evsabex.ismartandroid2.ui.widge.MenuHorizontalScrollView;
import com.evsabex.ismartandroid2.ui.widge.StatusButton;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Besides handling header clicks, the fragment is itself the scene and room listener registered in
 * onActivityCreated and removed in onDestroy, and the listener of the lock linkage control, which
 * reports database and server results for lock entries through the three lock callbacks near the
 * end of the class.
 */
public class MagicListFragment extends Fragment implements View.OnClickListener, SceneManagerListener, RoomManagerListener, SmartLockLinkageMagicControl.QueryMagicListListener {
    /**
     * Result codes an add or edit screen returns; onActivityResult reloads every kind when either
     * comes back, whatever request code started that screen, so a new screen only has to return
     * one of these to refresh the list.
     */
    public static final int RESULT_ADD = 1000;
    public static final int RESULT_UPDATE = 1001;

    /**
     * Request codes for editing an existing entry, passed by ItemClickListener together with the
     * model in the intent; onActivityResult does not look at the request code, only at the result
     * code.
     */
    public static final int REQUEST_TEMPERATURE = 1;
    public static final int REQUEST_HUMIDITY = 2;
    public static final int REQUEST_TIMER = 3;
    public static final int REQUEST_NIGHT = 4;
    public static final int REQUEST_NOTIFICATION = 5;
    public static final int REQUEST_LOCATION = 6;
    public static final int REQUEST_LOCK_OPEN = 7;
    public static final int REQUEST_LOCK_SAFITY = 8;
    public static final int REQUEST_PIR_LINKAGE = 9;
    public static final int REQUEST_ENVIRONMENT_LINKAGE = 10;

    /**
     * Request codes in the add range; onClick passes the literal values 101, 103, 105 and 106,
     * which equal the temperature, timer, notification and location constants here, and 0 for
     * every other header button.
     */
    public static final int REQUEST_ADVANCE = 100;
    public static final int REQUEST_ADD_TEMPERATURE = 101;
    public static final int REQUEST_ADD_HUMIDITY = 102;
    public static final int REQUEST_ADD_TIMER = 103;
    public static final int REQUEST_ADD_NIGHT = 104;
    public static final int REQUEST_ADD_NOTIFICATION = 105;
    public static final int REQUEST_ADD_LOCATION = 106;
    public static final int REQUEST_ADD_LOCK_OPEN = 107;
    public static final int REQUEST_ADD_LOCK_SAFITY = 108;
    public static final int REQUEST_ADD_ADVANCE = 201;

    private static final String TAG = MagicListFragment.class.getSimpleName();

    /**
     * Created in onViewCreated; every refresh goes through its setData, which copies mMagicList
     * into the adapter's own list.
     */
    private MagicAdapter mAdapter;
    /**
     * Screen width in pixels, stored by the MagicAdapter constructor; getView makes each row's
     * content this wide and the delete dialog receives it as its width, so both depend on the
     * adapter having been built first.
     */
    private int mScreenWidth;
    /**
     * Header view holding the add buttons; inflated in onCreateView, wired in onViewCreated and
     * returned unchanged by the adapter as row 0.
     */
    private View mMagicHead;
    private PullToRefreshListView mListView;

    /**
     * Set by every loadData; the first server query failure afterwards clears it and shows one
     * toast, so when several queries of one load fail the user sees a single message instead of
     * one per query.
     */
    private boolean mWaitingRefreshResult;

    // Serializes handling of lock linkage query results
    private final byte[] lock = new byte[1];


    /**
     * Obtained in onActivityCreated before the first loadData, which needs it for every local
     * query except the lock linkage one.
     */
    private MagicManager mMagicManager;

    /**
     * Master list of every entry shown, of all kinds, filled piece by piece as each kind's query
     * answers. As a CopyOnWriteArrayList its iterators walk a snapshot, which lets removeData,
     * didRemoveRoom and didRemoveScene remove entries inside a for-each loop without a
     * ConcurrentModificationException. Its indexes equal adapter positions minus one once setData
     * has copied it.
     */
    private List<BaseModel> mMagicList = new CopyOnWriteArrayList<>();

    /**
     * Login name read from the CONFIG preferences, empty when absent; it is sent with every server
     * query, switch and delete call, and compared with the userName of PIR and environment configs
     * to decide whether their scene ids are kept.
     */
    private String curAccountUserName;

    /**
     * Scene timers from the last database load plus any created from server data;
     * SceneTimerHttpHandler re-adds this whole list through addData after creating a timer, so it
     * must hold every timer that should stay visible.
     */
    private List<SceneTimer> mSceneTimerList = new CopyOnWriteArrayList<>();


    /**
     * Loads lock linkage entries from the database and the server and reports back through this
     * fragment as its listener; it is created before the first loadData, which calls it.
     */
    private SmartLockLinkageMagicControl smartLockLinkageMagicControl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloads every kind when the scene-change broadcast arrives; registered in onActivityCreated
     * with the same action string and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.ixdelor.ui.scenechange")) {
                loadData();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The manager and the lock control must exist before loadData below, which calls both;
        // reversing the order would make the first load fail on a null field.
        mMagicManager = MagicManager.getInstance(getActivity());

        smartLockLinkageMagicControl = new SmartLockLinkageMagicControl(getActivity());

        // Lock results come back through lockLinkageMagicResultFormHttp and the two FormDB
        // callbacks of this fragment; onDestroy sets the listener back to null.
        smartLockLinkageMagicControl.setLockLinkageListener(this);

        // Each registration here has its matching removal in onDestroy, so any new listener added
        // here needs one there too.
        SceneManager.getInstance(getActivity()).addSceneManagerListener(this);
        RoomManager.getInstance(getActivity()).addRoomManagerListener(this);

        loadData();
        // The receiver is registered after the first load, so only broadcasts sent from now on
        // trigger further reloads.
        getActivity().registerReceiver(receiver, new IntentFilter("com.ixdelor.ui.scenechange"));

        curAccountUserName = getActivity().getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("login_name", "");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts every local query at once; each result arrives in its own handler, which replaces
     * only its own kind in mMagicList, so kinds may arrive in any order and the list grows kind by
     * kind. It is called on start, on pull-to-refresh, on scene broadcasts, on device changes and
     * after add or edit screens report a change.
     */
    private void loadData() {

        // Re-armed here so that the first server failure of this load shows its toast again, even
        // if an earlier load already cleared the flag.
        mWaitingRefreshResult = true;

        mMagicManager.getConstantTemperatureList(constantTemperatureHandler);

        mMagicManager.getConstantHumidityList(constantHumidityHandler);

        mMagicManager.getSceneTimerList(sceneTimerHandler);

        mMagicManager.getNightHelperList(nightHandler);

        mMagicManager.getReminderList(reminderDataHandler);

        mMagicManager.getLocationSceneList(locationSceneHandler);//先从本地加载位置智能

        // Lock linkage entries go through the lock control rather than the manager; their result
        // comes back in getlockLinkageHelperListResultFormDB, which also starts the lock server
        // queries.
        smartLockLinkageMagicControl.queryLockLinkageMagicHelperListFormDB();

        mMagicManager.getPirLinkageHelperList(pirLinkageHandler);

        mMagicManager.getEnvironmentLinkageList(environmentLinkageHandler);

    }

    /**
     * Undoes the registrations of onActivityCreated: the lock listener is cleared and the scene
     * and room listeners and the broadcast receiver are removed, so later callbacks and broadcasts
     * no longer reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        smartLockLinkageMagicControl.setLockLinkageListener(null);
        SceneManager.getInstance(getActivity()).removeSceneManagerListener(this);
        RoomManager.getInstance(getActivity()).removeRoomManagerListener(this);
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Hides the whole root view whenever the fragment's menu is hidden and shows it again when the
     * menu becomes visible; before onCreateView there is no view, so only the flag is passed on.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {

        super.setMenuVisibility(menuVisible);
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent so the adapter can return it directly as a list row;
        // onViewCreated sets its button widths and click listener.
        mMagicHead = inflater.inflate(R.layout.widget_magic_head, null);
        return inflater.inflate(R.layout.fragment_magic_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The shared title bar is reused: back and edit buttons are made invisible, which keeps
        // their space in the layout, and only the title text is set.
        View head = view.findViewById(R.id.rel_title);
        head.findViewById(R.id.backBtn).setVisibility(View.INVISIBLE);
        head.findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        ((TextView) head.findViewById(R.id.title)).setText(R.string.magic_stick);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Every header button gets a quarter of the screen width, so on a screen 1080 pixels wide
        // each button is 270 pixels wide and four fit across; the header's nine buttons share
        // these same params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(metrics.widthPixels / 4, LinearLayout.LayoutParams.MATCH_PARENT);
        StatusButton notification = (StatusButton) mMagicHead.findViewById(R.id.magic_notification);
        notification.setOnClickListener(this);
        notification.setLayoutParams(params);
        StatusButton loc = (StatusButton) mMagicHead.findViewById(R.id.magic_loc);
        loc.setOnClickListener(this);
        loc.setLayoutParams(params);
        StatusButton temp = (StatusButton) mMagicHead.findViewById(R.id.magic_temperature);
        temp.setOnClickListener(this);
        temp.setLayoutParams(params);
        StatusButton timer = (StatusButton) mMagicHead.findViewById(R.id.magic_scene_timer);
        timer.setOnClickListener(this);
        timer.setLayoutParams(params);
        StatusButton night = (StatusButton) mMagicHead.findViewById(R.id.magic_night_helper);
        night.setOnClickListener(this);
        night.setLayoutParams(params);
        StatusButton humidity = (StatusButton) mMagicHead.findViewById(R.id.magic_humidity);
        humidity.setOnClickListener(this);
        humidity.setLayoutParams(params);

        StatusButton lockAction = (StatusButton) mMagicHead.findViewById(R.id.magic_lock_action);
        lockAction.setOnClickListener(this);
        lockAction.setLayoutParams(params);

        StatusButton pirLinkage = (StatusButton) mMagicHead.findViewById(R.id.magic_pir_linkage);
        pirLinkage.setOnClickListener(this);
        pirLinkage.setLayoutParams(params);

        StatusButton environmentLinkage = (StatusButton) mMagicHead.findViewById(R.id.magic_environment_helper);
        environmentLinkage.setOnClickListener(this);
        environmentLinkage.setLayoutParams(params);

        // The adapter is built here, after mMagicHead exists, because it returns that header for
        // row 0 and its constructor fills mScreenWidth.
        mListView = (PullToRefreshListView) view.findViewById(R.id.magic_list);
        mAdapter = new MagicAdapter();

        mListView.setAdapter(mAdapter);

        mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label2));
        mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_release_label2));
        mListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.refreshing));
        // A pull reloads all data and, separately, starts FinishRefresh, which ends the spinner
        // after one second whether or not the queries have answered by then.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
                new FinishRefresh().execute();
            }
        });
    }

    /**
     * Opens the shared add screen for any header button; the clicked view id travels in the intent
     * under "id", and only four buttons get a non-zero request code, every other button starting
     * the screen with 0.
     */
    @Override
    public void onClick(final View view) {
        Intent it = new Intent();
        int request = 0;
        switch (view.getId()) {
            case R.id.magic_temperature:
                request = 101;
                break;
            case R.id.magic_scene_timer:
                request = 103;
                break;
            case R.id.magic_notification:
                request = 105;
                break;
            case R.id.magic_loc:
                request = 106;
                break;
            default:
                break;

        }
        it.putExtra("id", view.getId());
        ActivityManager.gotoActivityForResult(this, "ACTIVITY_ADD_MAGIC", it, request);
    }

    @Override
    public void didAddRoom(Room room) {

    }

    @Override
    public void didUpdateRoom(Room room) {

    }

    /**
     * Removes temperature and humidity entries bound to the removed room from mMagicList only,
     * without deleting them from the database, and refreshes the adapter only when at least one
     * entry was removed.
     */
    @Override
    public void didRemoveRoom(Room room) {

        boolean isUpdate = false;

        for (BaseModel baseModel : mMagicList) {

            if (baseModel instanceof ConstantTemperature) {

                if (((ConstantTemperature) baseModel).getRoomId() == room.getId()) {
                    mMagicList.remove(baseModel);
                    isUpdate = true;
                }
            } else if (baseModel instanceof ConstantHumidity) {

                if (((ConstantHumidity) baseModel).getRoomId() == room.getId()) {
                    mMagicList.remove(baseModel);
                    isUpdate = true;
                }
            }
        }


        if (isUpdate) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setData(mMagicList);
                }
            });
        }
    }

    @Override
    public void didAddRoomDevice(Room room, Device device) {

    }

    /**
     * Any non-null removed device reloads every kind, since rows show device names and the queries
     * depend on device addresses; the room argument is not used.
     */
    @Override
    public void didRemoveDevice(Room room, Device device) {

        if (device != null) {

            loadData();
        }
    }

    /**
     * Same full reload as for a removed device, so a renamed device shows its new name in the
     * rows.
     */
    @Override
    public void didUpdateDevice(Room room, Device device) {

        if (device != null) {

            loadData();
        }
    }


    /**
     * Returns the first ENVIRONMENT device of the linkage's room, or null when the room is unknown
     * or holds no such device; rows, deletion and switching of environment linkages all use this
     * one device's address.
     */
    private Device getDeviceByRoomId(EnvironmentLinkage en) {
        Device device = null;
        Room room = RoomManager.getInstance(getActivity()).getRoomById(en.getRoomId());
        if (room != null) {
            List<Device> l1 = room.getDeviceByType(getActivity(), "ENVIRONMENT");
            if (l1.size() > 0) {
                device = l1.get(0);
            }
        }
        return device;
    }

    /**
     * Returns "" when no scene has that id; "ixdelor_" names are resolved to display text.
     */
    public static String getSceneNameById(Context context, int sceneId) {
        String sceneName = "";
        Scene scene = SceneManager.getInstance(context).getSceneById(sceneId);
        if (scene != null) {
            sceneName = scene.getName();
            if (sceneName.startsWith("ixdelor_")) {
                sceneName = SystemUtil.getStringByName(context, sceneName);
            }
        }
        return sceneName;
    }

    /**
     * Position of the scene in SceneManager's list, or -1 when no scene has that id; the scan runs
     * to the end, so a repeated id yields its last position. With scene ids [4, 7, 9], id 7 gives
     * 1 and id 5 gives -1.
     */
    public static int getSceneIndexById(Context context, int sceneId) {
        int sceneIndex = -1;
        List<Scene> mSceneList = SceneManager.getInstance(context).getScenes();
        for (int i = 0; i < mSceneList.size(); i++) {
            Scene scene = mSceneList.get(i);
            if (scene.getId() == sceneId) {
                sceneIndex = i;
            }
        }
        return sceneIndex;
    }

    /**
     * A negative index, such as the -1 that getSceneIndexById returns for an unknown scene, gives
     * 0 without reading the scene list.
     */
    public static int getSceneIdByIndex(Context context, int sceneIndex) {
        int sceneId = 0;
        if (sceneIndex >= 0) {
            List<Scene> mSceneList = SceneManager.getInstance(context).getScenes();
            for (int i = 0; i < mSceneList.size(); i++) {
                Scene scene = mSceneList.get(sceneIndex);
                sceneId = scene.getId();
            }
        }
        return sceneId;
    }


    /**
     * Shows mMagicHead as row 0 and one swipeable row per entry of its own list copy, row n
     * showing entry n-1; it also acts as the scroll listener of every row so that only one row's
     * delete menu is open at a time.
     */
    private class MagicAdapter extends BaseAdapter implements MenuHorizontalScrollView.MenuHorizontalScrollViewListener {


        /**
         * Row whose menu was shown last; onShowMenu hides it when a different row opens its menu,
         * and leaves it alone when the same row reports again.
         */
        private MenuHorizontalScrollView preScrollView;
        private LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /**
         * The adapter's own copy, changed only by setData; getView reads this list, while the
         * switch, delete and click listeners read the fragment's list using the same index.
         */
        private List<BaseModel> mMagicList;

        @Override
        public void onShowMenu(MenuHorizontalScrollView view) {
            if (preScrollView != null && preScrollView != view) {
                preScrollView.hideMenu();
            }
            preScrollView = view;
        }

        /**
         * Also stores the screen width in the fragment's mScreenWidth, which getView and the
         * delete dialog read later, so the adapter must be constructed before either runs.
         */
        public MagicAdapter() {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
            mMagicList = new ArrayList<>();

        }

        /**
         * Copies the given list in order, so row positions match its indexes; a null list changes
         * nothing. Callers post it through runOnUIThread because the ListView expects adapter
         * changes and notifyDataSetChanged on the main thread.
         */
        public void setData(List<BaseModel> mMagicList) {
            if (mMagicList != null) {
                this.mMagicList.clear();
                this.mMagicList.addAll(mMagicList);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {

            // One extra row for the header at position 0, so an empty list still shows the header
            // with its add buttons.
            return mMagicList.size() + 1;
        }

        @Override
        public Object getItem(int p) {

            // Rows are not looked up through getItem or getItemId; the listeners read the position
            // stored in each view's tag instead.
            return null;
        }

        @Override
        public long getItemId(int p) {
            return 0;
        }

        /**
         * Two view types keep the header apart from recycled rows: the ListView never passes a row
         * view as convertView for position 0, and the header is never offered for reuse as an
         * entry row.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup p) {

            View view;

            if (getItemViewType(pos) == 0) {

                // The header is returned as is and convertView is ignored for it.
                view = mMagicHead;
            } else {

                // List index of the entry, one less than the row position: row 1 shows entry 0 and
                // row 5 shows entry 4.
                int position = pos - 1;
                Holder holder;

                // Views, listeners and the content width are set up only when a new row is
                // inflated; a recycled row keeps them and only gets new tags and text below.
                if (convertView == null) {

                    convertView = mInflater.inflate(R.layout.magic_row, null);
                    holder = new Holder();
                    holder.container = (MenuHorizontalScrollView) convertView.findViewById(R.id.hsv);
                    holder.magicName = (TextView) convertView.findViewById(R.id.magicName);
                    holder.magicInfo = (TextView) convertView.findViewById(R.id.magicInfo);
                    holder.deleteBtn = (Button) convertView.findViewById(R.id.del_btn);
                    holder.switchBtn = (Switch) convertView.findViewById(R.id.openBtn);
                    // One listener object per inflated row is enough because every listener finds
                    // its entry through the tags set on each bind, so a recycled row acts on the
                    // entry it now shows.
                    holder.switchBtn.setOnCheckedChangeListener(new SwitchListener());
                    holder.content = convertView.findViewById(R.id.ll_content);
                    ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
                    // Making the content exactly as wide as the screen leaves the delete button,
                    // registered below as the menu, beyond the visible width until the row is
                    // scrolled.
                    lp.width = mScreenWidth;
                    holder.content.setOnClickListener(new ItemClickListener());

                    holder.container.setMenuId(R.id.del_btn);
                    holder.container.setListener(this);

                    holder.deleteBtn.setOnClickListener(new DeleteListener());

                    convertView.setTag(holder);
                }

                holder = (Holder) convertView.getTag();
                // Resets any scroll offset a recycled row carried over from its previous entry, so
                // a reused row never appears with its delete button already exposed.
                holder.container.scrollTo(0, 0);
                // The same index goes on the switch, the delete button and the content view;
                // SwitchListener, DeleteListener and ItemClickListener parse it back with
                // Integer.parseInt, and the reminder callback compares it to detect recycling.
                holder.switchBtn.setTag(position);
                holder.deleteBtn.setTag(position);
                holder.content.setTag(position);

                if (mMagicList.size() <= position) {

                    view = convertView;
                } else {

                    BaseModel data = mMagicList.get(position);

                    // Reminder rows show the normal text at once; the item list is fetched on
                    // every bind, and only an empty list later changes the info line.
                    if (data instanceof Reminder) {

                        Reminder re = (Reminder) data;
                        holder.magicName.setText(SystemUtil.getStringByName(getActivity(), re.getName()));
                        holder.switchBtn.setChecked(re.getStatus() == 1);
                        holder.magicInfo.setText(R.string.normal);
                        final List<ReminderItem> reminderItems = new ArrayList<ReminderItem>();
                        final Holder rowHolder = holder;
                        final Integer rowTag = position;
                        // The item list arrives asynchronously; the info line is updated on the UI
                        // thread only while the row still shows the same index.
                        mMagicManager.getReminderItemList(re, new DataModifyHandler<List<ReminderItem>>() {
                            @Override
                            public void onResult(List<ReminderItem> obj, Exception e) {
                                if (e != null) {
                                    return;
                                }
                                reminderItems.addAll(obj);
                                runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // By the time the result arrives the row may show another
                                        // entry; a row rebound from index 1 to index 3 carries tag
                                        // 3, so the answer for index 1 is then ignored.
                                        if (reminderItems.size() == 0 && rowTag.equals(rowHolder.switchBtn.getTag())) {
                                            rowHolder.magicInfo.setVisibility(View.VISIBLE);
                                            rowHolder.magicInfo.setText(R.string.no_device_selected);
                                        }
                                    }
                                });
                            }
                        });
                    } else if (data instanceof LocationScene) {

                        LocationScene ls = (LocationScene) data;
                        holder.magicName.setText(SystemUtil.getStringByName(getActivity(), ls.getName()));
                        holder.magicInfo.setText(R.string.normal);

                        final List<LocationSceneConfig> locationSceneConfigs = new ArrayList<LocationSceneConfig>();
                        synchronized (locationSceneConfigs) {
                            mMagicManager.getLocationcSceneConfigList(ls, new DataModifyHandler<List<LocationSceneConfig>>() {
                                @Override
                                public void onResult(List<LocationSceneConfig> obj, Exception e) {
                                    if (e != null) {
                                        throw new RuntimeException(e);
                                    }
                                    synchronized (locationSceneConfigs) {
                                        locationSceneConfigs.addAll(obj);
                                        locationSceneConfigs.notify();
                                    }
                                }
                            });
                            try {
                                locationSceneConfigs.wait();
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }

                        }

                        // The switch ends up on when any config has status 1, and the info line
                        // says no scene is selected when any config has scene id 0; with no
                        // configs the switch stays off and the info stays normal.
                        holder.switchBtn.setChecked(false);
                        for (LocationSceneConfig locationSceneConfig : locationSceneConfigs) {

                            if (locationSceneConfig.getStatus() == 1) {
                                holder.switchBtn.setChecked(true);
                            }
                            if (locationSceneConfig.getSceneId() == 0) {
                                holder.magicInfo.setVisibility(View.VISIBLE);
                                holder.magicInfo.setText(R.string.no_scene_selected);
                            }

                        }
                    } else if (data instanceof SceneTimer) {

                        SceneTimer st = (SceneTimer) data;
                        // Scene names starting with "ixdelor_" are resource keys turned into
                        // display text by SystemUtil.getStringByName; other names are shown as
                        // stored.
                        String name = SceneManager.getInstance(getActivity()).getSceneById(st.getSceneId()).getName();
                        if (name.startsWith("ixdelor_")) {
                            name = SystemUtil.getStringByName(getActivity(), name);
                        }
                        holder.magicName.setText(name);
                        // The info line is the stored time, a space and the weekly text TimeUtil
                        // builds from the repeat value cast to a byte.
                        holder.magicInfo.setText(st.getTime() + " " +
                                TimeUtil.getWeeklyInfo(getActivity(), (byte) -1, (byte) st.getRepeat()));
                        holder.switchBtn.setChecked(st.getStatus() == 1);
                    } else if (data instanceof ConstantTemperature) {

                        ConstantTemperature ct = (ConstantTemperature) data;
                        Room room = RoomManager.getInstance(getActivity()).getRoomById(ct.getRoomId());
                        String name = room.getName();
                        if (name.startsWith("ixdelor_")) {
                            name = SystemUtil.getStringByName(getActivity(), name);
                        }
                        // The title is the room name, the homoiothermy label and the target with
                        // its unit, so a target of 26 makes the title end in "26°C".
                        name += (getString(R.string.homoiothermy) + ct.getTemperature() + "°C");
                        holder.magicName.setText(name);
                        holder.switchBtn.setChecked(ct.getStatus() == 1);
                        List<Device> l1 = room.getDeviceByType(getActivity(), "ENVIRONMENT");
                        List<Device> l2 = room.getDeviceByType(getActivity(), "KT");
                        // A temperature entry needs both an ENVIRONMENT and a KT device in its
                        // room; with either missing the lack-device text replaces the start-end
                        // time range.
                        if (l1.size() == 0 || l2.size() == 0) {
                            holder.magicInfo.setText(R.string.lack_device);
                        } else {
                            holder.magicInfo.setText(ct.getStartTime() + "-" + ct.getEndTime());
                        }

                    } else if (data instanceof NightHelper) {

                        NightHelper nh = (NightHelper) data;
                        holder.magicName.setText(SystemUtil.getStringByName(getActivity(), nh.getName()));
                        holder.switchBtn.setChecked(nh.getStatus() == 1);
                        Device pirDev = RoomManager.getInstance(getActivity()).searchDevice(nh.getPIRId());
                        // An unknown PIR device leaves only the time range in the info line,
                        // followed by a trailing space.
                        String devName = pirDev != null ? pirDev.getName() : "";
                        holder.magicInfo.setText(nh.getStartTime() + "-" + nh.getEndTime() + " " + devName);
                    } else if (data instanceof ConstantHumidity) {

                        ConstantHumidity ch = (ConstantHumidity) data;
                        Room room = RoomManager.getInstance(getActivity()).getRoomById(ch.getRoomId());
                        String name = room.getName();
                        if (name.startsWith("ixdelor_")) {
                            name = SystemUtil.getStringByName(getActivity(), name);
                        }
                        // Humidity entries need only an ENVIRONMENT device in their room; a target
                        // of 60 makes the title end in "60%".
                        name += (getString(R.string.humidistat) + ch.getHumidity() + "%");
                        holder.magicName.setText(name);
                        holder.switchBtn.setChecked(ch.getStatus() == 1);
                        List<Device> l1 = room.getDeviceByType(getActivity(), "ENVIRONMENT");
                        if (l1.size() == 0) {
                            holder.magicInfo.setText(R.string.lack_device);
                        } else {
                            holder.magicInfo.setText(ch.getStartTime() + "-" + ch.getEndTime());
                        }
                    } else if (data instanceof SmartLockMagicHelper) {
                        SmartLockMagicHelper smartLockMagicHelper = (SmartLockMagicHelper) data;
                        String name;
                        // Types 5 and 9 get the unlock-linkage title and every other type gets the
                        // security-linkage title.
                        if (smartLockMagicHelper.getType() == 5 || smartLockMagicHelper.getType() == 9) {
                            name = getResources().getString(R.string.magic_smartlock_unlock_linkage);
                        } else {
                            name = getResources().getString(R.string.magic_smartlock_security_linkage);
                        }

                        holder.magicName.setText(name);
                        holder.switchBtn.setChecked(smartLockMagicHelper.getStatus() == 1);

                        Device device = RoomManager.getInstance(getActivity()).searchDevice(smartLockMagicHelper.getSmartLockId());
                        String lockName = "";
                        if (device != null) {
                            lockName = device.getName();
                        }

                        // Two spaces separate the time range from the lock name, which is empty
                        // when no device matches the entry's lock id.
                        holder.magicInfo.setText(smartLockMagicHelper.getStartTime() + "-" + smartLockMagicHelper.getEndTime() + "  " + lockName);

                    } else if (data instanceof PirLinkageHelper) {

                        PirLinkageHelper pir = (PirLinkageHelper) data;
                        // A missing name is replaced by the resource key and written back into the
                        // model, so the model handed to the edit screen on a later tap carries
                        // that name too.
                        if (pir.getName() == null) {

                            pir.setName("magic_pir_linkage");
                        }
                        holder.magicName.setText(SystemUtil.getStringByName(getActivity(), pir.getName()));
                        holder.switchBtn.setChecked(pir.getStatus() == 1);
                        // Scene ids with no matching scene show as empty names, since
                        // getSceneNameById returns "" for them.
                        String comeName = getSceneNameById(getActivity(), pir.getHaveBodySceneId());
                        String leaveName = getSceneNameById(getActivity(), pir.getNoBodySceneId());
                        Device pirDevice = RoomManager.getInstance(getActivity()).searchDevice(pir.getPIRId());
                        if (pirDevice != null) {
                            holder.magicInfo.setText(pirDevice.getName()
                                    + "(" + pir.getStartTime() + "-" + pir.getEndTime()
                                    + " " + getString(R.string.magic_pir_linkage_come) + ":" + comeName
                                    + "," + getString(R.string.magic_pir_linkage_leave) + ":" + leaveName + ")");
                        }
                    } else if (data instanceof EnvironmentLinkage) {
                        EnvironmentLinkage en = (EnvironmentLinkage) data;
                        // Unlike the PIR row, a missing name is filled with already translated
                        // text, and that text is written back into the model.
                        if (en.getName() == null) {
                            en.setName(getString(R.string.magic_environment_assis));
                        }
                        Room room = RoomManager.getInstance(getActivity()).getRoomById(en.getRoomId());
                        String name = SystemUtil.getStringByName(getActivity(), room.getName());
                        // 单位由 scheme 决定
                        if ("between".equalsIgnoreCase(en.getLogic())) {
                            holder.magicName.setText(name + " " + EnvironmentlinkageHelperUtil.getSchemeStr(en.getScheme(), getActivity())
                                    + " [" + en.getLogicValue() + "](" + getUnit(en.getScheme()) + ")");
                        } else {
                            holder.magicName.setText(name + " " + EnvironmentlinkageHelperUtil.getSchemeStr(en.getScheme(), getActivity())
                                    + " " + EnvironmentlinkageHelperUtil.getLogicStr(en.getLogic(), getActivity())+ " " + en.getLogicValue() + "(" + getUnit(en.getScheme()) + ")");
                        }

                        holder.switchBtn.setChecked(en.getStatus() == 1);
                        String comeName = getSceneNameById(getActivity(), en.getSceneId());
                        Device device = getDeviceByRoomId(en);
                        // The info line is set only while the room still has an ENVIRONMENT
                        // device, and it names the scene chosen for the linkage.
                        if (device != null) {
                            holder.magicInfo.setText("(" + en.getStartTime() + "-" + en.getEndTime()
                                    + " " + getString(R.string.scene) + ":" + comeName + ")");
                        }
                    }
                    view = convertView;
                }
            }

            return view;
        }

        /**
         * Scheme 1 gives ℃, scheme 2 gives %, and any other scheme, 0 or 3 alike, gives lux.
         */
        private String getUnit(int scheme) {
            String unit = "";
            switch (scheme) {
                case 1:
                    unit =  "℃";
                    break;
                case 2:
                    unit =  "%";
                    break;
                default:
                    unit =  "lux";
            }
            return unit;
        }

        /**
         * Views of one row, looked up once at inflation and kept in the row's tag so recycled rows
         * skip the findViewById calls.
         */
        private class Holder {
            MenuHorizontalScrollView container;
            Button deleteBtn;
            TextView magicName;
            TextView magicInfo;
            Switch switchBtn;
            View content;
        }
    }

    /**
     * Asks for confirmation and, on confirm, removes the entry at the tagged index. Reminders and
     * location scenes are deleted only locally; other kinds are first removed on the server and
     * deleted locally when it succeeds. On server failure an entry whose server type is 1 and
     * whose server address matches no known device is still deleted locally, and the save-failed
     * toast shows either way.
     */
    private class DeleteListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // The dialog is only built here; the confirm callback below runs later, when the user
            // confirms, and cancel does nothing.
            final ConfirmWaitDialog cwd = new ConfirmWaitDialog(getActivity(), getResources().getString(R.string.confirm_delete),
                    getResources().getString(R.string.deleting),
                    new ConfirmWaitDialog.OnConfirmWaitDialogListener() {
                        @Override
                        public void confirm(final ConfirmWaitDialog dialog) {

                            // The index is read when the user confirms, from the button's tag set
                            // in getView, and the same number is used for the later remove by
                            // position.
                            final int idx = Integer.parseInt(v.getTag().toString());

                            BaseModel data = mMagicList.get(idx);

                            // Reminders and location scenes have no server copy to remove here, so
                            // the database entry, the list entry and the dialog are handled
                            // directly without runOnUIThread.
                            if (data instanceof Reminder) {
                                mMagicManager.deleteReminder((Reminder) data, null);
                                mMagicList.remove(idx);
                                mAdapter.setData(mMagicList);
                                dialog.dismiss();


                            } else if (data instanceof LocationScene) {
                                mMagicManager.deleteLocationScene((LocationScene) data, null);
                                mMagicList.remove(idx);
                                mAdapter.setData(mMagicList);
                                dialog.dismiss();
                            } else if (data instanceof SceneTimer) {

                                final SceneTimer st = (SceneTimer) data;
                                // Scene timers are deleted on the server by their own id under
                                // their stored server type and address; the local entry goes only
                                // after the server answers.
                                RemoteIFTTTConfigServer.getinstance().deleteSceneTimer(st.getServerType(), st.getServer(), curAccountUserName, st.getId(), new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int i, String s) {
                                        mMagicManager.deleteSceneTimer(st, null);
                                        mMagicList.remove(idx);
                                        try {
                                            Thread.sleep(300);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                mAdapter.setData(mMagicList);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable, String s) {
                                        try {
                                            Thread.sleep(300);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // A failed delete of a timer with server type 1 whose
                                        // server address is no longer a known device still deletes
                                        // the timer locally, and the failure toast and dismissal
                                        // follow in every case.
                                        if (st.getServerType() == 1) {
                                            Device device = RoomManager.getInstance(getActivity()).searchDevice(st.getServer());
                                            if (device == null) {

                                                mMagicManager.deleteSceneTimer(st, null);
                                                mMagicList.remove(idx);
                                                runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mAdapter.setData(mMagicList);
                                                    }
                                                });
                                            }

                                        }
                                        SystemUtil.toast(getActivity(), R.string.save_to_server_failed, 0);
                                        runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                });


                            } else if (data instanceof ConstantTemperature) {

                                // Temperature entries are removed from the server through their
                                // room's first ENVIRONMENT device; a room that no longer exists
                                // falls through without any call.
                                final ConstantTemperature ct = (ConstantTemperature) data;
                                Room room = RoomManager.getInstance(getActivity()).getRoomById(ct.getRoomId());
                                if (room != null) {
                                    List<Device> list = room.getDeviceByType(getActivity(), "ENVIRONMENT");
                                    if (list.size() > 0) {
                                        // Removal goes through switchMagic with status 2, the
                                        // value SwitchListener sends when a switch is turned off,
                                        // for the room's first ENVIRONMENT device and the code 1
                                        // that the temperature switch also uses.
                                        RemoteIFTTTConfigServer.getinstance().switchMagic(ct.getServerType(), ct.getServer(), curAccountUserName, list.get(0).getAddr(), 1,
                                                2, new AsyncHttpResponseHandler() {
                                                    @Override
                                                    public void onSuccess(int i, String s) {
                                                        mMagicManager.deleteConstantTemperature(ct, null);
                                                        mMagicList.remove(idx);

                                                        try {
                                                            Thread.sleep(300);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        runOnUIThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dialog.dismiss();
                                                                mAdapter.setData(mMagicList);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable throwable, String s) {
                                                        try {
                                                            Thread.sleep(300);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (ct.getServerType() == 1) {
                                                            Device device = RoomManager.getInstance(getActivity()).searchDevice(ct.getServer());
                                                            if (device == null) {

                                                                mMagicManager.deleteConstantTemperature(ct, null);
                                                                mMagicList.remove(idx);
                                                                runOnUIThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mAdapter.setData(mMagicList);
                                                                    }
                                                                });
                                                            }

                                                        }

                                                        SystemUtil.toast(getActivity(), R.string.save_to_server_failed, 0);
                                                        runOnUIThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                    }
                                                });
                                    } else {
                                        // A room without an ENVIRONMENT device has no address to
                                        // send, so the entry is deleted locally only.
                                        mMagicManager.deleteConstantTemperature(ct, null);
                                        mMagicList.remove(idx);
                                        try {
                                            Thread.sleep(300);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                mAdapter.setData(mMagicList);
                                            }
                                        });
                                    }
                                }

                            } else if (data instanceof NightHelper) {

                                // Night entries are removed on the server through their PIR
                                // device's address, with code 3 and status 2.
                                final NightHelper nightHelper = (NightHelper) data;


                                Device pir = RoomManager.getInstance(getActivity()).searchDevice(nightHelper.getPIRId());
                                if (pir != null) {
                                    RemoteIFTTTConfigServer.getinstance().switchMagic(nightHelper.getServerType(), nightHelper.getServer(), curAccountUserName,
                                            pir.getAddr(), 3, 2, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onFailure(Throwable throwable, String s) {
                                                    try {
                                                        Thread.sleep(300);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }

                                                    if (nightHelper.getServerType() == 1) {
                                                        Device device = RoomManager.getInstance(getActivity()).searchDevice(nightHelper.getServer());
                                                        if (device == null) {

                                                            mMagicManager.deleteNightHelper(nightHelper, null);
                                                            mMagicList.remove(idx);
                                                            runOnUIThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mAdapter.setData(mMagicList);
                                                                }
                                                            });
                                                        }

                                                    }

                                                    SystemUtil.toast(getActivity(), R.string.save_to_server_failed, 0);
                                                    runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onSuccess(int i, String s) {
                                                    mMagicManager.deleteNightHelper(nightHelper, null);
                                                    mMagicList.remove(idx);

                                                    try {
                                                        Thread.sleep(300);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.dismiss();
                                                            mAdapter.setData(mMagicList);
                                                        }
                                                    });

                                                }
                                            });
                                } else {
                                    // A PIR device no longer known locally has no address, so
                                    // only the local entry is deleted.
                                    mMagicManager.deleteNightHelper(nightHelper, null);
                                    mMagicList.remove(idx);
                                    runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            mAdapter.setData(mMagicList);
                                        }
                                    });
                                }


                            } else if (data instanceof ConstantHumidity) {

                                // Humidity entries follow the temperature pattern with code 2, but
                                // an unknown room or a room without an ENVIRONMENT device both
                                // lead to a local-only delete.
                                final ConstantHumidity ch = (ConstantHumidity) data;

                                Room room = RoomManager.getInstance(getActivity()).getRoomById(ch.getRoomId());
                                if (room != null) {

                                    List<Device> list = room.getDeviceByType(getActivity(), "ENVIRONMENT");

                                    if (list.size() > 0) {
                                        RemoteIFTTTConfigServer.getinstance().switchMagic(ch.getServerType(), ch.getServer(), curAccountUserName, list.get(0).getAddr(), 2,
                                                2, new AsyncHttpResponseHandler() {
                                                    @Override
                                                    public void onSuccess(int i, String s) {
                                                        mMagicManager.deleteConstantHumidity(ch, null);
                                                        mMagicList.remove(idx);

                                                        try {
                                                            Thread.sleep(300);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        runOnUIThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dialog.dismiss();
                                                                mAdapter.setData(mMagicList);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable throwable, String s) {
                                                        try {
                                                            Thread.sleep(300);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (ch.getServerType() == 1) {
                                                            Device device = RoomManager.getInstance(getActivity()).searchDevice(ch.getServer());
                                                            if (device == null) {

                                                                mMagicManager.deleteConstantHumidity(ch, null);
                                                                mMagicList.remove(idx);
                                                                runOnUIThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mAdapter.setData(mMagicList);
                                                                    }
                                                                });
                                                            }

                                                        }
                                                        SystemUtil.toast(getActivity(), R.string.save_to_server_failed, 0);
                                                        runOnUIThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dialog.dismiss();
                                                            }
                                                        });

                                                    }
                                                });


                                    } else {
                                        mMagicManager.deleteConstantHumidity(ch, null);
                                        mMagicList.remove(idx);
                                        runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                mAdapter.setData(mMagicList);
                                            }
                                        });
                                    }
                                } else {
                                    mMagicManager.deleteConstantHumidity(ch, null);
                                    mMagicList.remove(idx);
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            mAdapter.setData(mMagicList);
                                        }
                                    });
                                }


                            } else if (data instanceof SmartLockMagicHelper) {

                                // Lock entries need their lock device's address; when that device
                                // is unknown the entry is deleted locally only.
                                final SmartLockMagicHelper smartLockMagicHelper = (SmartLockMagicHelper) data;

                                Device device = RoomManager.getInstance(getActivity()).searchDevice(smartLockMagicHelper.getSmartLockId());
                                if (device != null) {

                                    // Deletion uses deleteCustomMagic with the lock's address, the
                                    // entry's own type and its service id, followed by 0.
                                    RemoteIFTTTConfigServer.getinstance().deleteCustomMagic(smartLockMagicHelper.getServerType(), smartLockMagicHelper.getServer(), curAccountUserName, device.getAddr(), smartLockMagicHelper.getType(), smartLockMagicHelper.getServiceId(), 0, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int i, String s) {
                                            mMagicManager.deleteSmartLockMagicHelper(smartLockMagicHelper, null);
                                            mMagicList.remove(idx);

                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    mAdapter.setData(mMagicList);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(Throwable throwable, String s) {
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            if (smartLockMagicHelper.getServerType() == 1) {
                                                Device device = RoomManager.getInstance(getActivity()).searchDevice(smartLockMagicHelper.getServer());
                                                if (device == null) {

                                                    mMagicManager.deleteSmartLockMagicHelper(smartLockMagicHelper, null);
                                                    mMagicList.remove(idx);
                                                    runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mAdapter.setData(mMagicList);
                                                        }
                                                    });
                                                }

                                            }

                                            SystemUtil.toast(getActivity(), R.string.save_to_server_failed, 0);
                                            runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    });

                                } else {

                                    mMagicManager.deleteSmartLockMagicHelper(smartLockMagicHelper, null);
                                    mMagicList.remove(idx);

                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            mAdapter.setData(mMagicList);
                                        }
                                    });
                                }


                            } else if (data instanceof PirLinkageHelper) {

                                // PIR entries are removed through their PIR device's address with
                                // code 7 and status 2.
                                final PirLinkageHelper pirLinkageHelper = (PirLinkageHelper) data;


                                Device pir = RoomManager.getInstance(getActivity()).searchDevice(pirLinkageHelper.getPIRId());
                                if (pir != null) {

                                    RemoteIFTTTConfigServer.getinstance().switchMagic(pirLinkageHelper.getServerType(), pirLinkageHelper.getServer(), curAccountUserName,
                                            pir.getAddr(), 7, 2, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onFailure(Throwable throwable, String s) {
                                                    try {
                                                        Thread.sleep(300);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }

                                                    if (pirLinkageHelper.getServerType() == 1) {
                                                        Device device = RoomManager.getInstance(getActivity()).searchDevice(pirLinkageHelper.getServer());
                                                        if (device == null) {

                                                            mMagicManager.deletePirLinkageHelper(pirLinkageHelper, null);
                                                            mMagicList.remove(idx);
                                                            runOnUIThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mAdapter.setData(mMagicList);
                                                                }
                                                            });
                                                        }

                                                    }

                                                    SystemUtil.toast(getActivity(), R.string.save_to_server_failed, 0);
                                                    runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onSuccess(int i, String s) {
                                                    mMagicManager.deletePirLinkageHelper(pirLinkageHelper, null);
                                                    mMagicList.remove(idx);

                                                    try {
                                                        Thread.sleep(300);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.dismiss();
                                                            mAdapter.setData(mMagicList);
                                                        }
                                                    });

                                                }
                                            });
                                } else {
                                    // A PIR device no longer known locally has no address, so
                                    // only the local entry is deleted.
                                    mMagicManager.deletePirLinkageHelper(pirLinkageHelper, null);
                                    mMagicList.remove(idx);
                                    runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            mAdapter.setData(mMagicList);
                                        }
                                    });
                                }

                            } else if (data instanceof EnvironmentLinkage) {
                                // Environment linkages are removed through deleteCustomMagic with
                                // the first ENVIRONMENT device of their room, code 8 and their
                                // config id; without such a device the delete is local only.
                                final EnvironmentLinkage environmentLinkage = (EnvironmentLinkage) data;
                                Device device = getDeviceByRoomId(environmentLinkage);
                                if (device != null) {
                                    RemoteIFTTTConfigServer.getinstance().deleteCustomMagic(environmentLinkage.getServerType(), environmentLinkage.getServer(), curAccountUserName,
                                            device.getAddr(), 8, environmentLinkage.getConfigId(), 0, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onFailure(Throwable throwable, String s) {
                                                    try {
                                                        Thread.sleep(300);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }

                                                    if (environmentLinkage.getServerType() == 1) {
                                                        Device device = RoomManager.getInstance(getActivity()).searchDevice(environmentLinkage.getServer());
                                                        if (device == null) {

                                                            mMagicManager.deleteEnvironmentLinkage(environmentLinkage, null);
                                                            mMagicList.remove(idx);
                                                            runOnUIThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mAdapter.setData(mMagicList);
                                                                }
                                                            });
                                                        }
                                                    }
                                                    SystemUtil.toast(getActivity(), R.string.save_to_server_failed, 0);
                                                    runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onSuccess(int i, String s) {
                                                    mMagicManager.deleteEnvironmentLinkage(environmentLinkage, null);
                                                    mMagicList.remove(idx);
                                                    GLog.i("olife----idx:" + idx);
                                                    try {
                                                        Thread.sleep(300);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.dismiss();
                                                            mAdapter.setData(mMagicList);
                                                        }
                                                    });

                                                }
                                            });
                                } else {
                                    mMagicManager.deleteEnvironmentLinkage(environmentLinkage, null);
                                    mMagicList.remove(idx);
                                    GLog.i("olife----idx:" + idx);
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            mAdapter.setData(mMagicList);
                                        }
                                    });
                                }


                            }
                        }

                        @Override
                        public void cancel(ConfirmWaitDialog dialog) {
                        }
                    }, R.style.dialog, mScreenWidth);

            // The dialog is shown through runOnUIThread, so a click that arrives while the
            // fragment has no activity shows nothing.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    cwd.show();
                }
            });


        }
    }

    /**
     * Saves the new state locally first, status 1 for on and 2 for off, then pushes it to the
     * server through switchMagic with the shared httpHandler. The server call is skipped when the
     * device it needs is not found, and reminders and location scenes make no switchMagic call
     * here.
     */
    private class SwitchListener implements Switch.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(Switch switchView, boolean isChecked) {
            // The switch's tag holds the entry index set in getView; the model is taken from the
            // fragment's list at that index.
            BaseModel data = mMagicList.get(Integer.parseInt(switchView.getTag().toString()));
            if (data instanceof Reminder) {

                Reminder reminder = (Reminder) data;
                reminder.setStatus(isChecked ? 1 : 2);
                mMagicManager.updateReminder(reminder, null);
            } else if (data instanceof LocationScene) {

                LocationScene ls = (LocationScene) data;
                if (isChecked) {
                    // Location scenes switch themselves on or off through the model's own methods
                    // instead of setting a status here.
                    ls.turnOn(getActivity(), null);
                } else {
                    ls.turnOff(getActivity(), null);
                }
            } else if (data instanceof SceneTimer) {
                SceneTimer st = (SceneTimer) data;
                st.setStatus(isChecked ? 1 : 2);
                mMagicManager.updateSceneTimer(st, null);
                // Scene timers send their own id as text in the place where other kinds send a
                // device address, with code 4 and the new status.
                RemoteIFTTTConfigServer.getinstance().switchMagic(st.getServerType(), st.getServer(), curAccountUserName, st.getId() + "", 4, st.getStatus(), httpHandler);
            } else if (data instanceof ConstantTemperature) {
                ConstantTemperature ct = (ConstantTemperature) data;
                ct.setStatus(isChecked ? 1 : 2);
                mMagicManager.updateConstantTemperature(ct, null);
                Room room = RoomManager.getInstance(getActivity()).getRoomById(ct.getRoomId());
                if (room != null) {
                    List<Device> list = room.getDeviceByType(getActivity(), "ENVIRONMENT");
                    if (list.size() > 0) {
                        // Temperature switches use code 1 and the room's first ENVIRONMENT device;
                        // without one only the local status changes.
                        RemoteIFTTTConfigServer.getinstance().switchMagic(ct.getServerType(), ct.getServer(), curAccountUserName, list.get(0).getAddr(), 1, ct.getStatus(), httpHandler);
                    }
                }


            } else if (data instanceof NightHelper) {
                NightHelper nh = (NightHelper) data;
                nh.setStatus(isChecked ? 1 : 2);
                // Night switches save through addorUpdateNightHelper and tell the server only when
                // the PIR device is known, with code 3.
                mMagicManager.addorUpdateNightHelper(nh, null, null);

                Device pir = RoomManager.getInstance(getActivity()).searchDevice(nh.getPIRId());
                if (pir != null) {
                    RemoteIFTTTConfigServer.getinstance().switchMagic(nh.getServerType(), nh.getServer(), curAccountUserName, pir.getAddr(),
                            3, nh.getStatus(), httpHandler);
                }
            } else if (data instanceof ConstantHumidity) {
                ConstantHumidity ch = (ConstantHumidity) data;
                ch.setStatus(isChecked ? 1 : 2);
                mMagicManager.addOrUpdateConstantHumidity(ch, null, null);

                Room room = RoomManager.getInstance(getActivity()).getRoomById(ch.getRoomId());
                if (room != null) {
                    List<Device> list = room.getDeviceByType(getActivity(), "ENVIRONMENT");
                    if (list.size() > 0) {
                        RemoteIFTTTConfigServer.getinstance().switchMagic(ch.getServerType(), ch.getServer(), curAccountUserName, list.get(0).getAddr(), 2, ch.getStatus(), httpHandler);
                    }
                }

            } else if (data instanceof SmartLockMagicHelper) {

                SmartLockMagicHelper smartLockMagicHelper = (SmartLockMagicHelper) data;
                smartLockMagicHelper.setStatus(isChecked ? 1 : 2);
                mMagicManager.addorUpdateSmartLockMagicHelper(smartLockMagicHelper, null, null);

                Device device = RoomManager.getInstance(getActivity()).searchDevice(smartLockMagicHelper.getSmartLockId());
                if (device != null) {

                    // Lock entries pass their own type as the code and add their service id after
                    // the status.
                    RemoteIFTTTConfigServer.getinstance().switchMagic(smartLockMagicHelper.getServerType(), smartLockMagicHelper.getServer(), curAccountUserName, device.getAddr(), smartLockMagicHelper.getType(), smartLockMagicHelper.getStatus(), smartLockMagicHelper.getServiceId(), httpHandler);
                }


            } else if (data instanceof PirLinkageHelper) {

                PirLinkageHelper pirLinkageHelper = (PirLinkageHelper) data;

                pirLinkageHelper.setStatus(isChecked ? 1 : 2);

                mMagicManager.addOrUpdatePirLinkageHelper(pirLinkageHelper, null);

                Device pir = RoomManager.getInstance(getActivity()).searchDevice(pirLinkageHelper.getPIRId());
                if (pir != null) {

                    RemoteIFTTTConfigServer.getinstance().switchMagic(pirLinkageHelper.getServerType(), pirLinkageHelper.getServer(), curAccountUserName, pir.getAddr(),
                            7, pirLinkageHelper.getStatus(), httpHandler);
                }


            } else if (data instanceof EnvironmentLinkage) {

                EnvironmentLinkage environmentLinkager = (EnvironmentLinkage) data;
                environmentLinkager.setStatus(isChecked ? 1 : 2);
                mMagicManager.addOrUpdateEnvironmentLinkage(environmentLinkager, null);
                Device device = getDeviceByRoomId(environmentLinkager);
                if (device != null) {
                    // Environment linkages pass code 8, the new status and their config id.
                    RemoteIFTTTConfigServer.getinstance().switchMagic(environmentLinkager.getServerType(), environmentLinkager.getServer(), curAccountUserName,
                            device.getAddr(), 8, environmentLinkager.getStatus(), environmentLinkager.getConfigId(), httpHandler);

                } else {
                    // Without an ENVIRONMENT device in the room the local status is already saved
                    // but the server is not told, and the toast reports the missing device.
                    SystemUtil.toast(getActivity(), getString(R.string.envir_magic_room_no_device), 0);
                }
            }
        }
    }

    /**
     * Shared by every switch call. A reply with result false and errno 100022 gives the
     * item-deleted toast, other false results are silent, and a transport failure gives the
     * send-failed text.
     */
    private AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, String s) {
            JSONObject resp = JSON.parseObject(s);
            boolean result = resp.getBoolean("result");
            if (!result) {
                int errno = resp.getIntValue("errno");
                if (errno == 100022) {
                    SystemUtil.toast(getActivity(), R.string.item_deleted, 0);
                }
            }
        }

        @Override
        public void onFailure(Throwable throwable, String s) {
            SystemUtil.toast(getActivity(), R.string.send_verifycode_failed, 0);
        }
    };

    /**
     * Opens the edit screen for the tapped entry, putting the model in the intent under a
     * kind-specific key and using that kind's REQUEST_ code; the lock screen also gets the entry's
     * type as lock_linkage_type.
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent it = new Intent();

            // The content view's tag holds the entry index, so a tap on a recycled row opens the
            // entry it currently shows.
            BaseModel data = mMagicList.get(Integer.parseInt(v.getTag().toString()));

            if (data instanceof Reminder) {

                it.putExtra("reminder", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this, "ACTIVITY_NOTIFICATION", it, REQUEST_NOTIFICATION);

            } else if (data instanceof LocationScene) {

                it.putExtra("locationScene", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this, "ACTIVITY_LOCATION_SCENE", it, REQUEST_LOCATION);

            } else if (data instanceof SceneTimer) {

                it.putExtra("sceneTimer", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this, "ACTIVITY_SCENE_TIMER", it, REQUEST_TIMER);

            } else if (data instanceof ConstantTemperature) {

                it.putExtra("constantTemperature", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this, "ACTIVITY_CONSTANT_TEMPERATURE", it, REQUEST_TEMPERATURE);

            } else if (data instanceof NightHelper) {

                it.putExtra("nightHelper", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this, "ACTIVITY_NIGHT_HELPER", it, REQUEST_NIGHT);
            } else if (data instanceof ConstantHumidity) {

                it.putExtra("constantHumidity", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this, "ACTIVITY_CONSTANT_HUMIDITY", it, REQUEST_HUMIDITY);

            } else if (data instanceof SmartLockMagicHelper) {

                it.putExtra("smartLockHelper", data);
                it.putExtra("lock_linkage_type", ((SmartLockMagicHelper) data).getType());
                ActivityManager.gotoActivityForResult(MagicListFragment.this, "ACTIVITY_LOCK_OPENED_MAGIC", it, REQUEST_LOCK_OPEN);

            } else if (data instanceof PirLinkageHelper) {

                it.putExtra("pirLinkage", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this, "ACTIVITY_PIR_LINKAGER_MAGIC", it, REQUEST_PIR_LINKAGE);

            } else if (data instanceof EnvironmentLinkage) {

                it.putExtra("environmentLinkage", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this, "ACTIVITY_ENVIRONMENT_LINKAGER_MAGIC", it, REQUEST_ENVIRONMENT_LINKAGE);


            }

        }

    }

    /**
     * Replaces the temperature entries, then gathers the address of each room's first ENVIRONMENT
     * device per server type and queries each non-empty group once with code 1. Type 0 queries
     * send an empty server string; type 1 entries join only while their gateway reports online
     * status 1, and the query uses the mac of the last such gateway found.
     */
    private DataModifyHandler<List<ConstantTemperature>> constantTemperatureHandler = new DataModifyHandler<List<ConstantTemperature>>() {
        @Override
        public void onResult(final List<ConstantTemperature> obj, Exception error) {

            if (error != null) {
                // A database error is rethrown unchecked before addData, so no entries of this
                // kind are replaced and no server query starts.
                throw new RuntimeException(error);
            }

            addData(obj, ConstantTemperature.class);

            List<String> macsClound = new ArrayList<>();

            List<String> macsLocal = new ArrayList<>();

            String localGatewayMac = "";

            for (ConstantTemperature ct : obj) {

                Room room = RoomManager.getInstance(getActivity()).getRoomById(ct.getRoomId());

                if (room != null) {

                    List<Device> list = room.getDeviceByType(getActivity(), "ENVIRONMENT");

                    if (list.size() > 0) {

                        String mac = list.get(0).getAddr();

                        // The contains checks keep each address once per group: two temperature
                        // entries of server type 0 in the same room add that room's device address
                        // once.
                        if (ct.getServerType() == 0 && !macsClound.contains(mac)) {

                            macsClound.add(mac);
                        } else if (ct.getServerType() == 1 && !macsLocal.contains(mac)) {

                            // A type 1 entry whose gateway is unknown or offline is left out of
                            // every query, so it gets no server merge on this load.
                            GatewayStatus gatewayStatus = GatewayManager.getInstance().getGatewayStatus(ct.getServer());

                            if (gatewayStatus != null && gatewayStatus.getOnlineStatus() == 1) {
                                localGatewayMac = gatewayStatus.getMac();
                                macsLocal.add(mac);
                            }

                        }
                    }
                }
            }

            if (macsClound.size() > 0) {

                String[] params = new String[macsClound.size()];

                // toArray fills the array sized to the list, so the query receives exactly the
                // collected addresses.
                RemoteIFTTTConfigServer.getinstance().queryMagicList(0, "", curAccountUserName, macsClound.toArray(params), 1, new TemperatureHttpHandler(0));
            }

            if (macsLocal.size() > 0) {

                String[] params = new String[macsLocal.size()];

                RemoteIFTTTConfigServer.getinstance().queryMagicList(1, localGatewayMac, curAccountUserName, macsLocal.toArray(params), 1, new TemperatureHttpHandler(1));
            }
        }
    };


    /**
     * Works like the temperature handler but collects every ENVIRONMENT device of the room, not
     * just the first, and queries with code 2.
     */
    private DataModifyHandler<List<ConstantHumidity>> constantHumidityHandler = new DataModifyHandler<List<ConstantHumidity>>() {
        @Override
        public void onResult(final List<ConstantHumidity> constantHumidities, Exception e) {
            if (e != null) {
                throw new RuntimeException(e);
            }

            addData(constantHumidities, ConstantHumidity.class);

            List<String> macsClound = new ArrayList<>();
            List<String> macsLocal = new ArrayList<>();
            String localGatewayMac = "";

            for (ConstantHumidity chd : constantHumidities) {
                Room room = RoomManager.getInstance(getActivity()).getRoomById(chd.getRoomId());
                if (room != null) {
                    List<Device> envList = room.getDeviceByType(getActivity(), "ENVIRONMENT");
                    for (Device dev : envList) {

                        String mac = dev.getAddr();

                        if (chd.getServerType() == 0 && !macsClound.contains(mac)) {

                            macsClound.add(mac);
                        } else if (chd.getServerType() == 1 && !macsLocal.contains(mac)) {

                            GatewayStatus gatewayStatus = GatewayManager.getInstance().getGatewayStatus(chd.getServer());

                            if (gatewayStatus != null && gatewayStatus.getOnlineStatus() == 1) {
                                localGatewayMac = gatewayStatus.getMac();
                                macsLocal.add(mac);
                            }

                        }

                    }
                }
            }

            if (macsClound.size() > 0) {

                String[] params = new String[macsClound.size()];

                RemoteIFTTTConfigServer.getinstance().queryMagicList(0, "", curAccountUserName, macsClound.toArray(params), 2, new ConstantsHumidityHttpHandler(0));
            }

            if (macsLocal.size() > 0) {

                String[] params = new String[macsLocal.size()];

                RemoteIFTTTConfigServer.getinstance().queryMagicList(1, localGatewayMac, curAccountUserName, macsLocal.toArray(params), 2, new ConstantsHumidityHttpHandler(1));
            }
        }
    };

    /**
     * Keeps the loaded timers in mSceneTimerList as well as in mMagicList, then always queries
     * server type 0 for all timers with code 4 and no address list, and server type 1 as well when
     * the local gateway is a known device whose rctype is GATEWAY_INTEL_BOX, compared without
     * case.
     */
    private DataModifyHandler<List<SceneTimer>> sceneTimerHandler = new DataModifyHandler<List<SceneTimer>>() {

        @Override
        public void onResult(final List<SceneTimer> obj, Exception e) {

            if (e != null) {
                throw new RuntimeException(e);
            }

            // The copy is cleared before addAll, so it holds only this load's timers and any the
            // server adds later.
            if (mSceneTimerList.size() > 0) {

                mSceneTimerList.clear();
            }

            mSceneTimerList.addAll(obj);

            for (SceneTimer sceneTimer : mSceneTimerList) {

                GLog.i("olife", "--db-scend:" + sceneTimer.getId() + "----db-type:" + sceneTimer.getServerType());
            }

            addData(obj, SceneTimer.class);

            boolean isQueryLoacl = false;

            String localGatewayMac = "";

            GatewayStatus gatewayStatus = GatewayManager.getInstance().getLocalGateway();

            if (gatewayStatus != null) {

                Device gwDevice = RoomManager.getInstance(getActivity()).searchDevice(gatewayStatus.getMac());

                // A local gateway that is not a known device, or has another rctype, skips the
                // type 1 query and its merge.
                if (gwDevice != null && gwDevice.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX")) {
                    localGatewayMac = gatewayStatus.getMac();
                    isQueryLoacl = true;
                }
            }
            RemoteIFTTTConfigServer.getinstance().queryMagicList(0, "", curAccountUserName, null, 4, new SceneTimerHttpHandler(0));

            if (isQueryLoacl) {

                RemoteIFTTTConfigServer.getinstance().queryMagicList(1, localGatewayMac, curAccountUserName, null, 4, new SceneTimerHttpHandler(1));
            }
        }
    };

    /**
     * Merges the server's timer list into mMagicList in two passes: the first updates known timers
     * that match by id and server type, the second creates local timers for ids not found at all.
     * All of it runs while holding mMagicList's monitor, the same one didRemoveScene takes.
     */
    private class SceneTimerHttpHandler implements AsyncHttpResponseHandler {

        private int serverType = 0;

        public SceneTimerHttpHandler(int serverType) {

            this.serverType = serverType;
        }

        @Override
        public void onSuccess(int i, String s) {

            synchronized (mMagicList) {
                JSONObject jo = JSON.parseObject(s);
                boolean result = jo.getBooleanValue("result");
                GLog.i(TAG, "get sceneTimer:" + s);
                if (result) {
                    JSONArray ja = jo.getJSONArray("value");
                    if (ja != null) {
                        boolean needRefresh = false;
                        for (int i1 = 0; i1 < ja.size(); i1++) {
                            JSONObject object = ja.getJSONObject(i1);
                            int id = object.getIntValue("id");
                            int sceneId = object.getIntValue("sceneId");
                            // The server's weekDay becomes the repeat value and enable becomes the
                            // status, which the row shows as checked when it equals 1.
                            int repeat = object.getIntValue("weekDay");
                            String time = object.getString("time");
                            int state = object.getIntValue("enable");

                            // Check timezone
                            String timeZone = "";
                            // A present but empty or "null" zone falls back to
                            // TimeUtils.getCurTimeZone; a missing key leaves it empty, and the
                            // comparison below then stores the empty string on the timer.
                            if(object.containsKey("timeZone")) {
                                timeZone = object.getString("timeZone");
                                if(timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                    timeZone = TimeUtils.getCurTimeZone();
                                }
                            }
                            boolean isUpdate = false;
                            for (BaseModel magic : mMagicList) {
                                if (!(magic instanceof SceneTimer)) {
                                    continue;
                                }
                                SceneTimer st = (SceneTimer) magic;
                                if (st.getId() == id && st.getServerType() == serverType) {
                                    // A changed scene id is taken only when that scene exists
                                    // locally; otherwise the timer keeps its old scene id and the
                                    // other fields are still compared.
                                    if (st.getSceneId() != sceneId) {
                                        Scene scene = SceneManager.getInstance(getActivity()).getSceneById(sceneId);
                                        if (scene != null) {
                                            st.setSceneId(sceneId);
                                            isUpdate = true;
                                        }
                                    }
                                    if (st.getRepeat() != repeat) {
                                        st.setRepeat(repeat);
                                        isUpdate = true;
                                    }
                                    if (!st.getTime().equals(time)) {
                                        st.setTime(time);
                                        isUpdate = true;
                                    }
                                    // Set timezone
                                    if(!timeZone.equals(st.getTimeZone())) {
                                        st.setTimeZone(timeZone);
                                        isUpdate = true;
                                    }
                                    if (st.getStatus() != state) {
                                        st.setStatus(state);
                                        isUpdate = true;
                                    }
                                    // Only a timer with at least one change is written back to the
                                    // database, and the loop stops at the first timer matching id
                                    // and server type.
                                    if (isUpdate) {
                                        mMagicManager.updateSceneTimer(st, null);
                                        needRefresh = true;
                                    }
                                    break;
                                }
                            }
                        }
                        // The second pass matches by id alone, whatever the server type, so a
                        // timer already known under either server type is not created a second
                        // time.
                        boolean isFound = false;
                        for (int i2 = 0; i2 < ja.size(); i2++) {
                            JSONObject object = ja.getJSONObject(i2);
                            int id = object.getIntValue("id");
                            int sceneId = object.getIntValue("sceneId");
                            int repeat = object.getIntValue("weekDay");
                            String time = object.getString("time");
                            int state = object.getIntValue("enable");
                            for (BaseModel magic : mMagicList) {
                                if (!(magic instanceof SceneTimer)) {
                                    continue;
                                }
                                SceneTimer st = (SceneTimer) magic;

                                if (st.getId() == id) {
                                    isFound = true;
                                    break;
                                } else if (st.getServerType() == serverType) {

                                }
                            }
                            // An unknown id whose scene exists becomes a new local timer; when the
                            // scene is missing the timer is deleted remotely by its id instead.
                            if (!isFound) {
                                SceneTimer nSt = new SceneTimer();
                                Scene scene = SceneManager.getInstance(getActivity()).getSceneById(sceneId);
                                if (scene != null) {
                                    nSt.setName(scene.getName());
                                    nSt.setRepeat(repeat);
                                    nSt.setSceneId(sceneId);
                                    nSt.setStatus(state);
                                    nSt.setTime(time);
                                    nSt.setId(id);
                                    nSt.setServerType(serverType);
                                    // The server defaults to the control server address from
                                    // PublishHelper; for server type 1 it becomes the local
                                    // gateway device's address when that device reports version
                                    // 0x30.
                                    String server = PublishHelper.getControlServerIP();
                                    if (serverType == 1) {
                                        GatewayStatus gs = GatewayManager.getInstance().getLocalGateway();
                                        if (gs != null) {
                                            Device device = RoomManager.getInstance(getActivity()).searchDevice(gs.getMac());
                                            if (device != null && device.getVer() == 0x30) {
                                                server = device.getAddr();
                                            }
                                        }
                                    }
                                    nSt.setServer(server);

                                    mMagicManager.addSceneTimer(nSt, null);
                                    mSceneTimerList.add(nSt);

                                    // Re-adding the whole mSceneTimerList replaces every timer in
                                    // mMagicList, so the new timer joins the list and is sorted
                                    // into the timer group.
                                    addData(mSceneTimerList, SceneTimer.class);
                                    needRefresh = true;


                                } else {
                                    RemoteDeviceControlService.getinstance().deleteSceneTimer(id, null);
                                }
                            }
                            // Reset for the next server item because the flag is declared outside
                            // the loop; without it every later item would count as found.
                            isFound = false;
                        }

                        // The adapter is refreshed after every successful reply that carries a
                        // value array, whether or not anything changed.
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {

                                mAdapter.setData(mMagicList);
                            }
                        });
                    }
                }
            }


        }

        /**
         * Only the first failure after a loadData shows a toast; the flag stays cleared until the
         * next load.
         */
        @Override
        public void onFailure(Throwable throwable, String s) {

            if (mWaitingRefreshResult) {
                mWaitingRefreshResult = false;
                SystemUtil.toast(getActivity(), R.string.query_server_failed, 0);
            }
        }
    }

    /**
     * Collects the address of each entry's PIR device, skipping entries whose PIR is unknown, and
     * queries each non-empty server-type group once with code 3, choosing the type 1 gateway as
     * the temperature handler does.
     */
    private DataModifyHandler<List<NightHelper>> nightHandler = new DataModifyHandler<List<NightHelper>>() {
        @Override
        public void onResult(final List<NightHelper> nightHelpers, Exception e) {

            if (e != null) {
                throw new RuntimeException(e);
            }

            addData(nightHelpers, NightHelper.class);

            List<String> macsClound = new ArrayList<>();
            List<String> macsLocal = new ArrayList<>();
            String localGatewayMac = "";

            for (NightHelper ct : nightHelpers) {
                Device pir = RoomManager.getInstance(getActivity()).searchDevice(ct.getPIRId());
                if (pir == null) {
                    continue;
                }

                String mac = pir.getAddr();

                if (ct.getServerType() == 0 && !macsClound.contains(mac)) {

                    macsClound.add(mac);
                } else if (ct.getServerType() == 1 && !macsLocal.contains(mac)) {

                    GatewayStatus gatewayStatus = GatewayManager.getInstance().getGatewayStatus(ct.getServer());

                    if (gatewayStatus != null && gatewayStatus.getOnlineStatus() == 1) {
                        localGatewayMac = gatewayStatus.getMac();
                        macsLocal.add(mac);
                    }
                }
            }

            if (macsClound.size() > 0) {

                String[] params = new String[macsClound.size()];

                RemoteIFTTTConfigServer.getinstance().queryMagicList(0, "", curAccountUserName, macsClound.toArray(params), 3, new NightHelperHttpHandler(0));
            }

            if (macsLocal.size() > 0) {

                String[] params = new String[macsLocal.size()];

                RemoteIFTTTConfigServer.getinstance().queryMagicList(1, localGatewayMac, curAccountUserName, macsLocal.toArray(params), 3, new NightHelperHttpHandler(1));
            }
        }
    };

    /**
     * For each night entry of this handler's server type, looks for a server item whose deviceAddr
     * belongs to the entry's PIR device and copies its config's times, enable state and zone into
     * the entry.
     */
    private class NightHelperHttpHandler implements AsyncHttpResponseHandler {

        private int serverType = 0;

        public NightHelperHttpHandler(int serverType) {

            this.serverType = serverType;
        }

        @Override
        public void onSuccess(int statusCode, String s) {

            JSONObject resp = JSON.parseObject(s);

            boolean result = resp.getBooleanValue("result");

            if (result) {

                JSONArray ja = resp.getJSONArray("value");

                for (BaseModel baseModel : mMagicList) {

                    if (baseModel instanceof NightHelper) {

                        NightHelper night = (NightHelper) baseModel;

                        if (night.getServerType() == serverType) {

                            boolean isUpdate = false;

                            boolean isExist = false;

                            for (int n = 0; n < ja.size(); n++) {

                                JSONObject o = ja.getJSONObject(n);

                                String mac = o.getString("deviceAddr");

                                Device pir = RoomManager.getInstance(getActivity()).searchDevice(mac);

                                if (pir != null && night.getPIRId() == pir.getId()) {

                                    JSONArray confs = o.getJSONArray("config");

                                    // Only the first config entry is used
                                    for (int i = 0; i < confs.size(); i++) {

                                        JSONObject jo = confs.getJSONObject(i);

                                        int state = jo.getIntValue("enable");

                                        // The time value is split at "-", so "22:00-06:00" gives a
                                        // start of 22:00 and an end of 06:00.
                                        String[] time = jo.getString("time").split("-");

                                        String timeZone = "";
                                        if(jo.containsKey("timeZone")) {
                                            timeZone = jo.getString("timeZone");
                                            if(timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                                timeZone = TimeUtils.getCurTimeZone();
                                            }
                                        }

                                        if (!night.getEndTime().equals(time[1])) {

                                            night.setEndTime(time[1]);
                                            isUpdate = true;
                                        }


                                        if (!night.getStartTime().equals(time[0])) {

                                            night.setStartTime(time[0]);
                                            isUpdate = true;
                                        }
                                        if (night.getStatus() != state) {

                                            night.setStatus(state);
                                            isUpdate = true;
                                        }

                                        if (!timeZone.equals(night.getTimeZone())) {

                                            night.setTimeZone(timeZone);
                                            isUpdate = true;
                                        }
                                        isExist = true;
                                        break;
                                    }
                                }
                            }


                            // An enabled entry the server did not report is switched off locally
                            // with status 2; a disabled one is left as it is.
                            if (!isExist && night.getStatus() == 1) {
                                night.setStatus(2);
                                isUpdate = true;
                            }


                            // Only changed entries are saved, through the same
                            // addorUpdateNightHelper call the switch uses.
                            if (isUpdate) {

                                mMagicManager.addorUpdateNightHelper(night, null, null);
                            }
                        }
                    }
                }

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {

                        mAdapter.setData(mMagicList);
                    }
                });
            }

        }

        @Override
        public void onFailure(Throwable throwable, String s) {

            if (mWaitingRefreshResult) {
                mWaitingRefreshResult = false;
                SystemUtil.toast(getActivity(), R.string.query_server_failed, 0);
            }
        }
    }


    /**
     * Reminders have no server query here; the handler only replaces its kind in the list.
     */
    private DataModifyHandler<List<Reminder>> reminderDataHandler = new DataModifyHandler<List<Reminder>>() {

        @Override
        public void onResult(final List<Reminder> obj, Exception e) {

            if (e != null) {
                throw new RuntimeException(e);
            }

            addData(obj, Reminder.class);
        }
    };
    /**
     * Location scenes are loaded from the local database only and just replace their kind in the
     * list.
     */
    private DataModifyHandler<List<LocationScene>> locationSceneHandler = new DataModifyHandler<List<LocationScene>>() {
        @Override
        public void onResult(final List<LocationScene> obj, Exception e) {
            if (e != null) {
                throw new RuntimeException(e);
            }

            addData(obj, LocationScene.class);
        }
    };

    @Override
    public void didAddScene(Scene room) {

    }

    @Override
    public void didUpdateScene(Scene room) {

    }

    /**
     * Drops the removed scene's timers from mMagicList under the same monitor
     * SceneTimerHttpHandler holds, so this removal and a timer merge run one after the other; the
     * timers are not deleted from the database here.
     */
    @Override
    public void didRemoveScene(final Scene scene) {

        synchronized (mMagicList) {

            for (BaseModel baseModel : mMagicList) {
                if (baseModel instanceof SceneTimer) {
                    SceneTimer st = (SceneTimer) baseModel;
                    if (st.getSceneId() == scene.getId()) {
                        mMagicList.remove(baseModel);
                    }
                }
            }
        }
        // The refresh is posted only while the fragment has an activity, as runOnUIThread also
        // does.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setData(mMagicList);
                }
            });

        }
    }


    @Override
    public void didAddSceneAction(Scene room, SceneAction sceneAction) {

    }

    @Override
    public void didRemoveSceneAction(Scene room, SceneAction sceneAction) {

    }

    /**
     * Ends the pull-to-refresh spinner one second after the pull; the sleep runs in the background
     * and onPostExecute runs on the main thread, as AsyncTask provides.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(final Void... params) {

            try {
                Thread.sleep(1 * 1000);
            } catch (final InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {

            mListView.onRefreshComplete();
        }
    }


    /**
     * Matches server items to temperature entries of this server type by room: any device found by
     * the item's address whose room is the entry's room counts. The first config's times, zone,
     * enable state and integer target are copied, and enabled entries with no match are switched
     * off.
     */
    private class TemperatureHttpHandler implements AsyncHttpResponseHandler {

        private int serverType = 0;

        public TemperatureHttpHandler(int serverType) {

            this.serverType = serverType;
        }

        @Override
        public void onSuccess(int statusCode, String s) {

            JSONObject resp = JSON.parseObject(s);

            boolean result = resp.getBooleanValue("result");

            if (result) {

                JSONArray ja = resp.getJSONArray("value");

                for (BaseModel model : mMagicList) {

                    if (model instanceof ConstantTemperature) {

                        ConstantTemperature ct = (ConstantTemperature) model;

                        if (ct.getServerType() == serverType) {

                            boolean isUpdate = false;

                            boolean isExist = false;

                            for (int n = 0; n < ja.size(); n++) {

                                JSONObject o = ja.getJSONObject(n);

                                String mac = o.getString("deviceAddr");

                                Device env = RoomManager.getInstance(getActivity()).searchDevice(mac);

                                // Matching by room rather than by device means a reply for any
                                // device in the room can update the entry, not only the first
                                // ENVIRONMENT device used for the query.
                                if (env != null && ct.getRoomId() == env.getRoomId()) {

                                    JSONArray confs = o.getJSONArray("config");

                                    // Only the first config entry is used
                                    for (int i = 0; i < confs.size(); i++) {

                                        JSONObject jo = confs.getJSONObject(i);

                                        int state = jo.getIntValue("enable");

                                        String[] time = jo.getString("time").split("-");

                                        // Here value is a plain integer target, unlike the
                                        // humidity reply, where it is a nested JSON string.
                                        int temp = jo.getIntValue("value");

                                        String timeZone = "";
                                        if(jo.containsKey("timeZone")) {
                                            timeZone = jo.getString("timeZone");
                                            if(timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                                timeZone = TimeUtils.getCurTimeZone();
                                            }
                                        }

                                        if (!ct.getEndTime().equals(time[1])) {

                                            ct.setEndTime(time[1]);
                                            isUpdate = true;
                                        }


                                        if (!ct.getStartTime().equals(time[0])) {

                                            ct.setStartTime(time[0]);
                                            isUpdate = true;
                                        }
                                        if (!timeZone.equals(ct.getTimeZone())) {

                                            ct.setTimeZone(timeZone);
                                            isUpdate = true;
                                        }
                                        if (ct.getStatus() != state) {

                                            ct.setStatus(state);
                                            isUpdate = true;
                                        }
                                        if (ct.getTemperature() != temp) {

                                            ct.setTemperature(temp);
                                            isUpdate = true;
                                        }
                                        isExist = true;
                                        break;
                                    }

                                }
                            }

                            // An enabled entry missing from the reply is switched off locally with
                            // status 2 and saved, so the row shows it off after the refresh.
                            if (!isExist && ct.getStatus() == 1) {
                                ct.setStatus(2);
                                isUpdate = true;
                            }

                            if (isUpdate) {

                                mMagicManager.updateConstantTemperature(ct, null);
                            }
                        }
                    }
                }

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {

                        mAdapter.setData(mMagicList);
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable throwable, String s) {

            if (mWaitingRefreshResult) {
                mWaitingRefreshResult = false;
                SystemUtil.toast(getActivity(), R.string.query_server_failed, 0);
            }
        }
    }

    /**
     * Mirrors the temperature handler for humidity entries of this server type, matching by the
     * room of the item's device and saving changes through addOrUpdateConstantHumidity.
     */
    private class ConstantsHumidityHttpHandler implements AsyncHttpResponseHandler {

        private int serverType = 0;

        public ConstantsHumidityHttpHandler(int serverType) {

            this.serverType = serverType;
        }


        @Override
        public void onFailure(Throwable throwable, String s) {

            if (mWaitingRefreshResult) {

                mWaitingRefreshResult = false;
                SystemUtil.toast(getActivity(), R.string.query_server_failed, 0);
            }
        }

        @Override
        public void onSuccess(int status, String s) {

            JSONObject resp = JSON.parseObject(s);

            boolean result = resp.getBooleanValue("result");

            if (result) {

                JSONArray ja = resp.getJSONArray("value");

                for (BaseModel baseModel : mMagicList) {

                    if (baseModel instanceof ConstantHumidity) {

                        ConstantHumidity ch = (ConstantHumidity) baseModel;

                        if (ch.getServerType() == serverType) {

                            boolean isUpdate = false;

                            boolean isExist = false;

                            for (int n = 0; n < ja.size(); n++) {

                                JSONObject o = ja.getJSONObject(n);

                                String mac = o.getString("deviceAddr");

                                Device env = RoomManager.getInstance(getActivity()).searchDevice(mac);

                                if (env != null && ch.getRoomId() == env.getRoomId()) {

                                    JSONArray confs = o.getJSONArray("config");

                                    // Only the first config entry is used
                                    for (int i = 0; i < confs.size(); i++) {

                                        JSONObject jo = confs.getJSONObject(i);

                                        int state = jo.getIntValue("enable");

                                        String[] time = jo.getString("time").split("-");

                                        String timeZone = "";
                                        if(jo.containsKey("timeZone")) {
                                            timeZone = jo.getString("timeZone");
                                            if(timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                                timeZone = TimeUtils.getCurTimeZone();
                                            }
                                        }

                                        // The humidity target sits inside value as a JSON string,
                                        // which is parsed again to read its humidity key.
                                        int val = JSONObject.parseObject(jo.getString("value")).getIntValue("humidity");


                                        if (!ch.getEndTime().equals(time[1])) {

                                            ch.setEndTime(time[1]);
                                            isUpdate = true;
                                        }

                                        if (!ch.getStartTime().equals(time[0])) {

                                            ch.setStartTime(time[0]);
                                            isUpdate = true;
                                        }

                                        if (!timeZone.equals(ch.getTimeZone())) {

                                            ch.setTimeZone(timeZone);
                                            isUpdate = true;
                                        }
                                        if (ch.getStatus() != state) {

                                            ch.setStatus(state);
                                            isUpdate = true;
                                        }
                                        if (ch.getHumidity() != val) {

                                            ch.setHumidity(val);
                                            isUpdate = true;
                                        }
                                        isExist = true;
                                        break;
                                    }
                                }
                            }

                            if (!isExist && ch.getStatus() == 1) {
                                ch.setStatus(2);
                                isUpdate = true;
                            }

                            if (isUpdate) {

                                mMagicManager.addOrUpdateConstantHumidity(ch, null, null);
                            }
                        }
                    }
                }

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {

                        mAdapter.setData(mMagicList);
                    }
                });
            }
        }
    }


    /**
     * Collects PIR device addresses per server type as the night handler does, skipping entries
     * with an unknown PIR, and queries with code 7.
     */
    private DataModifyHandler<List<PirLinkageHelper>> pirLinkageHandler = new DataModifyHandler<List<PirLinkageHelper>>() {
        @Override
        public void onResult(final List<PirLinkageHelper> pirLinkageHelpers, Exception e) {

            if (e != null) {
                throw new RuntimeException(e);
            }

            addData(pirLinkageHelpers, PirLinkageHelper.class);


            List<String> macsClound = new ArrayList<>();
            List<String> macsLocal = new ArrayList<>();
            String localGatewayMac = "";

            for (PirLinkageHelper ct : pirLinkageHelpers) {
                Device pir = RoomManager.getInstance(getActivity()).searchDevice(ct.getPIRId());
                if (pir == null) {
                    continue;
                }

                String mac = pir.getAddr();

                if (ct.getServerType() == 0 && !macsClound.contains(mac)) {

                    macsClound.add(mac);
                } else if (ct.getServerType() == 1 && !macsLocal.contains(mac)) {

                    GatewayStatus gatewayStatus = GatewayManager.getInstance().getGatewayStatus(ct.getServer());

                    if (gatewayStatus != null && gatewayStatus.getOnlineStatus() == 1) {
                        localGatewayMac = gatewayStatus.getMac();
                        macsLocal.add(mac);
                    }
                }
            }

            if (macsClound.size() > 0) {

                String[] params = new String[macsClound.size()];

                RemoteIFTTTConfigServer.getinstance().queryMagicList(0, "", curAccountUserName, macsClound.toArray(params), 7, new PirLinkageHelperHttpHandler(0));
            }

            if (macsLocal.size() > 0) {

                String[] params = new String[macsLocal.size()];

                RemoteIFTTTConfigServer.getinstance().queryMagicList(1, localGatewayMac, curAccountUserName, macsLocal.toArray(params), 7, new PirLinkageHelperHttpHandler(1));
            }

        }
    };

    /**
     * Unlike the other handlers, this one looks through every config of the matching PIR device
     * for the one whose id equals the entry's config id and skips the rest; the scene ids sit in
     * the JSON string under value.
     */
    private class PirLinkageHelperHttpHandler implements AsyncHttpResponseHandler {

        private int serverType = 0;

        public PirLinkageHelperHttpHandler(int serverType) {

            this.serverType = serverType;
        }

        @Override
        public void onSuccess(int statusCode, String s) {

            JSONObject resp = JSON.parseObject(s);

            boolean result = resp.getBooleanValue("result");

            if (result) {

                JSONArray ja = resp.getJSONArray("value");

                for (BaseModel baseModel : mMagicList) {

                    if (baseModel instanceof PirLinkageHelper) {

                        PirLinkageHelper pirLinkageHelper = (PirLinkageHelper) baseModel;

                        if (pirLinkageHelper.getServerType() == serverType) {

                            boolean isUpdate = false;

                            boolean isExist = false;

                            for (int n = 0; n < ja.size(); n++) {

                                JSONObject o = ja.getJSONObject(n);

                                String mac = o.getString("deviceAddr");

                                Device pir = RoomManager.getInstance(getActivity()).searchDevice(mac);

                                if (pir != null && pirLinkageHelper.getPIRId() == pir.getId()) {

                                    JSONArray confs = o.getJSONArray("config");

                                    for (int i = 0; i < confs.size(); i++) {

                                        JSONObject jo = confs.getJSONObject(i);

                                        int state = jo.getIntValue("enable");

                                        String[] time = jo.getString("time").split("-");

                                        // Check timezone
                                        String timeZone = "";
                                        if(jo.containsKey("timeZone")) {
                                            timeZone = jo.getString("timeZone");
                                            if(timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                                timeZone = TimeUtils.getCurTimeZone();
                                            }
                                        }
                                        int configId = jo.getIntValue("id");
                                        if (pirLinkageHelper.getConfigId() != configId) {
                                            continue;
                                        }

                                        String userName = jo.getString("userName");
                                        // value is a JSON string holding the two scene ids and the
                                        // interval before the no-body scene, parsed again here.
                                        JSONObject value = JSON.parseObject(jo.getString("value"));
                                        int haveBodySceneId = value.getIntValue("haveBodySceneId");
                                        int nobodySceneId = value.getIntValue("nobodySceneId");
                                        int toNobodyTimeInterval = value.getIntValue("toNobodyTimeInterval");

                                        if (!pirLinkageHelper.getEndTime().equals(time[1])) {

                                            pirLinkageHelper.setEndTime(time[1]);
                                            isUpdate = true;
                                        }

                                        if (!pirLinkageHelper.getStartTime().equals(time[0])) {

                                            pirLinkageHelper.setStartTime(time[0]);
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

                                        if (toNobodyTimeInterval != pirLinkageHelper.getToNoBodyTimeInterval()) {

                                            pirLinkageHelper.setToNoBodyTimeInterval(toNobodyTimeInterval);
                                            isUpdate = true;
                                        }

                                        // Scene ids are taken from the server only when the config
                                        // belongs to the logged-in account, compared without case;
                                        // a config of another account sets both scene ids to 0 and
                                        // marks the entry changed, so it is saved on every reply.
                                        if (MagicListFragment.this.curAccountUserName.equalsIgnoreCase(userName)) {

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

                                        isExist = true;
                                        break;
                                    }
                                }
                            }

                            // An enabled entry with no matching config id is switched off locally
                            // with status 2.
                            if (!isExist && pirLinkageHelper.getStatus() == 1) {
                                pirLinkageHelper.setStatus(2);
                                isUpdate = true;
                            }

                            if (isUpdate) {

                                mMagicManager.addOrUpdatePirLinkageHelper(pirLinkageHelper, null);
                            }
                        }
                    }
                }

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {

                        mAdapter.setData(mMagicList);
                    }
                });

            }

        }

        @Override
        public void onFailure(Throwable throwable, String s) {

            if (mWaitingRefreshResult) {
                mWaitingRefreshResult = false;
                SystemUtil.toast(getActivity(), R.string.query_server_failed, 0);
            }
        }
    }

    /**
     * Collects every ENVIRONMENT device address of each linkage's room per server type, skipping
     * rooms that no longer exist, and queries each non-empty group with code 8.
     */
    private DataModifyHandler<List<EnvironmentLinkage>> environmentLinkageHandler = new DataModifyHandler<List<EnvironmentLinkage>>() {
        @Override
        public void onResult(final List<EnvironmentLinkage> environmentLinkages, Exception e) {

            if (e != null) {
                throw new RuntimeException(e);
            }

            addData(environmentLinkages, EnvironmentLinkage.class);

            List<String> macsClound = new ArrayList<>();

            List<String> macsLocal = new ArrayList<>();

            String localGatewayMac = "";

            Room room;
            Device device;
            List<Device> l1;
            for (EnvironmentLinkage ct : environmentLinkages) {
                room = RoomManager.getInstance(getActivity()).getRoomById(ct.getRoomId());
                if (room != null) {
                    l1 = room.getDeviceByType(getActivity(), "ENVIRONMENT");
                    if (l1.size() > 0) {
                        for (int i = 0; i < l1.size(); i++) {
                            device = l1.get(i);
                            String mac = device.getAddr();
                            if (ct.getServerType() == 0 && !macsClound.contains(mac)) {
                                macsClound.add(mac);
                            } else if (ct.getServerType() == 1 && !macsLocal.contains(mac)) {
                                GatewayStatus gatewayStatus = GatewayManager.getInstance().getGatewayStatus(ct.getServer());
                                if (gatewayStatus != null && gatewayStatus.getOnlineStatus() == 1) {
                                    localGatewayMac = gatewayStatus.getMac();
                                    macsLocal.add(mac);
                                }
                            }
                        }

                    }
                }
            }
            if (macsClound.size() > 0) {
                String[] params = new String[macsClound.size()];
                RemoteIFTTTConfigServer.getinstance().queryMagicList(0, "", curAccountUserName, macsClound.toArray(params), 8, new EnvironmentLinkageHttpHandler(0));
            }

            if (macsLocal.size() > 0) {

                String[] params = new String[macsLocal.size()];

                RemoteIFTTTConfigServer.getinstance().queryMagicList(1, localGatewayMac, curAccountUserName, macsLocal.toArray(params), 8, new EnvironmentLinkageHttpHandler(1));
            }

        }

    };


    /**
     * Matches configs to environment linkages of this server type through the room of the item's
     * device, then by config id and userName, and copies status, room, scheme, logic, logic value,
     * times and zone.
     */
    private class EnvironmentLinkageHttpHandler implements AsyncHttpResponseHandler {

        private int serverType = 0;

        public EnvironmentLinkageHttpHandler(int serverType) {

            this.serverType = serverType;
        }

        @Override
        public void onSuccess(int statusCode, String s) {

            JSONObject resp = JSON.parseObject(s);
            GLog.i("  content:" + s);
            boolean result = resp.getBooleanValue("result");
            if (result) {
                JSONArray ja = resp.getJSONArray("value");
                for (BaseModel baseModel : mMagicList) {
                    if (baseModel instanceof EnvironmentLinkage) {
                        EnvironmentLinkage mEnvironmentLinkage = (EnvironmentLinkage) baseModel;
                        if (mEnvironmentLinkage.getServerType() == serverType) {
                            boolean isUpdate = false;
                            boolean isExist = false;
                            for (int n = 0; n < ja.size(); n++) {
                                JSONObject o = ja.getJSONObject(n);
                                String mac = o.getString("deviceAddr");
                                Device device = RoomManager.getInstance(getActivity()).searchDevice(mac);
                                if (device != null && mEnvironmentLinkage.getRoomId() == device.getRoomId()) {
                                    JSONArray confs = o.getJSONArray("config");
                                    for (int i = 0; i < confs.size(); i++) {
                                        JSONObject jo = confs.getJSONObject(i);
                                        int state = jo.getIntValue("enable");
                                        String[] time = jo.getString("time").split("-");
                                        // Check timezone
                                        String timeZone = "";
                                        if(jo.containsKey("timeZone")) {
                                            timeZone = jo.getString("timeZone");
                                            if(timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                                timeZone = TimeUtils.getCurTimeZone();
                                            }
                                        }

                                        int configId = jo.getIntValue("id");
                                        String userName = jo.getString("userName");
                                        JSONObject value = JSON.parseObject(jo.getString("value"));
                                        int roomId = value.getIntValue("roomId");
                                        int sceneId = value.getIntValue("sceneId");
                                        int scheme = value.getIntValue("scheme");
                                        String logic = value.getString("logic");
                                        String logicValue = value.getString("logicValue");
                                        GLog.i(TAG, "_______mEnvironmentLinkage.getConfigId():" + mEnvironmentLinkage.getConfigId() + "-----configId:" + configId);
                                        // A config applies only when its id and its userName both
                                        // equal the entry's, the name compared exactly; the
                                        // account check below then compares that name, without
                                        // case, with the logged-in name.
                                        if (mEnvironmentLinkage.getConfigId() != configId || !mEnvironmentLinkage.getUserName().equals(userName)) {
                                            continue;
                                        }
                                        if (mEnvironmentLinkage.getStatus() != state) {
                                            mEnvironmentLinkage.setStatus(state);
                                            isUpdate = true;
                                        }
                                        // A changed room id is copied from the server, so the next
                                        // bind and the next query use the new room's devices.
                                        if (mEnvironmentLinkage.getRoomId() != roomId) {

                                            mEnvironmentLinkage.setRoomId(roomId);
                                            isUpdate = true;
                                        }
                                        if (mEnvironmentLinkage.getScheme() != scheme) {
                                            mEnvironmentLinkage.setScheme(scheme);
                                            isUpdate = true;
                                        }
                                        if (!mEnvironmentLinkage.getLogic().equalsIgnoreCase(logic)) {
                                            mEnvironmentLinkage.setLogic(logic);
                                            isUpdate = true;
                                        }
                                        if (!mEnvironmentLinkage.getLogicValue().equalsIgnoreCase(logicValue)) {
                                            mEnvironmentLinkage.setLogicValue(logicValue);
                                            isUpdate = true;
                                        }
                                        if (!mEnvironmentLinkage.getStartTime().equalsIgnoreCase(time[0])) {
                                            mEnvironmentLinkage.setStartTime(time[0]);
                                            isUpdate = true;
                                        }
                                        if (!mEnvironmentLinkage.getEndTime().equalsIgnoreCase(time[1])) {
                                            mEnvironmentLinkage.setEndTime(time[1]);
                                            isUpdate = true;
                                        }
                                        if (!mEnvironmentLinkage.getTimeZone().equalsIgnoreCase(timeZone)) {

                                            mEnvironmentLinkage.setTimeZone(timeZone);
                                            isUpdate = true;
                                        }

                                        // The scene id is taken only for configs of the logged-in
                                        // account; another account's config sets it to 0 and
                                        // forces a save on every reply.
                                        if (MagicListFragment.this.curAccountUserName.equalsIgnoreCase(userName)) {
                                            if (mEnvironmentLinkage.getSceneId() != sceneId) {
                                                mEnvironmentLinkage.setSceneId(sceneId);
                                                isUpdate = true;
                                            }

                                        } else {
                                            mEnvironmentLinkage.setSceneId(0);
                                            isUpdate = true;
                                        }
                                        isExist = true;
                                        break;
                                    }
                                }
                            }
                            // An enabled linkage with no matching config is switched off locally
                            // with status 2 and saved.
                            if (!isExist && mEnvironmentLinkage.getStatus() == 1) {
                                mEnvironmentLinkage.setStatus(2);
                                isUpdate = true;
                            }
                            if (isUpdate) {
                                mMagicManager.addOrUpdateEnvironmentLinkage(mEnvironmentLinkage, null);
                            }
                        }
                    }
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setData(mMagicList);
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable throwable, String s) {

            if (mWaitingRefreshResult) {
                mWaitingRefreshResult = false;
                SystemUtil.toast(getActivity(), R.string.query_server_failed, 0);
            }
        }

    }

    /**
     * Posts to the activity's UI thread, or drops the task when the fragment has no activity, so
     * replies that arrive after detach update nothing.
     */
    private void runOnUIThread(Runnable run) {

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(run);
        }
    }


    /**
     * Replaces every entry of class c with data, re-sorts, and refreshes the adapter; as a
     * synchronized method it holds the fragment's monitor, so calls from different handlers run
     * one at a time. An empty list removes all entries of c, and a null list leaves them but still
     * refreshes the adapter.
     */
    private synchronized void addData(List data, Class c) {

        if (data != null && data.size() >= 0) {
            // Removing first means a reload never duplicates entries of c, and kinds other than c
            // stay as they are.
            removeData(c);
            mMagicList.addAll(data);
            sortList(mMagicList);
        }

        runOnUIThread(new Runnable() {
            @Override
            public void run() {

                mAdapter.setData(mMagicList);
            }
        });

    }

    /**
     * Rebuilds mMagicList grouped by exact class in a fixed order: temperature, humidity, scene
     * timer, night, reminder, location, lock, PIR, environment. Order inside a group is kept and
     * entries of any other class are dropped, so [Reminder A, ConstantTemperature B, SceneTimer C]
     * becomes [B, C, A].
     */
    private void sortList(List<BaseModel> data) {

        List<BaseModel> list1 = new ArrayList<>();
        List<BaseModel> list2 = new ArrayList<>();
        List<BaseModel> list3 = new ArrayList<>();
        List<BaseModel> list4 = new ArrayList<>();
        List<BaseModel> list5 = new ArrayList<>();
        List<BaseModel> list6 = new ArrayList<>();
        List<BaseModel> list7 = new ArrayList<>();
        List<BaseModel> list8 = new ArrayList<>();
        List<BaseModel> list9 = new ArrayList<>();

        for (BaseModel bm : data) {

            if (bm.getClass().equals(ConstantTemperature.class)) {

                list1.add(bm);

            } else if (bm.getClass().equals(ConstantHumidity.class)) {

                list2.add(bm);
            } else if (bm.getClass().equals(SceneTimer.class)) {

                list3.add(bm);
            } else if (bm.getClass().equals(NightHelper.class)) {

                list4.add(bm);
            } else if (bm.getClass().equals(Reminder.class)) {

                list5.add(bm);
            } else if (bm.getClass().equals(LocationScene.class)) {

                list6.add(bm);
            } else if (bm.getClass().equals(SmartLockMagicHelper.class)) {

                list7.add(bm);
            } else if (bm.getClass().equals(PirLinkageHelper.class)) {

                list8.add(bm);
            } else if (bm.getClass().equals(EnvironmentLinkage.class)) {

                list9.add(bm);
            }
        }

        // The groups were filled before this clear, so clearing the list that data refers to loses
        // nothing.
        mMagicList.clear();

        mMagicList.addAll(list1);
        mMagicList.addAll(list2);
        mMagicList.addAll(list3);
        mMagicList.addAll(list4);
        mMagicList.addAll(list5);
        mMagicList.addAll(list6);
        mMagicList.addAll(list7);
        mMagicList.addAll(list8);
        mMagicList.addAll(list9);
    }

    /**
     * Removes by exact class, so subclasses of c stay; the for-each loop keeps working because it
     * walks the list's snapshot.
     */
    private void removeData(Class c) {

        for (BaseModel bm : mMagicList) {

            if (bm.getClass().equals(c)) {

                mMagicList.remove(bm);
            }
        }

    }

    /**
     * Merges one lock query result. Each lock entry of this server type whose type equals type or
     * optionType is matched to a result with the same type and service id and a lock mac equal to
     * the entry's lock address; times, status, zone and user ids are copied. An enabled entry
     * without a match is switched off, and a false result changes nothing.
     */
    @Override
    public void lockLinkageMagicResultFormHttp(int serverType, int type, int optionType, boolean result, List<SmartLockLinkageVo> smartLoackLikageVos) {
        synchronized (lock) {
            if (result) { // 锁联动查询成功

                for (BaseModel baseModel : mMagicList) {
                    if (baseModel instanceof SmartLockMagicHelper) {
                        SmartLockMagicHelper smartLockMagicHelper = (SmartLockMagicHelper) baseModel;
                        if (smartLockMagicHelper.getServerType() == serverType) {

                            GLog.i("  getType:" + smartLockMagicHelper.getType() + "  type" + type + "  optionType:" + optionType);

                            // Entries of other lock types are skipped, so a reply for one query
                            // code leaves the lock entries of the other code alone.
                            if (smartLockMagicHelper.getType() != type && smartLockMagicHelper.getType() != optionType) {
                                continue;
                            }
                            boolean isUpdate = false;
                            boolean isExist = false;

                            GLog.i("  size:" + smartLoackLikageVos.size());

                            if (smartLoackLikageVos != null && smartLoackLikageVos.size() > 0) {

                                for (int j = 0; j < smartLoackLikageVos.size(); j++) {
                                    SmartLockLinkageVo smartLockLinkageVo = smartLoackLikageVos.get(j);

                                    if (smartLockLinkageVo != null && smartLockLinkageVo.getSmartLockMagicHelper() != null) {

                                        SmartLockMagicHelper smartLockMagicHelperTmp = smartLockLinkageVo.getSmartLockMagicHelper();

                                        if (smartLockMagicHelper.getType() == smartLockMagicHelperTmp.getType() && smartLockMagicHelper.getServiceId() == smartLockMagicHelperTmp.getServiceId()) {

                                            Device device = RoomManager.getInstance(getActivity()).searchDevice(smartLockMagicHelper.getSmartLockId());
                                            // A result counts only when the entry's lock device is
                                            // known and its address equals the result's lock mac.
                                            if (device != null && device.getAddr().equals(smartLockLinkageVo.getLockMac())) {

                                                if (!smartLockMagicHelper.getEndTime().equals(smartLockMagicHelperTmp.getEndTime())) {
                                                    smartLockMagicHelper.setEndTime(smartLockMagicHelperTmp.getEndTime());
                                                    isUpdate = true;
                                                }

                                                if (!smartLockMagicHelper.getStartTime().equals(smartLockMagicHelperTmp.getStartTime())) {
                                                    smartLockMagicHelper.setStartTime(smartLockMagicHelperTmp.getStartTime());
                                                    isUpdate = true;
                                                }

                                                if (smartLockMagicHelper.getStatus() != smartLockMagicHelperTmp.getStatus()) {
                                                    smartLockMagicHelper.setStatus(smartLockMagicHelperTmp.getStatus());
                                                    isUpdate = true;
                                                }

                                                if (!smartLockMagicHelper.getTimeZone().equals(smartLockMagicHelperTmp.getTimeZone())) {

                                                    smartLockMagicHelper.setTimeZone(smartLockMagicHelperTmp.getTimeZone());
                                                    isUpdate = true;
                                                }
                                                // User ids are compared without case, so a
                                                // difference in letter case alone does not trigger a
                                                // save.
                                                if (!smartLockMagicHelperTmp.getUserIds().equalsIgnoreCase(smartLockMagicHelper.getUserIds())) {
                                                    smartLockMagicHelper.setUserIds(smartLockMagicHelperTmp.getUserIds());
                                                    isUpdate = true;
                                                }
                                                isExist = true;
                                                break;
                                            }
                                        }
                                    }
                                }


                            }


                            if (!isExist && smartLockMagicHelper.getStatus() == 1) {
                                smartLockMagicHelper.setStatus(2);
                                isUpdate = true;
                            }

                            if (isUpdate) {
                                mMagicManager.addorUpdateSmartLockMagicHelper(smartLockMagicHelper, null, null);
                            }
                        }
                    }
                }

                // The adapter is refreshed after every successful result, even when no entry
                // changed.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setData(mMagicList);
                    }
                });
            }
        }
    }


    /**
     * An empty list removes every lock row and a null list changes nothing; a non-empty list
     * replaces the lock rows and queries the server for the locks' addresses, twice per non-empty
     * server-type group, with codes 9 and 10.
     */
    @Override
    public void getlockLinkageHelperListResultFormDB(List<SmartLockMagicHelper> smartLockMagicHelpers) {

        if (smartLockMagicHelpers != null && smartLockMagicHelpers.size() == 0) {

            removeData(SmartLockMagicHelper.class);

            runOnUIThread(new Runnable() {
                @Override
                public void run() {

                    mAdapter.setData(mMagicList);
                }
            });

        } else if (smartLockMagicHelpers != null && smartLockMagicHelpers.size() > 0) {

            // Lock devices that are no longer known are skipped below, but their entries still
            // appear in the list.
            addData(smartLockMagicHelpers, SmartLockMagicHelper.class);

            List<String> macsClound = new ArrayList<>();

            List<String> macsLocal = new ArrayList<>();

            String localGatewayMac = "";

            for (SmartLockMagicHelper sl : smartLockMagicHelpers) {
                Device device = RoomManager.getInstance(getActivity()).searchDevice(sl.getSmartLockId());
                if (device == null) {
                    continue;
                }
                String mac = device.getAddr();

                if (sl.getServerType() == 0 && !macsClound.contains(mac)) {
                    macsClound.add(mac);
                } else if (sl.getServerType() == 1 && !macsLocal.contains(mac)) {
                    GatewayStatus gatewayStatus = GatewayManager.getInstance().getGatewayStatus(sl.getServer());
                    if (gatewayStatus != null && gatewayStatus.getOnlineStatus() == 1) {
                        localGatewayMac = gatewayStatus.getMac();
                        macsLocal.add(mac);
                    }
                }
            }

            if (macsClound.size() > 0) {
                String[] params = new String[macsClound.size()];
                // The same addresses are queried with codes 9 and 10, and each reply reaches
                // lockLinkageMagicResultFormHttp separately.
                smartLockLinkageMagicControl.queryLockLinkageMagicListFormHttp(0, "", curAccountUserName, macsClound.toArray(params), 9, true,false);
                smartLockLinkageMagicControl.queryLockLinkageMagicListFormHttp(0, "", curAccountUserName, macsClound.toArray(params), 10, true,false);
            }

            if (macsLocal.size() > 0) {
                String[] params = new String[macsLocal.size()];
                smartLockLinkageMagicControl.queryLockLinkageMagicListFormHttp(1, localGatewayMac, curAccountUserName, macsLocal.toArray(params), 9, true,false);
                smartLockLinkageMagicControl.queryLockLinkageMagicListFormHttp(1, localGatewayMac, curAccountUserName, macsLocal.toArray(params), 10, true,false);
            }
        }
    }

    /**
     * Item lists are not shown in this list, so their result is ignored.
     */
    @Override
    public void getlockLinkageHelperItemListResultFormDB(List<SmartLockMagicHelperItem> smartLockMagicHelperItems) {

    }

    /**
     * Reloads every kind when a device object arrives; apart from the log, the device itself is
     * not used.
     */
    public void onEventMainThread(Device device) {
        GLog.i(MagicListFragment.TAG, "-----recieve------" + device.getDevicetype());
        if (device != null) {

            loadData();
        }
    }

    /**
     * Reloads after an add or edit screen reports RESULT_ADD or RESULT_UPDATE; any other result,
     * including a cancel, leaves the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_ADD || resultCode == RESULT_UPDATE) {
            loadData();
        }
    }

}
