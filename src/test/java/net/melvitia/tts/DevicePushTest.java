/*
 * Checks that the app registers its installation with the local server and turns incoming pushes
 * into notifications. setUp waits until the app's start has stored a gcm_id in the INSTALLATION
 * preferences; storedDevice then asks the server's /v1/devices for what it received. restart
 * rebuilds the app in the same process state, so tests can change the locale, the stored
 * version_code or the server's fail_devices setting and watch what is sent. push broadcasts a GCM
 * receive intent, runs GCMIntentService by hand and collects the notifications it posts; tearDown
 * restores fail_devices and Locale.US.
 */
package net.melvitia.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.apptentive.android.sdk.Apptentive;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import net.melvitia.tts.api.Installation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Registering the device with the service stand-in, and push notifications. */
public class DevicePushTest extends TestSupport {
    private Application app;
    private SharedPreferences installation;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        installation = app.getSharedPreferences("INSTALLATION", 0);
        // the app's own start (TekaTekiSilangApplication) registers a new installation
        TestSupport.waitFor(() -> !installation.getString("gcm_id", "").isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.control("{\"fail_devices\": false}");
        Locale.setDefault(Locale.US);
    }

    /**
     * Any status other than 200 gives null, as for an id the server has no record of; the "\\A"
     * delimiter makes the Scanner read the whole body as one token.
     */
    private static JSONObject storedDevice(String id) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestSupport.PORT + "/v1/devices?id=" + id).openConnection();
        if (c.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** Starts the app again in the same install, as a new process would. */
    private void restart() throws Exception {
        // After resetApp and a fresh onCreate, 25 rounds of 20 ms idling and 40 ms sleeping (about
        // 1.5 s) let both the background registration and the main-looper callbacks run.
        TestSupport.resetApp();
        ((TekaTekiSilangApplication) app).onCreate();
        for (int i = 0; i < 25; i++) {
            TestSupport.idleFor(20);
            Thread.sleep(40);
        }
    }

    @Test
    public void aFirstStartRegistersTheDeviceWithItsInstallationAndPushIds() throws Exception {
        // Installation.sID, the server record and the stored preferences must all carry the same
        // installation id.
        JSONObject device = storedDevice(Installation.sID);
        assertEquals(Installation.sID, device.getString("installation_id"));
        assertEquals(installation.getString("gcm_id", ""), device.getString("gcm_id"));
        assertEquals(Installation.sID, installation.getString("installation_id", ""));
    }

    @Test
    public void aLaterStartSendsNothingUnlessTheVersionIsNewer() throws Exception {
        String id = Installation.sID;
        // The French locale is set before the restart, yet the server keeps the old locale while
        // the stored version is current.
        Locale.setDefault(Locale.FRENCH);
        restart();
        assertEquals(id, Installation.sID);
        assertFalse("fr".equals(storedDevice(id).getString("locale")));

        // A stored version_code of 0 makes the next start look like an upgrade, so the device is
        // sent again and version_code becomes 1.
        installation.edit().putInt("version_code", 0).commit();
        restart();
        TestSupport.waitFor(() -> "fr".equals(storedDevice(id).getString("locale")));
        assertEquals(1, installation.getInt("version_code", 0));
    }

    @Test
    public void aFailedPostLeavesTheInstallationUnregistered() throws Exception {
        // Clearing the preferences and deleting the INSTALLATION file makes the restart create a
        // new installation, whose post the server is told to fail.
        installation.edit().clear().commit();
        new File(app.getFilesDir(), "INSTALLATION").delete();
        TestSupport.control("{\"fail_devices\": true}");
        restart();
        Thread.sleep(500);
        TestSupport.idleFor(100);
        assertFalse(Installation.isRegistered(app));
        assertEquals(null, storedDevice(Installation.sID));
    }

    /**
     * Sends the push as an ordered broadcast with the text under "message"; the receiver is
     * expected to start GCMIntentService, which is then created and run here, and up to 25 polls
     * wait for a notification.
     */
    private List<Notification> push(String message) throws Exception {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        gcm.putExtra("message", message);
        app.sendOrderedBroadcast(gcm, null);
        TestSupport.idleFor(50);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 25 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(40);
            TestSupport.idleFor(20);
        }
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aGeneralPushShowsItsMessageAndOpensTheDashboard() throws Exception {
        List<Notification> shown = push("{\"type\": \"general\", \"data\": {\"message\": \"Edisi baru sudah tersedia\"}}");
        // A "general" push shows data.message as the notification text.
        assertEquals("Edisi baru sudah tersedia", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // the text is handed on to this app's receivers alone
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> GCMIntentService.BROADCAST.equals(sent.getAction())
                && app.getPackageName().equals(sent.getPackage())));
        // The notification's tap target is the dashboard.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), open.getComponent().getClassName());
        // the dashboard hands the pending push to Apptentive when its window gains focus
        assertTrue(Apptentive.handleOpenedPushNotification(null));
    }

    @Test
    public void unreadableTextShowsAsItCameAndOtherTypesShowNothing() throws Exception {
        // A push of type "bonus" posts nothing, while text that is not JSON is shown as received.
        assertTrue(push("{\"type\": \"bonus\", \"data\": {\"message\": \"x\"}}").isEmpty());
        List<Notification> shown = push("Selamat pagi!");
        assertEquals("Selamat pagi!", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
