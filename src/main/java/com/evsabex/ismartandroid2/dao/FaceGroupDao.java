/*
 * Reads rows of the FaceGroupConfig table into FaceModel objects, using the table name set in the
 * constructor and four text columns.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.FaceModel;

public class FaceGroupDao extends AbstractDao<FaceModel> {

    public FaceGroupDao() {
        super();
        tableName = "FaceGroupConfig";
    }

    @Override
    public FaceModel parseItem(Cursor cursor) {
        // parseItem only reads the row the cursor is on and never moves it. Stepping through the
        // results is left to the caller.
        FaceModel facesBean =  new FaceModel();
        facesBean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        facesBean.setUserInfo(cursor.getString(cursor.getColumnIndex("userInfo")));
        facesBean.setImagePath(cursor.getString(cursor.getColumnIndex("imagePath")));
        facesBean.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));

        return facesBean;
    }
}
