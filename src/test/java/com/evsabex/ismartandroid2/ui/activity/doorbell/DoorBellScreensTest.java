/*
 * Drives the mini and RT door bell screens under Robolectric, with the cloud, gateway, picture
 * host, push and bell peers kept in StandIns and started once per class. Each test stores a device
 * in the room from Steps.home(), opens a screen through AppStart.start or open(), taps views, then
 * polls with Steps.await until the app's state or StandIns' record shows the expected effect.
 * setUp swaps in a signed-in user and close() restores the previous one and tears down every
 * activity that open() built, newest first. Static helpers lay views out at a fixed size, drive
 * popups, dialogs and touch drags, and fake the phone's Wi-Fi connection.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.MainScreenTest;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.ui.AddDeviceTest;
import com.evsabex.ismartandroid2.ui.Steps;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.ismartandroid2.ui.widge.MenuHorizontalScrollView;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.stub.CloudDoorBell;
import com.evsabex.stub.MiniDoorBellStandIn;
import com.evsabex.stub.RTDoorBellStandIn;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.p2p.rtdoobell.PPCSDevManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The door bells (mini bell events, faces, QR add; RT bell settings) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DoorBellScreensTest {

    /**
     * The Robolectric application, cast so the signed-in user can be read and replaced.
     */
    iSmartApplication app;
    /**
     * The room each test's devices are added to; it comes fresh from Steps.home() before every
     * test.
     */
    Room room;
    /**
     * The user that was signed in before setUp replaced it; close() puts it back so later test
     * classes see the original state.
     */
    iSmartUser before;
    /**
     * Controllers built by open(), in opening order, so close() can destroy them in reverse and a
     * test that ends one itself must remove it from here first.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Runs once per class, before any setUp, so every test talks to peers that are already
     * listening.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    /**
     * The user name is set because the screens read it back through SystemUtil.getUserName, and
     * the read marks in StandIns.doorBells are keyed by that name.
     */
    @Before
    public void setUp() throws Exception {
        app = (iSmartApplication) RuntimeEnvironment.getApplication();
        room = Steps.home();
        before = app.getIsmartuser();
        iSmartUser user = new iSmartUser(); // signed in, as SplashActivity's login leaves it
        user.setUserName("bell14");
        app.setIsmartuser(user);
    }

    /**
     * Walks the list backwards so a screen opened from another is destroyed before the screen that
     * opened it.
     */
    @After
    public void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
        app.setIsmartuser(before);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() moves the activity through create, start and resume before it is returned, so
        // its views are ready to tap.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** A mini bell stored in the room, as AddProductDeviceActivity stores it, with n events in the cloud a minute apart. */
    Device miniBell(String mac, int n) throws InterruptedException {
        // The name takes the last two characters of the MAC, so a MAC ending in 10 gives "Bell
        // 10"; the device type number is passed as the code gives it.
        Device d = new Device("Bell " + mac.substring(mac.length() - 2), 63552, 0, mac);
        d.setRctype("MINI_DOORBELL");
        // Blocks until the room's asynchronous add reports back, so the bell exists before any
        // screen looks it up.
        Steps.<Device>saved(h -> room.addDevice(app, d, h));
        // Starting n minutes back puts the last of n events about a minute before now; for n = 35
        // the first lands 35 minutes ago and the newest 1 minute ago, each offset by 123 ms.
        long t = System.currentTimeMillis() - n * 60000L;
        for (int i = 0; i < n; i++) {
            // Every fifth event, from the first, is uploaded with kind 2 and the rest with kind 1,
            // so 35 events give seven of kind 2 and 28 of kind 1.
            StandIns.doorBells.upload(mac, i % 5 == 0 ? 2 : 1, t + i * 60000L + 123);
        }
        return d;
    }

    /** The room tile's intent (LivingRoomFragment.deviceOnClick): the bell and the ids of its unread events. */
    Activity openMiniBell(Device bell) throws Exception {
        // Collects only the events the signed-in user has not read yet, so a bell with nothing
        // unread gets an empty list rather than no extra.
        ArrayList<String> unread = new ArrayList<>();
        for (CloudDoorBell.Event e : StandIns.doorBells.events(bell.getAddr())) {
            if (!StandIns.doorBells.isRead(SystemUtil.getUserName(app), e.id)) {
                unread.add(e.id);
            }
        }
        Intent intent = new Intent(app, DoorBellMiniActivity.class);
        intent.putExtra("device", bell);
        intent.putExtra("pushArray", unread);
        return AppStart.start(intent);
    }

    static RecyclerView rows(Activity screen) {
        // The pull-to-refresh wrapper holds the real RecyclerView inside it, and adapters and
        // child rows are read from that inner view.
        return ((PtrRecyclerView) screen.findViewById(R.id.doorbell_recycleview)).getRefreshableView();
    }

    /** Drags the list up past its last row, as a finger does. */
    static void pullUp(PtrRecyclerView list) {
        // Scrolling to the last position and laying out first brings the last row into the view,
        // so the later scrollBy and drag start at the list's end.
        list.getRefreshableView().scrollToPosition(list.getRefreshableView().getAdapter().getItemCount() - 1);
        layout(list);
        list.getRefreshableView().scrollBy(0, 100000); // down to the last row's bottom
        // All eight events share one down time t and are spaced 10 ms apart, giving event times t
        // to t + 70.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 7; i++) {
            // Event 0 is the press and event 7 the release, with six moves between them.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The y coordinate goes 1500, 1400, down to 900 at i = 6 and stays at 900 for the
            // release, so the finger travels 600 px upward at x = 500.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 500, 1500 - 100 * Math.min(i, 6), 0));
        }
    }

    static void layout(View v) {
        // An exact 1080 by 1800 spec gives every test the same screen size, so which rows fit on
        // screen and which child index holds which row are repeatable.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1800);
        // Runs the work the layout posted to the main looper, such as adapter binding, before the
        // caller reads child views.
        ShadowLooper.idleMainLooper();
    }

    /** Confirms the ConfirmWaitDialog the last tap opened. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails at once if the tap opened no dialog or the dialog is already closed, instead of
        // clicking a button on a stale one.
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_sure).performClick();
    }

    static void tap(Activity screen, int... buttons) {
        for (int id : buttons) {
            // Clicks the ids in the given order, which the wizard steps need because each step's
            // button only works after the one before it.
            screen.findViewById(id).performClick();
        }
    }

    /** Opens the mini bell screen's popup menu and taps the item. */
    static void menuItem(Activity screen, int item) {
        screen.findViewById(R.id.popBtn).performClick();
        // The menu is read from the activity's private popupWindow field, so renaming that field
        // breaks every test that uses this helper.
        PopupWindow menu = ReflectionHelpers.getField(screen, "popupWindow");
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(item).performClick();
    }

    /** Waits until the gateway got the lock's "open" (func 0x01, 0x3A 0x03) since packet index from. */
    static void awaitLockOpened(int from, Device lock) throws InterruptedException {
        // Only frames received at or after index from count, so packets from earlier tests or
        // earlier steps can't satisfy the wait; the length check guards the reads of data[0] and
        // data[1], and the destination address is compared as a string with case ignored.
        Steps.await("lock opened", () -> Steps.received(from, 0x01).stream().anyMatch(f -> f.data.length > 1 && f.data[0] == 0x3A && f.data[1] == 0x03
                && lock.getAddr().equalsIgnoreCase(ConvertUtils.boxAddrByteArrayToString(f.dstMac))));
    }

    /** Types into the ModifyFaceNameDialog the last tap opened and taps OK. */
    static Dialog name(String text) {
        // Uses whatever dialog showed last, so the caller must have just tapped the view that
        // opens the name dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.native_name)).setText(text);
        d.findViewById(R.id.ok).performClick();
        // Lets the dialog's click handling post its results before the caller checks whether the
        // dialog is still showing or reads the latest toast.
        ShadowLooper.idleMainLooper();
        // The dialog is returned so a caller can check it stays open after an input is refused.
        return d;
    }

    /** The newest 30 events with the unread one marked; a pull up asks for those older than the last shown; opening an unread event marks it read; delete one, then all. */
    @Test
    public void miniBellEventsPageDeleteAndUnread() throws Exception {
        // Each test uses its own MAC, so events and faces that StandIns keeps across tests don't
        // mix.
        String mac = "AC-CF-23-00-01-10";
        Device bell = miniBell(mac, 35);
        String user = SystemUtil.getUserName(app);
        // With 35 uploads in order, index 34 is the last upload, the one a minute before now.
        String newest = StandIns.doorBells.events(mac).get(34).id;
        Activity screen = openMiniBell(bell);
        PtrRecyclerView list = screen.findViewById(R.id.doorbell_recycleview);
        RecyclerView rv = list.getRefreshableView();
        // Of 35 events the first page holds 30, so the five oldest are left for the pull-up.
        Steps.await("first page", () -> rv.getAdapter().getItemCount() == 30);
        layout(list);
        // After layout at 1800 px, at least two rows must fit and the second must end inside the
        // list.
        assertTrue("two events on screen", rv.getChildCount() > 1 && rv.getChildAt(1).getBottom() <= rv.getHeight()); // rows as tall as their content
        // Row 0 is the newest event, which is unread, so its hint is visible.
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.versionHint).getVisibility());

        pullUp(list);
        // The count reaches 35 only if the second request asked for events older than the last row
        // shown and returned the five left; 30 repeated rows would give 60 or 30.
        Steps.await("second page", () -> rv.getAdapter().getItemCount() == 35); // not the first 30 again

        // Moves back to the top so child 0 is again the newest event before it is tapped.
        rv.scrollToPosition(0);
        layout(list);
        rv.getChildAt(0).findViewById(R.id.linear_content).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        // The detail intent carries updateMsg true because the tapped event was unread.
        assertTrue(detail.getBooleanExtra("updateMsg", false));
        AppStart.start(detail);
        // Starting the detail screen is what marks the event read in the cloud record for this
        // user.
        Steps.await("read", () -> StandIns.doorBells.isRead(user, newest));
        // The adapter is told to rebind because the read mark changed outside it, and the hint is
        // checked only after a fresh layout.
        rv.getAdapter().notifyDataSetChanged();
        layout(list);
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.versionHint).getVisibility());
        assertEquals(View.VISIBLE, rv.getChildAt(1).findViewById(R.id.versionHint).getVisibility());
        // Only the event that was opened is marked read; the one before it, index 33, stays
        // unread.
        assertFalse(StandIns.doorBells.isRead(user, StandIns.doorBells.events(mac).get(33).id));

        rv.getChildAt(0).findViewById(R.id.del_btn).performClick();
        confirm();
        // The confirmed delete removes one row on screen and one event in the cloud, leaving 34.
        Steps.await("deleted", () -> rv.getAdapter().getItemCount() == 34);
        assertEquals(34, StandIns.doorBells.events(mac).size());
        assertFalse(StandIns.doorBells.events(mac).stream().anyMatch(e -> e.id.equals(newest)));

        menuItem(screen, R.id.tv_delete_all);
        confirm();
        // Deleting all waits for an empty adapter and then checks that the cloud holds no events
        // for this MAC either.
        Steps.await("all deleted", () -> rv.getAdapter().getItemCount() == 0);
        assertTrue(StandIns.doorBells.events(mac).isEmpty());
    }

    /** A row opens the event's detail, its picture shows and is saved; "add visitor" refuses an empty name, then stores the face with the event's picture path; the room's lock opens. */
    @Test
    public void eventDetailAddsVisitorAsFaceAndOpensLock() throws Exception {
        String mac = "AC-CF-23-00-01-11";
        // The lock is added to the same room before the bell, so the detail screen's open-lock
        // button has a lock to address.
        Device lock = Steps.device(app, room, "Gate lock", "SMART_LOCK", 0x70, 0, "00-12-4B-00-00-14-70-11");
        Device bell = miniBell(mac, 1);
        Activity list = openMiniBell(bell);
        RecyclerView rv = rows(list);
        Steps.await("event", () -> rv.getAdapter().getItemCount() == 1);
        layout(list.findViewById(R.id.doorbell_recycleview));
        rv.getChildAt(0).findViewById(R.id.linear_content).performClick();
        Activity detail = AppStart.start(shadowOf(list).getNextStartedActivity());
        // A single event uploaded with i = 0 has kind 2, and its detail text is doorbell_tip_2.
        assertEquals(app.getString(R.string.doorbell_tip_2), ((TextView) detail.findViewById(R.id.doorbell_detail_msg)).getText().toString());

        String path = StandIns.doorBells.events(mac).get(0).path;
        assertTrue("picture host on :80", StandIns.pictures != null);
        android.widget.ImageView picture = detail.findViewById(R.id.doorbell_detail_img);
        // Waits for a real bitmap of the picture host's width, so a placeholder drawable can't
        // pass.
        Steps.await("picture shown", () -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == com.evsabex.stub.PictureHost.WIDTH);
        detail.findViewById(R.id.save_picture).performClick();
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // The substring keeps the slash, so a path ending "/a.jpg" saves to "iSmart/a.jpg" under
        // the app's Pictures folder.
        java.io.File saved = new java.io.File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "iSmart" + path.substring(path.lastIndexOf('/')));
        // The saved file must match byte for byte what the picture host serves for that path.
        assertTrue(java.util.Arrays.equals(StandIns.pictures.picture(path), java.nio.file.Files.readAllBytes(saved.toPath())));

        detail.findViewById(R.id.addVisitor).performClick();
        // A name of only spaces is refused, so the dialog stays open with a toast asking for a
        // name.
        Dialog dialog = name("  ");
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.please_input_name), ShadowToast.getTextOfLatestToast());
        name("Alice");
        // An accepted name closes the dialog before the face appears in the cloud.
        assertFalse(dialog.isShowing());
        Steps.await("face stored", () -> StandIns.doorBells.faces(mac).size() == 1);
        assertEquals("Alice", StandIns.doorBells.faces(mac).get(0).userInfo);
        // The new face reuses the event's picture path, not a path of its own.
        assertEquals(StandIns.doorBells.events(mac).get(0).path, StandIns.doorBells.faces(mac).get(0).imagePath);
        Steps.await("saved shown", () -> app.getString(R.string.save_successful).equals(ShadowToast.getTextOfLatestToast()));

        // Takes the gateway's packet count now, so only frames sent after the tap are searched.
        int from = StandIns.gateway.getReceived().size();
        detail.findViewById(R.id.open_lock).performClick();
        awaitLockOpened(from, lock);
    }

    /** The date query (popup "find") lists the events of the last 60 days up to today, not older ones. */
    @Test
    public void eventsByDate() throws Exception {
        String mac = "AC-CF-23-00-01-12";
        Device bell = miniBell(mac, 3);
        // Adds a fourth event 90 days back; the long literal keeps the product, 7,776,000,000 ms,
        // from overflowing int arithmetic.
        StandIns.doorBells.upload(mac, 1, System.currentTimeMillis() - 90L * 24 * 3600 * 1000);
        Activity screen = openMiniBell(bell);
        menuItem(screen, R.id.radio_manual);
        // The popup item starts the query screen, which is then started by hand from the recorded
        // intent.
        Activity query = AppStart.start(shadowOf(screen).getNextStartedActivity());
        query.findViewById(R.id.editBtn).performClick();
        RecyclerView rv = rows(query);
        // Only the three events from the last minutes come back; the one 90 days old falls outside
        // the query and the count would be 4 if it were listed.
        Steps.await("found", () -> rv.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, query.findViewById(R.id.doorbell_recycleview).getVisibility());
    }

    /** "all visitors" lists the bell's faces; a rename to an empty name is refused, another is stored; delete asks first. */
    @Test
    public void knownFacesRenameDelete() throws Exception {
        String mac = "AC-CF-23-00-01-13";
        // Zero events: the bell exists only so its screen and popup can be opened.
        Device bell = miniBell(mac, 0);
        StandIns.doorBells.addFace(mac, "Bob", "/doorbell/b.jpg");
        // addFace returns the new face's uid, kept to check later which face survives the delete.
        String carol = StandIns.doorBells.addFace(mac, "Carol", "/doorbell/c.jpg");
        Activity screen = openMiniBell(bell);
        menuItem(screen, R.id.all_visitor);
        Activity faces = AppStart.start(shadowOf(screen).getNextStartedActivity());
        ListView list = faces.findViewById(R.id.views);
        Steps.await("faces", () -> list.getCount() == 2);
        layout(list);
        // Bob was added first and is shown in the first row.
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.doorbell_msg)).getText().toString());

        MenuHorizontalScrollView row = list.getChildAt(0).findViewById(R.id.hsv);
        // The row's edit and delete buttons sit in a horizontal menu that must be shown before
        // they can be clicked.
        row.showMenu();
        list.getChildAt(0).findViewById(R.id.modify).performClick();
        // An empty name is refused and leaves the dialog open.
        Dialog dialog = name("");
        assertTrue(dialog.isShowing());
        name("Bobby");
        // The cloud record changes first; the list text may change later, so the next wait lays
        // out again on each poll.
        Steps.await("renamed", () -> "Bobby".equals(StandIns.doorBells.faces(mac).get(0).userInfo));
        Steps.await("renamed shown", () -> { // the list is renamed when the app has the bell's answer
            layout(list);
            return "Bobby".equals(((TextView) list.getChildAt(0).findViewById(R.id.doorbell_msg)).getText().toString());
        });

        list.getChildAt(0).findViewById(R.id.del_btn).performClick();
        confirm();
        // Deleting the first row, Bob, leaves one face, and its uid must be Carol's.
        Steps.await("deleted", () -> list.getCount() == 1);
        assertEquals(1, StandIns.doorBells.faces(mac).size());
        assertEquals(carol, StandIns.doorBells.faces(mac).get(0).uid);
    }

    /** The popup's WeChat row shows a QR of the official account's link and the bell's DES-encrypted MAC; it can be saved. */
    @Test
    public void weChatBindingQrCode() throws Exception {
        String mac = "AC-CF-23-00-01-14";
        Activity screen = openMiniBell(miniBell(mac, 0));
        menuItem(screen, R.id.radio_brand_select);
        Activity qr = AppStart.start(shadowOf(screen).getNextStartedActivity());
        android.widget.ImageView image = qr.findViewById(R.id.qrcode);
        // The QR image is drawn asynchronously, so the test waits for a bitmap before reading
        // pixels.
        Steps.await("qr shown", () -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // Copies the bitmap row by row into an ARGB array, which is what RGBLuminanceSource takes.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // ZXing turns the pixels into luminance, binarises them with HybridBinarizer and decodes
        // the QR text.
        String text = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        assertTrue(text, text.startsWith("http://weixin.qq.com/r/"));
        // Everything after the first '-' in the decoded text is the DES-encrypted payload, and it
        // must decrypt to JSON holding this bell's MAC.
        assertEquals("{\"mac\":\"" + mac + "\"}", com.ixdelor.ismartandroid2.utils.Encoder.decryptDES(text.substring(text.indexOf('-') + 1)));
        qr.findViewById(R.id.save_btn).performClick();
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    /** AddDoorBellActivity (mini) -> the wizard keeps the home network, the phone joins the bell's "EllE." hotspot, the SDK finds the bell and gives it the
     *  network; the bell is then added by its MAC. */
    @Test
    public void miniBellWifiWizardAddsBell() throws Exception {
        // Constructed before the wizard runs, so the bell is already listening when the app
        // searches for it.
        MiniDoorBellStandIn bell = new MiniDoorBellStandIn(0x0000ACCF23000115L, 0x78, 1);
        String mac = "00-00-AC-CF-23-00-01-15";
        // The phone starts on the home network, which the wizard reads as the network to give the
        // bell.
        joinWifi("Home115", 0x0101A8C0);
        Activity add = AppStart.start(new Intent(app, AddDoorBellActivity.class).putExtra("type", "MINI_DOORBELL"));
        add.findViewById(R.id.device_config_wif_bt).performClick();
        Activity wizard = AppStart.start(shadowOf(add).getNextStartedActivity());
        wizard.findViewById(R.id.one_step_bt).performClick();
        ((EditText) wizard.findViewById(R.id.wifi_password_edit)).setText("secret115");
        tap(wizard, R.id.two_step_bt, R.id.three_step_bt);
        // The SSID is quoted as Android reports it, and the gateway switches to the value in
        // rtBellWifiWizardAddsBell's comment.
        joinWifi("\"EllE.0115\"", 0x0100007F);
        tap(wizard, R.id.four_step_bt, R.id.five_step_bt);
        TextView tip = wizard.findViewById(R.id.six_step_tips);
        // Success is shown in the sixth step's tip only after the bell has received the home
        // network.
        Steps.await("configured", () -> app.getString(R.string.doorbell_wifi_config_success).equals(tip.getText().toString()));
        // The bell must hold the home network's name and the password typed in step two.
        assertEquals("Home115", bell.ssid);
        assertEquals("secret115", bell.password);

        // The last two steps lead to AddProductDeviceActivity, where the bell gets a name and is
        // saved.
        tap(wizard, R.id.six_step_bt, R.id.seven_step_bt);
        Activity product = AppStart.start(shadowOf(wizard).getNextStartedActivity());
        ((EditText) product.findViewById(R.id.device_name_edit)).setText("Porch bell");
        product.findViewById(R.id.editBtn).performClick();
        // Saving is asynchronous; the device is found by its eight-group address once stored.
        Steps.await("saved", () -> RoomManager.getInstance(app).searchDevice(mac) != null);
        assertEquals("MINI_DOORBELL", RoomManager.getInstance(app).searchDevice(mac).getRctype());
    }

    /** The room page's add tile, then the grid's mini door bell tile, opens AddDoorBellActivity; its scanner reads a mini bell's code and the bell is saved in the room. */
    @Test
    public void addBellByQrCodeFromRoomTile() throws Exception {
        // Prepares the storage the main screen expects before it is opened.
        MainScreenTest.sdcard();
        // roomFragments is static, so pages left by other tests would otherwise still be listed.
        HomeContentfragment.roomFragments.clear(); // pages of main screens other tests left open
        // Opened through open() so close() destroys it after this test.
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class)); // as SplashActivity starts it
        Activity grid = AppStart.start(MainScreenTest.addTile(main, room));
        ((GridView) grid.findViewById(R.id.gridView)).performItemClick(null, 0, 0); // the mini door bell
        Intent toAdd = shadowOf(grid).getNextStartedActivity();
        assertEquals(AddDoorBellActivity.class.getName(), toAdd.getComponent().getClassName());
        assertEquals("MINI_DOORBELL", toAdd.getStringExtra("type"));
        Activity add = AppStart.start(toAdd);
        add.findViewById(R.id.add_doorbell_iv).performClick();
        Intent toScanner = shadowOf(add).getNextStartedActivity();
        String mac = "AC-CF-23-00-01-16";
        // The scanner's result carries this JSON as the scanned code text.
        Intent result = AddDeviceTest.scan(toScanner, "{\"org\":\"ismart\",\"tp\":\"MINI_DOORBELL\",\"ad\":\"" + mac + "\",\"ver\":\"0\"}");
        // Hands the scan result back to AddDoorBellActivity as if the scanner had finished with
        // RESULT_OK, which makes it start the product screen.
        shadowOf(add).receiveResult(toScanner, Activity.RESULT_OK, result);
        Activity product = AppStart.start(shadowOf(add).getNextStartedActivity());
        assertTrue(product instanceof AddProductDeviceActivity);
        ((EditText) product.findViewById(R.id.device_name_edit)).setText("Front door");
        product.findViewById(R.id.editBtn).performClick();
        Steps.await("saved", () -> RoomManager.getInstance(app).searchDevice(mac) != null);
        Device bell = RoomManager.getInstance(app).searchDevice(mac);
        assertEquals("MINI_DOORBELL", bell.getRctype());
        assertEquals("Front door", bell.getName());
        // The bell must land in the room whose tile started the flow.
        assertEquals(room.getId(), bell.getRoomId());
    }

    // ------------------------------------------------------------------ the RT bell

    /** The room tile of an RT bell stored in the room (LivingRoomFragment.deviceOnClick): the live view. */
    DoorBellRTActivity rtLiveView(RTDoorBellStandIn bell) throws Exception {
        // Characters 5 to 10 of the id, so "RTBL-000103-ABCDE" gives "RT 000103"; the device type
        // number is used as given.
        Device d = new Device("RT " + bell.did.substring(5, 11), 63536, 0, bell.did);
        d.setRctype("DOORBELL");
        Steps.<Device>saved(h -> room.addDevice(app, d, h));
        // Started through open() so the live view is destroyed in close() and the P2P session it
        // holds ends with it.
        return open(DoorBellRTActivity.class, new Intent(app, DoorBellRTActivity.class).putExtra("device", d));
    }

    /** The live view, connected to the bell; its edit button's settings screen. */
    DoorBellRTSettingActivity rtSettings(RTDoorBellStandIn bell) throws Exception {
        DoorBellRTActivity live = rtLiveView(bell);
        // The edit button is pressed only after the P2P session is up and the bell has received
        // command 2, so the settings screen starts on a live connection.
        Steps.await("connected", () -> PPCSDevManager.getInstance().isConnected() && bell.received.contains(2));
        live.findViewById(R.id.EditBtn).performClick();
        // The settings screen is started from the intent the edit button recorded.
        return open(DoorBellRTSettingActivity.class, shadowOf(live).getNextStartedActivity());
    }

    static String hint(Activity a, int id) {
        // The SD card figures are shown as a hint, not as text, and a missing hint reads as "" so
        // equality checks never see null.
        CharSequence h = ((TextView) a.findViewById(id)).getHint();
        return h == null ? "" : h.toString();
    }

    /** The live view connects and listens; talk opens and closes the phone's audio to the bell; "open the door" opens the room's lock over the gateway; hang up ends the session. */
    @Test
    public void rtBellLiveViewTalkLockHangUp() throws Exception {
        RTDoorBellStandIn bell = new RTDoorBellStandIn("RTBL-000103-ABCDE");
        Device lock = Steps.device(app, room, "Front lock", "SMART_LOCK", 0x70, 0, "00-12-4B-00-00-14-70-03");
        DoorBellRTActivity live = rtLiveView(bell);
        TextView state = live.findViewById(R.id.tv_doorState);
        // Listening appears once the session is open, and the bell must then be streaming both
        // video and audio.
        Steps.await("listening", () -> app.getString(R.string.Door_Bell_Listening).equals(state.getText().toString()));
        assertTrue(bell.video && bell.audio);

        live.findViewById(R.id.btn_onTalk).performClick();
        // A second tap on the same button closes talk again, so the test toggles it twice.
        Steps.await("talking", () -> bell.talk && app.getString(R.string.Door_Bell_Talking).equals(state.getText().toString()));
        live.findViewById(R.id.btn_onTalk).performClick();
        Steps.await("talk closed", () -> !bell.talk && app.getString(R.string.Door_Bell_Listening).equals(state.getText().toString()));

        // Only frames after this count are searched for the lock command.
        int from = StandIns.gateway.getReceived().size();
        live.findViewById(R.id.btn_openDoor).performClick();
        awaitLockOpened(from, lock);

        live.findViewById(R.id.btn_hangUp).performClick();
        // Hang up finishes the live view, but Robolectric won't destroy it on its own.
        assertTrue(live.isFinishing());
        // Removed from opened before being destroyed here, so close() doesn't try to destroy it a
        // second time.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        // The session ends only after destroy; the bell must have received command 13 and the
        // manager must report it disconnected, with both streams off.
        Steps.await("session closed", () -> bell.received.contains(13) && !PPCSDevManager.getInstance().isConnected());
        assertFalse(bell.video || bell.audio);
    }

    /** The live view's recordings button lists the card's dates; a date lists its clips (all, or only alarms); a clip plays, pauses, and stops when left. */
    @Test
    public void rtBellRecordingsPlayback() throws Exception {
        RTDoorBellStandIn bell = new RTDoorBellStandIn("RTBL-000107-ABCDE");
        // Two recordings on the second date, one with flag 1, so the date list has 2 entries and
        // the alarm filter later leaves 1.
        bell.addRecording("20261214", "101500.mp4", 0, 60);
        bell.addRecording("20261215", "083015.mp4", 0, 125);
        bell.addRecording("20261215", "120001.mp4", 1, 20);
        DoorBellRTActivity live = rtLiveView(bell);
        // Waits for the audio stream, so the session is fully set up before the recordings button
        // is pressed.
        Steps.await("connected", () -> PPCSDevManager.getInstance().isConnected() && bell.audio);
        live.findViewById(R.id.btn_camera).performClick();
        Activity dates = open(DoorBellRTVideoListActivity.class, shadowOf(live).getNextStartedActivity());
        ListView dateList = dates.findViewById(R.id.listview);
        // Footer views are subtracted because the list's count includes them.
        Steps.await("dates", () -> dateList.getCount() - dateList.getFooterViewsCount() == 2);
        assertEquals("20261215", dateList.getAdapter().getItem(1));

        // Position 1 is the second date, which holds two clips.
        dateList.performItemClick(null, 1, 1);
        Activity clips = open(DoorBellRTVideoActivity.class, shadowOf(dates).getNextStartedActivity());
        ListView clipList = clips.findViewById(R.id.listview);
        Steps.await("clips", () -> clipList.getCount() - clipList.getFooterViewsCount() == 2);
        ((android.widget.RadioButton) clips.findViewById(R.id.radio_alarmVideo)).setChecked(true);
        // With the alarm radio checked only the clip with flag 1 stays.
        Steps.await("alarms", () -> clipList.getCount() - clipList.getFooterViewsCount() == 1);
        layout(clipList);
        // The clip name "120001.mp4" is shown as the time 12:00:01.
        assertEquals("12:00:01", ((TextView) clipList.getChildAt(0).findViewById(R.id.time)).getText().toString());

        clipList.performItemClick(clipList.getChildAt(0), 0, 0);
        Activity play = open(DoorBellRTPlayRecordVideoActivity.class, shadowOf(clips).getNextStartedActivity());
        // Playing must be the clicked clip, with state 0, and the screen's private token field
        // must equal the token the bell handed out.
        Steps.await("playing", () -> "20261215/120001.mp4".equals(bell.playing) && bell.playState == 0
                && ReflectionHelpers.<Integer>getField(play, "token") == bell.playToken);
        // The same button pauses and resumes, moving the state 0, 1, 0.
        play.findViewById(R.id.video_startOrPause).performClick();
        Steps.await("paused", () -> bell.playState == 1);
        play.findViewById(R.id.video_startOrPause).performClick();
        Steps.await("playing again", () -> bell.playState == 0);
        play.findViewById(R.id.video_cancel).performClick();
        assertTrue(play.isFinishing());
        // Only pause() runs before the wait: the bell must see the stop (state 2) when the screen
        // is paused, and stop and destroy follow afterwards.
        ActivityController<?> leaving = opened.remove(opened.size() - 1).pause();
        Steps.await("stopped", () -> bell.playState == 2);
        leaving.stop().destroy();
    }

    /** The settings read the SD card; format, reset and time sync each ask first, and only a confirmed one reaches the bell, whose answer is shown. */
    @Test
    public void rtBellSettingsAskFirstAndReport() throws Exception {
        RTDoorBellStandIn bell = new RTDoorBellStandIn("RTBL-000104-ABCDE");
        // With 1024 MB free of 7680 MB, the settings hint reads "1024MB/7680MB".
        bell.freeMB = 1024;
        DoorBellRTSettingActivity settings = rtSettings(bell);
        Steps.await("sd card", () -> "1024MB/7680MB".equals(hint(settings, R.id.sdInfo)));

        settings.findViewById(R.id.doorBell_sdcard_layout).performClick();
        // Cancelling both prompts must leave the bell with neither command number that a confirm
        // would send.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        settings.findViewById(R.id.doorBell_restore_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // The pause gives any command a short time to reach the bell before the absence checks.
        Thread.sleep(200);
        assertFalse(bell.received.contains(302));
        assertFalse(bell.received.contains(1000));

        settings.findViewById(R.id.doorBell_sdcard_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Steps.await("formatted", () -> app.getString(R.string.format_card_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, bell.formats);
        // After the format all 7680 MB are free again, and one format was counted.
        assertEquals(7680, bell.freeMB);

        // The bell's language is set away from 0 so the reset has something to undo.
        bell.language = 1;
        settings.findViewById(R.id.doorBell_restore_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Steps.await("reset", () -> app.getString(R.string.restore_factory_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, bell.language);

        settings.findViewById(R.id.doorBell_sync_time_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Steps.await("synced", () -> app.getString(R.string.sync_time_success).equals(ShadowToast.getTextOfLatestToast()));
        // The synced time is in seconds and must be within 5 of now.
        assertTrue(Math.abs(bell.syncedTime - System.currentTimeMillis() / 1000) < 5);
    }

    /** An answer goes to the screen whose request it answers (a message nobody asked for does not reach the settings); device info
     *  shows the bell's versions and language; switching the language asks, then the bell keeps it and the screen reads it back. */
    @Test
    public void rtBellDeviceInfoLanguage() throws Exception {
        RTDoorBellStandIn bell = new RTDoorBellStandIn("RTBL-000105-ABCDE");
        DoorBellRTSettingActivity settings = rtSettings(bell);
        // Without any change, this bell reports 3900 MB free of 7680 MB.
        Steps.await("sd card", () -> "3900MB/7680MB".equals(hint(settings, R.id.sdInfo)));
        // Pushes message 102 that the settings screen did not request; the hint must keep the
        // earlier figures, which the later assert checks.
        assertTrue(bell.push(102, "{\"result\":\"ok\",\"sdstatus\":2}"));
        settings.findViewById(R.id.doorBell_device_layout).performClick();
        Activity info = open(DoorBellRTDeviceInfoActivity.class, shadowOf(settings).getNextStartedActivity());
        Steps.await("info", () -> "RT-S2.3".equals(((TextView) info.findViewById(R.id.software_loadingTv)).getText().toString()));
        assertEquals("3900MB/7680MB", hint(settings, R.id.sdInfo));
        // The current language text is kept so the wait below can see it change.
        String english = ((TextView) info.findViewById(R.id.language_loadingTv)).getText().toString();
        info.findViewById(R.id.doorBell_language_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // Confirming the switch sets the bell's language to 1, and the screen then reads the new
        // value back.
        Steps.await("chinese", () -> bell.language == 1);
        Steps.await("shown", () -> !english.equals(((TextView) info.findViewById(R.id.language_loadingTv)).getText().toString()));
    }

    /** Camera info shows the microphone on; turning it off asks, then the bell keeps it off and the screen shows it; the speaker likewise. */
    @Test
    public void rtBellCameraMicSpeaker() throws Exception {
        RTDoorBellStandIn bell = new RTDoorBellStandIn("RTBL-000106-ABCDE");
        DoorBellRTSettingActivity settings = rtSettings(bell);
        settings.findViewById(R.id.doorBell_camera_layout).performClick();
        Activity cam = open(DoorBellRTCameraInfoActivity.class, shadowOf(settings).getNextStartedActivity());
        TextView micText = cam.findViewById(R.id.micstatus_loadingTv);
        // Waiting for the resolution text means the camera info has arrived, so the microphone
        // text is the bell's real state.
        Steps.await("info", () -> "1280*720".equals(((TextView) cam.findViewById(R.id.resolution_loadingTv)).getText().toString()));
        String on = micText.getText().toString();
        cam.findViewById(R.id.micstatus_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Steps.await("mic off", () -> bell.mic == 0 && !on.equals(micText.getText().toString()));
        cam.findViewById(R.id.speakerstatus_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Steps.await("speaker off", () -> bell.speaker == 0);
        // Turning the speaker off must leave the microphone as it was set, off.
        assertEquals(0, bell.mic);
    }

    static void joinWifi(String ssid, int gateway) {
        // Sets both the connection info and the DHCP record on Robolectric's WifiManager, since
        // the wizards read the SSID from one and the gateway from the other.
        android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        dhcp.gateway = gateway;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    /** AddDoorBellActivity (type DOORBELL) -> the wizard asks to join the bell's hotspot, sends it the home network over TCP at the
     *  phone's DHCP gateway, then adds the bell by the UID it answered; adding it subscribes its rings. */
    @Test
    public void rtBellWifiWizardAddsBell() throws Exception {
        RTDoorBellStandIn bell = new RTDoorBellStandIn("RTBL-000108-ABCDE");
        // The bell is put on the hotspot before the wizard runs, so its TCP answer is ready when
        // the wizard connects to the gateway.
        StandIns.bellHotspot.offer(bell);
        joinWifi("Home108", 0x0101A8C0);
        Activity add = AppStart.start(new Intent(app, AddDoorBellActivity.class).putExtra("type", "DOORBELL"));
        add.findViewById(R.id.device_config_wif_bt).performClick();
        Activity wizard = AppStart.start(shadowOf(add).getNextStartedActivity());
        wizard.findViewById(R.id.one_step_bt).performClick();
        // The wizard fills the Wi-Fi name from the phone's current connection.
        assertEquals("Home108", ((EditText) wizard.findViewById(R.id.wifi_name_edit)).getText().toString());
        ((EditText) wizard.findViewById(R.id.wifi_password_edit)).setText("secret108");
        tap(wizard, R.id.two_step_bt, R.id.three_step_bt);
        wizard.findViewById(R.id.four_step_bt).performClick(); // still at home: the Wi-Fi settings open
        // While the phone is still on the home network, step four sends the user to the system
        // Wi-Fi settings instead of moving on.
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(wizard).getNextStartedActivity().getAction());
        joinWifi("\"Router-RT108\"", 0x0100007F); // the bell's hotspot; its gateway is the bell (127.0.0.1)
        tap(wizard, R.id.four_step_bt, R.id.five_step_bt);
        TextView tip = wizard.findViewById(R.id.six_step_tips);
        Steps.await("configured", () -> app.getString(R.string.doorbell_wifi_config_success).equals(tip.getText().toString()));
        // The hotspot must hold the home network's name and the password typed in the wizard.
        assertEquals("Home108", StandIns.bellHotspot.ssid);
        assertEquals("secret108", StandIns.bellHotspot.pwd);

        tap(wizard, R.id.six_step_bt, R.id.seven_step_bt);
        Activity product = AppStart.start(shadowOf(wizard).getNextStartedActivity());
        ((EditText) product.findViewById(R.id.device_name_edit)).setText("Gate bell");
        product.findViewById(R.id.editBtn).performClick();
        Steps.await("saved", () -> RoomManager.getInstance(app).searchDevice(bell.did) != null);
        assertEquals("DOORBELL", RoomManager.getInstance(app).searchDevice(bell.did).getRctype());
        // Saving a DOORBELL device also subscribes its rings at the push servers.
        Steps.await("subscribed", () -> StandIns.wipn.subscribed(bell.did));
    }

    /** The settings' push switch reads the subscription (none yet); on subscribes this phone's token at the push servers, off unsubscribes it. */
    @Test
    public void rtBellRingSubscription() throws Exception {
        RTDoorBellStandIn bell = new RTDoorBellStandIn("RTBL-000109-ABCDE");
        DoorBellRTSettingActivity settings = rtSettings(bell);
        Switch push = settings.findViewById(R.id.pushBtn);
        // The bell has no subscription yet, so the switch starts off.
        assertFalse(push.isChecked());
        for (boolean on : new boolean[]{true, false}) {
            // A down and up at (1, 1) toggles the custom Switch as a tap would; performClick is
            // not used.
            push.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            push.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            // The first pass turns the switch on and subscribes, the second turns it off and
            // unsubscribes; each waits for the servers first and for the switch after.
            Steps.await(on ? "subscribed" : "unsubscribed", () -> StandIns.wipn.subscribed(bell.did) == on);
            Steps.await("switch", () -> push.isChecked() == on);
        }
    }
}
