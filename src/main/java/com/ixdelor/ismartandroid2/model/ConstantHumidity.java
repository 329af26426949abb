package com.ixdelor.ismartandroid2.model;

/**
 * A constant-humidity magic (constantHumidity table): keeps room roomId at humidity (%) between
 * startTime and endTime in timeZone, with the devices in ConstantHumidityDevice. status 1 on,
 * 2 off; run by the cloud (serverType 0) or the gateway whose MAC is server (serverType 1).
 */
public class ConstantHumidity extends BaseModel {

    private static final long serialVersionUID = -3050713839916488291L;

    private int id;
    private String name;
    private int humidity; // %
    private String startTime; // "HH:mm"
    private String endTime; // "HH:mm"
    private String timeZone;
    private int roomId;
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

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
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

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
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
