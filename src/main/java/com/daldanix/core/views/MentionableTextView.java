/*
 * Turns an EditText into a mention editor. When the caret sits in a word starting with '@', it
 * looks up matching users, caching results per seed and waiting one second between lookups, and
 * shows them in a ListView supplied by setList, placed above or below the caret. Picking a row
 * replaces the word with the user's name, marked by a MentionStyle span. Selection changes snap to
 * whole mentions, and typing next to a mention strips its span. getTextWithParsedUsers turns the
 * spans into markup. The context must be an AbstractActivity for image loading and server lookups.
 */
package com.daldanix.core.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.QwertyKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldanix.base.BaseUser;
import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.model.darkside.User;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.utils.CircleImageFetcher;
import com.daldanix.beem.utils.ImageCache;
import com.daldanix.yammer.model.darkside.UserDetails;

import java.util.HashMap;
import java.util.List;

public class MentionableTextView extends EditText {
	private ListView listUsers;
	/**
	 * Users currently shown in the list; the click listener indexes this array by row position, so
	 * it must stay in step with the adapter.
	 */
	BaseUser[] users;
	
	CircleImageFetcher imageFetcher;
	/**
	 * Results per seed; replaced by an empty map 30 seconds after the most recent fetchUsers call.
	 */
	HashMap<CharSequence, BaseUser[]> cache;
	
	/**
	 * Each handler/runnable pair is non-null only while its task is pending; the runnables null
	 * them out when they run.
	 */
	Handler lookupUsersHandler, clearCacheHandler;
	Runnable lookupUsers, clearCache;
	
