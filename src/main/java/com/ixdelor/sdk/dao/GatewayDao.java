/*
 * Reads rows of the gateway table into GatewayAttribute models. Each holds an id, the addressCN
 * and addressEN strings, altitude, latitude and longitude, a linked device id and a display order.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.GatewayAttribute;

public class GatewayDao extends AbstractDao<GatewayAttribute> {

	public GatewayDao(Context context) {
		super(context);
		tableName = "gateway";
	}

	/**
	 * No seed rows for gateways.
	 */
	@Override
	public void initData() {

	}

	@Override
	public GatewayAttribute parseItem(Cursor cursor) {
		// All columns are read into locals first, and only then are the setters called.
		GatewayAttribute model = new GatewayAttribute();
		int id = cursor.getInt(cursor.getColumnIndex("id"));
		String addressCN = cursor.getString(cursor.getColumnIndex("addressCN"));
		String addressEN = cursor.getString(cursor.getColumnIndex("addressEN"));
		// Altitude, latitude and longitude are read as strings, not numbers, so any numeric
		// parsing is left to whoever uses the model.
		String altitude = cursor.getString(cursor.getColumnIndex("altitude"));
		String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
		String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
		int deviceid = cursor.getInt(cursor.getColumnIndex("deviceid"));
		int orders = cursor.getInt(cursor.getColumnIndex("orders"));
		model.setId(id);
		model.setAddressCN(addressCN);
		model.setAddressEN(addressEN);
		model.setAltitude(altitude);
		model.setLatitude(latitude);
		model.setLongitude(longitude);
		model.setDeviceId(deviceid);
		model.setOrders(orders);
		return model;
	}

}
