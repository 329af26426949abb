/*
 * Reads rows of the smartLock table into SmartLockModel objects, with the table name fixed in the
 * constructor and one row converted per parseItem call.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.SmartLockModel;

public class SmartLockDao extends AbstractDao<SmartLockModel> {


    public SmartLockDao(){
        super();
        tableName = "smartLock";
    }

    @Override
    public SmartLockModel parseItem(Cursor cursor) {
        SmartLockModel alm =  new SmartLockModel();
        alm.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
        alm.setId(cursor.getInt(cursor.getColumnIndex("id")));
        // lastTime is read with getLong rather than getInt, so values beyond the int range are not
        // cut off.
        alm.setLastTime(cursor.getLong(cursor.getColumnIndex("lastTime")));
        alm.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
        alm.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
        return alm;
    }
}
