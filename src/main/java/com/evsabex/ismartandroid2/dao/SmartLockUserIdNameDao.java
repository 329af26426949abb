/*
 * Reads rows of the lockUserIdIdentify table into UserIdNameModel objects, with the table name set
 * in the constructor and one row converted per parseItem call.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.UserIdNameModel;

public class SmartLockUserIdNameDao extends AbstractDao<UserIdNameModel> {

    public SmartLockUserIdNameDao() {
        super();
        tableName = "lockUserIdIdentify";
    }


    @Override
    public UserIdNameModel parseItem(Cursor cursor) {
        // Only the row's own id is read as an integer. deviceAddr, userName and lockUserId are all
        // taken as text.
        UserIdNameModel slh = new UserIdNameModel();
        slh.setId(cursor.getInt(cursor.getColumnIndex("id")));
        slh.setDeviceAddr(cursor.getString(cursor.getColumnIndex("deviceAddr")));
        slh.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        slh.setLockUserId(cursor.getString(cursor.getColumnIndex("lockUserId")));

        return slh;
    }
}
