/*
 * Runs a remote-control screen for a ceiling lamp. It reads a Device from the launching intent,
 * builds a CellingLampMulti for it through DeviceFactory and the device's gateway, and sends
 * 8-byte frames through mDev.sendData. Every control sends through onTouch. A press starts a
 * repeat thread that waits 800 ms, then posts handler message 1 (onLongPress builds the long-press
 * frame into the field byteArr, which is then sent) and resends that frame every 500 ms while
 * longPressSendFlag stays true. A release under 800 ms instead posts message 2 after 300 ms, which
 * runs sendClick and then sendCMD. The four lamp flags, clickFlag, currentPressView and sendThread
 * are shared between these paths.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.CellingLampMulti;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.tutk.Logger.Glog;

/**
 * 吸顶灯控制
 */
public class CellingLampActivity extends BaseActivity implements View.OnTouchListener,
		View.OnLongClickListener {
	/**
	 * Filled in onCreate from the "deviceinfo" extra; its address goes into every frame and its id
	 * is used to find the gateway.
	 */
	private Device deviceModel;
	iSmartApplication isapp ;

	/**
	 * sendClick flips one of these, setAllButtonOFF forces all four, and onLongPress only reads
	 * them to choose between two command bytes.
	 */
	private boolean buttonOneFlag = true , buttonTwoFlag = true ,
			buttonThreeFlag = true , buttonFourFlag = true;   //ON/OFF切换标志，true为ON，false为OFF

	/**
	 * True from ACTION_DOWN until ACTION_UP, ACTION_CANCEL or onPause; set on the UI thread and polled by the
	 * repeat thread.
	 */
	private boolean longPressSendFlag = false;

	/**
	 * 命令格式
	 * 0x53 0x50 cmd  0x00 0x00 address[0] address[1] SUM
	 * SUM = address[0] + address[1] + 0x53 + 0x50 + cmd + 0x00 + 0x00;
	 */
	private byte[] byteArr = new byte[8];   //定义发送命令数组发送的内容
	// 吸顶灯的Button
	private Button buttonOn, buttonOFF;             // 开关Button
	/**
	 * Each parent's height is the slide target for its child key when the key switches to OFF; see
	 * setViewAnimation.
	 */
	private RelativeLayout buttonOneParent, buttonTwoParent, buttonThreeParent, buttonFourParent;      //上下翻按钮
	private ImageButton up, down, left, right;         // 方向按钮
	private Button buttonOneChild, buttonTwoChild, buttonThreeChild, buttonFourChild;    //控制灯的keyButton
	/**
	 * Built at the end of onCreate; every frame, whether short click, first long-press frame or
	 * repeat, leaves through its sendData.
	 */
	CellingLampMulti mDev;

	/**
	 * Converted to two address bytes by ConvertUtils each time a frame is built.
	 */
	private String address;
	/**
	 * The gap between timePress and timeUp decides whether a release counts as a short click; its
	 * 800 ms threshold equals the repeat thread's first sleep.
	 */
	long timePress = 0L;
	long timeUp = 0L;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_celling_lamp);
		isapp = (iSmartApplication)getApplication();
		// The launching intent must carry a Device under "deviceinfo"; the next lines dereference
		// it without a null check.
		Bundle deviceinfoBundel = this.getIntent().getExtras();
		deviceModel = (Device) deviceinfoBundel.getSerializable("deviceinfo");
		address = deviceModel.getAddr();
		Glog.V("LZP", address);


		TextView title = (TextView)findViewById(R.id.title);
		title.setText(deviceModel.getName());

		// The four arrow buttons only get touch listeners, so they reach sendClick or onLongPress
		// through onTouch and mHandle.
		up = (ImageButton) findViewById(R.id.tv_channel_prev_btn);
		up.setOnTouchListener(this);

		down = (ImageButton) findViewById(R.id.tv_channel_next_btn);
		down.setOnTouchListener(this);

		left = (ImageButton) findViewById(R.id.tv_sound_reduced_btn);
		left.setOnTouchListener(this);

		right = (ImageButton) findViewById(R.id.tv_sound_add_btn);
		right.setOnTouchListener(this);

		//灯按钮
		buttonOneParent = (RelativeLayout) findViewById(R.id.button_one_parent);
		buttonTwoParent = (RelativeLayout) findViewById(R.id.button_two_parent);
		buttonThreeParent = (RelativeLayout) findViewById(R.id.button_three_parent);
		buttonFourParent = (RelativeLayout) findViewById(R.id.button_four_parent);

		buttonOneChild = (Button) findViewById(R.id.button_one_child);
		buttonOneChild.layout(0, 0, buttonOneParent.getWidth(),
				buttonOneParent.getWidth());
		buttonOneChild.setOnTouchListener(this);
		buttonOneChild.setOnLongClickListener(this);

		buttonTwoChild = (Button) findViewById(R.id.button_two_child);
		buttonTwoChild.layout(0, 0, buttonTwoParent.getWidth(),
				buttonTwoParent.getWidth());
		buttonTwoChild.setOnTouchListener(this);
		buttonTwoChild.setOnLongClickListener(this);

		buttonThreeChild = (Button) findViewById(R.id.button_three_child);
		buttonThreeChild.layout(0, 0, buttonThreeParent.getWidth(),
				buttonThreeParent.getWidth());
		buttonThreeChild.setOnTouchListener(this);
		buttonThreeChild.setOnLongClickListener(this);

		buttonFourChild = (Button) findViewById(R.id.button_four_child);
		buttonFourChild.layout(0, 0, buttonFourParent.getWidth(),
				buttonFourParent.getWidth());
		buttonFourChild.setOnTouchListener(this);
		buttonFourChild.setOnLongClickListener(this);

		// ON/OFF
		buttonOn = (Button) findViewById(R.id.button_on);
		buttonOn.setOnTouchListener(this);

		buttonOFF = (Button) findViewById(R.id.button_off);
		buttonOFF.setOnTouchListener(this);

		//注册返回按钮
		ImageButton buttonBack = (ImageButton)findViewById(R.id.backBtn);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//注册ADD/MODIFY按钮
		Button button = (Button)findViewById(R.id.editBtn);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens CellingLampMatchActivity with the same extras, so it receives the same
				// "deviceinfo" Device.
				Intent intent = new Intent(isapp,CellingLampMatchActivity.class);
				Bundle bundle = getIntent().getExtras();
				intent.putExtras(bundle);
				startActivity(intent);				
			}
		});
		
		// If no gateway is found, gws stays null and is passed to buildDevice as is.
		Device gw = RoomManager.getInstance(this).searchGatewayByDeviceId(deviceModel.getId());
		String gws = null;
		if (gw != null){
			gws = gw.getAddr();
		}
		// The cast requires DeviceFactory to return a CellingLampMulti for this device model; any
		// other type throws ClassCastException here.
		mDev = (CellingLampMulti)DeviceFactory.buildDevice(deviceModel, gws);
	}
	
	/**
	 * Called on the UI thread for handler message 1, it writes into the field byteArr that the
	 * repeat thread keeps resending. Each control has its own long-press code, separate from
	 * sendClick's codes. Lamp keys choose their code from the current flag without toggling it.
	 * The default case leaves byteArr[2] as the previous hold left it. The return value is not
	 * used by the handler.
	 */
	public boolean onLongPress(View v) {
		byteArr[0] = 0x53;
		byteArr[1] = 0x50;
		switch (v.getId()) {
		case R.id.button_on:
			byteArr[2] = 0x35;
			changeBackground();
			buttonOn.setTextColor(Color.rgb(255, 0, 0));
			break;
		case R.id.button_off:
			byteArr[2] = 0x39;
			changeBackground();
			buttonOFF.setTextColor(Color.rgb(255, 0, 0));
			break;
		case R.id.tv_sound_reduced_btn:
			byteArr[2] = 0x3e;
			changeBackground();
			left.setImageResource(R.drawable.zq_ceiling_lift_c);
			break;
		case R.id.tv_sound_add_btn:
			byteArr[2] = 0x3f;
			changeBackground();
			right.setImageResource(R.drawable.zq_ceiling_right_c);
			break;
		case R.id.tv_channel_prev_btn:
			byteArr[2] = 0x3c;
			changeBackground();
			up.setImageResource(R.drawable.zq_ceiling_on_c);
			break;
		case R.id.tv_channel_next_btn:
			byteArr[2] = 0x34;
			changeBackground();
			down.setImageResource(R.drawable.zq_ceiling_next_c);
			break;
		case R.id.button_one_child:
			if (buttonOneFlag) {
				byteArr[2] = 0x38;
			} else {
				byteArr[2] = 0x3b;
			}
			changeBackground();
			buttonOneChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		case R.id.button_two_child:
			if (buttonTwoFlag) {
				byteArr[2] = 0x3d;
			} else {
				byteArr[2] = 0x33;
			}
			changeBackground();
			buttonTwoChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		case R.id.button_three_child:
			if (buttonThreeFlag) {
				byteArr[2] = 0x37;
			} else {
				byteArr[2] = 0x3a;
			}
			changeBackground();
			buttonThreeChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		case R.id.button_four_child:
			if (buttonFourFlag) {
				byteArr[2] = 0x32;
			} else {
				byteArr[2] = 0x36;
			}
			changeBackground();
			buttonFourChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		default:
			break;
		}
		byteArr[3] = 0x00;
		byteArr[4] = 0x00;
		// The converted address must have at least two bytes; only indexes 0 and 1 are read.
		byte[]addTemp = ConvertUtils.boxAddrStringToByteArray(address);
		Log.v("LZP","addTemp:"+addTemp[0] +" "+addTemp[1]);
		byteArr[5] = addTemp[0];
		byteArr[6] = addTemp[1];
		// The checksum keeps the low 8 bits of the sum; signed Java bytes give the same low bits
		// as unsigned ones. Example: 0x53 + 0x50 + 0x3c + 0 + 0 + 0x01 + 0x02 = 0xE2.
		byteArr[7] = (byte) (byteArr[0] + byteArr[1] + byteArr[2] + byteArr[3]
				+ byteArr[4] + byteArr[5] + byteArr[6]);
		GLog.v("LZP", "Long Click byteArr:" + byteArr[2]);
		return true;
	}

	/**
	 * 所有button点击事件的处理
	 * 
	 * @param view
	 */
	public void sendClick(View view) {
		// The view's tag must be a numeric string, or parsing throws. This local array shadows the
		// field, and only its command byte is used. When the tag matches no case, or clickFlag is
		// false for 100/101, the byte stays 0 and sendCMD still sends it.
		int tag = Integer.valueOf(view.getTag().toString());
		byte[] byteArr = new byte[8];
		byteArr[0] = 0x53;
		byteArr[1] = 0x50;
		switch (tag) {

		case 100:// 灯光ON
			
			if(clickFlag) //防止在点击或者持续发送ON和OFF后，过快点击ON和OFF导致界面没有更新
			{
				byteArr[2] = 0x25;
				changeBackground();
				buttonOn.setTextColor(Color.rgb(255, 0, 0));
				buttonOFF.setTextColor(Color.rgb(102, 102, 102));
				// Turning the light ON slides every lamp key back to its ON position; OFF below
				// does the reverse.
				setAllButtonOFF(false);
			}
			break;
		case 101:// 灯光OFF
			if(clickFlag)
			{
				byteArr[2] = 0x29;
				changeBackground();
				buttonOFF.setTextColor(Color.rgb(255, 0, 0));
				buttonOn.setTextColor(Color.rgb(102, 102, 102));
				setAllButtonOFF(true);
			}
			
			break;
		case 107: // 灯1
			GLog.v("LZP", "dddddd");
			// The code sent depends on the flag before it flips: a key showing ON sends its OFF
			// code and slides down.
			if (buttonOneFlag) {
				Glog.V("LZP", "buttonOneFlag:" + buttonOneFlag);
				byteArr[2] = 0x2b;
				buttonOneChild.setText("OFF");
				buttonOneFlag = false;
				// The end is the parent's height, so the key moves down by parentHeight -
				// keyHeight. For example, a 200 px parent and an 80 px key give 120 px, and the
				// key is finally laid out at 120..200.
				setViewAnimation(0, buttonOneParent.getHeight(), buttonOneChild, 0);
			} else {
				Glog.V("LZP", "buttonOneFlag:" + buttonOneFlag);
				byteArr[2] = 0x28;
				buttonOneChild.setText("ON");
				buttonOneFlag = true;
				setViewAnimation(0, 0, buttonOneChild, 0);
			}
			changeBackground();
			buttonOneChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		case 109:// 灯2
			if (buttonTwoFlag) {
				byteArr[2] = 0x23;
				buttonTwoChild.setText("OFF");
				buttonTwoFlag = false;
				setViewAnimation(0, buttonTwoParent.getHeight(), buttonTwoChild,
						0);
			} else {
				byteArr[2] = 0x2d;
				buttonTwoChild.setText("ON");
				buttonTwoFlag = true;
				setViewAnimation(0, 0, buttonTwoChild, 0);
			}
			changeBackground();
			buttonTwoChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		case 111:// 灯3
			if (buttonThreeFlag) {
				byteArr[2] = 0x2a;
				buttonThreeChild.setText("OFF");
				buttonThreeFlag = false;
				setViewAnimation(0, buttonThreeParent.getHeight(), buttonThreeChild,
						0);
			} else {
				byteArr[2] = 0x27;
				buttonThreeChild.setText("ON");
				buttonThreeFlag = true;
				setViewAnimation(0, 0, buttonThreeChild, 0);
			}
			changeBackground();
			buttonThreeChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		case 113:// 灯4
			if (buttonFourFlag) {
				byteArr[2] = 0x26;
				buttonFourFlag = false;
				buttonFourChild.setText("OFF");
				setViewAnimation(0, buttonFourParent.getHeight(), buttonFourChild,
						0);
			} else {
				byteArr[2] = 0x22;
				buttonFourChild.setText("ON");
				buttonFourFlag = true;
				setViewAnimation(0, 0, buttonFourChild, 0);
			}
			changeBackground();
			buttonFourChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		case 105: // 右
			byteArr[2] = 0x2f;
			changeBackground();
			right.setImageResource(R.drawable.zq_ceiling_right_c);
			break;
		case 102:// 上
			byteArr[2] = 0x2c;
			changeBackground();
			up.setImageResource(R.drawable.zq_ceiling_on_c);
			break;
		case 106:// 下
			byteArr[2] = 0x24;
			changeBackground();
			down.setImageResource(R.drawable.zq_ceiling_next_c);
			break;
		case 103:// 左
			byteArr[2] = 0x2e;
			changeBackground();
			left.setImageResource(R.drawable.zq_ceiling_lift_c);
			break;

		default:
			break;
		}
		// Only the command byte is passed; sendCMD rebuilds the address bytes and the checksum.
		sendCMD(byteArr[2]);
	}

	public void irbtnClickListener(View target) {
	}

	/**
	 * 发送命令
	 * 
	 * @param cmd
	 */
	private void sendCMD(byte cmd) {
		// A local frame, so a short click never overwrites the field byteArr that a running repeat
		// loop resends.
		byte[] byteArr = new byte[8];
		byteArr[0] = 0x53;
		byteArr[1] = 0x50;
		byteArr[2] = cmd;
		byteArr[3] = 0x00;
		byteArr[4] = 0x00;
		byte[]addTemp = ConvertUtils.boxAddrStringToByteArray(address);
		Log.v("LZP","addTemp:"+addTemp[0] +" "+addTemp[1]);
		byteArr[5] = addTemp[0];
		byteArr[6] = addTemp[1];
		byteArr[7] = (byte) (byteArr[0] + byteArr[1] + byteArr[2] + byteArr[3]
				+ byteArr[4] + byteArr[5] + byteArr[6]);
		
		GLog.v("LZP", "Short Click byteArr:" + byteArr[2]);
        // Runs on the UI thread, because sendClick is reached only through handler message 2.
        mDev.sendData(byteArr);
	}

	/**
	 * 将所有灯按钮设置为OFF（true）或ON（false）
	 * 
	 * @param value
	 *            true == OFF
	 */
	private void setAllButtonOFF(boolean value) {
		// Only keys not already in the target state are changed, so keys already there do not
		// replay their animation.
		if (value) {
			if (buttonOneFlag) {
				buttonOneFlag = false;
				buttonOneChild.setText("OFF");
				setViewAnimation(0, buttonOneParent.getHeight(),
						buttonOneChild, 0);
			}

			if (buttonTwoFlag) {
				buttonTwoFlag = false;
				buttonTwoChild.setText("OFF");
				setViewAnimation(0, buttonTwoParent.getHeight(),
						buttonTwoChild, 0);
			}
			if (buttonThreeFlag) {
				buttonThreeFlag = false;
				buttonThreeChild.setText("OFF");
				setViewAnimation(0, buttonThreeParent.getHeight(),
						buttonThreeChild, 0);
			}
			if (buttonFourFlag) {
				buttonFourFlag = false;
				buttonFourChild.setText("OFF");
				setViewAnimation(0, buttonFourParent.getHeight(),
						buttonFourChild, 0);
			}
		} else {
			if (!buttonOneFlag) {
				buttonOneFlag = true;
				buttonOneChild.setText("ON");
				setViewAnimation(0, 0, buttonOneChild, 0);
			}
			if (!buttonTwoFlag) {
				buttonTwoFlag = true;
				buttonTwoChild.setText("ON");
				setViewAnimation(0, 0, buttonTwoChild, 0);
			}
			if (!buttonThreeFlag) {
				buttonThreeFlag = true;
				buttonThreeChild.setText("ON");
				setViewAnimation(0, 0, buttonThreeChild, 0);
			}
			if (!buttonFourFlag) {
				buttonFourFlag = true;
				buttonFourChild.setText("ON");
				setViewAnimation(0, 0, buttonFourChild, 0);
			}

		}
	}

	/*
	 * 灯按键动画效果
	 */
	private void setViewAnimation(final int start, final int end,
			final View view, final int visiable) {
		// Cancels any translation still running on this key before a new one starts from its
		// current layout.
		view.clearAnimation();
		Glog.V("Animation", "end-view.getHeight():" + (end-view.getHeight()));
		// The y movement is end minus the view's height. For end 0 and an 80 px key, that is -80
		// px from the key's current layout position.
		TranslateAnimation animation = new TranslateAnimation(0, 0, start, end -view.getHeight());
		animation.setDuration(700);
		// Fill-after holds the translated image until onAnimationEnd moves the real layout and
		// clears it.
		animation.setFillAfter(true);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Clearing clickFlag makes sendClick ignore ON/OFF taps while any key animates.
				// Disabling the key blocks repeated taps on it.
				clickFlag = false;
				view.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int dy = end - start;
				int top = view.getTop();

				final int width = view.getWidth();
				final int height = view.getHeight();
				// End 0 pins the key to the top of its parent. Otherwise, its bottom edge is
				// placed at end, the parent's height.
				if (end == 0) {
					view.layout(0, 0, width, height);
				} else {
					view.layout(0, end - height, width, end);
				}
				// Cleared after the layout call, so the held translation is not added on top of
				// the new position.
				view.clearAnimation();
				if (end > 0) {
				}
				clickFlag = true;
				view.setEnabled(true);
				
			}
		});
		view.startAnimation(animation);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			timePress = System.currentTimeMillis();
			longPressSendFlag = true;
			// The repeat thread reads this view later, through the handler.
			currentPressView = v;
			// Each press replaces sendThread. An older repeat thread sees that it is no longer
			// current and leaves its loop.
			sendThread = new Thread(send);
			sendThread.start();
			// Returning true on ACTION_DOWN makes the view deliver the following ACTION_UP or
			// ACTION_CANCEL to this listener.
			flag = true;
			break;
		case MotionEvent.ACTION_UP:
			timeUp = System.currentTimeMillis();
			Glog.V("LZP", "timeUp :" + (timeUp - timePress)+"timePress:"+timePress);
			// A 500 ms press counts as a short click. A 1000 ms press sends no short click,
			// because the repeat thread has already sent long-press frames.
			if((timeUp - timePress) < 800)
			{
				// The short click is sent 300 ms later from a worker thread, through handler
				// message 2, which carries the pressed view.
				final View clicked = v;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(300);
							GLog.v("LZP", "run");
							mHandle.obtainMessage(2, clicked).sendToTarget();
						} catch (Exception e) {
						}
					}
				}).start();
			}
			// The repeat loop sees this after its current sleep and sends nothing more.
			longPressSendFlag = false;
			flag = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture only stops repeating; no short click is scheduled.
			longPressSendFlag = false;
			break;
		}
		
		return flag;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops a running repeat loop when the activity leaves the foreground, even if no
		// ACTION_UP arrives.
		longPressSendFlag = false;
	}
	/**
	 * 长按后延迟800毫秒进行连续发送
	 */
	Runnable send = new Runnable() {
		@Override
		public void run() {
			// Makes sure the long-press frame is built only once per hold; each hold's thread
			// keeps its own copy.
			boolean loadData = false;
			GLog.v("LZP", "Start!");
			try {
				// For a 2000 ms hold, message 1 fires at about 800 ms and repeats at about 1300
				// and 1800 ms. At about 2300 ms the flag is false, so three frames go out in all.
				Thread.sleep(800);
				while (longPressSendFlag && Thread.currentThread() == sendThread) {
					GLog.v("LZP", "Start Sending!");
					if (!loadData) {
						GLog.v("LZP", "Loading data!");
						loadData = true;
						mHandle.sendEmptyMessage(1);
					} else {
						// Resends the field byteArr, which onLongPress filled on the UI thread for
						// message 1, where the first frame is sent; it is not rebuilt between repeats.
						mDev.sendData(byteArr);
					}
					Thread.sleep(500);
				}
			} catch (Exception e) {
				
			}
			loadData = false;
			GLog.v("LZP", "Finish!");
		}
	};
	
	/**
	 * Runs on the thread that created the activity, so onLongPress and sendClick can update views.
	 * Message 1 builds and sends the first long-press frame and message 2 sends a short click for
	 * the view it carries.
	 */
	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GLog.v("LZP", "mHandle loading Data");
			switch (msg.what) {
			case 1:
				// currentPressView is the view from the latest ACTION_DOWN. The frame built here
				// stays in the field byteArr for the repeats that follow.
				onLongPress(currentPressView);
				mDev.sendData(byteArr);
				break;
			case 2:
				// msg.obj is the view that onTouch's short-click thread attached.
				sendClick((View) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	private View currentPressView;
	/**
	 * Volatile so that each repeat thread's identity check sees the thread started by the latest
	 * press.
	 */
	private volatile Thread sendThread;
	/**
	 * Shared by all key animations: any animation start clears it, and any animation end sets it
	 * again.
	 */
	private boolean clickFlag = true;
	
	@Override
	public boolean onLongClick(View vSr) {
		// Returning false leaves long clicks unconsumed. Long-press sending comes from the repeat
		// thread, not from this listener.
		return false;
	}
	
	/**
	 * Resets every control to grey text or its default image. Callers then highlight one control
	 * in red, so only the latest one looks active.
	 */
	private void changeBackground()	{
		buttonOn.setTextColor(Color.rgb(102, 102, 102));
		buttonOFF.setTextColor(Color.rgb(102, 102, 102));
		up.setImageResource(R.drawable.celllamp_up_control);
		down.setImageResource(R.drawable.celllamp_down_control);
		left.setImageResource(R.drawable.celllamp_left_control);
		right.setImageResource(R.drawable.celllamp_right_control);
		buttonOneChild.setTextColor(Color.rgb(102, 102, 102));
		buttonTwoChild.setTextColor(Color.rgb(102, 102, 102));
		buttonThreeChild.setTextColor(Color.rgb(102, 102, 102));
		buttonFourChild.setTextColor(Color.rgb(102, 102, 102));
	}
}
