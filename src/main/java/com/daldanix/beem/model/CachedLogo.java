/*
 * Pairs a decoded logo bitmap with the URL it came from. Both fields start null and change only
 * through the setters.
 */
package com.daldanix.beem.model;

import android.graphics.Bitmap;

import java.net.URL;

public class CachedLogo {
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public URL getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(URL imageUrl) {
		this.imageUrl = imageUrl;
	}

	private Bitmap bitmap;
	private URL imageUrl;

}
