package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.IRCodesCacheModel;

/**
 * Cached IR codes (table IRCodesCache), by DisplayName, DeviceType and iremoteType.
 */
public class IRCodesCacheBaseDao extends AbstractDao<IRCodesCacheModel> {

    public IRCodesCacheBaseDao() {
        super();
        tableName = "IRCodesCache";
    }

    @Override
    public IRCodesCacheModel parseItem(Cursor cursor) {
        return fillItem(cursor, new IRCodesCacheModel());
    }
}
