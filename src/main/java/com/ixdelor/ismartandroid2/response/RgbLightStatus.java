/*
 * Decodes an RGB light's status packet into an on/off flag, a free-mode flag, colour channels
 * scaled to 0–255, and a brightness percentage. The constructor runs parseData only for a
 * successful reply (func not 0), and any decoding exception is logged rather than thrown.
 * parseData reads the channels through resultMaxNum, derives brightness through calcBrightness,
 * and then rescales the colours. The order matters, because brightness is computed from the raw,
 * unscaled maximum.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class RgbLightStatus extends Status {

    private static final long serialVersionUID = 3706665843158557213L;

    private boolean ison;
    private boolean freedommode;
    /**
     * Holds the largest raw 16-bit value among red, green and blue; white is left out. It stays 0
     * when the light is off.
     */
    private int maxNum = 0;
    private int red = 0;
    private int green = 0;
    private int blue = 0;
    private int white = 0;
    private int brightness;
    //这几个值要根据每个灯的具体特性来进行调整，调整的超好一点
    public static int whitefixfull = 512;
    public static int redfixfull = 512;
    public static int greenfixfull = 512;
    public static int bluefixfull = 512;

    public RgbLightStatus(Packet p) {
        super(p);
        if (p == null) {
            return;
        }
        try {
            // A func of 0 means the device reported failure, so no fields are parsed and
            // everything keeps its default.
            if (p.getFunc() == 0) {//失败的情况，调用失败的回调函数
                GLog.d("CallbackManager", "rgbLightCallBack回调失败函数 seq:" + seq);
            } else {//调用成功的回调函数
                GLog.d("CallbackManager", "rgbLightCallBack回调成功函数 seq:" + seq);
                // Always passes true, so the reset branch in parseData is never taken from the
                // constructor.
                parseData(p.getData(), true);
                setSignal(p.getSignal());
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "rgbLightCallBack解析数据错误 seq:" + seq);
        }
    }

    public void setIson(boolean ison) {
        this.ison = ison;
    }

    public void setFreeMode(boolean freedommode) {
        this.freedommode = freedommode;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public void setWhite(int white) {
        this.white = white;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public int getBrightness() {
        return brightness;
    }

    public boolean isOn() {
        return ison;
    }

    public boolean isFreeMode() {
        return freedommode;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int getWhite() {
        return white;
    }

    private void parseData(byte[] statusValue, boolean sucess) {
        if (!sucess) {
            ison = false;
            status = 0;
            freedommode = false;
            maxNum=0;
            white=0;
            blue=0;
            green=0;
            red=0;
        } else {
            // A first byte above 1 means off (status 2). Values of 1 or below, including negative
            // bytes, count as on (status 1).
            if (statusValue[0] > 1) {
                ison = false;
                status = 2;
            } else {
                ison = true;
                status = 1;
            }
            if (statusValue[1] > 1) {
                freedommode = false;
            } else {
                freedommode = true;
            }
            // Colour bytes are read only for an on light, so an off light keeps 0 for every
            // channel and for brightness.
            if (ison) {
                maxNum = resultMaxNum(statusValue);
                calcBrightness();
                GLog.d("xgw", "red:" + red + ",green:" + green + ",blue:" + blue + ",white:" + white + ",bright:" + brightness);
                // This maps the strongest channel to 255. For example, red 256, green 128, blue 0
                // and maxNum 256 become 255, 127 and 0. When white won, calcBrightness has already
                // zeroed the colours, so they stay 0.
                if (maxNum != 0) {
                    //转换到0～255的亮度色彩数据
                    red = (int) ((double) red * 255 / maxNum);
                    green = (int) ((double) green * 255 / maxNum);
                    blue = (int) ((double) blue * 255 / maxNum);
                }
            }
        }
    }

    /**
     * Each channel is a big-endian 16-bit value from bytes 2–9, so bytes 0x01,0x00 give 256. Red
     * and green are compared first, then blue takes over on a tie or when it is larger.
     */
    private int resultMaxNum(byte[] statusValue) {
        int result = 0;
        red = (statusValue[2] & 0xFF) * 256 + (statusValue[3] & 0xFF);
        green = (statusValue[4] & 0xFF) * 256 + (statusValue[5] & 0xFF);
        blue = (statusValue[6] & 0xFF) * 256 + (statusValue[7] & 0xFF);
        white = (statusValue[8] & 0xFF) * 256 + (statusValue[9] & 0xFF);
        if (red > green) {
            result = red;
        } else {
            result = green;
        }
        if (result <= blue) {
            result = blue;
        }
        return result;
    }

    private void calcBrightness() {
        // A non-zero white channel means white mode: brightness is white as a percentage of
        // whitefixfull, so white 256 gives 50. The RGB channels are cleared because they do not
        // apply in this mode.
        if (white>0) {
            brightness = (int)(((float)white/whitefixfull)*100);
            red=0;
            green=0;
            blue=0;
        }else{
            // Colour mode takes brightness from the raw maximum against redfixfull, rounded, so
            // maxNum 384 gives 75. The result can exceed 100 when a channel is above 512.
            float perc=(float)maxNum/redfixfull;
            brightness=Math.round(perc*100);
        }
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }
}
