/*
 * loadImage shows a memory-cache hit at once; otherwise it records a Request as the view's latest,
 * shows the loading drawable and queues the Request on a shared three-thread pool. The worker
 * waits out any pause, drops itself if a newer request has taken the view, makes the bitmap
 * through processBitmap, which subclasses override, optionally cuts a circle, caches the drawable
 * and posts it to the main thread. There the request is checked once more, so only a view's last
 * request reaches it. The pause flag, the pending map and the caches are shared between the main
 * thread and the workers.
 */
package com.daldanix.beem.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import com.daldanix.beem.view.RecyclingImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images into ImageViews off the main thread: a URL (fetched into the disk cache, then
 * decoded near imageSize) or a drawable resource id. Decoded images are kept in the memory cache
 * and reach the view on the main thread, wrapped in a RecyclingBitmapDrawable. A
 * RecyclingImageView gets them through its own setters, which hide the row's loading spinner.
 */
public class ImageFetcher {
	private static final String tag = ImageFetcher.class.getName();
	private static final int IO_BUFFER_SIZE = 8 * 1024;
	private static final int FADE_IN_TIME = 200;

	/** Shared by all fetchers; the threads end after a while without work. */
	private static final ExecutorService EXECUTOR;
	static {
		// Core and maximum are both 3 and the queue has no bound, so tasks are never rejected and
		// wait in line; with allowCoreThreadTimeOut even these three end after 30 idle seconds.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), r -> {
					Thread t = new Thread(r, "ImageFetcher");
					t.setDaemon(true);
					t.setPriority(Thread.MIN_PRIORITY);
					return t;
				});
		executor.allowCoreThreadTimeOut(true);
		EXECUTOR = executor;
	}

	protected final Context context;
	protected final Resources resources;
	/** The size images are downsampled to (by powers of two, see ImageUtils.decodeFile). */
	protected final int imageSize;
	/** When set, every loaded image is cut into a circle (see CircleImageFetcher). */
	protected boolean cutCircleBitmap = false;

	private float dimmPercentage = 1f;
	private ImageCache imageCache;
	private boolean fadeIn = true;
	/**
	 * 0 means none, as no resource has id 0.
	 */
	private int loadingImageResId = 0;
	private boolean pauseWork = false;
	private final Object pauseLock = new Object();
	/**
	 * Workers post results through this so views are touched only on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The latest request of each view: an older one that finishes later is dropped. */
	private final Map<ImageView, Request> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, Request>());

	public ImageFetcher(Context context, int imageSize) {
		// The application context lives as long as the app, so a fetcher kept around holds no
		// activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.resources = context.getResources();
		this.imageSize = imageSize;
	}

	/**
	 * Gives this fetcher its memory and disk cache.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		imageCache = new ImageCache(cacheParams);
	}

	/**
	 * Whether a freshly loaded image fades in (images from the memory cache never do).
	 */
	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	/**
	 * The drawable shown in a view while its image loads.
	 */
	public void setLoadingImage(int resId) {
		this.loadingImageResId = resId;
	}

	/**
	 * For circle cuts: the share of the image's side the circle spans (1 = the whole side).
	 */
	public void setDimmPercentage(float dimmPercentage) {
		this.dimmPercentage = dimmPercentage;
	}

	/**
	 * While paused, no new image is loaded, e.g. during a fling; loading resumes when unpaused.
	 */
	public void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			pauseWork = pause;
			if (!pause) {
				pauseLock.notifyAll();
			}
		}
	}

	/**
	 * Loads data into imageView: at once from the memory cache, else in the background.
	 *
	 * @param data a URL String, or an Integer drawable resource id
	 */
	public void loadImage(Object data, ImageView imageView) {
		if (data == null || imageView == null) {
			return;
		}
		// The cache key: a URL as it is, an Integer resource id 42 as "42", other data through its
		// toString.
		String key = String.valueOf(data);
		BitmapDrawable cached = imageCache != null ? imageCache.getBitmapFromMemCache(key) : null;
		if (cached != null) {
			// Dropping the view's pending entry makes any older request still in flight find
			// itself stale, so it cannot overwrite this hit.
			pending.remove(imageView);
			showDrawable(imageView, cached, false);
			return;
		}
		Request request = new Request(data, key, imageView);
		// Recorded before the task is queued, so the request is already the view's latest when a
		// worker picks it up; this replaces, and so cancels, any earlier one.
		pending.put(imageView, request);
		if (loadingImageResId != 0) {
			imageView.setImageResource(loadingImageResId);
		}
		EXECUTOR.execute(request);
	}

	/**
	 * Makes the bitmap for data; runs on a worker thread.
	 *
	 * @return the bitmap, or null if it could not be loaded
	 */
	protected Bitmap processBitmap(Object data) {
		if (data instanceof Integer) {
			// Null for drawables that are not bitmaps (XML shapes); those are set on the main thread.
			return ImageUtils.decodeFile(resources, imageSize, imageSize, (Integer) data);
		}
		String url = String.valueOf(data);
		// A file already in the disk cache skips the fetch; without a cache the fetched file is
		// temporary and removed once decoded.
		File file = imageCache != null ? imageCache.getDiskCacheFile(url) : null;
		boolean temporary = false;
		if (file == null || !file.isFile()) {
			file = fetchToFile(url);
			temporary = imageCache == null;
		}
		if (file == null) {
			return null;
		}
		Bitmap bitmap = ImageUtils.decodeFile(file.getPath(), imageSize, imageSize);
		if (temporary) {
			file.delete();
		}
		return bitmap;
	}

	/**
	 * Fetches url into a file: the disk cache's when there is one, else a temporary file.
	 */
	private File fetchToFile(String url) {
		File tmp = null;
		try {
			tmp = imageCache != null ? imageCache.createTempFile()
					: File.createTempFile("fetch", ".tmp", context.getCacheDir());
			FileOutputStream out = new FileOutputStream(tmp);
			boolean fetched;
			try {
				fetched = downloadUrlToStream(url, out);
			} finally {
				// downloadUrlToStream closes the stream itself; closing it here as well covers the
				// case where it stops before doing so.
				out.close();
			}
			// A failed copy may leave a partial file, which is removed so it is never decoded or
			// cached.
			if (!fetched) {
				tmp.delete();
				return null;
			}
			if (imageCache == null) {
				return tmp;
			}
			// Moves the download under its key; if the move fails the temp file is deleted and
			// null makes processBitmap give up.
			File stored = imageCache.putDiskCacheFile(url, tmp);
			if (stored == null) {
				tmp.delete();
			}
			return stored;
		} catch (IOException e) {
			Log.e(tag, "fetchToFile " + url + " - " + e);
			if (tmp != null) {
				tmp.delete();
			}
			return null;
		}
	}

	/**
	 * Copies what urlString points at (http, https or file) to outputStream, and closes it.
	 *
	 * @return true if successful, false otherwise
	 */
	public boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			// For http and https an error status makes getInputStream throw, which ends as false
			// like any other IOException.
			URLConnection connection = new URL(urlString).openConnection();
			in = new BufferedInputStream(connection.getInputStream(), IO_BUFFER_SIZE);
			out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
			byte[] buffer = new byte[IO_BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			Log.e(tag, "Error in downloadBitmap - " + e);
		} finally {
			try {
				if (out != null) {
					// Closing the buffered wrapper flushes its last bytes and closes the caller's
					// stream with it.
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {}
		}
		return false;
	}

	private void waitWhilePaused() {
		synchronized (pauseLock) {
			while (pauseWork) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait early, and the request then goes on even if work
					// is still paused.
					return;
				}
			}
		}
	}

	private void showDrawable(ImageView imageView, BitmapDrawable drawable, boolean fade) {
		Drawable shown = drawable;
		TransitionDrawable transition = null;
		if (fade) {
			transition = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT), drawable });
			shown = transition;
		}
		if (imageView instanceof RecyclingImageView) {
			((RecyclingImageView) imageView).setImageDrawableAndDisableLoadingImage(shown);
		} else {
			imageView.setImageDrawable(shown);
		}
		if (transition != null) {
			transition.startTransition(FADE_IN_TIME);
		}
	}

	/**
	 * One image for one view: made on a worker, shown on the main thread if still wanted.
	 */
	private class Request implements Runnable {
		final Object data;
		final String key;
		/**
		 * A queued or running request does not keep its view, or the view's activity, from being
		 * collected.
		 */
		final WeakReference<ImageView> viewRef;

		Request(Object data, String key, ImageView imageView) {
			this.data = data;
			this.key = key;
			this.viewRef = new WeakReference<ImageView>(imageView);
		}

		private boolean isCurrent(ImageView view) {
			// Identity check against the view's latest request; a collected view gives false.
			return view != null && pending.get(view) == this;
		}

		@Override
		public void run() {
			waitWhilePaused();
			// Stale requests stop here, before the costly fetch and decode.
			if (!isCurrent(viewRef.get())) {
				return;
			}
			// Looked up again: another request for the same key may have filled the cache while
			// this one waited.
			BitmapDrawable drawable = imageCache != null ? imageCache.getBitmapFromMemCache(key) : null;
			if (drawable == null) {
				Bitmap bitmap = null;
				try {
					bitmap = processBitmap(data);
				} catch (RuntimeException | OutOfMemoryError e) {
					Log.e(tag, "processBitmap " + key + " - " + e);
				}
				// Cut before caching, so the cached drawable is already round.
				if (bitmap != null && cutCircleBitmap) {
					bitmap = ImageUtils.getCircleBitmap(bitmap, dimmPercentage);
				}
				if (bitmap != null) {
					drawable = new RecyclingBitmapDrawable(resources, bitmap);
					if (imageCache != null) {
						imageCache.addBitmapToMemCache(key, drawable);
					}
				}
			}
			final BitmapDrawable result = drawable;
			mainHandler.post(() -> {
				ImageView view = viewRef.get();
				// Checked again on the main thread, since a newer request may have claimed the
				// view during the decode.
				if (!isCurrent(view)) {
					return;
				}
				pending.remove(view);
				if (result != null) {
					showDrawable(view, result, fadeIn);
				} else if (data instanceof Integer) {
					if (view instanceof RecyclingImageView) {
						((RecyclingImageView) view).setImageResourceAndDisableLoadingImage((Integer) data);
					} else {
						view.setImageResource((Integer) data);
					}
				}
			});
		}
	}
}
