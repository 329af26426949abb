/*
 * Drives a curtain motor: each command is sent as a command byte with a payload, under a sequence
 * number drawn from a high-order group (seqH, offSeqH, or a stop group allocated on first use).
 * Position, time-sync and timer commands have send-only forms and blocking Syn forms. The Syn
 * forms register a latch for the sequence, wait, and return the stored reply as a JSON string.
 * Replies arrive in callbackSuccess or callbackFail, which run setCMD to tag stop replies as
 * function 3, notify the listener and store the reply JSON by sequence. Successful replies first
 * get their five timer fields rebuilt as JSON byte arrays.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.CurtainStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class Curtain extends SmartDevice<CurtainStatus> {


    /**
     * Group for stop commands; it stays 0 until stop() first allocates it, and setCMD compares
     * each reply's seq >> 8 with it.
     */
    private int stopSeqH;

    public Curtain(String mac, String gwMAC) {
        super(66, 0, mac, gwMAC);
    }

    public Curtain(int type, int ver, String mac, String gwMAC) {
        super(type, ver, mac, gwMAC);
    }


    /**
     * Logs and sends cmd under the given sequence, and always returns true.
     */
    private boolean sendCurtainElecCMD(int seq, boolean clearnSamePackage, byte cmd, byte[] cmdData) {
        GLog.d("Curtain", "cmd " + cmd);
        sendCMD(false, cmd, seq, cmdData, null);
        return true;
    }


    public void setLocation(int location) {
        // 动态分配 一级seq
        int seq = netService.getSeq(seqH);
        setLocation(seq, location);
    }

    protected void setLocation(int seq, int location) {
        // Sends command byte 2 with a one-byte payload. The location is cast to byte, so only its
        // low 8 bits go out: 100 stays 100, while 300 becomes 44.
        sendCurtainElecCMD(seq, true, (byte) 2, new byte[] {(byte) location});
    }


    public String setLocationSyn(int location) {

        int seq = netService.getSeq(seqH);
        // The latch is registered for seq before the command is sent. If registration returns
        // null, nothing is sent and the caller gets {"result":false}.
        LatchSeqUion latchUion = addLatchSeqUion(seq);
        String responseStr = null;
        if (latchUion != null) {
            sendCurtainElecCMD(seq, true, (byte) 2, new byte[] {(byte) location});

            // requireWait blocks on the latch; the reply stored under seq is then read and the
            // latch removed before the reply is serialised.
            requireWait(latchUion);
            JSONObject response = getResponse(seq);
            deleteLatchSeqUion(latchUion);
            responseStr = response.toString();
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("result", false);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            responseStr = json.toString();
        }

        return responseStr;

    }

    public boolean synTime() {

        // The current wall-clock time in whole seconds, converted by ConvertUtils, is the payload
        // of command byte -5.
        byte[] timeStamp = ConvertUtils.UTCTimeToByteArr(System.currentTimeMillis() / 1000);
        int seq = netService.getSeq(seqH);
        return sendCurtainElecCMD(seq, true, (byte) -5, timeStamp);

    }

    /**
     * Blocking form of command -5 with a caller-built payload, using the same latch steps and
     * fallback as setLocationSyn.
     */
    public String sendCurtainTimeSynBySyn(byte[] cmdData) {

        int seq = netService.getSeq(seqH);
        LatchSeqUion latchUion = addLatchSeqUion(seq);
        String responseStr = null;

        if (latchUion != null) {
            sendCurtainElecCMD(seq, true, (byte) -5, cmdData);
            requireWait(latchUion);
            JSONObject response = getResponse(seq);
            deleteLatchSeqUion(latchUion);
            responseStr = response.toString();
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("result", false);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            responseStr = json.toString();
        }

        return responseStr;
    }
    
    /**
     * 设置定时
     * 
     * @param index
     *            定时序号，从1开始
     * @param location
     *            0~100
     * @param weekMask
     *            bit0~6，为0时单次执行
     * @param timeSec
     *            时间（秒）
     */
    public void setCurtainTimmer(byte index, byte location, byte weekMask, long timeSec) {
        int seq = netService.getSeq(seqH);
        setCurtainAlertTimmingMethod(seq, index, location, weekMask, timeSec);
    }

    public void setCurtainTimmer(byte[] data) {
        int seq = netService.getSeq(seqH);
        sendCurtainElecCMD(seq, true, (byte) 4, data);
    }

    private void setCurtainAlertTimmingMethod(int seq, byte index, byte location, byte weekMask, long timeSec) {
        // 第一个时间表数据头部会多出4个'\0'字节
        byte[] cmdData = new byte[4 + 8 * 5];

        // The 44-byte buffer holds 4 leading zero bytes and five 8-byte slots, and only the slot
        // for index is filled. For example, index 2 writes bytes 12 to 19 as index, location,
        // mode, week mask and four time bytes. index must be 1 to 5: 0 gives offset -4 and 6 gives
        // offset 44, and both are out of bounds.
        cmdData[4 + (index - 1) * 8] = index;
        cmdData[4 + (index - 1) * 8 + 1] = location;
        // Only bits 0 to 6 of weekMask count: if all are zero the mode byte is 1, otherwise 0xff.
        // A mask of 0x80 therefore gives mode 1 and a stored mask of 0.
        if ((weekMask & 0x7f) == 0) {
            cmdData[4 + (index - 1) * 8 + 2] = (byte) 1;// 单次
        } else {
            cmdData[4 + (index - 1) * 8 + 2] = (byte) 0xff;// 多次
        }
        cmdData[4 + (index - 1) * 8 + 3] = (byte) (weekMask & 0x7f);

        // 4bytes timeSec
        byte[] timeArr = ConvertUtils.UTCTimeToByteArr(timeSec);
        System.arraycopy(timeArr, 0, cmdData, 4 + (index - 1) * 8 + 4, 4);

        sendCurtainElecCMD(seq, true, (byte) 4, cmdData);
    }

    /**
     * 设置定时
     * 
     * @param index
     *            定时序号，从1开始
     * @param location
     *            0~100
     * @param weekMask
     *            bit0~6，为0时单次执行
     * @param timeSec
     *            时间（秒）
     */
    public String setCurtainAlertTimmingSyn(byte index, byte location, byte weekMask, long timeSec) {
        int seq = netService.getSeq(seqH);
        LatchSeqUion latchUion = addLatchSeqUion(seq);
        String responseStr = null;

        if (latchUion != null) {
            setCurtainAlertTimmingMethod(seq, index, location, weekMask, timeSec);
            requireWait(latchUion);
            JSONObject response = getResponse(seq);
            deleteLatchSeqUion(latchUion);
            responseStr = response.toString();
           
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("result", false);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            responseStr = json.toString();
        }

        return responseStr;
    }

    /**
     * Boxes each byte into a JSON array in order. A null array makes the length read throw, which
     * is caught, so the method returns null.
     */
    private JSONArray getTimerJSONArray(byte[] timerByte) {
        JSONArray TimerArray = null;
        try {
            TimerArray =new JSONArray();
            for (int i = 0; i < timerByte.length; i++) {
                TimerArray.add(timerByte[i]);
             
            }

        } catch (Exception e) {
            GLog.v("Curtain", e.toString());
            TimerArray = null;
        }
        return TimerArray;
    }

    @Override
    public void callbackSuccess(CurtainStatus obj) {

        setCMD(obj);
        if (callbackInterface != null)
            callbackInterface.onSuccess(obj);

        JSONObject result = obj.getModelJSONObj();
        try {
            // Each of the five timer keys is replaced by the bytes of timer slots 0 to 4 as a JSON
            // array. The edited model JSON is then stored as a successful reply under the status
            // seq.
            result.remove("timerOne");
            result.put("timerOne", getTimerJSONArray(obj.getTimer(0)));

            result.remove("timerTwo");
            result.put("timerTwo", getTimerJSONArray(obj.getTimer(1)));

            result.remove("timerThree");
            result.put("timerThree", getTimerJSONArray(obj.getTimer(2)));

            result.remove("timerFour");
            result.put("timerFour", getTimerJSONArray(obj.getTimer(3)));

            result.remove("timerFive");
            result.put("timerFive", getTimerJSONArray(obj.getTimer(4)));
        } catch (JSONException e) {

            e.printStackTrace();
        }
        if (obj != null)
            addResponse(obj.getSeq(), result, true);
    }

    @Override
    public void callbackFail(CurtainStatus obj) {

        setCMD(obj);

        if (callbackInterface != null)
            callbackInterface.onFail(obj);

        if (obj != null) {

            addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
        }
    }

    @Override
    public int executeCMD(int func, String cmdData) {

        int seq;

        // Function 3 runs as stop(); every other function goes to the superclass, and the returned
        // seq identifies the reply.
        if (func == 3) {
            seq = this.stop();
        } else {

            seq = super.executeCMD(func, cmdData);
        }
        return seq;
    }

    @Override
    protected void setCMD(Status ret) {

        super.setCMD(ret);

        // Replies belong to the stop group when the sequence bits above the low 8 match stopSeqH,
        // and they are then tagged as function 3.
        int seqh = (ret.getSeq() >> 8);

        if (seqh == stopSeqH) {
            ret.setFunc(3);
        }

    }

    @Override
    public int turnOn(int index) {
        // 动态分配 一级seq
        int seq = netService.getSeq(seqH);

        // The index is sent directly as the location byte, under the seqH group.
        setLocation(seq, index);

        return seq;
    }

    @Override
    public int turnOff(int index) {
        // 动态分配 一级seq
        int seq = netService.getSeq(offSeqH);

        // Uses the offSeqH group and always sends location 100, whatever the index.
        setLocation(seq, 100);

        return seq;
    }
    public int stop() {
        if (stopSeqH == 0) {
            stopSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(stopSeqH);
        sendCMD(false, (byte) 3, seq, null, null);
        return seq;
    }

}
