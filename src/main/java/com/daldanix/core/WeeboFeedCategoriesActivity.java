/*
 * Shows the feed categories that WeeboEditActivity published in TempCategories, each with its
 * name, a pluralised channel count, an image and a forward arrow. If the categories are not loaded
 * yet, the list stays empty until a "FEEDS_LOADED" local broadcast arrives while the screen is
 * resumed, or until the next onResume, and then load tries again. Tapping a row publishes that
 * category and its feeds through the static WeeboFeedCategory and WeeboFeeds fields, then opens
 * WeeboFeedsActivity with the "QUICKADD" extra passed on. In quick-add mode, on resume it also
 * finishes itself once the chosen group reports a changed name.
 */
package com.daldanix.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import com.daldanix.beem.utils.ImageCache;
import com.daldanix.beem.utils.ImageFetcher;
import com.daldanix.data.beem.BeemFeedCategory;

import java.util.ArrayList;

public class WeeboFeedCategoriesActivity extends AbstractActivity implements View.OnClickListener {

	private ListView m_feedCategoriesList;
	private ArrayList<BeemFeedCategory> m_feedCategories;
	private ImageView m_backButton;

	/**
	 * Static and replaced by each load that finds categories; the adapter's getView draws every
	 * row image through it.
	 */
	private static ImageFetcher m_imageFetcher;

	/**
	 * Set on a row tap and read by WeeboFeedsActivity in its load.
	 */
	public static BeemFeedCategory WeeboFeedCategory;
	public static ArrayList WeeboFeeds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weebo_feed_categories);
		this.preventFullScreen();

		this.findViews();
		this.setupViews();

		this.load();
	}

	/**
	 * Loads only while the list is still empty, so a repeated broadcast does not rebuild an
	 * adapter that is already set.
	 */
	private BroadcastReceiver m_receiverFeedsLoaded = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (m_feedCategories == null) {
				load();
			}
		}
	};

	@Override
	public void onResume() {

		super.onResume();

		// The receiver is registered only between onResume and onPause, so categories loaded
		// while paused are read here.
		LocalBroadcastManager.getInstance(this).registerReceiver(m_receiverFeedsLoaded, new IntentFilter("FEEDS_LOADED"));
		// Also covers a load missed by onCreate when the categories had not arrived yet.
		if (m_feedCategories == null) {
			load();
		}

		// In quick-add mode WeeboFeedsActivity renames the group and finishes after a feed is
		// added; when this screen resumes and sees the changed name, it closes as well.
		if (this.getIntent().getBooleanExtra("QUICKADD", false)
			&& WeeboEditActivity.TempChosenCategory != null
			&& WeeboEditActivity.TempChosenCategory.hasChangedName()) {
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiverFeedsLoaded);
	}

	private void findViews() {
		m_backButton = (ImageView) findViewById(R.id.weebo_feed_categories_bar_back_button);
		m_feedCategoriesList = (ListView) findViewById(R.id.weebo_feed_categories_list);
	}

	private void setupViews() {
		m_backButton.setOnClickListener(this);

		m_feedCategoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View clickedView, int position, long id) {

				// The position maps directly into the same list the adapter shows.
				WeeboFeedCategory = m_feedCategories.get(position);
				WeeboFeeds = WeeboFeedCategory.feeds;
				Intent intent = new Intent(WeeboFeedCategoriesActivity.this, WeeboFeedsActivity.class);
				intent.putExtra("QUICKADD", WeeboFeedCategoriesActivity.this.getIntent().getBooleanExtra("QUICKADD", false));
				startActivity(intent);

			}
		});
	}

	private void load() {
		// Refers to the same list object as WeeboEditActivity.TempCategories, not a copy.
		m_feedCategories = WeeboEditActivity.TempCategories;

		if (m_feedCategories == null) {
			return;
		}

		FeedCategoryArrayAdapter listAdapter = new FeedCategoryArrayAdapter(getBaseContext(), m_feedCategories);
		m_feedCategoriesList.setAdapter(listAdapter);

		// The image cache is named "beem-cache" and gets 15 percent of the memory cache, with 512
		// passed to the fetcher.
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


	public class FeedCategoryArrayAdapter extends ArrayAdapter<BeemFeedCategory> {

		private final Context context;
		private final ArrayList<BeemFeedCategory> values;

		public FeedCategoryArrayAdapter(Context context, ArrayList<BeemFeedCategory> values) {
			super(context, R.layout.weebo_edit_row, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			BeemFeedCategory feedCategory;

			// ArrayAdapter's count is the list size, so the else branch is not reached through the
			// list.
			if (position < this.values.size()) {
				feedCategory = this.values.get(position);
			} else {
				return convertView;
			}

			// Rows use weebo_feed_row; the layout passed to super is unused because getView is
			// overridden.
			if (convertView == null
					|| convertView.getId() != R.id.weebo_feed_row) {
				LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.weebo_feed_row, parent, false);
			}

			int numFeeds = feedCategory.feeds.size();
			// The count picks the plural form and also fills the format, so 1 gives the singular
			// form and 3 the plural, both showing the number.
			String subTitle = getResources().getQuantityString(R.plurals.count_channels, numFeeds, numFeeds);

			TextView labelTitle = (TextView) convertView.findViewById(R.id.weebo_feed_row_title);
			labelTitle.setTypeface(BeemFont.HelveticaNeueLightTypeface());
			labelTitle.setText(feedCategory.name);

			TextView labelSubTitle = (TextView) convertView.findViewById(R.id.weebo_feed_row_subtitle);
			labelSubTitle.setTypeface(BeemFont.HelveticaNeueLightTypeface());
			labelSubTitle.setText(subTitle);

			ImageView imageCategory = (ImageView) convertView.findViewById(R.id.weebo_feed_row_image);
			// Uses the static fetcher created in the latest load.
			m_imageFetcher.loadImage(feedCategory.imageUrl, imageCategory);

			ImageView imageIcon = (ImageView) convertView.findViewById(R.id.weebo_feed_row_icon);
			imageIcon.setImageResource(R.drawable.ic_forward);

			return convertView;
		}

	}

}
