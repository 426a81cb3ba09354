package net.melvitia.tts.pushnotification;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    // give your server registration url here
    static final String SERVER_URL = "http://push-server.example/gcm/register";
    static final String SERVER_UNREGISTER_URL = "http://push-server.example/gcm/unregister";

    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "TekaTekiSilang GCM";

    /**
     * Both displayMessage and UpdateDevice broadcast this action, so a receiver tells them apart
     * by which extra is present.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "net.melvitia.tts.DISPLAY_MESSAGE";

    public static final String UPDATE_MENU_ACTION =
            "net.melvitia.tts.UPDATE_MENU_ACTION";

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_DEVICE_ID = "device_id";

    /**
     * Method to display the received message on UI
     */
    public static void displayMessage(Context context, String message) {
        // The broadcast carries the text under EXTRA_MESSAGE only; receivers must register for
        // DISPLAY_MESSAGE_ACTION to see it.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    /**
     * Method to display the received registraion state to UI
     */
    public static void UpdateDevice(Context context, String device_id) {
        // This sends DISPLAY_MESSAGE_ACTION rather than UPDATE_MENU_ACTION, with the device id
        // under EXTRA_DEVICE_ID and no EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_DEVICE_ID, device_id);
        context.sendBroadcast(intent);
    }
}
