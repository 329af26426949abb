package com.ixdelor.ismartandroid2.model;

/**
 * An environment linkage magic (EnvironmentLinkage table): between startTime and endTime, when the
 * value of scheme (temperature, humidity, ...) in room roomId meets logic ("between", ">", "<", ...)
 * with logicValue, scene sceneId runs. configId/userName identify the config on the server.
 * status 1 on, 2 off; run by the cloud (serverType 0) or the gateway whose MAC is server
 * (serverType 1).
 */
public class EnvironmentLinkage extends BaseModel {

    private static final long serialVersionUID = 5522690132004783315L;

    private int id;
    private String name;
    private int configId;
    private String userName; // account that made the config
    private String startTime; // "HH:mm"
    private String endTime; // "HH:mm"
    private String timeZone;
    private int status; // 1 on, 2 off
    private int roomId;
    private int sceneId;
    private int scheme; // measured value type
    private String logic; // comparison
    private String logicValue; // threshold(s)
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getScheme() {
        return scheme;
    }

    public void setScheme(int scheme) {
        this.scheme = scheme;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getLogicValue() {
        return logicValue;
    }

    public void setLogicValue(String logicValue) {
        this.logicValue = logicValue;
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
