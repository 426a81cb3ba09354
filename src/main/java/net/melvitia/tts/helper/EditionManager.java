/*
 * Stores crossword puzzle progress in a per-owner SQLite edition file and draws grid thumbnails
 * from it. openEdition must run first: it records the owner and opens the database that every
 * other method queries. getPuzzle builds a Puzzle from the tts_master and tts_clues tables, then
 * overlays saved answers from tts_temp. savePuzzle writes answers back in the same
 * one-character-per-cell string format. generateThumbnail renders a puzzle's blocks onto a cached
 * bitmap and saves it as a PNG in the owner's collection folder.
 */
package net.melvitia.tts.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import net.melvitia.tts.engine.Box;
import net.melvitia.tts.engine.Puzzle;

import org.json.JSONObject;

public class EditionManager extends SQLiteOpenHelper {
    
    /**
     * Reused by every getPuzzles call, which clears and refills it, so a list returned earlier
     * changes on the next call.
     */
    private ArrayList<JSONObject> puzzles = new ArrayList<JSONObject>();
    /**
     * Created on the first generateThumbnail call with that call's size, then redrawn on later
     * calls.
     */
    private Bitmap thumbnail = null;
    private final Paint blackBox = new Paint();
    private final Paint whiteBox = new Paint();
    private Canvas canvas;
    
    private Context context;

    /**
     * Subtracted in countNeedPlayed.
     */
    public static final int needForUnlock = 5;

    public EditionManager(Context context) {
        // A null name gives the helper no named file of its own; all queries here use the database
        // opened by openEdition.
        super(context, null, null, 1);
        this.context = context;
        
        blackBox.setColor(Color.BLACK);
        whiteBox.setColor(Color.WHITE);
    }
    
    /**
     * Set by openEdition and read by saveThumbnail to pick the output folder.
     */
    String currentOwner = "";
    public String getCollectionPath(String owner){
    	String myCollectionPath = "";
    	// Uses external storage when it is mounted and the app's internal files directory
    	// otherwise, so the path for the same owner can differ between runs.
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			myCollectionPath = Environment.getExternalStorageDirectory() +CollectionManager.BASE_PATH+owner+"/collection/";
		}else {
			myCollectionPath = context.getFilesDir().getAbsolutePath() +CollectionManager.BASE_PATH+owner+"/collection/";
		}
    	
