/*
 * Defines the local SQLite database for rooms, devices, IR keys, gateways, scenes, actions and the
 * timed or linked automation tables, and keeps one shared helper instance. SQLiteOpenHelper drives
 * the flow. On the first open it calls onCreate, which builds every table in its version-17 shape
 * and seeds actions, rooms and scenes. When the stored version is older it calls onUpgrade
 * instead, whose fall-through switch replays each migration step from the stored version up to the
 * newest. On every open it then calls onOpen, which turns on foreign-key enforcement. Each table
 * shape is therefore written twice, once whole in onCreate and once built up step by step in
 * onUpgrade, so a schema change must be made in both places and they must end with the same
 * columns.
 */
package com.ixdelor.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * Keeps one process-wide instance through getInstance and holds the DDL that both onCreate and
 * onUpgrade run against the same database file.
 */
public class DbLibHelper extends SQLiteOpenHelper {
    /**
     * File name used twice: handed to SQLiteOpenHelper as the database to manage, and to
     * openOrCreateDatabase in the constructor, so both refer to the same file.
     */
    public static String name = "iSmartLibDB.db"; //数据库名称
    /**
     * Schema version given to SQLiteOpenHelper, which compares it with the version stored in the
     * file to choose between onCreate and onUpgrade; it is also passed to the room and scene
     * seeding helpers. Raising it to 18 would need a matching case 17 in onUpgrade and the same
     * change in onCreate.
     */
    private static int version = 17;
    /**
     * Volatile so that the double-checked locking in getInstance never lets another thread see a
     * reference to a half-built helper.
     */
    private static volatile DbLibHelper mInstance;
    /**
     * Kept only so that onCreate can hand a Context to RoomDataHelper.insertRoom, which runs later
     * than the constructor.
     */
    private Context context;
    private static final String TAG = "DbLibHelper";

    /**
     * SQL keyword strings held as constants for callers that assemble query text.
     */
    public static class SqlCondition {
        public static final String DISTINCT = "DISTINCT";
        public static final String AND = "and";
        public static final String OR = "or";
    }

    /**
     * Besides registering the file name and version with SQLiteOpenHelper, it touches the file
     * once so that the file exists before the helper first opens it.
     */
    public DbLibHelper(Context context) {
        super(context, name, null, version);
        this.context = context;
        // Mode 0 is private mode; the handle is closed at once. A new, empty file still has a
        // stored version of 0, so the helper's first open still runs onCreate rather than
        // onUpgrade.
        SQLiteDatabase db = context.openOrCreateDatabase(name, 0, null);
        db.close();
    }

    /**
     * Only the Context from the first successful call builds the instance; ctx is ignored on every
     * later call, even when it differs.
     */
    public static DbLibHelper getInstance(Context ctx) {
        // The unlocked check lets calls made after setup return without taking the class lock.
        if (mInstance == null) {
            synchronized (DbLibHelper.class) {
                // Checked again under the lock, because two threads may both pass the first check;
                // without it the second thread would build a second helper.
                if (mInstance == null) {
                    mInstance = new DbLibHelper(ctx);
                }
            }
        }
        return mInstance;
    }


