/*
 * Translates between the text type names used for smart-home devices and the numeric type and
 * version codes that go with them on the network, using static constants and three static methods.
 * getDeviceType(String) turns a name into a type code, getDeviceVersion(String, int) turns the
 * same name into a version code, and getDeviceType(int, int) takes a type and version pair back to
 * a name. Several devices share one type code, so on the way back the version is what tells them
 * apart. For example, "LAMPHOLDER" gives type 0x41 and version 0x10, and that pair maps back to
 * "LAMPHOLDER", while type 0x41 with version 32 maps to "POWERCONTROL1". No state is kept, so the
 * methods can be called in any order.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

/**
 * Holds only static members. The byte constants widen to int in the switch of getDeviceType(int,
 * int), so fields with equal values, such as DEVICE_RGBLIGHT and DEVICE_YWLIGHT (both 16), are one
 * case label, and the switch uses a single name per value.
 */
public class DeviceType {
	/** Gateway device */
	public static final byte DEVICE_GATEWAY = 0;
	/** Gateway plug */
	public static final int DEVICE_GATE_PLUG = 0;
	/** Environment sensor device */
	public static final byte DEVICE_ENVIRONMENT = 48;
	/** Environment sensor device V2 */
	public static final byte DEVICE_ENVIRONMENT_V2 = 48;
	/** IR control device version original */
	public static final byte DEVICE_IRMOTE = 32;
	/** IR control device version 2 */
	public static final byte DEVICE_IRMOTE_V2 = 32;

	/** open door machine */
	public static final int  DEVICE_OPEN_DOOR_MACHINE = 70;
	/**
	 * Name returned by getDeviceType(int, int) for code 70; the string-to-code method compares
	 * against the same text written inline, ignoring case.
	 */
	public static final String OPEN_DOOR_MACHINE = "OpenDoorMachine";
	/** IR control device with plug version */
	public static final byte DEVICE_IRMOTE_PLUG = 69;

	/** Gateway device version original */
	public static final int DEVICE_GATEWAY_VER = 0x00;
	/** Gateway device version with plug */
	public static final int DEVICE_GATEWAY_PLUG_VER = 0x10;
	/** Gateway device version with lock */
	public static final int DEVICE_GATEWAY_LOCK_VER = 0x20;
	/** Gateway device version intelligent box */
	public static final int DEVICE_GATEWAY_INTELBOX_VER = 0x30;

	/**
	 * Same value (65) as DEVICE_OUTLET_VER1 and DEVICE_LAMPHOLDER. The reverse lookup separates
	 * them by version: 32 gives POWERCONTROL1, 0x10 gives LAMPHOLDER, and any other version gives
	 * OUTLET.
	 */
	public static final byte DEVICE_POWER_CONTROL = 65;
	/**
	 * Same value (64) as DEVICE_OUTLET_VER2; in the reverse lookup, version 0x10 gives
	 * POWERCONTROL_V2 and any other version gives OUTLET_V2.
	 */
	public static final byte DEVICE_POWER_CONTROL_VER2 = 64;

	/**
	 * Version that getDeviceVersion gives for "POWERCONTROL1", and the version that selects that
	 * name under type 65.
	 */
	public static final byte DEVICE_POWER_CONTROL_VERSION = 32;

	/**
	 * Version for "POWERCONTROL_V2". It has the same value as DEVICE_SMART_SWITCH_VER and others,
	 * which is harmless because a version is only compared within one type code.
	 */
	public static final byte DEVICE_POWER_CONTROL_VERSION2 = 0x10;
	/**
	 * The YW and RGB light type codes here all equal 16, so both light kinds fall into one case of
	 * the reverse lookup and are told apart only by version.
	 */
	public static final byte DEVICE_YWLIGHT = 16;
	public static final byte DEVICE_YWLIGHT_VER = 16;

	public static final byte DEVICE_YWLIGHT_CONTROL = 16;
	public static final byte DEVICE_RGBLIGHT = 16;
	/**
	 * Version 0 marks a plain RGB light. It is also the starting value getDeviceVersion returns
	 * when no name matches.
	 */
	public static final byte DEVICE_RGBLIGHT_VER = 0;
	/**
	 * Version getDeviceVersion gives for the plain WallSwitch names; in the reverse lookup, any
	 * version other than DEVICE_SMART_SWITCH_VER gives the plain switch name.
	 */
	public static final byte DEVICE_SEITCH_VER = 0;
	/**
	 * Version 16 marks the smart variant of each wall switch, in both directions.
	 */
	public static final byte DEVICE_SMART_SWITCH_VER = 16;

	/**
	 * Type code for "ROBOT"; the reverse lookup maps 80 back to ROBOT.
	 */
	public static final byte DEVICE_VOICE_CONTROL_CENTER = 80;

	/**
	 * Type code that all six TouchSwitch names map to. getDeviceType(String) writes 0x62 inline,
	 * and the reverse lookup has no case for it, so 0x62 maps back to an empty string.
	 */
	public static final byte DEVICE_TOUCHSWITCH =98;//0x62
	public static final String TOUCH_SWITCH_1_FLAT = "TouchSwitch1";
	public static final String TOUCH_SWITCH_2_FLAT = "TouchSwitch2";
	public static final String TOUCH_SWITCH_3_FLAT = "TouchSwitch3";
	public static final String TOUCH_SWITCH_4_FLAT = "TouchSwitch4";
	public static final String TOUCH_SWITCH_5_FLAT = "TouchSwitch5";
	public static final String TOUCH_SWITCH_6_FLAT = "TouchSwitch6";

	/**
	 * Environment sensor versions under type 48: 0x10 selects ENVSENSER_V2 on the way back, and
	 * any other version gives ENVSENSER.
	 */
	public static final byte DEVICE_ENVIRONMENT_VER = 0x00;
	public static final byte DEVICE_ENVIRONMENT_VER2 = 0x10;

