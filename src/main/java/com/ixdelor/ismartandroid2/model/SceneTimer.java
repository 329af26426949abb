package com.ixdelor.ismartandroid2.model;

/**
 * A scene timer magic (sceneTimer table): runs scene sceneId at time ("HH:mm") in timeZone on the
 * week days in repeat (a byte of week-day bits, the config's "weekDay" value, shown by
 * TimeUtil.getWeeklyInfo; 0 means no repeat). status 1 on, 2 off; it runs
 * on the cloud (serverType 0) or on the gateway whose MAC is server (serverType 1).
 */
public class SceneTimer extends BaseModel {

    private static final long serialVersionUID = -5710962001290431985L;

    private int id;
    private String name;
    private int sceneId;
    private String time; // "HH:mm"
    private String timeZone = ""; // the column is NOT NULL; a timer the server sends without a zone has none
    private int repeat; // week-day bits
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

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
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
