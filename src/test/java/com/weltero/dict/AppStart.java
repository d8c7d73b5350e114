/*
 * Runs the app under Robolectric without a device. It launches the manifest's launcher activity
 * and steps the main looper in small slices. It moves on to each activity that the current one
 * starts. It saves one PNG per screen once that screen has stayed unchanged for a while. Screens
 * are told apart by activity name plus the fragment in fragment_container.
 */
package com.weltero.dict;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.weltero.dict.server.DictServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app (not a test: surefire's default includes skip it):
 * mvn -q test -Dtest=AppStart -Ddict.server=http://127.0.0.1:8080/ [-Dstart.seconds=5]
 * Serves the replacement server at dict.server when that is this machine and nothing answers
 * there yet. Launches the manifest's launcher activity, runs the main looper for start.seconds, follows the
 * activities it starts and writes a PNG of each screen shown to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Each step advances the looper clock by 20 ms and sleeps as long in real time, so both posted
     * work and background threads move on.
     */
    private static final long STEP_MS = 20;
    /**
     * A screen is captured only after it has stayed the same for 600 ms, so brief transitions are
     * skipped.
     */
    private static final long SETTLE_MS = 600;

    @Test
    public void start() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        System.out.println("start: " + launcher.getName() + " server=" + System.getProperty("dict.server"));

        URI server = URI.create(System.getProperty("dict.server", "https://api.dict.example/"));
        if ("127.0.0.1".equals(server.getHost())) {
            try {
                DictServer.start(server.getPort(), Paths.get("stubs/server/seed.txt"));
            } catch (IOException alreadyServed) {
                System.out.println("start: " + server + " is served already");
            }
        }

        File dir = new File("target/screens");
        dir.mkdirs();
        Activity current = Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
        // start.seconds counts whole seconds: the default 5 gives 5000 ms, or 250 steps.
        long total = Long.parseLong(System.getProperty("start.seconds", "5")) * 1000;
        String shown = null;
        String seen = null;
        long seenSince = 0;
        int count = 0;
        for (long t = 0; t < total; t += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            Thread.sleep(STEP_MS);
            // At most one started activity is followed per step, and the previous activity is left
            // as it is.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("start: " + current.getClass().getSimpleName() + " -> " + cls.getSimpleName());
                current = Robolectric.buildActivity(cls, next).setup().get();
            }
            String screen = screenName(current);
            // A new name restarts the settle timer. A name that has stayed unchanged since
            // seenSince and differs from the last capture is saved once 600 ms have passed. A
            // screen appearing at t=1000 is written at t=1600. Going A, B, then A again writes A
            // twice, because shown holds only the last capture.
            if (!screen.equals(seen)) {
                seen = screen;
                seenSince = t;
            } else if (!screen.equals(shown) && t - seenSince >= SETTLE_MS) {
                shown = screen;
                // The two-digit counter keeps the files in the order the screens were shown.
                File png = new File(dir, String.format("%02d-%s.png", ++count, screen));
                writePng(current.getWindow().getDecorView(), png);
                System.out.println("screen: " + png.getPath());
            }
        }
    }

    /** The activity and the fragment in its fragment_container, e.g. SplashActivity-GuideFragment. */
    private static String screenName(Activity activity) {
        String name = activity.getClass().getSimpleName();
        if (activity instanceof FragmentActivity) {
            // Only the fragment in fragment_container counts, so other fragments leave the name
            // unchanged.
            Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (f != null) {
                name += "-" + f.getClass().getSimpleName();
            }
        }
        return name;
    }

    private static void writePng(View root, File file) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out still
        // yields a 1 by 1 image.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
