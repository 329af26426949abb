/*
 * Shows and edits five supervision thresholds of a power device (over and under voltage, over and
 * under load, and load loss), each as a displayed value with an on/off switch. onCreate builds the
 * device from the intent's "deviceinfo" and "gateway" extras and registers this activity as its
 * listener. Queries run between onResume and onPause. Each successful status that carries overload
 * data replaces overloadData and redraws the rows. A row's editor result or a switch toggle goes
 * to the device through sendValue, using type codes 1 to 5.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.PowerControlCaculator;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorGroupStatus;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorOverloadStatus;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.Switch;

public class PowerElecSupeviseActivity extends BaseActivity implements
		View.OnClickListener, Switch.OnCheckedChangeListener, DeviceListener<PowerControlCaculatorGroupStatus>  {

	private LinearLayout notificationLy;
	/**
	 * Keeps onFail from showing the notification again during a run of failures; onSuccess clears
	 * it.
	 */
	private boolean isShowNotification = false;
	private Device deviceModel;
	private PowerControlCaculator device;
	private ImageView loadingImg;
	/**
	 * Latest overload status from the device, null until a status carrying it arrives; sendValue
	 * does nothing while it is null, and onClick passes it to the editor.
	 */
	private PowerControlCaculatorOverloadStatus overloadData;
	private RelativeLayout pressOver,pressLess,overloadOver,overloadLess,useless;
	private Switch pressOverSwitch,pressLessSwitch,overloadOverSwitch,overloadLessSwitch,uselessSwitch;
	private TextView pressOverText,pressLessText,overloadOverText,overloadLessText,uselessText;
	private LinearLayout mainContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_control_elec_supevise);
		deviceModel = (Device) getIntent().getExtras().getSerializable(
				"deviceinfo");
		device = (PowerControlCaculator) DeviceFactory.buildDevice(deviceModel,
				this.getIntent().getExtras().getString("gateway"));
		// The listener is set here, before onResume starts queries, so that every result reaches
		// onSuccess or onFail.
		device.setListener(this);
		loadingImg = (ImageView) findViewById(R.id.progress_loading);
		final Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading);
		final LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		loadingImg.setAnimation(operatingAnim);
		mainContent = (LinearLayout) findViewById(R.id.mainContent);
		// The settings stay hidden until the first status that carries overload data.
		mainContent.setVisibility(View.INVISIBLE);
		TextView title_name = (TextView) findViewById(R.id.title);
		title_name.setText(R.string.setting_supervise);
		notificationLy = (LinearLayout) this.findViewById(R.id.notificationLayout);
		final ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		final Button editBtn = (Button) findViewById(R.id.editBtn);
		editBtn.setVisibility(View.INVISIBLE);
		
		pressOver = (RelativeLayout) findViewById(R.id.press_over);
		pressOver.setOnClickListener(this);
		pressLess = (RelativeLayout) findViewById(R.id.press_less);
		pressLess.setOnClickListener(this);
		overloadOver = (RelativeLayout) findViewById(R.id.overload_more);
		overloadOver.setOnClickListener(this);
		overloadLess = (RelativeLayout) findViewById(R.id.overload_less);
		overloadLess.setOnClickListener(this);
		useless = (RelativeLayout) findViewById(R.id.useless);
		useless.setOnClickListener(this);
		pressOverSwitch = (Switch) findViewById(R.id.vibratorBtnpress_over);
		pressOverSwitch.setOnCheckedChangeListener(this);
		pressLessSwitch = (Switch) findViewById(R.id.vibratorBtnpress_less);
		pressLessSwitch.setOnCheckedChangeListener(this);
		overloadOverSwitch = (Switch) findViewById(R.id.vibratorBtnoverload_more);
		overloadOverSwitch.setOnCheckedChangeListener(this);
		overloadLessSwitch = (Switch) findViewById(R.id.vibratorBtnoverload_less);
		overloadLessSwitch.setOnCheckedChangeListener(this);
		uselessSwitch = (Switch) findViewById(R.id.vibratorBtnuseless);
		uselessSwitch.setOnCheckedChangeListener(this);

		
		pressOverText = (TextView) findViewById(R.id.text_number_press_over);
		pressLessText = (TextView) findViewById(R.id.text_number_one_press_less);
		overloadOverText = (TextView) findViewById(R.id.text_number_two_overload_more);
		overloadLessText = (TextView) findViewById(R.id.text_number_three_overload_less);
		uselessText = (TextView) findViewById(R.id.text_number_four_useless);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Querying restarts on each resume and is stopped in onPause, so the device is only
		// queried while this screen is in front.
		device.startQuery(2);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (device != null) {
			device.stopQuery();
		}
	}
	/**
	 * Each getter's value is assignable to a long, so dividing by 1000 is integer division and
	 * truncates: a raw 230500 shows as "230V".
	 */
	private void reloadData(PowerControlCaculatorOverloadStatus overloadData) {
		pressOverText.setText((overloadData.getOverVolVal()/1000)+"V");
		pressLessText.setText((overloadData.getUnderVolVal()/1000)+"V");
		overloadOverText.setText((overloadData.getOverLoadVal()/1000)+"W");
		overloadLessText.setText((overloadData.getUnderLoadVal()/1000)+"W");
		uselessText.setText((overloadData.getLoadLoseVal()/1000)+"W");
		// A switch shows on only when both low bits are set (0x03); 0x01 or 0x02 shows off. This
		// matches the 0x03/0x02 flags that sendValue writes.
		if((overloadData.getOverVolSet()&0x03)==0x03)
		{
			pressOverSwitch.setChecked(true);
		}else{
			pressOverSwitch.setChecked(false);
		}
		if((overloadData.getUnderVolSet()&0x03)==0x03)
		{
			pressLessSwitch.setChecked(true);
		}else{
			pressLessSwitch.setChecked(false);
		}
		if((overloadData.getOverLoadSet()&0x03)==0x03)
		{
			overloadOverSwitch.setChecked(true);
		}else{
			overloadOverSwitch.setChecked(false);
		}
		if((overloadData.getUnderLoadSet()&0x03)==0x03)
		{
			overloadLessSwitch.setChecked(true);
		}else{
			overloadLessSwitch.setChecked(false);
		}
		if((overloadData.getLoadLoseSet()&0x03)==0x03)
		{
			uselessSwitch.setChecked(true);
		}else{
			uselessSwitch.setChecked(false);
		}
	}
	@Override
	public void onClick(View v) {
		// The intent is built before the switch for every click, including back, and carries the
		// current overloadData, which may still be null.
		Intent inten = new Intent(this,PowerControlParamsSetingActivity.class);
		inten.putExtra("value", overloadData);
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.press_over:
			inten.putExtra("temp", "max");
			inten.putExtra("type", 1);
			// The request code equals the type code, so onActivityResult can pass requestCode
			// straight to sendValue as the threshold type.
			startActivityForResult(inten, 1);
			break;
		case R.id.press_less:
			inten.putExtra("temp", "min");
			inten.putExtra("type", 2);
			startActivityForResult(inten, 2);
			break;
		case R.id.overload_more:
			inten.putExtra("temp", "max");
			inten.putExtra("type", 3);
			startActivityForResult(inten, 3);
			break;
		case R.id.overload_less:
			inten.putExtra("temp", "min");
			inten.putExtra("type", 4);
			startActivityForResult(inten, 4);
			break;
			
		case R.id.useless:
			inten.putExtra("temp", "min");
			inten.putExtra("type", 5);
			startActivityForResult(inten, 5);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resuletCode, Intent intent) {
		super.onActivityResult(requestCode, resuletCode, intent);
		if(resuletCode==Activity.RESULT_OK)
		{
			// A missing extra gives 0. The new value is always sent with the enabled flag, so
			// editing a threshold also switches it on.
			long value = intent.getLongExtra("value", 0);
			sendValue(requestCode,value,true);
		}
	}
	private void sendValue(int type,long value,boolean ischeck)
	{
		// Ignores edits and toggles made before the first overload status arrives, or when there
		// is no device.
		if(overloadData==null||device==null)
		{
			return;
		}
		// 0x03 means enabled and 0x02 means disabled. For example, switching a row off sends 0x02
		// together with that row's current stored value.
		byte type_b=(byte) (ischeck?0x03 : 0x02);
		// Codes 1 to 5 match the rows in onClick and onCheckedChanged; any other code, including
		// the 0 left by an unknown switch, sends nothing.
		switch (type) {
		case 1:
			device.setOverVol( type_b, value);
			break;
		case 2:
			device.setUnderVol( type_b, value);
			break;
		case 3:
			device.setOverLoad( type_b, value);
			break;
		case 4:
			device.setUnderLoad( type_b, value);
			break;
		case 5:
			device.setLoadLose( type_b, value);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(Switch switchView, boolean isChecked) {
		// A toggle resends the threshold already held in overloadData with the new on/off state,
		// so only the enable flag changes on the device.
		int type=0;
		long value = 0;
		switch (switchView.getId()) {
		case R.id.vibratorBtnpress_over:
			type=1;
			value= overloadData.getOverVolVal();
			break;
		case R.id.vibratorBtnpress_less:
			type=2;
			value= overloadData.getUnderVolVal();
			break;
		case R.id.vibratorBtnoverload_more:
			type=3;
			value= overloadData.getOverLoadVal();
			break;
		case R.id.vibratorBtnoverload_less:
			value= overloadData.getUnderLoadVal();
			type=4;
			break;
		case R.id.vibratorBtnuseless:
			value= overloadData.getLoadLoseVal();
			type=5;
			break;

		default:
			break;
		}
		sendValue(type,value,isChecked);	
	}
	@Override
	public void onSuccess(final PowerControlCaculatorGroupStatus obj) {
		// The views are only touched inside runOnUiThread, which runs the update on the UI thread
		// whichever thread the device callback arrives on.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AnimationsUtils.hideNotification(notificationLy);
				loadingImg.clearAnimation();
				loadingImg.setVisibility(View.GONE);
				isShowNotification=false;
				// A status without overload data still stops the loading spinner and hides the
				// notification, but leaves the rows and their visibility unchanged.
				if(obj.getOverloadStatus()!=null)
				{
					overloadData=obj.getOverloadStatus();
					// The content stays invisible from onCreate until this first status with
					// overload data, so the rows never show unloaded values.
					mainContent.setVisibility(View.VISIBLE);
					reloadData(overloadData);
				}
			}
		});
		
	}
	@Override
	public void onFail(final PowerControlCaculatorGroupStatus obj) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Only the first failure after a success shows the notification and stops the
				// spinner; later failures do nothing until onSuccess resets the flag.
				if (!isShowNotification) {
					AnimationsUtils.showNotification(notificationLy, -1, 0, true);
					isShowNotification = true;
					loadingImg.clearAnimation();
					loadingImg.setVisibility(View.GONE);
				} 
			}
		});
	}
}