	public static final byte DEVICE_BOX_CENTER = 0x01;

	/**
	 * Eight wall-switch type codes from 0x18 to 0x1f. The plural-named ones (0x18 to 0x1b) belong
	 * to the names ending in "s"; for example, "WallSwitch2s" gives 0x19 while "WallSwitch2" gives
	 * 0x1e.
	 */
	public static final byte DEVICE_SWITCH_ONES = 0x18;
	public static final byte DEVICE_SWITCH_TWOS = 0x19;
	public static final byte DEVICE_SWITCH_THREES = 0x1a;
	public static final byte DEVICE_SWITCH_FOURS = 0x1b;
	public static final byte DEVICE_SWITCH_FOUR = 0x1c;
	public static final byte DEVICE_SWITCH_ONE = 0x1d;
	public static final byte DEVICE_SWITCH_TWO = 0x1e;
	public static final byte DEVICE_SWITCH_THREE = 0x1f;

	// CUSTOM
	public final static int DEVICE_CUSTOM = 0xf620;
	/**
	 * Name for code 0xf620, matched ignoring case in the forward lookup and returned for that
	 * exact code in the reverse one.
	 */
	public final static String CUSTOM_FALG = "CUSTOM";

	// TV
	public final static int DEVICE_TV = 0xf120;
	/**
	 * The TV, TV box and DVD names are matched ignoring case and map back by exact code.
	 */
	public final static String TV_FALG = "TV";
	// TVBOX
	public final static int DEVICE_TVBox = 0xf420;
	public final static String TVBOX_FALG = "TVBOX";
	// DVD
	public final static int DEVICE_DVD = 0xf320;
	public final static String DVD_FALG = "DVD";

	/**
	 * IPTV code; the IPTV string serves as the lookup key in both directions.
	 */
	public final static int DEVICE_IPTV = 0xFA20;
	public final static String IPTV = "IPTV";

	// MUSIC
	public final static int DEVICE_MUSIC = 0xF880;
	public final static String MUSIC = "MUSIC";

	public final static String IR = "IR";
	public final static String IR_BOX = "IR_BOX";
	public final static String LIGHT = "LIGHT";
	public final static String PIR = "PIR";

	// CURTAIN
	public final static String CURTAIN = "CURTAIN";
	public final static String CURTAIN_FALG = "CURTAIN";
	/**
	 * Shared name for every curtain code on the way back: the reverse lookup turns 0x42 and the
	 * four newer open-close and roll codes all into CURTAIN_ELEC.
	 */
	public final static String CURTAIN_ELEC = "CURTAIN_ELEC";
	public final static byte DEVICE_CURTAIN_ELEC = 0x42;
	public final static String CURTAIN_OPENCLOSE_DOUBLE = "CURTAIN_OPENCLOSE_DOUBLE";
	public final static String CURTAIN_OPENCLOSE_SINGLE = "CURTAIN_OPENCLOSE_SINGLE";
	public final static String CURTAIN_ROLL_DOUBLE = "CURTAIN_ROLL_DOUBLE";
	public final static String CURTAIN_ROLL_SINGLE = "CURTAIN_ROLL_SINGLE";
	/**
	 * Curtain codes come in pairs: the newer code ends in 0x42 and the _OLD one ends in 0x10. Only
	 * the newer codes are produced by getDeviceType(String) and handled by the reverse lookup.
	 */
	public final static int DEVICE_CURTAIN_OPENCLOSE_DOUBLE_OLD = 0xf710;
	// 双开
	public final static int DEVICE_CURTAIN_OPENCLOSE_DOUBLE = 0xf742;
	public final static int DEVICE_CURTAIN_OPENCLOSE_SINGLE_OLD = 0xf610;
	// 单开
	public final static int DEVICE_CURTAIN_OPENCLOSE_SINGLE = 0xf642;
	public final static int DEVICE_CURTAIN_ROLL_DOUBLE_OLD = 0xf510;
	// 双卷帘
	public final static int DEVICE_CURTAIN_ROLL_DOUBLE = 0xf542;
	public final static int DEVICE_CURTAIN_ROLL_SINGLE_OLD = 0xf410;
	// 单卷帘
	public final static int DEVICE_CURTAIN_ROLL_SINGLE = 0xf442;

	// SWITCH
	public final static String SWITCH = "SWITCH";
	/**
	 * Each wall-switch count has a plain name and a smart name that map to the same type code;
	 * they differ only in version (0 versus 16).
	 */
	public final static String SWITCH_ONE_FALG = "WallSwitch1";
	public final static String SMART_SWITCH_ONE_FALG = "SmartWallSwitch1";
	public final static String SWITCH_TWO_FALG = "WallSwitch2";
	public final static String SMART_SWITCH_TWO_FALG = "SmartWallSwitch2";
	public final static String SWITCH_THREE_FALG = "WallSwitch3";
	public final static String SMART_SWITCH_THREE_FALG = "SmartWallSwitch3";
	public final static String SWITCH_FOUR_FALG = "WallSwitch4";
	public final static String SMART_SWITCH_FOUR_FALG = "SmartWallSwitch4";
	public final static String SWITCH_ONES_FALG = "WallSwitch1s";
	public final static String SMART_SWITCH_ONES_FALG = "SmartWallSwitch1s";
	public final static String SWITCH_TWOS_FALG = "WallSwitch2s";
	public final static String SMART_SWITCH_TWOS_FALG = "SmartWallSwitch2s";
	public final static String SWITCH_THREES_FALG = "WallSwitch3s";
	public final static String SMART_SWITCH_THREES_FALG = "SmartWallSwitch3s";
	public final static String SWITCH_FOURS_FALG = "WallSwitch4s";
	public final static String SMART_SWITCH_FOURS_FALG = "SmartWallSwitch4s";

