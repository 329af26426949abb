/*
 * Edits one of five alarm thresholds, selected by the "type" extra, and returns the new value to
 * the caller. The current thresholds come from the "value" extra in thousandths. getMaxOrMinValue
 * prefills the field, sets the unit and works out the allowed range, which for the voltage and
 * load pairs depends on the other value of the pair so that the two limits cannot cross. On
 * confirm the input is parsed and checked against that range, and the result is returned ×1000 as
 * a long under "value".
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.response.PowerControlCaculatorOverloadStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

public class PowerControlParamsSetingActivity extends Activity {
	/**
	 * Expected to be 1 to 5; any other value gets the over-voltage title and the less-than label,
	 * and leaves minValue and maxValue at 0.
	 */
	private int type;
	private EditText edit;
	/**
	 * Inclusive bounds in whole volts or watts, set by getMaxOrMinValue and checked on confirm.
	 */
	private float minValue;
	private float maxValue;
	private PowerControlCaculatorOverloadStatus overloadData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_control_params_seting);
		edit = (EditText) findViewById(R.id.edit_view);
		edit.requestFocus();
		TextView title = (TextView) findViewById(R.id.title);

		type = getIntent().getIntExtra("type", 1);
		overloadData = (PowerControlCaculatorOverloadStatus) getIntent()
				.getSerializableExtra("value");
		title.setText(getTitleByType(type));
		Button editBtn = (Button) findViewById(R.id.editBtn);
		editBtn.setText(R.string.complete);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			};
		});
		TextView more = (TextView) findViewById(R.id.text);
		// Types 1 and 3 are upper limits and get the more-than label; all other types get
		// less-than.
		switch (type) {
		case 1:
		case 3:
			more.setText(R.string.more_than);
			break;
		default:
			more.setText(R.string.less_than);
			break;
		}
		TextView size = (TextView) findViewById(R.id.value_size);
		// Must run before any confirm, since it sets minValue and maxValue and fills the edit
		// field.
		String value = getMaxOrMinValue(type);
		String str = getResources().getString(getTitleByType(type))
				+ getResources().getString(R.string.setting_value) + value;
		size.setText(str);

		editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (edit.getText() != null && edit.getText().toString().length() > 0) {
					float value = 0;
					// If parsing fails, a toast is shown but value stays 0 and still goes through
					// the range check below.
					try {
						value = Float.valueOf(edit.getText().toString());
					} catch (Exception e) {
						Toast.makeText(PowerControlParamsSetingActivity.this,
								R.string.please_input_correct_number,
								Toast.LENGTH_SHORT).show();
					}
					GLog.v("LZP", "value:" + value + "minValue:" + minValue
							+ "maxValue:" + maxValue);
					if (value >= minValue && value <= maxValue) {
						GLog.v("LZP", "value:" + value);
						Intent intent = new Intent();
						// The accepted value goes back in thousandths, so 230.5 is returned as
						// 230500.
						long valueTemp = (long) (value * 1000);
						intent.putExtra("value", valueTemp);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(PowerControlParamsSetingActivity.this,
								R.string.please_input_correct_number,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(PowerControlParamsSetingActivity.this,
							R.string.setting_value_can_not_be_null,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * For each type, prefills the field with the current threshold, sets the unit, stores the
	 * bounds and returns the range text shown to the user.
	 */
	private String getMaxOrMinValue(int type) {
		String range = "";
		TextView unit = (TextView) findViewById(R.id.text_unit);
		switch (type) {
		case 1:
			edit.setText("" + (overloadData.getOverVolVal() / 1000));
			unit.setText("V");
			// The over-voltage floor is one volt above the under-voltage value, and the ceiling is
			// fixed at 265: an under-voltage of 190000 gives "(191V-265V)".
			range = "(" + (((int) (overloadData.getUnderVolVal() / 1000)) + 1)
					+ "V-" + 265 + "V" + ")";
			minValue = ((int) (overloadData.getUnderVolVal() / 1000)) + 1;
			maxValue = 265;
			break;
		case 2:
			edit.setText("" + (overloadData.getUnderVolVal() / 1000));
			unit.setText("V");
			// The under-voltage range runs from a fixed 85 V up to one volt below the over-voltage
			// value: an over-voltage of 250000 gives "(85V-249V)".
			range = "(" + 85 + "V-"
					+ (((int) (overloadData.getOverVolVal() / 1000)) - 1)
					+ "V)";
			minValue = 85;
			maxValue = (((int) (overloadData.getOverVolVal() / 1000)) - 1);
			break;
		case 3:
			edit.setText("" + (overloadData.getOverLoadVal() / 1000));
			unit.setText("W");
			// The overload range starts one watt above the underload value and ends at a fixed
			// 5000 W.
			range = "("
					+ (((int) (overloadData.getUnderLoadVal() / 1000)) + 1)
					+ "W-" + 5000 + "W" + ")";
			minValue = ((int) (overloadData.getUnderLoadVal() / 1000)) + 1;
			maxValue = 5000;
			break;
		case 4:
			edit.setText("" + (overloadData.getUnderLoadVal() / 1000));
			unit.setText("W");
			// The underload range lies strictly between the load-loss and overload values: a
			// load-loss of 5000 and an overload of 2000000 give "(6W-1999W)".
			minValue = (overloadData.getLoadLoseVal() / 1000) + 1;
			range = "(" + (int) minValue
					+ "W-"
					+ ((int) (overloadData.getOverLoadVal() / 1000) - 1)
					+ "W)";
			maxValue = ((int) (overloadData.getOverLoadVal() / 1000) - 1);
			break;
		case 5:
			edit.setText("" + (overloadData.getLoadLoseVal() / 1000));
			// The load-loss range runs from 1 W up to one watt below the underload value.
			maxValue = ((int) (overloadData.getUnderLoadVal() / 1000)) - 1;
			minValue = 1;
			range = "(" + 1
					+ "W-"
					+ (((int) (overloadData.getUnderLoadVal() / 1000)) - 1)
					+ "W)";
			unit.setText("W");
			break;

		}
		// Places the cursor after the prefilled text.
		edit.setSelection(edit.getText().length());
		return range;
	}

	/**
	 * Maps a type from 1 to 5 to its title string; any other type gets the over-voltage title.
	 */
	private int getTitleByType(int type) {
		int titleRes;
		switch (type) {
		case 1:
			titleRes = R.string.string_over_voltage;
			break;
		case 2:
			titleRes = R.string.string_less_voltage;
			break;
		case 3:
			titleRes = R.string.string_heavy_voltage;
			break;
		case 4:
			titleRes = R.string.string_light_voltage;

			break;
		case 5:
			titleRes = R.string.string_unuseless;

			break;

		default:
			titleRes = R.string.string_over_voltage;
			break;
		}
		return titleRes;
	}
}
