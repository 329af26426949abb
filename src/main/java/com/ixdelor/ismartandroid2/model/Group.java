package com.ixdelor.ismartandroid2.model;

/**
 * One row of the deviceGroup table: member memberDevId of the group device mainDevId.
 */
public class Group extends BaseModel {

    private static final long serialVersionUID = -1503309451190520718L;

    private int id;
    private int deviceType;
    private int mainDevId; // the group device
    private int memberDevId; // a member device
    private int orders; // position of the member in the group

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

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getMainDevId() {
        return mainDevId;
    }

    public void setMainDevId(int mainDevId) {
        this.mainDevId = mainDevId;
    }

    public int getMemberDevId() {
        return memberDevId;
    }

    public void setMemberDevId(int memberDevId) {
        this.memberDevId = memberDevId;
    }

    public int getOrder() {
        return orders;
    }

    public void setOrder(int orders) {
        this.orders = orders;
    }
}
