/*
 * Runs the pairing step for a touch switch. It rebuilds a Device model from the barcode's "tp" and
 * "ad" values, reads the key targets forwarded by the configuration screen, and builds a
 * TouchSwitch driver through the current room's gateway. Matching is started in onResume with the
 * stored login name and stopped in onPause, and the activity itself receives the result. Once
 * onSuccess reports success, mIsComplete keeps later resumes from starting a new match, and a
 * button leads to MainActivity.
 */
package com.evsabex.ismartandroid2.ui.activity.touchswitch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.TouchSwitch;
import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.response.TouchSwitchStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.tutk.Logger.Glog;

import java.util.Map;

public class TouchSwitchMatchingActivity extends BaseActivity implements DeviceListener<TouchSwitchStatus>{
	

	private Device deviceModel = new Device();
	private TouchSwitch mDevice;

	private TextView mStatus;

	/**
	 * Set by onSuccess and checked in onResume, so returning to the screen after a successful
	 * match does not start matching again.
	 */
	private boolean mIsComplete;
	
	/**
	 * Filled from the extras target0 to target(size-1); keys with no extra become null slots, and
	 * the whole six-slot array is handed to match.
	 */
	private BaseModel targets[] = new BaseModel[6];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_set_touch_switch);
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		String barcode = bundle.getString("code");
		
		GLog.i("", barcode);
		
		@SuppressWarnings("unchecked")
		Map<String, String> barcodeContent = (Map<String, String>) JSON.parse(barcode);
		
		String devicetype = barcodeContent.get("tp");
		
	    String moteaddr = barcodeContent.get("ad");
	    ((TextView) findViewById(R.id.title)).setText(R.string.test_ircode_match);
		findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
		
		// The device type code is derived from the "tp" string. Version 16 and the current room
		// are fixed for the built model.
		deviceModel.setDevicetype(DeviceType.getDeviceType(devicetype));
		deviceModel.setAddr(moteaddr);
		deviceModel.setVer(16);
		deviceModel.setRctype(devicetype);
		
		deviceModel.setRoomId(iSmartApplication.getApp().getCurrentRoom().getId());
		
		int size = bundle.getInt("size");
		
		for (int i = 0; i < size; i++) {
			
			targets[i] = (BaseModel) bundle.getSerializable("target" + i);
			
		}
		
		final ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		mStatus = (TextView) findViewById(R.id.bottom);
		GatewayInfo gi = iSmartApplication.getApp().getCurrentRoom().getGateway(this);

		// Without a gateway there is nothing to match through, so the screen closes with a hint.
		// mDevice is only built in the else branch.
		if (gi == null) {
			SystemUtil.toast(this, R.string.add_gateway_first, Toast.LENGTH_LONG);
			finish();
		} else {
			final String gw = gi.getDeviceInfo().getAddr();
			// The factory result is cast to TouchSwitch, so the barcode type must map to a touch
			// switch device.
			mDevice = (TouchSwitch) DeviceFactory.buildDevice(deviceModel, gw);
			mDevice.setListener(this);
		}
	}

	/**
	 * Runs on every focus change, whether focus is gained or lost. It measures the switch image,
	 * which needs a finished layout, and replays the hand animation. endPosition is the switch's
	 * top in the window plus a third of its height; for example, a top of 400 and a height of 300
	 * give 500.
	 */
	@Override  
    public void onWindowFocusChanged(boolean hasFocus) {  
        super.onWindowFocusChanged(hasFocus);  
        ImageView imgSwitch = (ImageView) findViewById(R.id.img_switch);  
        int []arr=new int[2];  
        imgSwitch.getLocationInWindow(arr);
        int endPosition=arr[1]+imgSwitch.getHeight()/3;  
        ImageView imageHand = (ImageView) findViewById(R.id.img_hand);  
        setViewAnimation(500, endPosition, imageHand,0);  
    } 
	
	@Override
	protected void onPause() {
		super.onPause();
		
		mDevice.stopMatch();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// match needs the login name from the CONFIG preferences; when none is stored, only a
		// failure toast is shown.
		SharedPreferences spLogin = this.getSharedPreferences("CONFIG", MODE_PRIVATE);
		String name = spLogin.getString("login_name", "");

		if (name.equals("")) {
			Toast.makeText(this, R.string.login_fail, Toast.LENGTH_SHORT).show();
		} else {

			if (!mIsComplete) {
				mDevice.match(name, targets);
			}
		}
	}

	/**
	 * Opens MainActivity without finishing this screen.
	 */
	public void complete(View view) {
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
	}

	
	/**
	 * Slides the view from start pixels below its laid-out position back up to it over 1500 ms.
	 */
	private void setViewAnimation(final int start,final int end,final View view,int visiable){  
        Glog.V("LZP", "end-view.getHeight():"+(end-view.getHeight()));
        TranslateAnimation animation = new TranslateAnimation(0, 0, start, 0);   
        animation.setDuration(1500); 
        animation.setFillAfter(true); //动画执行完后是否停留在执行完的状态  
        animation.setAnimationListener(new Animation.AnimationListener() {  
            public void onAnimationStart(Animation animation) {} 
            public void onAnimationRepeat(Animation animation) {}  
            public void onAnimationEnd(Animation animation) { 
                int right = end-start;
                int top = view.getTop();
                int left = view.getWidth();
                int bottom = view.getHeight();
                view.clearAnimation(); //清除动画  
                if (end>0) { 
                }  
            }  
        });  
        view.startAnimation(animation);  
    }  

	@Override
	public void onSuccess(final TouchSwitchStatus obj) {
		
		// View changes are posted with runOnUiThread so they run on the main thread, whichever
		// thread delivers the callback.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				Button btn = (Button) findViewById(R.id.complete_btn);
				btn.setVisibility(View.VISIBLE);
			    Animation anim = AnimationUtils.loadAnimation(TouchSwitchMatchingActivity.this,
						R.anim.alpha_in);
			    btn.setAnimation(anim);
				mStatus.setText(getResources().getString(R.string.zq_set_touch_switch_finish));
			}
		});
		
		// Set right after the UI update is posted, so a following onResume skips match.
		mIsComplete = true;

		GLog.i("", "match success");
	}
	@Override
	public void onFail(TouchSwitchStatus obj) {
		
	}
}
