/*
 * Shown when a puzzle is finished. It displays the puzzle's elapsed play time, formatted as
 * minutes and seconds. Pressing close reads the rating bar, hands the rating to the listener if
 * there is one, dismisses the dialog and finishes the hosting activity. The puzzle and points are
 * written to the saved-state bundle and read back in onCreate, so Puzzle must be Serializable for
 * that round trip.
 */
package net.melvitia.tts.view.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.NumberFormat;

import net.melvitia.tts.R;
import net.melvitia.tts.engine.Puzzle;

/**
 * Silences the lint warning about fragments with non-default constructors, because this dialog is
 * built through the three-argument constructor.
 */
@SuppressLint("ValidFragment")
public class CompleteDialog extends DialogFragment {

    private CompleteDialogListener listener;
    private Puzzle puzzle;
    /**
     * Points passed in with the puzzle; they are saved and restored along with it.
     */
    private int points;

    /**
     * Used when the dialog is restored; onCreate reads the puzzle and points back.
     */
    public CompleteDialog() {
    }

    public CompleteDialog(Puzzle puzzle, int point
            , CompleteDialogListener listener) {
        this.puzzle = puzzle;
        this.points = point;
        this.listener = listener;
    }
    public void setListener(CompleteDialogListener listener) {
        this.listener = listener;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            puzzle = (Puzzle) savedInstanceState.getSerializable("puzzle");
            points = savedInstanceState.getInt("points");
        }

        // Removes the dialog frame and applies the DialogAnimation style to the window.
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.DialogAnimation);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads, or a recreated dialog would come back
        // with a null puzzle and zero points.
        outState.putSerializable("puzzle", puzzle);
        outState.putInt("points", points);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Formats the elapsed play time before inflating; puzzle must be set, by the constructor
        // or, for a restored dialog, by onCreate.
        String strTime = time(puzzle.playedTime);
        View rootView = inflater.inflate(R.layout.dialog_complete, container,
                false);


        TextView timeText = rootView.findViewById(R.id.textTime);

        timeText.setText(strTime);

        Button btExit = rootView.findViewById(R.id.btn_close);
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is read when close is pressed, so it reflects whatever the player set
                // last.
                RatingBar ratingBar = rootView.findViewById(R.id.ratingbar);
                // A restored dialog has no listener until one is set again.
                if (listener != null)
                    listener.onRateClick(ratingBar.getRating());
                getDialog().dismiss();
                // Finishing the activity leaves the puzzle screen together with the dialog.
                getActivity().finish();
            }
        });


        return rootView;
    }

    /**
     * Integer division drops milliseconds. For 125000 ms, 125000 / 1000 = 125 seconds, which gives
     * 2 minutes and 5 remaining seconds. The seconds go through the default locale's NumberFormat,
     * while the minutes use plain Long.toString.
     */
    public static String time(long millis) {
        long minutes = (millis / 1000) / 60;
        long seconds = (millis / 1000) % 60;
        NumberFormat f = NumberFormat.getInstance();
        return new StringBuilder(Long.toString(minutes)).append(":").append(f.format(seconds)).toString();
    }

    public interface CompleteDialogListener {
        void onRateClick(float rate);
    }
}
