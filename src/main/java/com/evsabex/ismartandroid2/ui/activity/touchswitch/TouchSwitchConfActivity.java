/*
 * Lets the user bind each key of a touch switch, scanned as a JSON barcode, to a device or a
 * scene. The barcode's "tp" value decides how many key rows are shown and is stored in size.
 * Tapping a row opens TouchSwitchSelectActivity with the row index as the request code.
 * onActivityResult files the returned target under that index in targets and shows its name.
 * toMatch then forwards the filled targets, size and the raw barcode to
 * TouchSwitchMatchingActivity.
 */
package com.evsabex.ismartandroid2.ui.activity.touchswitch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

import java.util.Map;

public class TouchSwitchConfActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = null;
	/**
	 * Chosen target per key, indexed by row 0 to 5; an entry stays null until a selection for that
	 * row comes back.
	 */
	private BaseModel targets[] = new BaseModel[6];
	private String mBarcode;
	private String mDeviceType;
	private TextView[] rows = new TextView[6];
	/**
	 * Number of keys in use; it stays 1 when "tp" matches none of TouchSwitch2 to TouchSwitch6, so
	 * only the first target can be forwarded.
	 */
	private int size = 1;

	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.add_device_touchswitch);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title))
		.setText(R.string.zq_touch_title);
		findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
		// The raw barcode string is kept because toMatch passes it on unchanged as the "code"
		// extra.
		mBarcode = getIntent().getExtras().getString("barcode");
		
		GLog.i("", mBarcode);
		
		@SuppressWarnings("unchecked")
		Map<String, String> barcodeContent = (Map<String, String>) JSON.parse(mBarcode);
		
		// The barcode is parsed as a JSON object, and its "tp" field selects the switch model.
		mDeviceType = barcodeContent.get("tp");
		
		rows[0] = (TextView) findViewById(R.id.comboBox1);
		rows[0].setOnClickListener(this);
		rows[1] = (TextView) findViewById(R.id.comboBox2);
		rows[1].setOnClickListener(this);
		rows[2] = (TextView) findViewById(R.id.comboBox3);
		rows[2].setOnClickListener(this);
		rows[3] = (TextView) findViewById(R.id.comboBox4);
		rows[3].setOnClickListener(this);
		rows[4] = (TextView) findViewById(R.id.comboBox5);
		rows[4].setOnClickListener(this);
		rows[5] = (TextView) findViewById(R.id.comboBox6);
		rows[5].setOnClickListener(this);
		
		// Each model reveals rows 2 to N and sets size to N; for example "touchswitch4" (case is
		// ignored) shows rows 2, 3 and 4 and gives size 4.
		if(mDeviceType.equalsIgnoreCase("TouchSwitch2")){
			findViewById(R.id.row2).setVisibility(View.VISIBLE);
			size = 2;
		}else if("TouchSwitch3".equalsIgnoreCase(mDeviceType)){
			findViewById(R.id.row2).setVisibility(View.VISIBLE);
			findViewById(R.id.row3).setVisibility(View.VISIBLE);
			size = 3;
		}else if("TouchSwitch4".equalsIgnoreCase(mDeviceType)){
			findViewById(R.id.row2).setVisibility(View.VISIBLE);
			findViewById(R.id.row3).setVisibility(View.VISIBLE);
			findViewById(R.id.row4).setVisibility(View.VISIBLE);
			size = 4;
		}else if("TouchSwitch5".equalsIgnoreCase(mDeviceType)){
			findViewById(R.id.row2).setVisibility(View.VISIBLE);
			findViewById(R.id.row3).setVisibility(View.VISIBLE);
			findViewById(R.id.row4).setVisibility(View.VISIBLE);
			findViewById(R.id.row5).setVisibility(View.VISIBLE);
			size = 5;
		}else if("TouchSwitch6".equalsIgnoreCase(mDeviceType)){
			findViewById(R.id.row2).setVisibility(View.VISIBLE);
			findViewById(R.id.row3).setVisibility(View.VISIBLE);
			findViewById(R.id.row4).setVisibility(View.VISIBLE);
			findViewById(R.id.row5).setVisibility(View.VISIBLE);
			findViewById(R.id.row6).setVisibility(View.VISIBLE);
			size = 6;
		}
		
		final ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The request code is the row index sent by gotoChooseDeviceActivity, so it picks both the
	 * TextView and the targets slot. Any result other than RESULT_OK, such as a back press, leaves
	 * the row as it was.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK){
			
			BaseModel target = (BaseModel) data.getSerializableExtra("target");
			TextView tv = rows[requestCode];
			
			targets[requestCode] = target;
			
			if(target instanceof Device){
				
				Device dev = (Device)target;
				tv.setText(dev.getName());
			}else{
				// A target that is not a Device is cast to Scene, the only other type the select
				// screen puts in "target".
				Scene scene = (Scene)target;
		    	String name = scene.getName();
		    	
		    	// A name starting with "ixdelor_" is a string resource name and is replaced by its
		    	// localized text.
		    	if(name.startsWith("ixdelor_")){
		    		name = SystemUtil.getStringByName(this, name);
		    	}
		    	
				tv.setText(name);
			}
			
			// The select screen sends x as half the screen width and y as the chosen row's top on
			// screen; here they are only logged.
			float x = data.getIntExtra("x", 0);
			float y = data.getIntExtra("y", 0);
			
			GLog.i(TAG, "touch x:" + x + " y:" + y);
		}
	}
	
    /**
     * The key index (0 to 5) is used as the request code so the result can be matched back to its
     * row. The bundle carries no extras.
     */
    private void gotoChooseDeviceActivity(int switchRom) {
        Intent intent = new Intent(this, TouchSwitchSelectActivity.class);
        Bundle bundle = new Bundle();
 
        intent.putExtras(bundle);
        startActivityForResult(intent, switchRom);
    }

	public void toMatch(View view) {
		
		
		Intent it = new Intent(this,TouchSwitchMatchingActivity.class);
		
		Bundle bundle = new Bundle();
		
		boolean cfg = false;
		
		// Only the first size slots are checked, and unset ones are skipped, so the matching
		// screen may receive gaps such as target0 and target2 without target1.
		for (int i = 0; i < size; i++) {
			
			BaseModel target = targets[i];
			
			if (target != null) {
				
				bundle.putSerializable("target" + i, target);
				cfg = true;
			} 
		}
		
		// If no key in range has a target, a tip is shown and nothing is started.
		if(!cfg){
			Toast.makeText(this, getResources().getString(R.string.zq_add_touch_tip), Toast.LENGTH_SHORT).show();
		}else{
			
			bundle.putInt("size", size);
			it.putExtra("code", mBarcode);
			it.putExtras(bundle);
			startActivity(it);
		}
	}
	
    @Override
    public void onClick(View v) {
        // Maps each combo box to its zero-based row index, which becomes the request code.
        switch (v.getId()) {
        case R.id.comboBox1:
            gotoChooseDeviceActivity(0);
            break;
        case R.id.comboBox2:
            gotoChooseDeviceActivity(1);
            break;
        case R.id.comboBox3:
            gotoChooseDeviceActivity(2);
            break;
        case R.id.comboBox4:
            gotoChooseDeviceActivity(3);
            break;
        case R.id.comboBox5:
            gotoChooseDeviceActivity(4);
            break;
        case R.id.comboBox6:
            gotoChooseDeviceActivity(5);
            break;
        default:
            break;
        }
    }
}
