package com.daldanix.beem.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A class that fetches a local disk image.
 */
public class DiskImageFetcher extends ImageFetcher {
	private static final String tag = DiskImageFetcher.class.getName();
	private static final int IO_BUFFER_SIZE = 8 * 1024;

	public DiskImageFetcher(Context context, int imageWidth) {
		super(context, imageWidth);
	}
	/**
	 * Copy a local image file to an output stream.
	 *
	 * @param diskPath The local path to the file
	 * @param outputStream The output stream to write the file to
	 * @return true if successful, false otherwise
	 */
	@Override
	public boolean downloadUrlToStream(String diskPath, OutputStream outputStream) {
		BufferedOutputStream out = null;
		BufferedInputStream in = null;

		try {
			File imageFromDisk = new File(diskPath);
			in = new BufferedInputStream(new FileInputStream(imageFromDisk), IO_BUFFER_SIZE);
			out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);

			int b;
			// Bytes are copied one at a time, and buffering on both sides avoids a system call per
			// byte.
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			// The last buffered bytes are written here, so a failure to write them is not lost in
			// the close below.
			out.flush();
			return true;
		} catch (final IOException e) {
			Log.e(tag, "Error in downloadBitmap - " + e);
		} finally {
			try {
				if (out != null) {
					// Closing out flushes its buffer and also closes the caller's outputStream.
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (final IOException e) {}
		}
		// Reached only after an IOException, such as a missing file.
		return false;
	}


}
