/*
 * Drains the pipeline's queue of G.711 packets, decodes each to PCM in native code and writes it
 * to the shared AudioTrack. It runs until audioEnabled turns false.
 */
package com.jalvivia.sdk.stream;

import android.media.AudioTrack;

import com.jalvivia.sdk.FFmpegNative;

public final class AudioPlayThread extends Thread {
	private MediaPipeline engine;
	public AudioPlayThread(MediaPipeline engine) {
		super();
		this.engine = engine;
	}

	public final void run() {
		super.run();
		try {
			engine.audioTrack.play();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// When the queue is empty the loop sleeps 40 ms per check instead of spinning.
		while (engine.audioEnabled) {
			synchronized (this) {
				if (engine.audioQueue.size() > 0) {
					try {
						byte[] data;
						// Reading and removing the head under the list's own lock keeps them a
						// single step against concurrent adds.
						synchronized (engine.audioQueue) {
							data = (byte[]) engine.audioQueue.get(0);
							engine.audioQueue.remove(0);
						}
						if (data != null)
						{
							byte[] pcmdata = FFmpegNative.decode711a(data, data.length);
							// The track may already be released or uninitialised after
							// releaseAudio, so its state is checked before each write.
							if (pcmdata != null && engine.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
								engine.audioTrack.write(pcmdata, 0, pcmdata.length/2);
							}
						}
					} catch (Exception ex) {
					}

				} else {
					try {
						Thread.sleep(40L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Drops leftover packets so the next start does not play stale audio.
		engine.audioQueue.clear();
	}
}
