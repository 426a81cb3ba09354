/*
 * Lets the player spend points on several hints of one type. The constructor reads the current
 * balance from the PointSystem singleton and picks the per-hint cost and the title by action type.
 * The plus and minus buttons change a counter and a preview balance kept only in this dialog.
 * Process recomputes the total cost, checks it against PointSystem's live balance, then adds the
 * hints, deducts the points, plays the coin sound and notifies the listener. Without enough points
 * it dismisses and shows a toast, changing nothing. The values set by the constructor are not
 * saved, so a dialog recreated through the empty constructor keeps their zero or null defaults.
 */
package net.melvitia.tts.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import net.melvitia.tts.MusicManager;
import net.melvitia.tts.R;
import net.melvitia.tts.helper.PointSystem;
import net.melvitia.tts.model.Coin;
import net.melvitia.tts.view.components.ActionCode;

public class ExchangePointsDialog extends DialogFragment {

    public ExchangeClickListener listener;
    private TextView currentPointsTextView;
    private TextView totalHelper;
    /**
     * Preview balance: the balance read in the constructor, minus value for each hint currently
     * chosen.
     */
    int points = 0;
    /**
     * Number of hints chosen. It never goes below zero, because the minus button checks counter >
     * 0.
     */
    int counter = 0;
    /**
     * Cost of one hint for this type, shown in the rate text and used by the plus and minus
     * buttons.
     */
    int value = 0;
    private Context context;
    int type;
    String title;

    public ExchangePointsDialog() {
    }

    public ExchangePointsDialog(Context context, int type) {
        this.context = context;
        this.type = type;
        // The balance is captured once here. Later changes in PointSystem are not reflected in the
        // preview.
        points = PointSystem.getInstance().getPoints();
        Log.i("TTSIndonesia", "Type " + type);
        // Points cost per helper: EXCHANGE_BH = reveal letter, EXCHANGE_BK = reveal word,
        // EXCHANGE_CE = check error
        switch (type) {
            case ActionCode.EXCHANGE_BH:
                value = PointSystem.RATE_COIN_BH;
                title = context.getString(R.string.dialog_title_exchange_points, context.getString(R.string.label_coin_reveal_letter));
                break;
            case ActionCode.EXCHANGE_BK:
                value = PointSystem.RATE_COIN_BK;
                title = context.getString(R.string.dialog_title_exchange_points, context.getString(R.string.label_coin_reveal_word));
                break;
            case ActionCode.EXCHANGE_CE:
                value = PointSystem.RATE_COIN_CK;
                title = context.getString(R.string.dialog_title_exchange_points,context.getString(R.string.label_coin_check_error));
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        // Starts each creation with no hints selected. The preview balance in points is not reset
        // here.
        counter = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_exchange_detail, container,
                false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView rateText = view.findViewById(R.id.textViewRate);
        // Shows the unit cost through a format string resource taking value as its argument.
        rateText.setText(getString(R.string.dialog_foot_rate, value));
        TextView title = view.findViewById(R.id.textViewDialogTitle);
        title.setText(this.title);
        currentPointsTextView = view.findViewById(R.id.textViewCurrentPoints);
        currentPointsTextView.setText(String.valueOf(points));

        totalHelper = view.findViewById(R.id.textViewTotal);
        Button btnProcess = view.findViewById(R.id.buttonProcess);
        btnProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the type matches none of the cases, pointUsed stays 0 and the click simply
                // dismisses.
                int pointUsed = 0, typeHelper = 0;
                // Costs here are those of the constructor, e.g. 3 letters cost 3 * RATE_COIN_BH.
                switch (type) {
                    case ActionCode.EXCHANGE_BH:
                        pointUsed = counter * PointSystem.RATE_COIN_BH;
                        typeHelper = Coin.COIN_LETTER;
                        break;
                    case ActionCode.EXCHANGE_BK:
                        pointUsed = counter * PointSystem.RATE_COIN_BK;
                        typeHelper = Coin.COIN_WORD;
                        break;
                    case ActionCode.EXCHANGE_CE:
                        pointUsed = counter * PointSystem.RATE_COIN_CK;
                        typeHelper = Coin.COIN_ERROR;
                        break;

                }
                // Zero hints selected means nothing to buy, so the dialog just closes.
                if (pointUsed == 0) {
                    getDialog().dismiss();
                } else {
                    // Checks the live PointSystem balance, not the local preview, so the purchase
                    // is checked against the balance at the moment of the click.
                    if (PointSystem.getInstance().getPoints() >= pointUsed) {
                        PointSystem.getInstance().addHint(counter, typeHelper);
                        PointSystem.getInstance().usePoints(pointUsed);
                        MusicManager.start(getActivity(), MusicManager.SOUND_COIN_DROP);
                        getDialog().dismiss();
                        // The listener is optional; the purchase is already complete whether or
                        // not one is set.
                        if(listener != null) {
                            listener.onActionClick(true);
                        }
                    } else {
                        // With too few points, neither hints nor points change.
                        getDialog().dismiss();
                        Toast.makeText(context, "You wont cheating? please play sportly", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
        Button btnInc = view.findViewById(R.id.btn_exchange_inc);
        btnInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with 10 points and a cost of 3, three presses give counter 3 and
                // points 1. A fourth press is ignored because 1 < 3.
                if (points >= value) {
                    ++counter;
                    points = points - value;
                    updateCoins(points, counter);
                }
            }
        });
        Button btnDec = view.findViewById(R.id.btn_exchange_dec);
        btnDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (counter > 0) {
                    --counter;
                    // Returns one unit's cost, so after any sequence of presses points equals the
                    // starting balance minus counter * value.
                    points = points + value;
                    updateCoins(points, counter);
                }
            }
        });

        return view;
    }


    public void setConfirmationListener(ExchangeClickListener listener) {
        this.listener = listener;

    }

    /**
     * The helper argument is the hint counter shown in the total text.
     */
    private void updateCoins(int points, int helper) {
        currentPointsTextView.setText(String.valueOf(points));
        totalHelper.setText(String.valueOf(helper));
    }

    public interface ExchangeClickListener {
        void onActionClick(boolean yes);
    }
}
