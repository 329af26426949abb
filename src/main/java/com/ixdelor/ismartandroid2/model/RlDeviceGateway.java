package com.ixdelor.ismartandroid2.model;

/**
 * One row of rl_device_gateway: device deviceId is bound to gateway gatewayId.
 */
public class RlDeviceGateway extends BaseModel {

    private static final long serialVersionUID = -735904139402355817L;

    private int id;
    private int gatewayId;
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

    public int getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(int gatewayId) {
        this.gatewayId = gatewayId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
