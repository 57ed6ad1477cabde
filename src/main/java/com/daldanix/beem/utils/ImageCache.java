/*
 * Pairs an LRU of decoded drawables, weighed in kilobytes, with a folder of fetched files named by
 * the MD5 of their key. A fetch goes into a temp file from createTempFile and is then moved under
 * its key by putDiskCacheFile, where getDiskCacheFile finds it later. RecyclingBitmapDrawable
 * entries are marked cached on insert and uncached on removal, so their bitmaps outlive the views
 * while the cache holds them.
 */
package com.daldanix.beem.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The two caches behind an ImageFetcher: decoded images in memory, sized as a share of the
 * app's maximum heap, and the fetched image files in a folder under the app's cache directory.
 */
public class ImageCache {
	private static final String tag = ImageCache.class.getName();

	/** Share of the maximum heap used when setMemCacheSizePercent is not called. */
	private static final float DEFAULT_MEM_CACHE_PERCENT = 0.1f;

	/**
	 * Where and how much to cache.
	 */
	public static class ImageCacheParams {
		File diskCacheDir;
		int memCacheSizeKb;

		/**
		 * @param context any context of the app
		 * @param diskCacheDirectoryName folder for the cached files, under the app's cache directory
		 */
		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
			setMemCacheSizePercent(DEFAULT_MEM_CACHE_PERCENT);
		}

		/**
		 * Sizes the memory cache as a fraction of the maximum heap, e.g. 0.25f for a quarter.
		 */
		public void setMemCacheSizePercent(float percent) {
			// Multiplies before dividing, in float: with a 64 MB heap, 0.1f * 67108864 / 1024 =
			// 6553.6, rounded to 6554 KB.
			memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private final LruCache<String, BitmapDrawable> memoryCache;
	private final File diskCacheDir;

	public ImageCache(ImageCacheParams params) {
		diskCacheDir = params.diskCacheDir;
		// LruCache rejects a maximum of 0 or less, so a tiny percent still gives a 1 KB cache.
		memoryCache = new LruCache<String, BitmapDrawable>(Math.max(1, params.memCacheSizeKb)) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// Sizes in KB to match the maximum; a 100 x 100 ARGB_8888 bitmap is 40000 bytes,
				// counted as 39, and anything under 1 KB counts as 1.
				return Math.max(1, value.getBitmap().getByteCount() / 1024);
			}

			// LruCache calls this on eviction, on remove and when put replaces a key's value.
			@Override
			protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
				// The drawable may be recycled once no view shows it either.
				if (oldValue instanceof RecyclingBitmapDrawable) {
					((RecyclingBitmapDrawable) oldValue).setIsCached(false);
				}
			}
		};
	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	public void addBitmapToMemCache(String key, BitmapDrawable drawable) {
		// LruCache throws on null keys or values, so these are dropped quietly.
		if (key == null || drawable == null) {
			return;
		}
		if (drawable instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) drawable).setIsCached(true);
		}
		memoryCache.put(key, drawable);
	}

	/**
	 * @return the file holding the fetched data for this key; it exists only once stored
	 */
	public File getDiskCacheFile(String key) {
		return new File(diskCacheDir, hashKey(key));
	}

	/**
	 * Stores a fetched file under the key, replacing any earlier one. The source file is moved.
	 *
	 * @return the cached file, or null if it could not be stored
	 */
	public File putDiskCacheFile(String key, File fetched) {
		// The folder is made on first use; a failed mkdirs is logged and the caller gets null.
		if (!diskCacheDir.isDirectory() && !diskCacheDir.mkdirs()) {
			Log.e(tag, "cannot create " + diskCacheDir);
			return null;
		}
		File target = getDiskCacheFile(key);
		// The temp file from createTempFile lies in this folder, so the move is a rename on one
		// filesystem; a failed rename leaves the source in place for the caller to delete.
		if (fetched.renameTo(target)) {
			return target;
		}
		Log.e(tag, "cannot store " + fetched + " as " + target);
		return null;
	}

	/**
	 * A new empty file in the cache folder, to fetch into before putDiskCacheFile.
	 */
	public File createTempFile() throws IOException {
		if (!diskCacheDir.isDirectory() && !diskCacheDir.mkdirs()) {
			throw new IOException("cannot create " + diskCacheDir);
		}
		return File.createTempFile("fetch", ".tmp", diskCacheDir);
	}

	/**
	 * File names are the MD5 of the key, as URLs hold characters file names cannot.
	 */
	static String hashKey(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns the signed byte into 0..255, so byte -1 prints as ff; the 16
				// digest bytes give 32 hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			// Used when MD5 or UTF-8 is unavailable: the decimal String.hashCode, which can be
			// negative and can collide.
			return String.valueOf(key.hashCode());
		}
	}
}
