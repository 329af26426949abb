/*
 * Checks which screen the launcher activity leads to, depending on the login name and password
 * stored in the CONFIG preferences. When the credentials are missing or unknown, the splash shows
 * its login panel. With a registered account and at least one room, it starts the main screen,
 * even with the cloud stopped. startWith writes the credentials, starts the splash, then polls
 * until either a started activity or the panel appears, and reports which one it was.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.Steps;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Room;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    /** Without stored credentials, the launcher shows the login panel with its texts. */
    @Test
    public void launcherShowsLoginPanelWithoutStoredCredentials() throws Exception {
        // Checks that the test runs with the app's own application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof iSmartApplication);
        Intent launcher = AppStart.launcherIntent();
        // The launcher intent must resolve to SplashActivity.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        Activity splash = AppStart.start(launcher);

        assertEquals(View.VISIBLE, splash.findViewById(R.id.login_panel).getVisibility());
        assertTrue(AppStart.texts(splash).contains(splash.getString(R.string.splash_login)));
        assertTrue(AppStart.texts(splash).contains(splash.getString(R.string.splash_register)));
    }

    /** Stored credentials of a registered account with rooms open the main screen, also offline; an unknown account gets the login panel. */
    @Test
    public void storedCredentialsGoToMainScreen() throws Exception {
        final RoomManager rm = RoomManager.getInstance(RuntimeEnvironment.getApplication());
        // A room is added only when none exist; Steps.saved waits for the save to report back.
        if (rm.getRooms().isEmpty()) {
            final Room room = new Room();
            room.setName("Hall");
            room.setImg("zq_house_setting_skin0");
            Steps.<Room>saved(h -> rm.addRoom(room, h));
        }
        // Created only when missing, so the account is reused if it already exists.
        if (StandIns.cloud.account("dave1") == null) {
            StandIns.cloud.addAccount("dave1", "dave1@example.com", "secret1");
        }
        assertEquals("com.evsabex.ismartandroid2.MainActivity", startWith("dave1", "secret1"));
        // With the cloud down, the stored credentials must still open the main screen; finally
        // restarts the cloud for the remaining checks.
        StandIns.cloud.stop();
        try {
            assertEquals("offline", "com.evsabex.ismartandroid2.MainActivity", startWith("dave1", "secret1"));
        } finally {
            StandIns.cloud.start();
        }
        // An account the cloud does not know gets the login panel, so startWith returns null.
        assertEquals(null, startWith("nobody-here", "secret"));
    }

    /** Starts the app with stored credentials; the next screen's class, or null when the login panel shows. */
    private static String startWith(String name, String password) throws Exception {
        // commit writes synchronously, so the splash can read these values when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit()
                .putString("login_name", name).putString("login_password", password).commit();
        Activity splash = AppStart.start(AppStart.launcherIntent());
        // Polls at most 50 times, sleeping 100 ms and idling the main looper on each pass, about
        // five seconds in all. It stops once a started activity is recorded or the panel is
        // visible.
        for (int i = 0; i < 50 && shadowOf(splash).peekNextStartedActivity() == null
                && splash.findViewById(R.id.login_panel).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // get rather than peek consumes the recorded start; null means no next screen was started.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The panel must be VISIBLE exactly when nothing was started, and GONE when a screen was.
        assertEquals(next == null ? View.VISIBLE : View.GONE, splash.findViewById(R.id.login_panel).getVisibility());
        return next == null ? null : next.getComponent().getClassName();
    }
}
