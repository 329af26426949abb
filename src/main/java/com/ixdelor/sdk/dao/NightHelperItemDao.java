/*
 * Maps rows of nightHelperConfig to NightHelperItem models. Each names one device, a number and
 * the nightHelperId it belongs to.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.NightHelperItem;

public class NightHelperItemDao extends AbstractDao<NightHelperItem> {

    public NightHelperItemDao(Context context) {
        super(context);
        tableName = "nightHelperConfig";
    }

    @Override
    public void initData() {

    }

    @Override
    public NightHelperItem parseItem(Cursor cursor) {
        NightHelperItem item = new NightHelperItem();
        item.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
        // nightHelperId is copied without any lookup, so the item links back to its helper only by
        // id.
        item.setNightHelperId(cursor.getInt(cursor.getColumnIndex("nightHelperId")));
        return item;
    }

}
