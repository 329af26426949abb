/*
 * Turns device descriptors, signal readings, security sensor codes and scene icon names into
 * Android drawable resource ids for the app's screens. Each public method is an independent static
 * switch lookup that returns one R.drawable id. A caller passes one of these inputs: a device type
 * string, a numeric type with version, gang index and display status, a signal value, a sensor
 * code with a highlight flag, or a scene icon name. No method calls another. Beyond the log tag,
 * the only shared pieces are the STATUS_* constants, which are the values getDeviceIcon's status
 * argument is matched against. Every method has a fallback for inputs it does not list, but
 * getSmallSceneIcon's fallback is 0 rather than a drawable.
 */
package com.ixdelor.ismartandroid2.utils;

import com.evsabex.ismartandroid2.R;

/**
 * Holds only constants and static methods, so it is used without creating an instance. A new
 * device kind needs a case in each method that should know it. The string mapping in
 * getDeviceIconByType and the numeric mapping in getDeviceIcon are separate tables with no link
 * between them.
 */
public class ImageUtil {

    /**
     * 图标参数:正常
     */
    public static final int STATUS_NORMAL = 0;
    /**
     * 图标参数:高亮
     */
    public static final int STATUS_HIGHLIGHT = 1;
    /**
     * 图标参数:按下
     */
    public static final int STATUS_PRESSED = 2;

    /**
     * Log tag, used only by the lookup log in getDeviceIconByType.
     */
    private static final String TAG = "ImageUtil";

