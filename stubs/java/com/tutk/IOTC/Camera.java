// Stand-in for the TUTK IOTC camera SDK (a device SDK, not rebuilt): sessions go in-process to the camera stand-ins (com.evsabex.stub.CameraStandIn) by UID.
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.util.Log;

import com.evsabex.stub.CameraStandIn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One P2P camera session. {@link #connect(String)} finds the camera with that UID among the
 * camera stand-ins (none: {@link #CONNECTION_STATE_CONNECT_FAILED}); {@link #start} checks the
 * view account ({@link #CONNECTION_STATE_WRONG_PASSWORD} drops the session); IOCtrl requests on a
 * started channel go to the camera and its replies come back to the listeners on the session's
 * own thread about 50 ms later, as do the frames of a shown channel (about 5 a second). {@link #SearchLAN()} lists
 * the cameras on the LAN.
 */
public class Camera {
	private static final String TAG = "IOTCCamera";

	public static final int CONNECTION_STATE_NONE = 0;
	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
	public static final int CONNECTION_STATE_TIMEOUT = 6;
	public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

	/** Time an IOCtrl request takes to be answered (a P2P round trip). */
	private static final long REPLY_DELAY_MS = 50;

	private static boolean initialized;

	private final List<IRegisterIOTCListener> listeners = new ArrayList<IRegisterIOTCListener>();
	private final Set<Integer> started = new HashSet<Integer>();
	private final Set<Integer> shown = new HashSet<Integer>();
	private final ExecutorService callbacks = Executors.newSingleThreadExecutor();
	private volatile CameraStandIn device;
	private volatile Thread frames;
	private String uid;
	private volatile int sessionState = CONNECTION_STATE_NONE;

	/** Initialises the P2P module. */
	public static synchronized void init() {
		initialized = true;
	}

	/** LAN discovery: the cameras on the LAN, UIDs as 20 NUL-padded bytes. Never null. */
	public static st_LanSearchInfo[] SearchLAN() {
		List<String> uids = CameraStandIn.lanSearch();
		st_LanSearchInfo[] out = new st_LanSearchInfo[uids.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = new st_LanSearchInfo();
			out[i].UID = new byte[21];
			byte[] b = uids.get(i).getBytes();
			System.arraycopy(b, 0, out[i].UID, 0, Math.min(20, b.length));
		}
		return out;
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** Opens a session to the camera with this UID; returns and reports the resulting state. */
	public int connect(String uid) {
		this.uid = uid;
		Log.i(TAG, "connect " + uid + " (init=" + initialized + ")");
		setSessionState(CONNECTION_STATE_CONNECTING);
		device = CameraStandIn.find(uid);
		setSessionState(device != null ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_CONNECT_FAILED);
		return sessionState;
	}

	public void disconnect() {
		synchronized (started) {
			started.clear();
			shown.clear();
		}
		if (sessionState == CONNECTION_STATE_CONNECTED) {
			setSessionState(CONNECTION_STATE_DISCONNECTED);
		} else {
			sessionState = CONNECTION_STATE_NONE;
		}
		device = null;
	}

	public boolean isSessionConnected() {
		return sessionState == CONNECTION_STATE_CONNECTED;
	}

	/** Starts an AV channel with the view account; a wrong account ends the session. */
	public void start(int avChannel, String viewAccount, String viewPassword) {
		CameraStandIn d = device;
		if (!isSessionConnected() || d == null) {
			Log.d(TAG, "start ch" + avChannel + " ignored: not connected");
			return;
		}
		if (!d.login(viewAccount, viewPassword)) {
			device = null;
			setSessionState(CONNECTION_STATE_WRONG_PASSWORD);
			return;
		}
		synchronized (started) {
			started.add(avChannel);
		}
	}

	public void stop(int avChannel) {
		synchronized (started) {
			started.remove(avChannel);
			shown.remove(avChannel);
		}
	}

	public void startShow(int avChannel, boolean avNoClearBuf) {
		synchronized (started) {
			if (!started.contains(avChannel)) {
				return;
			}
			shown.add(avChannel);
		}
		if (frames == null) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					sendFrames();
				}
			}, "IOTC-frames-" + uid);
			t.setDaemon(true);
			frames = t;
			t.start();
		}
	}

	public void stopShow(int avChannel) {
		synchronized (started) {
			shown.remove(avChannel);
		}
	}

	public void startListening(int avChannel) {
		CameraStandIn d = device;
		if (d != null && isStarted(avChannel)) {
			d.listening = true;
		}
	}

	public void stopListening(int avChannel) {
		CameraStandIn d = device;
		if (d != null) {
			d.listening = false;
		}
	}

	public void startSpeaking(int avChannel) {
		CameraStandIn d = device;
		if (d != null && isStarted(avChannel)) {
			d.speaking = true;
		}
	}

	public void stopSpeaking(int avChannel) {
		CameraStandIn d = device;
		if (d != null) {
			d.speaking = false;
		}
	}

	/** Sends an IOCtrl request on a started channel; the replies come back to the listeners. */
	public void sendIOCtrl(final int avChannel, final int type, final byte[] data) {
		final CameraStandIn d = device;
		if (d == null || !isStarted(avChannel)) {
			Log.d(TAG, "sendIOCtrl " + type + " ch" + avChannel + " ignored: not started");
			return;
		}
		callbacks.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(REPLY_DELAY_MS); // the round trip to the camera
				} catch (InterruptedException e) {
					return;
				}
				for (Object[] reply : d.answer(type, data)) {
					for (IRegisterIOTCListener l : listeners()) {
						l.receiveIOCtrlData(Camera.this, avChannel, (Integer) reply[0], (byte[]) reply[1]);
					}
				}
			}
		});
	}

	private boolean isStarted(int avChannel) {
		synchronized (started) {
			return isSessionConnected() && started.contains(avChannel);
		}
	}

	private void sendFrames() {
		int n = 0;
		while (isSessionConnected()) {
			CameraStandIn d = device;
			List<Integer> channels;
			synchronized (started) {
				channels = new ArrayList<Integer>(shown);
			}
			if (d != null) {
				for (Integer ch : channels) {
					Bitmap frame = d.frame(n);
					for (IRegisterIOTCListener l : listeners()) {
						l.receiveFrameData(this, ch, frame);
					}
				}
			}
			n++;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				break;
			}
		}
		frames = null;
	}

	private List<IRegisterIOTCListener> listeners() {
		synchronized (listeners) {
			return new ArrayList<IRegisterIOTCListener>(listeners);
		}
	}

	private void setSessionState(int state) {
		sessionState = state;
		for (IRegisterIOTCListener l : listeners()) {
			l.receiveSessionInfo(this, state);
		}
	}
}
