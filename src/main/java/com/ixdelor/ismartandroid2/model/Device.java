/*
 * Device model that saves itself and manages its gateway binding by delegating to the
 * RoomManagerImp singleton for the given Context; update and bindToGateway report back through the
 * supplied DataModifyHandler, while getBindedGateway returns its answer directly.
 */
package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;

public class Device extends DeviceInfo {

    public static final long serialVersionUID = -7619015984818292610L;

    public Device() {

    }

    /**
     * Sets only the inherited name, type, version and address; id keeps its default value.
     */
    public Device(String name, int devicetype, int ver, String addr) {
        this.name = name;
        this.devicetype = devicetype;
        this.ver = ver;
        this.addr = addr;
    }

    public void update(Context ctx, DataModifyHandler<Device> handler) {
        RoomManagerImp.getInstance(ctx).updateDevice(this, handler);
    }

    public GatewayInfo getBindedGateway(Context ctx) {
        return RoomManagerImp.getInstance(ctx).getBindedGateway(id);
    }

    public void bindToGateway(Context ctx, int gatewayId, DataModifyHandler<Device> handler) {// bind to gateway
        RoomManagerImp.getInstance(ctx).bindDeviceToGateway(gatewayId, id, handler);
    }
}
