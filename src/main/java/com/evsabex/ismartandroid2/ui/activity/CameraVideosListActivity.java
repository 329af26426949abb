/*
 * Lists the recorded events of one camera from the last 12 hours, then opens playback for a chosen
 * event. onCreate shows a progress dialog and starts a thread that asks the application's camera
 * for the event list, then dismisses the dialog after 30 seconds. The camera's replies arrive
 * through sendCameraVideoData, which parses fixed-size records into EventInfo entries in listEvent
 * and refreshes the adapter. Replies stop being accepted once the dialog is gone. A tapped event
 * that has a recording starts CameraPlayRecordActivity with the device credentials and the event's
 * serialized time. The Wi-Fi callbacks inherited from CameraWifiScanControlActivity are overridden
 * with empty bodies.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.camera.AbstractCamera;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.settings.CameraWifiScanControlActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 摄像机视频事件列表
 */
public class CameraVideosListActivity extends CameraWifiScanControlActivity {
    /**
     * Reads the activity's listEvent directly, so rows appear as soon as sendCameraVideoData
     * appends to it and notifies.
     */
    public class CameraVideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listEvent.size();
        }

        @Override
        public Object getItem(int pos) {
            return listEvent.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewgroup) {
            EventInfo evt = (EventInfo) getItem(pos);
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(CameraVideosListActivity.this)
                        .inflate(R.layout.camera_video_item, null);
                holder.imageView = (ImageView) view
                        .findViewById(R.id.camera_video_item_image);
                holder.typeView = (TextView) view
                        .findViewById(R.id.canera_video_item_type);
                holder.timeView = (TextView) view
                        .findViewById(R.id.canera_video_item_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // isSearch is false, so type 0 is shown as full-time recording rather than "all".
            holder.typeView.setText(getEventType(CameraVideosListActivity.this,
                    evt.EventType, false));
            // Parsed events are built with the STimeDay constructor, so EventTime is set. An event
            // built with the long-time constructor would have EventTime null.
            holder.timeView.setText(evt.EventTime.getLocalTime());
            return view;
        }

        public class ViewHolder {
            public ImageView imageView;
            public TextView timeView;
            public TextView typeView;
        }

    }

    /**
     * One event from the camera's list: a type code, a status, and a time held either as a long or
     * as an STimeDay.
     */
    public class EventInfo {
        public static final int EVENT_NORECORD = 2;
        public static final int EVENT_READED = 1;
        public static final int EVENT_UNREADED = 0;
        public int EventType;
        /**
         * The UUID is random and created per instance, not received from the camera, so it differs
         * each time the list is loaded.
         */
        private UUID m_uuid = UUID.randomUUID();
        public long Time;
        public int EventStatus;
        public AVIOCTRLDEFs.STimeDay EventTime;

        /**
         * Leaves EventTime null.
         */
        public EventInfo(int eventType, long time, int eventStatus) {
            EventType = eventType;
            Time = time;
            EventStatus = eventStatus;
        }

        /**
         * Leaves Time at 0, so events made this way send event_time 0 to the playback screen.
         */
        public EventInfo(int eventType, AVIOCTRLDEFs.STimeDay time, int eventStatus) {
            EventType = eventType;
            EventTime = time;
            EventStatus = eventStatus;
        }

        public String getUUID() {
            return m_uuid.toString();
        }
    }

    private static final int REQUEST_CODE_EVENT_DETAIL = 0;
    private CameraVideoAdapter adapter;
    private String mDevUUID;
    private List<EventInfo> listEvent;
    private String mViewAcc;
    private String mViewPwd;
    private AbstractCamera camera;
    /**
     * Besides showing progress, the dialog acts as the gate for incoming data: once it is
     * dismissed, sendCameraVideoData ignores further replies.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_videos_list);
        mDevUUID = getIntent().getStringExtra("strDID");
        mViewAcc = getIntent().getStringExtra("username");
        mViewPwd = getIntent().getStringExtra("password");

        GLog.v("LZP", "mViewAcc:" + mViewAcc);

        iSmartApplication isapp = ((iSmartApplication) getApplication());
        // camera may be null; the search thread checks for that before sending the request.
        camera = isapp.getCamera();
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        listEvent = new ArrayList<EventInfo>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(
                R.string.being_loaded));
        // Shown before the search thread starts, so the first reply finds it showing and is
        // accepted.
        progressDialog.show();
        new Thread(overTimeRubbale).start();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView gridView = (ListView) findViewById(R.id.camera_video_gridview);
        adapter = new CameraVideoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Ignores taps while no events are loaded.
                if (listEvent.size() == 0
                        || listEvent.size() < position) {
                    return;
                }

                EventInfo evt = listEvent.get(position);
                // 是否有录像
                if (evt.EventStatus == EventInfo.EVENT_NORECORD) {
                    return;
                }

                // The channel is always 0. The event time goes out both as the long Time and as
                // the serialized STimeDay under "event_time2".
                Bundle extras = new Bundle();
                extras.putString("dev_uuid", mDevUUID);
                extras.putInt("camera_channel", 0);
                extras.putInt("event_type", evt.EventType);
                extras.putLong("event_time", evt.Time);
                extras.putString("event_uuid", evt.getUUID());
                extras.putString("view_acc", mViewAcc);
                extras.putString("view_pwd", mViewPwd);
                extras.putByteArray("event_time2", evt.EventTime.toByteArray());

                Intent intent = new Intent();
                intent.putExtras(extras);
                intent.setClass(CameraVideosListActivity.this,
                        CameraPlayRecordActivity.class);
            
                startActivityForResult(intent, REQUEST_CODE_EVENT_DETAIL);
            }
        });
    }

    /**
     * Empty implementations of the callbacks required by CameraWifiScanControlActivity. This
     * screen only uses sendCameraVideoData.
     */
    @Override
    public void WifiParams(String strDID, int mode, String ssid, int channel,
            int formatType, int authType, int encrypType, int keyFormat,
            int Defkey, String strKey1, String strKey2, String strKey3,
            String strKey4, int keyLen1, int keyLen2, int keyLen3, int keyLen4,
            String wpa_psk) {

    }

    @Override
    public void WifiScanResult(String DID, String ssid, String mac,
            int security, int signal, int wifiMode, int channel, int mode,
            int index, byte[] bSsid) {

    }

    @Override
    public void SetSystemParamsResult(String DID, int mode, int result) {

    }

    @Override
    public void PPPPMsgNotifyData(String did, int type, int param) {

    }

    @Override
    public void sendCameraVideoData(byte[] data) {
        // 解析数据
        if (data.length < 12) {
            return;
        }
        // Replies that arrive after the final packet or after the 30-second timeout are dropped,
        // because the dialog is already dismissed.
        if (!progressDialog.isShowing()) {
            return;
        }

        // Byte 9 is the end flag and byte 10 the record count. Records start at offset 12.
        int end = data[9];
        int cnt = data[10];
        if (cnt > 0) {
            byte[] t;
            int pos = 12;
            int line = pos;
            // Each record is SAvEvent.getTotalSize() bytes long. Only its first 10 bytes are read:
            // an 8-byte STimeDay, the type at byte 8 and the status at byte 9.
            int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
            for (int i = 0; i < cnt; ++i) {
                // Stops once a record's first 10 bytes would run past the buffer. With a 40-byte
                // buffer and a record size of 16, record 1 starts at 28 and needs bytes up to 38,
                // so it is read; record 2 starts at 44, so the loop breaks.
                if (i * size + line + 10 > data.length) {
                    break;
                }
                t = new byte[8];
                System.arraycopy(data, i * size + line, t, 0, t.length);
                AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(t);
                //类型
                byte event = data[i * size + line + 8];
                //状态
                byte status = data[i * size + line + 9];
                // The type and status bytes widen to int as signed values.
                listEvent.add(new EventInfo(event, time, status));
            }
            adapter.notifyDataSetChanged();
        }
        // An end flag of 1 marks the last packet. The dialog closes, and a "no result" toast is
        // shown if nothing was parsed.
        if (end == 1) {
            progressDialog.dismiss();
            if (listEvent.size() == 0) {

                // A duration of 0 equals Toast.LENGTH_SHORT.
                Toast.makeText(this,
                        getText(R.string.tips_search_event_no_result), 0).show();
            }
        }

    }

    /**
     * Runs on a background thread started from onCreate. It sends the search once, then acts as
     * the 30-second timeout for the progress dialog.
     */
    Runnable overTimeRubbale = new Runnable() {
        public void run() {
            try {
                if (camera != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    // Goes back 720 minutes, so the search covers the last 12 hours up to now.
                    calendar.add(Calendar.MINUTE, -720);
                    camera.searchEventVideoList(calendar);
                }
                // If the final packet has not arrived 30 seconds after the request, the dialog is
                // dismissed here, and later replies are then ignored.
                Thread.sleep(30 * 1000);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    GLog.v("LZP", "OverTime");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Maps an event type code to its display string. Code 0 gives "all" when isSearch is true and
     * full-time recording otherwise. Codes 1–6, 16 and 17 have fixed labels, and any other code
     * returns an empty string.
     */
    public static final String getEventType(Context context, int eventType,
            boolean isSearch) {
        String result = "";
        switch (eventType) {
        case 0: {
            if (isSearch) {
                result = context.getText(R.string.evttype_all).toString();
            } else {
                result = context.getText(R.string.evttype_fulltime_recording)
                        .toString();
            }
        }
            break;
        case 1: {
            result = context.getText(R.string.evttype_motion_detection)
                    .toString();
        }
            break;
        case 2: {
            result = context.getText(R.string.evttype_video_lost).toString();
        }
            break;
        case 3: {
            result = context.getText(R.string.evttype_io_alarm).toString();
        }
            break;
        case 4: {
            result = context.getText(R.string.evttype_motion_pass).toString();
        }
            break;
        case 5: {
            result = context.getText(R.string.evttype_video_resume).toString();
        }
            break;
        case 6: {
            result = context.getText(R.string.evttype_io_alarm_pass).toString();
        }
            break;
        case 16: {
            result = context.getText(R.string.evttype_expt_reboot).toString();
        }
            break;
        case 17: {
            result = context.getText(R.string.evttype_sd_fault).toString();
        }
            break;
        }
        return result;
    }

}
