/*
 * Runs the new-device search screen while three gear images spin. It looks up the current room's
 * gateway, builds an IDevice for it and starts that gateway's device query. It also starts a
 * doorbell UDP search and a ZenbeVanControl, and registers this activity as the listener of all
 * three. Results from onSuccess, doorbellSearchResult and findDeviceResult are reposted to the
 * main thread. Each is dropped if its MAC is already in listData or already stored in RoomManager,
 * and otherwise appended, after which the list is refreshed. Tapping a row builds a QR-style JSON
 * barcode and opens the add screen for that type. A RESULT_OK reply that carries a "position"
 * removes that row. onDestroy stops all three searches.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.FoundDevice;
import com.ixdelor.ismartandroid2.device.Gateway;
import com.ixdelor.ismartandroid2.device.GatewayLock;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.device.OutletGateway;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.interaction.ZenbeVanControl;
import com.evsabex.ismartandroid2.ui.activity.touchswitch.TouchSwitchConfActivity;
import com.evsabex.ismartandroid2.ui.settings.AddCurtainProductDevicesActivity;
import com.zenbevan.EllESDK.DevStatus.WIFIData;
import com.p2p.rtdoobell.AVIODevSearchPacket;
import com.p2p.rtdoobell.DoorBellUDPMangaer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDeviceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        DeviceListener<GatewayResponse>,
        DoorBellUDPMangaer.DoorbellSearchListener, ZenbeVanControl.ZenbeVanListener {
    /**
     * Rows of the result list, shared by MyAdapter, the three result callbacks and
     * onActivityResult. It is changed only on the main thread, because each callback reposts
     * itself there first.
     */
    private List<FoundDevice> listData;
    private static final String TAG = SearchDeviceActivity.class.getSimpleName();
    private IDevice device;

    private ImageView gear1;
    private ImageView gear2;
    private ImageView gear3;
    private ZenbeVanControl zenbeVanControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        gear1 = (ImageView) findViewById(R.id.grar1);
        gear2 = (ImageView) findViewById(R.id.gear2);
        gear3 = (ImageView) findViewById(R.id.gear3);
        // The first gear turns counter-clockwise (0 to -360) and the other two clockwise, each
        // about its own centre. At 4000 ms per turn, 10000 repeats keep them spinning for about
        // 40000 s, roughly 11 hours.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, -360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(10000);
        rotateAnimation.setDuration(4000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Keeps the last rotation angle when the animation ends instead of snapping back to 0.
        rotateAnimation.setFillAfter(true);
        gear1.setAnimation(rotateAnimation);

        rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(10000);
        rotateAnimation.setDuration(4000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        gear2.setAnimation(rotateAnimation);

        rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(10000);
        rotateAnimation.setDuration(4000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        gear3.setAnimation(rotateAnimation);

        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        
        // Without a gateway the screen closes at once. The early return leaves device,
        // rtDoorBellUDOManager and zenbeVanControl null, which is why onDestroy checks each of
        // them before use.
        GatewayInfo gateway = iSmartApplication.getApp().getCurrentRoom().getGateway(this);
        if (gateway == null) {
            SystemUtil.toast(this, getString(R.string.no_gateway), Toast.LENGTH_SHORT);
            this.finish();
            return;
        }
        mGateway = gateway.getDeviceInfo();

        // The device is built from the gateway's own model and address. Setting the listener
        // routes its replies to onSuccess and onFail.
        device = DeviceFactory.buildDevice(mGateway, mGateway.getAddr());
        device.setListener(this);

        // The types are tested in this order and the first match wins. A device that matches none
        // of the three starts no query.
        if (device instanceof OutletGateway) {
            ((OutletGateway) device).startQueryDevice();

        } else if (device instanceof GatewayLock) {                                            //门锁网关
            ((GatewayLock) device).startQueryDevice();

        } else if (device instanceof Gateway) {
            ((Gateway) device).startQueryDevice();   
        }


        // Created after the query starts. Callbacks that arrive off the main thread are reposted,
        // so they run only after onCreate has returned and this list exists.
        listData = new ArrayList<FoundDevice>();
        final ListView listView = (ListView) findViewById(R.id.devices);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Shared doorbell search manager. sendPacket starts the UDP search, and onDestroy calls
        // stopSendPacket to end it.
        rtDoorBellUDOManager = DoorBellUDPMangaer.getInstance();
        rtDoorBellUDOManager.setDoorbellSearchListener(this);
        rtDoorBellUDOManager.sendPacket();

        // ZenbeVanControl is the third search source. onDestroy closes it and clears the listener.
        zenbeVanControl = new ZenbeVanControl(this);
        zenbeVanControl.setZenbeVanListener(this);
    }

    public void onResume() {
        super.onResume();

        // Restarts all three gear animations each time the screen comes back to the front.
        gear1.getAnimation().start();
        gear2.getAnimation().start();
        gear3.getAnimation().start();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void doorbellSearchResult(final AVIODevSearchPacket searchDEV) {
        // On a background thread, the same call is posted to the UI thread and this call returns.
        // The repost then runs the body on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SearchDeviceActivity.this.doorbellSearchResult(searchDEV);
                }
            });
            return;
        }
        // Packets without a uuid are dropped. The uuid is used as the device's MAC, which is the
        // key for removing duplicates.
        if (searchDEV == null || searchDEV.devInfo == null || searchDEV.devInfo.uuid == null) {
            return;
        }
        boolean alreadExist = false;
        // Every doorbell packet becomes a DOORBELL entry whose version is looked up with default
        // 0.
        FoundDevice foundDevice = new FoundDevice(searchDEV.devInfo.uuid,
                DeviceType.getDeviceType("DOORBELL"),
                DeviceType.getDeviceVersion("DOORBELL",0)
                );

        // Linear scan by MAC. For example, if uuid A is already listed, a second packet for A sets
        // alreadExist and adds nothing.
        if (listData.size() > 0) {
            for (FoundDevice alreadFoundDevice : listData) {
                GLog.v(TAG, "deviceMac:" + alreadFoundDevice.deviceMac + " deviceMac:" + foundDevice.deviceMac + " ver:"
                        + foundDevice.deviceVersion);
                if (alreadFoundDevice.deviceMac != null && alreadFoundDevice.deviceMac.equals(foundDevice.deviceMac)) {
                    GLog.v(TAG, "返回的设备已经存在");
                    alreadExist = true;
                    break;
                }
            }
        }
        boolean hasNew = false;
        if (!alreadExist) {
            // A device that is new to the list is still skipped if RoomManager already stores one
            // with that MAC, so devices already added never reappear.
            if (foundDevice.deviceMac != null &&
                    RoomManager.getInstance(this).searchDevice(foundDevice.deviceMac) == null) {
                GLog.v(TAG, "添加设新设备:" + foundDevice.deviceMac + " type:" + foundDevice.deviceType + " ver:"
                        + foundDevice.deviceVersion);
                listData.add(foundDevice);
                hasNew = true;
            } else {
                GLog.v(TAG, "返回的设备已经在数据库存在");
            }
        }
        // The list is refreshed only when a row was added. Because this code already runs on the
        // UI thread, runOnUiThread runs the refresh at once.
        if (hasNew) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void findDeviceResult(final String mac, final int deviceType, final int deviceVersion) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SearchDeviceActivity.this.findDeviceResult(mac, deviceType, deviceVersion);
                }
            });
            return;
        }
        // A null MAC cannot be matched or stored, so the result is dropped.
        if (mac == null) {
            return;
        }
        boolean alreadExist = false;
        // Each result from this source is recorded as a MINI_DOORBELL, with its version looked up
        // with default 0.
        FoundDevice foundDevice = new FoundDevice(mac, DeviceType.getDeviceType("MINI_DOORBELL"),
                DeviceType.getDeviceVersion("MINI_DOORBELL",0));

        if (listData.size() > 0) {
            for (FoundDevice alreadFoundDevice : listData) {
                GLog.v(TAG, "deviceMac:" + alreadFoundDevice.deviceMac + " deviceMac:" + foundDevice.deviceMac + " ver:"
                        + foundDevice.deviceVersion);
                if (alreadFoundDevice.deviceMac != null && alreadFoundDevice.deviceMac.equals(foundDevice.deviceMac)) {
                    GLog.v(TAG, "返回的设备已经存在");
                    alreadExist = true;
                    break;
                }
            }
        }

        // Same rules as for doorbell packets: the device must be absent from both listData and
        // RoomManager before it is added.
        boolean hasNew = false;
        if (!alreadExist) {
            GLog.v(TAG, "添加设新设备:" + foundDevice.deviceMac + " type:" + foundDevice.deviceType + " ver:"
                    + foundDevice.deviceVersion);
            if (foundDevice.deviceMac != null &&
                    RoomManager.getInstance(this).searchDevice(foundDevice.deviceMac) == null) {
                listData.add(foundDevice);
                hasNew = true;
            } else {
                GLog.v(TAG, "返回的设备已经在数据库存在");
            }
        }
        if (hasNew) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void wifiMsgResult(int step, String mac, int type, int ver, WIFIData wifiData) {

    }

    private DoorBellUDPMangaer rtDoorBellUDOManager = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // device is null when onCreate finished early for lack of a gateway.
        if (device != null) {
            GLog.v(TAG, "关闭查询设备任务。。。");
            // The query is stopped on the same gateway type that started it, tested in the same
            // order as in onCreate.
            if (device instanceof OutletGateway) {
                ((OutletGateway) device).stopQueryDevice();

            } else if (device instanceof GatewayLock) {                                            //门锁网关
                ((GatewayLock) device).stopQueryDevice();

            } else if (device instanceof Gateway) {
                ((Gateway) device).stopQueryDevice();   
            }

        }
        if (rtDoorBellUDOManager != null)
            rtDoorBellUDOManager.stopSendPacket();
        if (zenbeVanControl != null) {
            // The control is closed first, and then the listener is cleared so that later
            // callbacks no longer reach this finished activity.
            zenbeVanControl.close();
            zenbeVanControl.setZenbeVanListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // adapter.getItem reads listData directly, so arg2 is also the index in listData.
        FoundDevice device = adapter.getItem(arg2);
        // Only the low 8 bits of the version are used to name the type. For example, version
        // 0x0103 is passed as 3.
        String deviceType = DeviceType.getDeviceType(device.deviceType, device.deviceVersion & 0xff);
        // Builds the same fields a scanned QR code would carry: org "ismart", tp set to the type
        // name, ad set to the MAC, ver "1".
        JSONObject obj = new JSONObject();
        try {
            obj.put("org", "ismart");
            obj.put("tp", deviceType);
            obj.put("ad", device.deviceMac);
            obj.put("ver", "1");

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            GLog.i("olife", "---arg2=" + arg2);
            // The row position travels to the add screen so that a successful reply can send it
            // back and onActivityResult can remove that row.
            bundle.putInt("position", arg2);
            bundle.putString("barcode", obj.toString());
            intent.putExtras(bundle);

            // "barcode" goes into the same extras again with the same value, and deviceType is
            // added for the target screen.
            intent.putExtra("barcode", obj.toString());
            intent.putExtra("deviceType", deviceType);
            // Picks the add screen by type name. MAGNET and PIR_SENSOR go to the security screen,
            // the switch, curtain and voice types to their own screens, and any other type to
            // AddProductDeviceActivity.
            if ("MAGNET".equals(deviceType) || "PIR_SENSOR".equals(deviceType)) {
                intent.setClass(this, AddSafeDeviceActivity.class);

            } else if ("TouchSwitch1".equals(deviceType) || "TouchSwitch2".equals(deviceType)
                    || "TouchSwitch3".equals(deviceType) || "TouchSwitch4".equals(deviceType)
                    || "TouchSwitch5".equals(deviceType) || "TouchSwitch6".equals(deviceType)) {
                intent.setClass(this, TouchSwitchConfActivity.class);
            } else if ("CURTAIN_ELEC".equals(deviceType)) {
                intent.setClass(this, AddCurtainProductDevicesActivity.class);

            } else if ("VoiceScene".equals(deviceType)) {
                intent.setClass(this, AddVoiceSceneBoxActivity.class);

            } else if("SmartWallSwitch1".equals(deviceType)||"SmartWallSwitch1s".equals(deviceType)
            		||"SmartWallSwitch2".equals(deviceType)||"SmartWallSwitch2s".equals(deviceType)
            		||"SmartWallSwitch3".equals(deviceType)||"SmartWallSwitch3s".equals(deviceType)
            		||"SmartWallSwitch4".equals(deviceType)||"SmartWallSwitch4s".equals(deviceType)){
            	//智能墙面开关
            	intent.setClass(this, SmartWallSwitchConfigActivity.class);
            } else {
                intent.setClass(this, AddProductDeviceActivity.class);
            }
            // Request code 0. onActivityResult looks only at resultCode, not at this code.
            startActivityForResult(intent, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent arg2) {
        GLog.i("olife", "---resultCode=" + resultCode);
        // On RESULT_OK the returned "position" names the row to remove, and -1 (missing) removes
        // nothing. For example, position 2 removes the third row.
        switch (resultCode) {
            case RESULT_OK:
                int pos = arg2.getExtras().getInt("position", -1);
                if (pos >= 0) {
                    listData.remove(pos);
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    /**
     * List adapter that reads listData directly, so every change to listData must be followed by
     * notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public FoundDevice getItem(int arg0) {
            return listData.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0; callers here use the position instead.
            return 0;
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {
            SearchResultViewHolder viewHolder;
            // A new row is inflated only when there is no view to recycle. Its child views are
            // cached in a SearchResultViewHolder stored as the view's tag, and recycled views
            // reuse that holder.
            if (convertView == null) {
                viewHolder = new SearchResultViewHolder();
                convertView = LayoutInflater.from(SearchDeviceActivity.this).inflate(R.layout.notifications_item,
                        null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.roomName = (TextView) convertView.findViewById(R.id.room_name);
                viewHolder.deviceTypeString = (TextView) convertView.findViewById(R.id.text);
                viewHolder.choosedImage = (ImageView) convertView.findViewById(R.id.status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SearchResultViewHolder) convertView.getTag();
            }
            // Only the icon and the type name are shown for a found device; the room name and
            // status views are hidden on every bind, including recycled rows.
            viewHolder.roomName.setVisibility(View.GONE);
            viewHolder.choosedImage.setVisibility(View.GONE);
            String deviceType = DeviceType.getDeviceType(listData.get(arg0).deviceType,
                    listData.get(arg0).deviceVersion & 0xff);
            GLog.v(TAG, "deviceType:" + deviceType);
            viewHolder.image.setBackgroundResource(ImageUtil.getDeviceIconByType(deviceType));
            // The label is the string resource whose name equals the device type name.
            viewHolder.deviceTypeString.setText(SystemUtil.getStringByName(SearchDeviceActivity.this, deviceType));
            return convertView;
        }
    }

    private static class SearchResultViewHolder {

        public ImageView image;
        public TextView roomName;
        public TextView deviceTypeString;
        public ImageView choosedImage;

    }

    private MyAdapter adapter;
    /**
     * The gateway's device model. onCreate sets it and uses it to build device.
     */
    private Device mGateway;
    private int outletGatewayEnterDeviceFindModelSeq;

    @Override
    public void onSuccess(final GatewayResponse obj) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SearchDeviceActivity.this.onSuccess(obj);
                }
            });
            return;
        }
        GLog.i(TAG, "新设备成功回调");
        // Only responses with function code 70 are handled; they carry the found-device list.
        // Every other response is ignored.
        if (70 == obj.getFunc()) {
            List<FoundDevice> list = obj.getDeviceFoundList();
            GLog.i(TAG, "新设备数量：" + list.size());
            boolean hasNew = false;
            // Each device is checked against listData as it grows, so a MAC repeated within the
            // same response is added only once.
            for (FoundDevice device : list) {
                boolean alreadExist = false;
                for (FoundDevice alreadFoundDevice : listData) {
                    if (alreadFoundDevice.deviceMac != null && alreadFoundDevice.deviceMac.equals(device.deviceMac)) {
                        GLog.v(TAG, "返回的设备已经存在");
                        alreadExist = true;
                        break;
                    }
                }
                // A device that passes the list check must also be absent from RoomManager before
                // it is added.
                if (!alreadExist) {
                    if (device.deviceMac != null &&
                            RoomManager.getInstance(this).searchDevice(device.deviceMac) == null) {
                        GLog.v(TAG, "添加设新设备:" + device.deviceMac + " type:" + device.deviceType + " ver:"
                                + device.deviceVersion);
                        listData.add(device);
                        hasNew = true;
                    } else {
                        GLog.v(TAG, "返回的设备已经在数据库存在");
                    }
                }
            }
            if (hasNew) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

    }

    @Override
    public void onFail(GatewayResponse obj) {

    }

}
