/*
 * Keeps a display count, a has-been-displayed flag and a cached flag under its own lock, and every
 * change ends in checkState, which recycles the bitmap once all three allow it.
 */
package com.daldanix.beem.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that counts the views showing it and whether the memory cache still holds it.
 * Once it has been shown, and neither a view nor the cache holds it any more, its bitmap is
 * recycled. A drawable never reported as displayed (set on a plain ImageView) is never recycled.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	private int displayCount = 0;
	private boolean hasBeenDisplayed = false;
	private boolean cached = false;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/**
	 * Called by RecyclingImageView when this drawable is set on it (true) or replaced (false).
	 */
	public void setIsDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				displayCount++;
				hasBeenDisplayed = true;
			} else if (displayCount > 0) {
				// The count never drops below 0, so an extra false report is ignored.
				displayCount--;
			}
		}
		checkState();
	}

	/**
	 * Called by ImageCache when this drawable enters (true) or leaves (false) the memory cache.
	 */
	public void setIsCached(boolean isCached) {
		synchronized (this) {
			cached = isCached;
		}
		checkState();
	}

	private synchronized void checkState() {
		// Example: shown on one view (count 1), evicted from the cache (cached false), then
		// replaced on the view (count 0): recycled now.
		if (!cached && displayCount <= 0 && hasBeenDisplayed) {
			Bitmap bitmap = getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

}
