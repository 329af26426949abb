/*
 * Reads rows of location_scene into LocationScene models holding an id, a name, a gateway id and a
 * distance.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.LocationScene;

public class LocationSceneDao extends AbstractDao<LocationScene> {

    public LocationSceneDao(Context context) {
        super(context);
        tableName = "location_scene";
    }

    @Override
    public void initData() {

    }

    @Override
    public LocationScene parseItem(Cursor cursor) {
        LocationScene ls = new LocationScene();
        // gatewayId is copied as stored, and nothing here checks it against the gateway table.
        ls.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
        ls.setGatewayId(cursor.getInt(cursor.getColumnIndex("gatewayId")));
        ls.setId(cursor.getInt(cursor.getColumnIndex("id")));
        ls.setName(cursor.getString(cursor.getColumnIndex("name")));
        return ls;
    }

}
