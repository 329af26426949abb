/*
 * Robolectric tests for the room screens: adding, renaming, reordering and deleting rooms, and
 * changing a room's picture. Setup reuses MainScreenTest helpers for opening the main screen,
 * tapping, and creating rooms and devices. It also points images at the iSmartAndroid/image folder
 * on external storage and sets StandIns.network to Wi-Fi; after each test, closeMain closes what
 * the main screen opened. Pictures come in through pickAndCrop, which answers a screen's gallery
 * request with a generated JPEG and runs CutPicActivity. The tests then check the saved
 * "<name>.jpg" file, the "<name>_bg" preference and what RoomManager and the room table hold.
 */
package com.evsabex.ismartandroid2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evsabex.ismartandroid2.ui.activity.room.AddHouseActivity;
import com.evsabex.ismartandroid2.ui.activity.room.CutPicActivity;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.ismartandroid2.ui.activity.room.LivingRoomImageResetActivity;
import com.evsabex.ismartandroid2.ui.activity.room.RoomSettingActivity;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.evsabex.ismartandroid2.db.DbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Room settings and the room picture. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    Application app;
    /**
     * Ends in "/", so file names are appended directly, for example images + "Attic31.jpg".
     */
    String images;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MainScreenTest.sdcard() runs before the storage path is read, so the path follows
        // whatever storage state that call sets up.
        MainScreenTest.sdcard();
        images = Environment.getExternalStorageDirectory().getPath() + "/iSmartAndroid/image/";
        StandIns.network(android.net.ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void closeMain() {
        // A fresh MainScreenTest instance is created only to call its closeMain.
        new MainScreenTest().closeMain();
    }

    /**
     * Scans rooms by exact name and returns the first match, or null when no room has that name.
     */
    Room stored(String name) {
        for (Room r : RoomManager.getInstance(app).getRooms()) {
            if (r.getName().equals(name)) {
                return r;
            }
        }
        return null;
    }

    /** Settings -> room settings (SettingFragment hides the row, house_setting_layout GONE, but keeps its listener). */
    RoomSettingActivity roomSettings() throws Exception {
        // The settings row is hidden but keeps its listener, so settingsRow can still return the
        // intent the row starts.
        Intent intent = MainScreenTest.settingsRow(MainScreenTest.main(app), R.id.house_setting_layout);
        assertEquals(RoomSettingActivity.class.getName(), intent.getComponent().getClassName());
        return (RoomSettingActivity) MainScreenTest.start(intent);
    }

    /**
     * The index is the child position inside the R.id.views grid.
     */
    static View cell(Activity settings, int index) {
        return ((android.view.ViewGroup) settings.findViewById(R.id.views)).getChildAt(index);
    }

    static void tapCell(Activity settings, int index) {
        View c = cell(settings, index);
        // Taps 5 px inside the cell's top-left corner through the grid's own touch handling, so
        // the grid's item logic runs rather than a click on the cell view.
        MainScreenTest.tap(settings.findViewById(R.id.views), c.getLeft() + 5, c.getTop() + 5);
    }

    /** A picture as the gallery returns it. */
    Uri picture() throws Exception {
        // Writes a 64x48 bitmap filled with 0xff336699 (red 0x33, green 0x66, blue 0x99) as a JPEG
        // at quality 90. changeRoomPicture later samples these channel values.
        File f = new File(app.getCacheDir(), "pick.jpg");
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(f);
    }

    /** Answers the gallery request the screen made with a picture, then crops it in CutPicActivity; returns the crop's result. */
    Intent pickAndCrop(Activity screen) throws Exception {
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Delivers the picture Uri as the gallery result; the screen is expected to react by
        // starting CutPicActivity.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture()));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(CutPicActivity.class.getName(), crop.getComponent().getClassName());
        Activity cut = MainScreenTest.start(crop);
        // Confirming the crop must set RESULT_OK. Its result intent is then passed back to the
        // screen as the result of the crop request.
        cut.findViewById(R.id.cut_pic_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
        return crop;
    }

    /** Add a room (name, photo, gateway), edit it; an empty or taken name is refused. */
    @Test
    public void addAndEditRoom() throws Exception {
        Device gw = MainScreenTest.gateway(app);
        MainScreenTest.room(app, "Taken31", 0);
        RoomSettingActivity settings = roomSettings();
        // The add cell is the grid's last child, so its index is childCount - 1.
        int add = ((android.view.ViewGroup) settings.findViewById(R.id.views)).getChildCount() - 1;
        tapCell(settings, add);
        Intent addIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AddHouseActivity.class.getName(), addIntent.getComponent().getClassName());
        AddHouseActivity screen = (AddHouseActivity) MainScreenTest.start(addIntent);
        EditText name = (EditText) screen.findViewById(R.id.house_name_edit);
        int rooms = RoomManager.getInstance(app).getRooms().size();

        // With an empty name, save only shows the add_house_tip toast.
        screen.findViewById(R.id.save_Btn).performClick(); // empty name
        assertEquals(app.getString(R.string.add_house_tip), ShadowToast.getTextOfLatestToast());
        name.setText("Taken31");
        screen.findViewById(R.id.save_Btn).performClick();
        // The taken name is refused with the rename toast, the field is cleared, and the room
        // count is unchanged.
        assertEquals(app.getString(R.string.rename), ShadowToast.getTextOfLatestToast());
        assertEquals("", name.getText().toString());
        assertEquals(rooms, RoomManager.getInstance(app).getRooms().size());

        name.setText("Attic31");
        screen.findViewById(R.id.img_photo).performClick();
        pickAndCrop(screen);
        screen.findViewById(R.id.comboLin).performClick(); // the gateway list
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        ListView gateways = findList(pop.getContentView());
        // Finds the position of the gateway whose address equals MainScreenTest.GW, ignoring case.
        // The loop has no bound, so a missing gateway ends in an IndexOutOfBoundsException.
        int g = 0;
        while (!MainScreenTest.GW.equalsIgnoreCase(RoomManager.getInstance(app).getGateways().get(g).getDeviceInfo().getAddr())) g++;
        // The item click is given the adapter's view for that row, as a real tap on the list would
        // provide.
        gateways.performItemClick(gateways.getAdapter().getView(g, null, gateways), g, g);
        screen.findViewById(R.id.save_Btn).performClick();
        // A successful save finishes the screen, so isFinishing marks the point where the room is
        // stored.
        MainScreenTest.await("saved", screen::isFinishing);
        Room attic = stored("Attic31");
        assertNotNull(attic);
        // The new room id is added to MainScreenTest.made, together with the rooms that helper
        // created.
        MainScreenTest.made.add(attic.getId());
        assertEquals(gw.getId(), attic.getBoxId());
        // The preference value is the base name of the picture file, which is why the next check
        // looks for images + "Attic31.jpg".
        assertEquals("Attic31", app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("Attic31_bg", null));
        assertTrue(new File(images + "Attic31.jpg").length() > 0);
        assertNotNull(NetworkServiceConnector.getInstance().getGatewayStatus(MainScreenTest.GW));

        // Returning RESULT_OK for the add request makes the settings list reload. Idling the
        // looper lets that reload finish before the new room's cell is tapped.
        shadowOf(settings).receiveResult(addIntent, Activity.RESULT_OK, null); // the list reloads
        ShadowLooper.idleMainLooper();
        tapCell(settings, MainScreenTest.index(app, attic));
        Intent edit = shadowOf(settings).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("editMode", false));
        AddHouseActivity editScreen = (AddHouseActivity) MainScreenTest.start(edit);
        EditText editName = (EditText) editScreen.findViewById(R.id.house_name_edit);
        assertEquals("Attic31", editName.getText().toString());
        editName.setText("Loft31");
        editScreen.findViewById(R.id.save_Btn).performClick();
        MainScreenTest.await("renamed", editScreen::isFinishing);
        // The same id under the new name shows the edit renamed the room instead of adding one.
        assertEquals(attic.getId(), stored("Loft31").getId());
        assertNull(stored("Attic31"));
        // no new picture: the room's picture goes with its new name (LivingRoomFragment looks up "<name>_bg")
        assertEquals("Loft31", app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("Loft31_bg", null));
        assertTrue(new File(images + "Loft31.jpg").length() > 0);
    }

    /**
     * Depth-first search in child order: returns the first ListView found, or null when the tree
     * has none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    List<Integer> shownOrder() {
        List<Integer> order = new ArrayList<>();
        for (Room r : RoomManager.getInstance(app).getRooms()) {
            order.add(r.getId());
        }
        return order;
    }

    /**
     * Sorted by orders, with id breaking ties, to match the order in which the rooms should be
     * shown.
     */
    List<Integer> storedOrder() {
        List<Integer> ids = new ArrayList<>();
        try (Cursor c = DbHelper.getInstance(app).getReadableDatabase().rawQuery("select id from room order by orders, id", null)) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        return ids;
    }

    /** Dragging a room moves it and the order is stored; delete takes only rooms without devices, with their picture. */
    @Test
    public void reorderAndDeleteRooms() throws Exception {
        Room a = MainScreenTest.room(app, "A32", 0);
        Room b = MainScreenTest.room(app, "B32", 0);
        Room full = MainScreenTest.room(app, "Full32", 0);
        MainScreenTest.outlet(app, full, "Lamp32", "00-12-4B-00-00-00-41-32", 2);
        app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit().putString("B32_bg", "B32").commit();
        new File(images).mkdirs();
        // createNewFile returns false when the file already exists, so the || also accepts a file
        // left over from an earlier run.
        assertTrue(new File(images + "B32.jpg").createNewFile() || new File(images + "B32.jpg").exists());
        RoomSettingActivity settings = roomSettings();

        // long-press A32 and drop it on B32's cell
        View grid = settings.findViewById(R.id.views);
        // Worked example: if the shown order is [X, A32, B32, Full32], removing A32 gives [X, B32,
        // Full32], and inserting it after B32 gives [X, B32, A32, Full32].
        List<Integer> expected = shownOrder(); // A32 dropped on B32's cell takes its place: B32, then A32
        expected.remove(Integer.valueOf(a.getId()));
        expected.add(expected.indexOf(b.getId()) + 1, a.getId());
        View from = cell(settings, MainScreenTest.index(app, a)), to = cell(settings, MainScreenTest.index(app, b));
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
        // Idling past the long-press timeout lets the grid's long press start the drag before the
        // move arrives. The event times t + 700 and t + 800 are only timestamps.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
        // the new order is written room by room on the DB worker: wait until all of it is stored
        MainScreenTest.await("order stored", () -> storedOrder().equals(expected) && shownOrder().equals(expected));

        // delete: a room with devices is refused, an empty one goes with its picture
        settings.findViewById(R.id.editBtn).performClick();
        // Gives the switch to edit mode time to settle before a cell is tapped.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        tapCell(settings, MainScreenTest.index(app, full));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.del_btn).performClick();
        // A room that holds a device is refused with a toast and stays.
        assertEquals(app.getString(R.string.delete_room_has_device), ShadowToast.getTextOfLatestToast());
        tapCell(settings, MainScreenTest.index(app, full)); // uncheck
        tapCell(settings, MainScreenTest.index(app, b));
        // The menu captured above is used again to delete B32 after it is selected.
        menu.getContentView().findViewById(R.id.del_btn).performClick();
        MainScreenTest.await("deleted", () -> RoomManager.getInstance(app).getRoomById(b.getId()) == null);
        assertFalse(storedOrder().contains(b.getId()));
        assertNotNull(RoomManager.getInstance(app).getRoomById(full.getId()));
        // Deleting the room also removes its "_bg" preference and its picture file.
        assertNull(app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("B32_bg", null));
        assertFalse(new File(images + "B32.jpg").exists());
    }

    /** Tapping the room picture changes it through the gallery and the cropper; the page shows the new picture. */
    @Test
    public void changeRoomPicture() throws Exception {
        Room room = MainScreenTest.room(app, "Porch33", 0);
        MainActivity main = MainScreenTest.main(app);
        MainScreenTest.goToRoom(main, room);
        // roomFragments is indexed by the room's position, the same index used for its grid cell.
        View page = HomeContentfragment.roomFragments.get(MainScreenTest.index(app, room)).getView();
        page.findViewById(R.id.room_top_pic).performClick();
        // The first controller in MainScreenTest.opened is paused and stopped, standing for the
        // main screen being covered.
        org.robolectric.android.controller.ActivityController<?> c = MainScreenTest.opened.get(0);
        c.pause().stop(); // the picture screen covers the main screen
        Intent reset = shadowOf(main).getNextStartedActivity();
        assertEquals(LivingRoomImageResetActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("Porch33", reset.getStringExtra("name"));

        Activity screen = MainScreenTest.start(reset);
        screen.findViewById(R.id.room_image_album).performClick();
        pickAndCrop(screen);
        // After the crop, the picture screen must finish with RESULT_OK and have written both the
        // file and the preference.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(new File(images + "Porch33.jpg").length() > 0);
        SharedPreferences config = app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        assertEquals("Porch33", config.getString("Porch33_bg", null));

        shadowOf(main).receiveResult(reset, Activity.RESULT_OK, null); // back on the room page
        // Restarting and resuming the main screen makes the room page show the stored picture
        // again.
        c.restart().start().resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View header = page.findViewById(R.id.room_top_pic);
        // Draws the header into a bitmap and samples its centre pixel. Red and blue must each be
        // within 12 of 0x33 and 0x99, a tolerance that allows for the colour shifts JPEG
        // introduces.
        Bitmap shown = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.draw(new android.graphics.Canvas(shown));
        int pixel = shown.getPixel(header.getWidth() / 2, header.getHeight() / 2); // the picked picture's colour
        assertTrue(Integer.toHexString(pixel), Math.abs(android.graphics.Color.red(pixel) - 0x33) < 12
                && Math.abs(android.graphics.Color.blue(pixel) - 0x99) < 12);
        // Saves a screenshot of the main screen under this name.
        AppStart.screenshot(main, "MainActivity-room-picture");
    }
}