    /**
     * SQLiteOpenHelper calls this after onCreate or onUpgrade has finished, on every open of the
     * database.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite turns off foreign-key enforcement by default, and the setting lasts only for one
        // connection, so it is set again on each open. Without it, none of the ON DELETE CASCADE
        // clauses would act; deleting a device would leave its IRKey, gateway and sceneAction rows
        // in place. Because this runs after onCreate and onUpgrade, those methods run with
        // enforcement off.
        db.execSQL("PRAGMA foreign_keys=ON");
    }

    /**
     * Builds the whole schema on a database whose stored version is 0. Every table here must end
     * with the same columns as the result of the onUpgrade steps, so a fresh install and an
     * upgraded install share one shape. The column order is not the same, though, because upgrades
     * append columns at the end of a table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        GLog.i(TAG, "onCreate database." + "  version:" + version);
        //room房间
        String createRoom = "CREATE TABLE IF NOT EXISTS room(" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "name TEXT NOT NULL UNIQUE," +
                "img TEXT NOT NULL," +
                "devId INTEGER," +
                "orders INTEGER NOT NULL" +
                ")";
        // The device table is created after room but declares no foreign key on roomId. Deleting a
        // room therefore does not cascade to its devices.
        db.execSQL(createRoom);
// device设备
        String createDevice = "CREATE TABLE IF NOT EXISTS device (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT NOT NULL UNIQUE, " +
                "devicetype INTEGER NOT NULL, " +
                "rctype TEXT NOT NULL, " +
                "ver INTEGER NOT NULL," +
                "addr TEXT NOT NULL UNIQUE, " +
                "icon TEXT," +
                "roomId INTEGER, " +
                "systemid TEXT, " +
                "visible INTEGER, " +
                "orders INTEGER NOT NULL" +
                ")";
        db.execSQL(createDevice);
        //表组合
        String createDeviceGroup = "CREATE TABLE IF NOT EXISTS deviceGroup (" +
                " id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                " deviceType INTEGER NOT NULL," +
                " mainDevId INTEGER NOT NULL," +
                " memberDevId INTEGER NOT NULL," +
                " orders INTEGER NOT NULL,FOREIGN KEY(mainDevId) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE," +
                "FOREIGN KEY(memberDevId) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE)";
        // Both mainDevId and memberDevId cascade, so a group row goes away when either of its two
        // devices is deleted or changes id.
        db.execSQL(createDeviceGroup);
        //红外遥控器IRKey
        String createIRKey = "CREATE TABLE IF NOT EXISTS IRKey ( " +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "name INTEGER NOT NULL, " +
                "deviceid INTEGER NOT NULL, " +
                "codeType INTEGER, " +
                "cmd TEXT," +
                "FOREIGN KEY(deviceid) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE" +
                ")";
        db.execSQL(createIRKey);
        //红外遥控器IRKeyHXD
        String createIRKeyHXD = "CREATE TABLE IF NOT EXISTS IRKeyHXD (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "deviceid INTEGER NOT NULL," +
                "codeGroup INTEGER NOT NULL," +
                "data TEXT NOT NULL," +
                "FOREIGN KEY(deviceid) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE" +
                ")";
        // IRKeyHXD holds code groups for a device and cascades on the device in the same way IRKey
        // does.
        db.execSQL(createIRKeyHXD);
        //网关
        String createGateWay = "CREATE TABLE IF NOT EXISTS gateway ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "deviceid INTEGER NOT NULL," +
                "longitude TEXT," +
                "latitude TEXT," +
                "altitude TEXT," +
                "addressCN TEXT," +
                "addressEN TEXT," +
                "orders INTEGER NOT NULL," +
                "FOREIGN KEY(deviceid) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE" +
                ")";
        db.execSQL(createGateWay);
        //场景
        String createScene = "CREATE TABLE IF NOT EXISTS scene (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT NOT NULL UNIQUE, " +
                "icon TEXT NOT NULL, " +
                "orders INTEGER NOT NULL" +
                ")";
        db.execSQL(createScene);
        //动作
        String createAction = "CREATE TABLE IF NOT EXISTS action ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "deviceType INTEGER NOT NULL, " +
                "cmd INTEGER, " +
                "icon TEXT , " +
                "data TEXT , " +
                "orders INTEGER NOT NULL" +
                ")";
        // action has no foreign keys. sceneAction, created next, refers to it by actionId and
        // cascades, so deleting an action removes every scene step that used it.
        db.execSQL(createAction);
        //情景动作
        String createSceneAction = "CREATE TABLE IF NOT EXISTS sceneAction ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "sceneId INTEGER NOT NULL," +
                "actionId INTEGER NOT NULL, " +
                "actionName TEXT NOT NULL," +
                "cmd INTEGER NOT NULL," +
                "devId INTEGER," +
                "devMac TEXT, " +
                "devType INTEGER NOT NULL, " +
                "devVer INTEGER NOT NULL, " +
                "data TEXT, " +
                "orders INTEGER NOT NULL," +
                "FOREIGN KEY(sceneId) REFERENCES scene(id) ON DELETE CASCADE ON UPDATE CASCADE," +
                "FOREIGN KEY(actionId) REFERENCES action(id) ON DELETE CASCADE ON UPDATE CASCADE," +
                "FOREIGN KEY(devId) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE" +
                ")";
        // sceneAction cascades from three parents (scene, action and device). A row goes away when
        // any one of them is deleted. devId may be NULL, and a NULL key is not checked against
        // device.
        db.execSQL(createSceneAction);
        String createRlDeviceGateway = "CREATE TABLE IF NOT EXISTS rl_device_gateway (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "gatewayId TEXT," +
                "deviceId TEXT UNIQUE," +
                "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE" +
                ")";
        // deviceId is TEXT UNIQUE yet refers to the integer device.id, and gatewayId carries no
        // foreign key. Each device can therefore appear in at most one row of this table.
        db.execSQL(createRlDeviceGateway);

        // Seeds the action rows with the same version keys (4, 8, 10, 13, 14) that the onUpgrade
        // steps insert, plus key 1, which only a fresh install gets. A new install thus holds
        // every action that a fully upgraded one holds.
        ActionDataHelper.insertActions(db, 1);
        ActionDataHelper.insertActions(db, 4);
        ActionDataHelper.insertActions(db, 8);
        ActionDataHelper.insertActions(db, 10);
        ActionDataHelper.insertActions(db, 13);
        ActionDataHelper.insertActions(db, 14);
        // The room and scene seeds run only after the action, room, scene and sceneAction tables
        // exist. The tables created below them are not yet present while these helpers run.
        RoomDataHelper.insertRoom(context, db, version);
        SceneDataHelper.insertData(db, version);     //场景表相关操作

        String reminder = "CREATE TABLE IF NOT EXISTS reminder (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT NOT NULL," +
                "type INTEGER NOT NULL," +
                "status INTEGER NOT NULL" +
                ")";
        db.execSQL(reminder);
        // Link table from reminders to devices; each row cascades on both its reminder and its
        // device. The later link tables use the same pattern.
        String rl_reminder_device = "CREATE TABLE IF NOT EXISTS rl_reminder_device (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "reminderId INTEGER NOT NULL," +
                "deviceId INTEGER NOT NULL," +
                "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE " +
                "FOREIGN KEY(reminderId) REFERENCES reminder(id) ON DELETE CASCADE" +
                ")";
        db.execSQL(rl_reminder_device);
        String location_scene = "CREATE TABLE IF NOT EXISTS location_scene (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT NOT NULL," +
                "gatewayId INTEGER," +
                "distance INTEGER" +
                ")";
        db.execSQL(location_scene);
        // Only locationSceneId is a foreign key. sceneId is a plain integer, so deleting a scene
        // leaves these config rows in place.
        String location_scene_config = "CREATE TABLE IF NOT EXISTS location_scene_config (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "locationSceneId INTEGER NOT NULL," +
                "schemaType INTEGER NOT NULL," +
                "sceneId INTEGER NOT NULL," +
                "status INTEGER," +
                "FOREIGN KEY(locationSceneId) REFERENCES location_scene(id) ON DELETE CASCADE" +
                ")";
        db.execSQL(location_scene_config);

        // In this fresh shape timeZone sits between time and repeat. Tables that were upgraded
        // have timeZone, server and serverType appended at the end instead, so rows must be read
        // by column name, not by position.
        String sceneTimer = "CREATE TABLE IF NOT EXISTS sceneTimer (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "sceneId INTEGER NOT NULL," +
                "time TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "repeat INTEGER NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(sceneId) REFERENCES scene(id) ON DELETE CASCADE" +
                ")";
        db.execSQL(sceneTimer);
        String constantTemperature = "CREATE TABLE IF NOT EXISTS constantTemperature (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "temperature INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "roomId INTEGER NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE" +
                ")";
        db.execSQL(constantTemperature);
        String nightHelper = "CREATE TABLE IF NOT EXISTS nightHelper (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "PIRId INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(PIRId) REFERENCES device(id) ON DELETE CASCADE" +
                ")";
        db.execSQL(nightHelper);

        // nightHelperConfig cascades on both its nightHelper and its device, so removing the PIR
        // device removes the helper and then its config rows.
        String nightHelperConfig = "CREATE TABLE IF NOT EXISTS nightHelperConfig (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "nightHelperId INTEGER NOT NULL," +
                "deviceId INTEGER NOT NULL," +
                "number INTEGER," +
                "FOREIGN KEY(nightHelperId) REFERENCES nightHelper(id) ON DELETE CASCADE " +
                "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE" +
                ")";
        db.execSQL(nightHelperConfig);

        String constantHumidity = "CREATE TABLE IF NOT EXISTS constantHumidity (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "humidity INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "roomId INTEGER NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE" +
                ")";
        db.execSQL(constantHumidity);
        String constantHumidityDevice = "CREATE TABLE IF NOT EXISTS constantHumidityDevice (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "mainId INTEGER NOT NULL," +
                "deviceId INTEGER NOT NULL," +
                "FOREIGN KEY(mainId) REFERENCES constantHumidity(id) ON DELETE CASCADE " +
                "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE" +
                ")";
        db.execSQL(constantHumidityDevice);

        // userIds is created NOT NULL here without a default, so inserts must supply it. On
        // upgraded databases, case 16 added the column with a default of ''.
        String smartLockMagicHelper = "CREATE TABLE IF NOT EXISTS smartLockMagicHelper (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "serviceId INTEGER NOT NULL," +
                "type INTEGER NOT NULL," +
                "userName TEXT," +
                "name TEXT," +
                "SMARTLOCKId INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "userIds TEXT NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(SMARTLOCKId) REFERENCES device(id) ON DELETE CASCADE" +
                ")";
        db.execSQL(smartLockMagicHelper);
        // This matches the table that case 6 of onUpgrade rebuilds: the column is named
        // lockScenceId and there is no foreign key to scene. Lock scene ids are therefore not
        // checked against the scene table.
        String smartLockMagicHelperConfig = "CREATE TABLE IF NOT EXISTS smartLockMagicHelperConfig (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "smartLockMagicHelperId INTEGER NOT NULL," +
                "lockScenceId INTEGER NOT NULL," +
                "number INTEGER," +
                "FOREIGN KEY(smartLockMagicHelperId) REFERENCES smartLockMagicHelper(id) ON DELETE CASCADE " +
                ")";
        db.execSQL(smartLockMagicHelperConfig);

        // haveBodySceneId and nobodySceneId are plain integers; only PIRId cascades, on its
        // device.
        String PIRLinkage = "CREATE TABLE IF NOT EXISTS PIRLinkage (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "configId INTEGER NOT NULL," +
                "userName TEXT," +
                "PIRId INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "status INTEGER NOT NULL," +
                "haveBodySceneId INTEGER NOT NULL," +
                "nobodySceneId INTEGER NOT NULL," +
                "toNobodyTimeInterval INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(PIRId) REFERENCES device(id) ON DELETE CASCADE" +
                ")";
        db.execSQL(PIRLinkage);
        // Cascades only on roomId. sceneId, logic and logicValue are stored unchecked.
        String EnvironmentLinkage = "CREATE TABLE IF NOT EXISTS EnvironmentLinkage (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "configId INTEGER NOT NULL," +
                "userName TEXT," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "status INTEGER NOT NULL," +
                "roomId INTEGER NOT NULL," +
                "sceneId INTEGER NOT NULL," +
                "scheme INTEGER NOT NULL," +
                "logic TEXT NOT NULL," +
                "logicValue TEXT NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE" +
                ")";
        db.execSQL(EnvironmentLinkage);
    }

    /**
     * Called with the version stored in the file (verOld) and the current version (verNew), which
     * is only logged. Each case N holds the step from version N to N+1, and no case ends in a
     * break, so entry at verOld runs that step and every later one. For example, verOld=14 runs
     * case 14 (insertActions for key 14), then case 15 (create EnvironmentLinkage), then case 16
     * (add userIds), then default. A stored version with no matching case runs no step at all.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int verOld, int verNew) {

        GLog.i("olife", "-----verOld=" + verOld + "----verNew=" + verNew);
        // Cases fall through so that every later migration step runs as well.
        switch (verOld) {
            // From version 1 to 2 this adds the reminder, location and timer tables in their early
            // shapes. The columns they lack here (timeZone, server, serverType) are appended by
            // cases 7 and 11, which always run later in the same pass.
            case 1: {
                db.execSQL("CREATE TABLE IF NOT EXISTS reminder (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT NOT NULL," +
                        "type INTEGER NOT NULL," +
                        "status INTEGER NOT NULL" +
                        ")");
                db.execSQL("CREATE TABLE IF NOT EXISTS rl_reminder_device (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "reminderId INTEGER NOT NULL," +
                        "deviceId INTEGER NOT NULL," +
                        "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE " +
                        "FOREIGN KEY(reminderId) REFERENCES reminder(id) ON DELETE CASCADE" +
                        ")");
                db.execSQL("CREATE TABLE IF NOT EXISTS location_scene (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT NOT NULL," +
                        "gatewayId INTEGER," +
                        "distance INTEGER" +
                        ")");
                db.execSQL("CREATE TABLE IF NOT EXISTS location_scene_config (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "locationSceneId INTEGER NOT NULL," +
                        "schemaType INTEGER NOT NULL," +
                        "sceneId INTEGER NOT NULL," +
                        "status INTEGER," +
                        "FOREIGN KEY(locationSceneId) REFERENCES location_scene(id) ON DELETE CASCADE" +
                        ")");
                // sceneTimer starts without timeZone, server or serverType. Those columns arrive
                // later through cases 7 and 11.
                db.execSQL("CREATE TABLE IF NOT EXISTS sceneTimer (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "sceneId INTEGER NOT NULL," +
                        "time TEXT NOT NULL," +
                        "repeat INTEGER NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "FOREIGN KEY(sceneId) REFERENCES scene(id) ON DELETE CASCADE" +
                        ")");
                db.execSQL("CREATE TABLE IF NOT EXISTS constantTemperature (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "temperature INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "roomId INTEGER NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE" +
                        ")");
            }
            // Version 2 to 3 adds nightHelper without timeZone or server columns, and the
            // nightHelperConfig link table.
            case 2: {
                db.execSQL("CREATE TABLE IF NOT EXISTS nightHelper (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "PIRId INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "FOREIGN KEY(PIRId) REFERENCES device(id) ON DELETE CASCADE" +
                        ")");
                db.execSQL("CREATE TABLE IF NOT EXISTS nightHelperConfig (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "nightHelperId INTEGER NOT NULL," +
                        "deviceId INTEGER NOT NULL," +
                        "number INTEGER," +
                        "FOREIGN KEY(nightHelperId) REFERENCES nightHelper(id) ON DELETE CASCADE " +
                        "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE" +
                        ")");
            }
            // Version 3 to 4 adds constantHumidity and its device link table. constantHumidity
            // gains timeZone in case 7 and server columns in case 11.
            case 3: {
                db.execSQL("CREATE TABLE IF NOT EXISTS constantHumidity (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "humidity INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "roomId INTEGER NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE" +
                        ")");
                db.execSQL("CREATE TABLE IF NOT EXISTS constantHumidityDevice (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "mainId INTEGER NOT NULL," +
                        "deviceId INTEGER NOT NULL," +
                        "FOREIGN KEY(mainId) REFERENCES constantHumidity(id) ON DELETE CASCADE " +
                        "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE" +
                        ")");
            }
            // Seeds the actions for key 4. onCreate seeds the same key, so new and upgraded
            // databases end with the same rows.
            case 4: {
                ActionDataHelper.insertActions(db, 4);

            }
            // Version 5 to 6 creates smartLockMagicHelperConfig with a scenceId column that is a
            // foreign key to scene. Case 6, which always runs right after, replaces that table.
            case 5: {
                db.execSQL("CREATE TABLE IF NOT EXISTS smartLockMagicHelper (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "serviceId INTEGER NOT NULL," +
                        "type INTEGER NOT NULL," +
                        "userName TEXT," +
                        "name TEXT," +
                        "SMARTLOCKId INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "FOREIGN KEY(SMARTLOCKId) REFERENCES device(id) ON DELETE CASCADE" +
                        ")");
                db.execSQL("CREATE TABLE IF NOT EXISTS smartLockMagicHelperConfig (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "smartLockMagicHelperId INTEGER NOT NULL," +
                        "scenceId INTEGER NOT NULL," +
                        "number INTEGER," +
                        "FOREIGN KEY(smartLockMagicHelperId) REFERENCES smartLockMagicHelper(id) ON DELETE CASCADE " +
                        "FOREIGN KEY(scenceId) REFERENCES scene(id) ON DELETE CASCADE" +
                        ")");
            }
            // Rebuilds smartLockMagicHelperConfig to rename scenceId to lockScenceId and drop its
            // foreign key to scene. The steps run in order: rename the old table to temp, create
            // the new shape, copy the rows, drop temp. The copy uses SELECT *, which maps columns
            // by position, so it relies on both shapes having the same four columns in the same
            // order.
            case 6: {
                String rename_sql = "ALTER TABLE smartLockMagicHelperConfig RENAME TO temp";
                String insert_sql = "INSERT INTO smartLockMagicHelperConfig SELECT * FROM temp";
                String drop_sql = "DROP TABLE temp";
                db.execSQL(rename_sql);
                String createOrder = "CREATE TABLE IF NOT EXISTS smartLockMagicHelperConfig (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "smartLockMagicHelperId INTEGER NOT NULL," +
                        "lockScenceId INTEGER NOT NULL," +
                        "number INTEGER," +
                        "FOREIGN KEY(smartLockMagicHelperId) REFERENCES smartLockMagicHelper(id) ON DELETE CASCADE " +
                        ")";
                db.execSQL(createOrder);
                db.execSQL(insert_sql);
                db.execSQL(drop_sql);
            }
            // Adds timeZone to the five timed tables. SQLite refuses to add a NOT NULL column
            // unless it has a non-NULL default, so existing rows get the empty string.
            case 7: {
                addFieldOne(db, "ALTER TABLE constantTemperature ADD COLUMN timeZone TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE constantHumidity ADD COLUMN timeZone TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE sceneTimer ADD COLUMN timeZone TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE nightHelper ADD COLUMN timeZone TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE smartLockMagicHelper ADD COLUMN timeZone TEXT NOT NULL default ''");
            }
            // Seeds the actions for key 8, matching onCreate.
            case 8: {
                ActionDataHelper.insertActions(db, 8);
            }
            // PIRLinkage already has timeZone here, because case 7 came earlier. It lacks server
            // and serverType, which case 11 adds right after.
            case 9: {
                db.execSQL("CREATE TABLE IF NOT EXISTS PIRLinkage (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "configId INTEGER NOT NULL," +
                        "userName TEXT," +
                        "PIRId INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "timeZone TEXT NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "haveBodySceneId INTEGER NOT NULL," +
                        "nobodySceneId INTEGER NOT NULL," +
                        "toNobodyTimeInterval INTEGER NOT NULL," +
                        "FOREIGN KEY(PIRId) REFERENCES device(id) ON DELETE CASCADE" +
                        ")");
            }
            // Seeds the actions for key 10, matching onCreate.
            case 10: {
                ActionDataHelper.insertActions(db, 10);

            }

            // Adds server ('' by default) and serverType (0 by default) to the six timed or linked
            // tables. Every one of them exists by now, since each was created in an earlier case
            // of this same pass.
            case 11: {
                addFieldOne(db, "ALTER TABLE constantTemperature ADD COLUMN server TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE constantTemperature ADD COLUMN serverType INTEGER NOT NULL default 0");
                addFieldOne(db, "ALTER TABLE constantHumidity ADD COLUMN server TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE constantHumidity ADD COLUMN serverType INTEGER NOT NULL default 0");
                addFieldOne(db, "ALTER TABLE sceneTimer ADD COLUMN server TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE sceneTimer ADD COLUMN serverType INTEGER NOT NULL default 0");
                addFieldOne(db, "ALTER TABLE nightHelper ADD COLUMN server TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE nightHelper ADD COLUMN serverType INTEGER NOT NULL default 0");
                addFieldOne(db, "ALTER TABLE smartLockMagicHelper ADD COLUMN server TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE smartLockMagicHelper ADD COLUMN serverType INTEGER NOT NULL default 0");
                addFieldOne(db, "ALTER TABLE PIRLinkage ADD COLUMN server TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE PIRLinkage ADD COLUMN serverType INTEGER NOT NULL default 0");
            }
            // Version 12 has no step of its own; entry at 12 simply falls into case 13.
            case 12: ;
            case 13: {
                ActionDataHelper.insertActions(db, 13);
            }
            // Seeds the actions for key 14, matching onCreate.
            case 14: {
                ActionDataHelper.insertActions(db, 14);
            }
            // EnvironmentLinkage is created already complete, so no later step alters it.
            case 15: {
                db.execSQL("CREATE TABLE IF NOT EXISTS EnvironmentLinkage (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "configId INTEGER NOT NULL," +
                        "userName TEXT," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "timeZone TEXT NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "roomId INTEGER NOT NULL," +
                        "sceneId INTEGER NOT NULL," +
                        "scheme INTEGER NOT NULL," +
                        "logic TEXT NOT NULL," +
                        "logicValue TEXT NOT NULL," +
                        "server TEXT NOT NULL," +
                        "serverType INTEGER NOT NULL," +
                        "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE" +
                        ")");
            }
            // Step from 16 to the current 17. Existing rows get an empty userIds string.
            case 16: {
                addFieldOne(db, "ALTER TABLE smartLockMagicHelper ADD COLUMN userIds TEXT NOT NULL default ''");
            }
            // Reached after every fall-through chain, and directly for any stored version with no
            // case.
            default: {
                break;
            }

        }
    }

    /**
     * Runs one ALTER statement as given. The name is shared with the table-rebuild overload below,
     * but this version copies nothing.
     */
    private void addFieldOne(SQLiteDatabase db, String createSql) {
        db.execSQL(createSql);
    }