	// GATEWAY ALL
	public final static String GATEWAY = "GATEWAY_ALL";
	/**
	 * Four gateway names all map to type 0 and are told apart by version: 0x10 plug, 0x20 lock,
	 * 0x30 intelligent box, anything else plain.
	 */
	public final static String GATEWAY_FALG = "GATEWAY";
	public final static String GATEWAY_LOCK = "GATEWAY_LOCK";
	public final static String GATEWAY_INTEL_BOX = "GATEWAY_INTEL_BOX";
	public final static String GATEWAY_PLUG_FLAG = "GATEWAY_PLUG";

	// SECURITY
	public final static String SECURITY = "SECURITY";
	public final static String SECURITY_SHOCK_FLAG = "SHOCK";
	public final static String SECURITY_LIQUID_FLAG = "LIQUID";
	public final static String SECURITY_RAIN_FLAG = "RAIN";
	public final static String SECURITY_SMOKE_FLAG = "SMOKE";
	public final static String SECURITY_GAS_FLAG = "GAS";
	public final static String SECURITY_MAGNET_DEVICE_FLAG = "MAGNET";
	public final static String SECURITY_DOOR_FLAG = "DOOR";
	public final static String SECURITY_WINDOW_FLAG = "WINDOW";
	/**
	 * Forward lookup maps this name to 0x33, and code 0x33 maps back to it whatever the version.
	 */
	public final static String SECURITY_HUMAN_FLAG = "PIR_SENSOR";
	public final static String SECURITY_INFRARED_FLAG = "INFRARED";
	public final static int DEVICE_SECURITY = 0xf372;
	/**
	 * Door and window magnet codes map to DOOR and WINDOW by exact value. Both names are matched
	 * case-sensitively in the forward lookup and get version 0.
	 */
	public final static int DEVICE_SECURITY_MAGNET_DOOR = 0xF231;// 门磁
	public final static int DEVICE_SECURITY_MAGNET_WIN = 0xF331;// 窗磁
	public final static byte DEVICE_PIR_SENSOR = 0x33;

	// ENV SENSER
	public final static String ENVIRONMENT = "ENVIRONMENT";
	public final static String ENVSENSER_FALG = "ENVSENSER";
	public final static String ENVSENSER_V2_FALG = "ENVSENSER_V2";
	
	// AIR COND
	public final static int DEVICE_AIRCOND = 0xf220;
	/**
	 * The air-conditioner name is the short text "KT", matched ignoring case.
	 */
	public final static String AIR_FALG = "KT";

	// FAN
	public final static int DEVICE_FAN = 0xf520;
	public final static String FAN_FALG = "FAN";
	
	// CAMERA
	public final static int DEVICE_CAMERA = 0xf730;
	public final static String CAMERA_FLAG = "CAMERA";
	/**
	 * Light-group code maps back to RGBLIGHT_GROUP; no name maps forward to it.
	 */
	public final static int DEVICE_LIGHT_GROUP = 0xF720;

	// IR REMOTE
	public final static int DEVICE_IRMOTE_VER = 0;
	/**
	 * Versions under type 32: 16 selects IRMOTE_V2 on the way back, and any other version gives
	 * the original IRMOTE. The plug remote has its own type code, 69.
	 */
	public final static int DEVICE_IRMOTE_VER2 = 16;
	public final static String IRMOTE_FALG = "IRMOTE";
	public final static String IRMOTE_V2_FLAG = "IRMOTE_V2";
	public final static String IRMOTE_PLUG_FLAG = "IRMOTE_PLUG";

	// WINDOW_SLIDING
	public final static int DEVICE_WINDOW_SLIDING_DEV_TRANS_VERSION = 0;
	/**
	 * Window-slider versions under type 0x43: 16 is the chain variant and 0 the trans variant; any
	 * version other than 16 maps back to trans.
	 */
	public final static int DEVICE_WINDOW_SLIDING_DEV_TCHAIN_VERSION = 16;
	public final static String TRANS_WINDOW_SLIDING_DEV_V1 = "TransWindowSlidingDev_v1";
	public final static String CHAIN_WINDOW_SLIDING_DEV_V1 = "ChainWindowSlidingDev_v1";
	public final static int DEVICE_WINDOW_SLIDING_DEV_V1 = 0x43;

	// LAMPHOLDER
	public final static String LAMPHOLDER_FALG = "LAMPHOLDER";
	/**
	 * Same value as DEVICE_OUTLET_VER1 (0x41), so a lamp holder is that outlet type code with
	 * version 0x10.
	 */
	public final static byte DEVICE_LAMPHOLDER = 0x41;
	public final static byte DEVICE_LAMPHOLDER_VERSION = 0x10;

	public final static String OUTLET_FALG = "OUTLET";
	public final static String OUTLET_V2_FLAG = "OUTLET_V2";
	public final static String POWER_CONTROL_1_FLAG = "POWERCONTROL1";
	public final static String POWER_CONTROL_VER2_FLAG = "POWERCONTROL_V2";

	/**
	 * outlet v1
	 */
	public static final byte DEVICE_OUTLET_VER1 = 0x41;

	/**
	 * outlet v2
	 */
	public static final byte DEVICE_OUTLET_VER2 = 0x40;

	/**
	 * Both outlet versions are 0, the same as the default getDeviceVersion starts from.
	 */
	public static final byte DEVICE_OUTLET_VERSION = 0x00;
	public static final byte DEVICE_OUTLET_VERSION2 = 0x00;

	// 灯组控制器
	public final static String LIGHTCONTROL_FALG = "LIGHTCONTROL";
	/**
	 * Fallback name: getDeviceType(int, int) returns it for type 16 with an unlisted version, and
	 * getDeviceType(String) sends unknown names to type 16.
	 */
	public final static String LIGHT_FALG = "RGBLIGHT";
	public final static String LIGHT_GROUP_RGBLIGHT_FALG = "RGBLIGHT_GROUP";
	public final static String LIGHT_GROUP_YWLIGHT_FALG = "YWLIGHT_GROUP";

