/*
 * Keeps the signed-in user and the login mode in a private SharedPreferences file named
 * "AccountManager", reached through one lazily created shared instance. Guest login records the
 * mode first, then stores a guest JSON record whose asset counts are held as an encrypted string;
 * getUser parses that record back. Logout clears both values and returns to MainActivity. The
 * no-argument constructor leaves mPrefs null, so getInstance(Context) must create the shared
 * instance before any preference method is used. It also opens an email chooser for tournament
 * feedback.
 */
package net.melvitia.tts.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import net.melvitia.tts.MainActivity;
import net.melvitia.tts.R;
import net.melvitia.tts.api.Installation;
import net.melvitia.tts.api.service.DeeCrypto;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {

    private static AccountManager instance;
    SharedPreferences mPrefs;
    private String KEY = "AccountManager";
    private JSONObject user = null;

    private final String LOGIN_AS = "login_as";
    private final String GUEST_KEY = "guest";

    private static final Uri M_FACEBOOK_URL = Uri.parse("http://m.facebook.com");

    public AccountManager() {

    }

    public AccountManager(Context context) {
        mPrefs = context.getSharedPreferences(KEY, 0);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    /**
     * Creates an instance without preferences when none exists yet, and getInstance(Context) would
     * then keep returning it, so the Context overload should be called first.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void sendFeedbackTournament(final Context context) {
        String subject = "Feedback - Tournament";
        sendFeedback(context, subject);
    }

    /**
     * The message/rfc822 type narrows the chooser to email clients; the context must be able to
     * start an activity.
     */
    private void sendFeedback(final Context context, String subject) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@puzzle.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.setType("message/rfc822");
        context.startActivity(Intent.createChooser(i, context.getString(R.string.dialog_title_choose_email_client)));
    }

    public void setLoginAs(Context context, String loginAs) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(LOGIN_AS, loginAs);
        // commit writes synchronously, so getLoginAs sees the new value at once.
        editor.commit();
    }

    public String getLoginAs(Context context) {
        // Gives "" both when nothing was ever set and after logout.
        return mPrefs.getString(LOGIN_AS, "");
    }


    public void loginAsGuest(Context context) {

        // Sets the mode before storing the user; getGuestData also writes the same record under
        // "user", so it is written twice.
        setLoginAs(context, GUEST_KEY);

        saveUser(getGuestData());
    }

    public void saveUser(JSONObject user) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("user", user.toString());
        editor.commit();
    }

    /**
     * Returns null for a null context, a missing or empty record, or text that fails to parse,
     * because userObj stays null when JSONException is caught.
     */
    public JSONObject getUser(Context context) {
        if (context == null) {
            return null;
        }

        JSONObject userObj = null;
        String userStr = mPrefs.getString("user", "");
        if (!userStr.equalsIgnoreCase("")) {
            try {
                userObj = new JSONObject(userStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return userObj;
    }

    /**
     * When nothing is stored under "guest", builds a record using the installation id as both id
     * and token and starting assets of zero coins and exp, 10 letter reveals, 10 word reveals and
     * 5 checks; the assets object is serialized and encrypted before being stored.
     */
    private JSONObject getGuestData() {
        String guestStr = mPrefs.getString(GUEST_KEY, "");
        if (guestStr == "") {
            JSONObject guest = new JSONObject();
            try {
                guest.put("id", Installation.sID);
                guest.put("nickname", "Guest");
                guest.put("level", "novice");
                guest.put("avatar", "Guest");
                guest.put("account_type", GUEST_KEY);
                guest.put("token", Installation.sID);
                JSONObject assets = new JSONObject();
                assets.put("coins", 0);
                assets.put("exp", 0);
                assets.put("reveal_letter", 10);
                assets.put("reveal_word", 10);
                assets.put("reveal_check", 5);
                guest.put("assets", DeeCrypto.doEncrypt(assets.toString()));
                saveUser(guest);
                return guest;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            JSONObject guest = null;
            try {
                guest = new JSONObject(guestStr);
            } catch (JSONException e) {
                return null;
            }
            return guest;
        }
    }

    public void doLogout(Activity activity) {

        String loginAs = getLoginAs(activity);
        // Only "guest" and "facebook" modes clear stored data; any other value, including "",
        // leaves it but still navigates.
        if (loginAs.equalsIgnoreCase(GUEST_KEY)) {

            clearUserData();


        } else if (loginAs.equalsIgnoreCase("facebook")) {

            clearUserData();

        }

        Intent i = new Intent(activity, MainActivity.class);
        // CLEAR_TOP finishes activities above an existing MainActivity so the user lands back on
        // it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

    private void clearUserData() {

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove("user");
        // Writes "" instead of removing the key, which getLoginAs reports the same way as an unset
        // value.
        editor.putString(LOGIN_AS, "");
        editor.commit();
    }

}
