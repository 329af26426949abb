/*
 * Maps rows of the IRKeyHXD table to IRLib models holding id, owning device id, code group and a
 * data string.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.IRLib;

public class DeviceKeysHxwDao extends AbstractDao<IRLib> {

	public DeviceKeysHxwDao(Context ctx) {
		super(ctx);
		tableName = "IRKeyHXD";
	}

	/**
	 * No seed rows for this table.
	 */
	@Override
	public void initData() {

	}

	@Override
	public IRLib parseItem(Cursor cursor) {
		IRLib model = new IRLib();
		int id = cursor.getInt(cursor.getColumnIndex("id"));
		int deviceid = cursor.getInt(cursor.getColumnIndex("deviceid"));
		int codeGroup = cursor.getInt(cursor.getColumnIndex("codeGroup"));
		// data is kept as the raw string from the column, with no parsing here.
		String data = cursor.getString(cursor.getColumnIndex("data"));
		model.setId(id);
		model.setDeviceId(deviceid);
		model.setCodeGroup(codeGroup);
		model.setData(data);
		return model;
	}

}
