/*
 * Drives the guest's collections through Robolectric: the dashboard grid, the edition browse grid
 * backed by the static BrowseEditionActivity.editionManager, and the edition records
 * CollectionManager stores. browseFirstEdition seeds the guest collection and then opens the
 * browse screen with that edition's record as its extra. finish mimics a Player round trip: it
 * saves a solved puzzle and feeds a RESULT_OK carrying the puzzle id back to the browse screen.
 * Assertions then read grid items, row views and the stored record to check unlocking, progress,
 * best times and saved responses.
 */
package net.melvitia.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import net.melvitia.tts.engine.Box;
import net.melvitia.tts.engine.Puzzle;
import net.melvitia.tts.engine.TTSBoard;
import net.melvitia.tts.helper.CollectionManager;
import net.melvitia.tts.helper.EditionManager;
import net.melvitia.tts.view.screen.PuzzleBoardFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The guest's collections on the dashboard, browsing the bundled edition. */
public class CollectionsTest extends TestSupport {
    /**
     * Edition id that initCollection seeds; the tests use it as the key for getEditionObject and
     * getEdition and look for it inside the "edition" extra.
     */
    private static final String FIRST_EDITION = "06101986";
    private Application app;

    @Before
    public void setUp() {
        // The Application returned here is what the collection and edition managers below are
        // built from.
        app = TestSupport.allowStorage();
    }

    /**
     * Scans the adapter from the top and skips items that are not JSONObject; it throws rather
     * than returning -1, so a missing title fails the test with the title in the message.
     */
    private static int positionOf(AdapterView<?> list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof JSONObject && title.equals(((JSONObject) item).optString("title"))) {
                return i;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    /**
     * initCollection must run before getEditionObject, because the edition record exists only once
     * the owner's collection is seeded; setup() takes the activity through resume so the grid is
     * filled when it is returned.
     */
    private BrowseEditionActivity browseFirstEdition() throws Exception {
        CollectionManager collections = CollectionManager.getInstance(app);
        collections.initCollection("guest");
        Intent intent = new Intent(app, BrowseEditionActivity.class);
        intent.putExtra("edition", collections.getEditionObject(FIRST_EDITION).toString());
        return Robolectric.buildActivity(BrowseEditionActivity.class, intent).setup().get();
    }

    /** Opens a puzzle, fills it in right as Player saves it, and returns it to the browse screen. */
    private static void finish(BrowseEditionActivity activity, int puzzleId, long time) {
        // The loop does not stop at the match, so each row with that id gets a click, and only the
        // first started intent is read below.
        GridView grid = (GridView) activity.findViewById(R.id.puzzleGrid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((JSONObject) grid.getItemAtPosition(i)).optInt("id") == puzzleId) {
                grid.performItemClick(null, i, i);
            }
        }
        // A locked puzzle starts no activity, so play would be null and the next line would throw;
        // callers pass ids of open puzzles.
        Intent play = shadowOf(activity).getNextStartedActivity();
        Puzzle puzzle = (Puzzle) play.getSerializableExtra("puzzle");
        // Null entries in the box grid are skipped; every other box gets its solution as its
        // response, so the saved puzzle reads as fully solved.
        for (Box[] row : puzzle.getBoxes()) {
            for (Box box : row) {
                if (box != null) {
                    box.setRespon(box.getSolusi());
                }
            }
        }
        // The time set here is what the later endTime check reads back, e.g. 95000 in, 95000 out.
        puzzle.setPlayedTime(time);
        // Saving through the static editionManager is what persists the responses and time;
        // receiveResult then calls the activity's onActivityResult with puzzle_id so it can
        // refresh that row.
        BrowseEditionActivity.editionManager.savePuzzle(puzzle);
        Intent result = new Intent();
        result.putExtra("puzzle_id", puzzleId);
        shadowOf(activity).receiveResult(play, Activity.RESULT_OK, result);
    }

    @Test
    public void dashboardListsTheSeededEditionAndATapOpensIt() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        GridView grid = (GridView) dashboard.findViewById(R.id.collectionGrid);

