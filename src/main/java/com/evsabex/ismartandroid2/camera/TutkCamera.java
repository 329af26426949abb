package com.evsabex.ismartandroid2.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ipcamer.demo.WifiBean;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A TUTK IOTC camera (CameraFactory.CameraType.TOTK). Connecting runs on this object's own worker
 * thread; settings go to the camera as IOCtrl requests on AV channel 0, and their replies come
 * back unparsed through callBackIOCtrlData, where the settings screens read them.
 *
 * <p>Request codes are one below the reply codes the settings screens handle (e.g. 832 lists the
 * Wi-Fi access points, answered by 833). Pan/tilt uses the PTZ command code 0x1001. The clock goes
 * through the SDK's time zone requests (0x3A0 get, 0x3B0 set), whose struct is followed by the
 * clock, the NTP switch and the NTP server; their replies are turned into callBackDatetimeParams /
 * callBackSetSystemParamsResult here instead of being passed on raw. No reboot request is known
 * for this camera type, so none is sent.
 *
 * <p>Every connection state is also broadcast as action "connected" with extra "STATUS" (the
 * callBackConnectionInfo type), which the connecting wait screen listens for.
 */
public class TutkCamera extends AbstractCamera implements IRegisterIOTCListener {
	private static final String TAG = TutkCamera.class.getSimpleName();

	private static final int CHANNEL = 0;

	static final int IOTYPE_SETRECORD_REQ = 784;
	static final int IOTYPE_GETRECORD_REQ = 786;
	static final int IOTYPE_LISTEVENT_REQ = 792;
	static final int IOTYPE_SETSTREAMCTRL_REQ = 800;
	static final int IOTYPE_GETSTREAMCTRL_REQ = 802;
	static final int IOTYPE_SETMOTIONDETECT_REQ = 804;
	static final int IOTYPE_GETMOTIONDETECT_REQ = 806;
	static final int IOTYPE_SETPASSWORD_REQ = 818;
	static final int IOTYPE_LISTWIFIAP_REQ = 832;
	static final int IOTYPE_SETWIFI_REQ = 834;
	static final int IOTYPE_GETWIFI_REQ = 836;
	static final int IOTYPE_SET_VIDEOMODE_REQ = 880;
	static final int IOTYPE_FORMATEXTSTORAGE_REQ = 896;
	static final int IOTYPE_GET_TIMEZONE_REQ = 0x3A0;
	static final int IOTYPE_GET_TIMEZONE_RESP = 0x3A1;
	static final int IOTYPE_SET_TIMEZONE_REQ = 0x3B0;
	static final int IOTYPE_SET_TIMEZONE_RESP = 0x3B1;
	/** Time zone struct (size, supported, GMT diff, name 256), clock (8), NTP on (4), NTP server (64). */
	private static final int TIME_SIZE = 12 + 256 + 8 + 4 + 64;
	/** Parameter type of the clock in callBackSetSystemParamsResult. */
	static final int PARAM_DATETIME = 4;
	static final int IOTYPE_PTZ_COMMAND = 0x1001;

	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private volatile Camera camera;
	private volatile String did;
	private volatile boolean listening;
	private volatile boolean speaking;
	private volatile Context context;

	@Override
	public void initCameraParams(Context context) {
		this.context = context == null ? null : context.getApplicationContext();
		Camera.init();
	}

