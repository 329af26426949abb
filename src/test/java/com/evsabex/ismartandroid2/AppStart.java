package com.evsabex.ismartandroid2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as Android does, under Robolectric (the real Application from the
 * manifest, the launcher activity looked up through the package manager), follows the activities
 * it starts, prints each one's class and the texts it shows, and saves a PNG of each screen under
 * target/screens/. Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The launcher activity's intent, resolved from the manifest. */
    public static Intent launcherIntent() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        return main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** Starts the activity the intent names and runs it to its resumed state. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        started.add(screen);
        return screen.get();
    }

    /**
     * Pauses the screens start opened that are still resumed, as leaving them does. A device screen polls its device's
     * status while resumed, and each poll drops the queued packets of its seq head, a head that a later test's device is
     * handed again once the 255 heads have gone round.
     */
    public static void leaveScreens() {
        for (ActivityController<? extends Activity> screen : started) {
            if (ReflectionHelpers.<Boolean>getField(screen.get(), "mResumed")) {
                screen.pause();
            }
        }
        started.clear();
    }

    /** The texts the activity shows on screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    @Test
    public void start() throws Exception {
        StandIns.network(android.net.ConnectivityManager.TYPE_WIFI); // the phone on the home Wi-Fi
        Intent next = launcherIntent();
        for (int step = 1; next != null && step <= 8; step++) {
            Activity activity = start(next);
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            String name = step + "-" + activity.getClass().getSimpleName();
            System.out.println("== " + activity.getClass().getName());
            for (String text : texts(activity)) {
                System.out.println("   " + text);
            }
            System.out.println("   screen: " + screenshot(activity, name));
            next = shadowOf(activity).getNextStartedActivity();
        }
    }
}
