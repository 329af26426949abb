/*
 * Wraps a single MediaPipeline, built in the constructor, that owns the decode, playback, talkback
 * and MP4 threads. Most calls pass straight through to it. The version string and the
 * echo-canceller and noise-suppressor checks do not touch the pipeline.
 */
package com.jalvivia.sdk;

import android.content.Context;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.opengl.GLSurfaceView;

import com.jalvivia.sdk.interfaces.AVFilterListener;
import com.jalvivia.sdk.stream.MediaPipeline;

public class XmMovieViewController {
	private MediaPipeline pipeline;

	public XmMovieViewController(AVFilterListener listener,GLSurfaceView glv,Context context) {
		pipeline=new MediaPipeline(listener,glv,context);
	}

	public void InputMediaG711(byte[] data) {
		pipeline.queueAudio(data);
	}

	public void InputMediaH264(H264Frame frame) {
		pipeline.queueFrame(frame);
	}

	/**
	 * This and getBitmap both call saveSnapshot, so they behave the same and return false until a
	 * frame has been decoded.
	 */
	public boolean SnapImageFile(String sFile) {
		return pipeline.saveSnapshot(sFile);
	}

	public void enableAudio(boolean open){
		if (open) {
			pipeline.startAudioPlay();
		} else {
			pipeline.stopAudioPlay();
		}
	}

	public boolean getBitmap(String s) {
		return pipeline.saveSnapshot(s);
	}

	public String getVersion() {
		return "v1.0.1-20170710";
	}

	/**
	 * Must run before enableAudio(true) or talkback(true), because playback does nothing while
	 * audioTrack is null and the record thread does nothing while the recorder is null.
	 */
	public void initAudioRecordAndTrack() {
		pipeline.initAudio();
	}

	public boolean isAECAailable() {
		return AcousticEchoCanceler.isAvailable();
	}

	public boolean isEnableAudio() {
		return pipeline.isAudioEnabled();
	}

	public boolean isNSAvailable() {
		return NoiseSuppressor.isAvailable();
	}

	/**
	 * Reads the pipeline's recorder directly; it is null before initAudio and after releaseAudio.
	 */
	public boolean isTalkback() {
		return (pipeline.recorder!=null && pipeline.recorder.getRecordingState()==AudioRecord.RECORDSTATE_RECORDING);
	}

	public void play() {
		pipeline.startVideoDecode();
	}

	public void releaseAudio() {
		pipeline.releaseAudio();
	}

	public void startRecordToMP4(String pathfile, int frameWidth, int frameHeight,
			int fps) {
		pipeline.startRecordToMP4(pathfile, frameWidth, frameHeight, fps);
	}

	/**
	 * Stopping the decoder also releases the recorder and the track, so audio must be initialised
	 * again afterwards.
	 */
	public void stop() {
		pipeline.stopVideoDecode();
	}

	public void stopRecordToMP4() {
		pipeline.stopRecordToMP4();
	}

	public void talkback(boolean talkback) {
		if (talkback) {
			pipeline.startTalkback();
		} else {
			pipeline.stopTalkback();
		}
	}
}
