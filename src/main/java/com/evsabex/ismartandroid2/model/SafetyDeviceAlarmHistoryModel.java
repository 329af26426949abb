/*
 * A plain holder with no logic of its own: each setter stores its value as given and each getter
 * returns it unchanged, so any rule on these fields is kept by the code that fills and reads them.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * One security alarm record: device devMac/devName/devType, room, time, alarm type, account
 * userName, and read ("0" unread, "1" read).
 */
public class SafetyDeviceAlarmHistoryModel extends BaseModel {

    /**
     * Java serialization checks this number against stored or passed instances, so changing it
     * makes copies serialized earlier fail to load.
     */
    private static final long serialVersionUID = -1846072296614508905L;

    private int id;
    private String devMac;
    private String devName;
    private String devType; // type name
    private String room;
    private String time;
    private int type; // alarm type
    private String userName;
    private String read; // "0" unread, "1" read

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
        // The cast keeps only the low 32 bits, so a row id of 2147483648 would come back as
        // -2147483648.
        this.id = (int) id;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    /**
     * Returns the stored string itself, not a boolean, so callers compare it with "0" or "1"; it
     * is null until setRead is called.
     */
    public String isRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }
}
