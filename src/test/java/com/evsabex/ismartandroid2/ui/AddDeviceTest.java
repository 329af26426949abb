/*
 * Robolectric tests for adding devices. They cover the camera scanner fed with generated preview
 * frames, the full path from login to the main screen's Add tile, an IR plug that also stores an
 * air conditioner, a typed product code checked by the cloud, the gateway's search list, and
 * explainQRCode's choice of screen. StandIns.startAll runs once for the class, while setUp fetches
 * the application and the current room before each test. frame and scan are static so other tests
 * can drive the scanner the same way.
 */
package com.evsabex.ismartandroid2.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.MainScreenTest;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.AddSafeDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.ManuallyEnterCodeActivity;
import com.evsabex.ismartandroid2.ui.activity.SearchDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.AddDoorBellActivity;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.ismartandroid2.ui.settings.AddCurtainProductDevicesActivity;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;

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

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding devices through the QR scanner, a typed code and the gateway's search. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    iSmartApplication app;
    Room room;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    @Before
    public void setUp() throws Exception {
        app = (iSmartApplication) RuntimeEnvironment.getApplication();
        // The room is refreshed for each test; the login test fetches it again after the account
        // switch.
        room = Steps.home();
    }

    /** A camera preview frame (NV21: luminance plane, then chroma) showing the QR code of text. */
    static byte[] frame(String text, int width, int height) throws Exception {
        // The encoder sizes its module grid to fill the full preview width and height.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 holds a full luminance plane plus half as many chroma bytes; 640x480 gives 307200 +
        // 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the frame has no colour; the luminance plane is overwritten
        // below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become luminance 0 and light ones 255, the plane the scanner
                // decodes.
                nv21[y * width + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    /** Runs the scanner the intent starts, shows it the code and returns its result intent. */
    public static Intent scan(Intent scannerIntent, String code) throws Exception {
        Activity scanner = AppStart.start(scannerIntent);
        // The scanner's camera is private, so it is read by reflection in order to reach its
        // shadow and preview callback.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // nothing in view yet
        // The empty first frame must leave the scanner running, so only the frame with the code
        // ends it with RESULT_OK.
        assertTrue(!scanner.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        return shadowOf(scanner).getResultIntent();
    }

    /** From the start: log in, the main screen's Add tile -> category grid -> scanner sees a product QR -> name it -> saved in the current room. */
    @Test
    public void scanProductCodeAddsDeviceToRoom() throws Exception {
        // The account must exist in the cloud before the login screen submits its name and
        // password.
        StandIns.cloud.addAccount("dana35", "dana35@example.com", "secret35");
        Activity splash = AppStart.start(AppStart.launcherIntent());
        ((SplashActivity) splash).login(null);
        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        Activity login = AppStart.start(toLogin);
        ((EditText) login.findViewById(R.id.loginName)).setText("dana35");
        ((EditText) login.findViewById(R.id.loginPsw)).setText("secret35");
        login.findViewById(R.id.loginBtn).performClick();
        Steps.await("signed in", login::isFinishing);
        // Hands the login screen's result back to the splash, as onActivityResult would deliver
        // it.
        shadowOf(splash).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the splash's short wait before the main screen
        room = Steps.home(); // the new account's gateway and room (logging in to it renewed the data)
        MainScreenTest.sdcard();
        HomeContentfragment.roomFragments.clear(); // pages of main screens other tests left open
        // The main screen is built from the intent the splash started after its wait.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        Activity add = AppStart.start(MainScreenTest.addTile(main.get(), room));
        // The main screen is torn down once its Add tile has produced the add screen.
        main.pause().stop().destroy();
        GridView grid = add.findViewById(R.id.gridView);
        grid.performItemClick(null, 3, 3); // gateway lock: scans its code
        Intent toScanner = shadowOf(add).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), toScanner.getComponent().getClassName());
        String code = "{\"org\":\"ismart\",\"tp\":\"OUTLET\",\"ad\":\"00-12-4B-00-00-00-41-34\",\"ver\":\"0\"}";
        Intent result = scan(toScanner, code);
        // The result's devicesType reflects the chosen tile, while the stored rctype is checked
        // below to be the code's tp, OUTLET.
        assertEquals("GATEWAY_LOCK", result.getStringExtra("devicesType"));

        // Returns the scan result to the add screen, which then starts the product screen.
        shadowOf(add).receiveResult(toScanner, Activity.RESULT_OK, result);
        Intent toAdd = shadowOf(add).getNextStartedActivity();
        assertEquals(AddProductDeviceActivity.class.getName(), toAdd.getComponent().getClassName());
        Activity product = AppStart.start(toAdd);
        ((EditText) product.findViewById(R.id.device_name_edit)).setText("Lamp34");
        product.findViewById(R.id.editBtn).performClick();

        // Saving is asynchronous, so the test polls for the device by its address.
        Steps.await("saved", () -> RoomManager.getInstance(app).searchDevice("00-12-4B-00-00-00-41-34") != null);
        Device d = RoomManager.getInstance(app).searchDevice("00-12-4B-00-00-00-41-34");
        assertEquals("Lamp34", d.getName());
        assertEquals("OUTLET", d.getRctype());
        assertEquals(room.getId(), d.getRoomId());
        Steps.await("saved shown", () -> app.getString(R.string.device_success).equals(ShadowToast.getTextOfLatestToast()));

        // Starting the same intent again makes the product screen finish at once with the
        // already-exists toast.
        Activity again = AppStart.start(toAdd); // the same code a second time is refused
        assertTrue(again.isFinishing());
        assertEquals(app.getString(R.string.zq_exits_device), ShadowToast.getTextOfLatestToast());
    }

    /** A scanned IR plug also stores an air conditioner, named as typed in the second name field. */
    @Test
    public void scannedIrPlugNamesItsAirConditioner() throws Exception {
        Activity add = AppStart.start(new Intent(app, AddDeviceActivity.class));
        ((GridView) add.findViewById(R.id.gridView)).performItemClick(null, 3, 3);
        Intent toScanner = shadowOf(add).getNextStartedActivity();
        String code = "{\"org\":\"ismart\",\"tp\":\"IRMOTE_PLUG\",\"ad\":\"00-12-4B-00-00-00-41-38\",\"ver\":\"0\"}";
        shadowOf(add).receiveResult(toScanner, Activity.RESULT_OK, scan(toScanner, code));
        Activity product = AppStart.start(shadowOf(add).getNextStartedActivity());
        ((EditText) product.findViewById(R.id.device_name_edit)).setText("Plug38");
        ((EditText) product.findViewById(R.id.device_name_edit_2)).setText("Bedroom AC");
        product.findViewById(R.id.editBtn).performClick();

        // The air conditioner is stored as a separate KT device whose address starts with IR-KT-,
        // named from the second field.
        Steps.await("air conditioner saved", () -> !room.getDeviceByType(app, "KT").isEmpty());
        Device ac = room.getDeviceByType(app, "KT").get(0);
        assertTrue(ac.getAddr(), ac.getAddr().startsWith("IR-KT-"));
        assertEquals("Bedroom AC", ac.getName());
    }

    /** The [ADD] tile's scanner -> "enter code": the cloud refuses an unknown code and turns a known one into the add screen's QR content. */
    @Test
    public void typedCodeOpensAddScreen() throws Exception {
        // Registers the code with a device type, an address and a number that the cloud lookup
        // returns.
        StandIns.productCodes.add("LH36-0001", "LAMPHOLDER", "00-12-4B-00-00-00-41-36", 16);
        // The scanner is reached here through the doorbell add screen, opened with type
        // MINI_DOORBELL.
        Activity bell = AppStart.start(new Intent(app, AddDoorBellActivity.class).putExtra("type", "MINI_DOORBELL"));
        bell.findViewById(R.id.add_doorbell_iv).performClick();
        Activity scanner = AppStart.start(shadowOf(bell).getNextStartedActivity());
        scanner.findViewById(R.id.capture_enter_code).performClick();
        Intent toManual = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ManuallyEnterCodeActivity.class.getName(), toManual.getComponent().getClassName());
        Activity manual = AppStart.start(toManual);
        EditText code = manual.findViewById(R.id.editText);

        // An unregistered code only shows the not-exists toast and leaves the screen open.
        code.setText("NO-SUCH-CODE");
        manual.findViewById(R.id.okBtn).performClick();
        Steps.await("refused", () -> app.getString(R.string.device_not_exist).equals(ShadowToast.getTextOfLatestToast()));
        // Typed in lower case, the code still matches the one registered in upper case.
        code.setText("lh36-0001");
        manual.findViewById(R.id.okBtn).performClick();
        // Peeks so the intent stays queued for the next line to take.
        Steps.await("found", () -> shadowOf(manual).peekNextStartedActivity() != null);
        Intent toAdd = shadowOf(manual).getNextStartedActivity();
        assertEquals(AddProductDeviceActivity.class.getName(), toAdd.getComponent().getClassName());
        // The found code reaches the add screen as QR-style JSON containing the registered
        // address.
        assertTrue(toAdd.getStringExtra("barcode"), toAdd.getStringExtra("barcode").contains("\"ad\":\"00-12-4B-00-00-00-41-36\""));
        assertTrue(manual.isFinishing());
    }

    /** The gateway's search lists a device not yet added; tapping it opens the add screen with its code. */
    @Test
    public void gatewaySearchListsNewDeviceAndAddsIt() throws Exception {
        StandIns.gateway.announceNewDevice("00-12-4B-00-00-00-41-37", 0x41, 0x10);
        // Records how many gateway frames came before, so the checks below look only at frames
        // this search sent.
        int from = StandIns.gateway.getReceived().size();
        Activity search = AppStart.start(new Intent(app, SearchDeviceActivity.class));
        ListView list = search.findViewById(R.id.devices);

        Steps.await("found", () -> list.getCount() > 0);
        Steps.await("search started with 0x44", () -> !Steps.received(from, 0x44).isEmpty()); // it may go after the first query
        // Once the 0x44 frame has arrived, a 0x47 frame must already have been sent as well.
        assertTrue(!Steps.received(from, 0x47).isEmpty());
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(AddProductDeviceActivity.class.getName(), next.getComponent().getClassName());
        // The announced device reaches the add screen as LAMPHOLDER, with its address in the
        // barcode extra.
        assertEquals("LAMPHOLDER", next.getStringExtra("deviceType"));
        assertTrue(next.getStringExtra("barcode").contains("00-12-4B-00-00-00-41-37"));
    }

    /** Rule: explainQRCode picks the next screen from the code's 'tp'; a malformed code is refused with a toast. */
    @Test
    public void qrCodeTypeChoosesAddScreen() throws Exception {
        Activity add = AppStart.start(new Intent(app, AddDeviceActivity.class));
        // Each row pairs a scanned code with the screen expected: tp MAGNET, CURTAIN_ELEC and
        // RGBLIGHT choose three screens, and a 20-character non-JSON string opens the camera add
        // screen, named by string.
        String[][] cases = {
                {"{\"org\":\"ismart\",\"tp\":\"MAGNET\",\"ad\":\"A1\",\"ver\":\"1\"}", AddSafeDeviceActivity.class.getName()},
                {"{\"org\":\"ismart\",\"tp\":\"CURTAIN_ELEC\",\"ad\":\"A2\",\"ver\":\"1\"}", AddCurtainProductDevicesActivity.class.getName()},
                {"{\"org\":\"ismart\",\"tp\":\"RGBLIGHT\",\"ad\":\"A3\",\"ver\":\"1\"}", AddProductDeviceActivity.class.getName()},
                {"ABCDEFGHIJ0123456789", "com.evsabex.ismartandroid2.ui.settings.AddCameraDevicesActivity"},
        };
        for (String[] c : cases) {
            // Every case passes the same category, so only the code's content decides the screen.
            AddDeviceActivity.explainQRCode(app, add, c[0], "SECURITY");
            // Taking the intent empties the queue, so each case checks only the screen it started.
            Intent next = shadowOf(add).getNextStartedActivity();
            assertEquals(c[0], c[1], next.getComponent().getClassName());
            // The chosen screen always gets the scanned text unchanged as its barcode extra.
            assertEquals(c[0], next.getStringExtra("barcode"));
        }
        // Text that is neither of those forms starts no screen and shows the
        // please-scan-right-code toast.
        AddDeviceActivity.explainQRCode(app, add, "not a code", "SECURITY");
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(add.getString(R.string.please_scan_right_code), ShadowToast.getTextOfLatestToast());
    }
}
