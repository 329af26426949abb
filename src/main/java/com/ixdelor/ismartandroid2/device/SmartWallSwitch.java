/*
 * Drives a four-channel wall switch. Each public method picks a function byte and gets a sequence
 * number from netService, then hands both to the inherited sendCMD, with a payload if it has one.
 * The two configuration payloads end in a one-byte additive checksum. Each channel's on and off
 * command gets its own tag, allocated on first use and kept in a field. setCMD later compares a
 * reply's seq tag with those fields to give the reply that channel's function. Replies go to the
 * listener and are stored by seq through addResponse.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.response.SmartWallSwitchStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

import java.io.UnsupportedEncodingException;

public class SmartWallSwitch extends SmartDevice<SmartWallSwitchStatus> {
    /**
     * These eight tags start at 0, which means not yet allocated. The first turnOn or turnOff for
     * a channel fills its tag from netService.getSeqH(), and every later command of that kind
     * reuses it, which is how setCMD recognises the reply.
     */
    private int twoOff;
    private int fourOn;
    private int threeOn;
    private int threeOff;
    private int twoOn;
    private int oneOff;
    private int oneOn;
    private int fourOff;
    /**
     * The device's own tag, for all on, all off and take back: turnOn(road) moves seqH to a
     * channel's tag.
     */
    private final int allSeqH = seqH;

    public SmartWallSwitch(int devType, int devVer, String mac, String gw) {
        super(devType, devVer, mac, gw);
    }

    /**
     * 查询模式情景配置
     */
    public void queryModeConfig() {
        // seqH is inherited and turnOn(road) overwrites it. So this query and the other seqH-based
        // commands use the tag of the last channel switched on, or the constructor's tag if no
        // channel has been.
        int seq = netService.getSeq(seqH);
        sendCMD(false, (byte) 0x33, seq, null, null);
    }

    /**
     * 设置模式情景配置
     */
    public void setModeConfig(DeviceInfo gatewayDevice, String userName, String roomName, int[] switchConfig) {
        int seq = netService.getSeq(seqH);
        sendCMD(false, (byte) 0x31, seq, assembleModeConfig(gatewayDevice, userName, roomName, switchConfig), null);
    }

    /**
     * Builds the 69-byte mode payload. Bytes 0-3 are a zero tag, 4-7 hold one mode per switch, and
     * 8-10 hold the gateway type and command. The gateway address starts at 11, the user name at
     * 19 and the room name at 44, and byte 68 is the checksum. The user name is cut to 25 UTF-8
     * bytes and the room name to 24, so neither runs into the next field. New arrays are
     * zero-filled, so unused name bytes stay zero. switchConfig needs at least four entries.
     */
    private byte[] assembleModeConfig(DeviceInfo gatewayDevice, String userName, String roomName, int[] switchConfig) {
        byte[] data = new byte[69];
        try {
            int i;
            for (i = 0; i < 4; i++) {//FIXTag 4字节  00 00 00 00
                data[i] = 0;
            }
            for (i = 4; i < 8; i++) {//情景控制模式
                data[i] = (byte) switchConfig[i - 4];
            }
            data[8] = (byte) gatewayDevice.getDevicetype();//devHigh //网关类型高字节
            data[9] = (byte) gatewayDevice.getVer();//devLow //网关类型低字节
            data[10] = (byte) 0xFC;//devCmd //网关类型命令字
            byte[] devMac = ConvertUtils.boxAddrStringToByteArray(gatewayDevice.getAddr());
            System.arraycopy(devMac, 0, data, 11, devMac.length);//devAddr //网关  设备地址

            byte[] userNameutf8 = userName.getBytes("UTF-8");
            System.arraycopy(userNameutf8, 0, data, 19, Math.min(userNameutf8.length, 44 - 19));

            byte[] roomNameutf8 = roomName.getBytes("UTF-8");
            System.arraycopy(roomNameutf8, 0, data, 44, Math.min(roomNameutf8.length, data.length - 1 - 44));

            // data[68] is 0 from allocation, so it ends as the sum of bytes 0 to 67 wrapped to 8
            // bits. As a toy case, bytes holding only 1, 2, 3 and 0xFC sum to 258, which is stored
            // as 2.
            for (i = 0; i < data.length - 1; i++) {
                data[68] = (byte) (data[68] + data[i]);//check
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected. If it ran,
            // the array built so far would be returned without its checksum.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 查询全局开关名称
     */
    public void querySwitchConfig() {
        int seq = netService.getSeq(seqH);
        sendCMD(false, (byte) 0x36, seq, null, null);
    }

    /**
     * 设置全局开关
     */
    public void setSwitchConfig(int[] switchConfig, String[] values) {
        int seq = netService.getSeq(seqH);
        sendCMD(false, (byte) 0x34, seq, assembleSwitchConfig(switchConfig, values), null);
    }

    /**
     * Builds the 102-byte switch payload. Bytes 0 to 3 are a zero tag and byte 4 packs the four
     * switch types. Slot i takes 24 bytes from 5 + 24i, and byte 101 is the checksum, summed as in
     * assembleModeConfig. switchConfig needs four entries, and values needs an entry for each slot
     * of type 2 or 3.
     */
    private byte[] assembleSwitchConfig(int[] switchConfig, String[] values) {
        byte[] data = new byte[102];
        int i;
        for (i = 0; i < 4; i++) {
            data[i] = 0;
        }
        // 每路开关类型占两位，依次打包进一个字节
        data[4] = (byte) (((byte) switchConfig[0] << 6) | ((byte) switchConfig[1] << 4) | ((byte) switchConfig[2] << 2) | (byte) (switchConfig[3]));
        for (i = 0; i < 4; i++) {
            switch (switchConfig[i]) {
                case 0x00:
                    break;
                case 0X01:
                    for (int j = 0; j < 24; j++)
                        data[5 + i * 24 + j] = (byte) 0;
                    break;
                case 0X02:
                    // Type 2 expects values[i] as four '&'-separated fields: device type, version,
                    // channel number and address. The first three must parse as integers, or
                    // Integer.valueOf throws NumberFormatException. Fewer than four fields throws
                    // ArrayIndexOutOfBoundsException.
                    String[] value = values[i].split("&");
                    int deviceType = Integer.valueOf(value[0]);
                    int ver = Integer.valueOf(value[1]);
                    int num = Integer.valueOf(value[2]);
                    data[5 + i * 24] = (byte) deviceType;
                    data[5 + i * 24 + 1] = (byte) ver;
                    int order = 0x10;
                    // For the eight listed device types, channel number 0 to 3 selects command
                    // 0x11 to 0x14, so type 0x1D with number 2 gives 0x13. Any other type, or a
                    // number outside 0 to 3, keeps 0x10.
                    if (deviceType == 0x1D || deviceType == 0x18 || deviceType == 0x1E || deviceType == 0x19 || deviceType == 0x1F || deviceType == 0x1A || deviceType == 0x1C || deviceType == 0x1B) {
                        switch (num) {
                            case 0x00:
                                order = 0x11;
                                break;
                            case 0X01:
                                order = 0x12;
                                break;
                            case 0X02:
                                order = 0x13;
                                break;
                            case 0X03:
                                order = 0x14;
                                break;
                        }
                    }
                    data[5 + i * 24 + 2] = (byte) order;
                    byte[] devMac = ConvertUtils.boxAddrStringToByteArray(value[3]);
                    System.arraycopy(devMac, 0, data, 5 + i * 24 + 3, devMac.length);
                    for (int j = 11; j < 24; j++)
                        data[5 + i * 24 + j] = (byte) 0;
                    break;
                case 0X03:
                    try {
                        // Type 3 writes the UTF-8 name from the slot start, cut to the 24 bytes
                        // the slot holds before the next one begins.
                        byte[] name = values[i].getBytes("UTF-8");
                        System.arraycopy(name, 0, data, 5 + i * 24, Math.min(name.length, 24));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        for (i = 0; i < data.length - 1; i++) {
            data[101] = (byte) (data[101] + data[i]);//check
        }
        return data;
    }


    /**
     * 全开
     */
    public void turnOn() {
        byte controlFun = (byte) 0x09;
        // allSeqH is final and holds the tag the object was built with, so these group commands
        // never use a channel tag that turnOn(road) put into seqH.
        int seq = netService.getSeq(allSeqH);
        sendCMD(false, controlFun, seq, null, null);
    }

    /**
     * 全关
     */
    public void turnOff() {
        byte controlFun = (byte) 0x0A;
        int seq = netService.getSeq(allSeqH);
        sendCMD(false, controlFun, seq, null, null);
    }

    /**
     * 取回
     *
     * @param road
     */
    public void takeBackSwitch(int road) {
        byte controlFun;
        // Here roads count 1 to 4 and map to 0x11 to 0x14. Any other value, 0 included, falls back
        // to 0x11, the same as road 1.
        switch (road) {
            case 2:
                controlFun = (byte) 0x12;
                break;
            case 3:
                controlFun = (byte) 0x13;
                break;
            case 4:
                controlFun = (byte) 0x14;
                break;
            case 1:
            default:
                controlFun = (byte) 0x11;
                break;
        }
        int seq = netService.getSeq(allSeqH);
        sendCMD(false, controlFun, seq, null, null);
    }

    /**
     * 开
     *
     * @param road
     */
    @Override
    public int turnOn(int road) {
        int seq;
        byte controlFun;
        // Road 1, 2 and 3 use the twoOn, threeOn and fourOn tags with functions 0x03, 0x05 and
        // 0x07. Any other value, 0 included, uses oneOn with 0x01.
        switch (road) {
            case 1:
                twoOn = (twoOn == 0) ? netService.getSeqH() : twoOn;
                seq = netService.getSeq(twoOn);
                controlFun = (byte) 0x03;
                break;
            case 2:
                threeOn = (threeOn == 0) ? netService.getSeqH() : threeOn;
                seq = netService.getSeq(threeOn);
                controlFun = (byte) 0x05;
                break;
            case 3:
                fourOn = (fourOn == 0) ? netService.getSeqH() : fourOn;
                seq = netService.getSeq(fourOn);
                controlFun = (byte) 0x07;
                break;
            default:
                oneOn = (oneOn == 0) ? netService.getSeqH() : oneOn;
                seq = netService.getSeq(oneOn);
                controlFun = (byte) 0x01;
                break;
        }
        // Later seqH-based calls in this class now send under this channel's tag. The returned seq
        // lets the caller match the reply.
        seqH = seq >> 8;
        sendCMD(false, controlFun, seq, null, null);
        return seq;
    }

    /**
     * 关
     *
     * @param road
     */
    @Override
    public int turnOff(int road) {
        int seq;
        byte controlFun;
        // Mirrors turnOn(road). Road 1, 2 and 3 use twoOff, threeOff and fourOff with 0x04, 0x06
        // and 0x08, and anything else uses oneOff with 0x02. The tag is stored into the inherited
        // offSeqH rather than seqH.
        switch (road) {
            case 1:
                twoOff = (twoOff == 0) ? netService.getSeqH() : twoOff;
                seq = netService.getSeq(twoOff);
                controlFun = (byte) 0x04;
                break;
            case 2:
                threeOff = (threeOff == 0) ? netService.getSeqH() : threeOff;
                seq = netService.getSeq(threeOff);
                controlFun = (byte) 0x06;
                break;
            case 3:
                fourOff = (fourOff == 0) ? netService.getSeqH() : fourOff;
                seq = netService.getSeq(fourOff);
                controlFun = (byte) 0x08;
                break;
            default:
                oneOff = (oneOff == 0) ? netService.getSeqH() : oneOff;
                seq = netService.getSeq(oneOff);
                controlFun = (byte) 0x02;
                break;
        }
        offSeqH = seq >> 8;
        sendCMD(false, controlFun, seq, null, null);
        return seq;
    }

    /**
     * 改状态
     *
     * @param status
     */
    @Override
    protected void setCMD(Status status) {
        // Each func number set below equals the function byte turnOn(road) or turnOff(road) sends
        // for that tag. For example, a reply tagged with twoOff reads as 4, the byte turnOff(1)
        // sent.
        int func = status.getFunc();
        super.setCMD(status);
        // Tags are checked in this order and the first match wins. A field never used is still 0,
        // so it matches a tag of 0. A tag that matches none of them (all on, all off, take back)
        // keeps the func it came with.
        int tag = status.getSeq() >> 8;
        if (tag == oneOff)
            status.setFunc(2);
        else if (tag == oneOn)
            status.setFunc(1);
        else if (tag == twoOff)
            status.setFunc(4);
        else if (tag == twoOn)
            status.setFunc(3);
        else if (tag == threeOff)
            status.setFunc(6);
        else if (tag == threeOn)
            status.setFunc(5);
        else if (tag == fourOff)
            status.setFunc(8);
        else if (tag == fourOn)
            status.setFunc(7);
        else
            status.setFunc(func);
    }

    /**
     * 遥控成功 不修改自己状态
     *
     * @param obj 修改状态
     */
    @Override
    public void callbackSuccess(SmartWallSwitchStatus obj) {
        // The base class runs first, then the listener, and then the reply is stored under its seq
        // with a success flag. A null obj still reaches super and the listener but is not stored.
        super.callbackSuccess(obj);
        if (callbackInterface != null)
            callbackInterface.onSuccess(obj);
        if (obj != null) {
            addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
        }
    }

    /**
     * 遥控失败 不修改自己状态
     */
    @Override
    public void callbackFail(SmartWallSwitchStatus obj) {
        super.callbackFail(obj);
        if (callbackInterface != null)
            callbackInterface.onFail(obj);
        if (obj != null) {
            addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
        }
    }

    @Override
    public int executeCMD(int func, String data) {
        return super.executeCMD(func, data);
    }
}
