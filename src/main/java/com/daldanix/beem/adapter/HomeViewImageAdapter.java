/*
 * Supplies the home list with one row per article, drawing its picture, heading, date, reader
 * count, source logo and vote button, and opening the article in PostActivity after a short press
 * animation. Articles arrive through DownloadArticlesTask, first from the constructor and then as
 * older pages when getView nears the end of what is loaded. A synchronized flag lets a fetch start
 * only while none is marked as running, until markGettingArticlesDone clears it. The adapter keeps
 * its own articlesCount beside the backing list; that count, not the list size, sets the row
 * total, the single placeholder row and the range of the null-slot searches. Both image fetchers
 * must be handed in through setmImageFetcher before article rows are drawn.
 */
package com.daldanix.beem.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanix.beem.PostActivity;
import com.daldanix.beem.R;
import com.daldanix.beem.asynch.tasks.DownloadArticlesTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.GetArticlesRequestParam;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.model.darkside.Thumbnail;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.utils.CircleImageFetcher;
import com.daldanix.beem.utils.ImageFetcher;
import com.daldanix.beem.utils.Utils;
import com.daldanix.beem.view.RecyclingImageView;
import com.daldanix.core.BeemFont;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeViewImageAdapter extends ArrayAdapter<Article> {

	/**
	 * Tag values that setupCommentSubmitButtoMode stores on a button to record which vote action
	 * it stands for.
	 */
	public static final String ACTION_UPVOTE = "upvote";
	public static final String ACTION_UNVOTE = "unvote";

	/**
	 * Minimum gap in milliseconds between two accepted row taps. The last tap time is kept in
	 * AppCache, so the gap applies across all rows, not per row.
	 */
	private static final int ARTICLE_CLICK_DELAY = 1000;

	private static final int RETINA_WIDTH_WITH_MARGIN_TOLLERANCE = 640 + 40;

	/**
	 * Keys into an article's thumbnail map; resolveImageUrl asks for one sized key first and falls
	 * back to ORIGINAL.
	 */
	private static final String _320X128 = "320x128";
	private static final String _640X256 = "640x256";
	private static final String ORIGINAL = "original";
	private static final String DATE_FORMAT = "EEE MMM dd";

	private static final String TAG = "ImageAdapter";
	
    /**
     * Placeholder pictures for rows with no usable image. getRandomGenericResourceId picks one by
     * position modulo the 25 entries, so a given position always gets the same picture.
     */
    private  static int[] generics = new int[]{
    	R.drawable.beemplaceholder1,
    	R.drawable.beemplaceholder2,
    	R.drawable.beemplaceholder3,
    	R.drawable.beemplaceholder4,
    	R.drawable.beemplaceholder5,
    	R.drawable.beemplaceholder6,
    	R.drawable.beemplaceholder7,
    	R.drawable.beemplaceholder8,
    	R.drawable.beemplaceholder9,
    	R.drawable.beemplaceholder10,
    	R.drawable.beemplaceholder11,
    	R.drawable.beemplaceholder12,
    	R.drawable.beemplaceholder13,
    	R.drawable.beemplaceholder14,
    	R.drawable.beemplaceholder15,
    	R.drawable.beemplaceholder16,
    	R.drawable.beemplaceholder17,
    	R.drawable.beemplaceholder18,
    	R.drawable.beemplaceholder19,
    	R.drawable.beemplaceholder20,
    	R.drawable.beemplaceholder21,
    	R.drawable.beemplaceholder22,
    	R.drawable.beemplaceholder23,
    	R.drawable.beemplaceholder24,
    	R.drawable.beemplaceholder25,
    };
    
    private final AbstractActivity context;
	private ImageFetcher mImageFetcher;
	private CircleImageFetcher cImageFetcher;

	/**
	 * Both sizes are derived from the screen width in the constructor; smallIconHeight also serves
	 * as the vertical pivot span of the tap animation.
	 */
	private final int commentButtonWidth;
	private final int smallIconHeight;
	/**
	 * Scroll direction as guessed by getView from row positions; it decides whether getView
	 * prefetches near the end or near lastCleanedIndex.
	 */
	private boolean scrollinForward = true;
	private int lastScrollingChangedWithIndex = 0;
	private int lastCleanedIndex = 0;
	/**
	 * Last position above 10 that getView drew; it starts at 10 and is reset to 10 by clear and
	 * removeAll.
	 */
	private int lastLoadedViewIndex = 10;
	private List<Article> articles = new ArrayList<Article>();
	/**
	 * Number of slots treated as rows, null slots from setItemToNull included. add, insert and
	 * remove keep it in step with the list, and getCount reads it rather than the list size.
	 */
	private int articlesCount = 0;
	private Boolean gettingArticlesInProgress = false;
	private boolean isCategoryFullLoaded = false;

	public boolean isScrollingForward() {
		return scrollinForward;
	}

	/**
	 * ArrayAdapter keeps a reference to the list it is given, so articles and the superclass share
	 * one list; items added through add or insert show up in articles.get.
	 */
	public HomeViewImageAdapter(AbstractActivity context, int resource, List<Article> objects) {
		super(context, resource, objects);
		this.context = context;
		this.articles = objects;

		int width = context.getScreenWidth();
		// Example: a 1080 pixel wide screen gives smallIconHeight 1080 / 2.5 = 432 and
		// commentButtonWidth 1080 / 6.154, about 175.49, truncated to 175.
		smallIconHeight = (int) (width / 2.50);
		commentButtonWidth = (int) (width / 6.154f);
		// The first download starts here. While no article is counted, getView only builds the
		// placeholder row, which needs no image fetcher.
		downloadSomeArticles(null);
	}

	@SuppressLint("NewApi")
	public void downloadSomeArticles(Runnable completion) {
		fetchPosts(GetArticlesRequestParam.FetchType.FetchType_Reset, completion, null);
	}

	/**
	 * When a fetch is already marked as running the call is dropped and its completion never runs.
	 * Otherwise the task gets this adapter, the completion and the fetch type.
	 */
	public void fetchPosts(GetArticlesRequestParam.FetchType value, final Runnable completion, final Runnable noPostsCompletion) {
		if (markGettingArticlesInProgress())
			new DownloadArticlesTask(context).execute(this, completion, value);
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With no counted articles one placeholder row is returned, which getCount makes room for
		// by reporting 1. It shows loading text while a fetch runs. Being a RelativeLayout, it is
		// never reused below, where only a LinearLayout counts as a recyclable article row.
		if (articlesCount == 0) {
			RelativeLayout emptyView = (RelativeLayout) context
					.getLayoutInflater().inflate(
							R.layout.activity_home_view_blank_row, parent, false);
			if (gettingArticlesInProgress) {
				TextView title = (TextView) emptyView
						.findViewById(R.id.label_title);
				title.setText(R.string.loading_posts);
			}
			return emptyView;
		}

		// The direction flips only after a move of more than 10 positions from where it last
		// changed, so small back-and-forth scrolling keeps it. Example: last change at 40,
		// position 51 sets forward, 29 sets backward, 30 to 50 leave it. Positions 10 and below
		// touch none of this.
		if (position > 10) {
			if (position > lastScrollingChangedWithIndex + 10) {
				scrollinForward = true;
				lastScrollingChangedWithIndex = position;
			} else if (position < lastScrollingChangedWithIndex - 10) {
				scrollinForward = false;
				lastScrollingChangedWithIndex = position;
			}
			lastLoadedViewIndex = position;
		}

		// Forward, this prefetches once past the middle and within 500 of the end. With 1000
		// articles that means position 501 and up; with 200, position 101 and up. Backward, it
		// needs a nonzero lastCleanedIndex; at 0 it never fires. fetchPosts drops a request while
		// one is already running, and none is made once an older page has brought no post.
		if (!isCategoryFullLoaded && ((scrollinForward && position > articlesCount / 2 && position > articlesCount - 500) || (!scrollinForward
				&& position < lastCleanedIndex * 2 && position < lastCleanedIndex + 500))) {
			fetchPosts(GetArticlesRequestParam.FetchType.FetchType_Older, null, null);
		}

		LinearLayout row = null;
		if (convertView != null && convertView instanceof LinearLayout) {
			row = (LinearLayout) convertView;
		} else {
			row = (LinearLayout) context.getLayoutInflater().inflate(R.layout.activity_home_view_row, parent, false);
		}

		RecyclingImageView image = (RecyclingImageView) row.findViewById(R.id.image_view);
		View spinner = row.findViewById(R.id.spinner);
		spinner.setVisibility(View.VISIBLE);

		if (articles.size() > position) {
			final Article article = articles.get(position);
			// A slot emptied by setItemToNull asks for a reset download, shows the blank image and
			// gets row id 0, so updateSentimentValue cannot find it.
			if (article == null) {
				downloadSomeArticles(null);
				loadEmptyImage(image);
				row.setId(0);
			} else {
				// The row id is derived from the article id so updateSentimentValue can later find
				// this row through findViewById.
				row.setId(Utils.normalizeStringToInt(article.getArticle_id()));

				final String url = resolveImageUrl(article, context.getScreenWidth());
				if (url != null) {
					context.getServerApi(article.getSystem()).fetchImage(url,
							image, mImageFetcher, null);
				} else if (article.getAttachment() != null
						&& article.getAttachment().getFileExtension() != null) {
					// getIdentifier returns 0 when no drawable has that name. Example: extension
					// "PDF" looks for a drawable named "pdf"; if none exists, the position-based
					// placeholder is used.
					int extensionIcon = context
							.getResources()
							.getIdentifier(
									article.getAttachment().getFileExtension()
											.toLowerCase(Locale.getDefault()),
									"drawable", context.getPackageName());
					if (extensionIcon != 0) {
						mImageFetcher.loadImage(extensionIcon, image);
					} else {
						int id = getRandomGenericResourceId(position);
						mImageFetcher.loadImage(id, image);
					}
				} else {
					int id = getRandomGenericResourceId(position);
					mImageFetcher.loadImage(id, image);
				}
				fitArticleToFrame(article, row);

				TextView label_title = (TextView) row
						.findViewById(R.id.label_title);
				label_title.setTypeface(BeemFont.HelveticaNeueTypeface());
				label_title.setText(article.getHeading());

				TextView label_date = (TextView) row
						.findViewById(R.id.label_date);
				label_date.setTypeface(BeemFont.HelveticaNeueTypeface());
				// The timestamp is in seconds and DateFormat.format takes milliseconds, hence the
				// factor of 1000.
				label_date.setText(DateFormat.format(DATE_FORMAT,
						article.getPublish_timestamp().longValue() * 1000L));

				TextView label_views = (TextView) row
						.findViewById(R.id.label_views);
				Number current_reading = article.getCurrent_reading();

				ImageView eye_icon = (ImageView) row
						.findViewById(R.id.icon_eye);
				// The reader count shows only from 10 up: 9 hides both the label and the eye icon,
				// 10 shows them.
				if (current_reading.intValue() < 10) {
					label_views.setVisibility(View.GONE);
					eye_icon.setVisibility(View.GONE);
				} else {
					label_views.setVisibility(View.VISIBLE);
					eye_icon.setVisibility(View.VISIBLE);
					label_views.setTypeface(BeemFont.HelveticaNeueTypeface());
					label_views.setText(String.format("%s", current_reading));
				}

				ImageView circle_image = (ImageView) row
						.findViewById(R.id.image_logo);
				// The logo comes from the article's own picture, else from the feed source's image
				// in the cached login data, else it is hidden. Passing 0 to addRule clears the
				// align-left rule so the title can sit beside a logo; a recycled row needs this
				// reset either way.
				if (article.getPic_url() != null) {
					RelativeLayout.LayoutParams paramsTitle = (RelativeLayout.LayoutParams) label_title
							.getLayoutParams();
					paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
					label_title.setLayoutParams(paramsTitle);

					cImageFetcher.loadImage(article.getPic_url(), circle_image);
					circle_image.setVisibility(View.VISIBLE);

				} else if (article.getFeed_source_id() != null) {
					// LoginData keys its feed sources by Long, while the id arrives as an Integer.
					Long feed_source_id = article.getFeed_source_id().longValue();
					String feedSourceImageUrl = null;
					if (AppCache.getInstance().getLoginData() != null
							&& AppCache.getInstance().getLoginData()
									.getFeed_source_object() != null) {
						if (AppCache.getInstance().getLoginData()
								.getFeed_source_object().get(feed_source_id) != null)
							feedSourceImageUrl = AppCache.getInstance().getLoginData()
									.getFeed_source_object()
									.get(feed_source_id).getImage_url();
					}

					if (feedSourceImageUrl != null && feedSourceImageUrl.length() > 0) {
						RelativeLayout.LayoutParams paramsTitle = (RelativeLayout.LayoutParams) label_title
								.getLayoutParams();
						paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
						label_title.setLayoutParams(paramsTitle);

						cImageFetcher.loadImage(feedSourceImageUrl, circle_image);
						circle_image.setVisibility(View.VISIBLE);
					} else {
						RelativeLayout.LayoutParams paramsTitle = (RelativeLayout.LayoutParams) label_title
								.getLayoutParams();
						paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						label_title.setLayoutParams(paramsTitle);

						// INVISIBLE, unlike GONE, keeps the logo's space in the layout while
						// hiding it.
						circle_image.setVisibility(View.INVISIBLE);
					}
				} else {
					RelativeLayout.LayoutParams paramsTitle = (RelativeLayout.LayoutParams) label_title
							.getLayoutParams();
					paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					label_title.setLayoutParams(paramsTitle);

					circle_image.setVisibility(View.INVISIBLE);
				}

				final ImageButton button_vote = (ImageButton) row.findViewById(R.id.button_vote);
				// The listener is set on every bind, so a recycled row acts on its current
				// article. Vanilla accounts only get a sign-in dialog; others flip the vote
				// through the article, and the returned state drives the icon.
				button_vote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginData loginData = AppCache.getInstance()
								.getLoginData();
						if (loginData != null
								&& loginData.accountType == LoginData.AccountType.AccountType_Vanilla) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							builder.setTitle(R.string.sign_in_to_vote);
							builder.setMessage(context.getString(
									R.string.sign_in_to_vote_message,
									context.getString(R.string.app_name)));
							builder.setPositiveButton(R.string.ok, null);
							builder.create().show();
						} else {
							boolean up = article.setUpvoted(!article.getUpvoted(), context);
							setUpvoted(up, button_vote);
						}

					}
				});
				// Sets the icon on every bind so a recycled row never shows the previous article's
				// vote.
				setUpvoted(article.getUpvoted(), button_vote);
			}
		} else {
			loadEmptyImage(image);
		}

		return row;
	}

	/**
	 * The selected state and the icon change together. An upvoted icon is tinted by multiplying it
	 * with the positive sentiment color from AppSettings.
	 */
	void setUpvoted(boolean upvoted, ImageButton button_vote) {
		button_vote.setSelected(upvoted);
		if (upvoted) {
			int sentimentPositiveColor = AppSettings.getSentimentPositiveColor();
			Drawable upIcon = context.getResources().getDrawable(R.drawable.icon_thumb_on);
			upIcon.setColorFilter(new PorterDuffColorFilter(sentimentPositiveColor, PorterDuff.Mode.MULTIPLY));
			button_vote.setImageDrawable(upIcon);
		} else {
			button_vote.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_thumb));
		}
	}
	
    /**
     * Example: position 27 gives 27 % 25 = 2, the third placeholder.
     */
    private int getRandomGenericResourceId(int position) {
		return generics[position % generics.length];
    }
    
	/**
	 * With no thumbnail map the result is null and getView falls back to the attachment icon or a
	 * placeholder. The sized thumbnail is taken at any width; the original only if at most twice
	 * the screen width, e.g. 2160 pixels on a 1080 wide screen.
	 */
	private String resolveImageUrl(final Article article, int screenWidth) {
		String url = null;
		Map<String, Thumbnail> thumbnails = article.getThumbnails();
		if (thumbnails == null) {
			return url;
		}

		if (isLikeRetina(screenWidth)) {
			url = extractImageUrl(thumbnails, _640X256, null, ORIGINAL,  screenWidth * 2f);
		} else {
			url = extractImageUrl(thumbnails, _320X128, null, ORIGINAL, screenWidth * 1.3f);
		}
		return url;
	}

	/**
	 * Returns true for every width, so resolveImageUrl always takes the 640x256 branch.
	 */
	private Boolean isLikeRetina(int screenWidth) {
		return true;
	}

	// Prefers the given size; falls back to the second one when the first is missing or wider than its limit.
	private String extractImageUrl(
			Map<String, Thumbnail> thumbnails,
			String preferedSize, Float minSize,
			String secondPhase, Float secondPhaseMinSize) {
		// A null limit skips the width test. A blank or whitespace-only URL counts as missing.
		Thumbnail thumbnail = thumbnails.get(preferedSize);
		if (thumbnail != null && thumbnail.getUrl() != null
				&& !"".equals(thumbnail.getUrl().trim())
				&& (minSize == null || minSize >= thumbnail.getWidth().longValue())) {
			return thumbnail.getUrl();
		}
		// Example with a limit of 2160: an original 2000 wide is returned, one 2400 wide yields
		// null.
		thumbnail = thumbnails.get(secondPhase);
		if (thumbnail != null && thumbnail.getUrl() != null
				&& !"".equals(thumbnail.getUrl().trim())
				&& (secondPhaseMinSize == null
						|| secondPhaseMinSize >= thumbnail.getWidth().longValue())) {
			return thumbnail.getUrl();
		}
		return null;
	}

	/**
	 * The frame's height and the screen width become the span around whose middle the tap
	 * animation scales.
	 */
	private void fitArticleToFrame(final Article article, LinearLayout frame) {
		bindImageOnclickListener(article, frame, smallIconHeight, context.getScreenWidth());
	}

	private void setTextChangeListener(final EditText text, final TextView textDisabledLayer) {
		text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (text.hasFocus()) {
					if (count == 0) {
						textDisabledLayer.setVisibility(View.VISIBLE);
					} else {
						textDisabledLayer.setVisibility(View.INVISIBLE);
					}
				} else {
					textDisabledLayer.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void bindImageOnclickListener(final Article article, final LinearLayout frame, final int h, final int w) {
		frame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: last accepted tap at 5000 ms; a tap at 5800 is ignored (800 is not
				// above 1000), one at 6001 is accepted and becomes the new last tap.
				long now = System.currentTimeMillis();
				long last = AppCache.getInstance()
						.getArticleSliceLastClick();
				if ((now - last) > ARTICLE_CLICK_DELAY) {
					AppCache.getInstance().setArticleSliceLastClick(now);
					// Shrinks the row to 95% around the pixel point (w/2, h/2) over 200 ms, then
					// plays once in reverse, so the article opens about 400 ms after the tap.
					ScaleAnimation anim = new ScaleAnimation(1f, 0.95f, 1f,
							0.95f, w / 2, h / 2);
					anim.setDuration(200);
					anim.setRepeatMode(Animation.REVERSE);
					anim.setRepeatCount(1);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							// The article opens only when the animation ends. Its system and id
							// travel in the intent, and its source is handed to AbstractActivity
							// before the activity starts.
							ExternalSystem system = article.getSystem();
							Intent intent;
							if (system == ExternalSystem.Yammer) {
								intent = new Intent(context, PostActivity.class);
							} else if (system == ExternalSystem.Chatter) {
								intent = new Intent(context, PostActivity.class);
							} else {
								intent = new Intent(context, PostActivity.class);
							}
							intent.putExtra("ArticleSystem", system);
							intent.putExtra("ArticleId", article.getArticle_id());
							AbstractActivity.SetCurrentArticleContent(article.source);
							// The request code comes from resources so the home activity can
							// recognize this result when it returns.
							context.startActivityForResult(
									intent,
									context.getResources()
											.getInteger(
													R.integer.open_article_from_home_view));
							context.overridePendingTransition(R.anim.slide_in_from_right_to_left, R.anim.hold);
						}
					});
					frame.startAnimation(anim);
				}
			}
		});
	}

	/**
	 * Used for rows that have no article to show.
	 */
	private void loadEmptyImage(ImageView image) {
		mImageFetcher.loadImage(R.drawable.white_background_nofilter, image);
	}

	@Override
	public void clear() {
		clear(null);
	}

	/**
	 * Resets every paging and scrolling field to its starting value, then starts a reset download
	 * that runs the given completion, if any.
	 */
	public void clear(final Runnable completion) {
		super.clear();
		articlesCount = 0;
		scrollinForward = true;
		lastScrollingChangedWithIndex = 0;
		lastCleanedIndex = 0;
		lastLoadedViewIndex = 10;
		articles.clear();
		isCategoryFullLoaded = false;
		downloadSomeArticles(completion);
	}

	public void removeArticle(String articleId) {
		// Removes only the first case-insensitive match, through the overridden remove so
		// articlesCount drops too. Slots emptied by setItemToNull are passed over.
		for (Article a : articles) {
			if (a != null && a.getArticle_id().equalsIgnoreCase(articleId)) {
				this.remove(a);
				return;
			}
		}
	}

	/**
	 * Empties a slot without changing articlesCount, so the row stays counted. getView then shows
	 * it blank and asks for a reload, and the getEmptyItemIndex methods can find it. An index
	 * outside the list throws from List.set.
	 */
	public void setItemToNull(int i) {
		articles.set(i, null);
	}

	/**
	 * Each single-item change also moves articlesCount by one, keeping the row total in step.
	 */
	@Override
	public void remove(Article object) {
		super.remove(object);
		articlesCount--;
	}

	@Override
	public void add(Article object) {
		super.add(object);
		articlesCount++;
	}

	@Override
	public void insert(Article object, int index) {
		super.insert(object, index);
		articlesCount++;
	}

	@SuppressLint("NewApi")
	@Override
	public void addAll(Article... items) {
		super.addAll(items);
	}

	@SuppressLint("NewApi")
	@Override
	public void addAll(Collection<? extends Article> collection) {
		super.addAll(collection);
	}

	public void setmImageFetcher(ImageFetcher mImageFetcher, CircleImageFetcher imageFetcher) {
		this.mImageFetcher = mImageFetcher;
		this.cImageFetcher = imageFetcher;
	}

	/**
	 * An empty adapter still reports one row, the placeholder built in getView.
	 */
	public int getCount() {
		return articlesCount == 0 ? 1 : articlesCount;
	}

	/**
	 * Unlike getCount, this reflects only the real count, so it is false while the placeholder row
	 * is showing.
	 */
	public boolean isntEmpty() {
		if (articlesCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Test-and-set under the adapter's lock: true only for the caller that turned the flag on,
	 * which is then the one allowed to start a fetch.
	 */
	public synchronized boolean markGettingArticlesInProgress() {
		if (gettingArticlesInProgress) {
			return false;
		}
		gettingArticlesInProgress = true;
		return true;
	}

	/**
	 * Returns whether a fetch had been marked; a second call in a row returns false.
	 */
	public boolean markGettingArticlesDone() {
		if (gettingArticlesInProgress) {
			gettingArticlesInProgress = false;
			return true;
		}
		return false;
	}

	public int getLastCleanedIndex() {
		return lastCleanedIndex;
	}

	public void setLastCleanedIndex(int lastCleanedIndex) {
		this.lastCleanedIndex = lastCleanedIndex;
	}

	public int getLastLoadedViewIndex() {
		return lastLoadedViewIndex;
	}

	/**
	 * Returns the first null slot from i up to articlesCount - 1, or articlesCount when none.
	 * Example: count 5 with a null at 3 gives 3 for i = 1 and 5 for i = 4.
	 */
	public Integer getEmptyItemIndexAfter(int i) {
		while (i < articlesCount) {
			if (articles.get(i) == null)
				return i;
			i++;
		}
		return articlesCount;
	}

	/**
	 * Scans from i down to 1; index 0 is never checked, and 0 is also the answer when no null slot
	 * is found. i must be a valid list index, as the first get reads it.
	 */
	public Integer getEmptyItemIndexBefore(int i) {
		while (i > 0) {
			if (articles.get(i) == null)
				return i;
			i--;
		}
		return 0;
	}

	/**
	 * Removes entries while the last counted slot is null. It stops at the first non-null one or
	 * when the count reaches 0. The slot is removed by its index, as removing null would take the
	 * first null slot, which may lie in the middle.
	 */
	public void cleanEmptyArticlesFromListEnd() {
		while (articlesCount > 0) {
			Article a = articles.get(articlesCount - 1);
			if (a == null) {
				articles.remove(articlesCount - 1);
				articlesCount--;
				continue;
			} else {
				break;
			}
		}
	}

	/**
	 * Resets the same state as clear, but starts no download and notifies no observer.
	 */
	public void removeAll() {
		articlesCount = 0;
		scrollinForward = true;
		lastScrollingChangedWithIndex = 0;
		lastCleanedIndex = 0;
		lastLoadedViewIndex = 10;
		articles.clear();
		isCategoryFullLoaded = false;
	}

	public boolean isCategoryFullLoaded() {
		return isCategoryFullLoaded;
	}

	public void setCategoryFullLoaded(boolean isCategoryFullLoaded) {
		this.isCategoryFullLoaded = isCategoryFullLoaded;
	}

	/**
	 * A null value counts as 0, not voted. Only values whose integer part is above 0 count as
	 * voted: 0.5 truncates to 0 and clears the vote.
	 */
	public void updateSentimentValue(String articleId, Number sentimentValue) {
		if (sentimentValue == null) {
			sentimentValue = 0f;
		}
		// Only rows currently attached to the activity can be found. Rows off screen are refreshed
		// by getView instead, from the article's vote.
		for (Article a : articles) {
			if (a != null && a.getArticle_id().equalsIgnoreCase(articleId))
				a.setHas_voted(sentimentValue.intValue() > 0);
		}
		// Rows carry ids derived from the article id by getView, so the same derivation finds the
		// row here.
		View row = context.findViewById(Utils.normalizeStringToInt(articleId));
		if (row != null) {
			ImageButton button = ((ImageButton)row.findViewById(R.id.button_vote));
			setUpvoted(sentimentValue.intValue() > 0, button);
		}
	}

	private void setupCommentSubmitButtoMode(Article article, TextView button) {
		if (article.getHas_voted()) {
			button.setText(R.string.unvote);
			button.setTag(R.integer.home_view_comment_action_tag, ACTION_UNVOTE);
		} else {
			button.setText(R.string.upvote);
			button.setTag(R.integer.home_view_comment_action_tag, ACTION_UPVOTE);
		}
	}

}
