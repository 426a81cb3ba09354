/*
 * Holds one ImageView child sized to the bitmap in pixels and moves the view's scroll offset over
 * it, not the child. Touch events go to a ScaleGestureDetector first and then to a
 * GestureDetector. A drag scrolls only while no pinch is under way, and each reported point is the
 * touch position plus the current scroll. The pinch scale accumulates across gestures until
 * setBitmap is called with rescale. scrollTo clamps every scroll, including those from
 * ensureVisible and setBitmap, to the bitmap's size.
 */
package net.melvitia.tts.view.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a bitmap at its own size and lets the user drag it both ways. Taps, long presses and
 * pinches are reported with points in bitmap coordinates.
 */
public class ScrollingImageView extends FrameLayout {
    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Null until setBitmap; while it is null, scrollTo allows no scrolling.
     */
    private Bitmap bitmap;
    private ClickListener contextMenuListener;
    private ScaleListener scaleListener;
    /**
     * Product of every pinch factor since the last reset, reported to the scale listener; the view
     * itself never draws at this scale.
     */
    private float scale = 1.0f;

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageView = new ImageView(context);
        // FIT_XY, with a layout size equal to the bitmap's, draws it one to one.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Zero size until setBitmap gives the child the bitmap's size.
        addView(imageView, new LayoutParams(0, 0));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets GestureDetector deliver the scroll, tap and
                // long-press callbacks that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Without this check, two-finger motion would both pinch and scroll.
                if (!scaleDetector.isInProgress()) {
                    // The distance is the previous position minus the current one, so the bitmap
                    // follows the finger.
                    scrollBy((int) distanceX, (int) distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (contextMenuListener != null) {
                    // Both the bitmap point and the untranslated view coordinates are passed.
                    contextMenuListener.onTap(toBitmapPoint(e.getX(), e.getY()), (int) e.getX(), (int) e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (contextMenuListener != null) {
                    contextMenuListener.onContextMenu(toBitmapPoint(e.getX(), e.getY()));
                }
            }
        });

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors multiply: pinches of 1.5 and then 2 give a scale of 3.
                scale *= detector.getScaleFactor();
                if (scaleListener != null) {
                    // The focus point is converted like a tap, by adding the scroll offset.
                    scaleListener.onScale(scale, toBitmapPoint(detector.getFocusX(), detector.getFocusY()));
                }
                return true;
            }
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Shows the bitmap at its own pixel size. With rescale the pinch scale reported to the
     * ScaleListener starts again from 1, as the bitmap is taken to be drawn at the new scale.
     */
    public void setBitmap(Bitmap bitmap, boolean rescale) {
        // The bitmap must not be null, because its size is read below.
        this.bitmap = bitmap;
        if (rescale) {
            scale = 1.0f;
        }
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        // Layout is requested only when the size changes, so a same-sized bitmap is swapped in
        // without a relayout.
        if (params.width != bitmap.getWidth() || params.height != bitmap.getHeight()) {
            params.width = bitmap.getWidth();
            params.height = bitmap.getHeight();
            imageView.setLayoutParams(params);
        }
        imageView.setImageBitmap(bitmap);
        // Scrolling to the current offset runs it through the clamp in scrollTo, since a smaller
        // bitmap may leave the old offset beyond its edge.
        scrollTo(getScrollX(), getScrollY());
    }

    public void setContextMenuListener(ClickListener listener) {
        this.contextMenuListener = listener;
    }

    public void setScaleListener(ScaleListener listener) {
        this.scaleListener = listener;
    }

    /**
     * True when the bitmap point lies in the part of the bitmap currently shown.
     */
    public boolean isVisible(Point point) {
        // The far edges are exclusive: with scroll 100 and width 300, x from 100 to 399 is
        // visible.
        return point.x >= getScrollX() && point.x < getScrollX() + getWidth()
                && point.y >= getScrollY() && point.y < getScrollY() + getHeight();
    }

    /**
     * Scrolls as little as needed to show the bitmap point.
     */
    public void ensureVisible(Point point) {
        int x = getScrollX();
        int y = getScrollY();
        if (point.x < x) {
            x = point.x;
        } else if (point.x >= x + getWidth()) {
            // Puts the point on the last visible pixel: with width 300 and point 500, the scroll
            // becomes 201, which shows 201 to 500.
            x = point.x - getWidth() + 1;
        }
        if (point.y < y) {
            y = point.y;
        } else if (point.y >= y + getHeight()) {
            y = point.y - getHeight() + 1;
        }
        // The scroll is still clamped by scrollTo, so a point beyond the bitmap's edge can stay
        // out of view.
        scrollTo(x, y);
    }

    /**
     * Scrolls to the position, kept within the bitmap.
     */
    @Override
    public void scrollTo(int x, int y) {
        // The limit is how much wider the bitmap is than the view, or zero when it is narrower;
        // with a 900-pixel bitmap and a 300-pixel view, x is held within 0 to 600.
        int maxX = bitmap == null ? 0 : Math.max(0, bitmap.getWidth() - getWidth());
        int maxY = bitmap == null ? 0 : Math.max(0, bitmap.getHeight() - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. The scale detector goes first so that isInProgress is
        // already current when onScroll runs.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of each gesture coming to this view.
        return true;
    }

    private Point toBitmapPoint(float x, float y) {
        // The child is drawn at the view's origin, so a view point plus the scroll offset is its
        // bitmap pixel; fractions are truncated.
        return new Point((int) x + getScrollX(), (int) y + getScrollY());
    }

    /**
     * A point in bitmap pixels.
     */
    public static class Point {
        public int x;
        public int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Straight-line distance, rounded to whole pixels.
         */
        public int distance(Point p) {
            double dx = p.x - x;
            double dy = p.y - y;
            // Example: from (0,0) to (3,4) gives 5.
            return (int) Math.round(Math.sqrt(dx * dx + dy * dy));
        }
    }

    public interface ClickListener {
        void onContextMenu(Point point);

        void onTap(Point point, int x, int y);
    }

    public interface ScaleListener {
        /**
         * newScale is the accumulated pinch scale, not the factor of this step.
         */
        void onScale(float newScale, Point point);
    }
}
