/*
 * Parses a yellow/white light reply whose channels are 16-bit values against a full power of 512,
 * and turns each channel into a rounded percentage. The constructor ignores the payload on a zero
 * function code and otherwise calls parseData, logging and discarding any exception. Here status
 * is taken straight from the first payload byte rather than chosen from fixed codes.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * 黄白光灯状态实体类
 *
 */
public class YwLightStatus extends Status {

    // 黄光满功率
    public static int yellowfixfull = 512;
    // 白光满功率
    public static int whitefixfull = 512;
    private int yellow = 0;// 黄光明亮度
    private int white = 0;// 白光明亮度

    private boolean ison;
    private boolean freedommode;

    public YwLightStatus(Packet packet) {
        super(packet);
        try {
            if (packet.getFunc() == 0) {
                GLog.d("CallbackManager", "ywLightCallBack回调失败函数 seq:" + seq);
            } else {
                GLog.d("CallbackManager", "ywLightCallBack回调成功函数 seq:" + seq);
                parseData(packet.getData(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "ywLightCallBack解析数据出错 seq:" + seq);
        }
    }

    public boolean isOn() {
        return ison;
    }

    public void setIsOn(boolean ison) {
        this.ison = ison;
    }

    public boolean isFreeMode() {
        return freedommode;
    }

    public void setFreeMode(boolean freeMode) {
        this.freedommode = freeMode;
    }

    /* 黄光明亮度 */
    public int getYellow() {
        return yellow;
    }

    /* 黄光明亮度 */
    public void setYellow(int yellow) {
        this.yellow = yellow;
    }

    /* 白光明亮度 */
    public int getWhite() {
        return white;
    }

    /* 白光明亮度 */
    public void setWhite(int white) {
        this.white = white;
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }

    private void parseData(final byte[] status, boolean isSuccess) {
        if (!isSuccess) {
            ison = false;
            freedommode = false;
            white = 0;
            yellow = 0;
        } else {
            // The signed byte 0 becomes status as is, and the same byte above 1 marks the light
            // off.
            this.status = status[0];

            if (status[0] > 1)
                ison = false;
            else
                ison = true;

            // Free mode is set when byte 1 is 0, 1 or negative, and cleared when it is above 1.
            if (status[1] > 1)
                freedommode = false;
            else
                freedommode = true;
            //解析数据
            int yellow = (status[6] & 0xff) * 256 + (status[7] & 0xff);
            // Each channel is big-endian over two bytes: yellow comes from bytes 6 and 7 and white
            // from bytes 8 and 9. For example, bytes 0x01 and 0x00 give 256.
            int white = (status[8] & 0xff) * 256 + (status[9] & 0xff);
            GLog.d("YwLightStatus", "return Data:yellow " + yellow + "white " + white);
            // The percentage is raw / 512 × 100, rounded half up by adding 0.5 before truncating.
            // For example, 300 gives 58.59 + 0.5, which becomes 59. Nothing clamps the result, so
            // a raw value above 512 yields more than 100.
            this.yellow = (int) ((float) yellow / yellowfixfull * 100 + 0.5);
            this.white = (int) ((float) white / whitefixfull * 100 + 0.5);
        }
    }
}
