package com.evsabex.ismartandroid2.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixdelor.sdk.db.DbLibHelper;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * The app's one database, the file DbLibHelper names (the static name, inherited). It holds
 * DbLibHelper's tables (rooms, devices, scenes, magic rules; version and upgrades as there) and
 * the app's local tables below (cameras, colours, custom keys, IR code cache, timers, alarm and
 * lock records, wall switch keys, door bell events and faces). The local tables are created with
 * the schema and again on every open, so a database file taken from elsewhere (a downloaded
 * shared configuration) gets them too.
 */
public class DbHelper extends DbLibHelper {

    private static final String TAG = "DbHelper";

    private static volatile DbHelper mInstance;

    private final File mFile;
    /**
     * Identity of the file the open connection belongs to. OthersForMyShareFragment replaces the
     * file under the open connection; the next get*Database call then reopens the new file.
     */
    private Object mOpenedFileKey;

    private static final String[] LOCAL_TABLES = {
            "CREATE TABLE IF NOT EXISTS camera (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "cameraId TEXT," +
                    "loginName TEXT," +
                    "loginPwd TEXT," +
                    "reserve TEXT)",
            "CREATE TABLE IF NOT EXISTS colors (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "red INTEGER," +
                    "green INTEGER," +
                    "blue INTEGER," +
                    "white INTEGER," +
                    "perc TEXT," +
                    "orders INTEGER)",
            "CREATE TABLE IF NOT EXISTS custom (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "deviceId INTEGER," +
                    "name TEXT," +
                    "tag INTEGER," +
                    "type INTEGER," +
                    "x INTEGER," +
                    "y INTEGER)",
            "CREATE TABLE IF NOT EXISTS IRCodesBrandCache (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "DeviceType TEXT," +
                    "DisplayName TEXT," +
                    "language TEXT," +
                    "iremoteType TEXT)",
            "CREATE TABLE IF NOT EXISTS IRCodesCache (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "modelID INTEGER," +
                    "brandId INTEGER," +
                    "DisplayName TEXT," +
                    "keyName INTEGER," +
                    "codeData TEXT," +
                    "codeLen INTEGER," +
                    "DeviceType TEXT," +
                    "enable INTEGER," +
                    "iremoteType TEXT)",
            "CREATE TABLE IF NOT EXISTS safetyDeviceAlarmHistory (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "devMac TEXT," +
                    "devName TEXT," +
                    "devType TEXT," +
                    "room TEXT," +
                    "time TEXT," +
                    "type INTEGER," +
                    "userName TEXT," +
                    "read TEXT)",
            "CREATE TABLE IF NOT EXISTS smartWallSwitchConfig (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "deviceId INTEGER," +
                    "num INTEGER," +
                    "configMode INTEGER," +
                    "value TEXT)",
            "CREATE TABLE IF NOT EXISTS times (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "devMac TEXT," +
                    "timeOpen TEXT," +
                    "timeClose TEXT," +
                    "orders INTEGER)",
            "CREATE TABLE IF NOT EXISTS smartLock (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "deviceId INTEGER," +
                    "userId INTEGER," +
                    "pwd TEXT," +
                    "lastTime INTEGER)",
            "CREATE TABLE IF NOT EXISTS smartLockAlarmHistory (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "devMac TEXT," +
                    "devName TEXT," +
                    "room TEXT," +
                    "time TEXT," +
                    "type INTEGER," +
                    "openMethod INTEGER," +
                    "userName TEXT," +
                    "read INTEGER)",
            "CREATE TABLE IF NOT EXISTS lockUserIdIdentify (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "deviceAddr TEXT," +
                    "lockUserId TEXT," +
                    "userName TEXT)",
            "CREATE TABLE IF NOT EXISTS DoorBellConfig (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "serverId TEXT," +
                    "deviceType INTEGER," +
                    "mac TEXT," +
                    "fun INTEGER," +
                    "path TEXT," +
                    "time TEXT," +
                    "data TEXT)",
            "CREATE TABLE IF NOT EXISTS FaceGroupConfig (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uid TEXT," +
                    "userInfo TEXT," +
                    "imagePath TEXT," +
                    "groupId TEXT)",
    };

    /**
     * The preset colours the colour dialog offers (red, orange, yellow, green, cyan, blue, purple,
     * white), put into an empty colors table. A saved colour takes the place of the oldest one, so the table never empties.
     */
    private static final int[][] PRESET_COLORS = {
            {255, 0, 0, 0}, {255, 128, 0, 0}, {255, 255, 0, 0}, {0, 255, 0, 0},
            {0, 255, 255, 0}, {0, 0, 255, 0}, {128, 0, 255, 0}, {0, 0, 0, 255},
    };

    public DbHelper(Context context) {
        super(context);
        mFile = context.getDatabasePath(name);
    }

    /**
     * The shared helper; it keeps the application context of the first call.
     */
    public static DbHelper getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (DbHelper.class) {
                if (mInstance == null) {
                    Context app = ctx.getApplicationContext();
                    mInstance = new DbHelper(app != null ? app : ctx);
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        createLocalTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            createLocalTables(db);
        }
        mOpenedFileKey = fileKey();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        closeIfReplaced();
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        closeIfReplaced();
        return super.getReadableDatabase();
    }

    private void createLocalTables(SQLiteDatabase db) {
        for (String sql : LOCAL_TABLES) {
            db.execSQL(sql);
        }
        if (DatabaseUtils.queryNumEntries(db, "colors") == 0) {
            for (int i = 0; i < PRESET_COLORS.length; i++) {
                int[] c = PRESET_COLORS[i];
                db.execSQL("INSERT INTO colors (red, green, blue, white, perc, orders) VALUES (?, ?, ?, ?, ?, ?)",
                        new Object[]{c[0], c[1], c[2], c[3], "1.0", i});
            }
        }
    }

    private void closeIfReplaced() {
        Object key = fileKey();
        if (mOpenedFileKey != null && key != null && !key.equals(mOpenedFileKey)) {
            GLog.i(TAG, "database file replaced, reopening " + mFile);
            mOpenedFileKey = null;
            close();
        }
    }

    /**
     * The file system's identity of the database file (device and inode), or null when the file
     * is missing or the platform gives none.
     */
    private Object fileKey() {
        try {
            return Files.readAttributes(mFile.toPath(), BasicFileAttributes.class).fileKey();
        } catch (Throwable e) {
            return null;
        }
    }
}
