package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.CustomModel;

/**
 * Keys of custom remotes (table custom), by deviceId and name.
 */
public class CustomBaseDao extends AbstractDao<CustomModel> {

    public CustomBaseDao() {
        super();
        tableName = "custom";
    }

    @Override
    public CustomModel parseItem(Cursor cursor) {
        return fillItem(cursor, new CustomModel());
    }
}
