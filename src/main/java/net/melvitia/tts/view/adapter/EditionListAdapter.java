/*
 * Renders Edition objects as rows that alternate between a left and a right layout, and reports
 * taps on the edition image to a listener. The adapter keeps its own reference to the list passed
 * in and reads rows from it directly. setListener must be called before a row image is tapped,
 * because the click handler calls the stored listener.
 */
package net.melvitia.tts.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.melvitia.tts.R;
import net.melvitia.tts.api.model.Edition;

public class EditionListAdapter extends ArrayAdapter<Edition> {
    /**
     * Kept alongside getContext() and used to format the label strings.
     */
    private Context contex;
    private List<Edition> editions;
    private LayoutInflater inflator;
    private EditionAdapterListener callback;

    public interface EditionAdapterListener {
        public void onItemClickListner(Edition e, int position);
    }


    public EditionListAdapter(Context context, int resource, List<Edition> editions) {
        super(context, resource, editions);
        this.editions = editions;
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contex = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // A new view is inflated on every call and convertView is ignored, so the layout choice
        // and the flags never carry over from a recycled row. Odd positions such as 1 and 3 use
        // the right layout; even positions use the left one.
        if (position % 2 != 0) {
            view = inflator.inflate(R.layout.edition_row_right, null);
        } else {
            view = inflator.inflate(R.layout.edition_row_left, null);
        }
        final Edition edition = editions.get(position);

        TextView title = (TextView) view.findViewById(R.id.textTitle);
        TextView created = (TextView) view.findViewById(R.id.textCreated);
        TextView total = (TextView) view.findViewById(R.id.textSoal);
        TextView points = (TextView) view.findViewById(R.id.textPoints);

        title.setText(edition.title);
        created.setText(contex.getString(R.string.label_created, edition.createdBy));
        total.setText(contex.getString(R.string.label_total_puzzles, edition.totalTTS));

        // The downloaded and used marks are set only when true; otherwise the layout's own
        // defaults stay.
        if (edition.status == 1) {
            ImageView imgDownloaded = (ImageView)view.findViewById(R.id.edition_downloaded_flag);
            imgDownloaded.setImageResource(R.drawable.downloaded_box);
        }
        if (edition.used) {
            ImageView imgUsed= (ImageView)view.findViewById(R.id.edition_used_flag);
            imgUsed.setImageResource(R.drawable.used_box);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.edition_img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position and edition are final so the anonymous listener captures this row's
                // values.
                callback.onItemClickListner(edition, position);
            }
        });
        return view;
    }

    public void setListener(EditionAdapterListener listener) {
        this.callback = listener;
    }
}
