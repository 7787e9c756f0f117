/*
 * Overrides both touch hooks of ViewPager so that no drag or fling ever moves it.
 */
package com.telnevio.echo.customViews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that the user cannot swipe: pages change only through setCurrentItem, i.e. the
 * screen's own tabs and buttons, so their state always matches the page shown.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets every touch go on to the child views, so buttons inside a page
        // still get their taps.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // False means the pager never consumes a touch, so no gesture can start a page scroll.
        return false;
    }
}
