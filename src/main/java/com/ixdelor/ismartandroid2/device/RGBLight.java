/*
 * Controls a network RGB light by sending numbered command packets through sendCMD and matching
 * the replies to them. Sequence numbers come from high-byte groups, one group per kind of
 * operation, each allocated on first use. setCMD reads a reply's high byte to set its function
 * code. callbackSuccess checks the reply's sequence against the remembered device-side brightness
 * requests and the blink query, and finishes those on the local side. Colour calls turn 0–255 RGB
 * plus 0–100 brightness into an 8-byte payload of 16-bit channel levels, and calcColor maps a
 * payload back to RGB. Blocking calls register a latch for the sequence, wait, and return the
 * reply stored for it.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.RgbLightStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Random;

/**
 * The RgbLightStatus type argument is both what the callbacks receive and what the inherited
 * status field holds.
 */
public class RGBLight extends SmartDevice<RgbLightStatus> {

    private static final String TAG = "RGBLight";

    /**
     * A value of 0 means the group has not been allocated, so each method fetches it from
     * netService.getSeqH on first use and reuses it after that; setCMD compares each reply's high
     * byte against these fields.
     */
    private int freeSeqH, colorSeqH;
    private int darkerSeqH, brighterSeqH, darkestSeqH, brightestSeqH;
    /**
     * These hold the last full sequence number sent for each device-side brightness request;
     * callbackSuccess matches incoming sequences against them and then runs the local path with
     * argument 2.
     */
    private int darkerSeqTemp, darkestSeqTemp, brightestSeqTemp,
            brighterSeqTemp;
    private int blinkSeqTemp;

    /**
     * Holds the colour and brightness captured when a blink thread starts; they are sent again
     * when the thread ends.
     */
    private RgbLightStatus preStatus;

    /**
     * These are shared between callers of blink and the blink thread, which reads them on every
     * loop; blinkTimes is only changed while holding the instance lock.
     */
    private volatile int blinkTimes, blinkInterval;

    // TODO 根据不同的灯改变镜像值
    public static int whitefixfull = 512;
    /**
     * These are the full-scale device levels: calcData scales brightness into the range 0 to these
     * values, and randomColor draws channels below them. Because the fields are static and
     * writable, a change applies to every instance.
     */
    public static int redfixfull = 512;
    public static int greenfixfull = 512;
    public static int bluefixfull = 512;

    /**
     * A new blink thread starts only when none exists or the previous one has finished.
     */
    private Thread blinkThread;

    public RGBLight(String macAdress, String boxAddr) {
        super(16, 0, macAdress, boxAddr);
    }

