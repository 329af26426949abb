// Part of the vendor cloud stand-in: renders an uploaded configuration (the app's SysData JSON) into the app's database file, the form in which the cloud hands a shared configuration out.
package com.evsabex.stub;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

/**
 * DownloadSharedUserConfiguration answers with the Base64 of a SQLite file that the app puts in
 * place of its own database (OthersForMyShareFragment), while accounts upload their configuration
 * as JSON. This writes the rooms, devices, gateways, scenes, scene actions and IR keys of such a
 * JSON into the tables of the app's database (the app's CREATE statements of those tables) and
 * leaves the file at user version 0, so the app's own helper adds its other tables and the action
 * list when it first opens the file.
 */
final class ConfigurationDatabase {

    private static final String[] SCHEMA = {
            "CREATE TABLE room(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL UNIQUE,"
                    + "img TEXT NOT NULL,devId INTEGER,orders INTEGER NOT NULL)",
            "CREATE TABLE device (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, "
                    + "devicetype INTEGER NOT NULL, rctype TEXT NOT NULL, ver INTEGER NOT NULL,addr TEXT NOT NULL UNIQUE, "
                    + "icon TEXT,roomId INTEGER, systemid TEXT, visible INTEGER, orders INTEGER NOT NULL)",
            "CREATE TABLE IRKey ( id INTEGER NOT NULL PRIMARY KEY, name INTEGER NOT NULL, deviceid INTEGER NOT NULL, "
                    + "codeType INTEGER, cmd TEXT,FOREIGN KEY(deviceid) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE)",
            "CREATE TABLE IRKeyHXD (id INTEGER NOT NULL PRIMARY KEY,deviceid INTEGER NOT NULL,codeGroup INTEGER NOT NULL,"
                    + "data TEXT NOT NULL,FOREIGN KEY(deviceid) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE)",
            "CREATE TABLE gateway ( id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, deviceid INTEGER NOT NULL,"
                    + "longitude TEXT,latitude TEXT,altitude TEXT,addressCN TEXT,addressEN TEXT,orders INTEGER NOT NULL,"
                    + "FOREIGN KEY(deviceid) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE)",
            "CREATE TABLE scene (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, "
                    + "icon TEXT NOT NULL, orders INTEGER NOT NULL)",
            "CREATE TABLE sceneAction ( id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, sceneId INTEGER NOT NULL,"
                    + "actionId INTEGER NOT NULL, actionName TEXT NOT NULL,cmd INTEGER NOT NULL,devId INTEGER,devMac TEXT, "
                    + "devType INTEGER NOT NULL, devVer INTEGER NOT NULL, data TEXT, orders INTEGER NOT NULL,"
                    + "FOREIGN KEY(sceneId) REFERENCES scene(id) ON DELETE CASCADE ON UPDATE CASCADE,"
                    + "FOREIGN KEY(actionId) REFERENCES action(id) ON DELETE CASCADE ON UPDATE CASCADE,"
                    + "FOREIGN KEY(devId) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE)",
    };

    /** Table, the JSON key of its rows, then its columns ("column:field" where the JSON names it otherwise). */
    private static final String[][] ROWS = {
            {"room", "room", "id", "name", "img", "devId:gatewayId", "orders"},
            {"device", "device", "id", "name", "devicetype:deviceType", "rctype:rcType", "ver:deviceVersion",
                    "addr:deviceAddr", "icon", "roomId", "systemid:systemId", "visible", "orders"},
            {"IRKey", "deviceKey", "id", "name", "deviceid:deviceId", "codeType", "cmd:value"},
            {"IRKeyHXD", "IRLib", "id", "deviceid:deviceId", "codeGroup", "data"},
            {"gateway", "gateway", "id", "deviceid:devId", "longitude", "latitude", "altitude", "addressCN",
                    "addressEN", "orders"},
            {"scene", "scene", "id", "name", "icon:img", "orders"},
            {"sceneAction", "sceneAction", "id", "sceneId", "actionId", "actionName", "cmd", "devId", "devMac",
                    "devType", "devVer", "data", "orders"},
    };

    private ConfigurationDatabase() {
    }

    /** The Base64 of the database file holding the configuration. */
    static String base64(String configuration) throws IOException {
        JSONObject snapshot = JSON.parseObject(configuration);
        File file = File.createTempFile("shared", ".db");
        try {
            Files.delete(file.toPath());
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            try {
                db.beginTransaction();
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
                for (String[] table : ROWS) {
                    insert(db, table, snapshot.getJSONArray(table[1]));
                }
                db.setTransactionSuccessful();
            } finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
            return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
        } finally {
            for (String suffix : new String[] {"", "-journal", "-wal", "-shm"}) {
                new File(file.getPath() + suffix).delete();
            }
        }
    }

    private static void insert(SQLiteDatabase db, String[] table, JSONArray rows) {
        if (rows == null) {
            return;
        }
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 2; i < table.length; i++) {
            columns.append(i > 2 ? "," : "").append(table[i].split(":")[0]);
            marks.append(i > 2 ? ",?" : "?");
        }
        String sql = "INSERT INTO " + table[0] + " (" + columns + ") VALUES (" + marks + ")";
        for (int r = 0; r < rows.size(); r++) {
            JSONObject row = rows.getJSONObject(r);
            Object[] values = new Object[table.length - 2];
            for (int i = 2; i < table.length; i++) {
                String[] names = table[i].split(":");
                values[i - 2] = row.get(names[names.length - 1]);
            }
            db.execSQL(sql, values);
        }
    }
}
