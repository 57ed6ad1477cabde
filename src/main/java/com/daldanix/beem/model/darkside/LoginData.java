package com.daldanix.beem.model.darkside;

import com.daldanix.beem.settings.AppSettings;
import com.daldanix.data.beem.BeemUserGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 "access_token": [string]
 "company_id": [string] - Company identifier
 "user_id": [integer] - unique user identifier
 "user_auth": [bool]
 "firstname": [string] - The active user's first name
 "lastname": [string] - Same as firstname but for surname
 "location": [string] - Same as firstname but for location
 "pic_url": [string] - The active user's profile picture
 "positive_sentiment": [number] - Number of positive sentiments this user
	has received
 "negative_sentiment": [number] - Number of negative sentiments this user
	has received
 "follower_count": [number] - Number of followers this user has
 "comment_count": [number] - Number of comments this user has
 "points": [number] - User's points
 "categories_array": OBJECT - Array of category objects for the user
 "feed_source_object": OBJECT - Feed sources for the user, keyed by id
 "beem_it_enabled": [integer] - whether the Beem-It button should be
	    enabled or not
 "messages": [array] - Array of message objects
 "min_mandatory_ios_app_version":[string]
 "app_customisation": [object]
 "translation_languages": [array] - List of languages available for translation for this user
 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginData {

	/**
	 * setUser_type maps codes to these values with an explicit switch rather than ordinal(), so
	 * reordering them does not change that mapping.
	 */
	public static enum AccountType {
		AccountType_Pending,
		AccountType_NoDash,
		AccountType_Guest,
		AccountType_Full,
		AccountType_Vanilla,
		AccountType_None
	}
	/**
	 * Stays null until setUser_type runs, and getUser_type returns it as-is.
	 */
	public AccountType accountType;

	private Integer video_enabled;

	private String firstname;
	private String lastname;
	private String location;
	private String pic_url;
	private Integer sentiment_rating;
	private Integer positive_sentiment;
	private Integer negative_sentiment;
	private Integer follower_count;
	private Integer comment_count;
	private Integer points;
	private Category[] categories_array;
	private Integer russian;
	private Map<String, String> ophosts = null; /** If non-null, maps operation names to the host used for them; see checkHostForOp */	
	
	/**
	 * Jackson turns the JSON object's string keys into Long ids.
	 */
	private Map<Long, FeedSource> feed_source_object;
	
	private Long session_id;
	private String access_token;
	private String refresh_token;
	private Number token_expires_in;
	private String company_id;
	private Long user_id;
	private Boolean user_auth;
	private Integer beem_it_enabled;
	private Integer sentiment_buttons_enabled;
	private String min_mandatory_ios_app_version;
	private AppCustomisation app_customisation;
	private Message[] messages;
	public ArrayList translation_languages;
	
	private int user_type;
	
	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public Integer getSentiment_rating() {
		return sentiment_rating;
	}

	public void setSentiment_rating(Integer sentiment_rating) {
		this.sentiment_rating = sentiment_rating;
	}

	public Integer getPositive_sentiment() {
		return positive_sentiment;
	}

	public void setPositive_sentiment(Integer positive_sentiment) {
		this.positive_sentiment = positive_sentiment;
	}

	public Integer getNegative_sentiment() {
		return negative_sentiment;
	}

	public void setNegative_sentiment(Integer negative_sentiment) {
		this.negative_sentiment = negative_sentiment;
	}

	public Integer getFollower_count() {
		return follower_count;
	}

	public void setFollower_count(Integer follower_count) {
		this.follower_count = follower_count;
	}

	public Integer getComment_count() {
		return comment_count;
	}

	public void setComment_count(Integer comment_count) {
		this.comment_count = comment_count;
	}

	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public Category[] getCategories_array() {
		return categories_array;
	}

	public void setCategories_array(Category[] categories_array) {
		this.categories_array = categories_array;
	}

	public Integer getRussian() {
		return russian;
	}

	public void setRussian(Integer russian) {
		this.russian = russian;
		
		// russian must be non-null, because the comparison unboxes it. The override map is built
		// only while ophosts is still null, so a map set earlier is kept as it is. Setting russian
		// back to 0 later does not remove the overrides.
		if (russian != 0 && ophosts == null) {
			ophosts = new HashMap<String, String>();
			// Only these three operation names are redirected. Any other name falls back to
			// defaultHost in checkHostForOp.
			ophosts.put("update_user_profile", "https://api-ru.service.example/api/v4/");
			ophosts.put("add_comment", "https://api-ru.service.example/api/v4/");
			ophosts.put("add_community_article", "https://api-ru.service.example/api/v4/");
		}
	}	

	public Map<String, String> getOphosts() {
		return ophosts;
	}

	public void setOphosts(Map<String, String> ophosts) {
		this.ophosts = ophosts;
	}	
	
	/**
	 * The hidden-group list is loaded before the loop reads getHidden on each category. Every call
	 * returns a new list, so callers may change it without touching the cached array.
	 */
	public ArrayList<Category> getVisibleCategories()
	{
		AppSettings.loadListOfHiddenGroups();
		ArrayList<Category> all = new ArrayList();
		for(Category cat : getCurrentCategories()) {
			if(!cat.getHidden()){
				all.add(cat);
			}
		}
		return all;
	}
	/**
	 * A category qualifies only when it is not hidden and its beem_it_enabled flag is true.
	 */
	public ArrayList<Category> getWritableCategories()
	{
		AppSettings.loadListOfHiddenGroups();
		ArrayList<Category> all = new ArrayList();
		for(Category cat : getCurrentCategories()) {
			if(!cat.getHidden() && cat.beem_it_enabled)
				all.add(cat);
		}
		return all;
		
	}
	/** Clears the cached combined category list so it is rebuilt on next access */
	public void resetCats()
	{
		currentCategories = null;
	}

	private Category[] currentCategories;
	// Combined list of categories_array and user_channels, built once and cached
	public Category[] getCurrentCategories() {
		// Built on the first call only. Later changes to categories_array or user_channels are not
		// seen until resetCats clears the cache.
		if (currentCategories == null) {
			if (user_channels != null && user_channels.size() > 0) {
				// categories_array must be non-null once channels exist. The array holds both
				// sets: 3 categories and 2 channels give length 5, with the channels at indices 3
				// and 4.
				Category[] combined = new Category[categories_array.length+user_channels.size()];
				// Copies references, so the combined array shares Category objects with
				// categories_array.
				System.arraycopy(categories_array, 0, combined, 0, categories_array.length);
				for (int i = 0; i<user_channels.size(); i++) {
					// Every user_channels entry must be a Map, otherwise the cast throws
					// ClassCastException.
					Map<Object,Object> chanMap = (Map) user_channels.get(i);
					BeemUserGroup chan = new BeemUserGroup(chanMap);
					combined[categories_array.length+i] = chan;
				}
				currentCategories = combined;
			} else {
				// Without channels, the cache is the categories_array itself rather than a copy.
				currentCategories = categories_array;
			}
		}
		return currentCategories;
	}
	
	public void setCurrentCategories(Category[] currentCategories) {
		this.currentCategories = currentCategories;
	}

	public Long getSession_id() {
		return session_id;
	}

	public void setSession_id(Long session_id) {
		this.session_id = session_id;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getAccess_token() {
		return access_token;
	}
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setToken_expires_in(Number token_expires_in) {
		this.token_expires_in = token_expires_in;
	}
	public Number getToken_expires_in() {
		return token_expires_in;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public Boolean getUser_auth() {

		// A missing flag reads as FALSE, so callers can unbox the result without a null check.
		if (user_auth == null) {
			return Boolean.FALSE;
		} else {
			return user_auth;
		}
	}

	public void setUser_auth(Boolean user_auth) {
		this.user_auth = user_auth;
	}

	public Integer getVideo_enabled() {
		return video_enabled;
	}

	public void setVideo_enabled(Integer video_enabled) {
		this.video_enabled = video_enabled;
	}


	public Integer getBeem_it_enabled() {
		return beem_it_enabled;
	}


	public void setBeem_it_enabled(Integer beem_it_enabled) {
		this.beem_it_enabled = beem_it_enabled;
	}


	public String getMin_mandatory_ios_app_version() {
		return min_mandatory_ios_app_version;
	}


	public void setMin_mandatory_ios_app_version(
			String min_mandatory_ios_app_version) {
		this.min_mandatory_ios_app_version = min_mandatory_ios_app_version;
	}


	public Map<Long, FeedSource> getFeed_source_object() {
		return feed_source_object;
	}


	public void setFeed_source_object(Map<Long, FeedSource> feed_source_object) {
		this.feed_source_object = feed_source_object;
	}


	public AppCustomisation getApp_customisation() {
		return app_customisation;
	}


	public void setApp_customisation(AppCustomisation app_customisation) {
		this.app_customisation = app_customisation;
	}


	public Integer getSentiment_buttons_enabled() {
		return sentiment_buttons_enabled;
	}


	public void setSentiment_buttons_enabled(Integer sentiment_buttons_enabled) {
		this.sentiment_buttons_enabled = sentiment_buttons_enabled;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Leaves out access_token, refresh_token, email, chatter_user_id, companies and
		// user_channels.
		return "LoginData [firstname=" + firstname + ", lastname=" + lastname
				+ ", location=" + location + ", pic_url=" + pic_url
				+ ", sentiment_rating=" + sentiment_rating
				+ ", positive_sentiment=" + positive_sentiment
				+ ", negative_sentiment=" + negative_sentiment
				+ ", follower_count=" + follower_count + ", comment_count="
				+ comment_count + ", points=" + points
				+ ", categories_array=" + Arrays.toString(categories_array)
				+ ", feed_source_object=" + feed_source_object
				+ ", session_id=" + session_id + ", company_id=" + company_id
				+ ", user_id=" + user_id + ", user_auth=" + user_auth
				+ ", beem_it_enabled=" + beem_it_enabled
				+ ", sentiment_buttons_enabled=" + sentiment_buttons_enabled
				+ ", min_mandatory_ios_app_version="
				+ min_mandatory_ios_app_version + ", app_customisation="
				+ app_customisation + ", messages=" + Arrays.toString(messages)
				+ ", job_title=" + job_title + ", job_title_since_date="
				+ job_title_since_date + ", department=" + department
				+ ", contact_number=" + contact_number + ", skills=" + skills
				+ ", thumbnails=" + thumbnails + "]";
	}

	public Message[] getMessages() {
		return messages;
	}

	public void setMessages(Message[] messages) {
		this.messages = messages;
	}


	//User profile
	private String job_title;
	private String job_title_since_date;
	private String department;
	private String contact_number;
	private String skills;
	private Map<String, Thumbnail> thumbnails;

	/**
	 * @return the job_title
	 */
	public String getJob_title() {
		return job_title;
	}

	/**
	 * @param job_title
	 *            the job_title to set
	 */
	public void setJob_title(final String job_title) {
		this.job_title = job_title;
	}

	/**
	 * @return the job_title_since_date
	 */
	public String getJob_title_since_date() {
		return job_title_since_date;
	}

	/**
	 * @param job_title_since_date
	 *            the job_title_since_date to set
	 */
	public void setJob_title_since_date(final String job_title_since_date) {
		this.job_title_since_date = job_title_since_date;
	}

	/**
	 * @return the department
	 */
	public String getDepartment() {
		return department;
	}

	/**
	 * @param department
	 *            the department to set
	 */
	public void setDepartment(final String department) {
		this.department = department;
	}

	/**
	 * @return the contact_number
	 */
	public String getContact_number() {
		return contact_number;
	}

	/**
	 * @param contact_number
	 *            the contact_number to set
	 */
	public void setContact_number(final String contact_number) {
		this.contact_number = contact_number;
	}

	/**
	 * @return the skills
	 */
	public String getSkills() {
		return skills;
	}

	/**
	 * @param skills
	 *            the skills to set
	 */
	public void setSkills(final String skills) {
		this.skills = skills;
	}

	/**
	 * @return the thumbnails
	 */
	public Map<String, Thumbnail> getThumbnails() {
		return thumbnails;
	}

	/**
	 * @param thumbnails
	 *            the thumbnails to set
	 */
	public void setThumbnails(final Map<String, Thumbnail> thumbnails) {
		this.thumbnails = thumbnails;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	private String email;
	
	public String getChatter_user_id() {
		// Returns "" instead of null when no id has been set.
		return chatter_user_id == null ? "" : chatter_user_id;
	}

	public void setChatter_user_id(String chatter_user_id) {
		this.chatter_user_id = chatter_user_id;
	}

	private String chatter_user_id;

	public Company[] getCompanies() {
		return companies;
	}

	public void setCompanies(Company[] companies) {
		this.companies = companies;
	}

	private Company[] companies;
	private ArrayList<Object> user_channels;
	public ArrayList<Object> getUser_channels() {
		return user_channels;
	}

	public void setUser_channels(ArrayList<Object> user_channels) {
		this.user_channels = user_channels;
	}
	
	
	public AccountType getUser_type() {
		return this.accountType;
	}

	/**
	 * Maps the numeric user type to an AccountType:
	 * 0 = Pending, 1 = NoDash, 2 = Guest, 3 = Full, 4 = Vanilla,
	 * anything else = None.
	 * @param userType
	 */
	public void setUser_type(int userType) {

		// Every branch assigns accountType, so getUser_type is non-null after this call.
		switch(userType) {
		case 0:
			this.accountType = AccountType.AccountType_Pending;
			break;
		case 1:
			this.accountType = AccountType.AccountType_NoDash;
			break;
		case 2:
			this.accountType = AccountType.AccountType_Guest;
			break;
		case 3:
			this.accountType = AccountType.AccountType_Full;
			break;
		case 4:
			this.accountType = AccountType.AccountType_Vanilla;
			break;
		default:
			this.accountType = AccountType.AccountType_None;
			break;
		}
		
	}

	/**
	 * Returns the host overridden for the given operation, if any
	 * @param defaultHost
	 * @param operation operation name
	 * @return the overriding host, or defaultHost
	 */
	public String checkHostForOp(String defaultHost, String operation) {
		// A key that is present but mapped to null returns null, not defaultHost.
		if (ophosts != null && ophosts.containsKey(operation))
			return ophosts.get(operation);
		else
			return defaultHost;
	}

	public void fromDict(Map d) {
		
	}
	
	private Category feedbackCategory = null;
	public void setFeedbackCategory(Category category) {
		feedbackCategory = category;
	}
	public Category getFeedbackCategory() {
		return feedbackCategory;
	} 
}
