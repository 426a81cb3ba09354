/*
 * Keeps two kinds of score state. The first is an in-memory per-puzzle counter in points. The
 * second is a player record in data: three hint counts, points and experience as a JSON string
 * passed through DeeCrypto.doEncrypt, stored in the SharedPreferences file KEY under "data".
 * loadLocal fills data from storage, and every reader decrypts and parses it again on each call,
 * returning 0 when data is null or parsing throws. Mutators decrypt, change one field and
 * re-encrypt into data. Only usePoints and useHint also write it back via saveInBackground, so the
 * other changes stay in memory until saveInBackground runs.
 */
package net.melvitia.tts.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import net.melvitia.tts.TekaTekiSilangApplication;
import net.melvitia.tts.api.service.DeeCrypto;
import net.melvitia.tts.engine.Puzzle;
import net.melvitia.tts.model.Coin;

import org.json.JSONObject;

public class PointSystem {
    /**
     * Preferences file name shared by resetUserAsset, saveInBackground and loadLocal.
     */
    String KEY = "point-system";
    /**
     * Per-puzzle counter changed by doAction and read by calculatePoints; it is separate from the
     * "points" value stored inside data.
     */
    private int points = 0;
    /**
     * With no initializer, ACTION_DELETE and ACTION_GET_LETTER are 0.
     */
    public static int ACTION_DELETE;
    public static int ACTION_SHOW_ERROR = -1;
    public static int ACTION_GET_WORD = -1;
    public static int ACTION_GET_LETTER;
    private static final int INVITE_RATE = 2; //2 points per invite
    public static final int RATE_COIN_CK = 5; //5 point => 1 coin ck
    public static final int RATE_COIN_BK = 10; //10 point => 1 coin bk
    public static final int RATE_COIN_BH = 4; //4 point => 1 coin bh
    /**
     * Encrypted record text; it stays "" until loadLocal or setData assigns it.
     */
    private String data = "";
    /**
     * Single shared object; the Context it keeps is the one passed to the first
     * getInstance(Context) call.
     */
    private static PointSystem instance;
    private TekaTekiSilangApplication apps;

    
    private Context context;
    public PointSystem (Context ctx){
        this.context = ctx;
    }
    public void setApps(TekaTekiSilangApplication apps){
        this.apps = apps;
    }
    public static PointSystem getInstance(Context ctx){
        if(instance == null){
            instance = new PointSystem(ctx);
        }
        return instance;
    }
    /**
     * Returns null until getInstance(Context) has created the object.
     */
    public static PointSystem getInstance(){
        return instance;
    }
    public void setData(String data) {
        this.data = data;
    }
    /**
     * Integer division rounds down, so with 23 points COIN_ERROR gives 23/5 = 4, COIN_WORD gives 2
     * and COIN_LETTER gives 5. Any other actionType gives 0.
     */
    public static int getMaxConvert(int actionType, int points){
        int max = 0;
        switch(actionType){
            case Coin.COIN_ERROR: //cb => ck
                max = points / RATE_COIN_CK;
            break;
            case Coin.COIN_WORD: //cb => bk
                max = points / RATE_COIN_BK;
            break;
            case Coin.COIN_LETTER: //cb => bh
                max = points / RATE_COIN_BH;
            break;
        }
        return max;
    }
    
    
    public void firstSync(Context activity){
        
    }
    
    /**
     * Score for a puzzle is its raw clue count plus the counter; for example, 20 clues and a
     * counter of -3 give 17.
     */
    public int calculatePoints(Puzzle puzzle){
        return puzzle.getRawClues().length + points;
    }
    
    /**
     * The value is added as given, so the -1 action constants lower the counter by one.
     */
    public void doAction(int action){
        points +=action;
    }
    
    public void resetPuzzlePoints(){
        points = 0;
    }
    public void setPuzzlePoints(int points){
        this.points = points;
    }
    public int getPuzzlePoint(){
        return points;
    }
    /**
     * Only checks affordability and changes nothing, at the same RATE_COIN_* rates that
     * getMaxConvert divides by.
     */
    public boolean convertPoints(Activity activity, int convertTo, int value){
        // Uses the stored record's points, not the per-puzzle counter.
        int currentPoints = getPoints();
        int minNeeded;
        switch(convertTo){
            case Coin.COIN_ERROR: //cb => ck
                minNeeded = RATE_COIN_CK;
                break;
            case Coin.COIN_WORD: //cb => bk
                minNeeded = RATE_COIN_BK;
                break;
            case Coin.COIN_LETTER: //cb => bh
                minNeeded = RATE_COIN_BH;
                break;
            default:
                return false;
        }
        // For example, 3 COIN_WORD coins need 3 * 10 = 30 points, so this is true only with 30 or
        // more.
        return (value * minNeeded) <= currentPoints;
    }
    
