/*
 * Lists the categories from the cached login data, each with a switch that sets its hidden flag,
 * followed by one extra row that opens WeeboChannelAddActivity. Tapping a category that is a
 * BeemUserGroup stores it in the static TempChosenCategory and opens WeeboChannelEditActivity. On
 * creation it asks the server for the user's feed categories, indexes their feeds by id, and
 * publishes both through the static TempCategories and TempFeeds fields. It then sends a local
 * "FEEDS_LOADED" broadcast so WeeboFeedCategoriesActivity can read them. The hidden list is loaded
 * from settings each time the list is rebuilt in onResume. It is saved, with a "NETWORK_SWITCHED"
 * broadcast, when the screen is left by the bar's back button or the back key.
 */
package com.daldanix.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.data.beem.BeemFeed;
import com.daldanix.data.beem.BeemFeedCategory;
import com.daldanix.data.beem.BeemUserGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WeeboEditActivity extends AbstractActivity implements
		View.OnClickListener {

	private ListView m_weeboEditList;
	private ArrayList<BeemFeedCategory> m_feedCategories;
	private ImageView m_backButton;
	private TextView m_titleLabel;

	/**
	 * Static hand-off fields read by WeeboFeedCategoriesActivity and WeeboFeedsActivity. TempFeeds
	 * and TempCategories are set only by a successful fetchUserFeeds. TempChosenCategory is set
	 * when a group row is tapped.
	 */
	public static Map TempFeeds;
	public static ArrayList<BeemFeedCategory> TempCategories;
	public static BeemUserGroup TempChosenCategory;

	/**
	 * Keyed by feedId, so a feed whose id repeats in a later category replaces the earlier entry.
	 */
	private Map<Number, BeemFeed> m_feedsById;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weebo_edit_activity);
		this.preventFullScreen();

		// findViews must run before setupViews, which attaches listeners to the views it found.
		this.findViews();
		this.setupViews();
		this.setColors();
		// The fetch runs once per creation and completes asynchronously; the category list itself
		// is built in onResume, independent of this result.
		this.fetchUserFeeds();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilding the adapter on every resume shows changes made in the child screens, such as
		// a renamed group or an added channel.
		this.loadGroups();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// TempCategories is not cleared, so WeeboFeedCategoriesActivity can still read the
		// categories from the last successful load.
		TempFeeds = null;
		TempChosenCategory = null;
	}

	private void findViews() {
		m_weeboEditList = (ListView) findViewById(R.id.weebo_edit_list);
		m_backButton = (ImageView) findViewById(R.id.weebo_edit_bar_back_button);
		m_titleLabel = (TextView) findViewById(R.id.weebo_edit_bar_title_label);
	}

	private void setupViews() {
		m_backButton.setOnClickListener(this);

		m_titleLabel.setTypeface(BeemFont.HelveticaNeueTypeface());

		m_weeboEditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View clickedView,
					int position, long id) {
				LoginData loginData = AppCache.getInstance().getLoginData();

				// Indexes the array as it is read now, which matches the adapter's rows while the
				// login data is unchanged; the extra add row at index length has its own click
				// listener.
				Category[] categories = loginData.getCurrentCategories();
				Category category = categories[position];

				// Only BeemUserGroup categories open the edit screen; taps on other categories do
				// nothing.
				if (category instanceof BeemUserGroup) {
					TempChosenCategory = (BeemUserGroup) category;
					Intent intent = new Intent(WeeboEditActivity.this,
							WeeboChannelEditActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private void loadGroups() {
		LoginData loginData = AppCache.getInstance().getLoginData();

		// Without login data the list keeps whatever adapter it had, or none.
		if (loginData == null) {
			return;
		}

		// Load groups previously set as hidden
		AppSettings.loadListOfHiddenGroups();

		Category[] categories = loginData.getCurrentCategories();

		// The adapter reports one more row than the array holds, for the add row.
		GroupArrayAdapter listAdapter = new GroupArrayAdapter(
				getBaseContext(), categories);
		m_weeboEditList.setAdapter(listAdapter);
	}

	private void setColors() {
	}

	private void fetchUserFeeds() {
		getBeemServerApi().getUserCategoriesWithFeeds(
				new ReturnBlock() {
					@Override
					public void success(Object result) {
						// The result must be an ArrayList of BeemFeedCategory; the cast is
						// unchecked, so a different type fails only when the elements are
						// iterated.
						m_feedCategories = (ArrayList<BeemFeedCategory>) result;
						m_feedsById = new HashMap<Number, BeemFeed>();
						for (BeemFeedCategory category : m_feedCategories) {
							for (BeemFeed feed : category.feeds) {
								m_feedsById.put(feed.feedId, feed);
							}
						}
						// Published before the broadcast, so a receiver that reads TempCategories
						// on "FEEDS_LOADED" finds it set.
						TempCategories = m_feedCategories;
						TempFeeds = m_feedsById;

						LocalBroadcastManager.getInstance(
								WeeboEditActivity.this).sendBroadcast(
								new Intent("FEEDS_LOADED"));
					}

					@Override
					public void failure(Error error) {
						// On failure the static fields keep any values from an earlier load.
						m_feedCategories = null;
					}
				});
	}

	@Override
	public void onClick(View view) {

		if (view == m_backButton) {
			this.onClickBackButton();
		}

	}

	/**
	 * The system back key leaves as the bar's back button does.
	 */
	@Override
	public void onBackPressed() {
		this.onClickBackButton();
	}

	private void onClickBackButton() {
		// Hidden flags are saved, and listeners told to refresh, through this button or the back
		// key before finishing.
		AppSettings.saveListOfHiddenGroups();
		LocalBroadcastManager.getInstance(WeeboEditActivity.this).sendBroadcast(new Intent("NETWORK_SWITCHED"));
		finish();
	}

	/**
	 * Serves values.length category rows plus one trailing add row, with each kind inflated from
	 * its own layout.
	 */
	public class GroupArrayAdapter extends ArrayAdapter<Category> {

		private final Context context;
		private final Category[] values;

		public GroupArrayAdapter(Context context, Category[] values) {
			super(context, R.layout.weebo_edit_row, values);
			this.context = context;
			this.values = values;
		}

		@Override
			public View getView(int position, View convertView, ViewGroup parent) {

			Category category = null;

			// Picks the row kind by position. With 3 categories, positions 0 to 2 are category
			// rows, position 3 is the add row, and getCount returns 4, so no higher position is
			// asked for.
			if (position < this.values.length) {
				category = this.values[position];
			} else {
				if (position - this.values.length == 0) {
					// Add weebo button

					if (convertView == null
							|| convertView.getId() != R.id.weebo_add_row) {
						// A recycled view is reused only if its id is weebo_add_row, so a category
						// row is never filled in as the add row.
						LayoutInflater inflater = (LayoutInflater) context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = inflater.inflate(R.layout.weebo_add_row,
								parent, false);
					}

					TextView labelAdd = (TextView) convertView.findViewById(R.id.weebo_add_row_plus_label);
					labelAdd.setTypeface(BeemFont.HelveticaNeueLightTypeface());
					labelAdd.setTextColor(AppSettings.getSentimentPositiveColor());

					TextView labelChannel = (TextView) convertView.findViewById(R.id.weebo_add_row_title_label);
					labelChannel.setTypeface(BeemFont.HelveticaNeueLightTypeface());
					// Reattached on each bind; the add row opens WeeboChannelAddActivity directly
					// rather than going through the list's item listener.
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(WeeboEditActivity.this, WeeboChannelAddActivity.class);
							startActivity(intent);
						}
					});

					return convertView;
				}
			}

			// Reached only for positions past the add row, which getCount never produces.
			if (category == null) {
				return convertView;
			}

			// Compared by reference below, so only the very object held in the cache counts as
			// current.
			Category currentCategory = AppCache.getInstance().getCurrentCategory();

			// A recycled add row has a different id and is replaced with a freshly inflated
			// category row.
			if (convertView == null
					|| convertView.getId() != R.id.weebo_edit_row) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.weebo_edit_row, parent,
						false);
			}

			TextView labelTitle = (TextView) convertView
					.findViewById(R.id.weebo_edit_row_title_label);
			final SwitchCompat btnVisible = (SwitchCompat) convertView
					.findViewById(R.id.weebo_edit_row_visible_switch);

			labelTitle.setTypeface(BeemFont.HelveticaNeueLightTypeface());

			// Save a pointer to the category that this button represents
			// so that the changes can be updated on switch change
			final Category rowCategory = category;

			// Core categories and the current category cannot be hidden
			if (rowCategory.core == 1) {
				btnVisible.setEnabled(false);
			} else {
				boolean isCurrentCategory = (rowCategory == currentCategory);
				btnVisible.setEnabled(!isCurrentCategory);
			}

			int tintColor = AppSettings.getSentimentPositiveColor();
			PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;
			PorterDuffColorFilter porterDuffColorFilter;

			// Built after setEnabled, because the colour depends on it: enabled switches are
			// tinted with the positive colour and disabled ones with a fixed grey.
			porterDuffColorFilter = new PorterDuffColorFilter(
				btnVisible.isEnabled()
				? tintColor
				: 0xffaaaaaa,
				tintMode
			);

			Drawable trackDrawable;
			Drawable thumbDrawable;

			// Thumb and track are fetched on every bind and both receive the same filter; a null
			// drawable is passed on without a filter.
			thumbDrawable = ContextCompat.getDrawable(WeeboEditActivity.this, R.drawable.switch_compat_thumb);

			if (thumbDrawable != null) {
				thumbDrawable.setColorFilter(porterDuffColorFilter);
			}

			trackDrawable = ContextCompat.getDrawable(WeeboEditActivity.this, R.drawable.switch_compat_track);

			if (trackDrawable != null) {
				trackDrawable.setColorFilter(porterDuffColorFilter);
			}
			btnVisible.setThumbDrawable(thumbDrawable);
			btnVisible.setTrackDrawable(trackDrawable);

			labelTitle.setText(rowCategory.getCategory_name());

			// Categories the user owns are titled in the tint colour and the rest in black.
			labelTitle.setTextColor(rowCategory.isMine
				? tintColor
				: 0xff000000
			);

			// On switch change, update the hidden state based on the new
			// value. A recycled row still has the listener of the category it showed before, which
			// setChecked would otherwise call.
			btnVisible.setOnCheckedChangeListener(null);
			// Checked means visible, so the hidden flag is inverted here and again in the
			// listener.
			btnVisible.setChecked(!rowCategory.getHidden());
			btnVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					boolean hidden = !isChecked;
					// Only the in-memory Category changes here; saveListOfHiddenGroups runs when
					// the screen is left through onClickBackButton.
					rowCategory.setHidden(hidden);
				}
			});

			btnVisible.refreshDrawableState();

			return convertView;
		}

		@Override
			public int getCount() {
			// The extra count is the add row served when position equals values.length.
			return super.getCount() + 1;
		}

	}

}
