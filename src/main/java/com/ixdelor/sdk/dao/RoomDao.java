/*
 * Reads rows of the room table into Room models, and seeds default rooms through RoomDataHelper
 * when initData runs.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.sdk.db.RoomDataHelper;

public class RoomDao extends AbstractDao<Room> {

    /**
     * Kept because initData passes it on to RoomDataHelper.insertRoom.
     */
    private Context context;

    public RoomDao(Context context) {
        super(context);
        this.context = context;
        this.tableName = "room";
    }


    @Override
    public Room parseItem(Cursor cursor) {
        Room roomMolde = new Room();
        // id and orders are read as strings and converted with Integer.valueOf. A NULL or
        // non-numeric value therefore throws NumberFormatException instead of yielding a number.
        String id = cursor.getString(cursor.getColumnIndex("id"));
        roomMolde.setId(Integer.valueOf(id));

        // The devId column is stored on the model as boxId.
        int boxId = cursor.getInt(cursor.getColumnIndex("devId"));
        roomMolde.setBoxId(boxId);

        String roomName = cursor.getString(cursor.getColumnIndex("name"));
        roomMolde.setName(roomName);

        String order = cursor.getString(cursor.getColumnIndex("orders"));
        roomMolde.setOrders(Integer.valueOf(order));

        String img = cursor.getString(cursor.getColumnIndex("img"));
        roomMolde.setImg(img);
        return roomMolde;
    }

    @Override
    public void initData() {
        // Opens the writable database through the inherited helper and keeps it in the inherited
        // db field before inserting.
        db = helper.getWritableDatabase();
        RoomDataHelper.insertRoom(context, db, 1);
    }

}
