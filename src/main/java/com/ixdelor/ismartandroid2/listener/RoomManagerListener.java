package com.ixdelor.ismartandroid2.listener;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;

/**
 * Told by RoomManagerImp after a room or device change was stored, on the manager's worker
 * thread. room may be null for a device outside any room (a gateway).
 */
public interface RoomManagerListener {

    void didAddRoom(Room room);

    void didUpdateRoom(Room room);

    void didRemoveRoom(Room room);

    void didAddRoomDevice(Room room, Device device);

    void didRemoveDevice(Room room, Device device);

    void didUpdateDevice(Room room, Device device);
}
