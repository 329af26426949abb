/*
 * A value object for spinner entries, plus static factories that build the app's choice lists.
 * Each entry pairs a key in value with a display label in spinnerText, which toString returns so
 * that an ArrayAdapter shows it directly; value2 is null in every entry built here. getRooms and
 * getBoxes read from RoomManager, and getDeviceTypes builds a fixed list of device type keys.
 * getSafetyTypes and getIRTypes return maps of type and name, and getDataPosition finds a key's
 * index in a list so that a spinner can be preset to it.
 */
package com.evsabex.ismartandroid2.adapter;

import android.app.Activity;
import android.content.Context;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpinnerListData {

	/**
	 * Key matched by getDataPosition; spinnerText holds the label that is shown.
	 */
	String value;
	String spinnerText;
	String value2;

	/**
	 * Each room's "room" entry is used as both key and label, so rooms are matched by name. The
	 * order follows RoomManager.getRooms.
	 */
	public static List<SpinnerListData> getRooms(Activity activity) {

		List<Map<String, String>> rooms = new ArrayList<Map<String, String>>();
		List<Room> roomList = RoomManager.getInstance(activity).getRooms();
		for (int i = 0; i < roomList.size(); i++) {
			// getModelMap is called for each room, but only its "room" key is used below.
			rooms.add(roomList.get(i).getModelMap());
		}

		List<SpinnerListData> dicList = new ArrayList<SpinnerListData>();
		for (Map<String, String> map : rooms) {
			dicList.add(new SpinnerListData(map.get("room"), null, map.get("room")));
		}

		return dicList;
	}

	public static List<SpinnerListData> getBoxes(Context context) {
		List<GatewayInfo> boxes = RoomManager.getInstance(context).getGateways();

		List<SpinnerListData> dicList = new ArrayList<SpinnerListData>();
		for (GatewayInfo gi : boxes) {
			// The gateway's device name serves as both key and label, so two gateways with the
			// same name cannot be told apart by getDataPosition, which returns the first.
			dicList.add(new SpinnerListData(gi.getDeviceInfo().getName(), null, gi.getDeviceInfo().getName()));
		}

		return dicList;
	}

	/**
	 * The key order here is the spinner order, so positions depend on it. Several keys share one
	 * label: WallSwitch1 and WallSwitch1s both show one_touch_switch, and IRMOTE and IRRFMOTE both
	 * show the IRMOTE string, while the key keeps them apart.
	 */
	public static List<SpinnerListData> getDeviceTypes(Context context) {
		List<SpinnerListData> typeList = new ArrayList<SpinnerListData>();
		// Keys are fixed type tags and labels come from string resources, so the label changes
		// with the locale but the key does not.
		typeList.add(new SpinnerListData("GATEWAY", null, context.getString(R.string.zq_gateway)));
		typeList.add(new SpinnerListData("IRMOTE", null, context.getString(R.string.IRMOTE)));
		typeList.add(new SpinnerListData("RGBLIGHT", null, context.getString(R.string.RGBLIGHT)));
		typeList.add(new SpinnerListData("OUTLET", null, context.getString(R.string.OUTLET)));
		typeList.add(new SpinnerListData("ENVSENSER", null, context.getString(R.string.pm2_5)));
		typeList.add(new SpinnerListData("LAMPHOLDER", null, context.getString(R.string.zq_lampholder)));
		typeList.add(new SpinnerListData("LIGHTCONTROL", null, context.getString(R.string.zq_lightcontrol)));

		typeList.add(new SpinnerListData("WallSwitch1", null, context.getString(R.string.one_touch_switch)));
		typeList.add(new SpinnerListData("WallSwitch1s", null, context.getString(R.string.one_touch_switch)));

		typeList.add(new SpinnerListData("WallSwitch2", null, context.getString(R.string.two_touch_switch)));
		typeList.add(new SpinnerListData("WallSwitch2s", null, context.getString(R.string.two_touch_switch)));

		typeList.add(new SpinnerListData("WallSwitch3", null, context.getString(R.string.three_touch_switch)));
		typeList.add(new SpinnerListData("WallSwitch3s", null, context.getString(R.string.three_touch_switch)));

		typeList.add(new SpinnerListData("WallSwitch4", null, context.getString(R.string.four_touch_switch)));
		typeList.add(new SpinnerListData("WallSwitch4s", null, context.getString(R.string.four_touch_switch)));
		typeList.add(new SpinnerListData("YWLIGHT", null, context.getString(R.string.YWLIGHT)));
		typeList.add(new SpinnerListData("YWLIGHTCONTROL", null, context.getString(R.string.YWLIGHTCONTROL)));
		typeList.add(new SpinnerListData("CURTAIN", null, context.getString(R.string.CURTAIN_ELEC)));
		typeList.add(new SpinnerListData("SECURITY", null, context.getString(R.string.smart_security)));
		typeList.add(new SpinnerListData("IRRFMOTE", null, context.getString(R.string.IRMOTE)));
		typeList.add(new SpinnerListData("POWERCONTROL1", null, context.getString(R.string.power_control)));
		typeList.add(new SpinnerListData("CURTAIN_ELEC", null, context.getString(R.string.electric_curtains)));
		typeList.add(new SpinnerListData("POWERCONTROL_V2", null, context.getString(R.string.power_control)));
		typeList.add(new SpinnerListData("IRMOTE_V2", null, context.getString(R.string.IRMOTE_V2)));
		typeList.add(new SpinnerListData("ENVSENSER_V2", null, context.getString(R.string.pm2_5)));
		typeList.add(new SpinnerListData("IRMOTE_PLUG", null, context.getString(R.string.IRMOTE_PLUG)));
		typeList.add(new SpinnerListData("OUTLET_V2", null, context.getString(R.string.OUTLET)));
		typeList.add(new SpinnerListData("SMART_LOCK", null, context.getString(R.string.GATEWAY_LOCK)));
		typeList.add(new SpinnerListData("OpenDoorMachine", null, context.getString(R.string.door_machine)));

		typeList.add(new SpinnerListData("2.4GDimmer1", null, context.getString(R.string.LIGHTCONTROL_2_4g)));
		typeList.add(new SpinnerListData("2.4GDimmer2", null, context.getString(R.string.LIGHTCONTROL_2_4g)));
		typeList.add(new SpinnerListData("2.4GDimmer3", null, context.getString(R.string.LIGHTCONTROL_2_4g)));
		typeList.add(new SpinnerListData("2.4GDimmer4", null, context.getString(R.string.LIGHTCONTROL_2_4g)));
		typeList.add(new SpinnerListData("2.4GDimmer5", null, context.getString(R.string.LIGHTCONTROL_2_4g)));
		typeList.add(new SpinnerListData("SmartRoomSensor_v1", null, context.getString(R.string.smart_room_senor)));
		typeList.add(new SpinnerListData("TransWindowSlidingDev_v1", null, context.getString(R.string.window_sliding)));
		typeList.add(new SpinnerListData("ChainWindowSlidingDev_v1", null, context.getString(R.string.window_sliding)));
		typeList.add(new SpinnerListData("MINI_DOORBELL", null, context.getString(R.string.doorbell)));
		typeList.add(new SpinnerListData("DOORBELL", null, context.getString(R.string.Door_Bell)));
		return typeList;
	}

	/**
	 * Each map holds a "type" tag and a localized "name". The returned list holds three entries,
	 * in the order DOOR, WINDOW, PIR_SENSOR.
	 */
	public static List<Map<String, String>> getSafetyTypes(Context context) {
		List<Map<String, String>> safetys = new ArrayList<Map<String, String>>();
		Map<String, String> door = new HashMap<String, String>();
		door.put("type", "DOOR");
		door.put("name", context.getString(R.string.zq_smart_door));
		Map<String, String> window = new HashMap<String, String>();
		window.put("type", "WINDOW");
		window.put("name", context.getString(R.string.zq_smart_window));
		Map<String, String> human = new HashMap<String, String>();
		human.put("type", "PIR_SENSOR");
		human.put("name", context.getString(R.string.PIR_SENSOR));
		Map<String, String> smoke = new HashMap<String, String>();
		smoke.put("type", "SMOKE");
		smoke.put("name", context.getString(R.string.smart_smoke));
		Map<String, String> gas = new HashMap<String, String>();
		gas.put("type", "GAS");
		gas.put("name", context.getString(R.string.smart_gas));
		Map<String, String> infrerd = new HashMap<String, String>();
		infrerd.put("type", "INFRARED");
		infrerd.put("name", context.getString(R.string.smart_infrared));
		Map<String, String> shock = new HashMap<String, String>();
		shock.put("type", "SHOCK");
		shock.put("name", context.getString(R.string.smart_shock));
		Map<String, String> liquid = new HashMap<String, String>();
		liquid.put("type", "LIQUID");
		liquid.put("name", context.getString(R.string.smart_liquid));
		Map<String, String> rain = new HashMap<String, String>();
		rain.put("type", "RAIN");
		rain.put("name", context.getString(R.string.smart_rain));
		safetys.add(door);
		safetys.add(window);
		safetys.add(human);

		return safetys;
	}

	/**
	 * Returns twelve maps in a fixed order, from TV at index 0 to SINGLE_CELLING_LAMP at index 11,
	 * each with a "type" tag and a localized "name".
	 */
	public static List<Map<String, String>> getIRTypes(Context context) {

		List<Map<String, String>> irs = new ArrayList<Map<String, String>>();
		Map<String, String> tv = new HashMap<String, String>();
		tv.put("type", "TV");
		tv.put("name", context.getString(R.string.zq_tv));
		Map<String, String> tvbox = new HashMap<String, String>();
		tvbox.put("type", "TVBOX");
		tvbox.put("name", context.getString(R.string.zq_tvbox));
		Map<String, String> fan = new HashMap<String, String>();
		fan.put("type", "FAN");
		fan.put("name", context.getString(R.string.zq_fan));
		Map<String, String> dvd = new HashMap<String, String>();
		dvd.put("type", "DVD");
		dvd.put("name", context.getString(R.string.zq_dvd));
		Map<String, String> kt = new HashMap<String, String>();
		kt.put("type", "KT");
		kt.put("name", context.getString(R.string.zq_kt));
		Map<String, String> projector = new HashMap<String, String>();
		projector.put("type", "PJT");
		projector.put("name", context.getString(R.string.projector));
		Map<String, String> iptv = new HashMap<String, String>();
		iptv.put("type", "IPTV");
		iptv.put("name", context.getString(R.string.iptv));
		Map<String, String> light_group = new HashMap<String, String>();
		light_group.put("type", "RGBLIGHT_GROUP");
		light_group.put("name", context.getString(R.string.zq_light_group));
		Map<String, String> curtain = new HashMap<String, String>();
		curtain.put("type", "CURTAIN");
		curtain.put("name", context.getString(R.string.CURTAIN_ELEC));
		Map<String, String> custom = new HashMap<String, String>();
		custom.put("type", "CUSTOM");
		custom.put("name", context.getString(R.string.zq_custom));
		Map<String, String> cellingLamp = new HashMap<String, String>();
		cellingLamp.put("type", "CELLING_LAMP");
		cellingLamp.put("name", context.getString(R.string.CELLING_LAMP));
		Map<String, String> cellingLampSingle = new HashMap<String, String>();
		cellingLampSingle.put("type", "SINGLE_CELLING_LAMP");
		cellingLampSingle.put("name", context.getString(R.string.SINGLE_CELLING_LAMP));

		irs.add(tv);
		irs.add(tvbox);
		irs.add(fan);
		irs.add(dvd);
		irs.add(kt);
		irs.add(projector);
		irs.add(iptv);
		irs.add(light_group);
		irs.add(curtain);
		irs.add(custom);
		irs.add(cellingLamp);
		irs.add(cellingLampSingle);

		return irs;
	}

	/**
	 * Trims both sides before comparing, so " TV" matches "TV", and returns the first match. With
	 * no match it returns 0, the same as a match at the first entry, so a caller presetting a
	 * spinner with it lands on the first item.
	 */
	public static int getDataPosition(List<SpinnerListData> list, String value) {
		int index = 0;
		for (int i = 0; i < list.size(); i++) {
			SpinnerListData data = list.get(i);
			if (data.getValue().trim().equals(value.trim())) {
				return i;
			}
		}
		return index;
	}

	/**
	 * The label is the third argument and value2 the second; every factory here passes null for
	 * value2 and puts the label last.
	 */
	public SpinnerListData(String value, String value2, String spinnerText) {
		super();
		this.spinnerText = spinnerText;
		this.value = value;
		this.value2 = value2;
	}

	public String getSpinnerText() {
		return spinnerText;
	}

	public String getValue() {
		return value;
	}

	/**
	 * ArrayAdapter renders each entry through toString, so this label is what the spinner shows.
	 */
	@Override
	public String toString() {
		return spinnerText;
	}
	
	public String getValue2() {
		return value2;
	}
}
