/*
 * Checks that the app's one database file holds the tables read by both DAO families, and runs two
 * manager round trips against it: a night-helper rule saved through MagicManager, and alarm rows
 * marked read through SecurityAlermHistoryManager. The tests borrow Result (a latch around a
 * manager callback) and count (a raw count query) from RoomManagerTest. Every row a test writes
 * carries a base-36 nanoTime tag, so rows left behind by other tests or runs on the same file are
 * told apart.
 */
package com.ixdelor.ismartandroid2.manager;

import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.db.DbHelper;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.ixdelor.ismartandroid2.manager.RoomManagerTest.Result;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.NightHelper;
import com.ixdelor.ismartandroid2.model.NightHelperItem;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.sdk.db.DbLibHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixdelor.ismartandroid2.manager.RoomManagerTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The one DB file the app opens holds the tables of both DAO families; a magic rule and an
 * app-side DAO make their round trips through their managers.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerSchemaTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once per class, before any test reaches a manager.
        StandIns.startAll();
    }

    @Test
    public void oneFileHoldsTheTablesOfBothDaoFamilies() {
        iSmartApplication app = (iSmartApplication) RuntimeEnvironment.getApplication();
        // Only the file name is compared, because the directory the database lives in depends on
        // the environment.
        String path = DbHelper.getInstance(app).getWritableDatabase().getPath();
        assertEquals(DbLibHelper.name, new java.io.File(path).getName());
        for (String table : Arrays.asList("room", "device", "gateway", "scene", "action", "sceneAction",
                "nightHelper", "nightHelperConfig", "safetyDeviceAlarmHistory", "times", "smartLock")) {
            // Each name must match exactly one table row in sqlite_master; the name is the
            // assertion message, so a failure names the missing table.
            assertEquals(table, 1, count("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + table + "'"));
        }
        // The action table has to come filled, since scene code reads actions for a device type
        // from it.
        assertTrue(count("SELECT count(*) FROM action") > 0);
    }

    @Test
    public void nightHelperKeepsItsItemsUntilItsSensorGoes() throws Exception {
        iSmartApplication app = (iSmartApplication) RuntimeEnvironment.getApplication();
        // The tag is nanoTime in base 36, for example 1234567890 gives "kf12oi", so room and
        // device names differ between runs.
        String tag = Long.toString(System.nanoTime(), 36);
        Room room = new Room();
        room.setName("night" + tag);
        room.setImg("zq_house_setting_skin0");
        // -1 is what every test passes; RoomManagerTest shows the manager then gives the room the
        // next order after the last one.
        room.setOrders(-1);
        Result<Room> r = new Result<Room>();
        RoomManager.getInstance(app).addRoom(room, r);
        assertNull(r.await().e);
        Device pir = new Device("pir" + tag, 51, 1, "pir-" + tag);
        Device lamp = new Device("lamp" + tag, 16, 1, "lmp-" + tag);
        for (Device d : Arrays.asList(pir, lamp)) {
            d.setRctype("SECURITY");
            d.setOrders(-1);
            Result<Device> added = new Result<Device>();
            // The ids read below come from the device objects once their add callbacks have
            // arrived.
            room.addDevice(app, d, added);
            assertNull(added.await().e);
        }

        NightHelper night = new NightHelper();
        night.setName("magic_night_assis");
        // Linking the rule to the PIR device is what makes removing that device remove the rule at
        // the end.
        night.setPIRId(pir.getId());
        night.setStartTime("22:00");
        night.setEndTime("06:00");
        night.setTimeZone("GMT+08:00");
        night.setStatus(1);
        night.setServer("");
        MagicManager magic = MagicManager.getInstance(app);
        Result<NightHelper> saved = new Result<NightHelper>();
        magic.addorUpdateNightHelper(night, items(pir.getId(), lamp.getId()), saved);
        assertNull(saved.await().e);
        // The save callback gives the rule an id, so the next save updates this row instead of
        // inserting a second rule.
        assertTrue(night.getId() > 0);

        // Saving again with a new item list replaces the stored items.
        night.setStatus(2);
        Result<NightHelper> updated = new Result<NightHelper>();
        magic.addorUpdateNightHelper(night, items(lamp.getId()), updated);
        assertNull(updated.await().e);
        Result<List<NightHelperItem>> stored = new Result<List<NightHelperItem>>();
        magic.getNightHelperItem(night, stored);
        // Only the lamp is left, so the earlier PIR item was replaced rather than kept alongside
        // the new list.
        assertEquals(1, stored.await().obj.size());
        assertEquals(lamp.getId(), stored.obj.get(0).getDeviceId());
        // The status change reaches the same row id.
        assertEquals(1, count("SELECT count(*) FROM nightHelper WHERE status=2 AND id=" + night.getId()));

        Result<Device> gone = new Result<Device>();
        // Removing the PIR device must also remove the rule row and its item rows in
        // nightHelperConfig.
        room.removeDevice(app, pir, gone);
        assertNull(gone.await().e);
        assertEquals(0, count("SELECT count(*) FROM nightHelper WHERE id=" + night.getId()));
        assertEquals(0, count("SELECT count(*) FROM nightHelperConfig WHERE nightHelperId=" + night.getId()));
    }

    /**
     * Each item's number is its position in the argument list: items(7, 9) gives device 7 as
     * number 0 and device 9 as number 1.
     */
    static List<NightHelperItem> items(int... deviceIds) {
        List<NightHelperItem> list = new ArrayList<NightHelperItem>();
        for (int i = 0; i < deviceIds.length; i++) {
            NightHelperItem item = new NightHelperItem();
            item.setDeviceId(deviceIds[i]);
            item.setNumber(i);
            list.add(item);
        }
        return list;
    }

    /** Marking every alarm read changes only the read flag (a partial update by a fresh model). */
    @Test
    public void markingAlarmsReadKeepsTheirOtherValues() {
        SecurityAlermHistoryManager alarms = SecurityAlermHistoryManager.getInstance();
        String tag = Long.toString(System.nanoTime(), 36);
        List<SafetyDeviceAlarmHistoryModel> list = new ArrayList<SafetyDeviceAlarmHistoryModel>();
        // Types 3 and 5 sum to 8 below, so the sum shows that both rows are found and that neither
        // appears twice.
        for (int type : new int[]{3, 5}) {
            SafetyDeviceAlarmHistoryModel m = new SafetyDeviceAlarmHistoryModel();
            m.setDevMac("door-" + tag);
            m.setDevName("door");
            m.setTime("2026-12-17 03:00:00");
            m.setType(type);
            m.setRead(SecurityAlermHistoryManager.UN_READ);
            list.add(m);
        }
        alarms.insertAlermHistory(list);
        // At least 2, not exactly 2, because unread rows from earlier runs may still be in the
        // shared file.
        assertTrue(alarms.getUnReadRecord().size() >= 2);

        assertTrue(alarms.setAlertRecordReaded());
        assertEquals(0, alarms.getUnReadRecord().size());
        int seen = 0;
        for (SafetyDeviceAlarmHistoryModel m : alarms.getAllRecord()) {
            // Only this run's rows, picked out by their tagged MAC, are checked.
            if (m.getDevMac().equals("door-" + tag)) {
                assertEquals(SecurityAlermHistoryManager.READ, m.isRead());
                assertEquals("door", m.getDevName());
                seen += m.getType();
            }
        }
        // 3 + 5 = 8: both rows are now read, and their name and type are unchanged.
        assertEquals(8, seen);
    }
}
