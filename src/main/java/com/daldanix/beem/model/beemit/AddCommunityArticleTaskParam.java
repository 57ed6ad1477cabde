package com.daldanix.beem.model.beemit;

import android.net.Uri;

import com.daldanix.beem.model.darkside.Category;

/**
 * What the Beem-it screen hands to AddCommunityArticleTask: the same four values as
 * AddCommunityArticleRequestParam, which the task builds from them.
 */
public class AddCommunityArticleTaskParam {

	private Uri capturedImageUri;
	private String title;
	private String body;
	private Category category;

	public AddCommunityArticleTaskParam(Uri capturedImageUri, String title,
			String body, Category category) {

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

}
