/*
 * Adds a device described by a scanned QR code. onCreate parses the JSON barcode extra (org, tp,
 * ad, ver) and rejects unreadable, foreign or already registered codes. It then sets up a locked
 * type spinner, a room combo box and one to four name fields. Save validates the names, joins them
 * with "&&", enforces the per-room limits and passes a new Device to Room.addDevice. The
 * asynchronous result either adds a companion air conditioner (IR plugs), opens the sensor
 * configuration screen or returns to the caller, and the position extra picks the return path.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SpinnerListData;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.settings.AddIRDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.ComboBox;
import com.p2p.push.RTPushDoorBellManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//扫一扫加设备界面
public class AddProductDeviceActivity extends Activity {
	/**
	 * Extra name rows lin_2 to lin_4. onCreate reveals the first deviceTypeNum of them, and the IR
	 * plug case reveals the first one for the air conditioner's name.
	 */
	private LinearLayout [] lins = new LinearLayout[3];

	/**
	 * Room maps shown in the combo box; the "id" string of the clicked map is parsed back into
	 * selectedRooms.
	 */
	private List<Map<String, String>> comboMaps;

	private EditText et,et2,et3,et4;

	public String moteaddr, devicetype, org, selectedDeviceTypeName,selectedDeviceType;

	/**
	 * selectedRooms is a room id, not a list index: it starts as the current room's id and is
	 * replaced on combo-box clicks. version is the barcode's ver mapped through
	 * DeviceType.getDeviceVersion.
	 */
	public int selectedRooms,version;
	private iSmartApplication isapp;
	/**
	 * Number of extra names a wall switch needs, 0 to 3, from checkDeviceTypeNum; it decides how
	 * many rows are shown, validated and joined in Save.
	 */
	private int deviceTypeNum = 0;

	/**
	 * Stays -1 when the caller passed no position extra; success then goes to MainActivity,
	 * otherwise the result is set and this screen finishes.
	 */
	private int position = -1;
	/**
	 * Default name and address of the air conditioner created along with an IRMOTE_PLUG, both
	 * derived in onCreate from getIRAddress.
	 */
	private String airName;
	private String airAddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_device_products);
		isapp = (iSmartApplication) getApplication();
		
		lins[0] = (LinearLayout) findViewById(R.id.lin_2);
		lins[1] = (LinearLayout) findViewById(R.id.lin_3);
		lins[2] = (LinearLayout) findViewById(R.id.lin_4);

		et = ((EditText) findViewById(R.id.device_name_edit));
		et2 = ((EditText) findViewById(R.id.device_name_edit_2));
		et3 = ((EditText) findViewById(R.id.device_name_edit_3));
		et4 = ((EditText) findViewById(R.id.device_name_edit_4));

		// One shared filter array gives all four name fields the same NameLengthFilter with limit
		// 24.
		InputFilter[] filters = { new AddIRDeviceActivity.NameLengthFilter(24) };
		et.setFilters(filters);
		et2.setFilters(filters);
		et3.setFilters(filters);
		et4.setFilters(filters);

		
		ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button savebtn = (Button) findViewById(R.id.editBtn);

		savebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For a DOORBELL type, compared ignoring case, the module address is subscribed
				// through RTPushDoorBellManager, and then Save runs its own checks.
				if("DOORBELL".equalsIgnoreCase(devicetype)){
                	RTPushDoorBellManager.getInstance(AddProductDeviceActivity.this).subscribe(moteaddr);
				}
				Save();
			}
		});

		Bundle bundle = this.getIntent().getExtras();
		String barcode = bundle.getString("barcode");// 二维码内容
		GLog.v("LZP", "barcode"+barcode);
		// The barcode is parsed as a JSON object; its org, tp, ad and ver values drive everything
		// below, and a missing key reads as null.
		Map<String, String> barcodeContent = (Map<String, String>) JSON
				.parse(barcode);// 二维码解析为字典
		org = barcodeContent.get("org");// 组织
		devicetype = barcodeContent.get("tp");// 设备类型
		selectedDeviceType = devicetype;
		GLog.d("sky","device Type:"+devicetype);
		moteaddr = barcodeContent.get("ad");// 模块地址

		position = bundle.getInt("position",-1);
		// An address that RoomManager.searchDevice already finds closes the screen with a toast
		// before any other field is checked.
		if(isDeviceExist(moteaddr)){//设备已存在则提示该设备已经添加过了并退出本界面
			Toast.makeText(this,  R.string.zq_exits_device, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		String ver = barcodeContent.get("ver");// 版本
		// All of these must be present; any null sends the user back with the not-our-product
		// toast.
		if (org != null && devicetype != null && selectedDeviceType != null
				&& moteaddr != null && ver != null) {
			try {
				// A non-numeric ver, such as "1a", is handled like a foreign code. A numeric one
				// is then normalised for the type by DeviceType.getDeviceVersion.
				version = Integer.parseInt(ver);
			} catch (NumberFormatException e) {
				Toast.makeText(this,  R.string.zq_not_a_product_of_qr_code, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			version = DeviceType.getDeviceVersion(selectedDeviceType,version);
			
			// Only codes whose org is exactly "ismart" are accepted; the comparison is
			// case-sensitive.
			if (!org.equals("ismart")) {// 不是ismart组织的产品
				Toast.makeText(this,  R.string.zq_not_a_product_of_qr_code, Toast.LENGTH_LONG).show();
				finish();
			} else {
				BindDeviceTypeSpinner(devicetype);
				BindRoomsSpinner();
				// Example: WallSwitch3 gives 2, so et switches to the "next" IME action, rows
				// lins[0] and lins[1] appear and et2 also chains forward, while et3 keeps its
				// default action as the last field.
				deviceTypeNum = checkDeviceTypeNum(devicetype);
				if(deviceTypeNum > 0){
					et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					for(int i=0; i<deviceTypeNum; i++){
						lins[i].setVisibility(View.VISIBLE);
					}
					TextView txt_1 = (TextView) findViewById(R.id.add_name_1);
					txt_1.setText(R.string.zq_add_name_1);
				}
				if(deviceTypeNum > 1){
					et2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				}
				if(deviceTypeNum > 2){
					et3.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				}
				// An IR plug also creates an air conditioner, so the second name row is shown and
				// prefilled. deviceTypeNum stays 0 for this type, so Save does not validate that
				// field.
				if("IRMOTE_PLUG".equals(devicetype)){
					lins[0].setVisibility(View.VISIBLE);
					TextView txt_2 = (TextView) findViewById(R.id.add_name_2);
					txt_2.setText(R.string.add_name_for_air);
					// Looks up the same view as the field et2, which is the one Save reads.
					final EditText et2 = ((EditText) findViewById(R.id.device_name_edit_2));
					// Numbers the new air conditioner one past the last KT device. With none, the
					// name is the plain air string and the address IR-KT-0. If the last KT address
					// is IR-KT-2, count is 3, giving the air string plus "3" and the address
					// IR-KT-3.
					int count = getIRAddress("KT");
					GLog.v("AddProductDeviceActivity", "添加空调 count:"+count);
					if(count == 0)
						airName =  getResources().getString(R.string.air);
					else
						airName = getResources().getString(R.string.air) + count;
					et2.setText(airName);
					airAddress = "IR-KT-" + count;
				}

			}

		} else {
			Toast.makeText(this,  R.string.zq_not_a_product_of_qr_code, Toast.LENGTH_LONG).show();
			finish();
		}

	}
	/**
	 * Maps a wall-switch type to its number of extra name fields: one-gang 0, two-gang 1,
	 * three-gang 2, four-gang 3, with or without the "s" suffix. Any other type gives 0.
	 */
	private int checkDeviceTypeNum(String deviceType){
		int type = 0;
		if("WallSwitch1".equals(deviceType) || "WallSwitch1s".equals(deviceType)){
			type = 0;
		}else if("WallSwitch2".equals(deviceType) || "WallSwitch2s".equals(deviceType)){
			type = 1;
		}else if("WallSwitch3".equals(deviceType) || "WallSwitch3s".equals(deviceType)){
			type = 2;
		}else if("WallSwitch4".equals(deviceType) || "WallSwitch4s".equals(deviceType)){
			type = 3;
		}
		return type;
		
	}
	/**
	 * True when RoomManager.searchDevice finds a device with this address.
	 */
	private boolean isDeviceExist(String address){
		Device box = RoomManager.getInstance(isapp).searchDevice(address);
		return box != null ? true : false;
	}
	/**
	 * Returns true when RoomManager.checkDeviceName(name, 0) reports false, and in that case also
	 * clears the given field. Save treats true as a name clash and shows same_device.
	 */
	private boolean getDeviceFromName(String name,EditText editText) {
		boolean bRet = false;
		bRet = !RoomManager.getInstance(isapp).checkDeviceName(name, 0);
		if(bRet){
			editText.setText("");
		}
		return bRet;
	}
	/**
	 * Fills the room combo box from RoomManager's rooms and preselects the current room by id; if
	 * that id is absent, getRoomIndex shows the first entry.
	 */
	private void BindRoomsSpinner() {

		// 绑定房间列表	
		ComboBox comboBox = (ComboBox) findViewById(R.id.comboBox);

		comboMaps = new ArrayList<Map<String, String>>();
		List<Room> list = RoomManager.getInstance(this).getRooms();
		for (int i=0;i<list.size();i++){
			Room room = list.get(i);
			Map<String, String> map = room.getModelMap();
			String roomName = room.getName();
			// Room names containing "ixdelor_" are resource names; only the display map gets the
			// localized text.
			if (roomName.contains("ixdelor_")){//默认房间名称取对应语言
				map.put("name", SystemUtil.getStringByName(isapp, roomName)); 
			}
			comboMaps.add(map);
		}
		// 获取当前房间ID
		int index = getRoomIndex(comboMaps, isapp.getCurrentRoom().getId());
		selectedRooms = isapp.getCurrentRoom().getId();
		comboBox.setContents(comboMaps,index);
		comboBox.setItemClickListener(new ComboBox.listItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Here position is the combo list index, which shadows the field of the same name.
				selectedRooms = Integer.parseInt(comboMaps.get(position).get("id"));
			}
		});			
	}

	/**
	 * Linear scan that parses each map's "id" string. It returns the index of the first matching
	 * id, or 0 when none matches or the list is empty; a non-numeric id throws
	 * NumberFormatException.
	 */
	public static int getRoomIndex(List<Map<String, String>> comboMaps, int id) {

		for (int i = 0; i < comboMaps.size(); i++) {
			int rId = Integer.parseInt(comboMaps.get(i).get("id"));
			if (rId == id) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Shows the scanned type in a disabled, non-clickable spinner so it cannot be changed. The
	 * title becomes the "add" string followed by the text of the entry at the index from
	 * SpinnerListData.getDataPosition.
	 */
	private void BindDeviceTypeSpinner(String irdevicetype) {
		TextView textTitle = (TextView) findViewById(R.id.title);
		Spinner s = (Spinner) findViewById(R.id.device_type_spinner);
		List<SpinnerListData> dicts = SpinnerListData.getDeviceTypes(this.getApplicationContext());
		ArrayAdapter<SpinnerListData> adapter = new ArrayAdapter<SpinnerListData>(
				this, android.R.layout.simple_spinner_item, dicts);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
		int selectPosition = SpinnerListData.getDataPosition(dicts, irdevicetype);
		textTitle.setText(getResources().getString(R.string.add) + String.valueOf(dicts.get(selectPosition)));
		s.setSelection(selectPosition, true);
		s.setClickable(false);
		s.setEnabled(false);

	}
	/**
	 * Checks run in a fixed order and the method returns at the first failure: required names and
	 * Constant.checkDeviceName for each shown field, then name clashes, then per-room limits, then
	 * the asynchronous add. Nothing is written until every check passes.
	 */
	private void Save() {
		// 获取编辑框中的名称
		String selectedDeviceTypeName = this.selectedDeviceTypeName;
		String editvalue = et.getText().toString();
		String editvalue2 = et2.getText().toString();
		String editvalue3 = et3.getText().toString();
		String editvalue4 = et4.getText().toString();
		if (editvalue.equals("")) {
			Toast.makeText(getApplicationContext(), 
					getResources().getString(R.string.input_same_device),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Constant.checkDeviceName returning false stops the save, and no toast is shown here for
		// that case.
		if(Constant.checkDeviceName(isapp, editvalue) == false){
			return;
		}
		
		// Each extra field below deviceTypeNum must be non-empty and pass the same check; for
		// example, deviceTypeNum 2 checks et2 and et3 but not et4.
		if(deviceTypeNum > 0 ){
			if(editvalue2.equals("")){
				Toast.makeText(getApplicationContext(), 
						getResources().getString(R.string.input_same_device),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if(Constant.checkDeviceName(isapp, editvalue2) == false){
				return;
			}
		}
		if(deviceTypeNum > 1){
			if(editvalue3.equals("")){
				Toast.makeText(getApplicationContext(), 
						getResources().getString(R.string.input_same_device),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if(Constant.checkDeviceName(isapp, editvalue3) == false){
				return;
			}
		}
		if(deviceTypeNum > 2){
			if(editvalue4.equals("")){
				Toast.makeText(getApplicationContext(), 
						getResources().getString(R.string.input_same_device),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if(Constant.checkDeviceName(isapp, editvalue4) == false){
				return;
			}
			
		}

		// Names are joined with "&&" in field order; a WallSwitch3 named Hall, Door and Lamp is
		// saved as Hall&&Door&&Lamp.
		if (!getDeviceFromName(editvalue, et)) {
			String name = editvalue;
			if(deviceTypeNum > 0){
				if (getDeviceFromName(editvalue2, et2)) {
					Toast.makeText(getApplicationContext(), 
							getResources().getString(R.string.same_device),
							Toast.LENGTH_SHORT).show();
					return;
				}
				name = name + "&&" + editvalue2;
			}
			if(deviceTypeNum > 1){
				if (getDeviceFromName(editvalue3, et3)) {
					Toast.makeText(getApplicationContext(), 
							getResources().getString(R.string.same_device),
							Toast.LENGTH_SHORT).show();
					return;
				}
				name = name + "&&" + editvalue3;
			}
			if(deviceTypeNum > 2){
				if (getDeviceFromName(editvalue4, et4)) {
					Toast.makeText(getApplicationContext(), 
							getResources().getString(R.string.same_device),
							Toast.LENGTH_SHORT).show();
					return;
				}
				name = name + "&&" + editvalue4;
			}
			
			// Refused if the selected room already holds an IR_BOX device; the check uses
			// selectedRooms.
			if (selectedDeviceType.equals("IRMOTE")
					|| selectedDeviceType.equals("IRRFMOTE")
					|| selectedDeviceType.equals("IRMOTE_V2")
					|| "IRMOTE_PLUG".equals(selectedDeviceType)) {
				List<Device> deviceModels = RoomManager.getInstance(isapp).getRoomById(selectedRooms)
						.getDeviceByType(isapp, "IR_BOX");
				if (deviceModels.size() > 0) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.current_room_exist_irmote),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Refused if the selected room already holds an ENVIRONMENT device.
			if (selectedDeviceType.equals("ENVSENSER")
					|| selectedDeviceType.equals("ENVSENSER_V2") || selectedDeviceType.equals("SmartRoomSensor_v1")) {
				List<Device> deviceMaps = RoomManager.getInstance(isapp).getRoomById(selectedRooms).getDeviceByType(isapp, "ENVIRONMENT");
				if (deviceMaps.size() > 0) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.current_room_exist_enviroment),
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			// Type code and version are looked up by DeviceType from the type string; systemid "0"
			// and visible 1 are the same for every device added here.
			final Device deviceModel = new Device();
			deviceModel.setName(name);
			deviceModel.setDevicetype(DeviceType.getDeviceType(selectedDeviceType));
			deviceModel.setRctype(selectedDeviceType);
			deviceModel.setVer(DeviceType.getDeviceVersion(selectedDeviceType,0));
			deviceModel.setAddr(moteaddr);
			deviceModel.setSystemid("0");
			deviceModel.setVisible(1);
			final Room room = RoomManager.getInstance(isapp).getRoomById(selectedRooms);
			// A failed add is reported in a toast. For IR plugs, the air conditioner is
			// added only after the plug itself was saved.
			room.addDevice(isapp,deviceModel,new DataModifyHandler<Device>() {
				@Override
				public void onResult(Device obj, Exception result) {
					if (result != null) {
						showAddError(result);
						return;
					}
					
					// IR plug: a second Device with type 61984, rctype KT, version 1 and
					// airAddress is added to the same room, and an empty second field falls back
					// to airName. Navigation happens only after this second add succeeds.
					if("IRMOTE_PLUG".equals(selectedDeviceType)){
						final Device deviceAir = new Device();
						deviceAir.setName(editvalue2.equals("") ? airName : editvalue2);
						deviceAir.setDevicetype(61984);
						deviceAir.setRctype("KT");
						deviceAir.setVer(1);
						deviceAir.setAddr(airAddress);
						deviceAir.setSystemid("0");
						deviceAir.setVisible(1);
						room.addDevice(isapp, deviceAir, new DataModifyHandler<Device>() {
							@Override
							public void onResult(Device obj, Exception result) {
								if (result != null) {
									showAddError(result);
									return;
								}
								// With position -1, MainActivity is reopened with CLEAR_TOP, which
								// clears the activities above it; otherwise RESULT_OK is set with
								// the original intent and this screen finishes.
								if(position == -1){
									Intent it = new Intent(AddProductDeviceActivity.this,MainActivity.class);
									//关闭当前所有Activity，显示根Activity
									it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(it);
								}else{
									setResult(RESULT_OK,getIntent());
									finish();
								}
								// runOnUiThread keeps the toast on the UI thread whichever thread
								// invokes onResult.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.device_success),
											Toast.LENGTH_SHORT).show();
									}
								});
								
							}
						});
					}else if("SmartRoomSensor_v1".equals(selectedDeviceType)){
						// Smart room sensors go on to the configuration screen with the saved
						// Device as the "deviceinfo" extra; onActivityResult then closes this
						// screen.
						Intent it = new Intent(AddProductDeviceActivity.this,SmartRoomSenorConfigActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("deviceinfo", obj);
						it.putExtras(bundle);
						//关闭当前所有Activity，显示根Activity
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(it, 0);
					}else{
						// All other types take the same return path as the IR plug branch, without
						// a second device.
						if(position == -1){
							Intent it = new Intent(AddProductDeviceActivity.this,MainActivity.class);
							//关闭当前所有Activity，显示根Activity
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
						}else{
							setResult(RESULT_OK,getIntent());
							finish();
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.device_success),
									Toast.LENGTH_SHORT).show();
							}
						});
						
					}
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.same_device),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shows the failure's message on the UI thread; String.valueOf turns a null message into the
	 * text "null" instead of throwing.
	 */
	private void showAddError(final Exception result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), String.valueOf(result.getMessage()),
					Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Any result from the sensor configuration screen, including a cancel, is passed on as
	 * RESULT_OK, and then this screen finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(RESULT_OK,getIntent());
		finish();
	}
	/**
	 * Derives the next IR number for a type from the last device RoomManager returns for it. The
	 * address is split on "-" and its last part is parsed and incremented, so IR-KT-4 gives 5. No
	 * devices gives 0, and a non-numeric last part throws NumberFormatException.
	 */
	private int getIRAddress(String devicetype) {
		List<Device> irdevices = RoomManager.getInstance(isapp).getDeviceByType(devicetype);
		int count;
		if(irdevices.size() ==0){
			count = 0;
		}else{
			String[] part = irdevices.get(irdevices.size()-1).getAddr().split("-");
			String str1 = part[part.length-1];
			int num = Integer.parseInt(String.valueOf(str1));
			num++;
			count = num;
		}
		return count;
	}
}
