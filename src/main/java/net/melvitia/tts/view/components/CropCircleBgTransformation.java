/*
 * Picasso transformation that crops an image to a circle and adds a translucent shadow offset
 * below it. The output is size wide and size + 3 tall, where size is the smaller side. The CLAMP
 * shader is not shifted, so the circle shows the source's top-left square. A 200×300 source gives
 * a 200×203 bitmap whose circle shows the top 200 rows. key() returns a fixed string, which
 * Picasso uses to cache results of this transformation.
 */
package net.melvitia.tts.view.components;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CropCircleBgTransformation implements Transformation {

    @Override public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        Bitmap squared = Bitmap.createBitmap(size, size+3, Bitmap.Config.ARGB_8888);

        BitmapShader shader =
                new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);

        Canvas canvas = new Canvas(squared);

        // Shadow circle drawn 3px below the cropped image
        shadowPaint.setColor(0x39131215);
        // The shadow goes first so the image circle drawn next covers it, leaving only a 3 px
        // crescent visible at the bottom.
        canvas.drawCircle(size/2, size/2+3, size/2, shadowPaint);

        canvas.drawCircle(size/2, size/2, size/2, paint);

        RectF rectF = new RectF();

        // Picasso expects the source to be recycled when a different bitmap is returned, and here
        // a new bitmap is always created.
        if (squared != source) {
            source.recycle();
        }

        return squared;
    }

    @Override
    public String key() {
        return "circle()";
    }
}
