/*
 * Serializable, so a profile can travel in intent extras, with a helper that turns the date
 * picker's stored text into a locale date. getJobTitleSinceDateReadable trims the text and filters
 * out blank input, then asks parseJobSinceDate whether the text is in picker form; a null from the
 * parser means the text is shown as it is. The Context is needed only to format
 * R.string.job_since_date for comparison.
 */
package com.daldanix.beem.model;

import android.content.Context;

import com.daldanix.beem.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A profile as the profile screen shows and edits it. It travels in the intent extras
 * "user_profile_data" (as loaded) and "updated_user_profile_data" (pending edits).
 *
 * The since-date comes in two forms. The date picker stores R.string.job_since_date filled with
 * day, month (1-12) and year. The server gives back the text the profile screen sent, which is
 * the readable form this class makes. getJobTitleSinceDateReadable turns the first into the
 * readable form and leaves the second as it is, so saving and reloading shows the same text.
 */
public class UserProfileData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Matches exactly three runs of digits split by non-digits; "5.3.2014" matches, but "March 5,
	 * 2014" holds only two runs and fails, so readable text passes through untouched.
	 */
	private static final Pattern THREE_NUMBERS = Pattern.compile("^\\D*(\\d+)\\D+(\\d+)\\D+(\\d+)\\D*$");

	private String firstname;
	private String lastname;
	private String jobTitle;
	private String jobTitleSinceDate;
	private String department;
	private String location;
	private String skills;
	private String contactNumber;
	private String email;
	private String photo;
	/**
	 * Plain flags with no link to photo or to each other; setting one clears neither.
	 */
	private boolean photoRemoved;
	private boolean photoChanged;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public boolean isPhotoRemoved() {
		return photoRemoved;
	}

	public void setPhotoRemoved(boolean photoRemoved) {
		this.photoRemoved = photoRemoved;
	}

	public boolean isPhotoChanged() {
		return photoChanged;
	}

	public void setPhotoChanged(boolean photoChanged) {
		this.photoChanged = photoChanged;
	}

	/**
	 * The since-date as the profile screen shows it, for example "March 5, 2014" (the device
	 * locale's long date). A date in the R.string.job_since_date form is converted; any other
	 * text (the server's copy of what was shown) is returned trimmed. Null, blank or the text
	 * "null" give "".
	 */
	public String getJobTitleSinceDateReadable(Context context) {
		if (jobTitleSinceDate == null) {
			return "";
		}
		String since = jobTitleSinceDate.trim();
		if (since.length() == 0 || "null".equalsIgnoreCase(since)) {
			return "";
		}
		Date date = parseJobSinceDate(context, since);
		if (date == null) {
			return since;
		}
		// Uses the default locale's LONG style, so one stored date reads differently on
		// differently set devices.
		return DateFormat.getDateInstance(DateFormat.LONG).format(date);
	}

	/**
	 * Reads text written with R.string.job_since_date: of the three numbers in it, the order that
	 * gives back exactly the same text names day, month and year. Null when none does.
	 */
	private static Date parseJobSinceDate(Context context, String since) {
		Matcher matcher = THREE_NUMBERS.matcher(since);
		if (!matcher.matches()) {
			return null;
		}
		int[] numbers = new int[3];
		// A digit run too long for an int, such as eleven nines, throws here and yields null
		// instead of a crash.
		try {
			for (int i = 0; i < 3; i++) {
				numbers[i] = Integer.parseInt(matcher.group(i + 1));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		// All six ways to assign the three numbers to day, month and year; the first whose
		// re-formatting reproduces the text wins. If the resource printed day, month and year with
		// dots, "5.3.2014" fits {0,1,2}, while {1,0,2} formats to "3.5.2014" and is rejected.
		int[][] orders = { { 0, 1, 2 }, { 0, 2, 1 }, { 1, 0, 2 }, { 1, 2, 0 }, { 2, 0, 1 }, { 2, 1, 0 } };
		for (int[] order : orders) {
			int day = numbers[order[0]];
			int month = numbers[order[1]];
			int year = numbers[order[2]];
			// Cheap range filter before formatting; the year is not checked, and whether the day
			// exists in that month is left to the strict Calendar.
			if (day < 1 || day > 31 || month < 1 || month > 12) {
				continue;
			}
			// Exact equality: padding, spacing and separators must match what the resource
			// produces, so "05.3.2014" fails if the resource prints 5 without padding.
			if (context.getString(R.string.job_since_date, day, month, year).equals(since)) {
				Calendar calendar = Calendar.getInstance();
				// Non-lenient, so 30 February throws in getTime instead of rolling over into
				// March.
				calendar.setLenient(false);
				// Clearing drops the current time of day, so the date is midnight of the chosen
				// day in the default time zone.
				calendar.clear();
				calendar.set(year, month - 1, day);
				try {
					return calendar.getTime();
				} catch (IllegalArgumentException e) {
					// no such day in that month, e.g. 31 April
					return null;
				}
			}
		}
		return null;
	}

}
