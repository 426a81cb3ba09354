/*
 * Asks a yes/no question. The message is rendered as HTML and the two buttons carry configurable
 * captions. Both buttons dismiss the dialog and then report true for OK or false for Cancel to the
 * listener. The message and captions are read only in onCreateView, so their setters must be
 * called before the dialog is shown. None of these values go into saved state.
 */
package net.melvitia.tts.view.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.melvitia.tts.R;

public class ConfirmationDialog extends DialogFragment {

    public ConfirmationClickListener listener;
    /**
     * Defaults used when no setter runs: an empty message, "Ok" and "Cancel".
     */
    public String message = "", btn_ok = "Ok", btn_cancel = "Cancel";
    public TextView msg;

    public ConfirmationDialog() {
        // Empty constructor required for DialogFragment
    }

    public ConfirmationDialog(String message) {
        this.message = message;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_confirmation, container,
                false);
        msg = view.findViewById(R.id.message_textview);
        // Html.fromHtml turns markup in the message into styled text, so tags such as bold show
        // formatted rather than literally.
        msg.setText(Html.fromHtml(message));
        Button btOk =  view.findViewById(R.id.button_ok);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                // The listener must already be set before either button is tapped.
                listener.onActionClick(true);
            }
        });
        Button btCancel = view.findViewById(R.id.button_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                listener.onActionClick(false);
            }
        });
        // Captions are applied once the click handlers are attached. Changing btn_ok or btn_cancel
        // later does not update buttons that already exist.
        btOk.setText(btn_ok);
        btCancel.setText(btn_cancel);
        return view;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOKButtonCaption(String caption){
        btn_ok = caption;

    }

    public void setCancelButtonCaption(String caption){
        btn_cancel = caption;
    }
    /**
     * Receives true from OK and false from Cancel.
     */
    public void setConfirmationListener(ConfirmationClickListener listener) {
        this.listener = listener;
    }
    public interface ConfirmationClickListener {
        void onActionClick(boolean yes);
    }
}
