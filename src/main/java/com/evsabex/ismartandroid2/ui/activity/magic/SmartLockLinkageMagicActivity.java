/*
 * Lets the user create or edit one smart-lock linkage record (a lock, a start and end time, a set
 * of user ids, a scene and a server entry), then saves it to a remote config server and to the
 * local database. onCreate loads the lock and scene lists and asks SmartLockLinkageMagicControl
 * for the stored helpers. In edit mode the helper comes from the intent, and its item query leads
 * to a server query for that lock's linkage list. The server result either brings the edited
 * helper in line with the server copy or, for a new record, offers a dialog of existing
 * configurations; the rest appear in a list. Popup wheels change the fields, and onSave validates
 * them before saveToServer posts JSON, stores the helper locally and finishes with result 1000.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;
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
import com.evsabex.ismartandroid2.interaction.SmartLockLinkageMagicControl;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.model.SmartLockLinkageVo;
import com.evsabex.ismartandroid2.ui.widge.LockLinkageConfigDialog;
import com.evsabex.ismartandroid2.ui.widge.LockLinkageConfigListViewAdapter;
import com.evsabex.ismartandroid2.ui.widge.RegularListView;
import com.evsabex.ismartandroid2.ui.widge.RemindDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Database and HTTP results come back through the QueryMagicListListener callbacks. The listener
 * is registered in onCreate before any query is started and is set to null in onDestroy.
 */
