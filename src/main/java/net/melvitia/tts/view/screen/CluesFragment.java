/*
 * Shows a puzzle's clues in two swipeable tabs, Across and Down, each tab a list of clue rows. The
 * parent fragment stores the puzzle from its arguments in a static field and builds a pager whose
 * adapter creates one ClueListFragment per tab. Each list fragment turns the static puzzle's clue
 * and lookup arrays into JSON rows during onCreate. Because of this, the parent's onCreate must
 * run before any list page is created. A click on a row goes to the static listener as an across
 * or down click, carrying the row position and the clue text.
 */
package net.melvitia.tts.view.screen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Locale;

import net.melvitia.tts.R;
import net.melvitia.tts.engine.Puzzle;
import net.melvitia.tts.view.adapter.CluesAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class CluesFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    /**
     * Static, so the nested list fragments can read it. Each parent that is created with arguments
     * overwrites it, so every open clue view shares the puzzle set most recently.
     */
    private static Puzzle puzzle;
    /**
     * Static and set through setListener. List pages read it at click time, so a listener set
     * after the pages exist still receives their clicks.
     */
    private static ListClueListener listener;

    private SectionCluesAdapter sectionAdapter;
    private ViewPager viewPager;
    private PagerSlidingTabStrip titleIndicator;

    public CluesFragment() {
    }

    public static CluesFragment newInstance(Puzzle puzzle) {
        CluesFragment fragment = new CluesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, puzzle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the static puzzle stays as a previous instance left it.
        if (getArguments() != null) {
            puzzle = (Puzzle) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_clues, container, false);

        initViews(fragment);

        return fragment;
    }

    private void initViews(View fragment) {
        titleIndicator = (PagerSlidingTabStrip) fragment.findViewById(R.id.cluesTitlesIndicator);
        viewPager = (ViewPager) fragment.findViewById(R.id.sectionPager);

        // The pages belong to this fragment's own child fragment manager.
        sectionAdapter = new SectionCluesAdapter(getChildFragmentManager());
        // The tab strip takes its titles from the pager's adapter through getPageTitle, so the
        // adapter is attached before the strip is linked to the pager.
        viewPager.setAdapter(sectionAdapter);
        titleIndicator.setViewPager(viewPager);
    }

    public void setListener(ListClueListener listener) {
        CluesFragment.listener = listener;
    }

    /**
     * One tab's clue list. Section 0 is across and section 1 is down. The section number comes
     * from the pager position in the arguments.
     */
    public static class ClueListFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        private int section = 0;
        private ArrayList<JSONObject> clueList;
        private ListView listView;
        private CluesAdapter cluesAdapter;

        public ClueListFragment() {
            // empty
        }

        public static ClueListFragment newInstance(int sectionNumber) {
            Log.i("Section","section number "+sectionNumber);
            ClueListFragment fragment = new ClueListFragment();
            Bundle b = new Bundle();
            b.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (getArguments() != null) {
                section = getArguments().getInt(ARG_SECTION_NUMBER);

                // Any section other than 0 or 1 leaves clueList null.
                switch (section){
                    case 0:
                        clueList = getAcrossClues();
                        break;
                    case 1:
                        clueList = getDownClues();
                        break;
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View fragment = inflater.inflate(R.layout.list_clues, container, false);

            initViews(fragment);

            return fragment;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        private void initViews(View fragment) {
            listView = (ListView) fragment.findViewById(R.id.clue_list);

            cluesAdapter = new CluesAdapter(getActivity(), clueList);
            listView.setAdapter(cluesAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is one of the JSON rows built below. Its position is its index in
                    // clueList, which matches the clue's index in the puzzle arrays as long as
                    // every row was added.
                    JSONObject item = (JSONObject) parent.getItemAtPosition(position);
                    String clue = item.optString("clue","");

                    // With no listener set, the click is ignored.
                    if(listener == null)
                        return;

                    if( section == 0)
                        listener.onAcrossClueClick(position, clue);
                    else
                        listener.onDownClueClick(position, clue);
                }
            });
        }

        /**
         * Builds one row per across clue, pairing index i of the lookup array with index i of the
         * clue array. For example, clues "Cat" and "Dog" with lookup entries 1 and 4 give {number
         * 1, clue "Cat"} and {number 4, clue "Dog"}. The lookup array must be at least as long as
         * the clue array. A row whose put fails is printed and skipped, which shifts the later
         * positions.
         */
        public ArrayList<JSONObject> getAcrossClues() {
            ArrayList<JSONObject> jsonObjects = new ArrayList<JSONObject>();
            int len = puzzle.getAcrossClues().length;
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("number", puzzle.getAcrossCluesLookup()[i]);
                    jsonObject.put("clue", puzzle.getAcrossClues()[i]);
                    jsonObjects.add(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return jsonObjects;
        }

        /**
         * Same pairing as getAcrossClues, using the down arrays.
         */
        public ArrayList<JSONObject> getDownClues() {
            ArrayList<JSONObject> jsonObjects = new ArrayList<JSONObject>();
            int len = puzzle.getDownClues().length;
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("number", puzzle.getDownCluesLookup()[i]);
                    jsonObject.put("clue", puzzle.getDownClues()[i]);
                    jsonObjects.add(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return jsonObjects;
        }
    }

    /**
     * Non-static so it can call the outer fragment's getString for the tab titles.
     */
    public class SectionCluesAdapter extends FragmentPagerAdapter {

        public SectionCluesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its section from its pager position, so page 0 lists across clues and
            // page 1 lists down clues.
            return ClueListFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {

                case 0:
                    return getString(R.string.label_across);
                case 1:
                    return getString(R.string.label_down);
            }
            // No position beyond 1 is reached while getCount returns 2.
            return "";
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * The target is the clicked row's position in its list, and the hint is that row's clue text,
     * or empty if the row has none.
     */
    public interface ListClueListener {
        void onAcrossClueClick(int target, String hint);

        void onDownClueClick(int target, String hint);
    }
}
