/*
 * Downloads a URL given in intent extras into a collection folder for each owner, one intent at a
 * time on IntentService's worker thread. The file is named with the MD5 hex of the "filename"
 * extra plus ".tts", and percentage progress goes to the caller's ResultReceiver under
 * UPDATE_PROGRESS. Any exception is only logged, so the caller learns of a failure only because
 * progress stops.
 */
package net.melvitia.tts;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.melvitia.tts.helper.CollectionManager;

public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    // will be called asynchronously by Android
    @Override
    protected void onHandleIntent(Intent intent) {
        String owner = intent.getStringExtra("owner");
        String urlToDownload = intent.getStringExtra("url");
        String fileName = intent.getStringExtra("filename");
        // Hashing maps any supplied name to 32 hex characters, so the stored name never contains
        // path separators.
        fileName = md5(fileName) + ".tts";
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        try {
            String basePath = null;
            // External storage is used when it is mounted; otherwise the same subpath is placed
            // under the app's internal files directory.
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                basePath = Environment.getExternalStorageDirectory() + CollectionManager.BASE_PATH;

            }else{
                basePath = getFilesDir()  +  CollectionManager.BASE_PATH;
            }
            String destinationPath = basePath + owner + "/collection/";
            File targetDir = new File(destinationPath);
            String baseDir = new File(basePath).getCanonicalPath() + File.separator;
            // Comparing canonical paths rejects an owner such as "../x" that would resolve outside
            // basePath, and this happens before any directory is created.
            if(!targetDir.getCanonicalPath().startsWith(baseDir))
                throw new IOException("Invalid owner: " + owner);
            if(!targetDir.exists())
                targetDir.mkdirs();


            File destinationFile = new File(targetDir, fileName);
            if(!destinationFile.exists())
                destinationFile.createNewFile();

            URL url = new URL(urlToDownload);

            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file; the streams are closed on every path
            try (InputStream input = new BufferedInputStream(url.openStream());
                 // A file of the same name, such as one left by an earlier try, is overwritten.
                 OutputStream output = new FileOutputStream(destinationFile)) {

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    Bundle resultData = new Bundle();
                    // Percentage of bytes received so far; for example, 512 of 2048 bytes sends 25.
                    // Without a known length it stays at 0 until the copy is done.
                    resultData.putInt("progress" ,fileLength > 0 ? (int) (total * 100 / fileLength) : 0);
                    receiver.send(UPDATE_PROGRESS, resultData);
                    output.write(data, 0, count);
                }

                output.flush();
            }
            if (fileLength <= 0) {
                Bundle resultData = new Bundle();
                resultData.putInt("progress", 100);
                receiver.send(UPDATE_PROGRESS, resultData);
            }

        } catch (Exception e) {
            Log.e("Download", "Download failed", e);
        }

    }

    /**
     * Hex-encodes the MD5 of the string's bytes in the default charset. Each byte is masked to
     * 0–255 and padded to two digits (0x0a becomes "0a"), which gives 32 characters; it returns ""
     * if MD5 is unavailable.
     */
    public final static String md5(String s) {

        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Result code sent with every progress bundle so receivers can tell these updates apart.
     */
    public static final int UPDATE_PROGRESS = 8344;
}