	@Override
	public void connectCamera(final String did, final String username, final String password) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				release();
				TutkCamera.this.did = did;
				notifyConnection(Constant.CAMERA_CONNECTING);
				Camera c = new Camera();
				c.registerIOTCListener(TutkCamera.this);
				camera = c;
				c.connect(did);
				if (c.isSessionConnected()) {
					c.start(CHANNEL, username, password);
					if (c.isSessionConnected()) {
						c.startShow(CHANNEL, true);
						notifyConnection(Constant.CAMERA_ON_LINE);
					} else if (camera == c) {
						c.unregisterIOTCListener(TutkCamera.this);
						c.stop(CHANNEL);
						c.disconnect();
						camera = null;
					}
				} else {
					GLog.i(TAG, "camera " + did + " not connected");
					c.unregisterIOTCListener(TutkCamera.this);
					c.disconnect();
					if (camera == c) {
						camera = null;
					}
				}
			}
		});
	}

	@Override
	public void startCameraVideo(String did, int channel) {
		Camera c = connected();
		if (c != null) {
			c.startShow(channel, true);
		}
	}

	@Override
	public void pauseCamera() {
		Camera c = connected();
		if (c != null) {
			c.stopShow(CHANNEL);
		}
	}

	@Override
	public void freeCamera(String did) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				release();
			}
		});
	}

	@Override
	public Camera getCamera() {
		return camera;
	}

	/** Pan/tilt: 0 up, 1 down, 2 left, 3 right, sent as PTZ control 1..4 at speed 8. */
	@Override
	public void setControDirection(int direction) {
		if (direction < 0 || direction > 3) {
			return;
		}
		byte[] b = new byte[8];
		b[0] = (byte) (direction + 1);
		b[1] = 8;
		b[5] = CHANNEL;
		send(IOTYPE_PTZ_COMMAND, b);
	}

	@Override
	public void startListening() {
		Camera c = connected();
		if (c != null) {
			c.startListening(CHANNEL);
			listening = true;
		}
	}

	@Override
	public void stopListening() {
		Camera c = camera;
		if (c != null && listening) {
			c.stopListening(CHANNEL);
		}
		listening = false;
	}

	@Override
	public void startSpeaking() {
		Camera c = connected();
		if (c != null) {
			c.startSpeaking(CHANNEL);
			speaking = true;
		}
	}

	@Override
	public void stopSpeaking() {
		Camera c = camera;
		if (c != null && speaking) {
			c.stopSpeaking(CHANNEL);
		}
		speaking = false;
	}

	@Override
	public void setVdioFlip(int mode) {
		byte[] b = new byte[8];
		putInt(b, 0, CHANNEL);
		b[4] = (byte) mode;
		send(IOTYPE_SET_VIDEOMODE_REQ, b);
	}

	@Override
	public void setRecoringMode(int mode) {
		byte[] b = new byte[12];
		putInt(b, 0, CHANNEL);
		putInt(b, 4, mode);
		send(IOTYPE_SETRECORD_REQ, b);
	}

	@Override
	public void getCameraRecoringSetting() {
		send(IOTYPE_GETRECORD_REQ, channelOnly());
	}

	/** Sensitivity row 0 (off) to 4 (highest), sent as the camera's level 0, 25, 50, 75 or 100. */
	@Override
	public void setCameraEventSensitive(int sensitivity) {
		byte[] b = new byte[8];
		putInt(b, 0, CHANNEL);
		putInt(b, 4, Math.max(0, Math.min(4, sensitivity)) * 25);
		send(IOTYPE_SETMOTIONDETECT_REQ, b);
	}

	@Override
	public void getCameraEventAlertSetting() {
		send(IOTYPE_GETMOTIONDETECT_REQ, channelOnly());
	}

	@Override
	public void setCameraVideoQuality(int quality) {
		byte[] b = new byte[8];
		putInt(b, 0, CHANNEL);
		b[4] = (byte) quality;
		send(IOTYPE_SETSTREAMCTRL_REQ, b);
	}

	@Override
	public void getCameraSystemParams() {
		send(IOTYPE_GETSTREAMCTRL_REQ, channelOnly());
	}

	/** Event list request: channel, start time, end time (now), event type 0 (all), status 0. */
	@Override
	public void searchEventVideoList(Calendar start) {
		Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar from = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		from.setTimeInMillis(start.getTimeInMillis());
		byte[] b = new byte[24];
		putInt(b, 0, CHANNEL);
		System.arraycopy(timeDay(from), 0, b, 4, 8);
		System.arraycopy(timeDay(end), 0, b, 12, 8);
		send(IOTYPE_LISTEVENT_REQ, b);
	}

	@Override
	public void getCurrentWIFI() {
		send(IOTYPE_GETWIFI_REQ, new byte[4]);
	}

	@Override
	public void scanWIFI() {
		send(IOTYPE_LISTWIFIAP_REQ, new byte[4]);
	}

	/**
	 * Wi-Fi request: SSID (32), password (32: the WPA key, or key 1 for WEP), mode, encryption
	 * type, reserved (10). The encryption type is the inverse of the mapping the Wi-Fi list reply
	 * uses for the security code.
	 */
	@Override
	public void setWIFI(WifiBean wifiBean) {
		if (wifiBean == null) {
			return;
		}
		byte[] b = new byte[76];
		byte[] ssid = wifiBean.getSsidByte() != null ? wifiBean.getSsidByte() : utf8(wifiBean.getSsid());
		System.arraycopy(ssid, 0, b, 0, Math.min(32, ssid.length));
		String pwd = wifiBean.getWpa_psk();
		if (pwd == null || pwd.length() == 0) {
			pwd = wifiBean.getKey1();
		}
		byte[] p = utf8(pwd);
		System.arraycopy(p, 0, b, 32, Math.min(32, p.length));
		b[64] = (byte) wifiBean.getMode();
		b[65] = (byte) encTypeOf(wifiBean.getAuthtype());
		send(IOTYPE_SETWIFI_REQ, b);
	}

	/** Password request: old password (32), new password (32). */
	@Override
	public void setCameraPassword(String did, String username, String oldPwd, String newPwd) {
		byte[] b = new byte[64];
		byte[] o = utf8(oldPwd);
		byte[] n = utf8(newPwd);
		System.arraycopy(o, 0, b, 0, Math.min(32, o.length));
		System.arraycopy(n, 0, b, 32, Math.min(32, n.length));
		send(IOTYPE_SETPASSWORD_REQ, b);
	}

	/**
	 * Sets the clock: {@code now} in seconds since 1970 (0 keeps the camera's clock), {@code tz} in
	 * seconds with the sign opposite to the GMT offset (-28800 is GMT+8), sent as the GMT
	 * difference in minutes (480).
	 */
	@Override
	public void setTime(String did, int now, int tz, int ntpEnable, String ntpServer) {
		byte[] b = new byte[TIME_SIZE];
		putInt(b, 0, TIME_SIZE);
		putInt(b, 4, 1);
		putInt(b, 8, gmtDiffOf(tz));
		byte[] name = utf8(zoneName(gmtDiffOf(tz)));
		System.arraycopy(name, 0, b, 12, Math.min(255, name.length));
		if (now > 0) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(now * 1000L);
			System.arraycopy(timeDay(c), 0, b, 268, 8);
		}
		putInt(b, 276, ntpEnable);
		byte[] server = utf8(ntpServer);
		System.arraycopy(server, 0, b, 280, Math.min(63, server.length));
		if (connected() == null) {
			CameraCallBackInterface cb = callBack;
			if (cb != null) {
				cb.callBackSetSystemParamsResult(did, PARAM_DATETIME, 0);
			}
			return;
		}
		send(IOTYPE_SET_TIMEZONE_REQ, b);
	}

	/** Asks for the clock; the answer comes as callBackDatetimeParams. */
	@Override
	public void getTime(String did) {
		byte[] b = new byte[TIME_SIZE];
		putInt(b, 0, TIME_SIZE);
		send(IOTYPE_GET_TIMEZONE_REQ, b);
	}

	/** No reboot request code is known for this camera type: nothing is sent. */
	@Override
	public void rebootCamera(String did) {
		GLog.i(TAG, "rebootCamera: no reboot request for this camera type");
	}

	/** Format request for storage 0 (the SD card). */
	@Override
	public void formateSDCard() {
		send(IOTYPE_FORMATEXTSTORAGE_REQ, new byte[8]);
	}

	// ------------------------------------------------------ IRegisterIOTCListener

	@Override
	public void receiveSessionInfo(Camera c, int state) {
		if (c != camera) {
			return;
		}
		switch (state) {
		case Camera.CONNECTION_STATE_CONNECTING:
			notifyConnection(Constant.CAMERA_CONNECTING);
			break;
		case Camera.CONNECTION_STATE_CONNECTED:
			notifyConnection(Constant.CAMERA_CONNECTED);
			break;
		case Camera.CONNECTION_STATE_DISCONNECTED:
			notifyConnection(Constant.CAMERA_DISCONNECTED);
			break;
		case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
			notifyConnection(Constant.CAMERA_INVALID_ID);
			break;
		case Camera.CONNECTION_STATE_WRONG_PASSWORD:
			notifyConnection(Constant.CAMERA_WRONG_PASSWORD);
			break;
		case Camera.CONNECTION_STATE_TIMEOUT:
			notifyConnection(Constant.CAMERA_CONNECT_TIMEOUT);
			break;
		case Camera.CONNECTION_STATE_CONNECT_FAILED:
			notifyConnection(Constant.CAMERA_CONNECTED_FAILED);
			break;
		default:
			notifyConnection(Constant.CAMERA_UNKNOW);
			break;
		}
	}

	@Override
	public void receiveFrameData(Camera c, int avChannel, Bitmap bmp) {
		CameraCallBackInterface cb = callBack;
		if (cb != null && c == camera && bmp != null) {
			cb.callBackVideoBitmap(bmp);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera c, int avChannel, int avIOCtrlMsgType, byte[] data) {
		CameraCallBackInterface cb = callBack;
		if (cb == null || c != camera) {
			return;
		}
		if (avIOCtrlMsgType == IOTYPE_GET_TIMEZONE_RESP || avIOCtrlMsgType == IOTYPE_SET_TIMEZONE_RESP) {
			if (data == null || data.length < TIME_SIZE) {
				cb.callBackSetSystemParamsResult(did, PARAM_DATETIME, 0);
				return;
			}
			if (avIOCtrlMsgType == IOTYPE_SET_TIMEZONE_RESP) {
				cb.callBackSetSystemParamsResult(did, PARAM_DATETIME, 1);
				return;
			}
			AVIOCTRLDEFs.STimeDay t = new AVIOCTRLDEFs.STimeDay(java.util.Arrays.copyOfRange(data, 268, 276));
			int now = t.year == 0 ? 0 : (int) (t.getTimeInMillis() / 1000);
			cb.callBackDatetimeParams(did, now, -Packet.byteArrayToInt_Little(data, 8) * 60,
					Packet.byteArrayToInt_Little(data, 276), string(data, 280, 64));
			return;
		}
		cb.callBackIOCtrlData(c, avChannel, avIOCtrlMsgType, data);
	}

	// ------------------------------------------------------ helpers

	/** Stops everything on the current session and drops it; runs on the worker. */
	private void release() {
		Camera c = camera;
		camera = null;
		if (c == null) {
			return;
		}
		c.unregisterIOTCListener(this);
		if (speaking) {
			c.stopSpeaking(CHANNEL);
		}
		if (listening) {
			c.stopListening(CHANNEL);
		}
		speaking = false;
		listening = false;
		c.stopShow(CHANNEL);
		c.stop(CHANNEL);
		c.disconnect();
	}

	private Camera connected() {
		Camera c = camera;
		return (c != null && c.isSessionConnected()) ? c : null;
	}

	private void send(int type, byte[] payload) {
		Camera c = connected();
		if (c == null) {
			GLog.i(TAG, "IOCtrl " + type + " not sent: camera " + did + " not connected");
			return;
		}
		c.sendIOCtrl(CHANNEL, type, payload);
	}

	private void notifyConnection(int type) {
		CameraCallBackInterface cb = callBack;
		if (cb != null) {
			cb.callBackConnectionInfo(type);
		}
		Context ctx = context;
		if (ctx != null) {
			ctx.sendBroadcast(new Intent("connected").putExtra("STATUS", type));
		}
	}

	/** The time zone in the screens' seconds (sign opposite to GMT) as the camera's GMT difference in minutes. */
	static int gmtDiffOf(int tz) {
		return -tz / 60;
	}

	private static String zoneName(int gmtDiff) {
		return String.format(java.util.Locale.ROOT, "GMT%+03d:%02d", gmtDiff / 60, Math.abs(gmtDiff % 60));
	}

	private static String string(byte[] b, int off, int len) {
		int end = off;
		while (end < Math.min(b.length, off + len) && b[end] != 0) {
			end++;
		}
		try {
			return new String(b, off, end - off, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(b, off, end - off);
		}
	}

	private static byte[] channelOnly() {
		byte[] b = new byte[8];
		putInt(b, 0, CHANNEL);
		return b;
	}

	private static byte[] timeDay(Calendar c) {
		return AVIOCTRLDEFs.STimeDay.parseContent(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_WEEK), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	/** Security code of the Wi-Fi list reply back to the camera's encryption type. */
	private static int encTypeOf(int security) {
		switch (security) {
		case 0x00:
			return 1;
		case 0x01:
			return 2;
		case 0x08:
			return 6;
		case 0x09:
			return 5;
		case 0x06:
			return 4;
		case 0x07:
			return 3;
		case 0x03:
			return 7;
		case 0x02:
			return 8;
		case 0x05:
			return 9;
		case 0x04:
			return 10;
		default:
			return 0;
		}
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	private static byte[] utf8(String s) {
		if (s == null) {
			return new byte[0];
		}
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}
}
