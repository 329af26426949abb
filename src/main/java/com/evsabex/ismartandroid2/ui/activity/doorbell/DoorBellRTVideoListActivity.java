/*
 * Lists the dates on which a doorbell holds recordings and opens DoorBellRTVideoActivity for the
 * picked date. onCreate registers the activity with the shared PPCSDevManager, then initView
 * builds the list and sends getRecordDateInfo with the returned seq. The reply, command code 116,
 * arrives through ppcsCmdCallBcakSuccess or ppcsCmdCallBcakFail. Both post all their work to the
 * UI thread, where the dates go into dataTime and the loading view gives way to the list, which an
 * ArrayAdapter draws straight from dataTime.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.p2p.rtdoobell.AVIOCmdPacket;
import com.p2p.rtdoobell.PPCSCmdListener;
import com.p2p.rtdoobell.PPCSDevManager;

import java.util.ArrayList;
import java.util.List;

public class DoorBellRTVideoListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PPCSCmdListener{
    private static final String TAG = DoorBellRTVideoListActivity.class.getSimpleName();

    private ListView listView;
    private BaseAdapter adapter;
    private Device device;
    private PPCSDevManager ppcsDev = null;
    private int seq=0;
    /**
     * Dates shown in the list. The ArrayAdapter holds this same list, so changing it and calling
     * notifyDataSetChanged refreshes the rows; it is changed only on the UI thread.
     */
    private List<String> dataTime;
    private LoadingView lvInfo_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_videolist);
        device = (Device) getIntent().getExtras().getSerializable("device");

        ppcsDev = PPCSDevManager.getInstance();
        // seq must be set here, before initView sends the date request with it.
        seq = ppcsDev.regPPCSCmdListener(this);
        dataTime = new ArrayList<>();

        initView();
    }

    private void initView() {
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(getResources().getString(R.string.video_date_list));
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listview);
        lvInfo_loading = (LoadingView) findViewById(R.id.lvInfo_loading);
        listView.setMinimumHeight(50);

        LinearLayout linearLayout = getFootView(getString(R.string.All_loading_is_complete));
        // The footer is not selectable, so item clicks never report it and positions stay within
        // dataTime.
        listView.addFooterView(linearLayout,null,false);

        // ArrayAdapter treats the row layout as a TextView and shows each date string in it.
        adapter = new ArrayAdapter<String>(this,R.layout.activity_doorbell_videolist_item,dataTime);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The request goes out after the adapter is set, so the reply can be shown as soon as it
        // arrives.
        ppcsDev.getRecordDateInfo(seq);
    }

    @NonNull
    private LinearLayout getFootView(String textview) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,50,0,50);

        linearLayout.addView(textView);
        textView.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        textView.setText(textview);
        return linearLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DoorBellRTVideoActivity.class);
        Bundle bundle = new Bundle();
        // The clicked date string becomes the "date" extra that DoorBellRTVideoActivity reads in
        // onCreate and uses for its title and record requests.
        bundle.putString("date",dataTime.get(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void ppcsCmdCallBcakSuccess(final AVIOCmdPacket packet) {
        GLog.i(TAG,"cmdCode:" + (int) packet.getCmdCode() + "   getCmdLength:" + packet.getCmdLength());
        // All of the handling, parsing included, runs on the UI thread, so dataTime is never
        // touched from the callback's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String data = null;

                // data stays null for an empty payload, and case 116 then does nothing.
                if (packet.getCmdLength() > 0) {
                    data = new String(packet.getCmdData());
                    GLog.i(TAG, "data:" + data);
                }
                switch (packet.getCmdCode()) {
                    // list of dates that have recordings
                    case 116:
                        if (packet.getCmdLength() > 0) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = JSONObject.parseObject(data);
                            } catch (RuntimeException e) {
                                jsonObject = null;
                            }
                            if (jsonObject != null && "ok".equals(jsonObject.getString("result"))) {
                                int datenum = jsonObject.getIntValue("datenum");
                                GLog.i(TAG, "datenum:" + datenum);
                                JSONArray datelist = jsonObject.getJSONArray("datelist");
                                // A missing or empty datelist keeps the previous dates instead of
                                // clearing them.
                                if (datelist != null && datelist.size() > 0) {
                                    dataTime.clear();
                                    for (int i = 0; i < datelist.size(); i++) {
                                        // Each element's date field is added as is; a missing
                                        // field adds null.
                                        String dateItem = datelist.getJSONObject(i).getString("date");
                                        dataTime.add(dateItem);
                                    }
                                }
                                // This ok branch and the fallback below both reveal the list and
                                // hide the spinner; only the ok branch may have changed dataTime.
                                listView.setVisibility(View.VISIBLE);
                                lvInfo_loading.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            } else {
                                /* 没有数据 */
                                listView.setVisibility(View.VISIBLE);
                                lvInfo_loading.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void ppcsCmdCallBcakFail(final int cmdCode, int errorRet) {
        GLog.i(TAG,"cmdCode:" + cmdCode + "   errorRet:" + errorRet);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch (cmdCode){

                    case 116:
                        listView.setVisibility(View.VISIBLE);
                        lvInfo_loading.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so that no later callback reaches this activity.
        ppcsDev.unregPPCSCmdListener(this);
    }

}
