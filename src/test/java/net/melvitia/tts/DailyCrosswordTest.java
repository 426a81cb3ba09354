/*
 * Checks the dashboard's daily crossword header against the local HTTP server reached through API,
 * polling with TestSupport.waitFor until background loads reach the views. open() builds a fresh
 * dashboard that text() reads from, and playToday taps play and builds the Player from the intent
 * it starts. tearDown sends {"daily": true} to TestSupport.control so a test that switches the
 * day's puzzle off does not carry over to later tests. The other tests cover a download that is
 * not a puzzle, the countdown, and refreshing after going back online.
 */
package net.melvitia.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import it.sephiroth.android.library.widget.HListView;

import net.melvitia.tts.api.API;
import net.melvitia.tts.engine.Box;
import net.melvitia.tts.engine.Puzzle;
import net.melvitia.tts.engine.TTSBoard;
import net.melvitia.tts.view.screen.PuzzleBoardFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The daily crossword header of the dashboard, against the service stand-in. */
public class DailyCrosswordTest extends TestSupport {
    /**
     * Set by open(); text() reads from it, so each test calls open() before reading any view.
     */
    private DashboardActivity dashboard;

    @Before
    public void setUp() {
        TestSupport.allowStorage();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.control("{\"daily\": true}");
    }

    private String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    private void open() {
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    @Test
    public void todaysPuzzleShowsWithItsFastestPlayersAndPlayOpensIt() throws Exception {
        open();
        // The title switches to "TTS Harian" once the day's puzzle has loaded; the header checks
        // below depend on that.
        TestSupport.waitFor(() -> text(R.id.textViewTodayTitle).equals("TTS Harian"));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.containerTodayLeaderboard).getVisibility());
        // The stat and the fastest-player list both show four entries, which matches what the
        // server returns for today's puzzle.
        assertEquals("4", text(R.id.textViewTodayStat));
        assertTrue(text(R.id.textViewTodayBy).startsWith("oleh "));
        // The day field shows today's day of the month as two digits, formatted here the same way
        // in the default time zone.
        assertEquals(new java.text.SimpleDateFormat("dd").format(new java.util.Date()), text(R.id.textViewTodayDay));
        HListView fastest = (HListView) dashboard.findViewById(R.id.horizontalListFastestPlayer);
        assertEquals(4, fastest.getAdapter().getCount());

        assertEquals(7, ((Puzzle) playToday().getIntent().getSerializableExtra("puzzle")).getWidth());
    }

    @Test
    public void aDownloadThatIsNoPuzzleIsNotKeptSoTheNextOneLoads() throws Exception {
        // Both downloads write to the same file: the first URL swaps "/v1/" in BASE_URL for an
        // image path, so it serves a cover image, and the second must still load a 7-wide puzzle,
        // showing the image was not kept in the target file.
        File target = new File(TestSupport.allowStorage().getFilesDir(), "daily-test.puz");
        // One-element arrays let the callbacks record results, since lambdas may only capture
        // effectively final locals.
        boolean[] answered = new boolean[1];
        API.downloadPuzzle(API.BASE_URL.replace("/v1/", "/img/cover.png"), target, puzzle -> answered[0] = true);
        TestSupport.waitFor(() -> answered[0]);
        Puzzle[] loaded = new Puzzle[1];
        API.downloadPuzzle(API.BASE_URL + "files/daily.puz", target, puzzle -> loaded[0] = puzzle);
        TestSupport.waitFor(() -> loaded[0] != null);
        assertEquals(7, loaded[0].getWidth());
    }

    /** Taps "play" in the header and starts the player it opens. */
    private ActivityController<Player> playToday() throws Exception {
        dashboard.findViewById(R.id.button1).performClick();
        // peek leaves the intent queued, so getNextStartedActivity on the next line can still take
        // it.
        TestSupport.waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(Player.class, shadowOf(dashboard).getNextStartedActivity()).setup();
    }

    @Test
    public void solvingTodaysPuzzleShowsTheTimeItTook() throws Exception {
        open();
        TestSupport.waitFor(() -> text(R.id.textViewTodayTitle).equals("TTS Harian"));
        ActivityController<Player> player = playToday();
        // Lets at least a second pass before the puzzle is completed, which the "0:0" check below
        // depends on.
        Thread.sleep(1100);
        TTSBoard.Position first = PuzzleBoardFragment.tTSboard.getHighlightLetter();
        Box[][] boxes = PuzzleBoardFragment.tTSboard.getBoxes();
        // Fills every box except the highlighted one directly, then types that last letter as a
        // key so completion goes through the board's own input handling.
        for (Box[] row : boxes) {
            for (Box box : row) {
                if (box != null && box != boxes[first.down][first.across]) {
                    box.setRespon(box.getSolusi());
                }
            }
        }
        char last = boxes[first.down][first.across].getSolusi();
        player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A + last - 'A'));
        // Runs the main looper so the complete_dialog fragment is added before it is looked up.
        TestSupport.idleFor(100);

        View dialog = player.get().getSupportFragmentManager().findFragmentByTag("complete_dialog").getView();
        assertNotEquals("0:0", ((TextView) dialog.findViewById(R.id.textTime)).getText().toString());
        // leaving the day's puzzle (no edition behind it) does not crash
        player.pause().stop().destroy();
    }

    @Test
    public void withNoPuzzleTodayTheCountdownRuns() throws Exception {
        // With the day's puzzle switched off the status shows an hh:mm:ss countdown; after 2000 ms
        // of idling it must have changed, and refresh stays hidden.
        TestSupport.control("{\"daily\": false}");
        open();
        TestSupport.waitFor(() -> text(R.id.crosswordStatus).matches(".*\\d\\d:\\d\\d:\\d\\d.*"));
        String first = text(R.id.crosswordStatus);
        TestSupport.idleFor(2000);
        assertNotEquals(first, text(R.id.crosswordStatus));
        assertEquals(View.GONE, dashboard.findViewById(R.id.buttonRefresh).getVisibility());
    }

    @Test
    public void withoutInternetRefreshLoadsOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.allowStorage().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // Saves the active network first so it can be restored; a null network makes the status
        // show msg_daily_need_internet and shows the refresh button.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        String offline = dashboard.getString(R.string.msg_daily_need_internet);
        TestSupport.waitFor(() -> text(R.id.crosswordStatus).equals(offline));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.buttonRefresh).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Once the network is back, refresh alone loads the day's puzzle without reopening the
        // dashboard.
        dashboard.findViewById(R.id.buttonRefresh).performClick();
        TestSupport.waitFor(() -> text(R.id.textViewTodayTitle).equals("TTS Harian"));
    }
}
