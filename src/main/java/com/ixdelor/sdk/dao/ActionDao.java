package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.Action;

/**
 * Reads the action table, the device commands a scene action can use. Its rows are seeded by
 * DbLibHelper through ActionDataHelper, so initData adds none.
 */
public class ActionDao extends AbstractDao<Action> {

    public ActionDao(Context context) {
        super(context);
        tableName = "action";
    }

    @Override
    public void initData() {

    }

    @Override
    public Action parseItem(Cursor cursor) {
        return fillItem(cursor, new Action());
    }
}
