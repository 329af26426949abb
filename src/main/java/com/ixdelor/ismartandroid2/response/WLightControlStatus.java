/*
 * Reads a white light reply into on/off state, mode, timer ID and a brightness from 0 to 100. For
 * a non-zero func the constructor calls parseData, which sets ison and status from byte 0,
 * freedommode from byte 1 and timer from byte 2, then calls resultW to scale byte 7. Func 0 only
 * logs, leaving status at STATUS_ERROR from Status. An exception from data shorter than 8 bytes is
 * logged and keeps whatever fields were set before it.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class WLightControlStatus extends Status
{

    private static final long serialVersionUID = 3706665843158557214L;

    private boolean ison;

    private int brightness;// 亮度值

    private int timer;// 定时时间ID

    /**
     * The raw white value that maps to 100 percent. It is public and static, so changing it
     * rescales every reply parsed afterwards.
     */
    public static int whitefixfull = 255;// 白光灯输出白光的实际亮度值

    private boolean freedommode;// 0为固定模式 ；1为自由模式

    public WLightControlStatus(Packet pkt)
    {
        super(pkt);

        brightness = 0;
        timer = 0;
        if (pkt != null)
        {
            try
            {
                if (pkt.getFunc() == 0x00)
                {
                    GLog.d("CallbackManager", "wLightCallBack回调失败函数 seq:" + seq);
                }
                else
                {
                    GLog.d("CallbackManager", "wLightCallBack回调成功函数 seq:" + seq);
                    parseData(pkt.getData(), true);
                    // Skipped if parsing throws, but Status has already copied the same signal
                    // from the packet.
                    setSignal(pkt.getSignal());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                GLog.d("CallbackManager", "rgbywLightCallBack解析数据错误 seq:" + seq);
            }
        }
    }

    public void setIson(boolean ison)
    {
        this.ison = ison;
    }

    public void setBrightness(int brightness)
    {
        this.brightness = brightness;
    }

    public void setTimer(int timer)
    {
        this.timer = timer;
    }

    public boolean isOn()
    {
        return ison;
    }

    public int getBrightness()
    {
        return brightness;
    }

    public int getTimer()
    {
        return timer;
    }

    private void parseData(byte[] data, boolean isSuccess)
    {
        if (!isSuccess)
        {
            ison = false;
            this.status = STATUS_ERROR;
        }
        else
        {
            GLog.d("xgw", "data---------status[0]:" + (data[0] & 0xFF));
            // This is a signed compare: 0 and 1 mean on and 2 to 127 mean off. Bytes 0x80 and
            // above are negative, so they also count as on.
            if (data[0] > 1)
            {
                ison = false;
                this.status = STATUS_CLOSE;
            }
            else
            {
                ison = true;
                this.status = STATUS_OPEN;
            }
            GLog.d("xgw", "data---------ison:" + ison);
            if (data[1] == 0x00)
            {
                freedommode = false;
            }
            else
            {
                freedommode = true;
            }

            // Read as unsigned, so timer IDs range from 0 to 255.
            timer = (data[2] & 0xFF);// 第三个字节为定时时间ID
            GLog.d("xgw", "data---------timer:" + timer);

            resultW(data);
        }
    }

    private void resultW(byte[] data)
    {
        // Scales byte 7 against whitefixfull and rounds: 128 gives 128 / 255 ≈ 0.502, so
        // brightness is 50. The clamps below keep the result within 0 to 100 even if whitefixfull
        // is changed.
        int white = Integer.valueOf(data[7]) & 0xff;
        GLog.d("xgw", "data----------white:" + white);
        float perc = (float) white / (float) (whitefixfull);
        brightness = Math.round(perc * 100);

        brightness = brightness < 0 ? 0 : brightness;
        brightness = brightness > 100 ? 100 : brightness;

        GLog.d("xgw", "brightness:" + brightness);
    }

    public JSONObject getModelJSONObj()
    {
        return ConvertUtils.getValueJSONObj(this);
    }
}
