/*
 * Maps each row of the deviceGroup table to a Group, reading its type, id, main and member device
 * ids, and order.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.Group;

public class DeviceGroupDao extends AbstractDao<Group> {

    public DeviceGroupDao(Context context) {
        super(context);
        tableName = "deviceGroup";
    }

    /**
     * No default groups are seeded here.
     */
    @Override
    public void initData() {

    }


    @Override
    public Group parseItem(Cursor cursor) {
        Group dg = new Group();
        // deviceType
        int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
        dg.setDeviceType(deviceType);
        // id
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        dg.setId(id);

        // Each row holds exactly one mainDevId and one memberDevId.
        int mainDevId = cursor.getInt(cursor.getColumnIndex("mainDevId"));
        dg.setMainDevId(mainDevId);

        int memberDevId = cursor.getInt(cursor.getColumnIndex("memberDevId"));
        dg.setMemberDevId(memberDevId);

        // The column is named orders while the setter is setOrder, so renaming one does not rename
        // the other.
        int orders = cursor.getInt(cursor.getColumnIndex("orders"));
        dg.setOrder(orders);

        return dg;

    }
}
