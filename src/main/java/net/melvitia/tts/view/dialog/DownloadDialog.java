/*
 * Confirmation dialog for a download, with a progress bar and frameless animated styling. Unlike
 * the other confirmation dialog, its buttons do not dismiss it; they only report true or false to
 * the listener, so the caller decides when to close it. The message and captions are taken from
 * fields during onCreateView. setProgressProccess, showProgress, setButtonPositiveCaption and
 * setEnable act directly on views assigned there, so they can only be called after the view has
 * been created.
 */
package net.melvitia.tts.view.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.melvitia.tts.R;

public class DownloadDialog extends DialogFragment {

    public ConfirmationClickListener listener;
    public String message = "", btn_ok = "Ok", btn_cancel = "Cancel";
    public TextView msg;
    /**
     * Assigned in onCreateView, so these stay null until the dialog's view exists.
     */
    private ProgressBar progress;
    private Button buttonPositive,buttonNegative;

    public DownloadDialog() {
        // Empty constructor required for DialogFragment
    }

    public DownloadDialog(String message) {
        this.message = message;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the frame and applies the DialogAnimation style to the window.
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.DialogAnimation);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_popup, container,
                false);
        progress = view.findViewById(R.id.progressBar_download);

        msg = view.findViewById(R.id.message_textview);
        msg.setText(Html.fromHtml(message));
         buttonPositive =  view.findViewById(R.id.button_ok);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after this call, so the caller can show progress in it or
                // dismiss it.
                listener.onActionClick(true);
            }
        });
         buttonNegative = view.findViewById(R.id.button_cancel);
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onActionClick(false);
            }
        });
        buttonPositive.setText(btn_ok);
        buttonNegative.setText(btn_cancel);


        WindowManager.LayoutParams params =
                getDialog().getWindow().getAttributes();
        // A dim amount of zero combined with FLAG_DIM_BEHIND keeps the dim flag on while leaving
        // the content behind the dialog undarkened.
        params.dimAmount = 0f;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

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
    public void setConfirmationListener(ConfirmationClickListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the value straight to the ProgressBar, which clamps it to the bar's range.
     */
    public void setProgressProccess(int value){
        progress.setProgress(value);
    }

    /**
     * GONE instead of INVISIBLE, so the hidden bar gives up its space in the layout.
     */
    public void showProgress(boolean show){
        if(show){
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }

    }

    /**
     * Changes the live button. This differs from setOKButtonCaption, which only affects a view
     * created later.
     */
    public void setButtonPositiveCaption(String caption){
        buttonPositive.setText(caption);
    }
    /**
     * Only the positive button is affected; cancel stays clickable.
     */
    public void setEnable(boolean enable) {
        buttonPositive.setEnabled(enable);
    }

    public interface ConfirmationClickListener {
        void onActionClick(boolean yes);
    }
}
