/*
 * Reads rows of the DoorBellConfig table into DoorBell objects. The constructor points the
 * inherited tableName at that table, and parseItem converts the cursor's current row.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.DoorBell;

public class DoorBellDao extends AbstractDao<DoorBell> {

    public DoorBellDao() {
        super();
        tableName = "DoorBellConfig";
    }


    @Override
    public DoorBell parseItem(Cursor cursor) {
        // getColumnIndex returns -1 for a name that is not among the query's columns. All eight
        // names read here must therefore be in the projection, and the cursor must already sit on
        // a row.
        DoorBell doorbell =  new DoorBell();
        doorbell.setId(cursor.getInt(cursor.getColumnIndex("id")));
        doorbell.setServerId(cursor.getString(cursor.getColumnIndex("serverId")));
        doorbell.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
        doorbell.setMac(cursor.getString(cursor.getColumnIndex("mac")));
        doorbell.setFun(cursor.getInt(cursor.getColumnIndex("fun")));
        doorbell.setPath(cursor.getString(cursor.getColumnIndex("path")));
        doorbell.setTime(cursor.getString(cursor.getColumnIndex("time")));
        doorbell.setData(cursor.getString(cursor.getColumnIndex("data")));

        return doorbell;
    }
}
