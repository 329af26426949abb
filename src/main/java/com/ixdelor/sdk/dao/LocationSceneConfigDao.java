/*
 * Maps rows of location_scene_config to LocationSceneConfig models, each pairing a locationSceneId
 * with a sceneId plus a schema type and status.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.LocationSceneConfig;

public class LocationSceneConfigDao extends AbstractDao<LocationSceneConfig> {

    public LocationSceneConfigDao(Context context) {
        super(context);
        tableName = "location_scene_config";
    }

    @Override
    public void initData() {

    }

    @Override
    public LocationSceneConfig parseItem(Cursor cursor) {
        LocationSceneConfig lsc = new LocationSceneConfig();
        // Each setter takes its value straight from the cursor. The row must therefore carry all
        // five columns: id, locationSceneId, sceneId, schemaType and status.
        lsc.setId(cursor.getInt(cursor.getColumnIndex("id")));
        lsc.setLocationSceneId(cursor.getInt(cursor
                .getColumnIndex("locationSceneId")));
        lsc.setSceneId(cursor.getInt(cursor.getColumnIndex("sceneId")));
        lsc.setSchemaType(cursor.getInt(cursor.getColumnIndex("schemaType")));
        lsc.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

        return lsc;
    }

}
