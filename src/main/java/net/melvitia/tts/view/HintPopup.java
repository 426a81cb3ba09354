package net.melvitia.tts.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import net.melvitia.tts.R;

/** Popup showing a hint text with an arrow pointing at the anchor.
 */
public class HintPopup extends PopupWindows implements PopupWindow.OnDismissListener {
    private View mRootView;
    private ViewGroup mTrack;
    private ScrollView mScroller;
    private ImageView mArrowUp;
    private ImageView mArrowDown;
    private Context context;
    private TextView hintText;
    private LayoutInflater mInflater;
    private boolean mDidAction;

    private int mAnimStyle;

    private OnDismissListener mDismissListener;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_REFLECT = 4;
    public static final int ANIM_AUTO = 5;

    /**
     * Constructor for default horizontal layout
     * @param context  Context
     */
    public HintPopup(Context context) {
        // The context is also set by the delegate constructor, so this assignment repeats it.
        this(context, 0);
        this.context = context;
    }

    /**
     * @param context    Context
     * @param arrows  unused
     */
    public HintPopup(Context context, int arrows) {
        super(context);
        mInflater	= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setRootViewId(R.layout.popup_hint);
        mAnimStyle		= ANIM_AUTO;
        this.context = context;
    }

    /**
     * Set root view.
     * @param id Layout resource id
     */
    public void setRootViewId(int id) {
        // inflate must run before the lookups below; a layout without R.id.tracks or R.id.textHint
        // would cause a null dereference.
        mRootView	 		=(ViewGroup) mInflater.inflate(id, null);
        mTrack			= (ViewGroup) mRootView.findViewById(R.id.tracks);
        mArrowDown 		= (ImageView) mRootView.findViewById(R.id.arrow_down);
        mArrowUp 			= (ImageView) mRootView.findViewById(R.id.arrow_up);
        // hintText is looked up inside mTrack, so it must be a descendant of R.id.tracks.
        hintText = (TextView)mTrack.findViewById(R.id.textHint);

        mRootView.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

        setContentView(mRootView);
    }

    /**
     * Set animation style
     *
     * @param mAnimStyle animation style, default is set to ANIM_AUTO
     */
    public void setAnimStyle(int mAnimStyle) {
        this.mAnimStyle = mAnimStyle;
    }

    public void setHint(String text){
        this.hintText.setText(text);
    }

    /**
     * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
     *
     */
    public void show (View anchor, int anchor_x, int anchor_y, int anchor_size, boolean hide_arrow) {
        // preShow runs before measuring so the window is set up before it is positioned.
        preShow();

        int xPos, yPos, arrowPos;

        mDidAction 	= false;

        // Measuring with 0,0 means unspecified, so the sizes below are the natural content sizes.
        mRootView.measure(0, 0);

        // The sizes come from the hint text rather than the whole root, so the arrows are left out
        // of these numbers.
        int textHeight 		= hintText.getMeasuredHeight();
        int textWidth       = hintText.getMeasuredWidth();

        int screenWidth 	= mWindowManager.getDefaultDisplay().getWidth();
        int screenHeight 	= mWindowManager.getDefaultDisplay().getHeight();

        int anchor_half_size = anchor_size/2;
        //automatically get X coord of popup (top left)
        if ((anchor_x + anchor_half_size - textWidth/2) <= 0){
            Log.i("hint", "xpos 0");
            xPos = 0;
            // arrowPos is relative to the popup's left edge; showArrow later subtracts half the
            // arrow width.
            arrowPos = anchor_x;
        } else if ((anchor_x + anchor_half_size + textWidth/2) > screenWidth ) {
            xPos = screenWidth - textWidth;
            arrowPos =  anchor_x - xPos;
        } else {
            xPos = anchor_x + anchor_half_size - textWidth/2;
            arrowPos = anchor_x - xPos;
        }

        boolean onAnchor 	=  false;
        //automatically get Y coord of popup
        if (anchor_y - mRootView.getMeasuredHeight() - anchor_size > 0) {
            yPos 	    = anchor_y - anchor_size - textHeight;
            onAnchor 	= true;
            showArrow(R.id.arrow_down, arrowPos, xPos);
        } else {
            // Below the anchor, the offset adds the text height to anchor_y.
            yPos = textHeight + anchor_y;
            showArrow(R.id.arrow_up, arrowPos, xPos);
        }

        setAnimationStyle(screenWidth, anchor_x, onAnchor);
        Log.i("hint", "y pos: "+anchor_y);
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    /**
     * No animation style is applied; only the arrow offset is computed.
     *
     * @param screenWidth screen width
     * @param requestedX distance from left edge
     * @param onTop TRUE if displayed on top of anchor view
     */
    private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        // The value computed here is discarded, so this method has no effect.
        int arrowPos = requestedX - mArrowUp.getWidth()/2;
    }

    /**
     * Show arrow
     *
     * @param whichArrow arrow type resource id
     * @param requestedX distance from left screen
     */
    private void showArrow(int whichArrow, int requestedX, int xPos) {
        // Any id other than arrow_up selects the down arrow.
        final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
        final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;

        // getWidth is zero before the arrow has been laid out, so the first show may not centre
        // it.
        final int arrowWidth = mArrowUp.getWidth();

        showArrow.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();

        requestedX = requestedX - arrowWidth/2;
        // The margin is clamped at zero so the arrow never starts left of the popup.
        if(requestedX<0) requestedX = 0;
        param.leftMargin = requestedX;

        hideArrow.setVisibility(View.GONE);
    }

    /**
     * Set listener on window dismissed.
     *
     * @param listener
     */
    public void setOnDismissListener(OnDismissListener listener) {
        // This registers the popup itself with the base class, and it forwards dismissals through
        // onDismiss.
        setOnDismissListener(this);

        mDismissListener = listener;
    }

    @Override
    public void onDismiss() {
        // The listener is skipped when mDidAction is true; show resets that flag to false.
        if (!mDidAction && mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     * Listener for window dismiss
     * This interface can be implemented by method invokers who want to be
     * notified when the window in dismissed
     */
    public static interface OnDismissListener {
        public abstract void onDismiss();
    }
    public boolean isShowing(){ return this.mWindow.isShowing(); }
}
