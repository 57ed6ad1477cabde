// Stand-in for barteksc's AndroidPdfViewer (com.github.barteksc.pdfviewer.PDFView): shows a PDF
// from the assets as a scrolling column of pages drawn by android.graphics.pdf.PdfRenderer where
// the platform has one (API 21+), else the file's name and page count.
package com.github.barteksc.pdfviewer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends ScrollView {

	public class Configurator {
		private final String assetName;

		Configurator(String assetName) {
			this.assetName = assetName;
		}

		public void load() {
			show(assetName);
		}
	}

	private final LinearLayout pages;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pages = new LinearLayout(context);
		pages.setOrientation(LinearLayout.VERTICAL);
		addView(pages);
	}

	public Configurator fromAsset(String assetName) {
		return new Configurator(assetName);
	}

	private void show(final String assetName) {
		pages.removeAllViews();
		final byte[] pdf;
		try (InputStream in = getContext().getAssets().open(assetName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			pdf = out.toByteArray();
		} catch (IOException e) {
			Log.e("PDFView", "cannot open " + assetName, e);
			addText(assetName + " could not be opened.");
			return;
		}
		// Below API 21, or when rendering fails, this stub shows only the file's name and a count
		// of its page objects, where the library's PDFView draws the pages with its own renderer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// pages are drawn at the view's width, so once it is laid out
			post(new Runnable() {
				@Override
				public void run() {
					if (!render(assetName, pdf)) {
						addText(describe(assetName, pdf));
					}
				}
			});
		} else {
			addText(describe(assetName, pdf));
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean render(String assetName, byte[] pdf) {
		File file = new File(getContext().getCacheDir(), new File(assetName).getName());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(pdf);
		} catch (IOException e) {
			Log.e("PDFView", "cannot copy " + assetName, e);
			return false;
		}
		try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
			int width = Math.max(1, getWidth());
			for (int i = 0; i < renderer.getPageCount(); i++) {
				try (PdfRenderer.Page page = renderer.openPage(i)) {
					// Every page is drawn once, up front, into a bitmap at the view's width and
					// cannot be zoomed, unlike the library's PDFView, which zooms with pinch and
					// double tap.
					Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()),
							Bitmap.Config.ARGB_8888);
					bitmap.eraseColor(Color.WHITE);
					page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
					ImageView image = new ImageView(getContext());
					image.setAdjustViewBounds(true);
					image.setImageBitmap(bitmap);
					pages.addView(image);
				}
			}
			return true;
		} catch (Exception | LinkageError e) {
			// a renderer that cannot read the file, or none in this runtime
			Log.w("PDFView", "cannot render " + assetName, e);
			pages.removeAllViews();
			return false;
		}
	}

	/** The name and the number of page objects in the file, e.g. "terms.pdf, 3 pages". */
	private static String describe(String assetName, byte[] pdf) {
		Matcher page = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
		int count = 0;
		while (page.find()) {
			count++;
		}
		return assetName + ", " + count + (count == 1 ? " page" : " pages");
	}

	private void addText(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(Color.BLACK);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		pages.addView(view);
	}
}
