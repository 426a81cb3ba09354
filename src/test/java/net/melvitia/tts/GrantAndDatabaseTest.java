/*
 * Checks granted items and the three storage helpers. grant feeds items to ContentManager.addItems
 * for the guest: helper counts go to PointSystem, and an edition joins CollectionManager and
 * starts DownloadService. openCopy puts a copy of the bundled theta.tts in the editions folder,
 * edits one row and opens it with DatabaseHelper, so the tests can read, save, unlock and time
 * puzzles without touching the bundled file. The last test runs SystemHelper's edition table
 * through save, list, lookup, delete and insertDefault.
 */
package net.melvitia.tts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;

import net.melvitia.tts.api.model.*;
import net.melvitia.tts.engine.Box;
import net.melvitia.tts.engine.Puzzle;
import net.melvitia.tts.helper.*;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.Robolectric;

/** Granted items, and the collection, edition-database and system-database helpers. */
public class GrantAndDatabaseTest extends TestSupport {
    /**
     * Served by the local server from stubs/server/data/edition-pagi.tts; the download test
     * compares the saved file's length with that source.
     */
    private static final String EDITION_URL = "http://127.0.0.1:" + TestSupport.PORT + "/store/files/edition-pagi.tts";
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.allowStorage();
    }

    private void grant(Item... items) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity is built only to supply an activity; the items are wrapped in an ArrayList
        // before being passed on with owner "guest" and token "token".
        ContentManager.getInstance().addItems(activity, new ArrayList<>(List.of(items)), "guest", "token");
    }

    @Test
    public void grantedHelpersAreAddedAndSaved() throws Exception {
        PointSystem points = PointSystem.getInstance(app);
        // Counts are read before granting so the checks compare gains, not absolute values.
        int error = points.getHintError(), letter = points.getHintLetter(), word = points.getHintWord();

        // Item(2, 3), Item(3, 4) and Item(4, 5) raise the error, letter and word hints by 3, 4 and
        // 5.
        grant(new Item(2, 3), new Item(3, 4), new Item(4, 5));

        // Clearing the static instance makes getInstance build a new PointSystem, so loadLocal
        // proves the counts were saved and not just held in memory.
        Field instance = PointSystem.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PointSystem reloaded = PointSystem.getInstance(app);
        reloaded.loadLocal();
        assertEquals(error + 3, reloaded.getHintError());
        assertEquals(letter + 4, reloaded.getHintLetter());
        assertEquals(word + 5, reloaded.getHintWord());
    }

    @Test
    public void aGrantedEditionJoinsTheCollectionAndItsDownloadOpens() throws Exception {
        JSONObject edition = new JSONObject().put("id", "pagi").put("title", "Edisi Pagi")
                .put("author", new JSONObject().put("name", "Redaksi"));
        // Item type 1 carries editions as TTSModel records, each with its download URL.
        grant(new Item(1, new ArrayList<>(List.of(new TTSModel(edition, EDITION_URL)))));

        CollectionManager collections = CollectionManager.getInstance(app);
        // The edition is listed as downloaded right after the grant, before the download service
        // has run.
        assertTrue(collections.isDownloaded("pagi"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals(EDITION_URL, start.getStringExtra("url"));

        // The service is run by hand, then the test polls for up to 10 s until the file under
        // BASE_PATH + "guest/collection/" + md5("pagi") + ".tts" reaches the source's length.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        long size = new File("stubs/server/data/edition-pagi.tts").length();
        File target = new File(Environment.getExternalStorageDirectory() + CollectionManager.BASE_PATH
                + "guest/collection/" + DownloadService.md5("pagi") + ".tts");
        long end = System.currentTimeMillis() + 10000;
        while (target.length() < size && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            TestSupport.idleFor(50);
        }
        // The granted edition holds 12 puzzles once its file is in place.
        assertEquals(12, collections.getEdition("pagi").countTotalPuzzles());
    }

    @Test
    public void removingACollectionDropsOnlyItsRow() throws Exception {
        CollectionManager collections = CollectionManager.getInstance(app);
        collections.initCollection("guest");
        collections.addCollection(new JSONObject().put("id", "senja").put("title", "Edisi Senja"), 1);

        // Only the "senja" row goes; the seeded edition stays listed.
        collections.removeCollection("senja");

        assertFalse(collections.isDownloaded("senja"));
        assertTrue(collections.isDownloaded("06101986"));
    }

    /** Copies the bundled edition to the editions folder, renaming puzzle 15 so it sorts first. */
    private DatabaseHelper openCopy() throws Exception {
        File copy = new File(Environment.getExternalStorageDirectory() + TTSStuff.getEditionsPath(), "copy.tts");
        copy.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("theta.tts"); OutputStream out = new FileOutputStream(copy)) {
            // The asset is copied byte for byte, so the renaming below changes only the copy.
            in.transferTo(out);
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // "Asah Otak 00" sorts before "Asah Otak 001", which is why getAllTTS starts with 15
            // and then 1, 2, 3.
            db.execSQL("UPDATE tts_master SET name = 'Asah Otak 00' WHERE _id = 15");
        }
        DatabaseHelper helper = new DatabaseHelper(app, "copy.tts");
        // createDatabase runs before openDatabase.
        helper.createDatabase();
        helper.openDatabase();
        return helper;
    }

    private static Box firstBox(Puzzle puzzle) {
        // Takes the first non-null box in row order; get() throws if a puzzle had no boxes at all.
        return Arrays.stream(puzzle.getBoxes()).flatMap(Arrays::stream).filter(Objects::nonNull).findFirst().get();
    }

    @Test
    public void theEditionDatabaseReadsPuzzlesInNameOrderAndUnlocksTheFirstTen() throws Exception {
        DatabaseHelper helper = openCopy();
        Puzzle puzzle = helper.getTTSbyId(11);
        // Puzzle 11 is a 15 by 15 grid: width, row count and first row's length are all 15.
        assertEquals(List.of(15, 15, 15), List.of(puzzle.getWidth(), puzzle.getBoxes().length, puzzle.getBoxes()[0].length));
        assertTrue(puzzle.getAcrossClues().length > 0);
        assertEquals(puzzle.getAcrossClues().length, puzzle.getAcrossCluesLookup().length);
        assertEquals(puzzle.getDownClues().length, puzzle.getDownCluesLookup().length);
        assertEquals(puzzle.getAcrossClues().length + puzzle.getDownClues().length, puzzle.getRawClues().length);
        // An id that is not in the table gives null rather than an exception.
        assertNull(helper.getTTSbyId(999));

        assertEquals(250, helper.countTTS());
        assertArrayEquals(new int[] {15, 1, 2, 3}, Arrays.copyOf(helper.getAllTTS(), 4));
        // Unlocking ten from offset 0 leaves 10 unlocked and 240 locked of the 250.
        helper.unlockTTSs(0, 10);
        assertEquals(10, helper.countUnlockedTTS());
        assertEquals(240, helper.countLockedTTS());
        assertFalse(helper.getRandomMahfuzhat().isEmpty());
        helper.close();
    }

    @Test
    public void aSavedResponseItsTimeAndTheBestTimeAreReadBack() throws Exception {
        DatabaseHelper helper = openCopy();
        Puzzle puzzle = helper.getTTSbyId(2);
        // five letters: the edition keeps the time only once the filled share rounds above 0 %
        Arrays.stream(puzzle.getBoxes()).flatMap(Arrays::stream).filter(Objects::nonNull).limit(5).forEach(box -> box.setRespon('K'));
        puzzle.setPlayedTime(42000);
        helper.save(puzzle);
        assertEquals('K', firstBox(helper.getTTSbyId(2)).getRespon());
        assertEquals(42000, helper.getTTSbyId(2).getPlayedTime());
        firstBox(puzzle).setRespon('M');
        helper.save(puzzle);
        // A second save overwrites the first box's response, 'K' becoming 'M'.
        assertEquals('M', firstBox(helper.getTTSbyId(2)).getRespon());

        // Saving responses and time alone does not count the puzzle as complete; after updateTime
        // it counts as one.
        assertEquals(0, helper.countComplete());
        helper.updateTime(puzzle, 120000);
        // The best time is the smaller one: 150000 leaves 120000, and 90000 then replaces it.
        helper.updateTime(helper.getTTSbyId(2), 150000);
        assertEquals(120000, helper.getTTSbyId(2).endTime);
        helper.updateTime(helper.getTTSbyId(2), 90000);
        assertEquals(90000, helper.getTTSbyId(2).endTime);
        assertEquals(1, helper.countComplete());
        helper.close();
    }

    /**
     * Builds an edition whose title, cover and filename all come from its id, e.g. 3 gives "Edisi
     * 3", "cover3.png" and "e3.tts".
     */
    private static Edition edition(int id) {
        Edition e = new Edition();
        e.id = id;
        e.title = "Edisi " + id;
        e.cover = "cover" + id + ".png";
        e.filename = "e" + id + ".tts";
        return e;
    }

    @Test
    public void theSystemDatabaseKeepsEditionsNewestFirst() {
        SystemHelper system = new SystemHelper(app);
        system.saveEdition(edition(3));
        system.saveEdition(edition(7));

        List<Edition> all = system.getAllEditions();
        // Edition 7, the later saved and higher id, comes before 3, and its cover is read back.
        assertEquals(List.of(7, 3), List.of(all.get(0).id, all.get(1).id));
        assertEquals("cover7.png", all.get(0).cover);
        assertEquals("Edisi 3", system.getEditionbyFilename("e3.tts").title);
        // A filename with no row gives null.
        assertNull(system.getEditionbyFilename("none.tts"));
        assertEquals(2, system.countEditions());

        system.deleteEdition(7);
        assertEquals(1, system.countEditions());
        assertNull(system.getEditionbyFilename("e7.tts"));
        system.insertDefault();
        // insertDefault adds a row for DB_DEFAULT with id 0.
        assertEquals(0, system.getEditionbyFilename(DatabaseHelper.DB_DEFAULT).id);
        system.close();
    }
}
