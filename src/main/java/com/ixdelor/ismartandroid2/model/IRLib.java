package com.ixdelor.ismartandroid2.model;

/**
 * The IR code library chosen for a remote device (IRKeyHXD table: id, deviceid, codeGroup, data).
 */
public class IRLib extends BaseModel {

    private static final long serialVersionUID = 1957368806211385294L;

    private int id;
    private int deviceId; // remote device (column deviceid)
    private int codeGroup;
    private String data; // library code data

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

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getCodeGroup() {
        return codeGroup;
    }

    public void setCodeGroup(int codeGroup) {
        this.codeGroup = codeGroup;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
