/*
 * Serves as a base screen for camera settings: it queues commands to the application's shared
 * camera on one background thread and turns the camera's replies into calls on abstract methods
 * that subclasses implement. Commands run on a single-thread executor, so they go out one at a
 * time in the order requested. Camera callbacks either forward straight to the abstract methods
 * or, for raw I/O-control replies, are packed into a Message. The handler then decodes that
 * Message on the thread that created the activity and reports scan results, current Wi-Fi,
 * parameter values or toasts. The callback link is renewed in onResume, and onDestroy drops
 * pending handler work and stops the executor.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.camera.AbstractCamera;
import com.evsabex.ismartandroid2.camera.CameraCallBackInterface;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.ipcamer.demo.WifiBean;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CameraWifiScanControlActivity extends Activity
        implements CameraCallBackInterface {
    /**
     * Single-thread executor created in onCreate; every queued camera call runs on it one after
     * another, never on the UI thread.
     */
    private ExecutorService mSendService;
    private AbstractCamera camera;
    public static final int SET_OPERATE = 0;
    public static final int GET_OPERATE = 1;
    
    private static final int CHECK_STATUS = 1;

    /**
     * Created once in onCreate and reused by formatSD_Card; the format reply handled in the
     * handler dismisses it.
     */
    ProgressDialog progressDialog;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is shown and dismissed at once so that a ready instance exists for later show
        // calls.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), true, false);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.dismiss();
        iSmartApplication isapp = (iSmartApplication) getApplication();
        // The camera object comes from the application, so every settings screen built on this
        // class talks to the same instance.
        camera = isapp.getCamera();
        
        mSendService = Executors.newSingleThreadExecutor();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Registering again on each resume points the shared camera's callbacks back at this
        // screen after another screen has been in front.
        camera.setCallBackInterface(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks and messages also cancels a delayed rescan still pending from the
        // scan-start reply, so it cannot run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        // shutdown lets already queued commands finish but accepts no new ones.
        mSendService.shutdown();
        super.onDestroy();
    }
    
    /**
     * These command methods only queue the matching camera call on the executor and return at
     * once; the reply arrives later through the callback methods.
     */
    public void cameraInitWIFI(final String strDID, final int vendor) {
        mSendService.execute(new Runnable() {

            @Override
            public void run() {
                camera.getCurrentWIFI();
            }
        });
    }
    
    public void rebootCamera(final String strDID, final int vendor) {
        mSendService.execute(new Runnable() {

            @Override
            public void run() {
                camera.rebootCamera(strDID);
            }
        });
    }
    
    protected void getCameraEventAlert(){
        mSendService.submit(new Runnable() {

            @Override
            public void run() {
                camera.getCameraEventAlertSetting();
            }
        });
    }
    
    protected void getCameraRecoringSetting(){
        mSendService.submit(new Runnable() {

            @Override
            public void run() {
                camera.getCameraRecoringSetting();
            }
        });
    }

    public void scanWIFI(final String strDID, final int vendor) {
        mSendService.execute(new Runnable() {

            @Override
            public void run() {
                camera.scanWIFI();
            }
        });
    }
    
    public void cameraWifiSetting(final WifiBean wifiBean,
            final int vendor) {
        mSendService.execute(new Runnable() {

            @Override
            public void run() {
                camera.setWIFI(wifiBean);
            }
        });
    }

    public void initCameraSetting(String did, int vendor, final int operate, final int videoQuality) {
        mSendService.execute(new Runnable() {

            @Override
            public void run() {
                // SET_OPERATE pushes the given video quality, GET_OPERATE requests the system
                // parameters, and any other operate value queues a task that does nothing.
                switch (operate) {
                    case SET_OPERATE:
                        camera.setCameraVideoQuality(videoQuality);
                        break;
                    case GET_OPERATE:
                        camera.getCameraSystemParams();
                        break;
                    default:
                        break;

                }
            }
        });
    }

    @Override
    public void callBackWifiParams(String did, int enable, String ssid,
                                   int channel, int mode, int authtype, int encryp, int keyformat,
                                   int defkey, String key1, String key2, String key3, String key4, int key1_bits,
                                   int key2_bits, int key3_bits, int key4_bits, String wpa_psk) {
        // Wi-Fi parameters and scan results reported directly by the camera are handed on
        // unchanged to the subclass.
        WifiParams(did, enable, ssid, channel, mode, authtype, encryp, keyformat, defkey,
                key1, key2, key3, key4, key1_bits, key2_bits, key3_bits, key4_bits, wpa_psk);

    }

    @Override
    public void callBackWifiScanResult(String did, String ssid, String mac,
                                       int security, int dbm0, int dbm1, int mode, int channel, int bEnd, byte[] ssidByte) {
        WifiScanResult(did, ssid, mac, security, dbm0, dbm1, mode, channel, bEnd, ssidByte);
    }

    @Override
    public void callBackSetSystemParamsResult(String did, int paramType,
                                              int result) {
        SetSystemParamsResult(did, paramType, result);
    }


    @Override
    public void callBackPPPPMsgNotifyData(String did, int ptype, int param) {
        PPPPMsgNotifyData(did, ptype, param);
    }

    @Override
    public void callBackDatetimeParams(String did, int zone, int ntp_enable, int ntp_interval, String ntp_svr) {
    }

    @Override
    public void callBackIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        GLog.v("LZP","receiveIOCtrlData:" + avIOCtrlMsgType);
        // Only replies from this screen's own camera object on channel 0 are handled; the type
        // becomes msg.what and the payload goes in the bundle so the handler can decode it on its
        // thread.
        if (this.camera.getCamera() == camera && avChannel == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);
            Message msg = new Message();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void callBackVideoBitmap(Bitmap bitmap) {
    }


    @Override
    public void callBackConnectionInfo(int ConnectionInfo) {
    }

    public abstract void WifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1, int mode, int channel, int bEnd, byte[] ssidByte);

    public abstract void WifiParams(String did, int enable, String ssid, int channel,
                                    int mode, int authtype, int encryp, int keyformat, int defkey,
                                    String key1, String key2, String key3, String key4, int key1Bits,
                                    int key2Bits, int key3Bits, int key4Bits, String wpaPsk);

    public abstract void SetSystemParamsResult(String did, int paramType, int result);

    public abstract void PPPPMsgNotifyData(String did, int type, int param);
    
    public abstract void sendCameraVideoData(byte[] data);
    
    /**
     * Decodes raw I/O-control replies by type, and types without a case are dropped. Most cases
     * read fields from fixed byte offsets in the payload, little-endian where an int is taken with
     * byteArrayToInt_Little.
     */
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            switch (msg.what) {
                case 883: {
                    // Only the byte at offset 4 is read and logged; nothing is passed on.
                    int mode = data[4];
                    GLog.v("LZP","IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP:" + mode);
                    break;
                }

                case 833: {
                    // The payload starts with a little-endian count, followed from offset 4 by
                    // fixed-size access-point records; each record holds a 32-byte SSID and then
                    // mode, encryption type, signal and status bytes.
                    int number = Packet.byteArrayToInt_Little(data, 0);
                    int nWiFiStructSize = AVIOCTRLDEFs.SWifiAp.getTotalSize();
                    // A non-positive count, or a payload shorter than 40 bytes (the header plus
                    // one record's 36 used bytes), ends processing without even the end-of-list
                    // call.
                    if (number <= 0 || data.length < 40) {
                        break;
                    }
                    int offset = 4;
                    if (nWiFiStructSize <= 0) {
                        break;
                    }
                    // Caps the count to the records whose first 36 bytes fit in the payload; with
                    // a 36-byte record and 112 bytes of data, (112 - 4 - 36) / 36 + 1 = 3, and the
                    // third record's status byte sits at index 2*36+4+35 = 111, the last byte.
                    int maxNumber = (data.length - offset - 36) / nWiFiStructSize + 1;
                    if (number > maxNumber) {
                        number = maxNumber;
                    }
                    
                    for (int i = 0; i < number; i++) {
                        byte[] bSSID = new byte[32];
                        System.arraycopy(data, i * nWiFiStructSize
                                + offset, bSSID, 0, 32);
                        byte mode = data[i * nWiFiStructSize + offset
                                + 32];
                        byte enctype = data[i * nWiFiStructSize + offset
                                + 32 + 1];
                        byte signal = data[i * nWiFiStructSize + offset
                                + 32 + 1 + 1];
                        byte status = data[i * nWiFiStructSize + offset
                                + 32 + 1 + 1 + 1];

                        // map the device's encryption type to the security code passed on
                        int security;
                        if (enctype == 0) {
                            security = 0xFF;
                        } else if (enctype == 1) {
                            security = 0x00;
                        } else if (enctype == 2) {
                            security = 0x01;
                        } else if (enctype == 6) {
                            security = 0x08;
                        } else if (enctype == 5) {
                            security = 0x09;
                        } else if (enctype == 4) {
                            security = 0x06;
                        } else if (enctype == 3) {
                            security = 0x07;
                        } else if (enctype == 7) {
                            security = 0x03;
                        } else if (enctype == 8) {
                            security = 0x2;
                        } else if (enctype == 9) {
                            security = 0x05;
                        } else if (enctype == 10) {
                            security = 0x04;
                        } else {
                            security = 0xFF;
                        }

                        // Each record is reported as a scan result with placeholder ID and MAC,
                        // the signal byte as dbm0 and the raw SSID bytes; a nonzero status byte
                        // also reports it as the current network.
                        WifiScanResult("0", getString(bSSID),
                                "0", security, signal, 0, mode, 0,
                                0,bSSID);
                        if (status != 0) {
                        	
                            WifiParams("0", 1, getString(bSSID),
                                    0, 0, security, 0, 0, 0,
                                    "", "", "", "", 0, 0, 0, 0,
                                    "");
                        }
                    }
                    // A final call with bEnd set to 1 and no SSID marks the end of the list for
                    // the subclass.
                    WifiScanResult("0", "", "0", 0, 0, 0, 0, 0, 1, null);
                    break;
                }
                case 837: {
                    int nWiFiStructSize = AVIOCTRLDEFs.SWifiAp.getTotalSize();
                    // Needs at least 68 bytes because the status byte is read at offset 67; a
                    // nonzero status reports the SSID from the first 32 bytes as the current
                    // network, with the other fields zero or empty.
                    if (data == null || data.length < 68) {
                        break;
                    }
                    byte[] bSSID = new byte[32];
                    System.arraycopy(data, 0, bSSID, 0, 32);
                    byte status = data[67];

                    if (status != 0) {
                        WifiParams("0", 1, getString(bSSID),
                                0, 0, 0, 0, 0, 0,
                                "", "", "", "", 0, 0, 0, 0,
                                "");
                    }
                    break;
                }

                case 839: {
                    int nWiFiStructSize = AVIOCTRLDEFs.SWifiAp.getTotalSize();
                    if (data == null || data.length < 100) {
                        break;
                    }
                    byte[] bSSID = new byte[32];
                    System.arraycopy(data, 0, bSSID, 0, 32);
                    byte status = data[99];

                    GLog.v("LZP","IOTYPE_USER_IPCAM_GETWIFI_RESP_2");
                    break;
                }

                case 867: {
                    int mode = data[4];
                    GLog.v("LZP","IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP:" + mode);
                    break;
                }

                case 801: {
                    String bufData = "";
                    for (int i = 0; i < data.length; i++) {
                        // Builds a space-separated list of the signed byte values for the log, so
                        // bytes 0 and -1 give "0 -1 ".
                        bufData += data[i] + " ";
                    }
                    GLog.v("LZP", "IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP:" + bufData);
                    break;
                }

                case 803: {
                    int quality = (int) data[4];
                    GLog.v("LZP", "IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP:" + data[4]);
                    // A quality byte in 0..5 is reported with paramType 1; values outside that
                    // range are dropped.
                    if (quality >= 0 && quality <= 5) {
                        SetSystemParamsResult(null, 1, quality);
                    }
                    break;
                }

                case 807: {
                    // The sensitivity is the little-endian int at offset 4 and is reported with
                    // the reply type 807 as its paramType.
                    int md_sensitivity = Packet.byteArrayToInt_Little(data, 4);
                    GLog.v("LZP","IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP\uff1a" + md_sensitivity);
                    SetSystemParamsResult(null, 807, md_sensitivity);
                    break;
                }

                case 793:
                    GLog.v("LZP", "IOTYPE_USER_IPCAM_LISTEVENT_RESP");
                    // The raw payload of this reply is passed to the subclass without decoding.
                    sendCameraVideoData(data);
                    break;
                case 835: {
                    // This reply schedules a scan 30 seconds later on the handler; onDestroy
                    // cancels it if the screen closes first.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            camera.scanWIFI();
                        }

                    }, 30000);
                    break;
                }
                case 819: {
                    // A first byte of 0 shows a success toast; any other value shows nothing.
                    if (data[0] == 0) {
                        Toast.makeText(CameraWifiScanControlActivity.this, getText(R.string.tips_modify_security_code_ok).toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                case 787:{
                    int recordType = Packet.byteArrayToInt_Little(data,4);
                    // A record type outside 0..2 is dropped; a valid one is reported with
                    // paramType 787.
                    if (recordType < 0 || recordType > 2){
                        break;
                    }
                    GLog.v("LZP", "IOTYPE_USER_IPCAM_GETRECORD_RESP:" + recordType);
                    SetSystemParamsResult(null, 787, recordType);
                    break;
                }
                case 897:
                    int formatestatus = Packet.byteArrayToInt_Little(data,4);
                    // Dismisses the wait dialog opened by formatSD_Card; then a status of 0 shows
                    // the success toast and any other value shows the failure toast.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (formatestatus == 0){
                        show(R.string.tips_format_sdcard_success);
                    }else {
                        show(R.string.tips_format_sdcard_failed);
                    }
                    break;
            }
        }
    };
    protected void show(int id) {
        Toast.makeText(this, getText(id).toString(), Toast.LENGTH_SHORT).show();
    }
    /**
     * Decodes bytes up to the first zero byte as UTF-8, so a fixed-size NUL-padded field yields
     * only its text; with no zero byte the whole buffer is used.
     */
    private static String getString(byte[] buffer) {
        int length = buffer.length;
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] == 0x00) {
                length = i;
                break;
            }
        }
        return new String(buffer, 0, length, Charset.forName("UTF-8"));
    }

	protected void setEvent(final int sensity) {
		// Queued with submit like the other commands; the returned Future is ignored.
		mSendService.submit(new Runnable(){

			@Override
			public void run() {
                camera.setCameraEventSensitive(sensity);
			}
		});
	}

	public void setRecoringMode(final int i) {
		 mSendService.submit(new Runnable(){

				@Override
				public void run() {
	                camera.setRecoringMode(i);
				}
			});
	}

    public void formatSD_Card() {
        // The dialog is shown before the command so it covers the wait until the format reply
        // dismisses it; the command itself runs on the calling thread rather than the executor.
        progressDialog.show();
        camera.formateSDCard();
    }
}
