/*
 * Identifies one article to fetch by article id and notification id, on top of the inherited base
 * request fields.
 */
package com.daldanix.beem.model;

public class GetArticleRequestParam extends BaseRequestParam {

	private String articleId;
	/**
	 * Public and typed as Object, with no accessors; nothing in this class reads or writes it.
	 */
	public Object existingContent;
	private String notificationId;

	public String getArticleId() {
		return articleId;
	}

	public GetArticleRequestParam(String articleId, String notificationId) {

		super();
		this.articleId = articleId;
		this.notificationId = notificationId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	@Override
	public String toString() {

		// Leaves out existingContent and every inherited field.
		return "GetArticleRequestParam [articleId=" + articleId
				+ ", notificationId=" + notificationId + "]";
	}

	public String getNotificationId() {

		return notificationId;
	}

	public void setNotificationId(String notificationId) {

		this.notificationId = notificationId;
	}

}
