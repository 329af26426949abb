package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.SmartWallSwitchConfigModel;

/**
 * What each key of a smart wall switch does (table smartWallSwitchConfig), by deviceId and num.
 */
public class SmartWallSwitchConfigDao extends AbstractDao<SmartWallSwitchConfigModel> {

    public SmartWallSwitchConfigDao() {
        super();
        tableName = "smartWallSwitchConfig";
    }

    @Override
    public SmartWallSwitchConfigModel parseItem(Cursor cursor) {
        return fillItem(cursor, new SmartWallSwitchConfigModel());
    }
}
