/*
 * Adapts a list of image path strings to rows holding one ImageView each, loaded through Picasso.
 * A newly inflated row keeps its ImageView in a Holder stored as the view tag, so recycled rows
 * skip the lookup.
 */
package net.melvitia.tts.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.melvitia.tts.R;

public class StoreScreenshotAdapter extends ArrayAdapter<String> {

    public StoreScreenshotAdapter(Context context, int resource, ArrayList<String> screenshots) {
        super(context, resource, screenshots);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View view;

        if (convertView == null) {
            holder = new Holder();

            view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_screenshot, null);

            holder.imageViewCover = (ImageView) view.findViewById(R.id.imageViewScreenshot);

            view.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            view = convertView;
        }

        try {
            // Shows the cover drawable until the image loads. Picasso replaces any earlier request
            // aimed at the same ImageView, so a recycled row does not keep its old image.
            Picasso.with(getContext()).load(getItem(position)).placeholder(R.drawable.edition_cover).into(holder.imageViewCover);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }

    private class Holder {
        ImageView imageViewCover;
    }
}
