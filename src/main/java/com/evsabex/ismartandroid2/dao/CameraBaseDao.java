package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.CameraModel;

/**
 * Stored camera logins (table camera), looked up by the cameraId column.
 */
public class CameraBaseDao extends AbstractDao<CameraModel> {

    public CameraBaseDao() {
        super();
        tableName = "camera";
    }

    @Override
    public CameraModel parseItem(Cursor cursor) {
        return fillItem(cursor, new CameraModel());
    }
}
