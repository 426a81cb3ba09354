/*
 * Wraps whatever adapter the grid is given in an inner adapter that places header rows before the
 * adapter's items and passes the adapter's change events on to the grid. Each header view sits in
 * a FrameLayout cell that measures itself to the grid's inner width. Filler views fill the rest of
 * that row and copy the cell's measured height. Row layout depends on the column count, so both
 * addHeaderView and a column change during measuring make the wrapper report a data change and the
 * grid rebuild its positions.
 */
package net.melvitia.tts.view.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items, each spanning the whole width. A header takes a
 * full row of positions (the header cell and empty fillers), so positions count the headers and
 * getItemAtPosition gives null there and the adapter's item below them.
 */
public class HeaderGridView extends GridView {
    /**
     * Cells in display order; a cell's index is the header row it fills, as getView reads it with
     * position / columns().
     */
    private final ArrayList<FrameLayout> headers = new ArrayList<FrameLayout>();
    /**
     * Null until setAdapter; addHeaderView only notifies when it is set, because a wrapper made
     * later reads the list afresh.
     */
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        FrameLayout cell = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The cell takes the grid's inner width from the grid's last measure pass instead
                // of the column width offered to it, so the header spans all columns.
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                // the grid takes a row's height from its last cell, so the fillers follow the header
                for (int i = 0; i < HeaderGridView.this.getChildCount(); i++) {
                    if (HeaderGridView.this.getChildAt(i) instanceof Filler) {
                        // forceLayout marks the filler so that its next measure reads the header's
                        // new height through Filler.onMeasure.
                        HeaderGridView.this.getChildAt(i).forceLayout();
                    }
                }
            }
        };
        // The cell, not the given view, is what getView returns in the header's first column.
        cell.addView(view);
        headers.add(cell);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The grid only ever sees the wrapper, so its positions include the header rows.
        headerAdapter = new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The count is read before measuring because GridView settles its column count in
        // super.onMeasure; if the count changed, header rows now need a different number of
        // positions.
        int columns = getNumColumns();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerAdapter != null && !headers.isEmpty() && getNumColumns() != columns) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    private int columns() {
        // getNumColumns can report less than one before the grid has worked out its columns;
        // holding it at one keeps the divisions and modulo in the adapter valid.
        return Math.max(1, getNumColumns());
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerPositions() {
            // Example: two headers in a three-column grid take positions 0 to 5, so adapter item 0
            // sits at position 6.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerPositions() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerPositions() ? null : adapter.getItem(position - headerPositions());
        }

        @Override
        public long getItemId(int position) {
            return position < headerPositions() ? -1 : adapter.getItemId(position - headerPositions());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header and filler positions are never enabled, so not all items are.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerPositions() && adapter.isEnabled(position - headerPositions());
        }

        @Override
        public int getViewTypeCount() {
            // Fillers take type adapter.getViewTypeCount() + 1, past every wrapped type, so the
            // grid never recycles an item view as a filler or the other way round.
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= headerPositions()) {
                return adapter.getItemViewType(position - headerPositions());
            }
            // Header cells are ITEM_VIEW_TYPE_IGNORE so the grid never recycles them. With three
            // columns, positions 0 and 3 are header cells, and 1, 2, 4 and 5 are fillers.
            return position % columns() == 0 ? ITEM_VIEW_TYPE_IGNORE : adapter.getViewTypeCount() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerPositions()) {
                return adapter.getView(position - headerPositions(), convertView, parent);
            }
            // Integer division gives the header row: with three columns, position 4 gives header
            // 1.
            final FrameLayout header = headers.get(position / columns());
            if (position % columns() == 0) {
                return header;
            }
            // A new Filler is made on each call; convertView is not reused.
            return new Filler(header);
        }
    }

    /** An empty cell beside a header, as tall as the header. */
    private class Filler extends View {
        private final View header;

        Filler(View header) {
            super(HeaderGridView.this.getContext());
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width comes from the grid's column spec. The height is the header cell's last
            // measured height, which is why the cell forces fillers to lay out again after it
            // measures.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }
}
