/*
 * Polls the pipeline's video queue, decodes each H.264 frame natively to YUV, records its size and
 * draws it through the display. It runs until videoDecoding turns false.
 */
package com.jalvivia.sdk.stream;

import com.jalvivia.sdk.FFmpegNative;
import com.jalvivia.sdk.H264Frame;

public final class VideoDecodeThread extends Thread {
	private MediaPipeline engine;
	public VideoDecodeThread(MediaPipeline engine) {
		super();
		this.engine = engine;
	}

	public final void run() {
		super.run();
		H264Frame h264frame = null;
		while (engine.videoDecoding) {
			synchronized (this) {
				if (engine.videoQueue.size() > 0) {
					h264frame = (H264Frame) engine.videoQueue.get(0);
					if (h264frame != null) {
						// The decoder fills frameSize, which sets the width and height
						// saveSnapshot uses.
						engine.yuvFrame = FFmpegNative.decodevideo(h264frame.h264, h264frame.h264.length, 0, engine.frameSize);
						engine.frameWidth = engine.frameSize[0];
						engine.frameHeight = engine.frameSize[1];
						engine.videoDisplay.drawFrame(engine.yuvFrame, engine.frameSize);
						// The frame stays at the head until drawn. The size check avoids removing
						// from a list that has been emptied meanwhile.
						if (engine.videoQueue.size() > 0)
							engine.videoQueue.remove(0);
						
					} else if (engine.videoQueue.size() > 0)
						engine.videoQueue.remove(0);
					
				} else {
					try {
						Thread.sleep(40L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Leftover frames are dropped so a restart begins fresh.
		engine.videoQueue.clear();
	}
}
