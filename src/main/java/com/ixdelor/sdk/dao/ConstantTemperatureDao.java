/*
 * Reads and writes constantTemperature rows through AbstractDao; each write that reaches the
 * database sets the localDataChanged flag, since syncedToCloud keeps its default true.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.ConstantTemperature;

/**
 * DAO for table "constantTemperature"; DaoFactory returns it for CONSTANT_TEMPERATURE.
 */
public class ConstantTemperatureDao extends AbstractDao<ConstantTemperature> {

    public ConstantTemperatureDao(Context context) {
        super(context);
        tableName = "constantTemperature";
    }

    @Override
    public void initData() {

    }

    @Override
    public ConstantTemperature parseItem(Cursor cursor) {
        // NULL columns leave primitive fields at the model's defaults.
        return fillItem(cursor, new ConstantTemperature());
    }
}
