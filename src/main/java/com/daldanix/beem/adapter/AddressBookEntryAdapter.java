/*
 * Feeds a list view with address-book rows, holding letter header rows and user rows together in
 * one flat list of User objects. The constructor derives all sizes from the screen width and
 * starts a DownloadAddressBookTask, handing it this adapter. updateList stores the letter groups
 * and rebuilds the list through setFilter(null). A non-empty query instead replaces the contents
 * with server search results, which carry no headers. getView styles each row once on inflation
 * and then switches it between header and user layout on every bind. setImageFetcher has to be
 * called before a user row with a picture URL is bound.
 */
package com.daldanix.beem.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.AddressBookActivity;
import com.daldanix.beem.BeemApplication;
import com.daldanix.beem.ProfileActivity;
import com.daldanix.beem.R;
import com.daldanix.beem.asynch.tasks.DownloadAddressBookTask;
import com.daldanix.beem.model.darkside.AddressBook;
import com.daldanix.beem.model.darkside.User;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.utils.CircleImageFetcher;
import com.daldanix.beem.view.RecyclingImageView;
import com.daldanix.core.BeemFont;

import java.util.ArrayList;

import org.springframework.util.StringUtils;

public class AddressBookEntryAdapter extends ArrayAdapter<User> {

	/**
	 * Letter groups from the last updateList. The empty-query branch of setFilter iterates them,
	 * so updateList has to run before that branch does.
	 */
	AddressBook[] addressbook;
	/**
	 * Same list object that is handed to ArrayAdapter, so add, clear and insert change it in place
	 * and getView reads it directly.
	 */
	private ArrayList<User> entries;
	private int tintPositive;
	private AddressBookActivity context;
	private int entryHeight;
	private int alphabetEntryHeight;
	private int biggerFontSize;
	private int smallerFontSize;
	private int smallestFontSize;
	private int alphabetTextViewPaddingLeft;
	private CircleImageFetcher imageFetcher;
	private Drawable addressBookNoPhotoDrawable;

