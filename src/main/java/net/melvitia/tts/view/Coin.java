/*
 * Button tagged with a coin kind from the four constants, plus a public running total that callers
 * change directly.
 */
package net.melvitia.tts.view;

import android.content.Context;
import android.widget.Button;

public class Coin extends Button {
    public Context context;
    public int type;
    public int total = 0;
    public static final int COIN_ERROR = 101;
    public static final int COIN_WORD = 102;
    public static final int COIN_LETTER = 103;
    public static final int COIN_ASK = 104;

    public Coin(Context context, int c_type){
        super(context);
        this.context = context;
        this.type = c_type;
    }

    /**
     * Returns total, which is 0 until a caller sets it.
     */
    public int getCoints(){
        return total;
    }
}
