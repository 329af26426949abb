/*
 * Holds one step of a scene: which device to address, the command code and payload, routing
 * through a gateway or IR box, and the step's current send state. SceneRunner reads these fields
 * to build and drive a device. It writes sendState as the step progresses and hands the object, or
 * a clone of it, to its listener.
 */
package com.ixdelor.sdk.scene;

import com.ixdelor.ismartandroid2.model.IRKey;

public class ActionData implements Cloneable {

	/**
	 * These are the send states stored in sendState. SceneRunner sets SENDING before dispatch,
	 * SUCCESS or FAILED from device callbacks, and NO_KEY, NO_IRBOX or STOP when it ends a step
	 * without sending.
	 */
	public static final int STATUS_INIT = 0;
	public static final int STATUS_SENDING = 1;
	public static final int STATUS_SUCCESS = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_NO_KEY = 4;// 没有选定按键
	public static final int STATUS_NO_IRBOX = 5;// 红外宝没有选定
	public static final int STATUS_STOP = 6;// 停止发送
	private int actionId;

	private int sceneId;
	/**
	 * SceneRunner picks the device path from this value, in some branches by its low 8 bits only.
	 */
	private int deviceType;
	private int deviceVer;
	private int userId;
	private String deviceMac;
	private int func;// 命令注释码
	private String data;// 数据
	private int sendState = STATUS_INIT;// 0执行前,1已经发送,发送中,2发送成功,3发送失败,
	private boolean isRemote = false; // 是否远程主题一组合执行場景
	private String gatewayMac; // 网关mac
	private String irboxMac;
	private String pwd;
	private IRKey irKey;

	/**
	 * Note the parameter order: sceneId comes before actionId. irboxMac, pwd, userId and irKey are
	 * not set here and stay null or 0 until their setters run.
	 */
	public ActionData(int sceneId, int actionId, int deviceType, int deviceVer,
	        String deviceMac, int func, String data, boolean isRemote,
	        String gateWay) {
	    super();
		this.deviceType = deviceType;
		this.deviceVer = deviceVer;
		this.deviceMac = deviceMac;
		this.func = func;
		this.sendState = STATUS_INIT;
		this.data = data;
		this.isRemote = isRemote;
		this.gatewayMac = gateWay;
		this.actionId = actionId;
		this.sceneId = sceneId;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int type) {
		this.deviceType = type;
	}

	public int getDeviceVer() {
	    return deviceVer;
	}
	
	public void setDeviceVer(int deviceVer) {
	    this.deviceVer = deviceVer;
	}
	
	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String address1) {
		this.deviceMac = address1;
	}

	public int getFunc() {
		return func;
	}

	public void setFunc(int address2) {
		this.func = address2;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public boolean isRemote() {
		return isRemote;
	}

	public void setRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}
	
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getGatewayMac() {
		return gatewayMac;
	}

	public void setGatewayMac(String gatewayMac) {
		this.gatewayMac = gatewayMac;
	}

	public String getIrboxMac() {
		return irboxMac;
	}

	public void setIrboxMac(String irboxMac) {
		this.irboxMac = irboxMac;
	}

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public IRKey getIrKey() {
		return irKey;
	}

	public void setIrKey(IRKey irKey) {
		this.irKey = irKey;
	}

	public int getSceneId() {
		return sceneId;
	}

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Object.clone gives a shallow copy, so a clone shares the same IRKey object with the
     * original. Since the class implements Cloneable, the declared exception is not thrown here.
     */
    @Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
