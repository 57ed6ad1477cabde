package com.daldanix.beem.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;

/**
 * EditText whose vertical overscroll limit scales with screen density, unless a listener replaces
 * overScrollBy completely.
 */
public class OverScrollEditText extends EditText {

    @SuppressWarnings("UnusedDeclaration")
    private static final String tag = OverScrollEditText.class.getCanonicalName();

    private Context mContext;
    private int mMaxYOverscrollDistance;
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 200;
    private static final float MAX_SCROLL_FACTOR = 0.03f;
    OverScrollListViewListenerInfo overScrollListViewListenerInfo;

    public OverScrollEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initBounceListView();
    }

    public OverScrollEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBounceListView();
    }

    public OverScrollEditText(final Context context) {
        super(context);
        mContext = context;
        initBounceListView();
    }

    private void initBounceListView() {
        //get the density of the screen and do some maths with it on the max overscroll distance
        //variable so that you don't get different overscroll effects on different density devices
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final float density = metrics.density;

        // 200 scaled by density and truncated, e.g. 600px at density 3.0.
        mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
    }

    /**
     * With a listener set, super.overScrollBy is not called and the listener's result is returned.
     * The density limit is then not applied. Without a listener, only maxOverScrollY is replaced,
     * and maxOverScrollX passes through unchanged.
     */
    @Override
    @SuppressLint("NewApi")
    protected boolean overScrollBy(final int deltaX, final int deltaY, final int scrollX, final int scrollY, final int scrollRangeX,
            final int scrollRangeY, final int maxOverScrollX, final int maxOverScrollY, final boolean isTouchEvent) {

        Log.d(tag, "overScrollBy deltaY: " + deltaY + ", scrollY: " + scrollY + ", scrollRangeY: " + scrollRangeY);

        if (getOverScrollListViewListenerInfo().onOverScrollByListener != null) {
            return getOverScrollListViewListenerInfo().onOverScrollByListener.onOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        //use the screen density adjusted maximum overscroll y distance
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance,
                isTouchEvent);
    }


    /**
     * Creates the holder on first use, so this never returns null.
     */
    OverScrollListViewListenerInfo getOverScrollListViewListenerInfo() {
        if (overScrollListViewListenerInfo != null) {
            return overScrollListViewListenerInfo;
        }
        overScrollListViewListenerInfo = new OverScrollListViewListenerInfo();
        return overScrollListViewListenerInfo;
    }

    /**
     * Passing null restores the default density-limited overscroll.
     */
    public void setOnOverScrollByListener(OnOverScrollByListener onOverScrollByListener) {
        getOverScrollListViewListenerInfo().onOverScrollByListener = onOverScrollByListener;
    }

    public interface OnOverScrollByListener {

        /**
         * Invoked in place of View.overScrollBy, with the same arguments.
         *
         * @param deltaX         Change in X in pixels
         * @param deltaY         Change in Y in pixels
         * @param scrollX        Current X scroll value in pixels before applying deltaX
         * @param scrollY        Current Y scroll value in pixels before applying deltaY
         * @param scrollRangeX   Maximum content scroll range along the X axis
         * @param scrollRangeY   Maximum content scroll range along the Y axis
         * @param maxOverScrollX Number of pixels to overscroll by in either direction
         *                       along the X axis.
         * @param maxOverScrollY Number of pixels to overscroll by in either direction
         *                       along the Y axis.
         * @param isTouchEvent   true if this scroll operation is the result of a touch event.
         * @return the value returned from overScrollBy.
         */
        boolean onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                int maxOverScrollY, boolean isTouchEvent);
    }

    static class OverScrollListViewListenerInfo {

        /**
         * Listener for when overscrolled.
         */
        private OnOverScrollByListener onOverScrollByListener;

    }
}
