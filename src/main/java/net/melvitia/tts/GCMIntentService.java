/*
 * Handles incoming GCM intents one at a time: every intent is first handed to Apptentive as a
 * pending push, and then only regular messages are rebroadcast. Send-error and deleted types are
 * ignored. The wake lock taken by the receiver is released at the end on every path.
 */
package net.melvitia.tts;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {
    /**
     * Action of the ordered broadcast that carries the text of an incoming message under the
     * "message" extra.
     */
    public static final String BROADCAST = "net.melvitia.tts.GCMIntentService.BROADCAST";

    private String TAG = "Push Service";
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    public GCMIntentService() {
        super("tts-indonesia-ok-2013");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Apptentive gets every intent before any filtering, and DashboardActivity later asks it
        // to open the stored notification when its window gains focus.
        Apptentive.setPendingPushNotification(this, intent);
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        Log.i(TAG, extras.toString());

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             * */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                Intent broadCastIntent = new Intent(BROADCAST);
                try {

                    broadCastIntent.putExtra("message", extras.getString("message"));
                    // Only this app's own receivers get it; as an ordered broadcast it reaches them
                    // one at a time in priority order.
                    broadCastIntent.setPackage(getPackageName());
                    sendOrderedBroadcast(broadCastIntent, null);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }


}
