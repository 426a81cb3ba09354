/*
 * Hosts the crossword board. onCreate builds a board model and a renderer from the puzzle argument
 * and publishes both through static fields. onCreateView wires up a scrolling image view, a soft
 * keyboard and the clue text line. Taps and long presses find the box under the finger through the
 * renderer and move the highlight there. Pinches are debounced with a timer before the board is
 * refitted and redrawn. Each render sets the clue text, redraws the bitmap, can scroll the
 * highlighted word into view, and reports progress to the listener, so setPlayBoardListener must
 * be called before the view is created.
 */
package net.melvitia.tts.view.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.melvitia.tts.R;
import net.melvitia.tts.engine.MovementStrategy;
import net.melvitia.tts.engine.Puzzle;
import net.melvitia.tts.engine.TTSBoard;
import net.melvitia.tts.view.components.ScrollingImageView;
import net.melvitia.tts.view.components.TTSBoardRenderer;

public class PuzzleBoardFragment extends Fragment {
    private static final String ARG_PARAM1 = "puzzle";
    /**
     * Static, so other code can reach the current renderer and board. Each new instance's onCreate
     * replaces them.
     */
    public static TTSBoardRenderer TTSBoardRender;
    public static TTSBoard tTSboard;

    private Puzzle puzzle;

    private MovementStrategy movement = null;
    private KeyboardView keyboardView;
    private SharedPreferences pref;
    private InputMethodManager imm;
    private PlayBoardListener mListener;
    private float scale;
    private boolean fitToScreen = true;
    DisplayMetrics metrics;
    private long lastTap = 0L;

    private boolean useNativeKey = false;

    /**
     * Bound to the looper of the thread that constructs the fragment. Timer callbacks post through
     * it so that drawing never runs on the Timer thread.
     */
    private Handler handler = new Handler();
    /**
     * Runs the delayed render after a pinch; cancelled with the view.
     */
    private Timer renderTimer;

    private TextView textViewClue;
    private ScrollingImageView boardView;

    public PuzzleBoardFragment() {
        // Required empty public constructor
    }

