/*
 * Reads rows of rl_reminder_device, each linking one reminder id to one device id, into
 * ReminderItem models.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.ReminderItem;

public class ReminderItemDao extends AbstractDao<ReminderItem> {

	public ReminderItemDao(Context context) {
		super(context);
		tableName = "rl_reminder_device";
	}
	
	@Override
	public void initData() {

	}

	@Override
	public ReminderItem parseItem(Cursor cursor) {

		ReminderItem ri = new ReminderItem();
		// Each row yields one item holding exactly one deviceId and one reminderId.
		ri.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
		ri.setId(cursor.getInt(cursor.getColumnIndex("id")));
		ri.setReminderId(cursor.getInt(cursor.getColumnIndex("reminderId")));
		return ri;

	}

}
