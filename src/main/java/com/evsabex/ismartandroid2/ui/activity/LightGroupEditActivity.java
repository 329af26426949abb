/*
 * Creates a new light group or edits an existing one by letting the user tick lights of one kind,
 * either RGB lights or yellow/white lights. processDevice gathers every light in every room into
 * two lists of checked/unchecked entries, and a two-page ViewPager shows one list per page. The
 * radio buttons and page changes keep each other in step, and the fragment dialog callbacks stop
 * both kinds from being chosen at once. On save, the ticked devices become the group's members
 * through an asynchronous add/update and save, and the result comes back through mHandler, which
 * opens the matching light control screen.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.fragment.LightGroupFragment;

import java.util.ArrayList;
import java.util.List;

public class LightGroupEditActivity extends FragmentActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener, LightGroupFragment.DialogInterface {
	private DeviceGroup deviceModel;
	private ViewPager viewPager;
	private RadioButton colorRadioBtn, yellowRadioBtn;
	private LightGroupFragment rgbFragment, yellFragment;

	private String lightGroupName;
	private ProgressDialog progressDialog;
	private Room selectRoom;

	private List<LightDeviceStatus> rgbDeviceList, yellDeviceList;
	/**
	 * The group's type before editing; it stays null for a new group, so any save of a new group
	 * returns result 1.
	 */
	private String oldType;
	/**
	 * Chosen in saveLightGroup from which list has ticked devices, and read later by mHandler to
	 * pick the next screen.
	 */
	private String groupType = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light_group_edit);

		((TextView) findViewById(R.id.title)).setText(R.string.edit_light_group);
		Bundle bundle = getIntent().getExtras();
		// A null "deviceinfo" extra means a new group, whose name then comes from the "deviceName"
		// extra.
		deviceModel = (DeviceGroup) bundle.getSerializable("deviceinfo");
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		ImageButton backBt = (ImageButton) findViewById(R.id.backBtn);
		backBt.setOnClickListener(this);
		Button completeBtn = (Button) findViewById(R.id.editBtn);
		completeBtn.setText(R.string.complete);
		completeBtn.setOnClickListener(this);
		colorRadioBtn = (RadioButton) findViewById(R.id.radio_color);
		colorRadioBtn.setOnCheckedChangeListener(this);
		yellowRadioBtn = (RadioButton) findViewById(R.id.radio_yellow);
		yellowRadioBtn.setOnCheckedChangeListener(this);

		selectRoom = RoomManager.getInstance(this).getRoomById(bundle.getInt("selectRooms"));
		rgbDeviceList = new ArrayList<LightDeviceStatus>();
		yellDeviceList = new ArrayList<LightDeviceStatus>();
		
		if(deviceModel != null){
			oldType = deviceModel.getRctype();
		}else{
			lightGroupName = bundle.getString("deviceName");
			colorRadioBtn.setChecked(true);
			GLog.v(LightGroupEditActivity.class.getSimpleName(), "NEW RGB light Group");
		}
		
		// The lists must be filled before any fragment receives them, both for fragments restored
		// below and for those the adapter builds.
		processDevice();
		// After recreation the pager's fragments are restored, not built by getItem; they get
		// their lists here, before their views are created.
		rgbFragment = (LightGroupFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		yellFragment = (LightGroupFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		if (rgbFragment != null) {
			rgbFragment.setArgs(rgbDeviceList, 1);
			rgbFragment.registerInterface(this);
		}
		if (yellFragment != null) {
			yellFragment.setArgs(yellDeviceList, 2);
			yellFragment.registerInterface(this);
		}

		viewPager.setAdapter(mFragmentPagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return null;
	}
	/**
	 * 处理所有的设备信息
	 */
	private void processDevice(){
		List<Device> allLight = new ArrayList<Device>();
		// Lights from all rooms are offered, not only the selected room, which is used only as the
		// place a new group is added to.
		List<Room> rooms= RoomManager.getInstance(LightGroupEditActivity.this).getRooms();
		for(Room room : rooms){
			allLight.addAll(room.getDeviceByType(this, "LIGHT"));
		}
		
		List<Device> selectedLight = new ArrayList<Device>();
		if(deviceModel != null){
			 List<Device> mems = deviceModel.getMembers(this);
			 if(mems != null){
				 selectedLight.addAll(mems);
			 }
		}
		for(Device deviceModel : allLight){
    		LightDeviceStatus status = new LightDeviceStatus();
			status.deviceModel = deviceModel;
			status.isChecked = false;
			// mark devices that are already members of the group
			for(Device model : selectedLight){
				if(deviceModel.getId() == model.getId()){
					status.isChecked = true;
					break;
				}
			}
			// Lights whose rctype is neither RGB nor one of the two yellow/white types are left
			// out of both lists.
			if(deviceModel.getRctype().equals("RGBLIGHT")){
    			rgbDeviceList.add(status);
            }else if(deviceModel.getRctype().equals("YWLIGHTCONTROL")
            		|| deviceModel.getRctype().equals("2.4GDimmer2")){
            	yellDeviceList.add(status);
            }
    	}
	}

	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus gain, so returning to the screen re-selects the yellow page
        // when any yellow device is ticked, and the colour page otherwise.
        if(yellFragment.getCheckedCount() > 0){
			yellowRadioBtn.setChecked(true);
		}else{
			colorRadioBtn.setChecked(true);
		}
    }
    
// ============== 设置按钮触发 ====================-//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.editBtn:
			// 完成
			saveLightGroup();
			break;
		}
	}

	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	/**
	 * The save callbacks may arrive on another thread, so the dialog, toast and navigation are
	 * done by posting SUCCESS or FAILED to this handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUCCESS:
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Intent intent = new Intent();
					// 传递参数;
					Bundle bundle = new Bundle();
					bundle.putSerializable("deviceinfo", deviceModel);
					intent.putExtras(bundle);
                    if(groupType.equals("RGBLIGHT_GROUP")){
                        intent.setClass(LightGroupEditActivity.this, RGBLightActivity.class);
                    }else{
                        intent.setClass(LightGroupEditActivity.this, YWLightActivity.class);
                    }
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// 0 when the group type is unchanged, 1 when it changed
					if(groupType.equals(oldType)){
						setResult(RESULT_CANCELED);
					}else{
						setResult(1);
					}
					finish();
					break;
				case FAILED:
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Toast.makeText(LightGroupEditActivity.this, R.string.save_failed, 
							Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 进行灯组数据的保存
	 */
	private void saveLightGroup(){
		// Any ticked RGB device makes this an RGB group, and the yellow list is then not read at
		// all, so a saved group never mixes the two kinds.
		groupType = null;
		final List<Device> list = new ArrayList<Device>();
		for(LightDeviceStatus rgbLightDeviceStatus : rgbFragment.getDeviceModelList()){
			if(rgbLightDeviceStatus.isChecked){
				groupType = "RGBLIGHT_GROUP";
				list.add(rgbLightDeviceStatus.deviceModel);
			}
		}
		if(groupType == null){
			for(LightDeviceStatus yellowLightDeviceStatus : yellFragment.getDeviceModelList()){
				if(yellowLightDeviceStatus.isChecked){
					groupType = "YWLIGHT_GROUP";
					list.add(yellowLightDeviceStatus.deviceModel);
				}
			}
		}
		
		// With nothing ticked the save stops here, before the progress dialog is shown or anything
		// is written.
		if(list.size() == 0){
			Toast.makeText(this, R.string.light_group_can_not_be_null, Toast.LENGTH_SHORT).show();
			return;
		}

		// The dialog is created once and reused on later save attempts.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setTitle(R.string.save_data_now);
		}
		progressDialog.show();
		
		// The address is worked out before the new/existing branch, but only a new group uses it.
		String address=getIRAddress(groupType);
		if(deviceModel == null){
			//add group device
			deviceModel = new DeviceGroup(lightGroupName, 63264, 0, address);
			deviceModel.setRctype(groupType);
			// Members are saved only after the group itself has been added, because the membership
			// save is started from inside the add callback.
			selectRoom.addDevice(this, deviceModel , new DataModifyHandler<Device>(){
				@Override
				public void onResult(Device obj, Exception e) {
					if(e != null){
						// The group was not added, so a retry adds it again.
						deviceModel = null;
						mHandler.sendEmptyMessage(FAILED);
					}else{
						// set group device relation
						deviceModel.save(LightGroupEditActivity.this, list, new DataModifyHandler<DeviceGroup>(){
							@Override
							public void onResult(DeviceGroup obj, Exception e) {
								if(e != null){
									mHandler.sendEmptyMessage(FAILED);
								}else{
									mHandler.sendEmptyMessage(SUCCESS);
								}
							}
						});
					}
				}
			});
		}else{
			// The type change is written without waiting for its result; only the membership save
			// decides between SUCCESS and FAILED.
			deviceModel.setRctype(groupType); 
			deviceModel.update(LightGroupEditActivity.this, null);
			deviceModel.save(LightGroupEditActivity.this, list, new DataModifyHandler<DeviceGroup>(){
				@Override
				public void onResult(DeviceGroup obj, Exception e) {
					if(e != null){
						mHandler.sendEmptyMessage(FAILED);
					}else{
						mHandler.sendEmptyMessage(SUCCESS);
					}
				}
				
			});
		}
	}

