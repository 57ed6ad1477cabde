package com.daldanix.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that is always measured as a square.
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both sides use the smaller offered size. An offer of 400x300 becomes 300x300.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Detect the size we have
        int wantedWidth = MeasureSpec.getSize(widthMeasureSpec);
        int wantedHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Use the smaller of the two sides for both
        if (wantedWidth > wantedHeight) {
            wantedWidth = wantedHeight;
        }

        setMeasuredDimension(wantedWidth, wantedWidth);
        // The square size is passed to super as exact on both sides, so super keeps the square
        // and children are measured within it.
        super.onMeasure(MeasureSpec.makeMeasureSpec(wantedWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(wantedWidth, MeasureSpec.EXACTLY));
    }

}
