/*
 * Decodes a smart lock reply passed on by the gateway. The constructor treats func 0 as failure
 * with status 0. Otherwise it keeps the raw payload, creates an FBLockResponse and lets
 * explainData fill either the short acknowledgement fields or the lock frame, then sets status 3.
 * cmdSeq records which branch ran: 0 for the acknowledgement and 1 for the lock frame.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.GLog;

public class FeiBiSmartLockResponse extends Status {
    private static final long serialVersionUID = -9124464426064096527L;
    private byte cmd;
    private FBLockResponse fbLockResponse;
    private int cmdSeq;
    private int replay;
    public int getCmdSeq() {
        return cmdSeq;
    }

    public FBLockResponse getFbLockResponse() {
        return fbLockResponse;
    }

    public void setFbLockResponse(FBLockResponse fbLockResponse) {
        this.fbLockResponse = fbLockResponse;
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public int getReplay() {
        return replay;
    }

    public void setReplay(int replay) {
        this.replay=replay;
    }

    public int getGwStatus() {
        return gwStatus;
    }

    public void setGwStatus(int gwStatus) {
        this.gwStatus = gwStatus;
    }

    private int gwStatus;
    public FeiBiSmartLockResponse(Packet pk) {
        super(pk);
        try {
            // 判断Func为0时，使用回调失败函数，否则使用回调成功函数
            if (pk.getFunc() == 0x00) {
                GLog.d("CallbackManager", "FeiBiGatewayResponse 回调失败函数 seq:"+ seq);
                this.status = 0;
            } else {
                GLog.d("CallbackManager", "FeiBiGatewayResponse 回调成功函数 seq:"+ seq);
                data = pk.getData();
                // Only the -90 branch stores this object, so for other func codes
                // getFbLockResponse stays null.
                FBLockResponse lockRe=new FBLockResponse();
                explainData(pk,lockRe);
                // Runs after explainData, so it replaces the 1 or 2 that the -2 branch assigns;
                // when parsing throws, this line is skipped.
                this.status = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 打印解析数据异常的函数
            GLog.d("CallbackManager", "FeiBiGatewayResponse 解析数据出错 seq:"+ seq);
        }
    }

    private static final String TAG="FeiBiSmartLockResponse";

    private void explainData(Packet pkt, FBLockResponse lockRe) {
        byte[] arr = pkt.getData();
        GLog.i(TAG, "func:"+pkt.getFunc()+"------arr[9]:"+arr.length);
        switch (pkt.getFunc()) {
            case -2:
                switch (arr[0]) {
                    case 0x00:
                        this.status = 2;
                        break;
                    case 0x01:
                        this.status = 1;
                        break;
                }
                cmd = arr[1];
                replay = arr[2] & 0x000000ff;
                cmdSeq=0;
                break;
            // func -90 carries an 11-byte lock frame: start byte, length, command reply, a 4-byte
            // ID at bytes 3 to 6, lock response, status, XOR byte and end byte.
            case -90:
                lockRe.setStartSign(arr[0]);//起始标志
                lockRe.setEffeLenth(arr[1]);//有效数据长度
                lockRe.setResponseCmd(arr[2]);//LOCK对网关命令的应答
                byte[] byteArr = new byte[4];
                System.arraycopy(arr, 3, byteArr, 0, byteArr.length);
                lockRe.setCreID(byteToLong(byteArr));
                lockRe.setLockResponse(arr[7]);
                lockRe.setRespStatus(arr[8]);
                lockRe.setXorCheck(arr[9]);
                lockRe.setEndSign(arr[10]);
                setFbLockResponse(lockRe);
                cmdSeq=1;
                break;
        }
    }

    /**
     * Reads the bytes as one unsigned big-endian number by adding 256 to each negative byte, e.g.
     * {0x00, 0x00, 0x01, 0x02} gives 258. Four bytes reach at most 4294967295, which fits in a
     * long.
     */
    private static long byteToLong(byte[] arr) {
        long retVal = 0;
        for (int i = 0; i < arr.length; i++) {
            int temp;
            if (arr[i] < 0) {
                temp = arr[i] + 256;
            } else {
                temp = arr[i];
            }
            retVal = retVal * 256 + temp;
        }
        return retVal;
    }

}
