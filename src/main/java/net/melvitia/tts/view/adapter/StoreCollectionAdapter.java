/*
 * Lists store collections with a title, an author, a free or paid label and a cover image. Each
 * row is either a Holder-tagged recycled view or a new item_store inflate. Text is set first; then
 * Picasso loads the cover asynchronously and shows the edition_cover drawable until the image
 * arrives.
 */
package net.melvitia.tts.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.melvitia.tts.R;

import org.json.JSONObject;

public class StoreCollectionAdapter extends ArrayAdapter<JSONObject>  {

    public StoreCollectionAdapter(Context context, int resource, ArrayList<JSONObject> objects) {
        // The resource id goes to ArrayAdapter, but getView always inflates item_store itself.
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;

        if (convertView == null) {
            holder = new Holder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_store, null);

            holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.price = (TextView) convertView.findViewById(R.id.textViewPrice);
            holder.creater = (TextView) convertView.findViewById(R.id.textViewCreater);
            holder.imageViewCover = (ImageView) convertView.findViewById(R.id.imageViewCover);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        JSONObject item = getItem(position);

        holder.title.setText(item.optString("title"));
        // A missing "author" object shows as "Anonim".
        holder.creater.setText(getContext().getString(R.string.label_created, item.optJSONObject("author") == null ? "Anonim" : item.optJSONObject("author").optString("name")));
        // A missing "type" counts as free, and the check ignores case, so "Free" or "FREE" also
        // match; any other value shows the paid label.
        String type = item.optString("type", "free");
        if (type.equalsIgnoreCase("free")) {
            holder.price.setText(getContext().getString(R.string.label_editions_free));
        } else {
            holder.price.setText(getContext().getString(R.string.label_editions_paid));
        }

        try {
            // Errors from starting the load are caught and logged, so the row is still returned
            // with its text set.
            Picasso.with(getContext()).load(getItem(position).optString("cover")).placeholder(R.drawable.edition_cover).into(holder.imageViewCover);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    private class Holder {
        TextView title;
        TextView price;
        TextView creater;
        ImageView imageViewCover;
    }
}