    public static PuzzleBoardFragment newInstance(Puzzle puzzle) {
        PuzzleBoardFragment fragment = new PuzzleBoardFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, puzzle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup depends on the arguments that newInstance always supplies. Without them the
        // static board and renderer keep whatever earlier instance set them.
        if (getArguments() != null) {
            puzzle = (Puzzle) getArguments().getSerializable(ARG_PARAM1);
            pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            movement = getMovementStrategy();
            tTSboard = new TTSBoard(puzzle, movement);

            metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            TTSBoardRender = new TTSBoardRenderer(tTSboard, metrics, false);

            // A starting scale of 1.0 only lasts until initView calls fitTo with the screen width.
            scale = 1.0f;
            TTSBoardRender.setScale(scale);

            tTSboard.setSkipCompletedLetters(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_puzzle_board, container, false);

        initView(fragment);

        return fragment;
    }

    public void setPlayBoardListener(PlayBoardListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onDestroyView() {
        // A render still waiting for a pinch to settle is dropped with the view.
        renderTimer.cancel();
        // Passing null removes every pending post, including debounced pinch redraws and
        // long-press work, so none of them touches the view after it is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void initView(View fragment) {
        boardView = (ScrollingImageView) fragment.findViewById(R.id.board);
        textViewClue = (TextView) fragment.findViewById(R.id.textViewClue);

        // Registering boardView lets the long-press handler call openContextMenu for it.
        registerForContextMenu(boardView);
        boardView.setContextMenuListener(new ScrollingImageView.ClickListener() {
            @Override
            public void onContextMenu(final ScrollingImageView.Point clicked) {
                // On long press, highlight the pressed box and open the context menu
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TTSBoard.Position position = TTSBoardRender.findBox(clicked);
                            TTSBoard.Word move = tTSboard.setHighlightLetter(position);
                            TTSBoardRender.draw(move);

                            getActivity().openContextMenu(boardView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onTap(ScrollingImageView.Point clicked, int x, int y) {
                // on single tap

                try {
                    TTSBoard.Position position = TTSBoardRender.findBox(clicked);
                    Log.i("hint", "Position: " + position.across + "," + position.down);
                    TTSBoard.Word move = tTSboard.setHighlightLetter(position);
                    // render(move) also scrolls the highlighted word into view.
                    render(move);

                    lastTap = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A new Timer is made for each view because onDestroyView cancels the old one, and a
        // cancelled Timer accepts no more tasks.
        renderTimer = new Timer();
        boardView.setScaleListener(new ScrollingImageView.ScaleListener() {
            // Kept across onScale calls so that each new pinch step cancels the task still waiting
            // from the previous step.
            TimerTask task;

            @Override
            public void onScale(final float newScale, final ScrollingImageView.Point scalePoint) {

                // This renders the screen on a timer - so the rendering
                // doesn't happen on EVERY small scale gesture, only when
                // the user pauses!
                if (task != null)
                    task.cancel();
                // purge drops cancelled tasks from the timer's queue so they don't pile up during
                // a long pinch.
                renderTimer.purge();
                task = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the view work is posted
                        // back through the handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                int width = boardView.getImageView().getWidth();
                                int height = boardView.getImageView().getHeight();
                                // fitTo returns the scale that fits the image view's width. That
                                // scale is saved under "scale" in the default preferences, and
                                // commit writes it before the method continues.
                                float scale = TTSBoardRender.fitTo(width);
                                SharedPreferences.Editor ed = pref.edit();
                                ed.putFloat("scale", scale);
                                ed.commit();

                                // Moves the highlight to the box under the pinch's focal point.
                                TTSBoard.Position p = TTSBoardRender.findBox(scalePoint);
                                tTSboard.setHighlightLetter(p);

                                // Passing false redraws without scrolling, so the view stays where
                                // the pinch left it.
                                render(false);

                            }
                        });
                    }
                };
                // The redraw fires 500 ms after the last scale event. For example, events at 0,
                // 200 and 400 ms leave only the task from 400 ms, which runs at 900 ms.
                renderTimer.schedule(task, 500);
                lastTap = System.currentTimeMillis();
            }
        });

        // The first layout fits the board to the full screen width in pixels, not to the view's
        // width.
        TTSBoardRender.fitTo(metrics.widthPixels);

        render();
        // The scroll to the highlight during the first render is undone here, so the board opens
        // at its top-left corner.
        boardView.scrollTo(0, 0);

        initKeyboard(fragment);
    }

    /**
     * Returns the cached strategy if one exists. Otherwise it maps a strategy name to its enum
     * value. The name is fixed here, so the result is MOVE_NEXT_ON_AXIS.
     */
    public MovementStrategy getMovementStrategy() {
        if (movement != null)
            return movement;

        String moveStrategy = "MOVE_NEXT_ON_AXIS";
        if ("MOVE_NEXT_ON_AXIS".equals(moveStrategy))
            movement = MovementStrategy.MOVE_NEXT_ON_AXIS;
        else if ("STOP_ON_END".equals(moveStrategy))
            movement = MovementStrategy.STOP_ON_END;
        else if ("MOVE_NEXT_CLUE".equals(moveStrategy))
            movement = MovementStrategy.MOVE_NEXT_CLUE;
        else if ("MOVE_PARALLEL_WORD".equals(moveStrategy))
            movement = MovementStrategy.MOVE_PARALLEL_WORD;

        return movement;
    }

    /**
     * render() leads to render(null, true), render(boolean) passes a null move, and render(move)
     * always scrolls.
     */
    public void render() {
        render(null);
    }

    private void render(boolean scrollToHighlight) {
        render(null, scrollToHighlight);
    }

    public void render(TTSBoard.Word move) {
        render(move, true);
    }

    private void render(TTSBoard.Word move, boolean scrollToHighlight) {
        TTSBoard.Clue clue = tTSboard.getClue();
        // With no hint in the current direction, the direction is toggled once and the clue read
        // again. If that clue also has no hint, the text is set to null.
        if (clue.hint == null) {
            tTSboard.toggleDirection();
            clue = tTSboard.getClue();
        }
        textViewClue.setText(clue.hint);

        boardView.setBitmap(TTSBoardRender.draw(move), scrollToHighlight);
        boardView.requestFocus();

        if (scrollToHighlight) {
            ScrollingImageView.Point topLeft = TTSBoardRender.findPointTopLeft(tTSboard.getHighlightLetter());
            ScrollingImageView.Point bottomRight = TTSBoardRender.findPointBottomRight(tTSboard.getHighlightLetter());
            ScrollingImageView.Point wordTopLeft;
            ScrollingImageView.Point wordBottomRight;

            // When the move is the current word, the word bounds are the highlighted box itself.
            // Otherwise they are the box at the start of the current word.
            if (move != null && move.equals(tTSboard.getCurrentWord())) {
                wordTopLeft = topLeft;
                wordBottomRight = bottomRight;
            } else {
                wordTopLeft = TTSBoardRender.findPointTopLeft(tTSboard.getCurrentWordStart());
                wordBottomRight = TTSBoardRender.findPointBottomRight(tTSboard.getCurrentWordStart());
            }

            // d1 compares top-left corners and d2 compares bottom-right corners. When the
            // highlight is on the word's start box, both are 0, so neither scroll below runs
            // because the tests are strict.
            int d1 = topLeft.distance(wordTopLeft);
            int d2 = bottomRight.distance(wordBottomRight);

            // If it isn't visible, try to scroll starting from the closest end
            if (!boardView.isVisible(wordTopLeft) && d1 < d2) {
                boardView.ensureVisible(wordTopLeft);
            }
            if (!boardView.isVisible(wordBottomRight) && d2 < d1) {
                boardView.ensureVisible(wordBottomRight);
            }

            // For good measure - ensure that highlight itself is visible
            boardView.ensureVisible(bottomRight);
            boardView.ensureVisible(topLeft);
        }

        // Throws if no listener is set, or after onDetach has cleared it.
        mListener.onProgressUpdate(getPercentFilled(), getPercentCompleted());
    }

    public void initKeyboard(View fragment) {
        keyboardView = (KeyboardView) fragment.findViewById(R.id.ttsKeyboard);
        Keyboard keyboard = new Keyboard(getActivity(), R.xml.keyboard);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            private long lastSwipe = 0L;

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // Ignore key events that arrive right after a swipe
                long now = System.currentTimeMillis();
                // For example, a swipe at t = 1000 ms drops a key at 1300 ms but passes one at
                // 1600 ms.
                if (now - lastSwipe < 500)
                    return;

                // The activity's onKeyUp receives every key, even though the event is built as
                // ACTION_DOWN and carries the soft-keyboard flags.
                KeyEvent e = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                getActivity().onKeyUp(primaryCode, e);
            }

            @Override
            public void onText(CharSequence text) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void swipeDown() {
                // Stamping lastSwipe before dispatch makes onKey ignore keys for the next 500 ms.
                // Each swipe direction is sent as the matching D-pad code.
                lastSwipe = System.currentTimeMillis();
                long now = lastSwipe;
                KeyEvent e = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                getActivity().onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, e);
            }

            @Override
            public void swipeLeft() {
                lastSwipe = System.currentTimeMillis();
                long now = lastSwipe;
                KeyEvent e = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                getActivity().onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, e);
            }

            @Override
            public void swipeRight() {
                lastSwipe = System.currentTimeMillis();
                long now = lastSwipe;
                KeyEvent e = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                getActivity().onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, e);
            }

