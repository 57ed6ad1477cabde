/*
 * Pairs a BitmapDrawable with three int gradient components, R, G and B, so that they can be
 * passed around and read back as one object.
 */
package com.daldanix.beem.commons;

import android.graphics.drawable.BitmapDrawable;

public class BitmapDrawableWrapper {

    private BitmapDrawable bitmapDrawable;
    /**
     * Gradient components default to 0 until set; their range is not checked here.
     */
    private int gradientR;
    private int gradientG;
    private int gradientB;

    public BitmapDrawable getBitmapDrawable() {
        return bitmapDrawable;
    }

    public void setBitmapDrawable(BitmapDrawable bitmapDrawable) {
        this.bitmapDrawable = bitmapDrawable;
    }

    public int getGradientR() {
        return gradientR;
    }

    public void setGradientR(int gradientR) {
        this.gradientR = gradientR;
    }

    public int getGradientG() {
        return gradientG;
    }

    public void setGradientG(int gradientG) {
        this.gradientG = gradientG;
    }

    public int getGradientB() {
        return gradientB;
    }

    public void setGradientB(int gradientB) {
        this.gradientB = gradientB;
    }

}