    /**
     * 由设备Type取得对应图标ID
     *
     * @param deviceType: 设备类型
     * @return id: 对应图标
     */
    public static int getDeviceIconByType(String deviceType) {

        // The message is built before the switch runs, so a null deviceType is logged as the text
        // null, and then the String switch below throws NullPointerException, as a switch on a
        // null String does.
        GLog.i(TAG, "get icon:" + deviceType);
        int id = R.drawable.zq_setting_icon_no;

        // Matching uses String equality, so it is exact and case-sensitive: "rgblight", or
        // "RGBLIGHT" with a trailing space, does not match and lands on the default box icon.
        // Several spellings act as aliases of one icon, either through stacked case labels or
        // through separate cases that repeat the same drawable.
        switch (deviceType) {
            // All seven light and dimmer strings in this group share the single-light settings
            // icon. The group types RGBLIGHT_GROUP and YWLIGHT_GROUP are separate cases and get
            // the light group icon instead.
            case "RGBLIGHT":
            case "YWLIGHT":
            case "YWLIGHTCONTROL":
            case "LIGHTCONTROL":
            case "2.4GDimmer1":
            case "2.4GDimmer2":
            case "2.4GDimmer5":
                id = R.drawable.zq_setting_icon_light;
                break;
            // YWLIGHT_GROUP, further down, returns this same light group icon.
            case "RGBLIGHT_GROUP":
                id = R.drawable.zq_setting_icon_light_group;
                break;
            case "OUTLET":
                id = R.drawable.zq_setting_icon_socket;
                break;
            // OUTLET_V2 repeats OUTLET's drawable, so the settings list shows no difference
            // between the two socket versions.
            case "OUTLET_V2":
                id = R.drawable.zq_setting_icon_socket;
                break;
            // IRMOTE, IRRFMOTE and IRMOTE_V2 all use the box icon. The default branch returns the
            // same icon, so an unlisted type string looks the same as these remotes in the list.
            case "IRMOTE":
                id = R.drawable.zq_setting_icon_box;
                break;
            case "IRRFMOTE":
                id = R.drawable.zq_setting_icon_box;
                break;
            case "ROBOT":
                id = R.drawable.zq_setting_icon_rebot;
                break;
            case "CAMERA":
                id = R.drawable.zq_setting_icon_webcam;
                break;
            case "CURTAIN":
                id = R.drawable.zq_setting_icon_curtains;
                break;
            case "DVD":
                id = R.drawable.zq_setting_icon_cd;
                break;
            case "TV":
                id = R.drawable.zq_setting_icon_tv;
                break;
            case "TVBOX":
                id = R.drawable.zq_setting_icon_tvbox;
                break;
            case "KT":
                id = R.drawable.zq_setting_icon_aircond;
                break;
            case "FAN":
                id = R.drawable.zq_setting_icon_fan;
                break;
            case "CUSTOM":
                id = R.drawable.zq_setting_icon_z;
                break;
            // ENVSENSER shares zq_setting_icon_em with ENVSENSER_V2 and SmartRoomSensor_v1 further
            // down.
            case "ENVSENSER":
                id = R.drawable.zq_setting_icon_em;
                break;
            // Both gateway strings fall through to the one gateway icon.
            case "GATEWAY_INTEL_BOX":
            case "GATEWAY":
                id = R.drawable.zq_setting_icon_gw;
                break;
            // DOOR and MAGNET, further down, both resolve to the magnetic icon.
            case "DOOR":
                id = R.drawable.zq_setting_icon_magnetic;
                break;
            case "WINDOW":
                id = R.drawable.zq_setting_icon_window;
                break;
            case "PIR_SENSOR":
                id = R.drawable.zq_setting_icon_human;
                break;
            case "SMOKE":
                id = R.drawable.zq_setting_icon_smoke;
                break;
            case "GAS":
                id = R.drawable.zq_setting_icon_gas;
                break;
            case "INFRARED":
                id = R.drawable.zq_setting_icon_infrared;
                break;
            case "SHOCK":
                id = R.drawable.zq_setting_icon_shock;
                break;
            case "LIQUID":
                id = R.drawable.zq_setting_icon_liquid;
                break;
            case "RAIN":
                id = R.drawable.zq_setting_icon_rain;
                break;

            // NODEVICE is the one string mapped to zq_setting_icon_no. Every unlisted value gets
            // the box icon from the default branch instead.
            case "NODEVICE":
                id = R.drawable.zq_setting_icon_no;
                break;
            case "SECURITY":
                id = R.drawable.zq_setting_icon_security;
                break;
            // The single and the plain ceiling lamp strings pick two different xilight drawables,
            // so the two remain distinguishable in the list.
            case "SINGLE_CELLING_LAMP":
                id = R.drawable.zq_setting_icon_xilight;
                break;
            case "CELLING_LAMP":
                id = R.drawable.zq_setting_icon_xilight1;
                break;
            // POWERCONTROL1 and POWERCONTROL_V2 share the diany icon.
            case "POWERCONTROL1":
                id = R.drawable.zq_setting_icon_diany;
                break;

            // The five curtain variants reuse the plain CURTAIN icon, so the list does not show
            // the curtain kind.
            case "CURTAIN_OPENCLOSE_SINGLE":
            case "CURTAIN_OPENCLOSE_DOUBLE":
            case "CURTAIN_ROLL_SINGLE":
            case "CURTAIN_ROLL_DOUBLE":
            case "CURTAIN_ELEC":
                id = R.drawable.zq_setting_icon_curtains;
                break;

            // This mapping has no gang index, so each multi-gang switch gets one image for the
            // whole device. getDeviceIcon, by contrast, picks a per-gang image from switchNum. The
            // smart, plain and s-suffixed spellings of each gang count all share that one image.
            case "SmartWallSwitch1":
            case "SmartWallSwitch1s":
            case "WallSwitch1":
            case "WallSwitch1s":
                id = R.drawable.zq_setting_icon_socket1;   // 1路墙壁开关
                break;

            case "SmartWallSwitch2":
            case "SmartWallSwitch2s":
            case "WallSwitch2":
            case "WallSwitch2s":
                id = R.drawable.zq_setting_icon_switch2_1;   // 2路墙壁开关
                break;

            case "SmartWallSwitch3":
            case "SmartWallSwitch3s":
            case "WallSwitch3":
            case "WallSwitch3s":
                id = R.drawable.zq_setting_icon_socket3_1;   // 3路墙壁开关
                break;

            case "SmartWallSwitch4":
            case "SmartWallSwitch4s":
            case "WallSwitch4":
            case "WallSwitch4s":
                id = R.drawable.zq_setting_icon_socket4_1;   // 4路墙壁开关
                break;

            case "YWLIGHT_GROUP":
                id = R.drawable.zq_setting_icon_light_group;
                break;

            case "LAMPHOLDER":
                id = R.drawable.zq_setting_icon_lampholder;
                break;
            // These two plug types draw from other drawable families than the zq_setting_icon_ set
            // that most cases here use.
            case "IRMOTE_PLUG":
                id = R.drawable.smart_gateway_manager;
                break;
            case "GATEWAY_PLUG":
                id = R.drawable.zq_device_manager_gateway_outlet;
                break;

            case "IRMOTE_V2":
                id = R.drawable.zq_setting_icon_box;
                break;
            case "PJT":
                id = R.drawable.zq_setting_icon_projector;
                break;
            // IPTV likewise uses an icon outside the zq_setting_icon_ family.
            case "IPTV":
                id = R.drawable.ip_tv_red;
                break;
            case "ENVSENSER_V2":
                id = R.drawable.zq_setting_icon_em;
                break;
            case "POWERCONTROL_V2":
                id = R.drawable.zq_setting_icon_diany;
                break;
            // Both doorbell types use ic_setting_ drawables and stay distinct from each other.
            case "MINI_DOORBELL":
                id = R.drawable.ic_setting_doorbell_mini;
                break;
            case "DOORBELL":
                id = R.drawable.ic_setting_doorbell_rt;
                break;
            case "MAGNET":
                id = R.drawable.zq_setting_icon_magnetic;
                break;
            // GATEWAY_LOCK and SMART_LOCK return the same gateway_lock drawable.
            case "GATEWAY_LOCK":
                id = R.drawable.gateway_lock;
                break;
            case "SMART_LOCK":
                id = R.drawable.gateway_lock;
                break;
            case "OpenDoorMachine":
                id = R.drawable.zq_setting_icon_door_machine;
                break;
            // Both sliding window types share one icon.
            case "ChainWindowSlidingDev_v1":
            case "TransWindowSlidingDev_v1":
                id = R.drawable.zq_setting_icon_window_sliding;
                break;

            case "SmartRoomSensor_v1":
                id = R.drawable.zq_setting_icon_em;
                break;

            // Any non-null string without a case ends here and gets the box icon.
            default:
                id = R.drawable.zq_setting_icon_box;
                break;
        }
        return id;
    }

