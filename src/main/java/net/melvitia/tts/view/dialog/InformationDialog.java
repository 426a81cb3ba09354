/*
 * Shows an HTML-formatted message with a single close button. By default the close button
 * dismisses the dialog. If an OnClickListener is set, that listener runs instead, and closing the
 * dialog becomes its job.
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

/**
 * Keeps its title and message in its saved state, so the system can recreate it through the
 * empty constructor; a listener set on it is not kept.
 */
public class InformationDialog extends DialogFragment {
    public String message, title;
    public Button buttonClose;
    /**
     * When set, this replaces the default dismiss on the close button.
     */
    public View.OnClickListener listenner;

    public InformationDialog() {
    }

    public InformationDialog(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public InformationDialog(String message) {
        // Leaves title null, and null is also what gets saved for it.
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            // Restores what onSaveInstanceState wrote under the same keys, replacing the null
            // fields left by the empty constructor.
            message = savedInstanceState.getString("message");
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_information, container,
                false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView messageTextView = view.findViewById(R.id.message);
        // The message is parsed as HTML, so markup in it renders as formatting.
        messageTextView.setText(Html.fromHtml(message));

        buttonClose = view.findViewById(R.id.btn_close);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listenner != null) {
                    // This handler does not dismiss the dialog, so the listener must dismiss it if
                    // the dialog should close.
                    listenner.onClick(v);
                } else {
                    getDialog().dismiss();
                }
            }
        });


        return view;
    }

    public View.OnClickListener getListenner() {
        return listenner;
    }

    public void setListenner(View.OnClickListener listenner) {
        this.listenner = listenner;
    }


}
