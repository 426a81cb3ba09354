/*
 * Drives the side menu of the dashboard and store screens, the settings screen, the point exchange
 * and feedback mail through the views and dialogs a user touches. The menu is found by climbing
 * from its username view to the SlidingMenu child, and it counts as open when that panel is
 * visible. Taps are followed by idling the main looper so posted work runs before the checks.
 * Every MediaPlayer the app creates is recorded so music can be checked with isPlaying, and a
 * guest login comes before each dashboard is built.
 */
package net.melvitia.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.melvitia.tts.helper.AccountManager;
import net.melvitia.tts.helper.PointSystem;
import net.melvitia.tts.view.adapter.ActionAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The side menu's items, the settings screen, exchanging points, feedback mail. */
public class SideMenuTest extends TestSupport {
    /**
     * Code of the reveal-letter action in the exchange list, matched against each ActionItem's
     * code.
     */
    private static final int REVEAL_LETTER = 10073;
    private Application app;
    /**
     * Every MediaPlayer created during a test, filled by the create listener set in setUp.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = TestSupport.allowStorage();
        // Every media source reports a length of 60000 ms and no preparation delay, so players can
        // prepare and play without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // Runs after each test so music started in one test is released before the next.
        MusicManager.release();
    }

    private DashboardActivity dashboard() {
        // The guest login comes first so the dashboard starts with an account.
        AccountManager.getInstance(app).loginAsGuest(app);
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** The side menu's panel: the child of the SlidingMenu that holds menu_profile. */
    private static View menuPanel(Activity activity) {
        View view = activity.findViewById(R.id.textViewUsername);
        // Climbs parents until the next one is the SlidingMenu, so the username view must sit
        // inside the menu.
        while (!(view.getParent() instanceof SlidingMenu)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static boolean menuShown(Activity activity) {
        return menuPanel(activity).getVisibility() == View.VISIBLE;
    }

    private static void openMenu(Activity activity) {
        TestSupport.tapActionItem(activity, R.id.action_menu);
        assertTrue(menuShown(activity));
    }

    /** Taps a menu_profile item, as the user does. */
    private static void tapMenuItem(Activity activity, int id) {
        menuPanel(activity).findViewById(id).performClick();
        // Idling runs the work the click posts, so the caller's checks on the menu and on started
        // activities see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(Activity activity) {
        // getNextStartedActivity also removes the intent it returns, so a second call gives the
        // next one or null.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void clickPreference(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // Clicks through the list with a row view built from its adapter, as a touch on
                // that row would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no preference carries the key.
        throw new AssertionError(key + " not listed");
    }

    private boolean musicPlaying() {
        return players.stream().anyMatch(player -> player != null && player.isPlaying());
    }

    @Test
    public void actionBarItemShowsTheMenuAndHidesItAgain() {
        DashboardActivity activity = dashboard();
        assertFalse(menuShown(activity));
        openMenu(activity);
        // The same action item closes the menu again.
        TestSupport.tapActionItem(activity, R.id.action_menu);
        assertFalse(menuShown(activity));
    }

    @Test
    public void shopItemClosesTheMenuAndOpensTheStore() {
        DashboardActivity activity = dashboard();
        openMenu(activity);
        tapMenuItem(activity, R.id.menuStore);
        assertEquals(StoreActivity.class.getName(), started(activity));
        assertFalse(menuShown(activity));
    }

    @Test
    public void settingsItemOpensSettings() {
        DashboardActivity activity = dashboard();
        openMenu(activity);
        tapMenuItem(activity, R.id.menuSettings);
        assertEquals(SettingsActivity.class.getName(), started(activity));
        assertFalse(menuShown(activity));
    }

    @Test
    public void feedbackItemShowsTheMessageCenter() {
        DashboardActivity activity = dashboard();
        openMenu(activity);
        tapMenuItem(activity, R.id.menuFeedback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Message Center", shadowOf((AlertDialog) dialog).getTitle().toString());
    }

    @Test
    public void aboutItemLogsTheGuestOutAndReturnsToTheLauncher() {
        DashboardActivity activity = dashboard();
        openMenu(activity);
        tapMenuItem(activity, R.id.menuAbout);
        assertEquals("", AccountManager.getInstance(app).getLoginAs(app));
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    @Test
    public void tournamentItemShowsItsToastAndClosesTheMenu() {
        DashboardActivity activity = dashboard();
        openMenu(activity);
        tapMenuItem(activity, R.id.menuTournaments);
        assertEquals("Tournament", ShadowToast.getTextOfLatestToast());
        assertFalse(menuShown(activity));
    }

    @Test
    public void storesActionBarItemShowsItsMenuWhoseShopItemClosesItAndSettingsItemOpensSettings() {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        openMenu(store);
        // In the store, the shop item only closes the menu and starts nothing.
        tapMenuItem(store, R.id.menuStore);
        assertFalse(menuShown(store));
        assertNull(shadowOf(store).getNextStartedActivity());

        openMenu(store);
        tapMenuItem(store, R.id.menuSettings);
        assertEquals(SettingsActivity.class.getName(), started(store));
        assertFalse(menuShown(store));
    }

    @Test
    public void soundSwitchedOffInSettingsKeepsTheMenuMusicAndKeySoundsOff() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Music starts with the launcher, and the launcher is paused before settings opens, as
        // when the user leaves it.
        assertTrue(musicPlaying());
        main.pause();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickPreference(settings, "sound");
        // One click on the sound preference turns sound off.
        assertFalse(TTSStuff.getSoundStatus(app));

        main.resume();
        // Resuming must not restart music, and after 2100 ms of idling a button tap plays no sound
        // either.
        assertFalse(musicPlaying());
        TestSupport.idleFor(2100);
        main.get().findViewById(R.id.buttonTournament).performClick();
        assertFalse(musicPlaying());

        // the next start of the app reads the setting, too
        TestSupport.resetApp();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleFor(2100);
        again.findViewById(R.id.buttonTournament).performClick();
        assertFalse(musicPlaying());
    }

    @Test
    public void confirmingLogoutInSettingsLogsOutAndReturnsToTheLauncher() {
        AccountManager.getInstance(app).loginAsGuest(app);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickPreference(settings, "logout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", AccountManager.getInstance(app).getLoginAs(app));
        assertEquals(MainActivity.class.getName(), started(settings));
        // Settings finishes itself after starting the launcher.
        assertTrue(settings.isFinishing());
    }

    /** Opens the exchange from the dashboard's menu and picks "reveal letter"; returns its dialog. */
    private Dialog exchangeRevealLetter(int pointsInRecord) {
        // Points are added and saved before the dashboard is built, so the exchange sees them.
        PointSystem.getInstance().addPoints(pointsInRecord);
        PointSystem.getInstance().saveInBackground();
        DashboardActivity activity = dashboard();
        openMenu(activity);
        tapMenuItem(activity, R.id.menuExchange);
        assertFalse(menuShown(activity));

        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list_popup);
        for (int i = 0; i < options.getCount(); i++) {
            // Finds the option by its code rather than by its position in the list.
            if (((ActionAdapter.ActionItem) options.getItemAtPosition(i)).code == REVEAL_LETTER) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is now the exchange dialog opened by that pick.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void exchangingTwentyPointsForThreeRevealLettersKeepsThemAfterRestart() throws Exception {
        Dialog exchange = exchangeRevealLetter(20);
        for (int i = 0; i < 3; i++) {
            // Three increments ask for three letter hints.
            exchange.findViewById(R.id.btn_exchange_inc).performClick();
        }
        exchange.findViewById(R.id.buttonProcess).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // 20 - 8 = 12 points bought 3 letter hints, 4 points each, and letter hints go from 10 to
        // 13.
        assertEquals(8, PointSystem.getInstance().getPoints());
        assertEquals(13, PointSystem.getInstance().getHintLetter());
        // The rebuilt singleton reads the same values, so the exchange was saved.
        PointSystem restarted = PointSystemTest.restart(app);
        assertEquals(8, restarted.getPoints());
        assertEquals(13, restarted.getHintLetter());
    }

    @Test
    public void exchangeWithTooFewPointsChangesNothing() {
        Dialog exchange = exchangeRevealLetter(3);
        exchange.findViewById(R.id.btn_exchange_inc).performClick();
        // With 3 points, fewer than the 4 one letter hint costs above, an increment leaves the
        // total at 0.
        assertEquals("0", ((TextView) exchange.findViewById(R.id.textViewTotal)).getText().toString());
        exchange.findViewById(R.id.buttonProcess).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, PointSystem.getInstance().getPoints());
        // Processing a zero total leaves points and hints as they were.
        assertEquals(10, PointSystem.getInstance().getHintLetter());
    }

    @Test
    public void tournamentFeedbackOpensAnEmailChooserToSupport() {
        DashboardActivity activity = dashboard();
        // Sends the tournament feedback from the dashboard and reads the intent it starts.
        AccountManager.getInstance(activity).sendFeedbackTournament(activity);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; the rfc822 type marks it as mail, and
        // it carries one recipient.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(Arrays.asList("support@puzzle.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }
}
