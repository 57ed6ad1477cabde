/*
 * Overrides only processBitmap, which runs on the fetcher's worker threads: GalleryElement data
 * goes through a thumbnail lookup, a file decode when that yields nothing, and a rotation last,
 * while any other data falls through to the inherited URL and resource loading.
 */
package com.daldanix.beem.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.util.Log;

import com.daldanix.beem.model.beemit.GalleryElement;

/**
 * An ImageFetcher for the gallery grids: a GalleryElement shows the MediaStore thumbnail of its
 * image (thumbnail id = the image's MediaStore id), turned upright by its orientation. When the
 * MediaStore has no thumbnail, the image file itself is decoded at the fetcher's size. Other data
 * (drawable ids) load as in ImageFetcher.
 */
public class MediaStoreThumbnailsImageFetcher extends ImageFetcher {
	private static final String tag = MediaStoreThumbnailsImageFetcher.class.getName();

	public MediaStoreThumbnailsImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Bitmap processBitmap(Object data) {
		if (!(data instanceof GalleryElement)) {
			return super.processBitmap(data);
		}
		GalleryElement element = (GalleryElement) data;
		Bitmap bitmap = null;
		if (element.getThumbnailId() != null) {
			try {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
						element.getThumbnailId(), MediaStore.Images.Thumbnails.MINI_KIND, null);
			} catch (RuntimeException e) {
				Log.e(tag, "no thumbnail for " + element.getThumbnailId() + " - " + e);
			}
		}
		if (bitmap == null && element.getImagePath() != null) {
			bitmap = ImageUtils.decodeFile(element.getImagePath(), imageSize, imageSize);
		}
		Float orientation = element.getOrientation();
		// Angles that are multiples of 360 are skipped: 0 and 720 give remainder 0, while 90 or
		// -90 rotate.
		if (bitmap != null && orientation != null && orientation.floatValue() % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation.floatValue());
			// A filtered copy of the whole bitmap; a 90 degree turn swaps its width and height.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}
}