    /**
     * 由设备Type取得对应图标ID ，是根据房间布局的图标
     *
     * @param deviceType: 设备类型
     * @param version     设备版本
     * @param switchNum   开关路数序号
     * @param status      图标状态
     * @return id: 对应图标
     */
    public static int getDeviceIcon(int deviceType, int version, int switchNum, int status) {
        // This starting value is returned for any deviceType with no case below. It also stays for
        // listed types whose inner switch finds no match: a multi-gang switch with an out-of-range
        // switchNum, or type 0 with a version other than 16 or 32 when not highlighted. Example:
        // getDeviceIcon(26, 0, 3, STATUS_NORMAL) reaches the three-gang case, finds no switchNum 3
        // and returns zq_room_icon_add_a.
        int id = R.drawable.zq_room_icon_add_a;
        // deviceType alone picks the image family. version is read only for types 64, 65 and 0,
        // and switchNum only for 30, 25, 26, 31, 27 and 28; every other type ignores both. Each
        // inner status switch maps STATUS_NORMAL to an _a image, STATUS_PRESSED to _b, and
        // STATUS_HIGHLIGHT to _c where one is used. Unknown status values get the same image as
        // normal.
        switch (deviceType) {
            // Type 16 picks the bulb image by status alone.
            case 16:
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_bulb_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_bulb_c;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_bulb_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_bulb_a;
                        break;
                }
                // This outer break is required because the inner break only leaves the status
                // switch. Without it, control would fall into case 64 and overwrite id with a
                // socket or diany image.
                break;
            // Type 64 splits on version: 16 chooses the diany family and every other version the
            // socket family. Example: getDeviceIcon(64, 16, 0, STATUS_HIGHLIGHT) gives
            // zq_room_icon_diany_c, while version 17 with the same status gives
            // zq_room_icon_socket_c.
            case 64:
                // Version is tested first and status second, so each version branch carries its
                // own full status switch.
                switch (version) {
                    case 16:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_diany_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_diany_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_diany_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_diany_a;
                                break;
                        }
                        break;
                    // Catches every version except 16, including 0 and negative numbers.
                    default:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_socket_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_socket_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_socket_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_socket_a;
                                break;
                        }
                        break;
                }
                break;
            // Type 65 has three version branches: 16 gives lampholder, 32 gives diany, and
            // anything else gives socket. Its version 32 images equal type 64's version 16 images,
            // so one drawable can come from two type and version pairs.
            case 65:
                switch (version) {
                    case 16:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_lampholder_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_lampholder_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_lampholder_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_lampholder_a;
                                break;
                        }
                        break;
                    case 32:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_diany_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_diany_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_diany_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_diany_a;
                                break;
                        }
                        break;
                    // Any version other than 16 or 32 falls back to the socket set, as in type 64.
                    default:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_socket_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_socket_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_socket_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_socket_a;
                                break;
                        }
                        break;
                }
                break;
            // Types 29 and 24 are handled identically: each returns the single-gang switch1_1
            // image by status and does not read switchNum.
            case 29:
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_switch1_1_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_switch1_1_c;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_switch1_1_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_switch1_1_a;
                        break;
                }
                break;
            // switchNum is a zero-based gang index: 0 selects the switch2_1 image and 1 the
            // switch2_2 image. Type 25 below repeats this mapping exactly.
            case 30:
                switch (switchNum) {
                    case 0:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_switch2_1_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_switch2_1_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_switch2_1_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_switch2_1_a;
                                break;
                        }
                        break;
                    case 1:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_switch2_2_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_switch2_2_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_switch2_2_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_switch2_2_a;
                                break;
                        }
                        break;
                    // This empty default leaves id at the add placeholder for any other index,
                    // such as 2 or -1, rather than clamping to a valid gang.
                    default:
                        break;
                }
                break;
            // Stacked labels let types 28 and 27 share the four-gang mapping, which takes indices
            // 0 to 3 to switch4_1 through switch4_4. Example: getDeviceIcon(27, 0, 2,
            // STATUS_PRESSED) returns zq_room_icon_switch4_3_b; index 4 returns the add
            // placeholder.
            case 28:
            case 27:
                switch (switchNum) {
                    case 0:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_switch4_1_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_switch4_1_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_switch4_1_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_switch4_1_a;
                                break;
                        }
                        break;
                    case 1:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_switch4_2_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_switch4_2_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_switch4_2_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_switch4_2_a;
                                break;
                        }
                        break;
                    case 2:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_switch4_3_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_switch4_3_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_switch4_3_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_switch4_3_a;
                                break;
                        }
                        break;
                    case 3:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_switch4_4_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_switch4_4_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_switch4_4_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_switch4_4_a;
                                break;
                        }
                        break;
                    default:
                        break;
                }

                break;
            // Types 26 and 31 use the same three-gang mapping, for indices 0 to 2 only.
            case 26:
                switch (switchNum) {
                    case 0:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_switch3_1_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_switch3_1_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_switch3_1_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_switch3_1_a;
                                break;
                        }
                        break;
                    case 1:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_switch3_2_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_switch3_2_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_switch3_2_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_switch3_2_a;
                                break;
                        }
                        break;
                    case 2:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_switch3_3_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_switch3_3_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_switch3_3_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_switch3_3_a;
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Same table as type 26, written out again, so an edit to one table must be repeated
            // in the other to keep the two types alike.
            case 31:
                switch (switchNum) {
                    case 0:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_switch3_1_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_switch3_1_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_switch3_1_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_switch3_1_a;
                                break;
                        }
                        break;
                    case 1:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_switch3_2_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_switch3_2_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_switch3_2_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_switch3_2_a;
                                break;
                        }
                        break;
                    case 2:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_switch3_3_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_switch3_3_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_switch3_3_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_switch3_3_a;
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Same two-gang table as type 30, for indices 0 and 1 only.
            case 25:
                switch (switchNum) {
                    case 0:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_switch2_1_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_switch2_1_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_switch2_1_b;
                                break;
                            default:
                                id = R.drawable.zq_room_icon_switch2_1_a;
                                break;
                        }
                        break;
                    case 1:
                        switch (status) {
                            case STATUS_NORMAL:
                                id = R.drawable.zq_room_icon_switch2_2_a;
                                break;
                            case STATUS_HIGHLIGHT:
                                id = R.drawable.zq_room_icon_switch2_2_c;
                                break;
                            case STATUS_PRESSED:
                                id = R.drawable.zq_room_icon_switch2_2_b;

                                break;
                            default:
                                id = R.drawable.zq_room_icon_switch2_2_a;
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Same single-gang image set as type 29.
            case 24:
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_switch1_1_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_switch1_1_c;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_switch1_1_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_switch1_1_a;
                        break;
                }
                break;
            // This type uses all three status images, unlike several appliance types further down
            // that reuse _a for highlight.
            case 67:   // 推窗器
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_tuichuangqi_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_tuichuangqi_c;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_tuichuangqi_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_tuichuangqi_a;
                        break;
                }
                break;
            // Type 0 is the only case whose fallback depends on status. Examples: (0, 16, 0,
            // STATUS_PRESSED) gives zq_room_gateway_outlet_b, (0, 32, 0, STATUS_NORMAL) gives
            // gateway_lock_a, and (0, 48, 0, STATUS_NORMAL) gives zq_room_icon_add_a.
            case 0:
                // 高亮时不区分版本，其余状态仅识别版本16和32
                switch (status) {
                    // Example: (0, 48, 0, STATUS_HIGHLIGHT) still gets zq_room_gateway_outlet_c,
                    // even though version 48 has no pressed or normal image.
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_gateway_outlet_c;
                        break;
                    case STATUS_PRESSED:
                        // Pressed with version 32 gives gateway_lock_b, the same pressed image
                        // that type 112 returns.
                        switch (version) {
                            case 16:
                                id = R.drawable.zq_room_gateway_outlet_b;
                                break;
                            case 32:
                                id = R.drawable.gateway_lock_b;
                                break;
                            // Empty default keeps the add placeholder.
                            default:
                                break;
                        }
                        break;
                    // This default covers STATUS_NORMAL and every unrecognised status value alike,
                    // because this switch has no separate STATUS_NORMAL label.
                    default:
                        switch (version) {
                            case 16:
                                id = R.drawable.zq_room_gateway_outlet_a;
                                break;
                            case 32:
                                id = R.drawable.gateway_lock_a;
                                break;
                            default:
                                break;
                        }
                        break;
                }
                break;
            // Type 80 has no _c image: highlight returns the same jiqir_a image as normal, so only
            // pressed changes the look.
            case 80:
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_jiqir_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_jiqir_a;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_jiqir_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_jiqir_a;
                        break;
                }
                break;
            // The camera, mini doorbell and doorbell types below each use a full _a, _b and _c
            // set.
            case 63280:
                // camera
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_camera_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_camera_c;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_camera_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_camera_a;
                        break;
                }
                break;
            case 63552:
                // mini doorbell
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_mini_doorbell_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_mini_doorbell_c;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_mini_doorbell_b;
                        break;
                    default:
                        id = R.drawable.zq_room_mini_doorbell_a;
                        break;
                }
                break;
            case 63536:
                // doorbell
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_doorbell_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_doorbell_c;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_doorbell_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_doorbell_a;
                        break;
                }
                break;


            // The TV type uses all three status images, but the air conditioner and light types
            // that follow do not.
            case 61728:
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_tv_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_tv_c;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_tv_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_tv_a;
                        break;
                }
                break;

            // Highlight returns the normal _a image for this type and for 61985, 61986, 62240,
            // 62496, the curtain group, 62752, 63008, 63776, 64032 and 112. For all of these a
            // highlighted tile looks the same as a normal one.
            case 61984:
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_airconditioning_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_airconditioning_a;   //与正常一致了
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_airconditioning_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_airconditioning_a;
                        break;
                }
                break;

            case 61985:
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_xilight_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_xilight_a;  //与正常一致了
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_xilight_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_xilight_a;
                        break;
                }
                break;

            case 61986:
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_xilight2_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_xilight2_a;  //与正常一致了
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_xilight2_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_xilight2_a;
                        break;
                }
                break;

            // Three codes share the room security images here. securityIcon gives 62001 and 62257
            // their own magnetic and window icons instead, so the same code renders differently
            // depending on which method is called.
            case 62001:
            case 62257:
            case 62322:
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_room_security_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_room_security_c;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_room_security_b;
                        break;
                    default:
                        id = R.drawable.zq_room_room_security_a;
                        break;
                }
                break;

            case 62240:   // 碟机
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_dvd_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_dvd_a;  //与正常一致了
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_dvd_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_dvd_a;
                        break;
                }
                break;

            // Uses the same gateway_lock pair that type 0 with version 32 uses.
            case 112: //连接锁
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.gateway_lock_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.gateway_lock_a;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.gateway_lock_b;
                        break;
                    default:
                        id = R.drawable.gateway_lock_a;
                        break;
                }
                break;

            case 62496:  // TVBOX
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_tvbox_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_tvbox_a;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_tvbox_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_tvbox_a;
                        break;
                }
                break;

            // Five codes, each labelled with its curtain variant, share one image set.
            case 62530:  // 窗帘2
            case 62786:  // 窗帘3
            case 63042:  // 窗帘4
            case 63298:  // 窗帘5
            case 66:     // 窗帘
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_curtains_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_curtains_a;  // 与正常一致
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_curtains_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_curtains_a;
                        break;
                }
                break;

            case 62752:    // 风扇
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_fan_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_fan_a;    // 与正常一致
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_fan_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_fan_a;
                        break;
                }
                break;

            case 63008:    // 自定义
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_custom_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_custom_a;     // 与正常一致
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_custom_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_custom_a;
                        break;
                }
                break;

            // The light group type keeps a distinct highlight image.
            case 63264:  // 灯组
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_light_group_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_light_group_c;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_light_group_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_light_group_a;
                        break;
                }
                break;

            // The projector images come from the zp_livingroom_ family rather than zq_room_, but
            // follow the same _a and _b naming.
            case 63776:  // 投影仪
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zp_livingroom_projector_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zp_livingroom_projector_a;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zp_livingroom_projector_b;
                        break;
                    default:
                        id = R.drawable.zp_livingroom_projector_a;
                        break;
                }
                break;

            // Type 69 uses the smart_iremote_button images with a full status set.
            case 69:
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.smart_iremote_button_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.smart_iremote_button_c;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.smart_iremote_button_b;
                        break;
                    default:
                        id = R.drawable.smart_iremote_button_a;
                        break;
                }
                break;

            case 64032:  // IPTV
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_iptv_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_iptv_a;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_iptv_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_iptv_a;
                        break;
                }
                break;


            // The door opener type uses all three status images.
            case 70:  // 开锁器
                switch (status) {
                    case STATUS_NORMAL:
                        id = R.drawable.zq_room_icon_door_machine_a;
                        break;
                    case STATUS_HIGHLIGHT:
                        id = R.drawable.zq_room_icon_door_machine_c;
                        break;
                    case STATUS_PRESSED:
                        id = R.drawable.zq_room_icon_door_machine_b;
                        break;
                    default:
                        id = R.drawable.zq_room_icon_door_machine_a;
                        break;
                }
                break;
        }
        // No branch throws, so any int combination returns either a matched image or the add
        // placeholder set at the top.
        return id;
    }

    /**
     * 由信号值取得信号图标
     *
     * @param signal: 信号值
     * @return id: 对应信号图标
     */
    public static int signalDrawble(int signal) {
        int id = R.drawable.zq_signal_0;
        // Masking keeps only the low eight bits, so signaltemp is always 0 to 255 whatever the
        // sign or size of signal. Example: -1 masks to 255, 256 masks to 0, and -156 masks to 100.
        int signaltemp = signal & 0xff;
        // After masking this matches only 0, since the mask cannot produce a negative value.
        if (signaltemp <= 0) {
            id = R.drawable.zq_signal_0;
        } else if (signaltemp < 100) {
            // Integer division makes buckets of 20: 1 to 19 give quotient 0 and signal_1, 20 to 39
            // give signal_2, 40 to 59 give signal_3, and 60 to 79 give signal_4. Example: signal
            // 45 gives 45 / 20 = 2 and zq_signal_3.
            switch (signaltemp / 20) {
                case 0:
                    id = R.drawable.zq_signal_1;
                    break;
                case 1:
                    id = R.drawable.zq_signal_2;
                    break;
                case 2:
                    id = R.drawable.zq_signal_3;
                    break;
                case 3:
                    id = R.drawable.zq_signal_4;
                    break;
                // Quotient 4 covers 80 to 99, which also get the top icon.
                default:
                    id = R.drawable.zq_signal_4;
                    break;
            }
        } else {
            // Everything from 100 to 255 maps to the top icon, so the display is already full from
            // 60 upward. Example: signal -1 masks to 255 and shows zq_signal_4.
            id = R.drawable.zq_signal_4;
        }
        return id;
    }

    /**
     * 由设备UID的设备承担类型取得对应图标ID
     *
     * @param deviceType:  设备承担类型
     * @param isHighLight: 是否高亮
     * @return id: 对应图标
     */
    public static int securityIcon(int deviceType, boolean isHighLight) {
        // Returned unchanged for any code without a case, such as 0 or 9.
        int id = R.drawable.add_bg;
        // For most codes, a true flag picks an _a image and false picks a _b image. Codes 51 and
        // 62257 choose the _a image on both branches, so the flag does not change their result.
        switch (deviceType) {
            case 3:
                if (isHighLight)
                    id = R.drawable.zq_icon_smoke_a;
                else
                    id = R.drawable.zq_icon_smoke_b;
                break;
            case 4:
                if (isHighLight)
                    id = R.drawable.zq_icon_gas_a;
                else
                    id = R.drawable.zq_icon_gas_b;
                break;
            case 5:
                if (isHighLight)
                    id = R.drawable.zq_icon_infrared_a;
                else
                    id = R.drawable.zq_icon_infrared_b;
                break;
            case 6:
                if (isHighLight)
                    id = R.drawable.zq_icon_shock_a;
                else
                    id = R.drawable.zq_icon_shock_b;
                break;
            case 7:
                if (isHighLight)
                    id = R.drawable.zq_icon_liquid_a;
                else
                    id = R.drawable.zq_icon_liquid_b;
                break;
            case 8:
                if (isHighLight)
                    id = R.drawable.zq_icon_rain_a;
                else
                    id = R.drawable.zq_icon_rain_b;
                break;

            // Both branches give zq_icon_human_a.
            case 51:
                if (isHighLight)
                    id = R.drawable.zq_icon_human_a;
                else
                    id = R.drawable.zq_icon_human_a;
                break;
            // These two codes also appear in getDeviceIcon, where they share the room security
            // images instead.
            case 62001:
                if (isHighLight)
                    id = R.drawable.zq_icon_magnetic_a;
                else
                    id = R.drawable.zq_icon_magnetic_b;
                break;

            case 62257:
                if (isHighLight)
                    id = R.drawable.zq_icon_window_a;
                else
                    id = R.drawable.zq_icon_window_a;
                break;

        }
        return id;
    }

    /**
     * 根据场景图标名取得对应小图标
     */
    public static int getSmallSceneIcon(String name) {
        // Stays 0 when the name matches none of the twelve keys, so the caller receives 0 instead
        // of an R.drawable id.
        int icon = 0;
        // Matching is exact and case-sensitive, and a null name throws NullPointerException from
        // the switch. The keys zq_scene_icon1 through zq_scene_icon12 each map to the
        // zq_cover_small_icon with the same number suffix; for example, "zq_scene_icon7" maps to
        // zq_cover_small_icon7. A name such as "zq_scene_icon13" or "zq_scene_icon01" matches no
        // case, and with no default the result stays 0.
        switch (name) {
            case "zq_scene_icon1":
                icon = R.drawable.zq_cover_small_icon1;
                break;
            case "zq_scene_icon2":
                icon = R.drawable.zq_cover_small_icon2;
                break;
            case "zq_scene_icon3":
                icon = R.drawable.zq_cover_small_icon3;
                break;
            case "zq_scene_icon4":
                icon = R.drawable.zq_cover_small_icon4;
                break;
            case "zq_scene_icon5":
                icon = R.drawable.zq_cover_small_icon5;
                break;
            case "zq_scene_icon6":
                icon = R.drawable.zq_cover_small_icon6;
                break;
            case "zq_scene_icon7":
                icon = R.drawable.zq_cover_small_icon7;
                break;
            case "zq_scene_icon8":
                icon = R.drawable.zq_cover_small_icon8;
                break;
            case "zq_scene_icon9":
                icon = R.drawable.zq_cover_small_icon9;
                break;
            case "zq_scene_icon10":
                icon = R.drawable.zq_cover_small_icon10;
                break;
            case "zq_scene_icon11":
                icon = R.drawable.zq_cover_small_icon11;
                break;
            case "zq_scene_icon12":
                icon = R.drawable.zq_cover_small_icon12;
                break;
        }
        return icon;
    }

}
