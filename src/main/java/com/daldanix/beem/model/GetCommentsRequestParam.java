/*
 * An immutable page request whose three values are set in the constructor and only read
 * afterwards.
 */
package com.daldanix.beem.model;

/**
 * One page of an article's comments: count comments starting at offset.
 */
public class GetCommentsRequestParam extends BaseRequestParam {

	private String articleId;
	private int count;
	/**
	 * Counts comments to skip before the page starts; with count 20, offset 20 skips the first
	 * twenty and asks for the next twenty.
	 */
	private int offset;

	public GetCommentsRequestParam(String articleId, int count, int offset) {

		super();
		this.articleId = articleId;
		this.count = count;
		this.offset = offset;
	}

	public String getArticleId() {
		return articleId;
	}

	public int getCount() {
		return count;
	}

	public int getOffset() {
		return offset;
	}

	@Override
	public String toString() {

		return "GetCommentsRequestParam [articleId=" + articleId + ", count="
				+ count + ", offset=" + offset + "]";
	}

}
