/*
 * Maps rows of the safetyDeviceAlarmHistory table onto SafetyDeviceAlarmHistoryModel objects, so
 * AbstractDao's inherited operations can read and store alarm records.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;

/**
 * Security alarm records (table safetyDeviceAlarmHistory); read holds "0" or "1".
 */
public class SafetyDeviceAlarmHistoryBaseDao extends AbstractDao<SafetyDeviceAlarmHistoryModel> {

    public SafetyDeviceAlarmHistoryBaseDao() {
        super();
        // Set after super() so that every inherited operation addresses this table.
        tableName = "safetyDeviceAlarmHistory";
    }

    @Override
    public SafetyDeviceAlarmHistoryModel parseItem(Cursor cursor) {
        return fillItem(cursor, new SafetyDeviceAlarmHistoryModel());
    }
}
