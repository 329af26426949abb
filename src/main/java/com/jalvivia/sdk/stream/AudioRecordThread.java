/*
 * Reads microphone PCM into the pipeline's shared buffer, encodes each chunk in native code and
 * hands it to the listener. It runs until the recorder leaves the recording state.
 */
package com.jalvivia.sdk.stream;

import android.media.AudioRecord;
import android.os.Process;

import com.jalvivia.sdk.FFmpegNative;

public final class AudioRecordThread extends Thread {
	private MediaPipeline engine;
	public AudioRecordThread(MediaPipeline engine) {
		super();
		this.engine = engine;
	}

	public final void run() {		
		super.run();
		// Urgent audio priority reduces gaps in capture.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		AudioRecord recorder = engine.recorder;
		if (recorder != null) {
			try {
				recorder.startRecording();
			} catch (Exception e) {
			}
			// stopTalkback calling recorder.stop() is what ends this loop.
			while (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				recorder.read(engine.pcmBuffer, 0,engine.pcmBuffer.length);
				// The full buffer length is encoded each pass, not the count that read returns.
				byte audioData[] = FFmpegNative.encodePCM(engine.pcmBuffer, engine.pcmBuffer.length);
				if (audioData != null)
				{
					engine.listener.audioFramelen(audioData);
				}
			}
		}
	}
}
