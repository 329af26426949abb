/*
 * Lets the user pick one of four fixed NTP server host names and returns the choice to the caller.
 * Tapping a row sends the host name back under the "ntpServer" extra with result code 2 and closes
 * the screen. The back button closes it with result code 0 and no data. The activity's data list
 * is the same list object the adapter renders, so any change to one is seen by the other.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

// 设备的NTP服务器选择
public class CameraNtpServerActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    NtpServerListAdapter adapter;
    ListView netServerList;
    List<String> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_ntp_server);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        netServerList = (ListView) findViewById(R.id.ntp_server_list);
        netServerList.setOnItemClickListener(this);
        // This list is handed to the adapter by reference, so clearWifi on the adapter empties
        // this list too.
        data = new ArrayList<String>();
        data.add("time.nist.gov");
        data.add("time.kriss.re.kr");
        data.add("time.windows.com");
        data.add("time.nuri.net");
        adapter = new NtpServerListAdapter(this, data);
        netServerList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent();
        // The position indexes data directly because the adapter shows rows in the same order as
        // data.
        intent.putExtra("ntpServer", data.get(position));
        // Result code 2 is not RESULT_OK (-1), so the caller must compare against 2 to detect a
        // selection.
        setResult(2, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // 0 is the value of RESULT_CANCELED, and no intent is attached.
        setResult(0);
        finish();
    }

    /**
     * Renders the shared host-name list with the time-zone row layout and gives each row a
     * grouped-card background that depends on its position.
     */
    public class NtpServerListAdapter extends BaseAdapter {
        private Context context;
        private List<String> data;
        private LayoutInflater inflater;

        public NtpServerListAdapter(Context context, List<String> data) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as an Integer, not the host name; getWifiScan gives the string.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * One holder field is reused by every getView call, so it only points at the row being
         * bound during the current call.
         */
        private ViewHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows already carry their ViewHolder in the tag, so only new rows are
            // inflated and looked up.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.time_zone_list_item,
                        null);
                holder = new ViewHolder();
                holder.timeZone = (TextView) convertView
                        .findViewById(R.id.time_zone_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (data.size() == 0) {
                convertView.setBackgroundResource(R.drawable.zq_setting_item_bg);
            } else if (position == 0) {
                convertView.setBackgroundResource(R.drawable.zq_setting_top);
            } else if (position == data.size() - 1) {
                convertView
                        .setBackgroundResource(R.drawable.zq_setting_bottom);
            } else {
                convertView.setBackgroundResource(R.drawable.zq_setting_mid);
            }
            holder.timeZone.setText(data.get(position));
            return convertView;
        }

        private class ViewHolder {
            TextView timeZone;
        }

        /**
         * Empties the shared list but does not call notifyDataSetChanged, so the caller must do
         * that.
         */
        public void clearWifi() {
            data.clear();
        }

        public String getWifiScan(int position) {
            return data.get(position);
        }
    }
}
