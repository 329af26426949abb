/*
 * Writes queued H.264 frames into the MP4 file that startRecordToMP4 opened, polling every 40 ms.
 * When mp4Running turns false it closes the file and discards the rest of the queue.
 */
package com.jalvivia.sdk.stream;

import com.jalvivia.sdk.FFmpegMPNative;
import com.jalvivia.sdk.H264Frame;

public final class Mp4WriteThread extends Thread {
	private MediaPipeline engine;

	public Mp4WriteThread(MediaPipeline engine) {
		super();
		this.engine = engine;
	}

	public final void run() {
		super.run();
		while (engine.mp4Running) {
			synchronized (this) {
				if (engine.mp4Queue.size() > 0) {
					H264Frame h264frame = (H264Frame) engine.mp4Queue.get(0);
					FFmpegMPNative.writeMP4Video(h264frame.h264,h264frame.h264.length);
					// Removing only after the write keeps the frame at the head until it is
					// stored.
					engine.mp4Queue.remove(0);
				} else {
					try {
						Thread.sleep(40L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Closing here, after the loop, means the file is finalised by this thread, not by
		// stopRecordToMP4.
		FFmpegMPNative.closeMP4File();
		engine.mp4Queue.clear();
	}
}
