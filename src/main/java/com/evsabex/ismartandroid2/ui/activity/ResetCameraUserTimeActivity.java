/*
 * Serves as a base activity for screens that read or change a camera's time, credentials and
 * reboot state. It attaches itself as the callback target of the application's shared camera on
 * each resume. Outgoing commands run one at a time, in call order, on a single background thread.
 * The datetime and set-parameter callbacks are passed on to the two abstract methods the subclass
 * implements.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.camera.AbstractCamera;
import com.evsabex.ismartandroid2.camera.CameraCallBackInterface;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.tutk.IOTC.Camera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ResetCameraUserTimeActivity extends Activity implements
	CameraCallBackInterface {

    private AbstractCamera camera;
    /**
     * One worker thread, so commands never overlap and leave the UI thread free. It is shut down
     * in onDestroy.
     */
    private ExecutorService mSendService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	mSendService = Executors.newSingleThreadExecutor();
	iSmartApplication isapp = ((iSmartApplication) this.getApplication());
	camera = isapp.getCamera();
    }

    @Override
    public void onResume() {
	super.onResume();
	// Set on every resume so camera callbacks return to this screen even after another screen took
	// them over.
	camera.setCallBackInterface(this);
    }

    @Override
    public void onPause() {
	super.onPause();
    }

    @Override
    protected void onDestroy() {
	mSendService.shutdown();
	super.onDestroy();
    }

    @Override
    public void callBackWifiScanResult(String did, String ssid, String mac,
	    int security, int dbm0, int dbm1, int mode, int channel, int bEnd,
	    byte[] ssidByte) {

    }

    @Override
    public void callBackWifiParams(String did, int enable, String ssid,
	    int channel, int mode, int authtype, int encryp, int keyformat,
	    int defkey, String key1, String key2, String key3, String key4,
	    int key1_bits, int key2_bits, int key3_bits, int key4_bits,
	    String wpa_psk) {

    }

    @Override
    public void callBackVideoBitmap(Bitmap bitmap) {

    }

    @Override
    public void callBackConnectionInfo(int type) {

    }

    /**
     * Queues a set-time command. The vendor argument is not passed to the camera.
     */
    public void setCameraDate(final String did, final int now, final int tz,
	    final int ntp_enable, final String ntp_svr, int vendor) {
	mSendService.execute(new Runnable() {
	    @Override
	    public void run() {
		camera.setTime(did, now, tz, ntp_enable, ntp_svr);
	    }
	});
    }

    public void getCameraSystemParams(final String did, int paramType,
	    int vendor) {
	mSendService.execute(new Runnable() {
	    @Override
	    public void run() {
		camera.getTime(did);
	    }
	});
    }

    public void userSeeting(final String did, final String username,
	    final String pwd, final String oldPwd, int vendor) {
	mSendService.execute(new Runnable() {
	    @Override
	    public void run() {
		GLog.v("LZP", did + " " + username);
		// The old password goes before the new one, the reverse of this method's parameter order.
		camera.setCameraPassword(did, username, oldPwd, pwd);
	    }
	});

    }

    public void rebootCamera(final String strDID) {
	// execute rejects new tasks once onDestroy has shut the executor down, so reboot requests are
	// dropped from that point on.
	if (mSendService.isShutdown()) {
	    return;
	}
	mSendService.execute(new Runnable() {
	    @Override
	    public void run() {
		camera.rebootCamera(strDID);
	    }
	});
    }

    @Override
    public void callBackDatetimeParams(String did, int now, int tz,
	    int ntp_enable, String ntp_svr) {
	GLog.v("LZP", "callBackDatetimeParams");

	datetimeParams(did, now, tz, ntp_enable, ntp_svr);
    }

    @Override
    public void callBackSetSystemParamsResult(String did, int paramType,
	    int result) {

	GLog.v("LZP", "paramType:" + paramType + " result:" + result + " did"
		+ did);
	setSystemParamsResult(did, paramType, result);
    }

    // 设置摄像机参数回调
    @Override
    public void callBackIOCtrlData(Camera camera, int avChannel,
	    int avIOCtrlMsgType, byte[] data) {
	// did "XXX" 不使用
	GLog.v("LZP", "avIOCtrlMsgType:" + avIOCtrlMsgType + " sessionChannel:"
		+ avChannel);
	// The "XXX" did and paramType 0xFF mark results from this channel, and the message type is
	// passed as the result.
	setSystemParamsResult("XXX", 0xFF, avIOCtrlMsgType);
    }

    @Override
    public void callBackPPPPMsgNotifyData(String did, int type, int param) {
	GLog.v("LZP", "callBackPPPPMsgNotifyData");
    }

    public abstract void datetimeParams(String did, int now, int tz,
	    int ntp_enable, String ntp_svr);

    /**
     * Receives set-parameter results, including the 0xFF case from callBackIOCtrlData.
     */
    public abstract void setSystemParamsResult(String did, int paramType,
	    int result);

}
