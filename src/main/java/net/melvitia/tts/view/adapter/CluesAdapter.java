/*
 * Binds clue JSON objects to rows that show a number and the clue text. A new row is inflated only
 * when no recycled view is given, and its two TextViews are cached in a Holder stored as the view
 * tag, so later calls skip findViewById.
 */
package net.melvitia.tts.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.melvitia.tts.R;

import org.json.JSONObject;

public class CluesAdapter extends ArrayAdapter<JSONObject> {

    public CluesAdapter(Context context, List<JSONObject> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.clue_list, null);

            holder = new Holder();
            holder.number = (TextView) convertView.findViewById(R.id.textViewNumber);
            holder.clue = (TextView) convertView.findViewById(R.id.textViewClue);

            convertView.setTag(holder);
        } else {
            // Relies on every recycled view having been created in the branch above, since only
            // those views carry a Holder tag.
            holder = (Holder) convertView.getTag();
        }
        JSONObject item = getItem(position);

        // Missing keys show as empty text rather than leaving the recycled row's old value.
        holder.number.setText(item.optString("number", ""));
        holder.clue.setText(item.optString("clue", ""));

        return convertView;
    }

    private class Holder {
        TextView number;
        TextView clue;
    }
}
