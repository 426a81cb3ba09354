/*
 * Turns a pushed broadcast into a system notification. onReceive parses the message extra as JSON;
 * for type general it shows data.message, with data.icon as an optional large icon. If parsing
 * fails, the raw extra is shown as the text instead, and other types show nothing. The
 * notification is built on a separate thread kept alive by goAsync, which also downloads the icon,
 * and tapping it opens DashboardActivity.
 */
package net.melvitia.tts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {

    private static int counter = 1;

    public void onReceive(Context context, Intent intent) {
        String jsonString = intent.getStringExtra("message");
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            String type = jsonObj.optString("type");

            if (type.equalsIgnoreCase("general")) {
                // optJSONObject returns null when data is missing, and the resulting
                // NullPointerException falls into the catch, which shows the whole JSON string as
                // the text.
                String strImageUrl = jsonObj.optJSONObject("data").optString("icon", "");
                generateRegularNotification(context, jsonObj.optJSONObject("data").optString("message"),
                        strImageUrl);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            String strImageUrl = "";
            generateRegularNotification(context, jsonString,
                    strImageUrl);
        }


    }

    private void generateRegularNotification(final Context context, final String message, final String strPictureUrl) {

        // Permits network access on the calling thread.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        // The notification, with its icon download, is built off the main thread; the broadcast
        // stays open until it is shown.
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Id 0 is passed every time, so each new notification replaces the one shown
                // before.
                generateRegularNotification(context, message, strPictureUrl, 0);
                result.finish();
            }
        }).start();
    }


    private void generateRegularNotification(Context context, String message, String strPictureUrl,
                                             int mId) {
        long when = System.currentTimeMillis();

        Intent notificationIntent = new Intent(context, DashboardActivity.class);

        // Set Menu Everything Else Cleared
        notificationIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With CLEAR_TOP and SINGLE_TOP, a dashboard already in the task is brought forward with
        // the activities above it removed, and it gets the intent in onNewIntent instead of a
        // second instance starting. Request code 0 with FLAG_UPDATE_CURRENT reuses one
        // PendingIntent and refreshes its extras.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name));

        // Content
        builder.setContentText(message);

        builder.setContentIntent(intent);

        // Sound
        Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(alarmSound);

        // An empty icon URL skips the download. A download that fails or cannot be decoded yields
        // a null bitmap, which is passed to setLargeIcon as is.
        if (!strPictureUrl.equalsIgnoreCase("")) {
            Bitmap logo = getBitmapFromURL(strPictureUrl);
            builder.setLargeIcon(logo);
        }

        // Auto Cancel
        builder.setAutoCancel(true);

        // Set Notification
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(mId, builder.build());
    }

    /**
     * Returns null when an IOException occurs; the stream and the connection are closed.
     */
    public Bitmap getBitmapFromURL(String src) {
        // Blocks until the download ends; within this class it runs only on the worker thread
        // started by generateRegularNotification.
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                // Disconnects even when decoding throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Log exception
            e.printStackTrace();
            return null;
        }
    }

}
