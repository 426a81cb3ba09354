// Stand-in for the Apptentive SDK (com.apptentive.android.sdk), which no registry serves
// with the calls the app makes: a plain message-center dialog and a kept pending push, with
// no feedback service behind it.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

public class Apptentive {

    private static String pushId;
    private static Intent pendingPush;

    private Apptentive() {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    /** Shows a plain "Message Center" dialog with one OK button. */
    public static void showMessageCenter(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Message Center")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static synchronized void addAmazonSnsPushIntegration(Context context, String id) {
        pushId = id;
    }

    public static synchronized void setPendingPushNotification(Context context, Intent intent) {
        pendingPush = intent;
    }

    /** Clears the pending push and returns true if there was one, else returns false. */
    public static synchronized boolean handleOpenedPushNotification(Activity activity) {
        if (pendingPush == null) {
            return false;
        }
        pendingPush = null;
        return true;
    }
}
