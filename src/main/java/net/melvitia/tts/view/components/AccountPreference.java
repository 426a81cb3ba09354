/*
 * Logout preference whose dialog uses the logout layout with logout and cancel buttons. Each time
 * the initial value is set, it stores false, ignoring the saved and default values. Confirming the
 * dialog stores true, while cancelling stores nothing, so true means a logout was confirmed.
 */
package net.melvitia.tts.view.components;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import net.melvitia.tts.R;

public class AccountPreference extends DialogPreference {

    public AccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.logout_dialog);
        setPositiveButtonText(R.string.btn_logout);
        setNegativeButtonText(R.string.btn_cancel);

        setDialogIcon(null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            persistBoolean(true);
        }
            /*
             * When the user confirms the logout, persist the new value
             */

    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Always start from the logged-in state
        persistBoolean(false);
    }
}
