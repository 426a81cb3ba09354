/*
 * Sets up and queries a SQLite crossword database. On first setup it copies a bundled database
 * from the app's assets into the app database directory, opens it read-write, and sets locked to 1
 * on the first ten puzzles by name. A puzzle is loaded by id: its master row gives a "WxH" size
 * and a row-major grid string, clue rows are split into across and down lists, and saved progress
 * from tts_temp is laid over the boxes. save writes the responses back to tts_temp as a string in
 * the same grid layout. The static DB_NAME decides whether files resolve under the app path or the
 * external editions path, and openDatabase must run before any query method because they all use
 * the database field.
 */
package net.melvitia.tts.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

import net.melvitia.tts.TTSStuff;
import net.melvitia.tts.engine.Box;
import net.melvitia.tts.engine.Puzzle;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Database terutama terdiri atas tabel-tabel berikut:
	 * 
	 * tts_master - data utama setiap tts
	 * tts_clues - petunjuk setiap tts
	 * tts_temp - menyimpan tts yang sedang dimainkan
	 * tts_mahfuzhat - kumpulan nasihat
	 */
	
	static final String countLocked = "SELECT COUNT(_id) as total FROM tts_master tts WHERE tts.locked = 0";
	/**
	 * This counts rows with locked = 1, while countLocked above counts locked = 0; unlockTTSs is
	 * what sets rows to 1.
	 */
	static final String getUnlocked = "SELECT COUNT(_id) as total FROM tts_master tts WHERE tts.locked = 1";
	static final String getAllTTS = "SELECT _id FROM tts_master ORDER BY tts_master.name ASC";
	static final String countFinished = "SELECT COUNT(_id) as total FROM tts_master tts WHERE tts.best_time is Not Null";
	/**
	 * The query prefixes that end in "= " have an int id appended by the caller, and readers fetch
	 * columns by index, so the select order here must stay as it is.
	 */
	static final String getTTSQuery = "SELECT name, category, size, grid, best_time, locked FROM tts_master tts WHERE tts._id = ";
	static final String getTTSCluesQuery = "SELECT _id, type, value FROM tts_clues c WHERE c.tts_id = ";

	/**
	 * isPlayed also uses this query, only to test whether a saved row exists for the puzzle.
	 */
	static final String getTemp = "SELECT response, elapsed, points FROM tts_temp WHERE tts_id = ";
	static final String saveQuery = "INSERT INTO tts_temp (tts_id, response, elapsed, points) VALUES (?,?,?,?)";
	static final String updateQuery = "UPDATE tts_temp SET response=?, elapsed=?, points=? WHERE tts_id=?";
	
	static final String getMahfuzhat = "SELECT nasihat FROM tts_mahfuzhat tts WHERE tts._id = ";
	/**
	 * The two parameters fill LIMIT offset,count over the rows sorted by name, and the matching
	 * ids are then updated through the nested subselect.
	 */
	static final String updateTTSLock = "UPDATE tts_master SET locked = 1 WHERE tts_master._id IN (SELECT _id FROM (SELECT _id FROM tts_master tts ORDER BY tts.name ASC LIMIT ?,?) temp )";
	
	static final String saveEditionQuery = "INSERT INTO collection (_id, title, cover, file, status) VALUES (?,?,?,?,?)";
	
	public final static String DB_DEFAULT = "theta.tts";
	/**
	 * DB_NAME is static, so every helper instance shares it, and the constructor and copyDatabase
	 * both overwrite it; the last value written decides which file openDatabase and checkDatabase
	 * resolve.
	 */
	private static String DB_NAME = DB_DEFAULT;
	private static String DB_PATH = "data/data/net.melvitia.tts/databases/";

	private SQLiteDatabase database;
	private Context context;
	/**
	 * The static statement is compiled again on each save and closed right after it runs.
	 */
	private static SQLiteStatement insertStatement;

	public DatabaseHelper(Context context, String databasename)	{
		super(context, databasename, null, 1);
		this.context = context;
		DB_NAME = databasename;
	}

	public static String getDBPath()
	{
		return DB_PATH;
	}
	
	/**
	 * Metode createDatabase() adalah metode utama untuk menyiapkan database.
	 * Jika database belum ada, database bawaan disalin dari assets,
	 * dibuka, lalu sepuluh tts pertama dibuka kuncinya.
	 */

	public void createDatabase() throws IOException {
		// Either file already existing returns early without opening anything, so the caller still
		// has to call openDatabase.
		if (checkDatabase(DB_NAME)) return;
		if (checkDatabase(DB_DEFAULT )) return;

		// Called in order to create empty database by superclass
		this.getReadableDatabase().close();

		try {
			copyDatabase();
			openDatabase();
			// unlockTTSs uses the database field, so openDatabase has to succeed before it.
			unlockTTSs(0, 10);

		} catch (Exception e) {
			// Any failure during copy, open or unlock is rethrown as an Error, not as the declared
			// IOException.
			throw new Error("Error copying database", e);
		}
	}

	/**
	 * Copies the bundled database from assets to the application database
	 * path from where it could be used by application.
	 */
	private void copyDatabase() throws IOException {
		// Open local DB as the input stream
		InputStream input = context.getAssets().open(DB_DEFAULT);
		// The copy always goes to DB_PATH plus DB_DEFAULT, whatever name the helper was built
		// with.
		String outputFileName = DB_PATH + DB_DEFAULT;
		OutputStream output = new FileOutputStream(outputFileName);
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, and the loop also stops on a read of 0 bytes.
		while ((length = input.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}

		output.flush();
		output.close();
		input.close();
		// After the copy the shared name becomes the default, so openDatabase picks the app path
		// branch.
		DB_NAME = DB_DEFAULT;
	}

	/**
	 * Opens the database for reading and writing
	 */
	public void openDatabase() throws SQLiteException {
		// A name equal to "theta.tts", ignoring case, opens
		// "data/data/net.melvitia.tts/databases/theta.tts". Any other name is looked up under the
		// external storage directory plus the editions path.
		database = SQLiteDatabase.openDatabase(DB_NAME.equalsIgnoreCase(DB_DEFAULT) ? DB_PATH + DB_NAME
				: Environment.getExternalStorageDirectory()	+ TTSStuff.getEditionsPath() + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		migrate(context);

	}
	
	/**
	 * Menaikkan versi database ke 2 dan menjalankan VACUUM.
	 * @param context
	 */
	private void migrate(Context context) {
		// The version is stored in the database file, so this block runs once per file: an empty
		// transaction, then VACUUM, which SQLite does not allow inside a transaction, then the
		// version is set to 2.
		if (database.getVersion() < 2)	{
			database.beginTransaction();
			try	{
				database.setTransactionSuccessful();
			} finally	{
				database.endTransaction();
			}
			database.execSQL("VACUUM");
			database.setVersion(2);
		}

	}

	private boolean checkDatabase(String databaseName) {
		SQLiteDatabase checkDB = null;
		try	{
			// This uses the same path rule as openDatabase but opens read-only, just to probe
			// whether the file exists.
			checkDB = SQLiteDatabase.openDatabase(databaseName.equalsIgnoreCase(DB_DEFAULT) ? DB_PATH + databaseName
					: Environment.getExternalStorageDirectory()	+ TTSStuff.getEditionsPath()	+ databaseName,
					null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			System.err.println("checkDatabase: " +e.getMessage());
			// database does't exist yet.
		}
		if (checkDB != null)checkDB.close();
		// The result is true only when the open succeeded; the probe handle is closed first either
		// way.
		return checkDB == null ? false : true;
	}

	/**
	 * Both hooks are empty because the schema comes from the copied asset file and migrate.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}

	/**
	 * Menghitung jumlah seluruh tts di tabel master.
	 * 
	 * @return count
	 */
	public int countTTS() {
		int count = 0;
		Cursor cursor = database.rawQuery("SELECT _id FROM tts_master", null);
		count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Override
	public synchronized void close() {
		if (database != null)
		database.close();
		super.close();
	}

	public Puzzle getTTSbyId(int id) {
		// If there is no master row, the method skips to the end and returns null.
		Cursor cursor = database.rawQuery(getTTSQuery + id, null);
		String title = "", size = "", grid = "";
		long best_time = 0;
		int locked = 0;

		if (cursor.getCount() > 0) {
			// Should more than one row match, the values from the last row win.
			while (cursor.moveToNext()) {
				title = cursor.getString(0);
				size = cursor.getString(2);
				grid = cursor.getString(3);
				best_time = cursor.getLong(4);
				locked = cursor.getInt(5);
			}
			cursor.close();
			
			Puzzle puzzle = new Puzzle();
			puzzle.id = id;
			
			// A size of "13x11" gives width 13 and height 11; boxes are indexed [y][x], so the
			// outer array holds rows.
			String[] widthheight = size.split("x");
			int width = Integer.parseInt(widthheight[0]);
			int height = Integer.parseInt(widthheight[1]);

			Box[][] boxes = new Box[height][width];

			puzzle.setTitle(title);
			puzzle.setWidth(width);
			puzzle.setHeight(height);
			puzzle.endTime = best_time;
			puzzle.setLocked(locked);

			// Grid characters are read row-major, with i = y*width + x. In a 13-wide grid, cell
			// (y=2, x=4) reads character 30, and a grid shorter than width*height throws.
			char[] tempsol = grid.toCharArray();

			// '.' marks a shaded box, which stays null
			for (int i = 0, y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (tempsol[i] != '.') {
						boxes[y][x] = new Box();
						boxes[y][x].setSolusi(tempsol[i]);
						boxes[y][x].setRespon(' ');
					}
					i++;
				}
			}

			puzzle.setBoxes(boxes);

			ArrayList<String> arDown = new ArrayList<String>();
			ArrayList<Integer> arDownLookup = new ArrayList<Integer>();
			ArrayList<String> arAcross = new ArrayList<String>();
			ArrayList<Integer> arAcrossLookup = new ArrayList<Integer>();
			ArrayList<String> arClues = new ArrayList<String>();
			
			cursor = database.rawQuery(getTTSCluesQuery + id, null);
			if (cursor.getCount() > 0) {
				// A type of "a" in any case goes to across and every other type goes to down;
				// rawClues keeps all clues in query order.
				while (cursor.moveToNext()) {
					String type = cursor.getString(1);
					String clue = cursor.getString(2);
					if (type.equalsIgnoreCase("a"))	{
						arAcross.add(clue);
						arClues.add(clue);
					}
					else {
						arDown.add(clue);
						arClues.add(clue);
					}
				}

				// The lookup arrays are built only when the puzzle has at least one clue row. They
				// collect each box's nonzero clue number in row-major scan order, separately for
				// boxes flagged across and down.
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						if (boxes[y][x] != null) {
							if (boxes[y][x].isMendatar()) {
								if (boxes[y][x].getNomorClue() != 0) {
									arAcrossLookup.add(Integer.valueOf(boxes[y][x].getNomorClue()));
								}
							}
							if (boxes[y][x].isMenurun()) {
								if (boxes[y][x].getNomorClue() != 0) {
									arDownLookup.add(Integer.valueOf(boxes[y][x].getNomorClue()));
								}
							}
						}
					}
				}

			}
			cursor.close();

			String[] clues = new String[arDown.size()];
			clues = arDown.toArray(clues);
			puzzle.setDownClues(clues);

			Integer[] lookup = new Integer[arDownLookup.size()];
			lookup = arDownLookup.toArray(lookup);
			puzzle.setDownCluesLookup(lookup);

			clues = new String[arAcross.size()];
			clues = arAcross.toArray(clues);
			puzzle.setAcrossClues(clues);

			lookup = new Integer[arAcrossLookup.size()];
			lookup = arAcrossLookup.toArray(lookup);
			puzzle.setAcrossCluesLookup(lookup);

			clues = new String[arClues.size()];
			clues = arClues.toArray(clues);
			puzzle.setRawClues(clues);
			// The clue count is the total number of clue rows, across and down together.
			puzzle.setNumberOfClues(clues.length);

			// Saved progress is applied last, after setBoxes, so it overwrites the blank responses
			// set above.
			loadTemp(puzzle);
			return puzzle;
		}
		cursor.close();
		return null;
	}

	/**
	 * The result is null, not an empty array, when tts_master has no rows; ids come in name order.
	 */
	public int[] getAllTTS() {
		SQLiteDatabase database = this.database;
		Cursor cursor = database.rawQuery(getAllTTS, null);

		int[] ret = null;
		int cnt = cursor.getCount();
		if (cnt > 0) {
			ret = new int[cnt];
			int i = 0;
			while (cursor.moveToNext()) {
				ret[i++] = cursor.getInt(0);
			}
		}
		cursor.close();
		return ret;
	}
	
	/**
	 * On any exception the method reopens the database and retries once; if that also fails it
	 * returns 0.
	 */
	public int countUnlockedTTS() {
		int cnt = 0;
		Cursor cursor;
		try	{
			cursor = database.rawQuery(getUnlocked, null);
			cursor.moveToFirst();
			cnt = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
			// retry once after reopening the database
			try	{
				openDatabase();
				cursor = database.rawQuery(getUnlocked, null);
				cursor.moveToFirst();
				cnt = cursor.getInt(0);
				cursor.close();
			} catch (SQLiteException  e2)	{
			} catch (Throwable t2) {}
		} catch (Throwable t) {}
		return cnt;
	}

	/**
	 * This counts rows whose best_time is not null; updateTime writes a value, even 0, so any
	 * puzzle passed to it is counted.
	 */
	public int countComplete() {
		int cnt = 0;
		Cursor cursor;
		try	{
			cursor = database.rawQuery(countFinished, null);
			cursor.moveToFirst();
			cnt = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
			// retry once after reopening the database
			try	{
				openDatabase();
				cursor = database.rawQuery(countFinished, null);
				cursor.moveToFirst();
				cnt = cursor.getInt(0);
				cursor.close();
			} catch (SQLiteException  e2)	{
			} catch (Throwable t2) {}
		} catch (Throwable t) {
		}
		return cnt;
	}
	
	/**
	 * Same retry pattern as countUnlockedTTS, but with a stack trace printed when the second
	 * attempt fails with a SQLiteException.
	 */
	public int countLockedTTS() {
		int cnt = 0;
		Cursor cursor;
		try	{
			cursor = database.rawQuery(countLocked, null);
			cursor.moveToFirst();
			cnt = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
			// retry once after reopening the database
			try	{
				openDatabase();
				cursor = database.rawQuery(countLocked, null);
				cursor.moveToFirst();
				cnt = cursor.getInt(0);
				cursor.close();
			} catch (SQLiteException  e2)	{
				e2.printStackTrace();
			} catch (Throwable t2) {}
		} catch (Throwable t) {}
		return cnt;
	}
	
	public int countMahfuzhat() {
		SQLiteDatabase database = this.database;
		Cursor cursor = database.rawQuery("SELECT _id FROM tts_mahfuzhat", null);

		int cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}
	
	/**
	 * Returns "" when no row has this _id, and the last row when several do.
	 */
	public String getMahfuzhatById(int id) {
		SQLiteDatabase database = this.database;
		Cursor cursor = database.rawQuery(getMahfuzhat + id, null);

		String ret = "";
		int cnt = cursor.getCount();
		if (cnt > 0) {
			while (cursor.moveToNext()) {
				ret = cursor.getString(0);
			}
		}
		cursor.close();
		return ret;
	}
	
	public String getRandomMahfuzhat() {
		String ret = "";
		int min = 0;
		int max = countMahfuzhat() - 1;
		try	{
			Random rand = new Random();
			// With 5 rows, nextInt(5) yields 0 to 4, used directly as an _id. With 0 rows,
			// nextInt(0) throws IllegalArgumentException, which is caught, so "" is returned.
			int pilih = rand.nextInt((max - min) + 1) + min;
			ret = getMahfuzhatById(pilih);
		} catch (Exception e) {}
		return ret;
	}

	public void loadTemp(Puzzle puzzle) {
		SQLiteDatabase database = this.database;
		// Only the first matching row is used.
		Cursor cursor = database.rawQuery(getTemp	+ puzzle.id, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String response = cursor.getString(0);
			Long playedTime = cursor.getLong(1);
			int p = cursor.getInt(2);

			// Restore the saved responses into the boxes
			Box[][] box = puzzle.getBoxes();
			int cell = 0;
			for (int y = 0; y < box.length; y++) {
				for (int x = 0; x < box[y].length; x++) {
					if (box[y][x] != null) {
						// The saved response string shares the grid's row-major layout: cell
						// advances for shaded cells too, so a 3x2 grid needs six characters and a
						// shorter string throws.
						char r = response.charAt(cell);
						// A '.' leaves the box's response as it was, which is ' ' right after
						// getTTSbyId.
						if (r != '.') {
							box[y][x].setRespon(r);
						}
					}
					cell++;
				}
			}
			puzzle.setPlayedTime(playedTime);
			// The played flag and played time are set only when a saved row exists.
			puzzle.setPlayed(true);
		}
		cursor.close();
	}

	public void save(Puzzle puzzle) {
		StringBuilder respon = new StringBuilder();

		int percentFilled = puzzle.getPercentFilled();
		int percentComplete = puzzle.getPercentComplete();

		Box[][] kotak = puzzle.getBoxes();

		for (int y = 0; y < kotak.length; y++) {
			for (int x = 0; x < kotak[y].length; x++) {
				Box box = kotak[y][x];

				// shaded
				if (box == null)
					respon.append('.');
				else if (kotak[y][x].getRespon() == ' ') {
					respon.append('.');
				} else {
					char huruf = percentComplete != 100 ? kotak[y][x].getRespon() : ('.');
					respon.append(huruf);

				}
			}
		}
		// The string length is the sum of the row lengths, matching the cell index that loadTemp
		// advances for every cell.
		String temp = respon.toString();
		

		long updatedPlayedTime = 0;
		// Waktu bermain hanya disimpan jika ada kotak yang terisi
		if (percentFilled != 0)	{
			updatedPlayedTime = puzzle.getPlayedTime();
		}

		// An existing row is updated and otherwise one is inserted; the two statements bind in
		// different orders, and points is always bound as 0.
		if (isPlayed(puzzle.id)) {
			insertStatement = database.compileStatement(updateQuery);

            // bind the data
            insertStatement.bindString(1, temp);
            insertStatement.bindLong(2, updatedPlayedTime);
            insertStatement.bindLong(3, 0);
            insertStatement.bindLong(4, puzzle.id);
            
            // execute the statement
            insertStatement.execute();
            insertStatement.close();
		} else	{
			insertStatement = database.compileStatement(saveQuery);

            // bind the data
            insertStatement.bindLong(1, puzzle.id);
            insertStatement.bindString(2, temp);
            insertStatement.bindLong(3, updatedPlayedTime);
            insertStatement.bindLong(4, 0);
            // insert the statement
            insertStatement.execute();
            insertStatement.close();
		}
	}
	
	/**
	 * (0, 10) sets locked = 1 on the first ten puzzles by name, and (10, 5) on the 11th to 15th.
	 */
	public void unlockTTSs(int offset, int limit) {
		SQLiteStatement statement = database.compileStatement(updateTTSLock);
		statement.bindLong(1, offset);
		statement.bindLong(2, limit);
		statement.execute();
		statement.close();
	}

	/**
	 * The result is true when any tts_temp row exists for this puzzle id; the count is also
	 * printed.
	 */
	boolean isPlayed(int ttsId) {
		SQLiteDatabase database = this.database;
		Cursor cursor = database.rawQuery(getTemp + ttsId, null);

		int cnt = cursor.getCount();
		cursor.close();
		System.out.println("isPlayed: " + cnt);
		return cnt > 0;
	}
	
	/**
	 * The smaller time is kept unless there is no stored best. With endTime 300, 250 writes 250
	 * and 400 writes 300; with endTime 0 the new time is written. Only the database is changed
	 * here; puzzle.endTime keeps its old value.
	 */
	public void updateTime(Puzzle puzzle, long updatedTime) {
		long bestime = puzzle.endTime;
		long newBest = updatedTime;
		long oldBest = 0;
		if (bestime != 0) {
			oldBest = bestime;
			if (updatedTime >= oldBest) newBest = oldBest;
		}
		SQLiteStatement statement = database.compileStatement("UPDATE tts_master SET best_time=? WHERE _id = ?");
        // bind the bits
        statement.bindLong(1, newBest);
        statement.bindLong(2, puzzle.id);
        // execute the statement
        statement.execute();
        statement.close();
	}

	/**
	 * Prints each ".tts" file name in DB_PATH. If the directory cannot be listed, f.list() returns
	 * null and the resulting exception is swallowed.
	 */
	public static void getFileDatabasess() {
		File f = new File(DB_PATH);
		try {
			for (String n : f.list()) {
				if (n.endsWith(".tts")) {
					System.out.println(n);
				}
			}
		} catch (Exception z) {
		}
	}

}
