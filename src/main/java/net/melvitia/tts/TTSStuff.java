package net.melvitia.tts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import java.io.File;

import net.melvitia.tts.api.model.TTSModel;
import net.melvitia.tts.helper.CollectionManager;

/**
 * App-wide helpers: the sound setting, the cache folder, the editions folder and saving a granted
 * edition into a collection.
 */
public class TTSStuff {

    /**
     * The sound setting of SettingsActivity's "sound" preference; on unless turned off.
     */
    public static boolean getSoundStatus(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true);
    }

    /**
     * Empties the app's cache folder.
     */
    public static void trimCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    /**
     * Folder of edition databases below the external storage directory; ends with '/'.
     */
    public static String getEditionsPath() {
        return CollectionManager.BASE_PATH + "editions/";
    }

    /**
     * Adds the edition to the owner's collection (the guest's when no owner is given) as new, and
     * has DownloadService fetch its file, as the store's download does.
     */
    public static void saveTTS(Activity activity, String userToken, TTSModel ttsModel, String owner) {
        String collectionOwner = owner != null ? owner : "guest";
        CollectionManager collectionManager = CollectionManager.getInstance(activity);
        collectionManager.initCollection(collectionOwner);
        try {
            ttsModel.edition.put("status", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        collectionManager.addCollection(ttsModel.edition, 0);

        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra("owner", collectionOwner);
        intent.putExtra("url", ttsModel.url);
        intent.putExtra("filename", ttsModel.edition.optString("id"));
        intent.putExtra("receiver", new ResultReceiver(null));
        activity.startService(intent);
    }
}
