/*
 * Shows a gallery image the user picks as the selected image: the click decodes the file at the
 * given path, stores its file URI in the shared AppCache, rotates the bitmap to its EXIF
 * orientation on older platforms, and hands the result to the activity's setupSelectedImage.
 */
package com.daldanix.beem.listener.beemit;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldanix.beem.BeemItBetterActivity;
import com.daldanix.beem.R;
import com.daldanix.beem.adapter.BeemItGalleryAdapter;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.utils.ImageUtils;
import com.daldanix.beem.utils.Utils;

import java.io.File;
import java.io.IOException;

public class BeemItGalleryOnGalleryItemClickListener implements
		BeemItGalleryAdapter.OnGalleryItemClickListener {

	private static final String tag = BeemItGalleryOnGalleryItemClickListener.class
			.getName();

	private BeemItBetterActivity context;
	private LinearLayout beemItToolbarAndGalleryLinearLayout;
	private ImageView beemItSelectedImage;

	public BeemItGalleryOnGalleryItemClickListener(BeemItBetterActivity context) {
		this.context = context;

		beemItToolbarAndGalleryLinearLayout = (LinearLayout) context
				.findViewById(R.id.beemItToolbarAndGalleryLinearLayout);
		beemItSelectedImage = (ImageView) context
				.findViewById(R.id.beemItSelectedImage);

	}

	int lastGalleryPosition = 0;

	@Override
	public void onGalleryItemClick(String data) {

		// Both bounds are 0.9625 of the screen width, so a 1080-pixel-wide screen passes 1039 for
		// each after the int cast.
		Bitmap photo = ImageUtils.decodeFile(data,
				(int) (context.getScreenWidth() * 0.9625),
				(int) (0.9625 * context.getScreenWidth()));
		AppCache.getInstance().setBeemItImageCaptureUri(
				Uri.fromFile(new File(data)));
		// Before Honeycomb the EXIF orientation is applied by hand
		if (!Utils.hasHoneycomb()) {
			try {
				ExifInterface exif;

				exif = new ExifInterface(data);
				// Reads 0 when the tag is absent; ImageUtils.exifToDegrees turns the tag value
				// into the angle applied below.
				int exifOrientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, 0);
				int rotation = ImageUtils.exifToDegrees(exifOrientation);

				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);
				photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
						photo.getHeight(), matrix, true);
			} catch (IOException e) {
				// On a read failure the trace is printed and the unrotated bitmap is still shown.
				e.printStackTrace();
			}

		}
		context.setupSelectedImage(photo);

	}
}
