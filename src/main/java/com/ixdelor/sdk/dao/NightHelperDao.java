/*
 * Reads rows of the nightHelper table into NightHelper models. Each holds a name, a status, a
 * PIRId, start and end times with a time zone, and a server string with its type.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.NightHelper;

public class NightHelperDao extends AbstractDao<NightHelper> {

    public NightHelperDao(Context context) {
        super(context);
        tableName = "nightHelper";
    }

    @Override
    public void initData() {

    }

    @Override
    public NightHelper parseItem(Cursor cursor) {
        NightHelper nh = new NightHelper();
        // Start time, end time and time zone stay strings, and nothing here checks that the end
        // comes after the start.
        nh.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
        nh.setId(cursor.getInt(cursor.getColumnIndex("id")));
        nh.setName(cursor.getString(cursor.getColumnIndex("name")));
        nh.setPIRId(cursor.getInt(cursor.getColumnIndex("PIRId")));
        nh.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
        nh.setTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
        nh.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        nh.setServer(cursor.getString(cursor.getColumnIndex("server")));
        nh.setServerType(cursor.getInt(cursor.getColumnIndex("serverType")));
        return nh;
    }

}
