/*
 * Lets the user pick a day range, then fetches doorbell capture records for one device (identified
 * by the "mac" intent extra) and shows them in a list. onCreate sets the default range and then
 * initView wires the views and two date pickers. The pickers' handlers update the shared
 * startTime/endTime fields, and the search button reads them in onClick before calling
 * queryDoorbellByTime. Results are parsed off the response into doorBellList, the same list
 * instance the adapter displays, and visibility changes are posted back with runOnUiThread.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widget.timeselector.TimeSelector;
import com.evsabex.ismartandroid2.ui.widget.timeselector.Utils.DateUtil;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 门铃queue history抓图 activity
 */

public class DoorBellMiniQueryActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = DoorBellMiniQueryActivity.class.getSimpleName();

    private PtrRecyclerView recyclerView;
    private DoorbellRecycleViewAdapter adapter;

    /**
     * Shared with the adapter through setData. The success callback clears and refills this exact
     * instance rather than replacing it.
     */
    private List<DoorBell> doorBellList = new ArrayList<>();

    private TextView startTiemTv, endTimeTv;
    private ProgressBar progressBar;

    private String mac = "";
    /**
     * Epoch milliseconds. startTime is always a local midnight and endTime is always the last
     * millisecond of a day (midnight + 86,399,999), so picking the same day for both still gives
     * startTime < endTime.
     */
    private long startTime = 0, endTime = 0;
    /**
     * These initial strings are overwritten in onCreate before initView reads them.
     */
    private String startTimeDefault = "01/01/2017 00:00", endTimeDefault = "01/01/2017 00:00";

    private TimeSelector startTimeSelector, endTimeSelector;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbelll_query_layout);
        // getExtras() is dereferenced directly, so the starting Intent is expected to carry extras
        // containing "mac".
        mac = getIntent().getExtras().getString("mac");

        long time = System.currentTimeMillis();
        // Formatting now as yyyy/MM/dd and parsing it back drops the time of day, leaving today's
        // local midnight.
        Date date  = DateUtil.parse(TimeUtils.getTime(new Date(time), "yyyy/MM/dd"),
                "yyyy/MM/dd");
        // 60*24*60*60 is 5,184,000 as an int; multiplying by 1000L makes the product a long
        // (5,184,000,000). That value exceeds Integer.MAX_VALUE, so it would wrap if every operand
        // were an int.
        startTime = date.getTime() - 60 * 24 * 60 * 60 * 1000L;// 60天
        // 1000*60*60*24 = 86,400,000 fits in an int. Subtracting 1 makes endTime the final
        // millisecond of today.
        endTime = date.getTime() + 1000 * 60 * 60 * 24 - 1; // 24 小时

        startTimeDefault = TimeUtils.getTime(new Date(startTime), "yyyy/MM/dd");
        endTimeDefault = TimeUtils.getTime(new Date(endTime), "yyyy/MM/dd");

        GLog.i(TAG, " startTime date:" + TimeUtils.getTime(new Date(startTime), "yyyy/MM/dd HH:mm"));
        GLog.i(TAG, "  endTime date:" + TimeUtils.getTime(new Date(endTime), "yyyy/MM/dd HH:mm"));

        initView();
    }

    private void initView() {

        // init title
        findViewById(R.id.backBtn).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.doorbell));

        TextView editBtn = (TextView) findViewById(R.id.editBtn);
        editBtn.setText(getString(R.string.doorbell_search));
        editBtn.setOnClickListener(this);

        startTiemTv = (TextView) findViewById(R.id.start_data_time_tv);
        endTimeTv = (TextView) findViewById(R.id.end_data_time_tv);
        startTiemTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);
        startTiemTv.setText(startTimeDefault);
        endTimeTv.setText(endTimeDefault);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // The progress bar is shown only while a query is in flight.
        progressBar.setVisibility(View.GONE);

        recyclerView = (PtrRecyclerView) findViewById(R.id.doorbell_recycleview);
        int offset = getResources().getDimensionPixelSize(R.dimen.bottom_tab_font_size);

        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(offset);
        recyclerView.addItemDecoration(itemDecoration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Both pull directions are enabled, but the listener below just ends the refresh at once,
        // so pulling never reloads data.
        recyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView.setFooterViewVisible(false);
        recyclerView.setHeadViewVisible(false);

        recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                recyclerView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                recyclerView.onRefreshComplete();
            }
        });

        adapter = new DoorbellRecycleViewAdapter(this);
        adapter.setData(doorBellList);
        recyclerView.setAdapter(adapter);
        // The list stays hidden until a query returns at least one record.
        recyclerView.setVisibility(View.GONE);

        // startTime selector
        startTimeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                GLog.i(TAG, "  time:" + time);
                Date date = DateUtil.parse(time, "yyyy/MM/dd");
                GLog.i(TAG, "  date:" + date.getTime());
                // The picked day's midnight becomes the new start; the end is not re-checked here,
                // only when the search button is pressed.
                startTime = date.getTime();
                GLog.i(TAG, "  date:" +
                        TimeUtils.getTime(date, "yyyy/MM/dd HH:mm:ss"));
                startTimeDefault = TimeUtils.getTime(date, "yyyy/MM/dd");
                startTiemTv.setText(startTimeDefault);

            }
        }, startTimeDefault, endTimeDefault, "yyyy/MM/dd");
        startTimeSelector.setIsLoop(false);
        startTimeSelector.setMode(TimeSelector.MODE.YMD);

        // endTime selector
        endTimeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                GLog.i(TAG, "  time:" + time);
                Date date = DateUtil.parse(time, "yyyy/MM/dd");
                GLog.i(TAG, "  date:" + date.getTime());
                // The picked day is extended to its last millisecond. For example, midnight M
                // becomes M + 86,399,999.
                endTime = date.getTime() + 1000 * 60 * 60 * 24 - 1;
                // This only warns. The out-of-order value is still stored, and onClick refuses to
                // query until it is corrected.
                if (endTime < startTime) {
                    SystemUtil.toast(DoorBellMiniQueryActivity.this, "End time must be later than start time.", Toast.LENGTH_SHORT);
                }
                GLog.i(TAG, "  date:" +
                        TimeUtils.getTime(new Date(endTime), "yyyy/MM/dd HH:mm:ss"));
                endTimeDefault = TimeUtils.getTime(new Date(endTime), "yyyy/MM/dd");
                endTimeTv.setText(endTimeDefault);

            }
        }, startTimeDefault, endTimeDefault, "yyyy/MM/dd");
        endTimeSelector.setIsLoop(false);
        endTimeSelector.setMode(TimeSelector.MODE.YMD);

    }

    /**
     * 抓图查询
     * @param mac
     * @param startTime
     * @param endTime
     */
    private void queryDoorbellByTime(String mac, long startTime, long endTime) {

        progressBar.setVisibility(View.VISIBLE);

        // The current time zone is sent with the range; the range values are the raw millisecond
        // fields.
        RemoteDeviceControlService.getinstance().queryDoorbellByTime(mac, startTime, endTime, TimeUtils.getCurTimeZone(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {

                GLog.i(TAG, " data:" + content);

                // Clearing here runs on the callback thread and empties the list the adapter is
                // still showing until the posted Runnable calls setData.
                doorBellList.clear();
                // When "value" is missing or empty, the list stays cleared and the UI branch below
                // shows the search-error toast.
                JSONArray array = JSONObject.parseObject(content).getJSONArray("value");

                if (array != null && array.size() > 0) {

                    List<DoorBell> doorBells = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        DoorBell doorBell = new DoorBell();
                        // A missing "id" becomes an empty string. The fastjson
                        // getIntValue/getLongValue calls return 0 for absent keys.
                        doorBell.setServerId(jsonObject.containsKey("id") ? jsonObject.getString("id") : "");
                        doorBell.setDeviceType(jsonObject.getIntValue("deviceType"));
                        doorBell.setMac(jsonObject.getString("mac"));
                        doorBell.setFun(jsonObject.getIntValue("fun"));

                        String url = "http://" + PublishHelper.getControlServerIP() + jsonObject.getString("path");

                        doorBell.setPath(url);
                        // The epoch "time" is stored as Date.toString() text, in the device's
                        // default time zone and format.
                        doorBell.setTime(new Date(jsonObject.getLongValue("time")).toString());
                        doorBell.setData(jsonObject.getString("data"));
                        doorBells.add(doorBell);
                    }
                    GLog.i(TAG, " size:" + doorBells.size());
                    // Records are collected in a local list first and then added in one step.
                    doorBellList.addAll(doorBells);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // An empty result hides the list and toasts; any result makes it visible
                        // before the adapter is refreshed.
                        if (doorBellList.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            SystemUtil.toast(DoorBellMiniQueryActivity.this, DoorBellMiniQueryActivity.this.getString(R.string.doorbell_search_error), Toast.LENGTH_SHORT);
                        }
                        adapter.setData(doorBellList);
                    }
                });

                GLog.i(TAG, " doorBellList size:" + doorBellList.size());
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                        // On failure, earlier results stay visible; the list is hidden only if
                        // nothing was loaded before.
                        if (doorBellList.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is created in initView during onCreate, so it exists by the time onResume
        // runs.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backBtn:
                this.finish();
                break;

            case R.id.editBtn: // 查询 button
                GLog.i(TAG, "  startTime:" + startTime + "  endTime:" + endTime);
                GLog.i(TAG, "  startTimeDefault:" + startTimeDefault + "  endTime:" + endTimeDefault);
                // Strict comparison. Because endTime always ends a day and startTime always begins
                // one, this fails only when the end day is before the start day.
                if (startTime < endTime)
                    queryDoorbellByTime(mac, startTime, endTime);
                else
                    SystemUtil.toast(this, "End time must be later than start time.", Toast.LENGTH_SHORT);
                break;

            case R.id.start_data_time_tv:
                // Each time field opens its own picker, whose handler writes back to the matching
                // field and TextView.
                startTimeSelector.show();
                break;

            case R.id.end_data_time_tv:
                endTimeSelector.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
