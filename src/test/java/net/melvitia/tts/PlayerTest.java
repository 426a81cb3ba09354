/*
 * Plays the first puzzle of a bundled edition from start to finish in the Player activity:
 * selection and clues, typing through the in-app keyboard and hardware keys, the reveal buttons,
 * the clue list, saving on leave, restoring on reopen and rotation, and completion. setUp reaches
 * the puzzle as a user would, by opening the edition's browse screen and tapping its first grid
 * item, and keeps the intent that screen starts. The test reads the board through the static
 * PuzzleBoardFragment.tTSboard, so it re-reads that field after a new Player is created.
 */
package net.melvitia.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.melvitia.tts.engine.Box;
import net.melvitia.tts.engine.Puzzle;
import net.melvitia.tts.engine.TTSBoard;
import net.melvitia.tts.helper.CollectionManager;
import net.melvitia.tts.view.components.ScrollingImageView;
import net.melvitia.tts.view.dialog.CompleteDialog;
import net.melvitia.tts.view.screen.PuzzleBoardFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A puzzle of the bundled edition played in Player. */
public class PlayerTest extends TestSupport {
    private Application app;
    /**
     * The intent the browse screen starts for the tapped puzzle; it carries the Puzzle as the
     * serializable extra puzzle and is reused to launch Player.
     */
    private Intent playIntent;

    @Before
    public void setUp() {
        app = TestSupport.allowStorage();
        CollectionManager collections = CollectionManager.getInstance(app);
        // Builds the guest's collection so the edition can be looked up by id on the next line.
        collections.initCollection("guest");
        Intent browse = new Intent(app, BrowseEditionActivity.class);
        browse.putExtra("edition", collections.getEditionObject("06101986").toString());
        BrowseEditionActivity activity = Robolectric.buildActivity(BrowseEditionActivity.class, browse).setup().get();
        ((GridView) activity.findViewById(R.id.puzzleGrid)).performItemClick(null, 0, 0);
        // Tapping grid item 0 makes the browse screen start Player for that puzzle, and
        // getNextStartedActivity captures the intent.
        playIntent = shadowOf(activity).getNextStartedActivity();
    }

