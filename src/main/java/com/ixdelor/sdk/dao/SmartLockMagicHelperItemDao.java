/*
 * Reads rows of the smartLockMagicHelperConfig table into SmartLockMagicHelperItem objects.
 * parseItem copies four integer columns, by name, from the cursor's current row without moving the
 * cursor.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;

public class SmartLockMagicHelperItemDao extends AbstractDao<SmartLockMagicHelperItem> {

    public SmartLockMagicHelperItemDao(Context context) {
        super(context);
        tableName = "smartLockMagicHelperConfig";
    }

    @Override
    public SmartLockMagicHelperItem parseItem(Cursor c) {
        SmartLockMagicHelperItem item = new SmartLockMagicHelperItem();
        item.setLockScenceId(c.getInt(c.getColumnIndex("lockScenceId")));
        item.setId(c.getInt(c.getColumnIndex("id")));
        item.setNumber(c.getInt(c.getColumnIndex("number")));
        item.setSmartLockMagicHelperId(c.getInt(c.getColumnIndex("smartLockMagicHelperId")));
        return item;
    }
	@Override
	public void initData() {

	}
}
