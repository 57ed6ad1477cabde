/*
 * Immutable post values fixed at construction and read through getters; the Category is held by
 * reference.
 */
package com.daldanix.beem.model.beemit;

import android.net.Uri;

import com.daldanix.beem.model.BaseRequestParam;
import com.daldanix.beem.model.darkside.Category;

/**
 * A post to a category: text, optional title and an optional captured image (null for none).
 */
public class AddCommunityArticleRequestParam extends BaseRequestParam {

	/**
	 * Null when the post has no picture, so a reader must check before opening it.
	 */
	private Uri capturedImageUri;
	private String title;
	private String body;
	private Category category;

	public AddCommunityArticleRequestParam(Uri capturedImageUri, String title,
			String body, Category category) {

		super();
		this.capturedImageUri = capturedImageUri;
		this.title = title;
		this.body = body;
		this.category = category;
	}

	public Uri getCapturedImageUri() {
		return capturedImageUri;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public Category getCategory() {
		return category;
	}

	@Override
	public String toString() {

		return "AddCommunityArticleRequestParam [capturedImageUri="
				+ capturedImageUri + ", title=" + title + ", body=" + body
				+ ", category=" + category + "]";
	}

}
