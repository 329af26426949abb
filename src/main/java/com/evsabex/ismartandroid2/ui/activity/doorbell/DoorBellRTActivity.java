/*
 * Drives a doorbell video screen through the shared PPCSDevManager, with listen, two-way talk,
 * screenshot and door-unlock controls. onCreate takes the Device from the intent, registers this
 * activity for pushes and command replies (the returned seq is passed to every later device call),
 * starts the PPCS layer and builds lock objects for the device's room. onStart binds the GL
 * surface and connects and starts video off the UI thread. From there the command-reply callbacks
 * move the state on: a good video reply starts audio, and talk replies flip the talk button.
 * onStop closes audio and video, onDestroy unregisters, disconnects and deinitializes, and unlock
 * results arrive through the DeviceListener methods.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.zenbevan.EllESDK.PublicMethod.Handler_Background;
import com.mining.app.zxing.util.QRCodeUtil;
import com.p2p.rtdoobell.AVIOCmdPacket;
import com.p2p.rtdoobell.PPCSCmdError;
import com.p2p.rtdoobell.PPCSCmdListener;
import com.p2p.rtdoobell.PPCSDevManager;
import com.p2p.rtdoobell.PPCSPushListener;
import com.yuv.display.GLFrameSurface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click handler, PPCS push and command-reply listener, and status listener for every
 * lock object built in getCurRoomLocks.
 */
public class DoorBellRTActivity extends BaseActivity implements View.OnClickListener, PPCSCmdListener, PPCSPushListener, DeviceListener<Status> {
    private final static String TAG = DoorBellRTActivity.class.getSimpleName();

    private GLFrameSurface glSurfaceView;
    private ImageButton EditBtn;
    private Button btn_onTalk, btn_hangUp;
    /**
     * True while two-way talk is on; only a successful code 10 reply sets it, and a code 11 reply
     * or onStart clears it, so the talk button follows the device's answers rather than the taps.
     */
    private boolean isTalk = false;
    private TextView tv_doorState;
    private LoadingView glInfo_loading;

    private PPCSDevManager ppcsDev = null;
    /**
     * Listener id returned by regPPCSCmdListener and passed to every start, close and disconnect
     * call, so it must be set before onStart runs.
     */
    private int seq = 0;

