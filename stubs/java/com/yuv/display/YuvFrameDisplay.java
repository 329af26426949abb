// Stand-in for the YUV display library (outside display code, not rebuilt): hands decoded frames to the renderer.
package com.yuv.display;

/**
 * Passes each decoded frame (I420 bytes plus {width, height}) to its renderer. A null frame or size
 * is ignored.
 */
public class YuvFrameDisplay {
	private final GLYuvRenderer renderer;

	public YuvFrameDisplay(GLYuvRenderer renderer) {
		this.renderer = renderer;
	}

	public void drawFrame(byte[] yuv, int[] size) {
		if (yuv == null || size == null || size.length < 2 || renderer == null) {
			return;
		}
		renderer.update(yuv, size[0], size[1]);
	}
}
