/*
 * Shows the alarm history of security devices. On create it cancels the app's notifications and
 * loads stored records on a background thread. If none are stored, it asks the remote service for
 * the history, keeps entries whose MAC matches a known device, saves them to the local store and
 * reloads the list from there. Every outcome is posted to mHandler as a message code, which
 * updates the list or shows a toast and hides the spinner. The adapter holds the same listRecord
 * instance as the activity, so the list is filled first and notifyDataSetChanged is then sent
 * through the handler.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityAlermHistoryActivity extends Activity implements View.OnClickListener {

    private ListView recordList;
    private RecordAdapter adapter;
    /**
     * Shared by reference with RecordAdapter; it is filled off the main thread, and the view only
     * refreshes once SUCCESS reaches the handler.
     */
    private List<SafetyDeviceAlarmHistoryModel> listRecord = new ArrayList<SafetyDeviceAlarmHistoryModel>();
    private TextView monthNum;
    private ProgressBar progressBar;

    /**
     * Message codes for mHandler; only their distinctness matters.
     */
    private static final int LOCAL_HISROTY_NULL = 10;
    private static final int REMOTE_HISTORY_NULL = 11;
    private static final int ERROR = 12;
    private static final int SUCCESS = 13;

    /**
     * Marks the stored alarm records as read, on its own thread so the store is not touched on the
     * main thread; it is started only after a successful display.
     */
    Runnable runSetRecordReaded = new Runnable() {

        @Override
        public void run() {
            SecurityAlermHistoryManager.getInstance().setAlertRecordReaded();
        }
    };

    /**
     * Appends stored records to the list, which is still empty when onCreate starts this. A
     * non-empty result goes straight to display, and an empty one makes the handler fall back to
     * the remote request.
     */
    Runnable getHistory = new Runnable() {

        @Override
        public void run() {
            listRecord.addAll(SecurityAlermHistoryManager.getInstance().getAllRecord());
            if(listRecord.size() > 0) {
                GLog.v("LZP", "本地有记录");
                mHandler.sendEmptyMessage(SUCCESS);
            } else {
                GLog.v("LZP", "本地无记录");
                mHandler.sendEmptyMessage(LOCAL_HISROTY_NULL);
            }
        }
    };

    /**
     * Created during field initialisation, so it is bound to the main thread's looper; this is why
     * views and toasts can be touched here while the loaders post from other threads.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOCAL_HISROTY_NULL:
                    // 请求云端历史记录
                    getRecordFromRemote();
                    // Returns early so the progress bar stays visible while the remote request is
                    // pending.
                    return;
                case REMOTE_HISTORY_NULL:
                    Toast.makeText(SecurityAlermHistoryActivity.this, "云端无数据", Toast.LENGTH_LONG).show();
                    break;
                case ERROR:
                    Toast.makeText(SecurityAlermHistoryActivity.this, "未知错误", Toast.LENGTH_LONG).show();
                    break;
                case SUCCESS:
                    recordList.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    // Read flags change only after the list was handed to the adapter, so rows
                    // loaded as unread still show their marker this time.
                    new Thread(runSetRecordReaded).start();
                    break;

                default:
                    break;
            }
            // Runs for every message except the start of a cloud request, so any outcome
            // hides the spinner.
            progressBar.setVisibility(View.GONE);
        };
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_alerm_history);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        monthNum = (TextView) findViewById(R.id.month_number);
        recordList = (ListView) findViewById(R.id.record_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        adapter = new RecordAdapter(listRecord);
        recordList.setAdapter(adapter);

     // 清除notification
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, not only alarm ones.
        manager.cancelAll();

        // 从本地数据库中读取历史数据
        new Thread(getHistory).start();
    }

    /**
     * Fetches the history from the remote service. Each outcome (empty array, parsed records,
     * false result, malformed JSON, request failure) ends in exactly one handler message.
     */
    private void getRecordFromRemote() {
        RemoteUserService.requestSecurityDeviceAlertHistory(new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, String content) {

                try {
                    // A missing "result" or "value" key throws JSONException and is reported as
                    // ERROR.
                    boolean resultflag = new JSONObject(content).getBoolean("result");
                    if(resultflag){
                        JSONArray returnval = new JSONObject(content).getJSONArray("value");
                        // An empty array reports REMOTE_HISTORY_NULL and nothing is saved.
                        if(returnval.length() < 1) {
                            mHandler.sendEmptyMessage(REMOTE_HISTORY_NULL);
                            return;
                        }
                        List<SafetyDeviceAlarmHistoryModel> list = new ArrayList<SafetyDeviceAlarmHistoryModel>();
                        for(int i = 0; i < returnval.length(); i ++) {
                            JSONObject jsonObj = returnval.getJSONObject(i);
                            SafetyDeviceAlarmHistoryModel model = new SafetyDeviceAlarmHistoryModel();
                            String mac = jsonObj.getString("devMac");
                            // Entries whose MAC is unknown to the room manager are dropped; with 3
                            // entries and one unknown MAC, 2 are saved. If all are dropped, an
                            // empty list is saved and SUCCESS is still sent.
                            Device device = RoomManager.getInstance(SecurityAlermHistoryActivity.this).searchDevice(mac);
                            if(device != null) {
                                model.setDevMac(mac);
                                model.setTime(jsonObj.getString("time"));
                                model.setUserName(jsonObj.getString("userName"));
                                // Records from the cloud are stored as already read ("1"), so
                                // their rows show no new-record marker.
                                model.setRead("1");
                                model.setDevName(jsonObj.getString("devName"));
                                model.setRoom(jsonObj.getString("room"));
                                model.setType(jsonObj.getInt("alarmType"));
                                model.setDevType(DeviceType.getDeviceType(jsonObj.getInt("devType"), 0));
                               list.add(model);
                            }

                        }
                        GLog.v("LZP", "listRecord size:" + listRecord.size());
                        SecurityAlermHistoryManager.getInstance().insertAlermHistory(list);
                        // The list is rebuilt from the store rather than from the parsed entries,
                        // so the rows match what getAllRecord returns after the insert.
                        listRecord.clear();
                        listRecord.addAll(SecurityAlermHistoryManager.getInstance().getAllRecord());
                        mHandler.sendEmptyMessage(SUCCESS);
                    }else{
                        mHandler.sendEmptyMessage(ERROR);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parsing stops at the first bad entry; entries parsed before it are neither
                    // saved nor shown.
                    mHandler.sendEmptyMessage(ERROR);
                    return;
                }
            }


            @Override
            public void onFailure(Throwable error, String content) {
                // A failed request shows the same toast as a false result or malformed JSON.
                mHandler.sendEmptyMessage(ERROR);


            }

        });
    }

    /**
     * Binds alarm records to rows, reusing inflated row views through a ViewHolder kept in the
     * view's tag.
     */
    public class RecordAdapter extends BaseAdapter{
        private List<SafetyDeviceAlarmHistoryModel> listModel;

        public RecordAdapter(List<SafetyDeviceAlarmHistoryModel> listModel) {
            this.listModel = listModel;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows instead of failing.
            return listModel != null?listModel.size():0;
        }

        @Override
        public Object getItem(int position) {
            return listModel != null?listModel.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0; rows are addressed by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means no row is available for reuse, so one is inflated and its
            // child views are looked up once and cached.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SecurityAlermHistoryActivity.this).inflate(R.layout.security_record_history_item, null);

                holder.img = (CustomeImageView) convertView.findViewById(R.id.record_type_img);
                holder.type = (TextView) convertView.findViewById(R.id.record_type);
                holder.room = (TextView) convertView.findViewById(R.id.record_room);
                holder.time = (TextView) convertView.findViewById(R.id.record_time);
                holder.date = (TextView) convertView.findViewById(R.id.record_date);
                holder.isNewImg = (CustomeImageView) convertView.findViewById(R.id.versionHint);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // The icon is set only for records with a device type.
            if(listModel.get(position).getDevType() != null) {
                String deviceType = listModel.get(position).getDevType();
               holder.img.setImageResource(ImageUtil.getDeviceIconByType(deviceType));
            }
            // "0" marks an unread record. INVISIBLE rather than GONE keeps the marker's space, so
            // row layout does not shift.
            if(listModel.get(position).isRead().equals("0")){
                holder.isNewImg.setVisibility(View.VISIBLE);
            }else{
                 holder.isNewImg.setVisibility(View.INVISIBLE);
            }

            SafetyDeviceAlarmHistoryModel s = listModel.get(position);
             // The label is the device name plus getAlarm's suffix, which is empty for every type
             // except 4.
             String txt = s.getDevName() + getAlarm(s.getType());
             holder.type.setText(txt);
            holder.room.setText(replaceString(listModel.get(position).getRoom()));
            try {
                // Parses the stored time, including its zone text, with GMT set on the parser. The
                // second format uses the device's default zone, so a stored 08:30:00 GMT shows as
                // 10:30:00 on a device two hours ahead of GMT.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = format.parse(listModel.get(position).getTime());
                DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                // Splitting the formatted text on spaces yields date, time and zone, so index 0 is
                // the date and index 1 the time.
                String[] timeArr = format1.format(date).split(" ");

                // If no space is found, only the date is shown and the time view is hidden.
                if(timeArr.length >1){
                    holder.time.setText(timeArr[1]);
                    holder.date.setText(timeArr[0]);
                }else{
                    holder.date.setText(timeArr[0]);
                    holder.time.setVisibility(View.GONE);
                }
            } catch (ParseException e1) {
                // On an unparseable time the date and time texts are left unset for this row.
                e1.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches a row's child views so reused rows skip findViewById.
         */
        public class ViewHolder{
            public CustomeImageView img;
            public TextView type;
            public TextView time;
            public TextView room;
            public TextView date;
            public CustomeImageView isNewImg;
        }
    }


    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Room names starting with "ixdelor_" are looked up as string resource names. Any other name is
     * shown unchanged.
     */
    private String replaceString(String name) {
        return name.startsWith("ixdelor_") ? SystemUtil.getStringByName(this, name) : name;
    }

    /**
     * Maps an alarm type to a suffix. Only type 4 has one, the "open" string, and any other type
     * gives an empty string.
     */
    private String getAlarm(int type) {
        String result = "";
        switch (type) {
            case 4:
                result = getString(R.string.open);
                break;
            default:
                break;
        }
        return result;
    }
}
