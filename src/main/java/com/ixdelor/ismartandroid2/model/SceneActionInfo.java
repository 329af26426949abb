package com.ixdelor.ismartandroid2.model;

/**
 * One row of the sceneAction table: an action (actionId, actionName, cmd, data) of scene sceneId
 * on the device devId, with the device's type, version and MAC kept beside it.
 */
public class SceneActionInfo extends BaseModel {

    private static final long serialVersionUID = 2930866129418003261L;

    protected int id;
    protected int sceneId;
    protected int actionId;
    protected String actionName;
    protected int cmd;
    protected int devId;
    protected String devMac;
    protected int devType;
    protected int devVer;
    protected String data; // action parameter, kept as text
    protected int orders;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Takes the row id as insertItem returns it.
     */
    public void setId(long id) {
        this.id = (int) id;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDevVer() {
        return devVer;
    }

    public void setDevVer(int devVer) {
        this.devVer = devVer;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
