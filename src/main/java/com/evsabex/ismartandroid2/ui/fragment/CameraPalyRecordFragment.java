/*
 * Plays back a recorded camera event. It asks the camera to start playback of the event time
 * passed in the activity's extras, waits for the reply that names a playback channel, then starts
 * that channel and attaches it to the on-screen monitor. Replies arrive through the camera
 * callback interface, are wrapped into Messages and are handled on mHandler. The handler runs a
 * small state machine held in mMediaState (stopped, opening, playing, paused) together with
 * mPlaybackChannel. The play/pause button and onPause send more commands of the same message type,
 * and onPause or an end-of-playback reply tears the channel down in the reverse order of its
 * start.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.camera.CameraCallBackInterface;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.MyMonitor;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

public class CameraPalyRecordFragment extends  Fragment implements CameraCallBackInterface
{
	
	private static final String TAG = "CameraPalyRecordFragment";
	
	private final int MEDIA_STATE_STOPPED = 0;
	private final int MEDIA_STATE_PLAYING = 1;
	private final int MEDIA_STATE_PAUSED = 2;
	private final int MEDIA_STATE_OPENING = 3;
	private MyMonitor monitor;

	/**
	 * -1 means no channel has been granted. The start reply sets a value from 0 to 31, and the
	 * stop and end replies reset it to -1. init() and the pause/resume handling act only when it
	 * is non-negative.
	 */
	private int mPlaybackChannel = -1;
	/**
	 * Moves to OPENING only in onResume, after the start request is sent. The start reply is acted
	 * on only in that state, so a stray or repeated start reply is ignored.
	 */
	private int mMediaState = MEDIA_STATE_STOPPED;
	private Camera mCamera;
	private String mViewAcc, mViewPwd;
	private String mEvtUUID;
	/**
	 * Event time decoded from the extras; its bytes go into every playback command this fragment
	 * sends.
	 */
	private AVIOCTRLDEFs.STimeDay mEvtTime2;
	ImageButton button;
	iSmartApplication isapp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while the hosting window shows the playback.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		GLog.v(TAG, "onCreate");
		Bundle bundle = getActivity().getIntent().getExtras();
		mViewAcc = bundle != null ? bundle.getString("view_acc") : "";
		mViewPwd = bundle != null ? bundle.getString("view_pwd") : "";
		mEvtUUID = bundle != null ? bundle.getString("event_uuid") : null;
		mEvtTime2 = bundle != null ? new AVIOCTRLDEFs.STimeDay(bundle.getByteArray("event_time2")) : null;

		mEvtTime2 = bundle != null ? new AVIOCTRLDEFs.STimeDay(bundle.getByteArray("event_time2")) : null;
		isapp = ((iSmartApplication) getActivity().getApplication());
		// Registers before onResume sends the start request, so the camera's reply reaches this
		// fragment's callbacks.
		isapp.getCamera().setCallBackInterface(this);
	}
	
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.camera_paly_recording_fragment , container , false);
	};
	
	@Override
	public void onResume() {
		super.onResume();
		mCamera = isapp.getCamera().getCamera();
		if (mCamera != null) {
			// request playback start of the recorded event
			mCamera.sendIOCtrl(0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(8, 16, 0, mEvtTime2.toByteArray()));
			// Arms the state machine: only in OPENING does the handler accept the start reply and
			// take its channel.
			mMediaState = MEDIA_STATE_OPENING;
		}
		
		monitor = (MyMonitor) getView().findViewById(R.id.monitor);
		ImageView finishBtn = ((ImageView) getView().findViewById(R.id.finish));
		finishBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		button = ((ImageButton) getView().findViewById(R.id.camera_monitor_image_button));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The visible state and the button icon change only when the camera's reply with
				// command 0 reaches the handler, not on the click itself.
				GLog.v(TAG, "onClick");
				// toggle pause / resume
				mCamera.sendIOCtrl(0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(mPlaybackChannel, 0, 0, mEvtTime2.toByteArray()));
			}
		});
		monitor.setMaxZoom(3F);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		GLog.i(TAG, "onPause");
		if (mCamera != null) {
			GLog.v("LZP", "Free");
			// Sends the stop command (1) for the current channel, then tears the channel down
			// locally in the reverse order of the start sequence.
			mCamera.sendIOCtrl(0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(mPlaybackChannel, 1, 0, mEvtTime2.toByteArray()));
			mCamera.stopListening(mPlaybackChannel);
			mCamera.stopShow(mPlaybackChannel);
			mCamera.stop(mPlaybackChannel);
			monitor.deattachCamera();
		}
	}    
	
	/**
	 * Reattaches the monitor only when a channel has been granted; before the start reply nothing
	 * is attached.
	 */
	private void init() {
		if (mPlaybackChannel >= 0)
			monitor.attachCamera(mCamera, mPlaybackChannel);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GLog.v("LZP", "onConfigurationChanged");
		// The monitor is null until onResume has run, hence the check. In either orientation it is
		// detached and then reattached by init().
		if (monitor != null) {
			monitor.deattachCamera();
		}
	    Configuration cfg=getResources().getConfiguration();
	    if(cfg.orientation == cfg.ORIENTATION_LANDSCAPE){
	    	init();
	    }else if(cfg.orientation==cfg.ORIENTATION_PORTRAIT){
	    	init();
	    }
	}

	/**
	 * Only message type 795 is passed on. Its channel and raw payload are copied into a Bundle and
	 * posted to mHandler, so the handling runs on the Looper the handler was created with rather
	 * than inside the camera callback.
	 */
	public void sendIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		switch (avIOCtrlMsgType) {
		case 795: // playback control response
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			break;
		}
	}
	
	private Handler mHandler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// The camera keeps this fragment as its callback after the screen is gone; a reply
			// arriving then finds no activity and is dropped.
			if (!isAdded()) {
				return;
			}
			byte[] data = msg.getData().getByteArray("data");
			// The payload holds two little-endian ints: bytes 0 to 3 select the case below and
			// bytes 4 to 7 carry a result. The cases 16, 0 and 1 match the command values this
			// fragment sends in onResume, on the button click and in onPause.
			int command = Packet.byteArrayToInt_Little(data, 0);// command
			int result = Packet.byteArrayToInt_Little(data, 4);
			
			GLog.v("LZP", "command:" + command);
			
			switch (command) {
			case 16: // AVIOCTRL_RECORD_PLAY_START
			{
				System.out.println("AVIOCTRL_RECORD_PLAY_START");
				if (mMediaState == MEDIA_STATE_OPENING) {
					// The result doubles as the channel number. A value from 0 to 31 is taken as
					// the granted channel, so for example 2 starts channel 2. A negative value or
					// one above 31 shows the failure toast and leaves the state at OPENING.
					if (result >= 0 && result <= 31) {
						mPlaybackChannel = result;
						mMediaState = MEDIA_STATE_PLAYING;
						if (mCamera != null) {
							GLog.v("LZP", "mPlaybackChannel:" + mPlaybackChannel);
							// Starts the channel with the viewer credentials from the extras, then
							// showing and listening, and finally attaches the monitor.
							mCamera.start(mPlaybackChannel, mViewAcc, mViewPwd);
							mCamera.startShow(mPlaybackChannel, false);
							mCamera.startListening(mPlaybackChannel);
							monitor.attachCamera(mCamera, mPlaybackChannel);
						}
						button.setImageResource(R.drawable.camera_pause);
					}else {
						Toast.makeText(getActivity(), getText(R.string.tips_play_record_failed), Toast.LENGTH_SHORT).show();
					}
				}
				
				break;
			}
			case 0: { // pause / resume
				GLog.v("LZP", "mMediaState:" + mMediaState +" mPlaybackChannel:" + mPlaybackChannel);
				if (mPlaybackChannel >= 0 && mCamera != null) {
					GLog.v("LZP", "mMediaState:" + mMediaState);
					// Toggles between PAUSED and PLAYING. The monitor is detached while paused and
					// reattached on resume, and the button icon follows the state.
					if (mMediaState == MEDIA_STATE_PAUSED)
						mMediaState = MEDIA_STATE_PLAYING;
					else if (mMediaState == MEDIA_STATE_PLAYING)
						mMediaState = MEDIA_STATE_PAUSED;
					if (mMediaState == MEDIA_STATE_PAUSED) {
						GLog.v("LZP", "MEDIA_STATE_PAUSED");
						monitor.deattachCamera();
						button.setImageResource(R.drawable.camera_start);
					} else {
						GLog.v("LZP", "MEDIA_STATE_PLAYING");
						monitor.attachCamera(mCamera, mPlaybackChannel);
						button.setImageResource(R.drawable.camera_pause);
					}
				}
				break;
			}
			case 1: // AVIOCTRL_RECORD_PLAY_STOP
				System.out.println("AVIOCTRL_RECORD_PLAY_STOP");
				if (mPlaybackChannel >= 0 && mCamera != null) {
					mCamera.stopListening(mPlaybackChannel);
					mCamera.stopShow(mPlaybackChannel);
					mCamera.stop(mPlaybackChannel);
					monitor.deattachCamera();
				}
				// Reset even when no channel was open, leaving the fragment in STOPPED; from there
				// only a new request in onResume can restart playback.
				mPlaybackChannel = -1;
				mMediaState = MEDIA_STATE_STOPPED;
				break;
			case 7: // AVIOCTRL_RECORD_PLAY_END
			{
				System.out.println("AVIOCTRL_RECORD_PLAY_END");
				if (mPlaybackChannel >= 0 && mCamera != null) {
					mCamera.stopListening(mPlaybackChannel);
					mCamera.stopShow(mPlaybackChannel);
					mCamera.stop(mPlaybackChannel);
					monitor.deattachCamera();
					// After the local teardown the stop command (1) is also sent, as onPause does.
					mCamera.sendIOCtrl(0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(8, 1, 0, mEvtTime2.toByteArray()));
				}

				Toast.makeText(getActivity(), getText(R.string.tips_play_record_end), Toast.LENGTH_LONG).show();
				mPlaybackChannel = -1;
				mMediaState = MEDIA_STATE_STOPPED;
				button.setImageResource(R.drawable.zq_go_a);
				break;
			}
			}
		}
	};

	@Override
	public void callBackVideoBitmap(Bitmap bitmap) {
		GLog.v("LZP", "callBackVideoBitmap");
	}

	/**
	 * Left empty, as are the callbacks below: this fragment reacts only to IO-control replies.
	 */
	@Override
	public void callBackConnectionInfo(int type) {
		
	}

	@Override
	public void callBackIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType,
			byte[] data) {
		GLog.v("LZP", "callBackIOCtrlData");
		sendIOCtrlData(camera, sessionChannel, avIOCtrlMsgType, data);
	}

	@Override
	public void callBackWifiParams(String did, int enable, String ssid,
			int channel, int mode, int authtype, int encryp, int keyformat,
			int defkey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits,
			String wpa_psk) {
		
	}

	@Override
	public void callBackWifiScanResult(String did, String ssid, String mac,
			int security, int dbm0, int dbm1, int mode, int channel,
			int bEnd, byte[] ssidByte) {
		
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType, int result) {
		
	}

	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {
		
	}

	@Override
	public void callBackDatetimeParams(String did, int now,
			int tz, int ntp_enable, String ntp_svr) {
		
	}

}
