/*
 * Feeds every touch on the view into a GestureDetector and turns a qualifying fling into one of
 * four direction callbacks that subclasses override. The base callbacks do nothing.
 */
package com.daldanix.core.views;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that tells which way a fling went. It consumes nothing, so taps and scrolls
 * still reach the view.
 */
public class OnFlingGestureListener implements View.OnTouchListener {

    private static final int SWIPE_MIN_DISTANCE = 60;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;

    private GestureDetector gestureDetector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector is built on the first touch because it needs the view's Context, and it is
        // then reused for later touches.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // The detector can report a fling without its starting event, and without it
                    // no distance can be measured.
                    if (e1 == null) {
                        return false;
                    }
                    float dx = e2.getX() - e1.getX();
                    float dy = e2.getY() - e1.getY();
                    // The larger axis of travel decides. For example dx 80, dy 30 and velocityX
                    // 150 pass the 60 and 100 limits on the horizontal axis, and a positive dx
                    // calls onLeftToRight.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (Math.abs(dx) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            if (dx > 0) {
                                onLeftToRight();
                            } else {
                                onRightToLeft();
                            }
                            return true;
                        }
                    } else if (Math.abs(dy) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        if (dy > 0) {
                            onTopToBottom();
                        } else {
                            onBottomToTop();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        gestureDetector.onTouchEvent(event);
        // The return value of onTouchEvent is ignored.
        return false;
    }

    public void onRightToLeft() {
    }

    public void onLeftToRight() {
    }

    public void onTopToBottom() {
    }

    public void onBottomToTop() {
    }
}
