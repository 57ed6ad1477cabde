/*
 * A mutable counterpart of GetCommentsRequestParam filled through setters; any setter not called
 * leaves its int at 0 and its string at null.
 */
package com.daldanix.beem.model;

/**
 * Which page of an article's comments GetCommentsTask loads, and the language to ask for.
 */
public class GetCommentsTaskParam {

	private String articleId;
	private int count;
	private int offset;
	/**
	 * Only this class carries a language; GetCommentsRequestParam has no such field.
	 */
	private String language;

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

}
