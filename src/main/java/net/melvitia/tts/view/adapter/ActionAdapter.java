/*
 * Shows a list of actions as rows of an icon plus a label, and lets callers remove actions by
 * their numeric code. getView fills a row from an ActionItem and reuses the recycled view when one
 * is given. removeAction scans the adapter's own items and removes matches in place through
 * ArrayAdapter.
 */
package net.melvitia.tts.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.melvitia.tts.R;

public class ActionAdapter extends ArrayAdapter<ActionAdapter.ActionItem> {
    /**
     * Passes 0 as the layout resource because getView inflates its own row layout.
     */
    public ActionAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            view = vi.inflate(R.layout.action_row, null);
        }

        ImageView imageView = (ImageView)view.findViewById(R.id.row_icon);
        imageView.setImageResource(getItem(position).iconRes);

        TextView textTitle = (TextView)view.findViewById(R.id.row_title);
        textTitle.setText(getItem(position).tag);

        return view;
    }

    /**
     * Holds the code that removeAction matches on, the label text and the drawable resource id for
     * one row.
     */
    public static class ActionItem {
        public int code;
        public String tag;
        public int iconRes;

        public ActionItem(int code, String tag, int icon) {
            this.code = code;
            this.tag = tag;
            this.iconRes = icon;
        }
    }

    public void removeAction(int code) {
        // The limit is taken before any removal, and the loop also checks the live count because
        // each remove shrinks it. Example: with codes [5,5,7] and code 5, index 0 is removed
        // twice, leaving [7]; then i reaches 1 and the loop stops.
        int limit = getCount();
        if (isEmpty()) return;

        // Only the first four actions are checked
        for (int i = 0; i < limit && i < getCount(); i++) {
            // After a remove, the next item shifts into index i, so that index is checked again.
            if (i < 4) {
                ActionItem action = getItem(i);
                if(action.code == code) {
                    remove(action);
                    i--;
                }
            }
        }
    }
}
