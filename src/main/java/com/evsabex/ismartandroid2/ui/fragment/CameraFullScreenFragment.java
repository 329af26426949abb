/*
 * Shows a camera's live video full screen and maps its buttons to camera commands: pan direction,
 * recording, listening, push-to-talk, image flip and screenshots. Frames arrive on a camera thread
 * through callBackVideoBitmap, are kept in the shared bitmap field, and a single-thread executor
 * posts PLAY_VIDEO_MODEL to mHandle, which shows the frame on the main thread and clears the
 * field. A screenshot thread reads the same field while holding the fragment's lock; onDestroyView
 * takes that lock too before recycling. onCreate registers the fragment as the camera's callback
 * and starts video 300 ms later; onResume then looks up views, so it needs the view from
 * onCreateView.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.camera.AbstractCamera;
import com.evsabex.ismartandroid2.camera.CameraCallBackInterface;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.tutk.IOTC.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraFullScreenFragment extends Fragment implements
		OnClickListener, OnTouchListener, CameraCallBackInterface {

	/**
	 * Panel of setting buttons; changeControlViewStatus shows it and hides the direction buttons
	 * in controls, or the reverse.
	 */
	private RelativeLayout roomCameraSettingViews;

	/**
	 * The application-wide camera; every command from this screen goes through it.
	 */
	private AbstractCamera camera;
	/**
	 * Newest unshown frame, written by the camera callback thread, cleared on the main thread and
	 * read by the screenshot thread; volatile so each thread sees the latest reference.
	 */
	volatile Bitmap bitmap;
	// 0 is Up; 1 is Down; 2 is Left; 3 is Right;
	Button[] controls = new Button[4];
	// 0 is Take Picture; 1 is Recoring; 2 is FullScreen; 3 is Speaking; 4 is
	// Listening; 5 is Video Flip Up and Down; 6 is Video Flip Left and Right;
	Button[] cameraSetting = new Button[7];
	private static final int TAKE_PICTURE = 0;
	private static final int RECORING = 1;
	private static final int FULL_SCREEN = 2;
	private static final int SPEAKING = 3;
	private static final int LISTENING = 4;
	private static final int VIDEO_FLIP_UP_AND_DOWN = 5;
	private static final int VIDEO_FLIP_LEFT_AND_RIGHT = 6;
	/**
	 * These flags are static, so their values outlive this fragment; RECORING_FLAG and
	 * LISTENING_FLAG are cleared in onDestroy, the flip flags carry over.
	 */
	private static boolean RECORING_FLAG = false;
	/**
	 * Together these pick the code passed to setVdioFlip when either flip button is turned off.
	 */
	private static boolean UP_DOWN_FLAG = false;
	private static boolean LEFT_RIGHT_FLAG = false;

	/**
	 * These serve both as indexes into controls and as the direction codes passed to
	 * setControDirection.
	 */
	private static final int UP = 0;
	private static final int DOWN = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 3;
	/**
	 * Single worker that only posts display messages; shut down in onDestroy, after which
	 * callBackVideoBitmap queues nothing.
	 */
	private ExecutorService mSendService;

	/*
	 * TAKE_PICTURE :抓拍 RECORING 录像 FULL_SCREEN 全屏 SPEAKING 对讲
	 */

	private SurfaceView playSurface = null;
	private SurfaceHolder playHolder = null;

	ImageView vidoeView;
	private surfaceCallback videoCallback = new surfaceCallback();

	private int streamType = 3;

	private String strDID = null;
	private ScaleAnimation animationSmall, animationLarge;
	private static boolean SPEAKING_FLAG = false;

	/**
	 * Message codes handled by mHandle, so that screen changes made for background threads run on
	 * the main thread.
	 */
	private static final int SCREENSHOT = 16;
	private static final int SCREENSHOT_AGAIN = 17;
	private static final int PLAY_VIDEO_MODEL = 254;
	private static final int DISCONNECTED = 255;
	private static final int SCREEN_ENABLE = 18;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments holding "DID"; the value picks the stream to
		// start and names the screenshot folder.
		strDID = getArguments().getString("DID");
		getArguments().getString("username");
		getArguments().getString("password");
		camera = iSmartApplication.getApp().getCamera();
		// The callback is set before video starts so the first frames and connection states reach
		// this fragment.
		camera.setCallBackInterface(this);
		// Posted through mHandle, so if onDestroyView runs within the 300 ms its
		// removeCallbacksAndMessages drops the start and video never begins.
		mHandle.postDelayed(new Runnable() {

			@Override
			public void run() {
				camera.startCameraVideo(strDID, 0);
			}
		}, 300);
		mSendService = Executors.newSingleThreadExecutor();

		// Shrinks the push-to-talk button to 80% around its centre over 400 ms; fillAfter keeps
		// the shrunken size until animationLarge takes over.
		animationSmall = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		animationSmall.setFillAfter(true);
		animationSmall.setDuration(400);

		animationSmall.setAnimationListener(animationListenerSmall);
		// The reverse of animationSmall; the two listeners start each other while SPEAKING_FLAG is
		// true, giving a pulse during talking.
		animationLarge = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		animationLarge.setFillAfter(true);
		animationLarge.setDuration(400);

		animationLarge.setAnimationListener(animationListenerLarge);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.camera_full_screen_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so views are looked up and the holder callback is added again each
		// time.
		InitCameraVideo();
		// onPause stops listening but keeps the flag, so listening comes back here after a pause.
		if (LISTENING_FLAG) {
			camera.startListening();
		}
	}

	@Override
	public void onPause() {
		// Audio is stopped without clearing the flags, so onResume can tell whether to restart
		// listening.
		if (SPEAKING_FLAG) {
			camera.stopSpeaking();
		}
		if (LISTENING_FLAG) {
			camera.stopListening();
		}
		super.onPause();
	}

	/**
	 * 初始化
	 */
	public void InitCameraVideo() {
		// getView() is null before onCreateView, so this may only be called once the view exists.
		roomCameraSettingViews = (RelativeLayout) getView().findViewById(
				R.id.room_camera_setting_views);
		controls[UP] = (Button) getView().findViewById(R.id.camera_control_up);
		controls[DOWN] = (Button) getView()
				.findViewById(R.id.camera_control_down);
		controls[LEFT] = (Button) getView()
				.findViewById(R.id.camera_control_left);
		controls[RIGHT] = (Button) getView()
				.findViewById(R.id.camera_control_right);

		for (Button kl : controls) {
			kl.setOnClickListener(this);
		}

		cameraSetting[TAKE_PICTURE] = (Button) getView().findViewById(
				R.id.room_camera_take_picture);
		cameraSetting[RECORING] = (Button) getView().findViewById(
				R.id.room_camera_recoring);
		cameraSetting[FULL_SCREEN] = (Button) getView().findViewById(
				R.id.room_camera_full_screen);
		cameraSetting[SPEAKING] = (Button) getView().findViewById(
				R.id.room_camera_speaking);
		cameraSetting[LISTENING] = (Button) getView().findViewById(
				R.id.room_camera_listening);
		cameraSetting[VIDEO_FLIP_UP_AND_DOWN] = (Button) getView()
				.findViewById(R.id.room_camera_video_flip_up_and_down);
		cameraSetting[VIDEO_FLIP_LEFT_AND_RIGHT] = (Button) getView()
				.findViewById(R.id.room_camera_video_flip_left_and_right);
		for (Button kl : cameraSetting) {
			kl.setOnClickListener(this);
		}
		// The speaking button also has a click listener, but onClick has no case for its id, so
		// only onTouch acts on it.
		cameraSetting[SPEAKING].setOnTouchListener(this);
		vidoeView = (ImageView) getView().findViewById(R.id.room_top_pic);
		vidoeView.setOnClickListener(this);

		/**
		 * 视频播放界面
		 */
		playSurface = (SurfaceView) getView().findViewById(R.id.playSurface);
		playHolder = playSurface.getHolder();
		// RGB_565 uses 2 bytes per pixel.
		playHolder.setFormat(PixelFormat.RGB_565);
		playHolder.addCallback(videoCallback);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.room_top_pic:
			changeControlViewStatus();
			break;
		case R.id.room_camera_take_picture:
			// The button stays disabled until a SCREENSHOT or, after a failure, a SCREEN_ENABLE
			// message arrives. While no frame is available the capture keeps retrying through
			// SCREENSHOT_AGAIN, each time on a new thread.
			cameraSetting[TAKE_PICTURE].setEnabled(false);
			takePictureFromVideoBitmap();
			break;
		case R.id.room_camera_recoring:
			// Mode 1 starts recording and 0 stops it; the static flag and the button image follow
			// the state.
			if (!RECORING_FLAG) {

				GLog.v("CamDbgCamera", "Start Recoring");
				camera.setRecoringMode(1);
				RECORING_FLAG = true;
				cameraSetting[RECORING].setBackground(getResources()
						.getDrawable(R.drawable.zq_room_camera_video_c));
			} else {

				GLog.v("CamDbgCamera", "Stop Recoring");
				camera.setRecoringMode(0);
				RECORING_FLAG = false;
				cameraSetting[RECORING].setBackground(getResources()
						.getDrawable(R.drawable.zq_room_camera_video));
			}
			break;
		case R.id.room_camera_listening:
			// Turning listening on also stops speaking and shows the push-to-talk button; turning
			// it off hides that button.
			if (!LISTENING_FLAG) {

				camera.startListening();
				camera.stopSpeaking();
				LISTENING_FLAG = true;
				cameraSetting[LISTENING].setBackground(getResources()
						.getDrawable(R.drawable.zq_room_camera_talkback_c));
				cameraSetting[SPEAKING].setVisibility(View.VISIBLE);
			} else {

				camera.stopListening();
				LISTENING_FLAG = false;
				cameraSetting[LISTENING].setBackground(getResources()
						.getDrawable(R.drawable.zq_camera_listing));
				cameraSetting[SPEAKING].setVisibility(View.GONE);
			}
			break;
		case R.id.room_camera_video_flip_left_and_right:
			if (!LEFT_RIGHT_FLAG) {
				// Flip codes are 1 for up-down and 2 for left-right; turning one off sends the
				// other's code if that one is still on, else 0, and each keeps its own flag.
				camera.setVdioFlip(2);
				LEFT_RIGHT_FLAG = true;
				cameraSetting[VIDEO_FLIP_LEFT_AND_RIGHT]
						.setBackground(getResources().getDrawable(
								R.drawable.zq_room_camera_about_c));

			} else {

				// Example: with both flips on, turning left-right off sends 1 so the up-down flip
				// stays applied; with only left-right on it sends 0.
				camera.setVdioFlip(UP_DOWN_FLAG ? 1 : 0);
				LEFT_RIGHT_FLAG = false;
				cameraSetting[VIDEO_FLIP_LEFT_AND_RIGHT]
						.setBackground(getResources().getDrawable(
								R.drawable.zq_camera_left_and_right));
			}
			break;
		case R.id.room_camera_video_flip_up_and_down:
			if (!UP_DOWN_FLAG) {
				camera.setVdioFlip(1);
				UP_DOWN_FLAG = true;
				GLog.v("CamDbg", "room_camera_video_flip_up_and_down");
				cameraSetting[VIDEO_FLIP_UP_AND_DOWN]
						.setBackground(getResources().getDrawable(
								R.drawable.zq_room_camera_onin_c));
			} else {
				camera.setVdioFlip(LEFT_RIGHT_FLAG ? 2 : 0);
				UP_DOWN_FLAG = false;
				cameraSetting[VIDEO_FLIP_UP_AND_DOWN]
						.setBackground(getResources().getDrawable(
								R.drawable.zq_camera_up_and_down));
			}
			break;
		case R.id.room_camera_full_screen:
			// Leaving full screen closes the hosting activity.
			getActivity().finish();
			break;
		case R.id.camera_control_up:
			camera.setControDirection(UP);
			break;
		case R.id.camera_control_right:
			camera.setControDirection(RIGHT);
			break;
		case R.id.camera_control_left:
			camera.setControDirection(LEFT);
			break;
		case R.id.camera_control_down:
			camera.setControDirection(DOWN);
			break;
		}

	}

	// 监听开关状态：关闭时为false,开启时为true
	private static boolean LISTENING_FLAG = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		GLog.v("CamDbg", "onKey");

		// Press starts talking once (the flag blocks repeat starts); release resumes listening,
		// stops talking and ends the pulse. Returning false lets the event go on to other
		// handlers.
		switch (v.getId()) {
		case R.id.room_camera_speaking:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				if (!SPEAKING_FLAG) {
					GLog.v("CamDbg", "ACTION_DOWN");
					camera.stopListening();
					camera.startSpeaking();
					SPEAKING_FLAG = true;
					cameraSetting[SPEAKING].startAnimation(animationSmall);
				}
				break;

			case MotionEvent.ACTION_UP:
				camera.startListening();
				camera.stopSpeaking();
				GLog.v("CamDbg", "ACTION_UP");
				SPEAKING_FLAG = false;
				cameraSetting[SPEAKING].clearAnimation();
				break;
			}
			break;
		}
		return false;
	}

	/**
	 * Handles messages sent from the camera, executor and screenshot threads.
	 */
	Handler mHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SCREENSHOT:
				cameraSetting[TAKE_PICTURE].setEnabled(true);
				Toast.makeText(getActivity(), R.string.take_a_screenshot,
						Toast.LENGTH_SHORT).show();
				break;
			case SCREENSHOT_AGAIN:
				takePictureFromVideoBitmap();
				break;

			case PLAY_VIDEO_MODEL:
				// Skips when no frame has arrived since the last one was shown, or when the frame
				// was already recycled.
				if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
					break;
				}
				// Recycles the image view's drawing cache, if one exists, before the new frame
				// replaces the image.
				if (null != vidoeView.getDrawingCache()) {
					vidoeView.getDrawingCache().recycle();
				}
				vidoeView.setImageBitmap(bitmap);
				// Clearing the field marks the frame as used. Later display messages then do
				// nothing, and a screenshot retries until a newer frame arrives.
				bitmap = null;
				break;
			case DISCONNECTED:
				// A message can arrive after the fragment has left its activity, when
				// getActivity() is null.
				if(getActivity()!=null){
					getActivity().finish();
				}
				break;
			case SCREEN_ENABLE:
				cameraSetting[TAKE_PICTURE].setEnabled(true);
				break;
			}
		};
	};

	/**
	 * Added to playHolder in InitCameraVideo; none of its methods takes any action.
	 */
	private class surfaceCallback implements Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (holder == playHolder) {
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}
	}

	/*
	 * 抓图
	 */

	public void takePictureFromVideoBitmap() {
		// Each call starts its own thread so file writes stay off the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// Example: DID "ABC" and time 1000 give <external
					// storage>/iSmartAndroid/Camera Screenshot/ABC/1000.png.
					String localFileString = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator
							+ "iSmartAndroid"
							+ File.separator
							+ "Camera Screenshot"
							+ File.separator + strDID;
					File file = new File(localFileString);
					// The result of mkdirs is ignored; if the folder is missing, opening the
					// stream throws and the outer catch sends SCREEN_ENABLE.
					if (!file.exists() || !file.isDirectory()) {
						file.mkdirs();
					}

					File f = new File(localFileString + File.separator
							+ System.currentTimeMillis() + ".png");

					try {
						f.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
						GLog.v("CamDbg", e1.toString());
					}
					FileOutputStream fOut = new FileOutputStream(f);
					try {
						// This is the lock onDestroyView holds while recycling, so the frame
						// cannot be recycled mid-compress. Copying to frame keeps the reference
						// even if the main thread clears the field meanwhile.
						synchronized (CameraFullScreenFragment.this) {
							Bitmap frame = bitmap;
							if (null != frame && !frame.isRecycled()) {
								GLog.v("CamDbg", "Screenshot");
								// PNG is lossless, so the quality value 100 has no effect.
								frame.compress(Bitmap.CompressFormat.PNG, 100, fOut);
								mHandle.sendEmptyMessage(SCREENSHOT);
							} else {
								// 没有可用的画面，删除空文件后重新抓图
								f.delete();
								mHandle.sendEmptyMessage(SCREENSHOT_AGAIN);
							}
						}

						fOut.flush();
					} finally {
						fOut.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including the directory or file not being created, re-enables
					// the button without retrying.
					mHandle.sendEmptyMessage(SCREEN_ENABLE);
				}
			}
		}).start();
	}

	/**
	 * 根据当前控制面板的状态进行反向改变
	 */
	public void changeControlViewStatus() {
		// Each animation resource plays on whichever set of buttons is being hidden or shown.
		// Direction buttons appear when the panel hides, and the reverse.
		if (roomCameraSettingViews.getVisibility() == View.VISIBLE) {
			roomCameraSettingViews.setVisibility(View.INVISIBLE);
			roomCameraSettingViews.startAnimation(AnimationUtils
					.loadAnimation(getActivity(),
							R.anim.zq_room_camera_setting_views_animation));

			for (int i = 0; i < controls.length; i++) {

				controls[i].setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.zq_room_camera_control_button_animation);
				controls[i].startAnimation(anim);
			}

		} else {

			roomCameraSettingViews.setVisibility(View.VISIBLE);
			roomCameraSettingViews.startAnimation(AnimationUtils
					.loadAnimation(getActivity(),
							R.anim.zq_room_camera_control_button_animation));

			for (int i = 0; i < controls.length; i++) {

				controls[i].setVisibility(View.INVISIBLE);
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.zq_room_camera_setting_views_animation);
				controls[i].startAnimation(anim);
			}
		}

	}

	private AnimationListener animationListenerSmall = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			GLog.v("CamDbg", "animationSmall end");
			// Once ACTION_UP clears SPEAKING_FLAG the chain stops instead of restarting the other
			// scale.
			if (SPEAKING_FLAG) {

				cameraSetting[SPEAKING].startAnimation(animationLarge);
			}
		}
	};

	private AnimationListener animationListenerLarge = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			GLog.v("CamDbg", "animationLarge end");
			if (SPEAKING_FLAG) {
				cameraSetting[SPEAKING].startAnimation(animationSmall);
			}
		}
	};

	/*
	 * 接收回调发过来的图片bitmap
	 * 
	 * @param Bitmap videoBitmap 摄像头返回的图片
	 */
	@Override
	public void callBackVideoBitmap(Bitmap videoBitmap) {
		GLog.v("CamDbg", "callBackVideoBitmap");
		// Frames arriving faster than the main thread shows them overwrite the field, so only the
		// newest is displayed.
		bitmap = videoBitmap;
		if (!mSendService.isShutdown()) {
			mSendService.execute(new mThread());
		}
	}

	/*
	 * 连接状态回调，连接断开类状态时关闭页面
	 * 
	 * @param int type 连接状态
	 */
	@Override
	public void callBackConnectionInfo(int type) {
		// Only these seven states close the screen; any other state is ignored.
		if (type == Constant.CAMERA_CONNECTED_FAILED || type == Constant.CAMERA_NOT_ON_LINE
				|| type == Constant.CAMERA_DISCONNECTED || type == Constant.CAMERA_CONNECT_TIMEOUT
				|| type == Constant.CAMERA_INVALID_ID || type == Constant.CAMERA_UNSUPPORT
				|| type == Constant.CAMERA_WRONG_PASSWORD) {
			// Sent through the handler so finish runs on the main thread.
			Message info = mHandle.obtainMessage();
			info.what = DISCONNECTED;
			mHandle.sendMessage(info);
		}
	}

	/*
	 * 接收回调返回的指令情况
	 * 
	 * @param Camera camera 摄像头
	 * 
	 * @param int avChannel 通道ID
	 * 
	 * @param int avIOCtrlMsgType 指令类型
	 * 
	 * @param byte[] data 指令
	 */
	@Override
	public void callBackIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
	}

	/*
	 * 收到Wifi参数
	 */
	@Override
	public void callBackWifiParams(String did, int enable, String ssid,
			int channel, int mode, int authtype, int encryp, int keyformat,
			int defkey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits,
			String wpa_psk) {
	}

	/*
	 * 扫描Wifi返回结果
	 */
	@Override
	public void callBackWifiScanResult(String did, String ssid, String mac,
			int security, int dbm0, int dbm1, int mode, int channel, int bEnd,
			byte[] ssidByte) {
	}

	/*
	 * 设置系统参数的返回结果
	 * 
	 * @param String did 设备ID
	 * 
	 * @param int paramType 参数类型
	 * 
	 * @param int result 结果
	 */
	@Override
	public void callBackSetSystemParamsResult(String did, int paramType,
			int result) {

	}

	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {
	}

	/**
	 * 时间参数的返回值
	 */
	@Override
	public void callBackDatetimeParams(String did, int now, int tz,
			int ntp_enable, String ntp_svr) {

	}

	/**
	 * Runs on mSendService's thread and only posts PLAY_VIDEO_MODEL.
	 */
	private class mThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = PLAY_VIDEO_MODEL;
			mHandle.sendMessage(msg);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the pending delayed video start, screenshot retries and frame displays, so none of
		// them touches views after they are gone.
		if (mHandle != null) {
			mHandle.removeCallbacksAndMessages(null);
		}
		// Same lock as the screenshot thread, so a frame being compressed is not recycled.
		synchronized (this) {
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		GLog.i("", "CameraFullScreenFragment onDestroy");
		// Recording is stopped here so the static flag does not carry over to the next instance.
		if (RECORING_FLAG) {
			camera.setRecoringMode(0);
			RECORING_FLAG = false;
		}
		// onPause has already stopped the audio.
		LISTENING_FLAG = false;
		// Further frames are no longer queued, because callBackVideoBitmap checks isShutdown.
		mSendService.shutdown();
	}
}
