/*
 * Mutable profile-edit values filled through setters before the request is sent; each string and
 * picUrl stays null, and removeProfileImage stays 0, until set. Only picUrl, a Uri, and
 * removeProfileImage, an int flag, are not strings.
 */
package com.daldanix.beem.model;

import android.net.Uri;

/**
 * Profile edits for the server. skills is one comma-joined string; picUrl is a content or file
 * Uri of the new photo (uploaded as a file part), and removeProfileImage is 1 to drop the photo, else 0.
 */
public class UpdateUserProfileRequestParam extends BaseRequestParam {

	private String firstname;
	private String lastname;
	private String department;
	private String location;
	private String jobTitle;
	private String jobTitleSinceDate;
	/**
	 * For example the skills Java and SQL travel as the single string "Java,SQL", not as a list.
	 */
	private String skills;
	private String contactNumber;
	/**
	 * Null means no new photo is uploaded; otherwise it points at the content to send as the file
	 * part.
	 */
	private Uri picUrl;
	/**
	 * An int, not a boolean: 1 drops the current photo and 0, the value of a new instance, keeps
	 * it; no other value is rejected here.
	 */
	private int removeProfileImage;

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

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getJobTitleSinceDate() {
		return jobTitleSinceDate;
	}

	public void setJobTitleSinceDate(String jobTitleSinceDate) {
		this.jobTitleSinceDate = jobTitleSinceDate;
	}

	public String getSkills() {
		return skills;
	}

	public void setSkills(String skills) {
		this.skills = skills;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public Uri getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(Uri picUrl) {
		this.picUrl = picUrl;
	}

	public int getRemoveProfileImage() {
		return removeProfileImage;
	}

	public void setRemoveProfileImage(int removeProfileImage) {
		this.removeProfileImage = removeProfileImage;
	}

}
