/*
 * Maps each constantHumidity row onto a new ConstantHumidity by matching column names to field
 * names, with AbstractDao doing every read and write.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.ConstantHumidity;

/**
 * DAO for table "constantHumidity"; DaoFactory returns it for CONSTANT_HUMIDITY.
 */
public class ConstantHumidityDao extends AbstractDao<ConstantHumidity> {

    public ConstantHumidityDao(Context context) {
        super(context);
        tableName = "constantHumidity";
    }

    /**
     * Writes no seed rows for this table.
     */
    @Override
    public void initData() {

    }

    @Override
    public ConstantHumidity parseItem(Cursor cursor) {
        return fillItem(cursor, new ConstantHumidity());
    }
}
