/*
 * Builds an electric curtain device from one or two scanned QR codes: the cloth-layer code and,
 * for a double layer, the yarn-layer code. The device is stored in a room the user chooses. Three
 * ComboBoxes set selectedDeviceType (folding or roll), selectedCurtainLayer (single or double) and
 * selectedRooms. Tapping a code label starts MipcaActivityCapture and stores that label's id in
 * recordID, so onActivityResult knows whether the scanned address belongs in qrCloth or qrYarn. A
 * barcode passed in at launch fills the cloth slot directly. save validates the codes and the
 * name, derives the device type and address from the two selections, and adds the device.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.ComboBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCurtainProductDevicesActivity extends Activity implements View.OnClickListener {

	private EditText deviceNameView;

	/**
	 * Selection state, updated by the combo listeners and read by save.
	 */
	public String selectedDeviceType;
	public String selectedDeviceTypeName;
	public int selectedRooms;

	private static final int SCANNIN_GREQUEST_CODE = 1;
	private static final String FLODING = "FLODING";
	private static final String ROOL = "ROOL";
	private static final String SINGLE = "SINGLE";
	private static final String DOUBLE = "DOUBLE";

	public String devicetype;
	/**
	 * Parsed JSON of the latest accepted cloth code; save reads its "ver" entry, so the cloth code
	 * alone sets the version.
	 */
	private Map<String, String> barcodeCloth;

	private String selectedCurtainLayer;
	private iSmartApplication isapp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_curtain_product_devices);

		TextView textTitle = (TextView) findViewById(R.id.title);
		textTitle.setText(getResources().getString(R.string.add) + getResources().getString(R.string.CURTAIN_ELEC));
		isapp = (iSmartApplication) getApplication();

		Button savebtn = (Button) findViewById(R.id.editBtn);
		savebtn.setOnClickListener(this);

		TextView cloth = (TextView) findViewById(R.id.cloth_layer_code);
		cloth.setOnClickListener(this);

		TextView yarn = (TextView) findViewById(R.id.yarn_layer_code);
		yarn.setOnClickListener(this);

		deviceNameView = (EditText) findViewById(R.id.device_name_edit);
		InputFilter[] filters = {new AddIRDeviceActivity.NameLengthFilter(24)};
		deviceNameView.setFilters(filters);

		BindDeviceTypeSpinner();

		BindDeviceLayerSpinner();
		
		BindRoomsSpinner();

		ImageButton imageBack = (ImageButton) findViewById(R.id.backBtn);
		imageBack.setOnClickListener(this);
		// if the scan function was called,passQrCode will give the result,
		String passQrCode = getIntent().getStringExtra("barcode");

		if (passQrCode != null) {
			// The launch barcode is parsed as JSON and its "ad" entry is taken as the address; an
			// address that is already known closes the screen at once.
			Map<String, String> barcodeContent = (Map<String, String>) JSON.parse(passQrCode);
			String moteaddr = barcodeContent.get("ad");
			GLog.v("LZP", barcodeContent.toString());
                // If device has exists ,toask you and finish the page
			if (isDeviceExist(moteaddr)) {
				Toast.makeText(this, R.string.zq_exits_device, Toast.LENGTH_LONG).show();
				finish();
				// set the clothid text and image
			} else {
				// Clearing the label text and showing the check image marks the cloth code as
				// captured.
				cloth.setText("");
				qrCloth = moteaddr;
				ImageView clothImg = (ImageView) findViewById(R.id.cloth_layer_code_image);
				clothImg.setVisibility(View.VISIBLE);
                // set the clothid values
				this.barcodeCloth = barcodeContent;
			}
		}
	}

	private void BindDeviceTypeSpinner() {

		ComboBox comboBox = (ComboBox) findViewById(R.id.curtain_typeBox);

		final List<Map<String, String>> typeMaps = new ArrayList<Map<String, String>>();
		// ROOL is means winding type
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("type", ROOL);
		map1.put("name", this.getString(R.string.rool_curtain));
		// FLODING is means folding type
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("type", FLODING);
		map2.put("name", this.getString(R.string.folding_curtain));

		// The folding entry is added first, so folding is the preselected type at index 0 and the
		// default value of selectedDeviceType.
		typeMaps.add(map2);
		typeMaps.add(map1);
	
		selectedDeviceType =typeMaps.get(0).get("type");
		
		comboBox.setContents(typeMaps, 0);
		comboBox.setItemClickListener(new ComboBox.listItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
				selectedDeviceType = typeMaps.get(position).get("type");
			}
		});
	}

	private void BindDeviceLayerSpinner() {

		ComboBox comboBox = (ComboBox) findViewById(R.id.curtain_layer_roomBox);

		final List<Map<String, String>> typeMaps = new ArrayList<Map<String, String>>();
		// single is one layer,
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("type", SINGLE);
		map1.put("name", this.getString(R.string.signal_layer));
		// double is two layer;
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("type", DOUBLE);
		map2.put("name", this.getString(R.string.double_layer));

		// Single is first, so it is the default, and the yarn row appears only when DOUBLE is
		// picked.
		typeMaps.add(map1);
		typeMaps.add(map2);
		
		selectedCurtainLayer = typeMaps.get(0).get("type");
		comboBox.setContents(typeMaps, 0);
		// click listener
		comboBox.setItemClickListener(new ComboBox.listItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
				selectedCurtainLayer = typeMaps.get(position).get("type");

				if (DOUBLE.equals(selectedCurtainLayer)) {
					LinearLayout yarnLayout = (LinearLayout) findViewById(R.id.yarn_layout);
					yarnLayout.setVisibility(View.VISIBLE);
				} else {
					LinearLayout yarnLayout = (LinearLayout) findViewById(R.id.yarn_layout);
					yarnLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	private void BindRoomsSpinner() {

		ComboBox comboBox = (ComboBox) findViewById(R.id.roomBox);

		List<Map<String, String>> listRoom = new ArrayList<Map<String, String>>();

		List<Room> list = RoomManager.getInstance(this).getRooms();

		for (int i = 0; i < list.size(); i++) {
			Room room = list.get(i);
			String name = room.getName();
			// The room's model map is the combo entry; its "id" value is parsed back into
			// selectedRooms when an item is picked.
			Map<String, String> map = room.getModelMap();
			// Names starting with "ixdelor_" are resource names and are replaced by their string
			// through SystemUtil.getStringByName.
			if (name.startsWith("ixdelor_")) {
				map.put("name", SystemUtil.getStringByName(isapp, name));
			}
			listRoom.add(map);
		}

		final List<Map<String, String>> roomMaps = listRoom;
		
		// The current room is preselected: its position comes from getRoomIndex and selectedRooms
		// starts at its id, so saving without touching this combo puts the device in the current
		// room.
		int index = AddProductDeviceActivity.getRoomIndex(roomMaps,isapp.getCurrentRoom().getId());
		selectedRooms = isapp.getCurrentRoom().getId();
		
		comboBox.setContents(roomMaps, index);
		comboBox.setItemClickListener(new ComboBox.listItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
				selectedRooms = Integer.parseInt(roomMaps.get(position).get("id"));
			}
		});
	}

	/**
	 * Id of the code label tapped last; onActivityResult uses it to route the scanned address to
	 * the cloth or yarn slot and to clear that label.
	 */
	private int recordID = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.cloth_layer_code:
		case R.id.yarn_layer_code:
			recordID = v.getId();
			Intent intent = new Intent(this, MipcaActivityCapture.class);
			// The scanner is told the "CURTAIN_ELEC" type; the type is checked again when its
			// result comes back.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("type", "CURTAIN_ELEC");
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			break;
		case R.id.editBtn:
			if (save()) {
				Toast.makeText(this, R.string.zq_add_camera_success, Toast.LENGTH_LONG).show();
				Intent it = new Intent(AddCurtainProductDevicesActivity.this,MainActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
			break;
		}
	}
    // Callback interface

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The scan result goes through these checks in order: it parses as JSON, its tp is
				// CURTAIN_ELEC, the address is not a known device, and it differs from the other
				// layer's code. Any failure shows a toast and leaves both slots unchanged.
				String barcode = data.getExtras().getString("result");

				Intent bar_intent = new Intent();
				bar_intent.putExtra("barcode", barcode);
				Map<String, String> barcodeContent;
				String moteaddr;
				String type;
				// A result that can't be parsed, or can't be read as a map, gives the wrong-code
				// toast and stops handling this scan.
				try {
					barcodeContent = (Map<String, String>) JSON.parse(barcode);
					moteaddr = barcodeContent.get("ad");
					type = barcodeContent.get("tp");
				} catch (Exception e) {
					e.printStackTrace();
					SystemUtil.toast(this, R.string.please_scan_right_code, Toast.LENGTH_SHORT);
					break;
				}
				// The type is compared ignoring case, so "curtain_elec" is also accepted.
				if (!"CURTAIN_ELEC".equalsIgnoreCase(type)) {
					Toast.makeText(this, R.string.please_scan_right_code, Toast.LENGTH_LONG).show();
					break;
				}
                // is the device exists
				if (isDeviceExist(moteaddr)) {
					Toast.makeText(this, R.string.zq_exits_device, Toast.LENGTH_LONG).show();
					break;
				}

				// The cloth and yarn addresses must differ: the yarn's address scanned into the
				// cloth slot, or the reverse, is rejected with the already-exists toast.
				if (moteaddr.equals(qrYarn) && recordID == R.id.cloth_layer_code) {
					Toast.makeText(this, R.string.zq_exits_device, Toast.LENGTH_LONG).show();
					break;
				}
				

				if (recordID == R.id.yarn_layer_code && moteaddr.equals(qrCloth)) {
					Toast.makeText(this, R.string.zq_exits_device, Toast.LENGTH_LONG).show();
					break;
				}

				((TextView) findViewById(recordID)).setText("");
                // set yarn info
				if (recordID == R.id.yarn_layer_code) {
					qrYarn = moteaddr;
					((ImageView) findViewById(R.id.yarn_layer_code_image)).setVisibility(View.VISIBLE);
					// setclothid info
				} else {
					// Only a cloth scan replaces barcodeCloth, so a yarn scan never changes the
					// version that save reads.
					qrCloth = moteaddr;
					((ImageView) findViewById(R.id.cloth_layer_code_image)).setVisibility(View.VISIBLE);
					this.barcodeCloth = barcodeContent;
				}
			}
			break;
		}
	}

	/**
	 * Returns true once the device is added. It requires a cloth code, a yarn code when the layer
	 * is DOUBLE, a non-empty name, Constant.checkDeviceName passing (it shows no toast here), and
	 * a name not already used according to RoomManager.checkDeviceName(name, 0).
	 */
	private boolean save() {
		if (qrCloth == null) {
			Toast.makeText(this, R.string.please_add_cloth_qrcode_first, Toast.LENGTH_LONG).show();
			return false;
		}

		if (selectedCurtainLayer.equals(DOUBLE) && qrYarn == null) {
			Toast.makeText(this, R.string.please_add_yarn_qrcode_first, Toast.LENGTH_LONG).show();
			return false;
		}

		Editable name = deviceNameView.getText();

		if (name == null || name.length() < 1) {
			Toast.makeText(this, R.string.input_same_device, Toast.LENGTH_LONG).show();
			return false;
		}
		
		if(!Constant.checkDeviceName(isapp, name.toString())){
			
			return false;
		}

		if (!RoomManager.getInstance(isapp).checkDeviceName(name.toString(), 0)) {
			Toast.makeText(this, R.string.same_device, Toast.LENGTH_LONG).show();
			return false;
		}
		
		String deivcesTypeTemp ;
		String mac ;

		// The two selections choose one of four type names. A double layer joins both addresses
		// with "&", so cloth "A1" and yarn "B2" give the address "A1&B2".
		if (selectedDeviceType.equals(ROOL)) {
			if (selectedCurtainLayer.equals(SINGLE)) {
				// single roll curtain
				deivcesTypeTemp = "CURTAIN_ROLL_SINGLE";
				mac = qrCloth;
			} else {
				// double roll curtain
				deivcesTypeTemp = "CURTAIN_ROLL_DOUBLE";
				mac = qrCloth + "&" + qrYarn;
			}
		} else {
			if (selectedCurtainLayer.equals(SINGLE)) {
				// single open and close curtain
				deivcesTypeTemp = "CURTAIN_OPENCLOSE_SINGLE";
				mac = qrCloth;
			} else {
				// double open and close curtain
				deivcesTypeTemp = "CURTAIN_OPENCLOSE_DOUBLE";
				mac = qrCloth + "&" + qrYarn;
			}
		}
		
		// The cloth code's "ver" string is parsed as an int and mapped through getDeviceVersion
		// for the chosen type; setVer below maps that result through getDeviceVersion again.
		int version = Integer.parseInt(barcodeCloth.get("ver"));
		
	     version = DeviceType.getDeviceVersion(deivcesTypeTemp,version);

		Device deviceModel = new Device();
		deviceModel.setName(name.toString());
		deviceModel.setDevicetype(DeviceType.getDeviceType(deivcesTypeTemp));
		deviceModel.setRctype("CURTAIN_ELEC");
		deviceModel.setVer(DeviceType.getDeviceVersion(deivcesTypeTemp, version));
		deviceModel.setAddr(mac);
		deviceModel.setSystemid("0");
		// Stored as visible with system id "0" in the room whose id is selectedRooms. No result
		// handler is passed, so save returns true without waiting for the add to finish.
		deviceModel.setVisible(1);
		Room room = RoomManager.getInstance(isapp).getRoomById(selectedRooms);
		room.addDevice(isapp, deviceModel, null);
		return true;
	}

	/**
	 * Addresses of the accepted cloth and yarn codes; each is null until its code is accepted, and
	 * save treats null as not yet scanned.
	 */
	private String qrCloth;
	private String qrYarn;

	/**
	 * An address counts as existing when RoomManager.searchDevice returns a non-null device for
	 * it.
	 */
	private boolean isDeviceExist(String address) {
		Device device = RoomManager.getInstance(this).searchDevice(address);
		
		return device != null;
	}
}
