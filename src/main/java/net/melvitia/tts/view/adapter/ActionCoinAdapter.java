/*
 * Binds rows the same way as ActionAdapter but inflates an exchange row layout. ActionItem storage
 * and removeAction are inherited unchanged from the parent.
 */
package net.melvitia.tts.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.melvitia.tts.R;

public class ActionCoinAdapter extends ActionAdapter {

    public ActionCoinAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            // Only a fresh inflate uses this layout; a recycled view is expected to come from this
            // adapter and so already holds row_icon and row_title.
            view = vi.inflate(R.layout.action_exchange_row, null);
        }

        ImageView imageView = (ImageView)view.findViewById(R.id.row_icon);
        imageView.setImageResource(getItem(position).iconRes);

        TextView textTitle = (TextView)view.findViewById(R.id.row_title);
        textTitle.setText(getItem(position).tag);

        return view;
    }
}