    private static void key(Activity player, int keyCode) throws InterruptedException {
        // A real-time pause comes before every down/up pair, so successive keys are at least 160
        // ms apart.
        Thread.sleep(160);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static void tap(ScrollingImageView board, TTSBoard.Position box) {
        // findPointTopLeft gives a box's top-left corner in board coordinates; moving 4 pixels in
        // lands inside the box, and subtracting the scroll turns the point into the view
        // coordinates the touch events need.
        ScrollingImageView.Point p = PuzzleBoardFragment.TTSBoardRender.findPointTopLeft(box);
        float x = p.x + 4 - board.getScrollX(), y = p.y + 4 - board.getScrollY();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a single tap.
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void collectLists(View view, ArrayList<ListView> lists) {
        // Depth-first in child order, so lists come out in layout order; the test relies on index
        // 1 being the down clue list.
        if (view instanceof ListView) {
            lists.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    @Test
    public void playingFillsTheBoardFollowsCluesSavesAndCompletes() throws Exception {
        ActivityController<Player> controller = Robolectric.buildActivity(Player.class, playIntent).setup();
        Player player = controller.get();
        // The board lives in a static field of the fragment and belongs to the Player created
        // last.
        TTSBoard board = PuzzleBoardFragment.tTSboard;
        Puzzle puzzle = (Puzzle) playIntent.getSerializableExtra("puzzle");
        TextView clue = (TextView) player.findViewById(R.id.textViewClue);
        // the first box is selected with its word: across if one starts there, else down
        assertEquals(board.getCurrentWord().across ? puzzle.getAcrossClues()[0] : puzzle.getDownClues()[0], clue.getText().toString());
        Thread.sleep(500);

        // a tap on the second across word's start selects it and shows its clue
        TTSBoard.Position second = null;
        Box[][] boxes = puzzle.getBoxes();
        // Scans rows, then columns, for the across box whose clue number equals the second across
        // clue's number; the outer condition stops the scan at the first match.
        for (int y = 0; y < boxes.length && second == null; y++) {
            for (int x = 0; x < boxes[y].length; x++) {
                if (boxes[y][x] != null && boxes[y][x].isMendatar()
                        && boxes[y][x].getNomorClue() == puzzle.getAcrossCluesLookup()[1]) {
                    second = new TTSBoard.Position(x, y);
                    break;
                }
            }
        }
        tap((ScrollingImageView) player.findViewById(R.id.board), second);
        // A Position holds (across = column, down = row), while boxes is indexed the other way
        // round, as boxes[down][across].
        assertEquals(second, board.getHighlightLetter());
        assertEquals(puzzle.getAcrossClues()[1], clue.getText().toString());

        // in-app keyboard, then a hardware key, then delete and an arrow
        KeyboardView keyboard = (KeyboardView) player.findViewById(R.id.ttsKeyboard);
        // The keyboard's action-listener getter is not public, so reflection fetches it to send a
        // key as the in-app keyboard would.
        java.lang.reflect.Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        ((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(KeyEvent.KEYCODE_K, null);
        // K fills the tapped box and moves the cursor one column right, where the hardware A then
        // lands.
        assertEquals('K', boxes[second.down][second.across].getRespon());
        key(player, KeyEvent.KEYCODE_A);
        assertEquals('A', boxes[second.down][second.across + 1].getRespon());
        key(player, KeyEvent.KEYCODE_DEL);
        key(player, KeyEvent.KEYCODE_DEL);
        // After two deletions the A box is blank again, and the arrow check below expects the
        // highlight back on the word's first box.
        assertEquals(' ', boxes[second.down][second.across + 1].getRespon());
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        // Left moves one column only if a box exists there; off the grid or onto a null cell the
        // highlight stays where it was.
        assertEquals(second.across - 1 < 0 || boxes[second.down][second.across - 1] == null
                ? second : new TTSBoard.Position(second.across - 1, second.down), board.getHighlightLetter());

        // reveal the current word, show errors, reveal a letter
        player.findViewById(R.id.buttonRevealWord).performClick();
        TTSBoard.Word word = board.getCurrentWord();
        // Walks the current word from its start, by column when across and by row when down,
        // checking that each box now holds its solution.
        for (int i = 0; i < word.length; i++) {
            Box box = word.across ? boxes[word.start.down][word.start.across + i] : boxes[word.start.down + i][word.start.across];
            assertEquals(box.getSolusi(), box.getRespon());
        }
        player.findViewById(R.id.buttonRevealError).performClick();
        // Both buttons are pressed without any assertion on their effect.
        player.findViewById(R.id.buttonRevealLetter).performClick();

        // the clue list jumps to the second down clue
        player.findViewById(R.id.buttonClueList).performClick();
        // Gives the menu 100 ms of looper time to open before its lists are collected.
        TestSupport.idleFor(100);
        ArrayList<ListView> lists = new ArrayList<ListView>();
        collectLists(player.findViewById(R.id.menu_crossword_player_content), lists);
        ListView down = lists.get(1);
        // Item 1 of the down list is the second down clue; clicking it selects that word and shows
        // its clue.
        down.performItemClick(null, 1, 1);
        assertEquals(puzzle.getDownClues()[1], clue.getText().toString());

        // leaving saves; reopening restores the responses and the time
        Thread.sleep(20);
        // Pausing and stopping the Player saves the puzzle to the edition manager, where it is
        // read back by id.
        controller.pause().stop();
        Puzzle saved = BrowseEditionActivity.editionManager.getPuzzle(puzzle.id);
        assertEquals(boxes[second.down][second.across].getSolusi(), saved.getBoxes()[second.down][second.across].getRespon());
        assertTrue(saved.getPlayedTime() > 0);
        // Copying playIntent keeps its other extras and replaces only the puzzle with the saved
        // one.
        Intent again = new Intent(playIntent).putExtra("puzzle", saved);
        ActivityController<Player> reopening = Robolectric.buildActivity(Player.class, again).setup();
        // turned: the restored board takes keys and reports completion to the new activity
        Player reopened = reopening.recreate().get();
        // and its clue list, on top in the side menu, still shows both lists
        reopened.findViewById(R.id.buttonClueList).performClick();
        TestSupport.idleFor(100);
        lists.clear();
        collectLists(reopened.getSupportFragmentManager().findFragmentById(R.id.menu_crossword_player_content).getView(), lists);
        // After rotation the down list must still hold every down clue.
        assertEquals(puzzle.getDownClues().length, lists.get(1).getCount());
        // Read again because recreate built a new board for the new Player.
        TTSBoard reboard = PuzzleBoardFragment.tTSboard;
        assertEquals(saved.getBoxes()[second.down][second.across].getSolusi(),
                reboard.getBoxes()[second.down][second.across].getRespon());
        Thread.sleep(500);

        // the last right letter completes the puzzle: the dialog shows and RESULT_OK goes back
        Box[][] all = reboard.getBoxes();
        TTSBoard.Position last = null;
        // Fills every box with its solution and keeps the last non-null box in row-major order,
        // the rightmost box of the lowest used row; blanking just that one leaves a single letter
        // to type.
        for (int y = 0; y < all.length; y++) {
            for (int x = 0; x < all[y].length; x++) {
                if (all[y][x] != null) {
                    all[y][x].setRespon(all[y][x].getSolusi());
                    last = new TTSBoard.Position(x, y);
                }
            }
        }
        all[last.down][last.across].setRespon(' ');
        tap((ScrollingImageView) reopened.findViewById(R.id.board), last);
        // Letter keycodes run consecutively from KEYCODE_A, so a solution of C gives KEYCODE_A +
        // 2, which types C.
        key(reopened, KeyEvent.KEYCODE_A + all[last.down][last.across].getSolusi() - 'A');
        TestSupport.idleFor(100);
        assertNotNull(reopened.getSupportFragmentManager().findFragmentByTag("complete_dialog"));
        assertEquals(Activity.RESULT_OK, shadowOf(reopened).getResultCode());
        // With -1 as the default, a missing puzzle_id fails the check instead of matching.
        assertEquals(puzzle.id, shadowOf(reopened).getResultIntent().getIntExtra("puzzle_id", -1));

        // turned with the dialog showing: it comes back with the time, and closing ends the player
        CompleteDialog done = (CompleteDialog) reopened.getSupportFragmentManager().findFragmentByTag("complete_dialog");
        // The time text is kept so the same dialog, restored after the second rotation, can be
        // compared with it.
        String time = ((TextView) done.getView().findViewById(R.id.textTime)).getText().toString();
        reopened = reopening.recreate().get();
        done = (CompleteDialog) reopened.getSupportFragmentManager().findFragmentByTag("complete_dialog");
        assertEquals(time, ((TextView) done.getView().findViewById(R.id.textTime)).getText().toString());
        done.getView().findViewById(R.id.btn_close).performClick();
        // Closing the restored dialog finishes the Player.
        assertTrue(reopened.isFinishing());
    }
}
