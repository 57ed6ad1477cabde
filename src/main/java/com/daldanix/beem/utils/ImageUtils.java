package com.daldanix.beem.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtils {
	private static final String tag = ImageUtils.class.getName();

	/**
	 * Returns a bitmap read from a file, downsampled by a power of two
	 * according to the deviceHeight and deviceWidth dimensions.
	 * 
	 * @param imgPath path of the image file
	 * @param deviceHeight
	 * @param deviceWidth
	 * @return the decoded bitmap, or null on failure
	 */
	public static Bitmap decodeFile(String imgPath, int deviceHeight,
			int deviceWidth) {
		long start = System.currentTimeMillis();
		Log.d(tag, "decode file start");
		try {
			FileInputStream fis = new FileInputStream(new File(imgPath));
			Options o = getOptions(new BufferedInputStream(fis));
			// The bounds pass closed the first stream, so the file is opened again to decode the
			// pixels from the start.
			fis = new FileInputStream(new File(imgPath));
			Bitmap b = decode(deviceHeight, deviceWidth, new BufferedInputStream(
					fis), o);
			long stop = System.currentTimeMillis();
			double sec = ((double) (stop - start)) / 1000.0;
			Log.d(tag, "[special] decode file stop (" + sec + "s)");
			return b;
		} catch (IOException e) {
			Log.e(tag, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Returns a bitmap read from a URL, downsampled by a power of two
	 * according to the deviceHeight and deviceWidth dimensions.
	 * 
	 * @param url location of the image
	 * @param deviceHeight
	 * @param deviceWidth
	 * @return the decoded bitmap, or null on failure
	 */
	public static Bitmap decodeFile(URL url, int deviceHeight,
			int deviceWidth) {
		long start = System.currentTimeMillis();
		Log.d(tag, "decode file start");
		try {
			// The image is fetched twice: once for its bounds and once more through getContent for
			// the pixels.
			Options o = getOptions(new BufferedInputStream(url.openStream()));
			Bitmap b = decode(deviceHeight, deviceWidth, new BufferedInputStream(
					(InputStream) url.getContent()), o);
			long stop = System.currentTimeMillis();
			double sec = ((double) (stop - start)) / 1000.0;
			Log.d(tag, "[special] decode file stop (" + sec + "s)");
			return b;
		} catch (IOException e) {
			Log.e(tag, e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Returns a bitmap read from a raw resource, downsampled by a power of two
	 * according to the deviceHeight and deviceWidth dimensions.
	 * 
	 * @param resources
	 * @param deviceHeight
	 * @param deviceWidth
	 * @param resourceId id of the raw resource
	 * @return the decoded bitmap, or null on failure
	 */
	public static Bitmap decodeFile(Resources resources, int deviceHeight,
			int deviceWidth, int resourceId) {
		long start = System.currentTimeMillis();
		Log.d(tag, "decode file start");
		try {
			// The raw resource is opened a second time because getOptions closed the first stream.
			Options o = getOptions(new BufferedInputStream(resources.openRawResource(resourceId)));
			Bitmap b = decode(deviceHeight, deviceWidth, new BufferedInputStream(
					resources.openRawResource(resourceId)), o);
			long stop = System.currentTimeMillis();
			double sec = ((double) (stop - start)) / 1000.0;
			Log.d(tag, "[special] decode file stop (" + sec + "s)");
			return b;
		} catch (IOException e) {
			Log.e(tag, e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Reads only the bounds of the image provided by the input stream and closes the stream.
	 * @param bis
	 * @return options holding the image dimensions
	 * @throws IOException
	 */
	private static Options getOptions(BufferedInputStream bis) throws IOException {
		Options o = new Options();
		// With this flag set, no pixels are allocated; only outWidth and outHeight are filled in.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(bis, null, o);
		bis.close();
		return o;
	}
	
	/**
	 * This method is where the actual processing of the input stream takes place. The sample size is
	 * doubled until the scaled image falls below deviceWidth or deviceHeight.
	 * @param deviceHeight
	 * @param deviceWidth
	 * @param bis
	 * @param o options holding the image dimensions
	 * @return the decoded bitmap, or null when out of memory
	 * @throws IOException
	 */
	private static Bitmap decode(int deviceHeight, int deviceWidth,
			BufferedInputStream bis, Options o) throws IOException {
		// Find the correct scale value. It should be the
		// power of 2.
		int REQUIRED_WIDTH = deviceWidth;
		int REQUIRED_HEIGHT = deviceHeight;
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			// This stops at the first power of two where either side drops below its target. For
			// example, a 4000x3000 image with targets 1080x1920 gets scale 2 (2000x1500), because
			// 1500 is below 1920.
			if (width_tmp / scale < REQUIRED_WIDTH
					|| height_tmp / scale < REQUIRED_HEIGHT)
				break;
			scale *= 2;
		}

		Log.d(tag, "scale: " + scale);

		// Decode with inSampleSize
		Options o2 = new Options();
		o2.inSampleSize = scale;
		try {
			return BitmapFactory.decodeStream(bis, null, o2);
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			// The stream is closed on every path, including out of memory.
			bis.close();
		}
	}
	
	/**
	 * Given a bitmap, this method returns a new square bitmap on a transparent background in which
	 * only an oval inset by the fraction borderWidth shows the source image.
	 * @param bm
	 * @param borderWidth fraction of the size left out around the oval
	 * @return the cropped bitmap
	 */
	public static Bitmap getCircleBitmap(Bitmap bm, float borderWidth) {
		int height = bm.getHeight();
		int width = bm.getWidth();
		// The square is cut from the top-left of the source, because drawBitmap reuses the same
		// rect for source and destination.
		if (width > height)
			width = height;
		else if (width < height)
			height = width;

		float borderCutWidth = width - (width * borderWidth);
		float borderCutHeight = height - (height * borderWidth);

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, width, height);
		// The oval spans borderWidth of the side. For example, with width 200 and borderWidth 0.8,
		// borderCutWidth is 40 and the oval runs from 20 to 180.
		final RectF rectF = new RectF(borderCutWidth / 2f, borderCutHeight / 2f, width - (borderCutWidth / 2f), height - (borderCutHeight / 2f));

		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		// Pixels outside the oval stay fully transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.RED);
		// The oval acts as a mask: with SRC_IN, the bitmap is kept only where the oval has alpha,
		// so its colour does not matter.
		canvas.drawOval(rectF, paint);
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, rect, rect, paint);
		return output;
	}
	
	/**
	 * Convert the orientation number received by the camera object to degrees.
	 *
	 * @param exifOrientation orientation as a number
	 * @return orientation in degrees
	 */
	public static int exifToDegrees(int exifOrientation) {
	   // Every other EXIF value, including flips and undefined, maps to 0.
	   if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
	   else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
	   else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
	   return 0;    
	}
}
