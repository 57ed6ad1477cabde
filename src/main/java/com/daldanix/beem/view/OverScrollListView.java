/*
 * Extends ListView with two ways to pull the list down past its top. When the platform's
 * overScrollBy reports a negative scrollY, the list overscrolls natively up to a density-scaled
 * limit. When a downward drag starts with the first row exactly at the top, onTouchEvent fakes the
 * pull instead: it shifts the top margin of a wrapper LinearLayout supplied from outside, and
 * actionUpProcessing slides the wrapper back on release. The touch methods share the drag fields
 * lastRawY, sum, lastWrapperPosition, lastMove and fakeOverscrollY. The wrapper, its resting top
 * and the screen size must be set through the setters before any fake drag.
 */
package com.daldanix.beem.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe customizzata di ListView che consente l'operazione overscroll
 * Deve essere usata in combinazione con {@link com.daldanix.beem.view.OverScrollRefreshStatus}
 * e {@link com.daldanix.beem.view.OverScrollMoveStatus}
 * 
 */
public class OverScrollListView extends ListView {

    /**
     * Limit in dp. initBounceListView multiplies it by display density, so at density 2.0 the
     * platform is given 600 px as its vertical overscroll limit.
     */
    public static final int MAX_Y_OVERSCROLL_DISTANCE = 300;

    private static final String tag = OverScrollListView.class.getCanonicalName();

    /**
     * Fraction of the view height returned by getMaxScrollAmount; a view 800 px tall gives 24 px.
     */
    private static final float MAX_SCROLL_FACTOR = .03f;
    
    /**
     * Starts as TO_DETERMINE. overScrollBy sets YES whenever it sees a negative scrollY, even
     * after NO. The first downward move with the first row at the top sets NO if the state is
     * still TO_DETERMINE. No shown code sets it back to TO_DETERMINE.
     */
    private enum IsOverScrollWorks {
        TO_DETERMINE,
        YES,
        NO
    }
    
    /**
     * Direction of the previous fake-drag step. When the direction flips, the run held in sum is
     * folded into lastWrapperPosition before a new run starts.
     */
    private enum LastMove {
        UP,
        DOWN,
        NONE
    }
    
    /**
     * While this is TAP_TO_REFRESH, overScrollBy leaves overScrollDeflection unchanged.
     */
    private OverScrollRefreshStatus overScrollRefreshStatus = OverScrollRefreshStatus.PULL_TO_REFRESH;

    private OverScrollMoveStatus overScrollMoveStatus;

    /**
     * Float.MIN_VALUE means there is no previous sample. Move steps apply a delta only when
     * lastRawY is above it.
     */
    private float lastRawY = Float.MIN_VALUE;

    /**
     * Negative while the list is pulled down. It is copied from scrollY in overScrollBy and from
     * -fakeOverscrollY during fake drags. Release in fake mode sets it to the raw Y of the up
     * event.
     */
    private int overScrollDeflection;

    /**
     * Density-scaled limit in pixels, set once during construction.
     */
    private int mMaxYOverscrollDistance;

    /**
     * Distance dragged since the last direction change. The wrapper's topMargin is its resting top
     * plus lastWrapperPosition plus or minus this.
     */
    private float sum = 0.0f;

    private LastMove lastMove = LastMove.NONE;

    private LinearLayout wrapperLinearLayout;

    /**
     * Offset from the resting top that earlier direction runs have committed. It is reset to 0
     * once the wrapper is back at rest.
     */
    int lastWrapperPosition = 0;

    private IsOverScrollWorks isOverScrollWorks = IsOverScrollWorks.TO_DETERMINE;

    /**
     * Becomes true only after a downward fake step has actually moved the wrapper. Upward fake
     * steps are applied only while it is true.
     */
    private boolean isInMotion = false;

    private int screenWidth;

    private int screenHeight;

    /**
     * Resting top margin of the wrapper. Every layout rebuild sizes the wrapper to screenHeight
     * minus this value.
     */
    private int wrapperLinearLayoutTopPostion = 0;

    /**
     * Counts consecutive downward moves made with the first row at the top. The wrapper only
     * starts moving from the third one, and any upward move resets the count.
     */
    private int constantDownMovesCounter = 0;

    private Context mContext;

