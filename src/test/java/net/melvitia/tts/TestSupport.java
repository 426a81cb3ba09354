package net.melvitia.tts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.melvitia.tts.api.Installation;
import net.melvitia.tts.helper.AccountManager;
import net.melvitia.tts.helper.CollectionManager;
import net.melvitia.tts.helper.PointSystem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests, with what they need of the host: the service stand-in from stubs/
 * running on this machine, fresh app singletons for each test, the storage permission as the
 * user's "allow" grants it, and the main looper run until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    public static final int PORT = 18765;
    private static Process standIn;

    @BeforeClass
    public static void standIn() throws Exception {
        startStandIn();
    }

    @After
    public void resetAfterTest() {
        resetApp();
    }

    /** Clears the app's process-wide singletons, which outlive one test in Robolectric's sandbox. */
    public static void resetApp() {
        clear(AccountManager.class, "instance");
        clear(CollectionManager.class, "instance");
        clear(PointSystem.class, "instance");
        Installation.sID = null;
        Installation.isNewInstallation = false;
        Installation.gcmRegId = "";
        MusicManager.isMute = false;
        // BrowseEditionActivity.editionManager stays: a lingering screen of an earlier test may
        // still draw its puzzles when late image loads arrive
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application allowStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** Taps the view in the activity's action bar whose id is given (a menu item), as the user does. */
    public static void tapActionItem(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View item = activity.getWindow().getDecorView().findViewById(id);
        if (item == null) {
            throw new AssertionError("no action bar item " + activity.getResources().getResourceEntryName(id));
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs posted work on the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Starts the service stand-in (stubs/server) unless it already answers on PORT. */
    public static synchronized void startStandIn() throws Exception {
        if (answers()) {
            return;
        }
        standIn = new ProcessBuilder("python3", "stubs/server/puzzle_service.py", "--port", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
        long end = System.currentTimeMillis() + 10000;
        while (!answers()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("service stand-in did not start");
            }
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Sets the stand-in's switches, e.g. "{\"daily\": false}". */
    public static void control(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/stand-in/control").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException("control answered " + c.getResponseCode());
        }
        c.disconnect();
    }
}