	public AddressBookEntryAdapter(AddressBookActivity context, int textViewResourceId, ArrayList<User> entries) {
		super(context, textViewResourceId, entries);
		this.context = context;
		this.entries = entries;
		tintPositive = AppSettings.getSentimentPositiveColor();
		addressBookNoPhotoDrawable = ContextCompat.getDrawable(context, R.drawable.addressbook_no_photo);
		// One shared placeholder drawable, filtered with the positive-sentiment colour in DST_ATOP
		// mode, is used for every user row.
		addressBookNoPhotoDrawable.setColorFilter(new PorterDuffColorFilter(tintPositive, PorterDuff.Mode.DST_ATOP));
		int screenWidth = context.getScreenWidth();
		// Every size scales with screen width. At 1080 px this gives entryHeight 209,
		// alphabetEntryHeight 77, fonts 60, 51 and 49, and padding 50.
		entryHeight = (int) (screenWidth / 5.16129);
		alphabetEntryHeight = (int) (screenWidth / 13.913);
		biggerFontSize = screenWidth / 18;
		smallerFontSize = screenWidth / 21;
		smallestFontSize = screenWidth / 22;
		alphabetTextViewPaddingLeft = (int) (screenWidth / 21.33);
		downloadAddressBook();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout v = null;

		// Fonts, padding and the image size are applied only on inflation. A recycled row keeps
		// them, so the bind below resets only content and the header or user state.
		if (convertView == null) {
			LayoutInflater l = context.getLayoutInflater();
			v = (LinearLayout) l.inflate(R.layout.activity_address_book_row, parent, false);
			TextView alphabet = (TextView) v.findViewById(R.id.address_row_section);
			alphabet.setPadding(alphabetTextViewPaddingLeft, 0, 0, 0);
			alphabet.setTypeface(BeemFont.HelveticaNeueBoldTypeface());
			alphabet.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallerFontSize);
			int height = entryHeight;
			RecyclingImageView iv = (RecyclingImageView) v.findViewById(R.id.address_row_image);
			// The image becomes an entryHeight square.
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			lp.width = height;
			lp.height = height;
			iv.setBackgroundColor(Color.WHITE);
			LinearLayout labels = (LinearLayout) v.findViewById(R.id.address_row_labels);
			TextView title = (TextView) labels.findViewById(R.id.address_row_label_title);
			title.setTypeface(BeemFont.HelveticaNeueBoldTypeface());
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, biggerFontSize);
			TextView sub1 = (TextView) labels.findViewById(R.id.address_row_label_sub1);
			sub1.setTypeface(BeemFont.HelveticaNeueTypeface());
			sub1.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallerFontSize);
			TextView sub2 = (TextView) labels.findViewById(R.id.address_row_label_sub2);
			sub2.setTypeface(BeemFont.HelveticaNeueTypeface());
			sub2.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallestFontSize);
		} else {
			v = (LinearLayout) convertView;
		}
		// A position past the end of the list returns the row unchanged.
		if (entries.size() > position) {
			final User user = entries.get(position);
			LinearLayout labels = (LinearLayout) v.findViewById(R.id.address_row_labels);
			RecyclingImageView iv = (RecyclingImageView) v.findViewById(R.id.address_row_image);
			TextView alphabet = (TextView) v.findViewById(R.id.address_row_section);
			// A recycled row may have been either kind, so each branch sets visibility, height,
			// background and click listener explicitly.
			if (user.getIsHeader()) {
				labels.setVisibility(View.GONE);
				iv.setVisibility(View.GONE);
				alphabet.setVisibility(View.VISIBLE);
				alphabet.setText(user.getSpecialHeader());
				// A header opens no profile, whatever the row showed before.
				v.setOnClickListener(null);
				labels.getLayoutParams().height = alphabetEntryHeight;
				v.getLayoutParams().height = alphabetEntryHeight;
				v.setBackgroundColor(Color.WHITE);
			} else {
				labels.setVisibility(View.VISIBLE);
				iv.setVisibility(View.VISIBLE);
				alphabet.setVisibility(View.GONE);
				labels.getLayoutParams().height = entryHeight;
				// A bordered background is used only when the next row exists and is a user. For
				// [A, u1, u2, B, u3], u1 is bordered, while u2 and u3 are plain white.
				if ((entries.size() > (position + 1)) && (!entries.get(position + 1).getIsHeader())) {
					v.setBackgroundResource(R.drawable.addressbook_background_with_border_nofilter);
				} else {
					v.setBackgroundColor(Color.WHITE);
				}
				v.getLayoutParams().height = entryHeight + 1;
				// The placeholder is set before any load, so a recycled row never keeps the
				// previous user's photo, and a user without a picture URL keeps the placeholder.
				iv.setImageDrawable(addressBookNoPhotoDrawable);
				String picUrl = user.getPic_url();
				if (StringUtils.hasText(picUrl)) {
					imageFetcher.loadImage(picUrl, iv);
				}
				// Labels are read by child index, so the layout must keep title, sub1 and sub2 in
				// that order, matching the ids styled on inflation.
				TextView pic_title = ((TextView) labels.getChildAt(0));
				TextView pic_sub1 = ((TextView) labels.getChildAt(1));
				TextView pic_sub2 = ((TextView) labels.getChildAt(2));
				pic_title.setText(String
						.format(context.getString(R.string.firstname_lastname), user.getFirstname(), user.getLastname()));
				pic_sub1.setText(user.getJob_title());
				pic_sub2.setText(user.getLocation());
				// Each bind installs a fresh listener that captures this row's user, so a recycled
				// row opens the current user's profile in read-only mode.
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, ProfileActivity.class);
						i.putExtra("user_profile_id", user.getUser_id());
						i.putExtra("read_only", true);
						context.startActivity(i);
					}
				});
			}
		}
		return v;
	}

	private void downloadAddressBook() {
		new DownloadAddressBookTask(context).execute(this);
	}

	/**
	 * Replaces the groups and rebuilds the full grouped list as if the query were empty.
	 */
	public void updateList(AddressBook[] addressbook) {
		this.addressbook = addressbook;
		setFilter(null);
	}

	public void setFilter(String query) {
		// A null or empty query rebuilds locally and synchronously. Any other text is sent to the
		// server, and the list changes only when the callback arrives.
		if ((query != null) && (query.length() > 0)) {
			if (BeemApplication.Live) {
				Crashlytics.setString("last_addressbook_query", query);
			}
			context.getBeemServerApi().searchAddressbook(query, new ReturnBlock() {

				@Override
				public void success(Object o) {
					AddressBook ab = (AddressBook) o;
					// Notifications stay off during clear and add, so the list refreshes once, and
					// onEndSearch then receives the final count.
					setNotifyOnChange(false);
					clear();
					if (ab != null) {
						for (User u : ab.getUsers()) {
							// Search results are marked as users, so they render as plain rows
							// without letter headers.
							u.setIsHeader(false);
							add(u);
						}
					}
					setNotifyOnChange(true);
					notifyDataSetChanged();
					context.onEndSearch(getCount());
				}

				@Override
				public void failure(Error error) {
					// On failure the current list is left as it was and 0 is reported.
					super.failure(error);
					context.onEndSearch(0);
				}

			});
		} else {
			setNotifyOnChange(false);
			clear();
			for (AddressBook ab : addressbook) {
				// count is the list size before this group's users, which is where its header is
				// inserted. For A with two users and then B with one: [u1,u2] becomes [A,u1,u2],
				// then [A,u1,u2,u3] becomes [A,u1,u2,B,u3]. An empty group gets no header.
				int count = getCount();
				int usersCount = 0;
				for (User u : ab.getUsers()) {
					u.setIsHeader(false);
					add(u);
					usersCount++;
				}
				if (usersCount > 0) {
					// Letter header goes before the letter's users
					User headerUser = new User();
					headerUser.setIsHeader(true);
					headerUser.setSpecialHeader(ab.getLetter());
					insert(headerUser, count);
				}
			}
			setNotifyOnChange(true);
			notifyDataSetChanged();
			// The reported count includes header rows.
			context.onEndSearch(getCount());
		}
	}

	public void setImageFetcher(CircleImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

}
