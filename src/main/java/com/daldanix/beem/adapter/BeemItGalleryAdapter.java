/*
 * Shows a list of gallery images as a grid of four thumbnails per list row, where row p covers
 * images 4p to 4p+3. getCount rounds up, so the last row may be partial. getView sizes each of the
 * row's four image views to a quarter of the screen width and loads the element through the
 * MediaStore thumbnail fetcher. A slot with no element, or an empty one, gets a white placeholder
 * and no click. A click that passes a shared 500 ms debounce plays a shrink-and-back animation,
 * and only when it ends is the image path passed to the listener set through
 * setOnGalleryItemClickListener. setmImageFetcher has to be called before any row is bound.
 */
package com.daldanix.beem.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.beemit.GalleryElement;
import com.daldanix.beem.utils.MediaStoreThumbnailsImageFetcher;
import com.daldanix.beem.view.RecyclingImageView;

import java.util.List;

public class BeemItGalleryAdapter extends BaseAdapter {

	/**
	 * Minimum gap in milliseconds between accepted clicks. The last click time is kept as the
	 * article-slice value in the AppCache singleton, so anything else updating that value shares
	 * the same window.
	 */
	private static final int PHOTO_CLICK_DELAY = 500;

	private static final String tag = BeemItGalleryAdapter.class.getName();

	private AbstractActivity context;

	private List<GalleryElement> imagesPaths;

	private MediaStoreThumbnailsImageFetcher mImageFetcher;

	/**
	 * Progress bar view index.
	 */
	public static final int PROGRESS_BAR_INDEX = 1;

	/**
	 * Caches the row's four frames and the image in child 0 of each. Child 1 of each frame is
	 * shown or hidden together with the slot's content.
	 */
	static class ViewHolder {
		protected RecyclingImageView thumbnailImageView1;
		protected RecyclingImageView thumbnailImageView2;
		protected RecyclingImageView thumbnailImageView3;
		protected RecyclingImageView thumbnailImageView4;
		protected FrameLayout frame1;
		protected FrameLayout frame2;
		protected FrameLayout frame3;
		protected FrameLayout frame4;
	}

	public BeemItGalleryAdapter(AbstractActivity context, int textViewResourceId, List<GalleryElement> imagesPaths) {
		this.context = context;
		// The list is stored by reference, and every getCount and getView reads it afresh.
		this.imagesPaths = imagesPaths;
	}

	public interface OnGalleryItemClickListener {
		void onGalleryItemClick(String imagePath);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		LinearLayout linearLayout;

		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater l = context.getLayoutInflater();
			linearLayout = (LinearLayout) l.inflate(R.layout.beem_it_gallery_row, null);
			viewHolder = new ViewHolder();
			viewHolder.frame1 = (FrameLayout) linearLayout.getChildAt(0);
			viewHolder.frame2 = (FrameLayout) linearLayout.getChildAt(1);
			viewHolder.frame3 = (FrameLayout) linearLayout.getChildAt(2);
			viewHolder.frame4 = (FrameLayout) linearLayout.getChildAt(3);
			viewHolder.thumbnailImageView1 = (RecyclingImageView) viewHolder.frame1.getChildAt(0);
			viewHolder.thumbnailImageView2 = (RecyclingImageView) viewHolder.frame2.getChildAt(0);
			viewHolder.thumbnailImageView3 = (RecyclingImageView) viewHolder.frame3.getChildAt(0);
			viewHolder.thumbnailImageView4 = (RecyclingImageView) viewHolder.frame4.getChildAt(0);
			linearLayout.setTag(viewHolder);
		} else {
			linearLayout = (LinearLayout) convertView;
		}

		// The holder is read from the tag for both new and recycled rows.
		viewHolder = (ViewHolder) linearLayout.getTag();
		// Each row shows four consecutive images
		int index = position * 4;
		// Each image is a square a quarter of the screen wide, e.g. 270 px at 1080, set on the
		// view's own params. For instance, with 10 images, row 2 covers indices 8 to 11, so slots
		// three and four get placeholders.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.thumbnailImageView1.getLayoutParams();
		layoutParams.width = layoutParams.height = context.getScreenWidth() / 4;
		// A slot past the end of the list, or holding an empty element, shows a white placeholder,
		// hides child 1 and drops the click listener a recycled row may still carry.
		if (imagesPaths.size() > index && (!imagesPaths.get(index).isEmpty())) {
			viewHolder.frame1.getChildAt(1).setVisibility(View.VISIBLE);
			final String imagePath = imagesPaths.get(index).getImagePath();
			mImageFetcher.loadImage(imagesPaths.get(index), viewHolder.thumbnailImageView1);
			addOnClickOnFrame(viewHolder.frame1, imagePath);
		} else {
			viewHolder.frame1.getChildAt(1).setVisibility(View.INVISIBLE);
			viewHolder.frame1.setOnClickListener(null);
			loadEmptyImage(viewHolder.thumbnailImageView1);
		}

