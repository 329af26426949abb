/*
 * Pairs a gateway's Device record with its optional GatewayAttribute and sends binding and
 * attribute changes through RoomManagerImp. Most of these calls take the gateway id from
 * deviceInfo, so setDeviceInfo must be called first. gatewayOtherInfo also acts as a local flag
 * for whether an attribute already exists, which decides between add and update.
 */
package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;

import java.util.List;

public class GatewayInfo {
    private Device deviceInfo;
    private GatewayAttribute gatewayOtherInfo;

    public Device getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(Device deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public GatewayAttribute getGatewayOtherInfo() {
        return gatewayOtherInfo;
    }

    public void setGatewayOtherInfo(GatewayAttribute gatewayOtherInfo) {
        this.gatewayOtherInfo = gatewayOtherInfo;
    }

    public void addBindedDevice(Context ctx, Device dev, DataModifyHandler<Device> handler) {
        RoomManagerImp.getInstance(ctx).bindDeviceToGateway(deviceInfo.getId(), dev.getId(), handler);
    }

    /**
     * Unbinding is keyed by the device id alone; this gateway's id is not passed to the manager.
     */
    public void removeBindedDevice(Context ctx, Device dev, DataModifyHandler<Device> handler) {
        RoomManagerImp.getInstance(ctx).unbindDeviceToGateway(dev.getId(), handler);
    }

    public List<Device> getBindedDevice(Context ctx) {
        return RoomManagerImp.getInstance(ctx).getAllDeviceBindedToGateway(deviceInfo.getId());
    }

    /**
     * Stamps ga with this gateway's id, adds it when no attribute is cached and updates it
     * otherwise, then caches ga; the lock keeps the check and the assignment together for
     * concurrent callers.
     */
    public void addOrUpdateGatewayInfo(Context ctx, GatewayAttribute ga, DataModifyHandler<GatewayAttribute> handler) {
        synchronized (this) {
            ga.setDeviceId(deviceInfo.getId());
            if (gatewayOtherInfo == null) {
                RoomManagerImp.getInstance(ctx).addGatewayInfo(ga, handler);
            } else {
                RoomManagerImp.getInstance(ctx).updateGatewayInfo(ga, handler);
            }
            gatewayOtherInfo = ga;
        }
    }

    public void deleteGatwayInfo(Context ctx, DataModifyHandler<GatewayAttribute> handler) {
        synchronized (this) {
            RoomManagerImp.getInstance(ctx).deleteGatewayInfo(gatewayOtherInfo, handler);
            gatewayOtherInfo = null;
        }
    }
}
