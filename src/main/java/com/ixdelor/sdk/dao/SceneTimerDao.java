/*
 * Maps rows of the sceneTimer table to SceneTimer objects: the constructor sets the inherited
 * tableName, and parseItem copies one cursor row into a new object, one field at a time.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.SceneTimer;

public class SceneTimerDao extends AbstractDao<SceneTimer> {

    public SceneTimerDao(Context context) {
        super(context);
        tableName = "sceneTimer";
    }

    @Override
    public void initData() {

    }

    @Override
    public SceneTimer parseItem(Cursor c) {
        // Reads only the row the cursor is already on and never moves it. Columns are looked up by
        // name, so their order in the query does not matter.
        SceneTimer st = new SceneTimer();

        st.setId(c.getInt(c.getColumnIndex("id")));
        st.setName(c.getString(c.getColumnIndex("name")));
        st.setRepeat(c.getInt(c.getColumnIndex("repeat")));
        st.setSceneId(c.getInt(c.getColumnIndex("sceneId")));
        st.setStatus(c.getInt(c.getColumnIndex("status")));
        st.setTime(c.getString(c.getColumnIndex("time")));
        st.setTimeZone(c.getString(c.getColumnIndex("timeZone")));
        st.setServer(c.getString(c.getColumnIndex("server")));
        st.setServerType(c.getInt(c.getColumnIndex("serverType")));
        return st;
    }
}
