/*
 * Decodes an environment sensor reply into a smoke alert value, temperature, humidity, PM1_0,
 * PM2_5, AQI, illumination, lumen and a date and time. The constructor treats func 0 as failure
 * with status 0. Otherwise it records the packet signal, sets status 3 and parses the 21-byte
 * payload with explainData; the getters then return the results.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.GLog;

public class EnvironmentStatus extends Status {

    private int smokeAlert;//	烟雾报警值
    private int temperature;//温度值
    private int humidity;//湿度值
    private int PM1_0;
    private int PM2_5;
    private int AQI;
    private int illumination;//光照值
    private int lumen;
    private int year;//年
    private int month;//月
    private int day;//日
    private int hour;//时
    private int minus;//分
    private int seconds;//秒

    public EnvironmentStatus(Packet pk) {
        super(pk);
        try {
            // 判断Func为0时，使用回调失败函数，否则使用回调成功函数
            if (pk.getFunc() == 0) {
                GLog.d("CallbackManager", "enviromentCallBack回调失败函数 seq:"+ seq);
                this.status = 0;
            } else {
                GLog.d("CallbackManager", "enviromentCallBack回调成功函数 seq:"+ seq);
                // 记录当前设备的信号强度
                setSignal(pk.getSignal());
                // status is set to 3 before parsing, so a payload of the wrong length still
                // reports status 3 with every value left at 0.
                this.status = 3;
                explainData(pk.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 打印解析数据异常的函数
            GLog.d("CallbackManager", "enviromentCallBack 数据解析错误....回调失败函数 seq:"+ seq);
        }
    }

    @Override
    public int getSeq() {
        return seq;
    }

    @Override
    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getSmokeAlert() {
        return smokeAlert;
    }

    public void setSmokeAlert(int smokeAlert) {
        this.smokeAlert = smokeAlert;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getPM1_0() {
        return PM1_0;
    }

    public void setPM1_0(int PM1_0) {
        this.PM1_0 = PM1_0;
    }

    public int getPM2_5() {
        return PM2_5;
    }

    public void setPM2_5(int PM2_5) {
        this.PM2_5 = PM2_5;
    }

    public int getAQI() {
        return AQI;
    }

    public void setAQI(int AQI) {
        this.AQI = AQI;
    }

    public int getIllumination() {
        return illumination;
    }

    public void setIllumination(int illumination) {
        this.illumination = illumination;
    }

    public int getLumen() {
        return lumen;
    }

    public void setLumen(int lumen) {
        this.lumen = lumen;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinus() {
        return minus;
    }

    public void setMinus(int minus) {
        this.minus = minus;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    /**
     * Expects exactly 21 bytes: 1 smoke byte, seven 2-byte values and six date and time bytes (1 +
     * 14 + 6). Null or any other length returns without changing a field.
     */
    private void explainData(byte[] data) {
        if (null == data || data.length != 21) {
            return;
        }
        int k = 0;
        // The smoke value and the date and time bytes are stored as signed bytes, so raw values
        // from 0x80 up become negative.
        setSmokeAlert(data[k++]);
        // Two-byte values are big-endian and unsigned: the high byte shifted left by 8 plus the
        // low byte, e.g. 0x01, 0x2C gives 256 + 44 = 300, within a range of 0 to 65535.
        int val = dataTodecimal(data[k++]);
        val = val << 8;
        val = val + dataTodecimal(data[k++]);
        setTemperature(val);

        val = dataTodecimal(data[k++]) << 8;
        val += dataTodecimal(data[k++]);
        setHumidity(val);

        val = dataTodecimal(data[k++]) << 8;
        val += dataTodecimal(data[k++]);
        setPM1_0(val);

        val = dataTodecimal(data[k++]) << 8;
        val += dataTodecimal(data[k++]);
        setPM2_5(val);

        val = dataTodecimal(data[k++]) << 8;
        val += dataTodecimal(data[k++]);
        setAQI(val);

        val = dataTodecimal(data[k++]) << 8;
        val += dataTodecimal(data[k++]);
        setIllumination(val);

        val = dataTodecimal(data[k++]) << 8;
        val += dataTodecimal(data[k++]);
        setLumen(val);

        // k is 15 here, after the smoke byte and seven pairs, so the six date and time bytes sit
        // at indexes 15 to 20.
        setYear(data[k++]);
        setMonth(data[k++]);
        setDay(data[k++]);
        setHour(data[k++]);
        setMinus(data[k++]);
        setSeconds(data[k++]);
    }

    /**
     * Returns the byte's unsigned value from 0 to 255 by formatting it as hex and parsing it back,
     * e.g. (byte) 0xFF gives "ff" and then 255; the result equals temp & 0xff.
     */
    public static int dataTodecimal(byte temp) {
        // temp&0xff得到temp的无符号整数值
        String ss = Integer.toHexString(temp & 0xff);
        return Integer.valueOf(ss + "", 16);
    }

}
