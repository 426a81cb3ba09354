/*
 * Backs a list view with a fixed String array of clues, one clue_list row per element, with the
 * row position used as the item id.
 */
package net.melvitia.tts.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.melvitia.tts.R;

public class ClueListAdapter extends BaseAdapter {
    private Context context;
    private String[] clues;
    private boolean mendatar;

    public ClueListAdapter(Context c, String[] clues, boolean m){
        this.context=c;
        this.mendatar=m;
        this.clues=clues;
    }

    @Override
    public int getCount() {
        // clues must be non-null, since its length is read directly; an empty array gives an empty
        // list.
        return this.clues.length;
    }

    @Override
    public Object getItem(int i) {
        return this.clues[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater infalter = (LayoutInflater)context
                .getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call, so the view passed in is overwritten.
        view = infalter.inflate(R.layout.clue_list, null);
        TextView textClue = (TextView) view.findViewById(R.id.textViewClue);
        textClue.setText(this.clues[i]);
        return view;
    }

}
