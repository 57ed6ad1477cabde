/*
 * Carries one user's profile: name parts, job, location, contact details, skills, sentiment and
 * activity counts, email, and a map of Thumbnail objects by key. It can be filled in two ways.
 * Jackson can bind JSON through the setters, skipping unknown keys. Or initWithDict can copy
 * values from an already parsed map, using the RequiredString and RequiredNumber helpers inherited
 * from BaseDataObject. initWithDict writes the fields in declaration order, then rebuilds the
 * thumbnail map from nested maps, turning each into a Thumbnail through its fromDict.
 */
package com.daldanix.beem.model.darkside;

import com.daldanix.base.BaseDataObject;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetails extends BaseDataObject {

	private String firstname;
	private String middlename;
	private String lastname;
	private String job_title;
	private String job_title_since_date;
	private String department;
	private String location;
	private String contact_number;
	private String skills;
	/**
	 * Counts and ratings are boxed Integers, so they can be null when set through setters or
	 * Jackson; initWithDict fills them from intValue().
	 */
	private Integer sentiment_rating;
	private Integer positive_sentiment;
	private Integer negative_sentiment;
	private Integer comment_count;
	private Integer follower_count;
	private Integer points;
	private String email;
	/**
	 * Keyed as in the reply. It stays null until a thumbnails entry is read or the setter is
	 * called.
	 */
	private Map<String, Thumbnail> thumbnails;

	@SuppressWarnings("rawtypes")
	public void initWithDict(Map map) {
		this.firstname = RequiredString(map, "firstname");
		this.middlename = RequiredString(map, "middlename");
		this.lastname = RequiredString(map, "lastname");
		this.job_title = RequiredString(map, "job_title");
		this.job_title_since_date = RequiredString(map,
				"job_title_since_date");
		this.department = RequiredString(map, "department");
		this.location = RequiredString(map, "location");
		this.contact_number = RequiredString(map, "contact_number");
		this.skills = RequiredString(map, "skills");
		// The number is narrowed with intValue(), so a fractional or out-of-range value loses its
		// exact value. If RequiredNumber returned null, this call would throw
		// NullPointerException.
		this.sentiment_rating = RequiredNumber(map, "sentiment_rating").intValue();
		this.positive_sentiment = RequiredNumber(map, "positive_sentiment")
				.intValue();
		this.negative_sentiment = RequiredNumber(map, "negative_sentiment")
				.intValue();
		this.comment_count = RequiredNumber(map, "comment_count").intValue();
		this.follower_count = RequiredNumber(map, "follower_count").intValue();
		this.points = RequiredNumber(map, "points").intValue();
		this.email = RequiredString(map, "email");

		// The cast is checked only against Map, so a non-map value under thumbnails throws
		// ClassCastException here. The inner key and value types are not checked at this point.
		Map<String, Map<String, String>> thumbnails = (Map<String, Map<String, String>>) map.get("thumbnails");

		// When the key is missing or null, any existing thumbnail map is kept instead of being
		// cleared.
		if (thumbnails != null) {

			// A new HashMap replaces any previous one, so thumbnails from an earlier call do not
			// carry over.
			this.thumbnails = new HashMap<String, Thumbnail>();

			Map<String, String> thumbnailDict;
			Thumbnail thumbnail;

			for (String key : thumbnails.keySet()) {

				// Assigning to Map<String, String> inserts a runtime cast, so an entry whose value
				// is not a map fails here with ClassCastException.
				thumbnailDict = thumbnails.get(key);

				thumbnail = new Thumbnail();

				// Each entry gets its own Thumbnail, filled from its nested map and stored under
				// the same key it had in the reply.
				thumbnail.fromDict(thumbnailDict);

				this.thumbnails.put(key, thumbnail);

			}

		}
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getMiddlename() {
		return middlename;
	}

	public void setMiddlename(String middlename) {
		this.middlename = middlename;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getJob_title() {
		return job_title;
	}

	public void setJob_title(String job_title) {
		this.job_title = job_title;
	}

	public String getJob_title_since_date() {
		return job_title_since_date;
	}

	public void setJob_title_since_date(String job_title_since_date) {
		this.job_title_since_date = job_title_since_date;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getContact_number() {
		return contact_number;
	}

	public void setContact_number(String contact_number) {
		this.contact_number = contact_number;
	}

	public String getSkills() {
		return skills;
	}

	public void setSkills(String skills) {
		this.skills = skills;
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

	public Integer getComment_count() {
		return comment_count;
	}

	public void setComment_count(Integer comment_count) {
		this.comment_count = comment_count;
	}

	public Integer getFollower_count() {
		return follower_count;
	}

	public void setFollower_count(Integer follower_count) {
		this.follower_count = follower_count;
	}

	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Map<String, Thumbnail> getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(Map<String, Thumbnail> thumbnails) {
		this.thumbnails = thumbnails;
	}

	@Override
	public String toString() {
		// Prints every field, including the thumbnail map, whose values rely on Thumbnail's own
		// toString.
		return "UserDetails [firstname=" + firstname + ", middlename="
				+ middlename + ", lastname=" + lastname + ", job_title="
				+ job_title + ", job_title_since_date=" + job_title_since_date
				+ ", department=" + department + ", location=" + location
				+ ", contact_number=" + contact_number + ", skills=" + skills
				+ ", sentiment_rating=" + sentiment_rating
				+ ", positive_sentiment=" + positive_sentiment
				+ ", negative_sentiment=" + negative_sentiment
				+ ", comment_count=" + comment_count + ", follower_count="
				+ follower_count + ", points=" + points + ", email=" + email
				+ ", thumbnails=" + thumbnails + "]";
	}

	
	
}
