/*
 * Builds the concrete device object for a numeric device type, with some types further split by
 * version, and returns null when the type matches no case. The DeviceInfo overload reads type,
 * version and address from the info and delegates to the numeric overload. It attaches the info to
 * the result only when a device was built. Most classes receive both the device MAC and the
 * gateway MAC. Type 1, and type 0 with any version other than 16 or 32, receive only the device
 * MAC.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.response.Status;

public class DeviceFactory {

    public static IDevice buildDevice(DeviceInfo info, String gwMAC) {
        int type = info.getDevicetype();
        int version = info.getVer();
        String mac = info.getAddr();
        IDevice<Status> device = buildDevice(type, version, mac, gwMAC);
        // A null result from an unmatched type is returned without setInfo.
        if (device != null)
            device.setInfo(info);
        return device;
    }

    public static IDevice buildDevice(int type, int version, String mac, String gwMAC) {

        IDevice device = null;

        switch (type) {
        case 0:
            // Type 0 is split by version, and any version besides 16, 32 and 48 becomes a Gateway.
            switch (version) {
            case 16:
                device = new OutletGateway(mac, gwMAC);
                break;
            case 32:
                device = new GatewayLock(mac, gwMAC);
                break;
            case 48:
                device = new GatewayInterBox(mac);
                break;
            default:
                device = new Gateway(mac);
                break;
            }
            break;

        case 16:
            // Versions 16, 32 and 33 all give YWLight, and 129, 130 and 133 give the three control
            // classes. Every other version gives RGBLight.
            switch (version) {
            case 16:
                device = new YWLight(mac, gwMAC);
                break;
            case 32:
            case 33:
                device = new YWLight(mac, gwMAC);
                break;
            case 130:
                device = new YWLightControl(mac, gwMAC);
                break;
            case 133:
                device = new RGBYWLightControl(mac, gwMAC);
                break;
            case 129:
                device = new WLightControl(mac, gwMAC);
                break;
            default:
                device = new RGBLight(mac, gwMAC);
                break;
            }
            break;

        // For type 64, every version yields PowerControlCaculator, the same class type 69 builds.
        case 64:
            switch (version) {
            case 16:
                device = new PowerControlCaculator(mac, gwMAC);
                break;
            default:
                device = new PowerControlCaculator(mac, gwMAC);
                break;
            }
            break;

        case 48:
            switch (version) {
            case 16:
                device = new PIREnvironment(mac, gwMAC);
                break;
            default:
                device = new Environment(mac, gwMAC);
                break;
            }
            break;
        case 62496:
            device = new TVBOX(mac, gwMAC);
            break;
        case 64032:
            device = new IPTV(mac, gwMAC);
            break;
        case 62240:
            device = new DVD(mac, gwMAC);
            break;
        // Type 32 yields IRemoteBase for every version, passing type and version through.
        case 32:
            switch (version) {
            case 16:
                device = new IRemoteBase(type, version, mac, gwMAC);
                break;
            default:
                device = new IRemoteBase(type, version, mac, gwMAC);
                break;
            }
            break;
        case 63008:
            device = new IRemoteBase(type, version, mac, gwMAC);
            break;
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
            // Types 24 to 31 share one rule: version 16 gives SmartWallSwitch and any other
            // version gives WallSwitch, with type and version passed through.
            switch (version) {
            case 16:
                device = new SmartWallSwitch(type, version, mac, gwMAC);
                break;
            default:
                device = new WallSwitch(type, version, mac, gwMAC);
                break;
            }

            break;

        case 67:
            device = new WindowSliding(type, version, mac, gwMAC);
            break;
        case 65:
            // Type 65 gives LampHolder for version 16, PowerControl for version 32 and Outlet
            // otherwise.
            switch (version) {
            case 16:
                device = new LampHolder(mac, gwMAC);
                break;
            case 32:
                device = new PowerControl(mac, gwMAC);
                break;
            default:
                device = new Outlet(mac, gwMAC);
                break;
            }
            break;
        case 69:
            device = new PowerControlCaculator(mac, gwMAC);
            break;
        case 66:
        case 62530:
        case 63042:
            // All three types build a Curtain with the type forced to 66 and the version to 0, so
            // the incoming type and version are not passed on.
            device = new Curtain(66, 0x00, mac, gwMAC);
            break;
        case 62786:
        case 63298:
            // A MAC that splits into exactly two '&'-separated parts, such as "A&B", builds a
            // DoubleCurtain. Any other split count builds a single Curtain from the whole string.
            if (mac.split("&").length == 2) {
                device = new DoubleCurtain(66, 0x00, mac, gwMAC);
            } else {
                device = new Curtain(66, 0x00, mac, gwMAC);
            }

            break;
        case 100:
            device = new SmartRoomSenor(mac, gwMAC);
            break;
        case 62752:
            device = new Fan(mac, gwMAC);
            break;
        case 112:
            device = new SmartLock(mac, gwMAC);
            break;
        case 113:
            device = new FeiBiSmartLock(mac, gwMAC);
            break;
        case 1:
            device = new FeiBiGateway(mac);
            break;
        case 51:
        case 62001:
        case 62257:
        case 62322:
        	// Safety receives the actual type and version for all four of these types.
        	device = new Safety(type, version, mac, gwMAC);
            break;
        case 61984:
            device = new Aircondition(mac, gwMAC);
            break;
        case 63616:
            device = new Music(type, version, mac, gwMAC);
            break;
        case 63776:
            device = new Projector(mac, gwMAC);
            break;
        case 99:
            device = new VoiceSceneBox(mac, gwMAC);
            break;

        case 80:
            device = new Robot(mac, gwMAC);
            break;

        case 61985:
            device = new CellingLamp(mac, gwMAC);
            break;

        case 98:
            device = new TouchSwitch(mac, gwMAC);
            break;
        case 61986:
            device = new CellingLampMulti(mac, gwMAC);
            break;
        case 61728:
            device = new Television(mac, gwMAC);
            break;
        case 70:
            device = new OpenDoorMachine(type, version, mac, gwMAC);
            break;
        }
        return device;
    }

}
