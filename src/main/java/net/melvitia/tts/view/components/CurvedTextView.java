/*
 * TextView that draws its text along an elliptical arc instead of in the usual layout. onDraw
 * never calls the superclass, so the arc text is all that appears. Every constructor runs init,
 * which builds one reusable Path and a black anti-aliased Paint with its own text size. The text's
 * typeface and colour settings are not used. The arc's start and sweep grow with the text length.
 */
package net.melvitia.tts.view.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import net.melvitia.tts.R;

public class CurvedTextView extends TextView {
    private Paint mPaintText;
    private Path myArc;



    public CurvedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, context);
    }

    public CurvedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public CurvedTextView(Context context) {
        super(context);
        init(null, context);
    }

    private void init(AttributeSet attrs, Context context) {
        myArc = new Path();

        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintText.setColor(getResources().getColor(R.color.black));
        mPaintText.setTextSize(getResources().getDimension(R.dimen.fifteen_sp));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is in the view's own coordinates, so the arc is centred on the view itself.
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        RectF bounds;

        float radius3 = getResources().getDimension(R.dimen.three_dp);
        float radius70 = getResources().getDimension(R.dimen.seventy_dp);

        // The oval is wider than it is tall and sits higher than the centre. Its half-width is
        // radius70 + 4·radius3, it reaches radius70 + 3·radius3 above the centre and radius70 +
        // radius3 below it. With radius70 = 70, radius3 = 3 and centre (100, 100), that gives left
        // 18, top 21, right 182 and bottom 171.
        bounds = new RectF((int) (centerX - (radius70 + (radius3 * 4))), (int) (centerY -(radius70 + (radius3 * 3))), (int) (centerX + (radius70 + (radius3 * 4))), (int) (centerY + (radius70 + radius3)));

        int length = getText().length();
        // Odd lengths round up to even, so 5 characters are treated as 6.
        if (length%2 != 0) {
            length++;
        }

        // Arc centred on the top, widened with the text length; the path is built anew each draw
        myArc.reset();
        // Angles start at 3 o'clock and run clockwise. For length 6, the arc starts at -102° (just
        // left of the top) and sweeps 106°, ending at 4°.
        myArc.addArc(bounds, -90 - (length * 2), 90 + length + 10);
        // A vertical offset of 10 places the text 10 px below the path, on the inner side of the
        // arc.
        canvas.drawTextOnPath(getText().toString(), myArc, 0, 10, mPaintText);
    }



}
