/*
 * Holds a metering socket's five alarm settings, each a setting byte paired with a 4-byte value:
 * over-voltage, under-voltage, overload, underload and load loss. It also holds the source MAC and
 * the signal. explainOverLoadData in the group status fills it from a 29-byte payload, and
 * getModelJSONObj passes the whole object to ConvertUtils to build a JSON view.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

import java.io.Serializable;

/**
 * 计量插座的过载设置参数对象
 *
 */
public class PowerControlCaculatorOverloadStatus implements Serializable{

	private static final long serialVersionUID = -5642246028692755759L;
	/**
	 * explainOverLoadData does not set seq, so it stays 0 unless a caller assigns it.
	 */
	private int seq;//控制序号
    private String deviceMac;//设备MAC地址
    private int singal;//信号强度 
    /**
     * Stored as the raw signed byte, so a wire value of 0xFF reads back as -1.
     */
    private byte OverVolSet;      //过压报警状态
    /**
     * Each value field is decoded as an unsigned big-endian 32-bit number, so it ranges from 0 to
     * 4294967295 and is never negative.
     */
    private long OverVolVal;      // 过压时电压值(有效值,V)
    private byte UnderVolSet;    //欠压报警状态
    private long UnderVolVal;    //欠压时电压值(有效值,V)
    private byte OverLoadSet;   //过载报警状态
    private long OverLoadVal;    //过载时电流值(有效值,A)
    private byte UnderLoadSet;  //欠载报警状态
    private long UnderLoadVal;  //欠载时电流值(有效值,A)
    private byte LoadLoseSet;   //掉载报警状态
    private long LoadLoseVal;  //掉载时电流值(有效值,A)
    
    
    
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public String getDeviceMac() {
		return deviceMac;
	}
	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}
	public int getSingal() {
		return singal;
	}
	public void setSingal(int singal) {
		this.singal = singal;
	}
	public byte getOverVolSet() {
		return OverVolSet;
	}
	public void setOverVolSet(byte overVolSet) {
		OverVolSet = overVolSet;
	}
	public long getOverVolVal() {
		return OverVolVal;
	}
	public void setOverVolVal(long overVolVal) {
		OverVolVal = overVolVal;
	}
	public byte getUnderVolSet() {
		return UnderVolSet;
	}
	public void setUnderVolSet(byte underVolSet) {
		UnderVolSet = underVolSet;
	}
	public long getUnderVolVal() {
		return UnderVolVal;
	}
	public void setUnderVolVal(long underVolVal) {
		UnderVolVal = underVolVal;
	}
	public byte getOverLoadSet() {
		return OverLoadSet;
	}
	public void setOverLoadSet(byte overLoadSet) {
		OverLoadSet = overLoadSet;
	}
	public long getOverLoadVal() {
		return OverLoadVal;
	}
	public void setOverLoadVal(long overLoadVal) {
		OverLoadVal = overLoadVal;
	}
	public byte getUnderLoadSet() {
		return UnderLoadSet;
	}
	public void setUnderLoadSet(byte underLoadSet) {
		UnderLoadSet = underLoadSet;
	}
	public long getUnderLoadVal() {
		return UnderLoadVal;
	}
	public void setUnderLoadVal(long underLoadVal) {
		UnderLoadVal = underLoadVal;
	}
	public byte getLoadLoseSet() {
		return LoadLoseSet;
	}
	public void setLoadLoseSet(byte loadLoseSet) {
		LoadLoseSet = loadLoseSet;
	}
	public long getLoadLoseVal() {
		return LoadLoseVal;
	}
	public void setLoadLoseVal(long loadLoseVal) {
		LoadLoseVal = loadLoseVal;
	}
	/**
	 * Static accessor for the serialization id; it does not use any instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Every field of this object goes into the JSON, including seq, which the group parser leaves
	 * at 0.
	 */
	public JSONObject getModelJSONObj(){
        return ConvertUtils.getValueJSONObj(this);
    }
}
