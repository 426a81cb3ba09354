/*
 * Keeps the list of puzzle editions in a SQLite table named collection, in the file tts_system.db.
 * The constructor opens that file directly with openOrCreateDatabase and then runs migrate.
 * migrate creates the table when the file's user version is 0, then marks it version 1.
 * saveEdition inserts rows, getEditionbyFilename and getAllEditions map rows back into Edition
 * objects, deleteEdition removes rows by _id, and close closes the directly opened database before
 * the helper.
 */
package net.melvitia.tts.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import net.melvitia.tts.api.model.Edition;

public class SystemHelper extends SQLiteOpenHelper {
    private Context context;
    private SQLiteDatabase systemDatabase;
    
    private static SQLiteStatement insertStatement;
    private SQLiteStatement myDeleteEditionsStatement;
    static final String saveEditionQuery = "INSERT INTO collection (_id, title, cover, file, status) VALUES (?,?,?,?,?)";
    public SystemHelper(Context context){
        // With a null name, SQLiteOpenHelper is given no file; every query here goes through
        // systemDatabase instead.
        super(context, null, null, 1);
        
        this.context = context;
        File dbPath = context.getDatabasePath("tts_system.db");
        Log.i("DATABASE", dbPath.getAbsolutePath());
        systemDatabase = context.openOrCreateDatabase(dbPath.getAbsolutePath(), SQLiteDatabase.OPEN_READWRITE, null);
        
        migrate(context);
    }
    private void migrate(Context ctx){
        // getVersion reads SQLite's user_version, which is 0 in a newly created file.
        int oldVersion = systemDatabase.getVersion();
        if(oldVersion >= 2){
            //no need to do migrate anywhere
            return;
        }
        systemDatabase.beginTransaction();
        if(oldVersion == 0){
            //fresh database: create the tables
            createSystemTable();
        }
        
        // Marking success before endTransaction commits the CREATE; without it, endTransaction
        // would roll it back.
        systemDatabase.setTransactionSuccessful();
        systemDatabase.endTransaction();
        // VACUUM runs after endTransaction because SQLite does not allow it inside a transaction.
        systemDatabase.execSQL("VACUUM");
        // Once the version is 1, later opens skip createSystemTable, so its plain CREATE TABLE is
        // not repeated on an existing table.
        systemDatabase.setVersion(1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
    
    public void createSystemTable(){
        systemDatabase.execSQL("CREATE TABLE collection(_id INTEGER,title TEXT,cover TEXT,file TEXT,status INTEGER)");
        
    }
    
    
    /**
     * Adds the built-in edition with id 0, status 1 and the file name DatabaseHelper.DB_DEFAULT.
     */
    public void insertDefault(){
        Edition e = new Edition();
        e.id = 0;
        e.title = "Seri Asah Otak";
        e.cover = "https://tts.example/cdn/cover/default.png";
        e.status = 1;
        e.filename = DatabaseHelper.DB_DEFAULT;
        saveEdition(e);
    }
    public void saveEdition(Edition edition) {
        int _id = edition.id;
        String title = edition.title;
        String cover = edition.cover;
        String file = edition.filename;
        int status = edition.status;
        // A new statement is compiled on every call into the static field and closed after it
        // runs. bindString throws on a null title, cover or filename.
        insertStatement = systemDatabase.compileStatement(saveEditionQuery);
        // Binding positions 1 to 5 follow the column order in saveEditionQuery.
        insertStatement.bindLong(1, _id);
        insertStatement.bindString(2, title);
        insertStatement.bindString(3, cover);
        insertStatement.bindString(4, file);
        insertStatement.bindLong(5, status);
        insertStatement.execute();
        insertStatement.close();
    }
    public Edition getEditionbyFilename(String fileName) {
        Edition e = new Edition();
        // A null fileName becomes the text "null" through String.valueOf.
        Cursor cursor = systemDatabase.rawQuery("SELECT _id, title, cover, file, status FROM collection c WHERE c.file = ?", new String[]{String.valueOf(fileName)});
        // Only the first matching row is used. status is not read, so the returned Edition keeps
        // its default status. No match returns null.
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            int id = cursor.getInt(0);
            String title = cursor.getString(1);
            String cover = cursor.getString(2);
            String filename = cursor.getString(3);
            cursor.close();
            e.id = id;
            e.title = title;
            e.cover = cover;
            e.filename = filename;
            return e;
        }
        cursor.close();
        return null;
    }
    public ArrayList<Edition> getAllEditions(){
        ArrayList<Edition> data = new ArrayList<Edition>();
        // Rows come newest _id first.
        Cursor cursor = systemDatabase.rawQuery("SELECT _id, title, cover, file, status FROM collection ORDER BY _id DESC", null);
        while(cursor.moveToNext()){
            Edition e = new Edition();
            int id = cursor.getInt(0);
            String title = cursor.getString(1);
            String cover = cursor.getString(2);
            String filename = cursor.getString(3);
            int status = cursor.getInt(4);
            e.id = id;
            e.title = title;
            e.filename = filename;
            // Cover goes through setCover, not a direct field assignment as the other values are.
            e.setCover(cover);
            e.status = status;
            data.add(e);
        }
        cursor.close();
        return data;
    }
    /**
     * Counts rows by fetching every _id and reading the cursor size.
     */
    public int countEditions(){
        Cursor cursor = systemDatabase.rawQuery("SELECT _id FROM collection", null);
        int size = cursor.getCount();
        cursor.close();
        return size;
    }
    public void deleteEdition(int id){
        // Compiled on first use and kept; each call binds a new id over the previous one before
        // executing.
        if(myDeleteEditionsStatement == null){
            myDeleteEditionsStatement = systemDatabase.compileStatement(
                "DELETE FROM collection WHERE _id = ?");
        }
        myDeleteEditionsStatement.bindLong(1, id);
        myDeleteEditionsStatement.execute();
    }
    
    
    
    
    @Override
    public synchronized void close(){
        if(systemDatabase != null){
            systemDatabase.close();
        }
        super.close();
    }
    
    
    static final String getUnlocked = "SELECT COUNT(_id) as total FROM tts_master tts WHERE tts.locked = 1";
    /**
     * Queries for the tts_master, tts_mahfuzhat, tts_temp and tts_clues tables. The ones ending in
     * "= " expect an id appended to the text. updateTTSLock binds a LIMIT offset and count, so
     * binding 0 and 10 sets locked = 1 on the first ten rows by name.
     */
    static final String updateTTSLock = "UPDATE tts_master SET locked = 1 WHERE tts_master._id IN (SELECT _id FROM (SELECT _id FROM tts_master tts ORDER BY tts.name ASC LIMIT ?,?) temp )";
    static final String getAllTTS = "SELECT _id FROM tts_master ORDER BY tts_master.name ASC";
    static final String getEdition = "SELECT name, category, size, grid, best_time, locked FROM tts_master tts WHERE tts._id = ";
    static final String getMahfuzhat = "SELECT nasihat FROM tts_mahfuzhat tts WHERE tts._id = ";
    static final String getTemp = "SELECT response, elapsed, points FROM tts_temp WHERE tts_id = ";
    
    static final String getTTSCluesQuery = "SELECT _id, type, value FROM tts_clues c WHERE c.tts_id = ";
    static final String saveQuery = "INSERT INTO tts_temp (tts_id, response, elapsed, points) VALUES (?,?,?,?)";
    static final String updateQuery = "UPDATE tts_temp SET response=?, elapsed=?, points=? WHERE tts_id=?";
    
}
