/*
 * Lists gallery albums one per row, with the album's first image as its thumbnail, the album name
 * in the positive-sentiment colour and the album's element count. The row height and thumbnail
 * side are a seventh of the screen width, and both texts are an eighteenth. Views are inflated
 * once and kept in a ViewHolder in the row tag, while content and text styling are reapplied on
 * every bind. setmImageFetcher has to be called before rows are bound, and a click listener can be
 * stored through setOnGalleryItemClickListener.
 */
package com.daldanix.beem.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.model.beemit.GalleryAlbumElement;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.utils.MediaStoreThumbnailsImageFetcher;
import com.daldanix.beem.view.RecyclingImageView;

import java.util.List;

public class BeemItGallerySourcePickerAdapter extends BaseAdapter {

	private static final int PHOTO_CLICK_DELAY = 500;

	private static final String tag = BeemItGallerySourcePickerAdapter.class.getName();

	private AbstractActivity context;

	private List<GalleryAlbumElement> imagesPaths;

	private MediaStoreThumbnailsImageFetcher mImageFetcher;

	public interface OnGalleryItemClickListener {
		void onGalleryItemClick(String type);
	}

	/**
	 * Child 0 of the frame is the thumbnail, and children 1 and 2 of the row are the name and
	 * count texts.
	 */
	static class ViewHolder {
		protected RecyclingImageView thumbnailImageView1;
		protected FrameLayout frame1;
		protected TextView gallerySourceNameTextView;
		protected TextView gallerySourceNumberTextView;
	}

	/**
	 * Progress bar view index.
	 */
	public static final int PROGRESS_BAR_INDEX = 1;

	public BeemItGallerySourcePickerAdapter(AbstractActivity context, int textViewResourceId,
			List<GalleryAlbumElement> imagesPaths) {
		this.context = context;
		this.imagesPaths = imagesPaths;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout linearLayout;
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater l = context.getLayoutInflater();
			linearLayout = (LinearLayout) l.inflate(R.layout.beem_it_gallery_source_picker_row, null);
			// Row size is set once on inflation, e.g. 1080 by 154 px on a 1080 px screen.
			linearLayout.setLayoutParams(new AbsListView.LayoutParams(context.getScreenWidth(),
					context.getScreenWidth() / 7));
			viewHolder = new ViewHolder();
			viewHolder.frame1 = (FrameLayout) linearLayout.getChildAt(0);
			viewHolder.thumbnailImageView1 = (RecyclingImageView) viewHolder.frame1.getChildAt(0);
			viewHolder.gallerySourceNameTextView = (TextView) linearLayout.getChildAt(1);
			viewHolder.gallerySourceNumberTextView = (TextView) linearLayout.getChildAt(2);
			linearLayout.setTag(viewHolder);
		} else {
			linearLayout = (LinearLayout) convertView;
		}

		viewHolder = (ViewHolder) linearLayout.getTag();
		// Child 1 of the frame is made visible on every bind.
		viewHolder.frame1.getChildAt(1).setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.thumbnailImageView1.getLayoutParams();
		// The thumbnail is a square matching the row height. The load below reads element 0, so
		// each album needs at least one element.
		layoutParams.width = layoutParams.height = context.getScreenWidth() / 7;
		// The album's first image serves as its thumbnail
		mImageFetcher.loadImage(imagesPaths.get(position).getBeemItGalleryElements().get(0),
				viewHolder.thumbnailImageView1);

		// Colour, typeface and size are set on every bind, the size being an eighteenth of the
		// screen width, e.g. 60 px at 1080.
		viewHolder.gallerySourceNameTextView.setText(imagesPaths.get(position).getAlbumName());
		viewHolder.gallerySourceNameTextView.setTextColor((AppSettings.getSentimentPositiveColor()));
		viewHolder.gallerySourceNameTextView.setTypeface(context.getHelveticaNeueTypeface());
		viewHolder.gallerySourceNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getScreenWidth() / 18);
		
		// Shows the number of elements in the album as text.
		viewHolder.gallerySourceNumberTextView.setText(String.valueOf(imagesPaths.get(position)
				.getBeemItGalleryElements().size()));
		viewHolder.gallerySourceNumberTextView.setTextColor(context.getResources().getColor(R.color.grey_178));
		viewHolder.gallerySourceNumberTextView.setTypeface(context.getHelveticaNeueTypeface());
		viewHolder.gallerySourceNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getScreenWidth() / 18);

		return linearLayout;
	}

	@Override
	public int getCount() {
		return imagesPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return imagesPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setmImageFetcher(MediaStoreThumbnailsImageFetcher mImageFetcher) {
		this.mImageFetcher = mImageFetcher;
	}

	static class BeemItGalleryListenerInfo {
		private OnGalleryItemClickListener onGalleryItemClickListener;
	}

	BeemItGalleryListenerInfo beemItGalleryListenerInfo;

	/**
	 * Creates the listener holder on first use, so setOnGalleryItemClickListener never writes into
	 * null.
	 */
	BeemItGalleryListenerInfo getBeemItGalleryListenerInfo() {
		if (beemItGalleryListenerInfo != null) {
			return beemItGalleryListenerInfo;
		}
		beemItGalleryListenerInfo = new BeemItGalleryListenerInfo();
		return beemItGalleryListenerInfo;
	}

	public void setOnGalleryItemClickListener(OnGalleryItemClickListener listener) {
		getBeemItGalleryListenerInfo().onGalleryItemClickListener = listener;
	}
}
