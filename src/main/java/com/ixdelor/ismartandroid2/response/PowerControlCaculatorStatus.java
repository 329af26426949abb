/*
 * Holds a metering socket's live readings: device state, alarm flags, clock-sync flag, voltage,
 * current, power and energy. The constructor only runs the base Status constructor.
 * explainPowerControlStatus in the group status fills the fields from a 29-byte payload. The
 * device state has no field of its own and is read and written through the inherited status.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

//计量控制插座状态
public class PowerControlCaculatorStatus extends Status {
	/**
	 * Holds the whole alarm byte, while bit 1 of that same byte is also split out into synTime.
	 */
	private int deviceAlertStatus; // 参数设置标志
	private boolean synTime ; // 是否有时钟同步        true-有,false-没同步
	/**
	 * The alarm flags arrive as bytes widened to int with sign extension, so 0xFF is stored as -1.
	 */
	private int overVolAlarm; // 过压报警状态
	private int UnderVolAlarm;//欠压报警状态
	private int OverLoadAlarm;//过载报警状态
	private int UnderLoadAlarm;//欠载报警状态
	private int LoadLoseAlarm;//掉载报警状态
	/**
	 * These readings are unsigned 4-byte big-endian numbers, from 0 to 4294967295.
	 */
	private long VolVal; // 当前电压值
	private long CurVal; //当前电流
	private long PowerVal; //当前功率
	private long EnergyVal;//当前电能
	private long TotalEnergy;//总电能值
	public PowerControlCaculatorStatus(Packet pkt) {
		super(pkt);
	}
	
	public boolean hasSynTime() {
		return synTime;
	}

	public void setSynTime(boolean synTime) {
		this.synTime = synTime;
	}

	/**
	 * Reads the inherited status, which the group parser sets from byte 0 and the failed-reply
	 * path sets to 0.
	 */
	public int getDeviceStatu() {
		return this.status;
	}

	public void setDeviceStatu(int deviceStatu) {
		this.status = deviceStatu;
	}
	public int getDeviceAlertStatus() {
		return deviceAlertStatus;
	}
	public void setDeviceAlertStatus(int deviceAlertStatus) {
		this.deviceAlertStatus = deviceAlertStatus;
	}
	
	@Override
	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getOverVolAlarm() {
		return overVolAlarm;
	}
	public void setOverVolAlarm(int overVolAlarm) {
		this.overVolAlarm = overVolAlarm;
	}
	public int getUnderVolAlarm() {
		return UnderVolAlarm;
	}
	public void setUnderVolAlarm(int underVolAlarm) {
		UnderVolAlarm = underVolAlarm;
	}
	public int getOverLoadAlarm() {
		return OverLoadAlarm;
	}
	public void setOverLoadAlarm(int overLoadAlarm) {
		OverLoadAlarm = overLoadAlarm;
	}
	public int getUnderLoadAlarm() {
		return UnderLoadAlarm;
	}
	public void setUnderLoadAlarm(int underLoadAlarm) {
		UnderLoadAlarm = underLoadAlarm;
	}
	public int getLoadLoseAlarm() {
		return LoadLoseAlarm;
	}
	public void setLoadLoseAlarm(int loadLoseAlarm) {
		LoadLoseAlarm = loadLoseAlarm;
	}
	public long getVolVal() {
		return VolVal;
	}
	public void setVolVal(long volVal) {
		VolVal = volVal;
	}
	public long getCurVal() {
		return CurVal;
	}
	public void setCurVal(long curVal) {
		CurVal = curVal;
	}
	public long getPowerVal() {
		return PowerVal;
	}
	public void setPowerVal(long powerVal) {
		PowerVal = powerVal;
	}
	public long getEnergyVal() {
		return EnergyVal;
	}
	public void setEnergyVal(long energyVal) {
		EnergyVal = energyVal;
	}
	public long getTotalEnergy() {
		return TotalEnergy;
	}
	public void setTotalEnergy(long totalEnergy) {
		TotalEnergy = totalEnergy;
	}
	
	@Override
	public JSONObject getModelJSONObj(){
		return  ConvertUtils.getValueJSONObj(this);
	}
	
	
}
