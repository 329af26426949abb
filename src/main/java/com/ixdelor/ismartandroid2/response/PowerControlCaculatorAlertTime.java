/*
 * Holds one timer slot of a device together with the reply sequence number, device address and
 * signal value. It does no parsing itself: callers fill it through the setters, and its slot
 * fields match those that GatewayResponse reads for each timer.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

public class PowerControlCaculatorAlertTime {
	private int seq;
	private String deviceMac;
	private int singal;
	private byte number;
	private byte setStatus;
	private byte RepeatFlag;
	private byte Week;
	private long UTCSec;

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

	public byte getNumber() {
		return number;
	}

	public void setNumber(byte number) {
		this.number = number;
	}

	public byte getSetStatus() {
		return setStatus;
	}

	public void setSetStatus(byte setStatus) {
		this.setStatus = setStatus;
	}

	public byte getRepeatFlag() {
		return RepeatFlag;
	}

	public void setRepeatFlag(byte repeatFlag) {
		RepeatFlag = repeatFlag;
	}

	public byte getWeek() {
		return Week;
	}

	public void setWeek(byte week) {
		Week = week;
	}

	public long getUTCSec() {
		return UTCSec;
	}

	public void setUTCSec(long uTCSec) {
		UTCSec = uTCSec;
	}

	/**
	 * Builds the JSON through ConvertUtils.getValueJSONObj from this object.
	 */
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}
}
