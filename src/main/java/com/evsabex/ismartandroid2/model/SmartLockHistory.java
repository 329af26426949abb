/*
 * Holds one lock record with no logic of its own: setters store values as given and getters return
 * them. Unlike the String read flag of the alarm record, read here is an int.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * One smart lock record (smartLockAlarmHistory table): lock devMac/devName in room, time, record
 * type, how it was opened (openMethod), lock user userName, read 0 unread / 1 read.
 */
public class SmartLockHistory extends BaseModel {

    /**
     * Java serialization checks this number against stored or passed instances, so changing it
     * breaks copies serialized earlier.
     */
    private static final long serialVersionUID = 6657913270224916022L;

    private int id;
    private String devMac;
    private String devName;
    private String room;
    private String time;
    /**
     * A bare record type code, kept without any range check; its meaning lies with the code that
     * sets it.
     */
    private int type;
    /**
     * Also a bare code, stored and returned without checks.
     */
    private int openMethod;
    private String userName;
    private int read; // 0 unread, 1 read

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
        // The cast keeps only the low 32 bits, so 2147483648 would become -2147483648.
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

    public int getOpenMethod() {
        return openMethod;
    }

    public void setOpenMethod(int openMethod) {
        this.openMethod = openMethod;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }
}
