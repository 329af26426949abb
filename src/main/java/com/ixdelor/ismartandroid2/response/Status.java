/*
 * Base class for device reply objects. The constructor copies func, data, signal, sequence, source
 * address, device type and version from a packet, then sets status from func; subclasses adjust
 * status after super returns. A null packet leaves every field at its default, so status stays 0,
 * which is STATUS_ERROR. checkDataValidity is the trailing-checksum test that subclasses run on
 * reply data.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.Serializable;

public class Status implements Serializable
{
    private static final long serialVersionUID = -7821076496023379223L;

    /**
     * Also the default value of the status field, so an object built without a packet reads as an
     * error.
     */
    public static final int STATUS_ERROR = 0;

    public static final int STATUS_OPEN = 1;

    public static final int STATUS_CLOSE = 2;

    public static final int STATUS_NORMAL = 3;

    public static final int STATUS_PASSWORD_WRONG = 4;

    public static final int STATUS_FORBIDDEN = 5;

    public static final int STATUS_FAIL = 6;

    protected int status;

    protected int func;

    protected byte[] data;

    protected int signal;

    protected int seq;

    protected String mac;

    protected int deviceType;

    protected int deviceVer;

    public Status(Packet pkt)
    {
        if (pkt != null)
        {
            this.func = pkt.getFunc();
            this.data = pkt.getData();
            this.signal = pkt.getSignal();
            this.seq = pkt.getSeq();
            this.mac = ConvertUtils.boxAddrByteArrayToString(pkt.getSrcMac());
            this.deviceType = pkt.getDeviceType();
            this.deviceVer = pkt.getDeviceVersion();
            // Func 0 marks a failed reply; any other func starts out as STATUS_NORMAL.
            if (pkt.getFunc() == 0x00)
            {
                this.status = STATUS_ERROR;
            }
            else
            {
                this.status = STATUS_NORMAL;
            }
        }
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getSignal()
    {
        return signal;
    }

    public void setSignal(int signal)
    {
        this.signal = signal;
    }

    public int getSeq()
    {
        return seq;
    }

    public String getMac()
    {
        return mac;
    }

    public int getFunc()
    {
        return func;
    }

    public byte[] getData()
    {
        return data;
    }

    /**
     * Ignores index and only checks for STATUS_OPEN; subclasses that track separate channels
     * override it.
     */
    public boolean isOn(int index)
    {
        return status == STATUS_OPEN;
    }

    public JSONObject getModelJSONObj()
    {
        return ConvertUtils.getValueJSONObj(this);
    }

    public void setSeq(int seq)
    {
        this.seq = seq;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    public void setFunc(int func)
    {
        this.func = func;
    }

    public int getDeviceType()
    {
        return deviceType;
    }

    public int getDeviceVer()
    {
        return deviceVer;
    }

    /**
     * Adds every byte but the last in a byte that wraps at 8 bits, then compares that sum with the
     * last byte. {0x01,0x02,0x03,0x06} passes, and {0x80,0x80,0x00} also passes because 0x80 +
     * 0x80 wraps to 0. A one-byte array passes only if that byte is 0.
     */
    public boolean checkDataValidity(byte[] data)
    {
        if (data == null || data.length <= 0)
        {
            return false;
        }
        byte tmpSum = 0;
        byte checkSum = data[data.length - 1];
        for (int i = 0; i < data.length - 1; i++)
        {
            tmpSum += data[i];
        }
        GLog.i("Status", "----tmpSum=" + tmpSum + "----checkSum=" + checkSum);
        if (tmpSum == checkSum)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
