/*
 * Maps rows of the reminder table to Reminder models holding id, name, status and type.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.Reminder;

public class ReminderDao extends AbstractDao<Reminder> {

	public ReminderDao(Context context) {
		super(context);
		tableName = "reminder";
	}

	@Override
	public void initData() {

	}
	
	@Override
	public Reminder parseItem(Cursor cursor) {
		
		Reminder re = new Reminder();
		// status and type are plain ints copied from their columns, and their meanings are not
		// interpreted here.
		re.setId(cursor.getInt(cursor.getColumnIndex("id")));
		re.setName(cursor.getString(cursor.getColumnIndex("name")));
		re.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		re.setType(cursor.getInt(cursor.getColumnIndex("type")));
		
		return re;
		
	}

}