        int position = positionOf(grid, "Asah Otak #1");
        // The click passes the adapter's own item id so the listener sees the same arguments as a
        // real tap.
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));

        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BrowseEditionActivity.class.getName(), next.getComponent().getClassName());
        // The extra is the edition record serialized as a string, so finding the id in it is
        // enough to tell which edition was opened.
        assertTrue(next.getStringExtra("edition").contains(FIRST_EDITION));
        // the "new" badge is cleared
        assertEquals(0, CollectionManager.getInstance(dashboard).getAllCollection().get(0).optInt("status"));
    }

    @Test
    public void browsingListsPuzzlesInNameOrderWithTenOpenAndOpensOnlyUnlockedOnes() throws Exception {
        BrowseEditionActivity activity = browseFirstEdition();
        GridView grid = (GridView) activity.findViewById(R.id.puzzleGrid);
        // The bundled edition holds 250 puzzles; item 0 being "Asah Otak 001" shows the list is in
        // name order.
        assertEquals(250, grid.getCount());
        assertEquals("Asah Otak 001", ((JSONObject) grid.getItemAtPosition(0)).optString("title"));
        int open = 0;
        for (int i = 0; i < grid.getCount(); i++) {
            // optBoolean yields false when is_locked is absent, so an item without the key counts
            // as open.
            open += ((JSONObject) grid.getItemAtPosition(i)).optBoolean("is_locked") ? 0 : 1;
        }
        assertEquals(10, open);

        // Position 12 is expected to be locked: the click starts nothing and only the
        // msg_puzzle_locked toast appears.
        grid.performItemClick(null, 12, 12);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.msg_puzzle_locked), ShadowToast.getTextOfLatestToast());

        // Position 0 is open, so the click starts Player with the puzzle of the same id.
        grid.performItemClick(null, 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Player.class.getName(), play.getComponent().getClassName());
        Puzzle puzzle = (Puzzle) play.getSerializableExtra("puzzle");
        assertEquals(((JSONObject) grid.getItemAtPosition(0)).optInt("id"), puzzle.id);
    }

    @Test
    public void aFinishedPuzzleKeepsItsTimeAndUpdatesTheCollectionsProgress() throws Exception {
        BrowseEditionActivity activity = browseFirstEdition();
        GridView grid = (GridView) activity.findViewById(R.id.puzzleGrid);
        int id = ((JSONObject) grid.getItemAtPosition(0)).optInt("id");

        finish(activity, id, 95000);

        assertEquals(95000, BrowseEditionActivity.editionManager.getPuzzle(id).endTime);
        JSONObject first = (JSONObject) grid.getItemAtPosition(0);
        // The grid item itself is updated by the result, so the cached JSONObject already shows
        // 100 % after finish.
        assertEquals(100, first.optInt("percent_complete"));
        // A null convertView makes the adapter inflate a fresh row; that row is reused for
        // position 1 just below to check the flag is reset.
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewFlagComplete).getVisibility());
        // the same row used again for an unfinished puzzle drops the flag
        assertEquals(View.GONE, grid.getAdapter().getView(1, row, grid).findViewById(R.id.imageViewFlagComplete).getVisibility());
        JSONObject stored = CollectionManager.getInstance(app).getEditionObject(FIRST_EDITION);
        // The stored record counts one finished puzzle out of all 250.
        assertEquals(1, stored.optInt("total_complete"));
        assertEquals(250, stored.optInt("total_puzzles"));
    }

    @Test
    public void anUnfinishedPuzzleShowsItsProgressWhenThePlayerReturns() throws Exception {
        BrowseEditionActivity activity = browseFirstEdition();
        GridView grid = (GridView) activity.findViewById(R.id.puzzleGrid);
        grid.performItemClick(null, 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        // The player is built from the very intent the browse screen started, so it opens the same
        // puzzle.
        ActivityController<Player> player = Robolectric.buildActivity(Player.class, play).setup();
        // Waits 550 ms before reading the static board that the player's screen sets up.
        Thread.sleep(550);
        TTSBoard board = PuzzleBoardFragment.tTSboard;
        // Types one key per box of the current word: each pass reads the highlighted box's
        // solution and sends KEYCODE_A plus its offset from 'A' (e.g. 'C' gives KEYCODE_C), which
        // relies on solutions being upper-case A to Z and on the highlight moving on after each
        // key.
        for (int i = 0; i < board.getCurrentWord().length; i++) {
            TTSBoard.Position at = board.getHighlightLetter();
            char letter = board.getBoxes()[at.down][at.across].getSolusi();
            player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A + letter - 'A'));
        }

        // back to the list in the order Android keeps: the player pauses, the list gets its result
        // and shows again, then the player stops
        player.get().onBackPressed();
        player.pause();
        // The player's own result code and intent go to the browse screen, so percent_complete
        // rises above 0 from the one word typed.
        shadowOf(activity).receiveResult(play, shadowOf(player.get()).getResultCode(), shadowOf(player.get()).getResultIntent());
        assertTrue(((JSONObject) grid.getItemAtPosition(0)).optInt("percent_complete") > 0);
        player.stop().destroy();
    }

    @Test
    public void finishingEnoughPuzzlesUnlocksFiveMore() throws Exception {
        BrowseEditionActivity activity = browseFirstEdition();
        EditionManager edition = BrowseEditionActivity.editionManager;
        // Puzzles are finished in getCrosswordPuzzles order; three are not enough to unlock more,
        // and the fourth adds needForUnlock to the ten open ones.
        int[] ids = edition.getCrosswordPuzzles();
        for (int i = 0; i < 3; i++) {
            finish(activity, ids[i], 60000);
        }
        assertEquals(10, edition.countUnlockedTTS());
        finish(activity, ids[3], 60000);
        assertEquals(10 + EditionManager.needForUnlock, edition.countUnlockedTTS());
    }

    @Test
    public void theFirstEditionIsSeededOncePerOwner() {
        CollectionManager collections = CollectionManager.getInstance(app);
        collections.initCollection("guest");
        // A second call for the same owner adds no row; the call for "someone" also leaves the
        // list at one edition of 250 puzzles.
        collections.initCollection("guest");
        assertEquals(1, collections.getAllCollection().size());
        assertNotNull(collections.getEdition(FIRST_EDITION));
        collections.initCollection("someone");
        assertEquals(1, collections.getAllCollection().size());
        assertEquals(250, collections.getEdition(FIRST_EDITION).countTotalPuzzles());
    }

    @Test
    public void theBestTimeIsTheSmallerOne() throws Exception {
        browseFirstEdition();
        EditionManager edition = BrowseEditionActivity.editionManager;
        Puzzle puzzle = edition.getPuzzle(edition.getCrosswordPuzzles()[0]);
        // updateTime keeps the smaller time: 120000 is stored, 150000 leaves it at 120000, then
        // 90000 replaces it.
        edition.updateTime(puzzle, 120000);
        // The puzzle is read again so the next call works from the stored endTime.
        puzzle = edition.getPuzzle(puzzle.id);
        edition.updateTime(puzzle, 150000);
        assertEquals(120000, edition.getPuzzle(puzzle.id).endTime);
        edition.updateTime(puzzle, 90000);
        assertEquals(90000, edition.getPuzzle(puzzle.id).endTime);
    }

    @Test
    public void aSavedResponseAndTimeAreReadBack() throws Exception {
        browseFirstEdition();
        EditionManager edition = BrowseEditionActivity.editionManager;
        Puzzle puzzle = edition.getPuzzle(edition.getCrosswordPuzzles()[1]);
        // five letters: the edition keeps the time only once the filled share rounds above 0 %
        int typed = 0;
        for (Box[] row : puzzle.getBoxes()) {
            for (Box box : row) {
                if (box != null && typed < 5) {
                    box.setRespon('K');
                    typed++;
                }
            }
        }
        puzzle.setPlayedTime(42000);
        edition.savePuzzle(puzzle);

        // Reading the puzzle back from the edition shows what was persisted; ' ' is the response
        // of an empty box.
        Puzzle again = edition.getPuzzle(puzzle.id);
        int filled = 0;
        for (Box[] row : again.getBoxes()) {
            for (Box box : row) {
                filled += box != null && box.getRespon() != ' ' ? 1 : 0;
            }
        }
        assertEquals(5, filled);
        assertEquals(42000, again.getPlayedTime());
        // Five letters in a larger grid leave the puzzle below 100 %.
        assertFalse(again.getPercentComplete() == 100);
    }
}
