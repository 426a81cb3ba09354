package net.melvitia.tts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host as a user does: the service stand-in from stubs/ first, then the
 * launcher activity from the manifest with the storage permission allowed, past the splash. It
 * prints the screen that shows and saves it as target/screen-N.png; -Dstart.tap=id1,id2 taps
 * those views in turn afterwards and does the same for the screen that follows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int shots = 0;

    @Test
    public void start() throws Exception {
        TestSupport.startStandIn();
        Application app = TestSupport.allowStorage();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(launch);
        TestSupport.idleFor(2100);
        activity = follow(activity);
        show(activity);

        for (String tap : System.getProperty("start.tap", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            int id = app.getResources().getIdentifier(tap, "id", app.getPackageName());
            System.out.println("tap: " + tap);
            activity.findViewById(id).performClick();
            TestSupport.idleFor(500);
            activity = follow(activity);
            show(activity);
        }
    }

    private Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity the current one started, as the system would. */
    private Activity follow(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return activity;
        }
        Activity started = start(next);
        TestSupport.idleFor(500);
        return started;
    }

    private void show(Activity activity) throws Exception {
        // lets the answers of the app's background and network work arrive, as time passes for a user
        for (int i = 0; i < 40; i++) {
            TestSupport.idleFor(50);
            Thread.sleep(50);
        }
        String screen = activity.getClass().getSimpleName();
        if (activity instanceof FragmentActivity
                && ((FragmentActivity) activity).getSupportFragmentManager().getFragments() != null) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) {
                    screen += " / " + f.getClass().getSimpleName();
                }
            }
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "screen-" + (++shots) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screen + " (saved " + png.getPath() + ")");
    }
}
