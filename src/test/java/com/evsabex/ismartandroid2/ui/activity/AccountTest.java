package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.Steps;
import com.evsabex.ismartandroid2.ui.activity.scene.EditSceneActivity;
import com.evsabex.stub.CloudStandIn;
import com.evsabex.ismartandroid2.ui.settings.ForgetPasswordActivity;
import com.evsabex.ismartandroid2.ui.settings.ResetPasswordActivity;
import com.evsabex.ismartandroid2.ui.settings.AssociatAccountActivity;
import com.evsabex.ismartandroid2.ui.settings.AssociationActivity;
import com.evsabex.ismartandroid2.ui.settings.MipcaActivityCapture;
import com.evsabex.ismartandroid2.ui.settings.UserSettingActivity;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.db.DbHelper;
import com.ixdelor.ismartandroid2.manager.DataSync;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;
import com.ixdelor.ismartandroid2.manager.SceneManagerImp;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.model.PirLinkageHelper;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.TimeUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs against the cloud stand-in, from the splash screen on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The cast throws ClassCastException if the runner built some other Application class, so
     * every helper below depends on this returning the app's own class.
     */
    private static iSmartApplication app() {
        return (iSmartApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * These are the app's private CONFIG preferences, where the tests find login_name and
     * login_password after a log-in, registration or password change.
     */
    static SharedPreferences config() {
        return app().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
    }

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    @Before
    public void signedOut() {
        // commit writes synchronously, so the blank name and password are already stored when the
        // test's first screen reads them; apply could still be pending.
        config().edit().putString("login_name", "").putString("login_password", "").commit();
        // With no current user, screens that check for a user treat the app as signed out.
        app().setIsmartuser(null);
    }

    static void type(Activity a, int id, String text) {
        EditText field = (EditText) a.findViewById(id);
        // The field gets focus first, as it would when a user types; setText then replaces the
        // whole text, so a second call swaps the value instead of adding to it.
        field.requestFocus();
        field.setText(text);
    }

    /** Opens the screen the activity started for a result, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so two calls for the
        // same start fail, and a stale intent left in the queue would be picked up here.
        Intent it = shadowOf(from).getNextStartedActivity();
        assertNotNull(it);
        // Only the class name is compared, so the intent's extras and flags are not checked here
        // and reach the new screen as they are.
        assertEquals(type.getName(), it.getComponent().getClassName());
        // setup runs the full create, start and resume sequence with the started intent, so the
        // new screen reads the same extras it would get on a device.
        return Robolectric.buildActivity(type, it).setup().get();
    }

    /** A tap: only a clickable view takes it. */
    static boolean tap(Activity a, int id) {
        // The && skips the click on a view that is not clickable; otherwise the result is
        // performClick's, which is true only when a click listener ran. So assertFalse(tap) means
        // the button was disabled or had no listener, and no request went out from it.
        return a.findViewById(id).isClickable() && a.findViewById(id).performClick();
    }

    /** The splash login button, typed name and password, the account signed in. */
    @Test
    public void logIn() throws Exception {
        StandIns.cloud.addAccount("alice3", "alice3@example.com", "secret33");
        SplashActivity splash = (SplashActivity) AppStart.start(AppStart.launcherIntent());
        // The splash screen's click handler is called directly with no view, which is enough for
        // it to start the login screen.
        splash.login(null);
        LoginActivity login = next(splash, LoginActivity.class);
        type(login, R.id.loginName, "alice3");
        type(login, R.id.loginPsw, "secret33");
        assertTrue(tap(login, R.id.loginBtn));

        // The login screen finishes itself once the cloud accepts the login; await checks this up
        // to 200 times, 50 ms apart, for about ten seconds, idling the main looper each time so
        // posted callbacks run.
        Steps.await("signed in", login::isFinishing);
        // The login screen reports 200 as its result code on success, as the assertion shows.
        assertEquals(200, shadowOf(login).getResultCode());
        assertEquals("alice3", app().getIsmartuser().getUserName());
        assertEquals("alice3@example.com", app().getIsmartuser().getEmail());
        // A successful log-in also stores the password in CONFIG, where the next start can read
        // it.
        assertEquals("secret33", config().getString("login_password", ""));
    }

    /** After a new user's first log-in (nothing in the cloud: the rooms and scenes are seeded) the room pager and the Scene tab show their texts, not their keys; every cover of [Add scene] has a picture. */
    @Test
    public void firstLogInShowsSeededRoomsAndScenesByText() throws Exception {
        // The account is new, so the cloud has no rooms or scenes for it and the app seeds its
        // own.
        signIn("nina22", "secret22");
        // roomFragments is static and survives from earlier tests; clearing it makes the main
        // screen build its room pages again, as it would in a new process.
        com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment.roomFragments.clear(); // a new process's main screen
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<EditSceneActivity> edit = null;
        try {
            MainActivity main = c.get();
            // The page titles come from the pager's adapter, the same source the tab strip uses,
            // so a title still showing a key instead of a text fails here.
            PagerAdapter pages = ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < pages.getCount(); i++) titles.add(pages.getPageTitle(i).toString());
            assertEquals(Arrays.asList("Parlor", "Bedroom", "Kitchen", "Toilet"), titles);

            // The radio button switches to the Scene tab; idling the main looper lets the posted
            // fragment change run before the list is read.
            main.findViewById(R.id.radio_scene).performClick();
            ShadowLooper.idleMainLooper();
            ListView list = (ListView) main.findViewById(R.id.scene_fragment_list);
            List<String> scenes = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // getView is called with a null convertView, so each row is built new and its
                // scene_name text is the adapter's current text for that position.
                scenes.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.scene_name)).getText().toString());
            }
            assertEquals(Arrays.asList("Home", "Party", "Out", "Sleep", "Reading", "Romantic", "Dinner", "Rest", "Movie",
                    "Shower", "Music", "Game"), scenes);

            while (shadowOf(main).getNextStartedActivity() != null) ; // what the start itself opened
            // Intents that the main screen started during setup were drained just before, so the
            // next started intent is the one this click starts.
            main.findViewById(R.id.scene_fragment_add).performClick();
            edit = Robolectric.buildActivity(EditSceneActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            GridView covers = (GridView) edit.get().findViewById(R.id.gridview);
            for (int i = 0; i < covers.getAdapter().getCount(); i++) {
                // Each grid item is a drawable resource id; 0 would mean a cover without a
                // picture.
                assertTrue("cover " + i, (Integer) covers.getAdapter().getItem(i) != 0);
            }
        } finally {
            // Both controllers are destroyed in finally so the screens do not stay alive into
            // later tests even when an assertion failed; edit is still null if its build never
            // ran.
            if (edit != null) edit.pause().stop().destroy();
            c.pause().stop().destroy();
        }
    }

    /** Refused logins: a wrong password stays on the screen with its message; an empty field sends nothing. */
    @Test
    public void refusedLoginStaysOnLoginScreen() throws Exception {
        StandIns.cloud.addAccount("bob3", "bob3@example.com", "right-pw");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int before = StandIns.cloud.requests().size();
        type(login, R.id.loginName, "bob3");
        // With only the name typed, the login button does not take the tap.
        assertFalse(tap(login, R.id.loginBtn));
        // requests() holds request paths; no CheckLogin path among the new ones means the refused
        // tap sent nothing.
        assertFalse(StandIns.cloud.requests().subList(before, StandIns.cloud.requests().size()).contains("api/user/CheckLogin"));

        type(login, R.id.loginPsw, "wrong-pw");
        assertTrue(tap(login, R.id.loginBtn));
        // A wrong password brings a toast with the login_err text; the loop idles the main looper
        // until the answer has been shown.
        Steps.await("answer", () -> login.getString(R.string.login_err).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // After a refused login there is still no current user and no stored name.
        assertEquals(null, app().getIsmartuser());
        assertEquals("", config().getString("login_name", ""));
    }

    /** Register from the splash screen; the new account is signed in and can log in again. */
    @Test
    public void register() throws Exception {
        SplashActivity splash = (SplashActivity) AppStart.start(AppStart.launcherIntent());
        splash.register(null);
        RegisterActivity reg = next(splash, RegisterActivity.class);
        // The address lacks a domain suffix, so the form must refuse it before sending.
        type(reg, R.id.emailEditText, "carol4@example");
        type(reg, R.id.loginNameEdit, "carol4");
        type(reg, R.id.pwdEdit, "pass44");
        type(reg, R.id.pwdAgainEdit, "pass44");
        assertFalse("malformed mail refused", tap(reg, R.id.registerBtn));
        type(reg, R.id.emailEditText, "carol4@example.com");
        // The count is taken after the mail is corrected, so only the tap with differing passwords
        // is checked for a request.
        int before = StandIns.cloud.requests().size();
        type(reg, R.id.pwdAgainEdit, "pass45");
        assertFalse("passwords differ", tap(reg, R.id.registerBtn));
        // No AddUser path among the new requests proves the mismatch was caught on the phone.
        assertFalse(StandIns.cloud.requests().subList(before, StandIns.cloud.requests().size()).contains("api/user/AddUser"));
        type(reg, R.id.pwdAgainEdit, "pass44");
        assertTrue(tap(reg, R.id.registerBtn));

        // peekNextStartedActivity leaves the intent in the queue; the wait ends when registration
        // opens its "registered" dialog.
        Steps.await("registered", () -> shadowOf(reg).peekNextStartedActivity() != null);
        assertNotNull(StandIns.cloud.account("carol4"));
        assertEquals("carol4", config().getString("login_name", ""));
        shadowOf(reg).getNextStartedActivity(); // the "registered" dialog, closed with OK
        // The intent names CustomDialog so the shadow can match it to the request under which the
        // dialog was started; RESULT_OK plays the OK button.
        shadowOf(reg).receiveResult(new Intent(reg, CustomDialog.class), Activity.RESULT_OK, null);
        Steps.await("signed in", reg::isFinishing);
        // Like the login screen, a successful registration finishes with result code 200 and a
        // signed-in user.
        assertEquals(200, shadowOf(reg).getResultCode());
        assertEquals("carol4", app().getIsmartuser().getUserName());
    }

    /** Signs in through the login screen, as a user does. */
    static void signIn(String name, String password) throws Exception {
        // The account is added only if missing; a later call for an existing account keeps its
        // current password, so a call after a password change checks that the new password works.
        if (StandIns.cloud.account(name) == null) {
            StandIns.cloud.addAccount(name, name + "@example.com", password);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginName, name);
        type(login, R.id.loginPsw, password);
        assertTrue(tap(login, R.id.loginBtn));
        // Waiting for the screen to finish means the cloud accepted the login; the name check
        // confirms which user is current.
        Steps.await("signed in", login::isFinishing);
        assertEquals(name, app().getIsmartuser().getUserName());
    }

    static boolean hasRoom(String name) {
        // Looks only at the rooms RoomManager holds in memory; after a database change the list is
        // only current once it has been reloaded.
        for (Room r : RoomManager.getInstance(app()).getRooms()) {
            // name.equals handles a room whose name is null without throwing.
            if (name.equals(r.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The exit button, confirmed; the cloud session ends, the password is forgotten, the app restarts. */
    @Test
    public void logOut() throws Exception {
        signIn("erin9", "secret99");
        assertTrue(StandIns.cloud.signedIn("erin9"));
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        // The settings screen shows the signed-in user's name.
        assertTrue(AppStart.texts(settings).contains("erin9"));
        settings.findViewById(R.id.exit_btn).performClick();
        Intent confirm = shadowOf(settings).getNextStartedActivity();
        assertEquals(DelDialog.class.getName(), confirm.getComponent().getClassName());
        // DelDialog.RESULTCODE is the confirm result the settings screen waits for before it signs
        // out.
        shadowOf(settings).receiveResult(confirm, DelDialog.RESULTCODE, null);

        Steps.await("signed out", settings::isFinishing);
        assertFalse(StandIns.cloud.signedIn("erin9"));
        assertEquals(null, app().getIsmartuser());
        assertEquals("", config().getString("login_password", ""));
        // After signing out the settings screen finishes and opens the splash screen, as the app
        // does on a restart.
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** Upload the local rooms to the cloud, lose one locally, download it back. */
    @Test
    public void uploadAndDownloadConfiguration() throws Exception {
        signIn("fred11", "secret11");
        final Room room = new Room();
        room.setName("Attic11");
        room.setImg("zq_house_setting_skin0");
        // The room is saved locally through RoomManager, as the room screens save one, before any
        // upload.
        Steps.<Room>saved(h -> RoomManager.getInstance(app()).addRoom(room, h));
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();

        // The upload button opens a confirm dialog; the next line consumes that dialog's intent
        // and answers it with the confirm result.
        assertTrue(tap(sync, R.id.sysCloudBtn));
        shadowOf(sync).receiveResult(shadowOf(sync).getNextStartedActivity(), DelDialog.RESULTCODE, null);
        Steps.await("uploaded", () -> StandIns.cloud.account("fred11").configuration != null);
        assertTrue(StandIns.cloud.account("fred11").configuration.contains("Attic11"));

        // The room is lost locally only, so it can only come back from the cloud copy.
        Steps.<Room>saved(h -> RoomManager.getInstance(app()).deleteRoom(room, h));
        assertFalse(hasRoom("Attic11"));
        // The sync buttons stay disabled while a job runs; waiting until they are clickable again
        // keeps the download tap from being swallowed.
        Steps.await("buttons back", () -> sync.findViewById(R.id.sysLocalBtn).isClickable());
        assertTrue(tap(sync, R.id.sysLocalBtn));
        shadowOf(sync).receiveResult(shadowOf(sync).getNextStartedActivity(), DelDialog.RESULTCODE, null);
        // the worker rewrites the database and reloads the room list, then gives the buttons back
        Steps.await("downloaded", () -> sync.findViewById(R.id.sysLocalBtn).isClickable());
        assertTrue(hasRoom("Attic11"));
    }

    /** A light group and a PIR linkage's no-body interval come back from an upload and a download. */
    @Test
    public void uploadAndDownloadKeepLightGroupAndPirInterval() throws Exception {
        signIn("hugo11", "secret11");
        Room room = Steps.home();
        Device red = Steps.device(app(), room, "Red11", "RGBLIGHT", 16, 0, "00-12-4B-00-00-00-11-01");
        Device blue = Steps.device(app(), room, "Blue11", "RGBLIGHT", 16, 0, "00-12-4B-00-00-00-11-02");
        Device pir = Steps.device(app(), room, "Pir11", "PIR_SENSOR", DeviceType.getDeviceType("PIR_SENSOR"), 0, "00-12-4B-00-00-00-11-03");
        // as LightGroupEditActivity saves a new group: the group device in the room, then its members
        final DeviceGroup group = new DeviceGroup("Group11", 63264, 0, RoomManager.getInstance(app()).generateDeviceAddress("RGBLIGHT_GROUP"));
        group.setRctype("RGBLIGHT_GROUP");
        // The group device is saved in the room before its members, so the members are tied to a
        // group that already exists.
        Steps.<Device>saved(h -> room.addDevice(app(), group, h));
        // save takes the member list in order, and the order is checked after the download.
        Steps.<DeviceGroup>saved(h -> group.save(app(), Arrays.asList(red, blue), h));
        final PirLinkageHelper linkage = new PirLinkageHelper(); // as PirLinkageMagicActivity stores one
        linkage.setConfigId(1);
        linkage.setName("magic_pir_linkage");
        linkage.setUserName("hugo11");
        linkage.setStatus(1);
        // The linkage points at the sensor by its local id; after the download the linkage is
        // found again by that id.
        linkage.setPIRId(pir.getId());
        linkage.setStartTime("18:00");
        linkage.setEndTime("23:00");
        linkage.setTimeZone(TimeUtils.getCurTimeZone());
        linkage.setServer(PublishHelper.getControlServerIP());
        // 300 seconds is the value that must survive the round trip through the cloud.
        linkage.setToNoBodyTimeInterval(300);
        Steps.<PirLinkageHelper>saved(h -> MagicManager.getInstance(app()).addOrUpdatePirLinkageHelper(linkage, h));
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();

        assertTrue(tap(sync, R.id.sysCloudBtn));
        shadowOf(sync).receiveResult(shadowOf(sync).getNextStartedActivity(), DelDialog.RESULTCODE, null);
        Steps.await("uploaded", () -> StandIns.cloud.account("hugo11").configuration != null);
        // Saving the group with an empty list drops its members locally, so the members can come
        // back only from the download.
        Steps.<DeviceGroup>saved(h -> group.save(app(), new ArrayList<Device>(), h)); // the group lost locally
        Steps.await("buttons back", () -> sync.findViewById(R.id.sysLocalBtn).isClickable());
        assertTrue(tap(sync, R.id.sysLocalBtn));
        shadowOf(sync).receiveResult(shadowOf(sync).getNextStartedActivity(), DelDialog.RESULTCODE, null);
        Steps.await("downloaded", () -> sync.findViewById(R.id.sysLocalBtn).isClickable());

        List<String> members = new ArrayList<>();
        // getMembers reads the members as stored after the download.
        for (Device d : group.getMembers(app())) members.add(d.getName());
        assertEquals("the group's members after the download", Arrays.asList("Red11", "Blue11"), members);
        final List<PirLinkageHelper> linkages = new ArrayList<>();
        // saved waits on its handler; the inner callback first copies the list, then calls that
        // handler so the latch opens only after linkages is filled.
        Steps.<List<PirLinkageHelper>>saved(h -> MagicManager.getInstance(app()).getPirLinkageHelperList((l, e) -> {
            linkages.addAll(l);
            h.onResult(l, e);
        }));
        PirLinkageHelper back = null;
        // If more than one linkage points at the sensor, the last in the list is kept.
        for (PirLinkageHelper l : linkages) if (l.getPIRId() == pir.getId()) back = l;
        assertNotNull(back);
        assertEquals("seconds to 'nobody' after the download", 300, back.getToNoBodyTimeInterval());
    }

    /** The message of the tip dialog the screen opened last. */
    static String tipOpened(Activity a) throws Exception {
        // Waits without consuming, then consumes, so an intent that had not yet been posted when
        // the method was called is still picked up.
        Steps.await("tip", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent tip = shadowOf(a).getNextStartedActivity();
        assertEquals(TipDialog.class.getName(), tip.getComponent().getClassName());
        // The message is read from the TipMessage extra, the text the dialog would show.
        return tip.getStringExtra("TipMessage");
    }

    /** Change the password from the account screen; a wrong old password is refused. */
    @Test
    public void changePassword() throws Exception {
        signIn("gina7", "secret77");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        // The password row opens the reset screen, which next() builds with the intent that
        // started it.
        settings.findViewById(R.id.password_layout).performClick();
        ResetPasswordActivity reset = next(settings, ResetPasswordActivity.class);
        type(reset, R.id.reset_old_password, "not-mine");
        type(reset, R.id.reset_password, "newpass77");
        type(reset, R.id.reset_pass_again, "newpass77");
        assertTrue(tap(reset, R.id.ok));
        // The wrong old password opens a tip too, but not the success text.
        assertFalse(reset.getString(R.string.reset_password_success).equals(tipOpened(reset)));
        // The cloud keeps the old password after the refusal.
        assertEquals("secret77", StandIns.cloud.account("gina7").password);

        // Only the old password is retyped; the new password fields keep what was typed before.
        type(reset, R.id.reset_old_password, "secret77");
        assertTrue(tap(reset, R.id.ok));
        assertEquals(reset.getString(R.string.reset_password_success), tipOpened(reset));
        assertEquals("newpass77", StandIns.cloud.account("gina7").password);
        // A successful change also replaces the password stored in CONFIG.
        assertEquals("newpass77", config().getString("login_password", ""));
    }

    /** Forgot password from the login screen: a mailed code, then a new password that logs in. */
    @Test
    public void forgotPassword() throws Exception {
        StandIns.cloud.addAccount("hank6", "hank6@example.com", "lost-pw");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgetpassword).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.register_email, "hank6@example.com");
        assertTrue(tap(forget, R.id.sendverifycode));
        assertEquals(forget.getString(R.string.send_verifycode_successful), tipOpened(forget));
        String code = StandIns.cloud.codeSentTo("hank6@example.com");
        assertNotNull(code);
        type(forget, R.id.verifycode, code);
        assertTrue(tap(forget, R.id.ok));
        // The accepted code starts the reset screen; peeking waits for that start without
        // consuming it.
        Steps.await("code accepted", () -> shadowOf(forget).peekNextStartedActivity() != null);
        ResetPasswordActivity reset = next(forget, ResetPasswordActivity.class);
        type(reset, R.id.reset_password, "found666");
        type(reset, R.id.reset_pass_again, "found666");
        assertTrue(tap(reset, R.id.ok));
        assertEquals(reset.getString(R.string.reset_password_success), tipOpened(reset));
        // The account already exists, so signIn does not recreate it and must log in with the new
        // password.
        signIn("hank6", "found666");
    }

    /** Share my configuration with another account from the sync screen; never with myself. */
    @Test
    public void shareWithAnotherAccount() throws Exception {
        final CloudStandIn.Account jack = StandIns.cloud.addAccount("jack12", "jack12@example.com", "secret12");
        signIn("ivy12", "secret12");
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        sync.findViewById(R.id.shareBtn).performClick();
        SharedAccountActivity share = next(sync, SharedAccountActivity.class);
        int before = StandIns.cloud.requests().size();
        type(share, R.id.editAccount, "ivy12");
        // Typing one's own account is refused on the phone with a toast shown right away, so no
        // wait is needed.
        assertTrue(tap(share, R.id.sharedBtn));
        assertEquals(share.getString(R.string.account_no_shared_me), ShadowToast.getTextOfLatestToast());
        // No AddUserShared path among the new requests proves the self-share never reached the
        // cloud.
        assertFalse(StandIns.cloud.requests().subList(before, StandIns.cloud.requests().size()).contains("api/user/AddUserShared"));

        type(share, R.id.editAccount, "jack12");
        assertTrue(tap(share, R.id.sharedBtn));
        Steps.await("shared", () -> share.getString(R.string.shared_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandIns.cloud.account("ivy12").sharedTo.contains(jack.id));
        // After success the field is cleared, so the name found on screen comes from the list of
        // shares.
        assertTrue("listed (the field is cleared)", AppStart.texts(share).contains("jack12"));
    }

    /** In the CN locale, the login screen's register button asks for a phone code first, then the form registers that phone. */
    @Test
    public void registerWithPhoneCode() throws Exception {
        // AppVersion is static, so the old value is saved here and put back in finally, or later
        // tests in the same process would run in the CN flavour.
        String version = iSmartApplication.AppVersion;
        iSmartApplication.AppVersion = "CN";
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.registerBtn).performClick();
            UserRegisterVerifyActivity verify = next(login, UserRegisterVerifyActivity.class);
            type(verify, R.id.cellphone, "13800138005");
            assertTrue(tap(verify, R.id.sendverifycode));
            assertEquals(verify.getString(R.string.send_verifycode_tophone_successful), tipOpened(verify));
            type(verify, R.id.verifycode, StandIns.cloud.codeSentTo("13800138005"));
            assertTrue(tap(verify, R.id.nextBtn));
            Steps.await("code accepted", () -> shadowOf(verify).peekNextStartedActivity() != null);
            RegisterActivity reg = next(verify, RegisterActivity.class);
            type(reg, R.id.emailEditText, "kim5@example.com");
            type(reg, R.id.loginNameEdit, "kim5");
            type(reg, R.id.pwdEdit, "pass55");
            type(reg, R.id.pwdAgainEdit, "pass55");
            assertTrue(tap(reg, R.id.registerBtn));
            // Registration ends when the cloud holds the account; mobile shows that the verified
            // phone was sent along with the form.
            Steps.await("registered", () -> StandIns.cloud.account("kim5") != null);
            assertEquals("13800138005", StandIns.cloud.account("kim5").mobile);
        } finally {
            iSmartApplication.AppVersion = version;
        }
    }

    /** The login-trouble link mails the typed contact and the local configuration; no mail without an email. */
    @Test
    public void loginTroubleMail() throws Exception {
        final Room room = new Room();
        room.setName("Cellar8");
        room.setImg("zq_house_setting_skin0");
        // A room is stored so the mailed configuration has a name to look for.
        Steps.<Room>saved(h -> RoomManager.getInstance(app()).addRoom(room, h));
        SplashActivity splash = (SplashActivity) AppStart.start(AppStart.launcherIntent());
        splash.login(null);
        LoginActivity login = next(splash, LoginActivity.class);
        // Only the login name is typed; the trouble link takes it along to the mail screen.
        type(login, R.id.loginName, "lena8");
        assertTrue(tap(login, R.id.tips));
        SendMailActivity send = next(login, SendMailActivity.class);
        int before = StandIns.mail.mails().size();
        assertTrue(tap(send, R.id.sendBtn));
        // With no email typed the send button shows tip 12 and sends no mail.
        assertEquals(send.getString(R.string.login_exception_tip_12), ShadowToast.getTextOfLatestToast());

        type(send, R.id.account_email, "lena8@example.com");
        type(send, R.id.account_phone, "5550108");
        type(send, R.id.account_question, "Cannot log in since Monday");
        assertTrue(tap(send, R.id.sendBtn));
        Steps.await("mailed", () -> send.getString(R.string.login_exception_tip_11).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, StandIns.mail.mails().size());
        // The mail is found at the index that was its size before sending, so earlier mails are
        // skipped.
        List<String> parts = StandIns.mail.mails().get(before).parts();
        assertEquals(2, parts.size());
        // The first part is the text: contact details, question and login name.
        assertTrue(parts.get(0), parts.get(0).contains("lena8@example.com") && parts.get(0).contains("5550108")
                && parts.get(0).contains("Cannot log in since Monday") && parts.get(0).contains("lena8"));
        // The second part is the local configuration as JSON, which includes the stored room.
        assertTrue(parts.get(1), parts.get(1).startsWith("{") && parts.get(1).contains("Cellar8"));
        assertTrue(StandIns.mail.mails().get(before).data.contains("bGVuYTgudHh0")); // attachment name "lena8.txt"
    }

    /** The database file's identity: it changes when a downloaded file takes the database's place. */
    static Object dbFile() {
        try {
            // fileKey identifies the file itself (on Unix its device and inode), so a new file
            // moved into the database's place changes the key while writes into the same file do
            // not.
            return Files.readAttributes(app().getDatabasePath(DbHelper.name).toPath(), BasicFileAttributes.class).fileKey();
        } catch (IOException e) {
            // An unreadable or missing file yields the exception text, so the before and after
            // values can still be compared.
            return e.toString();
        }
    }

    /**
     * Signs in as me; then, as on a device (one Application; Robolectric gives each test's its own
     * data directory while DbHelper keeps the first), points this test's database directory at
     * DbHelper's, so a file put there takes the database's place.
     */
    static void signInOneDatabase(String me) throws Exception {
        // DbHelper keeps its file in the private field mFile, read here by reflection to find the
        // directory it actually uses.
        File used = ((File) ReflectionHelpers.getField(DbHelper.getInstance(app()), "mFile")).getParentFile();
        File mine = app().getDatabasePath(DbHelper.name).getParentFile();
        // Canonical paths resolve links, so once mine already leads to DbHelper's directory
        // nothing is done.
        if (!mine.getCanonicalFile().equals(used.getCanonicalFile())) {
            // File.delete removes only an empty directory, so the assertion also checks that
            // nothing was stored in this test's own directory.
            assertTrue(mine.delete()); // empty: the databases this test opens are DbHelper's
            // After the link, a file put in this test's database directory lands where DbHelper
            // reads.
            Files.createSymbolicLink(mine.toPath(), used.toPath());
        }
        signIn(me, "secret13");
    }

    /** Opens sync -> share -> "shared with me" and waits for owner's row. */
    static ActivityController<SharedAccountActivity> sharedWithMe(String owner) throws Exception {
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        sync.findViewById(R.id.shareBtn).performClick();
        Intent it = shadowOf(sync).getNextStartedActivity();
        assertEquals(SharedAccountActivity.class.getName(), it.getComponent().getClassName());
        // The share screen is built from the intent sync started, so it gets the same extras.
        ActivityController<SharedAccountActivity> shown = Robolectric.buildActivity(SharedAccountActivity.class, it).setup();
        // The "shared with me" tab loads that list from the cloud; the wait ends when the owner's
        // name shows.
        shown.get().findViewById(R.id.radio_for_shared).performClick();
        Steps.await("listed", () -> AppStart.texts(shown.get()).contains(owner));
        return shown;
    }

    /** Opens sync -> share -> "shared with me", taps the row of owner and confirms. */
    static SharedAccountActivity useSharedBy(String owner) throws Exception {
        SharedAccountActivity share = sharedWithMe(owner).get();
        ListView list = (ListView) share.findViewById(R.id.swipe_listview);
        // Only the first row is used, so the owner must be the only entry listed.
        View row = list.getChildAt(0), name = row.findViewById(R.id.name);
        // y is the middle of the name view in the list's coordinates: the row's top plus the
        // name's top within the row plus half its height.
        float x = name.getWidth() / 2f, y = row.getTop() + name.getTop() + name.getHeight() / 2f;
        // Old toasts are cleared so later checks of the latest toast see only what this tap
        // causes.
        ShadowToast.reset();
        // A down and an up at the same point 10 ms apart let the list's own touch handling decide
        // it is a tap on the row.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent confirm = shadowOf(share).getNextStartedActivity();
        assertEquals(DelDialog.class.getName(), confirm.getComponent().getClassName());
        // The confirm dialog's replaceTip names the owner whose configuration would replace the
        // local one.
        assertTrue(confirm.getStringExtra("replaceTip").contains(owner));
        shadowOf(share).receiveResult(confirm, DelDialog.RESULTCODE, null);
        return share;
    }

    /** A configuration another account shared with me, taken from the share page, replaces my database. */
    @Test
    public void useConfigurationSharedWithMe() throws Exception {
        signInOneDatabase("liam13");
        final Room room = new Room();
        room.setName("Loft13");
        room.setImg("zq_house_setting_skin0");
        Steps.<Room>saved(h -> RoomManager.getInstance(app()).addRoom(room, h));
        CloudStandIn.Account kate = StandIns.cloud.addAccount("kate13", "kate13@example.com", "secret13");
        // The current local database, with the room in it, becomes the other account's uploaded
        // configuration.
        kate.configuration = new SysData(app()).getJSONData(); // what kate's phone uploaded
        // clientVersion carries the app's DataSync.ver, so the shared data comes from the same
        // data version.
        kate.clientVersion = "" + DataSync.ver;
        kate.sharedTo.add(StandIns.cloud.account("liam13").id);
        // The room is deleted locally, so after the download it can only come from the shared
        // copy.
        Steps.<Room>saved(h -> RoomManager.getInstance(app()).deleteRoom(room, h));
        Object before = dbFile();

        SharedAccountActivity share = useSharedBy("kate13");
        // The file identity changes only once a downloaded file has taken the database's place.
        Steps.await("replaced", () -> !before.equals(dbFile()));
        Steps.await("told", () -> share.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()));
        // The managers hold their lists in memory; reloading reads the replaced database, as the
        // next start would.
        RoomManagerImp.getInstance(app()).loadData(); // as the next start reads the database
        SceneManagerImp.getInstance(app()).loadData();
        assertTrue(hasRoom("Loft13"));
    }

    /** Rule: a download replaces the local database only when the answer is complete: a share whose owner stored nothing leaves it. */
    @Test
    public void incompleteDownloadKeepsLocalDatabase() throws Exception {
        signInOneDatabase("pia13");
        // The owner shares with this account but never uploads, so the cloud's answer carries no
        // configuration.
        StandIns.cloud.addAccount("owen13", "owen13@example.com", "secret13").sharedTo.add(StandIns.cloud.account("pia13").id);
        Object before = dbFile();

        SharedAccountActivity share = useSharedBy("owen13");
        // The cloud_no_data toast reports the empty answer.
        Steps.await("no data", () -> share.getString(R.string.cloud_no_data).equals(ShadowToast.getTextOfLatestToast()));
        // Same file identity: the local database was not replaced.
        assertEquals(before, dbFile());
    }

    /**
     * Rule: the "shared with me" list follows the cloud: a share withdrawn while the screen was away
     * leaves the empty text on return, and a row deleted as the screen closes is gone on the cloud
     * while the late answer leaves the closed screen alone.
     */
    @Test
    public void sharedWithMeListFollowsTheCloud() throws Exception {
        signIn("nora13", "secret13");
        CloudStandIn.Account otto = StandIns.cloud.addAccount("otto13", "otto13@example.com", "secret13");
        // The share is keyed by the cloud id of the signed-in account.
        String me = StandIns.cloud.account("nora13").id;
        otto.sharedTo.add(me);
        ActivityController<SharedAccountActivity> shown = sharedWithMe("otto13");
        SharedAccountActivity share = shown.get();
        TextView empty = share.findViewById(R.id.load);
        ListView list = share.findViewById(R.id.swipe_listview);

        otto.sharedTo.remove(me);
        // Pause then resume plays leaving the screen and coming back, which reloads the list from
        // the cloud.
        shown.pause().resume(); // back from another screen
        Steps.await("no shares", empty::isShown);
        // The empty view shows the account_by_shared text while the list view is hidden.
        assertEquals(share.getString(R.string.account_by_shared), empty.getText().toString());
        assertFalse(list.isShown());

        otto.sharedTo.add(me);
        shown.pause().resume();
        Steps.await("listed again", () -> list.isShown() && list.getChildCount() == 1);
        // The delete button sends the delete to the cloud; the screen is destroyed right after,
        // before the answer arrives.
        list.getChildAt(0).findViewById(R.id.del_btn).performClick();
        shown.pause().stop().destroy(); // left before the answer
        Steps.await("deleted on the cloud", otto.sharedTo::isEmpty);
        // The pause and looper idle deliver the late answer to the destroyed screen; the test
        // passes only if handling it throws nothing.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(); // the answer reaches the closed screen
    }

    /** Account settings -> account association -> Amazon -> a typed e-mail, linked in the cloud and listed. */
    @Test
    public void linkVoiceAssistant() throws Exception {
        signIn("mia14", "secret14");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        settings.findViewById(R.id.account_association_layout).performClick();
        AssociationActivity links = next(settings, AssociationActivity.class);
        links.findViewById(R.id.account_amzon).performClick();
        AssociatAccountActivity link = next(links, AssociatAccountActivity.class);
        // The hint shown before typing is the associat_hint text.
        assertEquals(link.getString(R.string.associat_hint), ((TextView) link.findViewById(R.id.tv_hint)).getText().toString());
        int before = StandIns.cloud.requests().size();
        // With nothing typed the OK button does not take the tap, and no Associate request is
        // sent.
        assertFalse("nothing typed", tap(link, R.id.ok));
        assertFalse(StandIns.cloud.requests().subList(before, StandIns.cloud.requests().size()).contains("api/third/Associate"));

        type(link, R.id.emailEditText, "mia@amazon.example.com");
        assertTrue(tap(link, R.id.ok));
        Steps.await("linked", () -> link.getString(R.string.save_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("mia@amazon.example.com", StandIns.thirdParty.linked("mia14", "Amazon").thirdAccount);
        // A newly built association screen loads the link from the cloud and lists the linked
        // address.
        AssociationActivity again = Robolectric.buildActivity(AssociationActivity.class).setup().get();
        Steps.await("shown", () -> AppStart.texts(again).contains("mia@amazon.example.com"));
    }

    /** Account settings -> device package -> replace my devices -> scanned id and password -> the package's devices. */
    @Test
    public void importDevicePackage() throws Exception {
        signIn("nora15", "secret15");
        Room room = Steps.home();
        // An outlet already stored, which the import must remove.
        Steps.device(app(), room, "Old15", "OUTLET", 0x41, 0, "00-12-4B-00-00-00-15-00");
        StandIns.cloud.addPackage("PKG15", "pw1515", "[{\"tp\":\"GATEWAY\",\"ad\":\"" + Steps.GW + "\",\"ver\":1},"
                + "{\"tp\":\"RGBLIGHT\",\"ad\":\"00-12-4B-00-00-00-15-01\",\"ver\":0}]");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        settings.findViewById(R.id.package_layout).performClick();
        PackageScanActivity scan = next(settings, PackageScanActivity.class);
        scan.findViewById(R.id.btn_scan).performClick();
        // The screen first asks to confirm replacing the devices; answering it starts the scanner.
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), DelDialog.RESULTCODE, null);
        Intent scanner = shadowOf(scan).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scanner.getComponent().getClassName());

        // The scanner's result is JSON with the package id and a wrong password.
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", "{\"pkgid\":\"PKG15\",\"pwd\":\"nope\"}"));
        Steps.await("refused", () -> scan.getString(R.string.package_pwd_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the old outlet is still stored.
        assertNotNull(RoomManager.getInstance(app()).searchDevice("00-12-4B-00-00-00-15-00"));

        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", "{\"pkgid\":\"PKG15\",\"pwd\":\"pw1515\"}"));
        // The data_reload_success toast shows the import is done.
        Steps.await("imported", () -> scan.getString(R.string.data_reload_success).equals(ShadowToast.getTextOfLatestToast()));
        Device lamp = RoomManager.getInstance(app()).searchDevice("00-12-4B-00-00-00-15-01");
        assertEquals("RGBLIGHT", lamp.getRctype());
        // The imported light lands in the room made by Steps.home, the current room.
        assertEquals(room.getId(), lamp.getRoomId());
        // The import replaced the devices, so the old outlet is gone.
        assertEquals(null, RoomManager.getInstance(app()).searchDevice("00-12-4B-00-00-00-15-00"));
        Device gw = RoomManager.getInstance(app()).searchDevice(Steps.GW);
        // Every room is bound to the package's gateway after the import.
        for (Room r : RoomManager.getInstance(app()).getRooms()) {
            assertEquals(gw.getId(), r.getBoxId());
        }
        // A finished import opens the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    /** Rule: a package that lists a device twice is still imported (the repeat is skipped); the import finishes. Timeout: the unmended import waits forever on the test thread, and the time limit interrupts that wait. */
    @Test(timeout = 40000)
    public void importPackageListingADeviceTwice() throws Exception {
        signIn("olga15", "secret15");
        Room room = Steps.home();
        Steps.device(app(), room, "Old15b", "OUTLET", 0x41, 0, "00-12-4B-00-00-00-15-10");
        // The same light entry is put twice in the package's device list.
        String lamp = "{\"tp\":\"RGBLIGHT\",\"ad\":\"00-12-4B-00-00-00-15-11\",\"ver\":0}";
        StandIns.cloud.addPackage("PKG15B", "pw1515", "[{\"tp\":\"GATEWAY\",\"ad\":\"" + Steps.GW + "\",\"ver\":1}," + lamp + "," + lamp + "]");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        settings.findViewById(R.id.package_layout).performClick();
        PackageScanActivity scan = next(settings, PackageScanActivity.class);
        scan.findViewById(R.id.btn_scan).performClick();
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), DelDialog.RESULTCODE, null);
        Intent scanner = shadowOf(scan).getNextStartedActivity();
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", "{\"pkgid\":\"PKG15B\",\"pwd\":\"pw1515\"}"));
        Steps.await("imported", () -> scan.getString(R.string.data_reload_success).equals(ShadowToast.getTextOfLatestToast()));
        // The light from the repeated entry is stored once the import finishes, with its type.
        assertEquals("RGBLIGHT", RoomManager.getInstance(app()).searchDevice("00-12-4B-00-00-00-15-11").getRctype());
        assertEquals(MainActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }
}
