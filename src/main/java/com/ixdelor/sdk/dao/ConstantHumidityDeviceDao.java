package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.ConstantHumidityDevice;

/**
 * Reads the constantHumidityDevice table: each row links a constant-humidity rule (mainId) to
 * one device (deviceId).
 */
public class ConstantHumidityDeviceDao extends AbstractDao<ConstantHumidityDevice> {

    public ConstantHumidityDeviceDao(Context context) {
        super(context);
        tableName = "constantHumidityDevice";
    }

    @Override
    public void initData() {

    }

    @Override
    public ConstantHumidityDevice parseItem(Cursor cursor) {
        return fillItem(cursor, new ConstantHumidityDevice());
    }
}
