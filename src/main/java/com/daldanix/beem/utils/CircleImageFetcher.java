package com.daldanix.beem.utils;

import android.content.Context;

/**
 * An ImageFetcher that cuts the loaded bitmaps into circles.
 */
public class CircleImageFetcher extends ImageFetcher{

	



    public CircleImageFetcher(Context context, int imageThumbSize) {
        super(context, imageThumbSize);
        // The flag is set after the superclass constructor, so it applies to every fetch by this
        // instance.
        this.cutCircleBitmap = true;
    }



}
