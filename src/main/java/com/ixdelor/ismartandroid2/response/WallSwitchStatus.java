/*
 * Turns a wall switch reply packet into up to four on/off flags. The constructor checks the
 * packet's function code. A code of zero sets status to 0. Any other code stores the signal, sets
 * status to 3 and hands the payload to explainData, which reads one byte per switch. isOn picks a
 * flag by index 0 to 3, and getStatus packs the flags into a bit mask, but only while status is 3.
 * Exceptions thrown while parsing are logged and swallowed.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * 墙壁开关状态实体类
 *
 */
public class WallSwitchStatus extends Status {

    /**
     * 开关一是否开着
     */
    private boolean switchOneOn;
    /**
     * 开关二是否开着
     */
    private boolean switchTwoOn;
    /**
     * 开关三是否开着
     */
    private boolean switchThreeOn;
    /**
     * 开关四是否开着
     */
    private boolean switchFourOn;

    public WallSwitchStatus(Packet packet) {
        super(packet);
        try {
            // A function code of 0 takes the failure branch, where the payload is never read.
            if (packet.getFunc() == 0) {
                GLog.d("CallbackManager", "wallSwtchCallBack回调失败函数 seq:" + seq);
                status = 0;
            } else {
                GLog.d("CallbackManager", "wallSwtchCallBack回调成功函数 seq:" + seq);
                setSignal(packet.getSignal());
                // status is set to 3 before parsing, so it stays 3 even when explainData reports a
                // null or empty payload; getStatus then returns 0 because every flag still holds
                // its default of false.
                status = 3;
                //解析数据
                if (!explainData(packet.getData()))
                    GLog.d("CallbackManager", "wallSwtchCallBack解析数据出错 seq:" + seq);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "wallSwtchCallBack解析数据出错 seq:" + seq);
        }
    }

    /**
     * Returns false only for a null or empty payload. Otherwise it reads as many of the first four
     * bytes as exist, and only a byte equal to exactly 1 counts as on. Extra bytes are ignored,
     * and flags for missing bytes are left unchanged. Example: {1, 0, 1} turns switches one and
     * three on, two off, and leaves four untouched.
     */
    private boolean explainData(byte[] data) {
        boolean result = true;
        if (data == null || data.length == 0) {
            result = false;
            return result;
        }
        switchOneOn = data[0] == 1;
        if (data.length > 1) {
            switchTwoOn = data[1] == 1;
            if (data.length > 2) {
                switchThreeOn = data[2] == 1;
                if (data.length > 3) {
                    switchFourOn = data[3] == 1;
                }
            }
        }
        return result;
    }

    public boolean isSwitchOneOn() {
        return switchOneOn;
    }

    public void setSwitchOneOn(boolean switchOneOn) {
        this.switchOneOn = switchOneOn;
    }

    public boolean isSwitchTwoOn() {
        return switchTwoOn;
    }

    public void setSwitchTwoOn(boolean switchTwoOn) {
        this.switchTwoOn = switchTwoOn;
    }

    public boolean isSwitchThreeOn() {
        return switchThreeOn;
    }

    public void setSwitchThreeOn(boolean switchThreeOn) {
        this.switchThreeOn = switchThreeOn;
    }

    public boolean isSwitchFourOn() {
        return switchFourOn;
    }

    public void setSwitchFourOn(boolean switchFourOn) {
        this.switchFourOn = switchFourOn;
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }

    @Override
    public boolean isOn(int funId) {
        // Any funId outside 0 to 3 matches no case and yields false.
        boolean result = false;
        switch (funId) {
            case 0:
                result = switchOneOn;
                break;
            case 1:
                result = switchTwoOn;
                break;
            case 2:
                result = switchThreeOn;
                break;
            case 3:
                result = switchFourOn;
                break;
        }

        return result;
    }

    @Override
    public int getStatus() {
        // Bit 0 is switch one and bit 3 is switch four. For example, switches one and three on
        // give binary 0101, which is 5. If status is not 3, the result is 0 whatever the flags
        // are.
        int onNum = 0;
        if (status == 3) {
            if (switchOneOn)
                onNum |= 0x01;
            if (switchTwoOn)
                onNum |= 0x01 << 1;
            if (switchThreeOn)
                onNum |= 0x01 << 2;
            if (switchFourOn)
                onNum |= 0x01 << 3;
        }
        return onNum;
    }
}