            @Override
            public void swipeUp() {
                lastSwipe = System.currentTimeMillis();
                long now = lastSwipe;
                KeyEvent e = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                getActivity().onKeyUp(KeyEvent.KEYCODE_DPAD_UP, e);
            }
        });
        // The flag is forced to false, so the custom keyboard is always shown when the view is
        // created.
        useNativeKey = false;
        if (useNativeKey)
            keyboardView.setVisibility(View.GONE);
        else
            keyboardView.setVisibility(View.VISIBLE);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Only the board gets the new strategy. The cached movement field keeps its old value.
     */
    public void setMovementStrategy(MovementStrategy movement) {
        tTSboard.setMovementStrategy(movement);
    }

    /**
     * This method and the move and letter methods below only forward to the board. The caller has
     * to redraw with render(move).
     */
    public TTSBoard.Word nextWord() {
        return tTSboard.nextWord();
    }

    public TTSBoard.Word moveDown() {
        return tTSboard.moveDown();
    }

    public TTSBoard.Word moveUp() {
        return tTSboard.moveUp();
    }

    public TTSBoard.Word moveLeft() {
        return tTSboard.moveLeft();
    }

    public TTSBoard.Word moveRight() {
        return tTSboard.moveRight();
    }

    public TTSBoard.Word playLetter(char key) {
        return tTSboard.playLetter(key);
    }

    public TTSBoard.Word deleteLetter() {
        return tTSboard.deleteLetter();
    }

    public void jumpTo(int position, boolean across) {
        tTSboard.jumpTo(position, across);
        render();
    }

    /**
     * The next render overwrites this text with the current clue's hint.
     */
    public void setTextViewClue(String clue) {
        textViewClue.setText(clue);
    }

    /**
     * Flips the error flag, renders, and flips it back. The flag therefore ends as it started, and
     * only this one drawing uses the flipped state.
     */
    public void showError() {
        tTSboard.toggleShowErrors();
        render();
        tTSboard.toggleShowErrors();
    }

    public void revealLetter() {
        tTSboard.revealLetter();
        render();
    }

    public void revealWord() {
        tTSboard.revealWord();
        render();
    }

    public TTSBoard.Word getCurrentWord() {
        return tTSboard.getCurrentWord();
    }

    public int getCurrentClueIndext() {
        return tTSboard.getCurrentClueIndex();
    }

    public int getPercentFilled() {
        return puzzle.getPercentFilled();
    }

    public int getPercentCompleted() {
        return puzzle.getPercentComplete();
    }

    /**
     * Each entry is "number. clue". For example, lookup 3 with clue "Sun" gives "3. Sun".
     */
    public ArrayList<String> getAcrossClues() {
        ArrayList<String> clues = new ArrayList<String>();
        int len = puzzle.getAcrossClues().length;
        for (int i = 0; i < len; i++) {
            clues.add(puzzle.getAcrossCluesLookup()[i] + ". " + puzzle.getAcrossClues()[i]);
        }

        return clues;
    }

    public ArrayList<String> getDownClues() {
        ArrayList<String> clues = new ArrayList<String>();
        int len = puzzle.getDownClues().length;
        for (int i = 0; i < len; i++) {
            clues.add(puzzle.getDownCluesLookup()[i] + ". " + puzzle.getDownClues()[i]);
        }

        return clues;
    }

    public void resetPuzzle() {
        puzzle.reset();
        render();
    }

    public void toggleKeyboard() {
        // Before initKeyboard has run, keyboardView is null. The resulting exception is printed,
        // and nothing changes.
        try{
            if (keyboardView.getVisibility() == View.VISIBLE) {
                keyboardView.setVisibility(View.GONE);
            } else {
                keyboardView.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface PlayBoardListener {
        public void onProgressUpdate(int percentFilled, int percentCompleted);
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
