package com.evsabex.ismartandroid2.camera;

import android.content.Context;

import com.ipcamer.demo.WifiBean;
import com.tutk.IOTC.Camera;

import java.util.Calendar;

/**
 * One IP camera as the screens use it: connect, show video, audio, pan/tilt and the settings
 * requests. Results go to the CameraCallBackInterface set with setCallBackInterface; the newest
 * registration wins.
 */
public abstract class AbstractCamera {

	protected volatile CameraCallBackInterface callBack;

	public void setCallBackInterface(CameraCallBackInterface callBack) {
		this.callBack = callBack;
	}

	/** Prepares the camera library; call once before connecting. */
	public abstract void initCameraParams(Context context);

	/** Connects to the camera with this UID and login; progress comes as callBackConnectionInfo. */
	public abstract void connectCamera(String did, String username, String password);

	/** Starts (or resumes) showing video of the connected camera. */
	public abstract void startCameraVideo(String did, int channel);

	/** Stops showing video but keeps the connection. */
	public abstract void pauseCamera();

	/** Ends the connection and everything running on it. */
	public abstract void freeCamera(String did);

	/** The library's session object; null while not connected. */
	public abstract Camera getCamera();

	/** Pan/tilt one step: 0 up, 1 down, 2 left, 3 right. */
	public abstract void setControDirection(int direction);

	public abstract void startListening();

	public abstract void stopListening();

	public abstract void startSpeaking();

	public abstract void stopSpeaking();

	/** 0 normal, 1 flip up-down, 2 mirror left-right (and 3 both). */
	public abstract void setVdioFlip(int mode);

	/** Recording mode: 0 off, 1 continuous, 2 on alarm. */
	public abstract void setRecoringMode(int mode);

	public abstract void getCameraRecoringSetting();

	public abstract void setCameraEventSensitive(int sensitivity);

	public abstract void getCameraEventAlertSetting();

	/** Video quality 1 (best) to 5. */
	public abstract void setCameraVideoQuality(int quality);

	/** Asks for the video quality setting. */
	public abstract void getCameraSystemParams();

	/** Lists recorded events from {@code start} until now. */
	public abstract void searchEventVideoList(Calendar start);

	public abstract void getCurrentWIFI();

	public abstract void scanWIFI();

	public abstract void setWIFI(WifiBean wifiBean);

	public abstract void setCameraPassword(String did, String username, String oldPwd, String newPwd);

	public abstract void setTime(String did, int now, int tz, int ntpEnable, String ntpServer);

	public abstract void getTime(String did);

	public abstract void rebootCamera(String did);

	public abstract void formateSDCard();
}
