/*
 * The server's saved profile as Jackson binds it: each snake_case key reaches the field of the
 * same name through its setter, unknown keys are skipped, and an absent key leaves null. The
 * fields are plain values with no checks, so an empty string and a missing value stay
 * distinguishable for the code that copies them.
 */
package com.daldanix.beem.model.darkside;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 "firstname": [string]
 "lastname": [string]
 "location": [string]
 "job_title": [string]
 "job_title_since_date": [string]
 "department": [string]
 "contact_number": [string]
 "skills": [string] - comma-joined skill titles
 "thumbnails": [object] - Thumbnail objects keyed by size, e.g. "100x100", "original"
 */

/**
 * The profile as saved by the server, returned under result_update_user_profile. Its values are
 * copied into the cached LoginData.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdatedUserProfileData {


	private String firstname;
	private String lastname;
	private String location;
	private String job_title;
	/**
	 * Holds the server's text as returned; UserProfileData.getJobTitleSinceDateReadable converts
	 * it only if it is in picker form.
	 */
	private String job_title_since_date;
	private String department;
	private String contact_number;
	/**
	 * One comma-joined string, for example "Java,SQL"; nothing here splits it.
	 */
	private String skills;
	/**
	 * Keyed by size name, so the full picture is thumbnails.get("original"); null when the
	 * response has no thumbnails object.
	 */
	private Map<String, Thumbnail> thumbnails;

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

	public Map<String, Thumbnail> getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(Map<String, Thumbnail> thumbnails) {
		this.thumbnails = thumbnails;
	}

	@Override
	public String toString() {
		return "UpdatedUserProfileData [firstname=" + firstname + ", lastname="
				+ lastname + ", location=" + location + ", job_title="
				+ job_title + ", job_title_since_date=" + job_title_since_date
				+ ", department=" + department + ", contact_number="
				+ contact_number + ", skills=" + skills + ", thumbnails="
				+ thumbnails + "]";
	}

}
