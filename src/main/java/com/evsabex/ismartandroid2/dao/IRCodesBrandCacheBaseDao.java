package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.IRCodesBrandCacheModel;

/**
 * Cached IR brand names (table IRCodesBrandCache), by DeviceType, language and iremoteType.
 */
public class IRCodesBrandCacheBaseDao extends AbstractDao<IRCodesBrandCacheModel> {

    public IRCodesBrandCacheBaseDao() {
        super();
        tableName = "IRCodesBrandCache";
    }

    @Override
    public IRCodesBrandCacheModel parseItem(Cursor cursor) {
        return fillItem(cursor, new IRCodesBrandCacheModel());
    }
}
