// Stand-in for the jalvivia media SDK (outside codec code, not rebuilt): one H.264 access unit.
package com.jalvivia.sdk;

/**
 * One H.264 frame as received from the door bell; {@code frameType} 1 is a key frame.
 */
public class H264Frame {
	public byte[] h264;
	public int frameType;

	public H264Frame(byte[] h264, int frameType) {
		this.h264 = h264;
		this.frameType = frameType;
	}
}
