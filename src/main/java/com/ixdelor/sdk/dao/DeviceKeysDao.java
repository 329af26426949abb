/*
 * Turns rows of the IRKey table into IRKey models holding key name, command string, owning device
 * and code type.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.IRKey;

public class DeviceKeysDao extends AbstractDao<IRKey> {

	public DeviceKeysDao(Context ctx) {
		super(ctx);
		tableName = "IRKey";
	}

	@Override
	public void initData() {

	}

	@Override
	public IRKey parseItem(Cursor cursor) {
		// The fully qualified name refers to the same IRKey type that is already imported.
		com.ixdelor.ismartandroid2.model.IRKey model = new com.ixdelor.ismartandroid2.model.IRKey();
		// id is read first but set last. The order has no effect, since each value comes straight
		// from its own column.
		int id = cursor.getInt(cursor.getColumnIndex("id"));
		// 按键名称
		int name = cursor.getInt(cursor.getColumnIndex("name"));
		model.setName(name);
		// 按键值
		String cmd = cursor.getString(cursor.getColumnIndex("cmd"));
		model.setCode(cmd);
		// 遥控所属设备id
		int deviceid = cursor.getInt(cursor.getColumnIndex("deviceid"));
		model.setDeviceId(deviceid);
		// 红外编码格式
		int codeType =cursor.getInt(cursor.getColumnIndex("codeType"));
		model.setCodeType(codeType);
		model.setId(id);
		return model;
	}

}
