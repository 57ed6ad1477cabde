/*
 * Describes a page of articles to fetch from one category: how many, from which offset, and an
 * unread flag passed as a Long. Paging hints are set separately after construction: the fetch
 * type, the number of posts already held, and the first and last post ids. The common user,
 * session and token fields come from BaseRequestParam.
 */
package com.daldanix.beem.model;

public class GetArticlesRequestParam extends BaseRequestParam {

	private String articleCategoryId;
	private Long articleCount;
	private Long articleOffset;
	private Long getUnread;
	/**
	 * Null until setType is called, because the constructor does not set it.
	 */
	private FetchType type;
	/**
	 * A primitive int, so it reads 0 until set, while the id fields read null.
	 */
	private int currentPostCount;
	private String lastPostId;
	private String firstPostId;

	public GetArticlesRequestParam(String articleCategoryId,
			Long articleCount, Long articleOffset, Long getUnread) {

		super();
		this.articleCategoryId = articleCategoryId;
		this.articleCount = articleCount;
		this.articleOffset = articleOffset;
		this.getUnread = getUnread;
	}

	public String getArticleCategoryId() {
		return articleCategoryId;
	}

	public void setArticleCategoryId(String articleCategoryId) {
		this.articleCategoryId = articleCategoryId;
	}

	public Long getArticleCount() {
		return articleCount;
	}

	public void setArticleCount(Long articleCount) {
		this.articleCount = articleCount;
	}

	public Long getArticleOffset() {
		return articleOffset;
	}

	public void setArticleOffset(Long articleOffset) {
		this.articleOffset = articleOffset;
	}

	public Long getGetUnread() {
		return getUnread;
	}

	public void setGetUnread(Long getUnread) {
		this.getUnread = getUnread;
	}

	public FetchType getType() {
		return type;
	}

	public void setType(FetchType type) {
		this.type = type;
	}

	public int getCurrentPostCount() {
		return currentPostCount;
	}

	public void setCurrentPostCount(int currentPostCount) {
		this.currentPostCount = currentPostCount;
	}

	public String getLastPostId() {
		return lastPostId;
	}

	public void setLastPostId(String lastPostId) {
		this.lastPostId = lastPostId;
	}

	public String getFirstPostId() {
		return firstPostId;
	}

	public void setFirstPostId(String firstPostId) {
		this.firstPostId = firstPostId;
	}

	@Override
	public String toString() {

		// Covers only the four constructor fields, not the paging hints or inherited fields.
		return "GetArticlesRequestParam [articleCategoryId="
				+ articleCategoryId + ", articleCount=" + articleCount
				+ ", articleOffset=" + articleOffset + ", getUnread="
				+ getUnread + "]";
	}

	/**
	 * Kinds of fetch a request can ask for, stored in the type field.
	 */
	public enum FetchType {
		FetchType_Current,
		FetchType_Reset,
		FetchType_Newer,
		FetchType_Older
	}

}
