// Stand-in for the TUTK IOTC camera SDK (a device SDK, not rebuilt): no P2P stack, so no session ever connects.
package com.tutk.IOTC;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One P2P camera session. The real SDK's native P2P library is not part of this build, so:
 * {@link #connect(String)} reports {@link #CONNECTION_STATE_CONNECT_FAILED} to the listeners and
 * returns it, {@link #SearchLAN()} finds nothing, and the AV/IOCtrl calls return quietly while no
 * session is connected.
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

	private static boolean initialized;

	private final List<IRegisterIOTCListener> listeners = new ArrayList<IRegisterIOTCListener>();
	private String uid;
	private int sessionState = CONNECTION_STATE_NONE;

	/** Initialises the P2P module; without the native stack this only records the call. */
	public static synchronized void init() {
		initialized = true;
	}

	/** LAN discovery: no P2P stack, so no camera answers. Never null. */
	public static st_LanSearchInfo[] SearchLAN() {
		return new st_LanSearchInfo[0];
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

	/**
	 * Opens a session to the camera with this UID. Returns the resulting state; without the P2P
	 * stack that is always {@link #CONNECTION_STATE_CONNECT_FAILED}, which is also reported to the
	 * listeners.
	 */
	public int connect(String uid) {
		this.uid = uid;
		Log.i(TAG, "connect " + uid + " (IOTC stand-in: no P2P stack, init=" + initialized + ")");
		setSessionState(CONNECTION_STATE_CONNECT_FAILED);
		return sessionState;
	}

	public void disconnect() {
		if (sessionState == CONNECTION_STATE_CONNECTED) {
			setSessionState(CONNECTION_STATE_DISCONNECTED);
		} else {
			sessionState = CONNECTION_STATE_NONE;
		}
	}

	public boolean isSessionConnected() {
		return sessionState == CONNECTION_STATE_CONNECTED;
	}

	/** Starts an AV channel with the view account; needs a connected session. */
	public void start(int avChannel, String viewAccount, String viewPassword) {
		logIgnored("start", avChannel);
	}

	public void stop(int avChannel) {
	}

	public void startShow(int avChannel, boolean avNoClearBuf) {
		logIgnored("startShow", avChannel);
	}

	public void stopShow(int avChannel) {
	}

	public void startListening(int avChannel) {
		logIgnored("startListening", avChannel);
	}

	public void stopListening(int avChannel) {
	}

	public void startSpeaking(int avChannel) {
		logIgnored("startSpeaking", avChannel);
	}

	public void stopSpeaking(int avChannel) {
	}

	/** Sends an IOCtrl request; nothing goes out while no session is connected. */
	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		logIgnored("sendIOCtrl " + type, avChannel);
	}

	private void logIgnored(String what, int avChannel) {
		if (!isSessionConnected()) {
			Log.d(TAG, what + " ch" + avChannel + " ignored: not connected");
		}
	}

	private void setSessionState(int state) {
		sessionState = state;
		List<IRegisterIOTCListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<IRegisterIOTCListener>(listeners);
		}
		for (IRegisterIOTCListener l : copy) {
			l.receiveSessionInfo(this, state);
		}
	}
}
