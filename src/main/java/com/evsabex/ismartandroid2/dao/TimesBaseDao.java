package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.TimesModel;

/**
 * Outlet open and close times (table times), by devMac.
 */
public class TimesBaseDao extends AbstractDao<TimesModel> {

    public TimesBaseDao() {
        super();
        tableName = "times";
    }

    @Override
    public TimesModel parseItem(Cursor cursor) {
        return fillItem(cursor, new TimesModel());
    }
}
