/*
 * Robolectric tests that drive the robot and voice-box screens and check what leaves the app: the
 * home configuration a voice box on the LAN receives, and the Wi-Fi and account carried in a QR
 * bitmap and in played audio. StandIns.startAll runs once for the class, so every test shares what
 * it started. Helpers type into fields and read the tips line that async steps end on. carried
 * flattens either payload to one comparable string, and listen turns the PCM captured from
 * AudioTrack back into that payload's text.
 */
package com.evsabex.ismartandroid2.robot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.adapter.ItemAdapter;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.robot.server.RobotSoundWareClientServer;
import com.evsabex.ismartandroid2.ui.Steps;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice box and the robot speaker on the LAN: finding them, handing them the home, the Wi-Fi and the account. */
@RunWith(RobolectricTestRunner.class)
public class RobotVoiceBoxTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String tips(Activity a) {
        // The tips line holds the screen's status text; tests poll it against a string resource to
        // learn that a background step has finished.
        return ((TextView) a.findViewById(R.id.tips)).getText().toString();
    }

    /** The Wi-Fi and account a QR code or sound wave carries, as "ssid/psw/username/password". */
    private static String carried(String json) {
        // The QR test and the sound-wave test both compare this slash-joined form, so one expected
        // string checks all four fields and their order.
        JSONObject o = JSON.parseObject(json);
        return o.getString("ssid") + "/" + o.getString("psw") + "/" + o.getJSONObject("data").getString("username")
                + "/" + o.getJSONObject("data").getString("password");
    }

    /** The ROBOT tile opens the sync screen; the box is found on the LAN and takes the home configuration. */
    @Test
    public void voiceBoxFoundAndTakesHomeConfiguration() throws Exception {
        Room room = Steps.home();
        // The device's rctype "ROBOT" is what ActivityManager.gotoActivity below uses to pick the
        // screen it opens.
        Device box = Steps.device(RuntimeEnvironment.getApplication(), room, "Box131", "ROBOT", 80, 1, "00-12-4B-00-00-00-13-01");
        // A bare activity serves only as the launcher: its shadow records the started intent
        // instead of running it.
        Activity roomPage = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putSerializable("deviceinfo", box); // as LivingRoomFragment.deviceOnClick puts it
        extras.putString("gateway", Steps.GW);
        ActivityManager.gotoActivity(roomPage, box.getRctype(), new Intent().putExtras(extras));
        Intent opens = shadowOf(roomPage).getNextStartedActivity();
        // The screen class comes from the intent's component, so the test follows wherever
        // gotoActivity routes; setup runs create, start and resume.
        ActivityController<? extends Activity> sync = Robolectric.buildActivity(
                Class.forName(opens.getComponent().getClassName()).asSubclass(Activity.class), opens).setup();
        try {
            final Activity screen = sync.get();
            // Finding the box is asynchronous, so the sync button is pressed only once the box has
            // reported being found.
            Steps.await("box found", () -> !StandIns.voiceBox.finds().isEmpty());
            screen.findViewById(R.id.sysBtn).performClick();
            Steps.await("synced", () -> screen.getString(R.string.sync_success).equals(tips(screen)));
            String configuration = StandIns.voiceBox.configuration();
            assertTrue(configuration, configuration.contains(room.getName()) && configuration.contains("Box131"));
        } finally {
            // Ends the screen's lifecycle even when an assertion above fails.
            sync.pause().stop().destroy();
        }
    }

    /** Add device, then the robot tile: the robot screen that asks how to set the robot up. */
    private static Activity robotSetup() throws Exception {
        Activity add = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class));
        GridView grid = add.findViewById(R.id.gridView);
        int robot = 0;
        // Walks the category grid until it reaches the adapter item whose device type is ROBOT,
        // wherever that tile sits.
        while (!"ROBOT".equals(((ItemAdapter) grid.getItemAtPosition(robot)).getDeviceType())) {
            robot++;
        }
        // No view is passed; the item id given is the position itself.
        grid.performItemClick(null, robot, robot);
        return AppStart.start(shadowOf(add).getNextStartedActivity());
    }

    /** The QR way (the LAN way and the account sync are VoiceUpdateTest.robotSpeakerFoundOnLanAndAccountSynced): the code shown carries the Wi-Fi and the account typed, for the robot to scan. */
    @Test
    public void robotSetupQrCodeCarriesWifiAndAccount() throws Exception {
        Activity select = robotSetup();
        ((GridView) select.findViewById(R.id.gridView)).performItemClick(null, 1, 1); // "QR code"
        Activity qr = AppStart.start(shadowOf(select).getNextStartedActivity());
        type(qr, R.id.wifi_account, "HomeNet");
        type(qr, R.id.wifi_password, "wifi-pw-132");
        type(qr, R.id.account, "user132");
        type(qr, R.id.password, "pw-1320");
        qr.findViewById(R.id.sysBtn).performClick();
        // After the button press the QR image view holds a BitmapDrawable whose bitmap is the
        // generated code.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrIv)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // ZXing reads the code back as a scanner would: ARGB pixels become luminance,
        // HybridBinarizer thresholds them, and QRCodeReader returns the JSON text.
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("HomeNet/wifi-pw-132/user132/pw-1320", carried(scanned));
    }

    /** Login for binding with a robot in the home, then the Wi-Fi and account go out as a sound wave the robot can read. */
    @Test
    public void robotBindingSendsWifiBySoundWave() throws Exception {
        Steps.device(RuntimeEnvironment.getApplication(), Steps.home(), "Robot133", "ROBOT", 80, 1, "00-12-4B-00-00-00-13-03");
        // Collects every PCM buffer played; writes and the final read lock it because the listener
        // may be called off the test thread.
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener ear = (AudioTrack t, byte[] pcm, AudioFormat f) -> {
            synchronized (played) {
                played.write(pcm, 0, pcm.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(ear);
        try {
            final Activity login = AppStart.start(new Intent(RuntimeEnvironment.getApplication(),
                    RobotBuddingLoginActivity.class).putExtra("vendorId", ""));
            type(login, R.id.account, "pudding133");
            type(login, R.id.passward, "secret133");
            login.findViewById(R.id.sysBtn).performClick();
            // The next screen is taken only after login reports success, since the login starts
            // it.
            Steps.await("logged in", () -> login.getString(R.string.successfully).equals(tips(login)));
            final Activity wave = AppStart.start(shadowOf(login).getNextStartedActivity());
            type(wave, R.id.wifi_account, "HomeNet");
            type(wave, R.id.wifi_password, "wifi-pw-133");
            type(wave, R.id.ixdelor_account, "user133");
            type(wave, R.id.ixdelor_password, "pw-1330");
            wave.findViewById(R.id.sysBtn).performClick();
            Steps.await("sent", () -> wave.getString(R.string.successfully).equals(tips(wave)));
            synchronized (played) {
                assertEquals("HomeNet/wifi-pw-133/user133/pw-1330", carried(listen(played.toByteArray())));
            }
        } finally {
            // The listener is registered statically on ShadowAudioTrack, so it is removed here or
            // later tests would keep writing into this buffer.
            ShadowAudioTrack.removeAudioDataListener(ear);
        }
    }

    /** What a robot hears: the tone of each 50 ms symbol from its zero crossings, two nibbles a byte, between the start and end tones. */
    private static String listen(byte[] pcm) {
        // Each symbol spans this many 16-bit samples, that is, symbol * 2 bytes of PCM.
        int symbol = RobotSoundWareClientServer.SYMBOL_SAMPLES;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int high = -1;
        // Starts at symbol 1 to skip the start tone, and stops before a symbol that would run past
        // the end of the buffer.
        for (int s = 1; (s + 1) * symbol * 2 <= pcm.length; s++) {
            int crossings = 0;
            boolean neg = false;
            for (int i = 0; i < symbol; i++) {
                int at = (s * symbol + i) * 2;
                // Little-endian 16-bit: the low byte is masked to unsigned, and the high byte
                // keeps its sign; only the sign is used.
                boolean n = (short) ((pcm[at] & 0xFF) | (pcm[at + 1] << 8)) < 0;
                // Counts sign changes within the symbol; the first sample has nothing before it to
                // compare with.
                crossings += i > 0 && n != neg ? 1 : 0;
                neg = n;
            }
            // A tone of f Hz crosses zero 2f times a second, so f = crossings * rate / (2 *
            // samples); for a 50 ms symbol, 100 crossings give 100 / 0.1 = 1000 Hz.
            int hz = crossings * RobotSoundWareClientServer.SAMPLE_RATE / (2 * symbol);
            // A tone within 50 Hz of the end tone closes the message, and any symbols after it are
            // ignored.
            if (Math.abs(hz - RobotSoundWareClientServer.END_HZ) < 50) {
                break;
            }
            // Rounding to the nearest step absorbs the coarse frequency estimate; a tone near base
            // + 3 steps decodes as nibble 3.
            int nibble = Math.round((hz - RobotSoundWareClientServer.NIBBLE_BASE_HZ)
                    / (float) RobotSoundWareClientServer.NIBBLE_STEP_HZ);
            // Nibbles come high first: 0x4 then 0x8 form byte 0x48, and a lone trailing high
            // nibble is dropped.
            if (high < 0) {
                high = nibble;
            } else {
                out.write(high << 4 | nibble);
                high = -1;
            }
        }
        // The payload bytes are read as UTF-8 JSON text, which carried then parses.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
