/*
 * Robolectric tests that call RoomManager, and the Room, Scene and GatewayInfo methods beside it,
 * with the callbacks the screens use, then check the result both in the manager's lookups and in
 * raw counts on the database file. Result turns each asynchronous onResult into a value the test
 * can assert on, and count reads the same file directly. addRoom and addDevice create fixtures and
 * fail the test at once if the manager reports an exception. The cases cover a device delete that
 * is forced to fail and then succeeds, room ordering and delete, device and gateway lookups, name
 * clashes, IR address numbering, and gateway attributes.
 */
package com.ixdelor.ismartandroid2.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.db.DbHelper;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayAttribute;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules RoomManager/RoomManagerImp hold, called as the screens call them, on the DB the real
 * iSmartApplication opens. Names carry a per-test tag, so the tests do not depend on each other.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomManagerTest {

    iSmartApplication app;
    RoomManager rooms;
    String tag;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    @Before
    public void setUp() throws Exception {
        app = (iSmartApplication) RuntimeEnvironment.getApplication();
        rooms = RoomManager.getInstance(app);
        // A fresh tag for each test keeps names and addresses from clashing with rows already in
        // the shared database.
        tag = Long.toString(System.nanoTime(), 36);
        // The manager outlives each test's Application: screens that earlier test classes left
        // open are still registered as listeners. These tests drive the manager alone.
        java.lang.reflect.Field listeners = RoomManagerImp.class.getDeclaredField("listListener");
        // getDeclaredField only sees fields declared on RoomManagerImp itself, so renaming
        // listListener makes setUp, and with it every test, fail with NoSuchFieldException.
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(RoomManagerImp.getInstance(app))).clear();
    }

    /** Collects a manager callback; await() waits a bounded time for it. */
    static final class Result<T> implements DataModifyHandler<T> {
        /**
         * A count of one means only the first onResult releases await; a later call still
         * overwrites obj and e.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T obj;
        Exception e;

        @Override
        public void onResult(T obj, Exception e) {
            // Both fields are written before countDown, so a thread that returns from await sees
            // them.
            this.obj = obj;
            this.e = e;
            done.countDown();
        }

        Result<T> await() throws InterruptedException {
            // Fails with "no callback" after 5 seconds; returning this lets callers write
            // r.await().e.
            assertTrue("no callback", done.await(5, TimeUnit.SECONDS));
            return this;
        }
    }

    static int count(String sql) {
        // Reads the first column of the first row, which fits count(*) queries because they always
        // return exactly one row.
        Cursor c = DbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /**
     * boxId is 0 where no gateway is needed; the lookup test passes a gateway device's id so the
     * room belongs to that gateway.
     */
    Room addRoom(String name, int boxId) throws Exception {
        Room room = new Room();
        room.setName(name);
        room.setImg("zq_house_setting_skin0");
        room.setBoxId(boxId);
        room.setOrders(-1);
        Result<Room> r = new Result<Room>();
        rooms.addRoom(room, r);
        assertNull(r.await().e);
        return room;
    }

    /**
     * A null room adds the device as a gateway through the manager instead of into a room.
     */
    Device addDevice(Room room, String name, int type, String rctype, String addr) throws Exception {
        Device device = new Device(name, type, 1, addr);
        device.setRctype(rctype);
        device.setSystemid("0");
        device.setVisible(1);
        device.setOrders(-1);
        Result<Device> r = new Result<Device>();
        if (room == null) {
            rooms.addGateway(device, r);
        } else {
            room.addDevice(app, device, r);
        }
        // Callers can use device.getId() once this returns, because the callback has set it by
        // then.
        assertNull(r.await().e);
        return device;
    }

    @Test
    public void deleteDeviceTakesSceneActionsOnlyWhenRowDeleteSucceeds() throws Exception {
        Room room = addRoom("room" + tag, 0);
        Device light = addDevice(room, "light" + tag, 16, "LIGHT", "aa" + tag);
        Scene scene = new Scene();
        scene.setName("scene" + tag);
        scene.setIcon("zq_scene_icon1");
        scene.setOrders(-1);
        Result<List<Scene>> added = new Result<List<Scene>>();
        SceneManager.getInstance(app).addScene(scene, added);
        assertNull(added.await().e);
        // Takes the first seeded action for device type 16, the same type as the light.
        Action on = SceneManager.getInstance(app).getActionByDeviceType(16).get(0);
        SceneAction action = new SceneAction();
        action.setActionId(on.getId());
        action.setActionName(on.getName());
        action.setCmd(on.getCmd());
        // devId ties the scene action row to the light, and the actionRows count below matches on
        // it.
        action.setDevId(light.getId());
        action.setDevMac(light.getAddr());
        action.setDevType(16);
        action.setDevVer(1);
        action.setOrders(-1);
        Result<SceneAction> stored = new Result<SceneAction>();
        scene.addAction(app, action, stored);
        assertNull(stored.await().e);
        String actionRows = "SELECT count(*) FROM sceneAction WHERE devId=" + light.getId();
        assertEquals(1, count(actionRows));

        // The row delete fails: the device and its scene actions stay, in the caches and the DB.
        SQLiteDatabase db = DbHelper.getInstance(app).getWritableDatabase();
        // The trigger aborts any DELETE of this device's row, so the manager's row delete throws;
        // the tag keeps the trigger name unique in the shared file.
        db.execSQL("CREATE TRIGGER keep" + tag + " BEFORE DELETE ON device WHEN old.id=" + light.getId()
                + " BEGIN SELECT RAISE(ABORT, 'kept'); END");
        Result<Device> failed = new Result<Device>();
        room.removeDevice(app, light, failed);
        // Because the row delete failed, the cached device, the scene's actions and the
        // sceneAction row must all still be there.
        assertNotNull(failed.await().e);
        assertNotNull(rooms.searchDevice(light.getId()));
        assertEquals(1, scene.getActions(app).size());
        assertEquals(1, count(actionRows));

        // With the trigger dropped, the same removal is repeated and must now clear the cache, the
        // scene and both tables.
        db.execSQL("DROP TRIGGER keep" + tag);
        Result<Device> deleted = new Result<Device>();
        room.removeDevice(app, light, deleted);
        assertNull(deleted.await().e);
        assertNull(rooms.searchDevice(light.getId()));
        assertEquals(0, scene.getActions(app).size());
        assertEquals(0, count(actionRows));
        assertEquals(0, count("SELECT count(*) FROM device WHERE id=" + light.getId()));

        // A device no longer cached is refused.
        Result<Device> again = new Result<Device>();
        room.removeDevice(app, light, again);
        // The device is gone from the cache now, so a second removal is refused with this exact
        // message.
        assertEquals("device not found.", again.await().e.getMessage());
    }

    @Test
    public void roomsAppendInOrderAndDeleteByIdAndNamesMatchExactly() throws Exception {
        Room first = addRoom("Den" + tag, 0);
        Room second = addRoom("Hall" + tag, 0);
        // With orders -1, each new room is appended: the second gets the first's order plus one.
        assertEquals(first.getOrders() + 1, second.getOrders());
        List<Room> listed = rooms.getRooms();
        assertEquals(second.getId(), listed.get(listed.size() - 1).getId());
        assertEquals("Den" + tag, rooms.getRoomById(first.getId()).getName());
        assertTrue(rooms.checkRoomNameExists("Den" + tag));
        // Room names match case-sensitively: the lower-case "den" is not found.
        assertFalse(rooms.checkRoomNameExists("den" + tag));

        Result<Room> r = new Result<Room>();
        rooms.deleteRoom(first, r);
        assertNull(r.await().e);
        assertNull(rooms.getRoomById(first.getId()));
        assertFalse(rooms.checkRoomNameExists("Den" + tag));
        // Only the deleted room's row goes; the other room stays in the cache and the table.
        assertEquals(0, count("SELECT count(*) FROM room WHERE id=" + first.getId()));
        assertNotNull(rooms.getRoomById(second.getId()));
        assertEquals(1, count("SELECT count(*) FROM room WHERE id=" + second.getId()));
    }

    @Test
    public void lookupsByIdMacTypeAndGateway() throws Exception {
        Device gateway = addDevice(null, "gw" + tag, 0, "GATEWAY", "gw-" + tag);
        // Passing the gateway's device id as boxId is what lets the gateway lookups below find it
        // from the light.
        Room room = addRoom("boxroom" + tag, gateway.getId());
        Device light = addDevice(room, "lamp" + tag, 16, "LIGHT", "ab-" + tag);

        assertEquals("lamp" + tag, rooms.searchDevice(light.getId()).getName());
        // Searching by MAC finds the light even with the address in upper case.
        assertEquals(light.getId(), rooms.searchDevice(("ab-" + tag).toUpperCase()).getId());
        assertNull(rooms.searchDevice("no-such-mac" + tag));
        assertEquals(gateway.getId(), rooms.searchGatewayByDeviceId(light.getId()).getId());
        // An unknown device id gives null, not an exception.
        assertNull(rooms.searchGatewayByDeviceId(-5));
        assertEquals(gateway.getId(), rooms.searchGatewayByDeviceMac("ab-" + tag).getId());
        // The gateway lookup by device MAC, unlike searchDevice, needs the exact case.
        assertNull(rooms.searchGatewayByDeviceMac(("ab-" + tag).toUpperCase()));
        assertEquals(gateway.getId(), room.getGateway(app).getDeviceInfo().getId());
        assertTrue(ids(rooms.getDeviceByType("LIGHT")).contains(light.getId()));
        assertFalse(ids(rooms.getDeviceByType("LIGHT")).contains(gateway.getId()));
        // "GATEWAY_ALL" returns gateways, whereas "LIGHT" left the gateway out.
        assertTrue(ids(rooms.getDeviceByType("GATEWAY_ALL")).contains(gateway.getId()));
        // The room-level lookup returns exactly the room's one light.
        assertEquals(java.util.Collections.singleton(light.getId()), ids(room.getDeviceByType(app, "LIGHT")));
        assertTrue(ids(rooms.getDeviceByType("gateway")).contains(gateway.getId())); // other names: rctype
        boolean listed = false;
        for (GatewayInfo info : rooms.getGateways()) {
            listed |= info.getDeviceInfo().getId() == gateway.getId();
            // Every gateway that getGateways lists has device type 0.
            assertEquals(0, info.getDeviceInfo().getDevicetype());
        }
        assertTrue(listed);
    }

    @Test
    public void deviceNamesClashAcrossKeysIgnoringCaseExceptOnTheDeviceItself() throws Exception {
        Room room = addRoom("keys" + tag, 0);
        // One device stores two names joined by &&; each counts as a separate name when checking
        // for clashes.
        Device panel = addDevice(room, "Hall" + tag + "&&Porch" + tag, 29, "SWITCH", "sw-" + tag);
        // The check trims the name and ignores case, so " porchTAG " clashes with the stored
        // "Porch" name; false means a clash, and id 0 excludes no device.
        assertFalse(rooms.checkDeviceName(" porch" + tag.toUpperCase() + " ", 0));
        assertFalse(rooms.checkDeviceName("Hall" + tag, 0));
        // Passing the panel's own id lets it keep its own name.
        assertTrue(rooms.checkDeviceName("Porch" + tag, panel.getId()));
        assertTrue(rooms.checkDeviceName("Attic" + tag, 0));
    }

    @Test
    public void irAddressFollowsTheLastDeviceOfTheType() throws Exception {
        String type = "TV" + tag;
        // The type is unique to this test, so no device has it yet and the address ends in -0.
        assertEquals("IR-" + type + "-0", rooms.generateDeviceAddress(type));
        Room room = addRoom("ir" + tag, 0);
        addDevice(room, "tv1" + tag, 61984, type, rooms.generateDeviceAddress(type));
        assertEquals("IR-" + type + "-1", rooms.generateDeviceAddress(type));
        addDevice(room, "tv2" + tag, 61984, type, "IR-" + type + "-7");
        // Numbering follows the last device of the type: after -0 and then -7, the next address is
        // -8, not -2.
        assertEquals("IR-" + type + "-8", rooms.generateDeviceAddress(type));
    }

    @Test
    public void gatewayAttributesAreAddedAndDeletedWithTheirGateway() throws Exception {
        Device gateway = addDevice(null, "gwattr" + tag, 0, "GATEWAY", "gwa-" + tag);
        GatewayInfo info = rooms.getGateway(gateway.getId());
        // A new gateway has no attributes, so the lookup gives null.
        assertNull(info.getGatewayOtherInfo());
        GatewayAttribute ga = new GatewayAttribute();
        ga.setAddressEN("Main street " + tag);
        ga.setLatitude("22.5");
        ga.setLongitude("114.1");
        Result<GatewayAttribute> added = new Result<GatewayAttribute>();
        info.addOrUpdateGatewayInfo(app, ga, added);
        assertNull(added.await().e);
        String attrRows = "SELECT count(*) FROM gateway WHERE deviceid=" + gateway.getId();
        // Attributes are stored as one row in the gateway table, keyed by the gateway's deviceid.
        assertEquals(1, count(attrRows));
        assertEquals("Main street " + tag, rooms.getGateway(gateway.getId()).getGatewayOtherInfo().getAddressEN());

        Result<GatewayAttribute> deleted = new Result<GatewayAttribute>();
        info.deleteGatwayInfo(app, deleted);
        assertNull(deleted.await().e);
        assertEquals(0, count(attrRows));
        // A fresh getGateway reflects the delete, with no attributes left.
        assertNull(rooms.getGateway(gateway.getId()).getGatewayOtherInfo());

        // Deleting the gateway itself takes its attributes with the row (foreign key cascade).
        info.addOrUpdateGatewayInfo(app, ga, new Result<GatewayAttribute>());
        Result<Device> gone = new Result<Device>();
        // The gateway is looked up again so the delete receives the current GatewayInfo.
        rooms.deleteGateway(rooms.getGateway(gateway.getId()), gone);
        assertNull(gone.await().e);
        assertNull(rooms.getGateway(gateway.getId()));
        assertEquals(0, count(attrRows));
    }

    /**
     * Collecting ids into a set ignores order and duplicates, so callers assert only on
     * membership.
     */
    static java.util.Set<Integer> ids(List<Device> devices) {
        java.util.Set<Integer> set = new java.util.HashSet<Integer>();
        for (Device d : devices) {
            set.add(d.getId());
        }
        return set;
    }
}
