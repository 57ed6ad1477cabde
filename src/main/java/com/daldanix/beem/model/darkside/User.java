/*
 * An address-book entry bound by Jackson that copies its values into BaseUser's fields as they are
 * set. The setters may run in any order, so both name setters recompute base_name and it ends
 * right whichever runs last. location and email have no BaseUser counterpart and are only held
 * here.
 */
package com.daldanix.beem.model.darkside;

import com.daldanix.base.BaseUser;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 "user_id": [string]
 "firstname": [string]
 "lastname": [string]
 "job_title": [string]
 "location": [string]
 "pic_url": [string]
 "email": [string]
 */

/**
 * An address-book user. The setters also fill the BaseUser fields (id, "firstname lastname",
 * job title, picture) that mention lists read. isHeader and specialHeader are client-only: the
 * address book list uses a User with isHeader set as a letter header row.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends BaseUser {

	private String user_id;
	private String firstname;
	private String lastname;
	private String job_title;
	private String location;
	private String pic_url;
	private String email;

	/**
	 * Set only by the client; every bound user has false and null here.
	 */
	private boolean isHeader;
	private String specialHeader;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
		base_id = user_id;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
		// Recomputed from both parts: setFirstname("Ann") alone makes base_name "Ann", and a later
		// setLastname("Lee") makes it "Ann Lee".
		base_name = getName();
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
		base_name = getName();
	}

	/**
	 * First and last name joined by a space, leaving out a missing part; "" when both are
	 * missing.
	 */
	public String getName() {
		// For example " Ann " with null gives "Ann", and null with "Lee" gives "Lee"; "  " with
		// "Lee" also gives "Lee", because the space is added only after a non-empty first part.
		StringBuilder name = new StringBuilder();
		if (firstname != null) {
			name.append(firstname.trim());
		}
		// A blank last name is skipped, so "Ann" with "  " gives "Ann", not "Ann ".
		if (lastname != null && lastname.trim().length() > 0) {
			if (name.length() > 0) {
				name.append(' ');
			}
			name.append(lastname.trim());
		}
		return name.toString();
	}

	public String getJob_title() {
		return job_title;
	}

	public void setJob_title(String job_title) {
		this.job_title = job_title;
		base_job_title = job_title;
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
		base_avatar_url = pic_url;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean getIsHeader() {
		return isHeader;
	}

	public void setIsHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}

	public String getSpecialHeader() {
		return specialHeader;
	}

	public void setSpecialHeader(String specialHeader) {
		this.specialHeader = specialHeader;
	}

	@Override
	public String toString() {
		return "User [user_id=" + user_id + ", firstname=" + firstname
				+ ", lastname=" + lastname + ", job_title=" + job_title
				+ ", location=" + location + ", pic_url=" + pic_url
				+ ", email=" + email + ", isHeader=" + isHeader
				+ ", specialHeader=" + specialHeader + "]";
	}

}
