/*
 * Gives room, device and gateway operations a single entry point and forwards each call to the
 * RoomManagerImp singleton it gets at construction. Listener registration and modifying calls pass
 * straight through with their DataModifyHandler, so results come from that implementation. Its
 * only logic of its own is generateDeviceAddress, which builds the next "IR-type-n" address from
 * the existing devices of a type.
 */
package com.ixdelor.ismartandroid2.manager;

import android.content.Context;

import com.ixdelor.ismartandroid2.listener.RoomManagerListener;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;

import java.util.List;

public class RoomManager {

    private static volatile RoomManager mInstance;

    private RoomManagerImp managerImp;

    private RoomManager(Context ctx) {
        // The implementation singleton is obtained with the first caller's Context, and later
        // getInstance calls reuse it.
        managerImp = RoomManagerImp.getInstance(ctx);
    }

    public static RoomManager getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (RoomManager.class) {
                if (mInstance == null) {
                    mInstance = new RoomManager(ctx);
                }
            }
        }
        return mInstance;
    }

    public void addRoomManagerListener(RoomManagerListener listener) {
        managerImp.addRoomManagerListener(listener);
    }

    public void removeRoomManagerListener(RoomManagerListener listener) {
        managerImp.removeRoomManagerListener(listener);
    }

    public void addRoom(Room room, DataModifyHandler<Room> handler) {
        managerImp.addRoom(room, handler);
    }

    public void deleteRoom(Room room, DataModifyHandler<Room> handler) {
        managerImp.deleteRoom(room, handler);
    }

    public List<Room> getRooms() {
        return managerImp.getAllRoomSortByOrder();
    }

    public boolean checkRoomNameExists(String name) {
        return managerImp.checkRoomNameExists(name);
    }

    public Room getRoomById(int id) {
        return managerImp.getRoomById(id);
    }

    public Device searchDevice(int id) {
        return managerImp.getDeviceById(id);
    }

    public Device searchDevice(String mac) {
        return managerImp.getDeviceByMac(mac);
    }

    public void addGateway(Device gateway, DataModifyHandler<Device> handler) {
        // Reuses the general addDevice path, passing null as the room argument.
        managerImp.addDevice(null, gateway, handler);
    }

    public Device searchGatewayByDeviceId(int id) {
        return managerImp.searchGatewayByDeviceId(id);
    }

    public Device searchGatewayByDeviceMac(String mac) {
        return managerImp.searchGatewayByDeviceMac(mac);
    }

    public List<GatewayInfo> getGateways() {
        return managerImp.getAllGateway();
    }

    public GatewayInfo getGateway(int gwId) {
        return managerImp.getGateway(gwId);
    }

    public boolean checkDeviceName(String name, int deviceid) {
        return managerImp.checkDeviceName(name, deviceid);
    }

    public List<Device> getDeviceByType(String type){
        return managerImp.getDeviceByTypeAtRoom(type, -1);
    }

    public void deleteGateway(GatewayInfo device, DataModifyHandler<Device> handler) {
        // Only the Device wrapped in the GatewayInfo is passed on, and a null argument throws
        // NullPointerException here.
        managerImp.deleteDevice(device.getDeviceInfo(), handler);
    }

    public int getDeviceCount() {
        return managerImp.getDeviceCount();
    }

    public void deleteAllDevice(DataModifyHandler<List<Device>> handler) {
        // The handler receives the list result, while the no-argument overload below throws on
        // failure instead.
        managerImp.clearDeviceAtRoom(0, handler);
    }

    /**
     * These bulk operations let the implementation's exceptions reach the caller.
     */
    public void deleteAllRoom() throws Exception {
        managerImp.deleteAllRoom();
    }

    public void deleteAllDevice() throws Exception {
        managerImp.deleteAllDevice();
    }

    public void reInitData() throws Exception {
        managerImp.reInitData();
    }

    /**
     * Takes the number after the last '-' in the address of the last device in the list and adds
     * one, or starts at 0 when there are no devices of the type. Example: type "TV" with last
     * address "IR-TV-3" gives "IR-TV-4". A non-numeric suffix makes parseInt throw
     * NumberFormatException.
     */
    public String generateDeviceAddress(String deviceType) {
        List<Device> irdevices = getDeviceByType(deviceType);
        String deviceAddress;
        if (irdevices.size() == 0) {
            deviceAddress = "IR-" + deviceType + "-0";
        } else {
            String[] part = irdevices.get(irdevices.size() - 1).getAddr().split("-");
            String str1 = part[part.length - 1];
            int num = Integer.parseInt(String.valueOf(str1));
            ++num;
            deviceAddress = "IR-" + deviceType + "-" + num;
        }
        return deviceAddress;
    }

    public List<Device> getAllDevices() {
        return managerImp.getAllDevice();
    }
}
