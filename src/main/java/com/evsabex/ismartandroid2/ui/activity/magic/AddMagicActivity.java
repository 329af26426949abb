/*
 * Shows an introduction dialog for one kind of magic, chosen by the "id" extra, and opens that
 * kind's setup screen when the user confirms. onCreate reads the id, and initView fills the image,
 * name and introduction text for it. onClick maps the same id to a route name and passes it to
 * ActivityManager with request code 1. When that screen returns, onActivityResult hands its result
 * back to this dialog's caller and closes. Every close goes through finish, which plays the
 * slide-out animation.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

public class AddMagicActivity extends Activity implements View.OnClickListener {
	/**
	 * Resource id of the magic entry the caller chose, and the switch key in both initView and
	 * onClick. It defaults to 0 when the extra is absent. 0 matches no case, so the views keep
	 * their layout defaults and the confirm buttons do nothing.
	 */
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GLog.i("", "LivingRoomImageResetActivity onCreate");
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.living_translate_in, 0);
		setContentView(R.layout.activity_add_magic_layout);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		id = getIntent().getIntExtra("id", 0);
		initView();
	}

	private void initView() {
		CustomeImageView img = (CustomeImageView)findViewById(R.id.img);
		TextView txt = (TextView)findViewById(R.id.introduce);
		TextView mName = (TextView) findViewById(R.id.name); 
		// Only the cases listed here change the views. magic_temperature is handled in onClick but
		// not here, so for that entry the image and texts stay as the layout defines them.
		switch (id) {
		case R.id.magic_humidity:
			img.setImageResource(R.drawable.magic_add_humidity);
			mName.setText(R.string.magic_constant_humid);
			txt.setText(R.string.magic_add_constant_humidity_introduce);
			break;
		case R.id.magic_scene_timer:
			img.setImageResource(R.drawable.magic_scene_timer);
			txt.setText(R.string.magic_add_scene_timer_introduce);
			mName.setText(R.string.magic_scene_timer);
			break;
		case R.id.magic_night_helper:
			img.setImageResource(R.drawable.magic_add_night_helper);
			mName.setText(R.string.magic_night_assis);
			txt.setText(R.string.magic_add_night_helper_tips);
			break;
		case R.id.magic_environment_helper:
			img.setImageResource(R.drawable.magic_add_pir_linkage);
			mName.setText(R.string.magic_environment_assis);
			txt.setText(R.string.envir_magic_detail);
			break;
		case R.id.magic_notification:
			img.setImageResource(R.drawable.magic_add_notification);
			txt.setText(R.string.magic_add_notification_introduce);
			mName.setText(R.string.magic_notification);
			break;
		case R.id.magic_loc:
			img.setImageResource(R.drawable.magic_add_loc);
			txt.setText(R.string.magic_add_loc_introduce);
			mName.setText(R.string.magic_location);
			break;
		case R.id.magic_lock_action:
			img.setImageResource(R.drawable.ic_lock_action);
			txt.setText(R.string.magic_add_constant_lockaction_introduce);
			mName.setText(R.string.magic_smartlock_unlock_linkage);
			// Only the smart-lock entry offers a second choice. It reveals btn_layout_1 with the
			// security-linkage label, and onClick tells the two buttons apart by view id.
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.btn_layout_1);
			TextView mName1 = (TextView) findViewById(R.id.name_1);
			linearLayout.setVisibility(View.VISIBLE);
			mName1.setText(R.string.magic_smartlock_security_linkage);
			break;
		case R.id.magic_pir_linkage:
			img.setImageResource(R.drawable.magic_add_pir_linkage);
			mName.setText(R.string.magic_pir_linkage);
			txt.setText(R.string.pir_linkage_detail);
			break;
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both confirm buttons reach the same switch, and only magic_lock_action checks which one
		// was pressed. For example, magic_lock_action with btn_layout_1 opens
		// ACTIVITY_SMARTLOCK_SET_SAFTY_MAGIC. Every other id ignores which button was used.
		if (v.getId() == R.id.btn_layout || v.getId() == R.id.btn_layout_1) {
			switch (id) {
			case R.id.magic_temperature:
				ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_CONSTANT_TEMPERATURE", null, 1);
				break;
			case R.id.magic_humidity:
				ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_CONSTANT_HUMIDITY", null, 1);
				break;
			case R.id.magic_scene_timer:
				ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_SCENE_TIMER", null, 1);
				break;
			case R.id.magic_night_helper:
				ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_NIGHT_HELPER", null, 1);
				break;
			case R.id.magic_environment_helper:
				ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_ENVIRONMENT_LINKAGER_MAGIC", null, 1);
				break;
			case R.id.magic_notification:
				ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_NOTIFICATION", null, 1);
				break;
			case R.id.magic_loc:
				ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_LOCATION_SCENE", null, 1);
				break;
			case R.id.magic_lock_action:
				if (v.getId() == R.id.btn_layout) {
					ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_LOCK_OPENED_MAGIC", null, 1);
				} else if (v.getId() == R.id.btn_layout_1){
					ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_SMARTLOCK_SET_SAFTY_MAGIC", null, 1);
				}
				break;
			case R.id.magic_pir_linkage:
				ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_PIR_LINKAGER_MAGIC", null, 1);
				break;
			}
		} else if(v.getId() == R.id.layout) {
			// clicks on the content area keep the dialog open
		} else {
			// Any other view dismisses the dialog without calling setResult, so the caller gets
			// RESULT_CANCELED.
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every request code and result, including a cancelled child, so this dialog
		// never stays open after the setup screen returns. The caller sees the child's result code
		// and data as if they came from here.
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode, data);
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so that this exit animation replaces the default one. onClick
		// and onActivityResult both close through this method.
		overridePendingTransition(0, R.anim.living_translate_out);
	}
	
}
