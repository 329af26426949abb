package com.ixdelor.ismartandroid2.model;

/**
 * A device used by constant-humidity magic mainId (constantHumidityDevice table).
 */
public class ConstantHumidityDevice extends BaseModel {

    private static final long serialVersionUID = 4451860296113024757L;

    private int id;
    private int mainId; // the ConstantHumidity id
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
        this.id = (int) id;
    }

    public int getMainId() {
        return mainId;
    }

    public void setMainId(int mainId) {
        this.mainId = mainId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
