/*
 * Turns rows of the smartLockMagicHelper table into SmartLockMagicHelper objects. The constructor
 * sets the inherited tableName, and parseItem builds one object from the cursor's current row by
 * reading each column by name. initData has an empty body here.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;

public class SmartLockMagicHelperDao extends AbstractDao<SmartLockMagicHelper> {
    public SmartLockMagicHelperDao(Context context) {
        super(context);
        tableName = "smartLockMagicHelper";
    }

    @Override
    public void initData() {

    }

    @Override
    public SmartLockMagicHelper parseItem(Cursor c) {
        // Every value comes from the current row, and this method never moves the cursor.
        // Cursor.getColumnIndex returns -1 for a name that is not in the result set, so each of
        // the thirteen names read below is expected among the query's columns.
        SmartLockMagicHelper slm = new SmartLockMagicHelper();
        slm.setEndTime(c.getString(c.getColumnIndex("endTime")));
        slm.setId(c.getInt(c.getColumnIndex("id")));
        slm.setServiceId(c.getInt(c.getColumnIndex("serviceId")));
        slm.setType(c.getInt(c.getColumnIndex("type")));
        slm.setUserName(c.getString(c.getColumnIndex("userName")));
        slm.setName(c.getString(c.getColumnIndex("name")));
        slm.setSmartLockId(c.getInt(c.getColumnIndex("SMARTLOCKId")));
        slm.setStartTime(c.getString(c.getColumnIndex("startTime")));
        slm.setTimeZone(c.getString(c.getColumnIndex("timeZone")));
        slm.setStatus(c.getInt(c.getColumnIndex("status")));
        slm.setUserIds(c.getString(c.getColumnIndex("userIds")));
        slm.setServer(c.getString(c.getColumnIndex("server")));
        slm.setServerType(c.getInt(c.getColumnIndex("serverType")));
        return slm;
    }
}
