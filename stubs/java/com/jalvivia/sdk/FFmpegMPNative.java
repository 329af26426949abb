// Stand-in for the jalvivia media SDK's native MP4 muxer (outside codec code, not rebuilt): no muxer, every call fails.
package com.jalvivia.sdk;

import android.util.Log;

/**
 * MP4 recording. The native muxer is not part of this build, so no file is written and every call
 * returns -1 (failure), except closing, which has nothing to close and returns 0.
 */
public class FFmpegMPNative {
	private static final String TAG = "FFmpegMPNative";

	public static int openMP4File(String path, int width, int height, int fps) {
		Log.w(TAG, "openMP4File(" + path + "): no MP4 muxer in this build");
		return -1;
	}

	public static int writeMP4Video(byte[] data, int length) {
		return -1;
	}

	public static int closeMP4File() {
		return 0;
	}
}