	/**
	 * Only getDeviceVersion has a branch for this name, giving version 2. getDeviceType(String)
	 * lets it fall through to the default type 16.
	 */
	public final static String IRRFMOTE_FLAG = "IRRFMOTE";
	public final static String YWLIGHT_FALG = "YWLIGHT";
	/**
	 * YW path version 1.
	 */
	public static final byte DEVICE_YWLIGHT_CONTROL_VER1 = 0x20;

	/**
	 * YW path version 2.
	 */
	public static final byte DEVICE_YWLIGHT_CONTROL_VER2 = 0x21;

	/**
	 * The forward version for this name is VER1 (0x20), and both 0x20 and 0x21 map back to it
	 * under type 16.
	 */
	public final static String YWLIGHTCONTROL_FALG = "YWLIGHTCONTROL";
	public final static String YW_LIGHT = "YW_LIGHT";

	public final static String CELLING_LAMP = "CELLING_LAMP";
	public final static String CELLING_LAMP_SINGLE = "SINGLE_CELLING_LAMP";
	/**
	 * CELLING_LAMP maps to 0xF222 and SINGLE_CELLING_LAMP maps to 0xF221, in both directions.
	 */
	public final static int DEVICE_LIGHTCONTROL_MUTI = 0xF222;
	public final static int DEVICE_LIGHTCONTROL_SINGLE = 0xF221;

	//智能门锁
	public final static int DEVICE_SMART_LOCK=0x70;
	public final static String SMART_LOCK="SMART_LOCK";
	//智能机器人
	public final static String ROBOT="ROBOT";
	
	//语音中控
	public final static String VOICE_BOX="VOICE_BOX";
	
	/**
	 * "VoiceScene" and "SmartRoomSensor_v1" are matched case-sensitively and map back by exact
	 * code.
	 */
	public final static int DEVICE_VOICE_SCENE_BOX=0x63;
	
	public final static String VOICE_SCENE_BOX="VoiceScene";
	
	public final static int DEVICE_SMART_ROOM_SENSOR_V1=0x64;
	public final static String SMART_ROOM_SENSOR_V1="SmartRoomSensor_v1";
	
	// 投影儀
	public final static int DEVICE_PROJECTOR = 0xf920;
	/**
	 * Projector name "PJT", matched case-sensitively in getDeviceType(String).
	 */
	public final static String PROJECTOR = "PJT";

	//视频可视门铃
	public final static String RT_DOORBELL="DOORBELL";
	/**
	 * Doorbell codes are written in decimal. Both names are matched ignoring case and map back by
	 * exact value.
	 */
	public final static int DEVICE_DOORBELL_RT_V= 63536;
	public final static String MINI_DOORBELL="MINI_DOORBELL";
	public final static int DEVICE_DOORBELL_MINI_V=63552;




	/**
	 * 2.4G lighting dimmer.
	 */
	public static final byte DEVICE_2_4g_LIGHT_CONTROL = 0x10;
	/**
	 * Five 2.4G dimmer versions under type 16; name N gets version 0x80 + N. For example,
	 * "2.4GDimmer3" gives 0x83, and (16, 0x83) maps back to "2.4GDimmer3".
	 */
	public static final int DEVICE_2_4g_LIGHT_CONTROL_ONE_VER = 0x81;
	public static final int DEVICE_2_4g_LIGHT_CONTROL_TWO_VER = 0x82;
	public static final int DEVICE_2_4g_LIGHT_CONTROL_THREE_VER = 0x83;
	public static final int DEVICE_2_4g_LIGHT_CONTROL_FOUR_VER = 0x84;
	public static final int DEVICE_2_4g_LIGHT_CONTROL_FIVE_VER = 0x85;
	public static final String LIGHT_CONTROL_2_4g_ONE="2.4GDimmer1";
	public static final String LIGHT_CONTROL_2_4g_TWO="2.4GDimmer2";
	public static final String LIGHT_CONTROL_2_4g_THREE="2.4GDimmer3";
	public static final String LIGHT_CONTROL_2_4g_FOUR="2.4GDimmer4";
	public static final String LIGHT_CONTROL_2_4g_FIVE="2.4GDimmer5";