public class SmartLockLinkageMagicActivity extends Activity implements SmartLockLinkageMagicControl.QueryMagicListListener {
    private static final String TAG = "SmartLockLinkageMagicActivity";
    private View mTimeWheel;
    private NumericWheelAdapter mMinAdapter, mHourAdapter;
    private TextView mTVSmartLock, mTVStartTime, mTVEndTime, mSceneTV, userIdsTv, mIftttTv;
    private Switch mSwitch;
    private View mLoadingView;
    private SmartLockAdapter mSmartLockAdapter;
    private RegularListView listview;
    /**
     * Id of the last clicked row. showPopupWindow and the save buttons it installs branch on this
     * value, so it must be set before the popup opens.
     */
    private int mCurrentClickId;
    /**
     * -1 means nothing chosen. The lock index points into mSmartLockList and the scene index into
     * the scene list. mSelectedConfigId is the server-side service id of the configuration being
     * edited or picked; a value above 0 tells saveToServer to reuse that id.
     */
    private int mSelectedSmartLockIdx = -1, mSelectedScene = -1, mSelectedConfigId = -1;
    /**
     * Scene id sent to the server and stored in the first helper item. It stays -1 unless
     * saveToServer finds mSelectedScene in range.
     */
    private int mSceneId = -1;
    /**
     * Index into the IFTTT wheel adapter. Index 0 is saved as server type 0 and any other index as
     * type 1. It is negative only when getCurIndex finds no match in edit mode, and then save and
     * server queries are blocked.
     */
    private int mSelectIFTTTIndex = 0;
    /**
     * Comma-separated user ids. The count shown is the number of split parts, with empty meaning
     * 0; for example "3,7,12" shows 3.
     */
    private String userIds = "";
    private List<Device> mSmartLockList;
    private PopupWindow window;
    private SceneWheelAdapter mScenedapter;
    private IFTTTWheelAdapter mIftttWheelAdapter;
    private List<Scene> mSceneList;
    private MagicManager mMagicManager;
    private SmartLockMagicHelper mSmartLockMagicHelper;
    /**
     * Helpers loaded from the database, searched by saveToServer to reuse an existing record in
     * create mode.
     */
    private List<SmartLockMagicHelper> mSmartLockMagicHelperList = new ArrayList<SmartLockMagicHelper>();
    /**
     * Scene items of the edited helper. saveToServer only writes position 0, which carries the
     * scene id.
     */
    private List<SmartLockMagicHelperItem> mSmartLockMagicHelperItemList = new ArrayList<SmartLockMagicHelperItem>();
    private SmartLockLinkageMagicControl smartLockLinkageMagicControl = null;
    /**
     * Latest linkage list from the server, used for the reconciliation and for the list of other
     * configurations.
     */
    private List<SmartLockLinkageVo> smartLoackLikageVos = new ArrayList<SmartLockLinkageVo>();
    /**
     * Linkage type sent with queries and saved. When it is 5 or 6, saveToServer stores 9 or 10
     * with a fresh service id, and onSuccess removes the configuration it replaces.
     */
    private int lockLinkageType = 9;
    /**
     * Read from the "CONFIG" preferences under "login_name"; empty when not set. Used for queries
     * and compared in reconciliation.
     */
    private String curAccountUserName = "";
    /**
     * Created on the first showOtherConfigView call and reused after that. checkTimeisAviable
     * reads its current entries.
     */
    private LockLinkageConfigListViewAdapter mListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartlock_magic_opened);

        ((TextView) findViewById(R.id.title)).setText(R.string.magic_smartlock_action);
        SharedPreferences settings = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        curAccountUserName = settings.getString("login_name", "");
        // The intent type is only a default: initView replaces it with the edited helper's type,
        // and the config dialog can replace it too.
        lockLinkageType = getIntent().getIntExtra("lock_linkage_type", 9);
        mTVSmartLock = (TextView) findViewById(R.id.smartlock);
        mSwitch = (Switch) findViewById(R.id.openBtn);
        mTVStartTime = (TextView) findViewById(R.id.startTime);
        mTVEndTime = (TextView) findViewById(R.id.endTime);
        userIdsTv = (TextView) findViewById(R.id.user_number_tv);
        mSceneTV = (TextView) findViewById(R.id.scene_tv);
        mLoadingView = findViewById(R.id.loading);
        mIftttTv = (TextView) findViewById(R.id.ifttt_text);
        listview = (RegularListView) findViewById(R.id.listview);
        // One popup window is shared by all pickers. Its content view is swapped for each picker,
        // and a touch outside it dismisses it.
        this.window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        this.window.setAnimationStyle(R.style.popuStyle);
        this.window.setOutsideTouchable(true);
        // Both wheels start at 0, so a wheel index equals the hour or minute value, and
        // showPopupWindow can select a parsed time directly. "%02d" shows minute 5 as "05".
        mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        mMinAdapter.setItemResource(R.layout.item_wheel);
        mMinAdapter.setItemTextResource(R.id.tempValue);
        mHourAdapter = new NumericWheelAdapter(this, 0, 23);
        mHourAdapter.setItemResource(R.layout.item_wheel);
        mHourAdapter.setItemTextResource(R.id.tempValue);
        smartLockLinkageMagicControl = new SmartLockLinkageMagicControl(this);
        smartLockLinkageMagicControl.setLockLinkageListener(this);
        mSmartLockAdapter = new SmartLockAdapter(this);
        mScenedapter = new SceneWheelAdapter(this);
        mIftttWheelAdapter = new IFTTTWheelAdapter(this);
        mSmartLockList = RoomManager.getInstance(this).getDeviceByType("SMART_LOCK");
        mSceneList = SceneManager.getInstance(this).getScenes();
        mMagicManager = MagicManager.getInstance(this);
        // The result arrives in getlockLinkageHelperListResultFormDB and fills
        // mSmartLockMagicHelperList for later use by saveToServer.
        smartLockLinkageMagicControl.queryLockLinkageMagicHelperListFormDB();
        // A non-null helper switches the screen to edit mode. It must be read before initView,
        // which branches on it.
        mSmartLockMagicHelper = (SmartLockMagicHelper) getIntent().getSerializableExtra("smartLockHelper");
        initView();
    }


    /**
     * In create mode nothing is shown and no server query starts until the user picks a lock.
     */
    private void initView() {
        //编辑时不能再改其 device
        if (mSmartLockMagicHelper != null) {
            findViewById(R.id.smartlock_layout).setClickable(false);
            // The stored service id and type take priority over the type passed in the intent.
            mSelectedConfigId = mSmartLockMagicHelper.getServiceId();
            lockLinkageType = mSmartLockMagicHelper.getType();

            Device smartlock = RoomManager.getInstance(this).searchDevice(mSmartLockMagicHelper.getSmartLockId());
            // If the lock device no longer exists locally, the name stays empty and
            // mSelectedSmartLockIdx stays -1.
            mTVSmartLock.setText(smartlock != null ? smartlock.getName() : "");
            mTVStartTime.setText(mSmartLockMagicHelper.getStartTime());
            mTVEndTime.setText(mSmartLockMagicHelper.getEndTime());
            // Status 1 means enabled; saveToServer writes 1 when checked and 2 when not.
            mSwitch.setChecked(!(mSmartLockMagicHelper.getStatus() != 1));

            userIds = (mSmartLockMagicHelper.getUserIds() == null || mSmartLockMagicHelper.getUserIds().isEmpty())
                    ? "" : mSmartLockMagicHelper.getUserIds();
            // Guard needed because splitting an empty string gives one element, which would show a
            // count of 1.
            int ids = userIds.isEmpty() ? 0 : userIds.split(",").length;
            userIdsTv.setText("" + ids);

            // The stored server type and server string are mapped back to a wheel row. If no row
            // matches, the raw server string is shown and the negative index blocks saving until a
            // server is picked.
            mSelectIFTTTIndex = mIftttWheelAdapter.getCurIndex(mSmartLockMagicHelper.getServerType(), mSmartLockMagicHelper.getServer());
            mIftttTv.setText(mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex)
                    : mSmartLockMagicHelper.getServer());

            // Finds the lock's position by id. If no position matches, the index stays -1, and the
            // later loadDeviceDataOnServer call only hides the loading view.
            for (int i = 0; i < mSmartLockList.size(); i++) {
                Device device = mSmartLockList.get(i);
                if (device.getId() == mSmartLockMagicHelper.getSmartLockId()) {
                    mSelectedSmartLockIdx = i;
                    break;
                }
            }

            // The loading view stays up while data loads. The item query's callback calls
            // loadDeviceDataOnServer, and the HTTP result hides the view.
            mLoadingView.setVisibility(View.VISIBLE);
            smartLockLinkageMagicControl.queryLockLinkageMagicHelperItemListFormDB(mSmartLockMagicHelper);
        }

    }

    //根据不同选择的ifttt, device 到服务器上获取相应信息
    private void loadDeviceDataOnServer() {
        // A negative server or lock index means nothing is requested and the loading view is
        // hidden. Index 0 maps to server type 0 and any other index to 1, the same mapping
        // saveToServer writes.
        if (mSelectIFTTTIndex >= 0 && mSelectedSmartLockIdx >= 0) {
            mLoadingView.setVisibility(View.VISIBLE);
            String[] mac = new String[]{mSmartLockList.get(mSelectedSmartLockIdx).getAddr()};
            int i = mSelectIFTTTIndex == 0 ? 0 : 1;
            // The result arrives in lockLinkageMagicResultFormHttp, which hides the loading view
            // and rebuilds the list of configurations.
            smartLockLinkageMagicControl.queryLockLinkageMagicListFormHttp(i, mIftttWheelAdapter.getServer(mSelectIFTTTIndex),
                    curAccountUserName, mac, lockLinkageType, false, true);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void getlockLinkageHelperListResultFormDB(List<SmartLockMagicHelper> smartLockMagicHelpers) {
        // A null or empty result leaves the previous list unchanged. A non-empty result replaces
        // it completely.
        if (smartLockMagicHelpers != null && smartLockMagicHelpers.size() > 0) {
            if (mSmartLockMagicHelperList.size() > 0) {
                mSmartLockMagicHelperList.clear();
            }
            mSmartLockMagicHelperList.addAll(smartLockMagicHelpers);
        }
    }

    @Override
    public void getlockLinkageHelperItemListResultFormDB(List<SmartLockMagicHelperItem> smartLockMagicHelperItems) {
        // Items are only used in edit mode. Each item whose helper id matches sets the scene text,
        // so the last match wins.
        if (smartLockMagicHelperItems != null && mSmartLockMagicHelper != null) {
            mSmartLockMagicHelperItemList.clear();
            mSmartLockMagicHelperItemList.addAll(smartLockMagicHelperItems);

            for (SmartLockMagicHelperItem smartLockMagicHelperItem : mSmartLockMagicHelperItemList) {
                if (smartLockMagicHelperItem.getSmartLockMagicHelperId() == mSmartLockMagicHelper.getId()) {
                    int scenceId = smartLockMagicHelperItem.getLockScenceId();
                    mSceneTV.setText(getSceneName(scenceId));
                }
            }
        }
        // Called even when no items arrived, so the server query for the edited lock always
        // follows the database load.
        loadDeviceDataOnServer();
    }

    /**
     * Returns "" for a negative id or an unknown scene. As a side effect it stores the matching
     * position in mSelectedScene, so the scene wheel opens on that scene.
     */
    private String getSceneName(int scenceId) {
        String sceneName = "";
        if (scenceId >= 0) {
            List<Scene> sceneList = SceneManager.getInstance(this).getScenes();
            if (sceneList.size() > 0) {
                for (int i = 0; i < sceneList.size(); i++) {
                    Scene scene = sceneList.get(i);
                    if (scene.getId() == scenceId) {
                        sceneName = scene.getName();
                        // Names with this prefix are passed through SystemUtil.getStringByName
                        // before display.
                        if (sceneName.startsWith("ixdelor_")) {
                            sceneName = SystemUtil.getStringByName(this, sceneName);
                        }
                        mSelectedScene = i;
                        break;
                    }
                }
            }
        }
        return sceneName;
    }

    @Override
    public void lockLinkageMagicResultFormHttp(int serverType, int type, int optionType, boolean result, List<SmartLockLinkageVo> smartLoackLikages) {
        // Hidden before the result check, so a failed query also clears the loading state but
        // leaves the views unchanged.
        mLoadingView.setVisibility(View.GONE);
        if (result && smartLoackLikages != null && smartLoackLikages.size() >= 0) {
            // The cached list is replaced, not merged, so the other-config list matches the newest
            // response.
            smartLoackLikageVos.clear();
            smartLoackLikageVos.addAll(smartLoackLikages);

            //判断是否是当前编辑的联动信息配置，更新本地数据库中数据
            if (mSmartLockMagicHelper != null) {
                for (int i = 0; i < smartLoackLikages.size(); i++) {
                    SmartLockLinkageVo smartLockLinkageVo = smartLoackLikages.get(i);
                    if (smartLockLinkageVo != null && smartLockLinkageVo.getSmartLockMagicHelper() != null) {
                        SmartLockMagicHelper smartLockMagicHelper = smartLockLinkageVo.getSmartLockMagicHelper();
                        GLog.i("    getType1:" + mSmartLockMagicHelper.getType() + "   getType2:" + smartLockMagicHelper.getType());
                        // A server entry matches the edited record only when type and service id
                        // are equal and the entry's lock MAC equals the address of the edited
                        // lock.
                        if (mSmartLockMagicHelper.getType() == smartLockMagicHelper.getType() &&
                                mSmartLockMagicHelper.getServiceId() == smartLockMagicHelper.getServiceId()) {
                            Device device = RoomManager.getInstance(SmartLockLinkageMagicActivity.this).searchDevice(mSmartLockMagicHelper.getSmartLockId());
                            if (device != null && device.getAddr().equals(smartLockLinkageVo.getLockMac())) {
                                //表示类型同，设备相同,需更新总数据和细节数据
                                boolean isUpdate = false;

                                //刷新保存每次与服务端同步的
                                if (!mSmartLockMagicHelper.getEndTime().equals(smartLockMagicHelper.getEndTime())
                                        || !mSmartLockMagicHelper.getStartTime().equals(smartLockMagicHelper.getStartTime())
                                        || mSmartLockMagicHelper.getStatus() != smartLockMagicHelper.getStatus()
                                        || !mSmartLockMagicHelper.getTimeZone().equals(smartLockMagicHelper.getTimeZone())
                                        ) {
                                    isUpdate = true;
                                    mSmartLockMagicHelper.setTimeZone(TimeUtils.getCurTimeZone());
                                    mSmartLockMagicHelper.setStartTime(smartLockMagicHelper.getStartTime());
                                    mSmartLockMagicHelper.setStatus(smartLockMagicHelper.getStatus());
                                    mSmartLockMagicHelper.setEndTime(smartLockMagicHelper.getEndTime());
                                    mSmartLockMagicHelper.setUserIds(smartLockMagicHelper.getUserIds());
                                }
                                //比较scenes是否一致
                                List<SmartLockMagicHelperItem> smartLockMagicHelperItems = smartLockLinkageVo.getSmartLockMagicHelperItems();
                                // Scene ids are copied position by position, and only when both
                                // lists are the same length. If the account names differ, a
                                // reminder dialog appears for each item instead, yet isUpdate
                                // still becomes true.
                                if (smartLockMagicHelperItems != null &&
                                        smartLockMagicHelperItems.size() == mSmartLockMagicHelperItemList.size()) {
                                    for (int j = 0; j < mSmartLockMagicHelperItemList.size(); j++) {
                                        SmartLockMagicHelperItem smartLockMagicHelperItem = mSmartLockMagicHelperItemList.get(j);
                                        GLog.i(" userName:" + mSmartLockMagicHelper.getUserName() + "  getUserName:" + smartLockLinkageVo.getUserName());
                                        if (mSmartLockMagicHelper.getUserName() != null &&
                                                mSmartLockMagicHelper.getUserName().equals(smartLockLinkageVo.getUserName())) {
                                            smartLockMagicHelperItem.setLockScenceId(smartLockMagicHelperItems.get(j).getLockScenceId());
                                        } else {
                                            RemindDialog remindDialog = new RemindDialog(this);
                                            remindDialog.setRemindContent(R.string.lock_config_change_remind);
                                            remindDialog.show();
                                        }
                                    }
                                    isUpdate = true;
                                }
                                // The merged helper is written locally without a callback. Result
                                // 1001 is set so the caller can tell the local data changed, even
                                // if the user leaves without saving.
                                if (isUpdate) {
                                    mMagicManager.addorUpdateSmartLockMagicHelper(mSmartLockMagicHelper, mSmartLockMagicHelperItemList, null);
                                    setResult(1001);
                                }
                            }
                        }
                    }
                }

                // The views are refreshed from the helper whether or not it was updated, so edit
                // mode always shows the reconciled values.
                userIds = mSmartLockMagicHelper.getUserIds() == null ? "" : mSmartLockMagicHelper.getUserIds();
                userIdsTv.setText(userIds.isEmpty() ? "0" : "" + userIds.split(",").length);
                mTVStartTime.setText(mSmartLockMagicHelper.getStartTime());
                mTVEndTime.setText(mSmartLockMagicHelper.getEndTime());
                mSwitch.setChecked(mSmartLockMagicHelper.getStatus() == 1);

                for (SmartLockMagicHelperItem smartLockMagicHelperItem : mSmartLockMagicHelperItemList) {
                    if (smartLockMagicHelperItem.getSmartLockMagicHelperId() == mSmartLockMagicHelper.getId()) {
                        int scenceId = smartLockMagicHelperItem.getLockScenceId();
                        mSceneTV.setText(getSceneName(scenceId));
                    }
                }
            }

            // In edit mode the record being edited is left out of the list of other
            // configurations.
            if (mSmartLockMagicHelper != null) {
                showOtherConfigView(smartLoackLikageVos, mSmartLockMagicHelper.getType(), mSmartLockMagicHelper.getServiceId());
            } else {
                // New record and no server entries: the list section is hidden and the user starts
                // a new configuration.
                if (smartLoackLikageVos.size() == 0) {
                    showOtherConfigView(smartLoackLikageVos, -1, -1);
                } else {
                    // New record with existing server entries: the user may pick one to edit. Its
                    // values are applied only after the dialog is dismissed.
                    final LockLinkageConfigDialog condigDialog = new LockLinkageConfigDialog(this, smartLoackLikageVos);
                    condigDialog.show();
                    condigDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SmartLockLinkageVo smartLockLinkageVo = condigDialog.getSelectSmartLockLinkage();
                            if (smartLockLinkageVo != null) {
                                SmartLockMagicHelper smartLockMagicHelper = smartLockLinkageVo.getSmartLockMagicHelper();
                                // Adopting the picked entry's service id and type makes
                                // saveToServer update that configuration instead of creating one.
                                mSelectedConfigId = smartLockMagicHelper.getServiceId();
                                lockLinkageType = smartLockMagicHelper.getType();
                                mTVStartTime.setText(smartLockMagicHelper.getStartTime());
                                mTVEndTime.setText(smartLockMagicHelper.getEndTime());
                                mSwitch.setChecked(smartLockMagicHelper.getStatus() == 1);
                                userIds = smartLockMagicHelper.getUserIds();
                                userIdsTv.setText(userIds.isEmpty() ? "0" : "" + userIds.split(",").length);
                                // The scene comes from the entry's first item, matching the single
                                // item that saveToServer writes.
                                int scenceId = smartLockLinkageVo.getSmartLockMagicHelperItems().get(0).getLockScenceId();
                                mSceneTV.setText(getSceneName(scenceId));
                                showOtherConfigView(smartLoackLikageVos, lockLinkageType, smartLockMagicHelper.getServiceId());
                            } else {
                                // Dismissing without a pick resets the id, so saving creates a new
                                // configuration, and every entry stays listed.
                                mSelectedConfigId = -1;
                                showOtherConfigView(smartLoackLikageVos, -1, -1);
                            }

                        }
                    });
                }
            }
        }
    }

    public void onClick(View view) {
        // Stored before any branch because showPopupWindow and its save button read it to decide
        // which picker to show and which field to fill.
        mCurrentClickId = view.getId();
        switch (mCurrentClickId) {
            case R.id.startTime_layout:
            case R.id.endTime_layout:
                showPopupWindow();
                break;
            case R.id.appoint_user_layout:
                // The user-id picker needs the lock's MAC, so it opens only after a lock is
                // chosen. Its answer comes back in onActivityResult with result code 10.
                if (mSelectedSmartLockIdx >= 0) {
                    Intent intent = new Intent(this, UserIdsConfigActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mac", mSmartLockList.get(mSelectedSmartLockIdx).getAddr());
                    bundle.putString("data", userIds);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.ifttt_layout:
            case R.id.scene_layout:
            case R.id.smartlock_layout:
                showPopupWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the entries whose type or service id differs from the given pair, so only the exact
     * (type, id) entry is removed. Passing -1, -1 keeps every entry unless one carries both -1
     * values.
     */
    private void showOtherConfigView(List<SmartLockLinkageVo> smartLoackLikageVos, int type, int id) {

        LinearLayout listLayout = (LinearLayout) findViewById(R.id.lock_linkage_other_config);
        List<SmartLockLinkageVo> tmpSmartLockLinkageVos = new ArrayList<SmartLockLinkageVo>();

        for (SmartLockLinkageVo smartLockLinkageVo : smartLoackLikageVos) {
            if (type != smartLockLinkageVo.getSmartLockMagicHelper().getType()
                    || id != smartLockLinkageVo.getSmartLockMagicHelper().getServiceId()) {
                tmpSmartLockLinkageVos.add(smartLockLinkageVo);
            }
        }

        // The adapter is created once and fed new data afterwards, so checkTimeisAviable always
        // reads the list currently shown.
        if (mListViewAdapter == null) {
            mListViewAdapter = new LockLinkageConfigListViewAdapter(this, tmpSmartLockLinkageVos);
            listview.setAdapter(mListViewAdapter);
        } else {
            mListViewAdapter.setData(tmpSmartLockLinkageVos);
        }
        if (tmpSmartLockLinkageVos.size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.GONE);
        }
    }

    //弹出选择框
    private void showPopupWindow() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }

        if (mCurrentClickId == R.id.startTime_layout || mCurrentClickId == R.id.endTime_layout) {
            // The time picker view is inflated once and reused. Scroll and change listeners are
            // added only on the first opening, so reopening does not stack duplicate listeners on
            // the same wheels.
            boolean firstShow = mTimeWheel == null;
            if (mTimeWheel == null) {
                mTimeWheel = ((LayoutInflater) getSystemService
                        (Activity.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.popup_wheel, null);
            }
            window.setContentView(mTimeWheel);
            final WheelView hours = (WheelView) mTimeWheel.findViewById(R.id.hour);
            hours.setViewAdapter(mHourAdapter);
            final WheelView mins = (WheelView) mTimeWheel.findViewById(R.id.mins);
            mins.setViewAdapter(mMinAdapter);
            if (firstShow) {
                hours.addScrollingListener(new DefaultWheelScrollListener(mHourAdapter));
                hours.addChangingListener(new DefaultWheelChangedListener(mHourAdapter));
                mins.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
                mins.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
            }
            mins.setCyclic(true);
            Button saveBtn = (Button) mTimeWheel.findViewById(R.id.save_btn);
            // The save handler is replaced on every opening and checks mCurrentClickId when
            // pressed, so one view serves both the start field and the end field.
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int h = hours.getCurrentItem();
                    int m = mins.getCurrentItem();
                    if (mCurrentClickId == R.id.startTime_layout) {
                        mTVStartTime.setText(TimeUtil.timeConversion(h, m));
                    } else {
                        mTVEndTime.setText(TimeUtil.timeConversion(h, m));
                    }
                    window.dismiss();
                }
            });
            Button cancleBtn = (Button) mTimeWheel.findViewById(R.id.cancle_btn);
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
            // In edit mode the wheel starts at the helper's stored time; otherwise it starts at
            // the time currently shown in the field.
            String time = "";
            if (mCurrentClickId == R.id.startTime_layout) {
                if(mSmartLockMagicHelper != null) {
                    time = mSmartLockMagicHelper.getStartTime();
                }else{
                    time = mTVStartTime.getText().toString();
                }
            } else {
                if(mSmartLockMagicHelper != null) {
                    time = mSmartLockMagicHelper.getEndTime();
                }else{
                    time = mTVEndTime.getText().toString();
                }
            }
            // No time yet: the wheel opens at the current clock time in "HH:mm" form.
            if (time.equals("")) {
                time = TimeUtil.formatDate(new Date(), "HH:mm");
            }
            int h = 0, m = 0;
            // "08:30" gives h 8 and m 30, which are also the wheel indexes. A string without a
            // colon leaves 00:00.
            String[] times = time.split(":");
            if (times.length > 1) {
                h = Integer.parseInt(times[0]);
                m = Integer.parseInt(times[1]);
            }
            mHourAdapter.setCurrentIndex(h);
            mMinAdapter.setCurrentIndex(m);
            hours.setCurrentItem(h);
            mins.setCurrentItem(m);
        } else if (mCurrentClickId == R.id.smartlock_layout) {
            // A new view is inflated on every opening, so the listeners added below belong only to
            // this wheel.
            View view = ((LayoutInflater) getSystemService
                    (Activity.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.popup_wheel_sigle, null);
            window.setContentView(view);
            final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
            wheel.setViewAdapter(mSmartLockAdapter);
            // With no lock chosen the wheel starts at the first lock.
            wheel.setCurrentItem(mSelectedSmartLockIdx < 0 ? 0 : mSelectedSmartLockIdx);
            mSmartLockAdapter.setCurrentIndex(mSelectedSmartLockIdx < 0 ? 0 : mSelectedSmartLockIdx);
            wheel.addScrollingListener(new DefaultWheelScrollListener(mSmartLockAdapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mSmartLockAdapter));
            Button saveBtn = (Button) view.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //选择门锁后直接加载联动数据
                    if (mSmartLockList.size() > 0) {
                        mSelectedSmartLockIdx = wheel.getCurrentItem();
                        mTVSmartLock.setText(mSmartLockAdapter.getItemText(mSelectedSmartLockIdx));
                        loadDeviceDataOnServer();
                    }
                    window.dismiss();
                }
            });
            Button cancleBtn = (Button) view.findViewById(R.id.cancle_btn);
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        } else if (mCurrentClickId == R.id.scene_layout) {
            View view = ((LayoutInflater) getSystemService
                    (Activity.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.popup_wheel_sigle, null);
            window.setContentView(view);
            final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
            // Five rows are shown at once. The chosen wheel position is stored as mSelectedScene,
            // and saveToServer turns it into a scene id.
            wheel.setVisibleItems(5);
            wheel.setViewAdapter(mScenedapter);
            wheel.setCurrentItem(mSelectedScene < 0 ? 0 : mSelectedScene);
            mScenedapter.setCurrentIndex(mSelectedScene < 0 ? 0 : mSelectedScene);
            wheel.addScrollingListener(new DefaultWheelScrollListener(mScenedapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mScenedapter));
            Button saveBtn = (Button) view.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectedScene = wheel.getCurrentItem();
                    mSceneTV.setText(mScenedapter.getItemText(mSelectedScene));
                    window.dismiss();
                }
            });
            Button cancleBtn = (Button) view.findViewById(R.id.cancle_btn);
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        } else if (mCurrentClickId == R.id.ifttt_layout) {
            View view = ((LayoutInflater) getSystemService
                    (Activity.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.popup_wheel_sigle, null);
            window.setContentView(view);
            final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
            wheel.setViewAdapter(mIftttWheelAdapter);
            wheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
            mIftttWheelAdapter.setCurrentIndex(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
            wheel.addScrollingListener(new DefaultWheelScrollListener(mIftttWheelAdapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mIftttWheelAdapter));
            Button saveBtn = (Button) view.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = wheel.getCurrentItem();
                    mIftttTv.setText(mIftttWheelAdapter.getItemText(index));
                    //选择 IFTTT server 后直接加载联动数据
                    boolean changed = index != mSelectIFTTTIndex;
                    mSelectIFTTTIndex = index;
                    if (mSelectedSmartLockIdx >= 0 && changed) {
                        loadDeviceDataOnServer();
                    }
                    window.dismiss();
                }
            });
            Button cancleBtn = (Button) view.findViewById(R.id.cancle_btn);
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        }
        // The popup is anchored to the bottom of the root layout, whichever picker is shown.
        window.showAtLocation((View) findViewById(R.id.constant_temperature_main), Gravity.BOTTOM, 0, 0);
    }

    //撤消本界面
    public void back(View view) {
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes an open picker and consumes the event; the activity only closes on
        // Back when no popup is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && window != null && window.isShowing()) {
            window.dismiss();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Checks lock, start time, end time and server in that order. The first failing check shows
     * its toast, and saveToServer runs only when all pass.
     */
    public void onSave(View view) {
        if (mSelectedSmartLockIdx < 0) {
            SystemUtil.toast(this, R.string.pls_select_smartlock, Toast.LENGTH_SHORT);
        } else if (mTVStartTime.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_start_time_select, Toast.LENGTH_SHORT);
        } else if (mTVEndTime.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_end_time_select, Toast.LENGTH_SHORT);
        } else if (mSelectIFTTTIndex < 0) {
            SystemUtil.toast(this, R.string.select_local_server, Toast.LENGTH_SHORT);
        } else {
            saveToServer();
        }
    }

    /** 检查时间合理性 */
    private boolean checkTimeisAviable(String startTime, String endTime){
        boolean isTrue = true;

        if(mListViewAdapter != null){
            List<SmartLockLinkageVo> smartLockLinkageVos = mListViewAdapter.getSmartLockLinkageVo();
            for (SmartLockLinkageVo smartLockLinkageVo : smartLockLinkageVos) {
                String tmpStartTime = smartLockLinkageVo.getSmartLockMagicHelper().getStartTime();
                String tmpEndTime = smartLockLinkageVo.getSmartLockMagicHelper().getEndTime();
                isTrue = checkTime(startTime, endTime, tmpStartTime, tmpEndTime);
                if(!isTrue){
                    break;
                }
            }
        }

        return isTrue;
    }

    /**
     * Returns true when the checked window is accepted next to the existing start/end window.
     * Times become minutes since midnight; for example, "08:30" gives 8*60+30 = 510, and a string
     * without a colon counts as 0.
     */
    private boolean checkTime(String checkStartTime, String checkEndTime,
                              String startTime, String endTime){
        boolean isTrue = false;
        int checkStartHour = 0, checkStartMin = 0, checkEndHour = 0, checkEndMin = 0;
        int startHour = 0, startMin = 0 , endHour = 0, endMin = 0;

        String[] Schecks = checkStartTime.split(":");
        if(Schecks.length > 1){
            checkStartHour = Integer.parseInt(Schecks[0]);
            checkStartMin= Integer.parseInt(Schecks[1]);
        }
        int checkStartSumMin = checkStartHour * 60 + checkStartMin;
        String[] Echecks = checkEndTime.split(":");
        if(Echecks.length > 1){
            checkEndHour = Integer.parseInt(Echecks[0]);
            checkEndMin= Integer.parseInt(Echecks[1]);
        }
        int checkEndSumMin = checkEndHour * 60 + checkEndMin;

        String[] starts = startTime.split(":");
        if(starts.length > 1){
            startHour = Integer.parseInt(starts[0]);
            startMin= Integer.parseInt(starts[1]);
        }
        int startSumMin = startHour * 60 + startMin;
        String[] ends = endTime.split(":");
        if(ends.length > 1){
            endHour = Integer.parseInt(ends[0]);
            endMin= Integer.parseInt(ends[1]);
        }
        int endSumMin = endHour * 60 + endMin;

        // Existing window within one day. For a same-day checked window, overlap means checkEnd >=
        // start and checkStart < end. With existing 08:00-10:00 (480-600): 09:00-11:00 (540-660)
        // is rejected, 10:00-11:00 is accepted (600 < 600 fails), and 07:00-08:00 is rejected
        // because 480 >= 480.
        if(startSumMin < endSumMin){
            if(checkStartSumMin < checkEndSumMin){
                if(checkEndSumMin >= startSumMin && checkStartSumMin < endSumMin){

                } else {
                    isTrue = true;
                }
            } else{
                // A checked window that passes midnight is accepted when it starts at or after the
                // existing end or ends at or before the existing start. Example: 22:00-06:00
                // (1320-360) against 08:00-10:00 is accepted because 1320 >= 600.
                if(checkStartSumMin >= checkEndSumMin
                        && (checkStartSumMin >= endSumMin || checkEndSumMin <= startSumMin)){
                    isTrue = true;
                }
            }
        } else{
            // Existing window passes midnight or has equal ends. Only a same-day checked window
            // ending at or before the existing start is accepted. Example: against 22:00-06:00,
            // 07:00-09:00 (420-540) is accepted because 540 <= 1320.
            if(checkStartSumMin >= checkEndSumMin || checkEndSumMin > startSumMin){

            } else {
                isTrue = true;
            }
        }

        return isTrue;
    }

    //将数据保存到家居魔方云端,重置魔方更新本地并返回
    public void saveToServer() {
        // Requires a chosen lock and server index; onSave ensures both. The loading view stays
        // visible until a callback below hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        int smartLockId = mSmartLockList.get(mSelectedSmartLockIdx).getId();
        // Create mode: reuse a stored helper for the same lock, type and picked service id, so the
        // local row is updated instead of duplicated.
        if (mSmartLockMagicHelper == null) {
            //先从本地列表中找找相应的服务id, 配置了且不删除
            if (mSelectedConfigId > 0) {
                for (int i = 0; i < mSmartLockMagicHelperList.size(); i++) {
                    SmartLockMagicHelper smartLockMagicHelper = mSmartLockMagicHelperList.get(i);
                    if (smartLockId == smartLockMagicHelper.getSmartLockId()
                            && lockLinkageType == smartLockMagicHelper.getType()
                            && mSelectedConfigId == mSmartLockMagicHelperList.get(i).getServiceId()) {
                        mSmartLockMagicHelper = mSmartLockMagicHelperList.get(i);
                        break;
                    }
                }
            }
            if (mSmartLockMagicHelper == null) {
                mSmartLockMagicHelper = new SmartLockMagicHelper();
                if (mSelectedConfigId > 0) {
                    mSmartLockMagicHelper.setServiceId(mSelectedConfigId);
                } else {
                    //如果新建,且不存在则为设置一个新的配置号
                    mSmartLockMagicHelper.setServiceId(smartLockLinkageMagicControl.getConfigIDMax() + 1);
                }
            }
        }
        int linkageType = lockLinkageType;
        // Types 5 and 6 are stored as 9 and 10 and always get a new service id. lockLinkageType
        // keeps 5 or 6, so onSuccess can delete the old configuration afterwards.
        switch (lockLinkageType) {
            case 5:
                linkageType = 9;
                mSmartLockMagicHelper.setServiceId(smartLockLinkageMagicControl.getConfigIDMax() + 1);
                break;
            case 6:
                linkageType = 10;
                mSmartLockMagicHelper.setServiceId(smartLockLinkageMagicControl.getConfigIDMax() + 1);
                break;
            default:
                break;
        }
        mSmartLockMagicHelper.setUserName(curAccountUserName);
        // Checked is saved as 1 and unchecked as 2, the same values initView and the
        // reconciliation read.
        mSmartLockMagicHelper.setStatus(mSwitch.isChecked() ? 1 : 2);
        mSmartLockMagicHelper.setEndTime(mTVEndTime.getText().toString());
        mSmartLockMagicHelper.setType(linkageType);
        mSmartLockMagicHelper.setName("magic_smartlock_linkage");
        mSmartLockMagicHelper.setSmartLockId(smartLockId);
        mSmartLockMagicHelper.setStartTime(mTVStartTime.getText().toString());
        mSmartLockMagicHelper.setTimeZone(TimeUtils.getCurTimeZone());
        mSmartLockMagicHelper.setServerType(mSelectIFTTTIndex == 0 ? 0 : 1);
        mSmartLockMagicHelper.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));
        mSmartLockMagicHelper.setUserIds(userIds);

        // The bounds check covers a scene position taken from a list that may differ from
        // mSceneList. If it fails, mSceneId keeps its earlier value, which starts at -1.
        if (mSelectedScene >= 0 && mSceneList.size() > 0 && mSelectedScene < mSceneList.size()) {
            mSceneId = mSceneList.get(mSelectedScene).getId();
        }

        // Exactly one scene item is kept up to date. Only position 0 is written, and it always
        // gets number 1.
        if (mSmartLockMagicHelperItemList.size() == 0) {
            SmartLockMagicHelperItem smartLockMagicHelperItem = new SmartLockMagicHelperItem();
            smartLockMagicHelperItem.setLockScenceId(mSceneId);
            smartLockMagicHelperItem.setNumber(1);
            mSmartLockMagicHelperItemList.add(smartLockMagicHelperItem);
        } else {
            mSmartLockMagicHelperItemList.get(0).setNumber(1);
            mSmartLockMagicHelperItemList.get(0).setLockScenceId(mSceneId);
        }

        // Payload for the server, for example
        // {"id":5,"enable":1,"deviceAddr":MAC,"time":"08:00-18:30","value":{"sceneId":3,"userIds":"1,2"},"timeZone":...}.
        JSONObject data = new JSONObject();
        data.put("id", mSmartLockMagicHelper.getServiceId());
        data.put("enable", mSmartLockMagicHelper.getStatus());
        data.put("deviceAddr", mSmartLockList.get(mSelectedSmartLockIdx).getAddr());
        data.put("time", mSmartLockMagicHelper.getStartTime() + "-" + mSmartLockMagicHelper.getEndTime());

        //values中的内容一般要根据type的参数设置
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sceneId", mSceneId);
        jsonObject.put("userIds", userIds);
        data.put("value", jsonObject);
        data.put("timeZone", TimeUtils.getCurTimeZone());
        GLog.i(TAG, "----data.toJSONString()=" + data.toJSONString());
        // Read again into a final local so the anonymous callbacks below can use it.
        final String curAccountUserName = getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("login_name", "");

        //保存到服务器
        RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(mSmartLockMagicHelper.getServerType(),
                mSmartLockMagicHelper.getServer(), curAccountUserName,
                data.toJSONString(), mSmartLockMagicHelper.getType(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        // The loading view is hidden on the UI thread because this callback may
                        // run on another thread.
                        SmartLockLinkageMagicActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        });
                        SystemUtil.toast(SmartLockLinkageMagicActivity.this,
                                R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(int i, String s) {
                        // A missing "result" field reads as false and takes the failure branch.
                        JSONObject jo = JSON.parseObject(s);
                        boolean result = jo.getBooleanValue("result");
                        if (result) {
                            // Server type 0 calls switchMagic through the local gateway, but only
                            // when that gateway's device has rctype "GATEWAY_INTEL_BOX" (any
                            // case). Other server types call it with 0 and an empty address.
                            if (mSmartLockMagicHelper.getServerType() == 0) {
                                GatewayStatus gatewayStatus = GatewayManager.getInstance().getLocalGateway();
                                if (gatewayStatus != null) {
                                    Device gwDevice = RoomManager.getInstance(SmartLockLinkageMagicActivity.this)
                                            .searchDevice(gatewayStatus.getMac());
                                    if (gwDevice != null && gwDevice.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX")) {
                                        RemoteIFTTTConfigServer.getinstance().switchMagic(1, gatewayStatus.getMac(), curAccountUserName,
                                                mSmartLockList.get(mSelectedSmartLockIdx).getAddr(),
                                                mSmartLockMagicHelper.getType(), 2, mSmartLockMagicHelper.getServiceId(), null);
                                    }
                                }
                            } else {
                                RemoteIFTTTConfigServer.getinstance().switchMagic(0, "", curAccountUserName,
                                        mSmartLockList.get(mSelectedSmartLockIdx).getAddr(),
                                        mSmartLockMagicHelper.getType(), 2, mSmartLockMagicHelper.getServiceId(), null);
                            }

                            // Replacing a configuration of type 5 or 6: the old local row is
                            // deleted and the id reset to 0 so the next save inserts a new row.
                            // The old server entry, under its original type and the picked service
                            // id, is also deleted.
                            if (lockLinkageType == 5 || lockLinkageType == 6) {
                                //选择重新的联动配置,先删除原始的信息,再增加
                                if (mSmartLockMagicHelper.getId() > 0) {
                                    mMagicManager.deleteSmartLockMagicHelper(mSmartLockMagicHelper, null);
                                    mSmartLockMagicHelper.setId(0);
                                }
                                if (mSelectedConfigId > 0) {
                                    RemoteIFTTTConfigServer.getinstance().deleteCustomMagic(mSmartLockMagicHelper.getServerType(),
                                            mSmartLockMagicHelper.getServer(), curAccountUserName,
                                            mSmartLockList.get(mSelectedSmartLockIdx).getAddr(),
                                            lockLinkageType, mSelectedConfigId, 0, null);
                                }
                            }
                            //保存到本地数据库
                            mMagicManager.addorUpdateSmartLockMagicHelper(mSmartLockMagicHelper, mSmartLockMagicHelperItemList, new DataModifyHandler<SmartLockMagicHelper>() {
                                @Override
                                public void onResult(SmartLockMagicHelper smartLockMagicHelper, Exception e) {
                                    // A storage error shows a toast and hides the loading view.
                                    // Otherwise result code 1000 is set and the activity finishes.
                                    if (e != null) {
                                        SmartLockLinkageMagicActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                SystemUtil.toast(SmartLockLinkageMagicActivity.this, R.string.save_failed, Toast.LENGTH_SHORT);
                                                mLoadingView.setVisibility(View.GONE);
                                            }
                                        });
                                        return;
                                    }
                                    SmartLockLinkageMagicActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mLoadingView.setVisibility(View.GONE);
                                        }
                                    });
                                    // Result 1000 tells the caller a save succeeded. It is set
                                    // before finish so the caller receives it.
                                    setResult(1000);
                                    finish();
                                }
                            });
                        } else {
                            SmartLockLinkageMagicActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            });
                            // Error number 100004 shows a relogin toast and opens the login
                            // screen. Any other error shows the generic save-failed toast.
                            if (jo.getIntValue("errno") == 100004) {
                                SystemUtil.toast(SmartLockLinkageMagicActivity.this, R.string.relogin, Toast.LENGTH_SHORT);
                                ActivityManager.gotoActivity(SmartLockLinkageMagicActivity.this, "ACTIVITY_LOGIN", null);
                            } else {
                                SystemUtil.toast(SmartLockLinkageMagicActivity.this, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                            }

                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK replaces the scene item list with the returned "data" extra. Result code 10
        // comes from the user-id picker and carries the new comma-separated ids.
        if (resultCode == Activity.RESULT_OK) {
            mSmartLockMagicHelperItemList = (List<SmartLockMagicHelperItem>) data.getSerializableExtra("data");
            if (mSmartLockMagicHelperItemList != null) {

            }
        } else if (resultCode == 10) {
            userIds = data.getExtras().getString("data");
            GLog.i("  userIds:" + userIds);
            // Same count rule as elsewhere: empty shows 0, otherwise the number of comma-separated
            // parts.
            userIdsTv.setText(userIds.isEmpty() ? "0" : "" + userIds.split(",").length);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The control drops its reference to this activity, so callbacks arriving after
        // destruction have no listener.
        smartLockLinkageMagicControl.setLockLinkageListener(null);
    }

    /**
     * Wheel adapter over the outer mSmartLockList. It reads the field on every call, so count and
     * names follow the current list.
     */
    private class SmartLockAdapter extends AbstractWheelTextAdapter {

        private Context mCtx;

        protected SmartLockAdapter(Context context) {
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
            return mSmartLockList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            String name = "";
            // An index past the end gives an empty label instead of throwing.
            if (index < mSmartLockList.size()) {
                name = mSmartLockList.get(index).getName();
            }
            return name;
        }
    }

}
