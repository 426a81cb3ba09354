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

import it.sephiroth.android.library.widget.HListView;

import net.melvitia.tts.engine.Puzzle;
import net.melvitia.tts.engine.TTSBoard;
import net.melvitia.tts.view.screen.PuzzleBoardFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J5: the daily crossword header of the dashboard, against the service stand-in. */
public class DailyCrosswordTest extends TestSupport {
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
        TestSupport.waitFor(() -> text(R.id.textViewTodayTitle).equals("TTS Harian"));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.containerTodayLeaderboard).getVisibility());
        assertEquals("4", text(R.id.textViewTodayStat));
        assertTrue(text(R.id.textViewTodayBy).startsWith("oleh "));
        assertEquals(new java.text.SimpleDateFormat("dd").format(new java.util.Date()), text(R.id.textViewTodayDay));
        HListView fastest = (HListView) dashboard.findViewById(R.id.horizontalListFastestPlayer);
        assertEquals(4, fastest.getAdapter().getCount());

        dashboard.findViewById(R.id.button1).performClick();
        TestSupport.waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent play = shadowOf(dashboard).getNextStartedActivity();
        Puzzle puzzle = (Puzzle) play.getSerializableExtra("puzzle");
        assertEquals(7, puzzle.getWidth());

        // the day's puzzle can be filled in, and leaving it (no edition behind it) does not crash
        ActivityController<Player> player = Robolectric.buildActivity(Player.class, play).setup();
        Thread.sleep(550);
        TTSBoard.Position first = PuzzleBoardFragment.tTSboard.getHighlightLetter();
        player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_R));
        assertEquals('R', PuzzleBoardFragment.tTSboard.getBoxes()[first.down][first.across].getRespon());
        player.pause().stop().destroy();
    }

    @Test
    public void withNoPuzzleTodayTheCountdownRuns() throws Exception {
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
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        String offline = dashboard.getString(R.string.msg_daily_need_internet);
        TestSupport.waitFor(() -> text(R.id.crosswordStatus).equals(offline));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.buttonRefresh).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        dashboard.findViewById(R.id.buttonRefresh).performClick();
        TestSupport.waitFor(() -> text(R.id.textViewTodayTitle).equals("TTS Harian"));
    }
}
