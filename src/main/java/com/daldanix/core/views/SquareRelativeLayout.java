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
        // The square size is passed to super with the original modes, so children are measured
        // within the square.
        super.onMeasure(MeasureSpec.makeMeasureSpec(wantedWidth, MeasureSpec.getMode(widthMeasureSpec)), MeasureSpec.makeMeasureSpec(wantedWidth, MeasureSpec.getMode(heightMeasureSpec)));
    }

}
