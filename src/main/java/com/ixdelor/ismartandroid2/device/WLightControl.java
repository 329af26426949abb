/*
 * Controls a light only through its white level. Every brightness change goes through setColor,
 * which records the level in status and sends function 0x03 with a 5-byte payload. Brightness
 * steps run in two phases. A step-1 call sends function 0xff and remembers that seq. When the
 * reply with that seq reaches callbackSuccess, it calls the same method with step 2, which
 * computes the new level from the fresh status and sends it. Each kind of command has its own tag,
 * allocated on first use, and setCMD uses it to rename a reply's function and seq.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.WLightControlStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Random;

public class WLightControl extends SmartDevice<WLightControlStatus> {
    private static final String TAG = WLightControl.class.getSimpleName();

    public WLightControl(String mac, String gw) {
        super((byte) 0x10, 0x81, mac, gw);
    }

    /**
     * 获取状态
     *
     * @return 状态信息
     */
    @Override
    public WLightControlStatus getStatus() {
        return status;
    }

    /**
     * 同步开
     */
    public String turnOnSyn() {
        // The latch is registered for seq before the command goes out. requireWait then waits on
        // it, getResponse(seq) reads the stored reply, and the latch is removed. If no latch comes
        // back, nothing is sent and {"result":false} is returned. turnOffSyn follows the same
        // steps under offSeqH.
        int seq = netService.getSeq(seqH);
        LatchSeqUion latchUion = addLatchSeqUion(seq);
        JSONObject jsonError;
        if (latchUion != null) {
            sendCmd(seq, (byte) 0x01, null);
            requireWait(latchUion);
            JSONObject json = getResponse(seq);
            deleteLatchSeqUion(latchUion);
            return json.toString();
        } else {
            jsonError = new JSONObject();
            try {
                jsonError.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonError.toString();
        }

    }

    /**
     * 同步关
     */
    public String turnOffSyn() {
        int seq = netService.getSeq(offSeqH);
        LatchSeqUion latchUion = addLatchSeqUion(seq);
        JSONObject jsonError;
        if (latchUion != null) {
            sendCmd(seq, (byte) 0x02, null);
            requireWait(latchUion);
            JSONObject json = getResponse(seq);
            deleteLatchSeqUion(latchUion);
            return json.toString();
        } else {
            jsonError = new JSONObject();
            try {
                jsonError.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonError.toString();
        }
    }

    /**
     * 开关切换
     */
    public void toggle() {
        int seq = netService.getSeq(seqH);
        sendCmd(seq, (byte) 0x10, null);
    }

    /**
     * 设置定时器
     *
     * @param time 时间
     */
    public void setTimer(int time) {
        int seq = netService.getSeq(seqH);
        byte[] data = {(byte) time};
        sendCmd(seq, (byte) 0x07, data);
    }

    /**
     * 设置颜色
     *
     * @param brightness
     * @return
     */
    public int setColor(int brightness) {
        // Levels below MIN (5) become 0, so 3 is sent as 0. Values above 100 are clamped only in
        // calcData, so a request of 150 leaves 150 in status while the device gets 100.
        if (brightness < MIN) {
            brightness = 0;
        }
        return setColor(0, 0, 0, 0, 0, brightness);
    }

    /**
     * 夜灯
     */
    public void nightLight() {
        int seq = netService.getSeq(seqH);
        sendCmd(seq, (byte) 0x05, null);
    }

    private int setColor(int red, int green, int blue, int rgbBrightness, int ywRatio, int ywBrightness) {
        // colorSeqH is allocated on first use and then reused, so setCMD can mark every color
        // reply as function 0x03.
        colorSeqH = colorSeqH == 0 ? netService.getSeqH() : colorSeqH;
        int seq = netService.getSeq(colorSeqH);
        GLog.i(TAG, "set color," + "red:" + red + " green:" + green + " blue:" + blue + " rgbBrightness:" + rgbBrightness + " ywRatio:" + ywRatio + " ywBrightness:" + ywBrightness + " seq:" + seq);
        setColor(seq, red, green, blue, rgbBrightness, ywRatio, ywBrightness);
        return seq;
    }

    /**
     * 随机设置颜色
     */
    public int randomColor() {
        colorSeqH = colorSeqH == 0 ? netService.getSeqH() : colorSeqH;
        int seq = netService.getSeq(colorSeqH);
        // nextInt(86) returns 0 to 85, so the level lies between 15 and 100 inclusive.
        int ywBright = new Random().nextInt(100 - 15 + 1) + 15;
        setColor(seq, 0, 0, 0, 0, 0, ywBright);
        return seq;
    }

    /**
     * 减小亮度
     *
     * @param step
     * @return 序列号
     */
    public int darker(int step) {
        // Step 1 sends function 0xff under a new seq and keeps that seq in darkerSeqTemp. Any
        // other step reads the level from status, which must not be null, lowers it with
        // darkerCalc and sends it under a new seq with the same tag. Both branches return
        // darkerSeqTemp. brighter, brightest and darkest follow the same pattern, and the last two
        // send the fixed levels 100 and 5.
        darkerSeqH = darkerSeqH == 0 ? netService.getSeqH() : darkerSeqH;
        if (step == 1) {
            darkerSeqTemp = netService.getSeq(darkerSeqH);
            sendCmd(darkerSeqTemp, (byte) 0xff, null);
        } else {
            int brightness = RGBYWLightControl.darkerCalc(status.getBrightness(), 5);
            int seq = netService.getSeq(darkerSeqH);
            setColor(seq, 0, 0, 0, 0, 0, brightness);
        }
        return darkerSeqTemp;
    }

    /**
     * 增大亮度
     *
     * @param step
     * @return 序列号
     */
    public int brighter(int step) {
        brighterSeqH = brighterSeqH == 0 ? netService.getSeqH() : brighterSeqH;
        if (step == 1) {
            brighterSeqTemp = netService.getSeq(brighterSeqH);
            sendCmd(brighterSeqTemp, (byte) 0xff, null);
        } else {
            int brightness;
            //如果当前亮度为0,因为0无法增强,故设置亮度为5
            if (status.getBrightness() == 0) {
                brightness = 5;
                status.setBrightness(brightness);
            } else {
                brightness = RGBYWLightControl.brighterCalc(status.getBrightness(), 100);
            }
            int seq = netService.getSeq(brighterSeqH);
            setColor(seq, 0, 0, 0, 0, 0, brightness);
        }
        return brighterSeqTemp;
    }

    /**
     * 设置最亮
     *
     * @param step
     * @return 序列号
     */
    public int brightest(int step) {
        brightestSeqH = brightestSeqH == 0 ? netService.getSeqH() : brightestSeqH;
        if (step == 1) {
            brightestSeqTemp = netService.getSeq(brightestSeqH);
            sendCmd(brightestSeqTemp, (byte) 0xff, null);
        } else {
            int seq = netService.getSeq(brightestSeqH);
            setColor(seq, 0, 0, 0, 0, 0, 100);
        }
        return brightestSeqTemp;
    }

    /**
     * 设置最暗
     *
     * @param step
     * @return 序列号
     */
    public int darkest(int step) {
        darkestSeqH = darkestSeqH == 0 ? netService.getSeqH() : darkestSeqH;
        if (step == 1) {
            darkestSeqTemp = netService.getSeq(darkestSeqH);
            sendCmd(darkestSeqTemp, (byte) 0xff, null);
        } else {
            int seq = netService.getSeq(darkestSeqH);
            setColor(seq, 0, 0, 0, 0, 0, 5);
        }
        return darkestSeqTemp;
    }

    private void setColor(int seq, int red, int green, int blue, int rgbBrightness, int ywRatio, int ywBrightness) {
        // status is updated before sending, so the requested level is visible at once; a later
        // success reply replaces the whole status.
        setStatusColor(red, green, blue, rgbBrightness, ywRatio, ywBrightness);
        byte[] data = calcData(red, green, blue, rgbBrightness, ywRatio, ywBrightness);
        sendCmd(seq, (byte) 0x03, data);
    }


    /**
     * 开关状态改变成功
     *
     * @param obj 修改状态
     */
    @Override
    public void callbackSuccess(WLightControlStatus obj) {
        // status is replaced first, so a step-2 call works from the level the reply reports. A
        // reply whose seq matches a step-1 seq or blink's query seq only starts the next phase. It
        // is not stored, passed to super or sent to the listener.
        status = obj;
        if (obj.getSeq() == darkerSeqTemp)
            darker(2);
        else if (obj.getSeq() == brighterSeqTemp)
            brighter(2);
        else if (obj.getSeq() == brightestSeqTemp)
            brightest(2);
        else if (obj.getSeq() == darkestSeqTemp)
            darkest(2);
        else if (obj.getSeq() == blinkSeqTemp)
            blink(blinkTimes, blinkInterval);
        else {
            if (obj != null)
                addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
            super.callbackSuccess(obj);
            if (callbackInterface != null)
                callbackInterface.onSuccess(obj);
        }
    }

    /**
     * 开关状态改变失败 不修改自己状态
     */
    @Override
    public void callbackFail(WLightControlStatus obj) {
        super.callbackFail(obj);
        if (callbackInterface != null)
            callbackInterface.onFail(obj);
        if (obj != null)
            addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
    }

    /**
     * 改状态
     *
     * @param status
     */
    @Override
    protected void setCMD(Status status) {
        super.setCMD(status);
        // Unlike the wall switch, the tag is masked to 8 bits. Checks run in order, the first
        // match wins, and an unallocated tag field is 0. A step reply gets the function executeCMD
        // accepts (0xFC03 darker, 0xFD03 brighter, 0xFF03 brightest, 0xFE03 darkest) and the
        // step-1 seq, which callbackSuccess compares against.
        int tag = (status.getSeq() >> 8) & 0xFF;
        if (tag == colorSeqH) {
            status.setFunc(0x03);
        } else if (tag == darkerSeqH) {
            status.setFunc(0XFC03);
            status.setSeq(darkerSeqTemp);
        } else if (tag == brighterSeqH) {
            status.setFunc(0XFD03);
            status.setSeq(brighterSeqTemp);
        } else if (tag == brightestSeqH) {
            status.setFunc(0XFF03);
            status.setSeq(brightestSeqTemp);
        } else if (tag == darkestSeqH) {
            status.setFunc(0XFE03);
            status.setSeq(darkestSeqTemp);
        }
    }

    @Override
    public int executeCMD(int func, String data) {
        int seq;
        if (func == 0XFC03) {
            seq = darker(1);
        } else if (func == 0XFD03) {
            seq = brighter(1);
        } else if (func == 0XFE03) {
            seq = darkest(1);
        } else if (func == 0xFF03) {
            seq = brightest(1);
        } else if (func == 0x03) {
            colorSeqH = colorSeqH == 0 ? netService.getSeqH() : colorSeqH;
            seq = netService.getSeq(colorSeqH);
            sendCmd(seq, (byte) func, ConvertUtils.boxAddrStringToByteArray(data));
        } else {
            seq = super.executeCMD(func, data);
        }
        return seq;
    }

    private void sendCmd(int seq, byte func, byte[] data) {
        sendCMD(false, func, seq, data, null);
    }

    private Thread blinkThread;
    private int blinkTimes;
    private int blinkInterval;

    public int blink(int times, int interval) {
        blinkTimes = times;
        blinkInterval = interval;
        // With no status yet it only queries, and the query reply brings callbackSuccess back here
        // with the saved times and interval. A thread starts only when the light is on and no
        // earlier blink thread is alive. Otherwise the call just updates blinkTimes and
        // blinkInterval, which a running thread reads on each loop. It returns 0 in every case.
        if (status == null)
            blinkSeqTemp = queryStatus();
        else if (status.isOn() && (blinkThread == null || !blinkThread.isAlive())) {
            blinkThread = new Thread() {
                @Override
                public void run() {
                    // The brightness is saved before the first random change and sent again
                    // through setColor after the last iteration.
                    saveStatus();
                    while (blinkTimes > 0) {
                        blinkTimes--;
                        randomColor();
                        try {
                            Thread.sleep(blinkInterval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    setColor(0, 0, 0, 0, 0, preStatus.getBrightness());
                }
            };
            blinkThread.start();
        }
        return 0;
    }

    /**
     * 告警
     *
     * @param times
     * @param interval
     * @return
     */
    public int alarm(int times, int interval) {
        byte[] data = new byte[34];//clear 0
        int seq = netService.getSeq(seqH);
        data[8] = 2;
        data[17] = 5;
        data[24] = 2;
        data[27] = 2;
        data[29] = 16;
        // times and interval/40 are each written as two big-endian bytes. For interval 1000 the
        // quotient 25 gives 0x00 0x19. The other payload bytes stay zero apart from the fixed
        // values above.
        data[30] = (byte) (times >> 8);
        data[31] = (byte) times;
        interval = interval / 40;
        data[32] = (byte) (interval >> 8);
        data[33] = (byte) interval;
        sendCmd(seq, (byte) 0x40, data);
        return seq;
    }

    private static final int MAX = 100;
    private static final int MIN = 5;
    /**
     * These are per-command tags, where 0 means not yet allocated. Each is filled from
     * netService.getSeqH() on first use and kept, so setCMD can recognise that command's replies.
     */
    private int darkerSeqH;
    private int brighterSeqH;
    private int brightestSeqH;
    private int darkestSeqH;
    private int colorSeqH;
    private int freeSeqH;
    //临时的序列号
    private int darkerSeqTemp;
    /**
     * Each holds the seq of its method's latest step-1 send, which callbackSuccess compares with
     * incoming replies.
     */
    private int brighterSeqTemp;
    private int brightestSeqTemp;
    private int darkestSeqTemp;
    private int blinkSeqTemp;

    private WLightControlStatus preStatus;

    private void saveStatus() {
        preStatus = new WLightControlStatus(null);
        preStatus.setBrightness(status.getBrightness());
    }

    private void setStatusColor(int red, int green, int blue, int rgbBrightness, int ywRatio, int ywBrightness) {
        if (status != null) {
            status.setBrightness(ywBrightness);
        }
    }

    private byte[] calcData(int red, int green, int blue, int rgbBrightness, int ywRatio, int ywBrightness) {
        // The level is clamped to 0..100 and scaled to whitefixfull, so 50 gives half of
        // whitefixfull, rounded. Bytes 0 to 3 stay zero, and only byte 4 carries the level, cut to
        // its low 8 bits; the color arguments never reach the payload.
        if (ywBrightness <= 0) {
            ywBrightness = 0;
        } else if (ywBrightness >= 100) {
            ywBrightness = 100;
        }
        int whitenum = Math.round(WLightControlStatus.whitefixfull * ((float) ywBrightness / 100f));
        if (whitenum < 0)
            whitenum = 0;
        if (whitenum > WLightControlStatus.whitefixfull)
            whitenum = WLightControlStatus.whitefixfull;
        GLog.d("xgw", ",whitenum:" + whitenum);
        byte[] bs = new byte[5];
        //不写R，G，B
        bs[4] = (byte) whitenum;
        return bs;
    }
}
