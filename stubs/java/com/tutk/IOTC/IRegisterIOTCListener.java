// Stand-in for the TUTK IOTC camera SDK (a device SDK, not rebuilt): the session/IOCtrl callback interface.
package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Callbacks a {@link Camera} gives to the listeners registered with
 * {@link Camera#registerIOTCListener(IRegisterIOTCListener)}.
 */
public interface IRegisterIOTCListener {

	/** A session state change, one of the {@code Camera.CONNECTION_STATE_*} values. */
	void receiveSessionInfo(Camera camera, int state);

	/** A decoded video frame on an AV channel. */
	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	/** An IOCtrl reply or notification from the camera. */
	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
