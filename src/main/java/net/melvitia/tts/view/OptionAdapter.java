/*
 * Adapter for rows of an icon and a title, built from OptionItem objects. The list starts empty,
 * so callers add the items after construction.
 */
package net.melvitia.tts.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.melvitia.tts.R;

public class OptionAdapter extends ArrayAdapter<OptionAdapter.OptionItem> {
    public OptionAdapter(Context context){
        super(context,0);
    }

    public View getView(int position, View convertView, ViewGroup parent){
        // Inflates action_exchange_row only when no recycled view is passed; otherwise the old row
        // is refilled.
        if(convertView==null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.action_exchange_row, null);
        ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
        icon.setImageResource(getItem(position).iconRes);
        TextView text = (TextView) convertView.findViewById(R.id.row_title);
        text.setText(getItem(position).tag);
        return convertView;
    }

    /**
     * Holds a code, a title tag shown as the row text, and an icon resource id; getView reads only
     * tag and iconRes.
     */
    public static class OptionItem{
        public String code;
        public String tag;
        public int iconRes;
        public OptionItem(String codeExchange, String titleTag, int iconResID){
            this.code=codeExchange;
            this.tag=titleTag;
            this.iconRes=iconResID;
        }
    }
}
