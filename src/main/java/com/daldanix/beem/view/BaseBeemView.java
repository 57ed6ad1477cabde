/*
 * Plain View base class that records its latest width and height when its size changes, and hands
 * subclasses one shared Paint through getters.
 */
package com.daldanix.beem.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BaseBeemView extends View  {

    private Paint paint;
    private int w;
    private int h;

    public BaseBeemView(final Context context) {
        super(context);
        initSentimentalBox();
    }

    public BaseBeemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initSentimentalBox();
    }

    public BaseBeemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initSentimentalBox();
    }

    private void initSentimentalBox() {
        paint = new Paint();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // getW and getH stay 0 until the first size change is reported.
        this.w = w;
        this.h = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The same Paint object comes back on every call, so settings a subclass applies carry over
     * between draws.
     */
    public Paint getPaint() {
        return paint;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }
}
