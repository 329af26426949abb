/*
 * Reads rows of the device table into Device objects, building the DeviceGroup subclass instead
 * when the stored device type marks a group.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.model.DeviceInfo;

public class DeviceDao extends AbstractDao<DeviceInfo> {

    /**
     * tableName is assigned only after super(context) returns, so the base constructor runs before
     * the table name is set.
     */
    public DeviceDao(Context context){
        super(context);
        tableName = "device";
    }
    /**
     * No seed rows are inserted for the device table.
     */
    @Override
    public void initData() {

    }

    @Override
    public Device parseItem(Cursor cursor) {
        // The type is read first because it decides which class to build. Every later field goes
        // through the shared Device setters, so both branches fill the same columns.
        int deviceType =cursor.getInt(cursor.getColumnIndex("devicetype"));
        int deviceVersion = cursor.getInt(cursor.getColumnIndex("ver"));
        String deviceMacString = cursor.getString(cursor.getColumnIndex("addr"));
        String deviceName = cursor.getString(cursor.getColumnIndex("name"));
        Device device = null;
        // 63264 is the device type of a device group
        if (deviceType == 63264){
            device = new DeviceGroup(deviceName,deviceType, deviceVersion,deviceMacString);
        } else {
            device = new Device(deviceName,deviceType,deviceVersion,deviceMacString);
        }
        int order = cursor.getInt(cursor.getColumnIndex("orders"));
        device.setOrders(order);
        int roomId =cursor.getInt(cursor.getColumnIndex("roomId"));
        device.setRoomId(roomId);
        int visible = cursor.getInt(cursor.getColumnIndex("visible"));
        device.setVisible(visible);
        int id =cursor.getInt(cursor.getColumnIndex("id"));
        device.setId(id);
        String systemid =cursor.getString(cursor.getColumnIndex("systemid"));
        device.setSystemid(systemid);
        String rctype =cursor.getString(cursor.getColumnIndex("rctype"));
        device.setRctype(rctype);
        String icon = cursor.getString(cursor.getColumnIndex("icon"));
        device.setIcon(icon);
        return device;
    }

}
