/*
 * Plain bean over three ints: each instance links one reminderId to one deviceId, with id as the
 * row key, and every setter stores its argument unchanged.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * One device of a reminder (rl_reminder_device table).
 */
public class ReminderItem extends BaseModel {

    private static final long serialVersionUID = -2241183536981532070L;

    private int id;
    private int reminderId;
    private int deviceId;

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
        // The narrowing cast keeps the low 32 bits, so row ids up to Integer.MAX_VALUE pass
        // through unchanged.
        this.id = (int) id;
    }

    public int getReminderId() {
        return reminderId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
