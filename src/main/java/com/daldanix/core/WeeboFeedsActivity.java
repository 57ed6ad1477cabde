/*
 * Lists the feeds of the category chosen in WeeboFeedCategoriesActivity and lets the user add each
 * feed to, or remove it from, the group chosen in WeeboEditActivity. load reads both from those
 * activities' static fields. Each row shows the feed's name, description and image, with a tick if
 * the group already holds the feed and a plus if not. Tapping a row toggles membership on the
 * group object and redraws the list. In quick-add mode, adding a feed also renames the group to
 * the feed's name and closes the screen, which WeeboFeedCategoriesActivity detects on resume and
 * then finishes too.
 */
package com.daldanix.core;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.utils.ImageCache;
import com.daldanix.beem.utils.ImageFetcher;
import com.daldanix.data.beem.BeemFeed;
import com.daldanix.data.beem.BeemFeedCategory;
import com.daldanix.data.beem.BeemUserGroup;

import java.util.ArrayList;

public class WeeboFeedsActivity extends AbstractActivity implements View.OnClickListener {

	private ListView m_feedsList;
	/**
	 * Raw list whose elements are cast to BeemFeed at each use.
	 */
	private ArrayList m_feeds;
	private BeemFeedCategory m_category;
	private BeemUserGroup m_userGroup;
	private ImageView m_backButton;
	private TextView m_titleLabel;
	private FeedsArrayAdapter m_listAdapter;

	/**
	 * Static and replaced on each load; getView loads every row image through it.
	 */
	private static ImageFetcher m_imageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weebo_feeds);
		this.preventFullScreen();

		this.findViews();
		this.setupViews();

		this.load();
	}

	private void findViews() {
		m_backButton = (ImageView) findViewById(R.id.weebo_feeds_bar_back_button);
		m_titleLabel = (TextView) findViewById(R.id.weebo_feeds_bar_title_label);
		m_feedsList = (ListView) findViewById(R.id.weebo_feeds_list);
	}

	private void setupViews() {
		m_backButton.setOnClickListener(this);

		m_feedsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View clickedView, int position, long id) {
				BeemFeed feed = (BeemFeed) m_feeds.get(position);

				// Membership is tested with the group's feed list contains, so the same feed
				// toggles between removed and added on each tap.
				if (m_userGroup.getFeeds().contains(feed)) {
					m_userGroup.removeFeed(feed);
				} else {
					m_userGroup.addFeed(feed);

					// Quick add acts only when a feed is added, never on removal.
					if (WeeboFeedsActivity.this.getIntent().getBooleanExtra("QUICKADD", false)) {
						m_userGroup.changeName(feed.name);
						finish();
					}
				}

				// Redraws the rows so the tick and plus icons follow the new membership.
				m_listAdapter.notifyDataSetChanged();
			}
		});
	}

	private void load() {
		// All three values come from static fields set by the earlier screens and are read once
		// per creation.
		m_userGroup = WeeboEditActivity.TempChosenCategory;
		m_category = WeeboFeedCategoriesActivity.WeeboFeedCategory;
		m_feeds = WeeboFeedCategoriesActivity.WeeboFeeds;

		// The adapter shares the list held by WeeboFeedCategory.feeds.
		m_listAdapter = new FeedsArrayAdapter(getBaseContext(), m_feeds);
		m_feedsList.setAdapter(m_listAdapter);

		m_titleLabel.setText(m_category.name);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "beem-cache");
		cacheParams.setMemCacheSizePercent(0.15f);

		m_imageFetcher = new ImageFetcher(this, 512);
		m_imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		m_imageFetcher.setImageFadeIn(true);
	}

	@Override
	public void onClick(View view) {

		if (view == m_backButton) {
			this.onClickBackButton();
		}

	}

	private void onClickBackButton() {
		finish();
	}


	public class FeedsArrayAdapter extends ArrayAdapter<ArrayList> {

		private final Context context;
		private final ArrayList values;

		public FeedsArrayAdapter(Context context, ArrayList values) {
			super(context, R.layout.weebo_edit_row, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Positions past the list return convertView unchanged; ArrayAdapter's count equals
			// the list size, so the list does not ask for them.
			if (position < this.values.size()) {
				BeemFeed feed = (BeemFeed) this.values.get(position);

				// A recycled view is reused only when its id is weebo_feed_row.
				if (convertView == null
						|| convertView.getId() != R.id.weebo_feed_row) {
					LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.weebo_feed_row, parent, false);
				}

				TextView labelTitle = (TextView) convertView.findViewById(R.id.weebo_feed_row_title);
				labelTitle.setText(feed.name);
				labelTitle.setTypeface(BeemFont.HelveticaNeueLightTypeface());

				TextView labelSubTitle = (TextView) convertView.findViewById(R.id.weebo_feed_row_subtitle);
				labelSubTitle.setTypeface(BeemFont.HelveticaNeueLightTypeface());
				labelSubTitle.setText(feed.desc);

				ImageView imageCategory = (ImageView) convertView.findViewById(R.id.weebo_feed_row_image);
				m_imageFetcher.loadImage(feed.imageUrl, imageCategory);

				ImageView imageIcon = (ImageView) convertView.findViewById(R.id.weebo_feed_row_icon);
				Drawable icon;

				// The icon is chosen on every bind from the group's current feeds, so the redraw
				// after a tap updates it.
				if (m_userGroup.getFeeds().contains(feed)) {
					icon = ContextCompat.getDrawable(WeeboFeedsActivity.this, R.drawable.ic_tick);
				} else {
					icon = ContextCompat.getDrawable(WeeboFeedsActivity.this, R.drawable.ic_plus);
				}

				int tintColor = AppSettings.getSentimentPositiveColor();
				PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;
				// Both icons get the same positive-colour tint, so only their shape shows
				// membership.
				PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(tintColor, tintMode);

				if (icon != null) {
					icon.setColorFilter(porterDuffColorFilter);
				}

				imageIcon.setImageDrawable(icon);
			}

			return convertView;
		}

	}

}
