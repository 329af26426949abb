package com.ixdelor.ismartandroid2.model;

/**
 * A motion-sensor linkage magic (PIRLinkage table): between startTime and endTime, the sensor PIRId
 * runs scene haveBodySceneId when someone is seen and noBodySceneId (column nobodySceneId) after
 * toNoBodyTimeInterval with nobody. configId/userName identify the config on the server. status 1
 * on, 2 off; run by the cloud (serverType 0) or the gateway whose MAC is server (serverType 1).
 */
public class PirLinkageHelper extends BaseModel {

    private static final long serialVersionUID = -8094511361375806650L;

    private int id;
    private String name;
    private int configId;
    private String userName; // account that made the config
    private int PIRId; // the motion sensor device
    private String startTime; // "HH:mm"
    private String endTime; // "HH:mm"
    private String timeZone;
    private int haveBodySceneId;
    private int noBodySceneId; // column nobodySceneId
    private int toNoBodyTimeInterval; // column toNobodyTimeInterval
    private int status; // 1 on, 2 off
    private String server; // gateway MAC that runs it (serverType 1), else the cloud
    private int serverType; // 0 cloud, 1 gateway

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getConfigId() {
        return configId;
    }

    public void setConfigId(int configId) {
        this.configId = configId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getPIRId() {
        return PIRId;
    }

    public void setPIRId(int PIRId) {
        this.PIRId = PIRId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getHaveBodySceneId() {
        return haveBodySceneId;
    }

    public void setHaveBodySceneId(int haveBodySceneId) {
        this.haveBodySceneId = haveBodySceneId;
    }

    public int getNoBodySceneId() {
        return noBodySceneId;
    }

    public void setNoBodySceneId(int noBodySceneId) {
        this.noBodySceneId = noBodySceneId;
    }

    public int getToNoBodyTimeInterval() {
        return toNoBodyTimeInterval;
    }

    public void setToNoBodyTimeInterval(int toNoBodyTimeInterval) {
        this.toNoBodyTimeInterval = toNoBodyTimeInterval;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }
}
