/*
 * Fills leaderboard rows with rank, name and points from JSON objects. Rows are recycled through a
 * Holder tag, and all three fields are read as strings, so numeric values print as their text
 * form. A failure while binding is logged and the row is returned as it stands.
 */
package net.melvitia.tts.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.melvitia.tts.R;

import org.json.JSONObject;

public class RankingAdapter extends ArrayAdapter<JSONObject> {

    public RankingAdapter(Context context, List<JSONObject> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {

            convertView = View.inflate(getContext(), R.layout.list_item_leaderboard, null);

            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.textViewUsername);
            holder.rank = (TextView) convertView.findViewById(R.id.textViewRank);
            holder.points = (TextView) convertView.findViewById(R.id.textViewPoints);
            holder.avatar = (ImageView) convertView.findViewById(R.id.imageViewAvatar);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        try {
            JSONObject item = getItem(position);

            // optString without a default gives an empty string for a missing key, so a recycled
            // row never keeps an old rank.
            holder.rank.setText(item.optString("rank"));
            holder.name.setText(item.optString("name"));
            holder.points.setText(item.optString("points"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    private class Holder {
        TextView rank;
        TextView name;
        TextView points;
        ImageView avatar;
    }
}
