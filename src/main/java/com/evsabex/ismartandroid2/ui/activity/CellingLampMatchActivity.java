/*
 * Lets the user match or unmatch each of four circuits of a multi-circuit ceiling lamp by sending
 * 8-byte packets through the device object built in onCreate from the intent's device and gateway
 * extras. Each click fills the shared byteArr with a header, a per-circuit command byte, the lamp
 * address and a checksum. It then copies the array to sendPacket and starts a new runSend thread.
 * That thread resends the copy every second, once per round for a match and five times for a
 * dismatch, while flag stays true and it is still the latest thread.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.CellingLampMulti;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.tutk.Logger.Glog;

public class CellingLampMatchActivity extends BaseActivity implements
		View.OnClickListener {

	private FrameLayout celling_lamp_match_framelayout;

	private Button buttonOneDisMatch;
	private Button buttonOneMatch;

	private Button buttonSecondDisMatch;
	private Button buttonSecondMatch;

	private Button buttonThirdDisMatch;
	private Button buttonThirdMatch;

	private Button buttonFourDismatch;
	private Button buttonFourMatch;

	/**
	 * Overlay inflated from the part layout. It is shown while a packet is being resent and hidden
	 * by its own back button.
	 */
	private View view;

	private Device deviceModel;
	private String gwMac;

	private TextView textView;

	private String address;

	iSmartApplication isapp;

	CellingLampMulti mDev;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_celling_lamp_match);
		isapp = (iSmartApplication) getApplication();

		Bundle bundle = getIntent().getExtras();
		// Neither extra is checked for null, so the intent must carry a Bundle holding a Device
		// under deviceinfo and a gateway string.
		deviceModel = (Device) bundle.getSerializable("deviceinfo");
		gwMac = bundle.getString("gateway");
		Glog.V("LZP", "devicesInfo:" + deviceModel.toString());
		address = deviceModel.getAddr();

		/*
		 * 功能       发送的包
		 * 1回路匹配	SP 28
		 * 2回路匹配   	SP 2D
		 * 3回路匹配    SP 27
		 * 4回路匹配    SP 22
		 */

		celling_lamp_match_framelayout = (FrameLayout) findViewById(R.id.celling_lamp_match_framelayout);

		view = LayoutInflater.from(this).inflate(
				R.layout.celling_lamp_framelayout_part, null, false);
		Button back = (Button) view.findViewById(R.id.back);
		back.setOnClickListener(this);
		view.setVisibility(View.GONE);
		celling_lamp_match_framelayout.addView(view);

		buttonOneMatch = (Button) findViewById(R.id.firtst_button);
		buttonOneDisMatch = (Button) findViewById(R.id.dismatch_firtst_button);

		buttonSecondMatch = (Button) findViewById(R.id.second_button);
		buttonSecondDisMatch = (Button) findViewById(R.id.dismatch_second_button);

		buttonThirdMatch = (Button) findViewById(R.id.third_button);
		buttonThirdDisMatch = (Button) findViewById(R.id.dismatch_third_button);

		buttonFourMatch = (Button) findViewById(R.id.four_button);
		buttonFourDismatch = (Button) findViewById(R.id.dismatch_four_button);

		buttonOneMatch.setOnClickListener(this);
		buttonOneDisMatch.setOnClickListener(this);

		buttonSecondMatch.setOnClickListener(this);
		buttonSecondDisMatch.setOnClickListener(this);

		buttonThirdMatch.setOnClickListener(this);
		buttonThirdDisMatch.setOnClickListener(this);

		buttonFourMatch.setOnClickListener(this);
		buttonFourDismatch.setOnClickListener(this);

		ImageButton imageButton = (ImageButton) findViewById(R.id.backBtn);
		imageButton.setOnClickListener(this);

		// The cast needs the factory to return a CellingLampMulti for this model, since runSend
		// sends through it and onPause calls stopStatus on it.
		mDev = (CellingLampMulti) DeviceFactory.buildDevice(deviceModel, gwMac);
	}

	@Override
	public void onPause() {
		super.onPause();
		mDev.stopStatus();
	}

	@Override
	public void onDestroy() {
		// Clearing flag lets a running send thread leave its loop after its current sleep.
		flag = false;
		super.onDestroy();
	}

	/**
	 * Sends per resend round: 1 for match buttons, 5 for dismatch buttons, 0 when stopping.
	 */
	int times;

	@Override
	public void onClick(View v) {
		flag = true;
		// Bytes 0 and 1 are the ASCII header SP from the table above, and byte 2 picks the
		// circuit.
		byteArr[0] = 0x53;
		byteArr[1] = 0x50;
		switch (v.getId()) {
		case R.id.backBtn:
			flag = false;
			times = 0;
			finish();
			break;
		case R.id.firtst_button:
			view.setVisibility(View.VISIBLE);
			times = 1;
			byteArr[2] = 0x28;
			break;
		case R.id.dismatch_firtst_button:
			view.setVisibility(View.VISIBLE);
			times = 5;
			byteArr[2] = 0x28;
			break;
		case R.id.second_button:
			view.setVisibility(View.VISIBLE);
			times = 1;
			byteArr[2] = 0x2d;

			break;
		case R.id.dismatch_second_button:
			view.setVisibility(View.VISIBLE);
			times = 5;
			byteArr[2] = 0x2d;

			break;
		case R.id.third_button:
			view.setVisibility(View.VISIBLE);
			times = 1;
			byteArr[2] = 0x27;
			break;
		case R.id.dismatch_third_button:
			view.setVisibility(View.VISIBLE);
			times = 5;
			byteArr[2] = 0x27;
			break;
		case R.id.four_button:
			view.setVisibility(View.VISIBLE);
			times = 1;
			byteArr[2] = 0x22;
			break;
		case R.id.dismatch_four_button:
			view.setVisibility(View.VISIBLE);
			times = 5;
			byteArr[2] = 0x22;
			break;
		// Returns before a packet is built, so no new thread starts, and the running one sees flag
		// false and stops.
		case R.id.back:
			times = 0;
			flag = false;
			view.setVisibility(View.GONE);
			return;
		default:
			flag = false;
			times = 0;
			break;
		}
		// Example: circuit 1 with address bytes 0x01 and 0x02 gives 0x53+0x50+0x28+0x01+0x02 =
		// 0xCE, stored as byte -50.
		byteArr[3] = 0;
		byteArr[4] = 0;
		// Only the first two bytes of the converted address are used, so the result must hold at
		// least two.
		byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);
		Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
		byteArr[5] = addTemp[0];
		byteArr[6] = addTemp[1];
		// checksum: low byte of the sum of the first seven bytes
		byteArr[7] = (byte) (byteArr[0] + byteArr[1] + byteArr[2] + byteArr[3]
				+ byteArr[4] + byteArr[5] + byteArr[6]);
		GLog.v("LZP", "Short Click byteArr:" + byteArr[2]);
		
		// The thread keeps resending the packet every second until flag is cleared by back or
		// backBtn, or a newer send thread replaces it.
		sendPacket = byteArr.clone();
		// Cloning gives the thread its own copy, so a later click that rewrites byteArr cannot
		// change a packet while it is being sent.
		sendThread = new Thread(runSend);
		sendThread.start();

	}

	byte[] byteArr = new byte[8];
	/**
	 * These fields are written on the UI thread and read by the send thread, so volatile makes
	 * each change visible there.
	 */
	private volatile boolean flag = false;
	private volatile byte[] sendPacket;
	private volatile Thread sendThread;

	Runnable runSend = new Runnable() {

		@Override
		public void run() {
			Glog.V("LZP", "Start Send");
			// A thread started while flag is false, as after backBtn or an unhandled view, exits
			// without sending.
			while (flag) {
				try {
					Thread.sleep(1000);
					// Because it sleeps first, the first send comes one second after the click.
					// The checks after waking stop this thread if back was pressed or a newer
					// click replaced sendThread.
					if (!flag || Thread.currentThread() != sendThread) {
						break;
					}
					byte[] packet = sendPacket;
					for (int i = 0; i < times; i++) {
						Glog.V("LZP", "i:" + i + " byteArr:" + packet[2]);
						mDev.sendData(packet);
					}

				} catch (Exception e) {
				}

			}
			Glog.V("LZP", "Stop Send");
		}
	};

}
