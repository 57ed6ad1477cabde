/*
 * Wraps ViewPager with one flag that, when false, stops the pager from claiming or handling
 * touches.
 */
package com.daldanix.core.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The onboarding pager: a ViewPager whose swiping can be turned off, so a page decides when the
 * user may move on.
 */
public class BeemViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public BeemViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The short-circuit skips super when paging is off, so ViewPager never sees the gesture
        // and child views keep receiving it. Turning paging back on only affects touches that come
        // after it.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
