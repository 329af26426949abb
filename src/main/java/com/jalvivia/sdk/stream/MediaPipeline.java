/*
 * Central media state shared by the worker threads. Callers push H.264 frames and G.711 packets
 * into synchronized lists. VideoDecodeThread, AudioPlayThread and Mp4WriteThread poll those lists
 * and read this object's fields and flags directly. AudioRecordThread reads its own recorder and
 * buffer the same way. Each thread stops when its boolean flag is cleared. initAudio must run
 * before any playback or talkback, and releaseAudio undoes it.
 */
package com.jalvivia.sdk.stream;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.jalvivia.sdk.FFmpegMPNative;
import com.jalvivia.sdk.FFmpegNative;
import com.jalvivia.sdk.H264Frame;
import com.jalvivia.sdk.interfaces.AVFilterListener;
import com.yuv.display.GLYuvRenderer;
import com.yuv.display.YuvFrameDisplay;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaPipeline {
	/**
	 * Static, so the check result is shared by every pipeline instance.
	 */
	private static boolean sdkVerified = false;
	public AudioRecord recorder;
	public byte[] pcmBuffer;
	List audioQueue = Collections.synchronizedList(new ArrayList());
	/**
	 * Latest decoded YUV frame, written by the decode thread and read by saveSnapshot together
	 * with frameWidth and frameHeight.
	 */
	byte[] yuvFrame;
	int frameWidth;
	int frameHeight;
	AudioTrack audioTrack;
	boolean videoDecoding;
	List videoQueue = Collections.synchronizedList(new ArrayList());
	boolean audioEnabled;
	List mp4Queue = Collections.synchronizedList(new ArrayList());
	/**
	 * Out-parameter the native decoder fills with width at index 0 and height at index 1.
	 */
	int[] frameSize = new int[2];
	boolean mp4Running;
	private VideoDecodeThread decodeThread;
	private boolean mp4Active = false;
	AVFilterListener listener;
	private GLYuvRenderer renderer;
	private Mp4WriteThread mp4Thread;
	private AudioRecordThread recordThread;
	private AudioPlayThread playThread;
	/**
	 * Becomes true at the first keyframe seen while recording, so the MP4 never starts on a
	 * non-key frame.
	 */
	private boolean mp4KeyFound;
	private AcousticEchoCanceler acousticEchoCanceler;
	YuvFrameDisplay videoDisplay;

	public MediaPipeline(AVFilterListener listener,GLSurfaceView glsurfaceview,Context context) {
		FFmpegNative.ffmpeginit(1280, 920, 10);
		this.listener=listener;
		// The GLES 2 context version must be set before setRenderer.
		glsurfaceview.setEGLContextClientVersion(2);
		Display display=((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		renderer=new GLYuvRenderer(null, glsurfaceview,displaymetrics);
		glsurfaceview.setRenderer(renderer);
		videoDisplay=new YuvFrameDisplay(renderer);
	}
	
	// packs RGB24 bytes into opaque ARGB pixels
	private static Bitmap rgbToBitmap(byte abyte0[], int w, int h) {
		int ai[] = null;
		if (abyte0.length == 0)
			ai = null;
		else {
			// A length that is not a multiple of 3 gets one extra pixel. For 10 bytes, bytes 0 to
			// 8 fill pixels 0 to 2, byte 9 is ignored, and pixel 3 is opaque black.
			int i = abyte0.length % 3 != 0 ? 1 : 0;
			ai = new int[abyte0.length / 3 + i];
			if (i == 0) {
				for (int j = 0; j < ai.length; j++)
					ai[j] = 0xff000000 | 0xff0000 & abyte0[j * 3] << 16
							| 0xff00 & abyte0[1 + j * 3] << 8 | 0xff
							& abyte0[2 + j * 3];

			} else {
				for (int k = 0; k < -1 + ai.length; k++)
					ai[k] = 0xff000000 | 0xff0000 & abyte0[k * 3] << 16
							| 0xff00 & abyte0[1 + k * 3] << 8 | 0xff
							& abyte0[2 + k * 3];

				ai[-1 + ai.length] = 0xff000000;
			}
		}
		
		// createBitmap throws if the array holds fewer than w*h pixels; that case returns null.
		try {
			if (ai != null)
				return Bitmap.createBitmap(ai, 0, w, w, h,
						Bitmap.Config.ARGB_8888);
		} catch (Exception ex) {
			return null;
		}
		
		return null;
	}

	public final void startVideoDecode() {
		Log.e("YUV", videoDecoding + "=h264Thread");
		// The guard keeps a second decode thread from being started while one is running.
		if (!videoDecoding) {
			videoDecoding = true;
			decodeThread = new VideoDecodeThread(this);
			decodeThread.start();
		}
	}
	
	public final void queueFrame(H264Frame h264frame) {
		// Only keyframes (frameType 1) are checked. The flag is set first and reset on failure, so
		// a failed check is retried on the next keyframe.
		if (!sdkVerified && h264frame.frameType == 1) {
			sdkVerified = true;
			if (FFmpegNative.checkSDK(h264frame.h264, h264frame.h264.length) != 1) {
				sdkVerified = false;
			}
		}
		videoQueue.add(h264frame);
		// Frames before the first keyframe are skipped; after it, every frame is queued for the
		// MP4.
		if (mp4Active) {
			if (h264frame.frameType == 1) {
				mp4KeyFound = true;
				mp4Queue.add(h264frame);
			} else if (mp4KeyFound) {
				mp4Queue.add(h264frame);
			}
		}
	}

	public final void startRecordToMP4(String pathfile, int frameWidth,
			int frameHeight, int fps) {
		// The native file is opened before the writer thread starts, so its first write has a
		// target.
		FFmpegMPNative.openMP4File(pathfile, frameWidth, frameHeight, fps);
		mp4Active = true;
		mp4Running = true;
		mp4Thread = new Mp4WriteThread(this);
		mp4Thread.start();
	}

	public final void queueAudio(byte[] audiodata) {
		audioQueue.add(audiodata);
	}

	public final boolean saveSnapshot(String sfilename) {
		boolean bl;
		if (yuvFrame != null) {
			bl = false;
			Bitmap bitmap;
			BufferedOutputStream bufferedoutputstream = null;
			try {
				// If the conversion yields a null bitmap, compress throws, the catch runs and the
				// method returns false.
				bitmap = rgbToBitmap(FFmpegNative.YUVtoRGB(yuvFrame, frameWidth, frameHeight),frameWidth, frameHeight);
				File file = new File(sfilename);
				bufferedoutputstream = new BufferedOutputStream(
						new FileOutputStream(file));
				// JPEG at quality 80, whatever extension the file name has.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedoutputstream);
				bufferedoutputstream.flush();
				bufferedoutputstream.close();
				bitmap.recycle();
				bl = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				if (bufferedoutputstream != null)
					try {
						bufferedoutputstream.close();
					} catch (IOException ioexception) {
						ioexception.printStackTrace();
					}
			}
		} else {
			bl = false;
		}
		return bl;
	}

	public final void stopVideoDecode() {
		videoDecoding = false;
		// Stopping video also releases every audio resource.
		releaseAudio();	
	}

	public final void stopRecordToMP4() {
		mp4Active = false;
		mp4Running = false;
	}

	public final boolean isAudioEnabled() {
		return audioEnabled;
	}

	public final void initAudio() {
		// 8 kHz mono 16-bit PCM, with the capture buffer sized to the platform minimum.
		int i = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		pcmBuffer = new byte[i];
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, i);
		try {
			if(AcousticEchoCanceler.isAvailable()){
				acousticEchoCanceler =
						AcousticEchoCanceler.create(recorder.getAudioSessionId());
				if (acousticEchoCanceler != null) {
					acousticEchoCanceler.setEnabled(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		int j = AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The track reuses the recorder's audio session id.
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, j,
				AudioTrack.MODE_STREAM,recorder.getAudioSessionId());
	}

	public final void startTalkback() {
		// A new record thread starts only when not already recording. With a null recorder the
		// thread exits at once.
		if (recorder == null
				|| recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			recordThread = new AudioRecordThread(this);
			recordThread.start();
		}
	}

	public final void stopTalkback() {
		if (recordThread != null && recorder != null
				&& recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			recorder.stop();
		}
	}

	public final void startAudioPlay() {
		// Without initAudio this does nothing. audioEnabled is set before start so the thread's
		// loop runs.
		if (audioTrack != null) {
			audioTrack.play();
			playThread = null;
			playThread = new AudioPlayThread(this);
			audioEnabled = true;
			playThread.start();
		}
	}

	public final void stopAudioPlay() {
		audioEnabled = false;
		if (audioTrack != null
				&& audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.stop();
		}
	}

	public final void releaseAudio() {
		// Clearing the flag first lets the play thread leave its loop before the track is
		// released. Afterwards initAudio is needed again.
		audioEnabled = false;
		if (acousticEchoCanceler != null) {
			acousticEchoCanceler.release();
			acousticEchoCanceler = null;
		}
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}
	}

}