    	return myCollectionPath;
    }
    private SQLiteDatabase database;
     public void openEdition(String owner, String edition) throws SQLiteException {
    	 currentOwner = owner;
    	 
    	 String myCollectionPath = getCollectionPath(owner);
    	 String path = myCollectionPath + edition;
         File db = new File(path);
         // The existence check is only logged; the open below is attempted either way.
         if (db.exists()) {
             Log.i("EditionManager", "edition exist");
         } else {
             Log.e("EditionManager", "edition not exist: " + path);
         }
    	 // No create flag is passed, so a missing file makes openDatabase throw SQLiteException
    	 // rather than create an empty edition.
    	 database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }
    
    public int countTotalPuzzles(){
        Cursor c = database.rawQuery("SELECT _id FROM tts_master", null);
        int count = c.getCount();
        c.close();
    	return count;
    }
    
    public int countFinishedPuzzles(){
        // A puzzle counts as finished once updateTime has stored any best_time.
        Cursor c = database.rawQuery("SELECT _id FROM tts_master tts WHERE tts.best_time is Not Null", null);
        int count = c.getCount();
        c.close();
    	return count;
    }
    
    public void loadTempPuzzle(Puzzle puzzle){
        // Returns at most one row per puzzle, because savePuzzle updates an existing tts_temp row
        // instead of inserting another.
        Cursor c = database.rawQuery("SELECT response, elapsed, points FROM tts_temp WHERE tts_id = "+ puzzle.id, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            
            String response = c.getString(0);
            Long elapsed = c.getLong(1);
            int points = c.getInt(2);
            
            // Index into the saved string, which holds one character per grid cell in row-major
            // order, blocks included.
            int count = 0;
            Box[][] boxes = puzzle.getBoxes();
            for (int j = 0; j < boxes.length; j++) {
                for (int k = 0; k < boxes[j].length; k++) {
                    if(boxes[j][k] != null){
                        char ch = response.charAt(count);
                        // A '.' marks a block or an empty cell, so the box keeps the blank
                        // response that getPuzzle set.
                        if(ch != '.'){
                            boxes[j][k].setRespon(ch);
                        }
                    }
                    // Advances for null cells too, keeping the index aligned with savePuzzle's
                    // encoding, which writes '.' for blocks.
                    count++;
                }
            }
            
            puzzle.setPlayedTime(elapsed);
            puzzle.setPlayed(true);
        }
        c.close();
	}
    
    public String getRandomMahfuzhat(){
        String nasihat = "";
        // With no rows max is -1, nextInt(0) throws, and the empty string is returned.
        int max =  countMahfuzhat()-1;
        int min = 0;
        try {
            // Picks an id from 0 to count-1; if no row has that _id, getMahfuzhatById returns an
            // empty string.
            int rand = new Random().nextInt((max - min) + 1) + min;
            nasihat = getMahfuzhatById(rand);
        } catch (Exception e) {
        }
        return nasihat;
    }
    
    public int[] getCrosswordPuzzles(){
        // Stays null when the table is empty, so callers get null rather than an empty array.
        int[] data = null;
        
        // Same name order as getPuzzles and unlockTTSs, so positions in these lists line up.
        Cursor c = database.rawQuery("SELECT _id FROM tts_master ORDER BY tts_master.name ASC", null);

        int num = c.getCount();
        if(num > 0){
            data = new int[num];
            int n = 0;
            while(c.moveToNext()){
                data[n] = c.getInt(0);
                n++;
            }
        }
        c.close();
        
        return data;
        
    }
    
    /**
     * Tells savePuzzle whether to update an existing tts_temp row or insert a new one.
     */
    boolean isPlayed(int id_tts) {
		Cursor c = database.rawQuery("SELECT response, elapsed, points FROM tts_temp WHERE tts_id = "+ id_tts, null);
		int count = c.getCount();
		c.close();
		System.out.println("isPlayed: "+count);
		if (count > 0) {
			return true;
		}
		return false;
    }
    
    public void savePuzzle(Puzzle puzzle){
        StringBuilder sb = new StringBuilder();
        int persentase = puzzle.getPercentFilled();
        int completed = puzzle.getPercentComplete();
        Box[][] boxes = puzzle.getBoxes();
        
        for (int i = 0; i < boxes.length; i++) {
            for (int j = 0; j < boxes[i].length; j++) {
                // Blocks and blank answers both become '.', so a 3x3 grid with one block and only
                // 'A' typed is saved as "A........".
                if(boxes[i][j] == null){
                    sb.append('.');     
                }else{
                    if(boxes[i][j].getRespon() == ' '){
                        sb.append('.');     
                    }else{
                        sb.append(boxes[i][j].getRespon());
                    }
                }
            }   
        }
        
        String response = sb.toString(); 
        long elapsed = 0;
        
        // A puzzle with nothing filled in is saved with elapsed 0 instead of its play time.
        if(persentase != 0){
            elapsed = puzzle.getPlayedTime();
        }
        
        // temp
		if (isPlayed(puzzle.id)) {
			SQLiteStatement upd_temp = database.compileStatement("UPDATE tts_temp SET response=?, elapsed=? WHERE tts_id=?");
			upd_temp.bindString(1, response);
			upd_temp.bindLong(2, elapsed);
			upd_temp.bindLong(3, puzzle.id);
			upd_temp.execute();
			upd_temp.close();
		}else {
			SQLiteStatement save_temp = database.compileStatement("INSERT INTO tts_temp (tts_id, response, elapsed) VALUES (?,?,?)");
			save_temp.bindLong(1, puzzle.id);
			save_temp.bindString(2, response);
			save_temp.bindLong(3, elapsed);
			save_temp.execute();
			save_temp.close();
		}
        
        int is_complete = 0;
        // is_complete is 1 only at exactly 100 percent; any lower value resets it to 0.
        if(completed == 100){
            is_complete = 1;
        }
        
        SQLiteStatement upd = database.compileStatement("UPDATE tts_master SET percent_complete=?, is_complete=? WHERE _id=?");
        upd.bindLong(1, completed);
        upd.bindLong(2, is_complete);
        upd.bindLong(3, puzzle.id);
        upd.execute();  
        upd.close();
    }
    
    public void updateTime(Puzzle puzzle, long newTime) {
        long time = newTime;
        
        // validate best time. 0 = not set
        if(puzzle.endTime != 0 && time >= puzzle.endTime){
            time = puzzle.endTime; 
        }
        
        SQLiteStatement upd = database.compileStatement("UPDATE tts_master SET best_time=? WHERE _id = ?");
        upd.bindLong(1, time);
        upd.bindLong(2, puzzle.id);
        upd.execute();
        upd.close();
    }
    
    public Puzzle getPuzzle(int id) {
        
    	Cursor c = database.rawQuery("SELECT name, size, grid, best_time, locked, percent_complete, is_complete FROM tts_master tts WHERE tts._id = " + id, null);
        
    	String title = "";
    	String size = "";
    	String grid = "";
    	long end_time = 0;
    	int locked = 0;
    	int percent_complete = 0;
    	int is_complete = 0;
    	
    	// Returns null when no row matches id, so callers must pass an existing id.
    	if (c.getCount() > 0) {
            // Only one row is expected; if several matched, the last one's values would win.
            while (c.moveToNext()) {
                title = c.getString(0);
                size = c.getString(1);
                grid = c.getString(2);
                end_time = c.getLong(3);
                locked = c.getInt(4);
                percent_complete = c.getInt(5);
                is_complete = c.getInt(6);
            }
		}else {
	        c.close();
	        return null;
	    }
        
        c.close();
        
        Puzzle puzzle = new Puzzle();
        puzzle.id = id;
        puzzle.setPercentCompleted(percent_complete);
        puzzle.setIsCompleted(is_complete);
        
        // size holds "WxH", so "10x12" gives w 10 and h 12 and an array of 12 rows of 10 boxes.
        String[] col = size.split("x");
        int w = Integer.parseInt(col[0]), h = Integer.parseInt(col[1]);
        Box[][] boxes = new Box[h][w];
        
        puzzle.setTitle(title);
        puzzle.setWidth(w);
        puzzle.setHeight(h);
        puzzle.endTime = end_time;
        puzzle.setLocked(locked);
        
        // map boxes
        int num = 0;
        for (int k = 0; k < h; k++) {
			for (int l = 0; l < w; l++) {
			    // grid must hold at least w*h characters in row-major order, or charAt throws.
			    char ch = grid.charAt(num);
				// A '.' leaves the cell null, marking it as a block.
				if (ch != '.') { // titik ke tida
					boxes[k][l] = new Box();
					boxes[k][l].setSolusi(ch); // set solusi
					// Starts every letter cell blank; loadTempPuzzle then fills in any saved
					// answers.
					boxes[k][l].setRespon(' '); // set respon
				}
                num++;
			}
		}

		puzzle.setBoxes(boxes);
        
        
        ArrayList<String> down = new ArrayList<String>();
        ArrayList<String> across = new ArrayList<String>();
        ArrayList<Integer> acrossLookup = new ArrayList<Integer>();
        ArrayList<Integer> downLookup = new ArrayList<Integer>();
        ArrayList<String> rawClues = new ArrayList<String>();
        String type = "";
        String clue = "";
        
        // map clues
        Cursor cc = database.rawQuery("SELECT _id, type, value FROM tts_clues c WHERE c.tts_id = " + id , null);
        
        if (cc.getCount() > 0) {
            while (cc.moveToNext()) {
                type = cc.getString(1);
                clue = cc.getString(2);
                
                // Type "a" in any case is across; every other type value is down.
                if (type.equalsIgnoreCase("a")) {
                    across.add(clue);
                    // rawClues keeps across and down clues together, in query order.
                    rawClues.add(clue);
                } else {
                    down.add(clue);
                    rawClues.add(clue);
                }
            }
            
            // The lookup lists are built only when the puzzle has at least one clue row; otherwise
            // both stay empty.
            for (int i = 0; i < h; i++) {
    			for (int j = 0; j < w; j++) {
    				if(boxes[i][j] == null){
    				    // IGNORE
    				}else{
    				    
    				    // Takes each box whose isMendatar() is true and whose getNomorClue() is
    				    // non-zero, scanning row by row.
    				    if(boxes[i][j].isMendatar() && boxes[i][j].getNomorClue() != 0){
    				        acrossLookup.add(boxes[i][j].getNomorClue());
    				    }
    				    
    				    if(boxes[i][j].isMenurun() && boxes[i][j].getNomorClue() != 0){
    				        downLookup.add(boxes[i][j].getNomorClue());
    				    }
    				}
                }   
    		}
        }
        cc.close();

		String[] arr_down = new String[down.size()];
		arr_down = down.toArray(arr_down);
		puzzle.setDownClues(arr_down);
		
		Integer[] arr_downLookup = new Integer[downLookup.size()];
		arr_downLookup = downLookup.toArray(arr_downLookup);
		puzzle.setDownCluesLookup(arr_downLookup);
		
		String[] arr_across = new String[across.size()];
		arr_across = across.toArray(arr_across);
		puzzle.setAcrossClues(arr_across);
		
		Integer[] arr_acrossLookup = new Integer[acrossLookup.size()];
		arr_acrossLookup = acrossLookup.toArray(arr_acrossLookup);
		puzzle.setAcrossCluesLookup(arr_acrossLookup);
		
		String[] arr_rawClues = new String[rawClues.size()];
		arr_rawClues = rawClues.toArray(arr_rawClues);
		puzzle.setRawClues(arr_rawClues);
		
        int numberOfClues = across.size() + down.size();
		puzzle.setNumberOfClues(numberOfClues);
		
		// LOAD TEMPORARY
		loadTempPuzzle(puzzle);
		
        return puzzle;
    }
    
	public int countMahfuzhat() {
		Cursor c = database.rawQuery("SELECT _id FROM tts_mahfuzhat", null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	public String getMahfuzhatById(int id) {
		String nasihat = "";
		// Only the last matching row is kept; with no match the empty string is returned.
		Cursor c = database.rawQuery("SELECT nasihat FROM tts_mahfuzhat tts WHERE tts._id = " + id , null);
		int num = c.getCount();
		if (num > 0) {
			while (c.moveToNext()) {
				nasihat = c.getString(0);
			}
		}
		c.close();
		return nasihat;
	}
    
    public void unlockTTSs(int startFrom, int maxToUnlock){
        // Sets locked to 1, which getPuzzles reports as unlocked. LIMIT ?,? is offset then count,
        // so (5, 3) changes the 6th to 8th puzzles in name order.
        String unlock = "UPDATE tts_master SET locked = 1 WHERE tts_master._id IN (" + 
                        "SELECT _id FROM " +
                        "(SELECT _id FROM tts_master tts ORDER BY tts.name ASC LIMIT ?,?)" + 
                        " temp )";
        SQLiteStatement unlocking = database.compileStatement(unlock);
        unlocking.bindLong(1, startFrom);
        unlocking.bindLong(2, maxToUnlock);
        unlocking.execute();    
        unlocking.close();
    }
    
    public int countUnlockedTTS(){
        int count_unlocked = 0;
        
        // COUNT always yields one row, so moveToFirst then getInt(0) reads the total, which is 0
        // when nothing matches.
        Cursor c = database.rawQuery("SELECT COUNT(_id) as total FROM tts_master tts WHERE tts.locked = 1", null);
        c.moveToFirst();
        count_unlocked = c.getInt(0);
        c.close();
        
        return count_unlocked;
    }
    
    
    public int countNeedPlayed(int totalUnlockedTTS) {
    	// yang nyelesaikan
    	int completed = countFinishedPuzzles();
    	Log.i("completed"," "+completed);
    	// With 10 unlocked, 3 completed and needForUnlock 5 the result is 10-3-5-1 = 1; the result
    	// can be negative.
    	return (totalUnlockedTTS - completed - needForUnlock - 1);

    }
    
    @Override
    public void close() {
        try {
            // Exceptions are swallowed, so calling close before openEdition does not throw.
            database.close();
        } catch (Exception e) {
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    public ArrayList<JSONObject> getPuzzles() {
        puzzles.clear();
        
        Cursor c = database.rawQuery("SELECT _id, name, best_time, locked, is_complete, percent_complete FROM tts_master tts ORDER BY tts.name ASC", null);
        int num = c.getCount();
        for (int i = 0; i < num; i++) {
            while(c.moveToNext()){
                
                int id = c.getInt(0);
                String title = c.getString(1);
                long endTime = c.getLong(2);
                // A stored 1 becomes is_locked false and any other value becomes is_locked true.
                int is_unlocked = c.getInt(3); // 1 unlocked, 0 locked
                int is_complete = c.getInt(4);
                int percentComplete = c.getInt(5);
                
                try {
                    JSONObject item = new JSONObject();
                    item.put("id", id);
                    item.put("title", title);
                    item.put("best_time", endTime);
                    item.put("is_complete", is_complete);
                    item.put("percent_complete", percentComplete);
                    
                    if(is_unlocked == 1){
                        item.put("is_locked", false);
                    }else{
                        item.put("is_locked", true);
                    }
                    
                    puzzles.add(item);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        c.close();
        return puzzles;
    }
    
    public void saveThumbnail(String filename, Bitmap thumbnail) {
        // The file goes into the folder of the owner most recently passed to openEdition.
        String myCollectionPath = getCollectionPath(currentOwner);
        
        File file = new File(myCollectionPath, filename);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the file cannot be opened, the error is printed and no thumbnail is written.
        if (fos == null) {
            return;
        }

        try {
            // PNG is lossless, so the quality value 100 has no effect.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }    
    
    public void generateThumbnail(int id, int width){

        // id must match a puzzle row, because getPuzzle returns null otherwise.
        Puzzle puzzle = getPuzzle(id);
        
        int gridWidth = puzzle.getWidth();
        // Integer division: a width of 200 with a 15-column grid gives 13-pixel cells covering 195
        // pixels, and the last 5 columns stay black.
        int boxSize = width / gridWidth;
        // Transposed so the first index is the column and the second the row, matching drawBox's x
        // and y below.
        Box[][] boxes = new Box[puzzle.getBoxes()[0].length][puzzle.getBoxes().length];
        
        for (int i = 0; i < puzzle.getBoxes().length; i++) {
            for (int j = 0; j < puzzle.getBoxes()[i].length; j++) {
                boxes[j][i] = puzzle.getBoxes()[i][j];
            }
        }
        
        
        if (thumbnail == null) {
            // Height is the grid's row count times boxSize. Later calls reuse this bitmap, so they
            // keep the first call's dimensions.
            thumbnail = Bitmap.createBitmap(width, (boxes[0].length * boxSize), Bitmap.Config.RGB_565);
            thumbnail.eraseColor(Color.BLACK);
            canvas = new Canvas(thumbnail);
        }else{
            canvas.drawColor(Color.BLACK);
        }
        
        for (int i = 0; i < boxes.length; i++) {
            for (int j = 0; j < boxes[i].length; j++) {
                drawBox(canvas, i * boxSize, j * boxSize, boxSize, boxes[i][j]);
            }
        }
        
        saveThumbnail("thumbnail_" + id + ".png", thumbnail);
    }
    
    private void drawBox(Canvas canvas, int x, int y, int size, Box box){
        
        // Inset by one pixel on each side, leaving a 1-pixel gap around each cell through which
        // the black background shows as grid lines.
        Rect r = new Rect(x + 1, y + 1, x + size - 1, y + size - 1);

        if (box != null) {
            canvas.drawRect(r, whiteBox);
        }else{
            canvas.drawRect(r, blackBox);
        }
        
        blackBox.setColor(Color.TRANSPARENT);
        
        // left
        canvas.drawLine(x,y,x,
                        y + size,
                        blackBox);
        
        // top
        canvas.drawLine(x,y,x + size,
                        y,
                        blackBox);

        // right
        canvas.drawLine(x + size,
                        y,
                        x + size,
                        y + size,
                        blackBox);
        
        // btm
        canvas.drawLine(x,
                        y + size,
                        x + size,
                        y + size,
                        blackBox);

    }
}
