/*
 * Reads rows of the PIRLinkage table into PirLinkageHelper models. Besides the name, userName,
 * configId, PIRId, time window, status and server fields, each row carries haveBodySceneId,
 * nobodySceneId and toNobodyTimeInterval.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.PirLinkageHelper;

public class PirLinkageHelperDao extends AbstractDao<PirLinkageHelper> {

    public PirLinkageHelperDao(Context context) {
        super(context);
        tableName = "PIRLinkage";
    }

    @Override
    public void initData() {

    }

    @Override
    public PirLinkageHelper parseItem(Cursor cursor) {
        PirLinkageHelper nh = new PirLinkageHelper();
        nh.setId(cursor.getInt(cursor.getColumnIndex("id")));
        nh.setName(cursor.getString(cursor.getColumnIndex("name")));
        nh.setConfigId(cursor.getInt(cursor.getColumnIndex("configId")));
        nh.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        nh.setPIRId(cursor.getInt(cursor.getColumnIndex("PIRId")));
        nh.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
        nh.setTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
        nh.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
        nh.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        nh.setHaveBodySceneId(cursor.getInt(cursor.getColumnIndex("haveBodySceneId")));
        // Column and setter names differ in case here: nobodySceneId feeds setNoBodySceneId, and
        // toNobodyTimeInterval feeds setToNoBodyTimeInterval. The strings must match the table's
        // column names, not the setter names.
        nh.setNoBodySceneId(cursor.getInt(cursor.getColumnIndex("nobodySceneId")));
        nh.setToNoBodyTimeInterval(cursor.getInt(cursor.getColumnIndex("toNobodyTimeInterval")));
        nh.setServer(cursor.getString(cursor.getColumnIndex("server")));
        nh.setServerType(cursor.getInt(cursor.getColumnIndex("serverType")));
        return nh;
    }
}
