package com.p2p.rtdoobell;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.jaldario.ppcs_api.NDT_API;
import com.jalvivia.sdk.H264Frame;
import com.jalvivia.sdk.XmMovieViewController;
import com.jalvivia.sdk.interfaces.AVFilterListener;
import com.p2p.push.RTServerParams;
import com.p2p.util.DoorBellUtil;
import com.yuv.display.GLFrameSurface;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The one P2P link to an RT door bell, over the PPCS/NDT API (com.jaldario.ppcs_api.NDT_API).
 *
 * <p>connectDev sends a connect command to the bell's DID with NDT_PPCS_SendTo; the handle it
 * returns is the session, and a receiver thread reads it with NDT_PPCS_RecvFrom. Each message read
 * is one packet: an AVIOCmdPacket (replies and pushes), an AVIOVideoPacket header plus H.264 data,
 * or an AVIOAudioPacket header plus G.711 data. Commands go out with NDT_PPCS_SendTo as
 * AVIOCmdPacket with a JSON body; microphone audio goes out the same way as audio packets.
 *
 * <p>Screens register a PPCSCmdListener and get a seq; every command names that seq. A reply
 * whose code matches a pending command of some seq goes to that seq's listener; a command not
 * answered within 10 s fails with NDT_ERROR_TimeOut, and when the session breaks every pending
 * command fails with the break's error code. Messages that answer no pending command go to the
 * PPCSPushListeners.
 *
 * <p>Command codes: the ones the screens switch on (2/3 video, 4/5 microphone, 6/7 speaker, 8/9
 * audio, 10/11 talk, 100 gateway info, 102 SD card info, 103 camera info, 116 record dates, 117
 * record list, 300 language, 302 SD format, 313 time sync, 1000 factory reset) come from the
 * screens; connect (12), disconnect (13), record playback (118) and playback control (119) and
 * firmware update (1001) are not shown in the source tree and are this class's numbering.
 */
public class PPCSDevManager implements AVFilterListener {
	private static final String TAG = PPCSDevManager.class.getSimpleName();

	public static final short CMD_START_VIDEO = 2;
	public static final short CMD_CLOSE_VIDEO = 3;
	public static final short CMD_OPEN_MIC = 4;
	public static final short CMD_CLOSE_MIC = 5;
	public static final short CMD_OPEN_SPEAKER = 6;
	public static final short CMD_CLOSE_SPEAKER = 7;
	public static final short CMD_START_AUDIO = 8;
	public static final short CMD_CLOSE_AUDIO = 9;
	public static final short CMD_START_TALK = 10;
	public static final short CMD_CLOSE_TALK = 11;
	public static final short CMD_CONNECT = 12;
	public static final short CMD_DISCONNECT = 13;
	public static final short CMD_GATEWAY_INFO = 100;
	public static final short CMD_SDCARD_INFO = 102;
	public static final short CMD_CAMERA_INFO = 103;
	public static final short CMD_RECORD_DATES = 116;
	public static final short CMD_RECORD_LIST = 117;
	public static final short CMD_PLAY_RECORD = 118;
	public static final short CMD_CTL_RECORD = 119;
	public static final short CMD_SET_LANGUAGE = 300;
	public static final short CMD_SDCARD_FORMAT = 302;
	public static final short CMD_SYNC_TIME = 313;
	public static final short CMD_RESTORE_FACTORY = 1000;
	public static final short CMD_UPDATE_DEVICE = 1001;

	/** NDT data type used for every message to the bell. */
	private static final int DATA_TYPE = 0;
	private static final int CONNECT_TIMEOUT_SEC = 10;
	private static final int SEND_TIMEOUT_SEC = 5;
	private static final int RECV_TIMEOUT_SEC = 5;
	private static final int RECV_BUFFER_SIZE = 64 * 1024;

	private static volatile PPCSDevManager mInstance;

	private final RTServerParams serverParams = new RTServerParams();
	private final List<AvCmdSeq> cmdSeqs = new ArrayList<AvCmdSeq>();
	private final List<PPCSPushListener> pushListeners = new ArrayList<PPCSPushListener>();
	private int nextSeq = 1;

	private volatile boolean initialized;
	private volatile boolean connected;
	private volatile String devDID;
	private volatile int sessionHandle = -1;
	private volatile boolean talking;
	private Thread recvThread;
	private Thread timeoutThread;

	private XmMovieViewController movieController;
	private GLFrameSurface movieView;

	private final ByteArrayOutputStream frameBuffer = new ByteArrayOutputStream();
	private int frameType;