    public void resetUserAsset(){
        // Writes a fresh default record straight to storage. data is not touched, so the in-memory
        // values stay as they were until loadLocal runs again.
        JSONObject o = new JSONObject();
        try {
            o.put("helper_error", 3);
            o.put("helper_letter", 10);
            o.put("helper_word", 10);
            o.put("points", 0);
            o.put("experience", 0);
            String encoded = DeeCrypto.doEncrypt(o.toString());
            SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putString("data", encoded);
            // commit writes synchronously, so the reset is on disk before the method returns.
            spe.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Stores the record where loadLocal reads it; apply() writes it in the background.
     */
    public void saveInBackground(){
        context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().putString("data", data).apply();
    }
    
    public void loadLocal(){
        SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        String msg = sp.getString("data", "");
        if(msg.equalsIgnoreCase("")){
            //no encrypted data yet: build it from the separately stored values
            int errorHint = sp.getInt("coins_error", 5);
            int letterHint = sp.getInt("coins_letter", 10);
            int wordHint = sp.getInt("coins_word", 10);
            int points = sp.getInt("points", 0);
            int exp = sp.getInt("experience", 0);

            //now store it where it belong!
            JSONObject o = new JSONObject();
            try {
                o.put("helper_error", errorHint);
                o.put("helper_letter", letterHint);
                o.put("helper_word", wordHint);
                o.put("points", points);
                o.put("experience", exp);
                String encoded = DeeCrypto.doEncrypt(o.toString());
                SharedPreferences.Editor spe = sp.edit();
                spe.putString("data", encoded);
                spe.commit();
                // data is set only after the commit, so if encryption or the put fails, data keeps
                // its earlier value.
                data = encoded;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // The stored string is kept encrypted; each getter decrypts it again when read.
            data = msg;
        }
    }
    /**
     * optInt returns 0 for a missing key, so a record without "helper_error" reads as 0.
     */
    public int getHintError(){
        if(data == null){
            return 0;
        }
        String clearData = DeeCrypto.doDecrypt(data);
        try {
            JSONObject o = new JSONObject(clearData);
            return o.optInt("helper_error");
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }
    public int getHintWord(){
        if(data == null){
            return 0;
        }
        String clearData = DeeCrypto.doDecrypt(data);
        try {
            JSONObject o = new JSONObject(clearData);
            return o.optInt("helper_word");
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }
    public int getHintLetter(){
        if(data == null){
            return 0;
        }
        String clearData = DeeCrypto.doDecrypt(data);
        try {
            JSONObject o = new JSONObject(clearData);
            return o.optInt("helper_letter");
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }
    public int getExperience(){
        if(data == null){
            return 0;
        }
        String clearData = DeeCrypto.doDecrypt(data);
        try {
            JSONObject o = new JSONObject(clearData);
            return o.optInt("experience");
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }
    /**
     * Adds to the stored points in memory only; a negative amount subtracts. If parsing fails,
     * data is left unchanged.
     */
    public void addPoints(int amount){
        int curentPoints = getPoints() + amount;
        try {
            String clearData = DeeCrypto.doDecrypt(data);
            JSONObject o = new JSONObject(clearData);
            o.put("points", curentPoints);
            data = DeeCrypto.doEncrypt(o.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Same pattern as addPoints, for "experience"; the result is not saved until saveInBackground
     * runs.
     */
    public void addExperience(int exps){
        int currentExp = getExperience() + exps;
        try {
            String clearData = DeeCrypto.doDecrypt(data);
            JSONObject o = new JSONObject(clearData);
            o.put("experience", currentExp);
            data = DeeCrypto.doEncrypt(o.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Adds cb to each of the three hint counts, on the object from getInstance() rather than on
     * this.
     */
    public void addHints(int cb, int ck, int bh){
        getInstance().addHint(cb, Coin.COIN_ERROR);
        getInstance().addHint(cb, Coin.COIN_LETTER);
        getInstance().addHint(cb, Coin.COIN_WORD);
    }
    /**
     * The getter re-decrypts data that is already parsed into o; both read the same string, so the
     * values match. An unknown hintType re-encrypts unchanged and returns 0.
     */
    public int addHint(int count, int hintType){
        String clearData = DeeCrypto.doDecrypt(data);
        int hint = 0;
        try {
            JSONObject o = new JSONObject(clearData);
            switch(hintType){
                case Coin.COIN_ERROR:
                    hint = getHintError() + count;
                    o.put("helper_error", hint);
                    break;
                case Coin.COIN_WORD:
                    hint = getHintWord() + count;
                    o.put("helper_word", hint);
                    break;
                case Coin.COIN_LETTER:
                    hint = getHintLetter() + count;
                    o.put("helper_letter", hint);
                    break;
            }
            data = DeeCrypto.doEncrypt(o.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns the new count, or 0 when hintType matches no case or an exception occurs.
        return hint;
    }
    /**
     * Subtracts without a lower bound, so 3 points minus 5 stores and returns -2. On an exception
     * it returns 0 and nothing is saved.
     */
    public int usePoints(int amount){
        String clearData = DeeCrypto.doDecrypt(data);
        int points = 0;
        try {
            JSONObject o = new JSONObject(clearData);
            points = getPoints() - amount;
            o.put("points", points);
            data = DeeCrypto.doEncrypt(o.toString());
            saveInBackground();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return points;
    }
    public int getPoints(){
        if(data == null){
            return 0;
        }
        String clearData = DeeCrypto.doDecrypt(data);
        try {
            JSONObject o = new JSONObject(clearData);
            return o.optInt("points");
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }
    /**
     * Lowers one hint count by one and saves; for example, helper_letter 10 becomes 9 and 9 is
     * returned. An unknown hintType returns 0 and saves the record unchanged.
     */
    public int useHint(int hintType){
        String clearData = DeeCrypto.doDecrypt(data);
        int b = 0;
        try {
            JSONObject o = new JSONObject(clearData);
            switch(hintType){
                case Coin.COIN_ERROR:
                    b = getHintError() - 1;
                    o.put("helper_error", b);
                    break;
                case Coin.COIN_WORD:
                    b = getHintWord() - 1;
                    o.put("helper_word", b);
                    break;
                case Coin.COIN_LETTER:
                    b = getHintLetter() - 1;
                    o.put("helper_letter", b);
                    break;
            }
            data = DeeCrypto.doEncrypt(o.toString());
            saveInBackground();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }
    /**
     * Each invite is worth INVITE_RATE points, so 3 invites give 6.
     */
    public static int calculateBonusInvites(int invitecount){
        return invitecount * INVITE_RATE;
    }
}
