package com.ixdelor.ismartandroid2.model;

/**
 * A night-helper magic (nightHelper table): when the motion sensor PIRId sees someone between
 * startTime and endTime, the devices in NightHelperItem are switched on. status 1 on, 2 off; run
 * by the cloud (serverType 0) or the gateway whose MAC is server (serverType 1).
 */
public class NightHelper extends BaseModel {

    private static final long serialVersionUID = 1134560812249719645L;

    private int id;
    private String name; // string resource name, e.g. "magic_night_assis"
    private int PIRId; // the motion sensor device
    private String startTime; // "HH:mm"
    private String endTime; // "HH:mm"
    private String timeZone;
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