    /**
     * Sends function 1 with no payload in the base seqH group and blocks in requireWait. It
     * returns the stored reply as JSON text, or {"result":false} without sending anything when
     * addLatchSeqUion returns null.
     */
    public String turnOnSyn() {
        int seq = netService.getSeq(seqH);
        LatchSeqUion latchUion = addLatchSeqUion(seq);
        if (latchUion != null) {
            sendCmd(seq, (byte) 1, null);
            requireWait(latchUion);
            // The reply for seq was stored by addResponse in callbackSuccess or callbackFail; the
            // latch is removed only after it is read.
            JSONObject jsonObject = getResponse(seq);
            deleteLatchSeqUion(latchUion);
            return jsonObject.toString();
        } else {
            JSONObject jsonBuilder = new JSONObject();
            try {
                jsonBuilder.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonBuilder.toString();
        }
    }

    /**
     * Follows the same latch, wait and fallback flow as turnOnSyn, but uses function 2 and the
     * offSeqH group.
     */
    public String turnOffSyn() {
        int seq = netService.getSeq(offSeqH);
        LatchSeqUion latchUion = addLatchSeqUion(seq);
        if (latchUion != null) {
            sendCmd(seq, (byte) 2, null);
            requireWait(latchUion);
            JSONObject jsonObject = getResponse(seq);
            deleteLatchSeqUion(latchUion);
            return jsonObject.toString();
        } else {
            JSONObject jsonBuilder = new JSONObject();
            try {
                jsonBuilder.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonBuilder.toString();
        }
    }

    /**
     * Sends function 16 and returns at once, with no wait and no sequence returned to the caller.
     */
    public void toggle() {
        int seq = netService.getSeq(seqH);
        sendCmd(seq, (byte) 16, null);
    }

    /**
     * The one-byte payload is 1 for free mode and 2 otherwise. The returned seq lets callers match
     * the reply, which setCMD tags as function 4.
     */
    public int setFreeMode(boolean isFree) {
        if (freeSeqH == 0)
            freeSeqH = netService.getSeqH();
        int seq = netService.getSeq(freeSeqH);
        byte[] data = new byte[1];
        if (isFree)
            data[0] = 0x1;
        else
            data[0] = 0x02;
        sendCmd(seq, (byte) 4, data);
        return seq;
    }

    /**
     * 设置颜色
     */
    public int setColor(int red, int green, int blue, int bright) {
        // The colour group is shared with setColorSyn, randomColor and executeCMD function 3, so
        // setCMD tags all their replies as function 3.
        if (colorSeqH == 0)
            colorSeqH = netService.getSeqH();
        int seq = netService.getSeq(colorSeqH);
        GLog.i(TAG, "set color,red:" + red + " green:" + green + " blue:"
                + blue + " bright:" + bright + " seq:" + seq);
        setColor(seq, red, green, blue, bright);
        return seq;
    }

    /**
     * Blocking version of setColor with the same latch and fallback as turnOnSyn; the cached
     * status is updated before the reply arrives.
     */
    public String setColorSyn(int red, int green, int blue, int bright) {
        if (colorSeqH == 0)
            colorSeqH = netService.getSeqH();
        int seq = netService.getSeq(colorSeqH);
        LatchSeqUion latchUion = addLatchSeqUion(seq);
        if (latchUion != null) {
            setColor(seq, red, green, blue, bright);
            requireWait(latchUion);
            JSONObject jsonObject = getResponse(seq);
            deleteLatchSeqUion(latchUion);
            return jsonObject.toString();
        } else {
            JSONObject jsonBuilder = new JSONObject();
            try {
                jsonBuilder.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonBuilder.toString();
        }
    }

    /**
     * 随机设置一种颜色
     */
    public int randomColor() {
        if (colorSeqH == 0)
            colorSeqH = netService.getSeqH();
        int seq = netService.getSeq(colorSeqH);
        int[] tempColor = new int[3];
        Random r = new Random();
        // tempNum picks the channel that is set to full. nextInt(86) gives 0..85, so brightness
        // falls between 15 and 100.
        int tempNum = r.nextInt(3);
        int tempBright = r.nextInt(86) + 15;
        tempColor[0] = r.nextInt(redfixfull);
        tempColor[1] = r.nextInt(greenfixfull);
        tempColor[2] = r.nextInt(bluefixfull);
        // Setting one channel to full makes it the maximum, so calcData scales that channel to
        // full times brightness.
        tempColor[tempNum] = redfixfull;
        setColor(seq, tempColor[0], tempColor[1], tempColor[2], tempBright);
        return seq;
    }

    /**
     * The cached status is updated before sending function 3, so it shows the requested colour
     * even if no reply comes.
     */
    private void setColor(int seq, int red, int green, int blue, int bright) {
        setStatusColor(red, green, blue, bright);
        byte[] data = calcData(red, green, blue, bright);
        sendCmd(seq, (byte) 3, data);
    }

    /**
     * Returns a new 8-byte payload. Bytes 0–5 hold the red, green and blue levels as big-endian
     * 16-bit values. Bytes 6–7 hold a white level instead, and are used only when all channels are
     * 0 or all are 255.
     */
    public static byte[] calcData(int red, int green, int blue, int bright) {
        float brightPerc = ((float) bright) / 100;
        byte[] data = null;
        if ((red == 0 && green == 0 && blue == 0)
                || (red == 255 && green == 255 && blue == 255)) {
            int preWhiteNum = Math.round(whitefixfull * brightPerc);
            if (preWhiteNum > whitefixfull)
                preWhiteNum = whitefixfull;
            // The minimum of 1 keeps byte 6 or 7 non-zero, which is how calcColor recognises
            // white; for example, brightness 0 still gives a white level of 1.
            if (preWhiteNum <= 0)
                preWhiteNum = 1;
            byte pI = (byte) (preWhiteNum >> 8);
            byte pD = (byte) preWhiteNum;
            data = new byte[8];
            data[6] = pI;
            data[7] = pD;
        } else {
            int prerednum = red;
            int pregreennum = green;
            int prebluenum = blue;
            // The largest channel becomes the reference, so every ratio lies in 0..1 and the
            // largest channel maps to full times brightness.
            int prenummax = prerednum;
            if (prenummax <= pregreennum) {
                prenummax = pregreennum;
            }
            if (prenummax <= prebluenum) {
                prenummax = prebluenum;
            }

            float preRedPerc = (((float) prerednum) / prenummax);
            float preGreenPerc = (((float) pregreennum) / prenummax);
            float preBluePerc = (((float) prebluenum) / prenummax);

            // 0--255手机,0--redfixfull设备
            int rednum = Math.round(redfixfull * brightPerc);
            rednum = Math.round(rednum * preRedPerc);
            if (rednum < 0)
                rednum = 0;
            if (rednum > redfixfull)
                rednum = redfixfull;

            // 0--255手机,0--greenfixfull设备
            int greennum = Math.round(greenfixfull * brightPerc);
            greennum = Math.round(greennum * preGreenPerc);
            if (greennum < 0)
                greennum = 0;
            if (greennum > greenfixfull)
                greennum = greenfixfull;

            // 0--255手机,0--bluefixfull设备
            int bluenum = Math.round(bluefixfull * brightPerc);
            bluenum = Math.round(bluenum * preBluePerc);
            if (bluenum < 0)
                bluenum = 0;
            if (bluenum > bluefixfull)
                bluenum = bluefixfull;

            // Each level is split into a high and a low byte, so 410 becomes 1 and 154. Bytes 6–7
            // stay zero in colour mode.
            byte rI = (byte) (rednum >> 8);
            byte rD = (byte) rednum;
            byte gI = (byte) (greennum >> 8);
            byte gD = (byte) greennum;
            byte bI = (byte) (bluenum >> 8);
            byte bD = (byte) bluenum;
            data = new byte[8];
            data[0] = rI;
            data[1] = rD;
            data[2] = gI;
            data[3] = gD;
            data[4] = bI;
            data[5] = bD;
        }
        return data;
    }

    /**
     * Does nothing until a status has been received.
     */
    private void setStatusColor(int red, int green, int blue, int bright) {
        if (status != null) {
            status.setRed(red);
            status.setGreen(green);
            status.setBlue(blue);
            status.setBrightness(bright);
        }
    }

    /**
     * Every command in this class goes through sendCMD with the flag false and a null last
     * argument.
     */
    private void sendCmd(int seq, byte func, byte[] data) {
        sendCMD(false, func, seq, data, null);
    }

    @Override
    public void callbackSuccess(RgbLightStatus obj) {
        // status is replaced first, so the brightness adjusters called below read the values just
        // reported.
        this.status = obj;
        GLog.v("LZP", "callbackSuccess");
        // A reply to a device-side brightness request or to the blink query continues that
        // operation. It is not stored and not passed to callbackInterface.
        if (obj.getSeq() == darkerSeqTemp) {
            this.darker(2);
        } else if (obj.getSeq() == brighterSeqTemp) {
            this.brighter(2);
        } else if (obj.getSeq() == brightestSeqTemp) {
            this.brightest(2);
        } else if (obj.getSeq() == darkestSeqTemp) {
            this.darkest(2);
        } else if (obj.getSeq() == blinkSeqTemp) {
            // This is the reply to the status query blink sent while status was null; blink now
            // runs again with the stored count and interval.
            this.blink(this.blinkTimes, this.blinkInterval);
        } else {
            if (obj != null) {
                // Stored with true so a blocking method waiting in getResponse can return it.
                addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
            }
            super.callbackSuccess(obj);
            if (callbackInterface != null) {
                callbackInterface.onSuccess(obj);
            }
        }
    }

    @Override
    public void callbackFail(RgbLightStatus obj) {
        // The superclass and callbackInterface are told first; the reply is then stored with false
        // for any waiting blocking call.
        super.callbackFail(obj);
        if (callbackInterface != null) {
            callbackInterface.onFail(obj);
        }
        if (obj != null) {
            addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
        }
    }

    @Override
    protected void setCMD(Status obj) {
        super.setCMD(obj);
        // The high byte of the sequence selects the group; for example, seq 0x0305 gives 3.
        int seqh = ((obj.getSeq() >> 8) & 0x00ff);

        if (seqh == freeSeqH) {
            obj.setFunc(4);
        } else if (seqh == colorSeqH) {
            obj.setFunc(3);
        } else if (seqh == darkerSeqH) {
            // For brightness groups the sequence is also replaced with the remembered one, so
            // callbackSuccess can recognise the reply.
            obj.setFunc(64515);
            obj.setSeq(this.darkerSeqTemp);
        } else if (seqh == brighterSeqH) {
            obj.setFunc(64771);
            obj.setSeq(this.brighterSeqTemp);
        } else if (seqh == brightestSeqH) {
            obj.setFunc(65283);
            obj.setSeq(this.brightestSeqTemp);
        } else if (seqh == darkestSeqH) {
            obj.setFunc(65027);
            obj.setSeq(this.darkestSeqTemp);
        }
    }

    @Override
    public int executeCMD(int cmdfunc, String content) {
        int seq = 0;
        if (cmdfunc == 50179) {
            seq = red();
        } else if (cmdfunc == 49923) {
            seq = green();
        } else if (cmdfunc == 49667) {
            seq = blue();
        } else if (cmdfunc == 49411) {
            seq = white();
        } else if (cmdfunc == 49155) {
            seq = yellow();
        } else if (cmdfunc == 61443) {
            seq = purple();
        } else if (cmdfunc == 64003) {
            seq = pink();
        } else if (cmdfunc == 64515) {
            seq = darker(1);
        } else if (cmdfunc == 64771) {
            seq = brighter(1);
        } else if (cmdfunc == 65027) {
            seq = darkest(1);
        } else if (cmdfunc == 65283) {
            seq = brightest(1);
        } else if (cmdfunc == 4) {
            seq = this.setFreeMode(true);
        } else if (cmdfunc == 64259) {
            seq = this.randomColor();
        } else if (cmdfunc == 3) {
            if (colorSeqH == 0)
                colorSeqH = netService.getSeqH();
            seq = netService.getSeq(colorSeqH);
            // The content string is converted by ConvertUtils.boxAddrStringToByteArray and sent as
            // the raw colour payload.
            sendCmd(seq, (byte) cmdfunc,
                    ConvertUtils.boxAddrStringToByteArray(content));
        } else {
            seq = super.executeCMD(cmdfunc, content);
        }
        return seq;
    }

    /**
     * With argument 1 it sends function byte -1 with no payload and remembers the seq. Any other
     * value computes a brightness from the cached status and sends a colour, which needs status to
     * be non-null. Both paths return darkerSeqTemp.
     */
    public int darker(int fromDeviec) {
        if (darkerSeqH == 0)
            darkerSeqH = netService.getSeqH();
        if (fromDeviec == 1) {
            darkerSeqTemp = netService.getSeq(darkerSeqH);
            sendCmd(darkerSeqTemp, (byte) -1, null);
        } else {
            // Example: 80 becomes 70, then 50; 30 becomes 20, then 15; 12 becomes 2 and stays 2.
            int bright = status.getBrightness();
            bright -= 10;
            // TODO 变黑
            if (bright > 50) {
                bright = 50;
            } else if (bright > 15) {
                bright = 15;
            }
            int seq = netService.getSeq(darkerSeqH);
            setColor(seq, status.getRed(), status.getGreen(), status.getBlue(),
                    bright);
        }
        return darkerSeqTemp;
    }

    public int brighter(int fromDeviec) {
        if (brighterSeqH == 0)
            brighterSeqH = netService.getSeqH();
        if (fromDeviec == 1) {
            brighterSeqTemp = netService.getSeq(brighterSeqH);
            sendCmd(brighterSeqTemp, (byte) -1, null);
        } else {
            // Example: 45 becomes 55, then 100; 30 becomes 40, then 50; 0 becomes 10 and stays 10.
            int bright = status.getBrightness();
            bright += 10;
            // TODO 变白
            if (bright >= 50) {
                bright = 100;
            } else if (bright > 50 - 39) {
                bright = 50;
            }
            int seq = netService.getSeq(brighterSeqH);
            setColor(seq, status.getRed(), status.getGreen(), status.getBlue(),
                    bright);
        }
        return brighterSeqTemp;
    }

    /**
     * Uses the same two paths as darker; the local path always sends brightness 100.
     */
    public int brightest(int fromDeviec) {
        if (brightestSeqH == 0)
            brightestSeqH = netService.getSeqH();
        if (fromDeviec == 1) {
            brightestSeqTemp = netService.getSeq(brightestSeqH);
            sendCmd(brightestSeqTemp, (byte) -1, null);
        } else {
            int bright = 100;
            int seq = netService.getSeq(brightestSeqH);
            setColor(seq, status.getRed(), status.getGreen(), status.getBlue(),
                    bright);
        }
        return brightestSeqTemp;
    }

    /**
     * Uses the same two paths as darker; the local path always sends brightness 11.
     */
    public int darkest(int fromDeviec) {
        if (darkestSeqH == 0)
            darkestSeqH = netService.getSeqH();
        if (fromDeviec == 1) {
            darkestSeqTemp = netService.getSeq(darkestSeqH);
            sendCmd(darkestSeqTemp, (byte) -1, null);
        } else {
            int bright = 11;
            int seq = netService.getSeq(darkestSeqH);
            setColor(seq, status.getRed(), status.getGreen(), status.getBlue(),
                    bright);
        }
        return darkestSeqTemp;
    }

    /**
     * Each preset sends at brightness 80 and returns the seq from the public setColor.
     */
    public int pink() {
        // 粉色
        return setColor(255, 72, 253, 80);
    }

    public int purple() {
        // 紫色
        return setColor(139, 0, 255, 80);
    }

    public int yellow() {
        // 黄色
        return setColor(255, 216, 0, 80);
    }

    /**
     * All-zero RGB takes the white branch of calcData.
     */
    public int white() {
        // 白色
        return setColor(0, 0, 0, 80);
    }

    public int blue() {
        // 蓝色
        return setColor(0, 1, 255, 80);
    }

    public int green() {
        // 绿色
        return setColor(0, 255, 0, 80);
    }

    public int red() {
        // 红色
        return setColor(255, 0, 0, 80);
    }

    /**
     * Maps a payload back to 0–255 RGB by dividing each channel by the largest, so brightness is
     * lost. For example, red 410, green 0, blue 0 gives (255,0,0), and the cast truncates
     * fractions.
     */
    public static int[] calcColor(byte[] data) {
        int[] colors = new int[3];
        if ((data[6] | data[7]) != 0) {
            // 白色
            colors[0] = 255;
            colors[1] = 255;
            colors[2] = 255;
        } else {
            int prevrednum = (data[0] & 0xFF) * 256 + (data[1] & 0xFF);
            int prevgreennum = (data[2] & 0xFF) * 256 + (data[3] & 0xFF);
            int prevbluenum = (data[4] & 0xFF) * 256 + (data[5] & 0xFF);
            int prevnummax = prevrednum;
            if (prevnummax <= prevgreennum) {
                prevnummax = prevgreennum;
            }
            if (prevnummax <= prevbluenum) {
                prevnummax = prevbluenum;
            }

            float prevRedPerc = (((float) prevrednum) / prevnummax);
            float prevGreenPerc = (((float) prevgreennum) / prevnummax);
            float prevBluePerc = (((float) prevbluenum) / prevnummax);

            colors[0] = (int) (255 * prevRedPerc);
            colors[1] = (int) (255 * prevGreenPerc);
            colors[2] = (int) (255 * prevBluePerc);
        }
        return colors;
    }

    public boolean isOn() {
        // Returns false until the first status arrives.
        return status == null ? false : status.isOn();
    }

    /**
     * @param times    闪多少次
     * @param interval 每次间隔（毫秒）
     */
    public int blink(final int times, final int interval) {
        // A call made while a blink is running only resets the count and interval, which the
        // running loop picks up.
        synchronized (this) {
            blinkTimes = times;
        }
        blinkInterval = interval;
        // With no status yet, it queries the device and remembers the seq, and callbackSuccess
        // calls blink again when the reply arrives; the method always returns 0.
        if (status == null) {
            blinkSeqTemp = queryStatus();
            return 0;
        }

        if (status.isOn()) {
            if (blinkThread == null || !blinkThread.isAlive()) {
                blinkThread = new Thread() {
                    public void run() {
                        // The colour is saved before the first random colour replaces the cached
                        // status.
                        saveStatus();
                        while (blinkTimes > 0) {
                            synchronized (RGBLight.this) {
                                blinkTimes--;
                            }
                            // Each step sends a random colour under a new sequence number, then
                            // sleeps for the interval.
                            randomColor();
                            try {
                                Thread.sleep(blinkInterval);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Sends the saved colour again once the count reaches zero.
                        setColor(preStatus.getRed(), preStatus.getGreen(), preStatus.getBlue(), preStatus.getBrightness());
                    }
                };
                blinkThread.start();

            }
        }
        return 0;
    }

    /**
     * Sends function 64 with a 34-byte payload. times goes big-endian into bytes 30–31, and
     * led40ms/40 into bytes 32–33; for example, 400 gives 10, and 100 truncates to 2.
     */
    public int alarm(int times, int led40ms) {
        byte[] data = new byte[34];
        int seq = netService.getSeq(seqH);
        data[8] = 2;
        data[17] = 5;
        data[24] = 2;
        data[27] = 2;
        data[29] = 16;
        data[30] = (byte) (times >> 8);
        data[31] = (byte) (times);
        data[32] = (byte) ((led40ms / 40) >> 8);
        data[33] = (byte) (led40ms / 40);
        sendCmd(seq, (byte) 64, data);
        return seq;
    }

    private void saveStatus() {
        // Copies into a new object, so setStatusColor changes made during the blink leave the
        // saved values alone; this needs status to be non-null.
        preStatus = new RgbLightStatus(null);
        preStatus.setRed(status.getRed());
        preStatus.setGreen(status.getGreen());
        preStatus.setBlue(status.getBlue());
        preStatus.setBrightness(status.getBrightness());
    }

}
