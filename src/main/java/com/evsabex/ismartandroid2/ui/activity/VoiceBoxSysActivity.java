/*
 * Drives a manual sync of app data to a robot or voice-box device over a raw TCP socket and shows
 * the outcome on screen. A Robot built from the intent's Device polls status while the screen is
 * resumed, and its callbacks supply the device IP. Pressing sync either sends at once, when an IP
 * is known, or waits for the next status callback. A worker thread connects and writes one
 * length-prefixed JSON frame, while a second thread reads the reply into a shared buffer. The
 * reply is turned into a Handler message, which restores the button, stops the spinner and closes
 * the socket.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.Robot;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.RobotStatus;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.nineoldandroids.view.ViewHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Acts as its own click listener and as the status listener of the Robot it builds, so both UI
 * events and device status arrive here.
 */
public class VoiceBoxSysActivity extends BaseActivity implements
		View.OnClickListener,DeviceListener<RobotStatus> {
	
	/**
	 * Message codes for mHandle; worker threads and status callbacks post them so that all view
	 * changes run on the thread that created the Handler.
	 */
	public static final int FILED = 0;
	public static final int SUCCESS = 1;
	public static final int CONNECTED_FALED = 2;
	public static final int SYS_SUCCESS = 3;
	public static final int SYS_FAILED = 4;
	/**
	 * Keeps the receive loop running; set true just before the reader thread starts, and cleared
	 * on completion, on error or by DisConnectToServer.
	 */
	private boolean flag = false;
	protected Device deviceMap;
	private static final byte COMMAND = 0x02;
	/**
	 * Reply accumulator of 1024 bytes, recreated before each send; a reply longer than that ends
	 * the sync as failed.
	 */
	byte[] bufferReceive;
	private Socket scoket;
	private InputStream in;
	private OutputStream osSend;
	private Robot device;

	private ImageView img;
	private RotateAnimation rotateAnimation;
	private TextView tips;
	/**
	 * True means status callbacks only show or hide the notification bar; the sync click sets it
	 * false when no IP is known, so the next callback finishes the pending sync, and each handled
	 * message sets it back to true.
	 */
	private boolean scanVoiceBoxAuto = true;
	private LinearLayout notificationLy;
	private Button sysBtn;
	private Handler mHandle = new Handler() {
 
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An IP is known, so the send starts on a worker thread and the no-device notification
			// is hidden.
			case SUCCESS:
				scanVoiceBoxAuto=true;
				SendMessageToServer();
				AnimationsUtils.hideNotification(notificationLy);
				break;
			// The status poll failed while a sync was waiting for an IP: re-enable the button,
			// stop the spinner, show the no-voice-box dialog and keep the notification bar shown.
			case FILED:
				scanVoiceBoxAuto=true;
				ViewHelper.setAlpha(sysBtn, 1);
				sysBtn.setClickable(true);
				rotateAnimation.cancel();
				Bundle bundle1 = new Bundle();
				bundle1.putString("headTitle", getResources().getString(
						R.string.zq_nitoce_title));
				bundle1.putString("replaceTip", getResources().getString(
						R.string.network_has_no_voice_box));
				bundle1.putString("cancleText", getResources().getString(
						R.string.ok));
				Intent intent1 = new Intent(getApplicationContext(),
						CustomDialog.class);
				intent1.putExtras(bundle1);
				startActivity(intent1);
				AnimationsUtils.showNotification(notificationLy, -1, 0, true);
				break;
			// The socket could not be opened; unlike the other failures no socket is open here, so
			// nothing is disconnected.
			case CONNECTED_FALED:
				scanVoiceBoxAuto=true;
				ViewHelper.setAlpha(sysBtn, 1);
				sysBtn.setClickable(true);
				rotateAnimation.cancel();
				Bundle bundle2 = new Bundle();
				bundle2.putString("headTitle", getResources().getString(
						R.string.zq_nitoce_title));
				bundle2.putString("replaceTip", getResources().getString(
						R.string.connected_failed));
				bundle2.putString("cancleText", getResources().getString(
						R.string.ok));
				Intent intent2 = new Intent(getApplicationContext(),
						CustomDialog.class);
				intent2.putExtras(bundle2);
				startActivity(intent2);
				break;
			// The device replied with success; the socket is closed and the result is shown inline
			// instead of in a dialog.
			case SYS_SUCCESS:
				scanVoiceBoxAuto=true;
				ViewHelper.setAlpha(sysBtn, 1);
				sysBtn.setClickable(true);
				DisConnectToServer();
				rotateAnimation.cancel();
				tips.setText(R.string.sync_success);
				break;
			// Covers read errors, oversized replies, an unexpected status byte and exceptions
			// while sending; the socket is closed before the error dialog opens.
			case SYS_FAILED:
				scanVoiceBoxAuto=true;
				ViewHelper.setAlpha(sysBtn, 1);
				sysBtn.setClickable(true);
				DisConnectToServer();
				rotateAnimation.cancel();
				Bundle bundle3 = new Bundle();
				bundle3.putString("headTitle", getResources().getString(
						R.string.zq_nitoce_title));
				bundle3.putString("replaceTip", getResources().getString(
						R.string.sync_error));
				bundle3.putString("cancleText", getResources().getString(
						R.string.ok));
				Intent intent3 = new Intent(getApplicationContext(),
						CustomDialog.class);
				intent3.putExtras(bundle3);
				startActivity(intent3);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_box_sys);
		// The launching intent must carry a Serializable Device under "deviceinfo"; without it
		// this line fails before any view is set up.
		deviceMap = (Device) getIntent().getExtras().getSerializable(
				"deviceinfo");
		// The factory result is cast to Robot, so this screen expects that device type; the
		// listener must be set before onResume starts status polling.
		device = (Robot) DeviceFactory.buildDevice(deviceMap, null);
		
		device.setListener(this);

		CustomeImageView cloudImage = (CustomeImageView) this
				.findViewById(R.id.cloud);
		cloudImage.setImageResource(R.drawable.zq_voice_people,
				R.drawable.zq_voice_people);

		CustomeImageView cellPhoneImage = (CustomeImageView) this
				.findViewById(R.id.cell_phone);
		cellPhoneImage.setImageResource(R.drawable.zq_voice_mobile,
				R.drawable.zq_voice_mobile);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(deviceMap.getName());
		tips = (TextView) findViewById(R.id.tips);
		String message=null;
		TextView text = (TextView) findViewById(R.id.text);
		// The prompt names the device type for ROBOT and VOICE_BOX; any other type leaves the
		// layout's own text.
		if("ROBOT".equals(deviceMap.getRctype())){			
			 message=String.format(getString(R.string.please_sys_data), getString(R.string.ROBOT));
			 text.setText(message);
		}else if("VOICE_BOX".equals(deviceMap.getRctype())){			
			 message=String.format(getString(R.string.please_sys_data), getString(R.string.VOICE_BOX));
			 text.setText(message);
		}
		
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);

		ImageButton backBtn = (ImageButton) this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		sysBtn = (Button) this.findViewById(R.id.sysBtn);
		sysBtn.setOnClickListener(this);

		img = (ImageView) this.findViewById(R.id.image_sys);

		// 36000 degrees over 100000 ms is 100 turns in 100 seconds, one turn per second, repeated
		// up to 100 times, so the spinner keeps turning until a result message cancels it.
		rotateAnimation = new RotateAnimation(0, 36000,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);// 参数为到达多少角度
		/***
		 * 参数1：开始角度 参数2：结束角度 参数3：参考点X相对于自身的位置类型 参数4：参考点X为自身宽高的0.5， 参数5：参考点Y相对于自身的位置类型
		 * 参数6：参考点Y为自身宽高的0.5
		 * **/
		rotateAnimation.setRepeatCount(100);// 设置重复次数
		rotateAnimation.setDuration(100000);
		rotateAnimation.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
		rotateAnimation.setInterpolator(new LinearInterpolator());// 速度一样
	}

	protected void onResume() {
		super.onResume();
		// Status polling runs only while the screen is in front, which is how onSuccess and onFail
		// learn the device IP.
		device.startStatus();
	}
	@Override
	public void onPause() {
		super.onPause();
		device.stopStatus();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		case R.id.sysBtn:
			// Clears the previous result text and dims and disables the button so only one sync
			// runs at a time.
			tips.setText("");
			ViewHelper.setAlpha(sysBtn, 0.5f);
			sysBtn.setClickable(false);
			img.startAnimation(rotateAnimation);
			// With no IP yet, nothing is sent now; onSuccess or onFail sees scanVoiceBoxAuto false
			// and posts SUCCESS or FILED.
			if (device.getIp() != null) {
				GLog.v("LZP", "已经查询到IP");
				mHandle.sendEmptyMessage(SUCCESS);
			} else {
				GLog.v("LZP", "没有查询到IP");
				scanVoiceBoxAuto = false;
			}
			break;
		}
	}

	/**
	 * Blocking connect, so it is only called from the send worker thread; returns false after
	 * printing the exception, and the caller then posts CONNECTED_FALED.
	 */
	public boolean ConnectToServer() {
		boolean result = false;
		try {
			// The port comes from the system property ismart.voicebox.port and falls back to 3300
			// when it is not set.
			scoket = new Socket(device.getIp(), Integer.getInteger("ismart.voicebox.port", 3300));
			GLog.v("LZP", "Connected Host:" + device.getIp());
			result = true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void onDestroy() {
		Log.v("LZP", "onDestory");
		super.onDestroy();
		DisConnectToServer();
	}

	/**
	 * Closing the socket and clearing flag makes the reader thread stop, either at its next
	 * isClosed check or when its blocking read throws; IOExceptions here are only printed.
	 */
	public void DisConnectToServer() {
		try {
			if (scoket != null && !scoket.isClosed())
				scoket.close();
			flag = false;
			if (osSend != null) {
				osSend.flush();
				osSend.close();
			}
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read position and expected reply length, shared by the send thread, which resets them, and
	 * the reader thread, which advances them.
	 */
	int currentPoint = 0;
	int receiveLength = 0;

	private Runnable receive = new Runnable() {

		@Override
		public void run() {
			GLog.v("LZP", "开启接收数据线程");
			// Each pass does one blocking read of up to 1024 bytes and appends it to bufferReceive
			// until a whole reply has arrived.
			while (flag) {
				// A null socket makes the loop spin without sleeping until one is assigned or flag
				// is cleared.
				if (scoket == null) {
					continue;
				} else if (scoket.isClosed()) {
					GLog.v("LZP", "scoket 已关闭");
					flag = false;
					return;
				} else if (!scoket.isConnected()) {
					GLog.v("LZP", "scoket 未连接");
				} else {
					try {
						GLog.v("LZP", "开始读取数据");
						in = scoket.getInputStream();
						byte[] buffer = new byte[1024];
						int length = in.read(buffer);

						if (length != -1) {
							// Rejects a chunk that would run past the 1024-byte buffer; e.g. with
							// 1000 bytes stored, a 30-byte read ends the sync as failed.
							if (length > bufferReceive.length - currentPoint) {
								GLog.v("LZP", "数据长度超出缓冲区");
								flag = false;
								mHandle.sendEmptyMessage(SYS_FAILED);
								return;
							}
							System.arraycopy(buffer, 0, bufferReceive,
									currentPoint, length);
							GLog.v("LZP", "读取" + length + "位数据");
							currentPoint += length;
							// The length prefix is read only after more than four bytes have
							// arrived. It is read once per reply, because receiveLength stays
							// non-zero until the next send or an in-progress reply resets it.
							if (receiveLength == 0 && currentPoint > 4) {
								byte[] bu = new byte[4];
								System.arraycopy(bufferReceive, 0, bu, 0, 4);
								receiveLength = ConvertUtils.byteToInt2(bu);
								GLog.v("LZP", "数据读取长度>4  receiveLength:"+receiveLength);
							}
							
							// The length prefix counts the whole reply, header included, so
							// completion is reached when the bytes read equal it exactly.
							if (currentPoint == receiveLength
									&& currentPoint != 0) {
								GLog.v("LZP", "读取数据完毕:" + receiveLength);
								GLog.v("LZP",bufferReceive[0]+" "+bufferReceive[1]+bufferReceive[2]+bufferReceive[3]+bufferReceive[4]+bufferReceive[5]);
								// Byte 7 is checked for 1 and byte 8 is the result: 0 ends in
								// success, 1 resets the counters to wait for another reply, and
								// any other value fails.
								if (bufferReceive[7] == 1) {
									if (bufferReceive[8] == 0) {
										flag=false;
										mHandle.sendEmptyMessage(SYS_SUCCESS);
									} else if (bufferReceive[8] == 1) {
										currentPoint = 0;
										receiveLength = 0;
									} else {
										flag=false;
										mHandle.sendEmptyMessage(SYS_FAILED);
									}
								}
							

							} else {
								
								GLog.v("LZP", "数据未读取完毕");
							}
						} else {
							// A read of -1 means the peer closed the stream before a full reply
							// arrived.
							GLog.v("LZP", "读取错误");
							flag = false;
							mHandle.sendEmptyMessage(SYS_FAILED);
							return;
						}

					} catch (IOException e) {
						System.out
								.println(" receive IOException===");
						e.printStackTrace();
						flag = false;
						mHandle.sendEmptyMessage(SYS_FAILED);
						return;
					}
				}
			}
		}
	};

	/**
	 * Returns at once; the worker thread connects, resets the receive state, starts the reader and
	 * only then writes, so the reader is already running when the reply comes.
	 */
	public void SendMessageToServer() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					if (ConnectToServer()) {
						GLog.v("LZP", "开始发送数据");
						flag = true;
						bufferReceive = new byte[1024];
						currentPoint = 0;
						receiveLength=0;
						Thread thr = new Thread(receive);
						thr.start();
						SysData sysData = new SysData(VoiceBoxSysActivity.this);
						osSend = scoket.getOutputStream();
						byte[] jsonData = sysData.getJSONData().getBytes();
						// Frame layout: four bytes of total length, four fixed header bytes, four
						// bytes of JSON length, then the JSON; e.g. 100 JSON bytes give a 112-byte
						// frame starting with 112, and bytes 8 to 11 hold 100.
						byte[] buffer = new byte[jsonData.length + 12];
						int length1 = jsonData.length + 12;
						int length2 = jsonData.length;
						byte[] b1 = ConvertUtils.intToBytes2(length2);
						byte[] b2 = ConvertUtils.intToBytes2(length1);
						System.arraycopy(b2, 0, buffer, 0, 4);
						buffer[4] = 1;
						buffer[5] = 2;
						buffer[6] = 1;
						buffer[7] = 1;
						System.arraycopy(b1, 0, buffer, 8, 4);
						System.arraycopy(jsonData, 0, buffer, 12,
								jsonData.length);
						GLog.v("LZP", "buffer.length:" + buffer.length);

						osSend.write(buffer, 0, buffer.length);
						osSend.flush();
					} else {
						mHandle.sendEmptyMessage(CONNECTED_FALED);
						Log.v("LZP", "connect failed");
					}
				} catch (Exception e) {
					mHandle.sendEmptyMessage(SYS_FAILED);
					e.printStackTrace();
					System.out.println(" SendMessageToServer IOException===");
				}
			}

		});
		thread.start();
	}

	@Override
	public void onSuccess(RobotStatus status) {
		device.setIp(status.getIp());
		// The reported IP is always stored; it starts a send only when a sync click is waiting for
		// it, and otherwise just hides the notification on the Handler's thread.
		if (!scanVoiceBoxAuto)
			mHandle.sendEmptyMessage(SUCCESS);
		else
			mHandle.post(new Runnable() {
				@Override
				public void run() {
					AnimationsUtils.hideNotification(notificationLy);
				}
			});
	}

	@Override
	public void onFail(RobotStatus status) {
		// Mirrors onSuccess: a waiting sync is failed through FILED, and otherwise the
		// notification bar is shown to say no device was found.
		if (!scanVoiceBoxAuto)
			mHandle.sendEmptyMessage(FILED);
		else
			mHandle.post(new Runnable() {
				@Override
				public void run() {
					AnimationsUtils.showNotification(notificationLy, -1, 0,
							true);
				}
			});
	}
}
