/*
 * Reads rows of the EnvironmentLinkage table into EnvironmentLinkage models, with one column for
 * each setter. Each row holds a roomId and a sceneId, a logic string and value, and start and end
 * times with a time zone. It also holds a status and a server string with its type.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;

public class EnvironmentLinkageDao extends AbstractDao<EnvironmentLinkage> {

    public EnvironmentLinkageDao(Context context) {
        super(context);
        tableName = "EnvironmentLinkage";
    }

    @Override
    public void initData() {

    }

    @Override
    public EnvironmentLinkage parseItem(Cursor cursor) {
        EnvironmentLinkage en = new EnvironmentLinkage();
        // Every column named here must be in the query's projection. getColumnIndex returns -1 for
        // a missing name, and reading at index -1 fails.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        en.setId(id);
        String name = cursor.getString(cursor.getColumnIndex("name"));
        en.setName(name);
        int configId = cursor.getInt(cursor.getColumnIndex("configId"));
        en.setConfigId(configId);
        String userName = cursor.getString(cursor.getColumnIndex("userName"));
        en.setUserName(userName);
        int roomId = cursor.getInt(cursor.getColumnIndex("roomId"));
        en.setRoomId(roomId);
        int sceneId = cursor.getInt(cursor.getColumnIndex("sceneId"));
        en.setSceneId(sceneId);
        int scheme = cursor.getInt(cursor.getColumnIndex("scheme"));
        en.setScheme(scheme);
        // logic and logicValue are kept as raw strings, and nothing here checks or parses them.
        String logic = cursor.getString(cursor.getColumnIndex("logic"));
        en.setLogic(logic);
        String logicValue = cursor.getString(cursor.getColumnIndex("logicValue"));
        en.setLogicValue(logicValue);
        // Start time, end time and time zone all stay strings, and no conversion happens while
        // reading.
        String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
        en.setStartTime(startTime);
        String timeZone = cursor.getString(cursor.getColumnIndex("timeZone"));
        en.setTimeZone(timeZone);
        String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
        en.setEndTime(endTime);
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        en.setStatus(status);
        String server = cursor.getString(cursor.getColumnIndex("server"));
        en.setServer(server);
        int serverType = cursor.getInt(cursor.getColumnIndex("serverType"));
        en.setServerType(serverType);
        return en;
    }
}
