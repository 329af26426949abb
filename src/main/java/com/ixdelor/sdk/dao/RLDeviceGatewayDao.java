/*
 * Reads rows of rl_device_gateway, each pairing one device id with one gateway id, into
 * RlDeviceGateway models.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.RlDeviceGateway;

public class RLDeviceGatewayDao extends AbstractDao<RlDeviceGateway> {

    public RLDeviceGatewayDao(Context context) {
        super(context);
        tableName = "rl_device_gateway";
    }

    @Override
    public void initData() {

    }

    @Override
    public RlDeviceGateway parseItem(Cursor cursor) {
        RlDeviceGateway dg = new RlDeviceGateway();
        // Only ids are copied, and neither side of the pairing is checked against its table here.
        dg.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
        dg.setGatewayId(cursor.getInt(cursor.getColumnIndex("gatewayId")));
        dg.setId(cursor.getInt(cursor.getColumnIndex("id")));
        return dg;
    }

}