		// Slots two to four repeat slot one's steps at offsets 1, 2 and 3.
		layoutParams = (FrameLayout.LayoutParams) viewHolder.thumbnailImageView2.getLayoutParams();
		layoutParams.width = layoutParams.height = context.getScreenWidth() / 4;
		if (imagesPaths.size() > index + 1 && (!imagesPaths.get(index + 1).isEmpty())) {
			viewHolder.frame2.getChildAt(1).setVisibility(View.VISIBLE);
			final String imagePath = imagesPaths.get(index + 1).getImagePath();
			mImageFetcher.loadImage(imagesPaths.get(index + 1), viewHolder.thumbnailImageView2);
			addOnClickOnFrame(viewHolder.frame2, imagePath);
		} else {
			viewHolder.frame2.getChildAt(1).setVisibility(View.INVISIBLE);
			viewHolder.frame2.setOnClickListener(null);
			loadEmptyImage(viewHolder.thumbnailImageView2);
		}

		layoutParams = (FrameLayout.LayoutParams) viewHolder.thumbnailImageView3.getLayoutParams();
		layoutParams.width = layoutParams.height = context.getScreenWidth() / 4;
		if (imagesPaths.size() > index + 2 && (!imagesPaths.get(index + 2).isEmpty())) {
			viewHolder.frame3.getChildAt(1).setVisibility(View.VISIBLE);
			final String imagePath = imagesPaths.get(index + 2).getImagePath();
			mImageFetcher.loadImage(imagesPaths.get(index + 2), viewHolder.thumbnailImageView3);
			addOnClickOnFrame(viewHolder.frame3, imagePath);
		} else {
			viewHolder.frame3.getChildAt(1).setVisibility(View.INVISIBLE);
			viewHolder.frame3.setOnClickListener(null);
			loadEmptyImage(viewHolder.thumbnailImageView3);
		}

		layoutParams = (FrameLayout.LayoutParams) viewHolder.thumbnailImageView4.getLayoutParams();
		layoutParams.width = layoutParams.height = context.getScreenWidth() / 4;
		if (imagesPaths.size() > index + 3 && (!imagesPaths.get(index + 3).isEmpty())) {
			viewHolder.frame4.getChildAt(1).setVisibility(View.VISIBLE);
			final String imagePath = imagesPaths.get(index + 3).getImagePath();
			mImageFetcher.loadImage(imagesPaths.get(index + 3), viewHolder.thumbnailImageView4);
			addOnClickOnFrame(viewHolder.frame4, imagePath);
		} else {
			viewHolder.frame4.getChildAt(1).setVisibility(View.INVISIBLE);
			viewHolder.frame4.setOnClickListener(null);
			loadEmptyImage(viewHolder.thumbnailImageView4);
		}

		return linearLayout;
	}

	private void loadEmptyImage(ImageView imageView) {
		// The white drawable goes through the same fetcher, passed as a boxed resource id rather
		// than a gallery element.
		mImageFetcher.loadImage(Integer.valueOf(R.drawable.white_background_nofilter), imageView);
	}

	private void addOnClickOnFrame(FrameLayout frameLayout, final String imagePath) {
		frameLayout.setVisibility(View.GONE);
		frameLayout.setVisibility(View.VISIBLE);
		frameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click is accepted only if more than 500 ms have passed since the last accepted
				// one. With the last at 1000, a click at 1400 is ignored and one at 1501 is
				// accepted and recorded.
				final long clickTime = System.currentTimeMillis();
				if (clickTime - AppCache.getInstance().getArticleSliceLastClick() > PHOTO_CLICK_DELAY) {
					// After 500 milliseconds has passed, allow another click.
					AppCache.getInstance().setArticleSliceLastClick(clickTime);
					// Shrinks to 95% around a pivot a sixth of the screen width into the view,
					// e.g. 180 px at 1080.
					Animation scale = new ScaleAnimation(1f, 0.95f, 1f, 0.95f, context.getScreenWidth() / 6,
							context.getScreenWidth() / 6);
					scale.setDuration(200);
					scale.setRepeatMode(Animation.REVERSE);
					// One repeat with REVERSE plays once forward and once back: 400 ms in all.
					scale.setRepeatCount(1);
					scale.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The listener is looked up when the animation ends, not at click
							// time. With no listener set, the click only animates.
							if (getBeemItGalleryListenerInfo().onGalleryItemClickListener != null) {
								getBeemItGalleryListenerInfo().onGalleryItemClickListener.onGalleryItemClick(imagePath);
							}
						}
					});
					v.startAnimation(scale);
				}
			}

		});
	}

	@Override
	public int getCount() {
		// Rows are rounded up: 9 images give 3 rows, and 0 images give 0 rows.
		return (int) Math.ceil((double) imagesPaths.size() / 4);
	}

	@Override
	public Object getItem(int position) {
		// Up to four elements, fewer in the last row, as a subList view of the backing list.
		return imagesPaths.subList(position * 4, Math.min(position * 4 + 4, imagesPaths.size()));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setmImageFetcher(MediaStoreThumbnailsImageFetcher mImageFetcher) {
		this.mImageFetcher = mImageFetcher;
	}

	/**
	 * Holds the click listener. It is created lazily by getBeemItGalleryListenerInfo, so reads and
	 * writes never see null.
	 */
	static class BeemItGalleryListenerInfo {
		private OnGalleryItemClickListener onGalleryItemClickListener;
	}

	BeemItGalleryListenerInfo beemItGalleryListenerInfo;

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
