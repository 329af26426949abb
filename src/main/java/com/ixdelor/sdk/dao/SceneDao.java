/*
 * Reads rows of the scene table into Scene models holding id, icon, name and order. It also seeds
 * default scenes through SceneDataHelper when initData runs.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.sdk.db.SceneDataHelper;

public class SceneDao extends AbstractDao<Scene> {

	public SceneDao(Context context) {
		super(context);
		tableName = "scene";
	}


	@Override
	public Scene parseItem(Cursor cursor) {
		Scene model = new Scene();
		int id = cursor.getInt(cursor.getColumnIndex("id"));
		String icon = cursor.getString(cursor.getColumnIndex("icon"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		int orders = cursor.getInt(cursor.getColumnIndex("orders"));
		model.setId(id);
		model.setIcon(icon);
		model.setName(name);
		model.setOrders(orders);
		return model;
	}

	@Override
	public void initData() {
		// Opens the writable database through the inherited helper and stores it in the inherited
		// db field before SceneDataHelper inserts into it.
		db = helper.getWritableDatabase();
		SceneDataHelper.insertData(db, 1);
	}

}
