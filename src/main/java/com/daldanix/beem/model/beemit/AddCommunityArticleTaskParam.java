/*
 * Adds nothing to its parent: the constructor forwards all four values unchanged, so the task
 * reads them through the inherited getters.
 */
package com.daldanix.beem.model.beemit;

import android.net.Uri;

import com.daldanix.beem.model.darkside.Category;

/**
 * What the Beem-it screen hands to AddCommunityArticleTask: the same four values as
 * AddCommunityArticleRequestParam, which the task builds from them.
 */
public class AddCommunityArticleTaskParam extends AddCommunityArticleRequestParam {

	public AddCommunityArticleTaskParam(Uri capturedImageUri, String title,
			String body, Category category) {
		super(capturedImageUri, title, body, category);
	}
}
