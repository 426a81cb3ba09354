/*
 * Keeps a per-owner SQLite database "<owner>.db" listing the puzzle editions a user holds, each
 * row storing the edition's JSON text, a last-opened time and a status. initCollection must run
 * before any other method: it opens the database and, on first open, creates the table, inserts a
 * built-in first edition row and copies that edition's puzzle file from assets into the owner's
 * collection folder. getEdition maps an id to "<md5 of id>.tts" and opens it through one shared
 * EditionManager. The SQLiteOpenHelper base is built with no database name and empty callbacks,
 * and the database is opened directly instead.
 */
package net.melvitia.tts.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import net.melvitia.tts.DownloadService;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionManager extends SQLiteOpenHelper {

    /**
     * Appended either to the external storage root or to the app's files directory, depending on
     * whether external storage is mounted.
     */
    public static final String BASE_PATH = "/Android/data/net.melvitia.tts/files/";
    private static CollectionManager instance;
    /**
     * Schema version compared with the stored database version in init.
     */
    int currentVersion = 1;

    /**
     * Reused by every getAllCollection call, so a list returned earlier is cleared and refilled by
     * the next call.
     */
    private ArrayList<JSONObject> collections = new ArrayList<>();
    private SQLiteDatabase collectionDatabase;
    private String collectionOwner;
    private SQLiteStatement queryStatement;
    private Context context;
    private EditionManager editionManager;

    public CollectionManager(Context context) {
        super(context, null, null, 1);
        this.context = context;
        editionManager = new EditionManager(context);
    }

    public static CollectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new CollectionManager(context);
        }
        return instance;
    }

    /**
     * Also sets the owner used for file paths in getEdition and copyFirstEdition.
     */
    public void initCollection(String owner) {
        collectionOwner = owner;
        String dbName = owner + ".db";
        File dbFile = context.getDatabasePath(dbName);
        collectionDatabase = context.openOrCreateDatabase(dbFile.getAbsolutePath(),Context.MODE_PRIVATE,null);
        init(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addCollection(JSONObject e, int status) {
        // Each call compiles a new statement into the shared field and closes it, so this class
        // must not be used from several threads at once.
        queryStatement = collectionDatabase.compileStatement("INSERT INTO collections (_id, edition, last_opened, status) VALUES (?,?,?,?)");
        // The table has no uniqueness constraint, so adding the same id twice stores two rows;
        // optString gives "" when the object has no "id".
        queryStatement.bindString(1, e.optString("id"));
        queryStatement.bindString(2, e.toString());
        // Stamping the insert time as last_opened puts a newly added edition first in
        // getAllCollection.
        queryStatement.bindLong(3, System.currentTimeMillis());
        queryStatement.bindLong(4, status);
        queryStatement.execute();
        queryStatement.close();

    }

    public void removeCollection(String id) {
        // Deletes every row with this id, including duplicates.
        queryStatement = collectionDatabase.compileStatement("DELETE FROM collections WHERE _id=?");
        queryStatement.bindString(1, id);
        queryStatement.execute();
        queryStatement.close();
    }

    public void setLastOpenend(String id) {
        long time = System.currentTimeMillis();

        queryStatement = collectionDatabase.compileStatement("UPDATE collections SET last_opened=? WHERE _id=?");
        queryStatement.bindLong(1, time);
        queryStatement.bindString(2, id);
        queryStatement.execute();
        queryStatement.close();

    }

    public void updateCollection(String id, JSONObject e) {
        queryStatement = collectionDatabase.compileStatement("UPDATE collections SET edition=? WHERE _id=?");
        queryStatement.bindString(1, e.toString());
        queryStatement.bindString(2, id);
        queryStatement.execute();
        queryStatement.close();
    }

    /**
     * Returns editions newest-opened first; rows whose edition text does not parse as JSON are
     * skipped with a stack trace.
     */
    public ArrayList<JSONObject> getAllCollection() {
        collections.clear();
        String order = "last_opened DESC";
        String qry = "SELECT _id, edition, last_opened, status  FROM collections ORDER BY " + order;
        Cursor c = collectionDatabase.rawQuery(qry, null);
        c.getCount();
        while (c.moveToNext()) {
            String editionObj = c.getString(1);
            JSONObject object = null;
            try {
                object = new JSONObject(editionObj);
                collections.add(object);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        c.close();

        return collections;
    }

    /**
     * Always returns the same EditionManager object, reopened on the new file, or null when
     * opening throws SQLiteException.
     */
    public EditionManager getEdition(String id) {
        String fileName = DownloadService.md5(id);
        try {
            Log.d("Collection Manager","Collection owner "+collectionOwner);
            editionManager.openEdition(collectionOwner, fileName + ".tts");
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }
        return editionManager;

    }

    public JSONObject getEditionObject(String id) {

        // This compiled statement is closed at once and is never executed.
        collectionDatabase.compileStatement("SELECT _id FROM collections WHERE _id = ?").close();
        String selectQuery = "SELECT _id, edition FROM collections WHERE _id = ?";
        Cursor cursor = collectionDatabase.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        // Only the first matching row is read; text that fails to parse also yields null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String edition = cursor.getString(1);
            JSONObject object = null;
            // The string is already copied out, so the cursor can be closed before parsing.
            cursor.close();
            try {
                object = new JSONObject(edition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        } else {

            cursor.close();

        }
        return null;
    }

    /**
     * Example: a new file has version 0, so the table is created and seeded and the version is set
     * to 1; later opens see 1 >= 1 and return at once. An exception from createDatabase rolls back
     * through endTransaction and leaves the version at 0.
     */
    private void init(Context context) {
        int version = collectionDatabase.getVersion();
        if (version >= currentVersion) {
            return;
        }
        collectionDatabase.beginTransaction();
        try {
            if (version == 0) {
                createDatabase();
                initFirstEdition();
            }

            collectionDatabase.setTransactionSuccessful();
        } finally {
            collectionDatabase.endTransaction();
        }
        // Runs after the transaction ends, since SQLite does not allow VACUUM inside a
        // transaction.
        collectionDatabase.execSQL("VACUUM");
        collectionDatabase.setVersion(currentVersion);
    }

    private void createDatabase() {
        collectionDatabase.execSQL("CREATE TABLE collections(_id TEXT,edition TEXT,last_opened INTEGER,status INTEGER)");
    }

    /**
     * Every exception is caught here, so a failed seed or copy still lets the table creation
     * commit.
     */
    private void initFirstEdition() {
        final JSONObject object = new JSONObject();
        final JSONObject author = new JSONObject();
        try {
            author.put("id", "0");
            author.put("name", "JaneDoe");

            object.put("id", "06101986");
            object.put("title", "Asah Otak #1");
            object.put("author", author);
            object.put("cover", "06101986.png");
            object.put("type", "free");
            object.put("total_puzzles", 250);
            object.put("total_complete", 0);
            object.put("bonus_points", 100);
            object.put("published_date", "06-10-1986");
            object.put("status", 1);
            addCollection(object, 1);
            copyFirstEdition();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyFirstEdition() {

        try (InputStream is = context.getAssets().open(DatabaseHelper.DB_DEFAULT)) {
            // Uses the same md5-of-id naming as getEdition, so this file is what getEdition opens
            // for the seeded id.
            String md5Name = DownloadService.md5("06101986");
            File f;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                f = new File(Environment.getExternalStorageDirectory() + BASE_PATH + collectionOwner + "/collection/");
            } else {
                f = new File(context.getFilesDir() + BASE_PATH + collectionOwner + "/collection/");
            }
            // mkdirs creates the owner folder and its collection subfolder together.
            if (!f.exists())
                f.mkdirs();

            f = new File(f, md5Name + ".tts");

            try (OutputStream os = new FileOutputStream(f)) {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                os.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * True when at least one row exists for the id; the status column is not checked.
     */
    public boolean isDownloaded(String id) {
        String selectQuery = "SELECT _id, status FROM collections WHERE _id = ?";
        Cursor cursor = collectionDatabase.rawQuery(selectQuery, new String[]{String.valueOf(id)});

        int count = cursor.getCount();
        cursor.close();
        return count > 0 ? true : false;
    }
}
