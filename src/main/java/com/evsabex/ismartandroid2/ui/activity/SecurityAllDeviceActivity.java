/*
 * Shows the security devices of one chosen gateway as a grid per room, each device tile marked by
 * whether it is bound to that gateway and whether it has unread alarm records. onCreate picks the
 * gateway from the intent extra, builds the parallel room and device lists in initData, and
 * renders them in initGridView. It then asks the remote service for each gateway's arming state
 * and for the devices' bindings. A gateway picker, a NEED_REFRESH broadcast and the arming switch
 * all rebuild or update the same lists and adapters. The arming state is kept per gateway in the
 * "CONFIG" preferences under the lower-cased gateway MAC, and the switch is read back from there.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.evsabex.ismartandroid2.ui.widge.ComboCameraBox;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widge.laGridView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityAllDeviceActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Room names for the chosen gateway, index-aligned with listData; entry i of both describes
	 * the same room and the same grid.
	 */
	private ArrayList<String> roomStr = new ArrayList<String>();
	/**
	 * Grids built by initGridView, in room order; grid i gets view id i + 200 so onItemClick can
	 * map a clicked grid back to its room.
	 */
	private ArrayList<laGridView> listgrids = new ArrayList<laGridView>();

	/**
	 * One adapter per room, index-aligned with listData; each adapter holds the same list object
	 * as listData.get(i), so changing a SafeDevice shows after notifyDataSetChanged.
	 */
	private List<DeviceListAdapter> adapterList = new ArrayList<SecurityAllDeviceActivity.DeviceListAdapter>();

	/**
	 * Devices per room, rebuilt by initData each time the gateway changes or a refresh arrives.
	 */
	private List<List<SafeDevice>> listData = new ArrayList<List<SafeDevice>>();
	/**
	 * Unread alarm records, refilled on every initData; its size drives the badge on the record
	 * button.
	 */
	private List<SafetyDeviceAlarmHistoryModel> recordList = new ArrayList<SafetyDeviceAlarmHistoryModel>();
	private List<GatewayInfo> gwList = new ArrayList<GatewayInfo>();

	private LinearLayout containLy;
	private TextView tipLy;

	private TextView recordNumber;

	private Switch switchGetway;
	/**
	 * Gateway MAC passed in the "gateway" extra; initView selects the matching gateway, falling
	 * back to the first one when none matches.
	 */
	private String currentGWMac;
	/**
	 * Gateway whose rooms are shown and whose arming state the switch controls; stays null only
	 * when there are no gateways.
	 */
	private GatewayInfo chooseGetway;
	/**
	 * Room index and position of the last tapped tile, kept so onActivityResult knows which device
	 * to mark as bound.
	 */
	private int numView, numDevice;

	private int matchedCount = 0;// 以绑定完的设备个数
	private int totlaCount = 0;// 总的设备个数

	/* 是否需要刷新数据 */
	public static final String NEED_REFRESH = "NEED_REFRESH_DATA";
	/**
	 * Message code posted to myHandler when the NEED_REFRESH broadcast arrives.
	 */
	public static final int NEED_REFRESH_DATA = 1;

	/**
	 * Only posts a message, so the rebuild happens in myHandler rather than inside onReceive.
	 */
	private BroadcastReceiver myBroadcaseReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			myHandler.sendEmptyMessage(NEED_REFRESH_DATA);
		}
	};

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEED_REFRESH_DATA:
				// Same rebuild order as a gateway pick: data first, then switch state, then grids,
				// which need the fresh roomStr and listData.
				initData();
				initSwitchGetway();
				initGridView();
				for (int i = 0; i < adapterList.size(); i++) {
					adapterList.get(i).notifyDataSetChanged();
				}
				// Unlike the gateway picker path, this also refreshes the badge, since initData
				// has just reloaded the unread records.
				recordNumber.setText(recordList.size() + "");
				if (recordList.size() == 0)
					recordNumber.setVisibility(View.INVISIBLE);
				else
					recordNumber.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.security_all_device_activity);
		// Must be set before any call to initSwitchGetway or sendSetSecurityDeviceStatus, which
		// both read or write it.
		Preferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
		currentGWMac = this.getIntent().getStringExtra("gateway");
		// Gateways are loaded before initView, because initView chooses chooseGetway from this
		// list.
		gwList = RoomManager.getInstance(this).getGateways();
		// initView comes first: it sets chooseGetway, which initData filters rooms by, and finds
		// containLy, which initGridView fills.
		initView();
		initData();
		initGridView();
		// Both remote calls run after initData, since the binding query sends the MACs of the
		// devices already in listData.
		getSecurityStatus();
		getSafetyDeviceRelationRemote();

		IntentFilter filter = new IntentFilter();
		filter.addAction(NEED_REFRESH);

		this.registerReceiver(myBroadcaseReceiver, filter);

	}

	/**
	 * 统计所有设备个数 (totlaCount) 以及已绑定到当前网关的设备个数 (matchedCount)
	 */
	private void isAllDeviceMatched() {
		// Counters are reset each call, because the method is called again every time the switch
		// is toggled.
		totlaCount = 0;
		matchedCount = 0;
		// Example: two rooms with 3 and 2 devices, of which 4 have a bindMAC equal to the gateway
		// address ignoring case, give totlaCount 5 and matchedCount 4.
		for (List<SafeDevice> list : listData) {
			totlaCount += list.size();
			for (SafeDevice safeDevice : list) {
				if (safeDevice.bindMAC != null
						&& chooseGetway.getDeviceInfo().getAddr()
								.equalsIgnoreCase(safeDevice.bindMAC)) {
					matchedCount += 1;
				}
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate.
		unregisterReceiver(myBroadcaseReceiver);
	}

	private SharedPreferences Preferences;

	/**
	 * Rebuilds recordList, roomStr and listData from local managers; with no chosen gateway the
	 * room lists stay empty.
	 */
	private void initData() {
		recordList.clear();
		// Records are loaded before rooms because getSafetyDevice reads recordList to set each
		// device's alert flag.
		recordList
				.addAll(SecurityAlermHistoryManager.getInstance()
						.getUnReadRecord());

		roomStr.clear();
		listData.clear();
		List<Room> rooms;
		if (chooseGetway != null) {
			rooms = RoomManager
					.getInstance(SecurityAllDeviceActivity.this).getRooms();
			for (Room room : rooms) {
				// Only rooms whose box id equals the chosen gateway's device id are shown; roomStr
				// and listData are appended together to keep them aligned.
				if (room.getBoxId() == chooseGetway.getDeviceInfo().getId()) {
					roomStr.add(room.getName());
					listData.add(getSafetyDevice(room));
				}
			}

		}

	}

	private void initView() {
		recordNumber = (TextView) findViewById(R.id.alerm_number);
		// At this point recordList is still empty, because initData runs after initView, so the
		// badge starts hidden until a refresh or a later rebuild.
		recordNumber.setText(recordList.size() + "");
		if (recordList.size() == 0)
			recordNumber.setVisibility(View.INVISIBLE);
		else
			recordNumber.setVisibility(View.VISIBLE);
		Button recordBtn = (Button) findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(this);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		ComboCameraBox chooseGMAC = (ComboCameraBox) findViewById(R.id.redBox);
		chooseGMAC.setContents(getResources().getString(R.string.pointed_getway));
		List<Map<String, String>> gwMacList = new ArrayList<Map<String, String>>();
		int index = 0;
		// Each picker entry carries the gateway name, its list index as "type" and its id; index
		// ends on the last gateway whose address equals currentGWMac, or stays 0.
		if (gwList.size() > 0) {
			for (int i = 0; i < gwList.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", gwList.get(i).getDeviceInfo().getName());
				map.put("type", String.valueOf(i));
				map.put("id", gwList.get(i).getDeviceInfo().getId() + "");
				if (gwList.get(i).getDeviceInfo().getAddr().equals(currentGWMac)) {
					index = i;
				}
				gwMacList.add(map);
			}
			chooseGetway = gwList.get(index);
		}
		chooseGMAC.setContents(gwMacList, index);
		chooseGMAC
				.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The picker position is used directly as an index into gwList, relying on
						// the entries being added in gwList order above.
						chooseGetway = gwList.get(position);
						initData();
						initSwitchGetway();
						initGridView();
						for (int i = 0; i < adapterList.size(); i++) {
							adapterList.get(i).notifyDataSetChanged();
						}

					}

				});

		switchGetway = (Switch) findViewById(R.id.vibratorBtn);

		// listData is still empty here, so both counts are 0 and the switch starts unchecked;
		// initSwitchGetway later sets the stored state.
		isAllDeviceMatched();
		if (totlaCount != matchedCount || 0 == totlaCount) {
			switchGetway.setChecked(false);
		}
		switchGetway.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			public void onCheckedChanged(Switch button, final boolean isChecked) {
				if (null != chooseGetway) {

					// The switch is put back to its old state first; it only moves to the new
					// state after the dialog is confirmed or the server confirms.
					switchGetway.setChecked(!isChecked);
					String cancleText = null;
					String content = null;
					String ensureText = null;
					// Counts are recomputed so the decision reflects bindings made since the
					// screen was built.
					isAllDeviceMatched();
					// 没有设备添加网关
					if (matchedCount == 0) {
						content = getResources().getString(
								R.string.sucurity_all_not_match);
						cancleText = getResources().getString(R.string.ok);
					}
					// 只有部分设备邦定有网关
					else if (totlaCount > matchedCount) {
						content = getResources().getString(
								R.string.security_has_some_device_not_match);
						ensureText = getResources().getString(R.string.ok);
						cancleText = getResources().getString(R.string.cancle);
					}

					CustomerDialog dialog = new CustomerDialog(
							SecurityAllDeviceActivity.this,
							new CustomerDialog.onDialog() {

								@Override
								public void onDialogEnsure() {
									sendSetSecurityDeviceStatus(isChecked);
									switchGetway.setChecked(isChecked);

								}

								@Override
								public void onDialogDismiss() {
								}
							}, getResources().getString(R.string.zq_notice),
							content, ensureText, cancleText);
					GLog.v("LZP", "isChecked:" + isChecked + "," + "total:"
							+ totlaCount + "," + "matched:" + matchedCount);
					// Example: total 0 and matched 0 are equal, so the request is sent without a
					// dialog; total 3 and matched 2 show the dialog; total 3 and matched 3 send
					// directly.
					if (totlaCount == matchedCount) {
						sendSetSecurityDeviceStatus(isChecked);
					} else {
						dialog.show();
					}
				}
			}
		});

		containLy = (LinearLayout) findViewById(R.id.ContentView);
		tipLy = (TextView) findViewById(R.id.tip_ly);

	}

	/**
	 * Asks the remote service to arm or disarm the chosen gateway; on a true "result" the switch
	 * shows the new state and the preference for that gateway is stored, otherwise the switch
	 * shows the opposite state.
	 */
	public void sendSetSecurityDeviceStatus(final boolean isChecked) {
		RemoteUserService.setSecurityDeviceStatus(chooseGetway.getDeviceInfo()
				.getAddr(), isChecked, "100", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int resultCode, String responseBody) {
				JSONObject obj;
				try {
					obj = new JSONObject(responseBody);
					// The response callbacks update views through runOnUiThread, so they do not
					// assume they run on the main thread.
					if (obj.getBoolean("result")) {
						runOnUiThread(new Runnable() {
							public void run() {
								switchGetway.setChecked(isChecked);
							}
						});

						// 将本地数据改变
						Preferences
								.edit()
								.putBoolean(
										chooseGetway.getDeviceInfo().getAddr()
												.toLowerCase(Locale.CHINA),
										isChecked).commit();
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								switchGetway.setChecked(!isChecked);
							}
						});

						// One specific error number leads to the relogin message and the login
						// activity; any other failure result shows the save-failed message.
						if (obj.getInt("errno") == 100004) {
							SystemUtil.toast(SecurityAllDeviceActivity.this,
									R.string.relogin, 0);
							ActivityManager
									.gotoActivity(
											SecurityAllDeviceActivity.this,
											"ACTIVITY_LOGIN",
											null);
						} else {
							SystemUtil.toast(SecurityAllDeviceActivity.this,
									R.string.save_to_server_failed,
									Toast.LENGTH_SHORT);
						}

					}
				} catch (JSONException e) {
					// A malformed response is only logged, so the switch keeps the state set
					// before the request.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				runOnUiThread(new Runnable() {
					public void run() {
						switchGetway.setChecked(!isChecked);
						SystemUtil.toast(SecurityAllDeviceActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT);
					}
				});
			}
		});
	}

	/**
	 * 读取网关的开关状态
	 */
	private void initSwitchGetway() {
		// Defaults to off when no gateway is chosen or nothing has been stored for its MAC.
		boolean isTurnOn = false;
		if (chooseGetway != null) {
			isTurnOn = Preferences.getBoolean(chooseGetway.getDeviceInfo()
					.getAddr().toLowerCase(Locale.CHINA), false);
		}
		switchGetway.setChecked(isTurnOn);
	}

	private void initGridView() {
		// Old views, adapters and grids are dropped first, so repeated calls rebuild rather than
		// append.
		containLy.removeAllViews();
		if (adapterList.size() > 0)
			adapterList.clear();
		if (listgrids.size() > 0)
			listgrids.clear();
		int deviceSize = 0;
		for (int i = 0; i < roomStr.size(); i++) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.grid, null);
			laGridView gridview = (laGridView) layout
					.findViewById(R.id.gridview);
			gridview.setBackgroundColor(Color.WHITE);
			// The id offset of 200 is reversed in onItemClick to find the room index.
			gridview.setId(i + 200);
			listgrids.add(gridview);
			listgrids.get(i).setOnItemClickListener(this);
			// deviceSize counts rooms that have at least one device, not devices; it only decides
			// which tip text is shown.
			if (listData.get(i).size() > 0)
				deviceSize++;
			DeviceListAdapter adapter = new DeviceListAdapter(this,
					listData.get(i));
			adapterList.add(adapter);
			gridview.setAdapter(adapterList.get(i));

			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			TextView title = new TextView(this);
			title.setBackgroundColor(getResources().getColor(
					R.color.background_color));
			title.setPadding(0, 10, 0, 0);
			title.setTextSize(17);
			String room = roomStr.get(i);
			// Room names containing "ixdelor_" are resource names and are replaced with the
			// localized string.
			if (room.contains("ixdelor_"))
				room = SystemUtil.getStringByName(this, room);
			title.setText("  " + room);

			// Rooms without security devices keep an empty grid but hide their title.
			if (listData.get(i).size() == 0) {
				title.setVisibility(View.GONE);
			}
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			containLy.addView(title, lp2);
			containLy.addView(gridview, lp1);
		}
		if (deviceSize == 0)
			tipLy.setText(R.string.add_device_tip);
		else
			tipLy.setText(R.string.add_action_tip);

		// The total shown is the sum of all adapters' counts, e.g. rooms with 3, 0 and 2 devices
		// give 5.
		TextView cound = (TextView) findViewById(R.id.safety_device_count);
		int count = 0;
		for (int j = 0; j < adapterList.size(); j++) {
			count += adapterList.get(j).getCount();
		}
		String text = String.format(getString(R.string.count_alread_add), count);

		cound.setText(text);
	}

	/**
	 * Wraps each device of type "SECURITY" in the room with the MAC of its locally bound gateway,
	 * or null, and a flag for unread alarms.
	 */
	private List<SafeDevice> getSafetyDevice(Room room) {
		List<SafeDevice> safeDeviceList = new ArrayList<SecurityAllDeviceActivity.SafeDevice>();
		List<Device> deviceList = room
				.getDeviceByType(this, "SECURITY");
		for (int i = 0; i < deviceList.size(); i++) {
			SafeDevice safeDevice = new SafeDevice();
			Device dev = deviceList.get(i);
			safeDevice.deviceModel = dev;
			GatewayInfo gi = dev.getBindedGateway(this);
			safeDevice.bindMAC = gi == null ? null : gi.getDeviceInfo()
					.getAddr();
			// Addresses are compared in upper case, so "aa:bb" matches a record for "AA:BB"; the
			// loop stops at the first match, and with no records the flag keeps its default false.
			for (int k = 0; k < recordList.size(); k++) {
				if (deviceList.get(i).getAddr().toUpperCase()
						.equals(recordList.get(k).getDevMac().toUpperCase())) {
					safeDevice.hasAlertRecord = true;
					break;
				} else {
					safeDevice.hasAlertRecord = false;
				}
			}
			safeDeviceList.add(safeDevice);

		}
		return safeDeviceList;
	}

	/**
	 * View model for one tile: the device, the MAC of the gateway it is bound to (null if unbound)
	 * and whether it has unread alarm records.
	 */
	private class SafeDevice {
		public Device deviceModel;
		public String bindMAC;
		public boolean hasAlertRecord;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Example: a tap in the grid with id 202 maps to room index 2, and position selects the
		// device inside that room's list.
		int gridViewIndex = parent.getId() - 200;
		numView = gridViewIndex;
		numDevice = position;
		Intent it = new Intent(this, MatchSafetyDeviceActivity.class);
		String rctype = listData.get(gridViewIndex).get(position).deviceModel
				.getRctype();
		it.putExtra("deviceType", rctype);
		it.putExtra("mac", listData.get(gridViewIndex)
				.get(position).deviceModel.getAddr());
		it.putExtra("needIntent", false);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1; the result handler does not check it and acts on any RESULT_OK.
		startActivityForResult(it, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Marks the remembered tile as bound to the chosen gateway locally, so it loses the
			// dimmed look without reloading data.
			listData.get(numView).get(numDevice).bindMAC = chooseGetway
					.getDeviceInfo().getAddr();
			adapterList.get(numView).notifyDataSetChanged();
		}
	}

	public class DeviceListAdapter extends BaseAdapter {
		private Context context;
		private List<SafeDevice> devices;
		private CustomeImageView img;
		private TextView name;
		private CustomeImageView deleteView;

		public DeviceListAdapter(Context context, List<SafeDevice> devices) {
			this.context = context;
			this.devices = devices;
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int index) {
			return devices.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.security_grid_item, null);
			LinearLayout parentView = (LinearLayout) view
					.findViewById(R.id.home_grid_item);
			img = (CustomeImageView) view.findViewById(R.id.itemImage);
			name = (TextView) view.findViewById(R.id.itemName);
			deleteView = (CustomeImageView) view
					.findViewById(R.id.delete_markView);

			// 未绑定到当前网关的设备半透明显示
			if (devices.get(position).bindMAC == null
					|| !chooseGetway.getDeviceInfo().getAddr()
							.equalsIgnoreCase(devices.get(position).bindMAC)) {
				ViewHelper.setAlpha(parentView, 0.4f);
			}

			// The marker view shows unread alarm records for that device.
			if (devices.get(position).hasAlertRecord)
				deleteView.setVisibility(View.VISIBLE);
			else
				deleteView.setVisibility(View.INVISIBLE);
			int resID = ImageUtil.securityIcon(
					devices.get(position).deviceModel.getDevicetype(), true);
			img.setImageResource(resID, resID);
			name.setText(devices.get(position).deviceModel.getName());
			return view;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.recordBtn:
			// Badge and alert markers are cleared locally before the history screen opens.
			recordNumber.setText("0");
			recordNumber.setVisibility(View.INVISIBLE);
			Iterator<List<SafeDevice>> iterator = listData.iterator();
			while (iterator.hasNext()) {
				Iterator<SafeDevice> item = iterator.next().iterator();
				while (item.hasNext()) {
					SafeDevice safeDevice = item.next();
					safeDevice.hasAlertRecord = false;
				}
			}
			for (int i = 0; i < adapterList.size(); i++) {
				adapterList.get(i).notifyDataSetChanged();
			}
			Intent intent = new Intent(SecurityAllDeviceActivity.this,
					SecurityAlermHistoryActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Queries the arming state of every known gateway, not just the chosen one, and writes the
	 * results into "CONFIG".
	 */
	private void getSecurityStatus() {
		final List<GatewayInfo> list = RoomManager.getInstance(this).getGateways();
		int size = list == null ? 0 : list.size();
		if (size == 0) {
			return;
		} else {
			String[] macList = new String[size];
			for (int i = 0; i < macList.length; i++) {
				macList[i] = list.get(i).getDeviceInfo().getAddr();
			}

			RemoteUserService.getSecurityStatus(macList,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, String responseBody) {
							JSONObject jsonObj;
							try {
								SharedPreferences Preferences = getSharedPreferences(
										"CONFIG",
										MODE_PRIVATE);
								SharedPreferences.Editor editor = Preferences
										.edit();
								// Every gateway is first set to off, so gateways missing from the
								// response end up stored as off.
								for (int i = 0; i < list.size(); i++) {
									editor.putBoolean(list.get(i)
											.getDeviceInfo().getAddr()
											.toLowerCase(Locale.CHINA), false);
								}
								jsonObj = new JSONObject(responseBody);
								if (jsonObj.getBoolean("result")) {
									JSONArray arr = jsonObj
											.getJSONArray("value");
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.getJSONObject(i);
										// Keys are lower-cased the same way as elsewhere; "enable"
										// equal to 1 means on.
										editor.putBoolean(obj.getString(
												"gatewayMac").toLowerCase(
												Locale.CHINA), obj
												.getInt("enable") == 1);
									}

								}
								// The reset to off is committed even when "result" is false; a
								// parse failure skips the commit and the stored values stay as
								// they were.
								editor.commit();
								runOnUiThread(new Runnable() {
									public void run() {
										// Re-reads the stored state for the chosen gateway on the
										// main thread.
										initSwitchGetway();
									}
								});

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							SharedPreferences Preferences = getSharedPreferences(
									"CONFIG",
									MODE_PRIVATE);
							SharedPreferences.Editor editor = Preferences
									.edit();
							// On a network failure all gateways are stored as off, but the switch
							// is not refreshed here.
							for (int i = 0; i < list.size(); i++) {
								editor.putBoolean(list.get(i).getDeviceInfo()
										.getAddr().toLowerCase(Locale.CHINA), false);
							}
							editor.commit();
						}
					});
		}
	}

	/**
	 * 从远程获取安防设备的绑定关系
	 */
	private void getSafetyDeviceRelationRemote() {
		// Collects the MACs of all devices currently in listData; an empty listData sends an empty
		// array.
		List<String> deviceMacList = new ArrayList<String>();
		for (List<SafeDevice> safetydevices : listData) {
			for (SafeDevice safeDevice : safetydevices) {
				deviceMacList.add(safeDevice.deviceModel.getAddr());
			}
		}
		String[] macArr = new String[deviceMacList.size()];
		for (int i = 0; i < deviceMacList.size(); i++) {
			macArr[i] = deviceMacList.get(i);
		}

		RemoteUserService.getSecurityBindRealtion(macArr,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject obj = new JSONObject(content);
							if (obj.getBoolean("result")) {
								JSONArray arr = obj.getJSONArray("value");
								if (arr.length() > 0) {
									for (int i = 0; i < arr.length(); i++) {
										JSONObject item = arr.getJSONObject(i);
										String deviceMac = item
												.getString("deviceMac");
										String getwayMac = item
												.getString("gatewayMac");
										// 网关MAC为空且设备mac相同时，才进行绑定
										for (List<SafeDevice> safetydevices : listData) {
											for (SafeDevice safeDevice : safetydevices) {
												if (safeDevice.bindMAC == null
														&& safeDevice.deviceModel
																.getAddr()
																.equalsIgnoreCase(
																		deviceMac)) {

													Device dev = RoomManager
															.getInstance(
																	SecurityAllDeviceActivity.this)
															.searchDevice(
																	getwayMac);
													if (dev != null) {
														// The binding is set on the tile model and also
														// stored on the device through bindToGateway with
														// the gateway's local id.
														safeDevice.bindMAC = getwayMac;
														safeDevice.deviceModel
																.bindToGateway(
																		SecurityAllDeviceActivity.this,
																		dev.getId(),
																		null);
													}
												}
											}
										}
									}
									// Adapters are refreshed on the main thread only when the
									// response holds at least one binding.
									runOnUiThread(new Runnable() {
										public void run() {
											for (int i = 0; i < adapterList
													.size(); i++) {
												adapterList.get(i)
														.notifyDataSetChanged();
											}

										}
									});
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
					}
				});
	}
}
