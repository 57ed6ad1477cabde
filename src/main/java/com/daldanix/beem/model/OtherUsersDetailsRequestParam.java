/*
 * Request for another user's details, keyed by that user's id. It has fields for the comment and
 * follower counts and the user's full and first names, plus the inherited base request fields.
 */
package com.daldanix.beem.model;

public class OtherUsersDetailsRequestParam extends BaseRequestParam {

	private String otherUserId;
	private Long commentsCount;
	private Long followerCount;
	private String userFullName;
	private String userFirstName;

	public OtherUsersDetailsRequestParam(String otherUserId) {

		super();
		this.otherUserId = otherUserId;
		// Counts start at 0L, not null, so unboxing them before they are filled in cannot throw.
		// The name fields stay null until set.
		commentsCount = 0L;
		followerCount = 0L;
	}

	public String getOtherUserId() {
		return otherUserId;
	}

	public void setOtherUserId(String otherUserId) {
		this.otherUserId = otherUserId;
	}

	public Long getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(Long commentsCount) {
		this.commentsCount = commentsCount;
	}

	public Long getFollowerCount() {
		return followerCount;
	}

	public void setFollowerCount(Long followerCount) {
		this.followerCount = followerCount;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public String getUserFirstName() {
		return userFirstName;
	}

	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}

}
