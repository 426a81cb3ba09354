// Stand-in for SlidingMenu (com.slidingmenu.lib), which no registry serves: wraps the activity's
// content in a frame with a menu panel on top that is shown and hidden without sliding.
package com.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final Activity activity;
    /** Shadow strip plus menu container, side by side; hidden until the menu is shown. */
    private final LinearLayout behind;
    private final View shadow;
    private final FrameLayout menuContainer;
    private int mode = RIGHT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int shadowWidth;
    private int behindOffset;
    private float fadeDegree;

    public SlidingMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        shadow = new View(activity);
        menuContainer = new FrameLayout(activity);
        menuContainer.setBackgroundColor(Color.WHITE);
        menuContainer.setClickable(true);
        behind = new LinearLayout(activity);
        behind.setOrientation(LinearLayout.HORIZONTAL);
        behind.setVisibility(GONE);
        behind.addView(shadow);
        behind.addView(menuContainer);
        layoutBehind();
    }

    public void setMode(int mode) {
        this.mode = mode;
        layoutBehind();
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        layoutBehind();
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackground(getResources().getDrawable(resId, getContext().getTheme()));
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        layoutBehind();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /** Moves the children of the activity's content view into this frame, under the menu. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            content.removeViewAt(0);
            addView(child, getChildCount(), params);
        }
        addView(behind);
        content.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout into the menu container with the activity's inflater. */
    public void setMenu(int layoutRes) {
        menuContainer.removeAllViews();
        activity.getLayoutInflater().inflate(layoutRes, menuContainer, true);
    }

    public void toggle(boolean animate) {
        if (behind.getVisibility() == VISIBLE) {
            showContent(animate);
        } else {
            behind.setVisibility(VISIBLE);
            behind.bringToFront();
        }
    }

    public void showContent(boolean animate) {
        behind.setVisibility(GONE);
    }

    /** Menu is the screen width minus the behind offset, on the side the mode names. */
    private void layoutBehind() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int menuWidth = Math.max(0, screenWidth - behindOffset);
        boolean right = mode == RIGHT;
        shadow.setLayoutParams(new LinearLayout.LayoutParams(
                shadowWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        menuContainer.setLayoutParams(new LinearLayout.LayoutParams(
                menuWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        if ((behind.getChildAt(0) == shadow) != right) {
            behind.removeView(shadow);
            behind.addView(shadow, right ? 0 : 1);
        }
        behind.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, right ? Gravity.RIGHT : Gravity.LEFT));
    }
}
