/*
 * Feeds a list view one row per question, taken from the list handed to the constructor. Each row
 * shows a right or down arrow icon and the question's clue text.
 */
package net.melvitia.tts.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.melvitia.tts.R;
import net.melvitia.tts.engine.AskingTTS;

public class AskingListAdapter extends ArrayAdapter<AskingTTS.Question> {
    private LayoutInflater inflator;
    List<AskingTTS.Question> questions;
    public AskingListAdapter(Context context, int textViewResourceId,
                                  List<AskingTTS.Question> objects) {
        super(context, textViewResourceId, objects);
        this.questions = objects;
        inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates a new asking_row on every call rather than reusing convertView, so each row is
     * built from scratch.
     */
    public View getView(int position, View convertView, ViewGroup parent){
        View view = inflator.inflate(R.layout.asking_row, null);
        ImageView iv_arrow = (ImageView)view.findViewById(R.id.a_icon);
        TextView question = (TextView)view.findViewById(R.id.textClue);
        AskingTTS.Question q = getItem(position);
        // Across questions get the right arrow; every other question gets the down arrow.
        if(q.isAcross){
            iv_arrow.setImageResource(R.drawable.ic_arrow_right);
        } else {
            iv_arrow.setImageResource(R.drawable.ic_arrow_down);
        }
        question.setText(q.clue);

        return view;
    }
}
