/*
 * Searches the local network for cameras and doorbells, collects the IDs it finds in one shared
 * list, and lets the user pick one to add. Each public start method clears the list and sets
 * `flag`. Results come from one of three sources: the camera polling loop, the ZenbeVan listener
 * or the doorbell UDP listener. Each one sends message 1 to `mHandler` when the adapter reports an
 * addition. That handler refreshes the list and shows the selection dialog the first time the list
 * is non-empty. The start methods use `listAdapter`, so they must be called after `onCreate`.
 * `onDestroy` clears `flag` and stops every search that was started.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SearchListAdapter;
import com.evsabex.ismartandroid2.interaction.ZenbeVanControl;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.zenbevan.EllESDK.DevStatus.WIFIData;
import com.p2p.rtdoobell.AVIODevSearchPacket;
import com.p2p.rtdoobell.DoorBellUDPMangaer;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchCameraControlActivity extends Activity implements DoorBellUDPMangaer.DoorbellSearchListener, ZenbeVanControl.ZenbeVanListener {

    private SearchListAdapter listAdapter = null;

    /**
     * Row index picked in the dialog list. It stays 0 if the user never taps a row, so confirming
     * then uses the first entry.
     */
    private int ChoosedCamera = 0;
    ExecutorService mThreadService;
    protected String devicesType = "";
    AlertDialog.Builder builder;
    Dialog dialog;
    /**
     * Volatile because the polling loop reads it on the executor thread while the UI thread sets
     * it in the start methods and clears it in `onDestroy`. `mHandler` also checks it, so messages
     * that arrive after teardown are ignored.
     */
    volatile boolean flag = false;
    private ZenbeVanControl zenbeVanControl;
    private DoorBellUDPMangaer doorBellUDPMangaer;
    private String TAG = "SearchCameraControlActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // A single worker thread runs the camera polling loop. It is shut down in `onDestroy`.
        mThreadService = Executors.newSingleThreadExecutor();
        listAdapter = new SearchListAdapter(this);
    }


    /**
     * Drops earlier results, initialises the camera library before any `SearchLAN` call, then
     * hands the loop to the worker thread.
     */
    public void startSearchCamera() {
        listAdapter.ClearAll();
        Camera.init();
        flag = true;
        mThreadService.execute(searchThread);
    }

    /**
     * No packet is sent here. Results arrive through `findDeviceResult` once this activity is
     * registered as the listener.
     */
    public void startSearchZenbeVan() {
        listAdapter.ClearAll();
        flag = true;
        zenbeVanControl = new ZenbeVanControl(this);
        zenbeVanControl.setZenbeVanListener(this);
    }

    /**
     * Uses the shared manager instance. Replies come back through `doorbellSearchResult`, and
     * `onDestroy` calls `stopSendPacket`.
     */
    public void startSearchRTDoorbell() {
        listAdapter.ClearAll();
        flag = true;
        doorBellUDPMangaer = DoorBellUDPMangaer.getInstance();
        doorBellUDPMangaer.setDoorbellSearchListener(this);
        doorBellUDPMangaer.sendPacket();
    }


    /**
     * Scans the LAN once per second for as long as `flag` is true. The loop runs off the UI
     * thread, so every adapter change is posted to `mHandler`.
     */
    Runnable searchThread = new Runnable() {

        @Override
        public void run() {

            while (flag) {
                final st_LanSearchInfo arrResp[] = Camera.SearchLAN();
                if (arrResp != null && arrResp.length > 0) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            boolean isNew = false;
                            for (st_LanSearchInfo st_LanSearchInfo : arrResp) {
                                // The UID arrives as bytes. `trim` strips characters at or below a
                                // space from both ends, which includes trailing zero bytes.
                                String m_DID = new String(st_LanSearchInfo.UID).trim();
                                GLog.i(TAG, "found camera:" + m_DID);
                                // OR-ing keeps `isNew` true if any entry in this batch was
                                // reported as added, so one refresh message covers the whole
                                // batch.
                                isNew |= listAdapter.AddCamera("empty", "Camera", m_DID);
                            }

                            if (isNew) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            }
                        }
                    });
                }
                // An interruption is only logged. The loop keeps running until `flag` is false.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void doorbellSearchResult(AVIODevSearchPacket searchPacket) {
        // Ignores a packet if it, its device info or its uuid is null.
        if (searchPacket != null && searchPacket.devInfo != null && searchPacket.devInfo.uuid != null) {
            GLog.i(TAG, "   searchPacket.devInfo.uuid:" + searchPacket.devInfo.uuid);
            boolean isNew = listAdapter.AddCamera("empty", getString(R.string.DOORBELL), searchPacket.devInfo.uuid);
            if (isNew) {
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }

    }

    @Override
    public void findDeviceResult(String mac, int productId, int version) {
        // The MAC string serves as the device ID in the list.
        boolean isNew = listAdapter.AddCamera("empty", getString(R.string.MINI_DOORBELL), mac);
        if (isNew) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }

    }

    @Override
    public void wifiMsgResult(int what, String mac, int arg1, int arg2, WIFIData wifiData) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The `builder == null` check builds and shows the dialog only once. Later additions reach the
     * already-open list through `notifyDataSetChanged`, because the dialog's ListView uses the
     * same adapter.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (flag) {
                        listAdapter.notifyDataSetChanged();
                        if (listAdapter.getCount() > 0) {
                            if (builder == null) {
                                builder = new AlertDialog.Builder(SearchCameraControlActivity.this);
                                builder.setView(inflatView());
                                dialog = builder.show();
                            }
                        }
                    }
                }
                break;
            }
        }
    };

    public View inflatView() {
        View view = LayoutInflater.from(this).inflate(R.layout.search_camera_dialog, null);
        TextView search_ensure = (TextView) view.findViewById(R.id.search_ensure);
        TextView search_cancel = (TextView) view.findViewById(R.id.search_cancel);
        search_ensure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // `devicesType` starts empty. Unless it is set to one of these two values,
                // confirming opens the camera add screen.
                if ("DOORBELL".equalsIgnoreCase(devicesType) || "MINI_DOORBELL".equalsIgnoreCase(devicesType)) {
                    startAddProductDeviceActivity();
                } else {
                    startAddCameraDevicesActivity();
                }

                // Closes this screen after starting the next one, and `onDestroy` then stops the
                // searches.
                finish();
            }
        });
        search_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only hides the dialog. `builder` stays set, so later results do not show it
                // again.
                dialog.dismiss();

            }
        });

        ListView list = (ListView) view.findViewById(R.id.camera_data_list);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                ChoosedCamera = position;
                listAdapter.setSelected(position);
                listAdapter.notifyDataSetChanged();
            }

        });
        return view;
    }

    private void startAddCameraDevicesActivity() {
        // Reads the selected row's `camera_name` and `cameraid` entries.
        Map<String, Object> item = listAdapter.getItemContent(ChoosedCamera);
        String strName = (String) item.get("camera_name");
        String strDID = (String) item.get("cameraid");
        String strUser = "admin";

        Intent intent = new Intent(this, AddCameraDevicesActivity.class);
        intent.putExtra("CameraName", strName);
        intent.putExtra("CameraId", strDID);
        intent.putExtra("CameraUser", strUser);
        GLog.v("LZP", strName + strDID + strUser);
        intent.putExtra("from", 2);

        startActivity(intent);

    }

    private void startAddProductDeviceActivity() {
        String strDID = (String) listAdapter.getItemContent(ChoosedCamera).get("cameraid");
        Intent intent = new Intent();
        // Packs the device type and the selected ID into a JSON string under the `barcode` extra:
        // org "ismart", tp the type, ad the ID, ver "1".
        JSONObject jo = new JSONObject();
        jo.put("org", "ismart");
        jo.put("tp", devicesType);
        jo.put("ad", strDID);
        jo.put("ver", String.valueOf(1));
        intent.putExtra("barcode", jo.toJSONString());
        intent.putExtra("deviceType", devicesType);
        intent.setClass(this, AddProductDeviceActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared first, so the loop ends after its current sleep and the handler ignores any
        // messages still queued.
        flag = false;
        mThreadService.shutdown();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (zenbeVanControl != null) {
            zenbeVanControl.close();
            // The listener is detached after closing, so no further results reach this activity.
            zenbeVanControl.setZenbeVanListener(null);
        }
        if (doorBellUDPMangaer != null) {
            doorBellUDPMangaer.stopSendPacket();
        }
    }

}
