/*
 * Lists the editions of a collection from JSON, showing title, author, progress, cover image and a
 * status badge. Views are recycled through a Holder tag, and Picasso loads the cover
 * asynchronously over a local placeholder. All binding runs inside one try block, so a failure
 * leaves the row partly filled with whatever the recycled view already held.
 */
package net.melvitia.tts.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.melvitia.tts.R;

import org.json.JSONObject;

public class CollectionEditionAdapter extends ArrayAdapter<JSONObject> {

    public CollectionEditionAdapter(Context context, List<JSONObject> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_edition, null);

            holder = new Holder();
            holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.creator = (TextView) convertView.findViewById(R.id.textViewBy);
            holder.percentage = (TextView) convertView.findViewById(R.id.textViewPercentage);
            holder.cover = (ImageView) convertView.findViewById(R.id.imageViewCover);
            holder.editionStatus = (ImageView) convertView.findViewById(R.id.imageViewEditionStatus);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        try {
            JSONObject item = getItem(position);

            String title = item.optString("title", "");
            // A missing "author" object shows as "Anonim".
            String created = item.optJSONObject("author") == null ? "Anonim" : item.optJSONObject("author").optString("name", "");
            try {
                // Picasso shows the edition_cover drawable until the download finishes; exceptions
                // thrown here are swallowed so the text fields are still set.
                Picasso.with(getContext()).load(item.optString("cover")).placeholder(R.drawable.edition_cover).into(holder.cover);
            } catch (Exception ignore) {
            }
            holder.title.setText(title);
            holder.creator.setText(getContext().getString(R.string.label_created, created));
            // Progress goes to the label format as completed count then total count, e.g. 3 and
            // 10; a missing count becomes 0.
            holder.percentage.setText(getContext().getString(R.string.label_edition_progress, item.optInt("total_complete", 0), item.optInt("total_puzzles", 0)));

            // Only status 1 and 2 leave the badge visible with an icon. Status 0, 3 and any other
            // value end with it hidden, since case 3 continues into default. A missing status
            // reads as 0.
            switch (item.optInt("status")) {
                case 0:
                    holder.editionStatus.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.editionStatus.setVisibility(View.VISIBLE);
                    holder.editionStatus.setImageResource(R.drawable.ic_edition_status_new);
                    break;
                case 2:
                    holder.editionStatus.setVisibility(View.VISIBLE);
                    holder.editionStatus.setImageResource(R.drawable.ic_edition_status_latest);
                    break;
                case 3:
                    holder.editionStatus.setVisibility(View.VISIBLE);

                default:
                    holder.editionStatus.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class Holder {
        TextView title;
        TextView creator;
        TextView percentage;
        ImageView cover;
        ImageView editionStatus;
    }
}
