/*
 * Intercepts onTouchEvent to hand each move and each lift to its listener before ScrollView
 * handles the event as usual. Either listener may be null, and then that action just scrolls.
 */
package com.daldanix.beem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells one listener of each finger move and one of each finger lift.
 */
public class OverScrollView extends ScrollView {

    public interface OnTouchActionMoveListener {
        boolean onOverScrollActionMove(View v, MotionEvent event);
    }

    public interface OnTouchActionUpListener {
        boolean onOverScrollActionUp(View v, MotionEvent event);
    }

    private OnTouchActionMoveListener onTouchActionMoveListener;
    private OnTouchActionUpListener onTouchActionUpListener;

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchActionMoveListener(OnTouchActionMoveListener listener) {
        this.onTouchActionMoveListener = listener;
    }

    public void setOnTouchActionUpListener(OnTouchActionUpListener listener) {
        this.onTouchActionUpListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getActionMasked drops the pointer index bits, so moves with several fingers down still
        // match.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && onTouchActionMoveListener != null) {
            onTouchActionMoveListener.onOverScrollActionMove(this, ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && onTouchActionUpListener != null) {
            onTouchActionUpListener.onOverScrollActionUp(this, ev);
        }
        // The listeners' return values are not used; the view always scrolls and returns what
        // ScrollView decides.
        return super.onTouchEvent(ev);
    }
}