	/**
	 * Turns a type name into a type code by testing a chain of branches in order; the first match
	 * wins. Unknown names fall to DEVICE_RGBLIGHT (16), so an unknown name is never signalled.
	 * Most tests ignore case, but some use equals, so case matters for OUTLET_V2, PJT, most
	 * curtain names, the security names, SMART_LOCK and the sensor names. A null type throws
	 * NullPointerException at the first test.
	 */
	public static int getDeviceType(String type) {
		int deviceType;
		// The substring test is case-sensitive and catches any text containing "2.4GDimmer", so
		// every dimmer number gives 16. The numbered variants differ only in the version from
		// getDeviceVersion.
		if (type.equalsIgnoreCase(LIGHT_FALG)
				|| type.equalsIgnoreCase(YWLIGHTCONTROL_FALG)||type.contains("2.4GDimmer")) {
			deviceType = DEVICE_RGBLIGHT;
		} else if (type.equalsIgnoreCase(OUTLET_FALG) ||  type.equalsIgnoreCase(LAMPHOLDER_FALG)|| type.equalsIgnoreCase(LIGHTCONTROL_FALG)) {
			// Outlet, lamp holder and light controller all give 0x41; their versions set them
			// apart.
			deviceType = DEVICE_OUTLET_VER1;
		}else if (type.equals(OUTLET_V2_FLAG)) {
			deviceType = DEVICE_OUTLET_VER2;
		} 
		else if (type.equalsIgnoreCase(ENVSENSER_FALG)) {
			deviceType = DEVICE_ENVIRONMENT;
		} else if (type.equalsIgnoreCase(ENVSENSER_V2_FALG)) {
			deviceType = DEVICE_ENVIRONMENT_V2;
		} else if (type.equalsIgnoreCase(SWITCH_ONE_FALG) || type.equalsIgnoreCase(SMART_SWITCH_ONE_FALG)) {
			// Plain and smart names of the same switch share a code; for example,
			// "smartwallswitch1" gives 0x1d because the test ignores case.
			deviceType = DEVICE_SWITCH_ONE;
		} else if (type.equalsIgnoreCase(SWITCH_TWO_FALG) || type.equalsIgnoreCase(SMART_SWITCH_TWO_FALG)) {
			deviceType = DEVICE_SWITCH_TWO;
		} else if (type.equalsIgnoreCase(SWITCH_THREE_FALG) || type.equalsIgnoreCase(SMART_SWITCH_THREE_FALG)) {
			deviceType = DEVICE_SWITCH_THREE;
		} else if (type.equalsIgnoreCase(SWITCH_FOUR_FALG) || type.equalsIgnoreCase(SMART_SWITCH_FOUR_FALG)) {
			deviceType = DEVICE_SWITCH_FOUR;
		} else if (type.equalsIgnoreCase(SWITCH_ONES_FALG) || type.equalsIgnoreCase(SMART_SWITCH_ONES_FALG)) {
			deviceType = DEVICE_SWITCH_ONES;
		} else if (type.equalsIgnoreCase(SWITCH_TWOS_FALG) || type.equalsIgnoreCase(SMART_SWITCH_TWOS_FALG)) {
			deviceType = DEVICE_SWITCH_TWOS;
		} else if (type.equalsIgnoreCase(SWITCH_THREES_FALG) || type.equalsIgnoreCase(SMART_SWITCH_THREES_FALG)) {
			deviceType = DEVICE_SWITCH_THREES;
		} else if (type.equalsIgnoreCase(SWITCH_FOURS_FALG) || type.equalsIgnoreCase(SMART_SWITCH_FOURS_FALG)) {
			deviceType = DEVICE_SWITCH_FOURS;
		} else if (type.equalsIgnoreCase(GATEWAY_FALG) || type.equalsIgnoreCase(GATEWAY_PLUG_FLAG)
				|| type.equalsIgnoreCase(GATEWAY_LOCK) || type.equalsIgnoreCase(GATEWAY_INTEL_BOX)) {
			// Every gateway variant shares type 0; getDeviceVersion supplies the distinguishing
			// version.
			deviceType = DEVICE_GATEWAY;
		} else if (type.equalsIgnoreCase(POWER_CONTROL_1_FLAG)) {
			deviceType = DEVICE_POWER_CONTROL;
		} else if (type.equalsIgnoreCase(POWER_CONTROL_VER2_FLAG)) {
			deviceType = DEVICE_POWER_CONTROL_VER2;
		}else if (type.equalsIgnoreCase(CAMERA_FLAG)) {
			deviceType = DEVICE_CAMERA;
		} else if (type.equalsIgnoreCase(TV_FALG)) {
			deviceType = DEVICE_TV;
		} else if (type.equalsIgnoreCase(IPTV)) {
			deviceType = DEVICE_IPTV;
		} else if (type.equalsIgnoreCase(DVD_FALG)) {
			deviceType = DEVICE_DVD;
		} else if (type.equalsIgnoreCase(FAN_FALG)) {
			deviceType = DEVICE_FAN;
		} else if (type.equalsIgnoreCase(TVBOX_FALG)) {
			deviceType = DEVICE_TVBox;
		} else if (type.equalsIgnoreCase(AIR_FALG)) {
			deviceType = DEVICE_AIRCOND;
		}else if(type.equals(PROJECTOR)){
			deviceType = DEVICE_PROJECTOR;
		} else if (type.equalsIgnoreCase(CUSTOM_FALG)) {
			deviceType = DEVICE_CUSTOM;
		} else if (type.equalsIgnoreCase(IRMOTE_FALG)) {
			deviceType = DEVICE_IRMOTE;
		}else if (type.equalsIgnoreCase(IRMOTE_V2_FLAG)) {
			deviceType = DEVICE_IRMOTE_V2;
		}else if(type.equalsIgnoreCase(IRMOTE_PLUG_FLAG)){
			deviceType = DEVICE_IRMOTE_PLUG;
		} else if (type.equalsIgnoreCase(CELLING_LAMP)) {
			deviceType = DEVICE_LIGHTCONTROL_MUTI;
		} else if (type.equalsIgnoreCase(CELLING_LAMP_SINGLE)) {
			deviceType = DEVICE_LIGHTCONTROL_SINGLE;
		} else if (type.equalsIgnoreCase(ROBOT)){
			deviceType=DEVICE_VOICE_CONTROL_CENTER; 
		} else if (type.equalsIgnoreCase(CURTAIN_OPENCLOSE_DOUBLE)) {
			deviceType = DEVICE_CURTAIN_OPENCLOSE_DOUBLE;
		} else if (type.equals(CURTAIN_OPENCLOSE_SINGLE)) {
			deviceType = DEVICE_CURTAIN_OPENCLOSE_SINGLE;
		} else if (type.equals(CURTAIN_ROLL_DOUBLE)) {
			deviceType = DEVICE_CURTAIN_ROLL_DOUBLE;
		} else if (type.equals(CURTAIN_ROLL_SINGLE)) {
			deviceType = DEVICE_CURTAIN_ROLL_SINGLE;
		} else if (type.equals(SECURITY_DOOR_FLAG)) {
			deviceType = DEVICE_SECURITY_MAGNET_DOOR;
		} else if (type.equals(SECURITY_WINDOW_FLAG)) {
			deviceType = DEVICE_SECURITY_MAGNET_WIN;
		} else if (type.equals(SECURITY_HUMAN_FLAG)) {
			// Same value as DEVICE_PIR_SENSOR, written inline.
			deviceType = 0x33;
		}else if (type.equals(SMART_LOCK)) {
			deviceType = DEVICE_SMART_LOCK;
		}else if (type.equals(VOICE_SCENE_BOX)){
			deviceType=DEVICE_VOICE_SCENE_BOX;
		}else if (type.equals(SMART_ROOM_SENSOR_V1)){
			deviceType=DEVICE_SMART_ROOM_SENSOR_V1;
		}else if (type.equalsIgnoreCase("TouchSwitch1") ||
				type.equalsIgnoreCase("TouchSwitch2") ||
				type.equalsIgnoreCase("TouchSwitch3") ||
				type.equalsIgnoreCase("TouchSwitch4") ||
				type.equalsIgnoreCase("TouchSwitch5") ||
				type.equalsIgnoreCase("TouchSwitch6")
				){
			// All six touch-switch names give 0x62, so the type code alone does not say which one
			// was chosen.
			deviceType = 0x62;
		}else if (type.equals(CHAIN_WINDOW_SLIDING_DEV_V1) || type.equals(TRANS_WINDOW_SLIDING_DEV_V1)){
			deviceType = DEVICE_WINDOW_SLIDING_DEV_V1;
		} else if (type.equals(CURTAIN_ELEC)) {
			deviceType = DEVICE_CURTAIN_ELEC;
		}else if(type.equalsIgnoreCase(MINI_DOORBELL)) {
			deviceType = DEVICE_DOORBELL_MINI_V;
		}else if(type.equalsIgnoreCase("OpenDoorMachine")) {
			// Code 70, the value of DEVICE_OPEN_DOOR_MACHINE; the name is matched ignoring case.
			deviceType = DEVICE_OPEN_DOOR_MACHINE;
		}else if(type.equalsIgnoreCase(RT_DOORBELL)) {
			deviceType = DEVICE_DOORBELL_RT_V;
		}else {
			// Names with no branch, such as YWLIGHT and IRRFMOTE, default to the light code 16.
			deviceType = DEVICE_RGBLIGHT;
		}
		return deviceType;
	}

