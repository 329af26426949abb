/*
 * Shows the recordings a doorbell holds for one date and opens a player for the chosen one. The
 * date comes in as the "date" intent extra. The activity registers itself with the shared
 * PPCSDevManager, keeps the returned number in seq, and passes it to every getRecordList call.
 * Replies for command code 117 arrive through ppcsCmdCallBcakSuccess or ppcsCmdCallBcakFail, which
 * fill recordList and update the footer and loading view on the UI thread. MyAdapter renders
 * recordList, and the radio group re-requests the list with a different mode.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.p2p.rtdoobell.AVIOCmdPacket;
import com.p2p.rtdoobell.PPCSCmdListener;
import com.p2p.rtdoobell.PPCSDevManager;

import java.util.ArrayList;
import java.util.List;

public class DoorBellRTVideoActivity extends BaseActivity implements View.OnClickListener, PPCSCmdListener{
    private static final String TAG = DoorBellRTVideoActivity.class.getSimpleName();

    private ListView listview;
    private RadioGroup radioGroup;

    private String date;
    private PPCSDevManager ppcsDev = null;
    /**
     * Handle returned by regPPCSCmdListener in onCreate; every request from this activity passes
     * it.
     */
    private int seq=0;


    /**
     * Backing list for MyAdapter and for item clicks. It is changed only on the UI thread, by the
     * radio handler and the posted runnable, and each change is followed by notifyDataSetChanged.
     */
    private List<RTDoorBellRecordVo> recordList;
    private MyAdapter adapter;
    private LoadingView lvInfo_loading;
    /**
     * Footer whose single TextView child is rewritten to show either completion or failure; the
     * callbacks reach that TextView through getChildAt(0).
     */
    private LinearLayout footView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_video);
        date = getIntent().getExtras().getString("date");
        ppcsDev = PPCSDevManager.getInstance();
        // Registration must come before initData, which sends the first request with seq.
        seq = ppcsDev.regPPCSCmdListener(this);
        initView();
        initData();
    }
    private void initData(){

        recordList = new ArrayList<>();

        adapter = new MyAdapter(DoorBellRTVideoActivity.this);
        LinearLayout linearLayout = getFootView(getString(R.string.All_loading_is_complete));
        footView = linearLayout;
        // The footer is added as not selectable, so clicks on it do not reach onItemClickListener
        // and every clickable position indexes recordList.
        listview.addFooterView(linearLayout,null,false);
        listview.setAdapter(adapter);
        listview.setMinimumHeight(40);
        listview.setOnItemClickListener(onItemClickListener);

        // The first request uses mode 0, the same value the all-video radio button sends; the
        // answer arrives asynchronously as command 117.
        ppcsDev.getRecordList(seq,date,0);
    }
    @NonNull
    private LinearLayout getFootView(String tvName) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,50,0,50);
        linearLayout.addView(textView);
        textView.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        textView.setText(tvName);
        return linearLayout;
    }
    private void initView() {

        listview = (ListView) findViewById(R.id.listview);
        lvInfo_loading = (LoadingView) findViewById(R.id.lvInfo_loading);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(getResources().getString(R.string.Door_Bell) + ":"+date);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Each button empties the list right away so old entries vanish, then asks again
                // with mode 0, 1 or 2 matching the checked id; any other id does nothing.
                switch (checkedId)
                {
                    case R.id.radio_allVideo:
                        recordList.clear();
                        adapter.notifyDataSetChanged();
                        ppcsDev.getRecordList(seq,date,0);
                        break;
                    case R.id.radio_timeVideo:
                        recordList.clear();
                        adapter.notifyDataSetChanged();
                        ppcsDev.getRecordList(seq,date,1);
                        break;
                    case R.id.radio_alarmVideo:
                        recordList.clear();
                        adapter.notifyDataSetChanged();
                        ppcsDev.getRecordList(seq,date,2);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position maps straight to recordList because the adapter shows recordList in order.
            RTDoorBellRecordVo rtDoorBellRecordVo = recordList.get(position);
            Intent intent = new Intent(DoorBellRTVideoActivity.this, DoorBellRTPlayRecordVideoActivity.class);
            Bundle bundle = new Bundle();
            // The player receives the date as dirname and the record's file as filename.
            bundle.putString("dirname",date);
            bundle.putString("filename",rtDoorBellRecordVo.file);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    @Override
    public void ppcsCmdCallBcakSuccess(AVIOCmdPacket packet) {
        GLog.i(TAG,"cmdCode:" + (int) packet.getCmdCode() + "   getCmdLength:" + packet.getCmdLength());
        String data = null;
        // Payload bytes are decoded with the platform default charset, and only when the length is
        // positive; otherwise data stays null.
        if(packet.getCmdLength() > 0){
            data = new String(packet.getCmdData());
            GLog.i(TAG,"data:" + data);
        }
        switch (packet.getCmdCode()){
            // record list of one date
            case 117:
                if(packet.getCmdLength() > 0){
                    JSONObject jsonObject;
                    try {
                        // Malformed JSON is caught as a RuntimeException and treated like a reply
                        // that is not ok, which leaves the screen unchanged.
                        jsonObject = JSONObject.parseObject(data);
                    } catch (RuntimeException e) {
                        jsonObject = null;
                    }
                    if(jsonObject != null && "ok".equals(jsonObject.getString("result"))){
                        int recordfilenum = jsonObject.getIntValue("recordfilenum");
                        GLog.i(TAG,"recordfilenum:" + recordfilenum);
                        JSONArray recordfilelist = jsonObject.getJSONArray("recordfilelist");
                        // newList stays null when recordfilelist is missing or empty. The posted
                        // runnable then keeps recordList as it was, which after a radio change is
                        // already empty.
                        final List<RTDoorBellRecordVo> newList = recordfilelist != null && recordfilelist.size() > 0 ? new ArrayList<RTDoorBellRecordVo>() : null;
                        if(newList != null){
                            for (int i=0; i<recordfilelist.size(); i++){
                                RTDoorBellRecordVo rtDoorBellRecordVo = new RTDoorBellRecordVo();
                                rtDoorBellRecordVo.file = recordfilelist.getJSONObject(i).getString("file");
                                rtDoorBellRecordVo.channel = recordfilelist.getJSONObject(i).getIntValue("channel");
                                rtDoorBellRecordVo.type = recordfilelist.getJSONObject(i).getIntValue("type");
                                rtDoorBellRecordVo.time = recordfilelist.getJSONObject(i).getIntValue("time");
                                // Entries with an empty file name are skipped, so they never reach
                                // getView, which slices the name.
                                if(!rtDoorBellRecordVo.file.isEmpty())
                                    newList.add(rtDoorBellRecordVo);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(newList != null){
                                    recordList.clear();
                                    recordList.addAll(newList);
                                }
                                ((TextView) footView.getChildAt(0)).setText(getString(R.string.All_loading_is_complete));
                                listview.setVisibility(View.VISIBLE);
                                lvInfo_loading.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void ppcsCmdCallBcakFail(int cmdCode, final int errorRet) {
        GLog.i(TAG,"cmdCode:" + cmdCode + "   errorRet:" + errorRet);
        switch (cmdCode){
            case 117:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listview.setVisibility(View.VISIBLE);
                        lvInfo_loading.setVisibility(View.GONE);
                        // A failure hides the spinner and shows the load-failure text in the
                        // existing footer.
                        ((TextView) footView.getChildAt(0)).setText(getString(R.string.load_fail));
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    /**
     * List adapter over recordList; rows inflate activity_doorbell_item and reuse their child
     * views through the ViewHoler stored as the view tag.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return recordList.size();
        }

        @Override
        public Object getItem(int position) {
            return recordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoler viewHoler = null;
            if (convertView == null) {
                viewHoler = new ViewHoler();
                convertView = mInflater.inflate(R.layout.activity_doorbell_item, null);
                viewHoler.title = (TextView) convertView.findViewById(R.id.title);
                viewHoler.time = (TextView) convertView.findViewById(R.id.time);
                viewHoler.info = (TextView) convertView.findViewById(R.id.info);
                convertView.setTag(viewHoler);
            } else {
                viewHoler = (ViewHoler) convertView.getTag();
            }
            RTDoorBellRecordVo recordVo = recordList.get(position);
            // type 0 shows the full-time recording label; any other type shows the alarm video
            // label.
            viewHoler.title.setText(recordVo.type == 0 ? getString(R.string.evttype_fulltime_recording) : getString(R.string.alarm_video));
            String times = String.valueOf(recordVo.file);
            GLog.i(TAG,"-------times:" + times);
            // The first six characters of file become HH:MM:SS, e.g. "123456" gives "12:34:56".
            viewHoler.time.setText(times.substring(0,2) + ":" + times.substring(2,4) + ":" + times.substring(4,6));
            // time is split into minutes and seconds, e.g. 125 gives "02:05"; 6000 gives "100:00"
            // because %02d only pads and never truncates.
            String time = String.format("%02d:%02d", recordVo.time/60, recordVo.time%60);
            viewHoler.info.setText(getString(R.string.duration) + ": " + time);
            return convertView;
        }

        private class ViewHoler {
            public TextView title;
            public TextView time;
            public TextView info;

        }
    }

    /**
     * One entry of recordfilelist as parsed in ppcsCmdCallBcakSuccess; channel is stored but not
     * shown in the row.
     */
    public class RTDoorBellRecordVo{
        public String file;
        public int channel;
        public int type;
        public int time;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops callbacks from reaching this finished activity's views; it pairs
        // with the registration in onCreate.
        ppcsDev.unregPPCSCmdListener(this);
    }
}
