package com.ixdelor.ismartandroid2.model;

/**
 * One learned IR key (IRKey table: id, name, deviceid, codeType, cmd). name is the numeric key
 * name, code (column cmd) the code data; codeType 0 and 1 are raw codes, 2 a code-library entry
 * sent with its code group.
 */
public class IRKey extends BaseModel {

    private static final long serialVersionUID = -6871436958810553123L;

    private int id;
    private int name; // key name (number)
    private int deviceId; // remote device (column deviceid)
    private int codeType; // 0/1 raw code, 2 code library
    private String cmd; // code data
    private transient int group; // not stored (no column); code group of a library key; -1 for a learned key

    public IRKey() {
    }

    public IRKey(int name, int deviceId, String code, int group, int codeType) {
        this.name = name;
        this.deviceId = deviceId;
        this.cmd = code;
        this.group = group;
        this.codeType = codeType;
    }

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

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public String getCode() {
        return cmd;
    }

    public void setCode(String cmd) {
        this.cmd = cmd;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }
}
