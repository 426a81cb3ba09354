/*
 * TextView that paints a translucent highlight over its whole area and a black left-pointing
 * triangle on its right edge, then draws its text on top.
 */
package net.melvitia.tts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

public class HighlightTextView extends TextView {
    Paint blackPaint = new Paint();
    Paint highlight = new Paint();
    private DisplayMetrics metrics;

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        blackPaint.setColor(Color.BLACK);
        blackPaint.setAntiAlias(true);
        blackPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        highlight.setColor(Color.argb(100, 200, 191, 231));

        highlight.setStyle(Paint.Style.FILL_AND_STROKE);
        // Display density is read once here; onDraw scales the triangle's depth of 10 by it.
        metrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
    }

    @Override
    protected void onDraw(Canvas canvas){
        int h = this.getHeight();
        int w = this.getWidth();
        int m = h/2;
        int r = 10;
        // With height 100 and density 2, m is 50 and the scaled depth is 20, so p1 is 30 and p2 is
        // 70.
        int p1 = m - (int)(r * metrics.density);
        int p2 = (int)(r * metrics.density) + m;
        Path path = new Path();

        // notch pointing left at the vertical middle of the right edge
        path.moveTo(w,0);
        path.lineTo(w,p1);
        path.lineTo(w-r * metrics.density,m);
        path.lineTo(w, p2);
        path.lineTo(w,h);
        // The path closes through x = w+1, beyond the view's width. The fill that shows is the
        // triangle from (w, p1) to the tip at (w-20, m) and back to (w, p2).
        path.lineTo(w+1,h);
        path.lineTo(w+1,-1);
        path.lineTo(w,0);
        canvas.drawRect(0,0,w,h,highlight);
        canvas.drawPath(path, blackPaint);
        // Called last so the text draws over both the highlight and the triangle.
        super.onDraw(canvas);
    }
}
