/*
 * Device subtype whose member devices are loaded and saved through RoomManagerImp, keyed by this
 * group's id.
 */
package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;

import java.util.ArrayList;
import java.util.List;

public class DeviceGroup extends Device {
    private static final long serialVersionUID = 62121725795345298L;

    public DeviceGroup(String name, int devicetype, int ver, String addr) {
        super(name, devicetype, ver, addr);
    }

    /**
     * Never returns null: a null member list from the manager is replaced by an empty ArrayList,
     * so callers can iterate directly.
     */
    public List<Device> getMembers(Context ctx) {
        List<Device> mems = RoomManagerImp.getInstance(ctx).getDeviceGroup(id);
        if (mems == null) {
            mems = new ArrayList<Device>();
        }
        return mems;
    }

    /**
     * The member list is passed together with the group in a single save call.
     */
    public void save(Context ctx, List<Device> devices, DataModifyHandler<DeviceGroup> handler) {
        RoomManagerImp.getInstance(ctx).saveDeviceGroup(this, devices, handler);
    }
}
