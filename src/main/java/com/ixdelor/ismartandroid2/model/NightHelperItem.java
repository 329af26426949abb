/*
 * Plain data record for one ordered entry of a night helper, linking a device to its parent helper
 * by id.
 */
package com.ixdelor.ismartandroid2.model;

public class NightHelperItem extends BaseModel {

    private int id; // id
    /**
     * Id of the parent helper this item belongs to.
     */
    private int nightHelperId;
    private int deviceId; // 设备id
    private int number; // 序号

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The long overload narrows by cast, so values beyond int range lose their high bits.
     */
    public void setId(long id) {
        this.id = (int) id;
    }

    public int getNightHelperId() {
        return nightHelperId;
    }

    public void setNightHelperId(int nightHelperId) {
        this.nightHelperId = nightHelperId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int index) {
        this.number = index;
    }
}
