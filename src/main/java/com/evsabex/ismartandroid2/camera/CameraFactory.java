package com.evsabex.ismartandroid2.camera;

/**
 * Makes the camera object for a camera brand.
 */
public class CameraFactory {

	public enum CameraType {
		/** TUTK IOTC P2P cameras. */
		TOTK
	}

	/** A new, unconnected camera of this type. */
	public static AbstractCamera getCamera(CameraType type) {
		switch (type) {
		case TOTK:
		default:
			return new TutkCamera();
		}
	}
}
