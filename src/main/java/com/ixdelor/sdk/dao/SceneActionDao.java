/*
 * Converts sceneAction rows to SceneAction models and back, writing devId as NULL for actions that
 * name no device. Writes take the base class's mapping and replace only the devId entry. Reads
 * copy every column back into the model.
 */
package com.ixdelor.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdelor.ismartandroid2.model.SceneAction;

public class SceneActionDao extends AbstractDao<SceneAction> {

	public SceneActionDao(Context context) {
		super(context);
		tableName = "sceneAction";
	}

	@Override
	public void initData() {

	}

	/**
	 * Music actions (and the room's security action, id -1) name no device row: their devId is
	 * stored as NULL, which the devId foreign key accepts, instead of 0 or -1, which it refuses.
	 */
	@Override
	protected ContentValues toContentValues(SQLiteDatabase d, SceneAction item, boolean withId) {
		// Reuses the base mapping, including the withId choice, for all other columns, and then
		// overrides only devId.
		ContentValues values = super.toContentValues(d, item, withId);
		// For example, a devId of 0 or -1 becomes NULL, while a devId of 12 is kept as 12.
		if (item.getDevId() <= 0) {
			values.putNull("devId");
		}
		return values;
	}

	@Override
	public SceneAction parseItem(Cursor cursor) {
		SceneAction model = new SceneAction();
		int id = cursor.getInt(cursor.getColumnIndex("id"));
		int actionId = cursor.getInt(cursor.getColumnIndex("actionId"));
		int sceneId = cursor.getInt(cursor.getColumnIndex("sceneId"));
		String actionName = cursor.getString(cursor.getColumnIndex("actionName"));
		// A devId written as NULL above is read back through getInt, and the Cursor contract
		// leaves getInt's result for NULL to the implementation. The original 0 or -1 is therefore
		// not restored from the row.
		int devId = cursor.getInt(cursor.getColumnIndex("devId"));
		int devType = cursor.getInt(cursor.getColumnIndex("devType"));
		int devVer = cursor.getInt(cursor.getColumnIndex("devVer"));
		int cmd = cursor.getInt(cursor.getColumnIndex("cmd"));
		String data = cursor.getString(cursor.getColumnIndex("data"));
		String devMac = cursor.getString(cursor.getColumnIndex("devMac"));
		int orders = cursor.getInt(cursor.getColumnIndex("orders"));
		model.setId(id);
		model.setActionId(actionId);
		model.setSceneId(sceneId);
		model.setActionName(actionName);
		model.setDevId(devId);
		model.setDevType(devType);
		model.setDevVer(devVer);
		model.setCmd(cmd);
		model.setData(data);
		model.setDevMac(devMac);
		model.setOrders(orders);
		return model;
	}

}
