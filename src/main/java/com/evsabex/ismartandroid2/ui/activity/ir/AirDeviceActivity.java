/*
 * Drives the air-conditioner IR remote screen on top of IRDeviceBaseActivity. onCreate builds the
 * IR view and a popup for choosing brand selection or manual learning, and onResume adds
 * AirMainFragment once. Each key press goes through irbtnClickListener, which updates the power
 * status and the key tag, checks whether the key has a stored code, shows a sending tip and then
 * hands off to the base class. onSuccess and onFail update that tip and persist the power state in
 * the "CONFIG" SharedPreferences that cloudsStudy opens. Fragment widgets are looked up lazily by
 * init_tipmessage.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.Aircondition;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.CircularTouch;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;

public class AirDeviceActivity extends IRDeviceBaseActivity implements OnClickListener,
		OnCheckedChangeListener {

	private Aircondition air;
	private int devicetype;
	private LinearLayout linNotif;
	private View popLayout;
	private Button popBtn;
	private TextView popLocation;
	private PopupWindow popupWindow;
	private TextView mainTitle;
	private int popupX;
	private TextView brandSelectButton;
	private TextView manualBtn;

	/**
	 * Holds the view id of the power key, taken from the first pressed view tagged 100; it stays
	 * -1 until then.
	 */
	private int airPowerID = -1;
	private int pressTag = -1;
	private TextView airCommandTip;
	private CustomButton powerBtn;
	private CircularTouch circularTouch;
	/**
	 * Set to true when the pressed key has no stored code, or its code type does not match the
	 * first IR box. While true, the sending and result texts are left unchanged.
	 */
	private boolean isNotStudyCmd = false;
	private SharedPreferences sharedPreferences;
	private String spfString;
	private AirMainFragment mMainFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_air);
		this.devicetype = this.deviceModel.getDevicetype();
		linNotif = (LinearLayout) findViewById(R.id.learning_notificationLayout);
		createIRView();
		cloudsStudy();
		// If irdev is not an Aircondition the cast fails, and if it is null, air is null and every
		// key press just toasts.
		this.air = (Aircondition) this.irdev;
	}

	@Override
	protected void onResume() {
		super.onResume();
		init_tabcontent();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 comes back from BrandActivity, started with request 1 in onClick, and
		// switches to re-study mode.
		if (resultCode == 1) {
			setReStudyMode(true);
		}
	}
	private void cloudsStudy() {
		if (sharedPreferences == null) {
			sharedPreferences = this.getSharedPreferences("CONFIG", MODE_PRIVATE);
		}
		popBtn = (Button) findViewById(R.id.popBtn);
		popLocation = (TextView) findViewById(R.id.pop_location);
		popLocation.setOnClickListener(this);
		mainTitle = (TextView) findViewById(R.id.mainTitle);
		// Uses a per-device key (address plus "cloud"), and cloud study defaults to true when
		// nothing is saved.
		spfString = this.deviceModel.getAddr() + "cloud";
		this.cloudsStudy = sharedPreferences.getBoolean(spfString, true);
		final Bitmap mBitmap = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.zq_equipment_bg_1);
		int width = getResources().getDisplayMetrics().widthPixels;
		// The background bitmap is decoded only to measure it and is recycled right away. For
		// example, a 1080-pixel-wide screen and a 300-pixel bitmap give x = 770, which puts the
		// popup's right edge 10 pixels from the screen edge.
		popupX = width - mBitmap.getWidth() - 10;
		mBitmap.recycle();
		popBtn.setOnClickListener(this);
		// The popup and its two option views are built only once, so repeated calls reuse them.
		if (this.popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popLayout = inflater
					.inflate(R.layout.cloud_study_pop_window, null);
			brandSelectButton = (TextView) popLayout
					.findViewById(R.id.radio_brand_select);
			manualBtn = (TextView) popLayout
					.findViewById(R.id.radio_manual);	
			brandSelectButton.setOnClickListener(this);
			manualBtn.setOnClickListener(this);
			this.popupWindow = new PopupWindow(popLayout,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

			this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
			this.popupWindow.setAnimationStyle(R.style.scaleStyle);
			this.popupWindow.setOutsideTouchable(true);
			this.popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					// 弹出框隐藏的时候触发这个方法

				}
			});
		}

	}

	/**
	 * Acts as a toggle: it shows the popup at popupX, level with popLocation's on-screen y, or
	 * dismisses it if it is already showing.
	 */
	private void showPopWindown() {
		if (this.popupWindow != null) {
			if (!this.popupWindow.isShowing()) {
				int[] location = new int[2];
				this.popLocation.getLocationOnScreen(location);
				this.popupWindow.showAtLocation(this.popLocation, Gravity.NO_GRAVITY,
						this.popupX, location[1]);
			} else {
				this.popupWindow.dismiss();
			}
		}
	}

	private void init_tabcontent() {
		// onResume runs many times, so the null check keeps a single fragment. The device listener
		// is attached only when air exists.
		if (mMainFragment == null) {
			transaction = getSupportFragmentManager().beginTransaction();
			mMainFragment = new AirMainFragment();
			mMainFragment.setDeviceAc(this);
			mMainFragment.setControlDevice((Aircondition) this.irdev);
			transaction.add(R.id.container, mMainFragment);
			transaction.commit();
			if (this.air != null) {
				this.irdev.setListener(this);
			}
		}
	}

	@Override
	public void irbtnClickListener(View target) {
		if (this.air == null) {
			SystemUtil
					.toast(this, R.string.you_have_not_add_infrared_devices, Toast.LENGTH_SHORT);
			return;
		}
		// The fragment is only added in onResume, so its tip, power button and dial are looked up
		// on press rather than in onCreate.
		init_tipmessage();// 每次点击的时候检查提示控件是否已获取.
		int tag = Integer.parseInt(target.getTag().toString());
		if (100 == tag)// 电源键
			airPowerID = target.getId();
		// A power press toggles the status. In learning mode, switching on tags the key with the
		// dial temperature and stores it on the device; in normal mode it uses the saved
		// temperature under the fragment's key, defaulting to 23. Switching off retags the key
		// 100. Any other key forces the power on.
		if (airPowerID != -1 && target.getId() == airPowerID) {
			int on_off = air.getAirPowerStatus();// 状态
			if (this.learingModel) {
				if (on_off == 0) {
					this.air.setAirPowerStatus(1);
					tag = this.circularTouch.getTemperature();
					target.setTag(tag);
					air.setAirTemperature(tag);
				}else{
					this.air.setAirPowerStatus(0);
					target.setTag(100);
				}
			} else {
				if (on_off == 0) {
					target.setTag(this.sharedPreferences.getInt(this.mMainFragment.tempNumKey, 23));
					this.air.setAirPowerStatus(1);
				}else{
					target.setTag(100);
					this.air.setAirPowerStatus(0);
				}
			}
		}else{
			this.air.setAirPowerStatus(1);
		}
		setPowerBtnState();
		// The tag is read again because the power branch may have rewritten it. A power-on press
		// therefore sends a temperature key such as 23 instead of 100.
		pressTag = Integer.parseInt(target.getTag().toString());
		checkIsStudyCmd(pressTag);
		if(airCommandTip != null &&(!isNotStudyCmd)){
			airCommandTip.setText(R.string.send_command_status_sending);
			doStartAnimation(R.anim.air_cmd_alpha_in);
		}
		// The base class is called last so the power state and tip are updated before the command
		// is sent.
		super.irbtnClickListener(target);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popBtn:
			showPopWindown();
			break;
		case R.id.pop_location:
			// Leaves manual learning: it restores the popup button, hides the notification bar and
			// resets the title to the device name.
			this.learingModel = false;
			this.popBtn.setVisibility(View.VISIBLE);
			this.popLocation.setVisibility(View.INVISIBLE);
			this.popupWindow.dismiss();
			AnimationsUtils.hideNotification(linNotif);
			this.mainTitle.setText(this.deviceModel.getName());
			break;
		case R.id.radio_brand_select:
			// Brand selection is offered only when the room has an IR remote; the popup is
			// dismissed either way.
			if(isIrmote){
				Intent intent = new Intent(AirDeviceActivity.this,
						BrandActivity.class);
				intent.putExtra("deviceType", devicetype);
				Bundle bundle = getIntent().getExtras();
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}else{
				Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
			}
			this.popupWindow.dismiss();
			break;
		case R.id.radio_manual:
			// Enters manual learning: the popup button is removed and the notification bar is
			// shown.
			this.learingModel = true;
			this.popBtn.setVisibility(View.GONE);
			this.popLocation.setVisibility(View.VISIBLE);
			this.popupWindow.dismiss();
			AnimationsUtils.showNotification(linNotif, -1, 0, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (this.popupWindow != null && this.popupWindow.isShowing()) {
			this.popupWindow.dismiss();
		}
		super.onDestroy();
	}
	@Override
	public void noKeyToast(int tag) {
		// 温度键未学习时提示对应温度
		int temp = (tag - ((coolState) ? 200 : 100));
		if (temp < 29 && temp > 15) {
			Toast.makeText(this.getApplicationContext(), temp + " ℃" + getString(R.string.did_not_learn),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this.getApplicationContext(),
					R.string.current_button_has_no_ircode, Toast.LENGTH_SHORT)
					.show();
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked option is saved, as the cloud-study flag for this device.
		if (isChecked) {
			SharedPreferences.Editor editor = this.sharedPreferences.edit();
			switch (buttonView.getId()) {
			case R.id.radio_brand_select:
				editor.putBoolean(spfString, true);
				this.cloudsStudy = true;
				break;
			case R.id.radio_manual:
				editor.putBoolean(spfString, false);
				this.cloudsStudy = false;
			default:
				break;
			}
			editor.commit();
		}

	}
	public void init_tipmessage(){
		if(mMainFragment != null){
			if(airCommandTip == null){
				airCommandTip = (TextView) mMainFragment.getActivity().findViewById(R.id.airCommandTip);
			}
			if(powerBtn == null){
				powerBtn = (CustomButton) mMainFragment.getActivity().findViewById(R.id.power_on_btn);
			}
			if(circularTouch == null){
				circularTouch = (CircularTouch)mMainFragment.getActivity().findViewById(R.id.circularTouch);
			}
		}
	}
	public void checkIsStudyCmd(int pressTag){
		//判断当前按键是否已经学习
		if(pressTag < 99){
			pressTag = pressTag + ((coolState) ? 200 : 100);
		}
		if(irdev != null){
			int codeType = mKeyManager.checkKeyExist(deviceModel.getId(), pressTag);
			// -1 from checkKeyExist means no stored key. Otherwise the code type must match the
			// type and version of the first IR box, which needs mIRBoxList to be non-empty.
			isNotStudyCmd = (codeType == -1) ? true :false;
			if(!isNotStudyCmd){
				isNotStudyCmd = mKeyManager.checkKeyMatch(mIRBoxList.get(0).getDevicetype(), mIRBoxList.get(0).getVer(), codeType) ? false : true;
			}
		}
	}
	private void doStartAnimation(int animId){
		Animation mAnimation = AnimationUtils.loadAnimation(this, animId);
        LinearInterpolator lir = new LinearInterpolator();
        mAnimation.setInterpolator(lir);
        // fillAfter keeps the tip at the animation's final alpha after the fade finishes.
        mAnimation.setFillAfter(true);
        airCommandTip.startAnimation(mAnimation);
	}
	@Override
	public void onSuccess(Status status) {
		super.onSuccess(status);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(airCommandTip != null){
					// If the tip already shows success, the update and the fade-out are not
					// repeated.
					if(getResources().getString(R.string.send_command_status_success)
							.equals(airCommandTip.getText().toString())){
						return;
					}
					if(airCommandTip != null &&(!isNotStudyCmd)){
						airCommandTip.setText(R.string.send_command_status_success);
					}
					setPowerBtnState();
					// The Handler is created inside the UI-thread runnable, so the fade-out runs
					// on the UI thread one second later.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (mMainFragment != null && airCommandTip != null) {
								doStartAnimation(R.anim.air_cmd_alpha_out);
							}
						}
					}, 1000);
				}
			}
		});
	}
	private void setPowerBtnState(){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Persists 0 or 1 under the device address plus "airPowerOn" and swaps the power button
		// images to match.
		if(this.air.getAirPowerStatus() == 0){
			editor.putInt(this.deviceModel.getAddr() + "airPowerOn", 0);
			if(this.powerBtn !=null){
				this.powerBtn.setImageResource(R.drawable.zq_public_switch_btn_a, R.drawable.zq_public_switch_btn_b);
			} 
		}else{
			editor.putInt(this.deviceModel.getAddr() + "airPowerOn", 1);
			if(this.powerBtn !=null){
				this.powerBtn.setImageResource(R.drawable.zq_public_switch_btn_c, R.drawable.zq_public_switch_btn_d);
			}
		}
		editor.commit();
	}
	@Override
	public void onFail(Status status) {
		super.onFail(status);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(airCommandTip != null &&(!isNotStudyCmd)){
					airCommandTip.setText(R.string.send_command_status_failed);
				}
				// The power state was changed before sending, so it is persisted even when the
				// command fails.
				setPowerBtnState();
			}
		});
	}
}