// ============== 颜色切换按钮 ====================
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one radio button unchecks the other, which also calls this method; only the
		// newly checked button moves the pager.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_color:
				viewPager.setCurrentItem(0);
				break;
			case R.id.radio_yellow:
				viewPager.setCurrentItem(1);
				break;
			default:
				viewPager.setCurrentItem(0);
				break;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		GLog.v("LightGroupEditActivity", "arg1:" + arg1 + " arg0:" + arg0 + " arg2:" + arg2);
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			// Opening a page while the other page already has ticked devices makes this page
			// unclickable until the fragment's dialog confirms the switch through onSure.
			if (yellFragment != null && isHaveChoosed(yellFragment.getDeviceModelList())) {
				rgbFragment.setClickable(false);
			}
			colorRadioBtn.setChecked(true);
			break;
		case 1:
			if (rgbFragment != null && isHaveChoosed(rgbFragment.getDeviceModelList())) {
				yellFragment.setClickable(false);
			}
			yellowRadioBtn.setChecked(true);
			break;
		}
	}

	// 判断是否有设备已经被选中
	private boolean isHaveChoosed(List<LightDeviceStatus> list) {
		boolean isHaveChoosed = false;
		for (LightDeviceStatus model : list) {
			if (model.isChecked) {
				isHaveChoosed = true;
				break;
			}
		}
		return isHaveChoosed;
	}

