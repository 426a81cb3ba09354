/*
 * Crossword play screen that hosts the board fragment, a right-hand sliding clue list and a
 * played-time counter in a custom action bar. The puzzle arrives in the intent extras. While it is
 * below 100 percent complete, onStart starts a timer seeded with its saved played time, onPause
 * writes the elapsed time back (and saves the puzzle in regular mode), and onStop drops the timer.
 * A board progress report of 100 while the timer runs ends the game: the puzzle is saved, the
 * timer stopped, the result set and a completion dialog shown. Hardware keys are debounced and
 * passed to the board as letters, deletes and moves.
 */
package net.melvitia.tts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;

import net.melvitia.tts.engine.Puzzle;
import net.melvitia.tts.engine.TTSBoard;
import net.melvitia.tts.helper.ImaginaryTimer;
import net.melvitia.tts.model.PLAY;
import net.melvitia.tts.view.dialog.CompleteDialog;
import net.melvitia.tts.view.screen.CluesFragment;
import net.melvitia.tts.view.screen.PuzzleBoardFragment;

public class Player extends AppCompatActivity implements PuzzleBoardFragment.PlayBoardListener,
        CluesFragment.ListClueListener {
    /**
     * True between startTimer and stopTimer. It keeps the tick loop going and decides whether a
     * 100 percent report counts as completion.
     */
    private boolean runTimer = false;
    private Handler timerHandler = new Handler();
    /**
     * Seed for the next timer, read from the puzzle in onCreate and again in stopTimer.
     */
    private long playedTime = 0;
    private boolean useNativeKey = false;
    /**
     * Letters that a hardware key may enter into the board.
     */
    static final String ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private Puzzle puzzle;
    private SlidingMenu menu;
    private PuzzleBoardFragment boardFragment;
    private TextView timerText;
    private ActionBar actionBar;
    private ImaginaryTimer timer;
    /**
     * Play mode from the intent, defaulting to 0; only PLAY.MODE_REGULAR saves the puzzle through
     * the edition manager.
     */
    private int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        actionBar = getSupportActionBar();


        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);

        View v = inflator.inflate(R.layout.custome_action_bar, null);

        // Title view of the custom action bar, where the played time is shown.
        timerText = (TextView) v.findViewById(R.id.title_text);
        actionBar.setCustomView(v);
        actionBar.setDisplayShowCustomEnabled(true);

        // show custome view

        Bundle extras = getIntent().getExtras();
        mode = extras.getInt("mode", 0);
        Log.i("Player", "create puzzle");
        puzzle = (Puzzle) getIntent().getExtras().get("puzzle");
        playedTime = puzzle.getPlayedTime();

        // On recreation the fragment manager restores the board itself; it is looked up and
        // given this activity as its listener again.
        if (savedInstanceState == null && puzzle != null) {
            boardFragment = PuzzleBoardFragment.newInstance(puzzle);
            boardFragment.setPlayBoardListener(this);

            getSupportFragmentManager().beginTransaction().add(R.id.container, boardFragment).commit();

        } else {
            boardFragment = (PuzzleBoardFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            boardFragment.setPlayBoardListener(this);
        }
        initSidebarMenu();
    }


    private void startTimer() {

        // Reused if one exists. stopTimer clears it, so each onStart after an onStop seeds a new
        // timer from playedTime.
        if(timer == null){
            timer = new ImaginaryTimer(playedTime);
        }
        timer.start();
        runTimer = true;
        // Starts the once-a-second tick loop in updateTimeTask.
        timerHandler.post(updateTimeTask);
    }

    private void stopTimer() {
        // Round trip: onPause stores timer.getElapsed() in the puzzle, this line copies it back
        // into playedTime, and the next onStart seeds a fresh timer with it.
        playedTime = puzzle.getPlayedTime();
        runTimer = false;
        timer = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_player, menu);

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens the 500 ms window in which onKeyUp ignores key releases.
        resumedOn = System.currentTimeMillis();

        // A finished puzzle gets no timer; its final played time is shown once and stays fixed.
        if (puzzle.getPercentComplete() != 100) {

            startTimer();

        } else {
            String time = ImaginaryTimer.convertTime2String(puzzle.getPlayedTime());
            timerText.setText(time);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on pause, before the screen below (which shows the progress) resumes; saving must
        // come before stopTimer in onStop, because savePuzzle needs the timer that stopTimer clears.
        savePuzzle();
    }

    @Override
    protected void onStop() {

        super.onStop();
        Log.i("Player", "call stop");
        stopTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressUpdate(int filled, int complete) {
        Log.i("Player", "filled " + filled);
        Log.i("Player", "complete " + complete);
        // Requires runTimer. A puzzle opened already complete never starts the timer, and after
        // completion stopTimer clears the flag, so later reports at 100 do not open the dialog
        // again.
        if (complete == 100 && runTimer) {
            doPuzzleComplete();
        }

    }

    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (timer != null) {
                timerText.setText(timer.time());
                Log.i("Player", "update timer " + timer.time());
            }
            // After stopTimer, a tick already queued runs once more, finds no timer and does not
            // reschedule itself.
            if (runTimer) {
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    private void initSidebarMenu() {
        menu = new SlidingMenu(this);

        menu.setMode(SlidingMenu.RIGHT);

        // The menu opens only by dragging from the screen edge margin, which leaves drags
        // elsewhere to the board.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);

        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

        menu.setFadeDegree(0.1f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu_crossword_player);

        // The clue list reports to this activity, so a tapped clue reaches onAcrossClueClick or
        // onDownClueClick.
        CluesFragment clueFragment = CluesFragment.newInstance(puzzle);
        clueFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.menu_crossword_player_content, clueFragment).commit();

    }





    /**
     * Click handlers named in the layout; each passes its action straight to the board fragment.
     */
    public void revealLetter(View v) {
        boardFragment.revealLetter();
    }

    public void revealWord(View v) {
        boardFragment.revealWord();
    }

    public void revealError(View v) {
        boardFragment.showError();
    }


    @Override
    public void onAcrossClueClick(int position, String clue) {
        // Shows the clue and moves the board cursor to the across entry at that position. It then
        // slides the menu shut so the board is visible.
        boardFragment.setTextViewClue(clue);
        boardFragment.jumpTo(position, true);
        menu.showContent(true);
    }

    @Override
    public void onDownClueClick(int position, String clue) {
        // Same as the across case, with jumpTo's flag false for the down direction.
        boardFragment.setTextViewClue(clue);
        boardFragment.jumpTo(position, false);
        menu.showContent(true);
    }

    /**
     * Time of the last key release, whether handled or ignored, used by the repeat guards in
     * onKeyUp.
     */
    private long lastKey;


    private long resumedOn;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Key releases within 500 ms of onStart are consumed without effect.
        if ((System.currentTimeMillis() - resumedOn) < 500) {
            return true;
        }


        boolean consume = false;
        switch (keyCode) {

            case KeyEvent.KEYCODE_SPACE:
                // Example: with no key in the prior 150 ms, releases at 0, 100 and 200 ms produce
                // one space. lastKey is updated on every release, dropped or not, so each release
                // is measured against the one just before it (100 ms is less than 150).
                if ((System.currentTimeMillis() - lastKey) > 150) {
                    TTSBoard.Word word = boardFragment.playLetter(' ');
                    boardFragment.render(word);
                }
                lastKey = System.currentTimeMillis();
                consume = true;
                break;

            case KeyEvent.KEYCODE_DEL:
                if ((System.currentTimeMillis() - lastKey) > 150) {
                    TTSBoard.Word word = boardFragment.deleteLetter();
                    boardFragment.render(word);
                }
                lastKey = System.currentTimeMillis();
                consume = true;
                break;
            // Shows or hides the board's on-screen keyboard.
            case KeyEvent.KEYCODE_MENU:
                boardFragment.toggleKeyboard();
                consume = true;
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                // Moves use a shorter 50 ms guard than spaces and deletes.
                if ((System.currentTimeMillis() - lastKey) > 50) {
                    TTSBoard.Word word = boardFragment.moveUp();
                    boardFragment.render(word);
                }
                lastKey = System.currentTimeMillis();
                consume = true;
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if ((System.currentTimeMillis() - lastKey) > 50) {
                    TTSBoard.Word word = boardFragment.moveDown();
                    boardFragment.render(word);
                }
                lastKey = System.currentTimeMillis();
                consume = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if ((System.currentTimeMillis() - lastKey) > 50) {
                    TTSBoard.Word word = boardFragment.moveLeft();
                    boardFragment.render(word);
                }
                lastKey = System.currentTimeMillis();
                consume = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if ((System.currentTimeMillis() - lastKey) > 50) {
                    TTSBoard.Word word = boardFragment.moveRight();
                    boardFragment.render(word);
                }
                lastKey = System.currentTimeMillis();
                consume = true;
                break;

            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_BACK:
                // Back and search get the default handling.
                consume = super.onKeyUp(keyCode, event);
                break;

            default:

                // getUnicodeChar gives 0 for keys with no printable character, which is not in
                // ALPHA, so those keys get the default handling. A letter returns true at once
                // without going through consume.
                if (!useNativeKey) {
                    // key codes are not characters; use the character the key produces
                    char c = Character.toUpperCase((char) event.getUnicodeChar());
                    if (ALPHA.indexOf(c) != -1) {
                        TTSBoard.Word word = boardFragment.playLetter(c);
                        boardFragment.render(word);
                        return true;
                    }
                }
                consume = super.onKeyUp(keyCode, event);
                break;
        }

        return consume;
    }

    public void savePuzzle() {
        if (timer != null) {
            Log.i("Player", "save puzzle played time: " + timer.getElapsed());
            // Every puzzle keeps its played time, which the completion dialog shows.
            puzzle.setPlayedTime(timer.getElapsed());
            // Saves only while a timer exists, so nothing is saved for a finished puzzle whose
            // timer never started. Only an edition's puzzle has a database to go back to; the
            // daily and sample puzzles don't.
            if (mode == PLAY.MODE_REGULAR) {
                BrowseEditionActivity.editionManager.savePuzzle(puzzle);
            }
        }
    }

    private void restartPuzzle() {
        puzzle.reset();

        stopTimer();

        stopTimer();
    }

    private void doPuzzleComplete() {
        Log.i("Player", "Puzzle completed");
        savePuzzle();
        stopTimer();
        Bundle bundles = new Bundle();
        bundles.putInt("puzzle_id", puzzle.id);
        Intent mIntent = new Intent();
        mIntent.putExtras(bundles);
        // The calling screen receives RESULT_OK with puzzle_id, the id of the finished puzzle.
        setResult(RESULT_OK, mIntent);
        CompleteDialog dialog = new CompleteDialog(puzzle, 0, new CompleteDialog.CompleteDialogListener() {
            @Override
            public void onRateClick(float rating) {
            }
        });
        dialog.show(getSupportFragmentManager(), "complete_dialog");

    }

    public void backPlayerAction() {
        finish();
    }

    /**
     * Opens or closes the clue list with animation.
     */
    public void showClueList(View v) {
        menu.toggle(true);
    }

    private void initMenu() {
    }

    private void initRegularMenu() {


    }

    private void initTournamentMenu() {


    }


}
