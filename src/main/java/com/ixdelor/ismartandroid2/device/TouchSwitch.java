/*
 * Builds a 260-byte frame from a name and an array of device and scene models and keeps it in the
 * inherited data field. getStatusMethod sends that frame with function 0x01, using the seq the
 * base class supplies. match builds the frame and then calls startStatus, and stopMatch calls
 * stopStatus. Both callbacks only forward to the listener.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.model.SceneInfo;
import com.ixdelor.ismartandroid2.response.TouchSwitchStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

import java.io.UnsupportedEncodingException;

public class TouchSwitch extends AbstarctDevice<TouchSwitchStatus> {

    public TouchSwitch(String mac, String gw) {
        super((byte) 0x62, (byte) 0x00, mac, gw);
    }

    /**
     * 下载设备
     *
     * @param name
     * @param infos
     */
    public void match(String name, BaseModel[] infos) {
        buildData(name, infos);
        startStatus();
    }

    public void stopMatch() {
        stopStatus();
    }

    /**
     * The name takes bytes 0 to 25. Device slots of 13 bytes start at 26 and scene slots of 26
     * bytes start at 104, both indexed by the model's array position, so a position holds a device
     * or a scene and null entries leave zeros. Scenes fit only at positions 0 to 5, with position
     * 5 ending at byte 259. Device positions 6 and up start at 104 and share bytes with the scene
     * slots.
     */
    private void buildData(String name, BaseModel[] infos) {
        data = new byte[260];
        int devStart = 26;
        int sceneStart = 104;
        for (int i = 0; i < infos.length; i++) {
            BaseModel model = infos[i];
            if (model != null) {
                if (model instanceof DeviceInfo) {
                    DeviceInfo dev = (DeviceInfo) model;
                    int pos = devStart + i * 13;
                    data[pos] = (byte) (dev.getDevicetype() & 0xff);
                    data[pos + 1] = (byte) (dev.getVer());
                    // The eight listed types map switchNum 0 to 3 to commands 0x11 to 0x14, and
                    // everything else sends 0x10.
                    byte func = (byte) 0x10;
                    int deviceType = dev.getDevicetype();
                    if (deviceType == 0x1D || deviceType == 0x1C || deviceType == 0x1F || deviceType == 0x1E || deviceType == 0x18 || deviceType == 0x1B || deviceType == 0x1A || deviceType == 0x19) {
                        switch ((dev.switchNum)) {
                            case 0X00:
                                func = (byte) 0x11;
                                break;
                            case 0X01:
                                func = (byte) 0x12;
                                break;
                            case 0X02:
                                func = (byte) 0x13;
                                break;
                            case 0X03:
                                func = (byte) 0x14;
                                break;
                        }
                    }
                    data[pos + 2] = func;
                    // Exactly 8 address bytes are copied, so the converted address must be at
                    // least that long.
                    System.arraycopy(ConvertUtils.boxAddrStringToByteArray(dev.getAddr()), 0, data, pos + 3, 8);
                } else if (model instanceof SceneInfo) {
                    int pos = sceneStart + i * 26;
                    SceneInfo sceneInfo = (SceneInfo) model;
                    // getBytes() with no argument uses the platform default charset, while the
                    // frame name below is encoded as UTF-8.
                    byte[] sname = sceneInfo.getName().getBytes();
                    System.arraycopy(sname, 0, data, pos, Math.min(sname.length, 26));
                }
            }
        }
        try {
            byte[] names = name.getBytes("UTF-8");
            // The name is written last and capped at 26 bytes, so it stays ahead of device slot 0.
            System.arraycopy(names, 0, data, 0, Math.min(names.length, devStart));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void getStatusMethod(int seq) {
        sendCMD(false, (byte) 0x01, seq, data, null);
    }

    @Override
    public void callbackSuccess(TouchSwitchStatus obj) {
        if (callbackInterface != null)
            callbackInterface.onSuccess(obj);
    }

    @Override
    public void callbackFail(TouchSwitchStatus obj) {
        if (callbackInterface != null)
            callbackInterface.onFail(obj);
    }
}