// ===================== viewpager adapter ======================//
	private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int arg0) {
			switch (arg0) {
			case 0:
				rgbFragment = new LightGroupFragment();
				// The second argument is the type number that comes back in onSure: 1 for the RGB
				// page, 2 for the yellow page.
				rgbFragment.setArgs(rgbDeviceList, 1);
				rgbFragment.registerInterface(LightGroupEditActivity.this);
				return rgbFragment;
			case 1:
				yellFragment = new LightGroupFragment();
				yellFragment.setArgs(yellDeviceList, 2);
				yellFragment.registerInterface(LightGroupEditActivity.this);
				return yellFragment;
			default:
				rgbFragment = new LightGroupFragment();
				rgbFragment.setArgs(rgbDeviceList, 1);
				rgbFragment.registerInterface(LightGroupEditActivity.this);
				return rgbFragment;
			}
		}
	};

// ===================== 自定义的灯设备Model ======================//
	public static class LightDeviceStatus {
		public Device deviceModel;
        public boolean isChecked;// 是否已经选择
	}

// ===================== 自定义的设备切换对话框接口 ======================//
	@Override
	public void onSure(int type) {
		// Confirming on one page re-enables that page and clears every tick on the other, so only
		// one kind stays selected.
		switch (type) {
		case 1:
			rgbFragment.setClickable(true);
			yellFragment.clearAllChoosedDevice();
			break;
		case 2:
			yellFragment.setClickable(true);
			rgbFragment.clearAllChoosedDevice();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancled(int type) {

	}
	
	
	 /**
	  * Numbers the new address after the last device of the same type: if the last one has
	  * "IR-RGBLIGHT_GROUP-4", the result is "IR-RGBLIGHT_GROUP-5"; with no such device it is
	  * "IR-RGBLIGHT_GROUP-0".
	  */
	 private String getIRAddress(final String devicetype) {
	        List<Device> irdevices = RoomManager.getInstance(this).getDeviceByType(devicetype);
	        String deviceAddress;
	        if (irdevices.size() == 0) {
	            deviceAddress = "IR-" + devicetype + "-0";
	        } else {
	            // Only the part after the final "-" is read, and a part that is not a whole number
	            // makes parseInt throw NumberFormatException.
	            String[] part = irdevices.get(irdevices.size() - 1).getAddr().split("-");
	            String str1 = part[part.length - 1];
	            int num = Integer.parseInt(String.valueOf(str1));
	            num = ++num;
	            deviceAddress = "IR-"+devicetype+"-" + num;
	        }
	        return deviceAddress;
	    }
}
