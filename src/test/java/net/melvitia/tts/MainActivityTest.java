/*
 * Checks MainActivity's start-up path and the guest login. With no stored login the splash gives
 * way to the home menu, whose guest button logs in and starts the dashboard; with login_as already
 * stored the splash goes straight to the dashboard and the launcher finishes. The last test checks
 * that a guest's assets are stored encrypted and decrypt with DeeCrypto to the starting hint
 * counts.
 */
package net.melvitia.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import net.melvitia.tts.api.service.DeeCrypto;
import net.melvitia.tts.helper.AccountManager;
import net.melvitia.tts.view.screen.MenuFragment;
import net.melvitia.tts.view.screen.SplashFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher's splash, then the home menu or the dashboard; guest login. */
public class MainActivityTest extends TestSupport {

    private static Fragment shown(MainActivity activity) {
        // The launcher swaps its screens in fragmentPlaceHolder, so this returns the screen shown
        // now.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceHolder);
    }

    @Test
    public void firstStartShowsSplashThenHomeMenuWhosGuestButtonOpensDashboard() {
        TestSupport.allowStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof SplashFragment);

        // Idling the main looper 2000 ms takes the splash past its delay; with no login the menu
        // is shown and nothing is started yet.
        TestSupport.idleFor(2000);
        assertTrue(shown(activity) instanceof MenuFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.buttonGuest).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // Tapping guest logs in as "guest" and the dashboard it starts stays open.
        assertEquals("guest", AccountManager.getInstance(activity).getLoginAs(activity));
        assertFalse(Robolectric.buildActivity(DashboardActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void signedInUserGoesFromSplashToDashboard() {
        Application app = RuntimeEnvironment.getApplication();
        // Storing login_as in AccountManager's preferences beforehand makes the splash skip the
        // menu, start the dashboard and finish the launcher.
        app.getSharedPreferences("AccountManager", 0).edit().putString("login_as", "guest").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TestSupport.idleFor(2000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guestAssetsAreStoredEncryptedAndDecryptBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = AccountManager.getInstance(app);
        manager.loginAsGuest(app);

        String assets = manager.getUser(app).getString("assets");
        // The stored assets string does not contain the key name in clear text; decrypting gives
        // JSON with 10 reveal_letter and 5 reveal_check.
        assertFalse(assets.contains("reveal_letter"));
        JSONObject clear = new JSONObject(DeeCrypto.doDecrypt(assets));
        assertEquals(10, clear.getInt("reveal_letter"));
        assertEquals(5, clear.getInt("reveal_check"));
    }
}
