package net.melvitia.tts;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.melvitia.tts.api.API;
import net.melvitia.tts.api.TTSIndonesia;
import net.melvitia.tts.helper.PointSystem;

/**
 * Starts the app: loads the player's point record and registers this installation with the
 * puzzle service.
 */
public class TekaTekiSilangApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PointSystem pointSystem = PointSystem.getInstance(this);
        pointSystem.setApps(this);
        pointSystem.loadLocal();

        TTSIndonesia.initialize(this, getString(R.string.applicationId), getString(R.string.clientSecret));
    }

    /**
     * True when the device has a connected network and the puzzle service answers. It blocks on
     * the network, so it must run off the UI thread.
     */
    public static boolean hasInternetAccess(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(API.BASE_URL).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
