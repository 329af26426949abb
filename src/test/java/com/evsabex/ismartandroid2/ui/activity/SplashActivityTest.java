package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.iSmartApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    /** Job 1 without stored credentials: the launcher shows the login panel with its texts. */
    @Test
    public void launcherShowsLoginPanelWithoutStoredCredentials() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof iSmartApplication);
        Intent launcher = AppStart.launcherIntent();
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        Activity splash = AppStart.start(launcher);

        assertEquals(View.VISIBLE, splash.findViewById(R.id.login_panel).getVisibility());
        assertTrue(AppStart.texts(splash).contains(splash.getString(R.string.splash_login)));
        assertTrue(AppStart.texts(splash).contains(splash.getString(R.string.splash_register)));
    }

    /** Job 1 offline: stored credentials and an unreachable cloud still open the main screen. */
    @Test
    public void storedCredentialsGoToMainScreen() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit()
                .putString("login_name", "nobody-here").putString("login_password", "secret").commit();

        Activity splash = AppStart.start(AppStart.launcherIntent());
        for (int i = 0; i < 50 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        assertEquals(View.GONE, splash.findViewById(R.id.login_panel).getVisibility());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.evsabex.ismartandroid2.MainActivity", next.getComponent().getClassName());
    }
}