    /**
     * Adds one column by rebuilding the table, in this order: rename it to temp, run createSql,
     * copy the rows, drop temp. createSql must create tableName with the old columns in their old
     * order plus exactly one trailing column, because SELECT *,'' fills columns by position. For
     * example, a three-column table becomes four columns, and the fourth is ''.
     */
    private void addFieldOne(SQLiteDatabase db, String tableName, String createSql) {
        String rename_sql = "ALTER TABLE " + tableName + " RENAME TO temp";
        String insert_sql = "INSERT INTO " + tableName + " SELECT *,'' FROM temp";
        String drop_sql = "DROP TABLE temp";
        db.execSQL(rename_sql);
        db.execSQL(createSql);
        db.execSQL(insert_sql);
        db.execSQL(drop_sql);
    }

    /**
     * Same rebuild as the one-column overload, but appends two trailing columns filled with '' and
     * 0. createSql must therefore define the old columns followed by a text-like column and then a
     * numeric one.
     */
    private void addFieldTwo(SQLiteDatabase db, String tableName, String createSql) {
        String rename_sql = "ALTER TABLE " + tableName + " RENAME TO temp";
        String insert_sql = "INSERT INTO " + tableName + " SELECT *,'',0 FROM temp";
        String drop_sql = "DROP TABLE temp";
        db.execSQL(rename_sql);
        db.execSQL(createSql);
        db.execSQL(insert_sql);
        db.execSQL(drop_sql);
    }
}
