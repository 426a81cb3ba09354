/*
 * Shows a titleless dialog listing three coin helpers: check error, reveal letter and reveal word.
 * Tapping a row closes the dialog and passes that row's ActionCode to the listener. The close
 * button only dismisses. The listener comes from the one-argument constructor or from setListener,
 * and it has to be set before a row is tapped.
 */
package net.melvitia.tts.view.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import net.melvitia.tts.R;
import net.melvitia.tts.view.adapter.ActionAdapter;
import net.melvitia.tts.view.adapter.ActionCoinAdapter;
import net.melvitia.tts.view.components.ActionCode;

public class ChooseExchangeDialog extends DialogFragment {

    /**
     * Receives the ActionCode of the chosen helper. It is set by the constructor or setListener
     * and is not written to any saved state.
     */
    private ChooseExchangeDialogListener listener;
    public ChooseExchangeDialog() {
        // Empty constructor required for DialogFragment
    }

    public ChooseExchangeDialog(ChooseExchangeDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the current theme but drops the dialog title bar, so only the inflated layout
        // shows.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choose_helper, container,
                false);
        // Makes the window background transparent, so only what the layout draws is visible around
        // its content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ListView listView = view.findViewById(R.id.list_popup);

        // The order of the add calls sets the row order: check error first, then reveal letter,
        // then reveal word.
        ActionAdapter mAdapter = new ActionCoinAdapter(getActivity());
        mAdapter.add(new ActionAdapter.ActionItem(ActionCode.EXCHANGE_CE, getString(R.string.label_coin_check_error), R.drawable.ic_coin_error));
        mAdapter.add(new ActionAdapter.ActionItem(ActionCode.EXCHANGE_BH, getString(R.string.label_coin_reveal_letter), R.drawable.ic_coin_letter));
        mAdapter.add(new ActionAdapter.ActionItem(ActionCode.EXCHANGE_BK, getString(R.string.label_coin_reveal_word), R.drawable.ic_coin_word));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition returns the ActionItem added at that row, and its code is one
                // of the three EXCHANGE_* constants above.
                int type = ((ActionAdapter.ActionItem) adapterView.getItemAtPosition(i)).code;

                // Dismisses before notifying, so the listener runs with this dialog already
                // closing.
                getDialog().dismiss();
                listener.onOptionClick(type);
            }
        });
        Button btClose = view.findViewById(R.id.btn_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        return view;
    }

    public void setListener(ChooseExchangeDialogListener listener) {
        this.listener = listener;
    }
    public interface ChooseExchangeDialogListener {
        void onOptionClick(int type);
    }

}
