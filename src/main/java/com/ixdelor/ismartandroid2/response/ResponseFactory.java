/*
 * Chooses the Status subclass that parses an incoming Packet, switching on the packet's device
 * type and, for some types, on its device version as well. Each chosen constructor receives the
 * whole packet and does its own decoding, so building the object is the parse. A device type with
 * no case leaves the result null.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.GLog;

public class ResponseFactory {

    /**
     * The result is cast unchecked to whatever T the caller assigns it to, so a mismatch only
     * surfaces as a ClassCastException at the caller's assignment.
     */
    public static <T> T getResponse(Packet packet) {
        Status model = null;

        int seq = packet.getSeq();
        switch (packet.getDeviceType()) {
            case 16:
                // Versions 16 and 32 are the only light versions matched by full value; every
                // other version is dispatched on its low byte below.
                if (packet.getDeviceVersion() == 16 || packet.getDeviceVersion() == 32) {
                    model = new YwLightStatus(packet);
                } else {
                    // Masking keeps only the low 8 bits, so a version held as a negative byte such
                    // as -127 compares as 129 here.
                    int func = packet.getDeviceVersion() & 0xFF;
                    switch (func) {
                        case 129:
                            model = new WLightControlStatus(packet);
                            break;
                        case 130:
                            model = new YWLightControlStatus(packet);
                            break;
                        case 133:
                            model = new RGBYWLightControlStatus(packet);
                            break;
                        // Any light version not listed, including unknown ones, falls back to the
                        // RGB parser.
                        default:
                            model = new RgbLightStatus(packet);
                            break;
                    }
                }
                break;
            case 65:
                // Type 65 splits three ways on version: 16, 32, and everything else.
                if (packet.getDeviceVersion() == 16) {
                    model = new LampHolderStatus(packet);
                } else if (packet.getDeviceVersion() == 32) {
                    model = new PowerControlStatus(packet);
                } else {
                    model = new OutletStatus(packet);
                }
                break;
            case 64:
                model = new PowerControlCaculatorGroupStatus(packet);
                break;
            // Eight consecutive types 24 to 31 share one parser pair, picked only by whether the
            // version is 16.
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                if(packet.getDeviceVersion() == 16) {
                    model = new SmartWallSwitchStatus(packet);
                } else {
                    model = new WallSwitchStatus(packet);
                }
                break;
            case 48:
                if(packet.getDeviceVersion() == 16) {
                    model = new PIREnvironmentStatus(packet);
                } else {
                    model = new EnvironmentStatus(packet);
                }
                break;
            // Types 49 and 51 are both decoded by the same safety response class.
            case 49:
            case 51:
                model = new SafetyMatchResponse(packet);
                break;
            case 112:
                model = new SmartLockResponse(packet);
                break;
            case 67:
                model = new WindowSlidingStatus(packet);
                break;
            case 70:
                model = new OpenDoorMachineStatus(packet);
                break;
            case 66:
                model = new CurtainStatus(packet);
                break;
            case 100:
                model = new SmartRoomSenorResponse(packet);
                break;
            case 1:
                model = new FeiBiGatewayResponse(packet);
                break;
            case 99:
                model = new VoiceSceneBoxResponse(packet);
                break;
            case 113:
                model = new FeiBiSmartLockResponse(packet);
                break;
            // For the gateway type, a func of 0 marks failure; the destination MAC is copied into
            // the source MAC first, so the GatewayResponse built next sees that address as the
            // packet's source.
            case 0:
                if (packet.getFunc() == 0) {// 失败的情况
                    GLog.d("CallbackManager", "gatewayCallBack回调失败函数 seq:" + seq);
                    packet.setSrcMac(packet.getDstMac());
                } else {
                    GLog.d("CallbackManager", "gatewayCallBack回调成功函数 seq:" + seq);
                }
                model = new GatewayResponse(packet);
                break;
            case 32:
                model = new IRemoteResponse(packet);
                break;
            case 98:
                model = new TouchSwitchStatus(packet);
                break;
            case 80:
                model = new RobotStatus(packet);
                break;
        }

        // Reached with null when no case matched, and the null passes through the cast unchanged.
        return (T)model;
    }
}