    /**
     * Net fake pull distance, positive downward. Down steps add to it and up steps subtract from
     * it.
     */
    private float fakeOverscrollY = 0;
    
    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Each constructor stores the context before initBounceListView, which reads display
        // metrics from it.
        initBounceListView();
    }

    public OverScrollListView(Context context) {
        super(context);
        mContext = context;
        initBounceListView();
    }

    public OverScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initBounceListView();
    }

    TouchViewListenerInfo touchViewListenerInfo;
    OverScrollListViewListenerInfo overScrollListViewListenerInfo;

    /**
     * Holds the touch listener lists. Adding a listener appends to a list without filtering
     * duplicates, and listeners are called in the order they were added.
     */
    static class TouchViewListenerInfo {
        /**
         * Listener used to dispatch ontouchevent_move event.
         */
        private List<OnTouchActionMoveListener> onTouchActionMoveListeners = new ArrayList<OverScrollListView.OnTouchActionMoveListener>();
        /**
         * Listener used to dispatch ontouchevent_up event.
         */
        private List<OnTouchActionUpListener> onTouchActionUpListeners = new ArrayList<OverScrollListView.OnTouchActionUpListener>();
        /**
         * Listener used to dispatch ontouchevent_down event.
         */
        private List<OnTouchActionDownListener> onTouchActionDownListeners = new ArrayList<OverScrollListView.OnTouchActionDownListener>();
        /**
         * Listener used to dispatch onScrollChanged.
         */
        private List<OnScrollChangedListener> onScrollChangedListeners = new ArrayList<OverScrollListView.OnScrollChangedListener>();
    }

    /**
     * Creates the holder on first use, so the adders and the dispatch loops never find it null.
     */
    TouchViewListenerInfo getTouchViewListenerInfo() {
        if (touchViewListenerInfo != null) {
            return touchViewListenerInfo;
        }

        touchViewListenerInfo = new TouchViewListenerInfo();
        return touchViewListenerInfo;
    }

    public void addOnTouchActionMoveListener(OnTouchActionMoveListener listener) {
        getTouchViewListenerInfo().onTouchActionMoveListeners.add(listener);
    }

    public void addOnTouchActionUpListener(OnTouchActionUpListener listener) {
        getTouchViewListenerInfo().onTouchActionUpListeners.add(listener);
    }

    public void addOnTouchActionDownListener(OnTouchActionDownListener listener) {
        getTouchViewListenerInfo().onTouchActionDownListeners.add(listener);
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        getTouchViewListenerInfo().onScrollChangedListeners.add(listener);
    }

    /**
     * Sets the move state to IDLE, clears the deflection and converts the dp limit to pixels.
     */
    private void initBounceListView() {
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final float density = metrics.density;

        overScrollMoveStatus = OverScrollMoveStatus.IDLE;
        overScrollDeflection = 0;

        mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
    }

    @Override
    public int getMaxScrollAmount() {
        // Uses the height taken from getBottom minus getTop.
        return (int) (MAX_SCROLL_FACTOR * (getBottom() - getTop()));
    }

    /**
     * Records the overscroll state and then delegates to the platform. The vertical limit passed
     * on depends on the listener: if none is set, or it returns true, the density-scaled limit is
     * used; if it returns false, the caller's maxOverScrollY is used.
     */
    @SuppressLint("NewApi")
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        Log.d(tag, "OverScrollListView - overScrollBy - scrollRangeY: "+ scrollRangeY +", scrollY: "+ scrollY);
        
        // A negative scrollY means the platform itself is overscrolling past the top, which proves
        // native overscroll works.
        if(scrollY<0){
            isOverScrollWorks = IsOverScrollWorks.YES;
        }
        
        if(scrollY >= 0){
            overScrollMoveStatus = OverScrollMoveStatus.IDLE;
        }else if(scrollY < 0){
            overScrollMoveStatus = OverScrollMoveStatus.OVERSCROLLING;
        }
        
        // Under TAP_TO_REFRESH the deflection keeps whatever value was last set, for example
        // through setOverScrollDeflection.
        if (!OverScrollRefreshStatus.TAP_TO_REFRESH.equals(overScrollRefreshStatus)) {
            overScrollDeflection = scrollY;
        }
        
        if (getOverScrollListViewListenerInfo().onOverScrollByListener != null) {
            boolean isConsumed = getOverScrollListViewListenerInfo().onOverScrollByListener.onOverScrollBy(deltaX, deltaY, scrollX, scrollY,
                    scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                    isTouchEvent);
            if(isConsumed){
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                        maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
            }else{
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                        maxOverScrollX, maxOverScrollY, isTouchEvent);
            }
        }else{
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Lets ListView handle the event first, then runs the custom logic: down listeners, release
     * handling, the fake-drag margin updates and move listeners. On the last step, the listeners
     * can override the result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final float currentY = ev.getY();
        final float currentX = ev.getX();
        final float currentRawY = ev.getRawY();
        final float currentRawX = ev.getRawX();

        boolean result = false;

        Log.d(tag, "OverScrollListView onTouchEvent - x: " + currentX + ", y: " + currentY  + ", rawX: " + currentRawX
                + ", rawY: " + currentRawY + ", lastRawY: " + lastRawY);
        Log.d(tag, "OverScrollListView onTouchEvent - getTop(): " + getTop());
        
        // Estimates how far the first row sits from the top, taking each row above as
        // screenWidth/2/1.25 px tall. With screenWidth 1000, first visible position 2 and child
        // top -50, this gives -850. With position 0 and top 0 it gives 0.0, the only value the
        // move branch accepts. An empty list keeps Float.MIN_VALUE, which never equals 0, so fake
        // mode never starts on it. If screenWidth is never set, only the child top counts.
        float firstRowTopPosition = Float.MIN_VALUE;
        if (getChildCount() > 0) {
            Log.d(tag, "OverScrollListView onTouchEvent - getFirstVisiblePosition(): " + getFirstVisiblePosition()
                    + ", getChildAt(0).getTop(): " + getChildAt(0).getTop());
            firstRowTopPosition = -1 * getFirstVisiblePosition() *( (screenWidth/2f) / 1.25f ) + getChildAt(0).getTop();
            Log.d(tag, "OverScrollListView onTouchEvent - firstRowTopPosition: " + firstRowTopPosition);
            
            Log.d(tag, "OverScrollListView onTouchEvent - isOverScrollWorks: " + isOverScrollWorks);
            
        }

        final int action = ev.getAction();

        // On release after a native pull, with the first child at the top, the release is handled
        // here and ListView is given a cancel instead of an up. The early return skips the switch
        // below, so actionUpProcessing runs once, and lastRawY is not updated.
        if (IsOverScrollWorks.YES.equals(isOverScrollWorks) && overScrollDeflection < 0 && MotionEvent.ACTION_UP == action && getChildCount() > 0 && getChildAt(0).getTop() == 0){
            actionUpProcessing(ev);
            ev.setAction(MotionEvent.ACTION_CANCEL);
            return super.onTouchEvent(ev);
        }else{
            result = super.onTouchEvent(ev);
        }
        
        // Masks the action so pointer index bits do not hide the action type.
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:

            if (getTouchViewListenerInfo().onTouchActionDownListeners.size() > 0) {
                for (OnTouchActionDownListener listener : getTouchViewListenerInfo().onTouchActionDownListeners) {
                    listener.onOverScrollActionDown(this, ev);
                }
            }

            break;

        case MotionEvent.ACTION_UP:

            // Runs the release logic for every up that reaches here; it decides itself between
            // fake mode and native mode.
            actionUpProcessing(ev);

            break;

        case MotionEvent.ACTION_CANCEL:

            // A cancel clears only isInMotion; the wrapper position and drag fields keep their
            // values.
            isInMotion = false;

            break;

        case MotionEvent.ACTION_MOVE:
            
            // A falling raw Y means the finger moves up. Fake-mode upward steps need NO mode and a
            // pull already in motion.
            if(currentRawY < lastRawY){
                constantDownMovesCounter = 0;
                if(IsOverScrollWorks.NO.equals(isOverScrollWorks) && isInMotion){
                    Log.d(tag, "OverScrollListView onTouch move up, last move: " + lastMove);
                    // Flipping from down to up commits the run: after a 30 px pull,
                    // lastWrapperPosition becomes 30 and sum becomes 0. Resetting lastRawY makes
                    // this event only start the new run, without moving the wrapper.
                    if(LastMove.DOWN.equals(lastMove)){
                        lastWrapperPosition +=sum;
                        sum = 0.0f;
                        lastRawY = Float.MIN_VALUE;
                    }
                    if (lastRawY > Float.MIN_VALUE) {
                        sum += lastRawY - currentRawY;
                        fakeOverscrollY -= lastRawY - currentRawY;
                        // New params of the parent's layout type replace the old ones. If the
                        // parent is neither a FrameLayout nor a LinearLayout, the wrapper does not
                        // move.
                        if (wrapperLinearLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT, screenHeight - wrapperLinearLayoutTopPostion,
                                    Gravity.TOP);
                            // Measured from the resting top: a base of 30 after a 30 px pull,
                            // followed by 10 px up, gives topMargin 20 below it.
                            layoutParams.topMargin = (int) (wrapperLinearLayoutTopPostion + lastWrapperPosition - sum);
                            wrapperLinearLayout.setLayoutParams(layoutParams);
                        }
        
                        if (wrapperLinearLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT, screenHeight - wrapperLinearLayoutTopPostion,
                                    Gravity.TOP);
                            layoutParams.topMargin = (int) (wrapperLinearLayoutTopPostion + lastWrapperPosition - sum);
                            wrapperLinearLayout.setLayoutParams(layoutParams);
                        }
                        
                        Log.d(tag, "OverScrollListView onTouch move up, set layout params - sum: " + sum + ", lastGalleryPosition: "
                                + lastWrapperPosition + ", fakeOverscrollY: " + fakeOverscrollY);
                    } 
                    
                    // For example, fakeOverscrollY 40 gives a deflection of -40.
                    overScrollDeflection = (int) -fakeOverscrollY;
    
                    lastMove = LastMove.UP;
                    
                    result = true;
                }
            }else if(currentRawY > lastRawY){
                
                // The first downward move with the first row exactly at the top picks fake mode,
                // unless native overscroll was already seen.
                if(firstRowTopPosition == 0.0f && IsOverScrollWorks.TO_DETERMINE.equals(isOverScrollWorks)){
                    isOverScrollWorks = IsOverScrollWorks.NO;
                }
                if(IsOverScrollWorks.NO.equals(isOverScrollWorks) && firstRowTopPosition == 0.0f){
                    constantDownMovesCounter++;
                
                    Log.d(tag, "OverScrollListView onTouch move down, last move: " + lastMove);
                    
                    // Flipping from up to down subtracts the upward run: a base of 30 followed by
                    // 10 px up leaves 20.
                    if(LastMove.UP.equals(lastMove)){
                        lastWrapperPosition -=sum;
                        sum = 0.0f;
                        lastRawY = Float.MIN_VALUE;
                    }
                    // Moves one and two only record lastRawY. With samples at raw Y 100, 110, 120
                    // and 130, the wrapper first moves at 130, by 10 px.
                    if (lastRawY > Float.MIN_VALUE && constantDownMovesCounter > 2) {
                        sum += currentRawY - lastRawY;
                        fakeOverscrollY += currentRawY - lastRawY;
                        if (wrapperLinearLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT, screenHeight - wrapperLinearLayoutTopPostion,
                                    Gravity.TOP);
                            layoutParams.topMargin = (int) (wrapperLinearLayoutTopPostion + lastWrapperPosition + sum);
                            wrapperLinearLayout.setLayoutParams(layoutParams);
                        } else if (wrapperLinearLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT, screenHeight - wrapperLinearLayoutTopPostion,
                                    Gravity.TOP);
                            layoutParams.topMargin = (int) (wrapperLinearLayoutTopPostion + lastWrapperPosition + sum);
                            wrapperLinearLayout.setLayoutParams(layoutParams);
                        }                    
                                    
                        Log.d(tag, "OverScrollListView onTouch move down, set layout params - sum: " + sum + ", lastGalleryPosition: "
                                + lastWrapperPosition + ", fakeOverscrollY: " + fakeOverscrollY);
                        
                        // Both flags are set only once the wrapper has moved. They allow upward
                        // steps and select the animated release.
                        isInMotion = true;
                        overScrollMoveStatus = OverScrollMoveStatus.OVERSCROLLING;
                    } 
                    
                    overScrollDeflection = (int) -fakeOverscrollY;
    
                    if (getOverScrollListViewListenerInfo().onOverScrollByListener != null) {
                        // Reports this event's step in pixels, or 0 right after a direction flip.
                        // Its return value is ignored.
                        getOverScrollListViewListenerInfo().onOverScrollByListener.onCustomOverScrollBy(lastRawY > Float.MIN_VALUE ? (int)(currentRawY - lastRawY) : 0);
                    }
                    
                    lastMove = LastMove.DOWN;
                    
                    result = true;
                }
            }

            // Each listener's return value overwrites result, so the last listener decides what
            // this method returns, even over the fake-drag true.
            if (getTouchViewListenerInfo().onTouchActionMoveListeners.size() > 0) {
                for (OnTouchActionMoveListener listener : getTouchViewListenerInfo().onTouchActionMoveListeners) {
                    result = listener.onOverScrollActionMove(this, ev);
                }
            }
            
            break;

        }

        // Updated for every event that reaches here, so the next move measures its delta from this
        // one.
        lastRawY = currentRawY;

        Log.d(tag, "onTouchEvent: " + result);

        return result;
    }

    /**
     * Handles release in three ways. In fake mode with the wrapper moved, it slides the wrapper
     * back with an animation and notifies up listeners when the animation ends. In fake mode
     * without movement, it resets the wrapper at once and notifies no one. Otherwise it only
     * notifies up listeners with the event.
     */
    private void actionUpProcessing(MotionEvent ev) {
        if(IsOverScrollWorks.NO.equals(isOverScrollWorks) && OverScrollMoveStatus.OVERSCROLLING.equals(overScrollMoveStatus)){
            
            overScrollDeflection = (int) ev.getRawY();
        
            Log.d(tag, "OverScrollListView onTouch up - sum: " + sum + ", last move: " + lastMove);
            
            // Commits the last run, so lastWrapperPosition holds the wrapper's full offset from
            // rest.
            if(LastMove.UP.equals(lastMove)){
                lastWrapperPosition -=sum;
            }
            if(LastMove.DOWN.equals(lastMove)){
                lastWrapperPosition +=sum;
            }
                
            // Putting the margin back to rest while the animation starts at lastWrapperPosition
            // keeps the wrapper drawn where the finger left it: after a 50 px pull, the animation
            // runs from 50 to 0.
            if (wrapperLinearLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        screenHeight - wrapperLinearLayoutTopPostion, Gravity.TOP);
                layoutParams.topMargin = wrapperLinearLayoutTopPostion;
                wrapperLinearLayout.setLayoutParams(layoutParams);
            }
            
            if (wrapperLinearLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        screenHeight - wrapperLinearLayoutTopPostion, Gravity.TOP);
                layoutParams.topMargin = wrapperLinearLayoutTopPostion;
                wrapperLinearLayout.setLayoutParams(layoutParams);
            }
            
            // Uses absolute pixel offsets. Only Y changes, from the committed offset to 0 over 200
            // ms.
            TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,
                    TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, lastWrapperPosition,
                    TranslateAnimation.ABSOLUTE, 0.0f);

            anim.setDuration(200);

            // The platform recycles ev once this touch is handled, so the up listeners get a copy.
            final MotionEvent upEvent = MotionEvent.obtain(ev);

            // Until the animation ends, the move state stays OVERSCROLLING and the drag fields
            // keep their values. A new touch in that window sees them.
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    lastWrapperPosition = 0;
                    sum = 0.0f;
                    overScrollMoveStatus = OverScrollMoveStatus.IDLE;
                    lastRawY = Float.MIN_VALUE;
                    isInMotion = false;
                    fakeOverscrollY = 0;
                    if (getTouchViewListenerInfo().onTouchActionUpListeners.size() > 0) {
                        for (OnTouchActionUpListener listener : getTouchViewListenerInfo().onTouchActionUpListeners) {
                            listener.onOverScrollActionUp(OverScrollListView.this, upEvent);
                        }
                    }
                    // Recycled after every listener has run, so listeners must not keep the event.
                    upEvent.recycle();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

            });

            wrapperLinearLayout.startAnimation(anim);
        }else if(IsOverScrollWorks.NO.equals(isOverScrollWorks)){
            
            if(LastMove.UP.equals(lastMove)){
                lastWrapperPosition -=sum;
            }
            if(LastMove.DOWN.equals(lastMove)){
                lastWrapperPosition +=sum;
            }
                
            // Returns the wrapper to rest without animation. The fields below then reset the drag
            // state.
            if (wrapperLinearLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        screenHeight - wrapperLinearLayoutTopPostion, Gravity.TOP);
                layoutParams.topMargin = wrapperLinearLayoutTopPostion;
                wrapperLinearLayout.setLayoutParams(layoutParams);
            }
            
            if (wrapperLinearLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        screenHeight - wrapperLinearLayoutTopPostion, Gravity.TOP);
                layoutParams.topMargin = wrapperLinearLayoutTopPostion;
                wrapperLinearLayout.setLayoutParams(layoutParams);
            }
            
            lastWrapperPosition = 0;
            sum = 0.0f;
            overScrollMoveStatus = OverScrollMoveStatus.IDLE;
            lastRawY = Float.MIN_VALUE;
            isInMotion = false;
            fakeOverscrollY = 0;
        }else{
            // Runs for native mode and the undetermined state. The event is passed directly
            // because the listeners run before this touch finishes.
            if (getTouchViewListenerInfo().onTouchActionUpListeners.size() > 0) {
                for (OnTouchActionUpListener listener : getTouchViewListenerInfo().onTouchActionUpListeners) {
                    listener.onOverScrollActionUp(OverScrollListView.this, ev);
                }
            }
        }
    }

    /**
     * The value returned by the last registered listener becomes the result of onTouchEvent for
     * that move.
     */
    public interface OnTouchActionMoveListener {
        boolean onOverScrollActionMove(View v, MotionEvent event);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(View v);
    }

    /**
     * This class ignores the return value, as it also does for the down listener.
     */
    public interface OnTouchActionUpListener {
        boolean onOverScrollActionUp(View v, MotionEvent event);
    }

    public interface OnTouchActionDownListener {
        boolean onOverScrollActionDown(View v, MotionEvent event);
    }

    public OverScrollMoveStatus getOverScrollMoveStatus() {
        return overScrollMoveStatus;
    }

    /**
     * Overwritten by the next overScrollBy call outside TAP_TO_REFRESH and by the next fake-drag
     * move.
     */
    public void setOverScrollDeflection(int overScrollDeflection) {
        this.overScrollDeflection = overScrollDeflection;
    }

    public int getOverScrollDeflection() {
        return overScrollDeflection;
    }

    public int getMaxYOverscrollDistance() {
        return mMaxYOverscrollDistance;
    }

    public OverScrollRefreshStatus getOverScrollRefreshStatus() {
        return overScrollRefreshStatus;
    }

    public void setOverScrollRefreshStatus(OverScrollRefreshStatus overScrollRefreshStatus) {
        this.overScrollRefreshStatus = overScrollRefreshStatus;
    }

    /**
     * Holds a single listener; each call to setOnOverScrollByListener replaces it.
     */
    static class OverScrollListViewListenerInfo {
        private OnOverScrollByListener onOverScrollByListener;
    }

    OverScrollListViewListenerInfo getOverScrollListViewListenerInfo() {
        if (overScrollListViewListenerInfo != null) {
            return overScrollListViewListenerInfo;
        }

        overScrollListViewListenerInfo = new OverScrollListViewListenerInfo();
        return overScrollListViewListenerInfo;
    }

    public void setOnOverScrollByListener(final OnOverScrollByListener l) {
        getOverScrollListViewListenerInfo().onOverScrollByListener = l;
    }

    /**
     * The value returned by onOverScrollBy picks the vertical limit passed to the platform.
     * onCustomOverScrollBy receives per-move pixel deltas during fake drags.
     */
    public interface OnOverScrollByListener {
        boolean onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                boolean isTouchEvent);
        
        boolean onCustomOverScrollBy(int distance);
    }

    /**
     * Only used in the first-row position estimate in onTouchEvent.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Together with the resting top, this sets the height of the rebuilt wrapper params.
     */
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Must be set before any fake-mode move or release, because both read its layout params and
     * move it.
     */
    public void setWrapperLinearLayout(LinearLayout wrapperLinearLayout) {
        this.wrapperLinearLayout = wrapperLinearLayout;
    }

    public void setWrapperLinearLayoutTopPostion(int wrapperLinearLayoutTopPostion) {
        this.wrapperLinearLayoutTopPostion = wrapperLinearLayoutTopPostion;
    }

}
