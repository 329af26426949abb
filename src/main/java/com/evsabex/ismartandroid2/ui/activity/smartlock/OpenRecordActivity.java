/*
 * Lists a smart lock's open records page by page in a ListView, fetching them on a single-thread
 * executor as the user scrolls to the end. mDataList always ends with one footer record whose
 * user1 field holds the loading state drawn by the adapter's last row, and real records are
 * inserted just before it. queryTask asks the lock for the next slice, and the lock answers
 * through onSuccess or onFail. onSuccess also stores each unseen lock user ID through
 * DeviceManager, blocking until each lookup has answered. Names collected in list replace the
 * padded numeric user IDs in each row.
 */
package com.evsabex.ismartandroid2.ui.activity.smartlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartLock;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.response.SmartLockResponse;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.service.PushHandlerService;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OpenRecordActivity extends Activity implements DeviceListener<SmartLockResponse>, ListView.OnScrollListener {
    private static final String TAG = "OpenRecordActivity";
    DeviceInfo mDeviceInfo;//需要传入查询设备

    List<SmartLock.OpenRecord> mDataList = new ArrayList<SmartLock.OpenRecord>();//开锁记录数据，末项为加载状态

    ListView mListView;

    RecordAdapter mAdapter;

    SmartLock mLock;
    int mTotalCount;//开锁记录总数

    boolean mNoMore;
    boolean isQuerying;

    /**
     * Page size: each query asks for at most five records.
     */
    static final int EACH_COUNT = 5;
    /**
     * Counts record pages received; after an odd-numbered page a second page is fetched at once,
     * so one scroll loads up to ten records.
     */
    int mQueryCount = 0;
    /**
     * A single worker runs query tasks one after another, off the UI thread.
     */
    Executor mQueryService = Executors.newSingleThreadExecutor();

    /**
     * Footer entry of mDataList; only its user1 field is used, as the loading state.
     */
    SmartLock.OpenRecord mLoadingObject;


    private static final int LOADING_STATE_LOADING = 1;//正在加载
    private static final int LOADING_STATE_FAILED = 2;//加载失败
    private static final int LOADING_STATE_NOMORE = 3;//加载成功，且没有更多数据
    /**
     * Monitor for the wait/notify handshake in queryAndAddDataToDBSyn.
     */
    private byte[] lock = new byte[1];


    /**
     * Lock user ID models with their names, filled from DeviceManager at start and extended with
     * newly stored IDs; getUserIdName searches it.
     */
    private List<UserIdNameModel> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_lock_alarm_history);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        mListView = (ListView) findViewById(R.id.record_list);
        mAdapter = new RecordAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mLoadingObject = new SmartLock.OpenRecord();
        mLoadingObject.user1 = LOADING_STATE_LOADING;
        // The footer record is added first, so every later insert at size - 1 lands before it.
        mDataList.add(mLoadingObject);
        TextView tv1 = (TextView) findViewById(R.id.title);
        tv1.setText(R.string.open_lock_history);
        findViewById(R.id.front).setVisibility(View.GONE);
        // Expects device info, gateway address and record total as intent extras; a missing count
        // leaves the total at 0, and queryTask then returns without asking the lock.
        mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceinfo");
        String gw = getIntent().getStringExtra("gateway");
        mTotalCount = getIntent().getIntExtra("count", 0);
        GLog.i(TAG, "current total count:" + mTotalCount);
        mLock = (SmartLock) DeviceFactory.buildDevice(mDeviceInfo, gw);
        mLock.setListener(this);
        mQueryService.execute(queryTask);
        // The name lookup result is appended to list whenever its callback runs; a null result
        // adds nothing.
        DeviceManager.getInstance().getAllSmartLockUserIDByDeviceAddr(mDeviceInfo.getAddr(), new DataModifyHandler<List<UserIdNameModel>>() {
            @Override
            public void onResult(List<UserIdNameModel> smartLockUserIdNameModels, Exception e) {
                if (smartLockUserIdNameModels != null) {
                    list.addAll(smartLockUserIdNameModels);
                }
            }
        });
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops late lock responses from reaching this activity, and
        // shutdownNow drops queued queries; onSuccess checks isShutdown before scheduling more.
        mLock.setListener(null);
        ((ExecutorService) mQueryService).shutdownNow();
    }

    /**
     * Stores user1, and user2 unless it is 65535, as user IDs with empty names under this lock's
     * address; a 65535 user2 is likewise left out of the row text.
     */
    private void addOrUpdateLockUSerIdToDB(SmartLock.OpenRecord or) {
        if (or != null) {
            UserIdNameModel model = new UserIdNameModel();
            model.setDeviceAddr(mDeviceInfo.getAddr());
            model.setLockUserId("" + or.user1);
            model.setUserName("");

            queryAndAddDataToDBSyn(model);
            if (or.user2 != 65535) {
                UserIdNameModel model2 = new UserIdNameModel();
                model2.setDeviceAddr(mDeviceInfo.getAddr());
                model2.setLockUserId("" + or.user2);
                model2.setUserName("");
                queryAndAddDataToDBSyn(model2);
            }
        }
    }

    /**
     * Holds lock while asking for the ID, then waits until the callback has inserted the model
     * (when none was found) and called notify; wait releases the monitor so the callback can
     * enter. onSuccess therefore does not continue until each lookup has answered; an interrupt
     * only prints the trace and returns.
     */
    private void queryAndAddDataToDBSyn(final UserIdNameModel modelTmp) {
        synchronized (lock) {
            DeviceManager.getInstance().getSmartLockUserIDByUserId(modelTmp.getDeviceAddr(), modelTmp.getLockUserId(), new DataModifyHandler<UserIdNameModel>() {
                @Override
                public void onResult(UserIdNameModel model, Exception e) {
                    synchronized (lock) {
                        if (model == null) {
                            DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(modelTmp, null);
                            list.add(modelTmp);
                        }
                        lock.notify();
                    }
                }
            });
            try {
                lock.wait();//等待notify后返回当前的值
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * func 9 carries a page of records and func 8 carries the record total; any other func value
     * is ignored.
     */
    @Override
    public void onSuccess(SmartLockResponse smartLockResponse) {
        if (smartLockResponse.getFunc() == 9) {
            for (SmartLock.OpenRecord or : smartLockResponse.getOpenRecords()) {
                addOrUpdateLockUSerIdToDB(or);
                // Inserting at size - 1 keeps the footer record last.
                mDataList.add(mDataList.size() - 1, or);
            }
            isQuerying = false;
            GLog.i(TAG, "---list=" + list.size());
            GLog.i(TAG, "current total count:" + mDataList.size());
            // Loading is done when the real records (size minus the footer) reach the total, e.g.
            // 13 entries for a total of 12; the footer then hides its spinner and scrolling stops
            // querying.
            if ((mDataList.size() - 1) == mTotalCount) {
                mNoMore = true;
                mLoadingObject.user1 = LOADING_STATE_NOMORE;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
            // Trace with a total of 12: the first page asks for (0, 5); the count becomes 1, which
            // is odd, so (5, 5) follows; at 2, which is even, the next request (10, 2) waits for a
            // scroll, after which all 12 are loaded.
            mQueryCount++;
            if (mQueryCount % 2 != 0 && !((ExecutorService) mQueryService).isShutdown()) {
                isQuerying = true;
                mQueryService.execute(queryTask);
            }
        } else if (smartLockResponse.getFunc() == 8) {
            // The lock's count plus one becomes the total, and fetching restarts with it.
            mTotalCount = smartLockResponse.getOpenRecordCount() + 1;
            GLog.i(TAG, "total count:" + mTotalCount);
            if (!((ExecutorService) mQueryService).isShutdown()) {
                mQueryService.execute(queryTask);
            }
        }
    }

    @Override
    public void onFail(SmartLockResponse smartLockResponse) {
        isQuerying = false;
        // Failure is shown in the footer only while records are still missing; clearing isQuerying
        // lets the next scroll to the end retry.
        if ((mDataList.size() - 1) != mTotalCount) {
            mLoadingObject.user1 = LOADING_STATE_FAILED;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private Runnable queryTask = new Runnable() {

        @Override
        public void run() {
            if (mLock == null) {
                return;
            }
            // remain is the number of records not yet loaded, with one added back for the footer;
            // the loaded count is also the start index for the request.
            int remain = mTotalCount - mDataList.size() + 1;
            isQuerying = true;
            // If nothing is left or no total is known, no request is sent.
            if (remain == 0 || mTotalCount == 0) {
                return;
            }
            // Asks for min(remain, 5) records starting at the loaded count; the results arrive
            // through onSuccess or onFail.
            mLock.getOpenRecords(mDataList.size() - 1, remain > EACH_COUNT ? EACH_COUNT : remain);
            mLoadingObject.user1 = LOADING_STATE_LOADING;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });

        }
    };

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When the last visible row reaches the end of the list, a query is queued unless one is
        // running or all records are loaded; isQuerying is set here so repeated scroll events do
        // not queue duplicates.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && !isQuerying && !mNoMore) {
            GLog.i(TAG, "onScroll,get new ");
            isQuerying = true;
            mQueryService.execute(queryTask);

        }
    }


    /**
     * Draws the real records and, at the last position, the footer row; the two view types make
     * recycled views match the row kind.
     */
    public class RecordAdapter extends BaseAdapter {
        static final int VIEW_TYPE_ITEM = 0;
        static final int VIEW_TYPE_LOADING = 1;

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList != null ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == getCount() - 1 ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);
            if (type == VIEW_TYPE_ITEM) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(OpenRecordActivity.this).inflate(R.layout.security_record_history_item, null);
                    holder.img = (CustomeImageView) convertView.findViewById(R.id.record_type_img);
                    holder.type = (TextView) convertView.findViewById(R.id.record_type);
                    holder.room = (TextView) convertView.findViewById(R.id.record_room);
                    holder.time = (TextView) convertView.findViewById(R.id.record_time);
                    holder.date = (TextView) convertView.findViewById(R.id.record_date);
                    holder.isNewImg = (CustomeImageView) convertView.findViewById(R.id.versionHint);
                    // The icon is set only when a row view is created, since every record row
                    // shows the same lock icon.
                    holder.img.setImageResource(ImageUtil.getDeviceIconByType("SMART_LOCK"));
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                SmartLock.OpenRecord s = mDataList.get(position);
                holder.isNewImg.setVisibility(View.INVISIBLE);
                String devName = mDeviceInfo.getName();
                String s1 = "" + s.user1;
                String u1 = getUserIdName(s.user1);
                String useName = u1;
                // A second user name is appended only when user2 is not 65535.
                if (s.user2 != 65535) {
                    String s2 = "" + s.user2;
                    String u2 = getUserIdName(s.user2);
                    useName = useName + " " + u2;
                }

                // The main text comes from PushHandlerService with the device name and user names;
                // the second line shows both opening ways.
                String txt = PushHandlerService.buildLockMsg(OpenRecordActivity.this, devName, useName, 4);
                holder.type.setText(txt);
                holder.room.setText(getOpenWay(s.openWay1) + " " + getOpenWay(s.openWay2));

                holder.time.setText(s.time);
                holder.date.setText(s.date);
            } else {
                LoadingHolder holder;
                if (convertView == null) {
                    holder = new LoadingHolder();
                    convertView = LayoutInflater.from(OpenRecordActivity.this).inflate(R.layout.widget_loading, null);
                    holder.loadingView = convertView.findViewById(R.id.loading);
                    holder.tip = (TextView) convertView.findViewById(R.id.tip);
                    convertView.setTag(holder);
                } else {
                    holder = (LoadingHolder) convertView.getTag();
                }
                // The footer follows the footer record's state: blank when everything is loaded, a
                // failure tip, or a spinner with a loading tip.
                if (mLoadingObject.user1 == LOADING_STATE_NOMORE) {
                    holder.loadingView.setVisibility(View.GONE);
                    holder.tip.setText("");
                } else if (mLoadingObject.user1 == LOADING_STATE_FAILED) {
                    holder.loadingView.setVisibility(View.GONE);
                    holder.tip.setText(R.string.load_fail);
                } else if (mLoadingObject.user1 == LOADING_STATE_LOADING) {
                    holder.loadingView.setVisibility(View.VISIBLE);
                    holder.tip.setText(R.string.loading);
                }
            }

            return convertView;
        }

        public class ViewHolder {
            public CustomeImageView img;
            public TextView type;
            public TextView room;
            public TextView time;
            public TextView date;
            public CustomeImageView isNewImg;
        }

        public class LoadingHolder {
            public View loadingView;
            public TextView tip;
        }
    }

    /**
     * Maps opening-way codes 1 to 6 to labels; codes 1 to 5 get a trailing space and 6 does not.
     * Any other code gives an empty string, e.g. 2 gives the password label.
     */
    private String getOpenWay(int way) {
        String result = "";
        if (way == 1) {
            result += getString(R.string.fingerprint) + " ";
        }
        if (way == 2) {
            result += getString(R.string.password) + " ";
        }
        if (way == 3) {
            result += getString(R.string.ic_card) + " ";
        }
        if (way == 4) {
            result += getString(R.string.remote_control) + " ";
        }
        if (way == 5) {
            result += getString(R.string.key) + " ";
        }
        if (way == 6) {
            result += "App";
        }
        return result;
    }


    /**
     * Pads IDs below 100 to three digits, so 7 gives "007" and 42 gives "042", but list entries
     * are matched against the unpadded number. The first entry with a non-empty name wins, so IDs
     * stored with empty names keep the padded form.
     */
    private String getUserIdName(int userId) {
        String name = userId + "";
        if (userId < 10) {
            name = "00" + userId;
        } else if (userId < 100) {
            name = "0" + userId;
        }
        for (int i = 0; i < list.size(); i++) {
            UserIdNameModel model = list.get(i);
            if (model.getLockUserId().equalsIgnoreCase("" + userId) && model.getUserName().length() > 0) {
                name = model.getUserName();
                break;
            }
        }
        return name;
    }


}
