/*
 * Shows a grid of addable device kinds and sends each tap to the matching setup screen, to a QR
 * scan screen, or to a confirmation dialog. onCreate fills gridList with fixed entries followed by
 * the IR kinds from SpinnerListData, and MyArrayAdapter draws each cell through adapterService.
 * onItemClick chooses a branch by the tapped item's type string, and scan and dialog replies come
 * back through onActivityResult, keyed by the three request codes. The static explainQRCode parses
 * a scanned barcode and either opens a setup activity carrying barcode and type extras or, for
 * payloads containing ROBOT, adds robots and gateways directly through RoomManager.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ItemAdapter;
import com.evsabex.ismartandroid2.adapter.MyArrayAdapter;
import com.evsabex.ismartandroid2.adapter.SpinnerListData;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.robot.RobotSelectActivity;
import com.evsabex.ismartandroid2.service.ArrayAdapterService;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.AddSafeDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.AddVoiceSceneBoxActivity;
import com.evsabex.ismartandroid2.ui.activity.SafeDeviceSelectActivity;
import com.evsabex.ismartandroid2.ui.activity.SmartWallSwitchConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.AddDoorBellActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.AddBoxActivity;
import com.evsabex.ismartandroid2.ui.activity.touchswitch.TouchSwitchConfActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDeviceActivity extends Activity implements
        AdapterView.OnItemClickListener {
	
	/**
	 * Log tag; it is static because the static explainQRCode also logs with it.
	 */
	private static final String TAG = "AddDeviceActivity";
	
	/**
	 * Request code for the MipcaActivityCapture scan; on RESULT_OK its reply carries "result" (the
	 * barcode) and "devicesType".
	 */
	private final static int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * Request code for the no-IR-box dialog; confirming it opens the scan screen with type IRMOTE.
	 */
	private final static int RESULTCODE = 2;
	/**
	 * Request code for the camera-already-added dialog; confirming it opens DeviceManageActivity.
	 */
	private final static int INTENTCODE = 3;
	private iSmartApplication app;
	private Context context;
	private GridView gridView;
	private MyArrayAdapter myArrayAdapter;
	/**
	 * Grid cells follow this list's order, and onItemClick reads it by the tapped position, so the
	 * adapter must be given this same list.
	 */
	private List<ItemAdapter> gridList = new ArrayList<ItemAdapter>();

	/**
	 * Fills one grid cell with the item's icon (getBgId) and title; convertView must come from a
	 * layout holding type_img and type_text, here grid_item_add_device.
	 */
	private ArrayAdapterService adapterService = new ArrayAdapterService() {
		@Override
		public void getView(List<ItemAdapter> list, int position,
                            View convertView, ViewGroup parent) {
			ItemAdapter item = list.get(position);

			ImageView img = (ImageView) convertView.findViewById(R.id.type_img);
			TextView text = (TextView) convertView
					.findViewById(R.id.type_text);
			img.setImageResource(item.getBgId());
			text.setText(item.getTitle());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);
		// Requires the application object to be an iSmartApplication; the current room used by the
		// add flows is read through it.
		app = (iSmartApplication) getApplication();
		context = this;
		initViewAndData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the fixed entries first (doorbells, security, gateway lock, camera, robot) and then
	 * appends one entry per IR kind, so IR kinds always follow the fixed ones in the grid.
	 */
	private void initViewAndData() {
		ItemAdapter doorbell_mini = new ItemAdapter(getString(R.string.doorbell), "MINI_DOORBELL",
                R.drawable.zq_add_icon_mini_doorbell);
		ItemAdapter doorbell_RT = new ItemAdapter(getString(R.string.Door_Bell), "DOORBELL",
				R.drawable.zq_add_icon_rt_doorbell);

		ItemAdapter security = new ItemAdapter(getString(R.string.smart_security),
				"SECURITY", R.drawable.zq_add_icon_security);
		ItemAdapter gatewayLock = new ItemAdapter(getString(R.string.GATEWAY_LOCK),
                "GATEWAY_LOCK", R.drawable.zq_add_icon_gatewaylock);
		ItemAdapter camera = new ItemAdapter(getString(R.string.CAMERA), "CAMERA",
                R.drawable.zq_add_icon_camera);

		gridList.add(doorbell_mini);
		gridList.add(doorbell_RT);

		gridList.add(security);
		gridList.add(gatewayLock);

		gridList.add(camera);
		gridList.add(new ItemAdapter(getString(R.string.ROBOT), "ROBOT", R.drawable.rebot_add_selector));
		for (Map<String, String> ir : SpinnerListData.getIRTypes(this)) { // the IR kinds onItemClick hands to AddIRDeviceActivity
			// Title and type come from the map's "name" and "type" keys; the icon is resolved from
			// the type with ImageUtil in its normal status.
			gridList.add(new ItemAdapter(ir.get("name"), ir.get("type"), ImageUtil.getDeviceIcon(DeviceType.getDeviceType(ir.get("type")), 0, 0, ImageUtil.STATUS_NORMAL)));
		}

		myArrayAdapter = new MyArrayAdapter(this.getApplicationContext(), R.layout.grid_item_add_device, gridList,
				adapterService);
		gridView = (GridView) findViewById(R.id.gridView);
		// A fully transparent selector, so a tapped cell shows no highlight.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setAdapter(myArrayAdapter);
		gridView.setOnItemClickListener(this);

		ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		backbtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddDeviceActivity.this.finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		// Position indexes gridList directly; the adapter has no filtering or reordering between
		// them.
		ItemAdapter item = gridList.get(position);
		String deviceType = item.getDeviceType();

		// These IR kinds go to addIrDeviceBtnClick, which may first ask for an IR box; any type
		// not matched here or below falls through to the QR scan.
		if ("KT".equals(deviceType)
				|| "DVD".equals(deviceType)
				|| "PJT".equals(deviceType)
				|| "IPTV".equals(deviceType)
				|| "FAN".equals(deviceType)
				|| "TV".equals(deviceType)
				|| "TVBOX".equals(deviceType)
				|| "CUSTOM".equals(deviceType)
				|| "RGBLIGHT_GROUP".equals(deviceType)
				|| "CURTAIN".equals(deviceType)
				|| "CELLING_LAMP".equals(deviceType)
				|| "SINGLE_CELLING_LAMP".equals(deviceType)) {
			addIrDeviceBtnClick(deviceType);
		} else {
			if ("SECURITY".equals(item.getDeviceType())) {
				Intent intent = new Intent(getApplicationContext(),
						SafeDeviceSelectActivity.class);
				startActivity(intent);
			} else if ("CAMERA".equals(item.getDeviceType())) {
				// Only cameras in the current room are counted: with one or more the user gets a
				// dialog that can lead to device management, with none the scan starts at once.
				List<Device> cameraList = app.getCurrentRoom()
						.getDeviceByType(this, deviceType);
				if (cameraList.size() > 0) {
					Bundle bundle = new Bundle();
					bundle.putString("replaceTip", getResources().getString(R.string.zq_add_camera_has_one_already));
					bundle.putString("sureText", getResources().getString(R.string.ok));
					Intent intent = new Intent(getApplicationContext(), DelDialog.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, INTENTCODE);
				} else {
					addDeviceBtnClick(deviceType);
				}
			} else if ("CURTAIN_ELEC".equals(item.getDeviceType())) {
				Intent intent = new Intent();
				intent.setClass(this, AddCurtainProductDevicesActivity.class);
				startActivity(intent);
			} else if ("ROBOT".equals(item.getDeviceType())) {
				Intent intent = new Intent();
				intent.setClass(this, RobotSelectActivity.class);
				startActivity(intent);
			} else if ("MINI_DOORBELL".equalsIgnoreCase(item.getDeviceType())
					|| "DOORBELL".equalsIgnoreCase(item.getDeviceType())) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("type", item.getDeviceType());
				intent.putExtras(bundle);
				intent.setClass(this, AddDoorBellActivity.class);
				startActivity(intent);
			} else {
				// Remaining kinds, for example GATEWAY_LOCK, are added by scanning, with the
				// clicked type passed along.
				addDeviceBtnClick(deviceType);
			}
		}
	}

	/**
	 * The dialog's add button leads back through onActivityResult under RESULTCODE to a scan of
	 * type IRMOTE.
	 */
	private void onNoIRBoxes() {
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip", getResources().getString(R.string.you_have_not_add_infrared_devices));
		bundle.putString("sureText", getResources().getString(R.string.add));
		Intent intent = new Intent(getApplicationContext(), DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, RESULTCODE);
	}

	/**
	 * Ceiling lamps, single ceiling lamps and RGB light groups skip the IR box check; every other
	 * IR kind needs at least one IR_BOX in the current room. Example: TV with zero boxes shows the
	 * dialog, TV with one box opens AddIRDeviceActivity.
	 */
	private void addIrDeviceBtnClick(String type) {
		List<Device> deviceBoxes = app.getCurrentRoom().getDeviceByType(
				context, "IR_BOX");
		if (type.equals("CELLING_LAMP") || type.equals("SINGLE_CELLING_LAMP")
				|| deviceBoxes.size() >= 1 || type.equals("RGBLIGHT_GROUP")) {
			Intent intent = new Intent();
			intent.putExtra("irdevicetype", type);
			intent.setClass(this, AddIRDeviceActivity.class);
			startActivity(intent);
		} else {
			onNoIRBoxes();
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing scan screen in the task instead of stacking
	 * another; the result returns under SCANNIN_GREQUEST_CODE.
	 */
	private void addDeviceBtnClick(String type) {
		Intent intent = new Intent();
		intent.setClass(this, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", type);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SCANNIN_GREQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// Assumes a RESULT_OK reply always carries extras; the scanned text and device
					// type go straight to explainQRCode.
					Bundle bundle = data.getExtras();
					String barcode = bundle.getString("result");
					String deviceType = bundle.getString("devicesType");
					explainQRCode(app, this, barcode, deviceType);
				}
				break;
			case RESULTCODE:
				if (resultCode == DelDialog.RESULTCODE) {
					addDeviceBtnClick("IRMOTE");
				}
				break;
			case INTENTCODE:
				if (resultCode == DelDialog.RESULTCODE) {
					Intent intent = new Intent(this, DeviceManageActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Every intent started here carries the raw barcode and the clicked deviceType as extras. The
	 * ROBOT branch expects a JSON object whose "device" array holds entries with "ver", "ad" and
	 * "tp"; entries are added one by one, so stopping at an already known address leaves earlier
	 * entries in the array already added.
	 */
	public static void explainQRCode(iSmartApplication app, Activity activity, String barcode, String deviceType) {
		Intent intent = new Intent();
		intent.putExtra("barcode", barcode);
		intent.putExtra("deviceType", deviceType);
		String reg = "^[a-zA-Z0-9]+$";

		GLog.v(TAG, "barcode:" + barcode);
		try {
			if (barcode.contains("ROBOT")) {
				JSONObject jsonObj = new JSONObject(barcode);
				JSONArray jsonArr = jsonObj.getJSONArray("device");
				if (jsonArr != null) {
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject obj = (JSONObject) jsonArr.get(i);
						int version = obj.getInt("ver");
						String moteaddr = obj.getString("ad");
						Device list = RoomManager.getInstance(activity).searchDevice(moteaddr);
						if (list != null) {
							Toast.makeText(activity, R.string.zq_exits_device,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Entries whose tp is neither ROBOT nor GATEWAY are skipped, yet the
						// success toast below still appears.
						if (obj != null && obj.getString("tp").equals("ROBOT")) {
							addRobot(app, moteaddr, version);
						} else if (obj != null && obj.getString("tp").equals("GATEWAY")) {
							addGateway(app, moteaddr, version);
						}
					}
					// Finishes the calling activity, not only this one, since the method receives
					// it as a parameter.
					Toast.makeText(activity, R.string.device_success,
							Toast.LENGTH_SHORT).show();
					activity.finish();
					return;
				}
			} else {
				// A 20-character letters-and-digits barcode counts as a camera ID, whatever kind
				// was clicked, and opens AddCameraDevicesActivity with from=1.
				if (barcode.length() == 20 && barcode.matches(reg)) {
					intent.putExtra("from", 1);
					intent.setClass(activity, AddCameraDevicesActivity.class);
				} else {
					// Text that is not a JSON object fails either here or at the cast and ends in
					// the catch below with the please-scan-right-code toast.
					Map<String, String> barcodeContent = (Map<String, String>) JSON.parse(barcode);
					GLog.v(TAG, barcodeContent.toString());
					String type = barcodeContent.get("tp");
					GLog.v(TAG, "ScanType:" + type + " Click type:" + deviceType);
					// The scanned tp is tested before the clicked deviceType, so a magnet, touch
					// switch or curtain code wins even when CAMERA was clicked.
					if ("MAGNET".equals(type) ||
							"PIR_SENSOR".equals(type)) {
						intent.setClass(activity, AddSafeDeviceActivity.class);
					} else if ("TouchSwitch1".equals(type)
							|| "TouchSwitch2".equals(type)
							|| "TouchSwitch3".equals(type)
							|| "TouchSwitch4".equals(type)
							|| "TouchSwitch5".equals(type)
							|| "TouchSwitch6".equals(type)) {
						intent.setClass(activity, TouchSwitchConfActivity.class);
					} else if ("CURTAIN_ELEC".equals(type)) {
						intent.setClass(activity, AddCurtainProductDevicesActivity.class);
					} else if ("CAMERA".equals(deviceType)) {
						intent.putExtra("from", 1);
						intent.setClass(activity, AddCameraDevicesActivity.class);
					} else if ("GATEWAY".equals(type)
							|| "GATEWAY_PLUG".equals(type)
							|| "GATEWAY_LOCK".equals(type)) {
						// Refuses a gateway whose "ad" address is already known; otherwise
						// AddBoxActivity receives that address, the broadcast port and IP, the
						// scanned type and its version looked up with version 0.
						Device  model = RoomManager.getInstance(activity).searchDevice(
								barcodeContent.get("ad").toString());
						if (model != null) {
							Toast.makeText(activity, R.string.same_device,
									Toast.LENGTH_SHORT).show();
							return;
						}
						Bundle dataBundle = new Bundle();
						dataBundle.putString("gateaddr",
								barcodeContent.get("ad").toString());
						dataBundle.putInt("gateport", com.ixdelor.ismartandroid2.service.NetworkServiceConnector.getBroadcastPort());
						dataBundle.putString("deviceType", type);
						dataBundle.putInt("deviceVersion", DeviceType.getDeviceVersion(type, 0));
						dataBundle.putString("gateipaddr", com.ixdelor.ismartandroid2.service.NetworkServiceConnector.getBroadcastIp());

						intent.setClass(activity, AddBoxActivity.class);
						intent.putExtras(dataBundle);
					} else {
						// Codes not matched above open AddProductDeviceActivity, which reads the
						// barcode extra itself.
						if ("VoiceScene".equals(type)) {
							intent.setClass(activity, AddVoiceSceneBoxActivity.class);
						} else if ("SmartWallSwitch1".equals(type)
								|| "SmartWallSwitch1s".equals(type)
								|| "SmartWallSwitch2".equals(type)
								|| "SmartWallSwitch2s".equals(type)
								|| "SmartWallSwitch3".equals(type)
								|| "SmartWallSwitch3s".equals(type)
								|| "SmartWallSwitch4".equals(type)
								|| "SmartWallSwitch4s".equals(type)) {
							intent.setClass(activity, SmartWallSwitchConfigActivity.class);
						} else {
							intent.setClass(activity, AddProductDeviceActivity.class);
						}
					}
				}
				// One launch covers all non-robot paths; only the duplicate-gateway check returns
				// before it.
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, R.string.please_scan_right_code,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Picks the first free name, the robot label followed by a number counted from existing robots
	 * plus one. Example: two robots exist, so it tries label3, and if checkDeviceName rejects that
	 * it tries label4, and so on; with no robots it is label1 without a check. The device gets
	 * type 80, an uppercased address, and is added to the current room.
	 */
	private static void addRobot(iSmartApplication app, String add, int version) {
		List<Device> listDevices = RoomManager.getInstance(app).getDeviceByType("ROBOT");
		String name = iSmartApplication.getApp().getResources().getString(R.string.ROBOT);
		if (listDevices == null || listDevices.size() <= 0) {
			name = name + 1;
		} else {
			int number = listDevices.size() + 1;
			String tmp = name + number;
			while (!RoomManager.getInstance(app).checkDeviceName(tmp, 0)) {
				number++;
				tmp = name + number;
			}
			name = tmp;
		}

		Device dev = new Device();
		dev.setDevicetype(80);
		dev.setVer(DeviceType.getDeviceVersion("ROBOT", version));
		dev.setName(name);
		dev.setAddr(add.toUpperCase());
		dev.setRctype("ROBOT");
		dev.setSystemid("0");
		dev.setVisible(1);
		app.getCurrentRoom().addDevice(app, dev, null);
	}

	/**
	 * Names the gateway the same way as addRobot but counts GATEWAY_ALL devices; the address is
	 * uppercased with a fixed locale so the case mapping does not depend on the device language.
	 */
	private static void addGateway(iSmartApplication app, String add, int version) {

		List<Device> listDevices = RoomManager.getInstance(app).getDeviceByType("GATEWAY_ALL");
		String name = iSmartApplication.getApp().getResources().getString(R.string.zq_gateway);
		if (listDevices == null || listDevices.size() <= 0) {
			name = name + 1;
		} else {
			int number = listDevices.size() + 1;
			String tmp = name + number;
			while (!RoomManager.getInstance(app).checkDeviceName(tmp, 0)) {
				number++;
				tmp = name + number;
			}
			name = tmp;
		}

		Device dev = new Device();
		dev.setDevicetype(0);
		dev.setVer(DeviceType.getDeviceVersion("GATEWAY", version));
		dev.setName(name);
		dev.setAddr(add.toUpperCase(Locale.CHINA));
		dev.setRctype("GATEWAY");
		dev.setSystemid("0");
		dev.setVisible(1);

		// Only on success every room is pointed at the new gateway's id and saved, and the network
		// connector learns its address; on failure nothing further happens.
		RoomManager.getInstance(app).addGateway(dev, new DataModifyHandler<Device>() {
			@Override
			public void onResult(Device obj, Exception e) {
				if (e == null) {
					List<Room> rooms = RoomManager.getInstance(app).getRooms();
					for (Room room : rooms) {
						room.setBoxId(obj.getId());
						room.update(app, null);
					}
					NetworkServiceConnector.getInstance()
							.addGateway(obj.getAddr());
				}
			}
		});
	}
}
