/*
 * Parses a curtain reply packet into its current position, sync flag, target position and five
 * 8-byte timer slots. The constructor checks the packet's func code: 0 marks failure with status
 * 0. Any other code stores the raw payload, decodes it through explainData and sets status 3. The
 * getters expose the decoded fields, and getModelJSONObj converts the object with ConvertUtils.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class CurtainStatus extends Status {
    private byte[] data;
    /**
     * Filled only by explainData; each stays null when func is 0 or parsing throws.
     */
    private byte[] timerOne, timerTwo, timerThree, timerFour, timerFive;
    private byte location, syncFlag, destLocation, destLocation2;
    private int seq;

    public void setLocation(byte location) {
        this.location = location;
    }

    public void setSyncFlag(byte syncFlag) {
        this.syncFlag = syncFlag;
    }

    public byte getDestLocation() {
        return destLocation;
    }

    public void setDestLocation(byte destLocation) {
        this.destLocation = destLocation;
    }

    public byte getDestLocation2() {
        return destLocation2;
    }

    public void setDestLocation2(byte destLocation2) {
        this.destLocation2 = destLocation2;
    }

    public byte getLocation() {
        return location;
    }

    public byte getSyncFlag() {
        return syncFlag;
    }

    /**
     * Indexes 0 to 4 pick a timer slot; any other index returns null, as do slots that were never
     * parsed.
     */
    public byte[] getTimer(int timer) {
        byte[] retData = null;
        switch (timer) {
            case 0:
                retData = timerOne;
                break;
            case 1:
                retData = timerTwo;
                break;
            case 2:
                retData = timerThree;
                break;
            case 3:
                retData = timerFour;
                break;
            case 4:
                retData = timerFive;
                break;
        }
        return retData;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }


    public CurtainStatus(Packet pk) {
        super(pk);
        try {
            // 判断Func为0时，使用回调失败函数，否则使用回调成功函数
            if (pk.getFunc() == 0x00) {
                GLog.d("CallbackManager", "curtainCallBack 回调失败函数 seq:"+ seq);
                this.status = 0;
            } else {
                GLog.d("CallbackManager", "curtainCallBack 回调成功函数 seq:"+ seq);
                // data is stored before decoding, so it keeps the raw payload even if explainData
                // throws.
                data = pk.getData();
                explainData(pk.getData());
                // Reached only when decoding finished; a thrown exception skips this line and
                // leaves status as the superclass constructor set it.
                this.status = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 打印解析数据异常的函数
            GLog.d("CallbackManager", "curtainCallBack 解析数据出错 seq:"+ seq);
        }
    }

    /**
     * Payload layout: byte 0 is position, 1 the sync flag and 2 the target position; byte 3 is not
     * read. Five 8-byte timers follow at offsets 4, 12, 20, 28 and 36, so at least 44 bytes are
     * needed or arraycopy throws into the constructor's catch.
     */
    private void explainData(byte[] arr) {
        setLocation(arr[0]);            //设置当前位置
        setSyncFlag(arr[1]);            //设置同步标记
        setDestLocation(arr[2]);        //设置目标位置

        byte[] one = new byte[8], two = new byte[8], three = new byte[8], four = new byte[8], five = new byte[8];
        System.arraycopy(arr, 4, one, 0, 8);        //定时设置1
        System.arraycopy(arr, 12, two, 0, 8);        //定时设置2
        System.arraycopy(arr, 20, three, 0, 8);        //定时设置3
        System.arraycopy(arr, 28, four, 0, 8);        //定时设置4
        System.arraycopy(arr, 36, five, 0, 8);        //定时设置5
        timerOne = one;
        timerTwo = two;
        timerThree = three;
        timerFour = four;
        timerFive = five;
    }
}
