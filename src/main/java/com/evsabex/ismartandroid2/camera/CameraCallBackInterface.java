package com.evsabex.ismartandroid2.camera;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;

/**
 * What an AbstractCamera reports to the screen that registered with setCallBackInterface. Calls
 * come from camera threads, not the main thread.
 */
public interface CameraCallBackInterface {

	/** A new video frame. */
	void callBackVideoBitmap(Bitmap bitmap);

	/**
	 * Connection state: 1 connecting, 2 connect failed, 3 connected, 4 initialising, 5 invalid
	 * UID, 6 connected (video running), 7 device offline, 8 timeout, 9 wrong password, 10/12
	 * unknown, 11 disconnected.
	 */
	void callBackConnectionInfo(int type);

	/** A raw IOCtrl reply from the camera. */
	void callBackIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

	void callBackWifiParams(String did, int enable, String ssid, int channel, int mode, int authtype,
			int encryp, int keyformat, int defkey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits, String wpa_psk);

	void callBackWifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1,
			int mode, int channel, int bEnd, byte[] ssidByte);

	void callBackSetSystemParamsResult(String did, int paramType, int result);

	void callBackPPPPMsgNotifyData(String did, int type, int param);

	void callBackDatetimeParams(String did, int now, int tz, int ntp_enable, String ntp_svr);
}
