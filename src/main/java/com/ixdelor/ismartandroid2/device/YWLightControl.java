/*
 * Controls a lamp with cold-white and warm (yellow) light by sending commands tagged with sequence
 * numbers. Colour actions turn a warm ratio (0 to 100) and a brightness (0 to 100) into a
 * five-byte payload. They also write the same values into the local status. Relative actions such
 * as darker or brighter run in two phases: mode 1 sends a query with a remembered seq, and when
 * callbackSuccess sees a reply carrying that seq, it calls the same method in mode 2 to adjust
 * from the fresh status. setCMD maps reply seqs back to action codes by their high byte. blink
 * runs random colours on a background thread, and the synchronous on/off methods wait on a latch
 * for the reply.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.YWLightControlStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Random;

public class YWLightControl extends SmartDevice<YWLightControlStatus> {
    private static final String TAG = YWLightControl.class.getSimpleName();
    /**
     * Snapshot taken by saveStatus when a blink starts; its ratio and brightness are restored when
     * the blink ends.
     */
    private YWLightControlStatus preStatus;
    /**
     * Remaining flashes for the blink thread, which decrements it on each pass; a new blink call
     * while the thread is alive overwrites it, changing how many flashes are left.
     */
    private int blinkTimes;
    private int blinkInterval;
    private Thread blinkThread;
    /**
     * Brightness floor: the public setColor turns anything below it into 0, darkest uses it, and
     * brighter sends it when the lamp is off.
     */
    private static final int MIN = 5;
    private static final int NATURAL = 50;
    private static final int MAX = 100;
    /**
     * Each SeqH field holds a high part from netService.getSeqH, allocated on first use (0 means
     * not yet allocated); setCMD compares the high byte of reply seqs against these values.
     */
    private int colorSeqH; //颜色
    private int brighterSeqH; //亮一点
    private int darkerSeqH; //暗一点
    private int brightestSeqH; //最亮
    private int darkestSeqH; //最暗
    private int naturalSeqH; // 自然模式

    /**
     * Each SeqTemp field holds the seq of the last mode-1 query for its action; callbackSuccess
     * compares incoming seqs with these to choose the mode-2 follow-up.
     */
    private int brighterSeqTemp;
    private int darkerSeqTemp;
    private int brightestSeqTemp;
    private int darkestSeqTemp;
    private int blinkSeqTemp;
    private int naturalSeqTemp;
    public YWLightControl(String mac, String gw) {
        super(16, 130, mac, gw);
    }

    @Override
    public YWLightControlStatus getStatus() {
        return status;
    }

    /**
     * 同步开
     *
     * @return
     */
    public String turnOnSyn() {
        // The latch is registered under this seq before the command is sent, so a reply arriving
        // quickly can still release the wait.
        int seq = netService.getSeq(seqH);
        LatchSeqUion latchSeqUion = addLatchSeqUion(seq);
        // If no latch could be registered, nothing is sent and the caller gets {"result":false}
        // instead of a device reply.
        if (latchSeqUion != null) {
            sendCmd(seq, (byte) 0x01, null);
            requireWait(latchSeqUion);
            // callbackSuccess and callbackFail store replies with addResponse under the reply's
            // seq, and the reply is read back here with the same seq.
            JSONObject resJason = getResponse(seq);
            deleteLatchSeqUion(latchSeqUion);
            return resJason.toString();
        } else {
            JSONObject outTimeJason = new JSONObject();
            try {
                outTimeJason.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return outTimeJason.toString();
        }

    }

    /**
     * 同步关
     *
     * @return
     */
    public String turnOffSyn() {
        int seq = netService.getSeq(offSeqH);
        LatchSeqUion latchSeqUion = addLatchSeqUion(seq);
        if (latchSeqUion != null) {
            sendCmd(seq, (byte) 0x02, null);
            requireWait(latchSeqUion);
            JSONObject resJason = getResponse(seq);
            deleteLatchSeqUion(latchSeqUion);
            return resJason.toString();
        } else {
            JSONObject outTimeJason = new JSONObject();
            try {
                outTimeJason.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return outTimeJason.toString();
        }
    }

    /**
     * 开关
     */
    public void toggle() {
        int seq = netService.getSeq(seqH);
        sendCmd(seq, (byte) 0x10, null);
    }

    /**
     * 定时关
     */
    public void setTimer(int minute) {
        int seq = netService.getSeq(seqH);
        byte[] data = new byte[1];
        // Only the low 8 bits of minute are sent, so 300 arrives as 44.
        data[0] = (byte) minute;
        sendCmd(seq, (byte) 0x07, data);
    }

    /**
     * 夜灯
     */
    public void nightLight() {
        int seq = netService.getSeq(seqH);
        sendCmd(seq, (byte) 0x05, null);
    }

    /**
     * 根据黄光比例（0~100）、亮度(0~100)下发指令
     *
     * @param ywRatio      暖光比例，冷光比例=100-暖光比例
     * @param ywBrightness 设备总亮度
     * @return
     */
    public int setColor(int ywRatio, int ywBrightness) {
        // colorSeqH is allocated here lazily, so every colour command shares one high part, which
        // setCMD maps to func 3.
        if (colorSeqH == 0) {
            colorSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(colorSeqH);

        GLog.i(TAG, "set color,ywRatio:" + ywRatio + " ywBrightness:" + ywBrightness + " seq:" + seq);

        // Values under MIN switch the light off rather than making it very dim: 3 becomes 0, while
        // 5 is kept.
        if (ywBrightness < MIN) {
            ywBrightness = 0;
        }

        setColor(seq, 0, 0, 0, 0, ywRatio, ywBrightness);

        return seq;
    }

    /**
     * 根据RGB vaule,黄暖光比例（0~100），亮度(0~100)下发指令
     *
     * @param red
     * @param green
     * @param blue
     * @param rgbBrightness
     * @param ywRatio
     * @param ywBrightness
     * @return
     */
    private int setColor(int red, int green, int blue, int rgbBrightness, int ywRatio, int ywBrightness) {
        if (colorSeqH == 0) {
            colorSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(colorSeqH);

        setColor(seq, red, green, blue, rgbBrightness, ywRatio, ywBrightness);

        return seq;
    }

    /**
     * 随机阅读灯（冷暖 + 亮度）颜色
     *
     * @return
     */
    public int randomColor() {
        if (colorSeqH == 0) {
            colorSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(colorSeqH);

        Random r = new Random();
        // nextInt(86) yields 0 to 85, so the brightness lies between 15 and 100.
        int ywBright = 15 + r.nextInt(86);  // 设置的最终颜色值[15,100]
        int[] value = new int[1];
        value[0] = r.nextInt(YWLightControlStatus.whitefixfull);
        // The draw is below whitefixfull, so the ratio runs from 0 to 99; a draw of half of
        // whitefixfull gives 50.
        int ywRatio = value[0] * 100 / YWLightControlStatus.whitefixfull;

        setColor(seq, 0, 0, 0, 0, ywRatio, ywBright);

        return seq;
    }

    /**
     * @param mode 1: 先发送请求，收到回调后再按当前状态调节
     * @return
     */
    public int darker(int mode) {
        if (darkerSeqH == 0) {
            darkerSeqH = netService.getSeqH();
        }

        // Mode 1 only sends a query and records its seq; the brightness change happens later, when
        // callbackSuccess calls darker(2) with the returned status.
        if (mode == 1) {
            darkerSeqTemp = netService.getSeq(darkerSeqH);
            sendCmd(darkerSeqTemp, (byte) 0xff, null);
        } else {
            // Mode 2 derives the new brightness with RGBYWLightControl.darkerCalc from the current
            // status, passing MIN, and keeps the current warm ratio.
            int cur = RGBYWLightControl.darkerCalc(status.getYWBrightness(), MIN);

            int seq = netService.getSeq(darkerSeqH);

            setColor(seq, 0, 0, 0, 0, status.getYWRatio(), cur);
        }
        // Returns the seq of the last mode-1 query, even in mode 2; it is 0 if mode 1 never ran.
        return darkerSeqTemp;
    }

    /**
     * @param mode 1: 先发送请求，收到回调后再按当前状态调节
     * @return
     */
    public int brighter(int mode) {
        if (brighterSeqH == 0) {
            brighterSeqH = netService.getSeqH();
        }

        if (mode == 1) {
            brighterSeqTemp = netService.getSeq(brighterSeqH);
            sendCmd(brighterSeqTemp, (byte) 0xff, null);
        } else {
            int cur = MIN;
            //如果当前灯处于熄灭，则设置自然冷暖比例和最低亮度
            if (status.getYWBrightness() == 0) {
                status.setYWRatio(NATURAL);
                status.setYWBrightness(5);
            } else {
                cur = RGBYWLightControl.brighterCalc(status.getYWBrightness(), MAX);
            }

            int seq = netService.getSeq(brighterSeqH);

            setColor(seq, 0, 0, 0, 0, status.getYWRatio(), cur);
        }


        return brighterSeqTemp;
    }

    /**
     * @param mode 1: 先发送请求，收到回调后再按当前状态调节
     * @return
     */
    public int brightest(int mode) {
        if (brightestSeqH == 0) {
            brightestSeqH = netService.getSeqH();
        }

        if (mode == 1) {
            brightestSeqTemp = netService.getSeq(brightestSeqH);
            sendCmd(brightestSeqTemp, (byte) 0xff, null);
        } else {
            int seq = netService.getSeq(brightestSeqH);

            setColor(seq, 0, 0, 0, 0, status.getYWRatio(), MAX);
        }
        return brightestSeqTemp;
    }

    /**
     * @param mode 1: 先发送请求，收到回调后再按当前状态调节
     * @return
     */
    public int darkest(int mode) {
        if (darkestSeqH == 0) {
            darkestSeqH = netService.getSeqH();
        }

        if (mode == 1) {
            darkestSeqTemp = netService.getSeq(darkestSeqH);
            sendCmd(darkestSeqTemp, (byte) 0xff, null);
        } else {
            int seq = netService.getSeq(darkestSeqH);

            setColor(seq, 0, 0, 0, 0, status.getYWRatio(), MIN);
        }
        return darkestSeqTemp;
    }

    /**
     * @param mode 1: 先发送请求，收到回调后再设置自然模式
     * @return
     */
    public int natural(int mode) {
        if (naturalSeqH == 0) {
            naturalSeqH = netService.getSeqH();
        }

        if (mode == 1) {
            naturalSeqTemp = netService.getSeq(naturalSeqH);
            sendCmd(naturalSeqTemp, (byte) 0xff, null);
        } else {
            int seq = netService.getSeq(naturalSeqH);

            // Natural mode always sends ratio 50 and brightness 50, whatever the current state.
            setColor(seq, 0, 0, 0, 0, NATURAL, 50);
        }
        return naturalSeqTemp;
    }

    /**
     * 黄色
     *
     * @return
     */
    public int yellow() {

        int ywBright = 80;  // 设置的最终颜色值[15,100]
        // Ratio 100 means all warm light and ratio 0 in white() all cold light, both at brightness
        // 80.
        return setColor(100, ywBright);
    }

    /**
     * 白色
     *
     * @return
     */
    public int white() {
        int ywBright = 80;  // 设置的最终颜色值[15,100]
        return setColor(0, ywBright);
    }

    /**
     * 更新状态并下发冷暖光比例及亮度
     *
     * @param seq
     * @param red
     * @param green
     * @param blue
     * @param rgbBrightness
     * @param ywRatio
     * @param ywBrightness
     */
    private void setColor(int seq, int red, int green, int blue, int rgbBrightness, int ywRatio, int ywBrightness) {
        // The status is updated before sending, so a later darker or brighter call builds on these
        // values before any reply arrives. The status keeps the values as passed, while calcData
        // clamps its own copies.
        setStatusColor(red, green, blue, rgbBrightness, ywRatio, ywBrightness);

        byte[] data = calcData(red, green, blue, rgbBrightness, ywRatio, ywBrightness);

        sendCmd(seq, (byte) 0x3, data);
    }

    @Override
    public void callbackSuccess(YWLightControlStatus obj) {
        this.status = obj;

        // A reply matching a pending mode-1 seq triggers that action's mode-2 step and is not
        // passed on to the callback interface or to the response store.
        if (obj.getSeq() == darkerSeqTemp) {
            darker(2);
        } else if (obj.getSeq() == brighterSeqTemp) {
            brighter(2);
        } else if (obj.getSeq() == brightestSeqTemp) {
            brightest(2);
        } else if (obj.getSeq() == darkestSeqTemp) {
            darkest(2);
        } else if (obj.getSeq() == blinkSeqTemp) {
            // This match happens when blink had to query the status first; the blink then restarts
            // with the stored count and interval.
            blink(blinkTimes, blinkInterval);
        } else if (obj.getSeq() == naturalSeqTemp) {
            natural(2);
        } else {
            if (obj != null) {
                // Other replies are stored for the synchronous callers and then passed to the
                // superclass and to the registered callback.
                addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
            }
            super.callbackSuccess(obj);
            if (callbackInterface != null) {
                callbackInterface.onSuccess(obj);
            }
        }
    }

    @Override
    public void callbackFail(YWLightControlStatus obj) {
        // Failures are stored with result false, so a waiting turnOnSyn or turnOffSyn can read
        // them.
        super.callbackFail(obj);
        if (callbackInterface != null) {
            callbackInterface.onFail(obj);
        }
        if (obj != null) {
            addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
        }
    }

    @Override
    protected void setCMD(Status status) {
        super.setCMD(status);
        // Bits 8 to 15 of the seq hold the high part, so one comparison identifies which action
        // produced the reply.
        int tempHigh = (status.getSeq() >> 8) & 0xff;
        if (tempHigh == colorSeqH) {
            status.setFunc(3);
        } else if (tempHigh == darkerSeqH) {
            // The seq is replaced with the pending mode-1 seq for this action, which is the value
            // callbackSuccess compares against.
            status.setFunc(64515);
            status.setSeq(darkerSeqTemp);
        } else if (tempHigh == brighterSeqH) {
            status.setFunc(64771);
            status.setSeq(brighterSeqTemp);
        } else if (tempHigh == brightestSeqH) {
            status.setFunc(65283);
            status.setSeq(brightestSeqTemp);
        } else if (tempHigh == darkestSeqH) {
            status.setFunc(65027);
            status.setSeq(darkestSeqTemp);
        } else if (tempHigh == naturalSeqH) {
            status.setFunc(50435);
            status.setSeq(naturalSeqTemp);
        }
    }

    @Override
    public int executeCMD(int cmd, String pareStr) {
        int seq;
        // The command codes here match the func codes setCMD assigns, for example 64515 for darker
        // in both places; relative actions always start in mode 1.
        if (cmd == 49155) {
            seq = yellow();
        } else if (cmd == 49411) {
            seq = white();
        } else if (cmd == 64515) {
            seq = darker(1);
        } else if (cmd == 64771) {
            seq = brighter(1);
        } else if (cmd == 65027) {
            seq = darkest(1);
        } else if (cmd == 65283) {
            seq = brightest(1);
        } else if (cmd == 50435) {
            seq = natural(1);
        } else if (cmd == 3) {
            if (colorSeqH == 0) {
                colorSeqH = netService.getSeqH();
            }
            seq = netService.getSeq(colorSeqH);
            // Code 3 sends the parameter string, converted to bytes, as the raw payload without
            // touching the local status.
            sendCmd(seq, (byte) cmd, ConvertUtils.boxAddrStringToByteArray(pareStr));
        } else {
            seq = super.executeCMD(cmd, pareStr);
        }
        return seq;
    }

    private void sendCmd(int seq, byte cmd, byte[] dataBody) {
        sendCMD(false, cmd, seq, dataBody, null);
    }

    /**
     * @param times:
     * @param itl:    毫秒
     * @return
     */
    public int blink(int times, int itl) {   // 智能灯泡闪烁特效
        blinkTimes = times;
        blinkInterval = itl;
        // With no status yet, a query is sent and its seq is kept, so callbackSuccess calls blink
        // again once the state is known.
        if (status == null) {
            blinkSeqTemp = queryStatus();
        } else if (status.isOn()) {
            // Only one blink thread runs at a time; if the lamp is off, nothing happens.
            if (blinkThread == null || !blinkThread.isAlive()) {
                blinkThread = new Thread() {
                    @Override
                    public void run() {
                        saveStatus();
                        // For example, blink(3, 500) sends three random colours 500 ms apart and
                        // then restores the saved colour.
                        while (blinkTimes > 0) {
                            blinkTimes--;
                            randomColor();
                            try {
                                Thread.sleep(blinkInterval);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The saved ratio and brightness are sent back through the colour seq,
                        // which also rewrites the local status.
                        setColor(0,0,0,0,preStatus.getYWRatio(),preStatus.getYWBrightness());     //灯效结束后回原亮度和颜色
                    }
                };
                blinkThread.start();
            }
        }
        // Always returns 0, because the blink commands are sent asynchronously with their own
        // seqs.
        return 0;
    }

    public int alarm(int times, int itl) {   // 智能灯泡闪烁特效
        byte[] data = new byte[34];
        int seq = netService.getSeq(seqH);

        // Bytes 8, 17, 24, 27 and 29 get the fixed values below; the other bytes before 30 stay
        // zero.
        data[8] = 2;
        data[17] = 5;
        data[24] = 2;
        data[27] = 2;
        data[29] = 16;

        // The count is written big-endian in bytes 30 and 31, so only its low 16 bits are kept.
        data[30] = (byte)(times >> 8); // 闪烁总次数 0-65535
        data[31] = (byte)times; // 闪烁总次数 0-65535
        // The interval is in 40 ms units with integer division: 1000 ms gives 25, stored as 0 and
        // 25, and anything under 40 gives 0.
        itl = itl/40;
        data[32] = (byte)(itl >> 8); //时间间隔单位40ms 数值除以40后填充
        data[33] = (byte)itl; //时间间隔单位40ms 数值除以40后填充

        sendCmd(seq, (byte) 0x40, data);
        return seq;
    }

    private void saveStatus() {
        // Only the four colour fields are copied into a fresh status object.
        preStatus = new YWLightControlStatus(null);
        preStatus.setWhite(status.getWhite());
        preStatus.setYellow(status.getYellow());
        preStatus.setYWRatio(status.getYWRatio());
        preStatus.setYWBrightness(status.getYWBrightness());
    }

    private void setStatusColor(int red, int green, int blue, int rgbBrightness, int ywRatio, int ywBrightness) {
        if (status != null) { // status为null时不更新状态，仅计算指令发送
            // White and yellow always add up to whitefixfull: ratio 0 gives all white, and ratio
            // 100 gives all yellow.
            int white = (100 - ywRatio) * YWLightControlStatus.whitefixfull / 100;
            int yellow = YWLightControlStatus.whitefixfull - white;

            status.setWhite(white);
            status.setYellow(yellow);
            status.setYWRatio(ywRatio);
            status.setYWBrightness(ywBrightness);
        }
    }

    // 根据冷暖光比例、控制灯的总亮度 下发指令
    private byte[] calcData(int red, int green, int blue, int rgbBrightness, int ywRatio, int ywBrightness) {
        // range 0：0% 100：100%
        if (ywRatio <= 0) {
            ywRatio = 0;
        } else if (ywRatio >= 100) {
            ywRatio = 100;
        }
        // The ratio is split into white and yellow parts of whitefixfull before brightness is
        // applied.
        int preWhite = (100 - ywRatio) * YWLightControlStatus.whitefixfull / 100;
        int preYellow = YWLightControlStatus.whitefixfull - preWhite;

        if (ywBrightness <= 0) {
            ywBrightness = 0;
        } else if (ywBrightness >= 100) {
            ywBrightness = 100;
        }
        //按照亮度值衰减冷暖值
        float ywPerc = ywBrightness / 100.0f;

        int whitenum = Math.round(preWhite * ywPerc);
        if (whitenum < 0) {
            whitenum = 0;
        }
        if (whitenum > YWLightControlStatus.whitefixfull) {
            whitenum = YWLightControlStatus.whitefixfull;
        }
        int yellownum = Math.round(preYellow * ywPerc);
        if (yellownum < 0) {
            yellownum = 0;
        }
        // Yellow is capped by yellowfixfull, not whitefixfull, so the two channels can have
        // different limits.
        if (yellownum > YWLightControlStatus.yellowfixfull) {
            yellownum = YWLightControlStatus.yellowfixfull;
        }
        GLog.d("xgw", ",whitenum:" + whitenum + ",yellownum:" + yellownum);

        // Bytes 0 to 2 stay zero; only the white value (byte 3) and the yellow value (byte 4) are
        // filled, each cut to its low 8 bits.
        byte[] body = new byte[5];
        body[3] = (byte) whitenum;
        body[4] = (byte) yellownum;
        return body;
    }
}
