/*
 * Reads rows of the smartLockAlarmHistory table into SmartLockHistory objects, one per cursor row,
 * with the table name fixed by the constructor.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.SmartLockHistory;

public class SmartLockHistoryDao extends AbstractDao<SmartLockHistory> {

    public SmartLockHistoryDao() {
        super();
        tableName = "smartLockAlarmHistory";
    }


    @Override
    public SmartLockHistory parseItem(Cursor cursor) {
        // Nine columns are copied. time, devMac, devName, room and userName are read as strings;
        // id, openMethod, read and type are read as integers. time stays text and is not parsed
        // into a number here.
        SmartLockHistory slh = new SmartLockHistory();
        slh.setTime(cursor.getString(cursor.getColumnIndex("time")));
        slh.setDevMac(cursor.getString(cursor.getColumnIndex("devMac")));
        slh.setDevName(cursor.getString(cursor.getColumnIndex("devName")));
        slh.setId(cursor.getInt(cursor.getColumnIndex("id")));
        slh.setOpenMethod(cursor.getInt(cursor.getColumnIndex("openMethod")));
        slh.setRead(cursor.getInt(cursor.getColumnIndex("read")));
        slh.setRoom(cursor.getString(cursor.getColumnIndex("room")));
        slh.setType(cursor.getInt(cursor.getColumnIndex("type")));
        slh.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        return slh;
    }
}
