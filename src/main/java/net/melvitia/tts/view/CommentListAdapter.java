/*
 * Shows comments as rows of commenter name and comment text, in reverse list order, so the last
 * element in the list appears at the top.
 */
package net.melvitia.tts.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.melvitia.tts.R;
import net.melvitia.tts.engine.AskingTTS;

public class CommentListAdapter extends ArrayAdapter<AskingTTS.Comment> {
    private LayoutInflater inflator;
    List<AskingTTS.Comment> comm;

    public CommentListAdapter(Context context, int textViewResourceId,
                            List<AskingTTS.Comment> objects) {
        super(context, textViewResourceId, objects);
        comm = objects;
        inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent){
        // Inflates a new comment_row on each call; convertView is not used.
        View view = inflator.inflate(R.layout.comment_row, null);
        TextView commentator = (TextView)view.findViewById(R.id.commenter);
        TextView comments = (TextView)view.findViewById(R.id.textComment);
        // Mirrors the position: with 3 comments, position 0 reads index 2 and position 2 reads
        // index 0.
        AskingTTS.Comment q = getItem(getCount()-1-position);
        commentator.setText(q.name);
        comments.setText(q.comment);

        return view;
    }
}
