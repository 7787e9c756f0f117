package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stands in for the AndroidSwipeLayout widget (com.daimajia.swipe.SwipeLayout): a layout whose
 * first child is the bottom view and whose last child is the surface view. The bottom view sits at
 * the right edge, hidden while the layout is closed; open() (or swiping the surface to the left)
 * pulls it in beside the surface, which moves aside, and close() (or swiping right) puts both back.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Only PullOut exists here; the library's ShowMode also has LayDown.
     */
    public enum ShowMode {
        PullOut
    }

    private ShowMode showMode = ShowMode.PullOut;
    private boolean open;
    private float downX;
    private boolean swiping;
    private final int touchSlop;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        // The mode is stored but never read: onLayout always places the bottom view as PullOut,
        // whatever is set.
        showMode = mode;
        requestLayout();
    }

    public void open() {
        open = true;
        // The views jump into place at once, whereas the library's open() animates the surface
        // smoothly.
        place();
    }

    public void close() {
        open = false;
        place();
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            // PullOut: the bottom view's right edge is the layout's right edge.
            int width = bottomView.getMeasuredWidth();
            int r = right - left - getPaddingRight();
            bottomView.layout(r - width, bottomView.getTop(), r, bottomView.getBottom());
        }
        place();
    }

    private void place() {
        View bottomView = getBottomView();
        View surfaceView = getSurfaceView();
        int width = bottomView != null ? bottomView.getWidth() : 0;
        if (surfaceView != null) {
            surfaceView.setTranslationX(open ? -width : 0);
        }
        if (bottomView != null) {
            bottomView.setTranslationX(open ? 0 : width);
            bottomView.setVisibility(open ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                // Nothing moves while the finger drags, and only the distance at release counts,
                // as a full open or close once it passes the touch slop. In the library, the
                // surface follows the finger.
                float dx = event.getX() - downX;
                if (dx < -touchSlop) {
                    open();
                } else if (dx > touchSlop) {
                    close();
                }
                swiping = false;
                return true;
        }
        return true;
    }
}
