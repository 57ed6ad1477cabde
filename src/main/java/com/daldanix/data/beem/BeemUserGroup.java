/*
 * Tracks a user channel's feeds and name against a baseline, so pending edits can be listed,
 * undone or committed. addOriginalFeed loads the baseline, while addFeed and removeFeed also
 * record changes in two maps keyed by feedId. Adding back a removed feed, or removing a newly
 * added one, cancels the entry. hasChanges reads three flags set by those calls and by changeName.
 */
package com.daldanix.data.beem;

import android.text.TextUtils;

import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.darkside.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BeemUserGroup extends Category {
	Map data;
	Map<Number, BeemFeed> m_feeds;
	ArrayList<BeemFeed> m_feedsList;
	String original_name;

	Map<Number, BeemFeed> m_addedFeeds, m_removedFeeds;
	boolean m_hasAddedFeeds, m_hasDeletedFeeds, m_hasChangedName;

	public BeemUserGroup(Map data) {
		super();
		externalSystem = ExternalSystem.Beem;
		// With a null map the id is "0" and both names are empty; otherwise both come from
		// required map entries.
		if (data != null) {
			this.category_id = this.RequiredString(data, "user_channel_id");
			this.original_name = this.category_name = this.RequiredString(data, "name");
		} else {
			this.category_id = "0";
			this.category_name = this.original_name = "";
		}
		this.data = data;
		this.core = 0;
		this.isMine = true;
		this.fetchPostsUrl = null;

		m_feeds = new HashMap<Number, BeemFeed>();
		m_feedsList = new ArrayList<BeemFeed>();

		m_addedFeeds = new HashMap<Number, BeemFeed>();
		m_removedFeeds = new HashMap<Number, BeemFeed>();
	}
	public void updateUserChannel() {
	}	
	public void deleteUserChannel() {
	}
	public void fetchFeedIDs() {
	}
	public ArrayList getFeeds() {
		return m_feedsList;
	}
	public Map getData() {
		return data;
	}
	public void removeFeed(final BeemFeed feed) {
		m_feeds.remove(feed.feedId);
		m_feedsList.remove(feed);

		// Removing a feed added since the last apply just cancels the addition: add 7 then remove
		// 7 leaves both maps empty.
		if (m_addedFeeds.containsKey(feed.feedId)) {
			m_addedFeeds.remove(feed.feedId);
		} else {
			m_removedFeeds.put(feed.feedId, feed);
		}

		this.m_hasAddedFeeds = m_addedFeeds.size() > 0;
		this.m_hasDeletedFeeds = m_removedFeeds.size() > 0;
	}
	public void addFeed(final BeemFeed feed) {
		m_feeds.put(feed.feedId, feed);
		m_feedsList.add(feed);

		// Re-adding a removed feed cancels the removal instead of recording an addition.
		if (m_removedFeeds.containsKey(feed.feedId)) {
			m_removedFeeds.remove(feed.feedId);
		} else {
			m_addedFeeds.put(feed.feedId, feed);
		}

		this.m_hasAddedFeeds = m_addedFeeds.size() > 0;
		this.m_hasDeletedFeeds = m_removedFeeds.size() > 0;
	}
	/**
	 * Replaces all four collections with new empty ones, while the change flags and both names
	 * keep their values.
	 */
	public void reset() {
		m_feeds = new HashMap<Number, BeemFeed>();
		m_feedsList = new ArrayList<BeemFeed>();
		m_addedFeeds = new HashMap<Number, BeemFeed>();
		m_removedFeeds = new HashMap<Number, BeemFeed>();
	}
	/**
	 * A baseline feed is listed but not recorded as added.
	 */
	public void addOriginalFeed(BeemFeed feed) {
		m_feeds.put(feed.feedId, feed);
		m_feedsList.add(feed);
	}
	public void changeName(final String name) {
		// Setting the original name back clears the flag rather than recording a change.
		if (original_name.equals(name)) {
			this.category_name = this.original_name;
			this.m_hasChangedName = false;
		} else {
			this.category_name = name;
			this.m_hasChangedName = true;
		}
	}
	public boolean hasChanges() {
		return this.m_hasAddedFeeds || this.m_hasDeletedFeeds || this.m_hasChangedName;
	}
	/**
	 * Removing each added feed and re-adding each removed one empties both maps through the cancel
	 * rules, which also clears both feed flags. Restored feeds go to the end of the list.
	 */
	public void discardChanges() {
		this.category_name = original_name;
		this.m_hasChangedName = false;

		// Iterate over copies, since removeFeed and addFeed modify these maps
		for (BeemFeed f : new ArrayList<BeemFeed>(this.m_addedFeeds.values())) {
			removeFeed(f);
		}

		for (BeemFeed f : new ArrayList<BeemFeed>(this.m_removedFeeds.values())) {
			addFeed(f);
		}
	}
	/**
	 * The current feeds and name become the baseline, also in the cached channel data.
	 */
	public void applyChanges() {
		this.original_name = this.category_name;
		// Writes into the map passed to the constructor.
		if (data != null) data.put("name", this.category_name);
		this.m_hasChangedName = false;
		this.m_hasDeletedFeeds = false;
		this.m_hasAddedFeeds = false;

		this.m_addedFeeds.clear();
		this.m_removedFeeds.clear();
	}

	public String getAddedFeeds() {
		// Returns the feed ids joined by commas, such as 3,12, in hash-map order, or an empty
		// string when nothing is pending.
		return TextUtils.join(",", m_addedFeeds.keySet());
	}
	public String getDeletedFeeds() {
		return TextUtils.join(",", m_removedFeeds.keySet());
	}
	public boolean hasAddedFeeds() {
		return this.m_hasAddedFeeds;
	}
	public boolean hasDeletedFeeds() {
		return this.m_hasDeletedFeeds;
	}
	public boolean hasChangedName() {
		return this.m_hasChangedName;
	}
}
