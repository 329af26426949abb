/*
 * Lets the user pick repeat days and returns them as a 7-bit mask in the "weekly" extra. The
 * incoming "weekly" byte is replayed through the same toggle used for taps, so each set bit shows
 * its day's check mark and sets the bit in choose. Every click goes through onClick into
 * setVisiable, which toggles a day or handles back and complete. Complete returns choose with
 * RESULT_OK, while back finishes with no result set, so the caller gets RESULT_CANCELED.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

public class WeekChooseActivity extends Activity implements View.OnClickListener{
	/**
	 * Mask being built; it starts at 0 and gains bits only through setVisiable.
	 */
	byte choose=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curtain_alert_week_choose);
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(R.string.repeat);
		Button editBtn=(Button) findViewById(R.id.editBtn);
		editBtn.setText(R.string.complete);
		editBtn.setOnClickListener(this);
		ImageButton backBtn=(ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		RelativeLayout sun=(RelativeLayout) findViewById(R.id.sunday_view);
		sun.setOnClickListener(this);
		RelativeLayout mon=(RelativeLayout) findViewById(R.id.monday_view);
		mon.setOnClickListener(this);
		RelativeLayout tue=(RelativeLayout) findViewById(R.id.tuesday_view);
		tue.setOnClickListener(this);
		RelativeLayout wed=(RelativeLayout) findViewById(R.id.wednesday_view);
		wed.setOnClickListener(this);
		RelativeLayout thu=(RelativeLayout) findViewById(R.id.thursday_view);
		thu.setOnClickListener(this);
		RelativeLayout fri=(RelativeLayout) findViewById(R.id.friday_view);
		fri.setOnClickListener(this);
		RelativeLayout sat=(RelativeLayout) findViewById(R.id.saturday_view);
		sat.setOnClickListener(this);

		Intent intent=getIntent();
		// Defaults to 0 when the extra is missing, so no day starts checked.
		byte bs =intent.getByteExtra("weekly", (byte) 0);
		// This preload relies on every flag starting INVISIBLE, so that each toggle sets the bit
		// rather than clearing it.
		if((bs&0x40)!=0){
    		setVisiable(R.id.saturday_view);
    	}
    	if((bs&0x20)!=0){
    		setVisiable(R.id.friday_view);
    	}
    	if((bs&0x10)!=0){
    		setVisiable(R.id.thursday_view);
    	}
    	if((bs&0x08)!=0){
    		setVisiable(R.id.wednesday_view);
    	}
    	if((bs&0x04)!=0){
    		setVisiable(R.id.tuesday_view);
    	}
    	if((bs&0x02)!=0){
    		setVisiable(R.id.monday_view);
    	}
    	if((bs&0x01)!=0){
    		setVisiable(R.id.sunday_view);
    	}
	}
	// Toggles the day flag bit (Sunday = 0x01 ... Saturday = 0x40) or handles back/complete
	private void setVisiable(int whitch){
		ImageView view;
		switch (whitch) {
		case R.id.monday_view:
			view=(ImageView) findViewById(R.id.monday_view_flag);
			// The visibility of the check mark is the source of truth: INVISIBLE means the day is
			// unselected, so it is set now, and otherwise it is cleared.
			if(view.getVisibility()==View.INVISIBLE){
				choose|=0x02;
				GLog.v("LZP","choose:"+choose);
				view.setVisibility(View.VISIBLE);
			}else{
				// 0x7d keeps the other six day bits and drops Monday, for example 0x06 & 0x7d =
				// 0x04. Bit 7 is cleared as well.
				choose&=0x7d;
				GLog.v("LZP","choose:"+choose);
				view.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.tuesday_view:
			view=(ImageView) findViewById(R.id.tuesday_view_flag);
			if(view.getVisibility()==View.INVISIBLE){
				choose|=0x04;
				GLog.v("LZP","choose:"+choose);
				view.setVisibility(View.VISIBLE);
			}else{
				choose&=0x7b;
				GLog.v("LZP","choose:"+choose);
				view.setVisibility(View.INVISIBLE);
			}
			break;
			case R.id.wednesday_view:
			view=(ImageView) findViewById(R.id.wednesday_view_flag);
			if(view.getVisibility()==View.INVISIBLE){
				choose|=0x08;
				GLog.v("LZP","choose:"+choose);
				view.setVisibility(View.VISIBLE);
			}else{
				choose&=0x77;
				GLog.v("LZP","choose:"+choose);
				view.setVisibility(View.INVISIBLE);
			}
			break;
			case R.id.thursday_view:
			view=(ImageView) findViewById(R.id.thursday_view_flag);
			if(view.getVisibility()==View.INVISIBLE){
				choose|=0x10;
				GLog.v("LZP","choose:"+choose);
				view.setVisibility(View.VISIBLE);
			}else{
				choose&=0x6f;
				GLog.v("LZP","choose:"+choose);
				view.setVisibility(View.INVISIBLE);
			}
			break;
			case R.id.friday_view:
			view=(ImageView) findViewById(R.id.friday_view_flag);
			if(view.getVisibility()==View.INVISIBLE){
				choose|=0x20;
				GLog.v("LZP","choose:"+choose);
				view.setVisibility(View.VISIBLE);
			}else{
				choose&=0x5f;
				GLog.v("LZP","choose:"+choose);
				view.setVisibility(View.INVISIBLE);
			}
			break;
			case R.id.saturday_view:
			view=(ImageView) findViewById(R.id.saturday_view_flag);
			if(view.getVisibility()==View.INVISIBLE){
				choose|=0x40;
				GLog.v("LZP","choose:"+choose);
				view.setVisibility(View.VISIBLE);
			}else{
				choose&=0x3f;
				GLog.v("LZP","choose:"+choose);
				view.setVisibility(View.INVISIBLE);
			}
			break;
			case R.id.sunday_view:
			view=(ImageView) findViewById(R.id.sunday_view_flag);
			if(view.getVisibility()==View.INVISIBLE){
				choose|=0x01;
				GLog.v("LZP","choose:"+choose);
				view.setVisibility(View.VISIBLE);
			}else{
				choose&=0x7e;
				GLog.v("LZP","choose:"+choose);
				view.setVisibility(View.INVISIBLE);
			}
			break;
			// Finishes without calling setResult, so any toggled days are discarded.
			case R.id.backBtn:
				finish();
				break;
			case R.id.editBtn:
				Intent intent1=new Intent();
				// Passed as a byte, so the caller must read it with getByteExtra.
				intent1.putExtra("weekly",choose);
				setResult(RESULT_OK, intent1);
				finish();
				break;
			default:
				break;
		}
	}
	@Override
	public void onClick(View v) {
		// Passes every click on the day rows and both buttons to setVisiable, which does the
		// dispatch by view id.
		setVisiable(v.getId());
	}

}