	public MentionableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prime();
	}

	public MentionableTextView(Context context) {
		super(context);
		prime();
	}

	public MentionableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		prime();
	}
	
	/**
	 * Only Samsung devices get this input type; other devices keep the one set by XML or the
	 * default.
	 */
	private void prime() {
		if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
			// Remove all suggestions from soft keyboard input on Samsung devices
			int flags = InputType.TYPE_CLASS_TEXT;
			flags |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			flags |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			flags |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			flags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			setInputType(flags);
		}
	}
	
	/**
	 * Created lazily once and reused by every adapter row; the cast fails with ClassCastException
	 * if the context is not an AbstractActivity.
	 */
	CircleImageFetcher getImageFetcher() {
		if (imageFetcher != null) {
			return imageFetcher;
		}
		
		AbstractActivity activity = (AbstractActivity) getContext();
		String imageCacheDirectory = "profile_images";
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(activity, imageCacheDirectory);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		
		imageFetcher = new CircleImageFetcher(activity, 100);
		imageFetcher.addImageCache(activity.getSupportFragmentManager(), cacheParams);
		imageFetcher.setImageFadeIn(false);
		
		return imageFetcher;
	}
	
	CharSequence wordAt(int spot) {
		int offsetA, offsetB;
		Editable text = getText();
		
		// Locate start of word
		for(offsetA = spot; offsetA > 0; ) {
			char ch = text.charAt(offsetA-1);
			if (ch<=' ') {
				break;
			}
			--offsetA;
		}
		
		for(offsetB = spot; offsetB < text.length(); ) {
			char ch = text.charAt(offsetB);
			if (ch<=' ') {
				break;
			}
			++offsetB;
		}
				
		if (offsetA==offsetB) {
			return null;
		}
		
		return text.subSequence(offsetA, offsetB).toString();
	}
	
	/**
	 * Finds the word with the same bounds as wordAt, then replaces it with the name plus a space.
	 * The span covers only the name, so the trailing space stays plain text.
	 */
	void setUserAt(int spot, BaseUser user) {
		int offsetA, offsetB;
		Editable text = getText();
		
		// Locate start of word
		for(offsetA = spot; offsetA > 0; ) {
			char ch = text.charAt(offsetA-1);
			if (ch<=' ') {
				break;
			}
			--offsetA;
		}
		
		for(offsetB = spot; offsetB < text.length(); ) {
			char ch = text.charAt(offsetB);
			if (ch<=' ') {
				break;
			}
			++offsetB;
		}
		
		CharSequence replacement = user.getBaseName();
		String unformatted = TextUtils.substring(text, offsetA, offsetB);
	    clearComposingText();
	    // Records the original word so the key listener can revert the replacement, as it does for
	    // autotext.
	    QwertyKeyListener.markAsReplaced(text, offsetA, offsetB, unformatted);
	    text.replace(offsetA, offsetB, replacement + " ");
	    // INCLUSIVE_EXCLUSIVE lets text inserted at the start join the span, but not text inserted
	    // at the end.
	    text.setSpan(new MentionStyle(user), offsetA, offsetA + replacement.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	}
	
	  
	@Override
	 protected void onTextChanged(CharSequence text, int start,
	         int lengthBefore, int lengthAfter) {
		
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		
		// Remove all styled spans in modified region;
		Editable et = getText();
		// A zero-width query also returns spans that merely touch start, so an edit inside or
		// right after a mention turns it back into plain text.
		MentionStyle[] spansInRegion = et.getSpans(start, start, MentionStyle.class);
		for(int i=0; i<spansInRegion.length; i++) {
			et.removeSpan(spansInRegion[i]);
		}
	}
	
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		
		Editable et = getText();
		// A bare caret inside a mention selects the whole mention. Otherwise an '@' word opens
		// suggestions. A lone "@" gives an empty seed, which showList ignores, leaving the list as
		// it was.
		if ((selStart==selEnd) && (et.length()>0)) {
			// What is at cursor?
			MentionStyle[] spans = et.getSpans(selStart, selEnd, MentionStyle.class);
			if (spans.length>0) {
				MentionStyle sp = spans[0];
				selStart = et.getSpanStart(sp);
				selEnd = et.getSpanEnd(sp);
				setSelection(selStart, selEnd);
			}
			else {
				CharSequence wordAtCursor = wordAt(selStart);
				if ((wordAtCursor != null) && (wordAtCursor.charAt(0) == '@')) {
					 showList(wordAtCursor.subSequence(1, wordAtCursor.length()));
				}
				else {
					hideList();
				}
			}
		}
		else {
			// Probes one char inside each end. Example: mention at 3..8, selection 5..10. Offset 6
			// is in the span, so the start becomes 3; offset 9 is not, so the end stays 10, giving
			// 3..10. The setSelection call re-enters this method, but the endpoints then already
			// match, so it does not loop.
			int beginSpan = selStart;
			int endSpan = selEnd;
			
			// Is part of the MentionStyle at the end points?
			MentionStyle[] spansA = et.getSpans(beginSpan+1, beginSpan+1, MentionStyle.class);
			MentionStyle[] spansB = et.getSpans(endSpan-1, endSpan-1, MentionStyle.class);
			if (spansA.length>0) {
				beginSpan = et.getSpanStart(spansA[0]);
			}
			if (spansB.length>0) {
				endSpan = et.getSpanEnd(spansB[0]);
			}
			
			// Extend selection if MentionStyles exist at endpoints
			if ((selEnd != endSpan) || (selStart != beginSpan)) {
				setSelection(beginSpan, endSpan);
				selEnd = endSpan;
				selStart = beginSpan;
			}
			
			// Hide box
			hideList();
		}
		
		// Passes the adjusted range so the superclass sees the final selection.
		super.onSelectionChanged(selStart, selEnd);
	}
	
	/**
	 * Must be called before suggestions can appear. A click inserts the chosen user at the current
	 * selection start.
	 */
	public void setList(ListView list) {
		listUsers = list;
		
		listUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				BaseUser user = users[position];
				int selection = getSelectionStart();
				setUserAt(selection, user);
			}
		});
	}
	
	void hideList() {
		if (listUsers != null) {
			listUsers.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns early when no list is set or the seed is empty; otherwise repositions the list
	 * first, then starts the lookup.
	 */
	void showList(CharSequence seed) {
		// No list, don't bother
		if (listUsers==null) {
			return;
		}
		
		// No seed, don't bother
		if (seed.length()<=0) {
			return;
		}
		
		updateListPosition();
		fetchUsers(seed);		
	}
	
	void updateListPosition() {
		if (listUsers==null) {
			return;
		}
		
		// Set position
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)listUsers.getLayoutParams();
		listUsers.setVisibility(View.VISIBLE);
		// 10dp in pixels, e.g. 20px at density 2.
		int margin = (int) (10 * getContext().getResources().getDisplayMetrics().density);
		
		Point caretPosition = getCaretPosition(false);
		ViewParent parent = listUsers.getParent();
		int availableHeight = (parent instanceof View) ? ((View)parent).getHeight() : 0;

		// With parent height 1000 and margin 20: caret bottom at 300 is in the upper half, so the
		// top margin is 320 (list below). At 700 the list is anchored from below, with bottom
		// margin 1000 minus the line's text top, plus 20.
		if (caretPosition.y < (availableHeight / 2)) {
			params.setMargins(margin, caretPosition.y + margin, margin, margin);
		}
		else {
			Point caretPositionBaseline = this.getCaretPosition(true); 
			params.setMargins(margin, margin, margin, availableHeight - caretPositionBaseline.y + margin);
		}

		listUsers.setLayoutParams(params);
	}
	
	/**
	 * x is the caret's horizontal offset. y is the line bottom, or, when baseline is true,
	 * baseline plus the (negative) ascent, i.e. the top of the text. Scroll of a ScrollView
	 * grandparent is subtracted so the value matches the visible position.
	 */
	Point getCaretPosition(boolean baseline) {
		int selectionPosition = getSelectionStart(); 
		Layout layout = getLayout(); 
		int line = layout.getLineForOffset(selectionPosition); 
		int baseOfCursor = baseline ? layout.getLineBaseline(line) : layout.getLineBottom(line);
		int lineAscent = layout.getLineAscent(line); 
		float cursorPosition = layout.getPrimaryHorizontal(selectionPosition) ;
			
		float x = cursorPosition; 
		float y = baseOfCursor + (baseline ? lineAscent : 0);
		
		// Handle containing ScrollViews
		ViewParent parent = getParent().getParent();
		if (parent instanceof ScrollView) {
			y -= ((ScrollView)parent).getScrollY();
		}
		
		return new Point((int)x, (int)y);
	}
	
	/**
	 * Every call restarts the 30-second cache-clear timer. A cache hit cancels any pending lookup
	 * and shows results at once. A miss replaces the pending lookup with a new one one second
	 * later, so a burst of keystrokes sends only the last seed.
	 */
	private void fetchUsers(final CharSequence seed) {
		// Perform some caching
		if ((clearCacheHandler != null) && (clearCache != null)) {
			clearCacheHandler.removeCallbacks(clearCache);
		}
		
		clearCache = new Runnable() {
			@Override
			public void run() {
				cache = new HashMap<CharSequence, BaseUser[]>();
				clearCacheHandler = null;
				clearCache = null;
			}
		};
		clearCacheHandler = new Handler();
		clearCacheHandler.postDelayed(clearCache, 30 * 1000);
		
		// If in cache, fetch from cache
		// Otherwise, fetch from server
		if (cache != null) {
			BaseUser[] baseUsers = cache.get(seed);
			if (baseUsers != null) {
				// Remove pending lookups
				if ((lookupUsersHandler != null) && (lookupUsers != null)) {
					lookupUsersHandler.removeCallbacks(lookupUsers);
				}
				lookupUsersHandler = null;
				lookupUsers = null;
				setUsers(baseUsers);
				return;
			}
		}
		
		// Throttle search to once per second
		if ((lookupUsersHandler != null) && (lookupUsers != null)) {
			lookupUsersHandler.removeCallbacks(lookupUsers);
		}
		
		lookupUsers = new Runnable() {
			@Override
			public void run() {
				lookupUsersHandler = null;
				lookupUsers = null;
				
				Category currentCategory = AppCache.getInstance().getCurrentCategory();
				AbstractActivity activity = (AbstractActivity) getContext();
				
				// The API is chosen by the current category's external system. The seed captured
				// here keys both the error message and the cache entry.
				activity.getServerApi(currentCategory.getExternalSystem()).fetchUsers(seed, new ReturnBlock() {
					@SuppressWarnings("unchecked")
					@Override
					public void success(Object result) {
						onUsersFetched((List<BaseUser>)result, seed);
					}
				});
			}
		};
		
		lookupUsersHandler = new Handler();
		lookupUsersHandler.postDelayed(lookupUsers, 1000);
	}
	
	private void onUsersFetched(List<BaseUser> users, CharSequence seed) {
		// A null result shows an error dialog naming the seed and caches nothing, so the next call
		// with that seed tries the server again.
		if (users == null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setTitle(R.string.error_title)
				.setMessage(getContext().getString(R.string.error_loading_users, seed))
				.setPositiveButton(R.string.ok, null);
			dialog.show();
			return;
		}
		
		// Convert to array
		BaseUser[] nusers = users.toArray(new BaseUser[users.size()]);
		setUsers(nusers);
		
		// Add to cache
		if (cache==null) {
			cache = new HashMap<CharSequence, BaseUser[]>();
		}
		
		cache.put(seed, nusers);
	}
	
	/**
	 * Sets the array and the adapter together so click positions match rows. listUsers must be
	 * non-null; showList checks this before any fetch.
	 */
	private void setUsers(BaseUser[] nusers) {
		users = nusers;
		listUsers.setAdapter(new MentionArrayAdapter(getContext(), users));
	}
	
	public String getTextWithParsedUsers() {
		Editable et = getText();
			
		// Empties the field. The replacements below work on the Editable fetched before, and the
		// method returns that text.
		setText(null);
		MentionStyle[] spansInRegion = et.getSpans(0, et.length(), MentionStyle.class);
		for(int i=0; i<spansInRegion.length; i++) {
			MentionStyle spanInRegion = spansInRegion[i];
			
			// Offsets are read fresh in each pass because earlier replacements shift later spans.
			int spanStart = et.getSpanStart(spanInRegion);
			int spanEnd = et.getSpanEnd(spanInRegion);
			
			// Build an [uid:] and [txt:] syntax
			BaseUser user = spanInRegion.m_user;
			
			// User mentions become "[[uid:ID,txt:"Name"]]" and UserDetails mentions become
			// "@Name". Spans holding any other type keep the plain name.
			if (user instanceof User) {
				et.replace(spanStart, spanEnd, "[[uid:" + user.getBaseId() + ",txt:\"" + user.getBaseName() + "\"]]");
			}
			else if (user instanceof UserDetails) {
				et.replace(spanStart, spanEnd, "@" + ((UserDetails)user).getName());
			}
		}
		
		return et.toString();
	}
	
	public void removeHashtag(CharSequence channel) { 
		String str = getText().toString();
		String hashtag = "#" + channel;
		// Removes every "#channel" and halves runs of double spaces once. Example: "hi #dev there"
		// becomes "hi  there", then "hi there". setText drops all mention spans.
		str = str.replace(hashtag, "").replace("  ", " ").trim();
		setText(str);
	}
	
	/**
	 * Its presence marks a mention. It colors the name with the positive sentiment color and
	 * carries the user for serialization.
	 */
	private class MentionStyle extends ForegroundColorSpan {
		private BaseUser m_user;
		
		public MentionStyle(BaseUser user) {
			super(AppSettings.getSentimentPositiveColor());
			m_user = user;
		}

	}
	
	
	/**
	 * Adapter for the user suggestion list
	 */
	public class MentionArrayAdapter extends ArrayAdapter<BaseUser> {
		private final Context context;
		private final BaseUser[] values;
		
		
		public MentionArrayAdapter(Context context, BaseUser[] values) {
			super(context, R.layout.network_row, values);
			this.context = context;
			this.values = values;
		}
		
		/**
		 * Inflates a new mentions_row on every call; convertView is never reused. When there is no
		 * avatar URL, a placeholder tinted with the mention color is shown.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.mentions_row, parent, false);
			
			TextView titleView = (TextView) rowView.findViewById(R.id.mentions_row_title);
			TextView subtitleView = (TextView) rowView.findViewById(R.id.mentions_row_subtitle);
			ImageView iconView = (ImageView) rowView.findViewById(R.id.mentions_row_icon);
			
			BaseUser user = values[position];
			
			String title = user.getBaseName();
			String subtitle = user.getBaseJobTitle();
			String icon = user.getBaseAvatarUrl();
			
			titleView.setText(title);
			subtitleView.setText(subtitle);
			
			// Icon is either the avatar image, or a tinted placeholder graphic
			if ((icon==null) || (icon.length()<=0)) {
				Drawable placeholder = MentionableTextView.this.getResources().getDrawable(R.drawable.addressbook_no_photo);
				int color = AppSettings.getSentimentPositiveColor();
				placeholder.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
				iconView.setImageDrawable(placeholder);
			}
			else {
				getImageFetcher().loadImage(icon, iconView);
			}

			return rowView;
		}
	}

}