	/**
	 * Maps a device type and version back to the type name; empty if unknown.
	 */
	public static String getDeviceType(int deviceType, int ver) {
		// Starts empty, so a type code with no case, such as 0x62, returns an empty string rather
		// than null.
		String typeName = "";
		switch (deviceType) {
		// Type 0 covers every gateway variant; only the version decides the name.
		case DEVICE_GATEWAY:
			if (ver == DEVICE_GATEWAY_PLUG_VER) {
				typeName = GATEWAY_PLUG_FLAG;
			} else if (ver == DEVICE_GATEWAY_LOCK_VER) {
				typeName = GATEWAY_LOCK;
			} else if (ver == DEVICE_GATEWAY_INTELBOX_VER) {
				typeName = GATEWAY_INTEL_BOX;
			} else {
				typeName = GATEWAY_FALG;
			}
			break;
		// DEVICE_RGBLIGHT is 16, the same as the YW light codes, so this one case holds every
		// light variant. For example, (16, 0x21) gives YWLIGHTCONTROL and (16, 0) gives RGBLIGHT.
		case DEVICE_RGBLIGHT:
			if (ver == DEVICE_YWLIGHT_VER) {
				typeName = YWLIGHT_FALG;
			} else if (ver == DEVICE_YWLIGHT_CONTROL_VER1 || ver == DEVICE_YWLIGHT_CONTROL_VER2) {
				typeName = YWLIGHTCONTROL_FALG;
			} else if (ver == DEVICE_2_4g_LIGHT_CONTROL_ONE_VER) {
				typeName = LIGHT_CONTROL_2_4g_ONE;
			} else if (ver == DEVICE_2_4g_LIGHT_CONTROL_TWO_VER) {
				typeName = LIGHT_CONTROL_2_4g_TWO;
			} else if (ver == DEVICE_2_4g_LIGHT_CONTROL_THREE_VER) {
				typeName = LIGHT_CONTROL_2_4g_THREE;
			} else if (ver == DEVICE_2_4g_LIGHT_CONTROL_FOUR_VER) {
				typeName = LIGHT_CONTROL_2_4g_FOUR;
			} else if (ver == DEVICE_2_4g_LIGHT_CONTROL_FIVE_VER) {
				typeName = LIGHT_CONTROL_2_4g_FIVE;
			} else {
				typeName = LIGHT_FALG;
			}
			break;
		// Each switch case picks the smart name only for version 16; any other version, including
		// 0, gives the plain name.
		case DEVICE_SWITCH_ONES:
			typeName = ver == DEVICE_SMART_SWITCH_VER ? SMART_SWITCH_ONES_FALG : SWITCH_ONES_FALG;
			break;
		case DEVICE_SWITCH_TWOS:
			typeName = ver == DEVICE_SMART_SWITCH_VER ? SMART_SWITCH_TWOS_FALG : SWITCH_TWOS_FALG;
			break;
		case DEVICE_SWITCH_THREES:
			typeName = ver == DEVICE_SMART_SWITCH_VER ? SMART_SWITCH_THREES_FALG : SWITCH_THREES_FALG;
			break;
		case DEVICE_SWITCH_FOURS:
			typeName = ver == DEVICE_SMART_SWITCH_VER ? SMART_SWITCH_FOURS_FALG : SWITCH_FOURS_FALG;
			break;
		case DEVICE_SWITCH_FOUR:
			typeName = ver == DEVICE_SMART_SWITCH_VER ? SMART_SWITCH_FOUR_FALG : SWITCH_FOUR_FALG;
			break;
		case DEVICE_SWITCH_ONE:
			typeName = ver == DEVICE_SMART_SWITCH_VER ? SMART_SWITCH_ONE_FALG : SWITCH_ONE_FALG;
			break;
		case DEVICE_SWITCH_TWO:
			typeName = ver == DEVICE_SMART_SWITCH_VER ? SMART_SWITCH_TWO_FALG : SWITCH_TWO_FALG;
			break;
		case DEVICE_SWITCH_THREE:
			typeName = ver == DEVICE_SMART_SWITCH_VER ? SMART_SWITCH_THREE_FALG : SWITCH_THREE_FALG;
			break;
		// Type 32 covers both remote versions: 16 gives IRMOTE_V2, and anything else gives IRMOTE.
		case DEVICE_IRMOTE:
			typeName = ver == DEVICE_IRMOTE_VER2 ? IRMOTE_V2_FLAG : IRMOTE_FALG;
			break;
		case DEVICE_ENVIRONMENT:
			typeName = ver == DEVICE_ENVIRONMENT_VER2 ? ENVSENSER_V2_FALG : ENVSENSER_FALG;
			break;
		case DEVICE_PIR_SENSOR:
			typeName = SECURITY_HUMAN_FLAG;
			break;
		// Type 64 with version 0x10 gives POWERCONTROL_V2, and version 0 gives OUTLET_V2, matching
		// what getDeviceVersion produces for those names.
		case DEVICE_OUTLET_VER2:
			typeName = ver == DEVICE_POWER_CONTROL_VERSION2 ? POWER_CONTROL_VER2_FLAG : OUTLET_V2_FLAG;
			break;
		// Type 65 is shared by outlet, lamp holder and power control V1; the order of tests does
		// not matter here because the versions differ.
		case DEVICE_OUTLET_VER1:
			if (ver == DEVICE_LAMPHOLDER_VERSION) {
				typeName = LAMPHOLDER_FALG;
			} else if (ver == DEVICE_POWER_CONTROL_VERSION) {
				typeName = POWER_CONTROL_1_FLAG;
			} else {
				typeName = OUTLET_FALG;
			}
			break;
		// All five curtain codes fall through to one name and the version is ignored, so (0xf742,
		// 0) comes back as CURTAIN_ELEC, not CURTAIN_OPENCLOSE_DOUBLE.
		case DEVICE_CURTAIN_ELEC:
		case DEVICE_CURTAIN_ROLL_SINGLE:
		case DEVICE_CURTAIN_ROLL_DOUBLE:
		case DEVICE_CURTAIN_OPENCLOSE_SINGLE:
		case DEVICE_CURTAIN_OPENCLOSE_DOUBLE:
			typeName = CURTAIN_ELEC;
			break;
		case DEVICE_WINDOW_SLIDING_DEV_V1:
			// Version 16 gives the chain slider name, and anything else the trans name, mirroring
			// getDeviceVersion.
			typeName = ver == DEVICE_WINDOW_SLIDING_DEV_TCHAIN_VERSION ? CHAIN_WINDOW_SLIDING_DEV_V1
					: TRANS_WINDOW_SLIDING_DEV_V1;
			break;
		case DEVICE_IRMOTE_PLUG:
			typeName = IRMOTE_PLUG_FLAG;
			break;
		case DEVICE_OPEN_DOOR_MACHINE:
			typeName = OPEN_DOOR_MACHINE;
			break;
		case DEVICE_VOICE_CONTROL_CENTER:
			typeName = ROBOT;
			break;
		case DEVICE_VOICE_SCENE_BOX:
			typeName = VOICE_SCENE_BOX;
			break;
		case DEVICE_SMART_ROOM_SENSOR_V1:
			typeName = SMART_ROOM_SENSOR_V1;
			break;
		case DEVICE_SMART_LOCK:
			typeName = SMART_LOCK;
			break;
		case DEVICE_TV:
			typeName = TV_FALG;
			break;
		case DEVICE_AIRCOND:
			typeName = AIR_FALG;
			break;
		case DEVICE_LIGHTCONTROL_SINGLE:
			typeName = CELLING_LAMP_SINGLE;
			break;
		case DEVICE_LIGHTCONTROL_MUTI:
			typeName = CELLING_LAMP;
			break;
		case DEVICE_SECURITY_MAGNET_DOOR:
			typeName = SECURITY_DOOR_FLAG;
			break;
		case DEVICE_DVD:
			typeName = DVD_FALG;
			break;
		case DEVICE_SECURITY_MAGNET_WIN:
			typeName = SECURITY_WINDOW_FLAG;
			break;
		case DEVICE_TVBox:
			typeName = TVBOX_FALG;
			break;
		case DEVICE_FAN:
			typeName = FAN_FALG;
			break;
		case DEVICE_CUSTOM:
			typeName = CUSTOM_FALG;
			break;
		case DEVICE_LIGHT_GROUP:
			// The light-group code maps to the RGB group name; the YW group name has no code here.
			typeName = LIGHT_GROUP_RGBLIGHT_FALG;
			break;
		case DEVICE_CAMERA:
			typeName = CAMERA_FLAG;
			break;
		case DEVICE_DOORBELL_RT_V:
			typeName = RT_DOORBELL;
			break;
		case DEVICE_DOORBELL_MINI_V:
			typeName = MINI_DOORBELL;
			break;
		case DEVICE_PROJECTOR:
			typeName = PROJECTOR;
			break;
		case DEVICE_IPTV:
			typeName = IPTV;
			break;
		// Unlisted codes keep the empty string set at the start.
		default:
			break;
		}
		return typeName;
	}