	private PPCSDevManager() {
	}

	public static PPCSDevManager getInstance() {
		if (mInstance == null) {
			synchronized (PPCSDevManager.class) {
				if (mInstance == null) {
					mInstance = new PPCSDevManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Initialises the P2P API with the service's init string and key. Returns 0, or
	 * NDT_ERROR_AlreadyInitialized (-1) which also counts as ready, or another NDT error code
	 * (NDT_ERROR_NotInitialized when the native library is missing).
	 */
	public synchronized int initPPCS() {
		int ret;
		try {
			ret = NDT_API.NDT_PPCS_Initialize(serverParams.initString, 0, null, serverParams.aes128key);
		} catch (UnsatisfiedLinkError e) {
			GLog.e(TAG, "NDT library not loaded: " + e.getMessage());
			ret = NDT_API.NDT_ERROR_NotInitialized;
		}
		initialized = (ret == NDT_API.NDT_ERROR_NoError || ret == NDT_API.NDT_ERROR_AlreadyInitialized);
		GLog.i(TAG, "initPPCS ret:" + ret);
		startTimeoutThread();
		return ret;
	}

	public synchronized void deInitPPCS() {
		closeSession();
		for (AvCmdSeq s : seqsCopy()) {
			s.removeErrorOut(NDT_API.NDT_ERROR_RemoteHandleClosed);
		}
		if (initialized) {
			try {
				NDT_API.NDT_PPCS_DeInitialize();
			} catch (UnsatisfiedLinkError e) {
				GLog.e(TAG, "NDT library not loaded: " + e.getMessage());
			}
			initialized = false;
		}
		stopTimeoutThread();
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Opens the session to the door bell with this DID. Blocks up to about 10 s; returns 0 when
	 * connected, else the NDT error code (e.g. NDT_ERROR_TimeOut, NDT_ERROR_InvalidDID).
	 */
	public int connectDev(String did) {
		if (did == null || did.length() == 0) {
			return NDT_API.NDT_ERROR_InvalidDID;
		}
		synchronized (this) {
			if (connected && did.equals(devDID)) {
				return NDT_API.NDT_ERROR_NoError;
			}
			closeSession();
			if (!initialized) {
				int ret = initPPCS();
				if (!initialized) {
					return ret;
				}
			}
		}
		byte[] hello = new AVIOCmdPacket(CMD_CONNECT, json("did", did)).toBytes();
		int handle = ndtSendTo(did, hello, CONNECT_TIMEOUT_SEC);
		GLog.i(TAG, "connectDev " + did + " handle:" + handle);
		if (handle < 0) {
			return handle;
		}
		synchronized (this) {
			closeSession();
			devDID = did;
			sessionHandle = handle;
			connected = true;
			recvThread = new Thread(new ReceiveTask(handle), "PPCSRecv");
			recvThread.setDaemon(true);
			recvThread.start();
		}
		return NDT_API.NDT_ERROR_NoError;
	}

	/** Closes the session; pending commands of this seq fail with NDT_ERROR_RemoteHandleClosed. */
	public void disConnectDev(int seq) {
		if (connected) {
			sendCmd(-1, CMD_DISCONNECT, null);
		}
		synchronized (this) {
			closeSession();
		}
		AvCmdSeq s = findSeq(seq);
		if (s != null) {
			s.removeErrorOut(NDT_API.NDT_ERROR_RemoteHandleClosed);
		}
	}

	/** Registers a command listener and returns the seq its commands use. */
	public int regPPCSCmdListener(PPCSCmdListener listener) {
		synchronized (cmdSeqs) {
			for (AvCmdSeq s : cmdSeqs) {
				if (s.getListener() == listener) {
					return s.getSeq();
				}
			}
			AvCmdSeq s = new AvCmdSeq(nextSeq++, listener);
			cmdSeqs.add(s);
			return s.getSeq();
		}
	}

	public void unregPPCSCmdListener(PPCSCmdListener listener) {
		synchronized (cmdSeqs) {
			for (int i = cmdSeqs.size() - 1; i >= 0; i--) {
				if (cmdSeqs.get(i).getListener() == listener) {
					cmdSeqs.remove(i);
				}
			}
		}
	}

	public void regPPCSPushListener(PPCSPushListener listener) {
		synchronized (pushListeners) {
			if (listener != null && !pushListeners.contains(listener)) {
				pushListeners.add(listener);
			}
		}
	}

	public void unregPPCSPushListener(PPCSPushListener listener) {
		synchronized (pushListeners) {
			pushListeners.remove(listener);
		}
	}

	/**
	 * Binds the video/audio pipeline to this surface. The pipeline sets the surface's renderer,
	 * which a surface allows only once, so the same surface keeps its pipeline.
	 */
	public synchronized void setXmMovieViewController(Context context, GLFrameSurface view) {
		if (view == null) {
			return;
		}
		if (movieController != null && movieView == view) {
			return;
		}
		if (movieController != null) {
			movieController.stop();
		}
		movieView = view;
		movieController = new XmMovieViewController(this, view, context);
	}

	/** Saves the last decoded picture to this path; false when there is none. */
	public boolean screenShotImage(String path) {
		XmMovieViewController c = movieController;
		return c != null && c.SnapImageFile(path);
	}

	public void startVideo(int seq) {
		XmMovieViewController c = movieController;
		if (c != null) {
			c.play();
		}
		synchronized (frameBuffer) {
			frameBuffer.reset();
		}
		sendCmd(seq, CMD_START_VIDEO, null);
	}

	public void closeVideo(int seq) {
		sendCmd(seq, CMD_CLOSE_VIDEO, null);
		XmMovieViewController c = movieController;
		if (c != null) {
			c.stop();
		}
	}

	public void startAudio(int seq) {
		XmMovieViewController c = movieController;
		if (c != null) {
			c.initAudioRecordAndTrack();
			c.enableAudio(true);
		}
		sendCmd(seq, CMD_START_AUDIO, null);
	}

	public void closeAudio(int seq) {
		sendCmd(seq, CMD_CLOSE_AUDIO, null);
		XmMovieViewController c = movieController;
		if (c != null) {
			c.enableAudio(false);
		}
	}

	public void startTalk(int seq) {
		talking = true;
		XmMovieViewController c = movieController;
		if (c != null) {
			c.talkback(true);
		}
		sendCmd(seq, CMD_START_TALK, null);
	}

	public void closeTalk(int seq) {
		talking = false;
		XmMovieViewController c = movieController;
		if (c != null) {
			c.talkback(false);
		}
		sendCmd(seq, CMD_CLOSE_TALK, null);
	}

	public void openMic(int seq, boolean open) {
		sendCmd(seq, open ? CMD_OPEN_MIC : CMD_CLOSE_MIC, null);
	}

	public void openSpeak(int seq, boolean open) {
		sendCmd(seq, open ? CMD_OPEN_SPEAKER : CMD_CLOSE_SPEAKER, null);
	}

	public void getGatewayInfo(int seq) {
		sendCmd(seq, CMD_GATEWAY_INFO, null);
	}

	public void getCameraInfo(int seq) {
		sendCmd(seq, CMD_CAMERA_INFO, null);
	}

	public void getSDCardInfo(int seq) {
		sendCmd(seq, CMD_SDCARD_INFO, null);
	}

	/** language: 0 English, 1 Chinese. */
	public void setLanguage(int seq, int language) {
		sendCmd(seq, CMD_SET_LANGUAGE, json("language", language));
	}

	public void sdcardFromat(int seq) {
		sendCmd(seq, CMD_SDCARD_FORMAT, null);
	}

	/** Sends the phone's time (seconds since 1970, UTC) and its time-zone offset in minutes. */
	public void syncTime(int seq) {
		long now = System.currentTimeMillis();
		JSONObject o = new JSONObject();
		o.put("time", now / 1000);
		o.put("timezone", TimeZone.getDefault().getOffset(now) / 60000);
		sendCmd(seq, CMD_SYNC_TIME, bytes(o));
	}

	public void restoryFactory(int seq) {
		sendCmd(seq, CMD_RESTORE_FACTORY, null);
	}

	public void updateDevice(int seq) {
		sendCmd(seq, CMD_UPDATE_DEVICE, null);
	}

	public void getRecordDateInfo(int seq) {
		sendCmd(seq, CMD_RECORD_DATES, null);
	}

	/** Records of one date; type 0 all, other values a record type filter. */
	public void getRecordList(int seq, String date, int type) {
		JSONObject o = new JSONObject();
		o.put("date", date);
		o.put("type", type);
		sendCmd(seq, CMD_RECORD_LIST, bytes(o));
	}

	/** Asks the bell to play one recording; the reply carries the playback "token". */
	public void playRecordVideo(int seq, String dirname, String filename) {
		XmMovieViewController c = movieController;
		if (c != null) {
			c.play();
		}
		synchronized (frameBuffer) {
			frameBuffer.reset();
		}
		JSONObject o = new JSONObject();
		o.put("dirname", dirname);
		o.put("filename", filename);
		sendCmd(seq, CMD_PLAY_RECORD, bytes(o));
	}

	/** Controls a playback: ctrl 0 play, 1 pause, 2 stop. */
	public void ctlRecordVideo(int seq, int token, int ctrl) {
		JSONObject o = new JSONObject();
		o.put("token", token);
		o.put("ctrl", ctrl);
		sendCmd(seq, CMD_CTL_RECORD, bytes(o));
		if (ctrl == 2) {
			XmMovieViewController c = movieController;
			if (c != null) {
				c.stop();
			}
		}
	}

	/** Microphone audio from the pipeline: sent to the bell while talking. */
	@Override
	public void audioFramelen(byte[] data) {
		if (!talking || !connected || data == null) {
			return;
		}
		byte[] packet = AnalysistAudioStreamPacket.assemblePacket(data);
		int ret = ndtSendTo(devDID, packet, 1);
		if (ret >= 0) {
			ndtClose(ret);
		}
	}

	// ---------------------------------------------------------------- sending

	/**
	 * Sends one command for a seq (seq -1: no listener). Without a session the command fails at
	 * once with NDT_ERROR_RemoteHandleClosed.
	 */
	private void sendCmd(int seq, short cmdCode, byte[] data) {
		AvCmdSeq s = findSeq(seq);
		String did = devDID;
		if (!connected || did == null) {
			if (s != null && s.getListener() != null) {
				s.getListener().ppcsCmdCallBcakFail(cmdCode, NDT_API.NDT_ERROR_RemoteHandleClosed);
			}
			return;
		}
		if (s != null) {
			s.addCMD(cmdCode, data);
		}
		int ret = ndtSendTo(did, new AVIOCmdPacket(cmdCode, data).toBytes(), SEND_TIMEOUT_SEC);
		GLog.i(TAG, "sendCmd seq:" + seq + " cmd:" + cmdCode + " ret:" + ret);
		if (ret < 0) {
			if (s != null) {
				s.removeCMD(cmdCode, data);
				if (s.getListener() != null) {
					s.getListener().ppcsCmdCallBcakFail(cmdCode, ret);
				}
			}
		} else {
			ndtClose(ret);
		}
	}

	private int ndtSendTo(String did, byte[] data, int timeoutSec) {
		try {
			return NDT_API.NDT_PPCS_SendTo(did, data, DATA_TYPE, timeoutSec);
		} catch (UnsatisfiedLinkError e) {
			return NDT_API.NDT_ERROR_NotInitialized;
		}
	}

	private void ndtClose(int handle) {
		if (handle == sessionHandle) {
			return;
		}
		try {
			NDT_API.NDT_PPCS_CloseHandle(handle);
		} catch (UnsatisfiedLinkError e) {
			// library missing: nothing was opened
		}
	}

	// ---------------------------------------------------------------- receiving

	private class ReceiveTask implements Runnable {
		private final int handle;

		ReceiveTask(int handle) {
			this.handle = handle;
		}

		@Override
		public void run() {
			byte[] buf = new byte[RECV_BUFFER_SIZE];
			int[] size = new int[1];
			while (connected && sessionHandle == handle) {
				size[0] = buf.length;
				int ret;
				try {
					ret = NDT_API.NDT_PPCS_RecvFrom(handle, buf, size, RECV_TIMEOUT_SEC);
				} catch (UnsatisfiedLinkError e) {
					ret = NDT_API.NDT_ERROR_NotInitialized;
				}
				if (ret == NDT_API.NDT_ERROR_TimeOut) {
					continue;
				}
				if (ret < 0) {
					GLog.i(TAG, "session ended ret:" + ret);
					sessionBroken(handle, ret);
					return;
				}
				int len = Math.min(size[0], buf.length);
				if (len > 0) {
					dispatch(buf, len);
				}
			}
		}
	}

	private void sessionBroken(int handle, int error) {
		synchronized (this) {
			if (sessionHandle != handle) {
				return;
			}
			closeSession();
		}
		for (AvCmdSeq s : seqsCopy()) {
			s.removeErrorOut(error);
		}
	}

	/** One message from the bell: command packet, video package or audio frame. */
	void dispatch(byte[] buf, int len) {
		if (AVIOCmdPacket.isCmdPacket(buf, len)) {
			AVIOCmdPacket packet = AVIOCmdPacket.parse(buf, len);
			if (packet != null) {
				dispatchCmd(packet);
			}
			return;
		}
		if (len >= AVIOVideoPacket.HEADER_SIZE
				&& DoorBellUtil.byte2int(new byte[] { buf[0], buf[1], buf[2], buf[3] }) == AVIOVideoPacket.SIGN) {
			byte[] head = new byte[AVIOVideoPacket.HEADER_SIZE];
			System.arraycopy(buf, 0, head, 0, head.length);
			AVIOVideoPacket video = AnalysistVideoStreamPacket.unpackPacket(head);
			if (video != null) {
				onVideo(video, buf, AVIOVideoPacket.HEADER_SIZE, Math.min(video.getDataSize(), len - AVIOVideoPacket.HEADER_SIZE));
			}
			return;
		}
		if (len >= AVIOAudioPacket.HEADER_SIZE) {
			byte[] head = new byte[AVIOAudioPacket.HEADER_SIZE];
			System.arraycopy(buf, 0, head, 0, head.length);
			AVIOAudioPacket audio = AnalysistAudioStreamPacket.unpackPacket(head);
			if (audio != null) {
				int n = Math.min(audio.getLength() & 0xFFFF, len - AVIOAudioPacket.HEADER_SIZE);
				byte[] g711 = new byte[n];
				System.arraycopy(buf, AVIOAudioPacket.HEADER_SIZE, g711, 0, n);
				XmMovieViewController c = movieController;
				if (c != null && n > 0) {
					c.InputMediaG711(g711);
				}
			}
		}
	}

	private void dispatchCmd(AVIOCmdPacket packet) {
		int code = packet.getCmdCode();
		boolean answered = false;
		for (AvCmdSeq s : seqsCopy()) {
			if (s.isExistCmd(code) != null) {
				s.removeCMD(code);
				answered = true;
				if (s.getListener() != null) {
					s.getListener().ppcsCmdCallBcakSuccess(packet);
				}
			}
		}
		if (!answered) {
			List<PPCSPushListener> copy;
			synchronized (pushListeners) {
				copy = new ArrayList<PPCSPushListener>(pushListeners);
			}
			for (PPCSPushListener l : copy) {
				l.pushMsg(packet);
			}
		}
	}

	/** Joins the packages of one frame and hands whole frames to the pipeline. */
	private void onVideo(AVIOVideoPacket video, byte[] buf, int offset, int length) {
		if (length < 0) {
			return;
		}
		H264Frame frame = null;
		synchronized (frameBuffer) {
			if (video.getCurPackage() == 0) {
				frameBuffer.reset();
				frameType = video.getFType();
			}
			frameBuffer.write(buf, offset, length);
			if (video.getCurPackage() + 1 >= video.getPackageCnt()) {
				frame = new H264Frame(frameBuffer.toByteArray(), frameType);
				frameBuffer.reset();
			}
		}
		XmMovieViewController c = movieController;
		if (frame != null && c != null && frame.h264.length > 0) {
			c.InputMediaH264(frame);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Must hold the lock on this. */
	private void closeSession() {
		int handle = sessionHandle;
		connected = false;
		sessionHandle = -1;
		talking = false;
		if (handle >= 0) {
			try {
				NDT_API.NDT_PPCS_RecvFrom_Break(handle);
				NDT_API.NDT_PPCS_CloseHandle(handle);
			} catch (UnsatisfiedLinkError e) {
				// library missing: nothing was opened
			}
		}
		recvThread = null;
	}

	private AvCmdSeq findSeq(int seq) {
		synchronized (cmdSeqs) {
			for (AvCmdSeq s : cmdSeqs) {
				if (s.getSeq() == seq) {
					return s;
				}
			}
		}
		return null;
	}

	private List<AvCmdSeq> seqsCopy() {
		synchronized (cmdSeqs) {
			return new ArrayList<AvCmdSeq>(cmdSeqs);
		}
	}

	/** Checks once a second for commands left unanswered for 10 s. */
	private synchronized void startTimeoutThread() {
		if (timeoutThread != null) {
			return;
		}
		timeoutThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					for (AvCmdSeq s : seqsCopy()) {
						s.removeCMDTimeOut();
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "PPCSCmdTimeout");
		timeoutThread.setDaemon(true);
		timeoutThread.start();
	}

	private synchronized void stopTimeoutThread() {
		if (timeoutThread != null) {
			timeoutThread.interrupt();
			timeoutThread = null;
		}
	}

	private static byte[] json(String key, Object value) {
		JSONObject o = new JSONObject();
		o.put(key, value);
		return bytes(o);
	}

	private static byte[] bytes(JSONObject o) {
		try {
			return o.toJSONString().getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return o.toJSONString().getBytes();
		}
	}
}
