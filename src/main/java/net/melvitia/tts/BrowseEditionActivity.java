/*
 * Shows one collection edition's puzzles in a grid and launches Player for an unlocked one. The
 * edition JSON comes from the intent. Its EditionManager is kept in a static field that other
 * classes use. When Player returns RESULT_OK, the finished puzzle's time is recorded and more
 * puzzles may be unlocked. The edition's completion counts are then written back through
 * CollectionManager. Every return from Player, finished or not, reloads the list from the
 * EditionManager.
 */
package net.melvitia.tts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;

import net.melvitia.tts.engine.Puzzle;
import net.melvitia.tts.helper.CollectionManager;
import net.melvitia.tts.helper.EditionManager;
import net.melvitia.tts.model.PLAY;
import net.melvitia.tts.view.adapter.PuzzleItemAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the puzzles of one collection edition, received as JSON in the "edition" extra, and opens
 * an unlocked one in Player. When a puzzle comes back finished, its best time is kept, more
 * puzzles unlock and the collection's progress is stored.
 */
public class BrowseEditionActivity extends AppCompatActivity {

    /**
     * The open edition; Player saves its puzzles here and PuzzleItemAdapter draws thumbnails from it.
     */
    public static EditionManager editionManager;

    /**
     * Lets onActivityResult ignore results from any other launch.
     */
    private static final int REQUEST_PLAY = 3002;

    private JSONObject edition;
    /**
     * Backing list of the adapter; refreshPuzzles replaces its contents rather than appending.
     */
    private ArrayList<JSONObject> puzzles = new ArrayList<JSONObject>();
    private PuzzleItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_edition);

        try {
            edition = new JSONObject(getIntent().getStringExtra("edition"));
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            return;
        }
        getSupportActionBar().setTitle(edition.optString("title"));

        // Assigns the static field before the adapter or Player can read it.
        editionManager = CollectionManager.getInstance(this).getEdition(edition.optString("id"));
        // the first open of an edition unlocks its first ten puzzles
        if (editionManager.countUnlockedTTS() == 0) {
            editionManager.unlockTTSs(0, 10);
        }

        GridView grid = (GridView) findViewById(R.id.puzzleGrid);
        adapter = new PuzzleItemAdapter(this, 0, puzzles);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = (JSONObject) parent.getItemAtPosition(position);
                // An item without "is_locked" counts as locked.
                if (item.optBoolean("is_locked", true)) {
                    Toast.makeText(BrowseEditionActivity.this, R.string.msg_puzzle_locked, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(BrowseEditionActivity.this, Player.class);
                // The Puzzle is Serializable, so the whole object travels in the extra.
                intent.putExtra("puzzle", editionManager.getPuzzle(item.optInt("id")));
                intent.putExtra("mode", PLAY.MODE_REGULAR);
                startActivityForResult(intent, REQUEST_PLAY);
                overridePendingTransition(R.anim.animation_enter_left, R.anim.animation_leave_left);
            }
        });
        refreshPuzzles();
    }

    private void refreshPuzzles() {
        // Clearing first keeps repeated refreshes from duplicating rows.
        adapter.clear();
        adapter.addAll(editionManager.getPuzzles());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PLAY) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            // an unfinished puzzle: the list shows the progress the player saved
            refreshPuzzles();
            return;
        }
        // A result without "puzzle_id" looks up id 0.
        Puzzle puzzle = editionManager.getPuzzle(data.getIntExtra("puzzle_id", 0));
        // The played time of the stored puzzle is passed as the finishing time.
        editionManager.updateTime(puzzle, puzzle.getPlayedTime());

        int unlocked = editionManager.countUnlockedTTS();
        // When countNeedPlayed for the current unlocked count is zero or less, the next
        // needForUnlock puzzles are unlocked, starting at index unlocked. With 10 unlocked, that
        // starts at index 10.
        if (editionManager.countNeedPlayed(unlocked) <= 0) {
            editionManager.unlockTTSs(unlocked, EditionManager.needForUnlock);
        }

        try {
            // Both counts are written into the edition JSON, and updateCollection then stores that
            // JSON under the edition id.
            edition.put("total_complete", editionManager.countFinishedPuzzles());
            edition.put("total_puzzles", editionManager.countTotalPuzzles());
            CollectionManager.getInstance(this).updateCollection(edition.optString("id"), edition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reloads so the grid shows the new times and any newly unlocked puzzles.
        refreshPuzzles();
    }
}
