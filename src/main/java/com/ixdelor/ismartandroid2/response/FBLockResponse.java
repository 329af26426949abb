package com.ixdelor.ismartandroid2.response;

import java.io.Serializable;

/**
 * The lock's answer frame inside a FeiBi smart-lock reply (func -90), field by field as
 * FeiBiSmartLockResponse reads it: start sign, payload length, the lock's answer to the gateway
 * command, the 4-byte credential id, the lock response and its status, XOR check and end sign.
 */
public class FBLockResponse implements Serializable {
    private static final long serialVersionUID = 3050416722143817723L;

    private byte startSign;
    private byte effeLenth;
    private byte responseCmd;
    private long creID;
    private byte lockResponse;
    private byte respStatus;
    private byte xorCheck;
    private byte endSign;

    public byte getStartSign() {
        return startSign;
    }

    public void setStartSign(byte startSign) {
        this.startSign = startSign;
    }

    public byte getEffeLenth() {
        return effeLenth;
    }

    public void setEffeLenth(byte effeLenth) {
        this.effeLenth = effeLenth;
    }

    public byte getResponseCmd() {
        return responseCmd;
    }

    public void setResponseCmd(byte responseCmd) {
        this.responseCmd = responseCmd;
    }

    public long getCreID() {
        return creID;
    }

    public void setCreID(long creID) {
        this.creID = creID;
    }

    public byte getLockResponse() {
        return lockResponse;
    }

    public void setLockResponse(byte lockResponse) {
        this.lockResponse = lockResponse;
    }

    public byte getRespStatus() {
        return respStatus;
    }

    public void setRespStatus(byte respStatus) {
        this.respStatus = respStatus;
    }

    public byte getXorCheck() {
        return xorCheck;
    }

    public void setXorCheck(byte xorCheck) {
        this.xorCheck = xorCheck;
    }

    public byte getEndSign() {
        return endSign;
    }

    public void setEndSign(byte endSign) {
        this.endSign = endSign;
    }
}
