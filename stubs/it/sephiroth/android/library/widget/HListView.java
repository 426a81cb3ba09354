// Stand-in for HListView (it.sephiroth.android.library.widget), which no registry serves:
// shows all of its adapter's rows side by side in a horizontally scrolling strip.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

    private final LinearLayout strip;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildRows();
        }

        @Override
        public void onInvalidated() {
            rebuildRows();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuildRows();
    }

    private void rebuildRows() {
        strip.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Every row is built up front with a null convert view and nothing is reused, unlike
            // HListView, which only creates the rows on screen and recycles their views.
            final View row = adapter.getView(position, null, strip);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(row, position, adapter.getItemId(position));
                }
            });
            strip.addView(row);
        }
    }
}