	/**
	 * Gives the version code to send with a type name, as the partner of getDeviceType(String).
	 * Feeding both results to getDeviceType(int, int) recovers the original name for most entries,
	 * such as the gateways, switches, dimmers and power controls. Names without a branch, such as
	 * "OUTLET" or "TV", keep 0. A null type passes the early literal-first tests but throws
	 * NullPointerException at the first curtain test.
	 */
	public static int getDeviceVersion(String type, int version) {

		int receiviedVersion;
		// Starting value 0, returned when no branch below matches.
		receiviedVersion = DEVICE_RGBLIGHT_VER;
		if ("RGBLIGHT".equals(type)) {
			receiviedVersion = DEVICE_RGBLIGHT_VER;
		} else if ("YWLIGHT".equals(type)) {
			receiviedVersion = DEVICE_YWLIGHT_VER;
		} else if ("YWLIGHTCONTROL".equals(type)) {
			receiviedVersion = DEVICE_YWLIGHT_CONTROL_VER1;
		} else if ("IRRFMOTE".equals(type)) {
			// Only this method has a branch for IRRFMOTE, and its version is written inline.
			receiviedVersion = 0x02;
		} else if ("POWERCONTROL1".equals(type)) {
			receiviedVersion = DEVICE_POWER_CONTROL_VERSION;
		} else if ("LAMPHOLDER".equals(type)) {
			receiviedVersion = DEVICE_LAMPHOLDER_VERSION;
		} else if (type.equals(CURTAIN_OPENCLOSE_DOUBLE)) {
			// The curtain, security and OUTLET_V2 branches all give 0, the same as the starting
			// value.
			receiviedVersion = 0x00;
		} else if (type.equals(CURTAIN_OPENCLOSE_SINGLE)) {
			receiviedVersion = 0x00;
		} else if (type.equals(CURTAIN_ROLL_DOUBLE)) {
			receiviedVersion = 0x00;
		} else if (type.equals(CURTAIN_ROLL_SINGLE)) {
			receiviedVersion = 0x00;
		} else if (type.equals(POWER_CONTROL_VER2_FLAG)) {
			receiviedVersion = DEVICE_POWER_CONTROL_VERSION2;
		} else if (type.equals(SECURITY_DOOR_FLAG)) {
			receiviedVersion = 0x00;
		} else if (type.equals(SECURITY_WINDOW_FLAG)) {
			receiviedVersion = 0x00;
		} else if (type.equals(SECURITY_HUMAN_FLAG)) {
			receiviedVersion = 0x00;
		} else if (type.equals(IRMOTE_V2_FLAG)){
			receiviedVersion = DEVICE_IRMOTE_VER2;
		} else if (ENVSENSER_V2_FALG.equals(type)) {
			receiviedVersion = DEVICE_ENVIRONMENT_VER2;
		} else if (GATEWAY_PLUG_FLAG.equals(type)) {
			// Gateway versions are written inline with the same values as DEVICE_GATEWAY_PLUG_VER,
			// DEVICE_GATEWAY_LOCK_VER and DEVICE_GATEWAY_INTELBOX_VER, so the reverse lookup
			// selects the matching gateway name.
			receiviedVersion = 0x10;
		} else if (GATEWAY_LOCK.equals(type)) {
			receiviedVersion = 0x20;
		} else if (GATEWAY_INTEL_BOX.equals(type)) {
			receiviedVersion = 0x30;
		} else if (OUTLET_V2_FLAG.equals(type)) {
			receiviedVersion = 0x0;
		}else if (LIGHT_CONTROL_2_4g_ONE.equals(type)) {
			// Dimmer N gets 0x80 + N, the same values as DEVICE_2_4g_LIGHT_CONTROL_ONE_VER through
			// FIVE_VER.
			receiviedVersion = 0x81;
		}else if (LIGHT_CONTROL_2_4g_TWO.equals(type)) {
			receiviedVersion = 0x82;
		}else if (LIGHT_CONTROL_2_4g_THREE.equals(type)) {
			receiviedVersion = 0x83;
		}else if (LIGHT_CONTROL_2_4g_FOUR.equals(type)) {
			receiviedVersion = 0x84;
		}else if (LIGHT_CONTROL_2_4g_FIVE.equals(type)) {
			receiviedVersion = 0x85;
		}else if (CHAIN_WINDOW_SLIDING_DEV_V1.equals((type))){
			receiviedVersion = DEVICE_WINDOW_SLIDING_DEV_TCHAIN_VERSION;
		}else if (TRANS_WINDOW_SLIDING_DEV_V1.equals((type))){
			receiviedVersion = DEVICE_WINDOW_SLIDING_DEV_TRANS_VERSION;
		}else if(type.equalsIgnoreCase("WallSwitch1")||type.equalsIgnoreCase("WallSwitch2")
				||type.equalsIgnoreCase("WallSwitch3")||type.equalsIgnoreCase("WallSwitch4")
				||type.equalsIgnoreCase("WallSwitch1s")||type.equalsIgnoreCase("WallSwitch2s")
				||type.equalsIgnoreCase("WallSwitch3s")||type.equalsIgnoreCase("WallSwitch4s")){
			// Plain wall-switch names, matched ignoring case, get version 0, so the reverse lookup
			// returns the plain name.
			receiviedVersion = DEVICE_SEITCH_VER;
		}else if(type.equalsIgnoreCase("SmartWallSwitch1")||type.equalsIgnoreCase("SmartWallSwitch2")
				||type.equalsIgnoreCase("SmartWallSwitch3")||type.equalsIgnoreCase("SmartWallSwitch4")
				||type.equalsIgnoreCase("SmartWallSwitch1s")||type.equalsIgnoreCase("SmartWallSwitch2s")
				||type.equalsIgnoreCase("SmartWallSwitch3s")||type.equalsIgnoreCase("SmartWallSwitch4s")){
			// Smart names get 16. For example, "SmartWallSwitch3s" gives 16, and with type 0x1a
			// from getDeviceType(String) it maps back to "SmartWallSwitch3s".
			receiviedVersion = DEVICE_SMART_SWITCH_VER;
		}
		return receiviedVersion;

	}
}
