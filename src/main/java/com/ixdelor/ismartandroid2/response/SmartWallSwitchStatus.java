/*
 * Turns a wall switch's reply packet into four on/off flags and four per-switch config values.
 * Depending on the reply func, it also reads either a user and room name or one text entry per
 * switch. The constructor lets Status copy the packet fields, then calls explainData, which
 * branches on the inherited func. A false return or any exception while parsing leaves status at
 * STATUS_ERROR. getStatus packs the four flags into a bitmask and isOn reads one flag by index, so
 * both rely on the constructor having run explainData first.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SmartWallSwitchStatus extends Status
{

    private boolean switchOneOn;

    private boolean switchTwoOn;

    private boolean switchThreeOn;

    private boolean switchFourOn;

    /**
     * Set only by a 0x32 reply, as UTF-8 text with NUL bytes removed; like roomName it stays null
     * for every other func.
     */
    private String userName;

    private String roomName;

    /**
     * Always four slots, one per switch. Func -2 and 0x32 store raw signed bytes here. Func 0x35
     * stores 2-bit values 0 to 3, and these decide how each slot's 24-byte block in that reply is
     * read.
     */
    private int[] switchConfigs = new int[4];

    /**
     * Null unless a 0x35 reply was parsed; then it holds one string per switch, in slot order.
     */
    private List<String> userConfigs;

    public SmartWallSwitchStatus(Packet pkt)
    {
        super(pkt);

        try
        {
            // A null packet gets through Status but throws here, and the catch below turns that
            // into STATUS_ERROR as well.
            if (pkt.getFunc() == 0x00)
            {
                GLog.d("CallbackManager", "SmartWallSwitchStatus回调失败函数 seq:" + seq);
                this.status = STATUS_ERROR;
            }
            else
            {
                GLog.d("CallbackManager", "SmartWallSwitchStatus回调成功函数 seq:" + seq);
                this.setSignal(pkt.getSignal());
                this.status = STATUS_NORMAL;
                // A false result only marks the status as an error. An exception thrown while
                // parsing, such as from too-short data, is logged by the catch below, which also
                // marks the status as an error.
                if (!explainData(pkt.getData()))
                {
                    GLog.d("CallbackManager", "SmartWallSwitchStatus解析数据出错 seq:" + seq);
                    this.status = STATUS_ERROR;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            GLog.d("CallbackManager", "wallSwtchCallBack解析数据出错 seq:" + seq);
            this.status = STATUS_ERROR;
        }
    }

    /**
     * Returns false only for null or empty data, or for a failed checksum in the 0x32 and 0x35
     * cases. result is never changed, so every other func, including ones with no case, returns
     * true with nothing parsed. The switch reads the inherited func, which Status set from the
     * same packet.
     */
    private boolean explainData(byte[] data)
    {
        int index = 0;
        boolean result = true;
        if (data == null || data.length == 0)
        {
            return false;
        }

        GLog.d("CallbackManager", "func:" + func);
        switch (func)
        {
            // The -2 reply has no checksum and needs at least 8 bytes: four flags, where only 0x01
            // counts as on, then four raw config bytes.
            case -2:
                // 解析数据字段
                switchOneOn = (data[index + 0] == 0x01) ? true : false;
                switchTwoOn = (data[index + 1] == 0x01) ? true : false;
                switchThreeOn = (data[index + 2] == 0x01) ? true : false;
                switchFourOn = (data[index + 3] == 0x01) ? true : false;
                switchConfigs[0] = (int) data[index + 4];
                switchConfigs[1] = (int) data[index + 5];
                switchConfigs[2] = (int) data[index + 6];
                switchConfigs[3] = (int) data[index + 7];
                break;
            case 0x32:
                // Rejects the frame before any field is read when its last byte does not equal the
                // wrapping byte sum of all the other bytes.
                if (!checkDataValidity(data))
                {
                    return false;
                }

                switchOneOn = (data[index + 0] == 0x01) ? true : false;
                switchTwoOn = (data[index + 1] == 0x01) ? true : false;
                switchThreeOn = (data[index + 2] == 0x01) ? true : false;
                switchFourOn = (data[index + 3] == 0x01) ? true : false;
                switchConfigs[0] = (int) data[index + 4];
                switchConfigs[1] = (int) data[index + 5];
                switchConfigs[2] = (int) data[index + 6];
                switchConfigs[3] = (int) data[index + 7];
                try
                {
                    // Bytes 8 to 18 are skipped. The user name takes 25 bytes from offset 19 and
                    // the room name 24 bytes from offset 44, so the frame needs at least 68 bytes
                    // or arraycopy throws into the constructor's catch.
                    byte[] userByte = new byte[25];
                    System.arraycopy(data, index + 19, userByte, 0, userByte.length);
                    userName = new String(userByte, "utf-8");
                    userName = userName.replace("\0", "");
                    byte[] roomByte = new byte[24];
                    System.arraycopy(data, index + 44, roomByte, 0, roomByte.length);
                    roomName = new String(roomByte, "utf-8");
                    roomName = roomName.replace("\0", "");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                GLog.d("CallbackManager", "userName:" + userName + "roomName:" + roomName);
                break;
            case 0x35:
                if (!checkDataValidity(data))
                {
                    return false;
                }

                switchOneOn = (data[index + 0] == 0x01) ? true : false;
                switchTwoOn = (data[index + 1] == 0x01) ? true : false;
                switchThreeOn = (data[index + 2] == 0x01) ? true : false;
                switchFourOn = (data[index + 3] == 0x01) ? true : false;

                // Byte 4 packs the four 2-bit configs from the high bits down. For 0xB4 (1011
                // 0100), slot 0 gets 2, slot 1 gets 3, slot 2 gets 1 and slot 3 gets 0. The mask
                // after each shift drops the sign extension of negative bytes.
                switchConfigs[0] = (data[index + 4] >> 6) & 0x03;
                switchConfigs[2] = (data[index + 4] >> 2) & 0x03;
                switchConfigs[1] = (data[index + 4] >> 4) & 0x03;
                switchConfigs[3] = data[index + 4] & 0x03;

                GLog.d("CallbackManager", "switchConfigs[0]:" + switchConfigs[0] + "switchConfigs[1]:" + switchConfigs[1]);
                GLog.d("CallbackManager", "switchConfigs[2]:" + switchConfigs[2] + "switchConfigs[3]:" + switchConfigs[3]);

                userConfigs = new ArrayList<String>();
                try
                {
                    // Slot i owns the 24 bytes starting at offset 5 + i*24, so slot 3's block is
                    // bytes 77 to 100. A slot's bytes are read only when its config is 2 or 3.
                    for (int i = 0; i < switchConfigs.length; i++)
                    {
                        String userConfig = "";
                        switch (switchConfigs[i])
                        {
                            case 0x02:
                                // Config 2 reads a device record from the slot's block: type,
                                // version and func code, then an 8-byte address at offset +3.
                                int deviceType = (data[index + i * 24 + 5] & 0xFF);
                                int deviceVer = (data[index + i * 24 + 5 + 1] & 0xFF);
                                // 0x11, 0x12, 0x13, 0x14分别对应开关0,1,2,3
                                int func1 = (data[index + i * 24 + 5 + 2] & 0xFF);
                                // For these device types, func codes 0x11 to 0x14 become switch
                                // indexes 0 to 3. Other codes, and all other types, keep the raw
                                // value.
                                if ((deviceType == 0x1d) || (deviceType == 0x18) || (deviceType == 0x1e)
                                        || (deviceType == 0x19) || (deviceType == 0x1f) || (deviceType == 0x1a)
                                        || (deviceType == 0x1c) || (deviceType == 0x1b))
                                {
                                    switch (func1)
                                    {
                                        case 0x11:
                                            func1 = 0x00;
                                            break;
                                        case 0x12:
                                            func1 = 0x01;
                                            break;
                                        case 0x13:
                                            func1 = 0x02;
                                            break;
                                        case 0x14:
                                            func1 = 0x03;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                
                                byte[] addr = new byte[8];
                                System.arraycopy(data, index + i * 24 + 5 + 3, addr, 0, addr.length);
                                String addrStr = ConvertUtils.boxAddrByteArrayToString(addr);
                                // Numbers are joined in decimal: type 0x1d, version 1 and func
                                // 0x12 give "29&1&1&" followed by the address string.
                                userConfig = deviceType + "&" + deviceVer + "&" + func1 + "&" + addrStr;
                                break;
                            case 0x03:
                                byte[] userConfigByte = new byte[24];
                                System.arraycopy(data, index + i * 24 + 5, userConfigByte, 0, userConfigByte.length);
                                // Config 3 reads the whole 24-byte block as UTF-8 text with its
                                // NUL padding removed.
                                userConfig = new String(userConfigByte, "utf-8");
                                userConfig = userConfig.replace("\0", "");
                                break;
                        }
                        GLog.d("CallbackManager", "i=" + i + "   userConfig:" + userConfig);
                        // Every slot adds an entry, empty for configs 0 and 1, so the list index
                        // matches the switch index.
                        userConfigs.add(userConfig);
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                break;
        }
        return result;
    }

    public boolean isSwitchOneOn()
    {
        return switchOneOn;
    }

    public void setSwitchOneOn(boolean SwitchOneOn)
    {
        this.switchOneOn = SwitchOneOn;
    }

    public boolean isSwitchTwoOn()
    {
        return switchTwoOn;
    }

    public void setSwitchTwoOn(boolean SwitchTwoOn)
    {
        this.switchTwoOn = SwitchTwoOn;
    }

    public boolean isSwitchThreeOn()
    {
        return switchThreeOn;
    }

    public void setSwitchThreeOn(boolean SwitchThreeOn)
    {
        this.switchThreeOn = SwitchThreeOn;
    }

    public boolean isSwitchFourOn()
    {
        return switchFourOn;
    }

    public void setSwitchFourOn(boolean SwitchFourOn)
    {
        this.switchFourOn = SwitchFourOn;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getRoomName()
    {
        return roomName;
    }

    public int[] getSwitchConfig()
    {
        // Returns the field itself, so a caller's changes to the array show up in this object.
        return switchConfigs;
    }

    public List<String> getUserConfig()
    {
        return userConfigs;
    }

    @Override
    public JSONObject getModelJSONObj()
    {
        return ConvertUtils.getValueJSONObj(this);
    }

    @Override
    public int getStatus()
    {
        // Starts at STATUS_ERROR (0) and, only when status is STATUS_NORMAL, sets bits 0 to 3 for
        // switches one to four. For example, switches one and three on gives 0x05. An error status
        // and a parse with every switch off both return 0.
        int result = STATUS_ERROR;
        if (status == STATUS_NORMAL)
        {
            if (switchOneOn)
            {
                result = result | 0x01;
            }
            if (switchTwoOn)
            {
                result = result | 0x02;
            }
            if (switchThreeOn)
            {
                result = result | 0x04;
            }
            if (switchFourOn)
            {
                result = result | 0x08;
            }
        }
        return result;
    }

    @Override
    public boolean isOn(int index)
    {
        // Indexes outside 0 to 3 return false.
        switch (index)
        {
            case 0:
                return switchOneOn;
            case 1:
                return switchTwoOn;
            case 2:
                return switchThreeOn;
            case 3:
                return switchFourOn;
            default:
                return false;
        }
    }
}
