package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceTypeSetting {

	/**
	 * Chinese device-name patterns mapped to lists of device type names, kept in insertion order.
	 */
	static Map<String, List<String>> DEVICE_TYPE_CN = new LinkedHashMap<String, List<String>>() {{
		// Light type names for the Chinese 灯 pattern: RGB and yellow-white lights, the 2.4G dimmers, the
		// lampholder and the ceiling lamps.
		put(".*灯.*", new ArrayList<String>() {{
			add("RGBLIGHT");
			add("YWLIGHT");
			add("YWLIGHTCONTROL");
			add("2.4GDimmer1");
			add("2.4GDimmer2");
			add("2.4GDimmer3");
			add("2.4GDimmer4");
			add("2.4GDimmer5");
			add("LAMPHOLDER");
			add("CELLING_LAMP");
			add("SINGLE_CELLING_LAMP");
		}});
		// Outlet type names for the Chinese 插座 pattern, including the gateway outlet and the IR outlet.
		put(".*插座.*", new ArrayList<String>() {{
			add("OUTLET");
			add("OUTLET_V2");
			add("POWERCONTROL1");
			add("POWERCONTROL_V2");
			add("GATEWAY_PLUG");
			add("IRMOTE_PLUG");
		}});
		// TV type name for the Chinese 电视 pattern (an IR remote device).
		put(".*电视.*", new ArrayList<String>() {{
			add("TV");
		}});
		// Set-top box type names for the Chinese 机顶盒 pattern: the TV box and the network TV box.
		put(".*机顶盒.*", new ArrayList<String>() {{
			add("TVBOX");
			add("IPTV");
		}});
		// Fan type name for the Chinese 风扇 pattern (an IR remote device).
		put(".*风扇.*", new ArrayList<String>() {{
			add("FAN");
		}});
		// DVD type name for the Chinese DVD pattern (an IR remote device).
		put(".*DVD.*", new ArrayList<String>() {{
			add("DVD");
		}});
		// Air-conditioner type name (KT) for the Chinese 空调 pattern (an IR remote device).
		put(".*空调.*", new ArrayList<String>() {{
			add("KT");
		}});
		// [^总分] keeps "总开关" and "分开关" out, and some character must come before 开关.
		// Type names for the Chinese switch pattern. Unlike the English list, it includes the WallSwitch
		// "s" variants.
		put(".*[^总分]开关.*", new ArrayList<String>() {{
			add("WallSwitch4");
			add("WallSwitch1");
			add("WallSwitch3");
			add("WallSwitch2");
			add("WallSwitch4s");
			add("WallSwitch1s");
			add("WallSwitch3s");
			add("WallSwitch2s");
			add("SmartWallSwitch4");
			add("SmartWallSwitch1");
			add("SmartWallSwitch3");
			add("SmartWallSwitch2");
			add("SmartWallSwitch4s");
			add("SmartWallSwitch1s");
			add("SmartWallSwitch3s");
			add("SmartWallSwitch2s");
			add("POWERCONTROL1");
			add("POWERCONTROL_V2");
			add("IRMOTE_PLUG");
		}});
		// Curtain type names for the Chinese 帘 pattern: the curtain motor and the four curtain kinds.
		put(".*[纱布窗]帘.*", new ArrayList<String>() {{
			add("CURTAIN_ELEC");
			add("CURTAIN_OPENCLOSE_DOUBLE");
			add("CURTAIN_OPENCLOSE_SINGLE");
			add("CURTAIN_ROLL_DOUBLE");
			add("CURTAIN_ROLL_SINGLE");
		}});
		// Security type name for the Chinese 防 pattern; open arms and close disarms the room's security.
		put(".*防.*", new ArrayList<String>() {{
			add("SECURITY");
		}});
		// Projector type name (PJT) for the Chinese 投影仪 pattern (an IR remote device).
		put(".*投影仪.*", new ArrayList<String>() {{
			add("PJT");
		}});
		// Power strip type names for the Chinese 排插 pattern: the multi-outlet power controls.
		put(".*排插.*", new ArrayList<String>() {{
			add("POWERCONTROL1");
			add("POWERCONTROL_V2");
		}});
		// Lock type names for the Chinese 锁 pattern; same entries as the English lock list.
		put(".*锁.*", new ArrayList<String>() {{
			add("GATEWAY_LOCK");
			add("SMART_LOCK");
		}});
		// 窗 followed by anything but 帘, so "窗帘" is left to the curtain entry.
		// Window opener type names for the Chinese 窗 pattern.
		put(".*窗[^帘].*", new ArrayList<String>() {{
			add("TransWindowSlidingDev_v1");
			add("ChainWindowSlidingDev_v1");
		}});
		// Door type name for the Chinese 门 pattern: the electric door opener. Locks are reached through
		// the lock pattern.
		put(".*门.*", new ArrayList<String>() {{
			add("OpenDoorMachine");
		}});
	}};

	/**
	 * English device-name patterns. Each word needs whitespace before it and whitespace or a period
	 * after, so "lights" or a word at the very start or end of the message does not match.
	 */
	static Map<String, List<String>> DEVICE_TYPE_EN = new LinkedHashMap<String, List<String>>() {{
		// Light type names for the English "light" pattern: RGB and yellow-white lights, the 2.4G dimmers,
		// the lampholder and the ceiling lamps.
		put(".*\\slight[\\s\\.].*", new ArrayList<String>() {{
			add("RGBLIGHT");
			add("YWLIGHT");
			add("YWLIGHTCONTROL");
			add("2.4GDimmer1");
			add("2.4GDimmer2");
			add("2.4GDimmer3");
			add("2.4GDimmer4");
			add("2.4GDimmer5");
			add("LAMPHOLDER");
			add("CELLING_LAMP");
			add("SINGLE_CELLING_LAMP");
		}});
		// Outlet type names for the English "socket" pattern, including the gateway outlet and the IR
		// outlet.
		put(".*\\ssocket[\\s\\.].*", new ArrayList<String>() {{
			add("OUTLET");
			add("OUTLET_V2");
			add("POWERCONTROL1");
			add("POWERCONTROL_V2");
			add("GATEWAY_PLUG");
			add("IRMOTE_PLUG");
		}});
		// TV type name for the English "tv" pattern (an IR remote device).
		put(".*\\stv[\\s\\.].*", new ArrayList<String>() {{
			add("TV");
		}});
		// Set-top box type names for the English "box" pattern: the TV box and the network TV box.
		put(".*\\sbox[\\s\\.].*", new ArrayList<String>() {{
			add("TVBOX");
			add("IPTV");
		}});
		// Fan type name for the English "fan" pattern (an IR remote device).
		put(".*\\sfan[\\s\\.].*", new ArrayList<String>() {{
			add("FAN");
		}});
		// DVD type name for the English "dvd" pattern (an IR remote device).
		put(".*\\sdvd[\\s\\.].*", new ArrayList<String>() {{
			add("DVD");
		}});
		// Only the word "air" is needed, e.g. "turn on the air conditioner" matches.
		// Air-conditioner type name (KT) for the English "air" pattern (an IR remote device).
		put(".*\\sair[\\s\\.].*", new ArrayList<String>() {{
			add("KT");
		}});
		// Same as the Chinese switch list minus the plain WallSwitch "s" variants, so an English command
		// never yields those types.
		put(".*\\sswitch[\\s\\.].*", new ArrayList<String>() {{
			add("WallSwitch4");
			add("WallSwitch1");
			add("WallSwitch3");
			add("WallSwitch2");
			add("SmartWallSwitch4");
			add("SmartWallSwitch1");
			add("SmartWallSwitch3");
			add("SmartWallSwitch2");
			add("SmartWallSwitch4s");
			add("SmartWallSwitch1s");
			add("SmartWallSwitch3s");
			add("SmartWallSwitch2s");
			add("POWERCONTROL1");
			add("POWERCONTROL_V2");
			add("IRMOTE_PLUG");
		}});
		// Curtain type names for the English "curtain" pattern: the curtain motor and the four curtain
		// kinds.
		put(".*\\scurtain[\\s\\.].*", new ArrayList<String>() {{
			add("CURTAIN_ELEC");
			add("CURTAIN_OPENCLOSE_DOUBLE");
			add("CURTAIN_OPENCLOSE_SINGLE");
			add("CURTAIN_ROLL_DOUBLE");
			add("CURTAIN_ROLL_SINGLE");
		}});
		// Security type name for the English "defense" pattern; open arms and close disarms the room's
		// security.
		put(".*\\sdefense[\\s\\.].*", new ArrayList<String>() {{
			add("SECURITY");
		}});
		// Projector type name (PJT) for the English "projector" pattern (an IR remote device).
		put(".*\\sprojector[\\s\\.].*", new ArrayList<String>() {{
			add("PJT");
		}});
		// Multi-word name: every word must be separated by whitespace, and "Smart" is
		// written capitalised.
		// Power strip type names for the English "Smart power strip" pattern: the multi-outlet power
		// controls.
		put(".*\\sSmart\\spower\\sstrip[\\s\\.].*", new ArrayList<String>() {{
			add("POWERCONTROL1");
			add("POWERCONTROL_V2");
		}});
		// Lock type names for the English "lock" pattern.
		put(".*\\slock[\\s\\.].*", new ArrayList<String>() {{
			add("GATEWAY_LOCK");
			add("SMART_LOCK");
		}});
		// Window opener type names for the English "window" pattern.
		put(".*\\swindow[\\s\\.].*", new ArrayList<String>() {{
			add("TransWindowSlidingDev_v1");
			add("ChainWindowSlidingDev_v1");
		}});
		// Door type name for the English "door" pattern: the electric door opener. Locks are reached
		// through the lock pattern.
		put(".*\\sdoor[\\s\\.].*", new ArrayList<String>() {{
			add("OpenDoorMachine");
		}});
	}};

	/**
	 * Any code other than LAN_CN or LAN_EN gets the English table; the shared static map itself is
	 * returned.
	 */
	public static Map<String, List<String>> getDeviceTypes(int lan) {
		Map<String, List<String>> map = DEVICE_TYPE_EN;
		switch (lan) {
		case VoiceControl.LAN_CN:
			map = DEVICE_TYPE_CN;
			break;
		case VoiceControl.LAN_EN:
			map = DEVICE_TYPE_EN;
			break;
		}
		return map;
	}
}
