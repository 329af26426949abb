/*
 * Shows the live state of one metering socket, lets the user switch it on or off, clear its
 * current usage counter, and open its timer and alarm screens. onCreate takes the Device from the
 * "deviceinfo" extra and the gateway address from the "gateway" extra or the room's gateway. It
 * builds a PowerControlCaculator through DeviceFactory and registers this activity as its
 * listener. onResume and onPause start and stop status updates. Reports arrive in onSuccess and
 * onFail and are moved onto the UI thread, where reloadData redraws the switch, alarm icons and
 * readings and records the on/off state that the power button toggles.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.PowerControlCaculator;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorGroupStatus;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorStatus;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;

import java.math.BigDecimal;

public class PowerCaculatorActivity extends BaseActivity implements
		View.OnClickListener, DeviceListener<PowerControlCaculatorGroupStatus> {

	/**
	 * 1.开 2.关
	 */
	private int deviceStatus = 2;
	private LinearLayout notificationLy;
	private ImageView imgSignal;
	private ImageView alertImg;
	private ImageButton backBtn;
	private Button editBtn;
	/**
	 * Five alarm icons, redrawn by reloadData from the alarm levels; tapping any of them opens the
	 * supervision screen.
	 */
	private ImageView over_voltage, less_voltage, heavy_voltage, light_voltage,
			unuseless;
	/**
	 * Voltage, power, current-usage and total-usage labels, each filled by reloadData from values
	 * in thousandths.
	 */
	private TextView voltage_number, power_number, current_use, use_all;
	private CustomButton powerBtn;
	private Device deviceModel;
	/**
	 * Gateway address passed on to the timer and supervision screens; it stays null if no extra
	 * was given and the room has no gateway.
	 */
	private String mGwMac;

	private PowerControlCaculator device;
	/**
	 * Set on the first failure so the notification is animated in only once per run of failures;
	 * cleared by a successful report for this device.
	 */
	private boolean isShowNotification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_control_caculator);
		// The launching intent must carry extras holding a Device under "deviceinfo".
		deviceModel = (Device) getIntent().getExtras().getSerializable(
				"deviceinfo");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(deviceModel.getName());
		// Must run before the next two lines, because it assigns current_use and use_all.
		setListener();
		current_use.setText("0" + getResources().getString(R.string.elec_energy));
		use_all.setText("0" + getResources().getString(R.string.elec_energy));
		mGwMac = getIntent().getExtras()
				.getString("gateway");

		// Without a "gateway" extra, the address is taken from the gateway of the device's room.
		if (mGwMac == null) {
			GatewayInfo gi = RoomManager.getInstance(this)
					.getRoomById(deviceModel.getRoomId()).getGateway(this);
			if (gi != null) {
				mGwMac = gi.getDeviceInfo().getAddr();
			}
		}
		// The cast requires DeviceFactory to return a PowerControlCaculator for this device model.
		device = (PowerControlCaculator) DeviceFactory.buildDevice(
				deviceModel, mGwMac);
		device.setListener(this);

	}

	/**
	 * Binds every view field and registers this activity as the click handler for the back, timer,
	 * power, alarm and clear controls.
	 */
	private void setListener() {
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		imgSignal = (ImageView) findViewById(R.id.img_signal);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		editBtn = (Button) findViewById(R.id.timing_Btn);
		editBtn.setText(R.string.timing);
		editBtn.setOnClickListener(this);
		powerBtn = (CustomButton) findViewById(R.id.power_btn);
		powerBtn.setOnClickListener(this);
		alertImg = (ImageView) findViewById(R.id.alert);
		over_voltage = (ImageView) findViewById(R.id.over_voltage);
		over_voltage.setOnClickListener(this);
		less_voltage = (ImageView) findViewById(R.id.less_voltage);
		less_voltage.setOnClickListener(this);
		heavy_voltage = (ImageView) findViewById(R.id.heavy_voltage);
		heavy_voltage.setOnClickListener(this);
		light_voltage = (ImageView) findViewById(R.id.light_voltage);
		light_voltage.setOnClickListener(this);
		unuseless = (ImageView) findViewById(R.id.unuseless);
		unuseless.setOnClickListener(this);

		voltage_number = (TextView) findViewById(R.id.voltage_number);
		power_number = (TextView) findViewById(R.id.power_number);
		current_use = (TextView) findViewById(R.id.current_use);
		use_all = (TextView) findViewById(R.id.use_all);
		TextView clearn = (TextView) findViewById(R.id.clearn);
		clearn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (device != null) {
			device.startStatus();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (device != null) {
			device.stopStatus();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.timing_Btn:
			Intent intentTime = new Intent(
					PowerCaculatorActivity.this,
					PowerCaculateTimeActivity.class);
			Bundle bundleTime = new Bundle();
			bundleTime.putSerializable("deviceinfo", deviceModel);
			bundleTime.putString("gateway", mGwMac);
			intentTime.putExtras(bundleTime);
			startActivity(intentTime);
			break;
		case R.id.power_btn:
			if (device != null) {
				// Sends the opposite of the last reported state; the button image changes only
				// when the next status report reaches reloadData.
				if (deviceStatus == 2) {
					device.turnON(true);
				} else {
					device.turnON(false);
				}
			}
			break;
		case R.id.over_voltage:
		case R.id.less_voltage:
		case R.id.heavy_voltage:
		case R.id.light_voltage:
		// All five alarm icons open the same supervision screen with the same device and gateway
		// extras.
		case R.id.unuseless:
			Intent intent = new Intent(PowerCaculatorActivity.this,
					PowerElecSupeviseActivity.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("deviceinfo", deviceModel);
			bundle.putString("gateway", mGwMac);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.clearn:
			if (device != null) {
				// The label is zeroed at once, before the clear command is sent; the next status
				// report replaces it with the device's own value.
				current_use.setText("0" + getResources().getString(R.string.elec_energy));
				device.clearPowerHasUsed();
			}
			break;
		}
	}

	/**
	 * Called only from onSuccess on the UI thread; mirrors one status report onto the views.
	 */
	private void reloadData(PowerControlCaculatorStatus status) {

		if (status.getDeviceStatu() == 1) {
			deviceStatus = 1;
			powerBtn.setImageResource(R.drawable.zq_socket_switch_btn_c,
					R.drawable.zq_socket_switch_btn_d);
		} else {
			deviceStatus = 2;
			powerBtn.setImageResource(R.drawable.zq_socket_switch_btn_a,
					R.drawable.zq_socket_switch_btn_b);
		}
		// Only bit 0 of the alert status controls the alert icon.
		alertImg.setVisibility(((status.getDeviceAlertStatus() & 0x01) == 0x01) ? View.VISIBLE
				: View.INVISIBLE);

		// Each alarm field is masked to its low two bits: 0 or 1 shows the normal icon, and 2 and
		// 3 each pick their own icon; for example 0x06 & 0x03 = 2 selects the level-2 icon.
		if ((status.getOverVolAlarm() & 0x03) > 1) {
			if ((status.getOverVolAlarm() & 0x03) == 2) {
				over_voltage.setImageResource(R.drawable.icon2_03);
			} else if ((status.getOverVolAlarm() & 0x03) == 3) {
				over_voltage.setImageResource(R.drawable.icon3_03);
			}
		} else {
			over_voltage.setImageResource(R.drawable.icon1_07);
		}
		if ((status.getUnderVolAlarm() & 0x03) > 1) {
			if ((status.getUnderVolAlarm() & 0x03) == 2) {
				less_voltage.setImageResource(R.drawable.icon2_06);
			} else if ((status.getUnderVolAlarm() & 0x03) == 3) {
				less_voltage.setImageResource(R.drawable.icon3_06);
			}
		} else {
			less_voltage.setImageResource(R.drawable.icon1_10);

		}
		if ((status.getOverLoadAlarm() & 0x03) > 1) {
			if ((status.getOverLoadAlarm() & 0x03) == 2) {
				heavy_voltage.setImageResource(R.drawable.icon2_08);
			} else if ((status.getOverLoadAlarm() & 0x03) == 3) {
				heavy_voltage.setImageResource(R.drawable.icon3_08);
			}
		} else {
			heavy_voltage.setImageResource(R.drawable.icon1_12);

		}
		if ((status.getUnderLoadAlarm() & 0x03) > 1) {
			if ((status.getUnderLoadAlarm() & 0x03) == 2) {
				light_voltage.setImageResource(R.drawable.icon2_10);
			} else if ((status.getUnderLoadAlarm() & 0x03) == 3) {
				light_voltage.setImageResource(R.drawable.icon3_10);
			}
		} else {
			light_voltage.setImageResource(R.drawable.icon1_14);

		}
		if ((status.getLoadLoseAlarm() & 0x03) > 1) {
			if ((status.getLoadLoseAlarm() & 0x03) == 2) {
				unuseless.setImageResource(R.drawable.icon2_12);
			} else if ((status.getLoadLoseAlarm() & 0x03) == 3) {
				unuseless.setImageResource(R.drawable.icon3_12);
			}
		} else {
			unuseless.setImageResource(R.drawable.icon1_16);

		}
		// Voltage comes in thousandths and is shown as whole volts: 230456 becomes 230.456, is
		// rounded half-up to 230.5 and truncated by intValue to "230V".
		BigDecimal voltage = new BigDecimal((float) (status.getVolVal() / 1000.0));
		voltage_number.setText(voltage.setScale(1, BigDecimal.ROUND_HALF_UP)
				.intValue() + "V");
		// Above 10000 (10 W) power is shown in whole watts: 12345 becomes 12.3 and then "12W". At
		// or below that it keeps one decimal: 5678 becomes "5.7W".
		if (status.getPowerVal() > 10000) {
			BigDecimal power = new BigDecimal(
					(float) (status.getPowerVal() / 1000.0));
			power_number.setText(power.setScale(1, BigDecimal.ROUND_HALF_UP)
					.intValue() + "W");
		} else {
			BigDecimal power = BigDecimal.valueOf(status.getPowerVal() / 1000.0);
			power_number
					.setText(power.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()
							+ "W");
		}

		// Energy values are in thousandths and keep one decimal, rounded half-up: 1250 becomes
		// 1.25 and then "1.3" followed by the unit string.
		BigDecimal energy = BigDecimal.valueOf(status.getEnergyVal() / 1000.0);
		current_use.setText(energy.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()
				+ getResources().getString(R.string.elec_energy));
		BigDecimal totalEnergy = BigDecimal.valueOf(status.getTotalEnergy() / 1000.0);
		use_all.setText(totalEnergy.setScale(1, BigDecimal.ROUND_HALF_UP)
				.floatValue() + getResources().getString(R.string.elec_energy));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is handled on key release by finishing; all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onSuccess(final PowerControlCaculatorGroupStatus groupStatus) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AnimationsUtils.hideNotification(notificationLy);
				// Reports for other MACs are ignored apart from hiding the notification; the
				// comparison ignores case and needs getMac to be non-null.
				String deviceMac = groupStatus.getMac();
				if (deviceMac.equalsIgnoreCase(deviceModel.getAddr())) {
					imgSignal.setImageResource(ImageUtil
							.signalDrawble(groupStatus.getSignal()));
					isShowNotification = false;
					PowerControlCaculatorStatus status = groupStatus
							.getGeneralStatus();
					if (status != null) {
						reloadData(status);
						// If the device reports that its clock is not synchronised, a time sync is
						// sent after the views are updated.
						if (!status.hasSynTime()) {
							device.synTime();
						}
					}
				}
			}
		});
	}

	@Override
	public void onFail(PowerControlCaculatorGroupStatus groupStatus) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the first failure in a run shows the notification; every failure sets the
				// signal icon to level 0.
				if (!isShowNotification) {
					AnimationsUtils.showNotification(notificationLy, -1, 0,
							true);
					isShowNotification = true;

				}
				imgSignal.setImageResource(ImageUtil.signalDrawble(0));
			}
		});
	}

}
