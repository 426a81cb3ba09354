package net.melvitia.tts;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import net.melvitia.tts.helper.AccountManager;

/**
 * The app's settings: sound on or off, and logging out (AccountPreference stores true under
 * "logout" when the user confirms).
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // key sounds follow the sound switch at once
        if ("sound".equals(key)) {
            MusicManager.isMute = !TTSStuff.getSoundStatus(this);
        }
        if ("logout".equals(key) && preferences.getBoolean(key, false)) {
            AccountManager.getInstance(this).doLogout(this);
            finish();
        }
    }
}