    private Device device;
    /**
     * Filled only by getCurRoomLocks; openLock walks both lists, and deviceList keeps the raw
     * Device rows so status callbacks can map a MAC back to a name.
     */
    private List<SmartLock> smartLockList;
    private List<GatewayLock> gatewayLockList;
    private List<Device> deviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_bell);

        initView();

        // The starting intent must carry a Serializable Device under the key "device"; its address
        // is what connectDev dials.
        device = (Device) this.getIntent().getExtras().getSerializable("device");
        GLog.i(TAG, "mac:" + device.getAddr());

        ppcsDev = PPCSDevManager.getInstance();

        ppcsDev.regPPCSPushListener(DoorBellRTActivity.this);
        seq = ppcsDev.regPPCSCmdListener(DoorBellRTActivity.this);

         // Paired with deInitPPCS in onDestroy, so the PPCS layer lives as long as this activity.
         System.out.println("  --ppcsDev.initPPCS():" + ppcsDev.initPPCS());

        tv_doorState.setText(getResources().getString(R.string.conneting));

        // Can hold up onCreate, because each SmartLock waits for its password lookup before the
        // loop moves on.
        getCurRoomLocks();
    }

    private void initView() {
        glSurfaceView = (GLFrameSurface) findViewById(R.id.gl);
        btn_onTalk = (Button) findViewById(R.id.btn_onTalk);
        btn_onTalk.setOnClickListener(this);
        btn_hangUp = (Button) findViewById(R.id.btn_hangUp);
        btn_hangUp.setOnClickListener(this);

        tv_doorState = (TextView) this.findViewById(R.id.tv_doorState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        // Gives the video surface the full screen width and a 1280x720 aspect ratio; a
        // 1080-pixel-wide screen gets 1080 * 720 / 1280 = 607.5, truncated to 607.
        ViewGroup.LayoutParams params = glSurfaceView.getLayoutParams();
        params.width = screenWidth;
        params.height = (int) (screenWidth * 720.0 / 1280.0);
        glSurfaceView.setLayoutParams(params);

        EditBtn = (ImageButton) findViewById(R.id.EditBtn);
        EditBtn.setOnClickListener(this);

        glInfo_loading = (LoadingView) this.findViewById(R.id.glInfo_loading);
    }


    @Override
    protected void onStart() {
        super.onStart();
        GLog.i(TAG, "  onStart  ");

        // Runs on every start, including the return from the settings or video list screens, so
        // the surface is rebound and video is asked for again after onStop closed it.
        ppcsDev.setXmMovieViewController(DoorBellRTActivity.this, glSurfaceView);
        startVideoAndAudio();

        // Puts the talk button back to its idle icon and label, matching isTalk = false.
        setDrawableTop(R.drawable.door_bell_talk_b);
        btn_onTalk.setText(R.string.Door_Bell_Talk);
        isTalk = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GLog.i(TAG, "  onResume  ");

    }

    private void startVideoAndAudio() {
        // connectDev runs on a background thread, and every view change is posted back with
        // runOnUiThread.
        Handler_Background.execute(new Runnable() {
            @Override
            public void run() {
                GLog.i(TAG, "   ppcsDev.isConnected():" + ppcsDev.isConnected());
                // When already connected it skips dialing and only asks for video.
                if (!ppcsDev.isConnected()) {
                    int ret = ppcsDev.connectDev(device.getAddr());
                    GLog.i(TAG, "ret:" + ret);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Connection state is read again on the UI thread; only if it is still
                            // down is ret turned into a message.
                            if (!ppcsDev.isConnected()) {
                                // Each known code picks its own message and hides the spinner, and
                                // any other value falls to the generic failure text; ret is not
                                // checked when the link is up.
                                switch (ret) {
                                    case -4:
                                        tv_doorState.setText(getResources().getString(R.string.id_invalid));
                                        glInfo_loading.setVisibility(View.GONE);
                                        break;
                                    case -6:
                                        tv_doorState.setText(getResources().getString(R.string.ERROR_PPCS_DEVICE_NOT_ONLINE));
                                        glInfo_loading.setVisibility(View.GONE);
                                        break;
                                    case -12:
                                    case -13:
                                    case -14:
                                        tv_doorState.setText(getResources().getString(R.string.Remote_connection_failed));
                                        glInfo_loading.setVisibility(View.GONE);
                                        break;
                                    case -3:
                                        tv_doorState.setText(getResources().getString(R.string.pppp_status_connect_timeout));
                                        glInfo_loading.setVisibility(View.GONE);
                                        break;
                                    case -19:
                                        tv_doorState.setText(getResources().getString(R.string.User_connection_is_interrupted));
                                        glInfo_loading.setVisibility(View.GONE);
                                        break;
                                    default:
                                        tv_doorState.setText(getResources().getString(R.string.pppp_status_connect_failed));
                                        glInfo_loading.setVisibility(View.GONE);
                                        break;
                                }
                            } else {
                                tv_doorState.setText(getResources().getString(R.string.Connecting_video));
                                // Video is requested only after a confirmed connection; the reply
                                // arrives in ppcsCmdCallBcakSuccess with code 2.
                                ppcsDev.startVideo(seq);
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_doorState.setText(getResources().getString(R.string.Connecting_video));
                            ppcsDev.startVideo(seq);
                        }
                    });
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        GLog.i(TAG, "  onPause  ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        GLog.i(TAG, "  onStop  ");
        // Audio is closed before video, which undoes the order in which the reply callbacks
        // started them.
        ppcsDev.closeAudio(seq);
        ppcsDev.closeVideo(seq);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed before the disconnect, so no reply reaches this finishing activity
        // after it, and deInitPPCS comes last, after the link using seq is closed.
        ppcsDev.unregPPCSCmdListener(DoorBellRTActivity.this);
        ppcsDev.unregPPCSPushListener(DoorBellRTActivity.this);
        ppcsDev.disConnectDev(seq);
        ppcsDev.deInitPPCS();
    }

    @Override
    public void pushMsg(AVIOCmdPacket packet) {
        GLog.i(TAG, " pushMsg   cmdCode:" + (int) packet.getCmdCode() + "   getCmdLength:" + packet.getCmdLength());
        // Logs the payload as text for every push, whatever the code.
        if (packet.getCmdLength() > 0) {
            String data = new String(packet.getCmdData());
            GLog.i(TAG, " pushMsg  data:" + data);
        }

        // Only codes 0 and 1 can reach the low-power tip below; any other code returns at once.
        switch (packet.getCmdCode()) {
            case 0:
                // A code 0 push whose JSON has "voltage" of 40 or more returns without a tip;
                // empty data, no such key, or a lower value such as 35 falls through to the tip.
                if (packet.getCmdLength() > 0) {
                    String data = new String(packet.getCmdData());
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    if (jsonObject != null) {
                        if (jsonObject.containsKey("voltage")) {
                            int voltage = jsonObject.getInteger("voltage");
                            if (voltage >= 40) {
                                GLog.i(TAG, " Json   voltage:" + voltage);
                                return;
                            }
                        }
                    }
                }
                break;
            case 1:
                // Code 1 always shows the tip.
                break;
            default:
                return;
        }

        // Pushes are posted to the UI thread before the text view is touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_doorState.setText(DoorBellRTActivity.this.getResources().getString(R.string.Low_Power_tip));
            }
        });
    }


    @Override
    public void ppcsCmdCallBcakSuccess(AVIOCmdPacket packet) {
        GLog.i(TAG, "cmdCode:" + (int) packet.getCmdCode() + "   getCmdLength:" + packet.getCmdLength());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // result is true only when the reply has data, the data parses as JSON and its
                // "result" field equals "ok"; an empty reply or a parse error leaves it false.
                boolean result = false;
                JSONObject jsonObject = null;
                if (packet.getCmdLength() > 0) {
                    String data = new String(packet.getCmdData());
                    GLog.i(TAG, "data:" + data);
                    try {
                        jsonObject = JSONObject.parseObject(data);
                    } catch (RuntimeException e) {
                        jsonObject = null;
                    }
                    if (jsonObject != null && "ok".equals(jsonObject.getString("result"))) {
                        result = true;
                    }
                }
                switch (packet.getCmdCode()) {
                    case 2:
                        // A good code 2 reply chains into startAudio; failure hides the spinner
                        // and adds the device error text for errno to the failure message.
                        if (result) {
                            ppcsDev.startAudio(seq);
                            tv_doorState.setText(getResources().getString(R.string.Start_listening));
                        } else {
                            glInfo_loading.setVisibility(View.GONE);
                            int errno = jsonObject != null ? jsonObject.getIntValue("errno") : -1;
                            tv_doorState.setText(getResources().getString(R.string.pppp_status_connect_failed) + PPCSCmdError.error(DoorBellRTActivity.this, errno));
                        }
                        break;
                    case 8:
                        // A good code 8 reply ends loading and shows the listening state.
                        if (result) {
                            glInfo_loading.setVisibility(View.GONE);
                            tv_doorState.setText(getResources().getString(R.string.Door_Bell_Listening));
                        } else {
                            glInfo_loading.setVisibility(View.GONE);
                            int errno = jsonObject != null ? jsonObject.getIntValue("errno") : -1;
                            tv_doorState.setText(getResources().getString(R.string.pppp_status_connect_failed) + PPCSCmdError.error(DoorBellRTActivity.this, errno));
                        }
                        break;
                    case 10:
                        // Code 10 success switches the button to the talking icon and label;
                        // failure leaves isTalk unchanged and only shows a toast.
                        if (result) {
                            tv_doorState.setText(R.string.Door_Bell_Talking);
                            setDrawableTop(R.drawable.door_bell_talk_a);
                            btn_onTalk.setText(R.string.Door_Bell_Listen);
                            isTalk = true;
                        } else {
                            SystemUtil.toast(DoorBellRTActivity.this, getString(R.string.doorbell_error_16), Toast.LENGTH_SHORT);
                        }
                        break;
                    case 11:
                        // Code 11 resets to listening whatever its result, so talk can always be
                        // turned off on the screen.
                        tv_doorState.setText(R.string.Door_Bell_Listening);
                        setDrawableTop(R.drawable.door_bell_talk_b);
                        btn_onTalk.setText(R.string.Door_Bell_Talk);
                        isTalk = false;
                        break;
                }
            }
        });


    }

    @Override
    public void ppcsCmdCallBcakFail(int cmdCode, int errorRet) {
        GLog.i(TAG, "cmdCode:" + cmdCode + "   errorRet:" + errorRet);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Link-level error codes are handled first and drop the connection with
                // disconnectDev; only other errors are sorted by command code.
                switch (errorRet) {
                    case -4:
                        tv_doorState.setText(DoorBellRTActivity.this.getResources().getString(R.string.id_invalid));
                        glInfo_loading.setVisibility(View.GONE);
                        ppcsDev.disConnectDev(seq);
                        break;
                    case -12:
                    case -13:
                    case -14:
                        tv_doorState.setText(DoorBellRTActivity.this.getResources().getString(R.string.Remote_connection_failed));
                        glInfo_loading.setVisibility(View.GONE);
                        ppcsDev.disConnectDev(seq);
                        break;
                    case -19:
                        tv_doorState.setText(DoorBellRTActivity.this.getResources().getString(R.string.pppp_status_connect_failed));
                        glInfo_loading.setVisibility(View.GONE);
                        ppcsDev.disConnectDev(seq);
                        break;
                    case -6:
                        tv_doorState.setText(DoorBellRTActivity.this.getResources().getString(R.string.ERROR_PPCS_DEVICE_NOT_ONLINE));
                        glInfo_loading.setVisibility(View.GONE);
                        ppcsDev.disConnectDev(seq);
                        break;
                    default:
                        // Failures of code 2 close video and of code 8 close audio, keeping the
                        // link; failures of other commands show nothing.
                        switch (cmdCode) {
                            case 2:
                                tv_doorState.setText(DoorBellRTActivity.this.getResources().getString(R.string.Connection_video_failed));
                                glInfo_loading.setVisibility(View.GONE);
                                ppcsDev.closeVideo(seq);
                                break;
                            case 8:
                                tv_doorState.setText(DoorBellRTActivity.this.getResources().getString(R.string.The_monitor_failed));
                                glInfo_loading.setVisibility(View.GONE);
                                ppcsDev.closeAudio(seq);
                                break;
                        }
                        break;
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                this.finish();
                break;
            case R.id.EditBtn:
                Intent intent = new Intent(DoorBellRTActivity.this, DoorBellRTSettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", device);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.btn_onTalk:
                // Taps are ignored when not connected; otherwise they send closeTalk or startTalk
                // by the current isTalk, and the button changes only when the reply arrives.
                if (ppcsDev.isConnected()) {
                    if (isTalk) {
                        ppcsDev.closeTalk(seq);
                    } else {
                        ppcsDev.startTalk(seq);
                    }
                }
                break;
            case R.id.btn_hangUp:
                this.finish();
                break;
            case R.id.btn_openDoor:
                openLock();
                break;
            case R.id.btn_screenShot:
                // Without mounted external storage the screenshot is skipped silently.
                String path = getSDPath();
                if (path == null) {
                    break;
                }
                // The file name carries the current time in milliseconds, so repeated shots do not
                // overwrite each other.
                String fileName = "jalvivia" + System.currentTimeMillis() + ".png";
                ppcsDev.screenShotImage(path + "/" + fileName);

                // The same path given to screenShotImage is passed on to savePicture, and the
                // success toast follows without checking either call's result.
                QRCodeUtil.savePicture(DoorBellRTActivity.this,path + "/" + fileName, fileName);
                SystemUtil.toast(DoorBellRTActivity.this, this.getString(R.string.save_success), Toast.LENGTH_SHORT);
                break;

            case R.id.btn_camera:
                if (ppcsDev.isConnected()) {
                    // The video list opens only while connected, and it receives the same Device
                    // extra.
                    Intent gotoDoorbell = new Intent(DoorBellRTActivity.this, DoorBellRTVideoListActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("device", device);
                    gotoDoorbell.putExtras(bundle1);
                    startActivity(gotoDoorbell);
                }
                break;
        }
    }

    public void setDrawableTop(int drawable) {
        // Swaps the icon drawn above the talk button's text, sized to the drawable's own bounds.
        Drawable topDrawable = getResources().getDrawable(drawable);
        btn_onTalk.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
    }

    private String getSDPath() {
        File sdDir = null;
        // Returns null unless the storage state is MEDIA_MOUNTED; callers must check for null.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        return sdDir != null ? sdDir.toString() : null;
    }

    /**
     * 获取该房间下面所有门锁
     */
    private void getCurRoomLocks() {
        // Both lists are recreated empty, so openLock can use them even when no gateway is found
        // and nothing is added.
        smartLockList = new ArrayList<>();
        gatewayLockList = new ArrayList<>();
        Room room = RoomManager.getInstance(this).getRoomById(device.getRoomId());
        // Locks are built only when a gateway is found for this device; its address is passed to
        // every lock built from the room.
        Device gw = RoomManager.getInstance(this).searchGatewayByDeviceId(device.getId());
        if (gw != null) {
            // Both smart locks and gateway locks of the room are gathered into one list, which the
            // status callbacks search later.
            deviceList = room.getDeviceByType(this, "SMART_LOCK");
            deviceList.addAll(room.getDeviceByType(this, "GATEWAY_LOCK"));
            for (Device deviceLock : deviceList) {
                SmartDevice mSmartLock = (SmartDevice) DeviceFactory.buildDevice(deviceLock, gw.getAddr());
                // Every lock reports unlock results to onSuccess and onFail in this activity.
                mSmartLock.setListener(this);
                if (mSmartLock instanceof SmartLock) {
                    // A one-byte array is used only as a monitor, one per lock, to block this loop
                    // until the password callback has finished.
                    final byte[] lock = new byte[1];
                    final SmartLock smartLock = (SmartLock) mSmartLock;
                    smartLockList.add(smartLock);
                    // The monitor is held while the request is made and until wait releases it, so
                    // a callback on another thread cannot enter its block and notify before the
                    // wait begins.
                    synchronized (lock) {
                        DeviceManager.getInstance().getSmartLockInfo(deviceLock.getId(), new DataModifyHandler<SmartLockModel>() {
                            @Override
                            public void onResult(SmartLockModel smartLockModel, Exception e) {
                                synchronized (lock) {
                                    try {
                                        // A missing model, a null password or an empty one all
                                        // become "1"; that value is set as is, and any other value
                                        // goes through decryptDES first.
                                        String pwd = "1";
                                        if (smartLockModel != null) {
                                            pwd = smartLockModel.getPwd();
                                            if (pwd == null || pwd.isEmpty() || pwd.equals("")) {
                                                pwd = "1";
                                            }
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
                                        // notify is in finally, so the waiting loop wakes even
                                        // when the password step throws.
                                        lock.notify();
                                    }
                                }
                            }
                        });
                        try {
                            // Blocks until the callback notifies; an interrupt is printed and the
                            // loop goes on to the next lock.
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (mSmartLock instanceof GatewayLock) {
                    GatewayLock gatewayLock = (GatewayLock) mSmartLock;
                    gatewayLockList.add(gatewayLock);
                }
            }
        }
    }

    /**
     * 打开门锁
     */
    private void openLock() {
        // With no locks of either type the user gets a toast; otherwise every collected lock is
        // sent turnOn(0), and results come back through onSuccess and onFail.
        if (smartLockList.size() <= 0 && gatewayLockList.size() <= 0) {
            SystemUtil.toast(DoorBellRTActivity.this, getString(R.string.cur_room_no_lock), Toast.LENGTH_SHORT);
        } else {
            for (SmartLock smartLock : smartLockList) {
                smartLock.turnOn(0);
            }
            for (GatewayLock gatewayLock : gatewayLockList) {
                gatewayLock.turnOn(0);
            }
        }
    }

    @Override
    public void onSuccess(Status status) {
        // Each room device whose address matches the status MAC, ignoring case, gets a success
        // toast with its name; a status that matches no device shows nothing.
        if (deviceList.size() > 0) {
            for (Device smartLock : deviceList) {
                if (smartLock.getAddr().equalsIgnoreCase(status.getMac())) {
                    SystemUtil.toast(DoorBellRTActivity.this, smartLock.getName() + " " + getString(R.string.open_lock_success), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    public void onFail(Status status) {
        // Failure reports are matched the same way as onSuccess, but show the failure text.
        if (deviceList.size() > 0) {
            for (Device lock : deviceList) {
                if (lock.getAddr().equalsIgnoreCase(status.getMac())) {
                    SystemUtil.toast(DoorBellRTActivity.this, lock.getName() + " " + getString(R.string.open_lock_fail), Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
