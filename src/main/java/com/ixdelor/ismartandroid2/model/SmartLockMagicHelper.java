package com.ixdelor.ismartandroid2.model;

/**
 * A smart-lock linkage magic (smartLockMagicHelper table): when lock smartLockId (column
 * SMARTLOCKId) is opened by one of userIds between startTime and endTime, the lock scenes in
 * SmartLockMagicHelperItem run. type is the linkage type, serviceId the config id on the server,
 * userName the account that made it. status 1 on, 2 off; run by the cloud (serverType 0) or the
 * gateway whose MAC is server (serverType 1).
 */
public class SmartLockMagicHelper extends BaseModel {

    private static final long serialVersionUID = -265001748921336093L;

    private int id;
    private int serviceId; // config id on the server
    private int type; // linkage type
    private String userName; // account that made the config
    private String name;
    private int smartLockId; // column SMARTLOCKId
    private String startTime; // "HH:mm"
    private String endTime; // "HH:mm"
    private String timeZone;
    private String userIds; // lock user ids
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

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSmartLockId() {
        return smartLockId;
    }

    public void setSmartLockId(int smartLockId) {
        this.smartLockId = smartLockId;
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

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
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
