/*
 * Room model that delegates device membership, device queries, gateway lookup and its own updates
 * to the RoomManagerImp singleton, keyed by the inherited room id except for the gateway lookup.
 */
package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;

import java.util.List;

public class Room extends RoomInfo {

    private static final long serialVersionUID = 893270029845883531L;

    public void addDevice(Context ctx, Device device, DataModifyHandler<Device> handler) {
        RoomManagerImp.getInstance(ctx).addDevice(this, device, handler);
    }

    /**
     * Deletion is by the device alone; the room is not passed, so no membership check happens
     * here.
     */
    public void removeDevice(Context ctx, Device device, DataModifyHandler<Device> handler) {
        RoomManagerImp.getInstance(ctx).deleteDevice(device, handler);
    }

    public List<Device> getAllDevice(Context ctx) {
        return RoomManagerImp.getInstance(ctx).getDeviceAtRoom(id);
    }

    public List<Device> getDeviceByType(Context ctx, String type) {
        return RoomManagerImp.getInstance(ctx).getDeviceByTypeAtRoom(type, id);
    }

    /**
     * Looks the gateway up by the inherited devId rather than the room id.
     */
    public GatewayInfo getGateway(Context ctx) {
        return RoomManagerImp.getInstance(ctx).getGateway(devId);
    }

    public void update(Context ctx, DataModifyHandler<Room> handler) {
        RoomManagerImp.getInstance(ctx).updateRoom(this, handler);
    }
}
