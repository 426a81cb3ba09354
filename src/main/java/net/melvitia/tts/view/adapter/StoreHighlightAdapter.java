/*
 * Shows store sections as an expandable list, where each group is one JSONObject from the list
 * given to the constructor and the group's only child shows that section's whole "content" array.
 * getGroupView writes the header title, and getChildView builds a new StoreCollectionAdapter over
 * the content items. The "type" field of the section decides whether they appear in a horizontal
 * HListView or in a GridView sized to show every row. Child layouts carry an integer variant tag,
 * so they are reused only for the same kind of section. A tap on an item in either widget passes
 * that item's JSONObject to the HighlightAdapterListener.
 */
package net.melvitia.tts.view.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import net.melvitia.tts.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreHighlightAdapter extends BaseExpandableListAdapter {


    /**
     * Holds the section objects as the caller passed them, without a copy; every element is cast
     * to JSONObject when read.
     */
    ArrayList<Object> editionsList;
    Context context;
    private FragmentManager ftManager;
    private HighlightAdapterListener listener;

    public StoreHighlightAdapter(Context context, FragmentManager ftManager, ArrayList<Object> items, HighlightAdapterListener listener) {
        this.editionsList = items;
        this.context = context;
        this.listener = listener;
        this.ftManager = ftManager;
    }

    @Override
    public int getGroupCount() {
        return editionsList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each section has exactly one child row, which holds the entire content array as a single
        // scrolling list or grid, not one row per item.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return editionsList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // childPosition is always 0 because each group has one child, so this returns the first
        // content item, not the list that getChildView shows.
        JSONObject object = (JSONObject) editionsList.get(groupPosition);
        JSONArray array = object.optJSONArray("content");
        return array.optJSONObject(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0, which is consistent with hasStableIds returning
        // false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        JSONObject object = (JSONObject) getGroup(groupPosition);
        Button buttonSeeAll;

        final View groupLayout = getGroupLayout(convertView, parent);

            TextView textViewSectionTitle = (TextView) groupLayout.findViewById(R.id.textViewSectionTitle);
            buttonSeeAll = (Button) groupLayout.findViewById(R.id.buttonSeeAll);

            // Both fields default to "", so the key comparisons below never see null; any key not
            // listed falls back to the section's own "title".
            String key = object.optString("title_key", "");
            String title = object.optString("title", "");

            // Stores the section key on the "see all" button, so a click handler on it can tell
            // which section was chosen.
            buttonSeeAll.setTag(key);

            if (key.equalsIgnoreCase("newest")) {
                textViewSectionTitle.setText(parent.getContext().getString(R.string.label_editions_newest));
            } else  if (key.equalsIgnoreCase("featured")) {
                textViewSectionTitle.setText(parent.getContext().getString(R.string.label_editions_featured));
            } else  if (key.equalsIgnoreCase("special")) {
                textViewSectionTitle.setText(parent.getContext().getString(R.string.label_editions_special));
            } else  if (key.equalsIgnoreCase("free")) {
                textViewSectionTitle.setText(parent.getContext().getString(R.string.label_editions_free));
            } else  if (key.equalsIgnoreCase("paid")) {
                textViewSectionTitle.setText(parent.getContext().getString(R.string.label_editions_paid));
            } else {
                textViewSectionTitle.setText(title);
            }

        return groupLayout;
    }

    private View getGroupLayout(View convertView, ViewGroup parent) {
        // A null convertView fails instanceof, so a new header is inflated; any non-null view is
        // reused, since all headers share one layout.
        if(convertView instanceof View) {
            return convertView;
        } else {
            LayoutInflater inflater =  LayoutInflater.from(parent.getContext());
            return inflater.inflate(R.layout.item_store_section, null);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        JSONObject object = (JSONObject) getGroup(groupPosition);
        JSONArray array = object.optJSONArray("content");

        // Copies the JSON array into a list for StoreCollectionAdapter, which is created anew each
        // time this child view is asked for.
        ArrayList<JSONObject> objects = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            objects.add(array.optJSONObject(i));
        }

        StoreCollectionAdapter adapter = new StoreCollectionAdapter(parent.getContext(), 0, objects);
        final ViewGroup view;

        // A missing type counts as "horizontal_list". Any other unknown type gets variant 3, which
        // inflates the grid layout but sets no adapter or listener, so it shows no items.
        String type = object.optString("type", "horizontal_list");
        if (type.equalsIgnoreCase("horizontal_list")) {
            view = getViewGroupChild(convertView, parent, 0);
            HListView list = (HListView) view.findViewById(R.id.horizontalListStore);
            list.setAdapter(adapter);
            list.setOnItemClickListener(itemClickListener);
        } else if (type.equalsIgnoreCase("grid_list")) {

            // Size the grid so that every row fits without inner scrolling
            int colWidth = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.collection_width);
            int rowHeight = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.collection_item_height);
            // Multiplying by 0 makes gap always 0, so the sums below reduce to parent width over
            // colWidth and rows times rowHeight.
            float gap = 0 * parent.getContext().getResources().getDisplayMetrics().density;
            // Pixel width over column width gives whole columns, e.g. 1080 px over 300 px columns
            // gives 3. Before layout the parent width can be 0; at least one column is counted.
            int itemsPerRow = Math.max(1, (int) Math.floor((parent.getWidth() - 2 * gap) / (colWidth + gap)));
            // Rows round up. For example, 7 items at 3 per row give ceil(2.33) = 3 rows, and the
            // height is then 3 × rowHeight.
            int requiredRow = (int) Math.ceil((double) array.length() / (double) itemsPerRow);
            int requiredHeight = Math.round(requiredRow * (rowHeight + gap));

            view = getViewGroupChild(convertView, parent, 1);
            GridView grid = (GridView) view.findViewById(R.id.gridviewList);
            grid.setAdapter(adapter);
            // Changes the height in the grid's existing layout params from the inflated XML, so
            // the grid is as tall as all its rows.
            grid.getLayoutParams().height = requiredHeight;
            grid.setOnItemClickListener(gridItemClickListener);
        } else {
            view = getViewGroupChild(convertView, parent, 3);

        }

        return view;
    }

    private ViewGroup getViewGroupChild(View convertView, ViewGroup parent, int variant) {

        // Reuses a view only when its tag, set below, matches the wanted variant, so a horizontal
        // row is never handed to a grid section. A variant 3 view shares the grid layout but keeps
        // tag 3, so it is not reused for variant 1.
        if (convertView instanceof ViewGroup && Integer.parseInt(convertView.getTag().toString()) == variant) {
            return (ViewGroup) convertView;
        } else {
            LayoutInflater inflater =  LayoutInflater.from(parent.getContext());
            ViewGroup layout;
            switch (variant) {
                case 0:
                    layout = (ViewGroup) inflater.inflate(R.layout.expandable_item_horizontal, null);
                    break;
                case 1:
                    layout = (ViewGroup) inflater.inflate(R.layout.expandable_item_grid, null);
                    break;
                default:
                    layout = (ViewGroup) inflater.inflate(R.layout.expandable_item_grid, null);
                    break;
            }
            layout.setTag(variant);
            return layout;
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Two listeners are needed because HListView uses the library's AdapterView type and GridView
     * uses android.widget.AdapterView. Each casts the tapped item to JSONObject, as in the list
     * given to StoreCollectionAdapter, and ignores taps when no listener was given.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener != null) {
                JSONObject object = (JSONObject) parent.getItemAtPosition(position);
                listener.onItemClick(object);
            }
        }
    };

    private android.widget.AdapterView.OnItemClickListener gridItemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            if (listener != null) {
                JSONObject object = (JSONObject) parent.getItemAtPosition(position);
                listener.onItemClick(object);
            }
        }
    };


    /**
     * Receives the JSONObject of the store item tapped in any section.
     */
    public interface HighlightAdapterListener {
        void onItemClick(JSONObject item);
    }

}
