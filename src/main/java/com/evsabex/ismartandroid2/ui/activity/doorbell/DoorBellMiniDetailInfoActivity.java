/*
 * Shows one doorbell record (a snapshot image, a tip chosen by its type, and a timestamp) and lets
 * the user open the locks in the same room, save the image, or name the visitor through a remote
 * add-user request. onCreate reads the DoorBell from the intent, then calls getCurRoomLocks, then
 * init. getCurRoomLocks gathers the room's SmartLock and GatewayLock devices, which openLock later
 * drives. Lock results come back through the DeviceListener callbacks. Those callbacks match each
 * result against deviceList by MAC address to name the lock in a toast.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.GatewayLock;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.device.SmartLock;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageLoaderUtil;
import com.ixdelor.ismartandroid2.utils.NumberUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.DoorBellManager;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.ModifyFaceNameDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 门铃详细信息界面
 */
public class DoorBellMiniDetailInfoActivity extends BaseActivity implements View.OnClickListener, DeviceListener<Status>{

    private ImageView openLockIv;
    private ImageView savePictureIv;
    private Button mBtEditor;
    private TextView textViewTip;
    private TextView textViewTimeFlag;
    private TextView textViewTime;
    private ImageView imageView;
    /**
     * Set once in onCreate from the "doorbell" extra; every later step reads its id, mac, path,
     * time or server id.
     */
    private DoorBell doorBell;
    private static final String TAG = DoorBellMiniDetailInfoActivity.class.getSimpleName();
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    /**
     * The two lock lists are filled by getCurRoomLocks and driven by openLock. deviceList keeps
     * the raw Device rows so results can be mapped back to a display name.
     */
    private List<SmartLock> smartLockList;
    private List<GatewayLock> gatewayLockList;
    private List<Device> deviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_detail_layout);
        // Requires the launching intent to carry extras with a serializable DoorBell under
        // "doorbell".
        doorBell = (DoorBell) getIntent().getExtras().getSerializable("doorbell");
        GLog.i(TAG, doorBell.getId() + "server" +doorBell.getServerId());
        mImageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtil.getImageOption(R.drawable.doorbell_deault);
        // Runs before init and blocks until every SmartLock password has been loaded, so the
        // screen is built only after lock setup finishes.
        getCurRoomLocks();
        init();
    }

    private void init() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(getString(R.string.doorbell));
        findViewById(R.id.editBtn).setVisibility(View.GONE);
        mBtEditor = (Button) findViewById(R.id.addVisitor);
        mBtEditor.setVisibility(View.VISIBLE);
        imageView = (ImageView) findViewById(R.id.doorbell_detail_img);
        textViewTip = (TextView) findViewById(R.id.doorbell_detail_msg);
        textViewTimeFlag = (TextView) findViewById(R.id.doorbell_detail_msg_time_flag);
        textViewTime = (TextView) findViewById(R.id.doorbell_detail_msg_time);
        // openLockIv is bound to the save_picture view and savePictureIv to open_lock. onClick
        // dispatches by view id, so each tap runs the action matching the id rather than the field
        // name.
        openLockIv = (ImageView) findViewById(R.id.save_picture);
        savePictureIv = (ImageView) findViewById(R.id.open_lock);
        openLockIv.setOnClickListener(this);
        savePictureIv.setOnClickListener(this);
        mBtEditor.setOnClickListener(this);

        mImageLoader.displayImage(doorBell.getPath(), imageView, options);
        // When getFun returns 2, the second tip pair is shown; any other value uses the first
        // pair.
        if(doorBell.getFun() == 2) {
            textViewTip.setText(getString(R.string.doorbell_tip_2));
            textViewTimeFlag.setText(getString(R.string.doorbell_time_tip_3));
        } else {
            textViewTip.setText(getString(R.string.doorbell_time_tip_1));
            textViewTimeFlag.setText(getString(R.string.doorbell_time_tip_2));
        }
        // The record's time is passed to Date, so it is read as epoch milliseconds.
        textViewTime.setText(TimeUtils.getTime(new Date(doorBell.getTime()), "yyyy/MM/dd HH:mm:ss"));

        boolean updateMsg = getIntent().getExtras().getBoolean("updateMsg",false);
        // Only when the caller passes updateMsg=true is the message treated as read; the flag
        // defaults to false.
        if(updateMsg){
            // The stored message is looked up by mac and image path. If it is found, its
            // notification is cancelled by its own id and the stored row is deleted.
            DoorBell doorbell = DoorBellManager.getInstance().getDoorBell(doorBell.getMac(), doorBell.getPath());
            if(doorbell != null) {
                SystemUtil.cancleNotify(this, doorbell.getId());
                DoorBellManager.getInstance().deleteDoorBellMsg(doorBell.getMac(), doorBell.getPath());
                GLog.i(TAG, "doorBell:" + doorBell.getId() + " doorbell:" + doorbell.getId());
            }

            // Reports the server id and mac to the remote service for this user and device. Both
            // callbacks only log, so a failure leaves the screen unchanged.
            RemoteDeviceControlService.getinstance()
                    .uploadDoorbellUnreadRecordByParameters(SystemUtil.getUserName(getApplicationContext()),
                            SystemUtil.getCid(getApplicationContext()).getDeviceId(), doorBell.getServerId(),
                            doorBell.getMac(), new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(Throwable error, String resp) {
                                    GLog.i(TAG, "onFailure:" + resp);
                                }

                                @Override
                                public void onSuccess(int statusCode, String resp) {
                                    GLog.i(TAG, "onSuccess:" + resp);
                                }
                            }
                    );
        }
    }

    /**
     * Collects every SMART_LOCK and GATEWAY_LOCK device in the doorbell's room and builds
     * controllable objects for them through the room's gateway address.
     */
    private void getCurRoomLocks(){
        // Both lists are created before the early returns, so openLock can always check their
        // sizes. If the device or its gateway is not found, they stay empty and the lock button
        // only shows the no-lock toast.
        smartLockList = new ArrayList<>();
        gatewayLockList = new ArrayList<>();
        Device device = RoomManager.getInstance(this).searchDevice(doorBell.getMac());
        if (device == null) {
            return;
        }
        Room room = RoomManager.getInstance(this).getRoomById(device.getRoomId());
        Device gw = RoomManager.getInstance(this).searchGatewayByDeviceId(device.getId());
        if (gw == null) {
            return;
        }
        // deviceList holds the smart locks first, then the gateway locks, of the room found from
        // the doorbell's device.
        deviceList = room.getDeviceByType(this,"SMART_LOCK");
        //获取当前房间的所有锁设备，用于开锁。
        deviceList.addAll(room.getDeviceByType(this, "GATEWAY_LOCK"));
        for (Device deviceLock : deviceList) {
            // Each lock is built with the gateway's address and registered with this activity as
            // listener, so its open results arrive in onSuccess and onFail.
            SmartDevice mSmartLock = (SmartDevice) DeviceFactory.buildDevice(
                    deviceLock, gw.getAddr());
            mSmartLock.setListener(this);
            if (mSmartLock instanceof SmartLock) {
                // A one-byte array serves purely as a monitor shared between this loop and the
                // password callback.
                final byte[] lock = new byte[1];
                final SmartLock smartLock = (SmartLock) mSmartLock;
                smartLockList.add(smartLock);
                // 等待锁密码读取完成后再继续
                synchronized (lock){
                    DeviceManager.getInstance().getSmartLockInfo(deviceLock.getId(), new DataModifyHandler<SmartLockModel>() {
                        @Override
                        public void onResult(SmartLockModel smartLockModel, Exception e) {
                            synchronized (lock) {
                                try {
                                    // Falls back to "1" when no model is returned or its pwd is
                                    // null or empty. "1" is set as-is, and any other value is
                                    // first decrypted with Encoder.decryptDES.
                                    String pwd = "1";
                                    if (smartLockModel != null) {
                                        pwd = smartLockModel.getPwd();
                                        if (pwd == null || pwd.isEmpty() || pwd.equals(""))
                                            pwd = "1";
                                    }
                                    GLog.i("olife", " pwd loaded");
                                    if (pwd.equals("1")) {
                                        smartLock.setPassword(pwd);
                                    } else {
                                        smartLock.setPassword(Encoder.decryptDES(pwd));
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                } finally {
                                    // Notifying in finally wakes the waiting loop even when
                                    // decryption throws.
                                    lock.notify();
                                }
                            }
                        }
                    });
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Skips the GatewayLock check below, since this device was already handled as
                    // a SmartLock.
                    continue;
                }
            }
            // Gateway locks need no password lookup and are collected directly.
            if (mSmartLock instanceof GatewayLock) {
                GatewayLock gatewayLock = (GatewayLock) mSmartLock ;
                gatewayLockList.add(gatewayLock) ;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.open_lock:
                openLock();
                break;
            case R.id.save_picture:
                // savePicture reports success as a boolean, which selects the toast.
                if(ImageLoaderUtil.savePicture(this, doorBell.getPath())){
                    SystemUtil.toast(this, getString(R.string.save_success),0);
                }else{
                    SystemUtil.toast(this, getString(R.string.save_fail),0);
                }
                break;
            case R.id.addVisitor:
                showInputDialog();
                break;
        }
    }

    private void openLock(){
        // Sends turnOn(0) to every collected lock of both kinds, with no wait between them.
        // Outcomes arrive later through onSuccess and onFail, one per lock.
        if(smartLockList.size() > 0 || gatewayLockList.size() > 0){
            for (SmartLock smartLock : smartLockList) {
                smartLock.turnOn(0);
            }
            for (GatewayLock gatewayLock : gatewayLockList) {
                gatewayLock.turnOn(0);
            }
        }else{
            SystemUtil.toast(this, getString(R.string.cur_room_no_lock),0);
        }
    }

    @Override
    public void onSuccess(Status status) {
        // Compares the status MAC against each device address ignoring case, so "AA:BB" matches
        // "aa:bb", and toasts the matching device's name with the success text.
        if(deviceList.size() > 0){
            for (Device smartLock : deviceList) {
                if(smartLock.getAddr().equalsIgnoreCase(status.getMac()))
                    SystemUtil.toast(this, smartLock.getName() + " " + getString(R.string.open_lock_success), 0);
            }
        }
    }

    @Override
    public void onFail(Status status) {
        // Same matching as onSuccess, using the failure text.
        if(deviceList.size() > 0){
            for (Device lock : deviceList) {
                if(lock.getAddr().equalsIgnoreCase(status.getMac()))
                    SystemUtil.toast(this, lock.getName() + " " + getString(R.string.open_lock_fail), 0);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showInputDialog(){
        // The dialog starts with the modify-name prompt. The listener is attached after show, and
        // only a dismissal with isModify true sends a request.
        final ModifyFaceNameDialog modifyNameDialog = new ModifyFaceNameDialog(this);
        modifyNameDialog.setName(getString(R.string.modify_name));
        modifyNameDialog.show();
        modifyNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (modifyNameDialog.isModify()) {
                    String vistor= modifyNameDialog.getName();
                    // The image path has its IP part removed via NumberUtil.removeIpAdd before it
                    // is sent with the visitor name and mac.
                    String imagePath = NumberUtil.removeIpAdd(doorBell.getPath());
                    String mac =doorBell.getMac();
                  addUser(mac,vistor,imagePath);
                }

            }
        });
    }


    //添加用户
    private void addUser(String mac,String vistor,String imagePath) {
        GLog.i(TAG,"addUser");
        // Posts mac, visitor name and image path to the remote add-user call.
        RemoteDeviceControlService.getinstance().addUser(mac,vistor,imagePath,new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String resp) {
                SystemUtil.toast(DoorBellMiniDetailInfoActivity.this, getString(R.string.save_failed), 0);
            }

            @Override
            public void onSuccess(int statusCode, String resp) {

                // The body is parsed with fastjson. "result" drives the outcome and "err" supplies
                // the failure message.
                JSONObject json = JSON.parseObject(resp);
                String result = json.getString("result");
                String err = json.getString("err");
                GLog.v(TAG, "onSuccess:" + resp + "result:" + result);

                // Boolean.valueOf is true only for "true" in any letter case. A missing or other
                // result counts as failure and shows the server's err text.
                if (Boolean.valueOf(result)) {

                    // The toast is posted through runOnUiThread so it is shown on the UI thread.
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DoorBellMiniDetailInfoActivity.this,
                                            getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
                                }
                            }

                    );

                } else {
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DoorBellMiniDetailInfoActivity.this,
                                            err, Toast.LENGTH_SHORT).show();
                                }
                            }

                    );

                }

            }

        });
    }



    //更新用户
    private void updateUser(String mac,String uid,String userinfo) {
        // Sends an existing user's id and info for the given mac. Its outcome handling mirrors
        // addUser, except that a false result shows the face-not-found message instead of a server
        // error.
        GLog.i(TAG,"updateUser");
        RemoteDeviceControlService.getinstance().updateUser(mac,uid,userinfo,new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String resp) {
                SystemUtil.toast(DoorBellMiniDetailInfoActivity.this, getString(R.string.save_failed), 0);
            }

            @Override
            public void onSuccess(int statusCode, String resp) {

                // Only "result" is read here. A false or missing value leads to the not-found
                // toast below.
                String result = JSON.parseObject(resp).getString("result");
                GLog.v(TAG, "onSuccess:" + resp + "result:" + result);

                if (Boolean.valueOf(result)) {
                    GLog.v(TAG, "" + result);
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DoorBellMiniDetailInfoActivity.this,
                                            getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
                                }
                            }

                    );
                } else {
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DoorBellMiniDetailInfoActivity.this,
                                            getString(R.string.Door_Bell_Face_no_found), Toast.LENGTH_SHORT).show();
                                }
                            }

                    );
                }

            }

        });
    }
}
