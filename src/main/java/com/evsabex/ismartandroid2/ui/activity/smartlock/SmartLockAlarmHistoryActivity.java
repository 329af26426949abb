/*
 * Shows the smart lock's alarm and unlock history as a list, with an empty-state text when there
 * is nothing to show. onCreate and onNewIntent each ask DeviceManager for the history
 * asynchronously, then switch to the UI thread to store the result in mDataList, which the inner
 * RecordAdapter reads for every row. Each row shows a message built from the device name, user
 * name and event type, and the unlock methods decoded from a bit mask by getOpenWay. It also shows
 * a date and a time converted from the stored GMT text to the local zone. When an unread entry is
 * first shown, a copy marked as read is written back through DeviceManager.
 */
package com.evsabex.ismartandroid2.ui.activity.smartlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.SmartLockHistory;
import com.evsabex.ismartandroid2.service.PushHandlerService;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SmartLockAlarmHistoryActivity extends Activity {

    ListView mListView;
    RecordAdapter mAdapter;
    /**
     * Shared with RecordAdapter and replaced by each fetch. It is null until the first result
     * arrives, and getCount turns that into zero rows.
     */
    List<SmartLockHistory> mDataList;
    TextView mNoDataTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_smart_lock_alarm_history);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

        mListView = (ListView) findViewById(R.id.record_list);
        mAdapter = new RecordAdapter();
        mListView.setAdapter(mAdapter);

        ((TextView) findViewById(R.id.title)).setText(R.string.alarm_history);

        mNoDataTextView = (TextView) findViewById(R.id.tv_no_data);
        // The callback's exception argument is ignored. Only a null or empty model switches the
        // screen to the no-data text.
        DeviceManager.getInstance().getSmartLockHistory(new DataModifyHandler<List<SmartLockHistory>>() {

            @Override
            public void onResult(List<SmartLockHistory> model, Exception exception) {
                final List<SmartLockHistory> models = model;

                // Views and the adapter's list are changed only on the UI thread, so the result is
                // posted there before the list or the empty-state text is touched.
                SmartLockAlarmHistoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDataList = models;
                        if (mDataList == null || mDataList.size() == 0) {
                            mListView.setVisibility(View.GONE);
                            mNoDataTextView.setVisibility(View.VISIBLE);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }





    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Fetches the history again when the running activity gets a new intent. Unlike onCreate,
        // it sets the visibility in both branches, so a list that was hidden because it was empty
        // becomes visible again once entries exist.
        DeviceManager.getInstance().getSmartLockHistory(new DataModifyHandler<List<SmartLockHistory>>() {

            @Override
            public void onResult(List<SmartLockHistory> model, Exception exception) {
                final List<SmartLockHistory> models = model;
                SmartLockAlarmHistoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDataList = models;
                        if (mDataList == null || mDataList.size() == 0) {
                            mListView.setVisibility(View.GONE);
                            mNoDataTextView.setVisibility(View.VISIBLE);
                            // The adapter is notified even when the result is empty, so rows from
                            // the previous list are dropped.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mListView.setVisibility(View.VISIBLE);
                            mNoDataTextView.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

    }


    public void back(View v) {
        finish();
    }

    public class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return null != mDataList ? mDataList.size() : 0;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SmartLockAlarmHistoryActivity.this).inflate(R.layout.security_record_history_item, null);
                holder.img = (CustomeImageView) convertView.findViewById(R.id.record_type_img);
                holder.type = (TextView) convertView.findViewById(R.id.record_type);
                holder.room = (TextView) convertView.findViewById(R.id.record_room);
                holder.time = (TextView) convertView.findViewById(R.id.record_time);
                holder.date = (TextView) convertView.findViewById(R.id.record_date);
                holder.isNewImg = (CustomeImageView) convertView.findViewById(R.id.versionHint);
                // Every row shows the same smart-lock icon, so it is set once when the view is
                // inflated and is not set again when a recycled view is rebound.
                holder.img.setImageResource(ImageUtil.getDeviceIconByType("SMART_LOCK"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SmartLockHistory s = mDataList.get(position);
            // An unread entry shows the "new" marker and saves a clone with read set to 1. The
            // entry held in mDataList keeps read 0, so the marker stays for as long as this list
            // is shown, and the update is sent again each time the row is rebound while scrolling.
            if (s.getRead() == 0) {
                holder.isNewImg.setVisibility(View.VISIBLE);
                try {
                    SmartLockHistory slh = (SmartLockHistory)s.clone();
                    slh.setRead(1);
                    DeviceManager.getInstance().updateSmartLockHistory(slh);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            } else {
                holder.isNewImg.setVisibility(View.INVISIBLE);
            }
            String devName = s.getDevName();
            String useName = s.getUserName();
            GLog.i("olife","-----useName="+useName);
            // The row's main text is built by PushHandlerService from the device name, the user
            // name and the event type.
            String txt = PushHandlerService.buildLockMsg(SmartLockAlarmHistoryActivity.this,devName,useName,s.getType());
            holder.type.setText(txt);
            holder.room.setText(getOpenWay(s.getOpenMethod()));
            try {
                // The stored time text must match the pattern yyyy-MM-dd HH:mm:ss followed by a
                // zone, and the parser's zone is set to GMT.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                format.setTimeZone(TimeZone.getTimeZone("GMT"));

                Date date = format.parse(mDataList.get(position).getTime());

                // show the time in the device's default time zone
                format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                // The local text has the form "date time zone", so splitting on spaces puts the
                // date at index 0 and the time at index 1. A result with no space puts everything
                // in the date field and hides the time view.
                String[] timeArr = format.format(date).split(" ");
                if (timeArr.length>1) {
                    holder.time.setText(timeArr[1]);
                    holder.date.setText(timeArr[0]);
                }else{
                    holder.date.setText(timeArr[0]);
                    holder.time.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                // If the stored text does not parse, both fields are blanked so a recycled row
                // does not keep another entry's date.
                holder.time.setText("");
                holder.date.setText("");
                e.printStackTrace();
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
    }

    /**
     * Bits 0 to 5 each add one label, in bit order. For example, 3 (bits 0 and 1) gives the
     * fingerprint label, a space, the password label and a trailing space. Bit 5 appends "App"
     * with no space, higher bits are ignored, and 0 gives an empty string.
     */
    private String getOpenWay(int openWay) {
        String openWayStr = "";
        if ((openWay & (1<<0)) == (1<<0)) {
            openWayStr += getString(R.string.fingerprint) + " ";
        }
        if ((openWay & (1<<1)) == (1<<1)) {
            openWayStr += getString(R.string.password) + " ";
        }
        if ((openWay & (1<<2)) == (1<<2)) {
            openWayStr += getString(R.string.ic_card) + " ";
        }
        if ((openWay & (1<<3)) == (1<<3)) {
            openWayStr += getString(R.string.remote_control) + " ";
        }
        if ((openWay & (1<<4)) == (1<<4)) {
            openWayStr += getString(R.string.key) + " ";
        }
        if ((openWay & (1<<5)) == (1<<5)) {
            openWayStr += "App";
        }
        return openWayStr;
    }

    /**
     * Values starting with "ixdelor_" are looked up as string resources by name. Any other value is
     * returned unchanged.
     */
    private String replaceString(String replaceValue) {
        if (replaceValue.startsWith("ixdelor_")) {
            return SystemUtil.getStringByName(this, replaceValue);
        } else {
            return replaceValue;
        }
    }
}
